package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.util.RegexUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * FlowNode is the abstract class of all the operators in the data flow graph.
 * 
 */
public abstract class FlowNode {

	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Holdings\nPackage: com.ibm.damia\n(C) Copyright Example Holdings 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Holdings.\n\n";
	}

	/** Prefix marking an operator alias in a set of dependencies. */
	public static final String ALIAS_PREFIX = "alias:";

	/**
	 * Enumeration of all node types for the mashup flow graph.
	 *
	 */
	public enum NodeType {AGGOP, CONSTRUCT, EXTRACT, FILTER, FUSE, GROUPBY, IMPORT, 
		ITERATE, ITERATE2, ORDERBY, SORT, TEMP, UNION, HASH, EXPRESSION}

	/** The graph containing this operator. */
	public FlowGraph graph;

	/** The node type of this operator. */
	protected FlowNode.NodeType nodeType;

	/** The unique alias of this operator. */
	protected String alias;

	/** The input aliases. */
	protected Set<String> input = new HashSet<String>();
	
	/** The input sequence of this operator. */
	private String inseq;
	
	/** Variables used by this operator. */
	protected Set<String> invars = new HashSet<String>();
	
	/** Alias names and variables that this operator depends on. */
	protected Set<String> children;
	
	/** Variables determined by this operator. */
	protected Set<String> outvar = new HashSet<String>();

	/** A counter used to create temporary variables. */
	protected static int tmpCnt;

	protected Set<String> outputSequenceVars = new HashSet<String>();
	
	/**
	 * Creates a new FlowNode object.
	 */
	public FlowNode() {
	}

	/**
	 * Constructor using a single input and output.
	 * 
	 * @param alias
	 *            the unique alias of this node
	 * @param inop
	 *            the input alias
	 * @param invar
	 *            the variables used by this node
	 * @param outvar
	 *            the variables determined by this node
	 */
	public FlowNode(String alias, String inop, String invar, String outvar) {
		// A null output becomes an empty outvar set rather than a set holding null.
		if (outvar != null)
			init(alias, new String[] { inop }, invar, new String[] { outvar });
		else
			init(alias, new String[] { inop }, invar, null);
	}

	/**
	 * Constructor using multiple inputs and one output.
	 * 
	 * @param alias
	 *            the unique alias of this node
	 * @param inops
	 *            the input aliases
	 * @param outvar
	 *            the variables determined by this node
	 */
	public FlowNode(String alias, String[] inops, String[] outvar) {
		init(alias, inops, null, outvar);
	}

	/**
	 * Initializes a FlowNode object.
	 * 
	 * @param alias
	 *            the unique alias of this node
	 * @param inops
	 *            the input aliases
	 * @param invar
	 *            the variables used by this node
	 * @param outvar
	 *            the variables determined by this node
	 */
	private void init(String alias, String[] inops, String invar, String[] outvar) {
		this.alias = alias;

		if (inops != null) {
			for (int i = 0; i < inops.length; i++) {
				// Null or empty input aliases are dropped. A node built from them has no inputs.
				if (inops[i] != null && !inops[i].isEmpty()) {
					input.add(inops[i]);
				}
			}
		}

		// With a null or empty invar, inseq stays null and invars stays empty.
		if (invar != null && !invar.isEmpty()) {
			this.inseq = invar;
			invars.add(invar);
		}

		if (outvar != null) {
			for (int i = 0; i < outvar.length; i++)
				this.outvar.add(outvar[i]);
		}
	}

	/**
	 * Sets the parent graph containing this operator.
	 * 
	 * @param graph
	 *            the parent graph
	 */
	public void setGraph(FlowGraph graph) {
		this.graph = graph;
	}

	/**
	 * Gets the parent graph containing this operator.
	 * 
	 * @return the parent graph
	 */
	public FlowGraph getGraph() {
		return graph;
	}

	/**
	 * Sets the alias of this operator.
	 * 
	 * @param name
	 *            the alias of this operator
	 */
	public void setAlias(String name) {
		alias = name;
	}

	/**
	 * Gets the alias of this operator.
	 * 
	 * @return the alias of this operator
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Gets this operator's output variable.
	 * 
	 * @return the first output variale
	 */
	public String getOutvar() {
		// outvar is a HashSet, so with several output variables it is not specified which one
		// comes back.
		if (outvar.isEmpty())
			return null;

		// return the first var in the set
		if (outvar.iterator().hasNext()) {
			return outvar.iterator().next();
		} else
			return null;
	}

	/**
	 * Gets a set of output variable.
	 * 
	 * @return a set of output variables
	 */
	public Set<String> getOutvarSet() {
		return outvar;
	}

	/**
	 * Gets a set of output variables plus the alias name.
	 * 
	 * @return a set containing the alias name plus the output variables
	 */
	public Set<String> getOutVars() {
		// For example, alias "$op1" with outvar {"x"} gives {"alias:$op1","x"}. orderOperators
		// adds this set to the satisfied names.
		Set<String> result = new HashSet<String>();

		// the alias with its prefix
		result.add(ALIAS_PREFIX + alias);

		result.addAll(outvar);
		return result;
	}

	/**
	 * Finds all the variables from the input string and puts them into the
	 * attribute invars.
	 * 
	 * @param inpstr
	 *            string containing variables
	 */
	protected void searchVars(String inpstr) {
		// Requires graph to be set, which addNode does.
		Set<String> coll = graph.locateVars(inpstr);
		if (coll != null) {
			invars.addAll(coll);
		}
	}

	/**
	 * Finds all the input variables this operator depends on.
	 */
	public abstract void findVars();

	/**
	 * Gets this operator's input sequence.
	 * 
	 * @return the input sequence
	 */
	public String getInSeq() {
		return inseq;
	}

	/**
	 * Gets the set of dependent variables, the alias names (if any) of the
	 * ancestor nodes and the input variables this operator depends on. Note
	 * that the ancestor nodes and the relevant variables are added only on the
	 * first invoke
	 * 
	 * @return a set of variables that this operator depends on
	 */
	public Set<String> getDependentVars() {
		// Computed once and cached. replaceInput clears the cache so the next call rebuilds it.
		// For example, input {"$op1"} with invars {"$a"} gives {"alias:$op1","$a"}.
		if (children == null) {
			findVars();

			Set<String> aliasArr = new HashSet<String>();

			for (String alias : input) {
				aliasArr.add(ALIAS_PREFIX + alias);
			}

			aliasArr.addAll(invars);
			children = aliasArr;
		}

		// A copy is returned so callers may remove entries without corrupting the cache.
		return new HashSet<String>(children);
	}

	/**
	 * @return children
	 */
	public Set<String> getChildren() {
		// Returns the live input set, not a copy.
		return input;
	}

	/**
	 * Replaces an input node with a new node.
	 * 
	 * @param node
	 *            the old input
	 * @param replace
	 *            the new input
	 */
	public void replaceInput(FlowNode node, FlowNode replace) {
		// input is changed inside this loop. The break after the first match keeps the iterator
		// from being used after that change.
		for (String key : input) {
			if (key.equals(node.alias)) {

				input.remove(key);
				input.add(replace.alias);

				// replace inner/outer or build/probe with the new node
				if (this.nodeType == NodeType.FUSE) {
					FuseNode f = (FuseNode) this;
					if (f.innerOp.equals(node.alias)) {
						f.setInnerOp(replace.alias);
					} else if (f.outerOp.equals(node.alias)) {
						f.setOuterOp(replace.alias);
					}
				} else if (this.nodeType == NodeType.HASH) {
					HashNode n = (HashNode) this;

					if (n.buildOp.equals(node.alias))
						n.setBuildOp(replace.alias);
					else if (n.probeOp.equals(node.alias)) {
						n.setProbeOp(replace.alias);
					}
				}

				// remove cache
				children = null;
				break;
			}
		}
	}

	/**
	 * Sets a variable's new name. This is usually the operator's output
	 * variable.
	 * 
	 * @param oldOutVar
	 *            the variable to replace
	 * @param newOutVar
	 *            the new name for the variable
	 * @return true if the variable is replaced with the new name
	 */
	public boolean setOutvar(String oldOutVar, String newOutVar) {
		if (newOutVar == null || oldOutVar == null)
			return false;

		// Searches this node first. It stops with false when the name is only an input variable
		// here, and otherwise recurses into the inputs depth-first, stopping at the first node
		// that renames it.
		if (outvar.contains(oldOutVar)) {
			outvar.remove(oldOutVar);
			outvar.add(newOutVar);
			return true;
		} 
		else if (invars.contains(oldOutVar)) {
			return false;
		} 
		else {
			// travel down the tree
			for (Iterator it = input.iterator(); it.hasNext();) {
				FlowNode child = graph.getNode((String) it.next());
				if (child.setOutvar(oldOutVar, newOutVar))
					return true;
			}
		}
		return false;
	}

	/**
	 * Changes this operator's alias name within the graph.
	 * 
	 * @param newName
	 *            the new name
	 */
	public void changeName(String newName) {
		String oldName = alias;
		// Re-keys the node under its new alias. If newName is already taken, addNode logs
		// CDHEN0720E and the node stays out of the graph map.
		graph.removeNode(this);
		alias = newName;
		graph.addNode(this);
	}

	/**
	 * Gets the string representation of this node.
	 * 
	 * @return this node's string representation
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Node Type: ").append(nodeType);
		sb.append(" Alias: ").append(alias);
		sb.append(" Input: ");

		for (Iterator iterator = input.iterator(); iterator.hasNext(); sb
				.append((String) iterator.next()).append(' '))
			;

		sb.append("Vars: ");
		for (Iterator iterator1 = invars.iterator(); iterator1.hasNext(); sb
				.append((String) iterator1.next()).append(' '))
			;

		sb.append(": Output: ").append(getOutvar());
		sb.append(": OutputSequenceVars: ").append(outputSequenceVars);
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * Generates the operator's intermediate code and runtime operator.
	 * 
	 * @param ec
	 *            the runtime context for this operator
	 * @return the intermediate code
	 */
	public abstract CodeFragment getCode(ExecutionContext ec);
	
	/**
	 * Whitespace around the name is allowed. An alias must start with '$', while a variable may
	 * omit it. For example, " $op1 " is valid as either, "op1" only as a variable, and "1a" as
	 * neither.
	 */
	public static boolean isVarNameValid(String varName, boolean isalias) {
		if (varName == null)
			return false;

		if (isalias) {
			return RegexUtils.preg_match(
					"^[\\s]*[\\$][a-zA-Z_\\x7f-\\xff][a-zA-Z0-9_\\x7f-\\xff]*[\\s]*$", varName);
		}

		return RegexUtils.preg_match(
				"^[\\s]*[\\$]?[a-zA-Z_\\x7f-\\xff][a-zA-Z0-9_\\x7f-\\xff]*[\\s]*$", varName);
	}

	/**
	 * Returns true or false whether the schema version provided in the edit
	 * script is at least the value passed in.
	 * 
	 * @param fGraph
	 *            the flow graph whose runtime instance is checked
	 * @param minVersion
	 *            a short array containing the minimum version desired.
	 *            minVersion[0] is the major version, minVersion[1] is the minor
	 *            version, and so on.
	 * @return true if the schema version is at least minVersion
	 */
	public static boolean schemaVersionIsAtLeast(FlowGraph fGraph, short[] minVersion) {
		// Relies on the runtime instance also being an ExecutionContext.
		ExecutionContext ec = (ExecutionContext)fGraph.getRuntimeInstance();
		return ec.schemaVersionIsAtLeast(minVersion);
	}

	public void validateInput(List<CompileError> colError) {
		if (!isVarNameValid(alias, true))
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0530E.compile.aliasinvalid", alias));

		if (outvar != null) {
			for (String varName : outvar) {
				if (!isVarNameValid(varName, false))
					colError.add(new CompileError(CompileError.ERROR, "CDHEN0620E.compile.outvarinvalid", alias, varName));
			}
		}
	}

	/**
	 * Generates a unique variable name based on the operator's alias.
	 * 
	 * @return the generated variable
	 */
	public final String genVarName() {
		// Example: alias "$op1" yields "$op1_tmp0". The next call on any node yields suffix
		// "_tmp1", because tmpCnt is static.
		return alias + "_tmp" + tmpCnt++;
	}

	/**
	 * Gets the node type of this operator (FUSE, SORT etc).
	 * 
	 * @return the node type
	 */
	public NodeType getNodeType() {
		return nodeType;
	}

	/**
	 * Gets whether this operator has an input.
	 * 
	 * @return true if this operator has inputs, false otherwise
	 */
	public boolean hasInputs() {
		return input != null ? input.size() > 0 : false;
	}

	/**
	 * Gets the output sequence variables originated from this operator.
	 * These variables are needed in subsequent rewrites as functions like 
	 * count and avg are not dependent on a ContextSet variable.
	 * 
	 * @return the output sequence variables
	 */
	public Set<String> getOutputSequenceVars() {
		/**
		 * Get the cumulative list of all the OutputSequence variables generated
		 * from the node's children
		 */

		Set<String> inops = getChildren();
		FlowNode c;
		// Children are visited recursively before this node's own output variable is added. The
		// field keeps growing across calls, but as a set it holds no duplicates.
		for (String child : inops) {
			c = graph.getNode(child);
			outputSequenceVars.addAll(c.getOutputSequenceVars());
		}

		if (getOutvar() != null) {
			outputSequenceVars.add(getOutvar());
		}

		return outputSequenceVars;
	}
}
