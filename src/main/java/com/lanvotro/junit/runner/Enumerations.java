package com.lanvotro.junit.runner;

import java.util.Enumeration;

/**
 * A class with static methods for creating Enumeration objects from some source
 * object.
 * 
 */
public final class Enumerations {

	private Enumerations() {
		// prevent instantiation
	}

	/**
	 * Get an enumeration of the elements of an array.
	 */
	public static Enumeration fromArray(Object[] list) {
		return new ArrayEnumeration(list);
	}

	/**
	 * Get an enumeration of several enumerations.
	 */
	public static Enumeration fromCompound(Enumeration[] enums) {
		return new CompoundEnumeration(enums);
	}

}
