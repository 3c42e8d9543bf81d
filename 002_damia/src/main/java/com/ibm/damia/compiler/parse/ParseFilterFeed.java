package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FilterNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseFilterFeed implements ParseNode {
    public void parseXML(FlowGraph graph, Element ele) throws DamiaException {
        if(ele==null)
            return;
        String alias = ele.getAttribute("ALIAS");
        String inop, invar, outvar, workvar;
        inop = ele.getAttribute("INOP");
        invar = ele.getAttribute("INVAR");
        outvar = ele.getAttribute("OUTVAR");
        workvar = outvar;

        FlowNode node = new IterateNode(FunctionUtils.uniqid("$FFite"), inop, invar, workvar);
        graph.addNode(node);

        /*
         * Extract bind variables, then construct an Expression (if there is
         * one) and finally filter and group the items
         */
        NodeList xprs = ele.getElementsByTagName("BINDEXP");
        for (int i = 0, n = xprs == null ? 0 : xprs.getLength(); i < n; i++) {
            Element xpr = (Element) xprs.item(i);
            node = new ExtractNode(FunctionUtils.uniqid("$FFextract"), node.getAlias(), workvar,
                    xpr.getAttribute("OUTVAR"), DomUtils.getCDataContent(xpr, null));
            graph.addNode(node);
        }

        xprs = ele.getElementsByTagName("EXPR");
        int n = xprs == null ? 0 : xprs.getLength();
        if (n == 1) {
            Element xpr = (Element) xprs.item(0);
            if (DomUtils.validateExprLiterals(xpr) != 0) {
                graph.logError("CDHEN1631E.xml.badliteral");
                return;
            }
            node = new ExpressionNode(FunctionUtils.uniqid("$FFexpr"), node.getAlias(), xpr);
            graph.addNode(node);
        } else if (n > 1) {
            graph.logError("CDHEN0770E.compile.invalidexpr", alias);
            return;
        }
        node = new FilterNode(FunctionUtils.uniqid("$FFexpr"), node.getAlias(), node.getOutvar());
        graph.addNode(node);
        node = new GroupByNode(alias, node.getAlias(), true);
        ((GroupByNode) node).addNestVar(workvar);
        graph.addNode(node);

    }
}
