/*
 * Drains the container's request body into memory on first need and serves every later read from
 * that copy. getCachedBytes is the single point that fills the cache; getInputStream and getReader
 * both go through it, and subclasses read the raw bytes there. After the first read the
 * container's own stream is at its end.
 */
package com.df.net;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the raw body the first time it is read, so getInputStream and getReader can be called
 * again and again, each from the start. Parts stay the container's.
 */
public class MultiReadHttpServletRequest extends HttpServletRequestWrapper {

	private byte[] cachedBytes;

	public MultiReadHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	protected byte[] getCachedBytes() throws IOException {
		// Lazy and done only once: the first caller, whether getInputStream, getReader or a
		// subclass, reads the wrapped stream to its end; an empty body caches a zero-length array.
		if (cachedBytes == null) cachedBytes = IOUtils.toByteArray(super.getInputStream());
		return cachedBytes;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		final ByteArrayInputStream bais = new ByteArrayInputStream(getCachedBytes());
		return new ServletInputStream() {
			public int read() throws IOException {
				return bais.read();
			}
			@Override
			public boolean isFinished() {
				// True as soon as every cached byte is read, and immediately for an empty body.
				return bais.available() == 0;
			}
			@Override
			public boolean isReady() {
				return true;
			}
			@Override
			public void setReadListener(ReadListener listener) {
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		String enc = getCharacterEncoding();
		// With no declared charset each byte becomes one character under ISO-8859-1, so, for
		// example, byte 0xC8 reads as one char rather than failing to decode.
		return new BufferedReader(new InputStreamReader(getInputStream(), enc == null ? "ISO-8859-1" : enc));
	}
}
