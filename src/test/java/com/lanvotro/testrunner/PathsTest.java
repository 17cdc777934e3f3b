/*
 * Checks how Paths finds a class file across a directory and a jar: in class-path order, by file
 * name or by ClassName, all matches at once, null when missing, and jars skipped when the flag is
 * false.
 */
package com.lanvotro.testrunner;

import com.lanvotro.common.types.ClassName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import junit.framework.TestCase;

public class PathsTest extends TestCase {

	private File dir;

	private File jar;

	protected void setUp() throws IOException {
		// The temporary directory is created under "target", which must already exist; the jar is
		// put inside it.
		dir = Files.createTempDirectory(new File("target").toPath(), "paths").toFile();
		new File(dir, "a").mkdir();
		new File(dir, "a/B.class").createNewFile();
		jar = new File(dir, "lib.jar");
		// The jar gets empty entries a/B.class and a/C.class, so B exists in both class-path
		// elements and C only in the jar.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry("a/B.class"));
		out.putNextEntry(new ZipEntry("a/C.class"));
		out.close();
	}

	public void testFilesAreFoundInClassPathOrder() {
		Paths paths = new Paths(new File[] { jar, dir });
		assertEquals(jar, paths.getClassPathElement("a/B.class", true));
		assertEquals(jar, paths.getClassPathElement(ClassName.get("a.C"), true));
		assertEquals(Arrays.asList(new File[] { jar, dir }), Arrays.asList(paths.getAllClassPathElements("a/B.class", true)));
		assertNull(paths.getClassPathElement("a/D.class", true));
	}

	public void testJarsAreSkippedUnlessIncluded() {
		Paths paths = new Paths(new File[] { jar, dir });
		assertEquals(dir, paths.getClassPathElement("a/B.class", false));
		assertNull(paths.getClassPathElement("a/C.class", false));
	}
}
