/*
 * Translates a group-feed element into a chain of flow nodes added to the graph. The chain runs in
 * this order: an iterate over the input, one extract per BINDEXP, one expression node per EXPR, a
 * grouping node keyed on the GROUPEXP and NESTEXP texts, a construct node that builds an
 * mhub:entry from those values, and a final grouping node named by the element's ALIAS. Each new
 * node takes the alias of the node before it as input, so the order of addNode calls is the order
 * of the pipeline. The schema version decides whether group and nest values sit directly in the
 * entry or inside groupval and nestval wrappers.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.ProductInfo;
import com.ibm.damia.compiler.ConstructNode;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.XPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseGroupFeed implements ParseNode {

    static String copyright() {
        return "\n\nLicensed Materials - Property of Acme Widgets\nPackage: com.ibm.damia\n(C) Copyright Acme Widgets 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Widgets.\n\n";
    }

    /**
     * Returns at once on a null element. It also stops after logging the first unsupported BINDEXP
     * or bad EXPR literal, and the nodes already added stay in the graph.
     */
    @Override
    public void parseXML(FlowGraph graph, Element ele) {
        if (ele == null)
            return;
        String alias = ele.getAttribute("ALIAS");
        String inop = ele.getAttribute("INOP");
        String invar = ele.getAttribute("INVAR");
        String outvar = ele.getAttribute("OUTVAR");

        // The element's OUTVAR is the working variable for the iterate, every extract and the
        // construct, so they all read and write one name.
        String workvar = outvar;

        // Add an iterator node to remove the root element
        FlowNode node = new IterateNode(FunctionUtils.uniqid("$iterate"), inop, invar, workvar);
        graph.addNode(node);

        // and add in extract nodes for arbitrary expressions
        NodeList xprs = ele.getElementsByTagName("BINDEXP");
        // Maps each BINDEXP output variable to its original, unrewritten XPath for the first
        // grouping node; a repeated OUTVAR keeps only the last expression.
        HashMap<String, String> groupSeqXpathMap = new HashMap<String, String>();
        // getElementsByTagName matches all descendants in document order, not only direct
        // children.
        int n = (xprs == null) ? 0 : xprs.getLength();
        for (int i = 0; i < n; ++i) {
            Element xpr = (Element)xprs.item(i);
            String s_bindxpr = DomUtils.getCDataContent(xpr, null);
            if (XPathUtils.isBindexpXPathUnsupported(s_bindxpr)) {
                graph.logError("CDHEN1850E.xpath.unsupported", s_bindxpr);
                return;
            }
            // Each extract reads workvar from the previous node and stores the rewritten XPath
            // result under the BINDEXP's own OUTVAR.
            node = new ExtractNode(FunctionUtils.uniqid("$extract"), node.getAlias(), workvar, xpr.getAttribute("OUTVAR"),
                                   XPathUtils.rewriteBindexpXPath(s_bindxpr));
            groupSeqXpathMap.put(xpr.getAttribute("OUTVAR"), s_bindxpr);
            graph.addNode(node);
        }

        // Also add in any EXPR nodes
        xprs = ele.getElementsByTagName("EXPR");
        n = (xprs == null) ? 0 : xprs.getLength();
        for (int i = 0; i < n; ++i) {
            Element xpr = (Element)xprs.item(i);
            // Any nonzero result from literal validation aborts parsing of the element.
            int validation = DomUtils.validateExprLiterals(xpr);
            if (validation != 0) {
                graph.logError("CDHEN1631E.xml.badliteral");
                return;
            }
            node = new ExpressionNode(FunctionUtils.uniqid("$expr"), node.getAlias(), xpr);
            graph.addNode(node);
        }

        // and construct nodes to turn GROUPEXP/NESTEXP items into entries
        boolean skipGroupAndNestConstructs = FlowNode.schemaVersionIsAtLeast(graph, ProductInfo.SCHEMA_VERSION_2_0);

        NodeList items = ele.getElementsByTagName("GROUPEXP");
        n = items.getLength();
        List<String> grpxprs = new ArrayList<String>();
        StringBuilder payload = new StringBuilder();
        HashMap<String,String> substitutions = new HashMap<String,String>();
        for (int i = 0; i < n; ++i) {
            Element item = (Element)items.item(i);
            // The trimmed text serves twice: as a grouping variable and as the value substituted
            // into the construct template.
            String grpexp = item.getTextContent().trim();
            grpxprs.add(grpexp);

            // Each value gets a freshly generated placeholder name, keyed in the substitution map
            // by its path from the entry root. For example, two GROUPEXPs before schema 2.0 give a
            // payload of two groupval wrappers, each holding one placeholder, with keys of the
            // form /mhub:entry/mhub:groupval/ followed by the generated name.
            String ename = FunctionUtils.uniqid("mhub:v-grpxpr");
            // From schema 2.0 on, placeholders go directly under the entry; earlier schemas wrap
            // each one in groupval.
            if (skipGroupAndNestConstructs) {
                payload.append("<"); payload.append(ename); payload.append("/>");
                substitutions.put("/mhub:entry/" + ename, grpexp);
            } else {
                String tag = "<" + ename + "/>";
                payload.append("<mhub:groupval>" + tag + "</" + "mhub:groupval" + ">");
                substitutions.put("/mhub:entry/mhub:groupval/" + ename, grpexp);
            }
        }
        items = ele.getElementsByTagName("NESTEXP");
        n = items.getLength();
        List<String> nestxprs = new ArrayList<String>();
        for (int i = 0; i < n; ++i) {
            Element item = (Element)items.item(i);
            String nestexp = item.getTextContent().trim();
            nestxprs.add(nestexp);

            String ename = FunctionUtils.uniqid("mhub:v-nestxpr");
            // Same layout rule as for GROUPEXP, but with nestval wrappers before schema 2.0.
            if (skipGroupAndNestConstructs) {
                payload.append("<"); payload.append(ename); payload.append("/>");
                substitutions.put("/mhub:entry/" + ename, nestexp);
            } else {
                String tag = "<" + ename + "/>";
                payload.append("<mhub:nestval>" + tag + "</" + "mhub:nestval" + ">");
                substitutions.put("/mhub:entry/mhub:nestval/" + ename, nestexp);
            }
        }

        // add group by node
        node = new GroupByNode(FunctionUtils.uniqid("$group"), node.getAlias(), false);
        ((GroupByNode)node).setGroupSeqXPathMapping(groupSeqXpathMap);

        // Group and nest expressions are registered in document order. This first grouping node is
        // built with false, while the closing one passes true.
        for (int i=0; i<grpxprs.size(); ++i)
            ((GroupByNode)node).addGroupVar(grpxprs.get(i));
        for (int i=0; i<nestxprs.size(); ++i)
            ((GroupByNode)node).addNestVar(nestxprs.get(i));
        graph.addNode(node);

        // add construct node
        String nsdef = "xmlns:mhub=\"" + graph.getNamespaceUri("mhub") + "\"";
        // The template declares the mhub prefix with the namespace URI held by the graph and wraps
        // the whole payload in one mhub:entry.
        String template = "<mhub:entry " + nsdef + ">" + payload.toString() + "</" + "mhub:entry" + ">";
        node = new ConstructNode(FunctionUtils.uniqid("$construct"), node.getAlias(), workvar, template, substitutions);

        // For schema 2.0 and later, the construct node also wraps attributes and text. It receives
        // the expressions in template order, all GROUPEXPs then all NESTEXPs, which matches the
        // order in which placeholders were appended to the payload.
        if (skipGroupAndNestConstructs) {
            List<String> exprVarsInTemplateOrder = new ArrayList<String>();
            exprVarsInTemplateOrder.addAll(grpxprs);
            exprVarsInTemplateOrder.addAll(nestxprs);
            ConstructNode cn = (ConstructNode)node;
            cn.setAttributeAndTextWrapping(true);
            cn.setReplaceVarsInTemplateOrder(exprVarsInTemplateOrder);
        }

        graph.addNode(node);

        // finally tie it up with a group-by
        node = new GroupByNode(alias, node.getAlias(), true);
        ((GroupByNode)node).addNestVar(workvar);
        // The closing grouping node carries the element's ALIAS, so later operators reach the
        // group feed by that name, and it nests the constructed workvar entries.
        graph.addNode(node);
    }

  public ParseGroupFeed() {
    super();
  }
}
