package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *	Implements hash-join logic.
 *    Tuples of the build operator are hashed on the build sequences and
 *    matched against the probe sequences of each probe tuple.
 */
public class Hash extends BaseOperator {
	/**
	 * Returns the copyright notice embedded in the class.
	 */
    static final String copyright(){return"\n\nLicensed Materials - Property of Acme\nPackage: com.ibm.damia\n"+ "(C) Copyright Acme Corp. 2007,2008. All Rights Reserved.\n"+ "US Government Users Restricted Rights - Use, duplication or\n" +"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n"; }

    private static final long serialVersionUID = 7698663855610246735L;

    /** build operator **/
    private BaseOperator buildOp = null;

    /** probe operator **/
    private BaseOperator probeOp = null;

    /** Join key sequences of the probe tuples **/
    private String[] probeSeqs = new String[0];

    /** Join key sequences of the build tuples **/
    private String[] buildSeqs = new String[0];

    /**
     * One map per key sequence, in buildSeqs order, from an item's string value to the numbers of
     * the build tuples holding that value in that sequence.
     */
    private transient List<HashMap<String, List<Integer>>> buildTable = null;

    /**
     * Build tuples by arrival number, starting at 1.
     */
    private transient HashMap<Integer, DamiaTuple> buildTupleTbl = null;

    private transient DamiaTuple probeTuple = null;

    /**
     * Number of tuples already emitted from the current bucket; the bucket is finished once it
     * reaches currentBuildBucketSize.
     */
    private transient int buildCursor = 0;

    private transient Set<Integer> buildBucket = null;

    private transient Iterator<Integer> currentBuildBucketItr = null;

    private transient int currentBuildBucketSize = 0;

    private transient Iterator<Integer> unMatchedBuildTuplesItr = null;

    /**
     * Set once the unmatched build tuples have been computed after the probe side ran out.
     */
    private transient boolean unMatchedTuplesInit = false;

    /** for left outer join **/
    private transient Set<Integer> matchedKeys = null;

    /**
     * Names used to build the empty probe-side tuple that is appended to unmatched build tuples in
     * a left outer join.
     */
    private Set<String> outputSequenceVarsForProbe = null;

    private transient DamiaTuple innerTuple = null;

    private boolean leftOuter = false;

    public void setOutputSequenceVarsForProbe(Set<String> seqNames){this.outputSequenceVarsForProbe = seqNames;}

    public void setLeftOuterJoin(boolean loj){this.leftOuter = loj;}

	/**
	 * Sets the build input for the join.
	 */
    public void setBuildOp(BaseOperator inop){this.buildOp = inop;}

	/**
	 * Sets the probe input for the join.
	 */
    public void setProbeOp(BaseOperator inop) {this.probeOp = inop;}

	/**
	 * Sets the key sequences of the build input.
	 */
    public void setBuildSeqs(String[] seq){this.buildSeqs = seq;}

	/**
	 * Sets the key sequences of the probe input.
	 */
    public void setProbeSeqs(String[] seq){this.probeSeqs = seq;}

    //return true if any of the given sequences of the tuple has no items
    private boolean hasEmptySeq(/*@ non_null @*/ DamiaTuple intup, /*@ non_null @*/ String[] inseq) {
        // True as soon as one named sequence has no items; with no names it stays false.
        boolean hasEmptySeq = false;
        DamiaSequence seq = null;
        // A named sequence missing from the tuple surfaces as a NullPointerException and is
        // reported as an internal error.
        try {
	        for (int i = 0; i < inseq.length; i++) {
	            seq = intup.getSequence(inseq[i]);
	            if (!seq.hasItems()) {
	                hasEmptySeq = true;
	                break;
	            }
	        }
        }catch(NullPointerException npe){ throw new DamiaInternalError(npe); }
        return (hasEmptySeq);
    }

	/**
	 * The overriden open method for the operator to set up the plan. It opens the build operator
	 * and builds the has map.
	 *
	 * @throws DamiaException
	 */
    @Override
    public void open() throws DamiaException {
        // Both inputs and non-empty key arrays are required. probeSeqs[i] is matched against
        // buildSeqs[i], so the arrays pair up by position.
        if (buildOp != null && probeOp != null) {
            if (buildSeqs != null && probeSeqs != null) {
                if (buildSeqs.length == 0 || probeSeqs.length == 0)
                    throw new DamiaException("CDHEN1210E.hash.nohashjkeys");
            } else
                throw new DamiaException("CDHEN1210E.hash.nohashjkeys");
        } else
            throw new DamiaException("CDHEN0060E.noinpop");

        //*******************************************//
        // Open the build operator
        //*******************************************//
        this.buildOp.bindIn(this.bindxprs);
        this.buildOp.open();

        //Initialize the buildtable
        this.buildTable = new ArrayList<HashMap<String, List<Integer>>>();
        for (int i = 0; i < buildSeqs.length; i++) {
            this.buildTable.add(new HashMap<String, List<Integer>>());
        }

        //Now read all the input tuples of the build operator and populate the buildTable
        /*@ non_null @*/ DamiaTuple intup = DamiaConstants.DAMIA_EOS;
        String hashKey = null;
        this.buildTupleTbl = new HashMap<Integer, DamiaTuple>();
        // Incremented before use, so the first build tuple gets number 1.
        Integer counter = new Integer(0);
        while ((intup = buildOp.next()) != DamiaConstants.DAMIA_EOS) {
            counter++;
            // A build tuple with an empty key sequence can never match. It is kept only for a left
            // outer join, where it is emitted later as unmatched.
            if (this.hasEmptySeq(intup, buildSeqs)) {
                if (leftOuter) {
                    buildTupleTbl.put(counter, intup);
                }
                continue; // skip hashing the build tuple since it has an empty key sequence
            } else {
                buildTupleTbl.put(counter, intup);
            }

            //**** Now process each sequence and add the items to the hashtable ****//
            Iterator<HashMap<String, List<Integer>>> buildTblItr = this.buildTable.iterator();
            for (int i = 0; i < this.buildSeqs.length; i++) {
                //HashMap for the current sequence
                HashMap<String, List<Integer>> currBuildSeqMap = buildTblItr.next();
                Iterator<DamiaItem> seqItr = intup.getSequence(this.buildSeqs[i]).iterator();
                DamiaItem item = null;
                // Every item is indexed, so a multi-item key sequence matches a probe tuple that
                // shares any one of its values.
                while (seqItr.hasNext()) {
                    item = seqItr.next();
                    // Keys compare by string value on both the build and probe side.
                    hashKey = item.getStringValue();
                    if (!currBuildSeqMap.containsKey(hashKey)) {
                        currBuildSeqMap.put(hashKey, new ArrayList<Integer>());
                    }
                    currBuildSeqMap.get(hashKey).add(counter);
                }
            }
        }

        // The build input is fully consumed and closed before the probe input is opened.
        buildOp.close();

        //*******************************************//
        // Open the probe operator
        //*******************************************//
        this.probeOp.bindIn(this.bindxprs);
        this.probeOp.open();
        this.buildCursor = 0;

        //for left outer join
        if (leftOuter) {
            this.innerTuple = new DamiaTuple(this.outputSequenceVarsForProbe);
            this.matchedKeys = new HashSet<Integer>();
        }
    }

    //Return the keys of the tuples from the buildTable that match a given probeTuple
    private Set<Integer> getMatchedTuples(/*@ non_null @*/ DamiaTuple intup, /*@ non_null @*/ String[] inseq) throws DamiaException {
        Set<Integer> matchedTuples = new HashSet<Integer>();
        //Probe hashKeys
        String hashKey = null;

        // Within one sequence, matches of all items are unioned; across sequences they are
        // intersected. Example: build tuple 1 has a={x}, b={y}; a probe with a={x,z}, b={w} gives
        // {1} for a, {} for b, so no match.
        Iterator<HashMap<String, List<Integer>>> buildTblItr = this.buildTable.iterator();
        //Keys of the tuples in each buildtable.
        Set<Integer> matchedTuplesPerBuildSeq = new HashSet<Integer>();
        for (int i = 0; i < inseq.length; i++) {
            //The build hashtable for the current sequence as there can be multiple build sequences.
            /*@ non_null @*/ HashMap<String, List<Integer>> currBuildSeqMap = buildTblItr.next();
            //Reset the matched tuples for the current sequence
            matchedTuplesPerBuildSeq.clear();
            Iterator<DamiaItem> seqItr = intup.getSequence(inseq[i]).iterator();
            DamiaItem item = null;
            while (seqItr.hasNext()) {
                item = seqItr.next();
                hashKey = item.getStringValue();
                if (currBuildSeqMap.containsKey(hashKey)) {
                    matchedTuplesPerBuildSeq.addAll(currBuildSeqMap.get(hashKey));
                }
            }
            if (i == 0) {
                matchedTuples.addAll(matchedTuplesPerBuildSeq);
            }
            else
                matchedTuples.retainAll(matchedTuplesPerBuildSeq);
        }

        return matchedTuples;
    }

	/**
	 * The overriden next() operator that actually does all of the heavy lifting for the class. 
	 * This method does the real work of keeping track of the state of the build side and 
	 * joining it with the probe side. It keeps track of the current bucket being currently iterated
	 * for double matches e.g., ambiguities.
	 */
    @Override
    public DamiaTuple next() throws DamiaException {
        /*@ non_null @*/ DamiaTuple result = DamiaConstants.DAMIA_EOS;

        //Check whether the current bucket has been finished.
        if (this.probeTuple == null || this.buildCursor >= currentBuildBucketSize) {
            //if the bucket has been reset before or this is the first time
            this.currentBuildBucketItr = null;
            // Skips probe tuples with an empty key or no match. When the probe side runs out,
            // currentBuildBucketItr stays null.
            while ((this.probeTuple = probeOp.next()) != DamiaConstants.DAMIA_EOS) {
                if (this.hasEmptySeq(this.probeTuple, this.probeSeqs)) {
                    continue; // skip the probe tuple since it has an empty key sequence
                }
                //Over here, we are going to retrieve Set containing build tuple keys from the
                //buildTable that match this.probeTuple
                this.buildBucket = getMatchedTuples(this.probeTuple, this.probeSeqs);
                //If there are some matching build tuples, then exit the while
                if (!this.buildBucket.isEmpty()) {
                    this.currentBuildBucketItr = buildBucket.iterator();
                    this.currentBuildBucketSize = this.buildBucket.size();
                    this.buildCursor = 0;
                    // for left outer join, we need to keep track of the matched tuples
                    if (leftOuter) {
                        // Matched build tuples are excluded from the unmatched output at the end.
                        matchedKeys.addAll(this.buildBucket);
                    }
                    break;
                }
            }
        }

        if (currentBuildBucketItr != null) {
            //Read the currentBuildTuple from the buildTupleTbl
            /*@ non_null @*/ DamiaTuple buildTuple = this.buildTupleTbl.get(currentBuildBucketItr.next());
            // The stored build tuple is cloned before the probe sequences are added, because the
            // same build tuple may be joined with several probe tuples.
            result = buildTuple.clone();
            result.addAll(this.probeTuple);
            this.buildCursor++;
        } else if (leftOuter) {
            // Reached only after the probe side is exhausted; emits the remaining build tuples one
            // per call.
            result = this.getUnMatchedBuildTuple();
        } else {
            result = DamiaConstants.DAMIA_EOS;
        }
        return result;
    }

    //get unmatched build tuple, need to call after probe is exhausted
    //@require this.leftOuter
    private DamiaTuple getUnMatchedBuildTuple() {
        DamiaTuple result = DamiaConstants.DAMIA_EOS;
        // The unmatched set is computed once, on the first call after the probe side ends.
        if (!this.unMatchedTuplesInit) {
            // Removing from the key set view also drops the matched tuples from buildTupleTbl;
            // they are not read again once the probe side is exhausted.
            Set<Integer> unmatchedHashKeys = buildTupleTbl.keySet();
            unmatchedHashKeys.removeAll(this.matchedKeys);
            if (!unmatchedHashKeys.isEmpty()) {
                this.unMatchedBuildTuplesItr = unmatchedHashKeys.iterator();
            }
            this.unMatchedTuplesInit = true;
        }
        if (this.unMatchedBuildTuplesItr != null && this.unMatchedBuildTuplesItr.hasNext()) {
            result = this.buildTupleTbl.get(this.unMatchedBuildTuplesItr.next()).clone();
            // Pads the build tuple with the empty probe-side sequences.
            result.addAll(this.innerTuple);
        }
        return result;
    }

	/**
	 * <P> Method to deallocate the resources of the operator.
	 */
    @Override
    public void close() {
        // Only the probe input is closed here; the build input was already closed in open.
        this.probeOp.close();
        this.buildCursor = 0;
        this.currentBuildBucketSize = 0;
        if (this.buildBucket != null) {
            this.buildBucket.clear();
            this.buildBucket = null;
        }
        this.currentBuildBucketItr = null;
        if (this.buildTable != null) {
            Iterator<HashMap<String, List<Integer>>> buildTblItr = this.buildTable.iterator();
            while (buildTblItr.hasNext()) {
                buildTblItr.next().clear();
            }
            this.buildTable.clear();
            this.buildTable = null;
        }
        if (this.buildTupleTbl != null) {
            this.buildTupleTbl.clear();
            this.buildTupleTbl = null;
        }

        if (this.leftOuter) {
            this.unMatchedBuildTuplesItr = null;
            this.unMatchedTuplesInit = false;
            if (this.matchedKeys != null) {
                this.matchedKeys.clear();
                this.matchedKeys = null;
            }
            this.innerTuple = null;
        }
    }

    @Override
    public void destroy() {
        // call on children
        if (this.probeOp != null) this.probeOp.destroy();
        if (this.buildOp != null) this.buildOp.destroy();
    }

	private transient HashMap<String,List<DamiaTuple>> hashmap = null;

	/**
	 * Constructor for the Hash operator. This is nearly empty, since most initializations are done in <code>open</code>.
	 */
	public Hash() {
	}

	/**
	 * Calculates the key for this tuple, or null if a key sequence is empty.
	 */
	private String getHashKey(DamiaTuple intup, String[] inseq) throws DamiaException {
		String hashKey = "";
		DamiaSequence seq = null;
		DamiaItem item = null;
		
		String seqVal="";

		// iterate though all of the sequences. Create the key from the combination of all keys.
		// the length of each value is appended to avoid equal keys from different values
		for(int i=buildSeqs.length-1; i>=0; i--) {
		seq = intup.getSequence(inseq[i]);
		try{
			if(seq.numItems() != 1) {
				if(seq.numItems() != 0){
					throw new DamiaException("CDHEN1610E.xml.atomicisnot");
				}
				return null;
			}
			item = seq.getItem(0);
			seqVal = item.getSerializedValue();
		}
		catch(NullPointerException npe){
			throw new DamiaInternalError(npe);
		}
			hashKey = hashKey.concat(seqVal+seqVal.length()); 
		}
		
		return hashKey;
	}
}
