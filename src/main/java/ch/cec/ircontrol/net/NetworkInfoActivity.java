/*
 * Builds the info text from the network interfaces: after a heading, one line per address as
 * interface name, colon, host address. When listing fails with SocketException, a not-available
 * line with the exception message ends the text.
 */
package ch.cec.ircontrol.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import ch.cec.ircontrol.SystemInfoActivity;

public class NetworkInfoActivity extends SystemInfoActivity {

	@Override
	protected String getInfo() {
		StringBuilder info = new StringBuilder("Network addresses:");
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					info.append('\n').append(ni.getName()).append(": ").append(address.getHostAddress());
				}
			}
		} catch (SocketException e) {
			info.append("\nnot available: ").append(e.getMessage());
		}
		return info.toString();
	}
}
