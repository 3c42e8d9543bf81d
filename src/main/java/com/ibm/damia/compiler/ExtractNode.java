package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Extract;
import com.ibm.damia.util.FunctionUtils;

import java.util.List;

/**
 * Represents a node in the flow graph which will be compiled into an Extract operator in the code generation phase of
 * compiling a DaMIA script.
 */
public class ExtractNode extends FlowNode {

    /***
     * XPath expression
     */
    private String expr;

    /**
     * Returns a fixed notice string and takes no part in compiling.
     */
    static String copyright(){
        return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
    /**
     * Creates a flow graph node to represent an operator that will be created during the code generation phase with
     * owner {@code alias} as a binding for the input operator (specified by {@code inop}), where {@code invar},
     * {@code outvar}.
     * 
     * @param alias
     *            the identifier of this node.
     * @param inop
     *            the variable bound to the input to this operator.
     * @param invar
     *            the input variable.
     * @param outvar
     *            the variable bound to the output of this operator.
     */
    public ExtractNode(String alias, String inop, String invar, String outvar, String expr) {
        // The output variable goes into the outvar set. It is validated later by
        // FlowNode.validateInput.
        super(alias, inop, invar, outvar);
        this.expr = expr;
        this.nodeType = NodeType.EXTRACT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.damia.compiler.FlowNode#findVars()
     */
    @Override
    public void findVars() {
        // Variables named in the XPath become dependencies, so orderOperators schedules this node
        // after whatever defines them.
        searchVars(expr);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.damia.compiler.FlowNode#validateInput(java.util.List)
     */
    @Override
    public void validateInput(List<CompileError> colError) {
        // Checks accumulate in colError rather than throwing, so one pass reports the alias,
        // expression, input and input-variable errors together.
        super.validateInput(colError);
        if (expr == null || expr.length() <= 0)
            colError.add(new CompileError(CompileError.ERROR, "CDHEN0550E.compile.extractmissing", alias));
        if (input.size() <= 0)
            colError.add(new CompileError(CompileError.ERROR, "CDHEN0580E.compile.inputmissing", alias));
        if (invars.size() <= 0)
            colError.add(new CompileError(CompileError.ERROR, "CDHEN0600E.compile.invarmissing", alias));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.damia.compiler.FlowNode#getCode(com.ibm.damia.runtime.ExecutionContext)
     */
    public CodeFragment getCode(ExecutionContext exeContext) {
        return new CodeFragment(getOperator(exeContext));
    }

    /**
     * Links to the input's runtime operator through the graph. getOp returns null unless that
     * operator was registered earlier, which FlowGraph does in execution-plan order.
     */
    private BaseOperator getOperator(ExecutionContext exeContext) {
        Extract oper = new Extract();
        oper.setContext(exeContext);
        oper.setOutvar(getOutvar());
        oper.setXpath(expr);
        oper.setInvar(getInSeq());
        // Only one alias is taken from input, via FunctionUtils.anyElement.
        oper.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
        return oper;
    }

    /**
     * Emit Java code for the node.
     */
    private String getJavaCode() {
        StringBuilder sb = new StringBuilder();
        sb.append("Extract ").append(alias).append("= new Extract();").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setContext(this);").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setInop(").append(FunctionUtils.anyElement(input)).append(");").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setXpath(\"").append(FunctionUtils.addslashes(expr)).append("\");").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setInvar(\"").append(getInSeq()).append("\");").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setOutvar(\"").append(getOutvar()).append("\");").append(FlowGraph.NEWLINE);
        return sb.toString();
    }
}
