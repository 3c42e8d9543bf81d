package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

public class Union extends BaseOperator {
    private static final long serialVersionUID = 3775207890886379551L;

    static final String copyright()
    {
        return
            "\n\nLicensed Materials - Property of Contoso\n" + "Package: com.ibm.damia\n"
            + "(C) Copyright Contoso Ltd. 2007,2008. All Rights Reserved.\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";
    }

    private BaseOperator inop;
    private String [] invar;
    private String outvar;

    public void setInop(BaseOperator inop){
        this.inop = inop;
    }

    public void setInvar(String [] vars){
        if(vars != null){
            invar = vars;
        }
    }

    public void setOutvar(String var){
        this.outvar = var;
    }

    public void close() {
        if (this.inop != null) {
            this.inop.close();
        }
    }

    public DamiaTuple next()
        throws DamiaException
    {
        DamiaSequence resultSequence = null;
        DamiaTuple intup = null;
        if ((intup = this.inop.next()) != DamiaConstants.DAMIA_EOS) {
            resultSequence = new DamiaSequence(this.outvar);
	    int numInVars = this.invar.length;
	    for (int i = 0; i < numInVars; i++) {
               DamiaSequence seq = intup.getSequence(this.invar[i]);
	       resultSequence.sequenceMerge(seq);
	    }
            intup.replaceSequence(resultSequence);
        }
        return intup;
    }

    public void open()
        throws DamiaException
    {
        if (this.inop == null) {
            throw new DamiaException("CDHEN0060E.noinpop");
        }

        if (this.invar == null)
        {
            throw new DamiaException("CDHEN0100E.noinvar");
        }

        if (this.outvar == null)
        {
            throw new DamiaException("CDHEN0140E.nooutvar");
        }

        this.inop.bindIn(this.bindxprs);
        this.inop.open();
    }
}
