/*
 * Checks the expression functions in two ways. outputs previews operator $f of a flow under
 * functions/, asks for every OUTPUT name found in the flow text, and turns the preview XML into
 * name=items lines. The expected text blocks list those lines in the order the preview writes
 * them. run and error instead build a flow with a single output from call and lit, run it, and
 * return its fatal error, so bad arguments show up as message ids.
 */
package com.ibm.damia.runtime.operators.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.damia.DamiaException;
import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ExpressionFunctionsTest {

	/**
	 * Metadata placed first in each flow that run builds.
	 */
	private static final String VERSION = "<METADATA><FLOW-SCHEMA-VERSION>2.0</FLOW-SCHEMA-VERSION></METADATA>";
	/**
	 * Captures the $-prefixed name from an OUTPUT that opens with a CDATA literal, the form that
	 * lit writes.
	 */
	private static final Pattern OUTPUT = Pattern.compile("<OUTPUT><LITERAL><!\\[CDATA\\[(\\$\\w+)]]>");
	/**
	 * The lazy match takes each seq element's alias and inner items, stopping at the first closing
	 * seq tag.
	 */
	private static final Pattern SEQ = Pattern.compile("<seq alias=\"([^\"]+)\">(.*?)</seq>");

	@Test
	public void stringFunctions() throws Exception {
		assertEquals("""
				$concat=Damia 2
				$upper=ABC
				$lower=abc
				$length=5
				$trim=[a b]
				$ltrim=[a b  ]
				$rtrim=[  a b]
				$substring=car
				$rounded=234
				$pastEnd=.
				$before=tat
				$after=too
				$starts=true
				$ends=false
				$contains=true
				$case=false
				$translate=AB
				$replace=xbrxcxdxbra
				$tokens=a|b|c
				$leading=--a
				$join=xy
				""", outputs("strings.xml"));
	}

	@Test
	public void regexpTakesThePatternFirst() throws Exception {
		// Several items of one output are joined by commas. An output with no items leaves nothing
		// after the equals sign.
		assertEquals("""
				$all=1,22,333
				$groups=a1,b22,a,b,1,22
				$group=1 22 333
				$none=
				""", outputs("regexp.xml"));
	}

	@Test
	public void dateFunctions() throws Exception {
		// Formatted dates depend on the default locale, so it is fixed to Germany here and
		// restored in finally for later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("""
					$iso=2008-03-01 22:05:09
					$year=2008
					$month=3
					$day=1
					$hours=22
					$minutes=5
					$seconds=9
					$pattern=1 Mar 2008
					$short=2008-03-01
					$rfc=2008-06 30
					$rss=2008-03-01 22:05:09
					$date=2008-03-01 00:00
					$formatDate=01/03/2008 00:00
					$empty=
					$now=true
					""", outputs("dates.xml"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void durationFunctions() throws Exception {
		assertEquals("""
				$duration=P1Y2M3DT4H5M6S
				$years=1
				$months=2
				$days=3
				$hours=4
				$minutes=5
				$seconds=6
				$sign=-1
				$add=2008-02-12 13:20:30
				$subtract=2008-01-01 09:20:30
				$addFields=2009-01-10 10:20:31.500
				$subtractFields=2008-01-01 09:00:00
				$noFields=2008-01-10 10:20:30
				""", outputs("durations.xml"));
	}

	@Test
	public void arithmeticAndNumericPromotion() throws Exception {
		// The expected values include the binary rounding of double and float, next to the exact
		// decimal results, so any change in numeric promotion shows up in these lines.
		assertEquals("""
				$add=42
				$subtract=6.5
				$multiply=42
				$divide=3.5
				$sum=6.5
				$plus=5
				$minus=-2.5
				$minusNegative=5
				$sqrt=4.0
				$pow=1024.0
				$floor=-3
				$ceiling=3
				$format=$1,234,567.89
				$formatText=EUR 1 234,5
				$decimal=0.3
				$double=0.30000000000000004
				$float=0.3
				$floatToDouble=0.10000000149011612
				$untyped=5.0
				$integerByDecimal=0.3333333333333333333333333333333333
				$minusEmpty=
				$formatDefault=$1,234.50
				$formatEntities=1,234,567.5
				$formatEmpty=
				$formattedToDecimal=1234.5
				$bigInteger=12345678901234567891
				$bigDouble=100000000000000000000
				$binary=ff
				""", outputs("math.xml"));
	}

	@Test
	public void aggregateFunctions() throws Exception {
		assertEquals("""
				$count=4
				$countEmpty=0
				$sum=121.5
				$sumEmpty=0
				$avg=30.0
				$avgEmpty=
				$min=2
				$max=100
				$maxText=zoo
				$variance=4.0
				""", outputs("aggregates.xml"));
	}

	@Test
	public void comparisonFunctions() throws Exception {
		assertEquals("""
				$equal=true
				$anyPair=true
				$notEqual=false
				$text=true
				$untypedNumber=true
				$untypedText=false
				$lessOrEqual=true
				$greaterOrEqual=false
				$dates=true
				$durations=true
				$untypedDuration=true
				$booleans=false
				$empty=false
				$bigUntyped=true
				""", outputs("comparisons.xml"));
	}

	@Test
	public void logicalFunctions() throws Exception {
		assertEquals("""
				$and=true
				$andFalse=false
				$or=true
				$orFalse=false
				$not=true
				$notAny=false
				$nodes=true
				$emptyArgument=false
				""", outputs("logical.xml"));
	}

	@Test
	public void nodeFunctions() throws Exception {
		assertEquals("""
				$element=item
				$attribute=version
				$text=
				$empty=
				$prefixed=mhub:token
				$local=token
				""", outputs("nodes.xml"));
	}

	@Test
	public void ioFunctions() throws Exception {
		assertEquals("""
				$single=it's
				$double=say "hi"
				$word=DATE
				$name=$x
				$number=10
				$sequence=3
				$variable=Sports!
				""", outputs("io.xml"));
	}

	@Test
	public void miscFunctionsAndCasts() throws Exception {
		assertEquals("""
				$coalesce=first
				$empty=true
				$notEmpty=false
				$urlencode=a%20b/c%3Fd=%C3%A9
				$uuid=36
				$tostring=<mhub:token xmlns:mhub="http://mashup.example/mhub">a</mhub:token>
				$integer=43
				$double=1500.0
				$float=2.5
				$decimal=12.50
				$boolean=false
				$string=4.50!
				$date=2008
				$duration=5
				$binary=0a1b
				$untyped=7
				""", outputs("misc.xml"));
	}

	@Test
	public void castOfAnEmptyStringToADurationIsReported() throws Exception {
		// An empty string cast to a duration must stop the flow with CDHEN3080E, the same id that
		// a malformed duration gets.
		assertEquals("CDHEN3080E", error(call("CAST", lit("DURATION"), lit("''"))).getMsgId());
	}

	@Test
	public void argumentCountsAreChecked() throws Exception {
		DamiaException e = error(call("UPPER-CASE"));
		assertEquals("CDHEN2065E", e.getMsgId());
		// The arguments carry the function name and the count 1 that the test expects.
		assertEquals("[UPPER-CASE, 1]", Arrays.toString(e.getMsgArgs()));
		assertEquals("CDHEN2066E", error(call("CONCAT", lit("'a'"))).getMsgId());
		assertEquals("CDHEN2065E", error(call("YEAR-FROM-DATETIME")).getMsgId());
		// Three arguments to DURATION-ADD give an id of their own rather than a generic count
		// error.
		assertEquals("CDHEN3079E", error(call("DURATION-ADD", lit("'2008-01-10'"), lit("1"), lit("2"))).getMsgId());
		assertEquals("CDHEN2065E", error(call("TOSTRING")).getMsgId());
	}

	@Test
	public void argumentItemsAndTypesAreChecked() throws Exception {
		// TOKENIZE yields two items where STRING-LENGTH expects one, which gives CDHEN2060E.
		assertEquals("CDHEN2060E", error(call("STRING-LENGTH", call("TOKENIZE", lit("'a,b'"), lit("','")))).getMsgId());
		assertEquals("CDHEN2067E", error(call("NODE-NAME", lit("'a'"))).getMsgId());
		assertEquals("CDHEN3071E", error(call("NUMERIC-ADD", lit("1"), lit("'a'"))).getMsgId());
		assertEquals("CDHEN3072E", error(call("NUMERIC-FLOOR", lit("'a'"))).getMsgId());
	}

	@Test
	public void regularExpressionsAreChecked() throws Exception {
		assertEquals("CDHEN2080E", error(call("REGEXP", lit("'(a)'"), lit("'a'"), lit("2"))).getMsgId());
		assertEquals("CDHEN2081E", error(call("FUNC_REPLACE", lit("'abc'"), lit("'x*'"), lit("'y'"))).getMsgId());
		assertEquals("CDHEN2082E", error(call("TOKENIZE", lit("'abc'"), lit("'['"))).getMsgId());
	}

	@Test
	public void badValuesAndNamesAreReported() throws Exception {
		assertEquals("CDHEN3075E", error(call("DATETIME", lit("'not a date'"))).getMsgId());
		assertEquals("CDHEN3001E", error(call("FORMAT-DATETIME", lit("''"), lit("'2008-01-10'"))).getMsgId());
		assertEquals("CDHEN3080E", error(call("DURATION", lit("'P1X'"))).getMsgId());
		assertEquals("CDHEN3087E", error(call("DURATION-SUBTRACT", lit("'2008-01-10'"),
				lit("0"), lit("0"), lit("0"), lit("0"), lit("0"), lit("-1"))).getMsgId());
		assertEquals("CDHEN2061E", error(call("NUMERIC-FORMAT", lit("1"), lit("'default'"), lit("'xx'"), lit("3"),
				lit("'period'"), lit("'2'"), lit("'none'"), lit("'default'"))).getMsgId());
		assertEquals("CDHEN0130E", error(call("CAST", lit("'FOO'"), lit("1"))).getMsgId());
		assertEquals("CDHEN2040E", error(call("BOGUS")).getMsgId());
	}

	@Test
	public void uncomparableValuesStopTheFlowOtherComparisonErrorsGiveFalse() throws Exception {
		// Comparing text with a number, or a date with a number, stops the flow with CDHEN2070E.
		// The compared values appear among the message arguments.
		DamiaException e = error(call("EQUAL", lit("'a'"), lit("1")));
		assertEquals("CDHEN2070E", e.getMsgId());
		assertEquals("[a, 1]", Arrays.toString(e.getMsgArgs()));
		e = error(call("LESS-THAN", call("DATETIME", lit("'2008-01-10'")), lit("1")));
		assertEquals("CDHEN2070E", e.getMsgId());
		assertEquals("1", e.getMsgArgs()[1]);

		// Comparing a number with a sequence of several items does not stop the flow. The result
		// is false, and CDHEN3065E is recorded as a non-fatal error.
		MashupWorkUnit wu = run(call("EQUAL", lit("1"), call("TOKENIZE", lit("'abc'"), lit("','"))));
		assertFalse(wu.hasFatalError());
		assertEquals("<?xml version=\"1.0\"?>false", wu.getXMLOutput(0));
		assertEquals("CDHEN3065E", wu.getNonFatalErrors().get(0).getMsgId());
	}

	/** Runs flows/functions/NAME in preview and lists its OUTPUTs, one "$name=item,item" a line. */
	private static String outputs(String name) throws Exception {
		List<String> names = new ArrayList<String>();
		// Scans the flow's own text for output names, in the order they occur, so that the seq
		// option asks for every output.
		for (Matcher m = OUTPUT.matcher(Flows.load("functions/" + name)); m.find();)
			names.add(m.group(1));
		Map<String, String> outopts = new HashMap<String, String>();
		outopts.put("op", "$f");
		// Output aliases are joined with #, the separator the seq option uses for several
		// sequences.
		outopts.put("seq", String.join("#", names));
		MashupWorkUnit wu = Flows.run("functions/" + name, outopts);
		assertFalse(String.valueOf(wu.getFatalError()), wu.hasFatalError());
		StringBuilder sb = new StringBuilder();
		for (Matcher m = SEQ.matcher(wu.getXMLOutput(0)); m.find();)
			sb.append(m.group(1)).append('=').append(m.group(2).replace("</item><item>", ",").replace("<item>", "")
					.replace("</item>", "")).append('\n');
		return sb.toString();
	}

	private static String lit(String value) {
		// CDATA keeps quotes, angle brackets and ampersands in the value from being parsed as XML.
		return "<LITERAL><![CDATA[" + value + "]]></LITERAL>";
	}

	private static String call(String function, String... args) {
		// A function call is an element named after the function, with the argument expressions as
		// its children in order.
		return "<" + function + ">" + String.join("", args) + "</" + function + ">";
	}

	/** Compiles, in run mode, a flow whose one OUTPUT $r is EXPR, and runs it. */
	private static MashupWorkUnit run(String expr) throws Exception {
		// The output's name is written as a literal ahead of the expression, the layout that the
		// OUTPUT pattern matches.
		MashupWorkUnit wu = MFlow.parseMFlow("<MASHUP>" + VERSION + "<EXPRESSION ALIAS=\"$f\"><EXPR><OUTPUT>" + lit("$r")
				+ expr + "</OUTPUT></EXPR></EXPRESSION></MASHUP>").getRuntimeInstance();
		wu.run();
		return wu;
	}

	private static DamiaException error(String expr) throws Exception {
		MashupWorkUnit wu = run(expr);
		// The expression text is the assertion message, so a case that unexpectedly succeeds is
		// identified.
		assertTrue(expr, wu.hasFatalError());
		return (DamiaException) wu.getFatalError();
	}
}
