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

/** 
 * 
 * A <code>BaseOperator</code> implementing caching of
 * the output of any Operator. The source operator for
 * this operator is inop.  
 * 
 */
public class Temp extends BaseOperator {
    private static final long serialVersionUID = -8676747014045987643L;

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
     * Cache of tuples. This is used for holding the
     * values returned from the source operator.
     */
    private transient ArrayList<DamiaTuple> tupleArray;
    
    
    /**
     * Used to indicate the first time  
     * open is called.
     */
    private transient boolean firstTime = true;
    
    /**
     * Index indicating the current tuple position
     */
    private transient int currTuple;
    
    /**
     * A map of the correlated parameters and the
     * DamiaSequences they are bound to
     */
    private Map<String, DamiaSequence> bindInParams;
    
    /** 
     * Assigns the source operator to inop.
     * @param inop - The source BaseOperator
     *   for this op.
     */
    public void setInop(BaseOperator inop) {
        this.inop = inop;
    }
    
    /**
     * Bind the correlated parameters to the dama sequences in the map
     * 
     * @param bindInParams - The map of parameters to dama sequences
     * 
     */    
    public void bindIn(Map<String, DamiaSequence> bindInParams) throws DamiaException {
        // A null map is ignored, and the earlier bindings and cached tuples stay in use.
        if ( bindInParams == null )
            return;
        
        //Check to see if we need to recompute values coming out of this temp.
        if ( this.bindInParams != null && this.bindInParams.size() == bindInParams.size() ) {
            boolean issame = true;
            for ( Iterator<Map.Entry<String, DamiaSequence>> itr = bindInParams.entrySet().iterator();itr.hasNext();  ) {
                Map.Entry<String, DamiaSequence> bindEntry = itr.next();
                String name = bindEntry.getKey();
                DamiaSequence bindseq = bindEntry.getValue();
                DamiaSequence oldseq = this.bindInParams.get(name);
                // A name that is not in the old map means the bindings differ.
                if ( oldseq == null ) { 
                    issame = false;
                    break;
                }
                if ( oldseq.numItems() != bindseq.numItems() ) {
                    issame = false;
                    break;
                }
                //Sequences are same length.  Compare the values of the 
                //dama items in the sequence.
                int nItems = bindseq.numItems();
                for (int i = 0; i < nItems; i++) {
                    DamiaItem item1 = bindseq.getItem(i);
                    DamiaItem item2 = oldseq.getItem(i);
                    // The comparison ignores the item types and
                    // compares the string values only.
                    String val1 = item1.getStringValue();
                    String val2 = item2.getStringValue();
                    
                    if ( !val1.equals(val2) ) {
                        issame = false;
                        // This break leaves only the item loop. Later entries are still checked,
                        // but issame cannot become true again.
                        break;
                    }
                }   
            }
            if ( issame )
                return;  
        }

        // The map is kept by reference, so later comparisons read its contents at that time.
        this.bindInParams = bindInParams;
        // This forces the next open() to re-run inop and rebuild the cache with the new bindings.
        firstTime = true;        
    }
    
    /**
     * Close the operator.
     */
    public void close() {
       // close only rewinds. The cache is kept, and inop was already closed after it was filled.
       currTuple = 0;
    }
    
    public void destroy()
    {
    	if (inop != null)
    		inop.destroy();
    }
    
    /**
     * Returns the next tuple from the caching operator.
     * 
     * @return - The next <code>DamiaTuple</code> from the
     * operator or <code>DamiaConstants.DAMIA_EOS</code>
     * if there are no more tuples.
     * 
     * @throws DamiaException - If an error is encountered 
     * during the processing of the function.
     */
    public DamiaTuple next() throws DamiaException {
        DamiaTuple tuple = DamiaConstants.DAMIA_EOS;
        // tupleArray is null until the first open(), so next() must not be called before then.
        if ( currTuple < tupleArray.size() ) {
            tuple = tupleArray.get(currTuple);
            currTuple++;
        }

        return tuple;
    }
    
    /**
     * Opens the source operator inop
     * and creates the arraylist.
     * @throws DamiaException If there is an error 
     * processing the function.
     */
    public void open() throws DamiaException {
        // After the first successful fill, open() just replays the cache and does not touch inop.
        if ( !firstTime ) {
           currTuple = 0;
        } else {
            if ( inop == null )
                throw new DamiaException("CDHEN0060E.noinpop");
            
            if ( tupleArray != null )
                tupleArray = null;
            
            tupleArray = new ArrayList<DamiaTuple>();
            currTuple = 0;
            
            // The source is bound with the parameters stored by bindIn, not with bindxprs.
            inop.bindIn(bindInParams);
            inop.open();
            
            DamiaTuple intup = null;
            while ( (intup = inop.next()) != DamiaConstants.DAMIA_EOS) {
                DamiaTuple copyTuple = null;
                boolean first = true;
                //Create a copy of the tuple.
                for (DamiaSequence seq:intup) {
                    if ( first ) {
                        copyTuple = new DamiaTuple(seq);
                        first = false;
                    } else {
                        copyTuple.addSequence(seq);
                    }
                }
                
                tupleArray.add(copyTuple);
            }
            
            //The input op has been exhausted.  Close it.
            inop.close();
            
            // This is set only after a full drain. If inop throws, firstTime stays true and the
            // next open() retries from scratch.
            firstTime = false;
        }   
    }

    /**
     * Use to return a serialized preview.
     * @param inseq the DamiaSequence to be previewed
     * @param numEntries the number of entries to preview
     * @return the serialized preview
     * @throws DamiaException
     */
    public String serialize(String[] inseq, int numEntries) throws DamiaException {
        // This fills the cache on first use. It reads tupleArray directly, so currTuple is neither
        // used nor moved.
        if (firstTime)
            open();
        
        return Serialize.getSerializedPreview(inseq, numEntries, tupleArray);
    }

    /**
     * Use to return a full Damia feed serialization.
     * @param inseq the DamiaSequence to be previewed
     * @param numEntries the number of entries to preview
     * @param nsDecls the namespace declarations map
     * @return the full feed serialization
     * @throws DamiaException
     */
    public String feedSerialize(String[] inseq, int numEntries, Map<String, String> nsDecls) throws DamiaException {
        if (firstTime)
            open();
        
        return Serialize.getFeedSerializedPreview(inseq, numEntries, tupleArray, nsDecls);
    }

    public Temp(){}

    public String feedSerialize(final String[] inseq, final int numEntries)
            throws DamiaException
    {
        if(this.firstTime){
            this.open();
        }

        return Serialize.getFeedSerializedPreview(inseq, numEntries, this.tupleArray);
    }
}
