/*
 * Holds an ordered list of test case methods and, for each test class name, a count of how many
 * entries carry it. Instances are built from a separator-joined string, from an array of class
 * names, or by merging another set. Every insertion goes through addTestMethod, which keeps the
 * list and the count map in step. sortLanvotroTestClassesLast reorders the list in place, and
 * BatchIterator hands out consecutive slices of it as new instances.
 */
package com.lanvotro.testrunner;

import com.lanvotro.common.util.Assertions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TestCaseMethods {
    private static String batchSizeMessage_ = decodeString(decodeChars(""));
    public static final String TEST_CASE_METHOD_SEPARATOR = decodeString(decodeChars(""));
    private ArrayList testCaseMethods_ = new ArrayList();
    /**
     * Maps each test class name to an Integer count of the list entries with that class name.
     */
    private HashMap testClassNames_ = new HashMap();

    public TestCaseMethods() {
    }

    /**
     * Adds from the other set only the methods whose class name is not already counted in
     * testClassNames_, keeping their order.
     */
    public void mergeInClassNames(TestCaseMethods otherTestCaseMethods) {
        for (int i = 0; i < otherTestCaseMethods.getTestNumber(); i++) {
            TestCaseMethod otherTestCaseMethod = otherTestCaseMethods.get(i);
            if (!testClassNames_.keySet()
                    .contains(otherTestCaseMethod.getTestClassName())) {
                addTestMethod(otherTestCaseMethod);
            }
        }
    }

    /**
     * Every entry is added here: the method is appended to the list and its class count goes up,
     * starting at 1 for an unseen class, so two methods of class A give A a count of 2.
     */
    private void addTestMethod(TestCaseMethod testCaseMethod) {
        testCaseMethods_.add(testCaseMethod);
        Integer currentNumber = (Integer) testClassNames_.get(testCaseMethod
                .getTestClassName());
        if (currentNumber == null) {
            testClassNames_.put(testCaseMethod.getTestClassName(),
                    new Integer(1));
        } else {
            testClassNames_.put(testCaseMethod.getTestClassName(), new Integer(
                    currentNumber.intValue() + 1));
        }
    }

    /**
     * The separator is passed to String.split, so it is read as a regular expression. Each piece
     * is trimmed before TestCaseMethod.parse, and input with no separator yields a single entry.
     */
    public static TestCaseMethods fromString(String testsAsString) {
        TestCaseMethods testCaseMethods = new TestCaseMethods();
        String[] strings = testsAsString
                .split(TEST_CASE_METHOD_SEPARATOR);
        for (int i = 0; i < strings.length; i++) {
            testCaseMethods.addTestMethod(TestCaseMethod.parse(strings[i]
                    .trim()));
        }
        return testCaseMethods;
    }

    public int getTestNumber() {
        return testCaseMethods_.size();
    }

    /**
     * Creates one entry per array element with a null method name, so a class name repeated in the
     * array is counted once per occurrence.
     */
    public static TestCaseMethods fromTestClassNameArray(String[] testClassNames) {
        TestCaseMethods testCaseMethods = new TestCaseMethods();
        for (int i = 0; i < testClassNames.length; i++) {
            testCaseMethods.addTestMethod(new TestCaseMethod(testClassNames[i],
                    null));
        }
        return testCaseMethods;
    }

    /**
     * Returns the distinct class names in order of first appearance: entries A.x, B.y, A.z give
     * {A, B}, with the set dropping repeats and the list keeping the order.
     */
    public String[] getTestClassNames() {
        HashSet classNameSet = new HashSet();
        ArrayList classNames = new ArrayList();
        for (Iterator iter = testCaseMethods_.iterator(); iter.hasNext();) {
            TestCaseMethod methodDescr = (TestCaseMethod) iter.next();
            if (!classNameSet.contains(methodDescr.getTestClassName())) {
                classNameSet.add(methodDescr.getTestClassName());
                classNames.add(methodDescr.getTestClassName());
            }
        }
        return (String[]) classNames
                .toArray(new String[classNameSet.size()]);
    }

    public TestCaseMethod get(int i) {
        return (TestCaseMethod) testCaseMethods_.get(i);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < getTestNumber(); i++) {
            if (i > 0) {
                buffer.append(TEST_CASE_METHOD_SEPARATOR);
            }
            buffer.append(get(i).toString());
        }
        return buffer.toString();
    }

    /**
     * Splits the entries into those the project reports as Lanvotro test cases and the rest,
     * keeping the relative order in each. The list is rebuilt with regular tests first, and
     * Lanvotro tests are appended only when the flag is true, otherwise they are removed.
     */
    public void sortLanvotroTestClassesLast(UserProject userProject,
            boolean lanvotroTestCasesInPerformanceRun) {
        ArrayList lanvotroTests = new ArrayList(testCaseMethods_.size());
        ArrayList regularTests = new ArrayList(testCaseMethods_.size());
        for (int i = 0; i < getTestNumber(); i++) {
            TestCaseMethod next = get(i);
            if (userProject.isLanvotroTestCase(next.getTestClassName())) {
                lanvotroTests.add(next);
            } else {
                regularTests.add(next);
            }
        }
        testCaseMethods_.clear();
        testCaseMethods_.addAll(regularTests);
        if (lanvotroTestCasesInPerformanceRun) {
            testCaseMethods_.addAll(lanvotroTests);
        }
    }

    /**
     * Looks up the class of the entry at index and returns that class's count, so entries A.x,
     * A.y, B.z with index 0 give 2.
     */
    public int getNumberOfTestsForClass(int index) {
        String className = get(index).getTestClassName();
        return ((Integer) testClassNames_.get(className)).intValue();
    }

    /**
     * The batch size must be positive, otherwise the assertion fails with batchSizeMessage_.
     */
    public Iterator getBatchIterator(int batchSize) {
        Assertions.assertTrue(batchSizeMessage_, batchSize > 0);
        return new BatchIterator(batchSize);
    }

    /**
     * Cursor over the enclosing list, which is read live on every call, so hasNext reflects the
     * list's current size.
     */
    private class BatchIterator implements Iterator {
        private int index_;

        private int batchSize_;
        private static String removeMessage_ = decodeString(decodeChars(""));
        BatchIterator(int batchSize) {
            index_ = 0;
            batchSize_ = batchSize;
        }

        public void remove() {
            throw new UnsupportedOperationException(removeMessage_);
        }

        public boolean hasNext() {
            return index_ < testCaseMethods_.size();
        }

        /**
         * Copies up to batchSize_ entries starting at the cursor into a new instance and advances
         * index_. With 5 entries and size 2, successive calls return 2, 2, then 1 entries.
         */
        public Object next() {
            TestCaseMethods batch = new TestCaseMethods();
            int i = 0;
            while (i < batchSize_ && hasNext()) {
                batch.addTestMethod(get(index_));
                i++;
                index_ = index_ + 1;
            }
            return batch;
        }

        private static char[] decodeChars(String s) {
            char[] c = s.toCharArray();
            if (c.length == 1)
            {
                c[0] ^= 19;
            }
            return c;
        }

        private static String decodeString(char[] x) {
            char[] c = x;
            for (int i = 0, l = c.length; i < l;)
            {
                switch (i % 5)
                {
                    case 0:
                        c[i] ^= 105;
                        break;
                    case 1:
                        c[i] ^= 25;
                        break;
                    case 2:
                        c[i] ^= 37;
                        break;
                    case 3:
                        c[i] ^= 7;
                        break;
                    default:
                        c[i] ^= 19;
                        break;
                }
                i++;
            }
            return new String(c).intern();
        }
    }
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
        {
            c[0] ^= 30;
        }
        return c;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then returns the
     * interned string.
     */
    private static String decodeString(char[] x) {
        char[] c = x;
        for (int i = 0, l = c.length; i < l;)
        {
            switch (i % 5)
            {
                case 0:
                    c[i] ^= 76;
                    break;
                case 1:
                    c[i] ^= 93;
                    break;
                case 2:
                    c[i] ^= 108;
                    break;
                case 3:
                    c[i] ^= 121;
                    break;
                default:
                    c[i] ^= 30;
                    break;
            }
            i++;
        }
        return new String(c).intern();
    }
}
