package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

public class Filter extends BaseOperator
{
    /**
     * Serial Version UUID
     */
    private static final long serialVersionUID = -6478034927252146948L;

    /**
     * Return copyright
     * @return static final String copyright statement
     */
    static final String copyright() {
        return "\n\nLicensed Materials - Property of Acme Holdings\nPackage: com.ibm.damia\n(C) Copyright Acme Holdings 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Holdings.\n\n";
    }

    /**
     * Source operator
     */
    private BaseOperator inop;

    /**
     * Name of input sequence variable
     */
    private String invar;

    /**
     * input & output tuple
     */
    private transient DamiaTuple intup;

    /** 
     * @param inop the source operator
     */
    public void setInop(BaseOperator inop) {
        this.inop = inop;
    }

    /** 
     *  @param var name of the condition sequence variable
     */
    public void setInvar(String var) {
        this.invar = var;
    }

    /** 
     *  @return the effective boolean value of the condition sequence
     */
    private boolean testCond() throws DamiaException {
        DamiaSequence seq = this.intup.getSequence(this.invar);
        if (seq == null)
            throw new DamiaException("CDHEN0080E.noinpseq"); 
        
        DamiaItem res = seq.effectiveBooleanValue().getItem(0);
        DamiaBoolean boolVal = (DamiaBoolean)res.getItemValue();
        return boolVal.toBoolean();
    }

    /**
     * @see BaseOperator#close()
     */
    @Override
    public void close() { 
        this.inop.close(); 
    }

    /**
     * @see BaseOperator#next()
     */
    @Override
    public DamiaTuple next() throws DamiaException 
    { 
        // Fetch next tuples from input operator until condition is satisfied
        // or until there is no more input
        while ((this.intup = this.inop.next()) != DamiaConstants.DAMIA_EOS)
        {
            if (testCond()) {
                return this.intup;
            }
        }
        return DamiaConstants.DAMIA_EOS;
    }

    /**
     * @see BaseOperator#open()
     */
    @Override
    public void open() throws DamiaException 
    { 
        // Check there is an input operator
        if (inop == null)
            throw new DamiaException("CDHEN0060E.noinpop");

        this.inop.bindIn(bindxprs);
        this.inop.open();
    }
}
