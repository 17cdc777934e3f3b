/*
 * Implements every CodeVisitor callback with an empty body, so any instruction, label, try-catch
 * block, debug entry or attribute sent to it is dropped and nothing is recorded. It can stand at
 * the end of a visitor chain where code must be walked but not kept, or be extended so that a
 * subclass overrides only the callbacks it needs.
 */
package com.lanvotro.common.asm;

import org.objectweb.asm.Attribute;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Label;

public class NullCodeVisitor implements CodeVisitor {

	public void visitInsn(int opcode) {
	}

	public void visitIntInsn(int opcode, int operand) {
	}

	public void visitVarInsn(int opcode, int var) {
	}

	public void visitTypeInsn(int opcode, String desc) {
	}

	public void visitFieldInsn(int opcode, String owner, String name, String desc) {
	}

	public void visitMethodInsn(int opcode, String owner, String name, String desc) {
	}

	public void visitJumpInsn(int opcode, Label label) {
	}

	public void visitLabel(Label label) {
	}

	public void visitLdcInsn(Object cst) {
	}

	public void visitIincInsn(int var, int increment) {
	}

	public void visitTableSwitchInsn(int min, int max, Label dflt, Label[] labels) {
	}

	public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
	}

	public void visitMultiANewArrayInsn(String desc, int dims) {
	}

	public void visitTryCatchBlock(Label start, Label end, Label handler, String type) {
	}

	public void visitMaxs(int maxStack, int maxLocals) {
	}

	public void visitLocalVariable(String name, String desc, Label start, Label end, int index) {
	}

	public void visitLineNumber(int line, Label start) {
	}

	public void visitAttribute(Attribute attr) {
	}
}
