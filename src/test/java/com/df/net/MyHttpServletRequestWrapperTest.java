/*
 * Tests MyHttpServletRequestWrapper over a proxy request built by HostTest, outside any container.
 * It reads the body repeatedly through getInputStream and getBody. One test checks that UTF-8 text
 * and arbitrary bytes come back identical every time. The other checks that getBody prints nothing
 * of the body to standard output.
 */
package com.df.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

import example.HostTest;

/** MyHttpServletRequestWrapper: a body read more than once. */
class MyHttpServletRequestWrapperTest extends HostTest {

	@Test
	void bodyCanBeReadTwice() throws Exception {
		MyHttpServletRequestWrapper wrapper = new MyHttpServletRequestWrapper(request("/", null, "{\"a\":\"한\"}".getBytes(StandardCharsets.UTF_8)));
		assertEquals("{\"a\":\"한\"}", IOUtils.toString(wrapper.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("{\"a\":\"한\"}", IOUtils.toString(wrapper.getInputStream(), StandardCharsets.UTF_8));
		// getBody gives the same text, so UTF-8 is what it uses here.
		assertEquals("{\"a\":\"한\"}", wrapper.getBody());
	}

	@Test
	void bodyBytesComeBackUnchangedAndAreNotPrinted() throws Exception {
		// Non-UTF-8 bytes and a zero byte must survive both reads exactly.
		byte[] body = { 'p', 'w', '=', (byte) 0xC8, (byte) 0xAB, (byte) 0xFF, 0 };
		MyHttpServletRequestWrapper wrapper = new MyHttpServletRequestWrapper(request("/", null, body));
		assertArrayEquals(body, IOUtils.toByteArray(wrapper.getInputStream()));
		assertArrayEquals(body, IOUtils.toByteArray(wrapper.getInputStream()));
		// Standard output is swapped for a buffer only around getBody and restored in finally,
		// even if getBody throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			wrapper.getBody();
		} finally {
			System.setOut(out);
		}
		assertFalse(printed.toString().contains("pw="), printed.toString());
	}
}
