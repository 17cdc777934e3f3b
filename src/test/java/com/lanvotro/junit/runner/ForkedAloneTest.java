/*
 * Checks that the text "A, B,C" given to ForkedAlone.addText is split on commas, trimmed and added
 * to a set as A, B and C.
 */
package com.lanvotro.junit.runner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class ForkedAloneTest extends TestCase {

	public void testAddTestNamesFillsTheSetWithTheTrimmedNames() {
		ForkedAlone forkedAlone = new ForkedAlone();
		forkedAlone.addText("A, B,C");
		Set names = new HashSet();
		forkedAlone.addTestNames(names);
		assertEquals(new HashSet(Arrays.asList(new String[] { "A", "B", "C" })), names);
	}
}
