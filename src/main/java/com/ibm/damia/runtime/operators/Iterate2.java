/*
 * Emits one tuple per item of a sequence taken from the bound variables, each tuple holding just
 * that item under the output name. open looks up the sequence named by invar in bindxprs and
 * records its item count. next walks an index from zero up to that count and then returns
 * end-of-stream. close resets the index and count. If invar is not bound, total stays zero and
 * next returns end-of-stream at once.
 */
package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

public class Iterate2 extends BaseOperator {
    static final String copyright(){return"\n\nLicensed Materials - Property of Acme\nPackage: com.ibm.damia\n"+ "(C) Copyright Acme Corp. 2007,2008. All Rights Reserved.\n"+ "US Government Users Restricted Rights - Use, duplication or\n" +"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n"; }
    
    private static final long serialVersionUID = 5926603287305302307L;

    private String invar = null;

    private String outvar = null;

    private DamiaSequence inseq = null;

    private int total = 0;

    /**
     * Index of the item the next call returns. It stays between 0 and total.
     */
    private int next = 0;

    public Iterate2() {

    }

    public void setInvar(String var) {
        this.invar = var;
    }

    public void setOutvar(String var) {
        this.outvar = var;
    }

    public void open() throws DamiaException {
        if (this.invar == null) {
            throw new DamiaException("CDHEN0080E.noinpseq");
        }
        if (this.outvar == null) {
            throw new DamiaException("CDHEN0120E.nooutseq");
        }
        if (bindxprs != null && bindxprs.containsKey(this.invar)) {
            inseq = bindxprs.get(this.invar);
            total = inseq.numItems();
        }
    }

    public DamiaTuple next() throws DamiaException {
        DamiaTuple result = null;
        /*@ nullable @*/ DamiaSequence seq = null;

        if (next < total) {
            seq = new DamiaSequence(this.outvar);
            // The output tuple carries only this one-item sequence. For example, with three bound
            // items the calls return items 0, 1 and 2, and then end-of-stream.
            seq.addItem(inseq.getItem(next));
            result = new DamiaTuple(seq);
            next++;
        } else {
            result = DamiaConstants.DAMIA_EOS;
        }

        return result;
    }

    public void close() {
        inseq = null;
        total = 0;
        next = 0;
    }

    public void destroy() {

    }
}
