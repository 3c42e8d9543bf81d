package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * <code>fuse()</code> DAMIA operator.
 * 
 * <p>
 * The <code>fuse()</code> operator fuses its two input operators. The second input is considered to be the inner input and the first operator to be the outer.
 * <p>
 * The semantics of the <code>fuse()</code> operator are the nested loops:
 * <code>for $x in in1() for $y in in2(bindmap($x)) return $x concat $y</code>
 * The first (outer) input is evaluated first.
 * The variable bindings defined in the bindmap are used to bind the output sequences of the outer input to the variables of the inner operator. 
 */
public class Fuse extends BaseOperator {
	private static final long serialVersionUID = 393281644977120856L;

	/**
	 * Returns the copyright notice embedded in the class.
	 */
	final static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	private BaseOperator outerInOp   = null;
	private BaseOperator innerInOp   = null;
	private transient DamiaTuple currentOuter = null;
	private HashMap<String,String> bindvars = null;

	private transient HashMap<String,DamiaSequence> ibindxprs = null;
	
	/**
	 * Flag denoting whether inner was successfully opened.
	 */
	private transient boolean innerOpened = false;

	/**
	 * Constructor for the Fuse operator. This is nearly empty, since most initializations are done in <code>open</code>.
	 */
	public Fuse() {
	}

	/**
	 * Method to set the inner (and outer) operators for fuse. The semantics are NLJOIN.
	 * 
	 * @param outerOp The op for the outer loop.
	 * @param innerOp The op for the inner loop.
	 */
	public void setInOps(BaseOperator outerOp, BaseOperator innerOp) {
		outerInOp = outerOp;
		innerInOp = innerOp;
	}

	/**
	 * Method to set the bind vars for fuse. Each variable of the inner operator is bound
	 * to the sequence of the current outer tuple with the given name.
	 * 
	 * @param bindxprs A hash map with the inner variables bound with the name of the sequence their values will be bound to
	 */
	public void setBindVars(HashMap<String,String> bindxprs) {
		bindvars = bindxprs;
	}

	private void extractBindXprs() throws DamiaException {
		if(bindvars != null) {
			ibindxprs = new HashMap<String,DamiaSequence>();
			//if there are bindxprs (from above), add them
			if(bindxprs != null) {
				ibindxprs.putAll(bindxprs);
			}
			//add (independent) binds for this operator
			Iterator<Map.Entry<String,String>> itr = bindvars.entrySet().iterator();
			while(itr.hasNext()) {
				Map.Entry<String,String> bindEntry = itr.next();
				String varName = bindEntry.getKey();
				String seqName = bindEntry.getValue();
				if(!currentOuter.hasSequence(seqName)) {
					throw new DamiaException("CDHEN0080E.noinpseq");
				}
				DamiaSequence seq = currentOuter.getSequence(seqName);
				ibindxprs.put(varName,seq);
			}
		} else {
			// keep the bindxprs for the inner operator
			if(bindxprs != null) {
				ibindxprs = new HashMap<String,DamiaSequence>();
				ibindxprs.putAll(bindxprs);
			}
		}
	}

	/**
	 * The overridden open method for the operator to set up the plan. It opens the outer operator so
	 * iterations can start with next.
	 * 
	 * @throws DamiaException
	 */
	public void open() throws DamiaException {
		if(outerInOp == null) {
			throw new DamiaException("CDHEN0060E.noinpop");
		}
		
		// pass the bindings from above to the outer input
		outerInOp.bindIn(bindxprs);

		outerInOp.open();
		currentOuter = outerInOp.next();
	}

	/**
	 * The overridden next() operator that actually does all of the heavy lifting for the class. 
	 * This method does the real work of keeping track of the state of opened sources and fusing
	 * returned tuples.
	 */
	public DamiaTuple next() throws DamiaException {
		boolean fuse = false;
		DamiaTuple nextInner = DamiaConstants.DAMIA_EOS;
		
		while(!fuse) {
			if(currentOuter == DamiaConstants.DAMIA_EOS) {
				innerInOp.close();
				return DamiaConstants.DAMIA_EOS;
			}

			// setup the bind values (each time the inner is opened) from the bindmap taken from the outer's tuple values
			if (!innerOpened) {
				extractBindXprs();
				// open inner 
				if(innerInOp == null) {
					throw new DamiaException("CDHEN0060E.noinpop");
				}
				innerInOp.bindIn(ibindxprs);
				innerInOp.open();
				innerOpened = true;
			}

			nextInner = innerInOp.next();

			if(nextInner == DamiaConstants.DAMIA_EOS) { // marks the beginning of the next outer tuple
				currentOuter = outerInOp.next();
				// close and reopen
				innerInOp.close();
				innerOpened = false;
			} else {
				fuse = true;
			}
		}
		
		DamiaTuple result = DamiaConstants.DAMIA_EOS;
		
		if(fuse) {
			result = currentOuter.clone(); // may already contains bind sequences
			result.addAll(nextInner);
		}
		
		return result;
	}

	/**
	 * <P> Method to deallocate the resources of the operator.
	 */
	public void close() {
		// close inner connection
		innerInOp.close();
		outerInOp.close();
	}

}
