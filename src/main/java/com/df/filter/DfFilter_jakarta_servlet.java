/*
 * Servlet filter that collects each HTTP request's URI, headers, client address and body, copies
 * them into fixed-size native structs, and passes them through JNA to a native policy library.
 * That library decides whether the request is passed on, blocked with 403 or redirected. On each
 * call doFilter first rereads a key=value config file when a modification check reports a change,
 * storing the settings in the shared DfGlobalStored singleton. It then runs the pre-processing
 * check. For POST bodies, and for GET requests with a JSON content type, it also runs the pre-post
 * check and then the post-data check, in that order. The request object handed down the chain is
 * the same wrapper object that read the body. The instance fields are written inside doFilter, so
 * they are shared by every request the filter serves.
 */
package com.df.filter;

import com.df.net.DfHttpServletRequestWrapper2_jakarta;
import com.df.net.MultiReadHttpServletRequest_jakarta;
import com.df.net.UrlencodedWrapper_jakarta;
import com.df.structureVO.ExportPropertyStruct;
import com.df.structureVO.PostFormData;
import com.df.structureVO.PostInfo;
import com.df.structureVO.RequestInfoStruct;
import com.df.utils.DfGlobalStored;
import com.df.utils.FileCheckUtil;
import com.df.utils.LibFilterI;
import com.df.utils.NativeLoader;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.StringArray;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public  class DfFilter_jakarta_servlet implements Filter {

	
 	/**
 	 * Config file location. It stays empty until the first doFilter call picks a Windows or Unix
 	 * path from os.name. As an instance field it is set once and then reused for every later
 	 * request.
 	 */
 	String configFilePath = "";
	/**
	 * Set together with configFilePath to "win" or "linux", from the same os.name test.
	 */
	String osName = "";
	/**
	 * JVM data model width, overwritten on every request from sun.arch.data.model. "64" gives an
	 * 8-byte pointer step and "32" a 4-byte step when header pointers are copied; any other value
	 * gives a step of 0.
	 */
	String osBit = "64";
	/**
	 * Server type taken from the config line containing wastype, upper-cased and only logged in
	 * debug mode. It keeps its last value whenever the file is not reread.
	 */
	String wasType = "";

 	/**
 	 * Native library handle obtained in init. Every policy check and every log line in doFilter
 	 * goes through it, so init must run before doFilter.
 	 */
 	LibFilterI libFilter;
         
	/**
	 * Writes every JVM system property to standard output as startup diagnostics, then obtains the
	 * native library handle that all later calls use.
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		
		System.out.println("###### DeepFinder init-infos(ver. 2021-07-08) ######");
		
		Properties props = System.getProperties();
		Enumeration e = props.propertyNames();
	
		
		while (e.hasMoreElements()) {
		    String key = (String) e.nextElement();
		    String val = props.getProperty(key);
		    System.out.println("  ##  " + key + " = " + val);
		}
					
		libFilter = NativeLoader.getInstance();
 	}

         
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		
		
 		//요청마다의 값: 여러 요청이 함께 들어와도 서로 덮어쓰지 않도록 지역 변수로 둔다
 		String encoding = DfGlobalStored.getInstance().getEncoding();		
		String encoding2 = DfGlobalStored.getInstance().getEncoding2();

 		// debugMod is read once here, before the config reread below, so a debug flag changed by
 		// that reread takes effect from the next request.
 		boolean debugMod = DfGlobalStored.getInstance().isDebugMod();

		String res_type = DfGlobalStored.getInstance().getR_type();	
		String use_resplcy = DfGlobalStored.getInstance().getResplcyYn();
		String m_resolverType = DfGlobalStored.getInstance().getSpring_m_resolve_type();	
 		
	
                // Empty settings get defaults in the shared store so the reread and later requests
                // see defined values: "0" for the flags and "utf-8" for the main encoding. For
                // res_type only the stored copy changes here; use_resplcy and m_resolverType also
                // fix their local copies.
                if (res_type == null || res_type.equals("")) {
                   DfGlobalStored.getInstance().setR_type("0");
                }

		if (use_resplcy == null || use_resplcy.equals("")) {
			DfGlobalStored.getInstance().setResplcyYn("0");
			use_resplcy = "0";
		}
		
		if (m_resolverType == null || m_resolverType.equals("")) {
			DfGlobalStored.getInstance().setSpring_m_resolve_type("0");
			m_resolverType = "0";
		}
				
 
		if(encoding == null || encoding.equals("")){
                	encoding = "utf-8";
			DfGlobalStored.getInstance().setEncoding(encoding);
            	}

		// encoding2 may be empty but never null from here on, because its lower-cased form is
		// compared with the config value below.
		if(encoding2 == null){
                	encoding2 = "";
			DfGlobalStored.getInstance().setEncoding2("");
            	}
 
		// Chosen only while the path is empty: an os.name starting with "window" (lower-cased)
		// gives the drive path, anything else the Unix path.
		if(configFilePath.equals("")) {
                     if (System.getProperty("os.name").toLowerCase().startsWith("window")) {
                         	configFilePath = "C:\\DeepFinder\\conf\\config.xml";
				osName = "win";
                     } else {
                    	 	configFilePath = "/usr/local/deepfinder/conf/config.xml";
				osName = "linux";
                     }
               	}

		osBit = System.getProperty("sun.arch.data.model");
 			
		FileCheckUtil fcu = new FileCheckUtil();
		// The file is parsed only when this check reports a change. Otherwise the settings are
		// whatever earlier requests left in the shared store.
		boolean isModified = fcu.modifyDateChk(configFilePath);

		boolean r_type_flg = true;

		if (isModified) {
			BufferedReader in = null;

			try {
				in = new BufferedReader(new FileReader(configFilePath));
				String s;	            
					
				// Each line is matched by substring, not by a parsed key, so one line can match
				// several settings. A value is the text after the first '=' (up to any second
				// '='), with quotes removed and trimmed: filter_encoding = "euc-kr" gives euc-kr.
				// A matching line without '=' throws ArrayIndexOutOfBoundsException, which the
				// IOException handler below does not catch.
				while ((s = in.readLine()) != null) {
						
					if (s.toLowerCase().contains("wastype")){						
						// The key is found case-insensitively; wastype = "abc" gives ABC.
						wasType = s.split("=")[1].replace("\"", "").trim().toUpperCase();
					}
					
					// Any line mentioning debug that contains the digit 1 anywhere turns debug on;
					// any other such line turns it off.
					if (s.contains("debug")){
						if (s.contains("1")) {
							DfGlobalStored.getInstance().setDebugMod(true);
						} else {
							DfGlobalStored.getInstance().setDebugMod(false);
						}
 					}

					// The second test keeps filter_encoding2 lines out, because that key also
					// contains filter_encoding. The store is written only when the value differs,
					// ignoring case.
					if (s.contains("filter_encoding") && !s.contains("filter_encoding2")){
						if (!encoding.toLowerCase().equals(s.split("=")[1].replace("\"", "").trim().toLowerCase())) {
							encoding = s.split("=")[1].replace("\"", "").trim();							
							DfGlobalStored.getInstance().setEncoding(encoding);
						}
					}
					
					if (s.contains("filter_encoding2")){
						if (!encoding2.toLowerCase().equals(s.split("=")[1].replace("\"", "").trim().toLowerCase())) {
							encoding2 = s.split("=")[1].replace("\"", "").trim();							
							DfGlobalStored.getInstance().setEncoding2(encoding2);
						}
					}
					
					// The exception list is cleared and rebuilt from the comma-separated,
					// lower-cased value. Because s is replaced by its value part here, the
					// remaining tests on this same line see only that value.
					if(s.contains("except_ext")){
						DfGlobalStored.getInstance().clearExceptExt();
						
						s = s.split("=")[1];
						s = s.replace("\"", "").trim().toLowerCase();
						String[] exceptArr = s.split(",");
						for (int t=0; t<exceptArr.length; t++) {
							DfGlobalStored.getInstance().setExceptExt(exceptArr[t]);
						}
					}

					// Any digit 0 on the line selects "0", otherwise "1". r_type_flg records that
					// a res_type line was seen; without one, res_type falls back to "0" after the
					// loop.
					if (s.contains("res_type")){
					    if (s.contains("0")) {
						res_type = "0"; 
						DfGlobalStored.getInstance().setR_type("0");
					    } else {
						res_type = "1"; 
						DfGlobalStored.getInstance().setR_type("1");
					    }
					    r_type_flg = false;
					}

					if (s.contains("use_resplcy")){
						if (s.contains("1")) {
							use_resplcy = "1";
							DfGlobalStored.getInstance().setResplcyYn("1");
						} else {
							use_resplcy = "0";
							DfGlobalStored.getInstance().setResplcyYn("0");
						}
					}

					if (s.contains("spring_multipartresolver")){
						if (s.contains("1")) {
							m_resolverType = "1";
							DfGlobalStored.getInstance().setSpring_m_resolve_type("1");
						} else {
							m_resolverType = "0";
							DfGlobalStored.getInstance().setSpring_m_resolve_type("0");
						}
					}
				}

 				if (r_type_flg){
 					res_type = "0";
					DfGlobalStored.getInstance().setR_type("0");
				}	

				in.close();
			} catch (IOException e) {
				System.err.println(e);
			}finally {
				if( in != null ){
		
					try {
						in.close();
					}catch(Exception e ){
						e.printStackTrace();
					}
				}		
			}
		}
                
 		// These casts assume an HTTP container; a non-HTTP request object would throw
 		// ClassCastException here.
 		HttpServletRequest req = (HttpServletRequest) request;
                HttpServletResponse res = (HttpServletResponse) response;
		//==================================================================================== Access-control-request-headers
		String req_cors_headers = "";
		
		// All values of Access-Control-Request-Headers are joined with ", " and echoed back as the
		// allowed headers. Values "x-a" and "x-b" give "x-a, x-b"; with no such header the allowed
		// list is empty.
		Enumeration<String> requestHeaderNames_tmp = req.getHeaderNames();
		while (requestHeaderNames_tmp.hasMoreElements()) {
			String headerName = requestHeaderNames_tmp.nextElement();
			Enumeration<String> headers = req.getHeaders(headerName);

			if(headerName.toLowerCase().equals("access-control-request-headers")){
				while (headers.hasMoreElements()) {
					String headerValue = headers.nextElement();
					
					if (!req_cors_headers.equals("")) {
						req_cors_headers += ", " + headerValue;
					}else{
						req_cors_headers += headerValue;
					}
				 }
				
			}
 		}


		// The CORS headers are set on every response before any policy check, so blocked and
		// redirected responses carry them too. A max age of 86400 seconds is one day.
		res.setHeader("Access-Control-Allow-Origin", "*");
		res.setHeader("Access-Control-Allow-Methods", "GET, OPTIONS, HEAD, PUT, POST, DELETE");
		res.setHeader("Access-Control-Allow-Headers", req_cors_headers);
		res.setHeader("Access-Control-Max-Age", "86400");

 		// A preflight request gets status 200 but does not end here; it still runs through the
 		// checks and the chain.
 		if(req.getMethod().toUpperCase().equals("OPTIONS")){
			res.setStatus(200);
		}
		//====================================================================================
					
		String filter = "iphone|ipod|android|windows ce|blackberry|symbian|windows phone|webos|opera mini|opera mobi|polaris|iemobile|lgtelecom|nokia|sonyericsson|lg|samsung|unavailable|okhttp/3.12.1";
		
		// The lower-cased User-Agent is searched for each token as a substring. "Mozilla/5.0
		// (Linux; Android 12)" matches android and counts as MOBILE. Short tokens such as lg also
		// match inside any longer word.
		String[] filters = filter.split("\\|");
		
		// webType only decides whether the configured encoding overrides the request's own
		// charset, and it is logged.
		String webType = "PC";
		if (req.getHeader("User-Agent") != null) {
			for(String tmp : filters) {
				if(req.getHeader("User-Agent").toLowerCase().indexOf(tmp) != -1) {
					webType = "MOBILE";
					break;
				}
			}
		} else {
			webType = "PC";
		}

		//==================================================================================== Encoding 세팅 >  request 시작
		if (debugMod == true) {
			libFilter.LIBFILTER_WriteFilterLogMsg("======================================       REQUEST       ======================================");
		}

		// The charset is set here, before any parameter or body is read, which the servlet API
		// requires for it to take effect. ori_encoding is later the charset used to URL-decode
		// JSON bodies.
		String ori_encoding = request.getCharacterEncoding();
		
		if(ori_encoding == null || ori_encoding.equals("")){
			request.setCharacterEncoding(encoding);
			ori_encoding = encoding;
 		}else{
			//모바일 접속 시 설정된 encoding 으로 덮어씀
 			if(webType.equals("MOBILE")) {
 				request.setCharacterEncoding(encoding);
				ori_encoding = encoding;				
 			}
 		}
		
		if (debugMod == true) {
			libFilter.LIBFILTER_WriteFilterLogMsg(" Encoding: {" + ori_encoding + "}");
		}		

 		//================================================================================ header 처리 시작.	
		String req_method = req.getMethod(); //METHOD						
		String req_content_type = req.getHeader("content-type"); //CONTENT-TYPE Tag.
		String req_content_length = req.getHeader("content-length"); //CONTENT-LENGTH Tag.
		// Defaulting to "0" means later Integer.parseInt calls never see null, so the null checks
		// on this value further down always take their first branch.
		if (req_content_length == null) req_content_length = "0"; // chunked
		String req_user_agent = req.getHeader("User-Agent"); //USER-AGENT Tag.

		int req_urlsize = 0;

		//==================================
		byte req_method_type = 0;
		//==================================
		String req_domain = req.getHeader("host");
		if (req_domain == null) {
			req_domain = "";						
		}
		
		// Two copies are kept: req_remote_ip may be replaced from a forwarding header below, while
		// req_remote_ip_org keeps the socket address as the fallback.
		String req_remote_ip = req.getRemoteAddr();		
		String req_remote_ip_org = req.getRemoteAddr();						
		
		String req_url = req.getRequestURI();
		req_urlsize = req_url.length();		
		String req_referer = req.getHeader("referer"); //REFERER Tag.
		if (req_referer == null) {
		   req_referer = "";
		}
                                
		String req_query = req.getQueryString();
		
		String req_protocol = req.getProtocol(); //PROTOCOL Tag.
		
		String req_cookie = req.getHeader("cookie"); //COOKIE Tag.					
		
 		String req_filename = "";
		String req_boundary = "";

		//오류 화면은 /DfError 에서 제공
		String df_errPage = req.getContextPath() + "/DfError"; 
 
                if (debugMod == true && !wasType.equals("")) {
                        libFilter.LIBFILTER_WriteFilterLogMsg(" WasType: {" + wasType + "}");						
                }
				
 
		if (debugMod == true) {								
			libFilter.LIBFILTER_WriteFilterLogMsg(" WebType: {" + webType + "}");
		}
			
		if (debugMod == true) {
			libFilter.LIBFILTER_WriteFilterLogMsg(" Request METHOD: {" + req_method + "} URI:{" + req_url + "  (LEN : "+ req_urlsize + " )}  ");						
		}
			
		if (debugMod == true) {
			libFilter.LIBFILTER_WriteFilterLogMsg(" Request CONTENT-TYPE - {" + req_content_type + "} ");
		}
						
		if (debugMod == true) {
			libFilter.LIBFILTER_WriteFilterLogMsg(" Request PROTOCOL - {" + req_protocol + "} ");
		}
			
		if (debugMod == true) {
			libFilter.LIBFILTER_WriteFilterLogMsg(" Request QUERY - {" + req_query + "} ");
		}
			
		//==================================
		//==================================		
		ExportPropertyStruct.ByReference exportProperty = new ExportPropertyStruct.ByReference();
					
		// Up to three header names whose values give the client address. A null entry is an unused
		// slot, and all three are null when the native property call fails.
		String[] realIpList = checkAgentProperties(libFilter,exportProperty);
		for(int iptext = 0; iptext < realIpList.length; iptext++)
		{					
			if(realIpList[iptext] != null)
			{
				if (debugMod == true) {
					libFilter.LIBFILTER_WriteFilterLogMsg(" Real ip Text: {" + realIpList[iptext] +"}");
				}
			}
		}
		
		///////////////////////////////// 제외확장자 체크 start /////////////////////////////////
		boolean extchk_flg = false; //예외확장자이면 true;
		// The extension is everything after the last dot, lower-cased, so /app/view.JSP gives jsp.
		// A URI with no dot yields the whole URI, because lastIndexOf returns -1 and substring
		// then starts at 0.
		String ext = req_url.substring(req_url.lastIndexOf(".")+1,req_url.length());
		if (ext.contains("?")) {
			ext = ext.split("\\?")[0];	
		}
		ext = ext.toLowerCase();
		
		if (ext != null && !ext.equals("")) {
			List<String> extList = DfGlobalStored.getInstance().getExceptExt();
			
			// A match with the configured list, a css or js extension, or a referer ending in .swf
			// sends the request straight down the chain below without any native check.
			if (extList.size() > 0) {
				for(int chkext=0; chkext < extList.size(); chkext++) {
					if(extList.get(chkext) != null && !extList.get(chkext).equals("")){
						if (ext.equals(extList.get(chkext))) {			
							extchk_flg = true;
							break;
						}
					}
				}			
			}
			
			if (!extchk_flg) { //등록된 예외 확장자가 아니어도 js, css 확장자는 예외처리
				if (ext.equals("css") || ext.equals("js")) {
					extchk_flg = true;
				}
				
				if (req_referer != null && req_referer.endsWith(".swf")) {
					extchk_flg = true;
				}
			}
		}
		
		if (extchk_flg) { //예외 확장자인경우 다음필터로 바로 가도록 처리
			if(debugMod == true){
				libFilter.LIBFILTER_WriteFilterLogMsg(" >>>>>>>> Except Inspection URI: (" + req.getMethod() + ") " + req.getRequestURI() + " <<<<<<<<");
			}
			// The unwrapped request is passed on, because no body has been read at this point.
			filterChain.doFilter(req, res);				
			return;
		}	
		///////////////////////////////// 제외확장자 체크 end /////////////////////////////////		

		StringBuffer rawreq_header = new StringBuffer();
 		// Each header value is kept three ways: as a "name: value" line for the raw header text,
 		// and in parallel name and value lists whose indexes match. The lists are later handed to
 		// native code as pointer arrays.
 		ArrayList<String> List_HeaderName = new ArrayList<String>();
		ArrayList<String> List_HeaderValue = new ArrayList<String>();
		
		//Real-IP map
		Map <String, String> realIpListMap = new HashMap<String, String>();
		Enumeration<String> requestHeaderNames = req.getHeaderNames();
		
		while (requestHeaderNames.hasMoreElements()) {
			String headerName = requestHeaderNames.nextElement();		
			
			Enumeration<String> headers = req.getHeaders(headerName);
			while (headers.hasMoreElements()) {
				String headerValue = headers.nextElement();
			
					rawreq_header.append(headerName + ": ");
					rawreq_header.append(headerValue + "\n");
					List_HeaderName.add(headerName);
					List_HeaderValue.add(headerValue);
						
				//Real IP 치환				
				for(int i = 0; i < realIpList.length; i++) {								
					if(realIpList[i] != null) {
						
 						if(headerName != null && realIpList[i].toLowerCase().contains(headerName.toLowerCase())) {							
 							
							if (headerValue.contains(",")) 
							{	
								req_remote_ip = headerValue.split(",")[0];
							} else {
								req_remote_ip = headerValue;
							}
							realIpListMap.put(headerName.toLowerCase(), req_remote_ip);											
						}
					}
				}
		
				if (debugMod == true) {								
					libFilter.LIBFILTER_WriteFilterLogMsg(" Request HEADER [] - {" + headerName + "} : {"+ headerValue +"} ");
				}
			}
			
		}
		
		// Slots are tried in order and the first with a mapped value wins. The "null" text left by
		// checkAgentProperties is removed first, but the slot text is not lower-cased while the
		// map keys are. So the lookup hits only for a slot written in lower case; otherwise
		// req_remote_ip keeps the value from the last matching header in the loop above.
		for(int q=0;q<realIpList.length;q++)
		{					
			if(realIpList[q] != null)
			{						
				String tmpKey = realIpList[q].replace("null", "");						
				String tmpValue = realIpListMap.get(tmpKey);	
				
				if(tmpValue != null && !tmpValue.equals(""))
				{					
					req_remote_ip = tmpValue;
					break;
				}
			}
		}
			
		//Real IP 체크값이 없는경우 기본 ip 정보 세팅
		if(req_remote_ip == null || req_remote_ip.equals("")){
			req_remote_ip = req_remote_ip_org;
		}
		

		//==================================        
		RequestInfoStruct.ByReference requestInfo = new RequestInfoStruct.ByReference();
 		
		//Content-Type 에서 boundary 를 체크하기 위한 코드
		if (debugMod == true) {
			libFilter.LIBFILTER_WriteFilterLogMsg(" req_content_type: " + req_content_type + "");
		}
		// The boundary is the text after '=' in the second ';'-separated field, so
		// "multipart/form-data; boundary=XyZ" gives XyZ. With no ';' the index error is caught and
		// the text after boundary= is used instead. Any surrounding quotes stay in the value.
		if (req_content_type != null){
			if (req_content_type.toLowerCase().contains("multipart")){
				try{req_boundary = req_content_type.split(";")[1].split("=")[1];
				}catch(Exception e){req_boundary = req_content_type.split("boundary=")[1];}			
			}
		}else{
			// From here on an absent content type is the empty string, so the later contains and
			// length calls never see null.
			req_content_type = "";
		}
		// Method codes for native code, compared ignoring case: GET 1, POST 2, HEAD 3, anything
		// else 0. The body-handling branches further down compare req_method case-sensitively.
		if (req_method != null){	
			if(req_method.toUpperCase().equals("GET")){req_method_type = 1;
			}else if(req_method.toUpperCase().equals("POST")){req_method_type = 2;
			}else if(req_method.toUpperCase().equals("HEAD")){req_method_type = 3;
			}else {req_method_type = 0;
			}
		}else{
			req_method_type = 0;
		}	
	
		// Protocol codes for native code: HTTP/1.0 is 1000, HTTP/1.1 is 1001, HTTP/2.0 is 2000.
		// Any other protocol string leaves nHttpStatus at the struct's initial value.
		if(req_protocol.equals("HTTP/1.0")){
			requestInfo.nHttpStatus = 1000;
		}else if(req_protocol.equals("HTTP/1.1")){
			requestInfo.nHttpStatus = 1001;	
		}else if(req_protocol.equals("HTTP/2.0")){
			requestInfo.nHttpStatus = 2000;
		}
					
		// The URL length is taken before the URI is cut to 2559 characters below, so it can be
		// larger than the URI buffer holds.
		requestInfo.nUrlLineSize = req_urlsize;
		requestInfo.cMethod = req_method_type;
			
		//Domain Host
		Memory mDomain = new Memory(128);
		// Each text field goes through a Memory block one byte larger than its text limit, so a
		// terminating NUL fits; a 200-character host keeps 127 characters. The limit counts chars,
		// while Memory.setString writes bytes in JNA's native string encoding. getByteArray then
		// copies the whole block into the struct's byte array.
		if (req_domain.length() > 127) {
			req_domain = req_domain.substring(0,127);
		}
		mDomain.setString(0, req_domain);
		requestInfo.szDomain = mDomain.getByteArray(0, 128);
			
		//Remote Ip
		Memory mRemoteIP = new Memory(21);
		// Longer values, such as a full IPv6 address, keep only their first 20 characters.
		if (req_remote_ip.length() > 20) {
			req_remote_ip = req_remote_ip.substring(0,20);
		}
 		mRemoteIP.setString(0, req_remote_ip);
		requestInfo.szRemoteIP = mRemoteIP.getByteArray(0, 21);		

		//Method Type
		Memory mMethod = new Memory(16);
		if (req_method.length() > 15) {
			req_method = req_method.substring(0,15);
		}
		mMethod.setString(0, req_method);
		requestInfo.szMethod = mMethod.getByteArray(0, 16);
		
		//Request URI
		Memory mFixedURI = new Memory(2560);
		if (req_url.length() > 2559) {
			req_url = req_url.substring(0,2559);
		}
		mFixedURI.setString(0, req_url);
		requestInfo.szFixedURI = mFixedURI.getByteArray(0, 2560);
				
		//Request REAL FILE NAME
		Memory mRealFileName = new Memory(1024);					
		// The real file name is always sent empty at this stage.
		mRealFileName.setString(0, "");
		requestInfo.szRealFileName = mRealFileName.getByteArray(0, 1024);				
		
		//Content_Type
		Memory mContentType = new Memory(256);
		// This line is logged whether or not debug mode is on.
		libFilter.LIBFILTER_WriteFilterLogMsg(" >>>>>>>> req_content_type !! <<<<<<<<   "+req_content_type);
		if (req_content_type.length() > 255) {
			req_content_type = req_content_type.substring(0,255);
		}
		mContentType.setString(0, req_content_type);
		requestInfo.szContentType = mContentType.getByteArray(0, 256);
			
		Memory mRequestURI = new Memory(4096);
				
		// Unlike szFixedURI, this field also carries the query string, as in /a.do?x=1. The
		// combined text is capped at 4095 characters.
		String mRequestURIStr = req_query == null ? req_url : req_url + "?" + req_query;
		if (mRequestURIStr.length() > 4095) {
			mRequestURIStr = mRequestURIStr.substring(0,4095);	
		}
		mRequestURI.setString(0, mRequestURIStr);
		requestInfo.szRequestURI =  mRequestURI.getByteArray(0, 4096);					
		// Cookie and query are passed as Java strings and are null when the request has none.
		requestInfo.szCookie = req_cookie;
									
		Memory mReferer = new Memory(1024);
		if (req_referer.length() > 1023) {
			req_referer = req_referer.substring(0,1023);
		}
		//referer 는 전달하지 않고 빈 값으로 세팅
		mReferer.setString(0, "");
		requestInfo.szReferer = mReferer.getByteArray(0, 1024);
			
		// The three redirect buffers are sent empty and read back after the native call, which may
		// fill them with target paths.
		Memory mRedirPg01 = new Memory(256);
		mRedirPg01.setString(0, "");
		requestInfo.szRedirPg01 = mRedirPg01.getByteArray(0, 256);
			
		Memory mRedirPg02 = new Memory(256);
		mRedirPg02.setString(0, "");
		requestInfo.szRedirPg02 = mRedirPg02.getByteArray(0, 256);
			
		Memory mRedirPg03 = new Memory(256);
		mRedirPg03.setString(0, "");
		requestInfo.szRedirPg03 = mRedirPg03.getByteArray(0, 256);
				
		Memory mRedirArgs = new Memory(1024);
		mRedirArgs.setString(0, "");
		requestInfo.szRedirArgs = mRedirArgs.getByteArray(0, 1024);
 		
		requestInfo.szQueryString = req_query;			
 		// Built from the method and URL already truncated above. With no query string the request
 		// line reads "?null". All header lines follow it.
 		requestInfo.szRawHeader = req_method + " " + req_url + "?"+ req_query + " " + req_protocol + "\n" + rawreq_header.toString();

		// pointerSize is the byte step between entries of the StringArray's native pointer table.
		int pointerSize = 0;
		if(osBit.equals("64")){pointerSize = 8;}
		else if(osBit.equals("32")){pointerSize = 4;}
					
		// JNA's StringArray appends one NULL pointer after the strings, so looping up to and
		// including length copies that terminator too. With no headers only the NULL is copied.
		String[] arr_HeaderName = List_HeaderName.toArray(new String[0]);
		StringArray strArr_HeaderName = new StringArray(arr_HeaderName);
		
		for(int num = 0; num <= arr_HeaderName.length; num++){
			requestInfo.szHeaderName[num] = strArr_HeaderName.getPointer(pointerSize * num);
		}
		
		String[] arr_HeaderValue = List_HeaderValue.toArray(new String[0]);
		StringArray strArr_HeaderValue = new StringArray(arr_HeaderValue);							
		
		for(int num = 0; num <= arr_HeaderValue.length; num++){
			requestInfo.szHeaderValue[num] = strArr_HeaderValue.getPointer(pointerSize * num);	
		}
		

		// Pre-processing check on the URI and headers. The return codes are handled the same way
		// here and after every later check: 1, 2 and 5 continue; 3 answers 403; 4 redirects to the
		// szRedirPg03 target or answers 403. A 0 or any unlisted code redirects to the szRedirPg02
		// target, or to the /DfError page when that target is empty.
		int CheckPolicyOnPreProc_rtn = libFilter.LIBFILTER_CheckPolicyOnPreProc(requestInfo);
		
		String err404Str, err500Str, redirectStr;
		int redirectLength = 0;

		// Each target's length is the index of its first NUL, so "/err.jsp" followed by NUL gives
		// 8. A buffer without a NUL, or with a NUL at index 0, yields an empty string. The text is
		// decoded with the platform default charset.
		for (int i = 0; i < requestInfo.szRedirPg01.length; i++) {
		  if (requestInfo.szRedirPg01[i] == '\0') {
		    redirectLength = i;
		    break;
		  }
		}

		if(redirectLength > 0){
			err404Str = new String(requestInfo.szRedirPg01, 0, redirectLength);
		} else {
			err404Str = "";
		}
		
		redirectLength = 0;
		for (int i = 0; i < requestInfo.szRedirPg02.length; i++) {
		  if (requestInfo.szRedirPg02[i] == '\0') {
		    redirectLength = i;
		    break;
		  }
		}
		
		if(redirectLength > 0){					
			err500Str = new String(requestInfo.szRedirPg02, 0, redirectLength);						
		} else {
			err500Str = "";
		}

		redirectLength = 0;
		for (int i = 0; i < requestInfo.szRedirPg03.length; i++) {
		  if (requestInfo.szRedirPg03[i] == '\0') {
		    redirectLength = i;
		    break;
		  }
		}

		if(redirectLength > 0){					
			redirectStr = new String(requestInfo.szRedirPg03, 0, redirectLength);
		} else {
			redirectStr = "";
		}

 
 		// Only results other than 1 are written to the debug log.
 		if(debugMod == true && !Integer.toString(CheckPolicyOnPreProc_rtn).equals("1"))
			libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPreProc): " + CheckPolicyOnPreProc_rtn);					
			
	
		if(CheckPolicyOnPreProc_rtn == 0)
		{
			if(!err500Str.equals(""))
			{
				res.sendRedirect(err500Str);
				return;
			} else {						
				res.sendRedirect(df_errPage);
				return;
			}
		} 
		else if(CheckPolicyOnPreProc_rtn == 1 || CheckPolicyOnPreProc_rtn == 2 || CheckPolicyOnPreProc_rtn == 5) //통과
		{
		} 
		else if(CheckPolicyOnPreProc_rtn == 3) //차단
		{
			// When the response is already committed, or sendError throws, there is no return, and
			// processing continues as if the check had passed.
			if(!res.isCommitted()){
				try 
				{
					res.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}catch (Exception e) { 
						}
			}
 		}
		else if(CheckPolicyOnPreProc_rtn == 4) //SHOW_REDIRECT_PAGE
		{
			// A committed response here likewise falls through and continues as a pass.
			if(!res.isCommitted())
			{
				if(!redirectStr.equals("")){
					res.sendRedirect(redirectStr);
					return;
				}else{
					res.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			}
		}
		else
		{
			if(!err500Str.equals(""))
			{
				res.sendRedirect(err500Str);
				return;
			} else {						
				res.sendRedirect(df_errPage);
				return;
			}
		}
		
		// postInfo is shared by the pre-post and post-data calls, so both checks see the same body
		// data and size.
		int reqBodysize = 0;
		String reqBody = "";

		//==================================
		PostInfo.ByReference  postInfo = new PostInfo.ByReference();
		//==================================
		DfHttpServletRequestWrapper2_jakarta reqWrapper = null;
		MultiReadHttpServletRequest_jakarta multireqWrapper = null;
		UrlencodedWrapper_jakarta urlreqWrapper = null;
		
		// This comparison is case-sensitive, so only an upper-case POST gets body checks.
		if(req_method.equals("POST")){
			
			if (req_content_type.toLowerCase().contains("multipart")) {

			 	// The multipart wrapper is created before the body is read and is the request
			 	// object passed down the chain afterwards.
			 	multireqWrapper = new MultiReadHttpServletRequest_jakarta((HttpServletRequest) request);

				byte[] reqBodyarr = null;
				
				//resolver = 1 : Spring MultipartResolver 사용
				if (m_resolverType.equals("1")) {
				
					// Resolver mode 1 rebuilds multipart-style text from the container's parsed
					// parts instead of the raw stream.
					Collection<Part> parts = multireqWrapper.getParts();
 
					String jnistr = "";
					boolean filearea = true;

					for (Part part : parts) {
						
						// A boundary line goes before a part only when the previous part was not a
						// file part. After a file part, the next part's headers follow without
						// their own boundary line.
						if(filearea == true){						
							jnistr += "--" + req_boundary + "\n";
						}
						
						Collection<String> headerNames = part.getHeaderNames();						
						// For each header of a part, a "name:value" line plus a blank line is
						// appended, and the part content is read again. Its text is added only for
						// non-file parts. For example, field q with one header and content abc
						// adds "--B\ncontent-disposition:form-data; name=\"q\"\n\nabc\n".
						for (String headerName : headerNames) {
							String headerValue = part.getHeader(headerName);							
							jnistr += headerName + ":" + headerValue + "\n\n";	

							InputStream inputStream = part.getInputStream();
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
							StringBuilder builder = new StringBuilder();						
							String line; 
							
							//50mb 이상 파일은 내용을 읽지 않음
 							if(part.getSize() < 50000000) {								
 								try{
 									while ((line = bufferedReader.readLine()) != null) {																								
 										builder.append(line);
 										builder.append('\n');
 									}
								}catch(IOException e){									
								}
 							}
							bufferedReader.close();
							
							if(part.getSubmittedFileName() != null){								
								filearea = false;
							} else {								
								jnistr += builder.toString();
								filearea = true;
							}							
						}
					}
				 	
					// The closing boundary line, for example "--B--\n".
					jnistr += "--" + req_boundary + "--\n";
	    	    		
					// Encoded with the platform default charset; this byte length is the size sent
					// to native code.
					reqBodyarr = jnistr.getBytes();
					reqBodysize = reqBodyarr.length;
  					
 					// An empty body gives a null data pointer; otherwise the bytes are copied into
 					// native memory.
 					if(reqBodyarr.length == 0) {
						postInfo.pPostData = null;
					}else{
						Pointer ptr = new Memory(reqBodyarr.length);
						ptr.write(0, reqBodyarr, 0, reqBodyarr.length);
						postInfo.pPostData = ptr;
						ptr.clear(0);
					}
   					reqBody = new String(reqBodyarr); 
					
					if (debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" boundary: " + req_boundary);
					}

 					postInfo.nStartSec = 0;
					postInfo.nStartUSec = 0;
					postInfo.nPostAttackCheck = 0;					
					postInfo.nCurRecvLen = 0;
					// cContentType codes used in this file: 1 multipart, 3 urlencoded, 5 other or
					// JSON content, 0 for a POST with no content type.
					postInfo.cContentType = 1;
					
					if (req_content_length != null){	
						// The content size comes from the header, not from the rebuilt body. A
						// non-numeric value, or one above Integer.MAX_VALUE, throws
						// NumberFormatException out of doFilter.
						postInfo.nContentSize = Integer.parseInt(req_content_length);
					}else{	
						postInfo.nContentSize = 0;
					}

					Memory mBoundary = new Memory(256);
					mBoundary.setString(0, req_boundary);
 					postInfo.szBoundary = mBoundary.getByteArray(0, 256);
 					postInfo.nBoundarySize = req_boundary.length();							
					postInfo.nPostDataSize =  reqBodysize;
					
					PostFormData postData = new PostFormData();
					postInfo.FormData = postData;
	
 					// First of the two body checks. It must return a pass code before the
 					// post-data check runs.
 					int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
					
					if(debugMod == true && !Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))
						libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);					
			
					if(CheckPolicyOnPrePost_rtn == 0)
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					} 
					else if(CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2 || CheckPolicyOnPrePost_rtn == 5) //통과
					{
					} 
					else if(CheckPolicyOnPrePost_rtn == 3) //차단
					{
						if(!res.isCommitted()){
							try 
							{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}catch (Exception e) { 
									}
						}
					}
					else if(CheckPolicyOnPrePost_rtn == 4) //SHOW_REDIRECT_PAGE
					{
						if(!res.isCommitted())
						{
							if(!redirectStr.equals("")){
								res.sendRedirect(redirectStr);
								return;
							}else{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}
						}
					}
					else
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					}
					
					// Second body check, run on the same requestInfo and postInfo.
					int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
				
					if(debugMod == true && !Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))
						libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);					
					
					if(CheckPolicyOnPostData_rtn == 0)
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					} 
					else if(CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2 || CheckPolicyOnPostData_rtn == 5) //통과
					{
					} 
					else if(CheckPolicyOnPostData_rtn == 3) //차단
					{
						if(!res.isCommitted()){
							try 
							{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}catch (Exception e) { 
									}
						}
					}
					else if(CheckPolicyOnPostData_rtn == 4) //SHOW_REDIRECT_PAGE
					{
						if(!res.isCommitted())
						{
							if(!redirectStr.equals("")){
								res.sendRedirect(redirectStr);
								return;
							}else{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}
						}
					}
					else
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					}
					
				} 
				else   //resolver = 0 일 경우 
				{		 					

					 // Bodies whose Content-Length is 150,000,000 bytes or more skip every body
					 // check and go down the chain inside the multipart wrapper.
					 if (Integer.parseInt(req_content_length) >= 150000000 ) {
					    	
						if(debugMod == true){
							libFilter.LIBFILTER_WriteFilterLogMsg(" >>>>>>>> File size is too large !! <<<<<<<<");
						}	
		
						filterChain.doFilter(multireqWrapper, res);
						return;
					}

					// The whole body is read as characters through the wrapper's reader, then
					// turned into bytes by commons-io using the platform default charset.
					reqBodyarr = IOUtils.toByteArray (multireqWrapper.getReader());
					reqBodysize = reqBodyarr.length;

					if(reqBodyarr.length == 0) {
						postInfo.pPostData = null;
					}else{
						Pointer ptr = new Memory(reqBodyarr.length);
						ptr.write(0, reqBodyarr, 0, reqBodyarr.length);
						postInfo.pPostData = ptr;
						ptr.clear(0);
					}
   
					reqBody = new String(reqBodyarr);
					
					if (debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" boundary: " + req_boundary);
					}
					
					if (debugMod == true) {
						// In debug mode the full multipart body is written to the log.
						libFilter.LIBFILTER_WriteFilterLogMsg(" reqBody: " + reqBody);
					}
 				
					postInfo.nStartSec = 0;
					postInfo.nStartUSec = 0;
					postInfo.nPostAttackCheck = 0;					
					postInfo.nCurRecvLen = 0;
					postInfo.cContentType = 1;
					
					if (req_content_length != null){	
						postInfo.nContentSize = Integer.parseInt(req_content_length);
					}else{	
						postInfo.nContentSize = 0;
					}

					Memory mBoundary = new Memory(256);
					mBoundary.setString(0, req_boundary);
 					postInfo.szBoundary = mBoundary.getByteArray(0, 256);
 					postInfo.nBoundarySize = req_boundary.length();							
					postInfo.nPostDataSize =  reqBodysize;
					
					PostFormData postData = new PostFormData();
					postInfo.FormData = postData;

					int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);

					if(debugMod == true && !Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))
						libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);					
			
					if(CheckPolicyOnPrePost_rtn == 0)
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					} 
					else if(CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2 || CheckPolicyOnPrePost_rtn == 5) //통과
					{
					} 
					else if(CheckPolicyOnPrePost_rtn == 3) //차단
					{
						if(!res.isCommitted()){
							try 
							{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}catch (Exception e) { 
									}
						}
					}
					else if(CheckPolicyOnPrePost_rtn == 4) //SHOW_REDIRECT_PAGE
					{
						if(!res.isCommitted())
						{
							if(!redirectStr.equals("")){
								res.sendRedirect(redirectStr);
								return;
							}else{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}
						}
					}
					else
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					}
					
					int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
				
					if(debugMod == true && !Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))
						libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);					
					
					if(CheckPolicyOnPostData_rtn == 0)
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					} 
					else if(CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2 || CheckPolicyOnPostData_rtn == 5) //통과
					{
					} 
					else if(CheckPolicyOnPostData_rtn == 3) //차단
					{
						if(!res.isCommitted()){
							try 
							{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}catch (Exception e) { 
									}
						}
					}
					else if(CheckPolicyOnPostData_rtn == 4) //SHOW_REDIRECT_PAGE
					{
						if(!res.isCommitted())
						{
							if(!redirectStr.equals("")){
								res.sendRedirect(redirectStr);
								return;
							}else{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}
						}
					}
					else
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					}
                                }
			} 
			else //not multi(json or urlencode etc..)
			{
				// Urlencoded bodies are checked as their parsed parameters rather than as raw
				// bytes.
				if (req_content_type.toLowerCase().contains("urlencoded")) {
					
					urlreqWrapper = new UrlencodedWrapper_jakarta(req);
					// Parameters are decoded with the configured encoding. Each entry becomes
					// key=value& in map iteration order, so a=1 and b=2 give "a=1&b=2&". A value
					// that is not a String throws ClassCastException.
					Map map = urlreqWrapper.getOrgParameterMap_df(encoding);
					
					//map to String
					Iterator it = map.entrySet().iterator();
					StringBuffer sb = new StringBuffer();
					
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						
						Object key = entry.getKey();
						String value = (String) entry.getValue();

						sb.append(key);
						sb.append("=");
						sb.append(value);
						sb.append("&");
					}
					
					reqBody = sb.toString();
					
					if (debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" ## urlencoded str:::  " + reqBody);
					}
					
					///////////////////////////////////////////////////////////////////////
					///////////////////////////////////////////////////////////////////////
					
                                        //한글은 3byte, 그 외 문자는 2byte 로 계산
                                        int checkSize = 0;                                                                                       
                                        // Size estimate: 3 bytes for each char at or above U+0800
                                        // and 2 for every other char, which is never less than the
                                        // UTF-8 length. "a=한&" counts 2+2+3+2 = 9, and 10 bytes
                                        // are allocated.
                                        for (int i=0;i<sb.toString().length();i++) {
                                                if (sb.toString().charAt(i) >= 0x0800) { //UTF-8 로 3바이트
                                                        checkSize += 3;
                                                }else{
                                                        checkSize += 2;
                                                }
                                        }
                                                                                                 
                                        reqBodysize = checkSize;
					
											
                                        // The extra byte holds the NUL that setString appends
                                        // after the text.
                                        Pointer ptr = new Memory(reqBodysize+ 1);
                                        postInfo.pPostData = ptr;
                                        ptr.clear(0);
                                        ptr.setString(0, reqBody);                                      
                                        
                                        postInfo.cContentType = 3;
                                        postInfo.nStartSec = 0;
                                        postInfo.nStartUSec = 0;
                                        postInfo.nPostAttackCheck = 0;
                                        postInfo.nCurRecvLen = 0;
                                        
                                        if (req_content_length != null) {       
                                                 postInfo.nContentSize = Integer.parseInt(req_content_length); 
                                        } else     
                                                 postInfo.nContentSize = 0; 

                                         Memory mBoundary = new Memory(256);     
                                         mBoundary.setString(0, req_boundary);
                                         postInfo.szBoundary = mBoundary.getByteArray(0, 256);
                                         postInfo.nBoundarySize = req_boundary.length(); 
                                         postInfo.nPostDataSize = reqBodysize; 

				         PostFormData postData = new PostFormData();
                                         postInfo.FormData = postData;
											
                				        int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
                						if(debugMod == true && !Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))
                							libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);					

                						if(CheckPolicyOnPrePost_rtn == 0)
										{
											if(!err500Str.equals(""))
											{
												res.sendRedirect(err500Str);
												return;
											} else {						
												res.sendRedirect(df_errPage);
												return;
											}
										} 
                						else if(CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2 || CheckPolicyOnPrePost_rtn == 5) //통과
                						{
                						} 
                						else if(CheckPolicyOnPrePost_rtn == 3) //차단
                						{
                							if(!res.isCommitted()){
                								try 
                								{
                									res.sendError(HttpServletResponse.SC_FORBIDDEN);
                									return;
                								}catch (Exception e) { 
                										}
                							}
                						}
                						else if(CheckPolicyOnPrePost_rtn == 4) //SHOW_REDIRECT_PAGE
                						{
                							if(!res.isCommitted())
                							{
                								if(!redirectStr.equals("")){
                									res.sendRedirect(redirectStr);
                									return;
                								}else{
                									res.sendError(HttpServletResponse.SC_FORBIDDEN);
                									return;
                								}
                							}
                						}
                						else
										{
											if(!err500Str.equals(""))
											{
												res.sendRedirect(err500Str);
												return;
											} else {						
												res.sendRedirect(df_errPage);
												return;
											}
										}
										

                					int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
                					if(debugMod == true && !Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))
                						libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);					

                					if(CheckPolicyOnPostData_rtn == 0)
									{
										if(!err500Str.equals(""))
										{
											res.sendRedirect(err500Str);
											return;
										} else {						
											res.sendRedirect(df_errPage);
											return;
										}
									} 
                					else if(CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2 || CheckPolicyOnPostData_rtn == 5) //통과
                					{
                					} 
                					else if(CheckPolicyOnPostData_rtn == 3) //차단
                					{
                						if(!res.isCommitted()){
                							try 
                							{
                								res.sendError(HttpServletResponse.SC_FORBIDDEN);
                								return;
                							}catch (Exception e) { 
                									}
                						}
                					}
                					else if(CheckPolicyOnPostData_rtn == 4) //SHOW_REDIRECT_PAGE
                					{	
                						if(!res.isCommitted())
                						{
                							if(!redirectStr.equals("")){
                								res.sendRedirect(redirectStr);
                								return;
                							}else{
                								res.sendError(HttpServletResponse.SC_FORBIDDEN);
                								return;
                							}
                						}
                					}
                					else
									{
										if(!err500Str.equals(""))
										{
											res.sendRedirect(err500Str);
											return;
										} else {						
											res.sendRedirect(df_errPage);
											return;
										}
									}
 					
					///////////////////////////////////////////////////////////////////////
					///////////////////////////////////////////////////////////////////////
					

				} else { //json 처리
					// Any POST body that is neither multipart nor urlencoded, JSON included, is
					// read through this wrapper using the second configured encoding.
					reqWrapper = new DfHttpServletRequestWrapper2_jakarta((HttpServletRequest) req,DfGlobalStored.getInstance().getEncoding2());
					
					String deStr = reqWrapper.getBody();

					if (debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(POST, deStr:"+ori_encoding+") :: " + deStr);
					}

					if(deStr != null && !deStr.equals("")){
						try{

							// % 인코딩처리
							deStr = deStr.replace("%", "%25");

							// Escaping every '%' as %25 lets literal percent signs survive
							// URLDecoder, which still turns '+' into a space. a%b+c becomes
							// a%25b+c and decodes to "a%b c".
							reqBody = URLDecoder.decode(deStr, ori_encoding);
						}catch(UnsupportedEncodingException e){
							e.printStackTrace();
							// This fallback decode can itself throw UnsupportedEncodingException,
							// an IOException, which then leaves doFilter.
							reqBody = URLDecoder.decode(deStr, encoding); //요청의 charset 을 모르면 설정된 인코딩으로
						}
					}else{
						reqBody = "";
					}
					
					if (debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(POST, "+ori_encoding+") :: " + reqBody);
					}
					
					///////////////////////////////////////////////////////////////////////////////////////////					
					
					
					int checkSize = 0;													
                                        // Same byte estimate as in the urlencoded branch.
                                        for (int i=0;i<reqBody.length();i++) {
                                                if (reqBody.charAt(i) >= 0x0800) { //UTF-8 로 3바이트
                                                        checkSize += 3;
                                                }else{
                                                        checkSize += 2;
                                                }
                                        }
 					
					if (debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(POST, reqBodysize:"+reqBodysize+") :: ");
					}

					if (debugMod == true) {
						// Parses Content-Length only for this log line, so a non-numeric header
						// throws here when debug mode is on.
						libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(POST,  Integer.parseInt(req_content_length):"+Integer.parseInt(req_content_length)+") :: ");
					}
                         			
					reqBodysize = checkSize;
													
					Pointer ptr = new Memory(reqBodysize+ 1); 
					postInfo.pPostData = ptr;
					ptr.clear(0);
					ptr.setString(0, reqBody); 
											
					// An empty content type is sent as code 0, any other as code 5.
					if(req_content_type.equals("")) {
						postInfo.cContentType = 0;
					} else {
						postInfo.cContentType = 5;
					}
					
                    postInfo.nStartSec = 0;
					postInfo.nStartUSec = 0;
					postInfo.nPostAttackCheck = 0;
					postInfo.nCurRecvLen = 0;
					
					if (req_content_length != null){	
						postInfo.nContentSize = Integer.parseInt(req_content_length);
					}else{
						postInfo.nContentSize = 0;
					}

					Memory mBoundary = new Memory(256);
					mBoundary.setString(0, req_boundary);
					postInfo.szBoundary = mBoundary.getByteArray(0, 256);							
					postInfo.nBoundarySize = req_boundary.length();							
					postInfo.nPostDataSize =  reqBodysize;

					PostFormData postData = new PostFormData();
					postInfo.FormData = postData;
								
					int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
								
					if(debugMod == true && !Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))
						libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);					
			
					if(CheckPolicyOnPrePost_rtn == 0)
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					} 
					else if(CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2 || CheckPolicyOnPrePost_rtn == 5) //통과
					{
					} 
					else if(CheckPolicyOnPrePost_rtn == 3) //차단
					{
						if(!res.isCommitted()){
							try 
							{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}catch (Exception e) { 
									}
						}
					}
					else if(CheckPolicyOnPrePost_rtn == 4) //SHOW_REDIRECT_PAGE
					{
						if(!res.isCommitted())
						{
							if(!redirectStr.equals("")){
								res.sendRedirect(redirectStr);
								return;
							}else{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}
						}
					}
					else
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					}
					
					int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
				
					if(debugMod == true && !Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))
						libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);					
					
					if(CheckPolicyOnPostData_rtn == 0)
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					} 
					else if(CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2 || CheckPolicyOnPostData_rtn == 5) //통과
					{
					} 
					else if(CheckPolicyOnPostData_rtn == 3) //차단
					{
						if(!res.isCommitted()){
							try 
							{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}catch (Exception e) { 
									}
						}
					}
					else if(CheckPolicyOnPostData_rtn == 4) //SHOW_REDIRECT_PAGE
					{
						if(!res.isCommitted())
						{
							if(!redirectStr.equals("")){
								res.sendRedirect(redirectStr);
								return;
							}else{
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							}
						}
					}
					else
					{
						if(!err500Str.equals(""))
						{
							res.sendRedirect(err500Str);
							return;
						} else {						
							res.sendRedirect(df_errPage);
							return;
						}
					}
					
					///////////////////////////////////////////////////////////////////////////////////////////
				}
			}
		}
		else if(req_method.equals("GET")){

			//json 처리
			if (req_content_type.toLowerCase().contains("json")) {
			
				// A GET body is inspected only when the content type mentions json; other GETs
				// continue after the pre-processing check alone.
				reqWrapper = new DfHttpServletRequestWrapper2_jakarta((HttpServletRequest) req,DfGlobalStored.getInstance().getEncoding2());
			
				String deStr = reqWrapper.getBody();
			
				if(deStr != null && !deStr.equals("")){
					try{

						// % 인코딩처리
						deStr = deStr.replace("%", "%25");
						reqBody = URLDecoder.decode(deStr, ori_encoding);
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
						reqBody = URLDecoder.decode(deStr, encoding); //요청의 charset 을 모르면 설정된 인코딩으로
					}
				}else{
					reqBody = "";
				}
				
				if (debugMod == true) {
					libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(GET, "+ori_encoding+") :: " + reqBody);
				}
				
				///////////////////////////////////////////////////////////////////////////////////////////					
				
				
				int checkSize = 0;													
                                        for (int i=0;i<reqBody.length();i++) {
                                                if (reqBody.charAt(i) >= 0x0800) { //UTF-8 로 3바이트
                                                        checkSize += 3;
                                                }else{
                                                        checkSize += 2;
                                                }
                                        }
                                 			
				reqBodysize = checkSize;
				
				Pointer ptr = new Memory(reqBodysize+ 1); 
				
				postInfo.pPostData = ptr;
				ptr.clear(0);
				ptr.setString(0, reqBody); 

				// Always code 5 here, since this branch requires a JSON content type.
				postInfo.cContentType = 5;
				postInfo.nStartSec = 0;
				postInfo.nStartUSec = 0;
				postInfo.nPostAttackCheck = 0;
				postInfo.nCurRecvLen = 0;
				
				if (req_content_length != null){	
					postInfo.nContentSize = Integer.parseInt(req_content_length);
				}else{
					postInfo.nContentSize = 0;
				}

				Memory mBoundary = new Memory(256);
				mBoundary.setString(0, req_boundary);
				postInfo.szBoundary = mBoundary.getByteArray(0, 256);							
				postInfo.nBoundarySize = req_boundary.length();							
				postInfo.nPostDataSize =  reqBodysize;

				PostFormData postData = new PostFormData();
				postInfo.FormData = postData;
							
				int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
        			
				if(debugMod == true && !Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))
        				libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);					

				if(CheckPolicyOnPrePost_rtn == 0)
        			{
					if(!err500Str.equals(""))
					{
						res.sendRedirect(err500Str);
						return;
					} else {						
						res.sendRedirect(df_errPage);
						return;
					}
        			} 
        			else if(CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2 || CheckPolicyOnPrePost_rtn == 5) //통과
        			{
        			} 
        			else if(CheckPolicyOnPrePost_rtn == 3) //차단
        			{
        				if(!res.isCommitted()){
        					try 
        					{
        						res.sendError(HttpServletResponse.SC_FORBIDDEN);
        						return;
        					}catch (Exception e) { 
        							}
        				}
        			}
        			else if(CheckPolicyOnPrePost_rtn == 4) //SHOW_REDIRECT_PAGE
        			{
        				if(!res.isCommitted())
        				{
        					if(!redirectStr.equals("")){
        						res.sendRedirect(redirectStr);
        						return;
        					}else{
        						res.sendError(HttpServletResponse.SC_FORBIDDEN);
        						return;
        					}
        				}
        			}
        			else
        			{
					if(!err500Str.equals(""))
					{
						res.sendRedirect(err500Str);
						return;
					} else {						
						res.sendRedirect(df_errPage);
						return;
					}
        			}


				int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
			
				if(debugMod == true && !Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))
        				libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);					

				if(CheckPolicyOnPostData_rtn == 0)
        			{
					if(!err500Str.equals(""))
					{
						res.sendRedirect(err500Str);
						return;
					} else {						
						res.sendRedirect(df_errPage);
						return;
					}
        			} 
        			else if(CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2 || CheckPolicyOnPostData_rtn == 5) //통과
        			{
        			} 
        			else if(CheckPolicyOnPostData_rtn == 3) //차단
        			{
        				if(!res.isCommitted()){
        					try 
        					{
        						res.sendError(HttpServletResponse.SC_FORBIDDEN);
        						return;
        					}catch (Exception e) { 
        							}
        				}
        			}
        			else if(CheckPolicyOnPostData_rtn == 4) //SHOW_REDIRECT_PAGE
        			{
        				if(!res.isCommitted())
        				{
        					if(!redirectStr.equals("")){
        						res.sendRedirect(redirectStr);
        						return;
        					}else{
        						res.sendError(HttpServletResponse.SC_FORBIDDEN);
        						return;
        					}
        				}
        			}
        			else
        			{
					if(!err500Str.equals(""))
					{
						res.sendRedirect(err500Str);
						return;
					} else {						
						res.sendRedirect(df_errPage);
						return;
					}
        			}

				///////////////////////////////////////////////////////////////////////////////////////////
			}
		}else{
			
			// Methods other than GET and POST, such as HEAD, PUT, DELETE and OPTIONS, get only the
			// pre-processing check. This message also goes to standard output every time.
			if(debugMod == true) {
				libFilter.LIBFILTER_WriteFilterLogMsg("not supported method ["+req_method+"]");
			}
			
			System.out.println("not supported method ["+req_method+"]");
		}
		
 		//이 필터에는 response 정책이 없으므로 use_resplcy 값과 관계없이 요청을 다음으로 넘긴다
 		{

			// Dispatch section: the object passed on for each case is the wrapper created in the
			// matching branch above, so the chain receives the same object whose body was
			// inspected.
			if(debugMod == true) {
				libFilter.LIBFILTER_WriteFilterLogMsg(" use_resplcy == " + use_resplcy);				
			}
 
			if(req_method.equals("POST")){
				if(debugMod == true) {
		    		libFilter.LIBFILTER_WriteFilterLogMsg(" POST");		    		
		    	}
				if (req_content_type.toLowerCase().contains("multipart")) {
					if(debugMod == true) {
			    	    libFilter.LIBFILTER_WriteFilterLogMsg(" POST | multipart");			    	    
			    	}
					if (m_resolverType.equals("1"))
					{ // resolver = 1
						if(debugMod == true) {
				    		libFilter.LIBFILTER_WriteFilterLogMsg(" POST | multipart | resolver = 1");		    		
				    	}
						
						filterChain.doFilter(multireqWrapper, res);											
					}
					else 
					{
						// Both size branches pass the same wrapper and differ only in their debug
						// message.
						if (Integer.parseInt(req_content_length) < 150000000 ) 
						{
							// resolver = 0, content-length < 150000000
							if(debugMod == true) {
					    	    libFilter.LIBFILTER_WriteFilterLogMsg(" POST | multipart | resolver = 0, < 150000 ");				    	    
					    	}
					
							filterChain.doFilter(multireqWrapper, res);
						}
						else
						{
							// resolver = 0, content-length >= 150000000
							if(debugMod == true) {
					    	    libFilter.LIBFILTER_WriteFilterLogMsg(" POST | multipart | resolver = 0, > 150000 ");
					    	}
				
							filterChain.doFilter(multireqWrapper, res);					
						}
  					}
				} 
				else if (req_content_type.toLowerCase().contains("urlencoded")) {
					
					if(debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" POST | urlencoded ");								
					}
					
					// urlreqWrapper was created by the urlencoded branch above, which runs for
					// every request reaching this point.
					filterChain.doFilter(urlreqWrapper, res);
					
				} else {

					if(debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" POST | json ");				
					}

					// reqWrapper was created by the POST branch for content that is neither
					// multipart nor urlencoded.
					filterChain.doFilter(reqWrapper, res);
				}
		    } else if(req_method.equals("GET")){
				if (req_content_type.toLowerCase().contains("json")) {

					if(debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" GET | json ");			
					}

					filterChain.doFilter(reqWrapper, res);
					
				} else {
					
					if(debugMod == true) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" GET | xxx ");					
					}
					
					// Non-JSON GETs never had their body read, so the original request goes on.
					filterChain.doFilter(req, res);
				}
			} else {
				if(debugMod == true) {
					libFilter.LIBFILTER_WriteFilterLogMsg("not supported method ["+req_method+"]");
				}
			
				if(debugMod == true) {
					libFilter.LIBFILTER_WriteFilterLogMsg(" not supported method ["+req_method+"]");
				}				
				
				// Methods other than an upper-case GET or POST are passed on unwrapped.
				filterChain.doFilter(req, res); 
			}
		}
		
		if (debugMod == true) {
			libFilter.LIBFILTER_WriteFilterLogMsg(" END");
		}
		
	}
        
	
	/**
	 * Nothing is released here; the native handle came from the loader's shared instance.
	 */
	@Override
	public void destroy() {
	}
	
	/**
	 * Resets the run, bypass, control and debug flags to 0, hands the native default-property call
	 * a 120-byte buffer of three 40-byte slots, and on return code 1 turns each slot into text.
	 * Each entry starts as null and has one char appended per positive byte, so the concatenation
	 * is prefixed with "null". A slot holding X-Forwarded-For gives "nullX-Forwarded-For", and a
	 * slot with no positive bytes stays null. Any other return code leaves all three null.
	 */
	public String[] checkAgentProperties(LibFilterI libFilter, ExportPropertyStruct.ByReference exportProperty)
	{
		exportProperty.setnIsRun(0);
		exportProperty.setnBypass(0);
		exportProperty.setnControlFlag(0);
		exportProperty.setnIsDebug(0);
		
		String[] realIpList = new String[3];
		
		byte[] realIpBytes = new byte[ 3 * 40 ];	
		for(int i=0; i<40; i++) {
			realIpBytes[i] = 0;	
		}			
			
		for(int t=40; t<80; t++) {
			realIpBytes[t] = 0;
		}			

		for(int t=80; t<120; t++) {
			realIpBytes[t] = 0;
		}			

		exportProperty.setSzRealIP(realIpBytes);
		
		int property_rtn = libFilter.LIBFILTER_GetDefaultProperty(exportProperty);
		
		if(property_rtn == 1)
		{
			for(int i=0; i<40; i++)
			{
			       // Zero bytes and negative ones (byte values of 128 and above, which Java bytes
			       // store as negative) are skipped rather than ending the text.
			       if(exportProperty.szRealIP[i] > 0)	
			       	realIpList[0] =  realIpList[0]+(char)exportProperty.szRealIP[i];
			}
			
			for(int i=40; i<80; i++)
			{
			       if(exportProperty.szRealIP[i] > 0)	
			          realIpList[1] =  realIpList[1]+(char)exportProperty.szRealIP[i];
			}
			
			for(int i=80; i<120; i++)
			{
			       if(exportProperty.szRealIP[i] > 0)	
			          realIpList[2] =  realIpList[2]+(char)exportProperty.szRealIP[i];
		        
			}

			// Both outcomes return the same array; only its contents differ.
			return realIpList;
		} else {
			return realIpList; 
		}

	}
		
	          

}
