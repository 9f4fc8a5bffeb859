/*
 * Starts DfFilter with the shipped config and checks the servlets that answer its verdicts over
 * real HTTP. One test checks the fixed error and deny pages. The other checks that /DfRedirect and
 * /DfRedirect2 send the URL named by the policy's redirect rule, the second also writing it into
 * the page body.
 */
package com.df.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.HostTest;

/** The servlets behind DfFilter. */
class DfServletTest extends HostTest {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilter");
		// Written once here because this class has no per-test settings; each test writes its own
		// policy.
		config();
	}

	@Test
	void fixedPages() throws Exception {
		policy("deny 0 attack0");
		assertEquals("/DfError", location(get("/app?q=attack0")));
		assertTrue(get("/DfError").body().contains("에러가 발생했습니다."));
		assertTrue(get("/DfDeny").body().contains("차단되었습니다."));
	}

	@Test
	void redirectServletsSendTheStoredUrl() throws Exception {
		policy("redirect /elsewhere", "deny 4 attack4");
		// The filter sends to the policy's redirect URL, and both redirect servlets then send that
		// same stored value.
		assertEquals("/elsewhere", location(get("/app?q=attack4")));
		HttpResponse<String> redirect = get("/DfRedirect");
		assertEquals(302, redirect.statusCode());
		assertEquals("/elsewhere", location(redirect));
		HttpResponse<String> page = get("/DfRedirect2");
		assertEquals(302, page.statusCode());
		assertEquals("/elsewhere", location(page));
		assertTrue(page.body().contains("\"Location\" , \"/elsewhere\""));
	}
}
