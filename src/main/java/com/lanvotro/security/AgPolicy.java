/*
 * Holds a CodeSource with no location or certificates, and runs a PrivilegedAction through
 * AccessController.doPrivileged, returning its result.
 */
package com.lanvotro.security;

import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;

public class AgPolicy {

	public static final CodeSource USER_CODE = new CodeSource((URL) null, (Certificate[]) null);

	public static Object doPrivilegedAction(PrivilegedAction action) {
		return AccessController.doPrivileged(action);
	}
}
