package com.ibm.damia.runtime;

import static org.junit.Assert.assertEquals;

import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PreviewTest {

	private static final String XML = "<?xml version=\"1.0\"?>";

	@Test
	public void previewWritesEachTupleOfTheOperator() throws Exception {
		assertEquals(XML + "<preview><tuple num=\"0\"><seq alias=\"$t\"><item><t>a</t></item></seq></tuple>"
				+ "<tuple num=\"1\"><seq alias=\"$t\"><item><t>b</t></item></seq></tuple></preview>",
				Flows.run("preview/iterate.xml", opts("$it", "$t")).getXMLOutput(0));
		assertEquals(XML + "<preview></preview>", Flows.run("preview/iterate.xml", opts("$empty", null)).getXMLOutput(0));
	}

	@Test
	public void previewWithoutSeqWritesEverySequenceOfEachTuple() throws Exception {
		String ts = "<seq alias=\"$ts\"><item><t>a</t></item><item><t>b</t></item></seq>"
				+ "<seq alias=\"$doc\"><item><list><t>a</t><t>b</t></list></item></seq>";
		assertEquals(XML + "<preview><tuple num=\"0\"><seq alias=\"$t\"><item><t>a</t></item></seq>" + ts + "</tuple>"
				+ "<tuple num=\"1\"><seq alias=\"$t\"><item><t>b</t></item></seq>" + ts + "</tuple></preview>",
				Flows.run("preview/iterate.xml", opts("$it", null)).getXMLOutput(0));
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

	private static Map<String, String> opts(String op, String seq) {
		Map<String, String> o = new HashMap<String, String>();
		if (op != null)
			o.put("op", op);
		if (seq != null)
			o.put("seq", seq);
		return o;
	}
}
