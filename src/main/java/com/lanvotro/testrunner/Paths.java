/*
 * Resolves a relative file name against an ordered class path of directories and archives,
 * returning the class path entries that hold it rather than the file itself. The constructor opens
 * a JarFile for each element that is a regular file. Each lookup walks the elements in order,
 * checking archive entries only when jars are included, or files under directories otherwise, and
 * either stops at the first hit or collects all.
 */
package com.lanvotro.testrunner;

import com.lanvotro.common.types.ClassName;
import com.lanvotro.common.util.IOUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

public class Paths {
	private File[] classPath;

	/**
	 * Runs parallel to classPath: a JarFile where that element is a readable archive and null
	 * otherwise, so an unreadable archive goes down the directory branch in lookups.
	 */
	private JarFile[] jarFiles;

	public Paths(File[] definingClassPath) {
		classPath = definingClassPath;

		jarFiles = new JarFile[classPath.length];
		for (int i = 0; i < jarFiles.length; i++) {
			if (classPath[i].isFile()) {
				try {
					jarFiles[i] = new JarFile(classPath[i]);
				} catch (IOException ignore) {
					// not a readable archive; left null
				}
			}
		}
	}

	public File getClassPathElement(ClassName className, boolean includeJars) {
		return getClassPathElement(className.getClassFileName(), includeJars);
	}

	public File getClassPathElement(String fileName, boolean includeJars) {
		List pathElements = getClassPathElements(fileName, includeJars, false);

		// Returns null when no element holds the file.
		if (pathElements.size() == 0) {
			return null;
		} else {
			return (File) pathElements.get(0);
		}
	}

	public File[] getAllClassPathElements(String fileName, boolean includeJars) {
		return (File[]) getClassPathElements(fileName, includeJars, true).toArray(new File[] { });
	}

	/**
	 * With findAll false, the list holds at most one element.
	 */
	public List getClassPathElements(String fileName, boolean includeJars, boolean findAll) {
		List ret = new ArrayList();

		for (int i = 0; i < classPath.length; i++) {
			if (null != jarFiles[i]) {
				try {
					// With includeJars false, archive elements are never matched; any exception
					// while reading an archive skips that element.
					if (includeJars && jarFiles[i].getJarEntry(fileName) != null) {
						ret.add(classPath[i]);
						if (!findAll) {
							// if not looking for all, just stop now
							return ret;
						}
					}
				} catch (Exception e) {
					// skip it
				}
			} else {
				File classPathElement = new File(classPath[i], fileName);

				// if this file exists
				if (classPathElement.exists()) {
					// For example, a/b/C.class existing on disk as .../a/b/c.class gives the name
					// c.class, which is not a suffix of a/b/C.class, so the element is skipped.
					classPathElement = IOUtility.getCanonicalFile(classPathElement);

					// the canonical file name must match exactly so the
					// lookup stays case-sensitive.
					if (fileName.equals("") || fileName.endsWith(classPathElement.getName())) {

						ret.add(classPath[i]);
						if (!findAll) {
							// if not looking for all, just stop now
							return ret;
						}
					}
				}
			}
		}

		return ret;
	}

}
