/*
 * Compiles an extract operator into a chain of ExtractNodes, one per ITEM, taking INVAR, OUTVAR
 * and PATH from each ITEM. Each node reads the previous one, starting at INOP, and the last is
 * renamed to ALIAS so later operators can find it.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseExtract implements ParseNode {
	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	public void parseXML(FlowGraph graph, Element ele) {
		if (ele == null) {
			return;
		}

		NodeList items = ele.getElementsByTagName("ITEM");
		String inop = ele.getAttribute("INOP");
		FlowNode node = null;
		Element item;

		for (int i = 0, n = items.getLength(); i < n; i++) {
			item = (Element) items.item(i);
			node = new ExtractNode(FunctionUtils.uniqid("$extract"), inop,
					item.getAttribute("INVAR"), item.getAttribute("OUTVAR"),
					DomUtils.getCDataContent(item, "PATH"));
			graph.addNode(node);
			inop = node.getAlias();
		}
		if (node != null) {
			// With no ITEM elements, nothing is added and ALIAS is never defined.
			node.changeName(ele.getAttribute("ALIAS"));
		}
	}
}
