/*
 * Tests of fetching import sources. feed-src.xml and feed-cached.xml take their source URL from
 * the "src" invocation parameter, which run() sets before running. They cover recognising JSON,
 * serving content from the cache within its FRESHNESS, and sources that can't be read, which end
 * in a non-fatal error and an output without entries.
 */
package com.ibm.damia.extservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.ResourceBundle;

import org.junit.Test;

public class DamiaContentRetrieverTest {

	private static final String XML = "<?xml version=\"1.0\"?>";
	private static final String ROOT = "<mhub:root xmlns:mhub=\"" + DamiaConstants.CONSTRUCT_NS_URI + "\">";
	private static final String ENTRY = "<mhub:entry xmlns:mhub=\"" + DamiaConstants.CONSTRUCT_NS_URI + "\">";
	private static final String NO_ENTRIES = XML + ROOT + "</mhub:root>";

	@Test
	public void jsonIsRecognisedByContentTypeOrContentAndImportedAsXml() throws Exception {
		String flow = Flows.load("import/feed-src.xml");
		// With no src parameter the flow keeps its own default source.
		assertEquals(XML + ROOT + ENTRY + "<items><price>10</price><title>JSON one</title></items></mhub:entry>"
				+ ENTRY + "<items><price>25</price><title>JSON two</title></items></mhub:entry></mhub:root>",
				run(flow, null).getXMLOutput(0));
		// A .txt source is still read as JSON, which fits the content rule of JsonUtils.isJsonFeed
		// (the first non-whitespace byte is '{' or '['); this expected output has no mhub:root
		// around the entry.
		assertEquals(XML + ENTRY + "<items><title>Sniffed</title></items></mhub:entry>",
				run(flow, data("import-json-as-text.txt")).getXMLOutput(0));
	}

	@Test
	public void contentIsServedFromTheCacheWithinItsFreshness() throws Exception {
		File feed = File.createTempFile("import-cached", ".xml");
		feed.deleteOnExit();
		String src = feed.toURI().toString();
		String flow = Flows.load("import/feed-cached.xml");

		write(feed, "one");
		assertEquals(entry("one"), run(flow, src).getXMLOutput(0));
		write(feed, "two");
		// The file now says "two", but the copy cached by the last run is still within FRESHNESS
		// 3600.
		assertEquals(entry("one"), run(flow, src).getXMLOutput(0));
		assertEquals(entry("two"), run(flow.replace("FRESHNESS=\"3600\"", "FRESHNESS=\"0\""), src).getXMLOutput(0));
		// FRESHNESS 0 dropped the cached copy
		assertEquals(entry("two"), run(flow, src).getXMLOutput(0));
		write(feed, "three");
		// Ages the copy cached by the previous run past the FRESHNESS of 1 that the run below asks
		// for.
		Thread.sleep(2100);
		// a copy older than the FRESHNESS asked for is fetched again
		assertEquals(entry("three"), run(flow.replace("FRESHNESS=\"3600\"", "FRESHNESS=\"1\""), src).getXMLOutput(0));
	}

	@Test
	public void unreadableSourcesAreNonFatalErrorsWithNoEntries() throws Exception {
		int port;
		// Port 0 takes a free loopback port; the socket is closed at the end of the try, so
		// nothing in this test listens there.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		String flow = Flows.load("import/feed-src.xml");
		// Four sources follow: a missing file, a port with no listener, the scheme "nosuch" and
		// import-broken.xml, each expected with its own id.
		assertNonFatal("CDHEN1530E", run(flow, data("missing.xml")));
		assertNonFatal("CDHEN1530E", run(flow, "http://127.0.0.1:" + port + "/feed.xml"));
		assertNonFatal("CDHEN1510E", run(flow, "nosuch:/feed.xml"));
		assertNonFatal("CDHEN1380E", run(flow, data("import-broken.xml")));

		// The text of the JSON load failure, read from the message bundle so the check doesn't
		// depend on its wording; the non-fatal CDHEN4000E must contain it.
		String text = ResourceBundle.getBundle("com.ibm.damia.nls.damia").getString("CDHEN1400E.json.loadFailed");
		MashupWorkUnit badJson = run(flow, data("import-bad.json"));
		assertNonFatal("CDHEN4000E", badJson);
		assertTrue(badJson.getNonFatalErrors().get(0).getMessage().contains(text));
	}

	private static MashupWorkUnit run(String flow, String src) throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(flow).getRuntimeInstance();
		if (src != null)
			wu.setInvocationNVPs(Collections.singletonMap("src", src));
		wu.run();
		return wu;
	}

	/**
	 * Checks only the first non-fatal error, and that the output is a root without entries.
	 */
	private static void assertNonFatal(String msgId, MashupWorkUnit wu) throws Exception {
		assertFalse(wu.hasFatalError());
		assertEquals(msgId, wu.getNonFatalErrors().get(0).getMsgId());
		assertEquals(NO_ENTRIES, wu.getXMLOutput(0));
	}

	private static String data(String name) throws Exception {
		return "file://" + Flows.dataDir() + "/" + name;
	}

	private static String entry(String title) {
		return XML + ENTRY + "<title>" + title + "</title></mhub:entry>";
	}

	private static void write(File feed, String title) throws Exception {
		Files.write(feed.toPath(), ("<rss><channel><item><title>" + title + "</title></item></channel></rss>")
				.getBytes(StandardCharsets.UTF_8));
	}
}
