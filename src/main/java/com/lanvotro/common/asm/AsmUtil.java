/*
 * Returns a new empty Attribute array per call, which InstrumentationManager passes to
 * ClassReader.accept.
 */
package com.lanvotro.common.asm;

import org.objectweb.asm.Attribute;

public class AsmUtil {

	public static Attribute[] getDefaultAttributes() {
		return new Attribute[0];
	}
}
