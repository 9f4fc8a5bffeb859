/*
 * Collects everything the application writes into an in-memory byte buffer in place of the wrapped
 * response's output. getOutputStream and getWriter both feed that one buffer, and whichever is
 * called first rules out the other for the wrapper's lifetime. getCaptureAsString flushes any
 * writer and then decodes the whole buffer with the response's character encoding.
 */
package com.df.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Captures what the application writes, by stream or writer, without sending or committing
 * anything to the wrapped response.
 */
public class DfResponseWrapper extends HttpServletResponseWrapper {

	/**
	 * Grows without limit; it holds the entire captured body until the wrapper is discarded.
	 */
	private final ByteArrayOutputStream capture = new ByteArrayOutputStream();
	private ServletOutputStream output;
	private PrintWriter writer;

	public DfResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() {
		// Stream and writer are exclusive, as the servlet API requires of a response; the first
		// call decides which one works.
		if (writer != null) throw new IllegalStateException("getWriter() has already been called");
		if (output == null) {
			output = new ServletOutputStream() {
				public void write(int b) {
					capture.write(b);
				}
				@Override
				public boolean isReady() {
					return true;
				}
				@Override
				public void setWriteListener(WriteListener listener) {
				}
			};
		}
		return output;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (output != null) throw new IllegalStateException("getOutputStream() has already been called");
		// The writer's charset is taken once, at its first creation, so a later change of the
		// response encoding does not re-encode text already written.
		if (writer == null) writer = new PrintWriter(new OutputStreamWriter(capture, getCharacterEncoding()));
		return writer;
	}

	@Override
	public void flushBuffer() {
		// Only the writer buffers characters; stream bytes already sit in capture. The wrapped
		// response is never flushed here, so calling this commits nothing.
		if (writer != null) writer.flush();
	}

	public String getCaptureAsString() throws IOException {
		// Without this flush, text still held in the PrintWriter or its OutputStreamWriter would
		// be missing from the returned string.
		flushBuffer();
		return new String(capture.toByteArray(), getCharacterEncoding());
	}
}
