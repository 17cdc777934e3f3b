/*
 * Copies an input stream to an output stream on its own daemon thread, which the constructor
 * starts; the copy ends when input ends or fails, and shutdown waits for that thread.
 */
package com.lanvotro.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier implements Runnable {

	private final InputStream in;

	private final OutputStream out;

	private final boolean closeOutput;

	private final Thread thread;

	public StreamCopier(InputStream in, OutputStream out, boolean closeOutput) {
		this.in = in;
		this.out = out;
		this.closeOutput = closeOutput;
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
			}
			if (closeOutput) {
				out.close();
			}
		} catch (IOException e) {
			// the stream was closed; the copy ends
		}
	}

	public void shutdown(long millis) {
		try {
			// Waits at most millis, where 0 waits until the copy ends; an interrupt is re-asserted
			// on the calling thread.
			thread.join(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
