package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Construct;
import com.ibm.damia.util.CodeGenUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a node in the flow graph which will be compiled into a Construct operator in the code generation phase
 * of compiling a DaMIA script.
 */
public class ConstructNode extends FlowNode {
    /***
     * Template for the output document.
     */
    private String template;

    static String copyright(){
        return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
    /***
     * Table of (source, destination) pairs for the values to inject into the output
     * document.
     */
    protected Map<String, String> replace = new HashMap<String, String>();
    
    // If true, will wrap the constructed document with mhub:entry elements
    private boolean asContainer;

    // If true, will always return at least one tuple by returning an empty document if there are no input tuples
    private boolean returnAtLeastOneTuple = false;
    
    // If true, will wrap text and attributes of construct template in an additional element to avoid lost of type info
    private boolean wrapAttsAndText = false;
    
    // A list of the replacement variables in template order
    private List<String> repVarsInTemplateOrder = null;

    /**
     * Creates a flow graph node to represent an operator that will be created during the code generation phase with
     * owner {@code alias} as a binding for the input operator (specified by {@code inop}), and an output variable
     * {@code outVar}.
     * 
     * @param alias
     *            the identifier of this node.
     * @param inop
     *            the variable bound to the input to this operator.
     * @param outvar
     *            the variable bound to the output of this operator.
     */
    public ConstructNode(String alias, String inop, String outvar, String template, Map<String, String> replace) {
        // The null second input makes this a single-input node.
        super(alias, inop, (String) null, outvar);
        this.template = template;
        this.replace = replace;
        // The node type is set after the superclass constructor has run.
        nodeType = NodeType.CONSTRUCT;
        this.asContainer = false;
    }

    /**
     * Same as the five-argument form, but the caller chooses whether the result is wrapped in
     * mhub:entry.
     */
    public ConstructNode(String alias, String inop, String outvar, String template, Map<String, String> replace,
            boolean asContainer) {
        super(alias, inop, (String) null, outvar);
        this.template = template;
        this.replace = replace;
        nodeType = NodeType.CONSTRUCT;
        this.asContainer = asContainer;
    }

    protected void setOneTupleMinimum(boolean atLeastOne) {
        returnAtLeastOneTuple = atLeastOne;
    }
    
    public void setAttributeAndTextWrapping(boolean wrap) {
    	wrapAttsAndText = wrap;
    }
    
    /**
     * The list is stored by reference here and handed to the operator later, so later changes to
     * it are seen.
     */
    public void setReplaceVarsInTemplateOrder(List<String> repVars) {
    	repVarsInTemplateOrder = repVars;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.damia.compiler.FlowNode#findVars()
     */
    @Override
    public void findVars() {
        // Scans the map's string form, so both source keys and destination values are searched.
        // Example: "{./a=$x}".
        searchVars(replace.toString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.damia.compiler.FlowNode#validateInput(java.util.List)
     */
    @Override
    public void validateInput(List<CompileError> colError) {
        super.validateInput(colError);
        // Errors are collected in colError rather than thrown, so one call reports every problem
        // it finds.
        if (input.size() <= 0)
            colError.add(new CompileError(CompileError.ERROR, "CDHEN0580E.compile.inputmissing", alias));

        // An empty template counts as missing, the same as null.
        if (template == null || template.isEmpty())
            colError.add(new CompileError(CompileError.ERROR, "CDHEN1060E.construct.tmplmissing", alias));

        if (replace == null)
            colError.add(new CompileError(CompileError.ERROR, "CDHEN1040E.construct.replacemissing", alias));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.damia.compiler.FlowNode#getCode(com.ibm.damia.runtime.ExecutionContext)
     */
    public CodeFragment getCode(ExecutionContext exeContext) {
        return new CodeFragment(getOperator(exeContext));
    }

    private BaseOperator getOperator(ExecutionContext exeContext) {
        Construct op = new Construct();
        op.setContext(exeContext);
        // Only one input is wired to the operator; with several inputs, which one is used depends
        // on anyElement.
        op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
        op.setOutvar(getOutvar());
        op.setOutdoc(template);
        op.setSubstitutions(replace);
        op.setContainerMode(asContainer);
        op.setOneTupleMinimum(returnAtLeastOneTuple);
        op.setAttributeAndTextWrapping(wrapAttsAndText);
        // Passed only when set, so the operator keeps its own setting otherwise.
        if (repVarsInTemplateOrder != null) op.setRepVarsInTemplateOrder(repVarsInTemplateOrder);
        return op;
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
}
