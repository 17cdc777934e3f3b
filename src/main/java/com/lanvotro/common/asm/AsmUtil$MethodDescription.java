/*
 * Immutable triple of a method's owner, name and descriptor; CallbackCodeAdapter reads all three
 * to emit a static call to that method.
 */
package com.lanvotro.common.asm;

public class AsmUtil$MethodDescription {

	private final String owner;

	private final String name;

	private final String desc;

	public AsmUtil$MethodDescription(String owner, String name, String desc) {
		this.owner = owner;
		this.name = name;
		this.desc = desc;
	}

	public String getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}
