package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.runtime.operators.expr.DamiaFuncFactory;
import com.ibm.damia.runtime.operators.expr.DamiaFunction;
import com.ibm.damia.runtime.operators.expr.FunctionContext;
import com.ibm.damia.util.DomUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Expression extends BaseOperator {

    /**
     * Return copyright
     * @return static final String copyright statement
     */
    static final String copyright() {
        return "\n\nLicensed Materials - Property of Acme Holdings\nPackage: com.ibm.damia\n(C) Copyright Acme Holdings 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Holdings.\n\n";
    }

    /**
     * Serial Version UUID
     */
    private static final long serialVersionUID = 8702050864725706311L;

    private BaseOperator inop = null;
    private String damiaExpression = null;
    private Document damiaExpressionDOM = null;
    private DamiaTuple inputTuple = null;
    private boolean justOpened = false;

    /**
     * Set the source operator
     * @param inop    BaseOperator - The source operator
     */
    public void setInop(BaseOperator inop)
    {
        this.inop = inop;
    }

    public void setExpression(String expr)
    {
        this.damiaExpression = expr;
    }

    /** 
     * @see BaseOperator#close()
     */
    @Override
    public void close()
    {
        if (inop != null)
        {
            inop.close();
        }
        this.damiaExpressionDOM = null;
        this.inputTuple = null;
        this.justOpened = false;
    }

    /**
     * @see BaseOperator#open()
     */
    @Override
    public void open() throws DamiaException
    {
        // check there is an expression to evaluate
        if (damiaExpression == null)
        {
            throw new DamiaException("CDHEN0060E.noinpop");
        }

        if (inop != null)
        {
            inop.bindIn(bindxprs);
            inop.open();
        }
        getDamiaExpressionDOM();
        justOpened = true;
    }

    /** 
     * @see BaseOperator#next()
     */
    @Override
    public DamiaTuple next() throws DamiaException
    {
        DamiaTuple inputTuple = null;
        if (inop == null)
        {
            if (justOpened == false)
            {
                return DamiaConstants.DAMIA_EOS;
            }
            this.inputTuple = new DamiaTuple();
            justOpened = false;
        }
        else
        {
            if ((inputTuple = inop.next()) == DamiaConstants.DAMIA_EOS)
            {
                return DamiaConstants.DAMIA_EOS;
            }
            this.inputTuple = inputTuple;
        }

        // Evaluate top level DamiaExpr(s)
        FunctionContext funcContext = 
            new FunctionContext(this.inputTuple, this.bindxprs);

        NodeList nl = this.damiaExpressionDOM.getElementsByTagName("EXPR");
        nl = nl.item(0).getChildNodes();

        if (nl.getLength() == 0)
        {   // No expression in damiaExpressionDOM
            throw new DamiaException("CDHEN2030E.expression.nodamiaexpr");
        }

        for (int i = 0; i < nl.getLength(); i++)
        {
            Node node = nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                evaluateExpression(node, funcContext);
            }
        }
        return funcContext.getTuple();
    }


    /**
     * Parse the damiaExpression into a DOM object.
     * @throws DamiaException
     */
    private void getDamiaExpressionDOM() throws DamiaException
    {
        try
        {
            this.damiaExpressionDOM = 
                DomUtils.stringToDom(this.damiaExpression);
        }
        catch (SAXException e)
        {
            throw new DamiaException("CDHEN2020E.expression.parseerror", e);
        }
    }

    /** 
     * Evaluate a Damia expression node
     * 
     * @param node - The expression node 
     * @param funcContext - The context for this expression evaluation
     */
    private DamiaSequence evaluateExpression(Node node,
                                             FunctionContext funcContext)
    throws DamiaException
    {
        // Get function
        String funcName = node.getNodeName();
        DamiaFunction func = DamiaFuncFactory.getFunctionByName(funcName);
        if (func == null)
        {   // Unsupported function - avoid NPE and throw appropriate message
            throw new DamiaException("CDHEN2040E.expression.unsupported_function",
                    new String[] {funcName});
        }
        ArrayList<DamiaSequence> arguments = new ArrayList<DamiaSequence>();

        // Pass the expression element node to the FunctionContext
        // - Any invoked function may get attributes from the node
        //   through the FunctionContext.
        // - This also gives a handle to the tuple and bindxprs.
        funcContext.setExprEle((Element)node); 

        // Evaluate child DamiaExpr(s) as argument sequences for func
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node childNode = nodeList.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE)
            {   // Recursive call on each child DamiaExpr
                arguments.add(evaluateExpression(childNode, funcContext));
            }
        }

        // Generate the output from invoked function.
        return func.invoke(funcContext,
                arguments.toArray(new DamiaSequence[arguments.size()]));
    }

}
