package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Iterate;
import com.ibm.damia.util.FunctionUtils;

import java.util.List;

public class IterateNode extends FlowNode {

    public IterateNode(final String alias, final String inop, final String invar, final String outvar) {
        super(alias, inop, invar, outvar);
        this.nodeType = NodeType.ITERATE;
    }


    public void findVars() {
        // No local expressions to search for variable names
    }

    public void validateInput(final List<CompileError> colError) {
        super.validateInput(colError);
        if (this.input.size() <= 0) {
            colError.add( new CompileError(-1,"CDHEN0580E.compile.inputmissing",this.alias) );
        }
    }

    public CodeFragment getCode(final ExecutionContext exeContext) {
        return new CodeFragment(getOperator(exeContext), getJavaCode());
    }

    private String getJavaCode() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Iterate ").append(this.alias).append("= new Iterate();").append(FlowGraph.NEWLINE);
        sb.append(this.alias).append(".setContext(this);").append(FlowGraph.NEWLINE);
        sb.append(this.alias).append(".setInop(").append(FunctionUtils.anyElement(this.input)).append(");").append(
                FlowGraph.NEWLINE);
        sb.append(this.alias).append(".setInvar(\"").append(getInSeq()).append("\");").append(FlowGraph.NEWLINE);
        sb.append(this.alias).append(".setOutvar(\"").append(getOutvar()).append("\");").append(FlowGraph.NEWLINE);
        return sb.toString();
    }

    private BaseOperator getOperator(final ExecutionContext exeContext) {
        final Iterate op = new Iterate();
        op.setOutvar(getOutvar());
        op.setContext(exeContext);
        op.setInvar(getInSeq());
        op.setInop( getGraph().getOp( FunctionUtils.anyElement(this.input ) ) );
        return op;
    }   

}
