package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FuseNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseFuse implements ParseNode {
    public void parseXML(FlowGraph graph, Element ele) {
        if(ele==null)
            return;
        FuseNode fuse = new FuseNode(ele.getAttribute("ALIAS"), ele.getAttribute("OUTER"),
                ele.getAttribute("INNER"), null);
        NodeList items = ele.getElementsByTagName("BINDVAR");
        for (int i = 0, n = items.getLength(); i < n; i++) {
            Element item = (Element) items.item(i);
            fuse.addBindVar(item.getAttribute("INVAR"), item.getAttribute("OUTVAR"));
        }
        graph.addNode(fuse);
    }
}
