package com.df.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * Reads the whole request body once, in the constructor, so it can be read more than once. An
 * IOException leaves the body empty.
 */
public class MyHttpServletRequestWrapper  extends HttpServletRequestWrapper {
    public String body;
    private byte[] raw = new byte[0];
 
    public MyHttpServletRequestWrapper(HttpServletRequest request)  {
        super(request);
        try {
			// getInputStream gives back these bytes as they came; body is them decoded with the
			// platform default charset.
			raw = IOUtils.toByteArray(request.getInputStream());
			body = new String(raw);
		} catch (IOException e) {
	        body = "";
		}
    }
 
    @Override
    public ServletInputStream getInputStream() throws IOException {
    	// Each call returns a new stream positioned at the start of the stored body.
    	return new ServletInputStream() {
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
             
            public int read () throws IOException {
                return bais.read();
            }
			@Override
			public boolean isFinished() {
				return false;
			}
			@Override
			public boolean isReady() {
				return false;
			}
			@Override
			public void setReadListener(ReadListener arg0) {
			}
        };
    }
 
    public String getBody() {
        System.out.println("[BODY] " + raw.length + " bytes");
    	return this.body;
    }

}
