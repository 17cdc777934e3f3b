/*
 * Detects which class files under a root directory are new or changed since the last saved run.
 * The constructor loads the saved records into classFileMap, keyed by file path. getChangedClasses
 * walks the tree and compares each class file's size and a hash of its first bytes with the saved
 * record, marking records changed. It can optionally write the map back to a file in the root
 * directory before returning the changed paths. The read buffer and the digest are static, so
 * every instance shares them.
 */
package com.lanvotro.junit.runner;

import com.lanvotro.common.logging.LanvotroLevel;
import com.lanvotro.common.logging.LanvotroLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClassChanges {

	private final static String CLASSDBFILENAME;
	private File rootDirectory;
	/**
	 * Maps a file path string to its ClassInformation; entries loaded from disk start unchanged.
	 */
	private Map classFileMap = new HashMap();
	/**
	 * Only the bytes from the first read, at most 1024, are hashed, so an edit beyond them that
	 * keeps the size is not detected.
	 */
	private static byte buffer[] = new byte[1024];
	/**
	 * Created lazily on the first computeHash call and reset before each use.
	 */
	private static MessageDigest md5 = null;
	private static String[] strings;
	static {
		int i = 0;
		CLASSDBFILENAME = decodeToString(toXorChars(""));
		strings = new String[12];
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
		strings[i++] = decodeToString(toXorChars(""));
	}

	public ClassChanges(File rootDirectory) {
		this.rootDirectory = rootDirectory;
		readPreviousState();
	}

	/**
	 * The walk runs before saving, so the saved file already holds the new sizes and hashes. A
	 * file deleted since the last run keeps its entry and is neither reported nor dropped.
	 */
	public List getChangedClasses(boolean update) {
		traverseAndProcess(rootDirectory);
		if (update) {
			saveMapToDisk();
		}
		return getChangedClasses();
	}

	private List getChangedClasses() {
		List returnClassNames = new ArrayList();
		Iterator iter = classFileMap.values().iterator();
		while (iter.hasNext()) {
			ClassInformation ci = (ClassInformation) iter.next();
			if (ci.changed)
				returnClassNames.add(ci.classFileName);
		}
		return returnClassNames;
	}

	private void traverseAndProcess(File file) {
		if (file.isDirectory()) {
			// A directory whose lower-cased name equals strings[5] is skipped with everything
			// below it.
			if (file.getName().toLowerCase().equals(strings[5]))
				return;
			File[] files = file.listFiles();
			// listFiles can return null, for example on an I/O error; the null check turns that
			// into an empty listing.
			for (int i = 0; files != null && i < files.length; i++) {
				traverseAndProcess(files[i]);
			}
		} else if (file.isFile()) {
			if (file.getName().toLowerCase().endsWith(strings[4])) {
				String fileName = file.getPath();
				ClassInformation previous = (ClassInformation) classFileMap
						.get(fileName);
				// An unreadable file gives null and is skipped, leaving any saved record
				// untouched.
				ClassInformation currentState = getClassInformation(fileName);
				if (currentState == null)
					return;

				// A file with no saved record always counts as changed.
				if (previous == null) {
					currentState.changed = true;
					classFileMap.put(fileName, currentState);
				} else {
					// Size is compared first; if it differs, the hash is taken over as well, so
					// the record fully matches the current file.
					if (previous.fileSize != file.length()) {
						previous.fileSize = currentState.fileSize;
						previous.headerMd5 = currentState.headerMd5;
						previous.changed = true;
					} else if (!previous.headerMd5
							.equals(currentState.headerMd5)) {
						previous.headerMd5 = currentState.headerMd5;
						previous.changed = true;
					}
				}
			}
		}
	}

	/**
	 * A single read call fills the buffer, so total may be less than the file size; for an empty
	 * file it is -1.
	 */
	private ClassInformation getClassInformation(String fileName) {
		try {
			File f = new File(fileName);
			FileInputStream fis = new FileInputStream(f);
			int total;
			try {
				total = fis.read(buffer);
			} finally {
				fis.close();
			}
			return new ClassInformation(fileName, f.length(),
					computeHash(buffer, total));
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * With count -1, update throws IllegalArgumentException, which is caught here, so an empty
	 * file or a missing algorithm both give the fallback strings[1].
	 */
	private String computeHash(byte[] data, int count) {
		try {
			if (md5 == null) {
				md5 = MessageDigest.getInstance(strings[0]);
			}
			md5.reset();
			md5.update(data, 0, count);
			return toHex(md5.digest());
		} catch (Exception ex) {
			return strings[1];
		}
	}

	/**
	 * Each byte is masked to 0 to 255 and left-padded to two hex digits; 0x0A gives "00a" after
	 * padding, cut to "0a", and 0xFF gives "ff".
	 */
	private String toHex(byte[] buf) {
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			String str = "0" + Integer.toHexString(0xff & buf[i]);
			strbuf.append(str.substring(str.length() - 2));
		}
		return strbuf.toString();
	}

	private void saveMapToDisk() {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(new File(rootDirectory,
					CLASSDBFILENAME)));
			Iterator iter = classFileMap.values().iterator();
			while (iter.hasNext()) {
				ClassInformation info = (ClassInformation) iter.next();
				// Writes path, size and hash in that order, one record per line, which must match
				// the three tokens readPreviousState expects.
				bw.write(info.classFileName + "" + info.fileSize + ""
						+ info.headerMd5);
				bw.newLine();
			}
			bw.close();
		} catch (IOException ioe) {
			LanvotroLogger.getDiagnosticLogger(strings[2]).log(
					LanvotroLevel.WARNING, strings[3], ioe);
		} finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException ignore) {
				}
		}
	}

	/**
	 * Each line is split on strings[8] and must give exactly three tokens. Malformed lines and
	 * non-numeric sizes are logged and skipped. An I/O error stops reading but keeps the records
	 * read so far.
	 */
	private void readPreviousState() {
		File oldFile = new File(rootDirectory, CLASSDBFILENAME);
		System.out.println(strings[7] + oldFile.getAbsolutePath());
		if (!oldFile.exists())
			return; // no saved state, nothing to do
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(oldFile));
			String input = null;
			while ((input = br.readLine()) != null) {
				String[] tokens = input.split(strings[8]);
				if (tokens.length != 3) {
					LanvotroLogger.getDiagnosticLogger(strings[2]).info(
							strings[10] + input);
					continue;
				}
				try {
					ClassInformation info = new ClassInformation(tokens[0],
							Long.parseLong(tokens[1]), tokens[2]);
					classFileMap.put(tokens[0], info);
				} catch (NumberFormatException nfe) {
					LanvotroLogger.getDiagnosticLogger(strings[2]).info(
							strings[11] + input);
					continue;
				}
			}
		} catch (IOException ioe) {
			System.err.println(strings[6] + ioe);
			LanvotroLogger.getDiagnosticLogger(strings[2]).log(
					LanvotroLevel.WARNING, strings[9], ioe);
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException ignore) {
				}
		}
	}

	/**
	 * Only a one-character string is XORed, with '='; any other length is returned as is.
	 */
	private static char[] toXorChars(String s) {
		char[] temp = s.toCharArray();
		if (temp.length == 1)
			temp[0] ^= '=';
		return temp;
	}

	/**
	 * XORs each char with one of five keys chosen by index mod 5, then interns the result.
	 */
	private static String decodeToString(char[] encoded) {
		for (int i = 0, max = encoded.length; i < max; i++) {
			char c = encoded[i];
			int k;
			switch (i % 5) {
			case 0:
				k = '^';
				break;
			case 1:
				k = 'j';
				break;
			case 2:
				k = 'C';
				break;
			case 3:
				k = 'M';
				break;
			default:
				k = '=';
				break;
			}
			encoded[i] = (char) (c ^ k);
		}
		return new String(encoded).intern();
	}

	public static class ClassInformation {
		private String classFileName;

		private long fileSize;

		private String headerMd5;

		/**
		 * Set by traverseAndProcess when a file is new or differs from its saved record; records
		 * loaded from disk start false.
		 */
		private boolean changed;

		public ClassInformation(String file, long size, String head) {
			this(file, size, head, false);
		}

		public ClassInformation(String file, long size, String head, boolean chg) {
			classFileName = file;
			fileSize = size;
			headerMd5 = head;
			changed = chg;
		}
	}
}
