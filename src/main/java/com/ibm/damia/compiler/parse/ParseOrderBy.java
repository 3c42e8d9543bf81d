/*
 * Turns an ORDERBY element into a single OrderByNode named by its ALIAS and reading from its INOP
 * operator, adding one key per KEY element from that key's INVAR and ORDER attributes.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.OrderByNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parser for ORDERBY element
 */
public class ParseOrderBy implements ParseNode
{

	@Override
	public void parseXML(FlowGraph graph, Element ele) throws DamiaException
	{
		// A null element adds nothing to the graph.
		if (ele == null)
			return;

		OrderByNode node = new OrderByNode(ele.getAttribute("ALIAS"), ele
				.getAttribute("INOP"));
		// getElementsByTagName matches KEY at any depth below the element, and keys are added in
		// document order.
		NodeList keys = ele.getElementsByTagName("KEY");
		int n = keys.getLength();
		for (int i = 0; i < n; i++)
		{
			Element item = (Element) keys.item(i);
			String key = item.getAttribute("INVAR");
			String dir = item.getAttribute("ORDER");
			node.addKey(key, dir);
		}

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
