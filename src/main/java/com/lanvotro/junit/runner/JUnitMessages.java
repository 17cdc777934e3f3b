/*
 * Looks up message strings in a resource bundle that is loaded once, when the class initializes.
 * getFormattedString fills the looked-up pattern with arguments through MessageFormat. If the
 * bundle cannot be found, getBundle throws MissingResourceException and the class fails to
 * initialize.
 */
package com.lanvotro.junit.runner;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class JUnitMessages {

	private static final String BUNDLE_NAME;
	private static final ResourceBundle RESOURCE_BUNDLE;
	static {
		BUNDLE_NAME = decodeToString(toXorChars(""));
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	private JUnitMessages() {
	}

	public static String getFormattedString(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * A missing key does not throw; it returns the key wrapped in exclamation marks, so "abc"
	 * gives "!abc!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException ex) {
			return '!' + key + '!';
		}
	}

	private static char[] toXorChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1)
			temp[0] ^= '&';
		return temp;
	}

	private static String decodeToString(char[] encoded) {
		for (int i = 0, max = encoded.length; i < max; i++) {
			char c = encoded[i];
			int k;
			switch (i % 5) {
			case 0:
				k = '1';
				break;
			case 1:
				k = '\016';
				break;
			case 2:
				k = 'J';
				break;
			case 3:
				k = '^';
				break;
			default:
				k = '&';
				break;
			}
			encoded[i] = (char) (c ^ k);
		}
		return new String(encoded).intern();
	}
}
