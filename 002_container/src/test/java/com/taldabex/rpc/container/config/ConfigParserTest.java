/*
 * Parses one classpath server config in two ways. Without an id it takes the first server element
 * and fills defaults for its absent attributes. With id "second" it takes that element, whose
 * attributes and init param are all set. An id that no element has gives null.
 */
package com.taldabex.rpc.container.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

public class ConfigParserTest {
	private static final String FILE = "classpath:server-config-test.xml";

	@Test
	public void firstServerWithDefaults() {
		ServiceMeta meta = ConfigParser.parseServerConfigXML(FILE);
		assertEquals(9001, meta.getPort());
		assertEquals("com.example.FirstProvider", meta.getProviderClassName());
		assertNull(meta.getId());
		assertEquals(ServiceMeta.DEFAULT_VERSION, meta.getVersion());
		assertEquals(ServiceMeta.DEFAULT_WORK_THREAD_SIZE, meta.getWorkThreadsSize());
		assertEquals(ServiceMeta.DEFAULT_TIME_OUT, meta.getTimeOut());
		assertNull(meta.getZkHosts());
		// No init params gives an empty map, not null.
		assertEquals(Collections.emptyMap(), meta.getInitParams());
	}

	@Test
	public void serverChosenByIdKeepsIdAndFirstInitParams() {
		ServiceMeta meta = ConfigParser.parseServerConfigXML(FILE, "second");
		assertEquals("second", meta.getId());
		assertEquals(9002, meta.getPort());
		assertEquals("2.0", meta.getVersion());
		assertEquals(4, meta.getWorkThreadsSize());
		assertEquals(500, meta.getTimeOut());
		assertEquals("127.0.0.1:2181", meta.getZkHosts());
		assertEquals(Collections.singletonMap("greeting", "hi"), meta.getInitParams());
		// An id with no matching server element yields null rather than an exception.
		assertNull(ConfigParser.parseServerConfigXML(FILE, "third"));
	}
}
