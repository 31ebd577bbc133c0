package com.taldabex.rpc.container.support;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpUtil {

	/**
	 * The address the server binds to and registers: the system property "rpc.server.ip" when it
	 * is set, else the local host's address.
	 */
	public static String getLocalAddress() {
		String ip = System.getProperty("rpc.server.ip");
		if (ip != null && !ip.trim().isEmpty()) {
			return ip.trim();
		}
		// Falls back to loopback after logging, so startup continues when the local host name
		// doesn't resolve.
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			ContainerLogger.error(e);
			return "127.0.0.1";
		}
	}
}
