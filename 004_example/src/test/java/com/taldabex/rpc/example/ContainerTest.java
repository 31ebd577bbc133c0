/*
 * Tests the RPC container end to end against one in-process ZooKeeper test server shared by the
 * whole class. Each test either launches through ContainerLauncher.main, capturing what it prints,
 * or starts a server through ServerBootstrap directly. It then calls the Thrift Greeting service
 * over a framed binary socket. The start test also checks the runtime file and the name-service
 * registration.
 */
package com.taldabex.rpc.example;

import static com.taldabex.rpc.example.ExampleTestSupport.PROVIDER;
import static com.taldabex.rpc.example.ExampleTestSupport.captureOut;
import static com.taldabex.rpc.example.ExampleTestSupport.freePort;
import static com.taldabex.rpc.example.ExampleTestSupport.settingFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldabex.naming.NameService;
import com.taldabex.naming.ServerInfo;
import com.taldabex.naming.zookeeper.ZKService;
import com.taldabex.rpc.container.ContainerLauncher;
import com.taldabex.rpc.container.core.ServerBootstrap;
import com.taldabex.rpc.example.thrift.Greeting;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.apache.curator.test.TestingServer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerTest {
	private static TestingServer zk;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startZk() throws Exception {
		// Set before any test starts a server; the status-line assertion and the client both
		// expect 127.0.0.1.
		System.setProperty("rpc.server.ip", "127.0.0.1");
		zk = new TestingServer();
	}

	@AfterClass
	public static void stopZk() throws Exception {
		zk.close();
	}

	/**
	 * Opens a fresh socket for each call and closes it in finally, even when the call throws.
	 */
	private static String hello(int port, String name) throws Exception {
		TSocket socket = new TSocket("127.0.0.1", port);
		socket.open();
		try {
			return new Greeting.Client(new TBinaryProtocol(new TFramedTransport(socket))).hello(name);
		} finally {
			socket.close();
		}
	}

	/**
	 * The launch tests judge success or failure only from this printed text.
	 */
	private static String launch(final String... args) {
		return captureOut(() -> ContainerLauncher.main(args));
	}

	@Test
	public void startServesRegistersAndWritesStatus() throws Exception {
		int port = freePort();
		File runtimeFile = tmp.newFile("app.rt");
		// The runtime file begins with a single line; start must keep that line and append its
		// status line after it.
		Files.write(runtimeFile.toPath(), "4242\n".getBytes());
		String out = launch("start", runtimeFile.getPath(), "target",
				settingFile(tmp.getRoot(), PROVIDER, port, "1.0", "Hi", zk.getConnectString()));
		assertTrue(out, out.contains("succeed"));

		List<String> lines = Files.readAllLines(runtimeFile.toPath());
		assertEquals("4242", lines.get(0));
		// The status fields are joined by "##": the name given on the command line, the service,
		// the IP, the port and the version, followed by further text that is not checked.
		assertTrue(lines.get(1), lines.get(1).startsWith("target##greeting##127.0.0.1##" + port + "##1.0##"));
		assertEquals("Hi, Bob", hello(port, "Bob"));

		ZKService zkService = NameService.getZkService(zk.getConnectString());
		// watch is called before lookupFromCache, so the lookup reads from a watched cache;
		// exactly one server, on the chosen port, must be listed.
		zkService.watch("greeting");
		List<ServerInfo> servers = zkService.lookupFromCache("greeting");
		assertEquals(1, servers.size());
		assertEquals(port, servers.get(0).getPort());
	}

	@Test
	public void startReportsBadInput() throws Exception {
		// Only two arguments are passed, so the launcher rejects the argument list itself.
		assertTrue(launch("start", "app.rt").contains("format error"));

		String setting = settingFile(tmp.getRoot(), PROVIDER, freePort(), "1.0", "Hi", null);
		String out = launch("start", new File(tmp.getRoot(), "missing.rt").getPath(), "target", setting);
		assertTrue(out, out.contains("is not exist") && out.contains("failed."));

		String runtimeFile = tmp.newFile("app.rt").getPath();
		out = launch("start", runtimeFile, "target",
				settingFile(tmp.getRoot(), "com.example.NoSuchProvider", freePort(), "1.0", "Hi", null));
		assertTrue(out, out.contains("Can't load the service provider class"));

		// Holding a bound loopback socket open during the launch makes the configured port busy;
		// try-with-resources frees it afterwards.
		try (ServerSocket busy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			out = launch("start", runtimeFile, "target",
					settingFile(tmp.getRoot(), PROVIDER, busy.getLocalPort(), "1.0", "Hi", null));
			assertTrue(out, out.contains("is already in use"));
		}
	}

	@Test
	public void bootstrapServesInProcess() throws Exception {
		int port = freePort();
		// No zkHosts are given, so nothing is registered; the call returns with the server running
		// in this process.
		ServerBootstrap.startServer(settingFile(tmp.getRoot(), PROVIDER, port, "1.0", "Hello", null));
		assertEquals("Hello, Ann", hello(port, "Ann"));
	}
}
