/*
 * Checks that Enumerations.fromArray yields its elements in order and then ends, and that
 * fromCompound joins several enumerations into one sequence.
 */
package com.lanvotro.junit.runner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import junit.framework.TestCase;

public class EnumerationsTest extends TestCase {

	public void testFromArrayEnumeratesTheElementsInOrder() {
		Enumeration e = Enumerations.fromArray(new Object[] { "a", "b" });
		assertEquals("a", e.nextElement());
		assertEquals("b", e.nextElement());
		assertFalse(e.hasMoreElements());
	}

	public void testFromCompoundEnumeratesEachInTurnPassingEmptyOnes() {
		// The empty first and third sources check that empty enumerations are passed over both
		// before the first element and between elements.
		Enumeration e = Enumerations.fromCompound(new Enumeration[] {
			Enumerations.fromArray(new Object[0]),
			Enumerations.fromArray(new Object[] { "a" }),
			Enumerations.fromArray(new Object[0]),
			Enumerations.fromArray(new Object[] { "b", "c" }) });
		assertEquals(Arrays.asList(new Object[] { "a", "b", "c" }), Collections.list(e));
	}
}
