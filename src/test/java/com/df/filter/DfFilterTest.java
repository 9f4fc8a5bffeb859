/*
 * Starts DfFilter in front of the echo application and checks its request-phase verdicts over real
 * HTTP. Before each test the settings return to the shipped config and a policy where deny 3 gives
 * 403, deny 4 redirects to /DfDeny and deny 0 goes to /DfError. Tests then rewrite config or
 * policy mid-test, relying on the filter rereading a file only when its modification time moves.
 * They cover skipped extensions, the debug log, the real client address, CORS answers and form
 * charsets.
 */
package com.df.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.HostTest;

/** DfFilter in front of the echo application. */
public class DfFilterTest extends HostTest {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilter");
	}

	@BeforeEach
	void settings() throws Exception {
		config();
		policy("realip X-Forwarded-For", "redirect /DfDeny", "deny 3 attack3", "deny 4 attack4", "deny 0 attack0");
	}

	@Test
	void requestLineVerdicts() throws Exception {
		HttpResponse<String> clean = get("/app?q=hello");
		assertEquals(200, clean.statusCode());
		assertTrue(clean.body().startsWith("GET /app\nparam q=hello\n"), clean.body());
		assertEquals(403, get("/app?q=attack3").statusCode());
		// A DELETE with no body is inspected through its query as well.
		assertEquals(403, send("DELETE", "/app?q=attack3", null, null).statusCode());
		HttpResponse<String> redirect = get("/app?q=attack4");
		assertEquals(302, redirect.statusCode());
		assertEquals("/DfDeny", location(redirect));
		assertEquals("/DfError", location(get("/app?q=attack0")));
		// Cookie header values are matched too.
		assertEquals(403, get("/app", "Cookie", "s=attack3").statusCode());
	}

	@Test
	void verdictsWithoutOrWithEnginePages() throws Exception {
		// Without a redirect rule, deny 4 falls back to 403, and deny 7 goes to /DfError.
		policy("deny 4 attack4", "deny 7 attack7", "deny 0 attack0");
		assertEquals(403, get("/app?q=attack4").statusCode());
		assertEquals("/DfError", location(get("/app?q=attack7")));
		// A page500 rule replaces /DfError as the target for deny 0 and deny 9.
		policy("page500 /failed", "deny 0 attack0", "deny 9 attack9");
		assertEquals("/failed", location(get("/app?q=attack0")));
		assertEquals("/failed", location(get("/app?q=attack9")));
	}

	@Test
	void skippedExtensionsAndReferer() throws Exception {
		// css and gif requests and a Referer ending in .swf skip inspection; a jsp request does
		// not.
		assertEquals(200, get("/x.css?q=attack3").statusCode());
		assertEquals(200, get("/x.gif?q=attack3").statusCode());
		assertEquals(200, get("/x?q=attack3", "Referer", "http://a/movie.swf").statusCode());
		assertEquals(403, get("/x.jsp?q=attack3").statusCode());
	}

	@Test
	void configIsReadAgainOnlyWhenItsTimeChanges() throws Exception {
		assertEquals(403, get("/x.jsp?q=attack3").statusCode());
		// Putting the old time back hides the rewrite, so the old settings stay in force and jsp
		// is still refused.
		FileTime before = Files.getLastModifiedTime(CONFIG);
		config("except_ext=\"jsp\"");
		Files.setLastModifiedTime(CONFIG, before);
		assertEquals(403, get("/x.jsp?q=attack3").statusCode());
		// Written again with a new time, the setting is read: jsp is now skipped, while gif no
		// longer is, so except_ext replaces the default list rather than adding to it.
		config("except_ext=\"jsp\"");
		assertEquals(200, get("/x.jsp?q=attack3").statusCode());
		assertEquals(403, get("/x.gif?q=attack3").statusCode());
	}

	@Test
	void debugWritesTheEngineLog() throws Exception {
		config("debug=\"1\"");
		get("/first");
		long size = Files.size(LOG);
		get("/logged?q=hello");
		assertTrue(logSince(size).contains("URI:{/logged"));
		config("debug=\"0\"");
		get("/first");
		size = Files.size(LOG);
		get("/quiet");
		assertTrue(!logSince(size).contains("/quiet"));
	}

	@Test
	void engineGetsTheRealClientAddress() throws Exception {
		policy("realip X-Forwarded-For", "deny 3 127.0.0.1");
		assertEquals(403, get("/app").statusCode());
		assertEquals(200, get("/app", "X-Forwarded-For", "10.1.2.3").statusCode());
		assertEquals(200, get("/app", "X-Forwarded-For", "10.1.2.3, 10.4.5.6").statusCode());
		policy("deny 3 127.0.0.1");
		assertEquals(403, get("/app", "X-Forwarded-For", "10.1.2.3").statusCode());
	}

	@Test
	void corsAndOptions() throws Exception {
		// A preflight gets 200, a wildcard origin and the requested headers echoed back; ordinary
		// answers carry a max age of 86400 seconds, one day.
		HttpResponse<String> res = send("OPTIONS", "/app", null, null, "Access-Control-Request-Headers", "X-One");
		assertEquals(200, res.statusCode());
		assertEquals("*", res.headers().firstValue("Access-Control-Allow-Origin").get());
		assertEquals("X-One", res.headers().firstValue("Access-Control-Allow-Headers").get());
		assertEquals("86400", get("/app").headers().firstValue("Access-Control-Max-Age").get());
	}

	@Test
	void desktopRequestAfterAMobileOneKeepsItsCharset() throws Exception {
		// The desktop request must still decode its EUC-KR form after an iphone request sent the
		// same form first.
		String form = "application/x-www-form-urlencoded; charset=euc-kr";
		byte[] name = ("name=" + java.net.URLEncoder.encode("홍길동", "EUC-KR")).getBytes();
		send("POST", "/form", form, name, "User-Agent", "iphone");
		assertTrue(send("POST", "/form", form, name, "User-Agent", "Mozilla/5.0").body().contains("param name=홍길동\n"));
	}
}
