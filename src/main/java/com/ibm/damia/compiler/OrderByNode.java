/*
 * Compiles an order-by step in a flow. addKey collects sort keys and their directions,
 * validateInput checks them, and getCode builds a runtime OrderBy wired to this node's input
 * operator. getJavaCode emits the same setup as Java statements. Bad directions are stored on the
 * node and surface only during validation.
 */
package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.OrderBy;
import com.ibm.damia.util.CodeGenUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Compile OrderBy operator
 * 
 * 
 */
public class OrderByNode extends FlowNode
{

	static String copyright(){
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";}
	
	/**
	 * sortKeys and sortDirs are filled together by addKey and handed to the operator as parallel
	 * lists.
	 */
	private ArrayList<String> sortKeys = new ArrayList<String>();
	private ArrayList<String> sortDirs = new ArrayList<String>();

	/**
	 * Errors found while keys are added are held here until validateInput copies them into the
	 * caller's list.
	 */
	private List<CompileError> colError = new ArrayList<CompileError>();

	/**
	 * Constructor
	 * 
	 * @param alias
	 * @param inop
	 */
	public OrderByNode(String alias, String inop)
	{
		// Takes no input or output variable; the sort keys become input variables in addKey
		// instead.
		super(alias, inop, (String) null, (String) null);
		nodeType = FlowNode.NodeType.ORDERBY;
	}

	/**
	 * Has nothing to derive, because addKey already fills invars.
	 */
	public void findVars()
	{

	}

	/**
	 * Add a field to sort by
	 * 
	 * @param key
	 * @param dir
	 */
	public void addKey(String key, String dir)
	{
		// A null key is dropped without any error.
		if (key == null)
			return;

		// Each key also counts as an input variable, which the invars check in validateInput
		// needs.
		invars.add(key);
		sortKeys.add(key);

		// Only "A" or "D", in either case, is accepted. After addKey("price","d") and
		// addKey("qty","X"), sortKeys is [price, qty], sortDirs is [d] and one error is queued.
		if ("A".equalsIgnoreCase(dir) || "D".equalsIgnoreCase(dir))
			sortDirs.add(dir);
		else
			colError.add(new CompileError(CompileError.ERROR, "CDHEN5000E.orderby.invordbydir", alias));
	}

	/**
	 * Validate this node
	 */
	public void validateInput(List<CompileError> colError)
	{
		// The inherited checks run first, then this node's own errors are added to the same list.
		super.validateInput(colError);

		// Do we have any inputs?
		if (input.size() <= 0)
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0580E.compile.inputmissing", alias));

		// Do we have any input variables?
		if (invars.size() <= 0)
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0600E.compile.invarmissing", alias));

		// Is there at least one sort key?
		if (sortKeys.size() == 0)
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0610E.compile.missingkey", alias));

		// Is this node in error?
		if (this.colError.size() > 0)
			colError.addAll(this.colError);
	}

	/**
	 * Create runtime instance
	 * 
	 */
	public CodeFragment getCode(ExecutionContext exeContext)
	{
		return new CodeFragment(getOperator(exeContext));
	}

	/**
	 * Create an OrderBy op
	 * 
	 * @param exeContext
	 */
	private BaseOperator getOperator(ExecutionContext exeContext)
	{
		OrderBy op = new OrderBy();
		op.setContext(exeContext);
		// The input operator is found in the graph by the name FunctionUtils.anyElement returns
		// from input.
		op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
		op.setOrderByKeys(sortKeys, sortDirs);

		return op;
	}

        /**
         * Builds Java source that uses the alias as the variable name, with the same call order as
         * getOperator.
         */
        private String getJavaCode()
        {
                StringBuilder sb = new StringBuilder();

                // create operator
                sb.append("OrderBy ").append(alias).append("= new OrderBy();").append(
                        FlowGraph.NEWLINE);

                // set context
                sb.append(alias).append(".setContext(this);").append(FlowGraph.NEWLINE);

                sb.append(alias).append(".setInop(").append(
                                FunctionUtils.anyElement(input)).append(");").append(
                        FlowGraph.NEWLINE);

                // set order by keys and directions
                String	tmpKeyVar	= genVarName();
                // Two generated variable names hold the key and direction lists in the emitted
                // code.
                String	tmpDirVar	= genVarName();
                sb.append(CodeGenUtils.emitArrayList(tmpKeyVar, sortKeys));
                sb.append(CodeGenUtils.emitArrayList(tmpDirVar, sortDirs));
                sb.append(alias).append(".setOrderByKeys(").append(tmpKeyVar).append(", ").append(
                                        tmpDirVar).append(
                                        ");").append(FlowGraph.NEWLINE);

                return sb.toString();
        }
}
