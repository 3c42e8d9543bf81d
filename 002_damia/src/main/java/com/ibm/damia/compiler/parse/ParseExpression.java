package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseExpression implements ParseNode {
    public void parseXML(FlowGraph graph, Element ele) throws DamiaException {
        if(ele==null)
            return;
        NodeList items = ele.getElementsByTagName("EXPR");
        String inop = ele.getAttribute("INOP");
        ExpressionNode node = null;
         
        for (int i = 0, nItems = items.getLength(); i < nItems; i++) {
            Element item = (Element) items.item(i);
            if (DomUtils.validateExprLiterals(item) != 0) {
                graph.logError("CDHEN1631E.xml.badliteral");
                return;
            }
            node = new ExpressionNode(FunctionUtils.uniqid("$expr"), inop, item);
            graph.addNode(node);
            inop = node.getAlias();
        }
        if (node != null) {
            node.changeName(ele.getAttribute("ALIAS"));
        }
    }
}
