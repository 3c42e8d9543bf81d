package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.Serialize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class Temp extends BaseOperator {
    public Temp(){}

    private static final long serialVersionUID = -8676747014045987643L;
    private BaseOperator inop;
    private transient ArrayList<DamiaTuple> tupleArray;
    static final String copyright()
    {
        return
            "\n\nLicensed Materials - Property of Contoso\n" + "Package: com.ibm.damia\n"
            + "(C) Copyright Contoso Ltd. 2007,2008. All Rights Reserved.\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";
    }

    private transient boolean firstTime = true;
    private transient int currTuple;
    private java.util.Map<String, DamiaSequence> bindInParams;

    public void setInop(final BaseOperator inop) {
        this.inop = inop;
    }

    public void bindIn(final Map<String, DamiaSequence> bindInParams)
        throws DamiaException
    {
        if (bindInParams == null) return;

        // keep the cached tuples when the new bindings match the previous ones
        if (this.bindInParams != null
	    && this.bindInParams.size() == bindInParams.size())
	{
	    boolean issame = true;

	    for(final Iterator<Map.Entry<String, DamiaSequence>> itr = bindInParams.entrySet().iterator();itr.hasNext();)
	    {
		final Map.Entry<String, DamiaSequence> bindEntry = itr.next();
		final String name = bindEntry.getKey();
		final DamiaSequence bindseq = bindEntry.getValue();
		final DamiaSequence oldseq = this.bindInParams.get(name);
		if (oldseq == null)
		{
		    issame = false;
		    break;
		}
		if (oldseq.numItems()
		     != bindseq.numItems())
		{
		    issame = false;
		    break;
		}
		int nItems = bindseq.numItems();
		for (int i = 0; i < nItems; i++)
		{
		    final DamiaItem item1 = bindseq.getItem(i);
		    final DamiaItem item2 = oldseq.getItem(i);
		    final String val1 = item1.getStringValue();
		    final String val2 = item2.getStringValue();
		    if (!val1.equals(val2))
		    {
			issame = false;
			break;
		    }

		}
	    }

	    if (issame)
	    {
		return;
	    }
	}

        this.bindInParams = bindInParams;
        this.firstTime = true;
    }

    public void close()
    {
        this.currTuple=0;
    }

    public DamiaTuple next()
        throws DamiaException
    {
        DamiaTuple tuple = DamiaConstants.DAMIA_EOS;
        if(this.currTuple < this.tupleArray.size()){
            tuple = this.tupleArray.get(this.currTuple);
            this.currTuple++;
        }
        return tuple;
    }

    public void open()
        throws DamiaException
    {
        if (!this.firstTime)
        {
            this.currTuple = 0;
            return;
        }
        if (this.inop == null) {
            throw new DamiaException("CDHEN0060E.noinpop");
        }

        if(this.tupleArray != null){
            this.tupleArray = null;
        }

        this.tupleArray = new ArrayList<DamiaTuple>();
        this.currTuple = 0;

        this.inop.bindIn(this.bindInParams);
        this.inop.open();

        DamiaTuple intup;

        while((intup = this.inop.next()) != DamiaConstants.DAMIA_EOS){
            DamiaTuple copyTuple = null;
            for ( final DamiaSequence seq : intup){
                if(copyTuple == null){
                    copyTuple = new DamiaTuple(seq);
                }
                else{
                    copyTuple.addSequence(seq);
                }
            }
            this.tupleArray.add(copyTuple);
        }
        this.inop.close();
        this.firstTime = false;

    }

    public String serialize(final String[] inseq, final int numEntries)
        throws DamiaException
    {
        if(this.firstTime){
            this.open();
        }

        return Serialize.getSerializedPreview(inseq, numEntries, this.tupleArray);
    }

    public String feedSerialize(final String[] inseq, final int numEntries)
            throws DamiaException
    {
        if(this.firstTime){
            this.open();
        }

        return Serialize.getFeedSerializedPreview(inseq, numEntries, this.tupleArray);
    }
}
