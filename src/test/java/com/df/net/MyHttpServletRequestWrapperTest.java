package com.df.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

import example.HostTest;

/** MyHttpServletRequestWrapper: a body read more than once (job 17). */
class MyHttpServletRequestWrapperTest extends HostTest {

	@Test
	void bodyCanBeReadTwice() throws Exception {
		MyHttpServletRequestWrapper wrapper = new MyHttpServletRequestWrapper(request("/", null, "{\"a\":\"한\"}".getBytes(StandardCharsets.UTF_8)));
		assertEquals("{\"a\":\"한\"}", IOUtils.toString(wrapper.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("{\"a\":\"한\"}", IOUtils.toString(wrapper.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("{\"a\":\"한\"}", wrapper.getBody());
	}
}
