/*
 * Wraps a request and offers its parameters two ways: the container's own parameter map, or a copy
 * in which each value is turned into bytes in a given charset and then decoded back with the
 * platform default charset.
 */
package com.df.net;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class UrlencodedWrapper extends HttpServletRequestWrapper {
	
	public HttpServletRequest orgRequest = null; 

	private Map parameterMap;
	public UrlencodedWrapper(HttpServletRequest request) {
		super(request);
		orgRequest = request;
        this.parameterMap = getOrgParameterMap();
	}
	
	public Map getOrgParameterMap(){
        return super.getParameterMap();
	}
	

	/**
	 * Only the first value of each name is kept; if the charset name is unknown, the stack trace
	 * is printed and that value stays unchanged.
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
