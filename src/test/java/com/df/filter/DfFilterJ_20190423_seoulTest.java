package com.df.filter;

import org.junit.jupiter.api.BeforeAll;

/** DfFilterJ_20190423_seoul: as DfFilterJ_20190124, its module named by the config's jarfile. */
class DfFilterJ_20190423_seoulTest extends DfFilterJ_20190124Test {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilterJ_20190423_seoul");
	}
}
