/*
 * Reads a class's bytes through the context class loader and treats an absent or unreadable
 * resource as missing: required callers get NoClassDefFoundError, others get null.
 */
package com.lanvotro.coverage.analysis;

import java.io.IOException;
import java.io.InputStream;

public class ClassBytesLoader {

	public static byte[] loadClassBytes(String className, boolean required) {
		String resourceName = className.replace('.', '/') + ".class";
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
		try {
			if (in != null) {
				try {
					return in.readAllBytes();
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			// unreadable bytes count as missing
		}
		if (required) {
			throw new NoClassDefFoundError(className);
		}
		return null;
	}
}
