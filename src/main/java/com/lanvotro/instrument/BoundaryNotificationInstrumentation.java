/*
 * Integer codes for four numeric versions and six comparison kinds, a name table indexed by the
 * comparison codes, and one callback that receives a CodeVisitor with two int arguments.
 */
package com.lanvotro.instrument;

import com.lanvotro.lib.NoObfuscation;

import org.objectweb.asm.CodeVisitor;

public interface BoundaryNotificationInstrumentation extends NoObfuscation {
	int LONG_VERSION = 0;
	int FLOAT_VERSION = 1;
	int DOUBLE_VERSION = 2;
	int INT_VERSION = 3;
	int EQUALS_METHOD = 0;
	int NOT_EQUALS_METHOD = 1;
	int LESS_THAN_METHOD = 2;
	int LESS_THAN_EQUALS_METHOD = 3;
	int GREATER_THAN_METHOD = 4;
	int GREATER_THAN_EQUALS_METHOD = 5;
	/**
	 * Indexed by the *_METHOD codes, so EQUALS_METHOD (0) gives "Equals" and
	 * GREATER_THAN_EQUALS_METHOD (5) gives "greaterThanEquals".
	 */
	String[] BOUNDARY_METHOD_NAMES = {
		"Equals", "notEquals", "lessThan", "lessThanEquals", "greaterThan", "greaterThanEquals"
	};

	public void visitMethod(CodeVisitor codeadapter, int i, int j);

}
