package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

/**
 * <P>
 * <code>iterate()</code> DAMIA operator.
 * <p>
 * The iterate operator is used to unwrap sequences. The unwrapping is stored under the name of <code>outseq</code>.
 */
public class Iterate extends BaseOperator {
	private static final long serialVersionUID = -781323546264995316L;
	/**
	 * Returns the copyright notice embedded in the class.
	 */
	final static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	private BaseOperator inop = null;
	private String invar = null;
	private String outvar = null;
	private transient DamiaTuple intup = null;
	private transient int total = 0;
	private transient int next = 0;
	private boolean preserve = false;

	public void close() {
		inop.close();
		intup = null;
	}
	
	public Iterate() {
	}

	public void setInop(BaseOperator in) {
		inop = in;
	}

	public void setInvar(String var) {
		invar = var;
	}

	public void setOutvar(String var) {
		outvar = var;
	}
	
	public void setPreserve(boolean preserve) {
		this.preserve = preserve;
	}

	public void open() throws DamiaException {
		if(inop == null) {
			throw new DamiaException("CDHEN0060E.noinpop");
		}
		if(invar == null) {
			throw new DamiaException("CDHEN0080E.noinpseq");
		}
		if(outvar == null) {
			throw new DamiaException("CDHEN0120E.nooutseq");
		}
		
		inop.bindIn(bindxprs);
		inop.open();
	}

	/**
	 * Iterates over the DamiaSequence that unwrap to be after a 'return tuple' like operator.
	 * The next item on the sequence is used to set the variable whose name is stored in outvar.
	 * It adds this as a sequence to the output tuple.
	 */
	public DamiaTuple next() throws DamiaException {
		DamiaSequence inseq = null;
		if(next>=total) {
			// read the next
			while((intup = inop.next()) != null) {
				if(intup.hasSequence(invar)) {
					inseq = intup.getSequence(invar);
					//If no sequence its fine, continue
					if(inseq != null && inseq.numItems()>0) {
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
		if(intup != null) {
			inseq = intup.getSequence(invar);
			item = inseq.getItem(next);
			seq = new DamiaSequence(outvar);
			seq.addItem(item);
			newTuple = intup.clone();
			newTuple.addSequence(seq);
			next++;
			
			return newTuple;
		}
		return DamiaConstants.DAMIA_EOS;
	}
}
