package com.ibm.damia.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * TemplateBuilder called directly: the flows build each template with a builder of their own.
 */
public class TemplateBuilderTest {

	@Test
	public void oneBuilderBuildsOneTemplateAfterAnother() {
		String twoItems = "<template><item><title>One</title></item><item><title>Two</title></item></template>";
		TemplateBuilder builder = new TemplateBuilder();
		String first = template(builder, twoItems);
		// Two items on one path collapse into one item marked as locally repeating.
		assertEquals("<template><item mhub-locally-repeating=\"TRUE\"><title>One</title></item></template>", first);
		// Building the same document again with the same builder gives the same text.
		assertEquals(first, template(builder, twoItems));
		// A single item stays unmarked, so marks from the earlier templates do not carry over to
		// this one.
		assertEquals("<template><item><title>Three</title></item></template>",
				template(builder, "<template><item><title>Three</title></item></template>"));
	}

	/** The template of the document, with its locally repeating paths marked, as the callers serialize it. */
	private static String template(TemplateBuilder builder, String doc) {
		Element template = builder.buildTemplate(doc);
		builder.insertLRPAtts(template, new HashMap<String, String>());
		return Serialize.DomToXML(template, false, null).toString();
	}
}
