/*
 * Compiles a fuse operator into one FuseNode named ALIAS that joins the OUTER and INNER operators.
 * One bind pair is added for each BINDVAR element, taken from its INVAR and OUTVAR attributes.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FuseNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseFuse implements ParseNode {
    static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }

    public void parseXML(FlowGraph graph, Element ele) {
        if (ele == null) {
            return;
        }
        // The node starts with a null bind map, and the pairs are added through addBindVar.
        FuseNode fuse = new FuseNode(ele.getAttribute("ALIAS"), ele
                .getAttribute("OUTER"), ele.getAttribute("INNER"), null);
        NodeList items = ele.getElementsByTagName("BINDVAR");
        int n = items.getLength();
        Element item;
        for (int i = 0; i < n; i++) {
            item = (Element) items.item(i);
            fuse.addBindVar(item.getAttribute("INVAR"), item
                    .getAttribute("OUTVAR"));
        }
        // The node is registered only after all bind pairs are set, and zero BINDVARs leave it
        // with none.
        graph.addNode(fuse);
    }
}
