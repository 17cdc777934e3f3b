/*
 * Checks that arguments written to a ProgramArgsFile, built from a path or from a prefix and
 * suffix, read back unchanged with no VM arguments, and that reading after deleteFile throws
 * IllegalArgumentException.
 */
package com.lanvotro.junit.runner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

public class ProgramArgsFileTest extends TestCase {

	/**
	 * The non-ASCII letter checks that the round trip keeps characters outside ASCII.
	 */
	private static final ArrayList ARGS = new ArrayList(Arrays.asList(new String[] { "-verbose", "com.example.\u00dcberTest" }));

	public void testWrittenArgumentsAreReadBack() throws IOException {
		File named = File.createTempFile("args", ".txt");
		ProgramArgsFile[] files = { new ProgramArgsFile(named.getPath()), new ProgramArgsFile("args", ".txt") };
		for (int i = 0; i < files.length; i++) {
			files[i].write(ARGS);
			assertEquals(ARGS, files[i].getProgramArguments());
			assertEquals(new ArrayList(), files[i].getTestRunVMArguments());
			files[i].deleteFile();
		}
	}

	public void testReadingAfterDeleteFileIsRefused() throws IOException {
		ProgramArgsFile file = new ProgramArgsFile("args", ".txt");
		file.write(ARGS);
		file.deleteFile();
		assertFalse(file.getFile().exists());
		try {
			file.getProgramArguments();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
