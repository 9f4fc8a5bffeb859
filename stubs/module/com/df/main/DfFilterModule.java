/*
 * Stand-in for the inspection module that the DfFilterJ_* filters load from a jar on disk
 * (DfFilterJNew.jar). It is not the real module: it asks the engine (through NativeLoader) about
 * the request line and headers, and about the captured response in inspectorRes, and hands back the
 * map the filters read.
 */
package com.df.main;

import com.df.net.DfResponseWrapper;
import com.df.structureVO.RequestInfoJA;
import com.df.structureVO.RequestInfoStruct;
import com.df.utils.LibFilterI;
import com.df.utils.NativeLoader;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class DfFilterModule {

	/** The request's URI and query, client address, cookie and header values, as the engine reads them. */
	public static RequestInfoStruct.ByReference requestInfo(HttpServletRequest req) {
		RequestInfoStruct.ByReference info = new RequestInfoStruct.ByReference();
		info.szRequestURI = bytes(req.getRequestURI() + "?" + req.getQueryString(), 4096);
		info.szRemoteIP = bytes(req.getRemoteAddr(), 21);
		info.szMethod = bytes(req.getMethod(), 16);
		info.szCookie = req.getHeader("cookie");
		// Each value's memory is held by the struct itself, so it lives as long as the struct does.
		for (String name : Collections.list(req.getHeaderNames())) {
			for (String value : Collections.list(req.getHeaders(name))) {
				if (info.nHeaderCount == 99) break;
				byte[] b = Native.toByteArray(value);
				Memory m = new Memory(b.length);
				m.write(0, b, 0, b.length);
				info.szHeaderValue[info.nHeaderCount++] = m;
			}
		}
		return info;
	}

	static byte[] bytes(String s, int size) {
		byte[] b = s.getBytes();
		return Arrays.copyOf(Arrays.copyOf(b, Math.min(b.length, size - 1)), size);
	}

	static String text(byte[] b, int from, int size) {
		int end = from;
		while (end < from + size && b[end] != 0) end++;
		return new String(b, from, end - from);
	}

	public Map<String, Object> inspector(ServletRequest request, ServletResponse response, FilterChain chain,
			String encoding, String osBit, int debug) {
		LibFilterI libFilter = NativeLoader.getInstance();
		RequestInfoStruct.ByReference info = requestInfo((HttpServletRequest) request);
		int action = libFilter.LIBFILTER_CheckPolicyOnPreProc(info);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("action", action);
		result.put("err404Str", text(info.szRedirPg01, 0, 256));
		result.put("err500Str", text(info.szRedirPg02, 0, 256));
		result.put("redirectStr", text(info.szRedirPg03, 0, 256));
		result.put("flag", 0);
		result.put("fixedResponse", null);
		String[] names = new String[RequestInfoStruct.NAME_ROW];
		String[] values = new String[RequestInfoStruct.VAL_ROW];
		for (int i = 0; i < RequestInfoStruct.NAME_ROW; i++) {
			names[i] = text(info.szExHeadName, i * RequestInfoStruct.NAME_COL, RequestInfoStruct.NAME_COL);
			values[i] = text(info.szExHeadValue, i * RequestInfoStruct.VAL_COL, RequestInfoStruct.VAL_COL);
		}
		boolean headers = !names[0].equals("");
		result.put("arrExName", headers ? names : null);
		result.put("arrExVal", headers ? values : null);
		result.put("errPage", ((HttpServletRequest) request).getContextPath() + "/DfError");
		result.put("wrapperObj", request);
		result.put("reqInfo", new RequestInfoJA());
		result.put("requestInfo", info);
		return result;
	}

	public Map<String, Object> inspectorRes(Object wrapperObj, RequestInfoStruct.ByReference requestInfo, RequestInfoJA reqInfo,
			ServletRequest request, ServletResponse response, ServletResponse responseWrapper, FilterChain chain,
			String encoding, String osBit, int debug) throws IOException, ServletException {
		LibFilterI libFilter = NativeLoader.getInstance();
		chain.doFilter((ServletRequest) wrapperObj, responseWrapper);
		requestInfo.szResponseBody = ((DfResponseWrapper) responseWrapper).getCaptureAsString();
		requestInfo.nResponseBodySize = requestInfo.szResponseBody.getBytes().length;
		libFilter.LIBFILTER_CheckPolicyOnSendResponse(requestInfo);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("action", libFilter.LIBFILTER_CheckPolicyOnSendRawData(requestInfo, 1));
		result.put("flag", 0);
		result.put("fixedResponse", requestInfo.szResponseBody);
		return result;
	}
}
