package com.df.filter;

import org.junit.jupiter.api.BeforeAll;

/** DfFilter_jakarta_servlet in a jakarta container: DfFilter's request jobs (9). */
class DfFilterJakartaTest extends DfFilterTest {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilter_jakarta_servlet");
	}
}
