/*
 * Compiles flows with output options and checks the XML that preview writes: op names the operator
 * to preview, seq the sequence alias, and topk and format are also tried. opts builds the option
 * map. compileError expects compilation of preview/iterate.xml to fail with CDHEN0500E wrapping
 * exactly one message, and returns that message's id.
 */
package com.ibm.damia.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.damia.DamiaException;
import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PreviewTest {

	/**
	 * XML declaration that starts every serialized output compared here.
	 */
	private static final String XML = "<?xml version=\"1.0\"?>";

	@Test
	public void previewWritesEachTupleOfTheOperator() throws Exception {
		assertEquals(XML + "<preview><tuple num=\"0\"><seq alias=\"$t\"><item><t>a</t></item></seq></tuple>"
				+ "<tuple num=\"1\"><seq alias=\"$t\"><item><t>b</t></item></seq></tuple></preview>",
				Flows.run("preview/iterate.xml", opts("$it", "$t")).getXMLOutput(0));
		// Previewing the $empty operator writes an empty preview element with no tuples.
		assertEquals(XML + "<preview></preview>", Flows.run("preview/iterate.xml", opts("$empty", null)).getXMLOutput(0));
		Map<String, String> topk = opts("$it", "$t");
		// topk of 1 keeps only tuple 0 of the two.
		topk.put("topk", "1");
		assertEquals(XML + "<preview><tuple num=\"0\"><seq alias=\"$t\"><item><t>a</t></item></seq></tuple></preview>",
				Flows.run("preview/iterate.xml", topk).getXMLOutput(0));
	}

	@Test
	public void previewWithoutSeqWritesTheOutputOfTheOperator() throws Exception {
		// Leaving seq out must give exactly the same text as naming $t.
		assertEquals(Flows.run("preview/iterate.xml", opts("$it", "$t")).getXMLOutput(0),
				Flows.run("preview/iterate.xml", opts("$it", null)).getXMLOutput(0));

		// in feed form, one document: the published feed, not the $__NOW sequence beside it
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("feed/publish.xml"), opts("$pub", null), null).getRuntimeInstance();
		wu.setPreviewFeedFormat(true);
		wu.run();
		String out = wu.getXMLOutput(0);
		assertTrue(out, out.startsWith(XML + "<result><mhub-data><rss version=\"2.0\">"));
		// indexOf equals the length minus the tag length only when the first closing result tag is
		// at the very end, so the output is a single result document.
		assertEquals(out, out.indexOf("</result>"), out.length() - "</result>".length());
	}

	@Test
	public void feedPreviewWritesTheDataAndItsTemplate() throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("preview/feed.xml"), opts("$feed", null), null).getRuntimeInstance();
		wu.setPreviewFeedFormat(true);
		wu.run();

		String entry = "<mhub:entry xmlns:mhub=\"http://mashup.example/mhub\"";
		assertEquals(XML + "<result><mhub-data>" + entry + ">a</mhub:entry>" + entry + ">b</mhub:entry></mhub-data>"
				+ "<mhub-meta><template>" + entry + " mhub-locally-repeating=\"TRUE\">a</mhub:entry></template></mhub-meta>"
				+ "</result>", wu.getXMLOutput(0));
	}

	@Test
	public void badOptionsAreCompileErrors() throws Exception {
		assertEquals("CDHEN0160E", compileError(opts("$nope", null)));
		// A seq without an op fails with the same id as an unknown op.
		assertEquals("CDHEN0160E", compileError(opts(null, "$t")));
		Map<String, String> o = opts("$it", null);
		o.put("topk", "ten");
		assertEquals("CDHEN0730E", compileError(o));
		// A seq list with $9 after the # separator is rejected with CDHEN0740E.
		assertEquals("CDHEN0740E", compileError(opts("$it", "$t#$9")));
		o = opts("$it", null);
		o.put("format", "csv");
		assertEquals("CDHEN0750E", compileError(o));
	}

	/**
	 * Leaves out any key whose value is null, so a test can compile with no op or no seq.
	 */
	private static Map<String, String> opts(String op, String seq) {
		Map<String, String> o = new HashMap<String, String>();
		if (op != null)
			o.put("op", op);
		if (seq != null)
			o.put("seq", seq);
		return o;
	}

	/** The id of the one error listed by the CDHEN0500E that compiling preview/iterate.xml with the options gives. */
	private static String compileError(Map<String, String> outopts) throws Exception {
		try {
			MFlow.parseMFlow(Flows.load("preview/iterate.xml"), outopts, null);
		}
		catch (DamiaException e) {
			assertEquals("CDHEN0500E", e.getMsgId());
			assertEquals(1, e.getMessages().size());
			return e.getMessages().get(0).getMsgId();
		}
		// Reached only when parsing did not throw. fail turns that into a test failure, so the
		// return value is never used.
		fail("the flow compiled");
		return null;
	}
}
