/*
 * Aliases for the java.util.logging INFO and WARNING levels; both fields hold those same Level
 * objects.
 */
package com.lanvotro.common.logging;

import java.util.logging.Level;

public class LanvotroLevel {

	public static final Level INFO = Level.INFO;

	public static final Level WARNING = Level.WARNING;
}
