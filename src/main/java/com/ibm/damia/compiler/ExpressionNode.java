package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Expression;
import com.ibm.damia.util.CodeGenUtils;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.LSException;

/**
 * Represents a node in the flow graph which will be compiled into an expression operator in the code generation phase
 * of compiling a DaMIA script.
 */
public class ExpressionNode extends FlowNode {

    static String copyright(){
        return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
	/***
	 * Tree representing the expression
	 */
    private Element exprRoot = null;

    /**
     * Creates a flow graph node based on the given string that contains well-formed XML expression syntax (see
     * Expression operator for details). The output variables of this expression are extracted from it.
     * <p>
     * If the XML string cannot be parsed, an error is logged on the parent graph.
     * 
     * @param alias
     *            the identifier for the expression node in the graph.
     * @param exprStr
     *            the well-formed XML expression string.
     */
    public ExpressionNode(String alias, String inop, String exprStr) {
        // Both input and output are null here; the outputs are filled from OUTPUT elements in
        // init.
        super(alias, inop, (String) null, (String) null);
        try {
			// On a parse failure exprRoot stays null and init does not run.
			init(DomUtils.stringToDom(exprStr).getDocumentElement());
        } catch (LSException e) {
            // The error is logged on the graph instead of being thrown, so construction still
            // returns a node.
            graph.logError("CDHEN2020E.expression.parseerror", this.alias);
		}
    }

    /**
     * Alternative constructor that creates the expression node given an expression Element representing the XML
     * expression instead of the string.
     * 
     * @param alias
     * @param inop
     * @param exprTree
     */
    public ExpressionNode(String alias, String inop, Element exprTree) {
        // The element is used as given, without parsing; later changes to it show up in the
        // generated expression.
        super(alias, inop, (String) null, (String) null);
        init(exprTree);
    }

	/***
	 * Initialize the node with the expression tree
	 * @param exprTree expression tree
	 */
    private void init(Element exprTree) {
        // Set in init so that both constructors set it, except when the string fails to parse.
        this.nodeType = NodeType.EXPRESSION;

        exprRoot = exprTree;

        // get the output variable
        NodeList outVars = exprTree.getElementsByTagName("OUTPUT");
        // getElementsByTagName is case-sensitive and matches OUTPUT elements at any depth.
        for (int i = 0; i < outVars.getLength(); i++) {
            // Only direct children of each OUTPUT element are examined.
            NodeList children = outVars.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node node = children.item(j);
                // The tag name here is compared ignoring case, unlike the OUTPUT lookup above.
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("LITERAL")) {
                    String outvar = DomUtils.getCDataContent((Element) node, null);
                    // A missing literal stops init at once, so later OUTPUT elements are not read.
                    if (outvar == null) {
                        graph.logError("CDHEN0760E.compile.nooutvar", alias);
                        return;
                    }
                    // Whitespace is trimmed so that formatted XML such as "\n  out1\n" yields
                    // "out1".
                    outvar = outvar.trim();
                    this.outvar.add(outvar);
                    // Only the first LITERAL under each OUTPUT counts.
                    break;
                }
            }
        }
    }

	/***
	 * Collect all sequences referenced by the expression as input variables.
	 */
    @Override
    public void findVars() {
        // get the input variables
        NodeList depVars = exprRoot.getElementsByTagName("SEQUENCE");
        // Every SEQUENCE element at any depth adds an input variable. Duplicates depend on the
        // type of invars.
        for (int i = 0; i < depVars.getLength(); i++) {
            this.invars.add(depVars.item(i).getTextContent().trim());
        }
    }

	/**
	 * getCode
	 */
    public CodeFragment getCode(ExecutionContext exeContext) {
        return new CodeFragment(getOperator(exeContext));
    }

    private BaseOperator getOperator(ExecutionContext exeContext) {
        Expression op = new Expression();
        op.setContext(exeContext);
        // The input is optional; an expression with no input node is built without an input
        // operator.
        if (hasInputs())
            op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
        // The tree is sent to the operator as an XML string.
        op.setExpression(DomUtils.DomToXMLString(exprRoot, true));
        return op;
    }

    /**
     * Collects output variables from the whole subtree below this node, plus this node's own.
     */
    @Override
    public Set<String> getOutputSequenceVars() {
        Set<String> inops = getChildren();
        Iterator<String> children = inops.iterator();
        while (children.hasNext()) {
            String child = children.next();
            FlowNode cnode = graph.getNode(child);
            // Recurses into each child. Results build up in the outputSequenceVars field, so
            // repeated calls add to the same set.
            outputSequenceVars.addAll(cnode.getOutputSequenceVars());

        }
        outputSequenceVars.addAll(getOutvarSet());
        return outputSequenceVars;
    }

	/***
	 * @return Java code for this node.
	 */
    private String getJavaCode() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(CodeGenUtils.emitNoArgInstance(alias, "Expression"));
    	sb.append(CodeGenUtils.emitMethodCall(alias, "setContext", new String[] { "Object" }, new String[] { "this" }));
    	if (hasInputs()) {
    		sb.append(CodeGenUtils.emitMethodCall(alias, "setInop", new String[] { "Object" }, new String[] { FunctionUtils.anyElement(input)}));
    	}
    	
    	String exprStr = DomUtils.DomToXMLString(exprRoot, true);
    	sb.append(CodeGenUtils.emitMethodCall(alias, "setExpression", new String[] {"String"}, new String[] { exprStr }));
    	
    	return sb.toString();
    }
}
