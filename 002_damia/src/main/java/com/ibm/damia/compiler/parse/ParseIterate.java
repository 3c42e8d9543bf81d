package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.IterateNode;

import org.w3c.dom.Element;

public class ParseIterate implements ParseNode {

  static String copyright() {

    return "\n\nLicensed Materials - Property of IBM\n" + "Package: com.ibm.damia\n"
        + "(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  }

  public ParseIterate() {
    super();
  }

  public void parseXML(FlowGraph graph, Element ele) {
    if (ele == null)
      return;

    FlowNode node = new IterateNode(ele.getAttribute("ALIAS"), ele.getAttribute("INOP"), ele
        .getAttribute("INVAR"), ele.getAttribute("OUTVAR"));
    graph.addNode(node);
  }
}
