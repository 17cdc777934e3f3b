package com.lanvotro.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class Utility {

	/**
	 * Returns a new set of a's elements that are also in b, in a's iteration order; neither input
	 * changes.
	 */
	public static Set intersect(Set a, Set b) {
		Set result = new LinkedHashSet(a);
		result.retainAll(b);
		return result;
	}
}
