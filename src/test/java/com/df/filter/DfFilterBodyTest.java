/*
 * Drives DfFilter over real HTTP to check that request bodies are inspected yet still reach the
 * echo application byte for byte. Each test posts form, JSON, raw or multipart data, sometimes
 * chunked, and compares the status, Location or echoed body. The settings rebuilt before every
 * test make deny 3 answer 403 and deny 4 redirect to /DfDeny. The jakarta subclass reruns all of
 * them.
 */
package com.df.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.HostTest;
import example.Launcher;

/** DfFilter inspecting request bodies. */
public class DfFilterBodyTest extends HostTest {

	/**
	 * The MULTIPART boundary XyZ must match the delimiters that multipart builds.
	 */
	static final String FORM = "application/x-www-form-urlencoded";
	static final String JSON = "application/json";
	static final String MULTIPART = "multipart/form-data; boundary=XyZ";

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilter");
	}

	@BeforeEach
	void settings() throws Exception {
		config();
		// Besides the two codes, one rule holds a Korean word and one holds a content type, so a
		// header value can be what matches.
		policy("redirect /DfDeny", "deny 3 attack3", "deny 4 attack4", "deny 3 공격", "deny 3 text/evil");
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Two parts: a plain field named f, then a text file part named file, each value placed
	 * between CRLF-delimited headers and the next boundary.
	 */
	static byte[] multipart(String field, String file) {
		return utf8("--XyZ\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\n" + field
				+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ file + "\r\n--XyZ--\r\n");
	}

	/** Sent without a Content-Length, in chunks. */
	static HttpResponse<String> chunked(String contentType, byte[] body) throws Exception {
		// Always posts to /up; the stream publisher gives the client no length, which is why the
		// body goes out chunked.
		return CLIENT.send(HttpRequest.newBuilder(URI.create("http://localhost:" + Launcher.port(server) + "/up"))
				.header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream(body))).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void formParametersAreInspectedAndStillReachTheApplication() throws Exception {
		// The UTF-8 percent-encoded name must come through decoded, asserted below as 홍길동,
		// alongside x=1.
		HttpResponse<String> clean = send("POST", "/form", FORM, utf8("name=%ED%99%8D%EA%B8%B8%EB%8F%99&x=1"));
		assertEquals(200, clean.statusCode());
		assertTrue(clean.body().contains("param name=홍길동\nparam x=1\n"), clean.body());
		assertEquals(403, send("POST", "/form", FORM, utf8("name=attack3&x=1")).statusCode());
		assertEquals(403, send("POST", "/form", FORM, utf8("name=%EA%B3%B5%EA%B2%A9")).statusCode());
		assertEquals("/DfDeny", location(send("POST", "/form", FORM, utf8("x=attack4"))));
		// An empty form body is let through with 200.
		assertEquals(200, send("POST", "/form", FORM, new byte[0]).statusCode());
		// Forty CJK characters, three UTF-8 bytes each, make a 120-byte value that must reach the
		// application whole.
		String chinese = "中文".repeat(20);
		HttpResponse<String> wide = send("POST", "/form", FORM, utf8("name=" + java.net.URLEncoder.encode(chinese, StandardCharsets.UTF_8)));
		assertTrue(wide.body().contains("param name=" + chinese + "\n"), wide.body());
	}

	@Test
	void jsonAndOtherBodiesAreInspectedAndReadAgain() throws Exception {
		String json = "{\"a\":\"안녕 100% a+b\"}";
		HttpResponse<String> clean = send("POST", "/json", JSON, utf8(json));
		assertEquals("POST /json\nbody " + json, clean.body());
		assertEquals(403, send("POST", "/json", JSON, utf8("{\"a\":\"attack3\"}")).statusCode());
		assertEquals("/DfDeny", location(send("POST", "/json", JSON, utf8("{\"a\":\"attack4\"}"))));
		// With no Content-Type at all the body is still inspected and, when clean, echoed
		// unchanged.
		assertEquals(403, send("POST", "/raw", null, utf8("plain attack3")).statusCode());
		assertEquals("POST /raw\nbody plain", send("POST", "/raw", null, utf8("plain")).body());
		// An empty JSON body passes.
		assertEquals(200, send("POST", "/json", JSON, new byte[0]).statusCode());
		assertEquals(200, chunked(JSON, utf8("{\"a\":\"ok\"}")).statusCode());
		// A Content-Type header alone can trigger the text/evil rule, even with a harmless body.
		assertEquals(403, send("POST", "/json", "text/evil", utf8("x")).statusCode());
		// An unknown charset name in Content-Type does not let the body skip inspection.
		assertEquals(403, send("POST", "/json", JSON + "; charset=nosuch", utf8("{\"a\":\"attack3\"}")).statusCode());
		String wide = "{\"a\":\"" + "中文".repeat(20) + "\"}";
		assertEquals("POST /json\nbody " + wide, send("POST", "/json", JSON, utf8(wide)).body());
	}

	@Test
	void bodyIsDecodedWithFilterEncoding2() throws Exception {
		// The same word as the Korean deny rule, but in EUC-KR bytes, which the default decoding
		// does not match.
		byte[] attack = "{\"a\":\"공격\"}".getBytes(Charset.forName("EUC-KR"));
		byte[] clean = "{\"a\":\"평화\"}".getBytes(Charset.forName("EUC-KR"));
		assertEquals(200, send("POST", "/json", JSON, attack).statusCode());
		config("filter_encoding2=\"euc-kr\"");
		// Once filter_encoding2 names euc-kr, the engine decodes the body that way and the rule
		// now matches.
		assertEquals(403, send("POST", "/json", JSON, attack).statusCode());
		// The application still gets the EUC-KR bytes untouched, so the expected text is those
		// bytes read as UTF-8, which is how the client decodes the echo.
		assertEquals("POST /json\nbody " + new String(clean, StandardCharsets.UTF_8), send("POST", "/json", JSON, clean).body());
		// Form parameters keep UTF-8 decoding even with filter_encoding2 set.
		assertTrue(send("POST", "/form", FORM, utf8("name=%ED%99%8D")).body().contains("param name=홍\n"));
	}

	@Test
	void multipartRawBody() throws Exception {
		byte[] upload = multipart("hello", "file text");
		HttpResponse<String> clean = send("POST", "/up", MULTIPART, upload);
		assertEquals(200, clean.statusCode());
		// The raw multipart bytes come back exactly as sent.
		assertTrue(clean.body().endsWith("body " + new String(upload, StandardCharsets.UTF_8)), clean.body());
		assertEquals(403, send("POST", "/up", MULTIPART, multipart("attack3", "x")).statusCode());
		// Without the multipart setting, text inside a file part is inspected too.
		assertEquals(403, send("POST", "/up", MULTIPART, multipart("x", "attack3")).statusCode());
		assertEquals(200, chunked(MULTIPART, upload).statusCode());
		assertEquals(403, chunked(MULTIPART, multipart("attack3", "x")).statusCode());
	}

	@Test
	void multipartParts() throws Exception {
		// With spring_multipartresolver set, the phrase in the file part below is allowed, so only
		// fields are checked, and the container still sees both parts.
		config("spring_multipartresolver=\"1\"");
		HttpResponse<String> clean = send("POST", "/up", MULTIPART, multipart("hello", "attack3 in a file"));
		assertEquals(200, clean.statusCode());
		assertTrue(clean.body().contains("param f=hello\nparts f,file\n"), clean.body());
		assertEquals(403, send("POST", "/up", MULTIPART, multipart("attack3", "x")).statusCode());
	}

	@Test
	void getWithJsonBody() throws Exception {
		// A body on a GET is inspected just as on a POST.
		assertEquals(403, send("GET", "/g", JSON, utf8("{\"a\":\"attack3\"}")).statusCode());
		assertEquals("GET /g\nbody {\"a\":\"ok\"}", send("GET", "/g", JSON, utf8("{\"a\":\"ok\"}")).body());
	}
}
