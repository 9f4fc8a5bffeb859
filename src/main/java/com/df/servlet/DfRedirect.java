/*
 * Servlet that answers GET and POST with a 302 redirect to the URL held by the shared
 * DfGlobalStored instance, with a zero-length body. Along the way it prints lines to standard
 * output that compare that URL with a fixed literal in three ways.
 */
package com.df.servlet;

import com.df.utils.DfGlobalStored;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DfRedirect extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public DfRedirect() {
        super();
    }
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	deny(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	deny(request, response);
    }

    protected void deny(HttpServletRequest req, HttpServletResponse res){
    	PrintWriter out = null;
    	try{
            // If the response is already committed, resetBuffer throws IllegalStateException; the
            // catch below prints it and no Location header is set.
            res.resetBuffer();
            res.setContentType("text/html;charset=UTF-8");
            res.setContentLength(0);
            res.setStatus(HttpServletResponse.SC_FOUND); //302
            System.out.println("22: " + DfGlobalStored.getInstance().getRedirectURL());
            
            String daumURL = new String("http://www.daum.net");
            // The stored URL is read here and again below; if it is null, toCharArray throws, the
            // catch prints the stack trace, and the 302 goes out with no Location.
            String redirectURL = DfGlobalStored.getInstance().getRedirectURL();
    		String copiedURL = "";
            // Appends one char at a time, giving a String with equal content but a separate
            // instance; it is used only in the printed lines.
            for(char c : DfGlobalStored.getInstance().getRedirectURL().toCharArray()){
            	copiedURL += c;
            }
            System.out.println(copiedURL);

            if(redirectURL.equals(daumURL)) System.out.println("same!!!! daum 1");
            else{
            	System.out.println("diffrent 1 !!");
                System.out.println("bb=" + daumURL + "1...");
                System.out.println("dd=" + copiedURL + "1...");
            }
            // daumURL is a freshly created String, so this reference comparison is never true.
            if(redirectURL == daumURL) System.out.println("same!!!! daum 2");
            else{
            	System.out.println("diffrent 2 !!");
                System.out.println("bb=" + daumURL + "2...");
                System.out.println("dd=" + copiedURL + "2...");
            }

            // intern returns a pooled String with the same content, so this equals gives the same
            // answer as the first check.
            if(redirectURL.intern().equals(daumURL)) System.out.println("same!!!! daum 3");
            else{
            	System.out.println("diffrent 3 !!");
                System.out.println("bb=" + daumURL + "3...");
                System.out.println("dd=" + copiedURL.intern() + "3...");
            }
            
            // The Location header is set last, after the 302 status; a client follows this URL.
            res.setHeader("Location", redirectURL);
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {if (out != null) out.close();} catch (Exception e) {}
    	}
    }
}
