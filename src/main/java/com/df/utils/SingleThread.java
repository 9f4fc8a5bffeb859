/*
 * Creates a Thread that wraps a ThreadRunnable for one filter call and keeps the most recent one
 * in a static field.
 */
package com.df.utils;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SingleThread {
	private ServletRequest request;
	private ServletResponse response;
	private FilterChain filterChain;
	
	private static Thread singleton = null;

    /**
     * Returns a new, unstarted Thread for each caller, one at a time. The caller must call start()
     * for the ThreadRunnable to run.
     */
    public static final synchronized Thread getInstance( ServletRequest request,  ServletResponse response,  FilterChain filterChain, int flg ) {
        // Once a thread has been stored, each call builds a fresh Thread for the new arguments and
        // replaces the stored one. The inner block runs only on the first call, and the
        // method-level lock already excludes other callers there, so its second check finds null.
        if ( singleton != null ){
        	System.out.println("(1)singleton not NULL::   "+flg);
        	
        	Runnable runnable = new ThreadRunnable(request, response, filterChain, flg);
        	singleton = new Thread(runnable);
            return singleton;
        }
        synchronized (SingleThread.class) {
            if ( singleton != null ){
            	 return singleton;
            }
            System.out.println("singleton make!");
            
            System.out.println("(2)singleton NULL::   "+flg);
            Runnable runnable = new ThreadRunnable(request, response, filterChain, flg);
            singleton = new Thread(runnable);
        }
        return singleton;
    }
}
