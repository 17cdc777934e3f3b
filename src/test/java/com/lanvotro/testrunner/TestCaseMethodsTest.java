/*
 * Tests TestCaseMethods: repeated class names collapse in first-seen order, batching works, a
 * batch size of 0 is refused, merging adds only new classes, and classes extending
 * LanvotroTestCase are moved or dropped. The three fixture classes below supply one direct
 * subclass, one indirect subclass and one plain JUnit subclass.
 */
package com.lanvotro.testrunner;

import com.lanvotro.lib.junit.LanvotroTestCase;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class TestCaseMethodsTest extends TestCase {

	private static final String DIRECT = DirectLanvotroFixture.class.getName();

	private static final String INDIRECT = IndirectLanvotroFixture.class.getName();

	private static final String PLAIN = PlainJUnitFixture.class.getName();

	private static List list(String[] strings) {
		return Arrays.asList(strings);
	}

	private static List classNames(TestCaseMethods tests) {
		return list(tests.getTestClassNames());
	}

	public void testClassNamesWithoutRepeatsAndCountsPerClass() {
		TestCaseMethods tests = TestCaseMethods.fromTestClassNameArray(new String[] { "A", "B", "A" });
		assertEquals(list(new String[] { "A", "B" }), classNames(tests));
		assertEquals(2, tests.getNumberOfTestsForClass(2));
		assertEquals(1, tests.getNumberOfTestsForClass(1));
	}

	public void testBatches() {
		Iterator batches = TestCaseMethods.fromTestClassNameArray(new String[] { "A", "B", "C", "D", "E" }).getBatchIterator(2);
		StringBuffer sizes = new StringBuffer();
		while (batches.hasNext()) {
			sizes.append(((TestCaseMethods) batches.next()).getTestNumber());
		}
		// Five classes in batches of two give sizes 2, 2 and 1; the iterator does not support
		// remove.
		assertEquals("221", sizes.toString());
		try {
			batches.remove();
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	public void testBatchSizeZeroIsRefused() {
		try {
			new TestCaseMethods().getBatchIterator(0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	public void testMergeInClassNamesAddsOnlyNewClasses() {
		TestCaseMethods tests = TestCaseMethods.fromTestClassNameArray(new String[] { "A" });
		// "A" is already present, so only "C" is added, giving two tests.
		tests.mergeInClassNames(TestCaseMethods.fromTestClassNameArray(new String[] { "A", "C" }));
		assertEquals(2, tests.getTestNumber());
		assertEquals(list(new String[] { "A", "C" }), classNames(tests));
	}

	public void testSortLanvotroTestClassesLast() {
		// The fixtures are read as class files from target/test-classes, so they must be built
		// there first.
		UserProject project = new UserProject(new File[] { new File("target/test-classes") });
		String[] names = { INDIRECT, PLAIN, DIRECT };
		TestCaseMethods tests = TestCaseMethods.fromTestClassNameArray(names);
		tests.sortLanvotroTestClassesLast(project, true);
		// With true, LanvotroTestCase subclasses go last and keep their relative order, INDIRECT
		// before DIRECT; with false they are removed, leaving only PLAIN.
		assertEquals(list(new String[] { PLAIN, INDIRECT, DIRECT }), classNames(tests));
		tests = TestCaseMethods.fromTestClassNameArray(names);
		tests.sortLanvotroTestClassesLast(project, false);
		assertEquals(list(new String[] { PLAIN }), classNames(tests));
	}
}

class DirectLanvotroFixture extends LanvotroTestCase {
}

class IndirectLanvotroFixture extends DirectLanvotroFixture {
	/**
	 * The numeric constants and the lambda give this class's constant pool kinds of entry beyond
	 * strings and class references, so isLanvotroTestCase must parse past them to reach the
	 * superclass.
	 */
	static final int INT = 123456;
	static final float FLOAT = 0.5f;
	static final long LONG = 1234567890123L;
	static final double DOUBLE = 0.25;

	Runnable describe(Object o) {
		return () -> System.out.println("fixture " + o + LONG + DOUBLE);
	}
}

class PlainJUnitFixture extends TestCase {
}
