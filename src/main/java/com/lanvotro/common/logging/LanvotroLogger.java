/*
 * Hands out java.util.logging loggers under "com.lanvotro.diagnostic"; a given name becomes a
 * child, so "x" yields "com.lanvotro.diagnostic.x".
 */
package com.lanvotro.common.logging;

import java.util.logging.Logger;

public class LanvotroLogger {

	private static final String DIAGNOSTIC = "com.lanvotro.diagnostic";

	public static Logger getDiagnosticLogger() {
		return Logger.getLogger(DIAGNOSTIC);
	}

	public static Logger getDiagnosticLogger(String name) {
		return Logger.getLogger(DIAGNOSTIC + "." + name);
	}
}
