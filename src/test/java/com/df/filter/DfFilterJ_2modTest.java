/*
 * Runs the shared module cases against DfFilterJ_2mod and adds two of its own. The first shows the
 * response going through the module's second phase. The second shows that a newer modification
 * time on the lib jar makes the filter log a reload.
 */
package com.df.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DfFilterJ_2mod: the module's inspector, then its inspectorRes. */
class DfFilterJ_2modTest extends ModuleFilterTest {

	@BeforeAll
	static void host() throws Exception {
		start("com.df.filter.DfFilterJ_2mod");
	}

	@Test
	void responseComesBackThroughInspectorRes() throws Exception {
		// The query z=blockme never contains the text "param z=blockme"; only the echoed body
		// does, so a 403 proves the response was inspected. Masking turns the six letters of
		// secret into six asterisks.
		policy("mask secret", "deny 3 param z=blockme");
		assertEquals("GET /app\nparam q=******\nbody ", get("/app?q=secret").body());
		assertEquals(403, get("/app?z=blockme").statusCode());
	}

	@Test
	void replacedJarIsLoadedAgain() throws Exception {
		// The first request after the config change applies debug; the log size is taken only
		// after it.
		config("debug=\"1\"");
		get("/app");
		long size = Files.size(LOG);
		get("/app");
		assertTrue(!logSince(size).contains("JAR file is changed."));
		// A stamp two seconds past every earlier write guarantees a changed time, which must bring
		// the reload message.
		Files.setLastModifiedTime(ROOT.resolve("lib/DfFilterJNew.jar"), FileTime.fromMillis(stamp += 2000));
		assertEquals(200, get("/app").statusCode());
		assertTrue(logSince(size).contains("JAR file is changed."));
	}
}
