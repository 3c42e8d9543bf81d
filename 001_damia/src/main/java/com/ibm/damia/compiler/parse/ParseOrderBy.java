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
		if (ele == null)
			return;

		OrderByNode node = new OrderByNode(ele.getAttribute("ALIAS"), ele
				.getAttribute("INOP"));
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

}
