/*
 * Tests DfFilter with use_resplcy on: the policy is matched against what the echo application
 * answers, not only against the request. checkResponses is the shared check reused under the
 * res_type and wastype settings. The last test turns the policy off and expects the raw echo and
 * no engine headers.
 */
package com.df.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.HostTest;

/** DfFilter's response policy. */
class DfFilterResponseTest extends HostTest {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilter");
	}

	@BeforeEach
	void settings() throws Exception {
		config("use_resplcy=\"1\"");
		// Rules mention "param z=...", text found only in the echoed body, so every verdict here
		// comes from inspecting the response.
		policy("redirect /DfDeny", "mask secret", "header X-Df-One one", "header X-Df-Two two words",
				"deny 3 param z=blockme", "deny 4 param z=moveme");
	}

	static HttpResponse<String> post(String form) throws Exception {
		return send("POST", "/app", "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
	}

	/** The masked and the clean answer, and the verdicts on the response, for GET and POST. */
	static void checkResponses() throws Exception {
		HttpResponse<String> masked = get("/app?q=secret");
		// "secret" has six letters, so six asterisks replace it.
		assertEquals("GET /app\nparam q=******\nbody ", masked.body());
		assertEquals("GET /app\nparam q=plain\nbody ", get("/app?q=plain").body());
		// For POST the echo lists the form field, so masking must reach parameters that came in
		// the body.
		assertEquals("POST /app\nparam q=******\nbody ", post("q=secret").body());
		assertEquals("POST /app\nparam q=plain\nbody ", post("q=plain").body());
		assertEquals(403, get("/app?z=blockme").statusCode());
		assertEquals(403, post("z=blockme").statusCode());
		// deny 4 follows the redirect rule to /DfDeny for both methods.
		assertEquals("/DfDeny", location(get("/app?z=moveme")));
		assertEquals("/DfDeny", location(post("z=moveme")));
	}

	@Test
	void responseIsInspectedRewrittenAndGetsTheEngineHeaders() throws Exception {
		checkResponses();
		HttpResponse<String> res = get("/app?q=plain");
		assertEquals("one", res.headers().firstValue("X-Df-One").get());
		assertEquals("two words", res.headers().firstValue("X-Df-Two").get());
	}

	@Test
	void resType1SendsTheCapture() throws Exception {
		// The same verdicts must hold when res_type selects a different way of sending the
		// capture.
		config("use_resplcy=\"1\"", "res_type=\"1\"");
		checkResponses();
	}

	@Test
	void websphereBranch() throws Exception {
		config("use_resplcy=\"1\"", "wastype=\"WEBSPHERE\"");
		checkResponses();
	}

	@Test
	void policyOffLeavesTheResponseAlone() throws Exception {
		// With the policy off, nothing is masked, z=blockme is not refused and the header rules
		// add nothing.
		config("use_resplcy=\"0\"");
		HttpResponse<String> res = get("/app?q=secret&z=blockme");
		assertEquals("GET /app\nparam q=secret\nparam z=blockme\nbody ", res.body());
		assertFalse(res.headers().firstValue("X-Df-One").isPresent());
	}
}
