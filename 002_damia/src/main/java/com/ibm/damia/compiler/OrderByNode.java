package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.OrderBy;
import com.ibm.damia.util.CodeGenUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderByNode extends FlowNode {

        static String						copyright() {
                return "\n\nLicensed Materials - Property of Example Vendor\n" +
                                "Package: com.ibm.damia\n" +
                                "(C) Copyright Example Vendor 2007,2008. All Rights Reserved.\n" +
                                "US Government Users Restricted Rights - Use, duplication or\n" +
                                "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
        } // end copyright 

        private ArrayList<String>	sortKeys	= new ArrayList<String>();
        private ArrayList<String>	sortDirs	= new ArrayList<String>();
        private List<CompileError>	colError	= new ArrayList<CompileError>();

        public OrderByNode(String alias, String inop)
        {
                super(alias, inop, (String) null, (String) null);
                nodeType	= NodeType.ORDERBY;
        }

        public void findVars()
        {
        }

        public void addKey(String key, String dir)
        {
                if (key != null)
                {
                        invars.add(key);
                        sortKeys.add(key);
                        if (	("A".equalsIgnoreCase(dir)) ||
                                        ("D".equalsIgnoreCase(dir)))
                        {
                                sortDirs.add(dir);
                        } else
                        {
                                colError.add(new CompileError(
                                                -1,
                                                "CDHEN5000E.orderby.invordbydir",
                                                alias));
                        }
                }
        }

        public void validateInput(List<CompileError> colError)
        {
                super.validateInput(colError);
                if (input.size() <= 0)
                        colError.add(new CompileError(	-1,
                                                        "CDHEN0580E.compile.inputmissing",
                                                        alias));
                if (invars.size() <= 0)
                        colError.add(new CompileError(	-1,
                                                        "CDHEN0600E.compile.invarmissing",
                                                        alias));
                if (sortKeys.size() == 0)
                        colError.add(new CompileError(	-1,
                                                        "CDHEN0610E.compile.missingkey",
                                                        alias));
                if (this.colError.size() > 0)
                        colError.addAll(this.colError);
        }

        public CodeFragment getCode(ExecutionContext exeContext)
        {
                return new CodeFragment(getOperator(exeContext), getJavaCode());
        }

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
                String	tmpDirVar	= genVarName();
                sb.append(CodeGenUtils.emitArrayList(tmpKeyVar, sortKeys));
                sb.append(CodeGenUtils.emitArrayList(tmpDirVar, sortDirs));
                sb.append(alias).append(".setOrderByKeys(").append(tmpKeyVar).append(", ").append(
                                        tmpDirVar).append(
                                        ");").append(FlowGraph.NEWLINE);

                return sb.toString();
        }

        private BaseOperator getOperator(ExecutionContext exeContext)
        {
                OrderBy op	= new OrderBy();
                op.setContext(exeContext);

                op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));

                // add order keys
                op.setOrderByKeys(sortKeys, sortDirs);

                return op;
        }
} // end OrderByNode
