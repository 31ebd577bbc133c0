/*
 * Loads XML config files into DOM documents and reads element attributes, turning lookup and parse
 * failures into the unchecked RpcXmlParseException. The shorter getNodeAttrValue overloads
 * delegate to the four-argument one. The toInt and toBoolean helpers convert the possibly null
 * strings it returns.
 */
package com.taldabex.rpc.base.utils;

import com.taldabex.rpc.base.exception.RpcXmlParseException;

import java.io.File;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML helpers shared by the config parsers.
 */
public class XmlParserUtil {

	public static final String CLASSPATH_PREFIX = "classpath:";

	/**
	 * Parses a file path, or a "classpath:name" resource read through the context class loader.
	 */
	public static Document toDocument(String path) {
		// A plain path becomes a file URI, resolved against the working directory when relative; a
		// classpath path replaces it below.
		String uri = new File(path).toURI().toString();
		if (path.startsWith(CLASSPATH_PREFIX)) {
			URL url = Thread.currentThread().getContextClassLoader()
					.getResource(path.substring(CLASSPATH_PREFIX.length()));
			if (url == null) {
				throw new RpcXmlParseException("Can't find xml file: " + path);
			}
			uri = url.toString();
		}
		try {
			// A missing file and malformed XML both surface here and are rethrown with the path in
			// the message.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uri);
		} catch (Exception e) {
			throw new RpcXmlParseException("Can't parse xml file: " + path, e);
		}
	}

	public static String getNodeAttrValue(Node node, String name) {
		return getNodeAttrValue(node, name, false);
	}

	public static String getNodeAttrValue(Node node, String name, boolean required) {
		return getNodeAttrValue(node, name, required, null);
	}

	/**
	 * An absent attribute gives the default, or RpcXmlParseException when it is required.
	 */
	public static String getNodeAttrValue(Node node, String name, boolean required, String defaultValue) {
		// getAttributes is null for nodes that are not elements, which then behave as if the
		// attribute were absent.
		Node attr = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
		if (attr != null) {
			return attr.getNodeValue();
		}
		if (required) {
			throw new RpcXmlParseException("attribute '" + name + "' of element '" + node.getNodeName()
					+ "' is required!");
		}
		return defaultValue;
	}

	/**
	 * Null when the value is absent.
	 */
	public static Integer toInt(String value) {
		// Surrounding spaces are trimmed; non-numeric text throws NumberFormatException, not
		// RpcXmlParseException.
		return value == null ? null : Integer.valueOf(value.trim());
	}

	public static int toInt(String value, int defaultValue) {
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public static boolean toBoolean(String value, boolean defaultValue) {
		// Any text other than "true", ignoring case, gives false, so "yes" yields false rather
		// than the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
