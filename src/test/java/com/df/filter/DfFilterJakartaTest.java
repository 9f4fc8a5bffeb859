/*
 * Runs every DfFilterTest case against DfFilter_jakarta_servlet in a jakarta container, and adds
 * one check that switching on the response policy leaves a clean request unchanged.
 */
package com.df.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DfFilter_jakarta_servlet in a jakarta container: DfFilter's request tests. */
class DfFilterJakartaTest extends DfFilterTest {

	/**
	 * Hides DfFilterTest's host, so only the jakarta filter is started; the inherited per-test
	 * settings still apply.
	 */
	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilter_jakarta_servlet");
	}

	@Test
	void responsePolicySettingStillLetsTheRequestThrough() throws Exception {
		config("use_resplcy=\"1\"");
		assertEquals("GET /app\nparam q=hello\nbody ", get("/app?q=hello").body());
	}
}
