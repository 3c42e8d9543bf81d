/*
 * Registers each PARAM under an input element as an input variable of the graph. It takes the
 * NAME, TYPE and BINDVAR attributes plus the VALUE and PROMPT child content.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.util.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseInput implements ParseNode {

    static String copyright() {
        return "\n\nLicensed Materials - Property of Acme Widgets\nPackage: com.ibm.damia\n(C) Copyright Acme Widgets 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Widgets.\n\n";
    }

    @Override
    public void parseXML(FlowGraph graph, Element ele) {
        if (ele == null)
            return;

        NodeList items = ele.getElementsByTagName( "PARAM");
        int n = items.getLength();
        for (int i=0; i<n; ++i) {
            Element item = (Element)items.item(i);
            item.getAttribute("ESCAPE");
        	// The last flag is true only when ESCAPE equals FALSE ignoring case, so a missing
        	// ESCAPE attribute, which reads as an empty string, gives false.
        	graph.addInputVar(item.getAttribute("NAME"),
                              item.getAttribute("TYPE"),
                              item.getAttribute("BINDVAR"),
                              DomUtils.getCDataContent(item, "VALUE"),
                              DomUtils.getCDataContent(item, "PROMPT"),
                              "FALSE".equalsIgnoreCase(item.getAttribute("ESCAPE")));
        }
    }
}
