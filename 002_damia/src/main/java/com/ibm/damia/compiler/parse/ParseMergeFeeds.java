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
import com.ibm.damia.compiler.HashNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.compiler.OrderByNode;
import com.ibm.damia.compiler.TempNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Local merge feeds parser extension to pipes.xsd.
 * 
 * See pipes.xsd for xml definition.
 *
 */
public class ParseMergeFeeds implements ParseNode
{
   /**
	 * Copyright method.
	 */
	static String copyright()
	{
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	private boolean findEqualExpr(Element expr, List<Element>equalExprList, List<Element> nonEqExprList) {
	   boolean perfectHashCond = true;
	   
	   for (Node cond = expr.getFirstChild(); cond != null; cond = cond.getNextSibling() ) {
	      if (cond.getNodeType() != Node.ELEMENT_NODE) continue;
	      
	      Element test = (Element) cond;
	      Element output = null;
	      if (test.getNodeName().equalsIgnoreCase("OUTPUT")) {
	         output = test;
	         test = getExprRoot((Element) cond);

	         if (test == null) {
	            continue;   // only literal
	         }
	      }
	      
	      if (test.getNodeName().equalsIgnoreCase("AND")) {
	         perfectHashCond = findEqualExpr(test, equalExprList, nonEqExprList);
         }
	      else if (test.getNodeName().equalsIgnoreCase("OR") || test.getNodeName().equalsIgnoreCase("NOT") ) {
	         perfectHashCond = false;
	      }
	      else {
	         if (test.getNodeName().equalsIgnoreCase("EQUAL")) {
	            equalExprList.add(test);
	         }
	         else  {
	            if (output != null)
	               nonEqExprList.add(output);
	            else 
	               nonEqExprList.add(test);
	         }
	      }
	   }
	   
	   return perfectHashCond;
	}

	public static Element getExprRoot( Element expr ) {
	   if (!expr.getNodeName().equalsIgnoreCase("OUTPUT")) return expr;
	   
	   Element res  = null;
	   for (Node inp = expr.getFirstChild(); inp != null; inp = inp.getNextSibling() ) {
         if (inp.getNodeType() == Node.ELEMENT_NODE && !inp.getNodeName().equalsIgnoreCase("LITERAL")) {
            res = getExprRoot((Element)inp);
            break;
         }
      }

	   return res;
	}
	
   /**
    * Scan Join condition expression, and set outer/inner expressions for hash.
    * Called by parseXML.
    * @param ele the expression element
    * @param exprInpArr map of "outer"/"inner" to the variables extracted on that leg
    * @param outerExprList value are: [] - normal join, or array of outer join expressions to be used for hash.
    * @param innerExprList value are: if no value then normal join, otherwise array of inner join elements to be used for hash.
    */
   private boolean useHashJoin( Element ele, HashMap<String,List<String>> exprInpArr, List<Element> outerExprList, List<Element> innerExprList, List<Element>filterExprList ) {
      if (ele == null) return false;
      
      List <Element> equalExpr = new ArrayList<Element>();
      boolean perfectHashCond = findEqualExpr(ele, equalExpr, filterExprList);
      
      if (perfectHashCond ==  false)
         return false;
      
      if (equalExpr.size() == 0)
         return false;
      
      for (Element eqExpr : equalExpr) {
         
         boolean evalEntireExpr = false;
         
         Element outerExpr = null;
         Element innerExpr = null;
         Element constantExpr = null;
         
         for (Node inp = eqExpr.getFirstChild(); inp != null; inp = inp.getNextSibling() ) {
            if (inp.getNodeType() != Node.ELEMENT_NODE) continue;

            NodeList seqList = null;
            Element operand = getExprRoot((Element)inp);
            if (operand.getNodeName().equalsIgnoreCase("SEQUENCE"))
               seqList = (NodeList)operand;
            else
               seqList = operand.getElementsByTagName("SEQUENCE");
            if (seqList.getLength() == 0) {
               constantExpr = (Element) inp;
            }
            else {
               // loop  through SEQUENCE to see if it is inner or outer:
               String currentLeg = null;
               for (int i = 0; i < seqList.getLength(); i++) {
                  String seqName = seqList.item(i).getTextContent().trim();

                  if (exprInpArr.get("outer").contains(seqName)) {
                     if (currentLeg == null ) {
                        currentLeg = "outer";
                     }
                     else if (currentLeg.equals("inner")) {
                        evalEntireExpr = true;
                        break;
                     }
                  } else if (exprInpArr.get("inner").contains(seqName)){
                     if (currentLeg == null ) {
                        currentLeg = "inner";
                     }
                     else if (currentLeg.equals("outer")) {
                        evalEntireExpr = true;
                        break;
                     }
                  }
               }

               if (evalEntireExpr ==  false ) {
                  if (currentLeg.equals("outer") && (outerExpr == null)) {
                     outerExpr =  (Element) inp;
                  }
                  else if (innerExpr == null) {
                     innerExpr = (Element) inp;
                  }
                  else {
                     // must evaluate entire expr..
                     evalEntireExpr = true;
                  }
               }
            }
         }
         
         if (constantExpr != null ) {
            if (outerExpr == null && innerExpr ==  null || 
                  outerExpr != null && innerExpr != null)  {
               evalEntireExpr = true;
            }
            else if (innerExpr == null) {
               innerExpr = constantExpr;
            }
            else if (outerExpr == null) {
               outerExpr = constantExpr;
            }
         }
         
         if (evalEntireExpr) {
            filterExprList.add(eqExpr);
            continue;
         }
         
         outerExprList.add(outerExpr);
         innerExprList.add(innerExpr);
      }
      
      if (innerExprList.size() == 0)
         return false;
      
      if (outerExprList.size() != innerExprList.size())
         return false;

      return true;
   }

   public void parseXML(FlowGraph graph, Element ele) throws DamiaException
   {
      if (ele==null) return;
      
      String alias = ele.getAttribute("ALIAS");
      String outerop = ele.getAttribute("OUTEROP");
      String innerop = ele.getAttribute("INNEROP");
      String outervar = ele.getAttribute("OUTERVAR");
      String innervar = ele.getAttribute("INNERVAR");
      String outvar = ele.getAttribute("OUTVAR");
      String oworkvar = outervar;
      String iworkvar = innervar;
      
      FlowNode outerNode = new IterateNode( FunctionUtils.uniqid("$MFOutite"), outerop, outervar, oworkvar );
      graph.addNode( outerNode );
      FlowNode innerNode = new IterateNode( FunctionUtils.uniqid("$MFInite"), innerop, innervar, iworkvar );
      graph.addNode( innerNode );
      
      // Check for BINDEXP elements:
      NodeList bindxprs = ele.getElementsByTagName("BINDEXP");
      int n = bindxprs !=  null ? bindxprs.getLength() : 0;
     
      HashMap<String, List<String>> exprInpArr = new HashMap<String, List<String>>();
      exprInpArr.put("outer", new ArrayList<String>());
      exprInpArr.put("inner", new ArrayList<String>());
      
      // generate extract nodes
      for (int i = 0; i < n; i++) {
         Element bindxpr = (Element)bindxprs.item(i);
         String extractOutvar = bindxpr.getAttribute("OUTVAR");
         
         if (bindxpr.hasAttribute("INVAR") && innervar.equalsIgnoreCase(bindxpr.getAttribute("INVAR"))) {
            innerNode = new ExtractNode( FunctionUtils.uniqid("$MFInnerExt"), innerNode.getAlias(),  iworkvar, extractOutvar , DomUtils.getCDataContent( bindxpr, null ) );
            graph.addNode( innerNode );
            exprInpArr.get("inner").add(extractOutvar);
         }
         else {
            outerNode = new ExtractNode( FunctionUtils.uniqid("$MFextract"), outerNode.getAlias(), oworkvar, extractOutvar, DomUtils.getCDataContent( bindxpr, null ) );
            graph.addNode( outerNode );
            exprInpArr.get("outer").add(extractOutvar);
         }
      }

      NodeList mergconds = ele.getElementsByTagName("EXPR");
      n = mergconds != null ? mergconds.getLength() : 0;

      Element mergcond = null;
      if (n > 1) {
         graph.logError("CDHEN0770E.compile.invalidexpr", alias);
         return;
      }
      else if( n == 1) {
         mergcond = (Element) mergconds.item(0);
         if (DomUtils.validateExprLiterals( mergcond ) != 0){
            graph.logError("CDHEN1631E.xml.badliteral"); 
            return;
         }
      }
      
      List<Element> outerExprList = new ArrayList<Element>();
      List<Element> innerExprList = new ArrayList<Element>();
      List<Element> filterExprList = new ArrayList<Element>();
      boolean useHashJoinFlg = useHashJoin(mergcond, exprInpArr, outerExprList, innerExprList, filterExprList);

      if (useHashJoinFlg) {
         String[] probearray = new String[innerExprList.size()];
         String[] buildarray = new String[outerExprList.size()];
         
         for (int i = 0; i < innerExprList.size(); i++) {
            mergcond = innerExprList.get(i);
            if (mergcond == null) {
               graph.logError("CDHEN5030E.merge.nocond");
               return;
            }

            if (mergcond.getNodeName().equalsIgnoreCase("SEQUENCE")) {
               probearray[i] = mergcond.getTextContent().trim();
            }
            else {
               // add ExprNode to alias.
               String outSeqName = FunctionUtils.uniqid("$inExpr");
               String exprStr = "<EXPR><OUTPUT><LITERAL><![CDATA[" + outSeqName + "]]></LITERAL>" + DomUtils.DomToXMLString(mergcond, true) + "</OUTPUT></EXPR>";
               innerNode = new ExpressionNode(outSeqName, innerNode.getAlias(), exprStr);      
               graph.addNode(innerNode);
               probearray[i] = outSeqName;
            }
            
            // add outer expression
            mergcond = outerExprList.get(i);
            if (mergcond.getNodeName().equalsIgnoreCase("SEQUENCE")) {
               buildarray[i] = mergcond.getTextContent().trim();
            }
            else {
               // add ExprNode to alias.
               String outSeqName = FunctionUtils.uniqid("$outExpr");
               String exprStr = "<EXPR><OUTPUT><LITERAL><![CDATA[" + outSeqName + "]]></LITERAL>" + DomUtils.DomToXMLString(mergcond, true) + "</OUTPUT></EXPR>";
               outerNode = new ExpressionNode(outSeqName, outerNode.getAlias(), exprStr);      
               graph.addNode(outerNode);
               buildarray[i] = outSeqName;
            }
         }
         
         outerNode = new HashNode(FunctionUtils.uniqid("$MHash"), outerNode.getAlias(), innerNode.getAlias(), probearray, buildarray);
         if (filterExprList.size() > 0) {
            graph.addNode(outerNode);

            String outSeqName = FunctionUtils.uniqid("$filterExpr");
            String filterExpr = "<EXPR><OUTPUT><LITERAL><![CDATA[" + outSeqName + "]]></LITERAL>";
            if (filterExprList.size() > 1) {
               filterExpr = filterExpr + "<AND>";
            }
            
            for (int i = 0; i < filterExprList.size(); i++) {
               filterExpr = filterExpr + DomUtils.DomToXMLString(filterExprList.get(i), true);
            }
            
            if (filterExprList.size() > 1) {
               filterExpr = filterExpr + "</AND>";
            }
            
            filterExpr = filterExpr + "</OUTPUT></EXPR>";
            
            outerNode = new ExpressionNode(FunctionUtils.uniqid("$filtercond"), outerNode.getAlias(), filterExpr);
            graph.addNode(outerNode);
            outerNode = new FilterNode(FunctionUtils.uniqid("$mergefilter"), outerNode.getAlias(), outerNode.getOutvar() );
         }
      }
      else {
         // Merge nodes: order, filter, temp, fuse.
         
         /* Order the outer i-t-e operation for each variable by extracted variables. 
          */
         List<String> bindarray = exprInpArr.get("outer");
   
         if (bindarray.size() > 0) {
            outerNode = new OrderByNode( FunctionUtils.uniqid("$MFordby"), outerNode.getAlias() );
            
            for (String bindoutvar : bindarray) {
               ((OrderByNode)outerNode).addKey(bindoutvar, "A");
            }
            graph.addNode(outerNode);
         }
            
         // check for system bindings:
         if (bindarray.size() > 0) {
            ArrayList<String> sysBindArr = new ArrayList<String>();
            String searchWord = alias + "Var";
            for (String bindVar : bindarray) {
               if (!bindVar.contains(searchWord)) continue;
               sysBindArr.add(bindVar);
            }
            
            if (sysBindArr.size() > 0) {
               // add TEMP node to stop inner iterate:
               innerNode = new TempNode(FunctionUtils.uniqid("$mergetemp"), innerNode.getAlias());
               graph.addNode(innerNode);
               // add fuse bindings for system variables:
               String inopAlias = null;
               HashMap<String,String> newBindArr = new HashMap<String,String>();
               ExpressionNode funcNode = null;
               for (String bindVar : sysBindArr) {
                  String tempAlias = FunctionUtils.uniqid("$mergefunc");
                  funcNode = new ExpressionNode(tempAlias, inopAlias, "<EXPR><OUTPUT><LITERAL><![CDATA[" + tempAlias + "]]></LITERAL><LITERAL><![CDATA[1]]></LITERAL></OUTPUT></EXPR>"); 
                  graph.addNode(funcNode);
                  newBindArr.put( bindVar, funcNode.getOutvar() );
                  inopAlias = funcNode.getAlias();
               }
               
               innerNode = new FuseNode(FunctionUtils.uniqid("$mergefuse"), 
                     (funcNode != null ? funcNode.getAlias() : null),
                     innerNode.getAlias(), 
                     newBindArr );
               graph.addNode(innerNode);
            }
         }

         if (mergcond != null) {
            innerNode = new ExpressionNode(FunctionUtils.uniqid("$mergecond"), innerNode.getAlias(), mergcond);      
            graph.addNode(innerNode);
         
            innerNode = new FilterNode(FunctionUtils.uniqid("$mergefilter"), innerNode.getAlias(), innerNode.getOutvar() );
            graph.addNode(innerNode);
         }
         
         // The Temp node is used to stop the inner iterate:
         innerNode = new TempNode(FunctionUtils.uniqid("$mergetemp"), innerNode.getAlias());
         graph.addNode(innerNode);

         HashMap<String, String> fuseBindArr = new HashMap<String, String>();
         
         for (String bindVar : bindarray) {
            fuseBindArr.put(bindVar, bindVar);
         }
         
         outerNode = new FuseNode(FunctionUtils.uniqid("$MFfuse"), outerNode.getAlias(), innerNode.getAlias(), fuseBindArr); 
      }
      graph.addNode(outerNode);
      outerNode = new ExtractNode(FunctionUtils.uniqid("$MFextract"), outerNode.getAlias(), oworkvar, oworkvar, "./node()");
      graph.addNode(outerNode);
      String outerPayload = outerNode.getOutvar();
      
      // inner payload
      outerNode = new ExtractNode(FunctionUtils.uniqid("$MFextract"), outerNode.getAlias(), iworkvar, iworkvar, "./node()");
      graph.addNode(outerNode);
      String innerPayload = outerNode.getOutvar();
      
      HashMap<String,String> substitutions = new HashMap<String,String>();
      substitutions.put( "//mhub:v-outerpay" , outerPayload );
      substitutions.put( "//mhub:v-innerpay" , innerPayload );
      
      String nsdef = "xmlns:mhub=\"" + graph.getNamespaceUri("mhub") + "\"";
      String template = "<mhub:entry "+nsdef+"><" + "mhub:v-outerpay" + "/><" + "mhub:v-innerpay" + "/></" + "mhub:entry" + ">";
            
      outerNode = new ConstructNode( FunctionUtils.uniqid("$construct"), outerNode.getAlias(), outvar, template, substitutions );
      graph.addNode( outerNode );
      
      GroupByNode lastnode = new GroupByNode(alias, outerNode.getAlias(), true);
      lastnode.addNestVar(outerNode.getOutvar());
      graph.addNode( lastnode );
   }
}
