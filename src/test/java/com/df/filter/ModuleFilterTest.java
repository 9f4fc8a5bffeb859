/*
 * Base for the filters that load an inspection module from a jar: subclasses only pick the filter
 * in a static host method. Before each test the shipped config and a two-rule policy are written
 * and both jar copies get a newer modification time. The shared tests check verdicts, a missing
 * jar, a jar moved aside and a jar that fails to load.
 */
package com.df.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.HostTest;

/** What the module-loading filters share; a subclass starts the host with one. */
abstract class ModuleFilterTest extends HostTest {

	@BeforeEach
	void settings() throws Exception {
		config();
		policy("redirect /DfDeny", "deny 3 attack3", "deny 4 attack4");
		// Fresh, increasing times on both copies make each test begin as if the jar had just been
		// replaced, whatever earlier tests did.
		for (String jar : new String[] { "DfFilterJNew.jar", "lib/DfFilterJNew.jar" }) {
			Files.setLastModifiedTime(ROOT.resolve(jar), FileTime.fromMillis(stamp += 2000));
		}
	}

	@Test
	void moduleVerdicts() throws Exception {
		assertEquals("GET /app\nparam q=hello\nbody ", get("/app?q=hello").body());
		assertEquals(403, get("/app?q=attack3").statusCode());
		assertEquals("/DfDeny", location(get("/app?q=attack4")));
		// With the redirect rule gone, deny 4 answers 403 instead.
		policy("deny 4 attack4");
		assertEquals(403, get("/app?q=attack4").statusCode());
	}

	@Test
	void missingJarPassesTheRequestThrough() throws Exception {
		config("jarfile=\"/tmp/none/DfFilterJNew.jar\"");
		// A jarfile path that does not exist lets even attack3 reach the application unchecked.
		assertEquals("GET /app\nparam q=attack3\nbody ", get("/app?q=attack3").body());
	}

	@Test
	void configuredJarOutsideTheModuleFolderIsLoaded() throws Exception {
		Path aside = ROOT.resolve("DfFilterJNew.jar.aside");
		// With the copy at ROOT moved aside, the request is still refused; finally puts it back so
		// later tests find it.
		Files.move(ROOT.resolve("DfFilterJNew.jar"), aside);
		try {
			assertEquals(403, get("/app?q=attack3").statusCode());
		} finally {
			Files.move(aside, ROOT.resolve("DfFilterJNew.jar"));
		}
	}

	@Test
	void moduleThatCannotBeLoadedIsAnError() throws Exception {
		// The same jar bytes under another file name in a temporary folder make the filter answer
		// 500 instead of passing the request.
		Path jar = Files.createTempDirectory("df").resolve("DfFilterJNewX.jar");
		Files.copy(ROOT.resolve("lib/DfFilterJNew.jar"), jar, StandardCopyOption.REPLACE_EXISTING);
		Files.setLastModifiedTime(jar, FileTime.fromMillis(stamp += 2000));
		config("jarfile=\"" + jar + "\"");
		assertEquals(500, get("/app?q=hello").statusCode());
	}
}
