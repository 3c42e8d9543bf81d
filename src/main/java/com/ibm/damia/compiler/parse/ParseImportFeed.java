/*
 * Builds a pipeline for each ITEM of an import-feed element and adds it to the graph. The pipeline
 * fetches the source, extracts its CONTAINER XPath, iterates to drop the root, optionally strips
 * an RSS or ATOM header, wraps the result in a container and groups it. Items are chained: each
 * pipeline starts from the alias of the previous item's grouping node, and the first starts from
 * INOP. The last node gets the element's ALIAS.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.ContainerNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.ImportNode;
import com.ibm.damia.compiler.Iterate2Node;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseImportFeed implements ParseNode {

    static String copyright() {
        return "\n\nLicensed Materials - Property of Acme Widgets\nPackage: com.ibm.damia\n(C) Copyright Acme Widgets 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Widgets.\n\n";
    }

    @Override
    public void parseXML(FlowGraph graph, Element ele) {
        if (ele == null)
            return;
        
        NodeList items = ele.getElementsByTagName("ITEM");
        String inop = ele.getAttribute("INOP");
        // An absent INOP attribute reads as an empty string, so it is turned into null for the
        // first fetch node.
        if ("".equals(inop)) inop = null;
        FlowNode node = null;
        int n = items.getLength();
        for (int i = 0; i < n; ++i) {
            Element item = (Element)items.item(i);

            String outvar = item.getAttribute("OUTVAR");

            // URL items become an ImportNode and VAR items an Iterate2Node; TYPE is matched
            // ignoring case.
            if (item.getAttribute("TYPE").equalsIgnoreCase("URL")) {
            	node = new ImportNode(
            			FunctionUtils.uniqid("$IFImport"), 
            			inop, 
            			outvar, 
            			"URL", 
            			DomUtils.getCDataContent(item, "SOURCE"),
            			item.getAttribute("FRESHNESS"), 
            			DomUtils.getCDataContent(item, "POSTDATA"),
            			null, false);
            } else if (item.getAttribute("TYPE").equalsIgnoreCase("VAR")) {
            	node = new Iterate2Node(
            			FunctionUtils.uniqid("$IFImport"), 
            			inop, 
            			outvar, 
            			"VAR", 
            			DomUtils.getCDataContent(item, "SOURCE"),
            			item.getAttribute("FRESHNESS"), 
            			DomUtils.getCDataContent(item, "POSTDATA"),
            			null);
            }
            graph.addNode(node);
            // The extract reads from the fetch node and writes back into the same outvar.
            inop = node.getAlias();       

            // add in a extract node by XPATH container
            node = new ExtractNode(FunctionUtils.uniqid("$IFextract"), inop, outvar, outvar,
                    DomUtils.getCDataContent(item, "CONTAINER"));
            graph.addNode(node);
            // add an iterate node to remove the root element
            node = new IterateNode(FunctionUtils.uniqid("$iterate"), node.getAlias(), node.getOutvar(), outvar);
            graph.addNode(node);
            // add an extract node to remove the header element in RSS or ATOM feed
            String ftype = item.getAttribute("FTYPE");
            // This is an exact, case-sensitive match on ATOM or RSS. The extract then keeps only
            // the child nodes and attributes of the current item, which drops its enclosing
            // element.
            if ("ATOM".compareTo(ftype) == 0 || "RSS".compareTo(ftype) == 0) {
                node = new ExtractNode(FunctionUtils.uniqid("$IFextract"), node.getAlias(), outvar, outvar,
                                       "./child::node() | ./attribute::node()");
                graph.addNode(node);
            }
            // add a container and a group node
            node = new ContainerNode(FunctionUtils.uniqid("$container"), node.getAlias(), outvar, 
                                     new String[]{node.getOutvar()});
            graph.addNode(node);
            // The container's output becomes the nest variable of the grouping node, whose alias
            // is the input for the next item.
            String oconstr = node.getOutvar();
            node = new GroupByNode(FunctionUtils.uniqid("$grpby"), node.getAlias(), true);
            ((GroupByNode)node).addNestVar(oconstr);
            graph.addNode(node);
            inop = node.getAlias();
        }
        if (node != null) node.changeName(ele.getAttribute("ALIAS"));               
    }

  public ParseImportFeed() {
    super();
  }
}
