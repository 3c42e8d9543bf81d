/*
 * Maps an iterate element one-to-one onto an IterateNode, copying ALIAS, INOP, INVAR and OUTVAR
 * unchanged, and adds it to the graph; a null element adds nothing.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.IterateNode;

import org.w3c.dom.Element;

public class ParseIterate implements ParseNode {

    static String copyright() {
        return "\n\nLicensed Materials - Property of Acme Widgets\nPackage: com.ibm.damia\n(C) Copyright Acme Widgets 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Widgets.\n\n";
    }

    @Override
    public void parseXML(FlowGraph graph, Element ele) {
        if (ele == null)
            return;
        // The node keeps the element's own ALIAS instead of a generated name, so other operators
        // can refer to it directly.
        FlowNode node = new IterateNode(
                ele.getAttribute("ALIAS"),
                ele.getAttribute("INOP"),
                ele.getAttribute("INVAR"),
                ele.getAttribute("OUTVAR"));
        graph.addNode(node);
    }

  public ParseIterate() {
    super();
  }
}
