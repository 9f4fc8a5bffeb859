package com.df.filter;

import org.junit.jupiter.api.BeforeAll;

/** DfFilter_jakarta_servlet in a jakarta container: DfFilter's body tests. */
class DfFilterJakartaBodyTest extends DfFilterBodyTest {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilter_jakarta_servlet");
	}
}
