/*
 * Base type for graph rewrite rules: subclasses change the graph in execute and can call
 * getPlanOps to gather the aliases of nodes below the root as candidates.
 */
package com.ibm.damia.compiler.rewrite;

import com.ibm.damia.compiler.FlowGraph;

import java.util.Set;

public abstract class Rule {
	static String copyright() {
	    return "\n\nLicensed Materials - Property of Example Vendor\nPackage: com.ibm.damia\n(C) Copyright Example Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	}
	
	public abstract void execute(FlowGraph graph);
	
	/**
	 * Set to 3 by the constructor and read or changed through getLevel and setLevel.
	 */
	protected int level;
	public Rule() {
		level = 3;
	}
	
	/**
	 * The caller supplies and owns opArr; the graph's root node must be non-null or this throws.
	 */
	protected void getPlanOps(FlowGraph graph, Set<String> opArr) {
		// Collect the aliases of the subtree below the root node.
		graph.getSubTree(graph.getRootNode().getAlias(), opArr);
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
