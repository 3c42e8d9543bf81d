package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

/**
 * Emits each item of the bound input sequence as a single-item tuple in the output sequence.
 */
public class Iterate2 extends BaseOperator {
	private static final long serialVersionUID = 5926603287305302307L;
	
    static final String copyright()
    {
        return
            "\n\nLicensed Materials - Property of Contoso\n" + "Package: com.ibm.damia\n"
            + "(C) Copyright Contoso Ltd. 2007,2008. All Rights Reserved.\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";
    }

    private String invar = null;
    private String outvar = null;

    private DamiaSequence inseq = null;
    private int total = 0;
    private int next = 0;

    public Iterate2() {
	    super();
    }

    public void setInvar(String name)
    {
	this.invar = name;
    }

    public void setOutvar(String name)
    {
	this.outvar = name;
    }

    public void open()
	throws DamiaException
    {
	if (invar == null)
	{
	    throw new DamiaException("CDHEN0080E.noinpseq");
	}

	if (outvar == null)
	{
	    throw new DamiaException("CDHEN0120E.nooutseq");
	}

	if (bindxprs != null && bindxprs.containsKey(invar))
	{
	    this.inseq = (DamiaSequence) bindxprs.get(invar);
	    total = this.inseq.numItems();
	}
    }

    public DamiaTuple next()
	throws DamiaException
    {
	DamiaTuple result = null;
	DamiaSequence seq = null;

	if (next < total)
	{
	    seq = new DamiaSequence(outvar);
	    seq.addItem(this.inseq.getItem(next));
	    result = new DamiaTuple(seq);
	    next++;
	} 
	else
	{
	    result = DamiaConstants.DAMIA_EOS;
	}
	return result;
    }

    public void close()
    {
	this.inseq = null;
	this.total = 0;
	this.next = 0;
    }
}
