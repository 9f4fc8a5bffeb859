/*
 * Inspects each incoming HTTP request by copying its details into JNA structures and asking a
 * native policy library for a verdict, then passes, blocks, redirects or rewrites the exchange
 * based on that verdict. On every request the filter first reloads the config file into the shared
 * DfGlobalStored singleton if the file has changed. It then sets CORS headers and skips requests
 * whose extension is excluded. Next it builds a RequestInfoStruct for a pre-processing check and,
 * for POST bodies and JSON GET bodies, fills a PostInfo for two further body checks. Finally it
 * either forwards to the chain or, when the response policy is on, captures the response and runs
 * response-side checks before writing it. The instance fields configFilePath, osName, osBit and
 * wasType are written during requests and shared by every thread that runs this filter.
 */
package com.df.filter;

import com.df.net.DfHttpServletRequestWrapper2;
import com.df.net.DfResponseWrapper;
import com.df.net.MultiReadHttpServletRequest;
import com.df.net.UrlencodedWrapper;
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

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("unchecked")
public class DfFilter implements Filter {
	/**
	 * Empty until the first request, which sets it to a fixed Windows or Linux config path; the
	 * path is never changed after that.
	 */
	String configFilePath = "";
	/**
	 * Set alongside configFilePath to "win" or "linux"; nothing in this class reads it afterwards.
	 */
	String osName = "";
	/**
	 * Overwritten on every request from the JVM's sun.arch.data.model property; it picks the 8- or
	 * 4-byte pointer stride for the header pointer arrays.
	 */
	String osBit = "64";
	/**
	 * Upper-cased value of the config file's wastype line; "WEBSPHERE" selects the
	 * response-writing branch that skips the isCommitted check.
	 */
	String wasType = "";

	//DF DLL -> JNA-CALL
	LibFilterI libFilter;
		
	/**
	 * Prints every JVM system property to standard output, then obtains the JNA binding to the
	 * native filter library that all later checks go through.
	 */
	public void init(FilterConfig config) throws ServletException {
		System.out.println("###### DeepFinder init-infos(ver. 2021-07-08) ######");
        Properties p = System.getProperties();
        Enumeration<?> e = p.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String val = p.getProperty(key);
            System.out.println("  ##  " + key + " = " + val);
        }
		libFilter =   NativeLoader.getInstance();
	}
	


	
	/**
	 * Runs once per request. The order is: reload config if changed, add CORS headers, skip
	 * excluded URIs, collect headers and the client IP, run the native pre-processing check, run
	 * the body checks for POST and JSON GET, then forward. Each native check returns a verdict
	 * code, and the same code table is handled at every call site: block, pass, forbid, redirect,
	 * continue, or error. A verdict can end the request early, either with a redirect or with a
	 * 403.
	 */
	@SuppressWarnings("rawtypes")
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {
		
		
		// 요청마다의 값: 여러 요청이 함께 들어와도 서로 덮어쓰지 않도록 지역 변수로 둔다
		String encoding = DfGlobalStored.getInstance().getEncoding();
		// Secondary charset; it is passed to DfHttpServletRequestWrapper2 when JSON or other
		// non-form bodies are read.
		String encoding2 = DfGlobalStored.getInstance().getEncoding2();
		// Captured before the config is reloaded, so a debug change in the file only takes effect
		// from the next request onward.
		boolean debugMod =  DfGlobalStored.getInstance().isDebugMod();
		String res_type =  DfGlobalStored.getInstance().getR_type();
		String use_resplcy = DfGlobalStored.getInstance().getResplcyYn();
		String m_resolverType = DfGlobalStored.getInstance().getSpring_m_resolve_type();
		
		// Only the shared store gets the default "0" here. The local res_type is set from the
		// config file only when that file is re-read.
		if(res_type==null || res_type.equals("")) {
			DfGlobalStored.getInstance().setR_type("0");
		}
		
		if(use_resplcy==null || use_resplcy.equals("")) {
			DfGlobalStored.getInstance().setResplcyYn("0");
			use_resplcy = "0";
		}
		
		if(m_resolverType==null || m_resolverType.equals("")) {
			DfGlobalStored.getInstance().setSpring_m_resolve_type("0");
			m_resolverType = "0";
		}
	
		// Falls back to utf-8 when nothing is configured, and saves that choice so later requests
		// see it.
		if(encoding==null || encoding.equals("")) {
			encoding="utf-8";
			DfGlobalStored.getInstance().setEncoding(encoding);
		}
		if(encoding2==null) {
			encoding2="";
			DfGlobalStored.getInstance().setEncoding2("");
		}
		
		// Chooses the path once, by whether os.name starts with "window" in any letter case; every
		// other OS uses the /usr/local path.
		if(configFilePath.equals("")) {
			String win = "window";
			if(System.getProperty("os.name").toLowerCase().startsWith(win)) {
				configFilePath = "C:\\DeepFinder\\conf\\config.xml";
				osName = "win";
			} else {
				configFilePath = "/usr/local/deepfinder/conf/config.xml";
				osName = "linux";
			}
		}
		// Typically "64" or "32". Any other value leaves pointerSize at 0 further down.
		osBit = System.getProperty("sun.arch.data.model");
		
		
		FileCheckUtil fcu = new FileCheckUtil();
		boolean isModified=fcu.modifyDateChk(configFilePath);
		//config파일을 수정할 경우에만 load함
		
		boolean r_type_flg = true;
		// 변경이있을때만 설정 값을 readlib의 값에 설정해준다.
		if (isModified) {
			// Parses the file line by line, matching keys as substrings. A value is the text after
			// the first '=' with double quotes removed and trimmed, so each matched line must
			// contain an '='.
			String s;
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(configFilePath));
				while (true) {
				   if (((s = in.readLine()) == null))
				      break;
				   // read_config_xml 변수 설정...
					if (s.toLowerCase().contains("wastype")) {
						// Example: wastype = "websphere" gives WEBSPHERE.
						wasType = s.split("=")[1].replace("\"", "").trim().toUpperCase();
					}
					// Any line containing "debug" turns debug on if a '1' appears anywhere on that
					// line; otherwise it turns debug off.
					if (s.contains("debug")) {
						if (s.contains("1")) {
							DfGlobalStored.getInstance().setDebugMod(true);
						} else {
							DfGlobalStored.getInstance().setDebugMod(false);
						}
					}
					// The extra check is needed because "filter_encoding" is also a substring of
					// "filter_encoding2". Without it, the secondary key would overwrite the
					// primary encoding.
					if (s.contains("filter_encoding") && !s.contains("filter_encoding2")) {
						if (!encoding.toLowerCase().equals(s.split("=")[1].replace("\"", "").trim().toLowerCase())) {
							encoding = s.split("=")[1].replace("\"", "").trim();
							DfGlobalStored.getInstance().setEncoding(encoding);
						}
					}
					if (s.contains("filter_encoding2")) {
						if (!encoding2.toLowerCase().equals(s.split("=")[1].replace("\"", "").trim().toLowerCase())) {
							encoding2 = s.split("=")[1].replace("\"", "").trim();
							DfGlobalStored.getInstance().setEncoding2(encoding2);
						}
					}
					// 예외처리할 확장자 Config
					if(s.contains("except_ext")) {
						// The list is cleared first, so the last except_ext line in the file wins.
						// Example: except_ext="JPG,png" stores "jpg" and "png".
						DfGlobalStored.getInstance().clearExceptExt();
						s = s.split("=")[1];
						s = s.replace("\"", "").trim().toLowerCase();
						String exceptArr[] = s.split(",");
						for (int t1 = 0; t1 < exceptArr.length; t1++) {
							DfGlobalStored.getInstance().setExceptExt(exceptArr[t1]);
						}
					}
					
					// Any '0' on the line selects "0" and anything else selects "1". Setting
					// r_type_flg to false stops the post-loop default from overriding a configured
					// value.
					if(s.contains("res_type")) {
						 if (s.contains("0")) {
							 res_type = "0";
							 DfGlobalStored.getInstance().setR_type("0");
						 }else {
							 res_type = "1";
							 DfGlobalStored.getInstance().setR_type("1");
						 }
						r_type_flg = false; //설정값이 있을때는 불필요함
					}
					
					
					// A '1' anywhere on the line enables response-policy processing, which is the
					// capture-and-rewrite path near the end of doFilter.
					if(s.contains("use_resplcy")) {
						 if (s.contains("1")) {
							 use_resplcy = "1";
							 DfGlobalStored.getInstance().setResplcyYn("1");
						 }else {
							 use_resplcy = "0";
							 DfGlobalStored.getInstance().setResplcyYn("0");
						 }
						
					}
					
					// "1" makes multipart bodies be rebuilt from Servlet Parts. "0" makes the raw
					// body be read through the reader instead.
					if(s.contains("spring_multipartresolver")) {
						if (s.contains("1")) {
							 m_resolverType = "1";
							 DfGlobalStored.getInstance().setSpring_m_resolve_type("1");
						 }else {
							 m_resolverType = "0";
							 DfGlobalStored.getInstance().setSpring_m_resolve_type("0");
						 }
					}
					
				
				}
				//config 읽기 이후 -> 설정값이 없을때 기본값 세팅함
				if(r_type_flg) {
					// Runs only when no res_type line was seen in the file.
					res_type = "0";
					DfGlobalStored.getInstance().setR_type("0");
				}
				in.close();
			} catch (IOException e) {
				System.err.println(e); // 에러가 있다면 메시지 출력
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;

		String req_cors_headers="";
		
		StringBuffer req_header = new StringBuffer();
		ArrayList List_HeaderName = new ArrayList();
		ArrayList List_HeaderValue = new ArrayList();

		// This first header pass only collects Access-Control-Request-Headers values and joins
		// them with ", ". Example: values "x-a" and "content-type" become "x-a, content-type",
		// which is echoed back as the allowed headers.
		Enumeration<String> requestHeaderNames_tmp = req.getHeaderNames();
		while (requestHeaderNames_tmp.hasMoreElements()) {
			String headerName = requestHeaderNames_tmp.nextElement();
			Enumeration<String> headers = req.getHeaders(headerName);
			if (headerName.toLowerCase().equals("access-control-request-headers")) {
					while (headers.hasMoreElements()) {
						String headerValue = headers.nextElement();
						if (!req_cors_headers.equals("")) {
							req_cors_headers += ", " + headerValue;	
						} else {
							req_cors_headers += headerValue;
						}
					}
			}

		}
	
		
		// These CORS headers are set on every response, including the excluded requests that
		// bypass inspection below.
		res.setHeader("Access-Control-Allow-Origin", "*");
		res.setHeader("Access-Control-Allow-Methods", "GET, OPTIONS, HEAD, PUT, POST, DELETE");
		res.setHeader("Access-Control-Allow-Headers", req_cors_headers);
		res.setHeader("Access-Control-Max-Age", "86400");
		
		 
		// A preflight gets status 200, but processing continues through the rest of the filter.
		if (req.getMethod().toUpperCase().equals("OPTIONS")) {
			res.setStatus(200);
		}

		// Each token is matched as a lower-case substring of the User-Agent. The first hit marks
		// the request MOBILE.
		String filter = "iphone|ipod|android|windows ce|blackberry|symbian|windows phone|webos|opera mini|opera mobi|polaris|iemobile|lgtelecom|nokia|sonyericsson|lg|samsung|unavailable|okhttp/3.12.1";
		String[] filters = filter.split("\\|");

		// 1. 모바일, PC
		String webType = "PC"; // mobile -> MOBILE, pc -> PC
		// A request with no User-Agent header stays PC.
		if (null != req.getHeader("User-Agent")) {
			for (String tmp : filters) {
				if (req.getHeader("User-Agent").toLowerCase().indexOf(tmp) != -1) {
					webType = "MOBILE";
					break;
				}
			}
		} else {
			webType = "PC";
		}

		/*   -------------------  디버그 정보 수집 시작  ------------------- */
		if (debugMod) {
			libFilter.LIBFILTER_WriteFilterLogMsg("======================================       REQUEST       ======================================");
		}

		// 1. 인코딩
		String ori_encoding = request.getCharacterEncoding();
		// If the request has no charset, the configured encoding is applied. Mobile clients also
		// get it even when they sent their own. The chosen value is reused later for URL-decoding
		// and for the response charset.
		if(ori_encoding==null || ori_encoding.equals("")) {
			request.setCharacterEncoding(encoding);
			ori_encoding = encoding;
		}else {
			if (webType.equals("MOBILE")) {	
				request.setCharacterEncoding(encoding);
				ori_encoding = encoding;
			}
		}
		
		if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" Encoding: {" + ori_encoding + "}");
		

		String req_method = req.getMethod(); // 5. HTTP 메소드
		String req_content_type = req.getHeader("content-type"); // 6. 컨텐츠 타입
		String req_content_length = req.getHeader("content-length"); // 7. 컨텐츠 길이-> 총 길이를 의미하는것이지 내가 받을 데이터의 길이를 의미하는 것이 아님
		// A missing Content-Length, as with chunked bodies, becomes "0" so that the
		// Integer.parseInt calls below do not fail on null.
		if (req_content_length == null) req_content_length = "0"; // chunked
		int req_urlsize = 0;  // input
		byte req_method_type = 0; // input		// POST, GET ...
		String req_domain = req.getHeader("host"); // 호스트
		if (req_domain == null) req_domain = ""; //8
		
		String req_remote_ip = req.getRemoteAddr(); // 9. 클라이언트 아이피
		String req_remote_ip_org = req.getRemoteAddr(); // 9. 클라이언트 아이피
		String req_url = req.getRequestURI(); // 10. URI URL 전부다
		req_urlsize = req_url.length(); // input
		String req_referer = req.getHeader("referer"); // 11. 레퍼러
		if (req_referer == null) req_referer = ""; //input
		String req_query = req.getQueryString(); // 12. 변수 스트링
		String req_protocol = req.getProtocol(); // 13. 프로토콜
		String req_cookie = req.getHeader("cookie"); // 14. 쿠키
		String req_filename = ""; // char값
		String req_boundary = ""; // 15. 멀티파트일때 필요한 boundary 값임
		// Fallback block page used whenever the native library supplies no 500 redirect page.
		String df_errPage = req.getContextPath()+"/DfError";

		if (debugMod && !wasType.equals("")) libFilter.LIBFILTER_WriteFilterLogMsg(" WasType: {" + wasType + "}");
		if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" WebType: {" + webType + "}");
		if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" Request METHOD: {" + req_method + "} URI:{" + req_url + "  (LEN : " + req_urlsize + " )}  ");
		if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" Request CONTENT-TYPE - {" + req_content_type + "} ");
		if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" Request PROTOCOL - {" + req_protocol + "} ");
		if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" Request QUERY - {" + req_query + "} ");



		// 1. real ip check - realIpList 변수에 설정됨
		ExportPropertyStruct.ByReference exportProperty = new ExportPropertyStruct.ByReference();
		// Returns up to three header names configured in the native library. Each name is used to
		// pick the client IP out of proxy headers.
		String[] realIpList = checkAgentProperties(libFilter,exportProperty);
		for (int iptext = 0; iptext < realIpList.length; iptext++) {
			if (realIpList[iptext] != null) {
				if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" Real ip Text: {" + realIpList[iptext] + "}");	
			}
		}
		
		// 확장자가 예외처리 되는 것 체크
		boolean extchk_flg = false;	
	
		// Strips ";param" path segments, then takes the text after the last dot. Example:
		// /a/b.jsp;jsessionid=X becomes /a/b.jsp, so ext is "jsp". With no dot, lastIndexOf gives
		// -1 and the whole path becomes ext, which then matches no listed extension.
		String extPath = req_url.replaceAll(";[^/]*", "");
		String ext = extPath.substring(extPath.lastIndexOf(".")+1, extPath.length());
		if (ext.contains("?")) {
			ext = (ext.split("\\?"))[0];	
		}
		ext = ext.toLowerCase();
		if(ext!=null && !ext.equals("")) {
			// Compares against the lower-cased extensions loaded from except_ext, skipping null or
			// empty entries.
			List<String> extList = DfGlobalStored.getInstance().getExceptExt();
			if(extList.size()>0) {
				for (int chkext=0; chkext<extList.size(); chkext++) {
					if(extList.get(chkext)!= null && !extList.get(chkext).equals("")) {
						if(ext.equals(extList.get(chkext))) {
							extchk_flg = true;
							break;
						}
					}
					
				}	

			}
			// css and js files, and any request whose Referer ends in .swf, are exempt even when
			// they are not listed.
			if (extchk_flg == false) {
				if (ext.equals("css") || ext.equals("js")) {
					extchk_flg = true;
				}
				if(req_referer!=null && req_referer.endsWith(".swf")) {
					extchk_flg = true;
				}
			}
		}


			
	
		// Exempt requests go straight down the chain without any native check, and only CORS
		// headers are added.
		if (extchk_flg) {
			if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" >>>>>>>> Except Inspection URI: ("+req.getMethod()+") " + req.getRequestURI()+" <<<<<<<<");
			filterChain.doFilter(req, res);
			return;
		}

		

		// ------- 모든 request를 받는 헤더 정보
		// 1. 헤더정보 확인
		Map<String, String> realIpListMap = new HashMap<String, String>();
		// The second header pass records every header value in order. The raw header text and the
		// two parallel name/value lists share one index per value, and the native arrays below
		// depend on that.
		Enumeration<String> requestHeaderNames = req.getHeaderNames();
		while (requestHeaderNames.hasMoreElements()) {
			String headerName = requestHeaderNames.nextElement();
			Enumeration<String> headers = req.getHeaders(headerName);
			while (headers.hasMoreElements()) {
				String headerValue = headers.nextElement();
				req_header.append(headerName + ": ");
				req_header.append(headerValue + "\n");
				List_HeaderName.add(headerName);
				List_HeaderValue.add(headerValue);
				for (int i = 0; i < realIpList.length; i++) {
					if (realIpList[i] != null && headerName != null && realIpList[i].toLowerCase().contains(headerName.toLowerCase())) {
				
						//******************* split(",") ---- 콤마로 된 문자열을 짜른다 ***************
						 if(headerValue.contains(",")) req_remote_ip = headerValue.split(",")[0];
						 else req_remote_ip = headerValue;	
						
						 realIpListMap.put(headerName.toLowerCase(),req_remote_ip);
						}
				}
				if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" Request HEADER [] - {" + headerName + "} : {" + headerValue + "} ");
			}
		}

		/* 1. real ip check 
		 * ******************* realIpList에 있는거와 String값을 앞에서뒤로 비교하며 가장 먼저 있는 건수를 골라
		 * ******************* 접속자 req_remote_ip에 가져온다 String값으로
		 */
		for(int q=0;q<realIpList.length;q++) { //realIpList.length = 3
			// Tries the configured names in their configured order and takes the first one found
			// in the map. The "null" text is removed because checkAgentProperties builds each name
			// by appending to a null element. Map keys are lower case, so a name matches only when
			// it is lower case after stripping.
			if(realIpList[q]!=null && realIpListMap.get(realIpList[q].replace("null","")) !=null && !realIpListMap.get(realIpList[q].replace("null","")).equals("")) {
				req_remote_ip = realIpListMap.get(realIpList[q].replace("null",""));
				break;
			}
		}
		// Falls back to the socket peer address when no proxy header produced a value.
		if (req_remote_ip == null || req_remote_ip.equals("")) req_remote_ip = req_remote_ip_org;

		/*   ------------------- 디버그 정보 수집 끝  ------------------- */
		

		RequestInfoStruct.ByReference requestInfo = new RequestInfoStruct.ByReference();
		
		// 멀티/ 파일or 파라미터
		if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" req_content_type: " + req_content_type);
		// The boundary is taken from the second ';' parameter. Example: "multipart/form-data;
		// boundary=XYZ" gives XYZ.
		if (req_content_type != null) {
		if (req_content_type.toLowerCase().contains("multipart")) {
			// multi ---- 파일values
			try {
				req_boundary = req_content_type.split(";")[1].split("=")[1]; // 파라미터라서 split으로 처리가능
				
			} catch (Exception e) {
				// Reached when there is no ';' part. The value is then taken from whatever follows
				// "boundary=".
				req_boundary = req_content_type.split("boundary=")[1]; // 파라미터라서 split으로 처리가능
			}
		} 
		}else req_content_type = "";
		// Method codes for the native struct: GET 1, POST 2, HEAD 3, all others 0.
		if (req_method != null) {
			if (req_method.toUpperCase().equals("GET")) {
				req_method_type = 1;
			} else if (req_method.toUpperCase().equals("POST")) {
				req_method_type = 2;
			} else if (req_method.toUpperCase().equals("HEAD")) {
				req_method_type = 3;
			} else {
				req_method_type = 0;
			}
		} else req_method_type = 0;

		// Protocol codes: 1000 for HTTP/1.0, 1001 for HTTP/1.1, 2000 for HTTP/2.0. Any other
		// protocol leaves the field untouched.
		if (req_protocol.equals("HTTP/1.0")) {
			requestInfo.nHttpStatus = 1000;
		} else if (req_protocol.equals("HTTP/1.1")) {
			requestInfo.nHttpStatus = 1001;
		} else if (req_protocol.equals("HTTP/2.0")) {
			requestInfo.nHttpStatus = 2000;
		}

		requestInfo.nUrlLineSize = req_urlsize;
		requestInfo.cMethod = req_method_type;

		// Each fixed native field is filled the same way: the string is cut to size-1 characters
		// so its terminating zero fits, written into a JNA Memory block, and copied out as exactly
		// size bytes. For example, a 200-character host keeps its first 127 characters in 128
		// bytes.
		Memory mDomain = new Memory(128);
		// 문자열 길이 자르기..
		if (req_domain.length() > 127) {
			req_domain = req_domain.substring(0, 127);
		}
		mDomain.setString(0L, req_domain);
		requestInfo.szDomain = mDomain.getByteArray(0L, 128);

		// Holds up to 20 characters of the resolved client IP plus the terminator.
		Memory mRemoteIP = new Memory(21);
		if (req_remote_ip.length() > 20) {
			req_remote_ip = req_remote_ip.substring(0, 20);
		}
		mRemoteIP.setString(0L, req_remote_ip);
		requestInfo.szRemoteIP = mRemoteIP.getByteArray(0L, 21);

		Memory mMethod = new Memory(16);
		if (req_method.length() > 15) {
			req_method = req_method.substring(0, 15);
		}
		mMethod.setString(0L, req_method);
		requestInfo.szMethod = mMethod.getByteArray(0L, 16);

		Memory mFixedURI = new Memory(2560);
		if (req_url.length() > 2559) {
			req_url = req_url.substring(0, 2559);
		}
		mFixedURI.setString(0L, req_url);
		requestInfo.szFixedURI = mFixedURI.getByteArray(0L, 2560);

		// No file name is known at this stage, so the native side receives an empty string.
		Memory mRealFileName = new Memory(1024);
		
		mRealFileName.setString(0L, "");
		requestInfo.szRealFileName = mRealFileName.getByteArray(0L, 1024);


		Memory mContentType = new Memory(256);
		libFilter.LIBFILTER_WriteFilterLogMsg(" >>>>>>>> req_content_type !! <<<<<<<<   " + req_content_type);
		if (req_content_type.length() > 255) {
			req_content_type = req_content_type.substring(0, 255);
		}

		mContentType.setString(0L, req_content_type);
		requestInfo.szContentType = mContentType.getByteArray(0L, 256);

		// DF라이브러리 Request URI변수 설정
		Memory mRequestURI = new Memory(4096);
		// Query string joined to the URI; the combination is limited to 4095 characters.
		String mRequestURIStr = req_query == null ? req_url : req_url+"?"+req_query;
		if (mRequestURIStr.length() > 4095) {
			mRequestURIStr = mRequestURIStr.substring(0, 4095);
		}

		mRequestURI.setString(0L, mRequestURIStr);
		requestInfo.szRequestURI = mRequestURI.getByteArray(0L, 4096);

		requestInfo.szCookie = req_cookie;


		Memory mReferer = new Memory(1024);
		if (req_referer.length() > 1023) {
			req_referer = req_referer.substring(0, 1023);
		}
		mReferer.setString(0L, "" );
		requestInfo.szReferer = mReferer.getByteArray(0L, 1024);


		// The three redirect buffers are sent zeroed. The native pre-processing call fills them
		// with the 404 page, the 500 page and the redirect URL.
		Memory mRedirPg01 = new Memory(256);
		mRedirPg01.setString(0L,"");
		requestInfo.szRedirPg01 = mRedirPg01.getByteArray( 0L ,256);

		Memory mRedirPg02 = new Memory(256);
		mRedirPg02.setString(0L,"" );
		requestInfo.szRedirPg02 = mRedirPg02.getByteArray( 0L, 256);

		Memory mRedirPg03 = new Memory(256);
		mRedirPg03.setString(0L,"" );
		requestInfo.szRedirPg03 = mRedirPg03.getByteArray(0L,256);

		Memory mRedirArgs = new Memory(1024);
		mRedirArgs.setString(0L,"");
		requestInfo.szRedirArgs = mRedirArgs.getByteArray(0L,1024);

		requestInfo.szQueryString = req_query;


		// Rebuilds a request line followed by the "name: value" lines gathered earlier, as plain
		// text for the native side.
		requestInfo.szRawHeader = req_method+" "+req_url+"?"+req_query+" "+req_protocol+"\n"+req_header.toString(); //헤더 rawdata 확인

		// Request Header Files //헤더
		int pointerSize = 0;
		// Pointer stride inside the JNA StringArray: 8 bytes on a 64-bit JVM, 4 on 32-bit.
		if(osBit.equals("64")) pointerSize = 8;
		else if(osBit.equals("32")) pointerSize = 4;
		
		// JNA's StringArray stores native copies of the strings followed by one extra NULL
		// pointer.
		String arr_HeaderName[] = (String[])List_HeaderName.toArray( new String[]{} );
		StringArray strArr_HeaderName = new StringArray( arr_HeaderName );
		// The loop runs through index length inclusive, so the last slot copies that NULL pointer
		// and ends the list for the native side. szHeaderName therefore needs at least one more
		// slot than the number of header values.
		for(int num=0;num<=arr_HeaderName.length;num++) {
			requestInfo.szHeaderName[ num ] =  strArr_HeaderName.getPointer(num*pointerSize) ;
		}
	
		
		String arr_HeaderValue[] = (String[])List_HeaderValue.toArray( new String[]{});
		StringArray strArr_HeaderValue = new StringArray( arr_HeaderValue );

		for(int num=0;num<=arr_HeaderValue.length;num++) {
			requestInfo.szHeaderValue[ num ] =  strArr_HeaderValue.getPointer(num*pointerSize) ;
		}

		// Verdict for the request line and headers. This call also writes the redirect buffers
		// that are read right after it.
		int CheckPolicyOnPreProc_rtn = libFilter.LIBFILTER_CheckPolicyOnPreProc(requestInfo);
		
		/*
		 * requestInfo.szRedirPg01 -- 404페이지
		 * requestInfo.szRedirPg02 -- 500페이지
		 * requestInfo.szRedirPg03 -- 리다이렉트 URL
		*/
		
		String err404Str, err500Str, redirectStr;
		// Each redirect buffer is read as a C string up to its first zero byte and decoded with
		// the platform charset. Example: bytes "/e500" followed by zero give length 5. A buffer
		// with no zero byte, or an empty one, yields "".
		int redirectLength = 0;
		for(int i=0;i<requestInfo.szRedirPg01.length;i++) {
			if(requestInfo.szRedirPg01[i]==0) {
				redirectLength = i;
				break;
			}
		}
		if(redirectLength>0) {
			err404Str = (new String(requestInfo.szRedirPg01, 0, redirectLength));
		} else {
			err404Str = "";
		}
		
		redirectLength = 0;
		for(int i=0;i<requestInfo.szRedirPg02.length;i++) {
			if( requestInfo.szRedirPg02[i]==0) {
				   redirectLength = i;
				   break;
			}
		}
		if(redirectLength>0) {
			err500Str = (new String(requestInfo.szRedirPg02, 0, redirectLength));
		} else {
			err500Str = "";
		}
		



		redirectLength = 0;
		for(int i=0;i<requestInfo.szRedirPg03.length;i++) {
			if( requestInfo.szRedirPg03[i]==0) {
				   redirectLength = i;
				   break;
			}
		}
		// A non-empty redirect URL is also saved in the shared store.
		if(redirectLength>0){
			redirectStr = (new String(requestInfo.szRedirPg03, 0, redirectLength));
			DfGlobalStored.getInstance().setRedirectURL(redirectStr);
		} else {
			redirectStr = "";
		}

		if (debugMod) {
			if(!(Integer.toString(CheckPolicyOnPreProc_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPreProc): " + CheckPolicyOnPreProc_rtn);
		}
		
		// Verdict codes: 0 blocks and redirects to the 500 page or /DfError; 1 and 2 pass; 3 sends
		// 403; 4 redirects to the redirect URL, or sends 403 if there is none; 5 continues;
		// anything else is treated like 0.
		if (CheckPolicyOnPreProc_rtn == 0) { // 차단
			if(!err500Str.equals("")) res.sendRedirect(err500Str);
			else res.sendRedirect(df_errPage); 
			return;
		} else if (CheckPolicyOnPreProc_rtn == 1 || CheckPolicyOnPreProc_rtn == 2) { //통과
			
			;
		} else if (CheckPolicyOnPreProc_rtn == 3) { // 403
			// If the response is already committed, or sendError throws, processing continues as
			// if the request had passed.
			if (!res.isCommitted()) {
				try {
					res.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				} catch (Exception e) { }
			}
		} else if (CheckPolicyOnPreProc_rtn == 4) { // redirect
				if (!res.isCommitted()) {					
					if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
					else res.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
		} else if (CheckPolicyOnPreProc_rtn == 5) {

		} else {		// 500 에러

			if(!err500Str.equals("")) res.sendRedirect(err500Str);
			else res.sendRedirect(df_errPage); 
			return;
		}

		// post 정보 공통
		int reqBodysize = 0;
        
		String reqBody = "";
		// Shared by every body-check branch below. Each branch fills its own data pointer, size
		// and content-type code.
		PostInfo.ByReference postInfo = new PostInfo.ByReference();	
		
		// At most one of these wrappers is built, depending on the branch. The forwarding code
		// later passes that same wrapper down the chain, because the body has already been read
		// from it.
		DfHttpServletRequestWrapper2 reqWrapper = null;
		MultiReadHttpServletRequest multireqWrapper = null;
		UrlencodedWrapper urlreqWrapper=null;
		
		if(req_method.equals("POST")){
 			if (!req_content_type.toLowerCase().contains("multipart")) {
 				libFilter.LIBFILTER_WriteFilterLogMsg(" >>>>>>>> req_content_type !! <<<<<<<<   " +req_content_type);
 				// Form posts are checked as text rebuilt from the parameter map rather than from
 				// raw bytes. Example: a=1 and b=2 become "a=1&b=2&", with a trailing '&'.
 				if(req_content_type.toLowerCase().contains("urlencoded")) {
 					urlreqWrapper = new UrlencodedWrapper(req);
 					// Each map value is cast to String, so the wrapper must return single String
 					// values here.
 					Map map = urlreqWrapper.getOrgParameterMap_df(encoding);
 					Iterator it = map.entrySet().iterator();
 					StringBuffer sb = new StringBuffer();
 					while(it.hasNext()) {
 						Map.Entry entry = (Map.Entry)it.next();
 						Object key = entry.getKey();
 						String value = (String)entry.getValue();
 						
 						sb.append(key);
 						sb.append("=");
 						sb.append(value);
 						sb.append("&");
 					}
 					
 					reqBody =sb.toString();
 					if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" ## urlencoded str:::  "+ reqBody);
 					
 					int checkSize = 0;

 					
 						// Estimates the encoded size by counting 3 bytes per character at or above
 						// U+0800 and 2 bytes otherwise. Example: "ab가" gives 2+2+3=7 and a 7+1
 						// byte buffer, the extra byte holding the terminator. nPostDataSize
 						// carries this estimate, not an exact byte count.
 						for (int i = 0; i < sb.toString().length(); i++) {
 							if(sb.toString().charAt(i)>='\u0800') { // UTF-8 로 3바이트
 								checkSize += 3;
 							}else {
 								checkSize += 2;
 							}
 						}
 					
 					reqBodysize = checkSize;
 			        // The block is allocated at estimate+1 bytes, and setString writes the body
 			        // followed by a terminating zero.
 			        Pointer ptr = new Memory(reqBodysize+1);
 					postInfo.pPostData = ptr;
 					ptr.clear(0L);
 					ptr.setString(0L, reqBody);
 			        // Content-type codes sent to the native side: 3 for urlencoded, 5 for other
 			        // typed bodies, 0 for untyped bodies, 1 for multipart.
 			        postInfo.cContentType = 3; 
 			        postInfo.nStartSec = 0;
 					postInfo.nStartUSec = 0;
 					postInfo.nPostAttackCheck = 0;
 					postInfo.nCurRecvLen = 0;
 					//ContentSize = body의 크기 부분
 					if(req_content_length != null) postInfo.nContentSize = Integer.parseInt(req_content_length);
 					else postInfo.nContentSize = 0;
 					 					
 					// Non-multipart bodies have an empty boundary, so the native side gets a
 					// zeroed 256-byte field and a size of 0.
 					Memory mBoundary = new Memory(256);	
 					mBoundary.setString(0L,req_boundary );
 					postInfo.szBoundary = mBoundary.getByteArray(0L,256);
 					postInfo.nBoundarySize = req_boundary.length();
 					
 					postInfo.nPostDataSize = reqBodysize;
 					PostFormData postData = new PostFormData();
 					postInfo.FormData = postData;
 					
 					// Body checking is two calls in order, PrePost then PostData, on the same
 					// structs. Either call can end the request through the verdict table described
 					// above.
 					int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
 					if (debugMod) {
 						if(!(Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);
 					}										
 					if (CheckPolicyOnPrePost_rtn == 0) { // 차단
 						if(!err500Str.equals("")) res.sendRedirect(err500Str);
 						else res.sendRedirect(df_errPage); 
 						return;
 					} else if (CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2) { //통과
 						
 						;
 					} else if (CheckPolicyOnPrePost_rtn == 3) { // 403
 						if (!res.isCommitted()) {
 							try {
 								res.sendError(HttpServletResponse.SC_FORBIDDEN);
 								return;
 							} catch (Exception e) { }
 						}
 					} else if (CheckPolicyOnPrePost_rtn == 4) { // redirect
 							if (!res.isCommitted()) {					
 								if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
 								else res.sendError(HttpServletResponse.SC_FORBIDDEN);
 								return;
 							}
 					} else if (CheckPolicyOnPrePost_rtn == 5) {
 						
 					} else {		// 500 에러
 						if(!err500Str.equals("")) res.sendRedirect(err500Str);
 						else res.sendRedirect(df_errPage); 
 						return;
 					}
 					 			
 					// Runs only if PrePost passed, returned 5, or its 403 could not be sent.
 					int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
 					if (debugMod) {
 						if(!(Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);
 					}		
 					if (CheckPolicyOnPostData_rtn == 0) { // 차단
 						if(!err500Str.equals("")) res.sendRedirect(err500Str);
 						else res.sendRedirect(df_errPage); 
 						return;
 					} else if (CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2) { //통과
 						;
 					} else if (CheckPolicyOnPostData_rtn == 3) { // 403
 						if (!res.isCommitted()) {
 							try {
 								res.sendError(HttpServletResponse.SC_FORBIDDEN);
 								return;
 							} catch (Exception e) { }
 						}
 					} else if (CheckPolicyOnPostData_rtn == 4) { // redirect
 							if (!res.isCommitted()) {					
 								if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
 								else res.sendError(HttpServletResponse.SC_FORBIDDEN);
 								return;
 							}
 					} else if (CheckPolicyOnPostData_rtn == 5) {
 						
 					} else {		// 500 에러
 						if(!err500Str.equals("")) res.sendRedirect(err500Str);
 						else res.sendRedirect(df_errPage); 
 						return;
 					}

 				}else {
 					// For bodies that are neither form-encoded nor multipart, the raw text is read
 					// through the wrapper using the secondary charset.
 					reqWrapper = new DfHttpServletRequestWrapper2(req,DfGlobalStored.getInstance().getEncoding2()); //메소드를 꺼내오는 것 직접할 것이기때문에 그래서 새로만듬
 					String deStr = reqWrapper.getBody();
 					
 					if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(POST, deStr:"+ori_encoding+") :: " + deStr);
 					if (deStr==null || deStr.equals("")) {
 						reqBody = "";
 					}else {
 						try {
 							// '%' is escaped as "%25" first so that a literal percent sign
 							// survives URLDecoder. Decoding still turns '+' into a space. Example:
 							// "a%b+c" becomes "a%25b+c" and then "a%b c".
 							deStr = deStr.replace("%", "%25");
 							reqBody = URLDecoder.decode(deStr,ori_encoding);
 					
 						} catch (UnsupportedEncodingException e) {
 							e.printStackTrace();
 							// Used when the request's charset name is unknown to Java. The
 							// configured encoding is tried instead, and its own exception is not
 							// caught.
 							reqBody = URLDecoder.decode(deStr,encoding); // 요청의 charset 을 모르면 설정된 인코딩으로
 						}
 					}
 					if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(POST, "+ori_encoding+") :: " + reqBody);
 					int checkSize = 0;

 					
 						for (int i = 0; i < reqBody.length(); i++) {
 							if(reqBody.charAt(i)>='\u0800') { // UTF-8 로 3바이트
 								checkSize += 3;
 							}else {
 								checkSize += 2;
 							}
 						}
 					if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(POST, reqBodysize:"+reqBodysize+") :: ");
 					if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(POST,  Integer.parseInt(req_content_length):"+ Integer.parseInt(req_content_length) +") :: " );
 					reqBodysize = checkSize;
 			        Pointer ptr = new Memory(reqBodysize+1);
 					postInfo.pPostData = ptr;
 					ptr.clear(0L);
 					ptr.setString(0L, reqBody);
 					// A POST with no Content-Type header is sent as type 0; any other content type
 					// in this branch is sent as 5.
 					if(req_content_type.equals("")) {
 						postInfo.cContentType = 0;
 					}else {
 						postInfo.cContentType = 5;
 					}
 					postInfo.nStartSec = 0;
 					postInfo.nStartUSec = 0;
 					postInfo.nPostAttackCheck = 0;
 					postInfo.nCurRecvLen = 0;
 					//ContentSize = body의 크기 부분
 					if(req_content_length != null) postInfo.nContentSize = Integer.parseInt(req_content_length);
 					else postInfo.nContentSize = 0;
 					 					
 					Memory mBoundary = new Memory(256);	
 					mBoundary.setString(0L,req_boundary );
 					postInfo.szBoundary = mBoundary.getByteArray(0L,256);
 					postInfo.nBoundarySize = req_boundary.length();
 					postInfo.nPostDataSize = reqBodysize;
 					PostFormData postData = new PostFormData();
 					
 					postInfo.FormData = postData;

 					// Same PrePost and PostData sequence and verdict handling as the form branch,
 					// applied to the decoded text body.
 					int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
 					if (debugMod) {
 						if(!(Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);
 					}										
 					if (CheckPolicyOnPrePost_rtn == 0) { // 차단
 						if(!err500Str.equals("")) res.sendRedirect(err500Str);
 						else res.sendRedirect(df_errPage); 
 						return;
 					} else if (CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2) { //통과
 						;
 					} else if (CheckPolicyOnPrePost_rtn == 3) { // 403
 						if (!res.isCommitted()) {
 							try {
 								res.sendError(HttpServletResponse.SC_FORBIDDEN);
 								return;
 							} catch (Exception e) { }
 						}
 					} else if (CheckPolicyOnPrePost_rtn == 4) { // redirect
 							if (!res.isCommitted()) {					
 								if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
 								else res.sendError(HttpServletResponse.SC_FORBIDDEN);
 								return;
 							}
 					} else if (CheckPolicyOnPrePost_rtn == 5) {
 						;
 					} else {		// 500 에러
 						if(!err500Str.equals("")) res.sendRedirect(err500Str);
 						else res.sendRedirect(df_errPage); 
 						return;
 					}
  
 					
 					int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
 					if (debugMod) {
 						if(!(Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);
 					}		
 					if (CheckPolicyOnPostData_rtn == 0) { // 차단
 						
 						if(!err500Str.equals("")) res.sendRedirect(err500Str);
 						else res.sendRedirect(df_errPage); 
 						return;
 					} else if (CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2) { //통과
 						;
 					} else if (CheckPolicyOnPostData_rtn == 3) { // 403
 						if (!res.isCommitted()) {
 							try {
 								res.sendError(HttpServletResponse.SC_FORBIDDEN);
 								return;
 							} catch (Exception e) { }
 						}
 					} else if (CheckPolicyOnPostData_rtn == 4) { // redirect
 							if (!res.isCommitted()) {					
 								if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
 								else res.sendError(HttpServletResponse.SC_FORBIDDEN);
 								return;
 							}
 					} else if (CheckPolicyOnPostData_rtn == 5) {
 						;
 					} else {		// 500 에러
 						if(!err500Str.equals("")) res.sendRedirect(err500Str);
 						else res.sendRedirect(df_errPage); 
 						return;
 					}
 				}
		} else {
			// multipart
	        multireqWrapper = new MultiReadHttpServletRequest(req);
	        
	        // Holds the multipart body bytes sent to the native side, either rebuilt from Parts or
	        // read raw.
	        byte[] reqBodyarr = null;
	        
			// With resolver mode "1", the multipart text is rebuilt from the Servlet Part list
			// instead of the raw stream.
			if(m_resolverType.equals("1")){
				Collection<Part> parts = multireqWrapper.getParts();
				String jnistr="";
				boolean  filearea = true;
				for(Part part : parts) {
					// A boundary line is written before each part unless the previous part was a
					// file. The flag starts true, so the first part always gets one.
					if (filearea) {
						jnistr += "--"+req_boundary+"\n";
					}
			        // Each header is written as "name:value" followed by a blank line. The part
			        // body is read inside this header loop, so it is read once per header.
			        Collection<String> headerNames = part.getHeaderNames();
			        for(String headerName : headerNames) {
			        	String headerValue = part.getHeader(headerName);
				        jnistr += headerName +":"+headerValue+"\n\n";
				        InputStream inputStream = part.getInputStream(); // 값
				        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				        StringBuilder builder = new StringBuilder();
				        // Parts of 50,000,000 bytes or more contribute no content. Smaller ones
				        // are read as UTF-8 lines, each followed by '\n'.
				        if (part.getSize() < 50000000L) {
				        	try {
				                String line = bufferedReader.readLine(); 
								while (line != null) { 
								    builder.append(line);
								    builder.append('\n');
									line = bufferedReader.readLine(); 
								}
							} catch (IOException e1) {
							}
						}
				        bufferedReader.close();
				
				        
				        // Only parts without a submitted file name add their text. File contents
				        // are left out and clear the flag for the next boundary line.
				        if (part.getSubmittedFileName() == null) {
				        	jnistr += builder.toString();
				        	filearea = true;
				        } else {
				        	// 파일일때는 내용을 넣지 않음
				        	filearea = false;		        	

						}
			        }
			
				}
				// A closing boundary is appended. getBytes uses the platform charset, and the
				// resulting length becomes the size passed to the native side.
				jnistr += "--"+req_boundary+"--\n";
				reqBodyarr = jnistr.getBytes();
		        reqBodysize = reqBodyarr.length;
				// An empty body is sent as a null pointer. Otherwise the bytes are copied into a
				// native block sized exactly to them, with no terminator added.
				if(reqBodyarr.length == 0) {
					postInfo.pPostData = null;
				}else {
					Pointer ptr = new Memory(reqBodyarr.length);

					ptr.write(0L, reqBodyarr, 0, reqBodyarr.length);
					postInfo.pPostData = ptr;
					ptr.clear(0L);
				}
				// Keeps a String copy decoded with the platform charset.
				reqBody = new String(reqBodyarr);
				if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" boundary: " +req_boundary);

	        // The rest of the multipart path uses content-type code 1 and the boundary parsed from
	        // the header.
	        postInfo.nStartSec = 0;
			postInfo.nStartUSec = 0;
			postInfo.nPostAttackCheck = 0;
			postInfo.nCurRecvLen = 0;
			//ContentSize = body의 크기 부분
			postInfo.cContentType = 1;

			if(req_content_length != null) postInfo.nContentSize = Integer.parseInt(req_content_length);
			else postInfo.nContentSize = 0;
			 
			Memory mBoundary = new Memory(256);	
			mBoundary.setString(0L,req_boundary );
			postInfo.szBoundary = mBoundary.getByteArray(0L,256);
			postInfo.nBoundarySize = req_boundary.length();
			postInfo.nPostDataSize = reqBodysize;
			PostFormData postData = new PostFormData();
			
			postInfo.FormData = postData;
		   
			// Same two-step check and verdict handling as the other body branches.
			int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
			if (debugMod) {
				if(!(Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);
			}										
			if (CheckPolicyOnPrePost_rtn == 0) { // 차단
				if(!err500Str.equals("")) res.sendRedirect(err500Str);
				else res.sendRedirect(df_errPage); 
				return;

			} else if (CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2) { //통과
				;
			} else if (CheckPolicyOnPrePost_rtn == 3) { // 403
				if (!res.isCommitted()) {
					try {
						res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					} catch (Exception e) { }
				}
			} else if (CheckPolicyOnPrePost_rtn == 4) { // redirect
					if (!res.isCommitted()) {					
						if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
						else res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					}
			} else if (CheckPolicyOnPrePost_rtn == 5) {
	
			} else {		// 500 에러
				if(!err500Str.equals("")) res.sendRedirect(err500Str);
				else res.sendRedirect(df_errPage); 
				return;
			}
			
			int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
			if (debugMod) {
				if(!(Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);
			}		
			if (CheckPolicyOnPostData_rtn == 0) { // 차단
				if(!err500Str.equals("")) res.sendRedirect(err500Str);
				else res.sendRedirect(df_errPage); 
				return;
		
			} else if (CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2) { //통과
				;
		
			} else if (CheckPolicyOnPostData_rtn == 3) { // 403
				if (!res.isCommitted()) {
					try {
						res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					} catch (Exception e) { }
				}
			} else if (CheckPolicyOnPostData_rtn == 4) { // redirect
					if (!res.isCommitted()) {					
						if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
						else res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					}
			} else if (CheckPolicyOnPostData_rtn == 5) {
	
			} else {		// 500 에러
				if(!err500Str.equals("")) res.sendRedirect(err500Str);
				else res.sendRedirect(df_errPage); 
				return;
			}
				
			// resolver 미사용 시 body 전체를 읽어서 검사
			}else {	
				// Bodies with a Content-Length of 150,000,000 or more skip the body checks and the
				// response policy, and go straight down the chain.
				if(Integer.parseInt(req_content_length)>=150000000) {
					 if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" >>>>>>>> File size is too large !! <<<<<<<<");
					 filterChain.doFilter(multireqWrapper, res);
					 return;
				}
			   
			// Reads the full body as characters through the wrapper's reader. IOUtils then encodes
			// them to bytes with the platform charset.
			reqBodyarr = IOUtils.toByteArray(multireqWrapper.getReader());

			reqBodysize = reqBodyarr.length;
			if(reqBodyarr.length == 0) {
				postInfo.pPostData = null;
			}else {
				Pointer ptr = new Memory(reqBodyarr.length);

				ptr.write(0L, reqBodyarr, 0, reqBodyarr.length);
				postInfo.pPostData = ptr;
				ptr.clear(0L);
			}
			// Logged only in debug mode; the native side receives the byte copy written just
			// above.
			reqBody = new String(reqBodyarr);
			if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" boundary: " +req_boundary);
			if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(" reqBody: " +reqBody);

	        postInfo.nStartSec = 0;
			postInfo.nStartUSec = 0;
			postInfo.nPostAttackCheck = 0;
			postInfo.nCurRecvLen = 0;
			//ContentSize = body의 크기 부분
			postInfo.cContentType = 1;
			if(req_content_length != null) postInfo.nContentSize = Integer.parseInt(req_content_length);
			else postInfo.nContentSize = 0;
			 
			Memory mBoundary = new Memory(256);	
			mBoundary.setString(0L,req_boundary );
			postInfo.szBoundary = mBoundary.getByteArray(0L,256);
			postInfo.nBoundarySize = req_boundary.length();
			postInfo.nPostDataSize = reqBodysize;
			PostFormData postData = new PostFormData();
			
			postInfo.FormData = postData;
			
			int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
			if (debugMod) {
				if(!(Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);
			}										
			if (CheckPolicyOnPrePost_rtn == 0) { // 차단
				if(!err500Str.equals("")) res.sendRedirect(err500Str);
				else res.sendRedirect(df_errPage); 
				return;
			} else if (CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2) { //통과
				;
			} else if (CheckPolicyOnPrePost_rtn == 3) { // 403
				if (!res.isCommitted()) {
					try {
						res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					} catch (Exception e) { }
				}
			} else if (CheckPolicyOnPrePost_rtn == 4) { // redirect
					if (!res.isCommitted()) {					
						if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
						else res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					}
			} else if (CheckPolicyOnPrePost_rtn == 5) {
			} else {		// 500 에러
				if(!err500Str.equals("")) res.sendRedirect(err500Str);
				else res.sendRedirect(df_errPage); 
				return; 
			}
			int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
			if (debugMod) {
				if(!(Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);
			}		
			if (CheckPolicyOnPostData_rtn == 0) { // 차단
				if(!err500Str.equals("")) res.sendRedirect(err500Str);
				else res.sendRedirect(df_errPage); 
				return;
			} else if (CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2) { //통과
				;
			} else if (CheckPolicyOnPostData_rtn == 3) { // 403
				if (!res.isCommitted()) {
					try {
						res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					} catch (Exception e) { }
				}
			} else if (CheckPolicyOnPostData_rtn == 4) { // redirect
					if (!res.isCommitted()) {					
						if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
						else res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					}
			} else if (CheckPolicyOnPostData_rtn == 5) {
			} else {		// 500 에러
				if(!err500Str.equals("")) res.sendRedirect(err500Str);
				else res.sendRedirect(df_errPage); 
				return;
			}
			}
		
		}
		} else if(req_method.equals("GET")){
			
	        
			
			// GET bodies are inspected only when Content-Type mentions json, using the same
			// escape-then-decode steps as JSON POST.
			if(req_content_type.toLowerCase().contains("json") ){
				reqWrapper = new DfHttpServletRequestWrapper2(req,DfGlobalStored.getInstance().getEncoding2()); //메소드를 꺼내오는 것 직접할 것이기때문에 그래서 새로만듬
				
				String deStr = reqWrapper.getBody();
				if (deStr==null || deStr.equals("")) {
					reqBody = "";
				}else {
					try {
						deStr = deStr.replace("%", "%25");
						reqBody = URLDecoder.decode(deStr,ori_encoding);
				
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						reqBody = URLDecoder.decode(deStr,encoding); // 요청의 charset 을 모르면 설정된 인코딩으로
					}
				}
				if (debugMod) libFilter.LIBFILTER_WriteFilterLogMsg("JSON-DATA(GET, "+ori_encoding+") :: " + reqBody);
				int checkSize = 0;
				for (int i = 0; i < reqBody.length(); i++) {
					if(reqBody.charAt(i)>='\u0800') { // UTF-8 로 3바이트
						checkSize += 3;
					}else {
						checkSize += 2;
					}
				}
				
				reqBodysize = checkSize;
		        Pointer ptr = new Memory(reqBodysize+1);
				postInfo.pPostData = ptr;
				ptr.clear(0L);
				ptr.setString(0L, reqBody);
		        // A JSON GET is sent with content-type code 5 and no boundary.
		        postInfo.cContentType = 5; 
		        postInfo.nStartSec = 0;
				postInfo.nStartUSec = 0;
				postInfo.nPostAttackCheck = 0;
				postInfo.nCurRecvLen = 0;
				//ContentSize = body의 크기 부분
				if(req_content_length != null) postInfo.nContentSize = Integer.parseInt(req_content_length);
				else postInfo.nContentSize = 0;
				 					
				Memory mBoundary = new Memory(256);	
				mBoundary.setString(0L,req_boundary );
				postInfo.szBoundary = mBoundary.getByteArray(0L,256);
				postInfo.nBoundarySize = req_boundary.length();
				
				postInfo.nPostDataSize = reqBodysize;
				PostFormData postData = new PostFormData();
				postInfo.FormData = postData;
				
				// Same PrePost and PostData sequence and verdict table as the POST branches.
				int CheckPolicyOnPrePost_rtn = libFilter.LIBFILTER_CheckPolicyOnPrePost(requestInfo,postInfo);
				if (debugMod) {
					if(!(Integer.toString(CheckPolicyOnPrePost_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPrePost): " + CheckPolicyOnPrePost_rtn);
				}										
				if (CheckPolicyOnPrePost_rtn == 0) { // 차단
					if(!err500Str.equals("")) res.sendRedirect(err500Str);
					else res.sendRedirect(df_errPage); 
				return;
				} else if (CheckPolicyOnPrePost_rtn == 1 || CheckPolicyOnPrePost_rtn == 2) { //통과
						;
				} else if (CheckPolicyOnPrePost_rtn == 3) { // 403
						if (!res.isCommitted()) {
							try {
								res.sendError(HttpServletResponse.SC_FORBIDDEN);
								return;
							} catch (Exception e) { }
						}
				} else if (CheckPolicyOnPrePost_rtn == 4) { // redirect
						if (!res.isCommitted()) {					
							if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
							else res.sendError(HttpServletResponse.SC_FORBIDDEN);
							return;
						}
				} else if (CheckPolicyOnPrePost_rtn == 5) {
				} else {		// 500 에러
					if(!err500Str.equals("")) res.sendRedirect(err500Str);
					else res.sendRedirect(df_errPage); 
					return;
				}
			
				
				int CheckPolicyOnPostData_rtn = libFilter.LIBFILTER_CheckPolicyOnPostData(requestInfo,postInfo);
				if (debugMod) {
					if(!(Integer.toString(CheckPolicyOnPostData_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnPostData): " + CheckPolicyOnPostData_rtn);
				}		
				if (CheckPolicyOnPostData_rtn == 0) { // 차단
					if(!err500Str.equals("")) res.sendRedirect(err500Str);
					else res.sendRedirect(df_errPage); 
					return;
				} else if (CheckPolicyOnPostData_rtn == 1 || CheckPolicyOnPostData_rtn == 2) { //통과
					;
				} else if (CheckPolicyOnPostData_rtn == 3) { // 403
					if (!res.isCommitted()) {
						try {
							res.sendError(HttpServletResponse.SC_FORBIDDEN);
							return;
						} catch (Exception e) { }
					}
				} else if (CheckPolicyOnPostData_rtn == 4) { // redirect
						if (!res.isCommitted()) {					
							if(!redirectStr.equals("")) res.sendRedirect(redirectStr);
							else res.sendError(HttpServletResponse.SC_FORBIDDEN);
							return;
						}
				} else if (CheckPolicyOnPostData_rtn == 5) {
				} else {		// 500 에러
					if(!err500Str.equals("")) res.sendRedirect(err500Str);
					else res.sendRedirect(df_errPage); 
					return;
				}

			}
			
		} else {
			// Methods other than GET and POST get no body check; they are still forwarded further
			// down.
			if (debugMod) {
				libFilter.LIBFILTER_WriteFilterLogMsg("not supported method ["+req_method+"]");
			}
			System.out.println("not supported method ["+req_method+"]");
		}

		
		
		// Response-policy mode: the chain writes into a capturing DfResponseWrapper so that the
		// native library can inspect, and possibly rewrite, the body before it reaches the client.
		if(!use_resplcy.equals("0")) {
			// use_resplcy = "1" 일때 , response 데이터 정제하는 로직이 들어옴 
			// 3. response 데이터 checking;;;
			libFilter.LIBFILTER_WriteFilterLogMsg("here is response plcy !!!!");
			DfResponseWrapper responseCopy = null;    
			// Each method and content type is paired with the wrapper that already consumed its
			// body, so the application can still read the request.
			if (req_method.equals("POST")) {
				responseCopy = new DfResponseWrapper(res);
				if (req_content_type.toLowerCase().contains("multipart")) {
					if(m_resolverType.equals("1")) {
						filterChain.doFilter(multireqWrapper, responseCopy);
					} else {
				        if(Integer.parseInt(req_content_length)<150000000) {
				        	filterChain.doFilter(multireqWrapper, responseCopy);
				        }
					}
				}else if(req_content_type.toLowerCase().contains("urlencoded")) {
					//multi가 아닌 parameter일때
					filterChain.doFilter(urlreqWrapper, responseCopy);
				}else {
					filterChain.doFilter(reqWrapper, responseCopy);
				}
			} else if (req_method.equals("GET")) {
				responseCopy = new DfResponseWrapper(res);
				if (req_content_type.toLowerCase().contains("json")) {
					filterChain.doFilter(reqWrapper, responseCopy); // 제이슨은 w2 req로 통신
				} else {
					// Non-JSON GETs have no wrapper, so the original request is forwarded.
					filterChain.doFilter(req, responseCopy);
				}
			} else {
				if (debugMod) {
					libFilter.LIBFILTER_WriteFilterLogMsg("not supported method ["+req_method+"]");
				}
				filterChain.doFilter(req,res);
				return;
			}
			
			String res_content_type = "";
			
			
			// Overwrites the protocol code stored earlier. The response-side checks receive 200
			// together with the captured body.
			requestInfo.nHttpStatus = 200;
			requestInfo.szResponseBody = responseCopy.getCaptureAsString();
			// Both size fields are the captured text's length in platform-charset bytes.
			requestInfo.nContentSize = requestInfo.szResponseBody.getBytes().length;
			requestInfo.nResponseBodySize = requestInfo.szResponseBody.getBytes().length;
			res_content_type = responseCopy.getContentType();
	 
			// The response's content type replaces the request's in szContentType. A missing one
			// becomes an empty field.
			if(res_content_type !=null) {
				Memory mContentType2 = new Memory(256);
				mContentType2.setString(0L,res_content_type);
				requestInfo.szContentType = mContentType2.getByteArray( 0L, 256);
			} else {
				res_content_type = "";
				Memory mContentType2 = new Memory(256);
				mContentType2.setString(0L, "");
				requestInfo.szContentType = mContentType2.getByteArray( 0L, 256);
			}
			
			
			if(debugMod && res_content_type!=null && !res_content_type.equals("")) {
				libFilter.LIBFILTER_WriteFilterLogMsg(" Response CONTENT-TYPE - {" + res_content_type + "}");
			}
			

			// Its result is only logged. The response action is decided by the raw-data check
			// below.
			int CheckPolicyOnSendResponse_rtn = libFilter.LIBFILTER_CheckPolicyOnSendResponse(requestInfo);


			if (debugMod) {
				if(!(Integer.toString(CheckPolicyOnSendResponse_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnSendResponse): " + CheckPolicyOnSendResponse_rtn);
			}		
			

			// Extra headers come back as flat byte arrays of NAME_ROW rows, each NAME_COL bytes
			// wide, so row i starts at index i times NAME_COL. The value array uses the same
			// layout with VAL_ROW and VAL_COL.
			String arrExName[] = new String[RequestInfoStruct.NAME_ROW];
			for(int i=0;i<RequestInfoStruct.NAME_ROW;i++){
				StringBuffer sb = new StringBuffer();

				for(int j=0;j<RequestInfoStruct.NAME_COL;j++){
					
					// Only positive bytes are kept. Zero padding, and any byte of 0x80 or higher
					// (negative in Java), are dropped from the name.
					if((char)requestInfo.szExHeadName[ i*RequestInfoStruct.NAME_COL+j ] > 0 ) sb.append((char)requestInfo.szExHeadName[ i*RequestInfoStruct.NAME_COL+j ]);
				}
				arrExName[i] = sb.toString();

			}

			String arrExVal[] = new String[RequestInfoStruct.VAL_ROW];
			for(int i=0;i<RequestInfoStruct.VAL_ROW;i++){
				StringBuffer sb = new StringBuffer();
				for(int j=0;j<RequestInfoStruct.VAL_COL;j++){
					if((char)requestInfo.szExHeadValue[ i*RequestInfoStruct.VAL_COL+j ] > 0 ) sb.append((char)requestInfo.szExHeadValue[ i*RequestInfoStruct.VAL_COL+j ]);
				}
				arrExVal[i] = sb.toString();
			}

			for(int i=0;i<RequestInfoStruct.NAME_ROW;i++){
				// Name i is paired with value i, and only non-empty names are set on the response.
				if( !arrExName[i].equals("") && arrExName[i] != null ) { res.setHeader( arrExName[i] , arrExVal[i] ); }
			}
			// The response charset follows the request encoding chosen earlier, including the
			// mobile override.
			res.setCharacterEncoding(ori_encoding);
			

			// The native library may rewrite szResponseBody here. Its verdict decides whether that
			// body is written, the request is forbidden, or the client is redirected.
			int CheckPolicyOnSendRawData_rtn= libFilter.LIBFILTER_CheckPolicyOnSendRawData(requestInfo,1);
			if (debugMod) {
				if(!(Integer.toString(CheckPolicyOnSendRawData_rtn).equals("1"))) libFilter.LIBFILTER_WriteFilterLogMsg(" $$ JNI-check result(CheckPolicyOnSendRawData): " + CheckPolicyOnSendRawData_rtn);
			}		

			String result_str = requestInfo.szResponseBody;
			if(debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(result_str);
			// The WebSphere branch writes without checking isCommitted. The other branch writes
			// only while the response is still uncommitted.
			if(wasType.equals("WEBSPHERE")) {
				// Verdict 5 writes the returned body as raw platform-charset bytes. Verdicts 3 and
				// 4 send 403 or redirect to the saved redirect URL.
				if (CheckPolicyOnSendRawData_rtn==5){
					res.getOutputStream().write(result_str.getBytes());
				}else{
					if (CheckPolicyOnSendRawData_rtn == 3) {
						res.sendError(HttpServletResponse.SC_FORBIDDEN);
						return;
					} else if (CheckPolicyOnSendRawData_rtn == 4) {
						res.sendRedirect(redirectStr);
						return;
					} else {
						// Multipart and POST responses get the returned body written through the
						// writer.
						if( req_content_type.toLowerCase().contains("multi")  ) {
							res.getWriter().write(result_str);
						} else if (req_method.equals("POST")) {
							res.getWriter().write(result_str);
						}else {
							if (debugMod) {
								libFilter.LIBFILTER_WriteFilterLogMsg("RES_TYPE_NUM : " + res_type);
							}
							// For other methods, res_type "0" invokes the chain a second time with
							// the original request and response. "1" writes the returned body
							// instead.
							if(res_type.equals("0")) {
								filterChain.doFilter(req, res);
							}else {
								res.getWriter().write(result_str);
							}
						}
					}
				}
			}else {
				// Same verdict handling as the WebSphere branch, guarded by the response not yet
				// being committed.
				if (!res.isCommitted()) {
					if ( CheckPolicyOnSendRawData_rtn==5 ){
						res.getOutputStream().write(result_str.getBytes());
					}else {
						if (CheckPolicyOnSendRawData_rtn == 3) {
							res.sendError(HttpServletResponse.SC_FORBIDDEN);
							return;
						} else if (CheckPolicyOnSendRawData_rtn == 4) {
							res.sendRedirect(redirectStr);
							return;
						} else {
							if( req_content_type.toLowerCase().contains("multi")  ) {
								res.getWriter().write(result_str);
							} else if (req_method.equals("POST")) {
								res.getWriter().write(result_str);
							}else {
								if (debugMod) {
									libFilter.LIBFILTER_WriteFilterLogMsg("RES_TYPE_NUM : " + res_type);
								}
								if(res_type.equals("0")) {
									filterChain.doFilter(req, res);
								}else {
									res.getWriter().write(result_str);
								}
							}
						}
					}
				}
			}
		} else {
				// response 데이터 변환 안하는 경우
				if(debugMod) {
					libFilter.LIBFILTER_WriteFilterLogMsg(" use_resplcy == 0");
				}
				// Without the response policy, the request goes down the chain with the wrapper
				// that consumed its body, or with the original request when nothing was read.
				if (req_method.equals("POST")) {
					if(debugMod) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" POST");
					} 
					if (req_content_type.toLowerCase().contains("multipart")) {
						if(debugMod) {
							libFilter.LIBFILTER_WriteFilterLogMsg(" POST | multipart");
						} 
						// Resolver mode "1" forwards the multipart wrapper whose Parts were
						// already parsed.
						if(m_resolverType.equals("1")) {
							if(debugMod) {
								libFilter.LIBFILTER_WriteFilterLogMsg(" POST | multipart | resolver = 1");
							} 
							filterChain.doFilter(multireqWrapper, res);
						} else {
							if(Integer.parseInt(req_content_length)<150000000) {
								if(debugMod) {
									libFilter.LIBFILTER_WriteFilterLogMsg(" POST | multipart | resolver = 0, < 150000 ");
								} 
								filterChain.doFilter(multireqWrapper, res);
							} else {
								if(debugMod) {
									libFilter.LIBFILTER_WriteFilterLogMsg(" POST | multipart | resolver = 0, > 150000 ");
								} 
								filterChain.doFilter(multireqWrapper, res);
							}
						}
					}else if(req_content_type.toLowerCase().contains("urlencoded")) {
						if(debugMod) {
							libFilter.LIBFILTER_WriteFilterLogMsg(" POST | urlencoded ");
						}
						filterChain.doFilter(urlreqWrapper, res);
					} else {
						if(debugMod) {
							libFilter.LIBFILTER_WriteFilterLogMsg(" POST | json ");
						} 
						filterChain.doFilter(reqWrapper, res);
					}
				} else if (req_method.equals("GET")) {
					// JSON GETs use the wrapper whose body was read for inspection; other GETs use
					// the original request.
					if (req_content_type.toLowerCase().contains("json")) {
						if(debugMod) {
							libFilter.LIBFILTER_WriteFilterLogMsg(" GET | json ");
						} 
						filterChain.doFilter(reqWrapper, res);
					} else {
						if(debugMod) {
							libFilter.LIBFILTER_WriteFilterLogMsg(" GET | xxx ");
						} 
						filterChain.doFilter(req, res);
					}
				} else {
					if (debugMod) {
						libFilter.LIBFILTER_WriteFilterLogMsg("not supported method ["+req_method+"]");
					}
					if (debugMod) {
						libFilter.LIBFILTER_WriteFilterLogMsg(" not supported method ["+req_method+"]");
					}
					filterChain.doFilter(req,res);
				}				
		}

		if (debugMod) {
			libFilter.LIBFILTER_WriteFilterLogMsg(" END");
		}
	}

    /**
     * Holds no resources to release; the native binding comes from NativeLoader's getInstance.
     */
    public void destroy() {}

    
    /**
     * Asks the native library for its default properties and returns three real-IP header names,
     * taken from three 40-byte slots of one 120-byte buffer. Elements stay null when the call does
     * not return 1 or a slot holds no positive bytes.
     */
    public String[] checkAgentProperties( LibFilterI libFilter, ExportPropertyStruct.ByReference exportProperty) {
		// The run, bypass, control and debug flags are sent as 0 before the native call fills the
		// struct.
		exportProperty.setnIsRun(0);
		exportProperty.setnBypass(0);
		exportProperty.setnControlFlag(0);
		exportProperty.setnIsDebug(0);

		//Agent Property 설정
		String realIpList[] = new String[3];
		// A new Java byte array is already zero, so the three loops leave it unchanged. Their
		// ranges mark the three 40-byte slots the native side fills.
		byte[] realIpBytes = new byte[120];

		for (int i = 0; i < 40; i++) {
			realIpBytes[i] = 0;
		}
		for (int t=40; t < 80; t++) {
			realIpBytes[t] = 0;
		}
		for (int t=80; t < 120; t++) {
			realIpBytes[t] = 0;
		}
		// The zeroed buffer is handed to the struct before the native call, which writes the names
		// into it.
		exportProperty.setSzRealIP(realIpBytes);

		//Agent Property 수집
		int property_rtn = libFilter.LIBFILTER_GetDefaultProperty(exportProperty);

		//Real IP 수집
		if (property_rtn == 1) {
			for (int i = 0; i < 40; i++) {
				if (exportProperty.szRealIP[i] > 0) {
					// Appending to a null element yields a "null" prefix. Example: a slot with
					// X-Forwarded-For gives "nullX-Forwarded-For", and doFilter strips "null"
					// before its lookup. Only bytes above zero are appended, each as one char.
					realIpList[0] += (char) exportProperty.szRealIP[i];
				}
			}
			for (int i = 40; i < 80; i++) {
				if (exportProperty.szRealIP[i] > 0) {
					realIpList[1] += (char) exportProperty.szRealIP[i];
				}
			}
			for (int i = 80; i < 120; i++) {
				if (exportProperty.szRealIP[i] > 0) {
					realIpList[2] += (char) exportProperty.szRealIP[i];
				}
			}
			// Returns the same array in both branches. On failure, every element is still null.
			return realIpList;
		} else {
			return realIpList;
		}
	}

}
