/*
 * Answers with what reached it on the jakarta.servlet API: method, URI, parameters, part names and
 * body, joined by Launcher.echo and written as UTF-8.
 */
package example;

import java.io.IOException;
import java.util.stream.Collectors;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

/** The jakarta twin of EchoServlet, the example application behind the filter: answers with what reached it. */
public class EchoServletJakarta extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// A null content type becomes "null" and counts as not multipart.
		boolean multipart = String.valueOf(req.getContentType()).startsWith("multipart/");
		// Parameters, part names and body are handed over as suppliers, evaluated only when
		// Launcher.echo asks.
		String text = Launcher.echo(req.getMethod(), req.getRequestURI(), multipart, req::getParameterMap,
				() -> req.getParts().stream().map(Part::getName).collect(Collectors.toList()),
				req::getInputStream);
		res.setContentType("text/plain;charset=UTF-8");
		// Written through the writer with UTF-8 declared just before, so the client's UTF-8
		// decoding matches.
		res.getWriter().write(text);
	}
}
