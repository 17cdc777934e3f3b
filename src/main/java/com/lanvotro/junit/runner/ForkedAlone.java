package com.lanvotro.junit.runner;

import com.lanvotro.common.util.StringUtility;

import java.util.Arrays;
import java.util.Set;

/**
 * Holds the names of the tests to be forked alone, extracted from
 * comma-separated text content.
 */
public class ForkedAlone {

	/**
	 * The test names extracted from the content.
	 */
	private String[] allNames;

	/**
	 * Accept the text content and split it into test names.
	 */
	public void addText(String text) {
		allNames = StringUtility.csvToStringArray(text);
	}

	/**
	 * Add all the test names read from the content to the given set.
	 */
	public void addTestNames(Set toLoad) {
		toLoad.addAll(Arrays.asList(allNames));
	}

}
