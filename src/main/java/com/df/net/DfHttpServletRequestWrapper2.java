package com.df.net;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the whole body once; the application reads the same bytes again.
 */
public class DfHttpServletRequestWrapper2 extends MultiReadHttpServletRequest {

	private String encoding;

	public DfHttpServletRequestWrapper2(HttpServletRequest request, String encoding) {
		super(request);
		this.encoding = encoding;
	}

	/**
	 * The body decoded with the given charset, or with the platform default, as
	 * MyHttpServletRequestWrapper does, when none is given. An unreadable body gives "".
	 */
	public String getBody() {
		try {
			if (encoding == null || encoding.equals("")) return new String(getCachedBytes());
			return new String(getCachedBytes(), encoding);
		} catch (IOException e) {
			return "";
		}
	}
}
