/*
 * XML escaping, plus readers of DOM attribute and text values that return null.
 */
package com.lanvotro.common.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtility {

	public static String escape(String s) {
		// '&' goes first so the entities added later are not escaped again: "a<b" becomes
		// "a&lt;b", not "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static void writeAttribute(String name, String value, StringBuffer buf) {
		buf.append(' ').append(name).append("=\"").append(escape(value)).append('"');
	}

	public static String getAttribute(Element element, String name) {
		// Returns null for a missing attribute instead of DOM's empty string.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public static String getValueOfTextNode(Node node) {
		Node text = node.getFirstChild();
		return text == null ? null : text.getNodeValue();
	}
}
