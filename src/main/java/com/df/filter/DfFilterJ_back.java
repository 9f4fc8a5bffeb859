/*
 * Servlet filter that sends each request through a module class loaded at run time from a jar and
 * acts on its single verdict. doFilter picks OS-specific paths once and rereads config.xml when
 * FileCheckUtil reports it as new, updating the shared debug flag, encoding and jar name. When the
 * jar is reported as new, it loads the named class through a fresh URLClassLoader and stores it in
 * DfGlobalStored. It then calls inspector on a new instance and uses the returned action,
 * redirectStr and fixedResponse to send 403, redirect, write a body or continue the chain. Paths,
 * flags and the module name are printed to standard output on every request.
 */
package com.df.filter;

import com.df.utils.DfGlobalStored;
import com.df.utils.FileCheckUtil;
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

public class DfFilterJ_back implements Filter {

    FilterConfig filterConfig = null;
    String configFilePath = "";
    String jarPath = "";
    String jarFile = "/usr/local/deepfinder/DfFilterJNew.jar";
    String moduleName = "DfFilterModule";
    boolean debugMod = false;
    int action = 0;
    String osName = "";
    String osBit = "64";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {

        NativeLoader.getInstance();

        String encoding = DfGlobalStored.getInstance().getEncoding(); // per request, not shared with other requests
        // This reads the shared flag before config.xml is parsed below, so a debug change applies
        // from the next request.
        debugMod = DfGlobalStored.getInstance().isDebugMod();
        int debug = 0;
        System.out.println(debugMod);
        if(debugMod){
            debug = 1;
        }

        System.out.println(debug);

        // Falls back to the JVM default encoding and stores it for later requests.
        if (encoding == null) {
            encoding = System.getProperty("file.encoding");
            DfGlobalStored.getInstance().setEncoding(encoding);
        }


        // Runs once per filter instance, because configFilePath stays non-empty afterwards.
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

        boolean isNew = fcu.modifyDateChk(configFilePath);

        if (isNew == true) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(configFilePath));
                String s;
                while ((s = in.readLine()) != null) {
                    // Any line containing debug counts, and a 1 anywhere in it enables debug;
                    // debug="0" disables it.
                    if (s.contains("debug")) {
                        if (s.contains("1")) {
                            DfGlobalStored.getInstance().setDebugMod(true);
                        } else {
                            DfGlobalStored.getInstance().setDebugMod(false);
                        }
                    }
                    // Takes the text between the first and second '=', unquoted and trimmed,
                    // storing it only when it differs ignoring case; filter_encoding2 lines are
                    // skipped.
                    if (s.contains("filter_encoding") && !s.contains("filter_encoding2")) {

                        if (!encoding.toLowerCase().equals(s.split("=")[1].replace("\"", "").trim().toLowerCase())) {
                            encoding = s.split("=")[1].replace("\"", "").trim();
                            DfGlobalStored.getInstance().setEncoding(s.split("=")[1].replace("\"", "").trim());
                        }
                    }
                    // For jarfile="/usr/local/deepfinder/DfFilterJNew_v2.jar", the suffix after
                    // DfFilterJNew is "_v2.jar", giving module DfFilterModule_v2.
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

        System.out.println("jarPath ::   "+jarPath);
        System.out.println("jarFile ::   "+jarFile);
        System.out.println("moduleName ::   "+moduleName);

        // Encodings containing '_' are not applied to the request and reach the module with
        // underscores removed, e.g. UTF_8 becomes UTF8.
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
            // A missing jar lets the request through the chain uninspected.
            if (!isExists) {
                System.out.println("jar not exist !!!");
                filterChain.doFilter(req, res);
            } else {
                fcu = new FileCheckUtil();
                isNew = fcu.modifyDateChk(jarFile);

                // The class is reloaded only when modifyDateChk reports the jar as new; otherwise
                // the previously stored class is used.
                if (isNew) {

                    System.out.println("#######################  changed !!");

                    java.util.List<URL> urls = new java.util.ArrayList<URL>();
                    URLStreamHandler streamHandler = null;

                    // The classpath covers jarPath, every .jar file directly in it, and jarFile.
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
                    URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]));

                    String className = "com.df.main." + moduleName;

                    // 3. Class Loader로 로딩할 클래스를 Class 객체로 가져옵니다.
                    Class clazz = loader.loadClass(className);

                    System.out.println(clazz.getName());

                    //4.reading Test
                    Object obj = clazz.newInstance();

                    DfGlobalStored.getInstance().setClazz(clazz);

                } else {
                    System.out.println("nothing changed !!");
                }

                // A new module instance is created for every request.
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

                // The map returned by inspector alone decides the outcome here; there is no second
                // response stage.
                Map<String, Object> result = (Map) method.invoke(obj, request, response, filterChain,encoding,osBit,debug);

                if (result != null) {
                    int r_action = (int) result.get("action");
                    String err404Str = (String) result.get("err404Str");
                    String err500Str = (String) result.get("err500Str");
                    String r_redirectStr = (String) result.get("redirectStr");

                    // The (int) casts unbox, so the map must contain Integer values under both
                    // action and flag.
                    int resFlag = (int) result.get("flag");
                    String fixedResponse = (String) result.get("fixedResponse");
                    // A committed response gets nothing more, and the method then ends without
                    // calling the chain.
                    if (r_action == 3) {
                        if (!res.isCommitted()) {
                            res.sendError(403);
                            return;
                        }
                    } else if (r_action == 4) {
                        if (!res.isCommitted()) {
                            // An empty redirectStr falls back to 403.
                            if(!r_redirectStr.equals("")) {
                                res.sendRedirect(r_redirectStr);
                            }else{
                                res.sendError(403);
                            }
                            return;
                        }
                    } else {
                        // A non-null fixedResponse is written directly and the chain is not run.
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
        } catch (Exception e) {
            // Exceptions are printed and answered with 500 when nothing was sent yet.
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

    public void sendResponseData(ServletResponse response) {


        System.out.println(" *********  send res !!");

        try {
            response.getWriter().write("ddddddddddddddddddd");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
