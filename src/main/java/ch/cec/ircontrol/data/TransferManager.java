/*
 * Holds one shared transfer state: a receive directory named transfer under the app's cache dir,
 * made on each access, and the WifiServer last set. stop() runs init, which stops and forgets that
 * server, then prepare, which passes the directory to DataStore.clear.
 */
package ch.cec.ircontrol.data;

import java.io.File;

import ch.cec.ircontrol.IRControlApplication;
import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;

public class TransferManager {
	private static TransferManager instance;
	private WifiServer wifiServer;

	public static synchronized TransferManager getInstance() {
		if (instance == null) {
			instance = new TransferManager();
		}
		return instance;
	}

	public File getDir() {
		File dir = new File(IRControlApplication.getInstance().getCacheDir(), "transfer");
		// mkdirs returns false without error when the directory already exists, so running it on
		// every access costs only that check.
		dir.mkdirs();
		return dir;
	}

	public void init() {
		if (wifiServer != null) {
			wifiServer.stop();
		}
		wifiServer = null;
	}

	public void prepare() {
		DataStore.clear(getDir());
	}

	public void start() {
		Logger.info("Transfer started, receiving into " + getDir(), LogLevel.NETWORK);
	}

	public void setWifiServer(WifiServer wifiServer) {
		this.wifiServer = wifiServer;
	}

	public void stop() {
		// The server is stopped first so it accepts no new file while prepare clears its
		// directory.
		init();
		prepare();
	}
}
