/*
 * Categories that Logger puts in front of each log line.
 */
package ch.cec.ircontrol.core;

public enum LogLevel {
	CORE, APPLICATION, FILESYSTEM, NETWORK, UI
}
