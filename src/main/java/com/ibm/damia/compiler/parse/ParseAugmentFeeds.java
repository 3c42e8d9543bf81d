/*
 * Compiles an augment-feeds element into a chain of flow nodes that joins each outer item with
 * matching inner items. The outer input is iterated, its bind expressions are extracted, an
 * optional single EXPR adds more bind values, and the outer flow is sorted on all of them. The
 * inner input is iterated and given its own extracts, then both flows are fused on the bind map.
 * Their payloads are extracted and wrapped in a container, and a final group-by named ALIAS nests
 * the result. Nodes are added to the graph in build order, and most read from the node built just
 * before.
 */
package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ContainerNode;
import com.ibm.damia.compiler.ExpressionNode;
import com.ibm.damia.compiler.ExtractNode;
import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.FuseNode;
import com.ibm.damia.compiler.GroupByNode;
import com.ibm.damia.compiler.IterateNode;
import com.ibm.damia.compiler.OrderByNode;
import com.ibm.damia.compiler.TempNode;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.XPathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParseAugmentFeeds implements ParseNode {
	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	public void parseXML(FlowGraph graph, Element ele) throws DamiaException {

		if (ele == null) {
			return;
		}

		// get all the attributes of this node

		String alias = ele.getAttribute("ALIAS");

		String outerop = ele.getAttribute("OUTEROP");
		String innerop = ele.getAttribute("INNEROP");
		String outervar = ele.getAttribute("OUTERVAR");
		String innervar = ele.getAttribute("INNERVAR");
		String outvar = ele.getAttribute("OUTVAR");

		// oworkvar and iworkvar equal OUTERVAR and INNERVAR; the iterate nodes bind items to them
		// and the extracts below read from them.
		String oworkvar = outervar;
		String iworkvar = innervar;
		FlowNode node = new IterateNode(
				FunctionUtils.uniqid("$MFite"), outerop, outervar, oworkvar);
		graph.addNode(node);

		NodeList bindxprs = ele.getElementsByTagName("BINDEXP");
		// A null NodeList counts as zero bind expressions.
		int n = (bindxprs != null) ? bindxprs.getLength() : 0;
		Element bindxpr;
		String s_bindxpr;
		// Maps each outer BINDEXP OUTVAR to the output variable of its extract node; it later
		// supplies the sort keys and the fuse bind pairs.
		HashMap<String, String> bindarray = new HashMap<String, String>();
		List<Element> innerBindExpr = new ArrayList<Element>();
		for (int i = 0; i < n; i++) {
			bindxpr = (Element) bindxprs.item(i);

			// BINDEXPs over the inner variable are extracted after the
			// inner iterate node instead of on the outer flow

			if (bindxpr.hasAttribute("INVAR")
					&& innervar.equalsIgnoreCase(bindxpr.getAttribute("INVAR"))) {
				// INVAR is matched to INNERVAR ignoring case.
				innerBindExpr.add(bindxpr);
				continue;
			} else {

				s_bindxpr = DomUtils.getCDataContent(bindxpr, null);

				// An unsupported XPath logs an error and abandons the operator, and the nodes
				// already added stay in the graph.
				if (XPathUtils.isBindexpXPathUnsupported(s_bindxpr)) {
					graph.logError("CDHEN1850E.xpath.unsupported", s_bindxpr);
					return;
				}

				node = new ExtractNode(FunctionUtils
						.uniqid("$AFextract"), node.getAlias(), oworkvar,
						bindxpr.getAttribute("OUTVAR"), XPathUtils
								.rewriteBindexpXPath(s_bindxpr));
				graph.addNode(node);
				// Two BINDEXPs with the same OUTVAR leave only the later entry in the map.
				bindarray.put(bindxpr.getAttribute("OUTVAR"), node.getOutvar());
			}
		}

		NodeList xprs = ele.getElementsByTagName("EXPR");
		n = (xprs != null) ? xprs.getLength() : 0;
		
		// No EXPR is allowed. Exactly one adds an expression node whose output variables enter
		// bindarray mapped to themselves. More than one logs the count and stops.
		if (n == 1) {
			Element expr = (Element) xprs.item(0);
			node = new ExpressionNode(FunctionUtils
					.uniqid("$AFexpr"), node.getAlias(), expr);
			graph.addNode(node);

			Set<String> exprOutVars = ((ExpressionNode) node).getOutvarSet();
			if (exprOutVars != null) {
				for (String xov : exprOutVars) {
					bindarray.put(xov, xov);
				}
			}
		} else if (n > 1) {
			graph.logError("CDHEN0770E.compile.invalidexpr", Integer.toString(n), alias);
			return;
		}

		if (bindarray.size() > 0) {
			// order the outer flow ascending by all bind variables

			node = new OrderByNode(FunctionUtils.uniqid("$MFordby"), node
					.getAlias());
			// Keys come from the map's values in HashMap iteration order, so key order does not
			// follow document order.
			Collection<String> bindvals = bindarray.values();

			for (String bindoutvar : bindvals) {
				((OrderByNode) node).addKey(bindoutvar, "A");
			}
			graph.addNode(node);
		}

		// outer input of the join is the last node built so far
		String outop = node.getAlias();
		if (bindarray.size() > 0) {
			// collect the bind variables whose name contains the alias followed by "Var"
			ArrayList<String> sysBindArr = new ArrayList<String>();
			// With ALIAS a1 the search word is a1Var, so x_a1Var1 qualifies but a1var does not,
			// since contains is case-sensitive.
			String searchWord = alias + "Var";
			Collection<String> arr_keys = bindarray.keySet();
			for (String bindVar : arr_keys) {
				if (!bindVar.contains(searchWord)) {
					continue;
				}
				sysBindArr.add(bindVar);
			}

			if (sysBindArr.size() > 0) {
				// New temp node over the inner input
				node = new TempNode(FunctionUtils.uniqid("$mergetemp"),
						innerop);
				graph.addNode(node);

				String inopAlias = null;
				HashMap<String, String> newBindArr = new HashMap<String, String>();
				ExpressionNode funcNode = null;
				// The first expression node has a null input and each later one reads the
				// previous. Each entry of newBindArr pairs one matched bind variable with its
				// node's output variable.
				for (String bindVar : sysBindArr) {
					String tempAlias = FunctionUtils.uniqid("$mergefunc");
					// The generated EXPR outputs two literals: the node's own alias and the text
					// 1.
					funcNode = new ExpressionNode(
							tempAlias,
							inopAlias,
							"<EXPR><OUTPUT><LITERAL><![CDATA["
									+ tempAlias
									+ "]]></LITERAL><LITERAL><![CDATA[1]]></LITERAL></OUTPUT></EXPR>");
					graph.addNode(funcNode);
					newBindArr.put(bindVar, funcNode.getOutvar());
					inopAlias = funcNode.getAlias();
				}
				// New fuse node
				node = new FuseNode(FunctionUtils.uniqid("$mergefuse"), (funcNode != null) ? funcNode
						.getAlias()
						: null, node.getAlias(), newBindArr);
				graph.addNode(node);
				// From here the inner iterate reads this fuse's output instead of INNEROP.
				innerop = node.getAlias();
			}
		}
		node = new IterateNode(FunctionUtils.uniqid("$AFite"), innerop,
				innervar, iworkvar);
		graph.addNode(node);

		for (int i = 0; i < innerBindExpr.size(); i++) {
			// Inner extracts use the CDATA as given, without the unsupported check or the rewrite
			// applied to outer BINDEXPs.
			bindxpr = innerBindExpr.get(i);

			node = new ExtractNode(FunctionUtils.uniqid("$AFInnerExt"), node
					.getAlias(), iworkvar, bindxpr.getAttribute("OUTVAR"),
					DomUtils.getCDataContent(bindxpr, null));

			graph.addNode(node);
		}

		// New temp node
		node = new TempNode(FunctionUtils.uniqid("$mergetemp"), node.getAlias());
		graph.addNode(node);
		// This alias becomes the fuse's inner input, while outop holds the end of the sorted outer
		// chain.
		String inop = node.getAlias();

		// join the outer and inner flows on the bind variables
		node = new FuseNode(FunctionUtils.uniqid("$MFfuse"), outop, inop,
				bindarray);
		graph.addNode(node);

		// add an extract node to get the attributes and children of parents
		node = new ExtractNode(FunctionUtils.uniqid("$MFextract"), node.getAlias(),
				oworkvar, oworkvar, "./child::node() | ./attribute::node()");
		graph.addNode(node);
		// Both payload extracts write back into the work variables, and their output variables
		// become the container's two parts, outer first.
		String outerPayload = node.getOutvar();

		// add an extract node to get the attributes and children of child node

		node = new ExtractNode(FunctionUtils.uniqid("$MFextract"), node.getAlias(),
				iworkvar, iworkvar, "./child::node() | ./attribute::node()");
		graph.addNode(node);
		
		String innerPayload = node.getOutvar();
		
		node = new ContainerNode(FunctionUtils.uniqid("$container"), node.getAlias(), outvar, 
				new String[] {outerPayload, innerPayload });
		graph.addNode(node);		
		
		// nest the container output under the operator's alias
		GroupByNode lastnode = new GroupByNode(alias, node.getAlias(), true);
		// Only this last node carries ALIAS, so later operators read the nested container output
		// through it.
		lastnode.addNestVar(node.getOutvar());
		graph.addNode(lastnode);
	}
}
