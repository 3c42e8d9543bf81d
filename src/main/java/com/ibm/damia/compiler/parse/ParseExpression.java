/*
 * Compiles an expression operator into a chain of ExpressionNodes, one per EXPR descendant in
 * document order. Each one reads the previous node's alias, starting from INOP, and the last is
 * renamed to ALIAS.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseExpression implements ParseNode {
	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	public void parseXML(FlowGraph graph, Element ele) throws DamiaException {
		if (ele == null) {
			return;
		}
		NodeList items = ele.getElementsByTagName("EXPR");
		String inop = ele.getAttribute("INOP");
		ExpressionNode node = null;
		Element item;

		int nItems = items.getLength();

		for (int i = 0; i < nItems; i++) {
			item = (Element) items.item(i);

			// reject expressions with invalid literals
			if (DomUtils.validateExprLiterals(item) != 0) {
				// Returning here also skips the rename below, so the earlier nodes keep their
				// generated names.
				graph.logError("CDHEN1631E.xml.badliteral");
				return;
			}

			node = new ExpressionNode(FunctionUtils
					.uniqid("$expr"), inop, item);
			graph.addNode(node);
			inop = node.getAlias();
		}

		// the last created expression node takes the operator's alias
		if (node != null) {
			// With no EXPR elements, no node is added and ALIAS stays undefined.
			node.changeName(ele.getAttribute("ALIAS"));
		}
	}
}
