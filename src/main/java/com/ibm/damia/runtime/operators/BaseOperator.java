package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.RegexUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the operator tree. Judging from Construct, bindIn() and setContext() come before open(),
 * next() is called until DAMIA_EOS, and close() and destroy() follow.
 */
public abstract class BaseOperator implements Serializable {
    /** 
     * Get the copyright string for this class. 
     * 
     * @return String Copyright
     */
  static String copyright() {
    return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

    /**
     * Class Logger
     */
  private static final Log log = LogFactory.getLog(BaseOperator.class);

    /** 
     * The description of this operator
     */
  protected String nodeName;

    /** 
     * Sequences required to be bound into this operator. 
     */
  protected transient Map<String, DamiaSequence> bindxprs = null;

    /** 
     * the list of vars that need binding.
     */
  protected String[] bvars;

    /**
     * Execution context for this operator.
     */
  protected ExecutionContext exeContext;

  /**
   * Binds a list of Damia sequences for the operator.
   */
  public void bindIn(Map<String, DamiaSequence> bindxprs) throws DamiaException {
    // A null map is ignored. The first map is kept by reference, not copied. Later calls putAll
    // into it, so that caller's map is changed and newer keys override older ones.
    if (bindxprs != null) {
      if (this.bindxprs == null) {
        this.bindxprs = bindxprs;
      } else {
        this.bindxprs.putAll(bindxprs);
      }
    }
  }

  /**
   * Container method for the processing specified for the operator.
   * 
   * @return the resulting DamiaTuple
   * @throws DamiaException
   */
  public abstract DamiaTuple next() throws DamiaException;

  /**
   * Called to perform initialization at the start of processing. At the end of
   * processing for this operator next() will indicate there is no more data to
   * be returned. It does NOT perform actual processing.
   * 
   * @throws DamiaException
   */
  public abstract void open() throws DamiaException;

  /**
   * Called to perform cleanup at the end of the entire processing.
   */
  public abstract void destroy();

  /**
   * Called at the end of processing for the operator.
   */
  public abstract void close();

  /**
   * Set the context for the execution of the expression.
   */
  public void setContext(ExecutionContext context) {
    this.exeContext = context;
  }

    /**
     * Search through a string for the presence of any variables using
     * preg_match_all. 
     * Expect to find the vars at vars[2]
     * 
     * @param inpstr String to be decomposed
     */
  protected void searchVars(String inpstr) {
    // Group 2 is the $name. Optional groups 1 and 3 take a surrounding "{...}". For "{a $x b} and
    // $y", vars[2] holds "$x" and "$y".
    String[][] vars = RegexUtils.preg_match_all("(\\{[^{$]*)?(\\$[a-zA-Z_][a-zA-Z0-9_]*)([^}$]*\\})?", inpstr);
    // With no match array, or fewer than three groups, bvars keeps whatever it held before.
    if (vars != null && vars.length > 2) {
      bvars = vars[2];
    }
    if (log.isDebugEnabled() && vars != null && vars.length > 2) {
      log.debug("On entry inpstr='" + inpstr + "'. On exit, bvars='" + Arrays.toString(bvars) + "'");
    }
  }

}
