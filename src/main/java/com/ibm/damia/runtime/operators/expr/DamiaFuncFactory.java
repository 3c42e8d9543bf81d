/*
 * Maps the operator names used in expressions to function objects, and keeps a second set of names
 * that may take input sequences with more than one item. A static initializer fills both
 * collections once, when the class is first initialized, so every lookup of a name returns the
 * same shared instance. Lookups go through getFunctionByName, and multiItemInputSeqsOK is public
 * for reading the multi-item names.
 */
package com.ibm.damia.runtime.operators.expr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DamiaFuncFactory {
		static final String copyright() {
		return "\n\nLicensed Materials - Property of Sample Vendor Inc.\nPackage: com.ibm.damia\n(C) Copyright Sample Vendor Inc. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; };
	
	/**
	 * The lookup is an exact, case-sensitive match on the key strings below. An unregistered name
	 * gives null from HashMap.get rather than an exception, so callers have to handle null.
	 */
	public static DamiaFunction getFunctionByName (String name) {
			return mapFunctions.get(name);
	}
	
	/**
	 * The map is private and filled only in the static block, so one instance per name serves
	 * every invocation. The static block comes after both field initializers in the source, which
	 * guarantees the collections exist before the first put runs.
	 */
	private static final Map <String, DamiaFunction> mapFunctions = 
									new HashMap <String, DamiaFunction> ();
	/**
	 * The set holds names only, not instances, and it is public and mutable. Every name added to
	 * it below is also a key in mapFunctions.
	 */
	public static final Set<String> multiItemInputSeqsOK = new HashSet <String> ();
	
	static {
		// all of the functions need to be added to this map for damia
		// to be able to use them
		mapFunctions.put("ANNOTATE", new Annotate());
		// string functions
		mapFunctions.put("TOKENIZE", new StringFunctions.Tokenize());
		// Keys are expression names, not class names. For example, "FUNC_REPLACE" maps to
		// Func_Replace and "REGEXP" to Regex, so a lookup must use the key string.
		mapFunctions.put("LOWER-CASE", new StringFunctions.LowerCase());
		mapFunctions.put("UPPER-CASE", new StringFunctions.UpperCase());
		mapFunctions.put("STRING-JOIN", new StringFunctions.StringJoin());
		mapFunctions.put("STRING-LENGTH", new StringFunctions.StringLength());
		mapFunctions.put("FUNC_REPLACE", new StringFunctions.Func_Replace());
		mapFunctions.put("TRANSLATE", new StringFunctions.Translate());
		mapFunctions.put("REGEXP", new StringFunctions.Regex());
		mapFunctions.put("CONCAT", new StringFunctions.Concat());
		mapFunctions.put("TRIM", new StringFunctions.Trim());
		mapFunctions.put("LTRIM", new StringFunctions.LTrim());
		mapFunctions.put("RTRIM", new StringFunctions.RTrim());
		mapFunctions.put("SUBSTRING", new StringFunctions.Substring());
		mapFunctions.put("SUBSTRING-BEFORE", new StringFunctions.SubstringBefore());
		mapFunctions.put("SUBSTRING-AFTER", new StringFunctions.SubstringAfter());
		mapFunctions.put("STARTS-WITH", new StringFunctions.StartsWith());
		mapFunctions.put("ENDS-WITH", new StringFunctions.EndsWith());
		mapFunctions.put("CONTAINS", new StringFunctions.Contains());
		// misc
		mapFunctions.put("COALESCE", new MiscFunctions.Coalesce());
		mapFunctions.put("URLENCODE", new MiscFunctions.UrlEncode());
		mapFunctions.put("UUID", new MiscFunctions.Uuid());
		//aggregate functions
    	mapFunctions.put("MIN", new AggFunctions.Min());
		// The aggregates are registered the same way as scalar functions. Of this group, MIN, MAX,
		// COUNT, SUM, AVG and VARIANCE are all listed in the multi-item set below.
		mapFunctions.put("MAX", new AggFunctions.Max());
		mapFunctions.put("COUNT", new AggFunctions.Count());
		mapFunctions.put("SUM", new AggFunctions.Sum());
		mapFunctions.put("AVG", new AggFunctions.Avg());
		mapFunctions.put("VARIANCE", new AggFunctions.Variance());
		// logical
		mapFunctions.put("AND", new LogicalFunctions.AndExpr());
		// AND, OR and NOT all appear in the multi-item set as well.
		mapFunctions.put("OR", new LogicalFunctions.OrExpr());
		mapFunctions.put("NOT", new LogicalFunctions.NotExpr());
		// compare
		mapFunctions.put("EQUAL", new ComparisonFunctions.EqExpr());
		// All six comparison operators are also in the multi-item set, which matches their
		// pairwise scan over both argument sequences.
		mapFunctions.put("NOT-EQUAL", new ComparisonFunctions.NeExpr());
		mapFunctions.put("GREATER-THAN", new ComparisonFunctions.GtExpr());
		mapFunctions.put("GREATER-THAN-OR-EQUAL", new ComparisonFunctions.GeExpr());
		mapFunctions.put("LESS-THAN", new ComparisonFunctions.LtExpr());
		mapFunctions.put("LESS-THAN-OR-EQUAL", new ComparisonFunctions.LeExpr());
		// TRUE and FALSE ignore their arguments and are not in the multi-item set.
		mapFunctions.put("TRUE", new ComparisonFunctions.TrueExpr());
		mapFunctions.put("FALSE", new ComparisonFunctions.FalseExpr());
		// CAST sits under the compare heading but is a MiscFunctions class; the grouping has no
		// effect on lookup.
		mapFunctions.put("CAST", new MiscFunctions.Cast());
		// I/O
		mapFunctions.put("LITERAL", new IOFunctions.Literal());
		// A later put with an existing key would replace the earlier instance, so each name
		// registered here should be unique.
		mapFunctions.put("VARIABLE", new IOFunctions.Variable());
		mapFunctions.put("SEQUENCE", new IOFunctions.Sequence());
		// Math Operations
		mapFunctions.put("NUMERIC-UNARY-PLUS", new DamiaMathOp.NumericUnaryPlus());
		mapFunctions.put("NUMERIC-UNARY-MINUS", new DamiaMathOp.NumericUnaryMinus());
		mapFunctions.put("NUMERIC-ADD", new DamiaMathOp.NumericAdd());
		// NUMERIC-SUM is a separate key from NUMERIC-ADD and from the aggregate SUM. Of these
		// three, only NUMERIC-SUM and SUM are in the multi-item set.
		mapFunctions.put("NUMERIC-SUM", new DamiaMathOp.NumericSum());
		mapFunctions.put("NUMERIC-SUBTRACT", new DamiaMathOp.NumericSubtract());
		mapFunctions.put("NUMERIC-MULTIPLY", new DamiaMathOp.NumericMultiply());
		mapFunctions.put("NUMERIC-DIVIDE", new DamiaMathOp.NumericDivide());
		mapFunctions.put("NUMERIC-SQRT", new DamiaMathOp.NumericSqrt());
		mapFunctions.put("NUMERIC-POW", new DamiaMathOp.NumericPow());
		mapFunctions.put("NUMERIC-FLOOR", new DamiaMathOp.NumericFloor());
		mapFunctions.put("NUMERIC-CEILING", new DamiaMathOp.NumericCeiling());
		// Numeric format
		mapFunctions.put("NUMERIC-FORMAT", new DamiaMathOp.NumericFormat());
		// DateTime Operations
		mapFunctions.put("MONTH-FROM-DATETIME", new DateFunctions.MonthFromDateTime());
		mapFunctions.put("DAY-FROM-DATETIME", new DateFunctions.DayFromDateTime());
		mapFunctions.put("YEAR-FROM-DATETIME", new DateFunctions.YearFromDateTime());
		mapFunctions.put("HOURS-FROM-DATETIME", new DateFunctions.HoursFromDateTime());
		mapFunctions.put("MINUTES-FROM-DATETIME", new DateFunctions.MinutesFromDateTime());
		mapFunctions.put("SECONDS-FROM-DATETIME", new DateFunctions.SecondsFromDateTime());
		mapFunctions.put("DATE-FROM-DATETIME", new DateFunctions.DateFromDateTime());
		mapFunctions.put("CURRENT-DATETIME", new DateFunctions.CurrentDateTime());
		mapFunctions.put("FORMAT-DATETIME", new DateFunctions.FormatDateTime());
		mapFunctions.put("FORMAT-DATE", new DateFunctions.FormatDate());
		mapFunctions.put("DATETIME", new DateFunctions.DateTime());
	    // OUTPUT and EMPTY follow the date functions but are registered the same way; both are in
	    // the multi-item set.
	    mapFunctions.put("OUTPUT", new IOFunctions.Output());
	    mapFunctions.put("EMPTY", new MiscFunctions.Empty());
	    //Duration
	     mapFunctions.put("DURATION", new DurationFunctions.Duration());
	     // The duration functions are registered under their own keys. None of them is in the
	     // multi-item set.
	     mapFunctions.put("DURATION-ADD", new DurationFunctions.DurationAdd());
	     mapFunctions.put("DURATION-SUBTRACT", new DurationFunctions.DurationSubtract());
	     mapFunctions.put("MONTH-FROM-DURATION", new DurationFunctions.MonthFromDuration());
	     mapFunctions.put("DAY-FROM-DURATION", new DurationFunctions.DayFromDuration());
	     mapFunctions.put("YEAR-FROM-DURATION", new DurationFunctions.YearFromDuration());
	     mapFunctions.put("HOURS-FROM-DURATION", new DurationFunctions.HoursFromDuration());
	     mapFunctions.put("MINUTES-FROM-DURATION", new DurationFunctions.MinutesFromDuration());
	     mapFunctions.put("SECONDS-FROM-DURATION", new DurationFunctions.SecondsFromDuration());
	     mapFunctions.put("SIGN-FROM-DURATION", new DurationFunctions.SignFromDuration());
	     // Node functions
	     mapFunctions.put("NODE-NAME", new NodeFunctions.NodeName());
	     mapFunctions.put("NODE-LOCAL-NAME", new NodeFunctions.NodeLocalName());
	     // TOSTRING is the last registration. Any function that is not put in this block cannot be
	     // found through getFunctionByName.
	     mapFunctions.put("TOSTRING", new MiscFunctions.ToString());      // misc

		// Static set of function names that can accept more than one item in their
		// input sequences:
	    multiItemInputSeqsOK.add("AND");
	    // Membership is checked only by exact string, so each name added here has to match its map
	    // key exactly. Any name not in this set, such as TRUE, CAST or the string functions other
	    // than STRING-JOIN, is left out of the multi-item group.
	    multiItemInputSeqsOK.add("AVG");
	    multiItemInputSeqsOK.add("COALESCE");
	    multiItemInputSeqsOK.add("COUNT");
	    multiItemInputSeqsOK.add("EMPTY");
	    multiItemInputSeqsOK.add("EQUAL");
	    multiItemInputSeqsOK.add("GREATER-THAN");
	    multiItemInputSeqsOK.add("GREATER-THAN-OR-EQUAL");
	    multiItemInputSeqsOK.add("LESS-THAN");
	    multiItemInputSeqsOK.add("LESS-THAN-OR-EQUAL");
	    multiItemInputSeqsOK.add("MAX");
	    multiItemInputSeqsOK.add("MIN");
	    multiItemInputSeqsOK.add("NOT");
	    multiItemInputSeqsOK.add("NOT-EQUAL");
	    multiItemInputSeqsOK.add("NUMERIC-SUM");
	    multiItemInputSeqsOK.add("OR");
	    multiItemInputSeqsOK.add("OUTPUT");
	    multiItemInputSeqsOK.add("STRING-JOIN");
	    multiItemInputSeqsOK.add("SUM");
	    // VARIANCE is the last entry; the set has no link to the map besides the shared name
	    // strings.
	    multiItemInputSeqsOK.add("VARIANCE");
	}

}
