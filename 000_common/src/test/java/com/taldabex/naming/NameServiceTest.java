/*
 * Runs NameService and ZKService against an in-process Curator TestingServer that is started once
 * for the class. One test checks that blank hosts give null and that a repeated hosts string gives
 * the same instance. The other registers a server, sees the listener told and the cache pick it
 * up, then cancels it and sees it go. Cache updates arrive asynchronously, so lookups are polled
 * rather than asserted once.
 */
package com.taldabex.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taldabex.naming.zookeeper.ZKService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NameServiceTest {
	private static TestingServer zk;

	@BeforeClass
	public static void startZk() throws Exception {
		zk = new TestingServer();
	}

	@AfterClass
	public static void stopZk() throws Exception {
		zk.close();
	}

	@Test
	public void oneServicePerHosts() {
		assertNull(NameService.getZkService(null));
		assertNull(NameService.getZkService(" "));
		assertSame(NameService.getZkService(zk.getConnectString()), NameService.getZkService(zk.getConnectString()));
	}

	@Test
	public void registerThenLookupThenCancel() throws Exception {
		ZKService zkService = NameService.getZkService(zk.getConnectString());
		// Watching first creates the cache; with no servers yet the lookup is empty, and an id
		// never watched also gives an empty list.
		zkService.watch("demo");
		assertTrue(zkService.lookupFromCache("demo").isEmpty());
		assertTrue(zkService.lookupFromCache("unwatched").isEmpty());

		ServerInfo info = new ServerInfo();
		info.setServerName("demo");
		info.setIp("127.0.0.1");
		info.setPort(9090);
		info.setVersion("2.0");
		final List<ServerInfo> told = new ArrayList<ServerInfo>();
		zkService.addRegisterListener(told::add);
		zkService.register(info);
		// The listener is called inside register, so it has been told by the time register
		// returns.
		assertEquals(Collections.singletonList(info), told);
		awaitLookup(zkService, Collections.singletonList(info));

		zkService.cancel(info);
		awaitLookup(zkService, Collections.<ServerInfo>emptyList());
	}

	private static void awaitLookup(ZKService zkService, List<ServerInfo> expected) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, before the final assert reports any
		// difference.
		for (int i = 0; i < 100 && !expected.equals(zkService.lookupFromCache("demo")); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, zkService.lookupFromCache("demo"));
	}
}
