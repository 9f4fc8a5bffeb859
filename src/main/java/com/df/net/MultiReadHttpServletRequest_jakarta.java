/*
 * Keeps the request body in a byte array after the first read, for containers on the
 * jakarta.servlet API. Each getInputStream call builds a new stream at offset zero over that
 * array, and getReader decodes one of those streams. The container's stream is read only once,
 * inside getCachedBytes, so later readers never see it drained.
 */
package com.df.net;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * Same behaviour as MultiReadHttpServletRequest, written against the jakarta.servlet API.
 */
public class MultiReadHttpServletRequest_jakarta extends HttpServletRequestWrapper {

	private byte[] cachedBytes;

	public MultiReadHttpServletRequest_jakarta(HttpServletRequest request) {
		super(request);
	}

	protected byte[] getCachedBytes() throws IOException {
		// Filled on first call and reused afterwards; a null check, not a flag, marks the empty
		// state, so a zero-byte body is cached as an empty array.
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
				// Reports finished when no bytes remain, which holds from the start for an empty
				// body.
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
		// ISO-8859-1 is the fallback when the request names no charset, mapping each byte to a
		// single character.
		return new BufferedReader(new InputStreamReader(getInputStream(), enc == null ? "ISO-8859-1" : enc));
	}
}
