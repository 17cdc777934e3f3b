package com.lanvotro.common.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtility {

	public static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static void writeAttribute(String name, String value, StringBuffer buf) {
		buf.append(' ').append(name).append("=\"").append(escape(value)).append('"');
	}

	public static String getAttribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public static String getValueOfTextNode(Node node) {
		Node text = node.getFirstChild();
		return text == null ? null : text.getNodeValue();
	}
}
