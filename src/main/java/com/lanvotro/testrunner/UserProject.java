/*
 * Wraps a class path and lazily creates one InstrumentingClassLoader for it. It reads class file
 * bytes from directories or archives, and tells whether a class descends from LanvotroTestCase by
 * parsing superclass names from class files rather than loading the classes it inspects.
 */
package com.lanvotro.testrunner;

import com.lanvotro.common.types.ClassName;
import com.lanvotro.lib.junit.LanvotroTestCase;
import com.lanvotro.testrunner.parser.ClassCPStringsReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipFile;

public class UserProject {
	private final Paths paths;

	private ClassLoader classLoader;

	public UserProject(File[] classPath) {
		paths = new Paths(classPath);
	}

	public synchronized ClassLoader getClassLoader() {
		// Synchronized, so concurrent callers share one loader.
		if (classLoader == null) {
			classLoader = new InstrumentingClassLoader(this);
		}
		return classLoader;
	}

	public File getClassPathElement(String fileName) {
		// true includes archive entries in the search; with false, Paths skips jars.
		return paths.getClassPathElement(fileName, true);
	}

	public File[] getAllClassPathElements(String fileName) {
		return paths.getAllClassPathElements(fileName, true);
	}

	public byte[] getBytes(File classPathElement, String fileName) {
		try {
			if (classPathElement.isDirectory()) {
				return Files.readAllBytes(new File(classPathElement, fileName).toPath());
			}
			ZipFile zip = new ZipFile(classPathElement);
			try {
				return zip.getInputStream(zip.getEntry(fileName)).readAllBytes();
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// I/O errors come out as IllegalArgumentException carrying the cause's text.
			throw new IllegalArgumentException(e.toString());
		}
	}

	public boolean isLanvotroTestCase(String className) {
		String name = className;
		try {
			// IndirectLanvotroFixture reads as DirectLanvotroFixture, then as LanvotroTestCase,
			// giving true; a superclass not on this class path, such as junit.framework.TestCase,
			// gives false, as does a class with no superclass.
			while (name != null) {
				String fileName = ClassName.get(name).getClassFileName();
				File element = getClassPathElement(fileName);
				if (element == null) {
					return false;
				}
				name = new ClassCPStringsReader(new ByteArrayInputStream(getBytes(element, fileName))).getSuperClassName();
				if (LanvotroTestCase.class.getName().equals(name)) {
					return true;
				}
			}
		} catch (IOException e) {
			// an unreadable class file is no LanvotroTestCase
		}
		return false;
	}
}
