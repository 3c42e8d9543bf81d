/*
 * Runs small flows through the core operators (extract, iterate, filter, sort, order by, group by,
 * fuse, union and construct) and compares the serialized results. Variants are made by string
 * replacement on the loaded flow text, so each replaced fragment must appear in the flow file
 * exactly as written. run compiles a flow and runs it with an optional cat parameter. output also
 * asserts that there was no fatal error. compileErrors collects the ids wrapped in a CDHEN0500E
 * compile failure.
 */
package com.ibm.damia.runtime.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.damia.DamiaException;
import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CoreOperatorsTest {

	private static final String XML = "<?xml version=\"1.0\"?>";
	/**
	 * Prefix of results wrapped in the mhub:root element, which the tests expect for multi-item
	 * and empty results.
	 */
	private static final String ROOT = XML + "<mhub:root xmlns:mhub=\"http://mashup.example/mhub\">";
	private static final String END = "</mhub:root>";

	@Test
	public void extractAndIterateBindAnOuterValueInAPath() throws Exception {
		assertEquals(XML + "<title>Chess final tonight</title>", output(Flows.load("core/extract-iterate.xml")));
	}

	@Test
	public void bindValuesAreQuotedForXPath() throws Exception {
		// An apostrophe in the bound value still gives an empty result rather than an error. A
		// value holding both kinds of quote makes the flow fail with CDHEN1810E.
		assertEquals(ROOT + END, run(Flows.load("input-params.xml"), "it's").getXMLOutput(0));
		assertEquals("CDHEN1810E", ((DamiaException) run(Flows.load("input-params.xml"), "\"it's\"").getFatalError()).getMsgId());
	}

	@Test
	public void declaredPrefixAndMhubServeOnePath() throws Exception {
		assertEquals(XML + "Second entry", output(Flows.load("core/namespaces.xml")));
	}

	@Test
	public void filterPassesOnlyTheTuplesWhoseExpressionHolds() throws Exception {
		assertEquals(ROOT + "<title>Java 21 released</title><title>Cloud prices drop</title>" + END,
				output(Flows.load("core/filter.xml")));
	}

	@Test
	public void sortAndOrderByFollowEveryAcceptedOrder() throws Exception {
		// Lowercase orders are accepted too. For D and d the expected list is reversed.
		for (String order : new String[] { "A", "a", "D", "d" }) {
			// Expected ascending order: the empty element first, then numbers by numeric value (9,
			// 9.5, 10, 100), then text.
			List<String> n = new ArrayList<String>(Arrays.asList("<n/>", "<n>9</n>", "<n>9.5</n>", "<n>10</n>", "<n>100</n>",
					"<n>apple</n>", "<n>pear</n>"));
			if (order.equalsIgnoreCase("D"))
				Collections.reverse(n);
			assertEquals(order, ROOT + "<s>" + String.join("</s><s>", n) + "</s>" + END, output(ordered("core/sort.xml", order)));
			assertEquals(order, ROOT + String.join("", n) + END, output(ordered("core/orderby.xml", order)));
		}
		// For sort the bad order may come with other errors, so only membership is checked. For
		// order by it must be the only error.
		assertTrue(compileErrors(ordered("core/sort.xml", "X")).contains("CDHEN5000E"));
		assertEquals("[CDHEN5000E]", compileErrors(ordered("core/orderby.xml", "X")).toString());
	}

	@Test
	public void groupByNestsTheTitlesOfEachCategory() throws Exception {
		String out = output(Flows.load("core/groupby.xml"));
		String tech = "<category>Technology</category><title>Java 21 released</title><title>Cloud prices drop</title>";
		String sports = "<category>Sports</category><title>Local team wins</title>";
		// The order of the groups is not fixed, so either order of the two categories passes.
		assertTrue(out, out.equals(ROOT + tech + sports + END) || out.equals(ROOT + sports + tech + END));

		// Dropping the [1] from the key path makes the flow fail with CDHEN1110E.
		MashupWorkUnit wu = run(Flows.load("core/groupby.xml").replace("./category[1]", "./category"), null);
		assertEquals("CDHEN1110E", ((DamiaException) wu.getFatalError()).getMsgId());
	}

	@Test
	public void fuseWithoutBindvarThenUnionRoundRobin() throws Exception {
		assertEquals(ROOT + "<title>Java 21 released</title><title>Marathon record</title><title>Local team wins</title>"
				+ "<title>Chess final tonight</title><title>Cloud prices drop</title>" + END, output(Flows.load("core/fuse-union.xml")));
	}

	@Test
	public void fuseBindvarGivesTheInnerImportUrlAnOuterValue() throws Exception {
		assertEquals(ROOT + "<forecast>sunny</forecast><forecast>rain</forecast>" + END, output(Flows.load("core/fuse-bindvar.xml")));
	}

	@Test
	public void fuseRerunsALeftOuterHashJoinForEachOuterTuple() throws Exception {
		String titles = "<title>Java 21 released</title><title>Local team wins</title><title>Cloud prices drop</title>";
		assertEquals(ROOT + titles + titles + END, output(Flows.load("core/fuse-leftouter.xml")));
	}

	@Test
	public void constructFillsTheTemplate() throws Exception {
		String flow = Flows.load("core/construct.xml");
		assertEquals(XML + "<page src=\"http://news.example/\"><h1>Example News</h1><ul><title>Java 21 released</title>"
				+ "<title>Local team wins</title><title>Cloud prices drop</title></ul></page>", output(flow));

		// Mapping the src attribute to $titles instead of $link makes construct fail with
		// CDHEN1010E.
		MashupWorkUnit wu = run(flow.replace("'/page/@src'=>'$link'", "'/page/@src'=>'$titles'"), null);
		assertEquals("CDHEN1010E", ((DamiaException) wu.getFatalError()).getMsgId());
	}

	@Test
	public void emptyInputsGiveAnEmptyResult() throws Exception {
		// A filter that matches nothing and a sort over a path with no nodes both still write the
		// empty root element.
		assertEquals(ROOT + END, output(Flows.load("core/filter.xml").replace("'Technology'", "'None'")));
		assertEquals(ROOT + END, output(Flows.load("core/sort.xml").replace("./s", "./none")));
	}

	@Test
	public void unknownInputsAreCompileErrors() throws Exception {
		assertEquals("[CDHEN0710E]", compileErrors(Flows.load("core/filter.xml").replace("INOP=\"$flt\"", "INOP=\"$nope\"")).toString());
		assertEquals("[CDHEN0710E]", compileErrors(Flows.load("core/sort.xml").replace("INVAR=\"$s\"", "INVAR=\"$nope\"")).toString());
	}

	private static String ordered(String name, String order) throws Exception {
		// Rewrites every ORDER="A" in the flow text to the given order.
		return Flows.load(name).replace("ORDER=\"A\"", "ORDER=\"" + order + "\"");
	}

	private static MashupWorkUnit run(String flow, String cat) throws Exception {
		// parseMFlow throws on compile errors. Errors raised while the flow runs are read
		// afterwards from the returned work unit.
		MashupWorkUnit wu = MFlow.parseMFlow(flow).getRuntimeInstance();
		if (cat != null)
			wu.setInvocationNVPs(Collections.singletonMap("cat", cat));
		wu.run();
		return wu;
	}

	private static String output(String flow) throws Exception {
		MashupWorkUnit wu = run(flow, null);
		// The fatal error's text is the assertion message, so a failing run shows its cause.
		assertFalse(String.valueOf(wu.getFatalError()), wu.hasFatalError());
		return wu.getXMLOutput(0);
	}

	/** The ids of the errors listed by the compile error of the flow. */
	private static List<String> compileErrors(String flow) {
		List<String> ids = new ArrayList<String>();
		try {
			MFlow.parseMFlow(flow);
			// fail throws an AssertionError, which the DamiaException catch does not take, so a
			// flow that compiles fails the test.
			fail("the flow compiled");
		}
		catch (DamiaException e) {
			assertEquals("CDHEN0500E", e.getMsgId());
			for (DamiaException m : e.getMessages())
				ids.add(m.getMsgId());
		}
		return ids;
	}
}
