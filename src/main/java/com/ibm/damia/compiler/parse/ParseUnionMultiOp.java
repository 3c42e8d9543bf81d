/*
 * Turns a union of two or more inputs into generated MASHUP XML and passes it back to the flow
 * parser, which adds the real nodes to the graph. The first ITEM's INOP is the outer side of a
 * chain of FUSE operators, and each later ITEM's INOP is fused as inner onto the previous fuse.
 * The last fuse feeds a single UNION that lists every ITEM's INVAR. Fewer than two ITEM elements
 * logs an error and adds nothing.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.MFlow;
import com.ibm.damia.util.FunctionUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class handles unions with two or more inputs.
 */
public class ParseUnionMultiOp implements ParseNode
{

   static String copyright()
   {
      return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
   }

   // Escapes a value for use inside a double-quoted XML attribute.
   private static String escapeAttr(String value)
   {
      // A null value is returned unchanged, and appending it writes the text null.
      if (value == null) {
         return null;
      }
      // The ampersand is replaced first so the entities added by the later replacements are not
      // escaped again; "<" becomes "&lt;", not "&amp;lt;".
      return value.replace("&", "&amp;").replace("<", "&lt;")
                  .replace(">", "&gt;").replace("\"", "&quot;");
   }

   /**
    * Handle a UNION node with two or more inputs.
    * The inputs are chained through FUSE operators and the resulting
    * mashup XML is parsed into the graph.
    */
   @Override
   public void parseXML(FlowGraph graph, Element ele) throws DamiaException {

      if (ele == null) return;

      String ufAlias = ele.getAttribute("ALIAS");
      String ufOutVar = ele.getAttribute("OUTVAR");

      NodeList feeds = ele.getElementsByTagName("ITEM");
      int nFeeds = (feeds != null) ? feeds.getLength() : 0;
      if (nFeeds < 2) {
        graph.logError("CDHEN0630E.compile.insuffinputs");
        return;
      }

      // Generate union XML, using fuse to emulate n-way input
      Element feed = (Element)feeds.item(0);
      String ufInOp = feed.getAttribute("INOP");
      String seqs = "<"+"ITEM"+" "+"INVAR"+
                    "=\""+escapeAttr(feed.getAttribute("INVAR"))+"\"/>\n";

      // The input for the next FUSE starts as the first item's INOP and then becomes each new fuse
      // alias.
      String outer = ufInOp;
      StringBuilder unionStr = new StringBuilder("<MASHUP>");
      unionStr.append("<");
      unionStr.append("METADATA");
      unionStr.append("><");
      unionStr.append("FLOW-SCHEMA-VERSION");
      unionStr.append(">");
      unionStr.append(graph.getRuntimeInstance().getSchemaVersion());
      unionStr.append("</");
      unionStr.append("FLOW-SCHEMA-VERSION");
      unionStr.append("></");
      unionStr.append("METADATA");
      unionStr.append(">");

      String fuseAlias = "";
      // With three ITEMs whose INOPs are a, b and c, this emits FUSE f1 (OUTER a, INNER b), then
      // FUSE f2 (OUTER f1, INNER c), and the UNION reads from f2.
      for (int i=1; i<nFeeds; i++) {
         feed = (Element)feeds.item(i);
         seqs += "<"+"ITEM"+" "+"INVAR"+
                 "=\""+escapeAttr(feed.getAttribute("INVAR"))+"\"/>\n";
         String inner = feed.getAttribute("INOP");

         // Each fuse gets a fresh unique alias so the generated operators do not share a name.
         fuseAlias = FunctionUtils.uniqid("$__UFfuse");

         unionStr.append("<");
         unionStr.append("FUSE");
         unionStr.append(" ");
         unionStr.append("ALIAS");
         unionStr.append("=\"");
         unionStr.append(escapeAttr(fuseAlias));
         unionStr.append("\" ");

         unionStr.append("OUTER");
         unionStr.append("=\"");
         unionStr.append(escapeAttr(outer));
         unionStr.append("\" ");

         unionStr.append("INNER");
         unionStr.append("=\"");
         unionStr.append(escapeAttr(inner));
         unionStr.append("\"/>\n");

         outer = fuseAlias;
      }

      unionStr.append("<");
      unionStr.append("UNION");
      unionStr.append(" ");
      unionStr.append("ALIAS");
      unionStr.append("=\"");
      unionStr.append(escapeAttr(ufAlias));
      unionStr.append("\" ");

      unionStr.append("INOP");
      unionStr.append("=\"");
      // This holds the last fuse's alias; the earlier check on nFeeds ensures the loop ran at
      // least once, so the initial value is never used.
      unionStr.append(escapeAttr(fuseAlias));
      unionStr.append("\" ");

      unionStr.append("OUTVAR");
      unionStr.append("=\"");
      unionStr.append(escapeAttr(ufOutVar));
      unionStr.append("\">");

      unionStr.append(seqs);

      unionStr.append("</");
      unionStr.append("UNION");
      unionStr.append(">");

      unionStr.append("</");
      unionStr.append("MASHUP");
      unionStr.append(">");

      // The generated XML is parsed into this same graph.
      MFlow.parseMFlow(unionStr.toString(), null, graph);
   }
}
