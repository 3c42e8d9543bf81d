package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

/**
 * Loops over each item in a sequence and outputs each item to an output
 * sequence in a new tuple.
 * 
 */
public class Iterate extends BaseOperator {
	/**
	 * Returns the copyright notice embedded in the class.
	 */
    static final String copyright(){return"\n\nLicensed Materials - Property of Acme\nPackage: com.ibm.damia\n"+ "(C) Copyright Acme Corp. 2007,2008. All Rights Reserved.\n"+ "US Government Users Restricted Rights - Use, duplication or\n" +"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n"; }

	private static final long serialVersionUID = -781323546264995316L;

    private BaseOperator inop = null;

    private String invar = null;

    private String outvar = null;

    private transient DamiaTuple intup = null;

    private transient int total = 0;

    private transient int next = 0;

    private boolean preserve = false;

	/**
	 * Resetting next and total to 0 makes the first next() after reopening pull a fresh input
	 * tuple.
	 */
	public void close() {
		inop.close();
		intup = null;
		next = 0;
		total = 0;
	}

	public void destroy() {
		if (inop != null) {
			inop.destroy();
		}
	}

	public Iterate() {
	}

	public void setInop(BaseOperator inop) {
		this.inop = inop;
	}

	public void setInvar(String var) {
		this.invar = var;
	}

	public void setOutvar(String var) {
		this.outvar = var;
	}

    public void setPreserve(boolean preserve) {
        this.preserve = preserve;
    }

	public void open() throws DamiaException {
		if (this.inop == null) {
			throw new DamiaException("CDHEN0060E.noinpop");
		}
		if (this.invar == null) {
			throw new DamiaException("CDHEN0080E.noinpseq");
		}
		if (this.outvar == null) {
			throw new DamiaException("CDHEN0120E.nooutseq");
		}
		this.inop.bindIn(bindxprs);
		this.inop.open();
	}

	/**
	 * Iterates over the DamiaSequence that unwrap to be after a 'return tuple' like operator.
	 * The next item on the sequence is used to set the variable whose name is stored in outvar.
	 * It adds this as a sequence to the output tuple.
	 */
	public DamiaTuple next() throws DamiaException {
		DamiaTuple result = null;
		DamiaSequence inseq = null;
		
		// The inner loop runs only once the current input sequence is used up. It skips any input
		// tuple that lacks invar or whose sequence is empty, so such tuples produce no output at
		// all.
		if (next >= total) {
			// advance to the next input tuple with a non-empty input sequence
			while ((intup = inop.next()) != null) {
				if (intup.hasSequence(this.invar)) {
					inseq = intup.getSequence(this.invar);
					if (inseq != null && inseq.numItems() > 0) {
						next = 0;
						total = inseq.numItems();
						break;
					}
				}
			}
		}

		DamiaItem item = null;
		DamiaSequence seq = null;
		DamiaTuple newTuple = null;

		// If next < total, intup is still the tuple from an earlier call, and its sequence is read
		// again at position next. intup is null only after inop.next() has returned null.
		if (intup != null) {
			inseq = intup.getSequence(this.invar);
			item = inseq.getItem(next);
			seq = new DamiaSequence(this.outvar);
			seq.addItem(item);
			// Each output is a clone of the input tuple plus a one-item sequence named outvar. For
			// example, an invar sequence of 3 items yields 3 output tuples, one per item, in
			// order.
			newTuple = intup.clone();
			newTuple.addSequence(seq);
			result = newTuple;
			next++;
		} else {
			result = DamiaConstants.DAMIA_EOS;
		}

		return result;
	}

}
