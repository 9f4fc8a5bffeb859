/*
 * Servlet that answers GET and POST with a 302 to the URL held by the shared DfGlobalStored
 * instance, and also writes a small HTML page as the body. The status and the Location header are
 * set before the writer is taken, so they are in place before any body bytes are committed.
 */
package com.df.servlet;

import com.df.utils.DfGlobalStored;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DfRedirect2 extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public DfRedirect2() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	deny(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	deny(request, response);
    }

    /**
     * Sends a 302 to the stored redirect URL. The <% %> section is only text in the HTML page
     * that goes with it; a servlet writer does not process it.
     */
    protected void deny(HttpServletRequest req, HttpServletResponse res){
    	// The stored URL is read here and again for the header, so the page text and the header
    	// match only if the stored value does not change between the two calls.
    	String tmplink = "<html><head>"
    + "<% "
   + "System.out.println(\"leetest\"); "
   + "response.setStatus(302); "
   + "response.setHeader(\"Location\" , \"" + DfGlobalStored.getInstance().getRedirectURL() + "\"); "
   + "%>"
    			+ "</head><body></body></html>";
    	PrintWriter out = null;
    	try{
            res.setStatus(HttpServletResponse.SC_FOUND); //302
            res.setHeader("Location", DfGlobalStored.getInstance().getRedirectURL());
            res.setContentType("text/html;charset=UTF-8");
            out = res.getWriter();
            // println adds a line separator after the page; an exception here is swallowed, and
            // the status and header set earlier stay.
            out.println(tmplink);
    	} catch (Exception e) {
    	} finally {
    		// Closing the writer flushes it and commits the response.
    		try {if (out != null) out.close();} catch (Exception e) {}
    	}
    }
}
