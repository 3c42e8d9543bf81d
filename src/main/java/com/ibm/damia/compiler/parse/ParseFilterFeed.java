/*
 * Compiles a filter-feed operator into a chain of nodes: an iterate over INOP, one extract per
 * BINDEXP, exactly one expression, a filter on that expression's output, and a group-by named
 * ALIAS. Each node reads the alias of the one built before it. Items are bound to a work variable
 * equal to OUTVAR, and the group-by nests that same variable, so the feed comes out with its kept
 * items.
 */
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
import com.ibm.damia.util.XPathUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseFilterFeed implements ParseNode {
    static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }

    public void parseXML(FlowGraph graph, Element ele) throws DamiaException {
        if (ele == null) {
            return;
        }

        // get all the attributes of this node
        String alias = ele.getAttribute("ALIAS");
        String inop = ele.getAttribute("INOP");
        String invar = ele.getAttribute("INVAR");
        String outvar = ele.getAttribute("OUTVAR");

        // The iterate binds each item under the output name, and the extracts and the final
        // nesting both use this name.
        String workvar = outvar;
        FlowNode node = new IterateNode(FunctionUtils
                .uniqid("$FFite"), inop, invar, workvar);
        graph.addNode(node);

        Element xpr;
        String s_bindxpr;

        // Extract each binding expression from the work variable.
        NodeList xprs = ele.getElementsByTagName("BINDEXP");
        for (int i = 0, n = (xprs == null) ? 0 : xprs.getLength(); i < n; i++) {
            xpr = (Element) xprs.item(i);
            s_bindxpr = DomUtils.getCDataContent(xpr, null);

            // An unsupported XPath logs an error and stops, and the nodes already added stay in
            // the graph.
            if (XPathUtils.isBindexpXPathUnsupported(s_bindxpr)) {
                graph.logError("CDHEN1850E.xpath.unsupported", s_bindxpr);
                return;
            }

            node = new ExtractNode(
                    FunctionUtils.uniqid("$FFextract"), node.getAlias(),
                    workvar, xpr.getAttribute("OUTVAR"), XPathUtils
                            .rewriteBindexpXPath(s_bindxpr));
            graph.addNode(node);
        }

        // Expression node - get the inner expression out and
        // build an expression node chained after the last node.
        xprs = ele.getElementsByTagName("EXPR");
        int n = (xprs == null) ? 0 : xprs.getLength();

        // Exactly one EXPR is required. Zero or several log the count and ALIAS and build no
        // filter or group-by, so ALIAS is never defined.
        if (n == 1) {
            xpr = (Element) xprs.item(0);
            // reject expressions with invalid literals

            if (DomUtils.validateExprLiterals(xpr) != 0) {
                graph.logError("CDHEN1631E.xml.badliteral");
                return;
            }

            node = new ExpressionNode(FunctionUtils
                    .uniqid("$FFexpr"), node.getAlias(), xpr);
            graph.addNode(node);

            // The filter node filters on the expression's output.
            node = new FilterNode(FunctionUtils.uniqid("$FFexpr"),
                    node.getAlias(), node.getOutvar());
            // Both constructor arguments above were read from the expression node, because Java
            // evaluates them before node is reassigned.
            graph.addNode(node);

            // nest the work variable under the operator's alias

            node = new GroupByNode(alias, node.getAlias(), true);

            ((GroupByNode) node).addNestVar(workvar);

            // The group-by is the only node named ALIAS, so it is what later operators read.
            graph.addNode(node);

        } else {
            graph.logError("CDHEN0770E.compile.invalidexpr", Integer.toString(n), alias);
        }
    }
}
