/*
 * Checks XmlParserUtil against a classpath test file, reading attributes of its first server
 * element. The cases are required and optional reads with defaults, and the conversion helpers.
 * Two more check that a missing required attribute is named in the error, and that absent
 * classpath and file paths fail with RpcXmlParseException.
 */
package com.taldabex.rpc.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldabex.rpc.base.exception.RpcXmlParseException;

import org.junit.Test;
import org.w3c.dom.Node;

public class XmlParserUtilTest {

	private static Node server() {
		return XmlParserUtil.toDocument("classpath:xml-parser-test.xml").getElementsByTagName("server").item(0);
	}

	@Test
	public void readsAttributesWithDefaults() {
		Node server = server();
		assertEquals(Integer.valueOf(8080), XmlParserUtil.toInt(XmlParserUtil.getNodeAttrValue(server, "port", true)));
		// timeOut is absent, so the one-argument toInt gives null while the two-argument form
		// gives its default 10.
		assertNull(XmlParserUtil.toInt(XmlParserUtil.getNodeAttrValue(server, "timeOut")));
		assertEquals(10, XmlParserUtil.toInt(XmlParserUtil.getNodeAttrValue(server, "timeOut"), 10));
		assertEquals("1.0", XmlParserUtil.getNodeAttrValue(server, "version", false, "1.0"));
		assertTrue(XmlParserUtil.toBoolean(XmlParserUtil.getNodeAttrValue(server, "debug"), false));
		// Passes whether pooled is set to true in the file or falls back to the default true.
		assertTrue(XmlParserUtil.toBoolean(XmlParserUtil.getNodeAttrValue(server, "pooled"), true));
	}

	@Test
	public void requiredAttributeMissingNamesIt() {
		try {
			XmlParserUtil.getNodeAttrValue(server(), "provider", true);
			fail();
		} catch (RpcXmlParseException e) {
			// Only the attribute name is checked, not the rest of the message.
			assertTrue(e.getMessage().contains("provider"));
		}
	}

	@Test(expected = RpcXmlParseException.class)
	public void missingClasspathFileFails() {
		XmlParserUtil.toDocument("classpath:no-such.xml");
	}

	@Test(expected = RpcXmlParseException.class)
	public void missingFileFails() {
		// A relative path that does not exist fails inside parse and comes back wrapped.
		XmlParserUtil.toDocument("no/such/file.xml");
	}
}
