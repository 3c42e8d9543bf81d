package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Union;
import com.ibm.damia.util.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

public class UnionNode extends FlowNode {
    private List<String> invars = new ArrayList<String>();

    public UnionNode(String alias, String inop, String outvar) {
        super(alias, inop, null, outvar);
        nodeType = NodeType.UNION;
    }

    @Override
    public void findVars() {
    }

    public void addInVar(String invar) {
        invars.add(invar);
    }

    @Override
    public void validateInput(List<CompileError> colError) {
        super.validateInput(colError);
    }

    @Override
    public CodeFragment getCode(ExecutionContext exeContext) {
        return new CodeFragment(getOperator(exeContext), getJavaCode());
    }

    private String getJavaCode() {
        StringBuilder sb = new StringBuilder();
        sb.append("Union ").append(alias).append("= new Union();").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setInop(").append(FunctionUtils.anyElement(input)).append(");")
                .append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setOutvar(\"").append(getOutvar()).append("\");").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setContext(this);").append(FlowGraph.NEWLINE);

        sb.append(alias).append(".setInvar(").append("new String[] { ");
        for (int i = 0, n = invars.size(); i < n; i++) {
            sb.append("\"");
            sb.append(invars.get(i));
            sb.append("\"");
            if (i < n - 1)
                sb.append(", ");
        }
        sb.append(" } );").append(FlowGraph.NEWLINE);
        return sb.toString();
    }

    private BaseOperator getOperator(ExecutionContext exeContext) {
        Union op = new Union();
        op.setContext(exeContext);
        op.setInvar(invars.toArray(new String[0]));
        op.setOutvar(getOutvar());
        op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
        return op;
    }

}
