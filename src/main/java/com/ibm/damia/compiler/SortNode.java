/*
 * Compiles a sort step that reads a named input variable and writes a named output variable.
 * addKey records keys and A/D directions, validateInput reports missing input, variables or keys
 * along with deferred direction errors, and getCode builds a runtime Sort. getJavaCode writes the
 * same setup as Java text. Unlike the order-by node, keys are not added to the input variables
 * here.
 */
package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Sort;
import com.ibm.damia.util.CodeGenUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

public class SortNode extends FlowNode 
{
	static String copyright(){
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";}
	
	/**
	 * These parallel lists go to Sort.setXpath in the order the keys were added.
	 */
	private ArrayList<String> sortKeys = new ArrayList<String>();
	private ArrayList<String> sortDirs = new ArrayList<String>();

	/**
	 * Holds direction errors from addKey until validateInput merges them into the caller's list.
	 */
	private List<CompileError> colError = new ArrayList<CompileError>();

	/**
	 * Constructor
	 * 
	 * @param alias
	 * @param inop
	 * @param invar
	 * @param outvar
	 */
	public SortNode(String alias, String inop, String invar, String outvar) 
	{
		// invar and outvar are passed to FlowNode, and getInSeq and getOutvar later read them
		// back.
		super(alias, inop, invar, outvar);
		nodeType = FlowNode.NodeType.SORT;
	}

	/**
	 * Add a sort key
	 * 
	 * @param key
	 * @param dir (A=ascending, D=descending)
	 */
	public void addKey(String key, String dir) 
	{
		// A null key is ignored with no error recorded.
		if (key == null)
			return;
		
		sortKeys.add(key);
        
		// Any direction other than "A" or "D" (case ignored) records an error, and no direction is
		// stored, so a key can lack a partner.
		if ("A".equalsIgnoreCase(dir) || "D".equalsIgnoreCase(dir))
			sortDirs.add(dir);
		else
			colError.add(new CompileError(CompileError.ERROR, "CDHEN5000E.orderby.invordbydir", alias));
	}

	/**
	 * Variables come from the constructor, so there is nothing to find.
	 */
	public void findVars() {
		//do nothing
	}
    
	/**
	 * Validate this node
	 */
	@Override
	public void validateInput(List<CompileError> colError) 
	{
		// Both lists must be non-empty; for example, one key whose only direction was rejected
		// leaves sortDirs empty and raises missingkey as well as the queued direction error.
		super.validateInput(colError);

		// We must have at least one input.
		if (input.size() <= 0)
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0580E.compile.inputmissing", alias));

		// We must have at least one input variable
		if (invars.size() <= 0)
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0600E.compile.invarmissing", alias));

		// We must also have at least one key and direction
		if (sortKeys.size() == 0 || sortDirs.size() == 0)
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0610E.compile.missingkey", alias));

		// Did we configure incorrectly?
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
	 * Create a Sort op
	 * 
	 * @param exeContext
	 */
	private BaseOperator getOperator(ExecutionContext exeContext)
	{
		Sort op = new Sort();
		op.setContext(exeContext);
		// The operator gets its output variable, sort paths, input sequence and input operator
		// before it is returned.
		op.setOutvar(getOutvar());
		op.setXpath(sortKeys, sortDirs);
		op.setInvar(getInSeq());
		// The input operator is looked up in the graph by the name FunctionUtils.anyElement picks
		// from input.
		op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
		
		return op;
	}

        private String getJavaCode()
        {
                StringBuilder sb = new StringBuilder();

                // create operator
                sb.append("Sort ").append(alias).append("= new Sort();").append(
                        FlowGraph.NEWLINE);

                // set context
                sb.append(alias).append(".setContext(this);").append(FlowGraph.NEWLINE);

                // set input operators
                sb.append(alias).append(".setInop(").append(
                                FunctionUtils.anyElement(input)).append(");").append(
                        FlowGraph.NEWLINE);

                // The input and output variable names go into the generated code as quoted string
                // literals.
                sb.append(alias).append(".setInvar(").append("\"").append(
                                getInSeq()).append(
                                "\");").append(FlowGraph.NEWLINE);
                sb.append(alias).append(".setOutvar(").append("\"").append(
                                getOutvar()).append(
                                "\");").append(FlowGraph.NEWLINE);

                // set order by expression
                String	tmpKeyVar	= genVarName();
                String	tmpDirVar	= genVarName();

                sb.append(CodeGenUtils.emitArrayList(tmpKeyVar, sortKeys));
                sb.append(CodeGenUtils.emitArrayList(tmpDirVar, sortDirs));
                sb.append(alias).append(".setXpath(").append(tmpKeyVar).append(", ").append(
                                tmpDirVar).append(
                                ");").append(FlowGraph.NEWLINE);

                return sb.toString();
        }
}
