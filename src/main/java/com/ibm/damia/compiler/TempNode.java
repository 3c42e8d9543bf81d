/*
 * Compiles a temp step: a node with one input and no variables. getCode wraps the graph's operator
 * for that input in a runtime Temp bound to the execution context, and getJavaCode writes the same
 * two calls as source.
 */
package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Temp;
import com.ibm.damia.util.FunctionUtils;

import java.util.List;

/**
 * Compile Temp operator
 */
public class TempNode extends FlowNode
{
	static String copyright(){
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";}
	
	/**
	 * Constructor
	 * 
	 * @param alias
	 * @param inop
	 */
	public TempNode(String alias, String inop) 
	{
		// Passes no input or output variable, so the only thing checked is the input.
		super(alias, inop, (String) null, (String) null);
		
		nodeType = FlowNode.NodeType.TEMP;
	}

	/**
	 * Has no variables to derive.
	 */
	public void findVars()
	{
		// do nothing
	}

	/**
	 * Validate this node
	 */
	public void validateInput(List<CompileError> colError) 
	{
		// Beyond the inherited checks, the one rule is that at least one input exists.
		super.validateInput(colError);

		// We must have at least one input.
		if (input.size() <= 0)
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0580E.compile.inputmissing", alias));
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
	 * Create a TEMP input operator
	 * 
	 * @param exeContext
	 */
	private BaseOperator getOperator(ExecutionContext exeContext)
	{
		Temp op = new Temp();
		
		// Only one input is wired, chosen by FunctionUtils.anyElement from input.
		op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
		op.setContext(exeContext);
		
		return op;
	}

        /**
         * Writes the constructor, setInop and setContext calls as Java text, using the alias as
         * the variable name.
         */
        private String getJavaCode()
        {
                StringBuilder sb = new StringBuilder();

                // create operator
                sb.append("Temp ").append(alias).append("= new Temp();").append(
                        FlowGraph.NEWLINE);

                sb.append(alias).append(".setInop(").append(
                                FunctionUtils.anyElement(input)).append(");").append(
                        FlowGraph.NEWLINE);

                // set context
                sb.append(alias).append(".setContext(this);").append(FlowGraph.NEWLINE);

                return sb.toString();
        }
}
