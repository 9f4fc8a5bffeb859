/*
 * Runs the thread that SingleThread.getInstance returns on a proxy request and reads the verdict
 * the engine prints to standard output. No server is started, so the policy is saved and put back
 * by the test itself.
 */
package com.df.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import example.HostTest;

/** SingleThread runs the DfFilterJ5 module on a thread. */
class SingleThreadTest extends HostTest {

	static String run(String query) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// join before restoring System.out, so everything the thread prints lands in the
			// buffer.
			Thread thread = SingleThread.getInstance(request("/app", query, new byte[0]), null, null, 1);
			thread.start();
			thread.join();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void printsTheEnginesVerdict() throws Exception {
		// HostTest.stop returns early when no server was started, so the policy written here would
		// otherwise stay in place.
		byte[] saved = java.nio.file.Files.readAllBytes(POLICY);
		try {
			policy("deny 3 attack3");
			assertTrue(run("q=attack3").contains("###  res::     3"));
			assertTrue(run("q=hello").contains("###  res::     1"));
		} finally {
			write(POLICY, saved);
		}
	}
}
