/*
 * Pairs a file with the import type it was classified as; both are set once in the constructor.
 */
package ch.cec.ircontrol.data.transfer;

import java.io.File;

import ch.cec.ircontrol.setup.ImportFileType;

public class FileInfo {
	private final File file;
	private final ImportFileType type;

	public FileInfo(File file, ImportFileType type) {
		this.file = file;
		this.type = type;
	}

	public File getFile() {
		return file;
	}

	public ImportFileType getType() {
		return type;
	}
}
