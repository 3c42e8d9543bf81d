/*
 * Turns each ITEM under an import element into an ImportNode and chains the nodes: the first takes
 * the element's INOP as input and each later one takes the previous node's alias. The last node
 * created is renamed to the element's ALIAS. With no ITEM, nothing is added or renamed.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.ImportNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseImport implements ParseNode {

    static String copyright() {
        return "\n\nLicensed Materials - Property of Acme Widgets\nPackage: com.ibm.damia\n(C) Copyright Acme Widgets 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Widgets.\n\n";
    }

    @Override
    public void parseXML(FlowGraph graph, Element ele) {
        if (ele == null)
            return;
        
        NodeList items = ele.getElementsByTagName("ITEM");
        String inop = ele.getAttribute("INOP");
        FlowNode node = null;
        // Get the array of import statements
        int n = items.getLength();
        for (int i=0; i<n; ++i) {
            Element item = (Element)items.item(i);
            // PATH and POSTDATA come from child content and the rest from attributes; the trailing
            // arguments here are null and true.
            node = new ImportNode(
                FunctionUtils.uniqid("$Import"), 
                inop, 
                item.getAttribute("OUTVAR"), 
                item.getAttribute("TYPE"),
                DomUtils.getCDataContent(item, "PATH"),
                item.getAttribute("FRESHNESS"),
                DomUtils.getCDataContent(item, "POSTDATA"),
                null, true);
            graph.addNode(node);
            // This makes the current node the input of the next item.
            inop = node.getAlias();
        }
        if (node != null) node.changeName(ele.getAttribute("ALIAS"));        
    }

  public ParseImport() {
    super();
  }
}
