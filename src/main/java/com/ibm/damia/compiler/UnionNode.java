/*
 * Compiles a union step that merges several named input variables into one output variable.
 * Callers register each variable with addInVar before getCode, which passes them as an array to a
 * runtime Union along with a single input operator. getJavaCode emits the same setup, with the
 * names written as a string array literal.
 */
package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Union;
import com.ibm.damia.util.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Compile Union operator
 */
public class UnionNode extends FlowNode
{

	static String copyright(){
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";}
	
    /**
     * Hides the inherited invars field, so every use of invars in this class reaches this list.
     */
    private List<String> invars = new ArrayList<String>();

	/**
	 * Constructor
	 * 
	 * @param alias
	 * @param inop
	 * @param outvar
	 */
	public UnionNode(String alias, String inop, String outvar)
	{
		// The single inherited input variable is null, because the names are kept in this class's
		// own list.
		super(alias, inop, null, outvar);
		nodeType = FlowNode.NodeType.UNION;
	}

	public void findVars()
	{
		// do nothing
	}

	/**
	 * Order is kept and duplicates are not removed.
	 */
	public void addInVar(String invar)
	{		
	    invars.add(invar);
	}
	
	/**
	 * Validate this node
	 */
	public void validateInput(List<CompileError> colError)
	{
		// No checks beyond the inherited ones; an empty variable list is accepted here.
		super.validateInput(colError);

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
	 * Create an Union op
	 * 
	 * @param exeContext
	 */
	private BaseOperator getOperator(ExecutionContext exeContext)
	{
		Union op = new Union();
		op.setContext(exeContext);
		// The array keeps the order in which addInVar was called.
		op.setInvar(invars.toArray(new String[]{}));
		op.setOutvar(getOutvar());
		// Only one input operator is wired, however many variables are listed.
		op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));

		return op;
	}

    private String getJavaCode() {
        StringBuilder sb = new StringBuilder();
        sb.append("Union ").append(alias).append("= new Union();").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setInop(").append(FunctionUtils.anyElement(input)).append(");")
                .append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setOutvar(\"").append(getOutvar()).append("\");").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setContext(this);").append(FlowGraph.NEWLINE);

        sb.append(alias).append(".setInvar(").append("new String[] { ");
        // For invars [a, b] this writes new String[] { "a", "b" } ); and for an empty list, new
        // String[] {  } );.
        for (int i = 0, n = invars.size(); i < n; i++) {
            sb.append("\"");
            sb.append(invars.get(i));
            sb.append("\"");
            // A comma goes after every name except the last.
            if (i < n - 1)
                sb.append(", ");
        }
        sb.append(" } );").append(FlowGraph.NEWLINE);
        return sb.toString();
    }
}
