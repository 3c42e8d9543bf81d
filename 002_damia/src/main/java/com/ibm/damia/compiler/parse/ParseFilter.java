package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FilterNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;

import org.w3c.dom.Element;

public class ParseFilter implements ParseNode {
    public void parseXML(FlowGraph graph, Element ele) {
        if(ele==null)
            return;
        FlowNode filter = new FilterNode(ele.getAttribute("ALIAS"),
                ele.getAttribute("INOP"), ele.getAttribute("INVAR"));
        graph.addNode(filter);
    }
}
