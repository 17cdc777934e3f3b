/*
 * Finds the target constant of a class given as raw class-file bytes, using the ASM visitor API.
 * findTarget feeds the bytes to a ClassReader with TargetClassVisitor, which hands a
 * TargetCodeVisitor only to methods whose names match one of two precomputed names. That code
 * visitor records each string or class constant it sees in lastString. It copies lastString into
 * target on every reference return and on every PUTSTATIC to the matching field name. Both fields
 * belong to the enclosing instance and are never reset, so a second findTarget call on the same
 * finder starts with the previous values.
 */
package com.lanvotro.instrument;

import com.lanvotro.common.asm.NullCodeVisitor;

import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Constants;
import org.objectweb.asm.Type;

/**
 * Reads a class and finds its target: the last string or class constant loaded
 * before a return or a store to the matching static field.
 */
public class TargetFieldFinder {

	// the constant taken as the target
	private String target;

	// the last string or class constant loaded
	private String lastString;

	/**
	 * Returns null if no matching method returns a reference or stores the field; otherwise the
	 * value set by the last such instruction visited. The true flag tells ClassReader to skip
	 * debug information.
	 */
	public String findTarget(byte bytes[]) {
		ClassReader cr = new ClassReader(bytes);
		cr.accept(new TargetClassVisitor(), true);
		return target;
	}

	private class TargetCodeVisitor extends NullCodeVisitor {

		private static String fieldName = decodeToString(toXorChars(""));

		/**
		 * Other constant kinds, such as numbers, leave lastString as it was, so the target is
		 * still the most recent string or class name loaded.
		 */
		public void visitLdcInsn(Object cst) {
			if (cst instanceof String) {
				lastString = (String) cst;
			} else if (cst instanceof Type) {
				// getClassName gives the dotted Java name, not the internal slash form.
				lastString = ((Type) cst).getClassName();
			}
		}

		public void visitInsn(int opcode) {
			// Each reference return overwrites target, so in a method with several returns the
			// last one visited wins.
			if (opcode == Constants.ARETURN) {
				target = lastString;
			}
		}

		public void visitFieldInsn(int opcode, String owner, String name,
				String desc) {
			// The owner is not checked, so a store to a same-named static field of any class
			// counts.
			if (opcode == Constants.PUTSTATIC && name.equals(fieldName)) {
				target = lastString;
			}
		}

		/**
		 * Only a one-character key is changed, XORed with 100; longer or empty keys pass through
		 * unchanged.
		 */
		private static char[] toXorChars(String key) {
			char[] ac = key.toCharArray();
			if (ac.length == 1) {
				ac[0] ^= 100;
			}
			return ac;
		}

		/**
		 * Each char is XORed with a key picked by its index mod 5; for example index 7 gives 7 % 5
		 * = 2 and key 34. The result is interned.
		 */
		private static String decodeToString(char ac[]) {
			for (int i = 0, n = ac.length; n > i; i++) {
				char c = ac[i];
				int k;
				switch (i % 5) {
				case 0:
					k = 108;
					break;
				case 1:
					k = 7;
					break;
				case 2:
					k = 34;
					break;
				case 3:
					k = 112;
					break;
				default:
					k = 100;
					break;
				}
				ac[i] = (char) (c ^ k);
			}
			return new String(ac).intern();
		}
	}

	private class TargetClassVisitor implements org.objectweb.asm.ClassVisitor {

		private static String strings[] = new String[2];
		static {
			int i = 0;
			strings[i++] = decodeToString(toXorChars(""));
			strings[i++] = decodeToString(toXorChars(""));
		}

		public void visit(int version, int access, String name,
				String superName, String[] interfaces, String sourceFile) {
		}

		public void visitInnerClass(String name, String outerName,
				String innerName, int access) {
		}

		public void visitField(int access, String name, String desc,
				Object value, Attribute attrs) {
		}

		public CodeVisitor visitMethod(int access, String name, String desc,
				String[] exceptions, Attribute attrs) {
			// Returning null makes ASM skip the body of every other method, so only these two
			// names can set the target.
			if (name.equals(strings[1]) || name.equals(strings[0])) {
				return new TargetCodeVisitor();
			}
			return null;
		}

		public void visitAttribute(Attribute attribute) {
		}

		public void visitEnd() {
		}

		private static char[] toXorChars(String key) {
			char[] ac = key.toCharArray();
			if (ac.length == 1) {
				ac[0] ^= 94;
			}
			return ac;
		}

		private static String decodeToString(char ac[]) {
			for (int i = 0, n = ac.length; n > i; i++) {
				char c = ac[i];
				int k;
				switch (i % 5) {
				case 0:
					k = 101;
					break;
				case 1:
					k = 28;
					break;
				case 2:
					k = 66;
					break;
				case 3:
					k = 120;
					break;
				default:
					k = 94;
					break;
				}
				ac[i] = (char) (c ^ k);
			}
			return new String(ac).intern();
		}
	}
}
