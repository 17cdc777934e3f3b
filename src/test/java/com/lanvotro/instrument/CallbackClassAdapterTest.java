/*
 * Checks that isPrimitiveOrWrapper accepts int and Integer but rejects Object and int arrays.
 */
package com.lanvotro.instrument;

import junit.framework.TestCase;

import org.objectweb.asm.Type;

public class CallbackClassAdapterTest extends TestCase {

	public void testOnlyPrimitivesAndWrappersAre() {
		assertTrue(CallbackClassAdapter.isPrimitiveOrWrapper(Type.INT_TYPE));
		assertTrue(CallbackClassAdapter.isPrimitiveOrWrapper(Type.getType(Integer.class)));
		assertFalse(CallbackClassAdapter.isPrimitiveOrWrapper(Type.getType(Object.class)));
		// An array of a primitive counts as neither a primitive nor a wrapper.
		assertFalse(CallbackClassAdapter.isPrimitiveOrWrapper(Type.getType(int[].class)));
	}
}
