/*
 * Accepts TCP connections on a system-chosen port, one after another, on a background task named
 * WifiServer, and writes each connection's bytes into a new received*.zip temp file in
 * TransferManager's directory. After each file is stored the listener gets onFileReceived, then
 * onFinished. stop() closes the socket, which makes the pending accept throw and ends the loop;
 * that error goes unlogged because the socket is closed.
 */
package ch.cec.ircontrol.data;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import ch.cec.ircontrol.core.LogLevel;
import ch.cec.ircontrol.core.Logger;
import ch.cec.ircontrol.util.Task;
import ch.cec.ircontrol.util.TaskRunner;

/**
 * Receives files over TCP: each connection's bytes are stored in a file, then handed to the listener.
 */
public class WifiServer {

	public interface Listener {
		void onFileReceived(File file);

		void onFinished();
	}

	private final Listener listener;
	private ServerSocket socket;

	public WifiServer(Listener listener) {
		this.listener = listener;
	}

	public void start() {
		try {
			// Port 0 asks the system for any free port; getPort reads which one was bound.
			socket = new ServerSocket(0);
		} catch (IOException e) {
			Logger.error("WifiServer could not open a port", LogLevel.NETWORK, e);
			return;
		}
		final ServerSocket server = socket;
		TaskRunner.execute(new Task() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					receive(server);
				}
			}
		}, "WifiServer");
	}

	private void receive(ServerSocket server) {
		File file;
		try (Socket client = server.accept()) {
			file = File.createTempFile("received", ".zip", TransferManager.getInstance().getDir());
			DataStore.copy(client.getInputStream(), file);
		} catch (IOException e) {
			if (!server.isClosed()) {
				Logger.error("WifiServer receive failed", LogLevel.NETWORK, e);
			}
			return;
		}
		// Both listener calls run on the background task, after the try block has closed the
		// client socket.
		listener.onFileReceived(file);
		listener.onFinished();
	}

	public int getPort() {
		return socket == null ? -1 : socket.getLocalPort();
	}

	public void stop() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Logger.error("WifiServer close failed", LogLevel.NETWORK, e);
		}
	}
}
