/*
 * Builds one UnionNode from the element's ALIAS, INOP and OUTVAR attributes, adds each ITEM's
 * INVAR to it as an input variable, and adds the node to the graph; a null element adds nothing.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.UnionNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseUnion implements ParseNode
{

   static String copyright()
   {
      return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
   }

   @Override
   public void parseXML(FlowGraph graph, Element ele)
   {
      if (ele == null) {
         return;
      }

      UnionNode union = new UnionNode(
              ele.getAttribute("ALIAS"),
              ele.getAttribute("INOP"),
              ele.getAttribute("OUTVAR"));

      // getElementsByTagName searches all descendants in document order, so nested ITEM elements
      // are included too.
      NodeList items =
         ele.getElementsByTagName("ITEM");
      int n = items.getLength();
      for (int i=0; i<n; i++) {
         Element item = (Element)items.item(i);
         union.addInVar(item.getAttribute("INVAR"));
      }

      graph.addNode(union);
   }
}
