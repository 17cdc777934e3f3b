/*
 * Enumerates several enumerations one after another.
 */
package com.lanvotro.junit.runner;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class CompoundEnumeration implements Enumeration {

	private final Enumeration[] enums;

	private int index = 0;

	CompoundEnumeration(Enumeration[] enums) {
		this.enums = enums;
	}

	public boolean hasMoreElements() {
		// Exhausted enumerations are skipped for good by advancing index, so nextElement, which
		// calls this first, reads from one that has an element left.
		while (index < enums.length) {
			if (enums[index].hasMoreElements()) {
				return true;
			}
			index++;
		}
		return false;
	}

	public Object nextElement() {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		return enums[index].nextElement();
	}
}
