package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A <code>BaseOperator</code> that merges the items of several
 * input sequences of a tuple into a single output sequence,
 * taking one item from each input sequence in turn.
 */
public class Union extends BaseOperator {
    /**
     * Ties the serialized form to this class version; changing it makes earlier serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 3775207890886379551L;

    /**
     * Returns a copyright statement for this module.
     * 
     * @return - A copyright statement
     * 
     */
    static final String copyright() {
        return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }

    /** 
     * The source operator for
     * this operator.
     */
    private BaseOperator inop; 

    /** 
     * The set of input variables
     */
    private String[]  invar;
    
    /**
     * The name of the output variable
     */
    private String outvar;

    /**
     * Assigns the source operator to inop.
     * @param inop - The source BaseOperator
     *   for this op.
     */
    public void setInop(BaseOperator inop) {
        this.inop = inop;
    }
    
    /**
     * Assigns the names of the input variables to invar
     * 
     * @param vars - The names of the input variables
     * 
     */
    public void setInvar(String vars[]) {
    	if (vars != null)
    		invar = vars;
    }
    
    /**
     * Assigns the name of the output variable
     * 
     * @param outVarName - The name of the output variable
     * 
     */
    public void setOutvar(String outVarName) {
        outvar = outVarName;
    }
    
    /**
     * Performs resource release as required by this operator. 
     * 
     * @see BaseOperator#close()
     */
    public void close() {
        if (inop != null) {
            inop.close();
        }
    }
    
    public void destroy()
    {
    	if (inop != null)
    		inop.destroy();
    }
    
    /**
     * Returns the source's end-of-stream marker unchanged. Otherwise it adds one sequence named by
     * outvar to the incoming tuple, built by taking one item from each input sequence in turn. For
     * example, [1,2,3] and [x] give 1, x, 2, 3. With no input variables the added sequence is
     * empty.
     */
    public DamiaTuple next() throws DamiaException {

        DamiaTuple intup = null; 
        DamiaSequence resultSequence = null;    
        if ((intup = inop.next()) != DamiaConstants.DAMIA_EOS) {

        	// Create a results sequence
        	resultSequence = new DamiaSequence(outvar);

        	// create an array to hold an iterator for each input variable's sequence
        	int numInVars = invar.length;
        	ArrayList<Iterator<DamiaItem>> inseqs = new ArrayList<Iterator<DamiaItem>>(numInVars);
        	for (int i = 0; i < numInVars; i++) {
        		DamiaSequence seq = intup.getSequence(invar[i]);
        		inseqs.add(seq.iterator());
        	}

        	// combine the items from the input sequences,
        	// remove a sequence if it is exhausted.
        	int remainingSeqs = numInVars;

        	while (remainingSeqs > 0) {
        		int current = 0;
        		while (current < remainingSeqs) {
        			Iterator<DamiaItem> currInSeq = inseqs.get(current);
        			if (currInSeq.hasNext()) {
        				resultSequence.addItem(currInSeq.next());
        				current++;
        			}
        			else {
        				// this sequence is exhausted, don't increment current
        				inseqs.remove(current);
        				remainingSeqs--;
        			}
        		}
        	}
        	// add the merged sequence to the tuple
        	intup.addSequence(resultSequence);
        }
        
        return intup;
    }
    
    /**
     * Checks the operator's settings, binds the correlated
     * parameters on the source operator and opens it.
     * 
     * @throws DamiaException if the source operator, the input
     * variables or the output variable are not specified.
     * 
     */
    public void open() throws DamiaException {
    	
		// Every setting is checked before the source is bound or opened, so a misconfigured
		// operator never opens its source.
		if (inop == null) {
		    throw new DamiaException("CDHEN0060E.noinpop");
		}
		if (invar == null) {
			throw new DamiaException("CDHEN0100E.noinvar");
		}
		if (outvar == null) {
			throw new DamiaException("CDHEN0140E.nooutvar");
		}
        inop.bindIn(bindxprs);
		inop.open();
    }
}
