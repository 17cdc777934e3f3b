/*
 * Converts a test reference between its text form and a class name plus method name, the two
 * joined by TEST_SEPARATOR.
 */
package com.lanvotro.testrunner;

import com.lanvotro.common.util.Assertions;

/**
 * Identifies a test method: a test class name and an optional test method
 * name.
 */
public class TestCaseMethod {
	public static final char TEST_SEPARATOR = ':';

	private final String testClassName;

	private final String methodName;
	
	public TestCaseMethod(String testClassName, String methodName) {
		// A null class name fails Assertions.assertNotNull with encodedMessage as the message; a
		// null method name is allowed, and toString then prints the class name alone.
		Assertions.assertNotNull(encodedMessage, testClassName);
		this.testClassName = testClassName;
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getTestClassName() {
		return testClassName;
	}

	public String toString() {
		final StringBuffer sb = new StringBuffer(testClassName);
		// Only a non-null method name adds the separator, so a reference whose method name has no
		// separator parses back to the same pair.
		if (methodName != null) sb.append(TEST_SEPARATOR).append(methodName);
		return sb.toString();
	}

	public static TestCaseMethod parse(String testName) {
		// Splits at the first separator only: "pkg.FooTest:testBar" gives class pkg.FooTest and
		// method testBar, "a:b:c" gives class a and method b:c, and no separator gives a null
		// method.
		int sepIndex = testName.indexOf(TEST_SEPARATOR);
		if(sepIndex == -1) {
			return new TestCaseMethod(testName, null);
		} else {
			String className = testName.substring(0, sepIndex);
			String methodName = testName.substring(sepIndex + 1);
			return new TestCaseMethod(className, methodName);
		}
	}
	private static char[] toXorChars(String data) {
	    char[] charArray = data.toCharArray();
	    if(charArray.length==1){
	        charArray[0]^=0x46;
	    }
	    return charArray;
	}
	private static String decodeXorChars(char[] charArray) {
	    for(int i=0,length=charArray.length;i<length;i++){
	        charArray[i]^=(char)((i%5==0?0x55:
	            (i%5==1?0x77:
	                (i%5==2?0xe:
	                    (i%5==3?0x51:0x46)))));
	    }
	    return new String(charArray).intern();
	}
	/**
	 * Initialized once at class initialization, before any constructor can pass it to
	 * assertNotNull.
	 */
	private static String encodedMessage = decodeXorChars(toXorChars(""));
	
	
}
