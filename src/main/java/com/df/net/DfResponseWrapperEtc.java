package com.df.net;

import javax.servlet.http.HttpServletResponse;

/**
 * The capturing response wrapper that DfFilterJ_2mod hands to its module's inspectorRes.
 */
public class DfResponseWrapperEtc extends DfResponseWrapper {

	public DfResponseWrapperEtc(HttpServletResponse response) {
		super(response);
	}
}
