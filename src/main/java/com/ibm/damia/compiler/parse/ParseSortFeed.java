package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.compiler.OrderByNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.XPathUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class parses the SORTFEED tag used for data flows.
 */
public class ParseSortFeed implements ParseNode {

   static String copyright()
   {
      return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
   }


   // Parse the SORTFEED tag.
   @Override
   public void parseXML(FlowGraph graph, Element ele) throws DamiaException {
      // Bail out if null.
      if (ele == null) {
         // Nodes are added to the graph only after this check, so a null element leaves the graph
         // untouched.
         return;
      }
      String alias = ele.getAttribute("ALIAS");
      String inop = ele.getAttribute("INOP");
      String invar = ele.getAttribute("INVAR");
      String outvar = ele.getAttribute("OUTVAR");
      // OUTVAR is the working variable for the whole loop: the iterate node binds into it, each
      // BINDEXP extracts from it, and the GroupBy nests it.
      String workvar = outvar;

      // Create the Iterate node for this sortfeed statement.
      FlowNode node = new IterateNode(FunctionUtils.uniqid("$SFite"), inop,
                                      invar, workvar);
      graph.addNode(node);

      // Get the <BINDEXP> subelements.
      NodeList xprs = ele.getElementsByTagName("BINDEXP");
      // getElementsByTagName matches all descendants in document order, not only direct children.
      int n = (xprs == null) ? 0 : xprs.getLength();
      for (int i=0; i<n; i++) {
         Element xpr = (Element)xprs.item(i);
         String s_bindxpr =
            DomUtils.getCDataContent(xpr, null);
         if (XPathUtils.isBindexpXPathUnsupported(s_bindxpr)) {
            graph.logError("CDHEN1850E.xpath.unsupported", s_bindxpr);
            // The iterate node and any extract nodes already added stay in the graph after this
            // return.
            return;
         }
         // Each new node reads from the previous node's alias, so they form one chain. With two
         // BINDEXP and one EXPR the order is Iterate, Extract, Extract, Expression, OrderBy,
         // GroupBy.
         node = new ExtractNode(FunctionUtils.uniqid("$SFextract"),
                                node.getAlias(), workvar,
                                xpr.getAttribute("OUTVAR"),
                                XPathUtils.rewriteBindexpXPath(s_bindxpr));
         graph.addNode(node);
      }

      // Get the <EXPR> subelements.
      xprs = ele.getElementsByTagName("EXPR");
      n = (xprs == null) ? 0 : xprs.getLength();
      for (int i=0; i<n; i++) {
         Element xpr = (Element)xprs.item(i);

         // Expression is checked to insure literals are type-correct.
         if (DomUtils.validateExprLiterals(xpr) != 0) {
            graph.logError("CDHEN1631E.xml.badliteral");
            // Nodes added so far stay in the graph after this return.
            return;
         }
         node = new ExpressionNode(FunctionUtils.uniqid("$SFexpr"),
                                   node.getAlias(),
                                   xpr);
         graph.addNode(node);
      }

      // Create the OrderBy node and add all the sort keys.
      node = new OrderByNode(FunctionUtils.uniqid("$SFexpr"),
                             node.getAlias());
      // The OrderBy node reads from the last extract or expression node, or from the iterate node
      // when there are none, and is added to the graph only after all keys are set.
      NodeList keys = ele.getElementsByTagName("KEY");
      for (int i=0; i<keys.getLength(); i++) {
         Element item = (Element)keys.item(i);
         // The key text is trimmed; ORDER is passed as is, and a missing attribute gives an empty
         // string.
         String key = item.getTextContent().trim();
         String dir =
            item.getAttribute("ORDER");
         ((OrderByNode)node).addKey(key, dir);
      }

      // Add the node to the graph.
      graph.addNode(node);

      /**
       *  We are now going to re-nest the XML under a new root node for
       *  this SortFeed loop.  The root node will be named using the
       *  ALIAS attribute.
       */
      node = new GroupByNode(alias, node.getAlias(), true);
      ((GroupByNode)node).addNestVar(workvar);
      graph.addNode(node);
   }
}
