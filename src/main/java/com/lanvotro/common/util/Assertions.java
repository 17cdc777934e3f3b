/*
 * Argument checks that throw IllegalArgumentException carrying the given message when a condition
 * fails or an object is null.
 */
package com.lanvotro.common.util;

public class Assertions {

	public static void assertNotNull(String message, Object object) {
		assertTrue(message, object != null);
	}

	public static void assertTrue(String message, boolean condition) {
		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}
}
