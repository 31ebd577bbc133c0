/*
 * End-to-end client tests against three example servers started in-process on free ports and
 * registered with an in-process ZooKeeper. They cover a client registered from an XML file and
 * called through the pool, and discovery through ZooKeeper with failover after a deregistration.
 * They also cover version filtering, direct connections, retries after transport failures, and the
 * Spring bean. Each server greets with its own letter, so a reply such as "A, Bob" shows which
 * server answered.
 */
package com.taldabex.rpc.example;

import static com.taldabex.rpc.example.ExampleTestSupport.PROVIDER;
import static com.taldabex.rpc.example.ExampleTestSupport.freePort;
import static com.taldabex.rpc.example.ExampleTestSupport.settingFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldabex.naming.NameService;
import com.taldabex.naming.ServerInfo;
import com.taldabex.naming.zookeeper.ZKService;
import com.taldabex.rpc.client.config.ClientMeta;
import com.taldabex.rpc.client.config.spring.RpcClientRegisterBean;
import com.taldabex.rpc.client.core.ClientFactory;
import com.taldabex.rpc.client.core.ClientProxyHolder;
import com.taldabex.rpc.client.exception.RpcClientCallException;
import com.taldabex.rpc.client.exception.RpcClientTransportException;
import com.taldabex.rpc.container.core.ServerBootstrap;
import com.taldabex.rpc.example.thrift.EmptyNameException;
import com.taldabex.rpc.example.thrift.Greeting;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Clients against example servers: A (version 1.0), B (2.0) and C (1.0), all registered in
 * ZooKeeper.
 */
public class ClientTest {
	/**
	 * Class-wide folder holding the servers' setting files and the client config files the tests
	 * write.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static TestingServer zk;
	private static int portA;
	private static int portB;
	private static int portC;

	@BeforeClass
	public static void startServers() throws Exception {
		System.setProperty("rpc.server.ip", "127.0.0.1");
		zk = new TestingServer();
		portA = freePort();
		portB = freePort();
		ServerBootstrap.startServer(settingFile(tmp.getRoot(), PROVIDER, portA, "1.0", "A", zk.getConnectString()));
		ServerBootstrap.startServer(settingFile(tmp.getRoot(), PROVIDER, portB, "2.0", "B", zk.getConnectString()));
		portC = freePort();
		ServerBootstrap.startServer(settingFile(tmp.getRoot(), PROVIDER, portC, "1.0", "C", zk.getConnectString()));
	}

	@AfterClass
	public static void stopZk() throws Exception {
		zk.close();
	}

	/**
	 * Wraps the body in an rpc-client root element and returns the file's path for
	 * ClientFactory.register.
	 */
	private static String clientFile(String body) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), ("<rpc-client>" + body + "</rpc-client>").getBytes());
		return file.getPath();
	}

	/**
	 * A direct connection to a fixed local port, with no ZooKeeper lookup.
	 */
	private static ClientMeta directMeta(int port) {
		ClientMeta meta = new ClientMeta();
		meta.setIfaceClass(GreetingService.class);
		meta.setRemoteIp("127.0.0.1");
		meta.setRemotePort(port);
		return meta;
	}

	@Test
	public void registerFromFileAndCallThroughPool() throws Exception {
		// The config names the generated Greeting class, and the client is then fetched by its
		// Iface.
		ClientFactory.register(clientFile("<client class=\"" + Greeting.class.getName()
				+ "\" remoteIp=\"127.0.0.1\" remotePort=\"" + portA + "\"/>"));
		Greeting.Iface client = ClientFactory.getClient(Greeting.Iface.class);
		assertEquals("A, Bob", client.hello("Bob"));
		assertEquals(5, client.add(2, 3));
		try {
			client.hello("");
			fail();
		} catch (RpcClientCallException e) {
			// The service's declared exception arrives as the cause of RpcClientCallException, not
			// thrown on its own.
			assertTrue(e.getCause() instanceof EmptyNameException);
		}
	}

	@Test
	public void clientFromPropertyFileFindsServersInZookeeperAndFailsOver() throws Exception {
		// register(null) falls back to the file named by the SYSTEM_KEY property; that file's
		// zookeeper hosts are used for discovery.
		System.setProperty(ClientFactory.SYSTEM_KEY, clientFile("<client class=\"" + GreetingService.class.getName()
				+ "\"/><zookeeper hosts=\"" + zk.getConnectString() + "\"/>"));
		ClientFactory.register((String) null);
		GreetingService client = ClientFactory.getClient(GreetingService.class);
		String first = client.hello("Bob");
		// The default version matches A and C, so B never answers here.
		assertTrue(first, Arrays.asList("A, Bob", "C, Bob").contains(first));

		// the server that the pooled connection reaches deregisters
		boolean wasA = first.startsWith("A");
		ServerInfo cancelled = new ServerInfo();
		cancelled.setServerName("greeting");
		cancelled.setIp("127.0.0.1");
		cancelled.setPort(wasA ? portA : portC);
		cancelled.setVersion("1.0");
		ZKService zkService = NameService.getZkService(zk.getConnectString());
		zkService.cancel(cancelled);
		// Polls at 100 ms, up to about ten seconds, until the cache that NameService shares for
		// these hosts no longer lists the cancelled server.
		for (int i = 0; i < 100 && zkService.lookupFromCache("greeting").contains(cancelled); i++) {
			Thread.sleep(100);
		}
		// All three calls must reach the other server; the cancelled one is still running, so a
		// reply from it would mean the deregistration was ignored.
		for (int i = 0; i < 3; i++) {
			assertEquals(wasA ? "C, Bob" : "A, Bob", client.hello("Bob"));
		}
	}

	@Test
	public void ownZkHostsFindOnlyServersOfTheVersion() throws Exception {
		ClientMeta meta = new ClientMeta();
		meta.setIfaceClass(GreetingService.class);
		meta.setZkHosts(zk.getConnectString());
		meta.setVersion("2.0");
		// With the pool off, five calls in a row still all answer from B, the only server of
		// version 2.0.
		meta.setUseConnectionPool(false);
		GreetingService client = (GreetingService) new ClientProxyHolder(meta).getProxy();
		for (int i = 0; i < 5; i++) {
			assertEquals("B, Ann", client.hello("Ann"));
		}
	}

	@Test
	public void clientMetaWithoutPool() throws Exception {
		ClientMeta meta = directMeta(portB);
		meta.setUseConnectionPool(false);
		// Framed transport is asked for explicitly, and B still answers.
		meta.setUseFramedTrans(true);
		assertEquals(7, ((GreetingService) new ClientProxyHolder(meta).getProxy()).add(3, 4));
	}

	@Test
	public void transportFailuresAreRetriedThenThrown() throws Exception {
		final AtomicInteger accepted = new AtomicInteger();
		// A local socket that accepts each connection and closes it at once, counting accepts, so
		// every client attempt fails in transport.
		try (final ServerSocket closing = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				while (true) {
					try (Socket socket = closing.accept()) {
						accepted.incrementAndGet();
					} catch (Exception e) {
						// accept throws once the socket is closed at the end of the try, which
						// ends the thread.
						return;
					}
				}
			}).start();
			ClientMeta meta = directMeta(closing.getLocalPort());
			meta.setUseConnectionPool(false);
			meta.setRetryCount(2);
			try {
				((GreetingService) new ClientProxyHolder(meta).getProxy()).add(1, 1);
				fail();
			} catch (RpcClientTransportException e) {
				// retryCount 2 means one first attempt plus two retries, three connections in all.
				assertEquals(3, accepted.get());
			}
		}

		// A free port with nothing listening, so even opening a connection fails.
		ClientMeta meta = directMeta(freePort());
		meta.setRetryCount(1);
		try {
			((GreetingService) new ClientProxyHolder(meta).getProxy()).add(1, 1);
			fail();
		} catch (RpcClientTransportException e) {
			// The message shows the failure came from opening a connection, not from a call on an
			// open one.
			assertTrue(e.getMessage(), e.getMessage().contains("Create new connection failed"));
		}
	}

	@Test
	public void springBeanExposesProxy() throws Exception {
		GenericApplicationContext context = new GenericApplicationContext();
		// The register bean is set up through properties, like a client config entry, and the
		// context then offers the proxy as a GreetingService bean.
		context.registerBeanDefinition("greetingService", BeanDefinitionBuilder
				.genericBeanDefinition(RpcClientRegisterBean.class)
				.addPropertyValue("target", GreetingService.class.getName())
				.addPropertyValue("remoteIp", "127.0.0.1")
				.addPropertyValue("remotePort", portA)
				.addPropertyValue("useConnectionPool", false).getBeanDefinition());
		context.refresh();
		assertEquals("A, Eve", context.getBean(GreetingService.class).hello("Eve"));
		// Closing the context releases the bean the refresh created.
		context.close();
	}
}
