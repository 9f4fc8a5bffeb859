/*
 * Servlet that answers GET and POST the same way, with a fixed one-line Korean error message sent
 * as UTF-8 HTML; it sets no status of its own.
 */
package com.df.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DfError extends HttpServlet {
	private static final long serialVersionUID = 1L;

    public DfError() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	error(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	error(request, response);
    }

    /**
     * Exceptions while writing are swallowed and leave the body empty; the writer is closed in
     * finally, which commits the response.
     */
    protected void error(HttpServletRequest req, HttpServletResponse res){
    	PrintWriter out = null;
    	try{
            res.setContentType("text/html;charset=UTF-8");
            out = res.getWriter();
            out.println("에러가 발생했습니다.");
    	} catch (Exception e) {
    	} finally {
    		try {if(out != null) out.close();} catch (Exception e) {}
    	}
    }

}
