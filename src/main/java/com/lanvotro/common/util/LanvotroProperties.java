/*
 * System-property values read once at class load, plus the path of the java launcher under
 * java.home.
 */
package com.lanvotro.common.util;

import java.io.File;

public class LanvotroProperties {

	public static final String[] CLASS_PATH = System.getProperty("java.class.path").split(File.pathSeparator);

	/**
	 * True only when the property equals "true", ignoring case.
	 */
	public static final boolean LOG_UNLIMITED_FILE = Boolean.getBoolean("lanvotro.log.unlimitedFile");

	public static String locateJava() {
		return new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
	}
}
