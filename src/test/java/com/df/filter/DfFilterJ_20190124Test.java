/*
 * Runs every ModuleFilterTest case against DfFilterJ_20190124 and adds a check that header rules
 * in the policy land on the application's response. The response body itself must come back
 * unchanged.
 */
package com.df.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DfFilterJ_20190124: the module filter with warning headers. */
class DfFilterJ_20190124Test extends ModuleFilterTest {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilterJ_20190124");
	}

	@Test
	void engineHeadersAreSentWithTheApplicationsAnswer() throws Exception {
		policy("header X-Df-One one", "header X-Df-Two two words");
		HttpResponse<String> res = get("/app?q=hello");
		assertEquals("one", res.headers().firstValue("X-Df-One").get());
		assertEquals("two words", res.headers().firstValue("X-Df-Two").get());
		// The GET carries no body, so the echo ends in an empty body line.
		assertEquals("GET /app\nparam q=hello\nbody ", res.body());
	}
}
