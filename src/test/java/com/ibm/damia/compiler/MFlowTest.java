/*
 * Tests of MFlow compilation. Each test compiles flow text, given inline or loaded through Flows,
 * and then does one of two things: it runs the resulting MashupWorkUnit and checks the output, or
 * it catches the DamiaException of a failed compile and checks the message ids. The
 * FLOW-SCHEMA-VERSION in METADATA picks the dialect, so several tests rewrite that number to
 * compare a 2.0 flow with its older forms.
 */
package com.ibm.damia.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.damia.DamiaException;
import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class MFlowTest {

	/**
	 * Metadata for schema 2.0, spliced into the inline flows; replacing "2.0" in it gives the
	 * older dialect.
	 */
	private static final String VERSION = "<METADATA><FLOW-SCHEMA-VERSION>2.0</FLOW-SCHEMA-VERSION></METADATA>";

	@Test
	public void importedDocumentIsExtractedInRunMode() throws Exception {
		MashupWorkUnit wu = Flows.run("import-extract.xml", null);

		assertFalse(String.valueOf(wu.getFatalError()), wu.hasFatalError());
		String out = wu.getXMLOutput(0);
		// Only the start and end are checked, because the namespace URI between them isn't spelled
		// out here.
		assertTrue(out, out.startsWith("<?xml version=\"1.0\"?><mhub:root xmlns:mhub="));
		assertTrue(out, out.endsWith("><title>Java 21 released</title><title>Local team wins</title>"
				+ "<title>Cloud prices drop</title></mhub:root>"));

		// operator names are case-agnostic in any default locale (the 1.0 schema leaves them to the compiler)
		Locale locale = Locale.getDefault();
		// In a Turkish default locale the upper case of "i" is a dotted capital I, so a
		// default-locale case conversion would not turn "import" into "IMPORT".
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			// String.replace changes every occurrence of "IMPORT", not only the first.
			wu = MFlow.parseMFlow(Flows.load("import-extract.xml").replace(">2.0<", ">1.0<").replace("IMPORT", "import"))
					.getRuntimeInstance();
			wu.run();
			assertEquals(out, wu.getXMLOutput(0));
		}
		finally {
			// Restored in finally so that a failed assertion doesn't leave the Turkish locale set
			// for later tests in the same JVM.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void schemaRejectsUnknownOperatorAndMissingVersion() throws Exception {
		// The first flow has a 2.0 version and an unknown element, while the second has no
		// METADATA at all; both fail with the same id.
		assertEquals("CDHEN1640E", compileError("<MASHUP>" + VERSION + "<BOGUS ALIAS=\"$x\"/></MASHUP>").getMsgId());
		assertEquals("CDHEN1640E", compileError("<MASHUP><FILTER ALIAS=\"$f\" INOP=\"$i\" INVAR=\"$v\"/></MASHUP>").getMsgId());
	}

	@Test
	public void compileErrorsAreListed() throws Exception {
		DamiaException e = compileError("<MASHUP>" + VERSION
				+ "<IMPORT ALIAS=\"imp\"><ITEM TYPE=\"URL\" OUTVAR=\"$doc\"><PATH><![CDATA[file:/x.xml]]></PATH></ITEM></IMPORT>"
				+ "</MASHUP>");
		// A failed compile throws one CDHEN0500E whose getMessages lists the individual errors,
		// and getNumErrors must equal the length of that list.
		assertEquals("CDHEN0500E", e.getMsgId());
		List<String> ids = messageIds(e);
		assertTrue(ids.toString(), ids.contains("CDHEN0530E"));
		assertEquals(e.getNumErrors(), ids.size());

		// an older dialect's schema leaves the operator names to the compiler; with no operator there is no plan
		e = compileError("<MASHUP>" + VERSION.replace("2.0", "1.0") + "<BOGUS ALIAS=\"$x\"/></MASHUP>");
		// Exactly these two ids are expected, in this order.
		assertEquals("[CDHEN0590E, CDHEN0700E]", messageIds(e).toString());
	}

	@Test
	public void iterateOverAGroupByWithoutGroupExpressionsIsRewritten() throws Exception {
		String cities = "<ITEM TYPE=\"URL\" OUTVAR=\"$doc\"><PATH><![CDATA[file://" + Flows.dataDir() + "/cities.xml]]></PATH></ITEM>";
		String fuse = "<MASHUP>" + VERSION
				+ "<IMPORT ALIAS=\"$a\">" + cities + "</IMPORT>"
				+ "<EXTRACT ALIAS=\"$ta\" INOP=\"$a\"><ITEM INVAR=\"$doc\" OUTVAR=\"$cs\"><PATH><![CDATA[./channel/item/country]]></PATH></ITEM></EXTRACT>"
				+ "<IMPORT ALIAS=\"$b\">" + cities.replace("$doc", "$docB") + "</IMPORT>"
				+ "<EXTRACT ALIAS=\"$tb\" INOP=\"$b\"><ITEM INVAR=\"$docB\" OUTVAR=\"$ns\"><PATH><![CDATA[./channel/item/name]]></PATH></ITEM></EXTRACT>"
				+ "<FUSE ALIAS=\"$both\" OUTER=\"$ta\" INNER=\"$tb\"/>";
		// Shared tail: an ITERATE over the nested $ns of $g, then a GROUPBY nesting its output;
		// each variant supplies its own $g.
		String iterate = "<ITERATE ALIAS=\"$it\" INOP=\"$g\" INVAR=\"$ns\" OUTVAR=\"$one\"/>"
				+ "<GROUPBY ALIAS=\"$out\" INOP=\"$it\"><NESTEXP>$one</NESTEXP></GROUPBY></MASHUP>";

		// the nested variable comes from the inner input of the FUSE, which then takes the place of both
		FlowGraph graph = MFlow.parseMFlow(fuse + "<GROUPBY ALIAS=\"$g\" INOP=\"$both\"><NESTEXP>$ns</NESTEXP></GROUPBY>" + iterate);
		// The rewrite removes the ITERATE node from the graph, so no node answers to $it.
		assertNull(graph.getNode("$it"));
		MashupWorkUnit wu = graph.getRuntimeInstance();
		wu.run();
		assertFalse(String.valueOf(wu.getFatalError()), wu.hasFatalError());
		assertTrue(wu.getXMLOutput(0), wu.getXMLOutput(0).endsWith("><name>Paris</name><name>London</name></mhub:root>"));

		// with no nested variable either it is left to the group operator
		wu = MFlow.parseMFlow(fuse + "<GROUPBY ALIAS=\"$g\" INOP=\"$both\"/>" + iterate).getRuntimeInstance();
		wu.run();
		// This variant still compiles; the failure shows up only at run time, as a fatal error.
		assertEquals("CDHEN1130E", ((DamiaException) wu.getFatalError()).getMsgId());
	}

	@Test
	public void olderDialectsValidateAndMigrateTo20() throws Exception {
		for (String version : new String[] {"1.0", "1.1"}) {
			String flow = Flows.load("feed/group.xml").replace(">2.0<", ">" + version + "<");
			PurifyXML purifier = new PurifyXML(flow);
			assertTrue(version, purifier.validate());
			assertEquals(version, purifier.getVersion());
			// migrate() updates both the version PurifyXML reports and the FLOW-SCHEMA-VERSION
			// text in its DOM.
			purifier.migrate();
			assertEquals("2.0", purifier.getVersion());
			assertEquals("2.0", purifier.getDoc().getElementsByTagName("FLOW-SCHEMA-VERSION").item(0).getTextContent());
			// the rest of the flow is copied as it was
			assertEquals("./category[1]", purifier.getDoc().getElementsByTagName("BINDEXP").item(0).getTextContent());

			// also without validate() first
			purifier = new PurifyXML(flow);
			purifier.migrate();
			assertEquals("2.0", purifier.getVersion());
		}
	}

	/**
	 * Message ids of the listed errors in getMessages order, so that a test can compare the whole
	 * list as one string.
	 */
	private static List<String> messageIds(DamiaException e) {
		List<String> ids = new ArrayList<String>();
		for (DamiaException m : e.getMessages())
			ids.add(m.getMsgId());
		return ids;
	}

	/**
	 * Returns the exception of a failed compile; fail() throws when the flow compiles, so the null
	 * return is never reached.
	 */
	private static DamiaException compileError(String flow) {
		try {
			MFlow.parseMFlow(flow);
		}
		catch (DamiaException e) {
			return e;
		}
		fail("the flow compiled");
		return null;
	}
}
