package com.ibm.damia.compiler;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.VarInfo;
import com.ibm.damia.compiler.rewrite.RewriteEngine;
import com.ibm.damia.runtime.MashupWorkUnitImpl;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.RegexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * FlowGraph is the key data structure which contains a list of mashup
 * operators; some of them are forming the data flow graph, and the rest forming
 * the input parameter list, which are considered inputs to the data flow graph.
 * An operator has a unique identifier called "alias". The order of operators
 * in the data flow graph is constructed based on data flow graph analysis.
 * 
 */
public class FlowGraph {

	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Holdings\nPackage: com.ibm.damia\n(C) Copyright Example Holdings 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Holdings.\n\n";
	}

	protected static final boolean CODEGENSTRING = false;

	/** Used to generate a runtime MashupWorkUnit class name. */
	public static final String CLASSNAME_PREFIX = "Mashup";

	/**
	 * Used to identify an outsequence as having not been specified by the user.
	 * Saves us from depending on a non-empty value.
	 */
	public static final String[] DUMMY_OUTPUT_SEQUENCE = { "null" };

	/** System newline */
	public static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Input variables of this type (compared case-insensitively) are not treated as available when
	 * a whole mashup is ordered. They count only when compiling for a chosen top operator.
	 */
	public static final String INPUTVAR_TYPE_DERIVED = "DERIVED";

	public static final String COMPILE_OPTION_FORMAT = "format";

	public static final String SUPPORTED_FORMAT_JSON = "json";

	public static final String SUPPORTED_FORMAT_XML = "xml";

	public static final String COMPILE_OPTION_OP = "op";

	public static final String COMPILE_OPTION_SEQ = "seq";

	public static final String COMPILE_OPTION_TOPK = "topk";

	public static final String SERVER_OUTPUT_LIMIT = "50";

	private Map<String, FlowNode> graph; // global flow graph

	private List<FlowNode> execPlan; // topologically sorted flow graph

	/**
	 * Filled in plan order by generateJavaInitOperators(). Nodes look up their input's operator
	 * here while building their own.
	 */
	private Map<String, BaseOperator> operGraph; // runtime operators by alias

	/**
	 * Set by orderOperators to the last node of the execution plan.
	 */
	private FlowNode root; // the final output operator
	
	private List<CompileError> errors;

	private String runtimeCode;

	private String runtimeClassName;

	private MashupWorkUnitImpl instance;

	private boolean inPreview;

	private Map<String, VarInfo> inputVars;

	private Map<String, String> nsprefix;

	/**
	 * Creates a new FlowGraph object.
	 */
	public FlowGraph() {
		graph = new HashMap<String, FlowNode>();
		operGraph = new HashMap<String, BaseOperator>();
		inPreview = false;
		errors = new ArrayList<CompileError>();
		inputVars = new HashMap<String, VarInfo>();
		nsprefix = new HashMap<String, String>();
		// Every graph starts with the construct namespace prefix registered.
		addNamespacePrefixMapping(DamiaConstants.CONSTRUCT_NS_PREFIX, DamiaConstants.CONSTRUCT_NS_URI);
		instance = new MashupWorkUnitImpl();
	}

	/**
	 * Creates a new FlowGraph object.
	 * 
	 * @param previewFlag
	 *            true if this graph is compiled for a preview
	 */
	public FlowGraph(boolean previewFlag) {
		graph = new HashMap<String, FlowNode>();
		operGraph = new HashMap<String, BaseOperator>();
		inPreview = previewFlag;
		errors = new ArrayList<CompileError>();
		inputVars = new HashMap<String, VarInfo>();
		nsprefix = new HashMap<String, String>();
		addNamespacePrefixMapping(DamiaConstants.CONSTRUCT_NS_PREFIX, DamiaConstants.CONSTRUCT_NS_URI);
		instance = new MashupWorkUnitImpl();
	}

	/**
	 * Sets the global flow graph. This is useful if the flow graph is modified
	 * outside this class.
	 * 
	 * @param g
	 *            the global flow graph
	 */
	void setGraph(Map<String, FlowNode> g) {
		graph = g;
	}

	/**
	 * Gets the source code of the runtime generated class for this mashup.
	 * 
	 * @return Java source code
	 */
	public String getRuntimeCode() {
		return runtimeCode;
	}

	/**
	 * Gets the name of the runtime generated class.
	 * 
	 * @return classname
	 */
	public String getRuntimeClassName() {
		return runtimeClassName;
	}

	/**
	 * Gets the runtime instance of MashupWorkUnit.
	 * 
	 * @return MashupWorkUnit
	 */
	public MashupWorkUnit getRuntimeInstance() {
		return instance;
	}

	/**
	 * Adds a node to the global flow graph. If the alias of this node is null,
	 * it generates a unique new alias name. If the given alias is already in
	 * use, it can not be added to the flow graph.
	 * 
	 * @param node
	 *            the node to be added
	 * @return result code 0 if the node is successfully added; -1 otherwise
	 */
	public int addNode(FlowNode node) {
		// A generated alias is not checked against existing keys. Only a caller-supplied alias is
		// rejected as a duplicate.
		if (node.getAlias() == null) {
			node.setAlias(FunctionUtils.uniqid("$op"));
		} else if (graph.containsKey(node.getAlias())) {
			// On a duplicate the node is neither stored nor attached to this graph.
			logError("CDHEN0720E.compile.nodeexists", node.getAlias());
			return -1;
		}
		graph.put(node.getAlias(), node);
		// The graph must be set before findVars runs, because searchVars calls graph.locateVars.
		node.setGraph(this);
		return 0;
	}

	/**
	 * Gets the node with the given alias, or null if the alias is not found in
	 * the global flow graph.
	 * 
	 * @param alias
	 *            the node alias
	 * @return the node
	 */
	public FlowNode getNode(String alias) {
		return graph.get(alias);
	}

	/**
	 * Gets the runtime operator registered for the given alias.
	 * 
	 * @param alias
	 *            the node alias
	 * @return the runtime operator, or null if none is registered
	 */
	public BaseOperator getOp(String alias) {
		return operGraph.get(alias);
	}

	/**
	 * Registers the runtime operator for the given alias.
	 * 
	 * @param alias
	 *            the node alias
	 * @param op
	 *            the runtime operator
	 */
	public void addOpNode(String alias, BaseOperator op) {
		operGraph.put(alias, op);
	}

	/**
	 * Removes a node from the global flow graph.
	 * 
	 * @param node
	 *            the node to remove
	 */
	public void removeNode(FlowNode node) {
		graph.remove(node.getAlias());

		// Keeps a plan that is already built consistent with the node map.
		if (execPlan != null) {
			execPlan.remove(node);
		}
	}

	public FlowNode getRootNode() {
		return root;
	}

	/**
	 * Adds a namespace mapping to the namespace-prefix map.
	 * 
	 * @param prefix
	 *            the prefix name
	 * @param uri
	 *            the namespace uri
	 */
	public void addNamespacePrefixMapping(String prefix, String uri) {
		nsprefix.put(prefix, uri);
	}
	
	/**
	 * Gets the namespace URI for a given prefix.
	 *
	 * @param prefix the prefix name
	 * @return the namespace URI
	 */
	public String getNamespaceUri(String prefix) {
		return nsprefix.get(prefix);
	}

	/**
	 * @return the namespace-prefix map
	 */
	public Map<String, String> getNSMap() {
		return nsprefix;
	}

	/**
	 * Adds an input variable.
	 * 
	 * @param name
	 *            the name of the variable
	 * @param type
	 *            the type of the variable
	 * @param bindvar
	 *            the name to replace in the query
	 * @param value
	 *            the value of the variable
	 * @param prompt
	 *            the prompt message for the variable
	 */
	public void addInputVar(String name, String type, String bindvar,
			String value, String prompt) {
		addInputVar(name, type, bindvar, value, prompt, false);
	}

	/**
	 * Adds an input variable.
	 * 
	 * @param name
	 *            the name of the variable
	 * @param type
	 *            the type of the variable
	 * @param bindvar
	 *            the name to replace in the query
	 * @param value
	 *            the value of the variable
	 * @param prompt
	 *            the prompt message for the variable
	 * @param skipUrlEscaping
	 *            true if the value must not be URL-escaped
	 */
	public void addInputVar(String name, String type, String bindvar,
			String value, String prompt, boolean skipUrlEscaping) {

		// Input variables are keyed by their bind name, always with a leading '$'. For example,
		// "price" becomes "$price". A later call with the same bind name replaces the earlier
		// entry.
		if (bindvar == null) {
			bindvar = name;
		}

		// An empty bindvar throws StringIndexOutOfBoundsException here, as does a null name when
		// bindvar is null.
		if (bindvar.charAt(0) != '$') {
			bindvar = "$" + bindvar;
		}

		// The flag is inverted: VarInfo receives true when the value should be URL-escaped.
		inputVars.put(bindvar, new VarInfo(name, type, bindvar, value, prompt,
				!skipUrlEscaping));
	}

	/**
	 * Logs an error and its message to the internal error list.
	 * 
	 * @param msgKey
	 *            the error message key
	 */
	public void logError(String msgKey, String... args) {
		errors.add(new CompileError(CompileError.ERROR, msgKey, args));
	}

	/**
	 * @return errors
	 */
	public List<CompileError> getErrors() {
		return errors;
	}

	/**
	 * Gets whether any error has occurred to this flow graph object.
	 * 
	 * @return true if there are errors, false otherwise
	 */
	public boolean hasError() {
		return errors.size() > 0;
	}

	/**
	 * Gets the flag indicating that this is a preview rather than production
	 * mashup.
	 * 
	 * @return true for a preview
	 */
	public boolean getInPreview() {
		return inPreview;
	}		
	
	/**
	 * Compiles the global flow graph. It orders the operators to produce an
	 * execution plan, rewrites and validates it, creates the runtime operators
	 * and sets the output sequence of the runtime instance.
	 * 
	 * @param outopts
	 *            compile options (op, topk, seq, format)
	 * @return result code
	 * @throws DamiaException
	 */

	public int compile(Map<String, String> outopts) throws DamiaException {

		String topOp = null;
		String[] seq;
		runtimeCode = null;

		String outSeq = null;

		int iTopk = 0;

		// topOp is non-null only when outopts is non-null. The later outopts.get(format) depends
		// on this.
		if (outopts != null) {
			topOp = outopts.get(COMPILE_OPTION_OP);

			// The options map must name an existing node under "op". A map without that key looks
			// up null and fails here.
			FlowNode node = getNode(topOp);
			if (!(node == null)) {
				// ok
			} else {
				// The missing-operator error is logged only if the list is still empty. The method
				// returns -1 either way.
				if (!hasError()) {
					logError("CDHEN0160E.previewopmissing", String.valueOf(topOp));
				}
				return -1;
			}

			String sTopk = outopts.get(COMPILE_OPTION_TOPK);
			if (sTopk != null) {
				try {
					// Negative values parse and are accepted. A non-numeric value or one past int
					// range, such as "99999999999", is an error.
					iTopk = Integer.parseInt(sTopk);
				} catch (NumberFormatException nfe) {
					logError("CDHEN0730E.compile.invalidtopk", sTopk);
					return -1;
				}
			}

			outSeq = outopts.get(COMPILE_OPTION_SEQ);
		}

		// Validation runs on the plan as left by the rewrite step. It is skipped when ordering
		// failed, because that already logged an error.
		if (orderOperators(topOp) == 0) {
			if (execPlan != null && execPlan.size() > 0) {
				// do rewriting
				RewriteEngine.analyze(this);
				validateOperators();

			} else {
				logError("CDHEN0700E.compile.noexecplan");
			}
		}

		if (hasError()) {
			return -1;
		}

		// Past the hasError check, execPlan is non-empty, since both a failed and an empty plan
		// logged an error above.
		generateJavaInitOperators();

		FlowNode lastOp = execPlan.get(execPlan.size() - 1);
		if (topOp != null) {
			if (outSeq == null) {
				Set<String> outvars = getNode(topOp).getOutvarSet();
				// A top operator with no output variables leaves seq null.
				seq = outvars.isEmpty() ? null : outvars.toArray(new String[outvars.size()]);
			} else {
				// Several sequences are separated by '#'. For example, "$a#b" gives {"$a","b"},
				// both valid, while "a##b" yields an empty entry that fails the name check.
				seq = outSeq.split("#");

				for (String val : seq) {
					if (FlowNode.isVarNameValid(val, false))
						continue;

					logError("CDHEN0740E.compile.invalidseq", val);
					return -1;
				}
			}

			// format
			String format = outopts.get(COMPILE_OPTION_FORMAT);
			if (format != null && !SUPPORTED_FORMAT_JSON.equals(format)
					&& !SUPPORTED_FORMAT_XML.equals(format)) {
				logError("CDHEN0750E.compile.invalidfmt", format);
				return -1;
			}

			instance.setOutSequence(seq);
			instance.setNumberOfEntriesToReturn(iTopk);

		} 
		else {
			// Without a chosen top operator, output comes from the first output variable of the
			// last plan node.
			outSeq = lastOp.getOutvar();
			if (outSeq != null) {
				instance.setOutSequence(outSeq);
			} else {
				logError("CDHEN0760E.compile.nooutvar", lastOp.alias);
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Generates Java code in String format. The source code of the class is kept
	 * as the attribute runtimeCode.
	 * 
	 * @param preview
	 * @param seq
	 * @param outSeq
	 * @throws DamiaException
	 */
	private void generateRuntimeCodeAsString(boolean preview, String[] seq,
			String outSeq) throws DamiaException {
		StringBuilder sb = new StringBuilder();
		generateJavaClassHeader(sb);
		generateJavaInitOperators(sb);
		generateJavaInitNVP(sb);
		generateJavaInitNSContext(sb);
		if (preview)
			generateJavaInitMethod(sb, seq);
		else
			generateJavaInitMethod(sb, outSeq);
		generateJavaClassFooter(sb);
		runtimeCode = sb.toString();
	}

	/**
	 * Gets the tree hierarchy of the given top operator in the graph.
	 * 
	 * @param topOp
	 *            the top operator
	 * @param opArr
	 *            the set to store the children nodes
	 */
	public void getSubTree(String topOp, Set<String> opArr) {
		// Unknown aliases are skipped. A subtree that names a missing input then fails ordering,
		// because its "alias:" dependency is never satisfied.
		FlowNode node = getNode(topOp);
		if (node == null)
			return;

		opArr.add(node.alias);

		Set<String> children = node.getChildren();
		if (children != null) {
			for (String child : children)
				getSubTree(child, opArr);
		}
	}

	public ArrayList<String> getInputSources() {
		ArrayList<String> srcList = new ArrayList<String>();
		// Valid only after orderOperators has built execPlan. Lists ImportNode sources in plan
		// order and leaves out null ones.
		for (FlowNode node : execPlan) {
			if (node instanceof ImportNode) {
				String srcURL = ((ImportNode) node).getInputSource();
				if (srcURL != null)
					srcList.add(srcURL);
			}
		}

		return srcList;
	}

	/**
	 * Orders the global flow graph according to its data flow dependency
	 * relationship. This method sets the attribute execPlan as the ordered
	 * global flow graph. Each iteration goes through two loops. The inner loop
	 * checks if the children of a flow node in array "vararr" are satisfied
	 * (marks execPlan if it can be executed and "removes" this node from
	 * "vararr"), while the out loop checks if all the flow nodes are checked.
	 * Any executable flow node will be marked and stored into "execPlan".
	 * 
	 * @param topOp
	 *            the top operator
	 * @return result code
	 */

	int orderOperators(String topOp) {
		// Names here are node aliases. Names in dependArr are "alias:"-prefixed aliases plus
		// variable names, matching what getDependentVars and getOutVars return.
		Set<String> vararr = null;

		if (topOp == null) {
			// make a copy
			vararr = new HashSet<String>(graph.keySet());
		} else {
			vararr = new HashSet<String>();
			getSubTree(topOp, vararr);
		}

		execPlan = new ArrayList<FlowNode>();
		Set<String> dependArr = new HashSet<String>();

		// add input varibles to the array
		for (String bvar : inputVars.keySet()) {
			VarInfo inputVar = inputVars.get(bvar);
			// ignore output sequences when compiling a complete mashup
			if (topOp != null || !INPUTVAR_TYPE_DERIVED.equalsIgnoreCase(inputVar.getType())) {
				dependArr.add(bvar);
			}	
		}

		while (vararr.size() > 0) {

			// any adding operation during the looping?
			boolean nodeAdded = false;

			// for all candidates
			for (Iterator<String> iter = vararr.iterator(); iter.hasNext();) {
				boolean isexecutable = true;
				String nodeAlias = iter.next();
				FlowNode node = getNode(nodeAlias);

				// getDependentVars returns a copy, so removeAll below does not alter the node's
				// cached dependencies.
				Set<String> input = node.getDependentVars();

				if (input == null || input.size() <= 0)
					isexecutable = true;
				else {
					// reduce children relation by removing ones that were
					// already handled.
					input.removeAll(dependArr);

					if (input.size() > 0)
						isexecutable = false;
				}

				if (isexecutable) {
					execPlan.add(node);

					// remove the element, otherwise there will be java
					// exception
					iter.remove();

					// add output var
					dependArr.addAll(node.getOutVars());

					nodeAdded = true;

				} else if (node instanceof FlowNode
						&& node.nodeType == FlowNode.NodeType.FUSE) {
					// A fuse node that cannot run yet still makes its bind variables available.
					// Nodes waiting on them can then proceed, and the pass counts as progress.
					Set<String> bindvars = ((FuseNode) node).getBindVars();

					if (bindvars != null) {
						for (String s : bindvars) {
							if (!dependArr.contains(s)) {
								dependArr.add(s);

								nodeAdded = true;
							}
						}
					}
				}
			}

			// Each pass must either schedule a node or add a new fuse bind variable. Both are
			// finite, so the loop ends or reports the stuck nodes.
			if (!nodeAdded) {
				String var;
				String err = "";
				// The update clause appends each alias after it is read. For example, {$op1,$op2}
				// gives "$op1 $op2 " in set order, with a trailing space.
				for (Iterator it = vararr.iterator(); it.hasNext(); err = err
						+ var + ' ')
					var = (String) it.next();

				// none of the remaining operators can be added
				logError("CDHEN0710E.compile.badplan", err);

				return -1;
			}
		}

		if (!execPlan.isEmpty())
			root = execPlan.get(execPlan.size() - 1);
		return 0;
	}

	/**
	 * @param inpStr
	 * @return all variable names
	 */
	public Set<String> locateVars(String inpStr) {
		// Group 2 is the $-prefixed name. The optional groups around it take in text between an
		// opening brace and a closing brace.
		String aasMatch[][] = RegexUtils
				.preg_match_all(
						"(\\{[^{$]*)?(\\$[a-zA-Z_\\x7f-\\xff][a-zA-Z0-9_\\x7f-\\xff]*)([^}$]*\\})?",
						inpStr);
		// Returns null rather than an empty set when the match result is null or has no second
		// group. searchVars allows for this.
		if (aasMatch != null && aasMatch.length > 2) {
			Set<String> result = new HashSet<String>();

			for (String s : aasMatch[2])
				result.add(s);

			return result;
		}
		return null;
	}

	private void validateOperators() {
		// Every node is validated, so all problems are collected rather than only the first.
		for (FlowNode node : execPlan)
			node.validateInput(errors);

	}

	/**
	 * @param sb
	 */
	private void generateJavaClassHeader(StringBuilder sb) {
		this.runtimeClassName = FunctionUtils.uniqid(CLASSNAME_PREFIX);

		sb.append("package com.ibm.damia.user;").append(NEWLINE).append(NEWLINE);
		sb.append("import java.util.Map;").append(NEWLINE);
		sb.append("import java.util.HashMap;").append(NEWLINE);
		sb.append("import java.util.List;").append(NEWLINE);
		sb.append("import java.util.ArrayList;").append(NEWLINE);
		sb.append("import com.ibm.damia.DamiaException;").append(NEWLINE);
		sb.append("import com.ibm.damia.runtime.datamodel.DamiaSequence;")
				.append(NEWLINE);
		sb.append("import com.ibm.damia.runtime.MashupWorkUnitImpl;").append(
				NEWLINE);
		sb.append("import com.ibm.damia.runtime.operators.*;").append(NEWLINE);
		sb.append("import com.ibm.damia.VarInfo;").append(NEWLINE);
		sb.append(NEWLINE);

		// public class CLASSNAME extends MashupWorkUnitImpl
		sb.append("public  class ").append(runtimeClassName).append(
				" extends  MashupWorkUnitImpl ").append(" {").append(NEWLINE);
		sb.append(NEWLINE);

	}

	private void generateJavaInitOperators(StringBuilder sb)
			throws DamiaException {
		if (hasError())
			return;

		CodeFragment code = null;
		FlowNode lastOp;

		sb.append("    public   BaseOperator  initOperators() {").append(
				NEWLINE);
		for (Iterator i = execPlan.iterator(); i.hasNext();) {
			for (Iterator it = execPlan.iterator(); it.hasNext();) {
				lastOp = (FlowNode) it.next();
				code = lastOp.getCode(instance);
				sb.append(code.getJavaCode());
			}

			break;
		}

		sb.append("        return ").append(
				execPlan.get(execPlan.size() - 1).getAlias())
				.append(';').append(NEWLINE);
		sb.append("    }").append(NEWLINE);
	}

	private void generateJavaInitOperators() throws DamiaException {
		if (hasError())
			return;

		CodeFragment code = null;
		FlowNode lastOp;

		// The outer loop body runs at most once because of the break. The inner loop walks the
		// whole plan in order.
		for (Iterator i = execPlan.iterator(); i.hasNext();) {
			for (Iterator it = execPlan.iterator(); it.hasNext();) {
				lastOp = (FlowNode) it.next();
				code = lastOp.getCode(instance);
				// Each operator is registered right after creation so that later nodes'
				// getOperator can find their inputs through getOp. This relies on execPlan being
				// dependency-ordered.
				addOpNode(lastOp.getAlias(), code.getBaseOperator());
			}

			break;
		}

		//use root operator created in the above loop
		instance.init(code.getBaseOperator(), inputVars, nsprefix);
	}

	/**
	 * @return the input variables as sequences
	 * @throws DamiaException
	 */
	private Map<String, DamiaSequence> generateJavaInitNVP()
			throws DamiaException {
		Map<String, DamiaSequence> nvp = new HashMap<String, DamiaSequence>();

		Iterator it = inputVars.keySet().iterator();
		while (it.hasNext()) {
			String bvar = (String) it.next();
			VarInfo info = inputVars.get(bvar);

			nvp.put(bvar, DamiaSequence.createSequence(info.getName(), info
					.getValue()));
		}

		return nvp;
	}

	/**
	 * @param sb
	 */
	private void generateJavaInitNVP(StringBuilder sb) {
		sb.append(
				"    public   Map<String, VarInfo>  initNVP()  throws DamiaException")
				.append(NEWLINE);

		sb.append("    {").append(NEWLINE);
		sb
				.append("        Map<String, VarInfo>  nvp = new HashMap<String,VarInfo>();")
				.append(NEWLINE);
		Iterator it = inputVars.keySet().iterator();

		while (it.hasNext()) {
			String bvar = (String) it.next();
			VarInfo info = inputVars.get(bvar);
			sb.append("        nvp.put( \"").append(bvar).append(
					"\",new VarInfo(\"" + info.getName() + "\",\""
							+ info.getType() + "\",\"" + info.getBindVarName()
							+ "\",\"" + info.getValue() + "\",\""
							+ info.getPrompt() + "\"));");
		}
		sb.append("        return nvp;").append(NEWLINE);
		sb.append("    }").append(NEWLINE);
	}

	/**
	 * @param sb
	 */
	private void generateJavaInitNSContext(StringBuilder sb) {
		sb.append("    public  Map<String,String>  initNSContext()").append(
				NEWLINE);
		sb.append("    {").append(NEWLINE);
		sb
				.append(
						"        Map<String,String>  ctxt = new HashMap<String,String>();")
				.append(NEWLINE);
		Iterator it = nsprefix.keySet().iterator();
		while (it.hasNext()) {
			String var = (String) it.next();
			String uri = nsprefix.get(var);
			sb.append("        ctxt.put( \"").append(var).append("\",\"")
					.append(uri).append("\");").append(NEWLINE);
		}
		sb.append("        return ctxt;").append(NEWLINE);
		sb.append("    }").append(NEWLINE);
	}

	/**
	 * @param sb
	 * @param seq
	 */
	private void generateJavaInitMethod(StringBuilder sb, String seq) {
		sb.append("    public void  init()  throws DamiaException").append(
				NEWLINE);
		sb.append("    {").append(NEWLINE);
		sb.append("        init( initOperators(), ")
				.append("initNVP(), initNSContext() );").append(NEWLINE);
		sb.append("        setOutSequence( \"").append(seq).append("\" );")
				.append(NEWLINE);
		sb.append("    }").append(NEWLINE);
		sb.append(NEWLINE);
	}

	/**
	 * Preview case
	 * 
	 * @param sb
	 * @param seq
	 */
	private void generateJavaInitMethod(StringBuilder sb, String[] seq) {
		sb.append("    public void  init()  throws DamiaException").append(
				NEWLINE);
		sb.append("    {").append(NEWLINE);
		sb.append("        init( initOperators(), ").append(
				"initNVP(), initNSContext() );").append(NEWLINE);
		sb.append("        setOutSequence( new String[] { ");
		int n = seq == null ? 0 : seq.length;
		for (int i = 0; i < n; i++) {
			if (i > 0)
				sb.append(',');
			sb.append("\"").append(seq[i]).append("\"");
		}
		sb.append("} );").append(NEWLINE);
		sb.append("    }").append(NEWLINE);
		sb.append(NEWLINE);
	}

	/**
	 * @param sb
	 */
	private void generateJavaClassFooter(StringBuilder sb) {
		sb.append("}").append(NEWLINE);
	}

	/**
	 * Gets the string representation of a plan. Each operator is printed on a
	 * separate line.
	 * 
	 * @return the mashup plan
	 */

	public String toString() {
		if (execPlan == null)
			return "Plan not generated!\n";

		StringBuilder sb = new StringBuilder();

		FlowNode node;
		// Appends each node's toString in plan order, one line per node.
		for (Iterator i = execPlan.iterator(); i.hasNext(); sb
				.append(node.toString())) {
			node = (FlowNode) i.next();
		}

		return sb.toString();
	}
}
