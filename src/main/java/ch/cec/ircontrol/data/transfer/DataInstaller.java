/*
 * Installs a received data file by passing it to DataStore.restore with the app's files dir as
 * target. Any exception is caught and logged under FILESYSTEM, so install() reports failure only
 * through the log.
 */
package ch.cec.ircontrol.data.transfer;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.data.DataStore;

public class DataInstaller {
	private final FileInfo info;

	public DataInstaller(FileInfo info) {
		this.info = info;
	}

	public void install() {
		try {
			DataStore.getInstance().restore(info.getFile(), IRControlApplication.getInstance().getFilesDir());
			Logger.info("Data installed from " + info.getFile().getName(), LogLevel.FILESYSTEM);
		} catch (Exception e) {
			Logger.error("Error while installing data", LogLevel.FILESYSTEM, e);
		}
	}
}
