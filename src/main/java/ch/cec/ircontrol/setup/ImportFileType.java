/*
 * Import file kinds, with UNKNOWN among them; FileInfo pairs one with a file.
 */
package ch.cec.ircontrol.setup;

public enum ImportFileType {
	BACKUP, EXPORT, DATAINSTALL, SERVICEFILE, UNKNOWN
}
