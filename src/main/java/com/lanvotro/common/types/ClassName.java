/*
 * Wraps a dotted class name and derives its package name and class file path from it.
 */
package com.lanvotro.common.types;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ClassName {

	/**
	 * Names of the eight wrapper classes for primitives; java.lang.Void is not among them.
	 */
	public static final Set BOXED_PRIMITIVE_STRINGS = new HashSet(Arrays.asList(new String[] {
		"java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
		"java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double"
	}));

	private final String name;

	private ClassName(String name) {
		this.name = name;
	}

	public static ClassName get(String dotted) {
		return new ClassName(dotted);
	}

	/**
	 * "a.b.C" gives "a.b"; a name with no dot, such as "C", gives the empty string.
	 */
	public String getPackageName() {
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(0, dot);
	}

	/**
	 * "a.b.C" becomes "a/b/C.class"; a '$' in a nested class name is kept as is.
	 */
	public String getClassFileName() {
		return name.replace('.', '/') + ".class";
	}
}
