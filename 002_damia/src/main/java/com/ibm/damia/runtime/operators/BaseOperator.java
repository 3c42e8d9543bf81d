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
 * Base class for operators
 */
public abstract class BaseOperator implements Serializable 
{
    /**
     * Class Logger
     */
    private static final Log log = 
        LogFactory.getLog(BaseOperator.class);

    /** 
     * Get the copyright string for this class. 
     * 
     * @return String Copyright
     */
    static String copyright() {
        return "\n\nLicensed Materials - Property of Acme Holdings\nPackage: com.ibm.damia\n(C) Copyright Acme Holdings 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Holdings.\n\n"; 
    }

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
     * Bind Sequences required to be bound into this operator.
     * 
     * @param bindxprs A Map of sequences indexed by their variable names
     * @throws DamiaException
     */
    public void bindIn(Map<String, DamiaSequence> bindxprs) 
    throws DamiaException
    {
        if (bindxprs != null) {
            if (this.bindxprs == null)
                this.bindxprs = bindxprs;
            else
                this.bindxprs.putAll(bindxprs);
        }
    }

    /** 
     * This is a muliple iterator. Calling next() will produce the 
     * next tuple on this operator.
     * 
     * @return The next tuple, or DAMIA_EOS if there are no more tuples
     * @throws DamiaException  Can throw DamiaException from upstream operators
     */
    public abstract DamiaTuple next() throws DamiaException;

    /**
     * Close Operator - called from outside the iterator
     */
    public abstract void close();

    /**
     * (Re)Open operator.  
     * @throws DamiaException  Can throw DamiaException from upstream operators
     */
    public abstract void open() throws DamiaException;

    /**
     * Set the execution context for this operator
     * @param context ExecutionContext for this operator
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
    protected void searchVars(String inpstr)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Enter, inpstr='" + inpstr + "'");
        }

        String[][] vars = RegexUtils.preg_match_all("(\\{[^{$]*)?" +
                "(\\$[a-zA-Z_][a-zA-Z0-9_]*)([^}$]*\\})?",
                inpstr);
        if (vars != null && vars.length > 2) {
            bvars = vars[2];
        }

        if (log.isDebugEnabled())
        {
            if (vars == null || vars.length <= 2) {
                log.debug("Exit");
            }
            else
            {
                log.debug("Exit, bvars='" + 
                          Arrays.toString(bvars) + "'");
            }
        }
    }
}
