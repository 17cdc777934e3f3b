/*
 * Turns a class name and an optional test name into a JUnit Test, loading the class through the
 * UserProject's class loader, so setProject must be called before loadTest. With a test name it
 * builds one test through a String or no-arg constructor and then passes it through an optional
 * static factory method named factoryMethodName. Without a test name it calls a no-arg method
 * named suiteMethodName, or falls back to a TestSuite over the class. Failures to load the class
 * or run the suite method are printed to standard error and give null; failures in building a
 * single test come back as an error test from createErrorTest.
 */
package com.lanvotro.literunner;

import com.lanvotro.junit.runner.JUnitMessages;
import com.lanvotro.testrunner.UserProject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TestLoader {
    private UserProject project;

    private final static String factoryMethodName =
            xorDecode(toXorChars(""));

    private final static String suiteMethodName =
            xorDecode(toXorChars(""));

    private static String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public void setProject(UserProject project) {
        this.project = project;
    }

    public Test loadTest(String className, String testName) {
        Class testClass;
        try {
            testClass = loadTestClass(className);
        }
        catch (ClassNotFoundException e) {
            String msg = e.getMessage();
            // A ClassNotFoundException may carry no message, in which case the class name is
            // reported instead.
            if (msg == null)
                msg = className;
            reportError(JUnitMessages.getFormattedString(strings[11], new Object[]{msg}), e);
            return null;
        }
        catch (Exception e) {
            reportError(JUnitMessages.getFormattedString(strings[12], new Object[]{e}), e);
            return null;
        }

        if (testName != null) {
            return applyFactoryMethod(testClass, createTest(testName, testClass));
        }

        Method suiteMethod = null;
        try {
            suiteMethod = testClass.getMethod(suiteMethodName);
        }
        catch (Exception e) {
            // Any failure to look up the suite method, such as NoSuchMethodException, makes the
            // class run as a plain TestSuite built from the class.
            return new TestSuite(testClass);
        }
        try {
            // A null target works only for a static method; the result is cast to Test, and a
            // ClassCastException from that cast is not caught here.
            return (Test) suiteMethod.invoke(null);
        }
        catch (InvocationTargetException e) {
            // The exception thrown inside the suite method is reported and its stack printed, not
            // the reflective wrapper.
            reportError(JUnitMessages.getFormattedString(strings[13], new Object[]{e
                    .getTargetException().toString()}), e.getTargetException());
            return null;
        }
        catch (IllegalAccessException e) {
            reportError(JUnitMessages.getFormattedString(strings[13], new Object[]{e.toString()}), e);
            return null;
        }
    }

    private Class loadTestClass(String className) throws ClassNotFoundException {
        if (className == null)
            return null;
        // Throws NullPointerException if setProject has not been called.
        return project.getClassLoader().loadClass(className);
    }

    private Test createTest(String testName, Class testClass) {
        Test test = null;
        // The String Class is looked up on the first call and kept in stringClass; the conditional
        // both assigns the field and uses it.
        Class[] constructorArgs = new Class[]{stringClass == null ? stringClass = classForName(strings[10]) : stringClass};
        Class exceptionType = null;
        try {
            try {
                test = (Test) testClass.getConstructor(constructorArgs).newInstance(testName);
            }
            catch (NoSuchMethodException e) {
                // Without a String constructor the no-arg one is used, and the name is set only on
                // a TestCase; if that constructor is also missing, its NoSuchMethodException
                // reaches the outer handler below.
                test = (Test) testClass.getConstructor().newInstance();
                if (test instanceof TestCase) {
                    ((TestCase) test).setName(testName);
                }
            }
            if (test != null) {
                return test;
            }
        }
        catch (InstantiationException e) {
            exceptionType = e.getClass();
        }
        catch (IllegalAccessException e) {
            exceptionType = e.getClass();
        }
        catch (InvocationTargetException e) {
            exceptionType = e.getClass();
        }
        catch (NoSuchMethodException e) {
            exceptionType = e.getClass();
        }
        catch (ClassCastException e) {
            // Raised when the class creates objects that are not Tests.
            exceptionType = e.getClass();
        }
        catch (NoClassDefFoundError e) {
            exceptionType = e.getClass();
        }
        // Every caught case ends here, giving an error test whose message joins the test name with
        // the exception's fully qualified class name.
        return createErrorTest(strings[9] + testName + strings[8] + exceptionType.getName());
    }

    static Class testType;
    static Class stringClass;

    private Test applyFactoryMethod(Class testClass, Test test) {
        Method factoryMethod = null;
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // type is exactly the Test class cached in testType.
            factoryMethod = testClass.getMethod(factoryMethodName,
                    testType == null ? testType = classForName(strings[3]) : testType);
        }
        catch (SecurityException e) {
            // A class without such a method keeps the test unchanged.
            return test;
        }
        catch (NoSuchMethodException e) {
            return test;
        }
        // The return type must be the Test class itself, so a method declared to return a subtype
        // such as TestSuite is rejected; the public and static checks follow, each with its own
        // message.
        if (factoryMethod.getReturnType() != (testType == null ? (testType =
                classForName(strings[3])) : testType)) {
            return createErrorTest(JUnitMessages.getString(strings[1]));
        }
        if (!Modifier.isPublic(factoryMethod.getModifiers())) {
            return createErrorTest(JUnitMessages.getString(strings[4]));
        }
        if (!Modifier.isStatic(factoryMethod.getModifiers())) {
            return createErrorTest(JUnitMessages.getString(strings[6]));
        }
        try {
            // A null result becomes an error test; argument and access problems share strings[5],
            // while an exception thrown by the factory itself is reported through strings[7].
            test = (Test) factoryMethod.invoke(null, new Object[]{test});
            if (test != null) {
                return test;
            }
            return createErrorTest(JUnitMessages.getString(strings[2]));
        }
        catch (IllegalArgumentException e) {
            return createErrorTest(JUnitMessages.getFormattedString(strings[5], new Object[]{e}));
        }
        catch (IllegalAccessException e) {
            return createErrorTest(JUnitMessages.getFormattedString(strings[5], new Object[]{e}));
        }
        catch (InvocationTargetException e) {
            return createErrorTest(JUnitMessages.getFormattedString(strings[7], new Object[]{e
                    .getTargetException()}));
        }
    }

    private Test createErrorTest(String message) {
        // Builds a TestLoader$1 from this loader, the strings[0] name and the message, and returns
        // it in place of the requested test.
        return new TestLoader$1(this, strings[0], message);
    }

    public void reportError(String message, Throwable e) {
        System.err.println(message);
        // The stack trace is printed only when a cause is given.
        if (e != null)
            e.printStackTrace();
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Rethrows as an unchecked NoClassDefFoundError carrying the original exception as its
            // cause, so the caching expressions can call this without a throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        // A one-character input is XORed with 79 here and then with 105 by xorDecode at index 0.
        if (strChars.length == 1) strChars[0] ^= 79;
        return strChars;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String xorDecode(char[] encodedChars) {
        char[] chars = encodedChars;
        // Character i uses key i % 5, so the five keys repeat; the array is changed in place.
        for (int i = 0, length = chars.length; length > i; i++)
            switch (i % 5) {
                case 0:
                    chars[i] ^= (char) 105;
                    break;
                case 1:
                    chars[i] ^= (char) 98;
                    break;
                case 2:
                    chars[i] ^= (char) 38;
                    break;
                case 3:
                    chars[i] ^= (char) 17;
                    break;
                default:
                    chars[i] ^= (char) 79;
            }
        return new String(chars).intern();
    }
}
