package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ConstructNode;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.RegexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Parser for PUBLISHFEED element
 */
public class ParsePublishFeed implements ParseNode
{
	/**
	 * Expands one PUBLISHFEED element into a chain of nodes: iterate over INVAR, extract each
	 * item's content, wrap each item in CONTAINER, group all items under OUTVAR, then fill the
	 * HEADER template in a final construct node named ALIAS.
	 */
	@Override
	public void parseXML(FlowGraph graph, Element ele) throws DamiaException
	{

		if (ele == null)
			return;

		String alias = ele.getAttribute("ALIAS");
		String inop = ele.getAttribute("INOP");
		String invar = ele.getAttribute("INVAR");

		String outvar = ele.getAttribute("OUTVAR");
		String container = ele.getAttribute("CONTAINER");

		String damnsdecl = null;
		HashMap<String, String> item_map = null;
		String item_template = null;

		String header = DomUtils.getCDataContent(ele, "HEADER");

		Set<String> invars = null;
		ArrayList<String> invarsList = null;

		ArrayList<String> patterns = null;
		ArrayList<String> replacements = null;

		HashMap<String, String> header_map = null;

		String constvar = null;

		// create the iterator and the extract node
		String itAlias = FunctionUtils.uniqid("$__PFIte");
		String exAlias = FunctionUtils.uniqid("$__PFExt");
		String conAlias = FunctionUtils.uniqid("$__PFCon");
		String grpAlias = FunctionUtils.uniqid("$__PFGrp");
		// The header construct reads from the last node in the chain, which is the group node
		// unless a $__NOW expression node is added after it below.
		String consInop = grpAlias;

		/*
		 * Set the output mime type on the runtime
		 */
		String outMimeType = ele.getAttribute("TYPE");
		graph.getRuntimeInstance().setMimeType(outMimeType);

		// add iterator
		FlowNode node = new IterateNode(itAlias, inop, invar, itAlias);
		graph.addNode(node);

		// add extract
		node = new ExtractNode(exAlias, itAlias, itAlias, exAlias,
				"./child::node() | ./attribute::node()");
		// The extract path keeps every child node and every attribute of each iterated item, so
		// the whole item is copied into the container.
		graph.addNode(node);

		// add container
		item_map = new HashMap<String, String>();
		item_map.put("//mhub:v-feeditem", exAlias);
		damnsdecl = DamiaConstants.CONSTRUCT_XMLNSDECL;

		// With CONTAINER "entry" this gives <entry><mhub:v-feeditem DECL/></entry>, where DECL is
		// CONSTRUCT_XMLNSDECL; item_map fills the v-feeditem placeholder with the extract output.
		item_template = new StringBuilder().append("<").append(container)
				.append(">").append("<mhub:v-feeditem ").append(damnsdecl).append("/>")
				.append("</").append(container).append(">").toString();

		node = new ConstructNode(conAlias, exAlias, outvar, item_template, item_map);
		graph.addNode(node);

		// group by
		GroupByNode gNode = new GroupByNode(grpAlias, conAlias, true);
		// Nesting outvar gathers every wrapped item into one sequence under the name the header
		// refers to.
		gNode.addNestVar(outvar);
		graph.addNode(gNode);

		// Get the list of damia variables in the header
		invars = graph.locateVars(header);

		// Sort them by reverse order so we avoid ambiguous replacement problems
		invarsList = new ArrayList<String>();
		// locateVars may return null; the list then stays empty and no patterns are built.
		if (invars != null)
		{
			invarsList.addAll(invars);
		}
		// Reverse order puts a longer name ahead of its prefix, for example "$items" before
		// "$item", so the shorter pattern cannot eat part of the longer name.
		Collections.sort(invarsList, Collections.reverseOrder());

		// Create the patterns and the place holder replacements
		patterns = new ArrayList<String>();
		replacements = new ArrayList<String>();
		header_map = new HashMap<String, String>();

		for (int i = 0; i < invarsList.size(); i++)
		{
			String var = invarsList.get(i);

			// the pattern also consumes optional surrounding '{' ... '}'
			// braces around the variable
			patterns.add("(\\{[^{$]*)?\\" + var + "([^}$]*\\})?");
			// The index i ties each placeholder to its header_map entry, for example <mhub:pubrep0
			// .../> is looked up through "//mhub:pubrep0".
			String tagName = "mhub:pubrep" + i;
			replacements.add("<" + tagName + " " + damnsdecl + "/>");

			// $__NOW is mapped to a current date-time expression node
			if (var.equals("$__NOW"))
			{
				// The expression node runs after the group node and emits the current date-time
				// under constvar; the placeholder maps to constvar instead of $__NOW.
				constvar = FunctionUtils.uniqid("$PFconst");
				String exprStr = "<EXPR><OUTPUT><LITERAL><![CDATA[" + constvar
						+ "]]></LITERAL><CURRENT-DATETIME/></OUTPUT></EXPR>";

				ExpressionNode exprNode = new ExpressionNode(FunctionUtils.uniqid("$PFfunc"), grpAlias, exprStr);
				graph.addNode(exprNode);
				consInop = exprNode.getAlias();

				var = constvar;
			}

			// if it is the top, aggregated variable, replace with the outvar
			// otherwise, just replace with the current stripped var
			if (var.equals(invar))
			{
				var = outvar;
			}

			// Add the map to the construct parser
			header_map.put("//" + tagName, var);
		}

		// Replace the variables with the special MHUB tags
		header = RegexUtils.preg_replace(patterns, replacements, header);

		// add header
		node = new ConstructNode(alias, consInop, outvar, header, header_map);
		graph.addNode(node);
	}

	/**
	 * Copyright method.
	 */
	static String copyright()
	{
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
}
