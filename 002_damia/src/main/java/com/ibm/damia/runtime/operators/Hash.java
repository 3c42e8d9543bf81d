package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p> <code>hash()</code> DAMIA operator.
 * <p> Performs a classical hash join, where the build tuples are stored in the hash map and probe tuples pipeline through.
 * The hash key is a string combined from the values of the key sequences. Each probe tuple is joined with
 * all build tuples stored under the same key.
 * <p>
 */
public class Hash extends BaseOperator {
	private static final long serialVersionUID = -4615284106751848467L;
	
	/**
	 * Returns the copyright notice embedded in the class.
	 */
	final static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	private BaseOperator buildOp = null;
	private BaseOperator probeOp = null;
	private String[] probeSeqs = new String[0];
	private String[] buildSeqs = new String[0];
	private transient HashMap<String,List<DamiaTuple>> hashmap = null;
	private transient DamiaTuple probeTuple = null;
	private transient int buildCursor = 0;
	private transient List<DamiaTuple> buildBucket = null;
	private transient int currentBuildBucketSize = 0;

	/**
	 * Constructor for the Hash operator. This is nearly empty, since most initializations are done in <code>open</code>.
	 */
	public Hash() {
	}

	/**
	 * Sets the build input for the join.
	 */
	public void setBuildOp(BaseOperator in) {
		buildOp = in;
	}
	
	/**
	 * Sets the probe input for the join.
	 */
	public void setProbeOp(BaseOperator in) {
		probeOp = in;
	}
	
	/**
	 * Sets the key sequences of the build input.
	 */
	public void setBuildSeqs(String[] seq) {
		buildSeqs = seq;
	}

	/**
	 * Sets the key sequences of the probe input.
	 */
	public void setProbeSeqs(String[] seq) {
		probeSeqs = seq;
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

	/**
	 * The overriden open method for the operator to set up the plan. It opens the build operator
	 * and builds the has map.
	 *
	 * @throws DamiaException
	 */
	public void open() throws DamiaException {
		if(buildOp == null || probeOp == null) {
			throw new DamiaException("CDHEN0060E.noinpop");
		}
		if(buildSeqs == null || probeSeqs==null) {
			throw new DamiaException("CDHEN1210E.hash.nohashjkeys");
		}
		if(buildSeqs.length==0 || probeSeqs.length==0){
			throw new DamiaException("CDHEN1210E.hash.nohashjkeys");
		}

		// create a new hash table
		hashmap = new HashMap<String,List<DamiaTuple>>();

		// open the build operator
		buildOp.bindIn(bindxprs);
		buildOp.open();
		DamiaTuple intup = DamiaConstants.DAMIA_EOS;

		String hashKey = null;
		while((intup = buildOp.next()) != DamiaConstants.DAMIA_EOS) {
			//get the hashkey for this tuple value. Be aware of possible null values. (null means that the xml doc desn't attach to hash seqs
			hashKey = getHashKey(intup, buildSeqs);
			//Means that the xml doc doesn't attach Ok. to hash seqs
			if(hashKey == null){
				continue;
			}
			// hash key is just a string index in the hash map
			// iff hash key doesn't exists make a new slot for this key
			if(!hashmap.containsKey(hashKey)) {
				// there is no mapping yet
				hashmap.put(hashKey, new ArrayList<DamiaTuple>());
			}
			// append the new Tuple to the bucket of this key
			hashmap.get(hashKey).add(intup);
		}
		buildOp.close();
		
		// open the probe operator
		probeOp.bindIn(bindxprs);
		probeOp.open();
		
		buildCursor = 0;
		currentBuildBucketSize = 0;

	}

	/**
	 * The overriden next() operator that actually does all of the heavy lifting for the class. 
	 * This method does the real work of keeping track of the state of the build side and 
	 * joining it with the probe side. It keeps track of the current bucket being currently iterated
	 * for double matches e.g., ambiguities.
	 */
	public DamiaTuple next() throws DamiaException{
		DamiaTuple result = DamiaConstants.DAMIA_EOS;

		if((probeTuple == null) || (buildCursor >= currentBuildBucketSize)) {
			// either first time or a new tuple from the probe operator
			// probe the probe side and probe the hash table
			buildBucket = null;
			String hashKey = null;
			do {
				probeTuple = probeOp.next();
				if(probeTuple == DamiaConstants.DAMIA_EOS) {
					break;
				}
				hashKey = getHashKey(probeTuple, probeSeqs);
			} while(!hashmap.containsKey(hashKey));

			if(probeTuple != DamiaConstants.DAMIA_EOS) {
				// there is a new group to probe
				buildBucket = hashmap.get(hashKey);
				currentBuildBucketSize = buildBucket.size();
				buildCursor = 0; // update the buildcursor
			}
		}
		//merge the tuple (buildBucket[buildCursor],probeTuple) and return it
		if(buildBucket != null) { // the probe side produced a matched group 
			DamiaTuple buildTuple = buildBucket.get(buildCursor);
			result = buildTuple.clone();
			result.addAll(probeTuple);

			buildCursor++;
		}
		else {
			// the probe side is exhausted
			result = DamiaConstants.DAMIA_EOS;
		}
		
		return result;
	}

	/**
	 * <P> Method to deallocate the resources of the operator.
	 */
	public void close() {
		probeOp.close();
		buildCursor = 0;
		
		// close and reset the instance variables
		if(hashmap != null) hashmap.clear();
		hashmap = null;
		
		// close and reset the intermediate structures
		if(buildBucket != null) buildBucket.clear();
		buildBucket = null;
	}
}
