/*
 * Checks that "class:method" text parses into both parts and prints back the same, that text
 * without a colon gives a null method name, and that a null class name is refused.
 */
package com.lanvotro.testrunner;

import junit.framework.TestCase;

public class TestCaseMethodTest extends TestCase {

	public void testParseAndPrint() {
		TestCaseMethod method = TestCaseMethod.parse("a.FooTest:testBar");
		assertEquals("a.FooTest", method.getTestClassName());
		assertEquals("testBar", method.getMethodName());
		assertEquals("a.FooTest:testBar", method.toString());
		TestCaseMethod wholeClass = TestCaseMethod.parse("a.FooTest");
		assertEquals("a.FooTest", wholeClass.getTestClassName());
		assertNull(wholeClass.getMethodName());
		assertEquals("a.FooTest", wholeClass.toString());
	}

	public void testNullClassNameIsRefused() {
		try {
			new TestCaseMethod(null, "testBar");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
