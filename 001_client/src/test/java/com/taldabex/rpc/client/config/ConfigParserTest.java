/*
 * Parses a classpath client config with a zookeeper element and two client entries and checks the
 * resulting ClientMeta values. The first entry is left to defaults; the second sets every option.
 * A separate test checks that an unknown interface class name fails with RpcXmlParseException.
 */
package com.taldabex.rpc.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taldabex.rpc.base.exception.RpcXmlParseException;

import org.junit.Test;

public class ConfigParserTest {

	/**
	 * The interface the first client entry of the test config resolves to.
	 */
	public interface Iface {
	}

	@Test
	public void parsesClientsWithDefaultsAndZookeeper() {
		ClientConfig config = ConfigParser.parserConfig("classpath:rpc-client-test.xml");
		assertEquals("127.0.0.1:2181", config.getZkHosts());
		assertEquals(2, config.getClientMetas().size());

		ClientMeta plain = config.getClientMetas().get(0);
		assertSame(Iface.class, plain.getThriftIfaceClass());
		// The global zookeeper hosts stay on ClientConfig and are not copied into a client that
		// sets none of its own.
		assertNull(plain.getZkHosts());
		assertNull(plain.getRemotePort());
		assertEquals(ClientMeta.DEFAULT_VERSION, plain.getVersion());
		assertTrue(plain.isUseFramedTrans());
		assertTrue(plain.isUseConnectionPool());
		assertEquals(ClientMeta.DEFAULT_RETRY_COUNT, plain.getRetryCount());

		ClientMeta set = config.getClientMetas().get(1);
		assertEquals("echo", set.getServiceId());
		assertEquals(Integer.valueOf(9090), set.getRemotePort());
		assertEquals("2.0", set.getVersion());
		assertFalse(set.isUseFramedTrans());
		assertFalse(set.isUseConnectionPool());
		assertEquals(2, set.getRetryCount());
	}

	@Test(expected = RpcXmlParseException.class)
	public void unknownClassFails() {
		ConfigParser.initIfaceClass(new ClientMeta(), "no.such.Service");
	}
}
