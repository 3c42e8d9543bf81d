package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Construct;
import com.ibm.damia.util.CodeGenUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.HashMap;
import java.util.List;

/***
 * Flow node for a "Construct" operator.
 * 
 *  
 */
public class ConstructNode extends FlowNode {
    
    static String copyright() {
        return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
    
    /***
     * Template for the output document.
     */
    private String template;
    
    /***
     * Table of (source, destination) pairs for the values to inject into the output
     * document.
     */
    private HashMap<String, String> replace = new HashMap <String, String>();
    
    
    /***
     * Constructor.
     */
    public ConstructNode (String alias, String inop, String outvar, String template, HashMap<String, String> replace) {
        super(alias, inop, (String)null, outvar);
        this.template = template;
        this.replace = replace;
        nodeType = NodeType.CONSTRUCT;
    }

    

    
    
    /***
     * Find the variables referenced in the substitutions.
     */
    public void findVars() {
       searchVars (replace.toString());
    }

    
    public void validateInput(List<CompileError> colError) {
        super.validateInput(colError);
        if (input.size() <= 0) colError.add(new CompileError(-1, "CDHEN0580E.compile.inputmissing", alias));
        if (template == null || template.isEmpty()) colError.add(new CompileError(-1, "CDHEN1060E.construct.tmplmissing", alias));
        if (replace == null) colError.add(new CompileError(-1, "CDHEN1040E.construct.replacemissing", alias));
    }


    /**
     * getCode
     */
    public CodeFragment getCode(ExecutionContext exeContext) {
        return new CodeFragment(getOperator(exeContext), getJavaCode());
    }
    
    
    
    
    private String getJavaCode() {
        StringBuilder sb = new StringBuilder();
        sb.append("Construct ").append(alias).append("= new Construct();").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setContext(this);").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setInop(").append(FunctionUtils.anyElement(input)).append(");").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setOutvar(\"").append(getOutvar()).append("\");").append(FlowGraph.NEWLINE);
        sb.append(alias).append(".setOutdoc(\"").append(FunctionUtils.addslashes(template)).append("\");").append(FlowGraph.NEWLINE);
        String tmpVar = genVarName();
        sb.append(CodeGenUtils.emitHashMap(tmpVar, replace));
        
        sb.append(alias).append(".setSubstitutions(").append(tmpVar).append(");").append(FlowGraph.NEWLINE);
        return sb.toString();
    }
    
   
    
    
    
    private BaseOperator getOperator(ExecutionContext exeContext) {
        Construct op = new Construct();
        op.setContext(exeContext);
        op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
        op.setOutvar(getOutvar());
        op.setOutdoc(template);
        op.setSubstitutions(replace);
        return op;
    }
    
}
