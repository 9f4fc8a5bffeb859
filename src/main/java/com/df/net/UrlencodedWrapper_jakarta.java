/*
 * Same as the javax.servlet wrapper, but built on the jakarta.servlet API: it exposes the
 * container's parameter map, or a copy with each value re-encoded in a given charset and decoded
 * with the platform default.
 */
package com.df.net;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UrlencodedWrapper_jakarta extends HttpServletRequestWrapper {

	public HttpServletRequest orgRequest = null; 

	private Map parameterMap;
	public UrlencodedWrapper_jakarta(HttpServletRequest request) {
		super(request);
		orgRequest = request;
        this.parameterMap = getOrgParameterMap();
	}

	public Map getOrgParameterMap(){
        return super.getParameterMap();
	}
	

	/**
	 * Each name maps to its first value only; an unsupported charset prints the stack trace and
	 * keeps that value as it was.
	 */
	public Map getOrgParameterMap_df(String characterset){
        Map m = new HashMap();
        for(Object k:super.getParameterMap().keySet()){
        	String s = super.getParameter((String)k);
        	try{
        		s = new String(s.getBytes(characterset));
        	}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	m.put(k,s);
        }
        return m;
	}
	

}
