package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ConstructNode;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.RegexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * XML parser for publish feed transform.
 *
 */
public class ParsePublishFeed implements ParseNode
{
	/**
	 * Copyright method.
	 */
	static String copyright()
	{
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	public void parseXML(FlowGraph graph, Element ele) throws DamiaException
   {
	   if (ele==null) return;
   	
	   String alias = ele.getAttribute("ALIAS");
	   String inop = ele.getAttribute("INOP");
	   String invar = ele.getAttribute("INVAR");
	   String outvar = ele.getAttribute("OUTVAR");
	   String container = ele.getAttribute("CONTAINER");

	   String outMimeType;
	   FlowNode node;
	   GroupByNode gNode;
	   String damnsdecl = null;
	   HashMap<String,String> item_map = null;
	   String item_template = null;
	   String header = DomUtils.getCDataContent(ele, "HEADER");
	   Set<String> invars = null;
	   ArrayList<String> invarsList = null;
	   ArrayList<String> patterns = null, replacements = null;
	   HashMap<String,String> header_map = null;
	   // The alias to cause the calculations to happen
	   String itAlias = FunctionUtils.uniqid("$__PFIte");
	   // Now process items inside the new itAlias scope
	   String exAlias = FunctionUtils.uniqid("$__PFExt");
	   // Construct a new item
	   String conAlias = FunctionUtils.uniqid("$__PFCon");
	   // Group the items
	   String grpAlias = FunctionUtils.uniqid("$__PFGrp");
	   
	   // Run the header substitutions on grpAlias instead of the original inop
	   String consInop = grpAlias;
	   
	   // add outmimetype to engine
	   outMimeType = ele.getAttribute("TYPE");
	   graph.getRuntimeInstance().setMimeType(outMimeType);
	   
	   node = new IterateNode(
		   itAlias,
		   inop,
		   invar,
		   itAlias
	   );
	   graph.addNode(node);
	   
	   node = new ExtractNode(
		   exAlias,
		   itAlias,
		   itAlias,
		   exAlias,
		   "./node()"
	   );
	   graph.addNode(node);

	   // Declare a namespace and use a literal-tag in the template,
	   // then substitute the extracted item for the tag.
	   item_map = new HashMap<String,String>();
	   item_map.put( "//mhub:v-feeditem" , exAlias );
	   damnsdecl = "xmlns:mhub=\"http://namespace.example/mhub\"";
	   item_template =
	   "<"+container+">" +
	   "<mhub:v-feeditem "+damnsdecl+"/>" +
	   "</"+container+">";
	   node = new ConstructNode(
		   conAlias,
		   exAlias,
		   outvar,
		   item_template,
		   item_map
	   );
	   graph.addNode(node);
	   gNode = new GroupByNode(grpAlias, conAlias, true);
	   gNode.addNestVar(outvar);
      graph.addNode(gNode);
	   
	   // nodes added - now the header:

	   // Replace variables in header. Process longest patterns first, in
	   // case one pattern has another as a substring, eg "$foo" and "$foobar"
      invars = graph.locateVars(header);
	   invarsList = new ArrayList<String>();
	   if (invars != null) {
		   invarsList.addAll(invars);
	   }
	   Collections.sort(invarsList,
		   Collections.<String>reverseOrder()
	   );
	   patterns = new ArrayList<String>();
	   replacements = new ArrayList<String>();
	   header_map = new HashMap<String,String>();
	   for (int i=0; i<invarsList.size(); i++) {
		   String var = invarsList.get(i);
		   patterns.add("(\\{[^{$]*)?\\"+var+"([^}$]*\\})?");
		   String tagName = "mhub:pubrep"+i;
      	replacements.add("<"+tagName+" "+damnsdecl+"/>");
		   if (var.equals("$__NOW")) {
		   	var = FunctionUtils.uniqid("$PFconst");
	   		String tmp = "<EXPR><OUTPUT><LITERAL><![CDATA[" + var
	   		+ "]]></LITERAL><CURRENT-DATETIME/></OUTPUT></EXPR>";
	   		
		   	ExpressionNode exprNode = new ExpressionNode(FunctionUtils.uniqid("$PFfunc"), grpAlias, tmp);
	   		graph.addNode(exprNode);
	   		consInop = exprNode.getAlias();
		   }
		   // If this variable is substituted by the original inop, replace
		   // it by the variable substituted by the ConstructNode, outvar
		   if (var.equals(invar)) {
		   	var = outvar;
		   }
		   header_map.put("//"+tagName, var);
	   }
	   header = RegexUtils.preg_replace(patterns, replacements, header);
	   node = new ConstructNode(
		   alias,
		   consInop,
		   outvar,
		   header,
		   header_map
	   );
	   graph.addNode(node);
   }
}
