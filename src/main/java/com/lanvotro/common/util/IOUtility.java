/*
 * File helpers built on java.io: locating the class-path root a class came from, canonical files
 * with a fallback, UTF-8 reading, and a depth-first walk that can stop early.
 */
package com.lanvotro.common.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;

public class IOUtility {

	public interface Callback {
		boolean doAction(File file);
	}

	public static File getFile(Class c) {
		String resourceName = c.getName().replace('.', '/') + ".class";
		return getFile(c.getResource("/" + resourceName), resourceName);
	}

	public static File getFile(URL url, String resourceName) {
		try {
			String spec = url.toExternalForm();
			// For "jar:file:/x/lib.jar!/a/B.class", the text between "jar:" and the last "!/" is
			// the jar's own file URI.
			if (spec.startsWith("jar:")) {
				return new File(new URI(spec.substring(4, spec.lastIndexOf("!/"))));
			}
			String path = new File(url.toURI()).getPath();
			// Removing the resource name's length from "/x/classes/a/B.class" leaves
			// "/x/classes/"; cutting by length still works where the separator is '\'.
			return new File(path.substring(0, path.length() - resourceName.length()));
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(url.toString());
		}
	}

	public static File getCanonicalFile(File file) {
		try {
			return file.getCanonicalFile();
		} catch (IOException e) {
			return file.getAbsoluteFile();
		}
	}

	public static String getCanonicalPath(String path) {
		return getCanonicalFile(new File(path)).getPath();
	}

	public static String readFileAsUTF8(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	public static boolean traverse(File directory, Callback callback) {
		// listFiles returns null for an unreadable directory, which the loop treats as empty; a
		// false from the callback in any subdirectory stops the whole walk.
		File[] files = directory.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			boolean goOn = files[i].isDirectory() ? traverse(files[i], callback) : callback.doAction(files[i]);
			if (!goOn) {
				return false;
			}
		}
		return true;
	}
}
