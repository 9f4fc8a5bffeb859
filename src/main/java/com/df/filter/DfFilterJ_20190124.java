/*
 * Servlet filter that hands each request to an inspection class loaded from a jar and then acts on
 * the map that class returns. On the first request it picks Windows or Unix paths. After that it
 * re-reads the config file only when FileCheckUtil.modifyDateChk reports a change, taking the
 * debug flag, the encoding and the jar/module name from it. When the jar is reported changed, it
 * builds a new URLClassLoader and caches the loaded Class in the DfGlobalStored singleton. It then
 * calls that class's "inspector" method by reflection. The config must be parsed before the jar
 * step, because jarFile and moduleName come from it.
 */
package com.df.filter;

import com.df.utils.DfGlobalStored;
import com.df.utils.FileCheckUtil;
import com.df.utils.LibFilterI;
import com.df.utils.NativeLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Settings are resolved lazily in doFilter rather than in init, and are kept in instance fields
 * plus the shared DfGlobalStored.
 */
public class DfFilterJ_20190124 implements Filter{

	FilterConfig filterConfig = null;
	String configFilePath = "";
	String jarPath = "";
	/**
	 * Replaced on the first request by the OS branch, and again by any config line containing
	 * "jarfile".
	 */
	String jarFile = "/usr/local/deepfinder/lib/DfFilterJNew.jar";
	/**
	 * Prefixed with "com.df.main." to form the class to load; the suffix comes from the jar file
	 * name.
	 */
	String moduleName = "DfFilterModule"; 

    /**
     * Refreshed from DfGlobalStored at the start of each request, so a debug change parsed from
     * the config only takes effect on the next request.
     */
    boolean debugMod = false;
    int action = 0;
    String osName = "";
    /**
     * Overwritten on every request with the JVM's "sun.arch.data.model" value and passed to
     * inspector as text.
     */
    String osBit = "64";

    /**
     * Left empty because doFilter sets the paths on first use.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void doFilter(ServletRequest request, ServletResponse response,
    		FilterChain filterChain)	throws IOException, ServletException {
    	
    	// Used here only to write log messages when debugMod is on.
    	LibFilterI libFilter = NativeLoader.getInstance();
    	//설정파일에서 읽은 메모리로 저장되어있는 값을 가져온다.
    	String encoding = DfGlobalStored.getInstance().getEncoding(); //요청마다의 값: 다른 요청과 나누지 않는다
    	debugMod = DfGlobalStored.getInstance().isDebugMod(); 
    	
    	// Passed to inspector as a primitive int, which its reflected signature requires.
    	int debug = 0;
    	
    	if(debugMod) debug = 1;
    	
    	//인코딩값이 없다면 기본 JVM March실행하는 클라이언트 인코딩을 가져온다.
    	if(encoding == null) {
    		// The JVM default is stored so that later requests skip this fallback.
    		encoding = System.getProperty("file.encoding");
    		DfGlobalStored.getInstance().setEncoding(encoding);
    	}
    	
    	// configFilePath is non-empty after this block, so the OS branch runs once per filter
    	// instance and resets jarFile to the platform default.
    	if(configFilePath.equals("")){
    		if(System.getProperty("os.name").toLowerCase().startsWith("window")){
    			configFilePath = "C:\\DeepFinder\\conf\\config.xml";
    			jarPath = "C:\\DeepFinder\\java\\";
    			jarFile = "C:\\DeepFinder\\java\\DfFilterJNew.jar";
    			osName = "win";
    		}else {
    			configFilePath = "/usr/local/deepfinder/conf/config.xml";
    			jarPath = "/usr/local/deepfinder/lib/";
    			jarFile = "/usr/local/deepfinder/lib/DfFilterJNew.jar";
    			osName = "linux";
    		}
    	}
    	
    	osBit = System.getProperty("sun.arch.data.model");
    	
    	//설정 파일 수정시간이 변경되었는지 파악
		FileCheckUtil fcu = new FileCheckUtil();
		// When no change is reported, the values kept from the last parse stay in effect.
		boolean isNew = fcu.modifyDateChk(configFilePath);
    	
    	if(isNew){
    		//설정 파일이 바뀌었다면..
        	try {
    			BufferedReader in = new BufferedReader(new FileReader(configFilePath));
    			String s;
    			// Lines are matched by substring rather than parsed as XML: any line containing
    			// "debug" turns debug on if the digit 1 appears anywhere in it.
    			while((s = in.readLine()) != null){
    				if(s.contains("debug")) {
    					if(s.contains("1"))
    						DfGlobalStored.getInstance().setDebugMod(true);
    					else 
    						DfGlobalStored.getInstance().setDebugMod(false);
    				}
    				
    				//encoding값을 값고 오는데 메모리에 없거나 메모리의 설정값이랑 다를경우 값을 대체한다.
    				if(s.contains("filter_encoding") && !s.contains("filter_encoding2")) {
    					// Takes the text after the first '=' with quotes removed and compares it
    					// ignoring case, e.g. filter_encoding="UTF-8" gives UTF-8. The
    					// filter_encoding2 check keeps that key from matching.
    					if(!encoding.toLowerCase().equals(s.split("=")[1].replace("\"","").trim().toLowerCase())) {
    						encoding = s.split("=")[1].replace("\"","").trim();
    						DfGlobalStored.getInstance().setEncoding(s.split("=")[1].replace("\"","").trim());
    					}
    				}

    				if(s.contains("jarfile")){ // jar파일의 실행명을 가져온다.
    					//실행되는 jar파일의 이름만 따와 moduleName을 생성한다.
    					if(s.contains("DfFilterJ")){
    						 // Example: jarfile="/usr/local/deepfinder/lib/DfFilterJNew.jar"
    						 // splits on "DfFilterJ" into "/usr/local/deepfinder/lib/" and
    						 // "New.jar", giving moduleName DfFilterModuleNew.
    						 String[] jarfileParts = s.split("=");
    						 String configuredJar = jarfileParts[1].replace("\"", "").trim();
    						 jarFile = configuredJar;
    						 String[] jarNameParts = configuredJar.split("DfFilterJ");
    						 moduleName = "DfFilterModule" + jarNameParts[1].replace(".jar", "");
    						 System.out.println(">>>>>>> moduleName::   "+moduleName);
    					}else if(s.contains("DfFilterResin")){
    						 //resin 용 jar파일의 moduleName을 생성한다.
    						 String[] jarfileParts = s.split("=");
    						 // Example: a path ending in DfFilterResin2.jar gives moduleName
    						 // DfCauchoFilterModule2.
    						 String configuredJar = jarfileParts[1].replace("\"", "").trim();
    						 jarFile = configuredJar;
    						 String[] jarNameParts = configuredJar.split("DfFilterResin");
    						 moduleName = "DfCauchoFilterModule" + jarNameParts[1].replace(".jar","");
    						 System.out.println(">>>>>>> moduleName::   "+moduleName);
    					}
    				}
    				
    			}
    			in.close();
    		}catch(IOException e){
    			System.err.println(e); 
    		}     		
    	}

    	//웹페이지가 동적Action이 들어오거나 웹페이지 코드가 설정파일에 지정한 인코딩이 아닐경우 설정된 인코딩값으로 변경시킨다. 
    	//서버 설정값중에 _가 밑줄이 있으면 request에 인코딩값을 넣어주지 않고 패턴매칭시에만 _를 replace 해서 적용한다. 
    	if(!DfGlobalStored.getInstance().getEncoding().contains("_")) {
    		// The request encoding is set only when the configured value has no underscore;
    		// otherwise, e.g. EUC_KR, the request is left alone and inspector receives EUCKR.
    		request.setCharacterEncoding(encoding);
    	}else {
    		encoding = DfGlobalStored.getInstance().getEncoding().replace("_", "");
    	}
    	
    	// Requests and responses that are not HTTP fail this cast, which sits outside the try
    	// block below.
    	HttpServletRequest req = (HttpServletRequest)request;
    	HttpServletResponse res = (HttpServletResponse)response;    	
    	
    	
    	try
    	{    		
    		File jar_file = new File(jarFile);
    		boolean isExists = jar_file.exists();
    		// Without the jar, the request continues down the chain uninspected.
    		if(!isExists) {
    			//JAR 파일이 없을경우는 실행하지 않고 넘어간다.
    			if(debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(jarFile+" is not exist.");
    			filterChain.doFilter(req,res);
    		}else {
        		//jar 파일 수정시간이 변경되었는지 파악
    			fcu = new FileCheckUtil();
    			isNew = fcu.modifyDateChk(jarFile);
    			// A new class loader on each change makes the updated jar's classes load instead
    			// of those from an earlier loader.
    			if(isNew){
    				//JAR 파일이 바뀌었다면..
    				if(debugMod) libFilter.LIBFILTER_WriteFilterLogMsg("JAR file is changed.");
    	   	        
    				// JAR파일의 클레스 로드
    				ArrayList<URL> urls = new ArrayList<URL>();
                	URLStreamHandler streamHandler = null;
                	File classPath = new File( jarPath );
                	
                	// Loads jar files in jarPath, and the configured jarFile.
                	urls.add( new URL( null,"file:" + classPath.getCanonicalPath() + File.separator,	streamHandler) );
                	// listFiles returns null when jarPath is not a readable directory; the
                	// resulting exception ends in the 500 branch.
                	for (File file : classPath.listFiles())
                	{
                	    if ( file.isFile() && file.getName().endsWith( ".jar" ) )
                	    {
                	        urls.add( new URL( null, "file:" + file.getCanonicalPath(), streamHandler ) );
                	    }
                	}
                	urls.add( new URL( null, "file:" + jar_file.getCanonicalPath(), streamHandler ) );
                	URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]));
                	// Example: com.df.main.DfFilterModuleNew.
                	String className = "com.df.main."+moduleName;
                	Class clazz = loader.loadClass( className ); // 클래스로드
                	String strClassPath = System.getProperty("java.class.path");
                	System.out.println("load class -> " + className);
                	System.out.println("classpath  ->  " + strClassPath);
                	if(debugMod) libFilter.LIBFILTER_WriteFilterLogMsg(clazz.getName()+" reading....");
    				// This instance is discarded; a fresh one is created below for every request.
    				Object obj = clazz.newInstance();
    				DfGlobalStored.getInstance().setClazz(clazz);
    			}
    			
    			// The cached Class is shared through DfGlobalStored, so one successful load serves
    			// later requests until the jar changes again.
    			Class clazz = DfGlobalStored.getInstance().getClazz();
    			Object obj = clazz.newInstance();

    			//JAR파일의 메소드가져와 JAR파일내의 메소드를 호출한다. -> 필터링을 수행
    			@SuppressWarnings("rawtypes")
				Class[] args = new Class[6];
    			args[0]= ServletRequest.class;
    			args[1]= ServletResponse.class;
    			args[2]= FilterChain.class;
    			args[3]= String.class;
    			args[4]= String.class;
    			args[5]= int.class;
        		
    	        // The six parameter types must match the inspector signature exactly, or getMethod
    	        // throws NoSuchMethodException.
    	        Method method = clazz.getMethod("inspector",args); //라이브러리 호출

    			//처리된 결과값을 분석.
    	        @SuppressWarnings("unchecked")
    			Map<String, Object> result = (Map<String, Object>)method.invoke(obj,request, response, filterChain, encoding, osBit, debug);
    	        
    	        // A null result ends handling: nothing is written and the chain is not called.
    	        if(result != null) {
    	        	int r_action = (int) result.get("action"); // 공격 탐지시 수행할 작업 
    	        	String err404Str = (String) result.get("err404Str"); //404 에러 문자열 
    	        	String err500Str = (String) result.get("err500Str"); //500 에러 문자열  
    	        	String r_redirectStr = (String) result.get("redirectStr"); //리다이렉션 URL  
    	        	int r_flag = (int) result.get("flag");
    	        	String fixedResponse = (String) result.get("fixedResponse"); //공격 탐지시 고정된 응답을 보낼 경우 지정한 값 
    	        	
    	        	// When both header arrays are present, the header branch runs whatever the
    	        	// action value is.
    	        	String[] r_h_name = (String[]) result.get("arrExName");
    	        	String[] r_h_value = (String[]) result.get("arrExVal");
    	        	
    	        	
    	        	//사용자가 요청한 결과값이 경고패킷 만들기의 케이스인 경우 처리되는 부분
   	        		if(r_h_name != null && r_h_value != null) {
   	        			// Reads exactly five entries, so both arrays need at least five elements
   	        			// and non-null names.
   	        			for(int j = 0; j < 5; j++) {
   	        				if(!r_h_name[j].equals("") && r_h_value[j] != null) {
	   	        				System.out.println(r_h_name[j]+"         <>      "+r_h_value[j]);
	   	        				res.setHeader(r_h_name[j],r_h_value[j]);
   	        				}
   	        			}
   	        			System.out.println(">> " + fixedResponse);
   	        			// A fixed response replaces the downstream resource; otherwise the chain
   	        			// runs. In both cases flushBuffer commits the headers set above.
   	        			if(fixedResponse != null) {
	    	        		if(!res.isCommitted())
	    	        				response.getWriter().write(fixedResponse);
   	        			}else {
   	        				filterChain.doFilter(req, res);
   	        			}
   	        			res.flushBuffer();	//즉시 패킷을 보내도록 한다. 
   	        			
   	        		}else if(r_action == 3) { //차단 403 에러를 전송하는 경우
	   	        			if(!res.isCommitted()){
	   	        				res.sendError(403);
	   		        			return ;
	   	        			}
   	        		}else if(r_action == 4) { //리다이렉트 하는 경우
   	        			if (!res.isCommitted()){
   	        				// An empty redirect target falls back to a 403.
   	        				if(!r_redirectStr.equals("")) {
	   	        				res.sendRedirect(r_redirectStr);
	   	        				return;
   	        				}else {
   	        					res.sendError(403);
   	        					return;
   	        				}
   	        			}
   	        		}else {
    	        		// Any other action value writes the fixed response if there is one, and
    	        		// otherwise lets the request continue.
    	        		if(fixedResponse != null) {
	    	        		if(!res.isCommitted())
	    	        				response.getWriter().write(fixedResponse);
    	        		}
    	        		else {
    	        			if(!res.isCommitted())
    	        				filterChain.doFilter(req, res);
    	        		}
   	        		}
    	        	
    	        }
    		}
    	}catch(Exception e){ 
    		// Covers load and reflection failures, including exceptions thrown inside inspector or
    		// the chain, which reach here wrapped.
    		e.printStackTrace();
    		if(!res.isCommitted()) res.sendError(500); //검사를 하지 못했으면 실패로 알린다
    	} 

    	// destroy is empty, so this call has no effect.
    	destroy();
    }

    public void destroy() {}
}
