/*
 * Servlet that answers GET and POST the same way, with a fixed one-line Korean message sent as
 * UTF-8 HTML; it sets no status, so the default status stays.
 */
package com.df.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DfDeny extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public DfDeny() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	deny(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	deny(request, response);
    }

    /**
     * Any failure while writing is swallowed, so the client may get an empty body; closing the
     * writer in finally commits the response.
     */
    protected void deny(HttpServletRequest req, HttpServletResponse res){
    	PrintWriter out = null;
    	try{
            res.setContentType("text/html;charset=UTF-8");
            out = res.getWriter();
            out.println("차단되었습니다.");
    	} catch (Exception e) {
    	} finally {
    		try {if(out != null) out.close();} catch (Exception e) {}
    	}
    }

}
