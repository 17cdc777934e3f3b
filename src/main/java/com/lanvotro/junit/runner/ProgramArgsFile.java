/*
 * Stores argument lines in a file, either a new temporary file or one named by the caller, and
 * parses them back into two lists. write puts one parameter per line. The first getter call runs
 * read, which fills both the VM-argument list and the program-argument list. deleteFile removes
 * the file and marks the object invalid, so a later read throws.
 */
package com.lanvotro.junit.runner;

import com.lanvotro.common.util.IOUtility;
import com.lanvotro.common.util.UTF8FileWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ProgramArgsFile {

	private File file;

	/**
	 * Cleared only by deleteFile; write sets it again.
	 */
	private boolean valid;

	private ArrayList testRunVMArgs = null;

	private ArrayList programArgs = null;

	private boolean parseClassNames;

	private static String[] strings = new String[3];
	static {
		strings[0] = decodeToString(toXorChars(""));
		strings[1] = decodeToString(toXorChars(""));
		strings[2] = decodeToString(toXorChars(""));
	}

	/*
	 * temporary file
	 */
	public ProgramArgsFile(String prefix, String suffix) throws IOException {
		file = File.createTempFile(prefix, suffix);
		valid = true;
	}

	public void setParseClassNames(boolean parseClassNames) {
		this.parseClassNames = parseClassNames;
	}

	/*
	 * named file
	 */
	public ProgramArgsFile(String fileName) throws IOException {
		file = new File(fileName);
		valid = true;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Each parameter's string form is followed by a newline, and the whole file is replaced. The
	 * writer is closed even if writing fails.
	 */
	public void write(ArrayList parameters) throws IOException {
		UTF8FileWriter writer = new UTF8FileWriter(file);

		try {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < parameters.size(); i++) {
				sb.append(parameters.get(i));
				sb.append("\n");
			}
			writer.write(sb.toString());
			valid = true;
		} finally {
			writer.close();
		}
	}

	/**
	 * Lazy: the first call of either getter reads the file and fills both lists. If the file does
	 * not exist, read leaves them null and null is returned.
	 */
	public ArrayList getTestRunVMArguments() throws IOException {
		if (testRunVMArgs == null)
			read();
		return testRunVMArgs;
	}

	private void read() throws IOException {
		if (!valid) {
			throw new IllegalArgumentException(strings[2]);
		}
		if (file.exists()) {
			String contents = IOUtility.readFileAsUTF8(file);
			String[] parts = contents.split("\n");
			testRunVMArgs = new ArrayList();
			programArgs = new ArrayList();
			// A line equal to strings[0] (case ignored) is followed by a count line N, and the
			// next N lines become VM arguments. For lines [marker, "2", "-Xmx", "-Da", "x"], VM
			// args are "-Xmx" and "-Da", and program args are "x".
			int properties = 0;
			for (int i = 0; i < parts.length; i++) {
				if (properties > 0) {
					testRunVMArgs.add(parts[i]);
					--properties;
				} else if (parts[i].equalsIgnoreCase(strings[0])) {
					// If the marker is the last line, parts[++i] throws
					// ArrayIndexOutOfBoundsException; a count that is not a number throws
					// NumberFormatException.
					properties = Integer.parseInt(parts[++i].trim());
				} else if (parseClassNames
						&& strings[1].equals(parts[i].trim().toLowerCase())) {
					programArgs.add(parts[i]);
					String classNames = i == parts.length - 1 ? "" : parts[++i];
					String classNameParts[] = classNames.split(",");
					for (int j = 0; j < classNameParts.length; j++) {
						programArgs.add(classNameParts[j].trim());
					}
				} else {
					programArgs.add(parts[i]);
				}
			}
		}
	}

	public ArrayList getProgramArguments() throws IOException {
		if (programArgs == null)
			read();
		return programArgs;
	}

	/**
	 * The delete result is ignored. Lists already read stay cached and are still returned, but an
	 * uncached getter now throws IllegalArgumentException.
	 */
	public void deleteFile() {
		file.delete();
		valid = false;
	}

	private static char[] toXorChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1)
			temp[0] ^= 'K';
		return temp;
	}

	private static String decodeToString(char[] encoded) {
		for (int i = 0, max = encoded.length; i < max; i++) {
			char c = encoded[i];
			int k;
			switch (i % 5) {
			case 0:
				k = 'n';
				break;
			case 1:
				k = '}';
				break;
			case 2:
				k = 'Y';
				break;
			case 3:
				k = '\020';
				break;
			default:
				k = 'K';
				break;
			}
			encoded[i] = (char) (c ^ k);
		}
		return new String(encoded).intern();
	}
}
