package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.ConstructNode;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseGroupFeed implements ParseNode {

  static String copyright() {

    return "\n\nLicensed Materials - Property of IBM\n" + "Package: com.ibm.damia\n"
        + "(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  }

  public ParseGroupFeed() {
    super();
  }

  public void parseXML(FlowGraph graph, Element ele) {
    if (ele == null)
      return;

    String alias = ele.getAttribute("ALIAS");

    String inop = ele.getAttribute("INOP");
    String invar = ele.getAttribute("INVAR");
    String outvar = ele.getAttribute("OUTVAR");
    String workvar = outvar;

    FlowNode node = new IterateNode(FunctionUtils.uniqid("$iterate"), inop, invar, workvar);
    graph.addNode(node);

    // Handle GroupFeed BINDEXP.
    NodeList xprs = ele.getElementsByTagName("BINDEXP");
    int n = (xprs == null ? 0 : xprs.getLength());
    for (int i = 0; i < n; i++) {
      Element xpr = (Element) xprs.item(i);
      // Bind xpath var in construct.
      node = new ExtractNode(FunctionUtils.uniqid("$extract"), node.getAlias(), workvar,
          xpr.getAttribute("OUTVAR"), DomUtils.getCDataContent(xpr, null));
      graph.addNode(node);
    }

    // Handle GroupFeed EXPR.
    xprs = ele.getElementsByTagName("EXPR");
    n = (xprs == null ? 0 : xprs.getLength());
    for (int i = 0; i < n; i++) {
      Element xpr = (Element) xprs.item(i);
      if (DomUtils.validateExprLiterals(xpr) != 0) {
        graph.logError("CDHEN1631E.xml.badliteral");
        return;
      }
      // Bind xpath var in construct.
      node = new ExpressionNode(FunctionUtils.uniqid("$expr"), node.getAlias(), xpr);
      graph.addNode(node);
    }

    //
    // Get all the GROUPEXPs.
    //
    NodeList items = ele.getElementsByTagName("GROUPEXP");
    n = items.getLength();
    List<String> grpxprs = new ArrayList<String>();

    StringBuilder payload = new StringBuilder();
    HashMap<String, String> substitutions = new HashMap<String, String>();

    for (int i = 0; i < n; i++) {
      Element item = (Element) items.item(i);
      String grpexp = item.getTextContent().trim();
      grpxprs.add(grpexp);
      String ename = FunctionUtils.uniqid("mhub:v-grpxpr");
      String tag = "<" + ename + "/>";
      payload.append("<mhub:groupval>" + tag + "</" + "mhub:groupval" + ">");
      substitutions.put("/mhub:entry/mhub:groupval/" + ename, grpexp);
    }

    //
    // Get all the NESTEXPs.
    //
    items = ele.getElementsByTagName("NESTEXP");
    n = items.getLength();
    List<String> nestxprs = new ArrayList<String>();
    for (int i = 0; i < n; i++) {
      Element item = (Element) items.item(i);
      String nestexp = item.getTextContent().trim();
      nestxprs.add(nestexp);
      String ename = FunctionUtils.uniqid("mhub:v-nestxpr");
      String tag = "<" + ename + "/>";
      payload.append("<mhub:nestval>" + tag + "</" + "mhub:nestval" + ">");
      substitutions.put("/mhub:entry/mhub:nestval/" + ename, nestexp);
    }

    // Create the groupby node and add grpexps and nestexps.
    node = new GroupByNode(FunctionUtils.uniqid("$group"), node.getAlias(), false);
    for (int i = 0; i < grpxprs.size(); i++) {
      ((GroupByNode) node).addGroupVar(grpxprs.get(i));
    }
    for (int i = 0; i < nestxprs.size(); i++) {
      ((GroupByNode) node).addNestVar(nestxprs.get(i));
    }
    graph.addNode(node);

    // Add an entry construct
    String nsdef = "xmlns:mhub=\"" + graph.getNamespaceUri("mhub") + "\"";
    String template = "<mhub:entry " + nsdef + ">" + payload.toString() + "</" + "mhub:entry"
        + ">";
    node = new ConstructNode(FunctionUtils.uniqid("$construct"), node.getAlias(), workvar,
        template, substitutions);
    graph.addNode(node);

    // Merge the result into a feed document.
    node = new GroupByNode(alias, node.getAlias(), true);
    ((GroupByNode) node).addNestVar(workvar);
    graph.addNode(node);
  }
}
