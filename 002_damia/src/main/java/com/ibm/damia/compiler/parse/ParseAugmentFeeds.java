package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ConstructNode;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FilterNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.FuseNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.compiler.OrderByNode;
import com.ibm.damia.compiler.TempNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseAugmentFeeds implements ParseNode {
    public void parseXML(FlowGraph graph, Element ele) throws DamiaException {
        if (ele == null)
            return;

        String alias = ele.getAttribute("ALIAS");
        String outerop = ele.getAttribute("OUTEROP");
        String innerop = ele.getAttribute("INNEROP");
        String outervar = ele.getAttribute("OUTERVAR");
        String innervar = ele.getAttribute("INNERVAR");
        String outvar = ele.getAttribute("OUTVAR");
        String oworkvar = outervar;
        String iworkvar = innervar;
        FlowNode node = new IterateNode(FunctionUtils.uniqid("$MFite"), outerop, outervar, oworkvar);
        graph.addNode(node);

        NodeList bindxprs = ele.getElementsByTagName("BINDEXP");
        int n = bindxprs != null ? bindxprs.getLength() : 0;
        HashMap<String, String> bindarray = new HashMap<String, String>();
        List<Element> innerBindExpr = new ArrayList<Element>();
        for (int i = 0; i < n; i++) {
            Element bindxpr = (Element) bindxprs.item(i);
            if (bindxpr.hasAttribute("INVAR") && innervar.equalsIgnoreCase(bindxpr.getAttribute("INVAR"))) {
                innerBindExpr.add(bindxpr);
            } else {
                node = new ExtractNode(FunctionUtils.uniqid("$AFextract"), node.getAlias(), oworkvar,
                        FunctionUtils.uniqid("$AFbindvar"), DomUtils.getCDataContent(bindxpr, null));
                graph.addNode(node);
                bindarray.put(bindxpr.getAttribute("OUTVAR"), node.getOutvar());
            }
        }
        if (bindarray.size() > 0) {
            node = new OrderByNode(FunctionUtils.uniqid("$MFordby"), node.getAlias());
            Collection<String> bindvals = bindarray.values();
            Iterator<String> it3 = bindvals.iterator();
            while (it3.hasNext()) {
                String bindoutvar = it3.next();
                ((OrderByNode) node).addKey(bindoutvar, "A");
            }
            graph.addNode(node);
        }

        String outop = node.getAlias();

        // create system equality checks
        if (bindarray.size() > 0) {
            String bindVar;
            ArrayList<String> sysBindArr = new ArrayList<String>();
            String searchWord = alias + "Var";
            Collection<String> arr_keys = bindarray.keySet();
            Iterator<String> it2 = arr_keys.iterator();
            while (it2.hasNext()) {
                bindVar = it2.next();
                if (bindVar.contains(searchWord)) {
                    sysBindArr.add(bindVar);
                }
            }

            if (sysBindArr.size() > 0) {
                node = new TempNode(FunctionUtils.uniqid("$mergetemp"), innerop);
                graph.addNode(node);
                String inopAlias = null;
                HashMap<String, String> newBindArr = new HashMap<String, String>();
                ExpressionNode funcNode = null;
                for (Iterator<String> it = sysBindArr.iterator(); it.hasNext();) {
                    bindVar = it.next();
                    String tempAlias = FunctionUtils.uniqid("$mergefunc");
                    funcNode = new ExpressionNode(tempAlias, inopAlias,
                            "<EXPR><OUTPUT><LITERAL><![CDATA["
                            + tempAlias + "]]></LITERAL><LITERAL><![CDATA[1]]></LITERAL></OUTPUT></EXPR>");
                    graph.addNode(funcNode);

                    newBindArr.put(bindVar, funcNode.getOutvar());
                    inopAlias = funcNode.getAlias();
                }

                node = new FuseNode(FunctionUtils.uniqid("$mergefuse"), funcNode != null ? funcNode.getAlias() : null,
                        node.getAlias(), newBindArr);
                graph.addNode(node);

                innerop = node.getAlias();
            }
        }

        node = new IterateNode(FunctionUtils.uniqid("$AFite"), innerop, innervar, iworkvar);
        graph.addNode(node);

        // enable private inner binding for the existing $AFite
        for (int i = 0; i < innerBindExpr.size(); i++) {
            Element bindxpr = innerBindExpr.get(i);
            node = new ExtractNode(FunctionUtils.uniqid("$AFInnerExt"), node.getAlias(), iworkvar,
                    bindxpr.getAttribute("OUTVAR"), DomUtils.getCDataContent(bindxpr, null));
            graph.addNode(node);
        }

        NodeList mergconds = ele.getElementsByTagName("EXPR");
        n = mergconds != null ? mergconds.getLength() : 0;
        if (n == 1) {
            Element mergcond = (Element) mergconds.item(0);
            node = new ExpressionNode(FunctionUtils.uniqid("$mergecond"), node.getAlias(), mergcond);
            graph.addNode(node);
            // Only filter out the results which do not satisfy the criteria
            node = new FilterNode(FunctionUtils.uniqid("$mergefilter"), node.getAlias(), node.getOutvar());
            graph.addNode(node);
        } else if (n > 1) {
            graph.logError("CDHEN0770E.compile.invalidexpr", alias);
            return;
        }

        node = new TempNode(FunctionUtils.uniqid("$mergetemp"), node.getAlias());
        graph.addNode(node);
        String inop = node.getAlias();
        node = new FuseNode(FunctionUtils.uniqid("$MFfuse"), outop, inop, bindarray);
        graph.addNode(node);

        node = new ExtractNode(FunctionUtils.uniqid("$MFextract"), node.getAlias(), oworkvar, oworkvar, "./node()");
        graph.addNode(node);
        String outerPayload = node.getOutvar();

        node = new ExtractNode(FunctionUtils.uniqid("$MFextract"), node.getAlias(), iworkvar, iworkvar, "./node()");
        graph.addNode(node);
        String innerPayload = node.getOutvar();

        HashMap<String, String> substitutions = new HashMap<String, String>();
        substitutions.put("//mhub:v-outerpay", outerPayload);
        substitutions.put("//mhub:v-innerpay", innerPayload);
        String nsdef, template;
        nsdef = "xmlns:mhub=\"" + graph.getNamespaceUri("mhub") + "\"";
        template = "<" + "mhub:entry " + nsdef + "><" + "mhub:v-outerpay" + "/><"
                + "mhub:v-innerpay" + "/>" + "</" + "mhub:entry" + ">";
        node = new ConstructNode(FunctionUtils.uniqid("$construct"), node.getAlias(), outvar, template, substitutions);
        graph.addNode(node);

        GroupByNode lastnode = new GroupByNode(alias, node.getAlias(), true);
        lastnode.addNestVar(node.getOutvar());
        graph.addNode(lastnode);
    }
}
