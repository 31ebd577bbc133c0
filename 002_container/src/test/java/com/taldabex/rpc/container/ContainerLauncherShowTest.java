/*
 * Runs ContainerLauncher's show command in-process and captures what it prints. Without a
 * directory it prints usage. With one, it reads the runtime files there and prints a header plus
 * one row per running server. Each file holds a pid line, then a status line of fields joined by
 * "##".
 */
package com.taldabex.rpc.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerLauncherShowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * System.out is swapped for a buffer and restored in finally, so a failing main still leaves
	 * later output on the console.
	 */
	private static String show(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			ContainerLauncher.main(args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void showPrintsRunningServers() throws Exception {
		assertTrue(show("show").contains("'show runtimeFilePath'"));

		// The fields fill app path, service id, ip, port, version and start time; start time 0
		// still prints as a yyyy-MM-dd HH:mm:ss date.
		Files.write(tmp.newFile("a.rt").toPath(), "101\napps/a##greeting##127.0.0.1##9090##1.0##0".getBytes());
		// a server still starting has no status line yet
		Files.write(tmp.newFile("b.rt").toPath(), "102\n".getBytes());
		// Valid content, but the .log name keeps this file out of the listing.
		Files.write(new File(tmp.getRoot(), "c.log").toPath(), "103\napps/c##x##127.0.0.1##9091##1.0##0".getBytes());

		String[] lines = show("show", tmp.getRoot().getPath()).trim().split("\\R");
		// Header plus one row: b.rt has no status line and c.log lacks the .rt suffix.
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("pid +app-path +service-id +ip +port +version +start-time +status *"));
		assertTrue(lines[1], lines[1].matches(
				"101 +apps/a +greeting +127.0.0.1 +9090 +1.0 +\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d +running *"));
	}
}
