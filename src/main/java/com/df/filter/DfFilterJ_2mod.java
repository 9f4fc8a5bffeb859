/*
 * Servlet filter that passes each request through an inspection module loaded at run time from a
 * jar and acts on the verdict. On each call, doFilter picks OS-specific paths once. When
 * FileCheckUtil reports config.xml as new, it rereads it to update the shared debug flag, encoding
 * and jar name. When it reports the jar as new, it builds a URLClassLoader and stores the loaded
 * class in DfGlobalStored. It then calls the class's inspector method and, unless that blocks or
 * redirects, inspectorRes with a response wrapper. Their action codes choose between 403, a
 * redirect, a fixed body or continuing down the chain. The fields are instance state rewritten
 * inside doFilter, so every request through the same filter instance reads and changes them.
 */
package com.df.filter;

import com.df.net.DfResponseWrapperEtc;
import com.df.structureVO.RequestInfoJA;
import com.df.structureVO.RequestInfoStruct;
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
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DfFilterJ_2mod implements Filter {

    FilterConfig filterConfig = null;
    String configFilePath = "";
    String jarPath = "";
    /**
     * Default jar path, replaced by the OS branch on the first request and afterwards by any
     * jarfile line in config.xml.
     */
    String jarFile = "/usr/local/deepfinder/DfFilterJNew.jar";
    /**
     * Simple class name looked up in package com.df.main; a jarfile entry appends the suffix that
     * follows DfFilterJNew in the jar's file name.
     */
    String moduleName = "DfFilterModule";
    boolean debugMod = false;
    int action = 0;
    String osName = "";
    /**
     * Passed to the module as a string, and overwritten on every request from the
     * sun.arch.data.model system property.
     */
    String osBit = "64";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {

        // Used here only to write log messages while debug mode is on.
        LibFilterI libFilter = NativeLoader.getInstance();

        String encoding = DfGlobalStored.getInstance().getEncoding(); // per request, not shared with other requests
        // This reads the shared flag before this request parses config.xml, so a changed debug
        // line only takes effect from the next request.
        debugMod = DfGlobalStored.getInstance().isDebugMod();
        int debug = 0;

        if(debugMod){
            debug = 1;
        }

        // Falls back to the JVM default encoding and stores it, so later requests start from the
        // same value.
        if (encoding == null) {
            encoding = System.getProperty("file.encoding");
            DfGlobalStored.getInstance().setEncoding(encoding);
        }

        // Runs only while configFilePath is empty, that is once per filter instance, so a jarFile
        // taken from config.xml is not reset by this block later.
        if (configFilePath.equals("")) {
            if (System.getProperty("os.name").toLowerCase().startsWith("window")) {
                configFilePath = "C:\\DeepFinder\\conf\\config.xml";
                jarPath = "C:\\DeepFinder\\java\\";
                jarFile = "C:\\DeepFinder\\java\\DfFilterJNew.jar";
                osName = "win";
            } else {
                configFilePath = "/usr/local/deepfinder/conf/config.xml";
                jarPath = "/usr/local/deepfinder/";
                jarFile = "/usr/local/deepfinder/DfFilterJNew.jar";
                osName = "linux";
            }
        }

        osBit = System.getProperty("sun.arch.data.model");

        FileCheckUtil fcu = new FileCheckUtil();

        // config.xml is parsed only when modifyDateChk returns true; otherwise the stored settings
        // and the current field values are used unchanged.
        boolean isNew = fcu.modifyDateChk(configFilePath);

        if (isNew == true) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(configFilePath));
                String s;
                while ((s = in.readLine()) != null) {
                    // Matching is by substring: any line containing debug counts, and a 1 anywhere
                    // in it turns debug on, e.g. debug="1" gives true and debug="0" gives false.
                    if (s.contains("debug")) {
                        if (s.contains("1")) {
                            DfGlobalStored.getInstance().setDebugMod(true);
                        } else {
                            DfGlobalStored.getInstance().setDebugMod(false);
                        }
                    }
                    // The value is the text between the first and second '=', with quotes removed
                    // and trimmed. For example, filter_encoding="EUC-KR" yields EUC-KR, which is
                    // stored only if it differs ignoring case. filter_encoding2 lines are excluded
                    // because they also contain filter_encoding.
                    if (s.contains("filter_encoding") && !s.contains("filter_encoding2")) {

                        if (!encoding.toLowerCase().equals(s.split("=")[1].replace("\"", "").trim().toLowerCase())) {
                            encoding = s.split("=")[1].replace("\"", "").trim();
                            DfGlobalStored.getInstance().setEncoding(s.split("=")[1].replace("\"", "").trim());
                        }
                    }
                    // Example: jarfile="/usr/local/deepfinder/DfFilterJNew_v2.jar" sets jarFile to
                    // that path. Splitting on DfFilterJNew leaves "_v2.jar", so moduleName becomes
                    // DfFilterModule_v2. A name without DfFilterJNew yields one part, and index 1
                    // then throws ArrayIndexOutOfBoundsException, which this IOException handler
                    // does not catch.
                    if (s.contains("jarfile")) {
                        String[] jarfileParts = s.split("=");
                        String configuredJar = jarfileParts[1].replace("\"","").trim();
                        jarFile = configuredJar;
                        String[] jarNameParts = configuredJar.split("DfFilterJNew");
                        moduleName = "DfFilterModule"+jarNameParts[1].replace(".jar","");
                    }
                }
                in.close();
            } catch (IOException e) {
                System.err.println(e);
            }
        }

        // An underscore in the stored encoding skips setting the request encoding and passes the
        // name without underscores to the module, e.g. UTF_8 becomes UTF8.
        if (DfGlobalStored.getInstance().getEncoding().contains("_") == false) {
            request.setCharacterEncoding(encoding);
        } else {
            encoding = DfGlobalStored.getInstance().getEncoding().replace("_", "");
        }

        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;

        try {
            File jar_file = new File(jarFile);
            boolean isExists = jar_file.exists();
            // Without the jar the request goes straight down the chain with no inspection.
            if (!isExists) {
                if(debugMod){
                    libFilter.LIBFILTER_WriteFilterLogMsg(jarFile+" is not exist.");
                }
                filterChain.doFilter(req, res);
            } else {
                fcu = new FileCheckUtil();
                isNew = fcu.modifyDateChk(jarFile);

                // A new loader is built only when modifyDateChk reports the jar as new; otherwise
                // the class stored by an earlier reload is reused.
                if (isNew) {

                    if(debugMod){
                        libFilter.LIBFILTER_WriteFilterLogMsg("JAR file is changed.");
                    }

                    java.util.List<URL> urls = new java.util.ArrayList<URL>();
                    URLStreamHandler streamHandler = null;

                    // The loader's classpath is jarPath itself plus every .jar file directly
                    // inside it, and jarFile.
                    File classPath = new File(jarPath);
                    urls.add(new URL(null, "file:" + classPath.getCanonicalPath() + File.separator, streamHandler));

                    File[] files = classPath.listFiles();
                    for (File file : files) {
                        if (file.isFile() && file.getName().endsWith(".jar")) {
                            urls.add(new URL(null, "file:" + file.getCanonicalPath(), streamHandler));
                        }
                    }

                    // 2. URL 기반으로 Class Loader를 생성합니다.
                    urls.add(new URL(null, "file:" + jar_file.getCanonicalPath(), streamHandler));
                    // Each reload uses a fresh loader, so a replaced jar is picked up even though
                    // the class name may be the same.
                    URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]));

                    String className = "com.df.main." + moduleName;

                    // 3. Class Loader로 로딩할 클래스를 Class 객체로 가져옵니다.
                    Class clazz = loader.loadClass(className);

                    if(debugMod){
                        libFilter.LIBFILTER_WriteFilterLogMsg(clazz.getName()+" reading....");
                    }

                    //4.reading Test
                    Object obj = clazz.newInstance();

                    DfGlobalStored.getInstance().setClazz(clazz);

                }

                // Every request creates a new instance of whichever class is currently stored.
                Class clazz = DfGlobalStored.getInstance().getClazz();
                Object obj = clazz.newInstance();

                Class args[] = new Class[6];
                args[0] = ServletRequest.class;
                args[1] = ServletResponse.class;
                args[2] = FilterChain.class;
                args[3] = String.class;
                args[4] = String.class;
                args[5] = int.class;

                Method method = clazz.getMethod("inspector", args);

                // Arguments match the six-parameter signature above; the returned map supplies
                // action, redirectStr, wrapperObj, reqInfo and requestInfo for the steps below.
                Map<String, Object> result = (Map) method.invoke(obj, request, response, filterChain,encoding,osBit,debug);

                if (result != null) {
                    // The (int) cast unboxes, so the map must hold an Integer under action; 3 and
                    // 4 block, and any other value moves on to the response stage.
                    int r_action = (int) result.get("action");
                    String r_redirectStr = (String) result.get("redirectStr");
                    String err404Str = (String) result.get("err404Str");
                    String err500Str = (String) result.get("err500Str");
                    String errPage = (String) result.get("errPage");

                    Object wrapperObj = result.get("wrapperObj");

                    RequestInfoJA reqInfo = (RequestInfoJA) result.get("reqInfo");

                    // When the response is already committed, nothing more is sent and the method
                    // ends without calling the chain.
                    if (r_action == 3) {
                        if (!res.isCommitted()) {
                            res.sendError(403);
                            return;
                        }
                    } else if (r_action == 4) {
                        if (!res.isCommitted()) {
                            // An empty redirectStr falls back to 403 rather than redirecting.
                            if(!r_redirectStr.equals("")) {
                                res.sendRedirect(r_redirectStr);
                            }else{
                                res.sendError(403);
                            }
                            return;
                        }
                    } else {

                        // Values produced by inspector are handed on to inspectorRes together with
                        // a wrapper around the original response.
                        RequestInfoStruct.ByReference requestInfo = (RequestInfoStruct.ByReference) result.get("requestInfo");

                        ServletResponse responseWrapper = new DfResponseWrapperEtc(res);

                        Class clazzRes = DfGlobalStored.getInstance().getClazz();
                        Object objRes = clazzRes.newInstance();

                        Class argsRes[] = new Class[10];
                        argsRes[0] = Object.class;
                        argsRes[1] = RequestInfoStruct.ByReference.class;
                        argsRes[2] = RequestInfoJA.class;
                        argsRes[3] = ServletRequest.class;
                        argsRes[4] = ServletResponse.class;
                        argsRes[5] = ServletResponse.class;
                        argsRes[6] = FilterChain.class;
                        argsRes[7] = String.class;
                        argsRes[8] = String.class;
                        argsRes[9] = int.class;

                        Method methodRes = clazzRes.getMethod("inspectorRes", argsRes);

                        // Invoked on obj, the instance that ran inspector, with both the original
                        // response and the wrapper.
                        Map<String, Object> resultRes = (Map) methodRes.invoke(obj, wrapperObj, requestInfo, reqInfo, request, response, responseWrapper, filterChain,encoding,osBit,debug);

                        if (resultRes != null) {

                            int resAction = (int) resultRes.get("action");
                            int resFlag = (int) resultRes.get("flag");
                            String fixedResponse = (String) resultRes.get("fixedResponse");

                            if (resAction == 3) {
                                if (!res.isCommitted()) {
                                    res.sendError(403);
                                    return;
                                }
                            } else if (resAction == 4) {
                                if (!res.isCommitted()) {
                                    // The redirect target comes from the inspector result, since
                                    // resultRes is not read for a redirect string.
                                    if(!r_redirectStr.equals("")) {
                                        res.sendRedirect(r_redirectStr);
                                    }else{
                                        res.sendError(403);
                                    }
                                    return;
                                }
                            } else {
                                // A non-null fixedResponse is written through the original
                                // response's writer instead of running the chain.
                                if (fixedResponse != null) {
                                    if (!res.isCommitted()) {
                                        response.getWriter().write(fixedResponse);
                                    }
                                } else {
                                    if (!res.isCommitted()) {
                                        filterChain.doFilter(req, res);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing class or an exception thrown inside the module, is
            // printed and answered with 500 when nothing was sent yet.
            e.printStackTrace();
            if (!res.isCommitted()) {
                res.sendError(500);
            }
        }

        this.destroy();
    }

    @Override
    public void destroy() {

    }
}
