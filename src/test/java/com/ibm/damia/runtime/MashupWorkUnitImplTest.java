/*
 * Exercises compiled work units from end to end, mostly with input-params.xml: parameter defaults,
 * invocation name-value pairs, repeated runs, error reporting and a host content retriever. Each
 * test parses a flow with MFlow, takes its runtime instance, sets its inputs, calls run, and then
 * reads output slot 0 or the error lists. Whatever is set before run is what that run sees.
 */
package com.ibm.damia.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.damia.DamiaException;
import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.VarInfo;
import com.ibm.damia.compiler.MFlow;
import com.ibm.damia.extservice.ContentRetriever;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Test;

public class MashupWorkUnitImplTest {

	/**
	 * Tail of the default output: the two titles selected when no parameter is given, then the
	 * closing root tag. The tests compare with endsWith, so the root's opening tag and namespace
	 * need not be spelled out.
	 */
	private static final String TWO_TITLES = "<title>Java 21 released</title><title>Cloud prices drop</title></mhub:root>";

	@Test
	public void defaultsApplyWithoutParameters() throws Exception {
		MashupWorkUnit wu = Flows.run("input-params.xml", null);

		assertTrue(wu.getXMLOutput(0), wu.getXMLOutput(0).endsWith(TWO_TITLES));
	}

	@Test
	public void parametersChangeTheResultAndOneItemIsWrittenBare() throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("input-params.xml")).getRuntimeInstance();
		List<String> names = new ArrayList<String>();
		// getURLParameterInfo lists the parameters the flow declares. Sorting the names makes the
		// comparison independent of the order they are listed in.
		for (VarInfo info : wu.getURLParameterInfo())
			names.add(info.getName());
		Collections.sort(names);
		assertEquals("[cat, src]", names.toString());

		Map<String, String> nvps = new HashMap<String, String>();
		nvps.put("cat", "Sports");
		wu.setInvocationNVPs(nvps);
		wu.run();

		// With cat set to Sports only one title remains, and it is written bare, without the
		// mhub:root wrapper that the two-title output has.
		assertEquals("<?xml version=\"1.0\"?><title>Local team wins</title>", wu.getXMLOutput(0));
	}

	@Test
	public void aWorkUnitRunsAgain() throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("core/fuse-union.xml")).getRuntimeInstance();
		wu.run();
		String first = wu.getXMLOutput(0);
		wu.run();
		// A second run on the same instance must reproduce the first output rather than add to it.
		assertEquals(first, wu.getXMLOutput(0));

		// the ITERATE gives its first item; a second run starts it over
		wu = MFlow.parseMFlow(Flows.load("input-params.xml").replace("</MASHUP>",
				"<ITERATE ALIAS=\"$each\" INOP=\"$ext\" INVAR=\"$titles\" OUTVAR=\"$title\"/></MASHUP>")).getRuntimeInstance();
		wu.run();
		assertEquals("<?xml version=\"1.0\"?><title>Java 21 released</title>", wu.getXMLOutput(0));
		// The second run also picks up the new name-value pairs, so its first item is a different
		// title.
		wu.setInvocationNVPs(Collections.singletonMap("cat", "Sports"));
		wu.run();
		assertEquals("<?xml version=\"1.0\"?><title>Local team wins</title>", wu.getXMLOutput(0));
	}

	@Test
	public void unreadableFeedIsANonFatalError() throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("input-params.xml")).getRuntimeInstance();
		// src points at a file that does not exist. The test expects non-fatal error CDHEN1530E
		// and an output that is still an empty root element.
		wu.setInvocationNVPs(Collections.singletonMap("src", "file://" + Flows.dataDir() + "/missing.xml"));
		wu.run();

		assertFalse(wu.hasFatalError());
		assertEquals("CDHEN1530E", wu.getNonFatalErrors().get(0).getMsgId());
		assertTrue(wu.getXMLOutput(0), wu.getXMLOutput(0).endsWith("></mhub:root>"));
	}

	@Test
	public void hostContentRetrieverFetches() throws Exception {
		final List<String> urls = new ArrayList<String>();
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("input-params.xml")).getRuntimeInstance();
		// The retriever records each URL it is asked for and answers with one fixed RSS item. The
		// assertions then show one fetch through it, and the output is that item's title.
		wu.setContentRetriever(new ContentRetriever() {
			public String getName() {
				return "host";
			}
			public byte[] getContent(Map<String, String> userContext, String sUrl, int lifetime, List<String> ids) {
				// The variant that takes a list of ids forwards to the POST variant with null post
				// data, so either path records the URL.
				return getContent(userContext, sUrl, null, lifetime);
			}
			public byte[] getContent(Map<String, String> userContext, String sUrl, String postData, int lifetime) {
				urls.add(sUrl);
				return "<rss><channel><item><title>From the host</title><category>Technology</category></item></channel></rss>"
						.getBytes(StandardCharsets.UTF_8);
			}
			public void release(String sUrl) {
			}
		});
		wu.setInvocationNVPs(Collections.singletonMap("src", "http://host.example/feed"));
		wu.run();

		assertEquals("[http://host.example/feed]", urls.toString());
		assertEquals("<?xml version=\"1.0\"?><title>From the host</title>", wu.getXMLOutput(0));
	}

	@Test
	public void messageIsTheBundleTextWithItsArguments() throws Exception {
		// Reads the raw pattern, with its {0} and {1} placeholders, from the bundle. The test
		// fills {0} with the src value and {1} with the error's second argument and expects
		// exactly that message.
		String text = ResourceBundle.getBundle("com.ibm.damia.nls.damia").getString("CDHEN1530E.web.ioerror");
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("input-params.xml")).getRuntimeInstance();
		wu.setInvocationNVPs(Collections.singletonMap("src", "file:/no/such/feed.xml"));
		wu.run();

		DamiaException e = wu.getNonFatalErrors().get(0);
		assertEquals(text.replace("{0}", "file:/no/such/feed.xml").replace("{1}", e.getMsgArgs()[1]), e.getMessage());
	}
}
