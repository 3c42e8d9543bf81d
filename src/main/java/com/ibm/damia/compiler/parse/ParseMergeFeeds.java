package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.ContainerNode;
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
import com.ibm.damia.util.XPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for MERGEFEEDS element
 */
public class ParseMergeFeeds implements ParseNode
{

	/**
	 * Collects the EQUAL sub expressions of an expression, descending into
	 * AND and OUTPUT elements.
	 *
	 * @param expr expression to inspect
	 * @param equalExprList receives the EQUAL expressions
	 * @param nonEqExprList receives all other simple expressions
	 * @return false if the expression contains an OR or a NOT
	 */
	private boolean findEqualExpr(Element expr,
			List<Element> equalExprList, List<Element> nonEqExprList)
	{

		// Starts true and is cleared by any OR or NOT found here or inside a nested AND. One such
		// test rules out a hash join for the whole condition.
		boolean perfectHashCond = true;

		for (Node cond = expr.getFirstChild(); cond != null; cond = cond
				.getNextSibling())
		{
			if (cond.getNodeType() == Node.ELEMENT_NODE)
			{
				Element testNode = (Element) cond;
				Element outputNode = null;
				// An OUTPUT wrapper is looked through to the expression it computes. An OUTPUT
				// holding only literals has no such expression and is skipped.
				if (testNode.getNodeName().equalsIgnoreCase("OUTPUT"))
				{
					outputNode = testNode;
					testNode = getExprRoot((Element) cond);
					if (testNode == null)
						continue;
				}
				if (testNode.getNodeName().equalsIgnoreCase("AND"))
				{
					perfectHashCond &= findEqualExpr(testNode, equalExprList, nonEqExprList);
				}
				else if (testNode.getNodeName().equalsIgnoreCase("OR")
						|| testNode.getNodeName().equalsIgnoreCase("NOT"))
				{
					perfectHashCond = false;
				}
				else if (testNode.getNodeName().equalsIgnoreCase("EQUAL"))
				{
					equalExprList.add(testNode);
				}
				else
				{
					// A non-EQUAL test is kept together with its OUTPUT wrapper, so it can be
					// re-emitted unchanged as a filter.
					if (outputNode != null)
					{
						nonEqExprList.add(outputNode);
					}
					else
					{
						nonEqExprList.add(testNode);
					}
				}
			}
		}
		return perfectHashCond;
	}


	/**
	 * Returns the expression beneath any chain of OUTPUT wrappers, skipping LITERAL children,
	 * which carry the output name. A non-OUTPUT element is returned as is. An OUTPUT with no
	 * non-LITERAL child gives null. Example: OUTPUT(LITERAL, OUTPUT(LITERAL, EQUAL)) gives the
	 * EQUAL.
	 */
	public static Element getExprRoot(Element expr)
	{

		if (!expr.getNodeName().equalsIgnoreCase("OUTPUT"))
		{
			return expr;
		}
		Element res = null;
		for (Node inp = expr.getFirstChild(); inp != null; inp = inp.getNextSibling())
		{
			if (inp.getNodeType() == Node.ELEMENT_NODE && !inp.getNodeName().equalsIgnoreCase("LITERAL"))
			{
				res = getExprRoot((Element) inp);
				// Only the first non-LITERAL child counts; later siblings are ignored.
				break;
			}
		}
		return res;
	}


	/**
	 * Decides whether a merge condition can be evaluated as a hash join.
	 * The condition must be an EQUAL expression or an AND of EQUAL
	 * expressions (possibly wrapped in an OUTPUT element), e.g.:
	 * 
     *  <EXPR>
     *      <AND>
     *          <EQUAL>..........</EQUAL>
     *          <EQUAL>..........</EQUAL>
     *      </AND>
     *  </EXPR>
     *  
	 * Each operand of an EQUAL may refer to sequences of only one leg;
	 * EQUALs that cannot be split into an outer and an inner key are
	 * collected as filter expressions.
	 * 
	 * @param ele
	 * @param exprInpArr
	 * @param outerExprList
	 * @param innerExprList
	 * @param filterExprList
	 * @param leftOuterJoin
	 * @return boolean true if input statement is good for a hash join
	 */
	private boolean useHashJoin(Element ele, HashMap<String, List<String>> exprInpArr,
			List<Element> outerExprList, List<Element> innerExprList,
			List<Element> filterExprList, boolean leftOuterJoin)
	{

		if (ele == null)
		{
			return false;
		}

		List<Element> equalExpr = new ArrayList<Element>();
		// Non-EQUAL tests land in filterExprList even if this method then returns false. The
		// caller reads the lists only on a true result.
		boolean perfectHashCond = findEqualExpr(ele, equalExpr, filterExprList);

		// if complex hash condition, then don't perform hash join
		if (!perfectHashCond)
		{
			return false;
		}

		// A condition with no EQUAL has no key to hash on.
		if (equalExpr.size() == 0)
		{
			return false;
		}

		for (Element eqExpr : equalExpr)
		{
			boolean evalEntireExpr = false;
			Element outerExpr = null;
			Element innerExpr = null;
			Element constantExpr = null;

			for (Node inp = eqExpr.getFirstChild(); inp != null; inp = inp
					.getNextSibling())
			{
				if (inp.getNodeType() == Node.ELEMENT_NODE)
				{
					Element operand = getExprRoot((Element) inp);
					if (operand == null)
					{
						// an OUTPUT of literals only is a constant operand
						operand = (Element) inp;
					}
					NodeList seqList = null;

					if (operand.getNodeName().equalsIgnoreCase("SEQUENCE"))
					{
						// a SEQUENCE operand is read through its own child nodes
						seqList = (NodeList) operand;
					}
					else
					{
						seqList = operand.getElementsByTagName("SEQUENCE");
					}

					// if there are no sequence then it is a constant operand
					if (seqList.getLength() == 0)
					{
						// Only the last constant operand of an EQUAL is kept.
						constantExpr = (Element) inp;
						continue;
					}

					// At this point, the operand has sequence variables

					String currentLeg = null;
					// Sequences bound on neither leg are skipped. If every sequence is such,
					// currentLeg stays null.
					for (int i = 0; i < seqList.getLength(); i++)
					{
						String seqName = seqList.item(i).getTextContent().trim();
						if (exprInpArr.get("outer").contains(seqName))
						{
							if (currentLeg == null)
							{
								currentLeg = "outer";
							}
							else if (currentLeg.equals("inner"))
							{
								// there are sequences from both "inner leg" & "outer
								// leg"
								// need to evaluate entire expression, no need to
								// evaluate
								// rest of the sequences
								evalEntireExpr = true;
								break;
							}
						}
						else if (exprInpArr.get("inner").contains(seqName))
						{
							if (currentLeg == null)
							{
								currentLeg = "inner";
							}
							else if (currentLeg.equals("outer"))
							{
								// there are sequences from both "inner leg" & "outer
								// leg"
								// need to evaluate entire expression, no need to
								// evaluate
								// rest of the sequences
								evalEntireExpr = true;
								break;
							}
						}
					} // for sequences

					if (!evalEntireExpr)
					{
						// Each leg may supply only one key operand. For example, EQUAL(a1, a2)
						// with both operands from the outer leg goes to the filter.
						if ("outer".equals(currentLeg) && outerExpr == null)
						{
							outerExpr = (Element) inp;
						}
						else if ("inner".equals(currentLeg) && innerExpr == null)
						{
							innerExpr = (Element) inp;
						}
						else
						{
							// the operand contains sequences only from this leg
							// (or from neither leg): OK, but the current
							// equal expression cannot be evaluated as hash join
							evalEntireExpr = true;
						}
					}
				} // for operands
			}

			// A constant operand can only serve as a key if exactly one of
			// the two arms is still empty.
			if (constantExpr != null)
			{
				if ((outerExpr == null && innerExpr == null) || (outerExpr != null && innerExpr != null))
				{
					evalEntireExpr = true;
				}
				
				// fill the empty arm with the constant operand
				else if (innerExpr == null)
				{
					// Example: EQUAL(outerSeq, literal 5) gives outer key outerSeq and inner key
					// the literal 5.
					innerExpr = constantExpr;
				}
				else if (outerExpr == null)
				{
					outerExpr = constantExpr;
				}
			}

			// If we need to evaluate the entire expression, it becomes part
			// of the filter condition applied after the hash join.
			// The rest of the EQUAL expressions are still used as keys.
			if (evalEntireExpr)
			{
				filterExprList.add(eqExpr);
			}
			else {
				// The two lists always grow together, so index i of one pairs with index i of the
				// other. parseXML builds the key arrays by that index.
				outerExprList.add(outerExpr);
				innerExprList.add(innerExpr);
			}
		}

		// If there is no EQUAL condition in the MERGEFEEDS expression OR
		// if there is at least one EQUAL condition but it cannot be used as a
		// join key then we cannot use hash join.
		if (innerExprList.size() == 0 || outerExprList.size() != innerExprList.size())
		{
			return false;
		}

		// A left outer join with remaining filter conditions falls back to
		// the nested loop join.
		if (leftOuterJoin && !filterExprList.isEmpty())
		{
			return false;
		}

		return true;
	}


	/**
	 * Builds the join of the OUTEROP and INNEROP feeds as a chain of nodes ending in a group node
	 * named ALIAS. It uses a hash join when the EXPR qualifies, and otherwise a fused nested loop.
	 * An unsupported bind XPath, more than one EXPR or a bad literal logs an error and returns.
	 * Nodes added before that point stay in the graph.
	 */
	@Override
	public void parseXML(FlowGraph graph, Element ele) throws DamiaException
	{

		if (ele == null)
			return;

		FlowNode outerNode, innerNode;
		// Absent attributes read as empty strings. JOINTYPE is compared case-sensitively, so only
		// exactly LEFTOUTER gives a left outer join.
		String alias = ele.getAttribute("ALIAS");
		String outerop = ele.getAttribute("OUTEROP");
		String innerop = ele.getAttribute("INNEROP");
		String outervar = ele.getAttribute("OUTERVAR");
		String innervar = ele.getAttribute("INNERVAR");
		String outvar = ele.getAttribute("OUTVAR");

		// true if Left Outer Join
		boolean leftOuter = "LEFTOUTER".equals(ele.getAttribute("JOINTYPE"));

		String oworkvar = outervar;
		String iworkvar = innervar;

		// Iterate over outer feed and inner feed
		outerNode = new IterateNode(FunctionUtils.uniqid("$MFOutite"), outerop,
				outervar, oworkvar);
		graph.addNode(outerNode);
		innerNode = new IterateNode(FunctionUtils.uniqid("$MFInite"), innerop, innervar,
				iworkvar);
		graph.addNode(innerNode);

		//process extract operations dependent on outer and inner feed
		NodeList bindxprs = ele.getElementsByTagName("BINDEXP");
		// Every BINDEXP extends the chain of its leg, so later extracts read from earlier ones.
		int n = bindxprs != null ? bindxprs.getLength() : 0;
		HashMap<String, List<String>> exprInpArr = new HashMap<String, List<String>>();
		exprInpArr.put("outer", new ArrayList<String>());
		exprInpArr.put("inner", new ArrayList<String>());

		for (int i = 0; i < n; i++)
		{
			Element bindxpr = (Element) bindxprs.item(i);
			String extractOutvar = bindxpr.getAttribute("OUTVAR");
			// A BINDEXP belongs to the inner leg only if its INVAR equals INNERVAR, ignoring case.
			// All others, including those with no INVAR, bind on the outer leg.
			if (bindxpr.hasAttribute("INVAR")
					&& innervar.equalsIgnoreCase(bindxpr.getAttribute("INVAR")))
			{
				String s_bindxpr = DomUtils.getCDataContent(bindxpr, null);
				// Fail compile if the xpath is not supported
				if (XPathUtils.isBindexpXPathUnsupported(s_bindxpr))
				{
					graph.logError("CDHEN1850E.xpath.unsupported", s_bindxpr);
					return;
				}

				innerNode = new ExtractNode(FunctionUtils.uniqid("$MFInnerExt"),
						innerNode.getAlias(), iworkvar, extractOutvar,
						XPathUtils.rewriteBindexpXPath(s_bindxpr));
				graph.addNode(innerNode);
				// Extracted variable names are recorded per leg. useHashJoin uses them to tell
				// which leg each SEQUENCE in the merge condition refers to.
				exprInpArr.get("inner").add(extractOutvar);
			}
			else
			{
				String s_bindxpr = DomUtils.getCDataContent(bindxpr, null);
				// Fail compile if the xpath is not supported
				if (XPathUtils.isBindexpXPathUnsupported(s_bindxpr))
				{
					graph.logError("CDHEN1850E.xpath.unsupported", s_bindxpr);
					return;
				}

				outerNode = new ExtractNode(FunctionUtils.uniqid("$MFextract"),
						outerNode.getAlias(), oworkvar, extractOutvar,
						XPathUtils.rewriteBindexpXPath(s_bindxpr));
				graph.addNode(outerNode);
				exprInpArr.get("outer").add(extractOutvar);
			}
		}

		// the merge condition; at most one EXPR is allowed
		NodeList mergconds = ele.getElementsByTagName("EXPR");
		n = mergconds != null ? mergconds.getLength() : 0;
		Element mergcond = null;
		// EXPR elements are counted at any depth below MERGEFEEDS, and all of them count toward
		// the limit of one.
		if (n > 1)
		{
			graph.logError("CDHEN0770E.compile.invalidexpr", Integer.toString(n), alias);
			return;
		}
		else if (n == 1)
		{
			mergcond = (Element) mergconds.item(0);
			if (DomUtils.validateExprLiterals(mergcond) != 0)
			{
				graph.logError("CDHEN1631E.xml.badliteral");
				return;
			}
		}

		// This will hold the "perfect" hash join conditions.
		List<Element> outerExprList = new ArrayList<Element>();
		List<Element> innerExprList = new ArrayList<Element>();
		List<Element> filterExprList = new ArrayList<Element>();

		/*
		   useHashJoin() conditions must be satisfied in order to use 
		   a MERGEFEEDS as a hash join:
		   - Must be an EQUAL expression (or an AND of EQUALs).
		   - LHS or RHS of the statements must not include both inner 
		     and outer source variables.
		*/
		boolean useHashJoinFlg = useHashJoin(mergcond, exprInpArr, outerExprList,
				innerExprList, filterExprList, leftOuter);

		if (useHashJoinFlg)
		{
			// merge (join) feed using a hash join
			String[] probearray = new String[innerExprList.size()];
			String[] buildarray = new String[outerExprList.size()];

			/*
			   Operands that are not a plain SEQUENCE are wrapped in an
			   OUTPUT expression on their arm, so the hash keys can refer
			   to them by name.
			*/
			for (int i = 0; i < innerExprList.size(); i++)
			{
				// Inner loop
				mergcond = innerExprList.get(i);
				// An inner key is null when an EQUAL gave no inner-leg or constant operand; the
				// compile stops here.
				if (mergcond == null)
				{
					graph.logError("CDHEN5030E.merge.nocond");
					return;
				}

				if (mergcond.getNodeName().equalsIgnoreCase("SEQUENCE"))
				{
					// A plain SEQUENCE serves as the key by its variable name, with no extra node.
					probearray[i] = mergcond.getTextContent().trim();
				}
				else
				{
					// Any other operand is computed on the inner chain into a fresh variable. The
					// LITERAL names the output after the node's own generated alias.
					String outSeqName = FunctionUtils.uniqid("$inExpr");
					String exprStr = "<EXPR><OUTPUT><LITERAL><![CDATA[" + outSeqName + "]]></LITERAL>"
							+ DomUtils.DomToXMLString(mergcond, true)
							+ "</OUTPUT></EXPR>";
					innerNode = new ExpressionNode(outSeqName, innerNode.getAlias(), exprStr);
					graph.addNode(innerNode);
					probearray[i] = outSeqName;
				}

				// Outer Loop
				mergcond = outerExprList.get(i);
				if (mergcond.getNodeName().equalsIgnoreCase("SEQUENCE"))
				{
					buildarray[i] = mergcond.getTextContent().trim();
				}
				else
				{
					String outSeqName = FunctionUtils.uniqid("$outExpr");
					String exprStr = "<EXPR><OUTPUT><LITERAL><![CDATA[" + outSeqName + "]]></LITERAL>"
							+ DomUtils.DomToXMLString(mergcond, true)
							+ "</OUTPUT></EXPR>";
					outerNode = new ExpressionNode(outSeqName, outerNode.getAlias(), exprStr);
					graph.addNode(outerNode);
					buildarray[i] = outSeqName;
				}
			}
			// Keys match by position: probearray[i] from the inner leg pairs with buildarray[i]
			// from the outer leg.
			outerNode = new HashNode(FunctionUtils.uniqid("$MHash"), outerNode.getAlias(),
					innerNode.getAlias(), probearray, buildarray, leftOuter);

			/*
			   <EXPR>
			     <OUTPUT>
			       <LITERAL><![CDATA[$resultVar]]></LITERAL>
			       <AND> <!-- Remains only if there were ANDs -->
			         <!-- All EQUALs that couldn't be optimized -->
			         <EQUAL>...</EQUAL>
			         <EQUAL>...</EQUAL>
			       </AND>
			     </OUTPUT>
			   </EXPR>
			*/
			if (filterExprList.size() > 0)
			{
				// The hash node is added here only when a filter follows it. Otherwise it is added
				// after the if/else, like every other final join node.
				graph.addNode(outerNode);
				String outSeqName = FunctionUtils.uniqid("$filterExpr");
				// A single leftover expression needs no wrapper. Two or more are joined by AND, so
				// all of them must hold.
				boolean multiExpr = (filterExprList.size() > 1);
				String filterExpr = "<EXPR><OUTPUT><LITERAL><![CDATA[" + outSeqName + "]]></LITERAL>";
				if (multiExpr)
				{
					filterExpr += "<AND>";
				}
				for (int i = 0; i < filterExprList.size(); i++)
				{
					filterExpr += DomUtils.DomToXMLString(filterExprList.get(i), true);
				}
				if (multiExpr)
				{
					filterExpr += "</AND>";
				}
				filterExpr += "</OUTPUT></EXPR>";

				outerNode = new ExpressionNode(FunctionUtils.uniqid("$filtercond"), 
					outerNode.getAlias(), filterExpr);
				graph.addNode(outerNode);
				outerNode = new FilterNode(FunctionUtils.uniqid("$mergefilter"),
						outerNode.getAlias(), outerNode.getOutvar());
			}
		}
		else
		{
			// merge (join) feed using a nested loop
			// OrderByNode for outer loop
			List<String> bindarray = exprInpArr.get("outer");

			//order by on binding variables only if there are bind variables
			if (bindarray.size() > 0)
			{
				// Outer rows are ordered ascending on every outer bind variable, in BINDEXP order.
				outerNode = new OrderByNode(FunctionUtils.uniqid("$MFordby"), outerNode.getAlias());
				for (String bindoutvar : bindarray)
				{
					((OrderByNode) outerNode).addKey(bindoutvar, "A");
				}
				graph.addNode(outerNode);
			}

			// Bind variables whose names contain the alias followed by "Var"
			// are bound to constant expressions and fused with the inner feed
			if (bindarray.size() > 0)
			{
				ArrayList<String> sysBindArr = new ArrayList<String>();
				// Example: ALIAS m1 gives the search word m1Var, so a bind variable named m1Var2
				// is selected.
				String searchWord = alias + "Var";
				for (String bindVar : bindarray)
				{
					if (!bindVar.contains(searchWord))
					{
						continue;
					}
					sysBindArr.add(bindVar);
				}
				if (sysBindArr.size() > 0)
				{
					innerNode = new TempNode(FunctionUtils.uniqid("$mergetemp"),
							innerNode.getAlias());
					graph.addNode(innerNode);
					String inopAlias = null;
					HashMap<String, String> newBindArr = new HashMap<String, String>();
					ExpressionNode funcNode = null;
					for (String bindVar : sysBindArr)
					{
						String tempAlias = FunctionUtils.uniqid("$mergefunc");
						// Each expression outputs the literal 1 under its own alias and is chained
						// after the previous one. The first has no input.
						funcNode = new ExpressionNode(tempAlias, inopAlias,
								"<EXPR><OUTPUT><LITERAL><![CDATA[" + tempAlias + "]]></LITERAL><LITERAL><![CDATA[1]]></LITERAL></OUTPUT></EXPR>");
						graph.addNode(funcNode);
						newBindArr.put(bindVar, funcNode.getOutvar());
						inopAlias = funcNode.getAlias();
					}
					// funcNode is not null here, because sysBindArr is non-empty and the loop ran
					// at least once.
					innerNode = new FuseNode(FunctionUtils.uniqid("$mergefuse"), 
						funcNode != null ? funcNode.getAlias() : null,
						innerNode.getAlias(), newBindArr, leftOuter ? DamiaConstants.LEFT_OUTER_JOIN : DamiaConstants.INNER_JOIN);
					graph.addNode(innerNode);
				}
			}

			// Filter only if merge conditions are available
			if (mergcond != null)
			{
				// mergcond is still the original EXPR here. The loop that reassigns it runs only
				// in the hash branch.
				innerNode = new ExpressionNode(FunctionUtils.uniqid("$mergecond"),
						innerNode.getAlias(), mergcond);
				graph.addNode(innerNode);
				innerNode = new FilterNode(FunctionUtils.uniqid("$mergefilter"),
						innerNode.getAlias(), innerNode.getOutvar());
				graph.addNode(innerNode);
			}

			//TempNode for inner loop
			innerNode = new TempNode(FunctionUtils.uniqid("$mergetemp"), innerNode.getAlias());
			graph.addNode(innerNode);
			HashMap<String, String> fuseBindArr = new HashMap<String, String>();
			for (String bindVar : bindarray)
			{
				// Bind variables are fused on identical names on both sides.
				fuseBindArr.put(bindVar, bindVar);
			}
			outerNode = new FuseNode(FunctionUtils.uniqid("$MFfuse"),
					outerNode.getAlias(), innerNode.getAlias(), fuseBindArr, leftOuter ? DamiaConstants.LEFT_OUTER_JOIN : DamiaConstants.INNER_JOIN);
		}

		// Extract the payloads of both feeds and wrap them in a container
		graph.addNode(outerNode);
		// Both extracts run on the joined rows, outer working variable first and then inner. Each
		// variable is replaced by its child and attribute nodes.
		outerNode = new ExtractNode(FunctionUtils.uniqid("$MFextract"),
				outerNode.getAlias(), oworkvar, oworkvar,
				"./child::node() | ./attribute::node()");
		graph.addNode(outerNode);
		String outerPayload = outerNode.getOutvar();

		outerNode = new ExtractNode(FunctionUtils.uniqid("$MFextract"),
				outerNode.getAlias(), iworkvar, iworkvar,
				"./child::node() | ./attribute::node()");
		graph.addNode(outerNode);
		String innerPayload = outerNode.getOutvar();

		outerNode = new ContainerNode(FunctionUtils.uniqid("$container"),
				outerNode.getAlias(), outvar, new String[] { outerPayload, innerPayload });
		graph.addNode(outerNode);

		// Group the containers into the output
		GroupByNode lastnode = new GroupByNode(alias, outerNode.getAlias(), true);
		// The group node takes the ALIAS name, so downstream operators refer to the merge result
		// by it.
		lastnode.addNestVar(outerNode.getOutvar());
		graph.addNode(lastnode);
	}

   /**
	 * Copyright method.
	 */
	static String copyright()
	{
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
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
      // Unlike the overload above, this one has no left-outer-join check, so leftover filter
      // expressions never block a hash join here.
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
}
