/*
 * Tests how the import operator turns a source document into mhub:entry elements. Each flow of
 * flows/import is run by Flows.run, and its whole output is compared with the expected entries.
 */
package com.ibm.damia.compiler.parse;

import static org.junit.Assert.assertEquals;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.Flows;

import org.junit.Test;

public class ParseImportFeedTest {

	private static final String ROOT = "<?xml version=\"1.0\"?><mhub:root xmlns:mhub=\"" + DamiaConstants.CONSTRUCT_NS_URI + "\">";
	private static final String ENTRY = "<mhub:entry xmlns:mhub=\"" + DamiaConstants.CONSTRUCT_NS_URI + "\">";

	@Test
	public void rssItemsBecomeEntriesOfTheirChildren() throws Exception {
		// For RSS, the children of each item become the children of its entry.
		assertEquals(ROOT + ENTRY + "<name>Paris</name><country>FR</country></mhub:entry>"
				+ ENTRY + "<name>London</name><country>UK</country></mhub:entry></mhub:root>", output("feed-rss.xml"));
	}

	@Test
	public void plainXmlEntriesKeepTheContainerElement() throws Exception {
		// For plain XML the selected element itself is kept inside the entry.
		assertEquals(ROOT + ENTRY + "<item><name>Paris</name><country>FR</country></item></mhub:entry>"
				+ ENTRY + "<item><name>London</name><country>UK</country></item></mhub:entry></mhub:root>", output("feed-xml.xml"));
	}

	@Test
	public void atomEntriesAreSelectedWithADeclaredPrefix() throws Exception {
		String atom = " xmlns=\"http://www.w3.org/2005/Atom\">";
		// Atom elements keep their default namespace declaration; replaceAll drops the whitespace
		// between tags before the comparison.
		assertEquals(ROOT + ENTRY + "<title" + atom + "First entry</title><id" + atom + "urn:example:1</id>"
				+ "<updated" + atom + "2023-10-02T10:00:00Z</updated><summary" + atom + "Hello Atom</summary></mhub:entry>"
				+ ENTRY + "<title" + atom + "Second entry</title><id" + atom + "urn:example:2</id>"
				+ "<updated" + atom + "2023-10-03T10:00:00Z</updated><summary" + atom + "Bye Atom</summary></mhub:entry>"
				+ "</mhub:root>", output("feed-atom.xml").replaceAll(">\\s+<", "><"));
	}

	@Test
	public void varItemReadsTheDocumentBoundToTheVariable() throws Exception {
		assertEquals(ROOT + ENTRY + "<name>Paris</name></mhub:entry>" + ENTRY + "<name>London</name></mhub:entry></mhub:root>",
				output("feed-var.xml"));
	}

	/**
	 * Every flow here lives under flows/import and is compiled with null options, which is run
	 * mode.
	 */
	private static String output(String flow) throws Exception {
		return Flows.run("import/" + flow, null).getXMLOutput(0);
	}
}
