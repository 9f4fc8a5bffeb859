package com.df.net;

import java.io.IOException;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Same behaviour as DfHttpServletRequestWrapper2, written against the jakarta.servlet API.
 */
public class DfHttpServletRequestWrapper2_jakarta extends MultiReadHttpServletRequest_jakarta {

	private String encoding;

	public DfHttpServletRequestWrapper2_jakarta(HttpServletRequest request, String encoding) {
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
