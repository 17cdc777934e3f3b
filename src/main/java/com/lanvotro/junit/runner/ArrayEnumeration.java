/*
 * Enumerates an array from index 0 to its end and throws NoSuchElementException once past the last
 * element; an empty array has no elements.
 */
package com.lanvotro.junit.runner;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class ArrayEnumeration implements Enumeration {

	private final Object[] array;

	private int index = 0;

	ArrayEnumeration(Object[] array) {
		this.array = array;
	}

	public boolean hasMoreElements() {
		return index < array.length;
	}

	public Object nextElement() {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		return array[index++];
	}
}
