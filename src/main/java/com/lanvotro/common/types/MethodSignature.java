/*
 * Builds one string key for a method from its internal owner name, its name and its descriptor.
 */
package com.lanvotro.common.types;

public class MethodSignature {

	private final String fullKey;

	private MethodSignature(String fullKey) {
		this.fullKey = fullKey;
	}

	/**
	 * ("a/B", "m", "(I)V") gives "a.B.m(I)V".
	 */
	public static MethodSignature fromRawForm(String owner, String name, String desc) {
		return new MethodSignature(owner.replace('/', '.') + "." + name + desc);
	}

	public String getFullKey() {
		return fullKey;
	}
}
