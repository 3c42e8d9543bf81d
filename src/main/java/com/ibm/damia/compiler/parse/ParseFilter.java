/*
 * Compiles a filter operator into one FilterNode named ALIAS that reads INOP and filters on INVAR.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FilterNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;

import org.w3c.dom.Element;

public class ParseFilter implements ParseNode {
    static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }

    public void parseXML(FlowGraph graph, Element ele) {
        if (ele == null) {
            return;
        }

        // Absent attributes reach the node as empty strings, since DOM getAttribute returns an
        // empty string for them.
        FlowNode filter = new FilterNode(ele.getAttribute("ALIAS"), ele
                .getAttribute("INOP"), ele.getAttribute("INVAR"));
        graph.addNode(filter);
    }
}
