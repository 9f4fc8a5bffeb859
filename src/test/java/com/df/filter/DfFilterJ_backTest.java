package com.df.filter;

import org.junit.jupiter.api.BeforeAll;

/** DfFilterJ_back: the single-phase module filter. */
class DfFilterJ_backTest extends ModuleFilterTest {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilterJ_back");
	}
}
