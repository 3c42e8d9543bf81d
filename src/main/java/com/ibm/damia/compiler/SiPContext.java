package com.ibm.damia.compiler;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.operators.expr.DamiaFuncFactory;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.XPathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.LSException;

/**
 * Analyzes a DAMIA construct statement and assists in building a Sub-Iteration-Parallelism (SiP) sub-tree.
 *
 * Sub-iteration contexts are referred to as ICs.
 */
public class SiPContext {

	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	private static final String LRP_MASHUP_TAG = "LOCALLY-REPEATING-PATH";
	private static final String FORCED_IC_MASHUP_TAG = "FORCED-ITERATION";
	private static final String FORCED_IC_OUTPUT_MASHUP_TAG = "TARGET-OUTPUT";
	private static final String FORCED_IC_ITR_MASHUP_TAG = "ITERATE-OVER";
	private static final String MHUB_ENTRY_STEP = "/mhub:entry";
	private static final String MHUB_ENTRY_PREFIX = MHUB_ENTRY_STEP + "/";

	private Map<String, String> xformSubstitutions = new HashMap<>(); //  template Paths to Damia Var subs

	private Map<String, String> rVarToTemplatePath = new HashMap<>(); //  replacement vars to template paths
	private Map<String, Set<String>> lrpToTemplatePaths;              //  LRP to template paths depending on it

	private Map<String, String[]> bVarToPaths = new HashMap<>();      // bVars to <bind path, LRP>
	private Map<String, Element> oVarToOutputElem = new HashMap<>();  // maps OUTPUTs to XML DOM Elements
	private Map<String, Set<String>> oVarToInVars = new HashMap<>();    // OUTPUT to [SEQUENCE]s

	private Set<String> exprInVars; 				    // vars referenced in an expression
	private Set<String> exemptVars = new HashSet<>();   // vars passed to functions that accept multi-item sequences

	private Set<IterationContext> icSet;           // IC set collected thus far, kept sorted longest template paths first
	private Set<String> forcedTemplatePaths; // sub-template paths forced to iterate

	private Document templateDoc;

	private SimpleNamespaceContext nsContext;

	private boolean disableImplicits,  // if TRUE then do not generate implicit ICs
										
			        disableSiPLogic;   // if TRUE then do not generate auto ICs
	
	public SiPContext(final String templateStr,final Map<String, String> subs)
	                                                               throws DamiaException {
		exprInVars = new HashSet<>();

		forcedTemplatePaths = new HashSet<>();
		// Reverse key order puts a longer LRP ahead of any LRP it extends (e.g. "./a/b" before
		// "./a"), so the first match found for a path is its deepest enclosing LRP.
		lrpToTemplatePaths = new TreeMap<>(Collections.reverseOrder());
		// Deepest template path first. ICs equal under the comparator (same template path, kind
		// and iteration path) collapse, so adding such a duplicate keeps the first; varName takes
		// no part.
		icSet = new TreeSet<>(new IterationContextComparator());

		if (null != templateStr) {
			try {
				this.templateDoc = DomUtils.stringToDom(templateStr);                                               
			}
			catch (LSException le) {
				throw new DamiaException("CDHEN1655E.xml.xtparsefail",new String[] {le.getMessage()});
			}
		}

		if (null != subs)
			this.xformSubstitutions.putAll(subs);
	}

	public boolean analyze(final Element xformEle,final FlowGraph graph)
	                                                                    throws JaxenException,DamiaException {
		// Order matters: this sets nsContext and the LRP keys used by later steps, and
		// parseExprOutputs must fill exprInVars before analyzeBindExprs reads it.
		loadSubIterationArgs(xformEle, graph.getNSMap());

		parseExprOutputs(xformEle);
		if (!analyzeBindExprs(xformEle))                                     // false if SiP is unsafe
			return false;
	
		// Needs bVarToPaths from analyzeBindExprs.
		analyzeReplacements();
		if (!this.disableSiPLogic)
		     generateAutoICs(xformEle);                                      // add auto ICs unless disabled by option
		
	
		if ((!this.icSet.isEmpty())&& !this.disableImplicits)
			     generateImplicitICs();

		// True only when at least one IC exists, i.e. when a sub-iteration op tree can be built.
		return  !this.icSet.isEmpty();
	}

	/**
	 * Loads repeating paths, forced iterations and options from the XForm.
	 */
	private void loadSubIterationArgs(Element xform,Map<String, String> nsMap)
	                                                                  throws JaxenException {
		nsContext = new SimpleNamespaceContext(nsMap);

		NodeList xprs = xform.getElementsByTagName(LRP_MASHUP_TAG); // LOCALLY-REPEATING-PATHs

		int sz = (null == xprs) ? 0 : xprs.getLength();
		String lrp;
		for (int i = 0; i < sz; i++) {

			lrp = DomUtils.getCDataContent((Element) xprs.item(i), null);
			if (lrp.equals(MHUB_ENTRY_STEP))
				continue; 		// the entry root itself is not a repeating path
			else
			{

				// Stored in "./" form to match bind paths rewritten the same way.
				if ((lrp.startsWith(MHUB_ENTRY_PREFIX)))
					lrp = replaceFirstLiteral(lrp,MHUB_ENTRY_PREFIX,"./");

				this.lrpToTemplatePaths.put(lrp, new HashSet<String>());
			}
		}

		xprs = xform.getElementsByTagName(FORCED_IC_MASHUP_TAG);

		sz    = (null == xprs) ? 0 : xprs.getLength();
		for (int i = 0; i < sz; i++) {

			final Element xpr = (Element) xprs.item(i);

			NodeList nl = xpr.getElementsByTagName(FORCED_IC_OUTPUT_MASHUP_TAG);
			if ((null == nl) || (nl.getLength() != 1))
				continue;

			String templatePath = DomUtils.getCDataContent((Element) nl.item(0),null);  // look for Forced Path arg

			if ((null == templatePath) || (templatePath.equals("")))   // if user has not indicated a desired path
				templatePath = MHUB_ENTRY_STEP;																			// use the root mh:entry

			else if (!pathEqualsOrStartsWith(templatePath,MHUB_ENTRY_STEP)) 				// a relative forced path
				templatePath = MHUB_ENTRY_PREFIX + templatePath;								// gets rooted at mhub:entry

			nl = xpr.getElementsByTagName(FORCED_IC_ITR_MASHUP_TAG);    			// Look for 'iterate over' repeating path arg

			if ((null == nl) || (nl.getLength() != 1))
				continue;

			String icItrPath = DomUtils.getCDataContent((Element) nl.item(0),null);

			// With no iterate-over path no IC is made; the path is only marked forced, which keeps
			// generateAutoICs off it.
			if (((icItrPath == null) || (icItrPath.equals(MHUB_ENTRY_STEP))) || (icItrPath.equals("")))
			{																// No 'iterate-over' repeating path given:
				this.forcedTemplatePaths.add(templatePath); // only mark this sub-template as forced
				continue;
			}

			if ((icItrPath.startsWith(MHUB_ENTRY_PREFIX)))
				icItrPath = replaceFirstLiteral(icItrPath,MHUB_ENTRY_PREFIX,"./");
			else if (!icItrPath.startsWith("./"))
				icItrPath = "./" + icItrPath;

			String template = getSubTemplate(templatePath);

			// A template path that selects nothing adds neither an IC nor a forced mark.
			if (null != template) {
				this.icSet.add(new IterationContext(templatePath,FunctionUtils.uniqid("$ic_repelem"),icItrPath,template));

				this.forcedTemplatePaths.add(templatePath);
			}
		}

		xprs = xform.getElementsByTagName("OPTION");

		sz = (null == xprs) ? 0 : xprs.getLength();
		for (int i = 0; i < sz; i++) 
	    {
			Element xpr   = (Element) xprs.item(i);
			String optionName = xpr.getAttribute("NAME");

			if ("disable_sip_logic".equals(optionName))
				disableSiPLogic = Boolean.valueOf(xpr.getAttribute("VALUE"));
			else if ("disable_implicit_contexts".equals(optionName))

				disableImplicits = Boolean.valueOf(xpr.getAttribute("VALUE"));
		}	
	}

	/**
	 * Load up map of expression outputs to corresponding DOM elements
	 */
	private void parseExprOutputs(Element xform) {
		NodeList xprs = xform.getElementsByTagName("OUTPUT");
		int n = (null == xprs) ? 0 : xprs.getLength();

		for (int i = 0; i < n; i++) 
		{
			final Element output = (Element) xprs.item(i);
			NodeList nl = output.getElementsByTagName("LITERAL");

			if (null == nl || nl.getLength() == 0)
				continue;
			
			// Only the first LITERAL names the output; a repeated name replaces the element but
			// its input vars accumulate.
			final String ovar = nl.item(0).getTextContent().trim();
			this.oVarToOutputElem.put(ovar, output);
			
			//need to know OUTPUT's INVARS
			Set<String> inVars = this.oVarToInVars.get(ovar);
			if (null == inVars)	{
				inVars = new HashSet<>();
				this.oVarToInVars.put(ovar, inVars);
			}

			String iVarName;
			Element e;
			nl = output.getElementsByTagName("SEQUENCE");
			final int sz = nl.getLength();
			
			for (int j = 0; j < sz; j++)
			{
				e = (Element) nl.item(j);
				if ( e == null )
					continue;
	
				iVarName = e.getTextContent().trim();
				inVars.add(iVarName);
				exprInVars.add(iVarName);
	
				//vars passed to functions that accept multi-item input sequences are exempt
				Node parent = e.getParentNode();
				if (parent != null)
				{
				  String pName = parent.getNodeName();
				  if (DamiaFuncFactory.multiItemInputSeqsOK.contains(pName))
						 this.exemptVars.add(iVarName);			  
				}
			}
		}	
	}

	/**
	 * Records each BINDEXP's path and the LRP that contains it, if any.
	 *
	 *  @return - false if a bind path is unsupported, so SiP analysis must stop
	 */
	private boolean analyzeBindExprs(Element xform)
	                                                                          throws DamiaException {
		NodeList xprs = xform.getElementsByTagName("BINDEXP");

		int sz = (null == xprs) ? 0 : xprs.getLength();
		String s_bindxpr;

		for (int i = 0; i < sz; i++) 
		{
			Element xpr = (Element) xprs.item(i);
			s_bindxpr = DomUtils.getCDataContent(xpr, null);

			if (s_bindxpr == null)
				throw new DamiaException("CDHEN0550E.compile.extractmissing");
			
			String bVar = xpr.getAttribute("OUTVAR");
			if (XPathUtils.isBindexpXPathUnsupported(s_bindxpr))
			{
					// Records the unsupported path with no bind path; returning here leaves later
					// BINDEXPs unrecorded.
					this.bVarToPaths.put(bVar,new String[]{null,s_bindxpr});
					return false;                                                         // short-circuit SiP analysis now
			}
			// Rewritten to the same "./" form as the LRPs so the prefix tests below can match.
			if (pathEqualsOrStartsWith(s_bindxpr,MHUB_ENTRY_STEP))
				s_bindxpr = replaceFirstLiteral(s_bindxpr,MHUB_ENTRY_STEP,".");

			boolean repeats = false;
			boolean forFunction = this.exprInVars.contains(bVar);	
			for (String lrp : this.lrpToTemplatePaths.keySet())	
				if ((s_bindxpr.startsWith(lrp + '/')) || (forFunction && (s_bindxpr.equals(lrp)) )) {					
					
					this.bVarToPaths.put(bVar, new String[] { s_bindxpr, lrp });					
					repeats = true;
					break; 				}

			if (!repeats)
				this.bVarToPaths.put(bVar, new String[] { s_bindxpr, null });
		}
		return true;
	}

	/**
	 * For each replacement var in body text, find sub-template path, find corresponding LRP.
	 */

	private void analyzeReplacements() {
		for (final String tPath : this.xformSubstitutions.keySet()) 
		{
			String rVar = this.xformSubstitutions.get(tPath);
			this.rVarToTemplatePath.put(rVar, tPath);
			String[] bVarPaths = this.bVarToPaths.get(rVar);
			if (null != bVarPaths)
			{
				if (null != bVarPaths[1]) {
					// Never null: bVarPaths[1] is always taken from the LRP key set.
					final Set<String> tPaths = this.lrpToTemplatePaths.get(bVarPaths[1]);
					tPaths.add(tPath);
				}
			}

			else if (this.oVarToInVars.containsKey(rVar)) 
			{
				for(String bVar : this.oVarToInVars.get(rVar))
				{
					// Inputs of an expression are mapped to the output's path so bindExpr can find
					// the IC consuming them.
					this.rVarToTemplatePath.put(bVar,tPath);  // the expression's input vars are referenced from the same path

					if (this.exemptVars.contains(bVar))
						continue;
					
					String lrp = this.bVarToPaths.get(bVar)[1];
					if (lrp != null) {
						final Set<String> tPaths = this.lrpToTemplatePaths.get(lrp);
						tPaths.add(tPath);
					}		
				}
			}

		}	
	}


	/**
	 * Generates 'auto'-ICs for sub-templates whose replacements depend on a repeating path.
	 */
	private void generateAutoICs(Element xform)
	                                                                throws JaxenException {

		if (this.lrpToTemplatePaths.isEmpty())
			return;

		Map<String, IterationContext> icMap = new HashMap<>();
		Set<String> abandonedTPaths = new HashSet<>(); // template paths whose IC was dropped due to conflicting LRPs

		for (final String lrp : this.lrpToTemplatePaths.keySet())
		{
			Set<String> tPaths  = this.lrpToTemplatePaths.get(lrp);
			for (String tPath : tPaths)
			{
				// Replacement paths name the substituted node; the IC goes on its parent, e.g.
				// "/mhub:entry/a/b" yields "/mhub:entry/a".
				int i = tPath.lastIndexOf("/");
				tPath = tPath.substring(0, i);

				// Skip the entire doc, forced paths and abandoned paths
				if (tPath.equals(MHUB_ENTRY_STEP) || (this.forcedTemplatePaths.contains(tPath)) || (abandonedTPaths.contains(tPath)))
					continue;

				// LRPs come deepest first, so the first IC built for a template path holds the
				// deepest LRP. A later LRP enclosing that IC's iteration path adds nothing; any
				// other LRP conflicts, so the IC is dropped and the path barred from further auto
				// ICs.
				final IterationContext ic = icMap.get(tPath);
				if (null != ic) 
					if ((lrp.equals(ic.itrPath)) || (ic.itrPath.startsWith(lrp + '/')))
					    continue;
					else	{
						this.icSet.remove(ic);
						icMap.remove(tPath);
						abandonedTPaths.add(tPath);
						continue;		}

				String template = getSubTemplate(tPath);
				if (null == template)
					continue;

				final IterationContext nic = new IterationContext(tPath,FunctionUtils.uniqid("$ic_repelem"),lrp,template);
				this.icSet.add(nic);
				icMap.put(tPath,nic);				
			}
		}
	}	
	
	
	private void generateImplicitICs() {
		
		//Generate map of all paths of already existing ICs.
		Set<String> existingICKeys = new HashSet<>();
		for (final IterationContext ic : this.icSet) 
		{
			existingICKeys.add(ic.templatePath + " -> " + ic.itrPath);
		}

		// Visit ICs shallowest template path first, adding implicit ICs over enclosing LRPs.
		Set<IterationContext> icSetReverse = new TreeSet<>(Collections.reverseOrder(new IterationContextComparator()));
		icSetReverse.addAll(this.icSet);

		for (final IterationContext ic : icSetReverse)
			for (final String lrp : this.lrpToTemplatePaths.keySet()) {			
				
				String tPath = ic.templatePath;
				// Only LRPs strictly enclosing the IC's iteration path get an implicit IC.
				if ((!ic.itrPath.startsWith(lrp + '/')) || (existingICKeys.contains(tPath + " -> " + lrp)))
					continue;
				
				// skip if an ancestor template path already iterates over this LRP
				boolean createIt = true;
				// Walks up one step at a time, e.g. "/mhub:entry/a/b" checks "/mhub:entry/a" then
				// "/mhub:entry"; stops once the last '/' is at index 0.
				for ( int pos = tPath.lastIndexOf("/"); pos > 0; pos = tPath.lastIndexOf("/"))
				{
					tPath = tPath.substring(0,pos);
					if (existingICKeys.contains(tPath + " -> " + lrp)) {
						createIt = false;
						break;
					}	
				}
				if (createIt) {
				 IterationContext impIC = new IterationContext(ic.templatePath,FunctionUtils.uniqid("$ic_repelem"),lrp,null );
				 this.icSet.add(impIC);
				 existingICKeys.add(ic.templatePath + " -> " + lrp);
				}
			}
	}

	public Map<String, String[]> getBindVarMap() {
		return this.bVarToPaths;
	}

	public Map<String, String> getSubstitutions() {
		return this.xformSubstitutions;
	}

	/**
	 * Attaches a bind expression to the IC that can evaluate it, if any.
	 */
	public boolean bindExpr(final String bindVar,final String bindxpr) 
	{
		// Must be called before buildSubIterationOpTree, which removes entries from
		// rVarToTemplatePath through generateExprElement.
		if (this.icSet.isEmpty())
			return false;

		// Template path from which the bind var is referenced
		String bVarReferencedFrom = this.rVarToTemplatePath.get(bindVar);
		if (null == bVarReferencedFrom)
			return false;

		//Find the explicit IC enclosing that template path.
		IterationContext bVarConsumerIC = null;
		for (final IterationContext ic : this.icSet)
		{
			// With deepest template paths first, the first explicit IC strictly above the
			// referencing path is the nearest one.
			if (!(ic.isImplicit()) && (bVarReferencedFrom.startsWith(ic.templatePath + '/'))) 
			{
				bVarConsumerIC = ic;
				break;
			}
		}

		if (null == bVarConsumerIC)
			return false;

		String[] bindInfoArr = {bindVar,bVarConsumerIC.varName,null};
		boolean consumerCanBind = pathEqualsOrStartsWith(bindxpr,bVarConsumerIC.itrPath);

		//Check whether the sub-loop itself has been forced to iterate.
		boolean consumerIsForced = this.forcedTemplatePaths.contains(bVarConsumerIC.templatePath);

		IterationContext bindConsumerIC = null; //the IC to be used for bind-accessing
		//Now check the other enclosing ICs whose iteration path covers the bind expr

		for (final IterationContext ic : this.icSet)
			if (ic == bVarConsumerIC)
				continue;
			else if (bVarReferencedFrom.startsWith(ic.templatePath + '/')) 						
					if (pathEqualsOrStartsWith(bindxpr,ic.itrPath))
					{
						// A forced consumer does not bind through an implicit IC above it whose
						// iteration path does not enclose the consumer's own.
						if ((consumerIsForced) && (ic.isImplicit()))
							if ((bVarConsumerIC.templatePath.startsWith(ic.templatePath + '/')) &&
								(!pathEqualsOrStartsWith(bVarConsumerIC.itrPath,ic.itrPath)))
								continue;
						// Take this IC when neither the consumer nor an earlier pick can bind the
						// path, or, for an unforced consumer, when its iteration path equals or
						// lies below the current best one, so the deepest covering iteration wins.
						if (!((consumerCanBind) || (null != bindConsumerIC)) || ((!consumerIsForced) && (pathEqualsOrStartsWith(ic.itrPath, (null == bindConsumerIC) ? bVarConsumerIC.itrPath : bindConsumerIC.itrPath))))
						{
							ic.isUseful = true;
							bindConsumerIC = ic;
						}
					}
		//Now flush out answer by updating status of bindInfoArr array and returning true/false.
		if (null != bindConsumerIC) {
			// Path relative to the binding IC: "./a/b/c" bound by "./a/b" becomes "./c".
			bindInfoArr[2] = replaceFirstLiteral(bindxpr,bindConsumerIC.itrPath,".");
			bindConsumerIC.bindInfo.add(bindInfoArr);
			return true;
		}
		else if (consumerCanBind) {
			bindInfoArr[2] = replaceFirstLiteral(bindxpr,bVarConsumerIC.itrPath,".");
			bVarConsumerIC.bindInfo.add(bindInfoArr);
			return true;
		}

		//No IC can bind this expression.
		bindInfoArr[1] = null;
		bindInfoArr[2] = null;
		bVarConsumerIC.bindInfo.add(bindInfoArr);
		return false;
	}

	//Inner class used to help with construction of the sub-iteration operator tree.
	private class FuseInfo {
		FlowNode topOp;

		final List<String> fuseChildren;                  // names of child ICs
		final Map<String, String> icSubstitutions;        // IC sub path to a IC var name (containing template text or JV at that sub path)
		final HashMap<String, String> varsToPassDown = new HashMap<>(); // List of vars to pass down

		private FuseInfo(final String fuseOutVar) {
			this.icSubstitutions = new HashMap<>();
			this.fuseChildren = new ArrayList<>();
			addVarToPassDown(fuseOutVar);
		}

		private void addVarToPassDown(final String var) {
			this.varsToPassDown.put(var, var);
		}

		private void addFuseChild(final boolean fuseICGeneratesOutput,final IterationContext childIC,final String childTPath
		                                                                                    ,final String childResultVar) {
			this.fuseChildren.add(childIC.varName);

			if (fuseICGeneratesOutput)
				this.icSubstitutions.put(childTPath,childIC.generatesOutput() ? childIC.varName : childResultVar);
		}

		private FlowNode buildNestedFuseTree(final Map<String, FuseInfo> fuseInfo,FlowGraph graph) {
			// Returns root of a fuse tree
			if (this.fuseChildren.isEmpty())
				return null;

			FlowNode node;
			String fuseInnerOpName;
			String fuseOuterOpName = null;
			int todo = this.fuseChildren.size();
			// Children sort before this IC, so their topOp is already set. The first child is the
			// innermost input and each further child wraps the chain as the outer side: n children
			// give n-1 fuse nodes, and a single child is returned as is.
			node = fuseInfo.get(this.fuseChildren.get(0)).topOp;
			fuseInnerOpName = node.getAlias();

			for (int i = 1;i < todo;i++) {
				fuseOuterOpName = fuseInfo.get(this.fuseChildren.get(i)).topOp.getAlias();

				node = new FuseNode(FunctionUtils.uniqid("$ic_MFfuse"),fuseOuterOpName,fuseInnerOpName,(HashMap<String, String>) null);
				graph.addNode(node);
				fuseInnerOpName = node.getAlias();
			}
			return node;
		}
	}

	private class IterationContext {
		String itrPath;
		boolean isUseful,crossProductOuter;

		final String varName;
		final String template;         // if null, then this IC is implicit

		final String templatePath;
		final List<String[]> bindInfo; // {bind var, binding IC var, bind path relative to the IC}

		private IterationContext(final String templatePath,final String varName,final String itrPath,final String template) {
			this.varName = varName;
			this.template = template;
			this.itrPath = itrPath.trim();

			this.templatePath = templatePath;
			this.bindInfo = new ArrayList<>();

			// Explicit ICs are always useful; an implicit one only once bindExpr picks it.
			this.isUseful = (this.template == null) ? false : true;
		}

		private boolean isImplicit() {
			return  (null == this.template);
		}

		private boolean generatesOutput() {
			// A crossProductOuter IC feeds the IC already producing its template path instead of
			// making its own output.
			return ((!isImplicit()) && (!this.crossProductOuter));
		}

		public String toString() {
			return this.varName + " ==> One " + this.templatePath + " for each " + this.itrPath;
		}
	}

	/**
	 * Build the logical operators for a sub-iteration and insert them into the flow.
	 */ 
	public FlowNode buildSubIterationOpTree(FlowGraph graph,FlowNode inNode,final String workvar) {
		// step 1.) collect the implicit ICs that are needed
		Set<String> usefulImplicits = new HashSet<>();
		Iterator<IterationContext> icItr = this.icSet.iterator();
		while (icItr.hasNext()) {
			IterationContext ic = icItr.next();
			if (ic.isImplicit())
				if ((ic.isUseful) || (ic.templatePath.equals(MHUB_ENTRY_STEP)))           //useful, or iterating at the entry root
					usefulImplicits.add(ic.varName);
			}

		// step 2.) Iterate through, build ops for each necessary Sub IC, nest all as necessary, based on indicated sub-paths of higher ICs.
		Map<String, FuseInfo> fuseInfo = new HashMap<>();

		// The outermost fuse produces workvar
		FuseInfo finalFI = new FuseInfo(workvar);
		finalFI.topOp = inNode;
		fuseInfo.put(workvar,finalFI);
		for (final IterationContext ic : this.icSet) 
			fuseInfo.put(ic.varName, new FuseInfo(ic.varName));
		
		FlowNode node = null,fuseInner = null; FuseInfo currFI = null;
		Map<String, String> tPathToICGeneratingOutput = new HashMap<>();

		Iterator<String> itr;
		for (final IterationContext currIC : this.icSet)
		{
			String icName = currIC.varName;

			if (currIC.isImplicit())
				if (!usefulImplicits.contains(icName))
					continue;

			String tPath = currIC.templatePath;

			boolean unNest = tPath.equals(MHUB_ENTRY_STEP);
			// Among explicit ICs on one template path, the one with the longest iteration path
			// comes first and generates output; later ones become crossProductOuter.
			if (!currIC.isImplicit())  //If this isn't an implicit IC, then check to see if we have already seen this template-path in the IC Set.
				if (tPathToICGeneratingOutput.containsKey(tPath))
					currIC.crossProductOuter = true;

			currFI = fuseInfo.get(icName);
			// Find the nearest enclosing IC to fuse into, and the IC whose iteration path encloses this one
			String itrAncestorVar = workvar;
			IterationContext itrAncestorIC = null;
			String fuseAncestorVar = null;

			String itrPath = currIC.itrPath;
			// tailSet starts at currIC and, in deepest-first order, holds the only ICs that can
			// enclose it; the cast holds because the constructor always builds icSet as a TreeSet.
			for (final IterationContext nextIC : ((TreeSet<IterationContext>) this.icSet).tailSet(currIC))
				if (nextIC == currIC)
					continue;
				else {
					String nextICName = nextIC.varName;
					String nextTPath = nextIC.templatePath;

					//find the fuse ancestor here
					if ((null == fuseAncestorVar) && ((!(nextIC.isImplicit())) || (usefulImplicits.contains(nextICName))))
					{
						// The first eligible IC met is the nearest enclosing one; an IC on the
						// same template path that sorts later also qualifies.
						if (pathEqualsOrStartsWith(tPath,nextTPath))
						{
							fuseAncestorVar = nextICName;
							fuseInfo.get(nextICName).addFuseChild(nextIC.generatesOutput(),currIC,adjustICTemplatePath(tPath,nextTPath),tPathToICGeneratingOutput.get(tPath));
						}
					}
					// find the iteration ancestor here
					if ((fuseAncestorVar != null) && (pathEqualsOrStartsWith(itrPath,nextIC.itrPath)))
						if (itrAncestorIC == null)
							itrAncestorIC = nextIC;
						else if (pathEqualsOrStartsWith(itrAncestorIC.templatePath,nextTPath))
							if (nextIC.itrPath.startsWith(itrAncestorIC.itrPath + '/'))
								itrAncestorIC = nextIC;
				}
			if (null != itrAncestorIC) 
			{
				itrAncestorVar = itrAncestorIC.varName;
				// Makes the path relative to the ancestor's iteration, e.g. "./a/b/c" under "./a"
				// becomes "./b/c".
				itrPath = '.' + itrPath.substring(itrAncestorIC.itrPath.length()); 
				// An implicit IC chosen as iteration source must be built; it sorts later in
				// icSet, so adding it here still takes effect at its turn.
				if (itrAncestorIC.isImplicit())
					usefulImplicits.add(itrAncestorIC.varName);
			}

			// The root IC is not fused in; its construct writes workvar directly.
			if ((fuseAncestorVar == null) && (!unNest))  //no enclosing IC, so fuse into the outermost result
				finalFI.addFuseChild(true,currIC,tPath,tPathToICGeneratingOutput.get(tPath));

			/////////start building the variable IF & EXTRACT statements at this point////////////////////////////////
			node = new Iterate2Node(FunctionUtils.uniqid("$ic_IFImport"),null,icName,"VAR",itrAncestorVar,"0");
			graph.addNode(node);

			node = new ExtractNode(FunctionUtils.uniqid("$ic_extract"),node.getAlias(),icName,icName,XPathUtils.rewriteBindexpXPath(itrPath));
			graph.addNode(node);

			node = new IterateNode(FunctionUtils.uniqid("$ic_iterate"),node.getAlias(),node.getOutvar(),icName);
			graph.addNode(node);
			//////////////////////////////////////////////////////////////////////////////////////////////////

			//////bind extracts and nested fuses///////////////
			int numBinds = currIC.bindInfo.size();
			for (int i = 0; i < numBinds; i++) 
			{
				String[] bVarInfo = currIC.bindInfo.get(i);

				if (bVarInfo[1] == null)       //unbound vars are passed down to the outermost fuse
					finalFI.addVarToPassDown(bVarInfo[0]);
				else 
				{
					node = new ExtractNode(FunctionUtils.uniqid("$ic_bindextract"),node.getAlias(),icName,bVarInfo[0],XPathUtils.rewriteBindexpXPath(bVarInfo[2]));
					
					graph.addNode(node);
					
					// bVarInfo[1] names the consumer IC; when that is not this IC the value is
					// carried through this IC's fuse.
					if (!bVarInfo[1].equals(icName))		//bound for another IC, so pass it down
						currFI.addVarToPassDown(bVarInfo[0]);
				}
			}
			fuseInner = currFI.buildNestedFuseTree(fuseInfo,graph);
			if (fuseInner != null) 
			{
				node = new FuseNode(FunctionUtils.uniqid("$ic_MFfuse"),node.getAlias(),fuseInner.getAlias()
				                                                                ,currFI.varsToPassDown);
				if (unNest)
					  ( (FuseNode) node ).setJoinType(DamiaConstants.RIGHT_OUTER_JOIN);
				
				graph.addNode(node);
				fuseInner = null;
			}
			Element exprElement = generateExprElement(tPath);
			if (exprElement != null)
			{
				node = new ExpressionNode(FunctionUtils.uniqid("$ic_expr"),node.getAlias(),exprElement);
				graph.addNode(node);
			}
			
			//////////////////////////////////////////////////////////////////////////////////////
			if (currIC.generatesOutput()) 
			{                                                                      //move substitutions under this path into the IC's construct
				// Substitutions below this path move, re-rooted, into the IC's construct and leave
				// the outer map, so no outer construct replaces them again. Deepest-first
				// processing lets a nested IC claim its paths before its ancestors.
				itr = this.xformSubstitutions.keySet().iterator();
				final Map<String, String> icSubs = fuseInfo.get(icName).icSubstitutions; 		
				while (itr.hasNext()) 
				{
					String subPath = itr.next();
					if (subPath.startsWith(tPath + '/')) 
					{
						icSubs.put(adjustICTemplatePath(subPath,tPath),this.xformSubstitutions.get(subPath));
						itr.remove();
					}
				}

				node = new ConstructNode(FunctionUtils.uniqid("$ic_construct"),node.getAlias(),unNest ? workvar : icName,currIC.template,icSubs);
				if (unNest)
					( (ConstructNode) node ).setOneTupleMinimum(true);  			
				
				graph.addNode(node);		}          			

			if (!unNest)		
			{
				node = new GroupByNode(FunctionUtils.uniqid("$ic_group"),node.getAlias(),true);
				( (GroupByNode) node ).addNestVar(currIC.generatesOutput() ? icName : tPathToICGeneratingOutput.get(tPath));
				graph.addNode(node);
			}

			//Book-keeping at this point
			currFI.topOp = node;
			if (currIC.generatesOutput())
				tPathToICGeneratingOutput.put(tPath,icName);
			////////////////////////////////////////////////////////////////////////////////////////////////////////
		}
		// Build top-level fuse tree, then fuse it with the input node.
		fuseInner = finalFI.buildNestedFuseTree(fuseInfo,graph);
		// With no top-level fuse children, the last built node is fused with the input. Call only
		// after analyze returned true, since an empty icSet leaves node null.
		if ( fuseInner == null )
			 fuseInner = node;
		
		node = new FuseNode(FunctionUtils.uniqid("$ic_MFfuse"),finalFI.topOp.getAlias(),fuseInner.getAlias(),finalFI.varsToPassDown);
		graph.addNode(node);

		//Update outer xform subs
		this.xformSubstitutions.putAll(finalFI.icSubstitutions);

		return node;
	}
 
	public Element generateExprElement(String tPath)
	{
		List<Element> outputElements = new ArrayList<>();		
		//collect OUTPUT elements referenced below this template path
		Iterator<String> itr = this.rVarToTemplatePath.keySet().iterator();
		while( itr.hasNext() ) 
		{
			String var = itr.next();
			// Removing the var puts each OUTPUT only in the expression of the deepest IC covering
			// it, not in its ancestors too.
			if (this.rVarToTemplatePath.get(var).startsWith(tPath + '/'))
				{
				  Element oElem = this.oVarToOutputElem.get(var);
				  if (null != oElem) 
				  {
					 outputElements.add(oElem);
					 itr.remove();	
				  }
			  }
		}
		
			
		if (!outputElements.isEmpty())      
		{
			Document dom = this.templateDoc; 
			Element exprElement = DomUtils.makeElementDomNode("EXPR",dom);
			Element oElem;
			for (final Iterator<Element> itr2 = outputElements.iterator(); itr2.hasNext(); ) 
				if ((oElem = itr2.next()) != null)
				{
					// Deep-copies the OUTPUT into templateDoc, since appendChild needs a node
					// owned by the same document.
					oElem = (Element) dom.importNode(oElem,true);
					exprElement.appendChild(oElem);
				}
			return exprElement;
		}	
		return null;
	}

	/**
	 * Leaves every field null; the object cannot be used again.
	 */
	public void destroy() 
	{
		this.xformSubstitutions.clear();
		this.rVarToTemplatePath.clear();
		this.bVarToPaths.clear();
		this.oVarToOutputElem.clear();		
		this.oVarToInVars.clear();	
		this.exemptVars.clear();
		this.forcedTemplatePaths.clear();
		this.lrpToTemplatePaths.clear();		
		this.icSet.clear();		
		
		this.xformSubstitutions = null;
		this.rVarToTemplatePath  = null;
		this.bVarToPaths = null;
		this.oVarToOutputElem = null;		
		this.oVarToInVars = null;	
		this.exemptVars = null;
		this.forcedTemplatePaths = null;
		this.lrpToTemplatePaths = null;
		this.icSet = null;		
		this.templateDoc = null;
		this.nsContext = null;
	}

	private String getSubTemplate(final String templatePath)
	                                                       throws JaxenException {
		XPath xp = new DOMXPath(templatePath);
		xp.setNamespaceContext(this.nsContext);

		NodeList nl = XPathUtils.runXPathJaxen(xp,this.templateDoc,templatePath);
		if (nl.getLength() < 1)
			return null;

		return DomUtils.DomToXMLString(nl.item(0), true);
	}

	private String adjustICTemplatePath(final String pathToAdjust,final String ancestorTPath) 
	{
		// Re-roots the path at the last step of the ancestor path, without its predicate.
		//	Example: for '/a/b[1]/c/d' and '/a/b[1]', we return '/b/c/d'.
		String newTPathPrefix = ancestorTPath.substring(ancestorTPath.lastIndexOf("/"));
		if (newTPathPrefix.endsWith("]"))
			newTPathPrefix = newTPathPrefix.substring(0,newTPathPrefix.lastIndexOf("["));
		
		return replaceFirstLiteral(pathToAdjust,ancestorTPath,newTPathPrefix);
	}

	private boolean pathEqualsOrStartsWith(final String p1,final String p2) { // p1 equals p2 or lies below it

		// The '/' and '[' checks keep "/a/bc" from matching "/a/b" while letting "/a/b[2]/c" match
		// "/a/b".
		return  ((p1.equals(p2)) || (p1.startsWith(p2 + '/'))) 
		                                        || (p1.startsWith(p2 + '['));
	}

	private String replaceFirstLiteral(final String target,final String replacee,final String replacement) 
	{
		int pos = target.indexOf(replacee);
		// Drops everything up to the end of the first occurrence of replacee, including text
		// before it, so callers must pass a target that contains replacee. Example:
		// ("/mhub:entry/a", "/mhub:entry/", "./") gives "./a".
		return replacement + target.substring(pos + replacee.length());
	}

	private class IterationContextComparator implements Comparator<IterationContext> {
		public int compare(IterationContext ic1,IterationContext ic2) {
			// Step count via split: "/mhub:entry" gives 2 and "/mhub:entry/a" gives 3, so deeper
			// paths sort first.
			int result = sortLongerAsLess(ic1.templatePath.split("/").length,ic2.templatePath.split("/").length);
			if (result != 0)
				return result;

			if (!ic1.templatePath.equals(ic2.templatePath))               //for non-equi stuff we sort on tPath itself
				return ic1.templatePath.compareTo(ic2.templatePath);

			if ((ic1.template == null) && (ic2.template != null))         //explicit ICs sort before implicit ones
				return 1;

			if ((ic1.template != null) && (ic2.template == null))
				return -1;

			//otherwise just sort longest to shortest of recorded paths
			result = sortLongerAsLess(ic1.itrPath.split("/").length,ic2.itrPath.split("/").length);
			if (result != 0)
				return result;

			return ic1.itrPath.compareTo(ic2.itrPath);
		}

		private int sortLongerAsLess(final int len1,final int len2) {
			if (len1 < len2)
				return 1;

			if (len1 > len2)
				return -1;

			return 0;
		}
	}
}
