package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.ConstructNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.ImportNode;
import com.ibm.damia.compiler.Iterate2Node;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseImportFeed implements ParseNode {

  static String copyright() {

    return "\n\nLicensed Materials - Property of IBM\n" + "Package: com.ibm.damia\n"
        + "(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  }

  public ParseImportFeed() {
    super();
  }

  public void parseXML(FlowGraph graph, Element ele) {
    if (ele == null)
      return;
    NodeList items = ele.getElementsByTagName("ITEM");
    String inop = ele.getAttribute("INOP");
    if ("".equals(inop))
      inop = null;
    FlowNode node = null;

    int n = items.getLength();
    for (int i = 0; i < n; i++) {
      Element item = (Element) items.item(i);
      String outvar = item.getAttribute("OUTVAR");

      // Process the feed based on its type
      if (item.getAttribute("TYPE").equalsIgnoreCase("URL")) {
        node = new ImportNode(FunctionUtils.uniqid("$IFImport"), inop, outvar, "URL", DomUtils
            .getCDataContent(item, "SOURCE"), item.getAttribute("FRESHNESS"), DomUtils.getCDataContent(
            item, "POSTDATA"), null);

      } else if (item.getAttribute("TYPE").equalsIgnoreCase("VAR")) {
        node = new Iterate2Node(FunctionUtils.uniqid("$IFImport"), inop, outvar, "VAR", DomUtils
            .getCDataContent(item, "SOURCE"), item.getAttribute("FRESHNESS"), DomUtils
            .getCDataContent(item, "POSTDATA"), null);
      }
      graph.addNode(node);
      inop = node.getAlias();

      // Extract the feed container after the import
      node = new ExtractNode(FunctionUtils.uniqid("$IFextract"), inop, outvar, outvar, DomUtils
          .getCDataContent(item, "CONTAINER"));
      graph.addNode(node);

      // Iterate over the extracted node instances
      node = new IterateNode(FunctionUtils.uniqid("$iterate"), node.getAlias(), node.getOutvar(),
          outvar);
      graph.addNode(node);

      String ftype = item.getAttribute("FTYPE");
      if ("ATOM".compareTo(ftype) == 0 || "RSS".compareTo(ftype) == 0) {
        // For ATOM and RSS feeds, extract the child nodes of each instance.
        node = new ExtractNode(FunctionUtils.uniqid("$IFextract"), node.getAlias(), outvar, outvar,
            "./node()");
        graph.addNode(node);
      }

      // Put each extracted item in a default entry
      String nsdef = "xmlns:mhub=\"" + graph.getNamespaceUri("mhub") + "\"";
      HashMap<String, String> subMap = new HashMap<String, String>();
      subMap.put("//mhub:v-payload", node.getOutvar());
      String template = "<mhub:entry " + nsdef + ">" + "<" + "mhub:v-payload" + "/>" + "</"
          + "mhub:entry" + ">";

      node = new ConstructNode(FunctionUtils.uniqid("$construct"), node.getAlias(), outvar,
          template, subMap);
      graph.addNode(node);

      // Nest the constructed entries into a single result
      String oconstr = node.getOutvar();
      node = new GroupByNode(FunctionUtils.uniqid("$grpby"), node.getAlias(), true);
      ((GroupByNode) node).addNestVar(oconstr);
      graph.addNode(node);

      // Chain the output of one item with that of the next iteration
      inop = node.getAlias();
    }

    // The last op name takes the alias of this tag
    if (node != null)
      node.changeName(ele.getAttribute("ALIAS"));
  }
}
