package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Temp;
import com.ibm.damia.util.FunctionUtils;

import java.util.List;

public class TempNode extends FlowNode {

        static String						copyright() {
                return "\n\nLicensed Materials - Property of Example Vendor\n" +
                                "Package: com.ibm.damia\n" +
                                "(C) Copyright Example Vendor 2007,2008. All Rights Reserved.\n" +
                                "US Government Users Restricted Rights - Use, duplication or\n" +
                                "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
        } // end copyright 

        public TempNode(String alias, String inop)
        {
                super(alias, inop, (String) null, (String) null);
                nodeType	= NodeType.TEMP;
        }

        public void findVars()
        {
        }

        public void validateInput(List<CompileError> colError)
        {
                super.validateInput(colError);
                if (input.size() <= 0)
                        colError.add(new CompileError(	-1,
                                                        "CDHEN0580E.compile.inputmissing",
                                                        alias));
        }

        public CodeFragment getCode(ExecutionContext exeContext)
        {
                return new CodeFragment(getOperator(exeContext), getJavaCode());
        }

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

        private BaseOperator getOperator(ExecutionContext exeContext)
        {
                Temp op;

                op	= new Temp();

                op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
                op.setContext(exeContext);

                return op;
        }
} // end TempNode
