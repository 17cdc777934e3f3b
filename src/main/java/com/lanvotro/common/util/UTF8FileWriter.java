/*
 * Writer that opens the file with a new FileOutputStream, replacing any content, and encodes
 * characters as UTF-8.
 */
package com.lanvotro.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class UTF8FileWriter extends OutputStreamWriter {

	public UTF8FileWriter(File file) throws IOException {
		super(new FileOutputStream(file), "UTF-8");
	}
}
