/*
 * Builds a flow-graph node that becomes a Filter operator with one input operator, one input
 * sequence variable and no output variable. getCode builds the runtime operator against an
 * execution context, while getJavaCode emits matching Java statements through CodeGenUtils. Both
 * pick the input through FunctionUtils.anyElement(input) and the sequence through getInSeq.
 */
package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Filter;
import com.ibm.damia.util.CodeGenUtils;
import com.ibm.damia.util.FunctionUtils;

public class FilterNode extends FlowNode {

    static String copyright(){
        return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
    public FilterNode(String alias, String inop, String invar) {
        // A null output variable, because a filter declares none.
        super(alias, inop, invar, (String) null);
        this.nodeType = NodeType.FILTER;
    }

     /**
     * getCode
     */
    public CodeFragment getCode(ExecutionContext exeContext) {
        return new CodeFragment(getOperator(exeContext));
    }

    /**
     * Left empty, so this node scans no expression for variables.
     */
    @Override
    public void findVars() {
        // no-op
    }

    private BaseOperator getOperator(ExecutionContext exeContext) {
        Filter op = new Filter();
        op.setContext(exeContext);
        // Turns the input node's name into its operator through the owning graph.
        op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
        op.setInvar(getInSeq());
        return op;
    }

    public String  getJavaCode(){
        StringBuilder sb = new StringBuilder();
        sb.append(CodeGenUtils.emitNoArgInstance(alias, "Filter"));
    	// In the emitted code, "this" passes the enclosing generated object as the context,
    	// matching exeContext in getOperator.
    	sb.append(CodeGenUtils.emitMethodCall(alias, "setContext", new String[] { "Object" }, new String[] { "this" }));
    	sb.append(CodeGenUtils.emitMethodCall(alias, "setInop", new String[] { "Object" }, new String[] { FunctionUtils.anyElement(input)}));
    	sb.append(CodeGenUtils.emitMethodCall(alias, "setInvar", new String[] { "String" }, new String[] { getInSeq()}));
        return sb.toString();
    }
}
