package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.GroupByNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parser for the GROUPBY element: the tuples of INOP are grouped by the sequences
 * named by the GROUPEXP children, and the sequences named by the NESTEXP children
 * are nested in each group.
 */
public class ParseGroupBy implements ParseNode
{

	/**
	 * Each variable name is the trimmed text of a GROUPEXP or NESTEXP element found at any depth
	 * below ele.
	 */
	public void parseXML(FlowGraph graph, Element ele)
	{
		if (ele == null)
			return;

		GroupByNode node = new GroupByNode(ele.getAttribute("ALIAS"), ele
				.getAttribute("INOP"), true);
		NodeList items = ele.getElementsByTagName("GROUPEXP");
		for (int i = 0; i < items.getLength(); i++)
			node.addGroupVar(items.item(i).getTextContent().trim());
		items = ele.getElementsByTagName("NESTEXP");
		for (int i = 0; i < items.getLength(); i++)
			node.addNestVar(items.item(i).getTextContent().trim());

		// Nothing requires that any GROUPEXP was given.
		graph.addNode(node);
	}

}
