/*
 * Test base shared by every suite here. start saves the installed config and policy, then launches
 * the host; stop shuts it down and writes both files back. Between those, config and policy
 * rewrite the installed files and push their times forward so the filter rereads them. send and
 * get issue real HTTP/1.1 requests to the launcher's port. request builds a proxy request for
 * classes tested without a container.
 */
package example;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;

/**
 * Runs the launcher in-process on a free port with one filter, writes the installed settings and
 * policy (putting the installed ones back afterwards) and sends real HTTP requests to it.
 */
public abstract class HostTest {

	protected static final Path ROOT = Paths.get("/usr/local/deepfinder");
	protected static final Path CONFIG = ROOT.resolve("conf/config.xml");
	protected static final Path POLICY = ROOT.resolve("conf/policy.conf");
	protected static final Path LOG = ROOT.resolve("log/filter.log");
	/** Each write moves the modification time on, since the filters reread a file only then. */
	protected static long stamp = System.currentTimeMillis() / 1000 * 1000;
	/**
	 * HTTP/1.1 fixed, so bodies go out as plain or chunked HTTP/1.1 without an HTTP/2 upgrade
	 * attempt.
	 */
	protected static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	protected static Server server;
	/**
	 * Installed contents read by start and written back by stop.
	 */
	protected static byte[] savedConfig, savedPolicy;

	protected static void start(String filter) throws Exception {
		savedConfig = Files.readAllBytes(CONFIG);
		savedPolicy = Files.readAllBytes(POLICY);
		// Port 0 lets the launcher take a free port; Launcher.port reads it back for each request.
		server = Launcher.start(filter, 0);
	}

	@AfterAll
	protected static void stop() throws Exception {
		// No server means nothing was saved, so nothing is restored; SingleThreadTest relies on
		// putting its own policy back.
		if (server == null) return;
		server.stop();
		server = null;
		write(CONFIG, savedConfig);
		write(POLICY, savedPolicy);
	}

	protected static void write(Path file, byte[] content) throws Exception {
		Files.write(file, content);
		// Each write sets the time two seconds past the previous one, for example from a start of
		// 1000000 ms to 1002000 then 1004000, so every write is newer.
		Files.setLastModifiedTime(file, FileTime.fromMillis(stamp += 2000));
	}

	/** The shipped config.xml with the lines of the given keys replaced, or added. */
	protected static void config(String... lines) throws Exception {
		// Starts from the shipped conf/config.xml in the working folder, so a call without
		// arguments restores defaults, and settings from an earlier call are not kept.
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("conf/config.xml")));
		for (String line : lines) {
			// The key keeps its '=', so debug="1" replaces only lines beginning debug=; a line
			// without '=' gives an empty key that matches and removes every line.
			String key = line.substring(0, line.indexOf('=') + 1);
			all.removeIf(l -> l.startsWith(key));
			// The replacement goes at the end of the file, not where the old line was.
			all.add(line);
		}
		write(CONFIG, String.join("\n", all).getBytes(StandardCharsets.UTF_8));
	}

	protected static void policy(String... rules) throws Exception {
		// The whole file becomes these rules; no arguments writes an empty policy.
		write(POLICY, String.join("\n", rules).getBytes(StandardCharsets.UTF_8));
	}

	protected static HttpResponse<String> send(String method, String path, String contentType, byte[] body, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + Launcher.port(server) + path))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		if (contentType != null) b.header("Content-Type", contentType);
		// Extra headers come as alternating names and values.
		if (headers.length > 0) b.headers(headers);
		// Answers are decoded as UTF-8 whatever charset they declare.
		return CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	protected static HttpResponse<String> get(String path, String... headers) throws Exception {
		return send("GET", path, null, null, headers);
	}

	protected static String logSince(long size) throws Exception {
		byte[] log = Files.readAllBytes(LOG);
		// Only text appended after the given byte offset, taken earlier from Files.size.
		return new String(log, (int) size, log.length - (int) size, StandardCharsets.UTF_8);
	}

	/**
	 * A plain request outside any container, for the classes that nothing in the program hands a
	 * container's request: the given URI, query and body, no headers, from 127.0.0.1.
	 */
	protected static javax.servlet.http.HttpServletRequest request(String uri, String query, byte[] body) {
		// Only the methods named below answer; any other returns null, which a method with a
		// primitive return type turns into a NullPointerException.
		return (javax.servlet.http.HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(HostTest.class.getClassLoader(),
				new Class<?>[] { javax.servlet.http.HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getRequestURI": return uri;
					case "getQueryString": return query;
					case "getRemoteAddr": return "127.0.0.1";
					case "getMethod": return "GET";
					case "getHeaderNames": return java.util.Collections.emptyEnumeration();
					// Every call gives a new stream from the first byte of body; a null body fails
					// here rather than at construction.
					case "getInputStream": return new javax.servlet.ServletInputStream() {
						final java.io.InputStream in = new java.io.ByteArrayInputStream(body);
						public int read() throws java.io.IOException { return in.read(); }
						// Never reports finished, even after the last byte.
						public boolean isFinished() { return false; }
						public boolean isReady() { return true; }
						public void setReadListener(javax.servlet.ReadListener l) { }
					};
					default: return null;
					}
				});
	}

	protected static String location(HttpResponse<?> res) {
		// Null when the answer carries no Location header.
		return res.headers().firstValue("Location").orElse(null);
	}
}
