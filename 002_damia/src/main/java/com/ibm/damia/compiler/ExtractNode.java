package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Extract;
import com.ibm.damia.util.FunctionUtils;

import java.util.List;

/***
 * Flow node for an Extract operator.
 * 
 */
public class ExtractNode extends FlowNode {
    
    static String copyright() {
        return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    

    /***
     * XPath expression
     */
    private String expr;
    
    
    /***
     * Constructor
     */
    public ExtractNode (String alias, String inop, String invar, String outvar, String expr) {
        super(alias, inop, invar, outvar);
        this.expr = expr;
        nodeType = NodeType.EXTRACT;
    }
    
    
    /**
     * Find the variables in the node's expression.
     */
    public void findVars() {
        searchVars(expr);
    }

    
    /***
     * Validate the Extract node's parameters
     */
    public void validateInput(List<CompileError> colError) {
        super.validateInput(colError);
        if (expr == null || expr.length() <= 0) colError.add(new CompileError(-1, "CDHEN0550E.compile.extractmissing", alias));
        if (input.size() <= 0) colError.add(new CompileError(-1, "CDHEN0580E.compile.inputmissing", alias));
        if (invars.size() <= 0) colError.add(new CompileError(-1, "CDHEN0600E.compile.invarmissing", alias));
    }

    
    /**
     * getCode
     */
    public CodeFragment getCode(ExecutionContext exeContext) {
        return new CodeFragment(getOperator(exeContext), getJavaCode());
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
    
    
    private BaseOperator getOperator(ExecutionContext exeContext) {
        Extract oper = new Extract();
        oper.setContext(exeContext);
        oper.setOutvar(getOutvar());
        oper.setXpath(expr);
        oper.setInvar(getInSeq());
        oper.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
        return oper;
    }
    
    
}
