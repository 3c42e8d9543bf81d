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

    return "\n\nLicensed Materials - Property of IBM\n" + "Package: com.ibm.damia\n"
        + "(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  }

  public ParseImport() {
    super();
  }

  public void parseXML(FlowGraph graph, Element ele) {
    if (ele == null)
      return;

    NodeList items = ele.getElementsByTagName("ITEM");

    String inop = ele.getAttribute("INOP");
    FlowNode node = null;

    int n = items.getLength();
    for (int i = 0; i < n; i++) {
      Element item = (Element) items.item(i);
      node = new ImportNode(FunctionUtils.uniqid("$Import"), inop, item.getAttribute("OUTVAR"),
          item.getAttribute("TYPE"), DomUtils.getCDataContent(item, "PATH"), DomUtils
              .getCDataContent(item, "POSTDATA"), null, item.getAttribute("FRESHNESS"));
      graph.addNode(node);
      inop = node.getAlias();
    }
    if (node != null)
      node.changeName(ele.getAttribute("ALIAS"));
  }
}
