package example;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Example host: Jetty 12 with ONE filter (system property "filter", default
 * com.df.filter.DfFilter) on /* in front of a small echo application, on port "port" (default
 * 8080). A javax filter runs in an ee8 context with the DfError, DfDeny, DfRedirect and DfRedirect2
 * servlets; a jakarta filter in an ee10 context.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		Server server = start(System.getProperty("filter", "com.df.filter.DfFilter"), Integer.getInteger("port", 8080));
		System.out.println("listening on " + port(server));
		server.join();
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static Server start(String filterName, int port) throws Exception {
		Server server = new Server(port);
		Class<?> filter = Class.forName(filterName);
		String tmp = System.getProperty("java.io.tmpdir");
		if (jakarta.servlet.Filter.class.isAssignableFrom(filter)) {
			org.eclipse.jetty.ee10.servlet.ServletContextHandler context = new org.eclipse.jetty.ee10.servlet.ServletContextHandler("/");
			context.addFilter(filter.asSubclass(jakarta.servlet.Filter.class), "/*", EnumSet.of(jakarta.servlet.DispatcherType.REQUEST));
			context.addServlet(EchoServletJakarta.class, "/").getRegistration()
					.setMultipartConfig(new jakarta.servlet.MultipartConfigElement(tmp));
			server.setHandler(context);
		} else {
			org.eclipse.jetty.ee8.servlet.ServletContextHandler context = new org.eclipse.jetty.ee8.servlet.ServletContextHandler();
			context.setContextPath("/");
			context.addFilter(filter.asSubclass(javax.servlet.Filter.class), "/*", EnumSet.of(javax.servlet.DispatcherType.REQUEST));
			context.addServlet(com.df.servlet.DfError.class, "/DfError");
			context.addServlet(com.df.servlet.DfDeny.class, "/DfDeny");
			context.addServlet(com.df.servlet.DfRedirect.class, "/DfRedirect");
			context.addServlet(com.df.servlet.DfRedirect2.class, "/DfRedirect2");
			context.addServlet(EchoServlet.class, "/").getRegistration()
					.setMultipartConfig(new javax.servlet.MultipartConfigElement(tmp));
			server.setHandler(context);
		}
		server.start();
		return server;
	}

	/**
	 * The echo application's answer: what reached it. A raw multipart body is echoed as it is;
	 * otherwise the parameters, the part names (once the container has parsed the parts) and then
	 * the body. Each piece that fails is named as such.
	 */
	static String echo(String method, String uri, boolean multipart, Callable<Map<String, String[]>> params,
			Callable<Collection<String>> parts, Callable<InputStream> body) {
		StringBuilder sb = new StringBuilder(method + " " + uri + "\n");
		String text = multipart ? read(body) : "";
		if (text.isEmpty()) {
			try {
				new TreeMap<>(params.call()).forEach((k, v) -> sb.append("param ").append(k).append('=').append(String.join(",", v)).append('\n'));
			} catch (Exception e) {
				sb.append("params failed\n");
			}
			try {
				if (multipart) sb.append("parts ").append(String.join(",", parts.call())).append('\n');
			} catch (Exception e) {
				sb.append("parts failed\n");
			}
			text = read(body);
		}
		return sb.append("body ").append(text).toString();
	}

	static String read(Callable<InputStream> body) {
		try (InputStream in = body.call()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "failed";
		}
	}
}
