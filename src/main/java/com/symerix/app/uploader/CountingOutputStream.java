/*
 * Wraps a stream so every write passes through unchanged and then reports the cumulative byte
 * count to a ProgressListner.
 */
package com.symerix.app.uploader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every byte on and tells the listener the running total written so far.
 */
public class CountingOutputStream extends FilterOutputStream {

	private final ProgressListner listener;
	private long transferred;

	public CountingOutputStream(final OutputStream out, final ProgressListner listener) {
		super(out);
		this.listener = listener;
		// The listener is called without a null check, so one must always be given.
		this.transferred = 0;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Overriding the array form writes each block in one call instead of FilterOutputStream's
		// byte-by-byte default. It reports once per block, e.g. writes of 4096 then 100 bytes
		// report 4096 then 4196.
		out.write(b, off, len);
		this.transferred += len;
		this.listener.transferred(this.transferred);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		this.transferred++;
		this.listener.transferred(this.transferred);
	}
}
