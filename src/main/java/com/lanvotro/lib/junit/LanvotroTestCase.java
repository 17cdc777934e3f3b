/*
 * JUnit TestCase adding no behaviour; UserProject.isLanvotroTestCase looks for it among a class's
 * superclasses.
 */
package com.lanvotro.lib.junit;

import junit.framework.TestCase;

public class LanvotroTestCase extends TestCase {

	public LanvotroTestCase() {
	}

	public LanvotroTestCase(String name) {
		super(name);
	}
}
