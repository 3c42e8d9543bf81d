package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Expression;
import com.ibm.damia.util.CodeGenUtils;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/***
 * Flow node for the "Expression" operator.
 * 
 * 
 */
public class ExpressionNode extends FlowNode {
	
	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	/***
	 * Tree representing the expression
	 */
    private Element exprRoot = null;
	
    
    /***
     * Constructor
     * @param alias variable name to use for this node
     * @param inop variable name for the input operator
     * @param exprStr string representation of the expression tree
     */
	public ExpressionNode(String alias, String inop, String exprStr) {
		super(alias, inop, (String) null, (String) null);
		try {
			init(DomUtils.stringToDom(exprStr).getDocumentElement());
		} catch (SAXException e) {
			graph.logError("CDHEN2020E.expression.parseerror", this.alias);
		}
	}

    
	/***
	 * Constructor
	 * @param alias variable name of this node
	 * @param inop  operator upstream
	 * @param exprTree expression tree
	 */
	public ExpressionNode(String alias, String inop, Element exprTree) {
		super(alias, inop, (String) null, (String) null);
		init(exprTree);
	}


	/***
	 * Initialize the node with the expression tree
	 * @param exprTree expression tree
	 */
	private void init(Element exprTree) {
		
		nodeType = NodeType.EXPRESSION;
		
		// keep a reference to the expression tree
		exprRoot = exprTree;

		// find all the output vars. They are in <OUTPUT></OUTPUT> element.
		NodeList outVars = exprTree.getElementsByTagName("OUTPUT");
		for (int i = 0; i < outVars.getLength(); i++ ) {
			NodeList children = outVars.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node node = children.item(j);
				if (node.getNodeType() != Node.ELEMENT_NODE) continue;
				if (!node.getNodeName().equalsIgnoreCase("LITERAL")) continue;
				String outvar = DomUtils.getCDataContent(((Element) node), null);
				
				// the first LITERAL child names the output variable
				if (outvar == null) {
					graph.logError("CDHEN0760E.compile.nooutvar", alias);
					return;
				}
				outvar = outvar.trim();
				this.outvar.add(outvar);
				break;
			}
		}		
	}

	
	
	/***
	 * Collect all sequences referenced by the expression as input variables.
	 */
	public void findVars() {
		NodeList depVars = exprRoot.getElementsByTagName("SEQUENCE");
		for (int i= 0; i < depVars.getLength(); i++) {
			invars.add(depVars.item(i).getTextContent().trim());
		}
	}
	
	
	/**
	 * getCode
	 */
	public CodeFragment getCode(ExecutionContext exeContext) {
		return new CodeFragment(getOperator(exeContext), getJavaCode());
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

    
    private BaseOperator getOperator(ExecutionContext exeContext) {
    	Expression op = new Expression();
    	op.setContext(exeContext);
    	if (hasInputs()) {
    		op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
    	}
    	op.setExpression(DomUtils.DomToXMLString(exprRoot, true));
    	return op;
    }
}
