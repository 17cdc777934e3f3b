/*
 * Rewrites class bytes by streaming them from a ClassReader through CallbackClassAdapter into a
 * ClassWriter, then returns the written bytes.
 */
package com.lanvotro.instrument;

import com.lanvotro.common.asm.AsmUtil;

import java.io.File;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

public class InstrumentationManager {

	public static byte[] getInstrumentedBytes(String name, byte[] bytes, ClassLoader loader, File classFile) {
		ClassWriter writer = new ClassWriter(true, true);
		new ClassReader(bytes).accept(new CallbackClassAdapter(name, bytes, writer), AsmUtil.getDefaultAttributes(), false);
		return writer.toByteArray();
	}
}
