/*
 * Applies an ordered list of rewrite rules to a flow graph. The list is built once when the class
 * loads, and each rule changes the graph in place.
 */
package com.ibm.damia.compiler.rewrite;

import com.ibm.damia.compiler.FlowGraph;

import java.util.ArrayList;
import java.util.List;

public class RewriteEngine {
	static String copyright() {
	    return "\n\nLicensed Materials - Property of Example Vendor\nPackage: com.ibm.damia\n(C) Copyright Example Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	}
	
	private static List<Rule> rules;
	
	static {
		rules = new ArrayList();
		rules.add(new GroupByIterateRule());
	}

	/**
	 * Rules run in list order, so each rule sees the graph as the earlier rules left it.
	 */
	public static void analyze(FlowGraph graph) {
		for (Rule rule: rules)
			rule.execute(graph);
	}
}
