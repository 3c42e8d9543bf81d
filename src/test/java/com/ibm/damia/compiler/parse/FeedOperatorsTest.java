/*
 * Each test loads a flow of flows/feed and often edits its text with String.replace to get a
 * variant. It then compiles the flow with MFlow and checks what the work unit produces. output()
 * runs a flow and fails on any fatal error. texts() reduces an output to the texts of chosen
 * elements, so that order can be checked without the full XML. compileErrors() turns a failed
 * compile into its sub-messages with their arguments. ENTRY and ROOT are the literal forms the
 * serialised output starts with.
 */
package com.ibm.damia.compiler.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The feed operators, compiled with MFlow and run by the work unit on the flows of flows/feed. */
public class FeedOperatorsTest {

	/**
	 * Each entry carries its own mhub namespace declaration, as it is serialised in the output.
	 */
	private static final String ENTRY = "<mhub:entry xmlns:mhub=\"" + DamiaConstants.CONSTRUCT_NS_URI + "\">";
	private static final String ROOT = "<?xml version=\"1.0\"?><mhub:root xmlns:mhub=\"" + DamiaConstants.CONSTRUCT_NS_URI + "\">";

	@Test
	public void filterFeedKeepsTheEntriesWhoseExprHolds() throws Exception {
		String out = output(Flows.load("feed/filter.xml"));

		assertTrue(out, out.startsWith(ROOT + ENTRY));
		assertEquals("Java 21 released,Cloud prices drop", texts(out, "title"));
	}

	@Test
	public void sortFeedOrdersByTheBindexpValuesBothWays() throws Exception {
		assertEquals("Cloud prices drop,Java 21 released,Local team wins", texts(output(Flows.load("feed/sort.xml")), "title"));
		// /mhub:entry paths; a number key (6 < 10) first, then the titles descending
		assertEquals("Local team wins,Java 21 released,Cloud prices drop", texts(output(Flows.load("feed/sort-keys.xml")), "title"));
	}

	@Test
	public void groupFeedNestsTheValuesOfEachGroupIn2xAnd1xForms() throws Exception {
		String flow = Flows.load("feed/group.xml");
		// In the 2.0 form there is one entry per group, holding the group value followed by the
		// nested titles and authors as elements. The 1.0 form below wraps these in groupval and
		// nestval, runs the authors' texts together and lists the groups in the other order.
		assertEquals(ROOT + ENTRY + "<category>Sports</category><title>Local team wins</title><mhub:author>bob</mhub:author></mhub:entry>"
				+ ENTRY + "<category>Technology</category><title>Java 21 released</title><title>Cloud prices drop</title>"
				+ "<mhub:author>alice</mhub:author><mhub:author>carol</mhub:author></mhub:entry></mhub:root>", output(flow));

		// a 1.0 flow, validated by its own schema, gives the groupval and nestval form
		assertEquals(ROOT + ENTRY + "<mhub:groupval><category>Technology</category></mhub:groupval>"
				+ "<mhub:nestval><title>Java 21 released</title><title>Cloud prices drop</title></mhub:nestval>"
				+ "<mhub:nestval>alicecarol</mhub:nestval></mhub:entry>"
				+ ENTRY + "<mhub:groupval><category>Sports</category></mhub:groupval>"
				+ "<mhub:nestval><title>Local team wins</title></mhub:nestval><mhub:nestval>bob</mhub:nestval></mhub:entry>"
				+ "</mhub:root>", output(flow.replace(">2.0<", ">1.0<")));

		// Dropping the [1] predicate makes the run fail with CDHEN1110E, whose single argument is
		// the BINDEXP text.
		MashupWorkUnit wu = MFlow.parseMFlow(flow.replace("./category[1]", "./category")).getRuntimeInstance();
		wu.run();
		assertEquals("CDHEN1110E", ((DamiaException) wu.getFatalError()).getMsgId());
		assertEquals("[./category]", Arrays.toString(((DamiaException) wu.getFatalError()).getMsgArgs()));
	}

	@Test
	public void mergeFeedsJoinsOnAnEqualByHashOtherwiseByNestedLoop() throws Exception {
		String hash = Flows.load("feed/merge-hash.xml");
		// Each title is followed by the email of the inner entry it joined with.
		assertEquals("Java 21 released,alice@news.example,Local team wins,bob@news.example", texts(output(hash), "title|email"));
		// an EQUAL of two outer values is no join key: it filters the joined entries
		hash = hash.replace("</EQUAL>", "</EQUAL></AND>").replace("<EQUAL>", "<AND><EQUAL><SEQUENCE>$who</SEQUENCE><SEQUENCE>$who</SEQUENCE></EQUAL><EQUAL>");
		// The output is the same as before the extra EQUAL was added.
		assertEquals("Java 21 released,alice@news.example,Local team wins,bob@news.example", texts(output(hash), "title|email"));
		// so do an EQUAL with a constant OUTPUT and one with a sequence of neither feed (an input parameter)
		String join = Flows.load("feed/merge-hash.xml");
		// eq is the join condition exactly as written in merge-hash.xml; the variants below find
		// it by this text.
		String eq = "<EQUAL><SEQUENCE>$who</SEQUENCE><SEQUENCE>$name</SEQUENCE></EQUAL>";
		// With the added EQUAL only the alice join survives.
		assertEquals("Java 21 released,alice@news.example", texts(output(join.replace(eq, "<AND>" + eq + "<EQUAL><SEQUENCE>$who</SEQUENCE>"
				+ "<OUTPUT><LITERAL><![CDATA[$c]]></LITERAL><LITERAL><![CDATA['alice']]></LITERAL></OUTPUT></EQUAL></AND>")), "title|email"));
		// Declares an input parameter pick, bound to $pick with the value alice, ahead of the feed
		// import; $pick belongs to neither input feed.
		String pick = join.replace("<IMPORT-FEED ALIAS=\"$news\">",
				"<INPUT><PARAM NAME=\"pick\" BINDVAR=\"$pick\"><VALUE><![CDATA[alice]]></VALUE></PARAM></INPUT><IMPORT-FEED ALIAS=\"$news\">");
		assertEquals("Java 21 released,alice@news.example", texts(output(pick.replace(eq, "<AND>" + eq
				+ "<EQUAL><SEQUENCE>$name</SEQUENCE><SEQUENCE>$pick</SEQUENCE></EQUAL></AND>")), "title|email"));
		// a NOT beside a nested AND of EQUALs is kept: nested loop
		assertEquals("Java 21 released,alice@news.example", texts(output(join.replace(eq, "<AND><NOT><EQUAL><SEQUENCE>$who</SEQUENCE>"
				+ "<LITERAL><![CDATA['bob']]></LITERAL></EQUAL></NOT><AND>" + eq + "</AND></AND>")), "title|email"));

		// cities.xml lists Paris before London: the hash join gives the inner order, the nested loop sorts the outer
		String flow = Flows.load("feed/merge-self.xml");
		assertEquals("Paris,Paris,London,London", texts(output(flow), "name"));
		// Replacing "EQUAL>" renames both the opening and the closing tag.
		assertEquals("London,London,Paris,Paris", texts(output(flow.replace("EQUAL>", "STARTS-WITH>")), "name"));
	}

	@Test
	public void leftOuterMergeKeepsOuterEntriesWithoutAMatch() throws Exception {
		// "Cloud prices drop" has no matching inner entry, so it appears without an email.
		assertEquals("Java 21 released,alice@news.example,Local team wins,bob@news.example,Cloud prices drop",
				texts(output(Flows.load("feed/merge-leftouter.xml")), "title|email"));
	}

	@Test
	public void augmentFeedsFetchesTheInnerFeedWithAValueOfEachOuterEntry() throws Exception {
		// Each outer city keeps its name and country and gains the forecast and temp fields of the
		// inner feed fetched for it; London comes before Paris.
		assertEquals(ROOT + ENTRY + "<name>London</name><country>UK</country><forecast>rain</forecast><temp>14</temp></mhub:entry>"
				+ ENTRY + "<name>Paris</name><country>FR</country><forecast>sunny</forecast><temp>21</temp></mhub:entry></mhub:root>",
				output(Flows.load("feed/augment.xml")));
	}

	@Test
	public void unionMultiOpGivesTheEntriesOfAllInputs() throws Exception {
		String out = output(Flows.load("feed/union.xml"));

		assertTrue(out, out.startsWith(ROOT + ENTRY));
		assertEquals("Java 21 released,Marathon record,Local team wins,Chess final tonight,Cloud prices drop", texts(out, "title"));
	}

	@Test
	public void transformFeedBuildsTheTemplatePerEntryAndPerRepetition() throws Exception {
		// There are no ENTRY wrappers here: the template's story element takes each entry's place,
		// with the title upper-cased into headline.
		assertEquals(ROOT + "<story><headline>JAVA 21 RELEASED</headline><link>http://news.example/1</link></story>"
				+ "<story><headline>LOCAL TEAM WINS</headline><link>http://news.example/2</link></story>"
				+ "<story><headline>CLOUD PRICES DROP</headline><link>http://news.example/3</link></story></mhub:root>",
				output(Flows.load("feed/transform.xml")));

		// There is one tag per category value of an entry, so the first entry gets two tags and
		// the others one.
		assertEquals(ROOT + ENTRY + "<title>Java 21 released</title><tags><tag>Technology</tag><tag>Java</tag></tags></mhub:entry>"
				+ ENTRY + "<title>Local team wins</title><tags><tag>Sports</tag></tags></mhub:entry>"
				+ ENTRY + "<title>Cloud prices drop</title><tags><tag>Technology</tag></tags></mhub:entry></mhub:root>",
				output(Flows.load("feed/transform-sip.xml")));
	}

	@Test
	public void publishFeedFillsTheHeaderAndSetsTheMimeType() throws Exception {
		MashupWorkUnit wu = Flows.run("feed/publish.xml", null);
		String out = wu.getXMLOutput(0);

		assertEquals("application/rss+xml", wu.getMimeType());
		// (?s) lets .* cross line breaks; lastBuildDate is only checked for its form, since it is
		// filled in at run time.
		assertTrue(out, out.matches("(?s)<\\?xml version=\"1.0\"\\?><rss version=\"2.0\"><channel><title>Tech digest</title>"
				+ "<lastBuildDate>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d[^<]*</lastBuildDate>"
				+ "<item>\\s*<title>Java 21 released</title>.*</item><item>\\s*<title>Cloud prices drop</title>.*</item></channel></rss>"));
		// No mhub element or namespace is left in the published feed.
		assertFalse(out, out.contains("mhub"));
	}

	@Test
	public void feedOperatorErrorsFailTheCompile() throws Exception {
		// "../title" contains "..", one of the steps XPathUtils.isBindexpXPathUnsupported matches;
		// the compile reports it with the expression as argument.
		assertEquals("[CDHEN1850E [../title]]", compileErrors(Flows.load("feed/sort.xml").replace("./title", "../title")));
		// an EQUAL with one operand
		assertEquals("[CDHEN5030E []]", compileErrors(Flows.load("feed/merge-hash.xml").replace("<SEQUENCE>$name</SEQUENCE>", "")));
		// Removing one ITEM of the UNION makes the compile fail with CDHEN0630E, which has no
		// arguments.
		assertEquals("[CDHEN0630E []]", compileErrors(Flows.load("feed/union.xml").replace("<ITEM INOP=\"$sports\" INVAR=\"$f2\"/>", "")));
	}

	/** Compile the flow in run mode, run it and return its XML output. */
	private static String output(String flow) throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(flow).getRuntimeInstance();
		wu.run();
		// The fatal error is the assertion message, so a failing flow shows why it failed.
		assertFalse(String.valueOf(wu.getFatalError()), wu.hasFatalError());
		return wu.getXMLOutput(0);
	}

	/** The texts of the elements named by the regex tags, in document order, comma-separated. */
	private static String texts(String xml, String tags) {
		List<String> texts = new ArrayList<String>();
		// Group 1 captures the tag name and \1 requires the closing tag to match it; [^<]* only
		// takes elements with text and no child elements.
		Matcher m = Pattern.compile("<(" + tags + ")>([^<]*)</\\1>").matcher(xml);
		while (m.find())
			texts.add(m.group(2));
		return String.join(",", texts);
	}

	/** The message ids and arguments of the errors the flow fails to compile with. */
	private static String compileErrors(String flow) {
		try {
			MFlow.parseMFlow(flow);
		}
		catch (DamiaException e) {
			// Each sub-message becomes "ID [args]", for example "CDHEN1850E [../title]".
			assertEquals("CDHEN0500E", e.getMsgId());
			List<String> errors = new ArrayList<String>();
			for (DamiaException m : e.getMessages())
				errors.add(m.getMsgId() + " " + Arrays.toString(m.getMsgArgs()));
			return errors.toString();
		}
		// fail() throws, so the null return is never reached.
		fail("the flow compiled");
		return null;
	}
}
