package com.ibm.damia;

import com.ibm.damia.compiler.MFlow;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Test helper: loads a flow of the test resources (flows/NAME), with @DATA_DIR@ replaced
 * by the directory of the test feeds, compiles it the way a host does and runs it.
 */
public final class Flows {

	private Flows() {
	}

	/** The absolute path of the test feeds (flows/data). */
	public static String dataDir() throws Exception {
		// Going through the URI decodes escapes such as %20, so the result is a file path that can
		// be pasted into a file: URL.
		return Paths.get(Flows.class.getResource("/flows/data").toURI()).toString();
	}

	/** The flow text of flows/NAME, ready to compile. */
	public static String load(String name) throws Exception {
		// getResourceAsStream gives null for a missing resource, and the read then fails with a
		// NullPointerException.
		try (InputStream in = Flows.class.getResourceAsStream("/flows/" + name)) {
			// Every @DATA_DIR@ is replaced, so a flow may name several test feeds.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@DATA_DIR@", dataDir());
		}
	}

	/** Compile flows/NAME with the compile options (null: run mode), run it and return the work unit. */
	public static MashupWorkUnit run(String name, Map<String, String> outopts) throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(load(name), outopts, null).getRuntimeInstance();
		wu.run();
		return wu;
	}
}
