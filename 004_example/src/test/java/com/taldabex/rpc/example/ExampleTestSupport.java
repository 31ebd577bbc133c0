package com.taldabex.rpc.example;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Setting files and ports for the example servers that the tests start.
 */
class ExampleTestSupport {
	static final String PROVIDER = GreetingServiceProvider.class.getName();

	static int freePort() throws IOException {
		// Released before return, so another process may take the port before the server binds.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * A server setting file for the example provider; zkHosts may be null.
	 */
	static String settingFile(File dir, String provider, int port, String version, String greeting, String zkHosts)
			throws IOException {
		// A unique name lets one test write several setting files into the same folder.
		File file = File.createTempFile("server", ".xml", dir);
		// Arguments go into attributes unescaped, so they must not contain quotes, "<" or "&".
		String xml = "<servers><server id=\"test\" port=\"" + port + "\" provider=\"" + provider + "\" version=\""
				+ version + "\"" + (zkHosts == null ? "" : " zkHosts=\"" + zkHosts + "\"")
				+ "><init-params><param name=\"greeting\" value=\"" + greeting + "\"/></init-params></server></servers>";
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/**
	 * What the action prints on standard output.
	 */
	static String captureOut(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}
}
