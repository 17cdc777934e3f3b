/*
 * String helpers for splitting comma lists, joining with a separator, null-or-empty tests,
 * collection-to-array conversion and stack-trace text.
 */
package com.lanvotro.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtility {

	public static String[] csvToStringArray(String csv) {
		String[] parts = csv.split(",");
		List names = new ArrayList();
		for (int i = 0; i < parts.length; i++) {
			String name = parts[i].trim();
			// Blank pieces are dropped, so " A, ,B" gives {"A", "B"}.
			if (name.length() > 0) {
				names.add(name);
			}
		}
		return strings(names);
	}

	/**
	 * {"a", "b"} with ',' gives "a,b"; an empty array gives "".
	 */
	public static String mergeStrings(String[] strings, char separator) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(strings[i]);
		}
		return sb.toString();
	}

	public static boolean nullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String[] strings(Collection collection) {
		// Every element must be a String, or toArray throws ArrayStoreException.
		return (String[]) collection.toArray(new String[collection.size()]);
	}

	public static String trace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
