/*
 * Echoes the method, URI, parameters, part names and body back as UTF-8 text through
 * Launcher.echo, so a test can see exactly what passed through the filter.
 */
package example;

import java.io.IOException;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/** The example application behind the filter: answers with what reached it. */
public class EchoServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// String.valueOf turns a missing content type into "null", so startsWith never meets null.
		boolean multipart = String.valueOf(req.getContentType()).startsWith("multipart/");
		// Parts are passed as a supplier, so getParts runs only if Launcher.echo calls it.
		String text = Launcher.echo(req.getMethod(), req.getRequestURI(), multipart, req::getParameterMap,
				() -> req.getParts().stream().map(Part::getName).collect(Collectors.toList()),
				req::getInputStream);
		// The charset matches the UTF-8 the test client uses to decode answers.
		res.setContentType("text/plain;charset=UTF-8");
		res.getWriter().write(text);
	}
}
