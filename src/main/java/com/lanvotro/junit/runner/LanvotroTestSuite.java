/*
 * A JUnit TestSuite that can narrow its tests by a system property read once in the constructor.
 * If the property equals strings[0], tests() keeps only LanvotroTestCase tests whose name contains
 * PATTERN. If it equals strings[1], it keeps only those whose name does not contain it. Otherwise
 * the suite behaves like a plain TestSuite.
 */
package com.lanvotro.junit.runner;

import com.lanvotro.lib.junit.LanvotroTestCase;

import java.util.Enumeration;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class LanvotroTestSuite extends TestSuite {

	private boolean exception;
	private boolean normal;
	private final static String SUPER_RUN_TYPE;
	private final static String PATTERN;
	private static String[] strings;
	static {
		int i = 0;
		PATTERN = decodeToString(toXorChars(""));
		SUPER_RUN_TYPE = decodeToString(toXorChars(""));
		strings = new String[2];
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
	}

	public LanvotroTestSuite(Class c) {
		super(c);
		// The property is read at construction, so a later change affects only suites built
		// afterwards.
		exception = strings[0].equals(System.getProperty(SUPER_RUN_TYPE));
		normal = strings[1].equals(System.getProperty(SUPER_RUN_TYPE));
	}

	/**
	 * When filtering, a test that is not a LanvotroTestCase, including a nested suite, is dropped
	 * in both modes. A new Vector is built on each call.
	 */
	public Enumeration tests() {
		Enumeration tests = super.tests();
		if (exception || normal) {
			Vector filteredTests = new Vector();
			while (tests.hasMoreElements()) {
				Test test = (Test) tests.nextElement();
				if (exception && isExceptionTestCase(test) || normal
						&& isNormalTestCase(test)) {
					filteredTests.add(test);
				}
			}
			return filteredTests.elements();
		}
		return tests;
	}

	private boolean isExceptionTestCase(Test test) {
		if (test instanceof LanvotroTestCase) {
			String testName = ((TestCase) test).getName();
			// A null name fails both this check and the one in isNormalTestCase, so such a test is
			// never kept.
			return testName != null && testName.indexOf(PATTERN) >= 0;
		}

		return false;
	}

	private boolean isNormalTestCase(Test test) {
		if (test instanceof LanvotroTestCase) {
			String testName = ((TestCase) test).getName();
			return testName != null && testName.indexOf(PATTERN) == -1;
		}

		return false;
	}

	private static char[] toXorChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1)
			temp[0] ^= ',';
		return temp;
	}

	private static String decodeToString(char[] encoded) {
		for (int i = 0, max = encoded.length; i < max; i++) {
			char c = encoded[i];
			int k;
			switch (i % 5) {
			case 0:
				k = '<';
				break;
			case 1:
				k = 'B';
				break;
			case 2:
				k = 'h';
				break;
			case 3:
				k = 'q';
				break;
			default:
				k = ',';
				break;
			}
			encoded[i] = (char) (c ^ k);
		}
		return new String(encoded).intern();
	}
}
