/*
 * Checks how the work unit renders the output of the preview/feed.xml flow as text, and which MIME
 * type it reports after the run. Each test builds and runs a work unit, then reads output slot 0
 * and getMimeType.
 */
package com.ibm.damia.runtime;

import static org.junit.Assert.assertEquals;

import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;

import java.util.Collections;

import org.junit.Test;

public class JsonOutputTest {

	@Test
	public void publishedJsonIsTheObjectForm() throws Exception {
		MashupWorkUnit wu = Flows.run("preview/feed.xml", null);

		assertEquals("{\"list\":{\"t\":[\"a\",\"b\"]}}", wu.getXMLOutput(0));
		assertEquals("application/json", wu.getMimeType());
	}

	@Test
	public void arrayFormAndNoJsonInFeedPreview() throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("preview/feed.xml")).getRuntimeInstance();
		// Asking for the array form through the MIME type wraps the object in brackets, yet the
		// type read back after the run is plain application/json.
		wu.setMimeType("application/json+json4j+array");
		wu.run();
		assertEquals("[{\"list\":{\"t\":[\"a\",\"b\"]}}]", wu.getXMLOutput(0));
		assertEquals("application/json", wu.getMimeType());

		wu = MFlow.parseMFlow(Flows.load("preview/feed.xml"), Collections.singletonMap("op", "$pub"), null).getRuntimeInstance();
		// Feed-format preview of the $pub operator gives XML holding data and template, not JSON,
		// and the reported type becomes application/xml.
		wu.setPreviewFeedFormat(true);
		wu.run();
		assertEquals("<?xml version=\"1.0\"?><result><mhub-data><list><t>a</t><t>b</t></list></mhub-data><mhub-meta><template>"
				+ "<list><t mhub-locally-repeating=\"TRUE\">a</t></list></template></mhub-meta></result>", wu.getXMLOutput(0));
		assertEquals("application/xml", wu.getMimeType());
	}
}
