/*
 * Runs one inspection: it loads class DfFilterJ5 from a fixed jar path through a new
 * URLClassLoader, creates it with its no-argument constructor, and reflectively calls inspector
 * with the request, response, chain and flag. The "result" entry of the returned map is printed.
 * Exceptions thrown inside the try are printed and swallowed, so the thread ends normally.
 */
package com.df.utils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 외부 jar의 필터를 로드하여 inspector를 호출하는 Runnable
 */
class ThreadRunnable implements Runnable{

	ServletRequest request;
	ServletResponse response;
	FilterChain filterChain;
	int flg;
	
	private int index = 0;
	
	public ThreadRunnable(ServletRequest request, ServletResponse response, FilterChain filterChain, int flg){
    	this.request = request;
    	this.response = response;
    	this.filterChain = filterChain;
    	this.flg = flg;
    }
	
	@Override
	public void run() 
	{
		// These casts sit outside the try, so a non-HTTP request or response throws
		// ClassCastException and ends the thread with that exception.
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse)response;
		
		String path = "C:\\DeepFinder\\java\\DfFilterJ5.jar";
		
		File jarFile = new File(path);
		
		try {
	        // The "jar:" form with "!/" addresses the archive root, so class names resolve to
	        // entries inside the jar.
	        URL u = new URL("jar:" + jarFile.toURI().toURL() + "!/");
	        // Each run creates its own loader, so DfFilterJ5 and its static state are not shared
	        // between runs.
	        URLClassLoader ucl = new URLClassLoader(new URL[] { u });
	
	        Class<?> c = ucl.loadClass("DfFilterJ5");
	        //실제 호출할 함수가 있는 파일
	        
	        Constructor<?> constructor = c.getConstructor();
	        Object object = constructor.newInstance();
			System.out.println("000000000000000");
	        // The parameter types must match exactly, including primitive int for the flag.
	        Method method = c.getMethod("inspector", HttpServletRequest.class, HttpServletResponse.class, FilterChain.class, int.class);
	        // If inspector returns null, the result.get call below throws NullPointerException,
	        // which the generic catch prints.
	        Map<String,Object> result = (Map<String,Object>) method.invoke(object, req, res, filterChain, flg);

			System.out.println("###  res::     "+result.get("result"));
		} catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (ClassNotFoundException e2) {
	        e2.printStackTrace();
	    } catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
