package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parser for the NAMESPACES element: each NAMESPACE child maps its PREFIX to its URI
 * in the namespace map that every later XPath of the flow is evaluated with.
 */
public class ParseNamespaces implements ParseNode
{

	public void parseXML(FlowGraph graph, Element ele)
	{
		if (ele == null)
			return;

		NodeList items = ele.getElementsByTagName("NAMESPACE");
		int n = items.getLength();
		for (int i = 0; i < n; i++)
		{
			Element item = (Element) items.item(i);
			// Absent PREFIX or URI attributes come through as empty strings. NAMESPACE elements at
			// any depth are registered in document order.
			graph.addNamespacePrefixMapping(item.getAttribute("PREFIX"), item.getAttribute("URI"));
		}
	}

}
