/*
 * Compiles a construct element into one ConstructNode named ALIAS. It reads INOP, OUTVAR, the
 * TEMPLATE CDATA and a replacement map parsed from the REPLACE CDATA.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ConstructNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.util.DomUtils;

import java.util.HashMap;

import org.w3c.dom.Element;

public class ParseConstruct implements ParseNode {
	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	/**
	 * Entries are split on every comma, so none may contain a comma. p is the position of =>, and
	 * the first and last quotes must lie outside it. For 'a/b => x', p is 5, xpr is the text from
	 * index 1 to 4, "a/b", and seq is the text from index 8 to the last quote, "x". One character
	 * on each side of => is skipped.
	 */
	private static HashMap<String, String> constructReplaceToHashMap(
			String inpStr, FlowGraph graph) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (inpStr == null)
			return map;

		String[] subslist = inpStr.split(",");
		for (int i = 0; i < subslist.length; i++) {

			int p = 0;
			String xpr = null;
			String seq = null;

			if ((p = subslist[i].indexOf("=>")) != -1 && subslist[i].indexOf("'") < p - 1
					&& subslist[i].lastIndexOf("'") > p + 2) {

				xpr = subslist[i].substring(subslist[i].indexOf("'") + 1,
						p - 1);
				seq = subslist[i].substring(p + 3, subslist[i]
						.lastIndexOf("'"));
				map.put(xpr.trim(), seq.trim());
			} else {
				// A malformed entry logs the whole REPLACE text and is skipped, while valid
				// entries are still kept.
				graph.logError("CDHEN0690E.compile.replaceinv", inpStr);
				continue;
			}

		}

		return map;
	}

	public void parseXML(FlowGraph graph, Element ele) throws DamiaException {

		if (ele == null) {
			return;
		}

		String replace = DomUtils.getCDataContent(ele, "REPLACE");

		HashMap<String, String> map = constructReplaceToHashMap(replace, graph);

		FlowNode node = new ConstructNode(ele.getAttribute("ALIAS"),
				ele.getAttribute("INOP"), ele.getAttribute("OUTVAR"), DomUtils
						.getCDataContent(ele, "TEMPLATE"), map);
		graph.addNode(node);
	}
}
