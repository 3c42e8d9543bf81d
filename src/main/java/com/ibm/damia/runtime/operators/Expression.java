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
import org.w3c.dom.ls.LSException;

/**
 * Expression is the Damia operator that implements the DAMIA expression
 * language. It is used either to bind sequences to variables, or to construct
 * output tuples.
 */
public class Expression extends BaseOperator {
    /**
     * Serial Version UUID
     */
  private static final long serialVersionUID = -2897561083071186377L;

    /**
     * Return copyright
     * @return static final String copyright statement
     */
  static final String copyright() {
    return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  // Characteristics of the operator that need to be set before "open()"
  private BaseOperator inop = null;

  /**
   * Holds the expression as XML text. open() refuses to start while it is null, and parses it into
   * damiaExpressionDOM.
   */
  private String damiaExpression = null;

  private transient Document damiaExpressionDOM = null;

  private transient DamiaTuple inputTuple = null;

  /**
   * Set by open(). With no input operator it lets next() produce exactly one tuple before EOS.
   */
  private transient boolean justOpened = false;

  /**
   * Created fresh by every open(). next() points it at the current input tuple before any
   * evaluation.
   */
  private transient FunctionContext funcContext = null;

  /**
   * Setters for characteristics of the current operator to be set before
   * opening this operator
   */

  /**
   * Specifies the input DamiaOperator acting as data sources.
   */
  public void setInop(BaseOperator inop) {
    this.inop = inop;
  }

  /**
   * Specifies the Damia expression for building the result.
   */
  public void setExpression(String expr) {
    this.damiaExpression = expr;
  }

  /**
   * Closes this operator and the input IteratorOperator.
   */
  @Override
  public void close() {
    if (this.inop != null) {
      this.inop.close();
    }
    if (funcContext != null) {
      funcContext.close();
    }
    // Drops the per-open state, so a later open() reparses the expression and restarts the
    // single-tuple logic.
    this.damiaExpressionDOM = null;
    this.inputTuple = null;
    this.justOpened = false;
  }

  /**
   * Destroys this operator and the input IteratorOperator.
   */
  @Override
  public void destroy() {
    if (this.inop != null) {
      this.inop.destroy();
    }
  }

  /**
   * Initializes this operator and its input IteratorOperator.
   */
  @Override
  public void open() throws DamiaException {
    // Checked before the input is bound or opened, so a missing expression fails without opening
    // upstream.
    if (this.damiaExpression == null) {
      throw new DamiaException("CDHEN0060E.noinpop");
    }
    // Note: Unless the input IteratorOperator is null, it should be allowed to
    // be of null size (size can not be determined unless next() actually
    // executed).
    if (this.inop != null) {
      // The input is bound before it is opened, so it sees this operator's bind expressions when
      // it starts.
      this.inop.bindIn(bindxprs);
      this.inop.open();
    }
    parseDamiaExpressionDOM();
    funcContext = new FunctionContext();
    justOpened = true;
  }

  /**
   * Returns the next DamiaTuple processed by this operator, or DAMIA_EOS if no
   * tuple could be retrieved from the input IteratorOperator.
   * 
   * @return the resulting DamiaTuple
   */
  @Override
  public DamiaTuple next() throws DamiaException {
    DamiaTuple inputTuple = null;
    // Without an input operator, the expression is evaluated once over an empty tuple. justOpened
    // makes the second call return EOS.
    if (this.inop == null) {
      if (!justOpened)
        return (DamiaConstants.DAMIA_EOS);
      this.inputTuple = new DamiaTuple();
      justOpened = false;
    } else {
      inputTuple = this.inop.next();
      if (inputTuple == DamiaConstants.DAMIA_EOS)
        return (DamiaConstants.DAMIA_EOS);
      this.inputTuple = inputTuple;
    }

    // Reset for each tuple, so functions see the current input, the bind expressions and the
    // execution context.
    funcContext.setFunctionContext(this.inputTuple, this.bindxprs, exeContext);
    // Only the first EXPR element is used. If there is no EXPR, or it has no child nodes, an error
    // is raised. Text-only children pass the check but evaluate nothing.
    NodeList nl = damiaExpressionDOM.getElementsByTagName("EXPR");
    if (nl.getLength() > 0)
      nl = nl.item(0).getChildNodes();
    if (nl.getLength() == 0)
      throw new DamiaException("CDHEN2030E.expression.nodamiaexpr");

    for (int i = 0; i < nl.getLength(); i++) {
      Node node = nl.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
        evaluateExpression(node);
    }

    // The return values of the top-level evaluations are discarded. The output is whatever the
    // invoked functions left in the context's tuple.
    return (funcContext.getTuple());
  }

    /**
     * Parse the damiaExpression into a DOM object.
     * @throws DamiaException
     */
  private void parseDamiaExpressionDOM() throws DamiaException {
    try {
      damiaExpressionDOM = DomUtils.stringToDom(damiaExpression);
    } catch (LSException e) {
      throw new DamiaException("CDHEN2020E.expression.parseerror", e);
    }
  }

  /**
   * Evaluates bottom-up. Element children are evaluated first, left to right, and become the
   * arguments in that order. The element name selects the function.
   */
  private DamiaSequence evaluateExpression(Node node) throws DamiaException {
    String funcName = node.getNodeName();
    DamiaFunction func = DamiaFuncFactory.getFunctionByName(funcName);
    if (func == null) {
      throw new DamiaException("CDHEN2040E.expression.unsupported_function", new String[] { funcName });
    }

    // compile arguments of function. ie. evaluate sub-expressions if any...
    ArrayList<DamiaSequence> arguments = new ArrayList<DamiaSequence>();
    NodeList nodeList = node.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node childNode = nodeList.item(i);
      if (childNode.getNodeType() == Node.ELEMENT_NODE) {
        arguments.add(evaluateExpression(childNode));
      }
    }

    // Set only after the children are evaluated, because each recursive call overwrites it. The
    // function must see its own element.
    funcContext.setExprEle((Element) node);
    return func.invoke(funcContext, arguments.toArray(new DamiaSequence[arguments.size()]));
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

        // Pass the expression element node to the FunctionContext
        // - Any invoked function may get attributes from the node
        //   through the FunctionContext.
        // - This also gives a handle to the tuple and bindxprs.
        funcContext.setExprEle((Element)node); 

        // Generate the output from invoked function.
        return func.invoke(funcContext,
                arguments.toArray(new DamiaSequence[arguments.size()]));
    }
}
