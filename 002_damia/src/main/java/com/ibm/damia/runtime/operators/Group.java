package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * <p> <code>group()</code> DAMIA operator. 
 * <p> The group operator groups the data by specified sequences. </p> 
*/
public class Group extends BaseOperator {
	private static final long serialVersionUID = -7944295986067078399L;
	
	/**
	 * Returns the copyright notice embedded in the class.
	 */
	final static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	private BaseOperator inop = null;
	private String[] groupSeqs = new String[0];
	private String[] nestSeqs = new String[0];
	private transient HashMap<String,DamiaTuple> groups = null;
	private transient Set<String> groupKeys=null;
	private transient Iterator<String> groupKeysIt = null;
	private transient boolean justOpened = true;
	//Group's default is to emit nothing on empty input
	//Setting this to true will make group emit an empty group on empty input
	private boolean emptyOnEmpty = false;

	/**
	 * Constructor for the Group operator. This is nearly empty, since most initializations are done in <code>open</code>.
	 */
	public Group() {
	}

	/**
	 * Sets the input for the group.
	 *
	 * @param in the inner operator to be used for group.
	 */
	public void setInop(BaseOperator in) {
		inop = in;
	}

	/**
	 * Sets the fully qualified group sequences names that this group must 'walk through'. 
	 * Group will create a distinct group for each distinct value combination of specified sequences.
	 * All the others will be members of this group.
     * An empty array of sequeneces is a valid argument as long as nestSeqs is not empty;
     * group will then create one group for all the data.
	 * 
	 * @param groupSeq fully qualified group sequence name.
	 */
	public void setGroupSeqs(String[] groupSeq) {
		groupSeqs = groupSeq;
	}

	/**
	 * Sets the fully qualified (including the structural variable) nest sequences names that will be nested in each subtuple
	 * of the group.
     * An empty array of sequeneces is a valid argument as long as groupSeqs is not empty;
     * the groups then hold only the group sequences.
	 * 
	 * @param nestSeq fully qualified nest sequence name.
	 */
	public void setNestSeqs(String[] nestSeq) {
		nestSeqs = nestSeq;
	}
	
	public void setEmptyOnEmpty(boolean eoe){
		emptyOnEmpty = eoe;
	}
	
	/**
	 * The overriden open method for the operator to set up the plan. It opens the inner operator
	 * and iterates over the result. 
	 * 
	 * @throws DamiaException
	 */
	public void open() throws DamiaException {
		
		justOpened = true;

		if(inop == null) {
			throw new DamiaException("CDHEN0060E.noinpop");
		}

		if(groupSeqs == null || nestSeqs == null) {
			throw new DamiaException("CDHEN1120E.group.groupnestseqsnull");
		}

		if(groupSeqs.length == 0 && nestSeqs.length == 0) {
			throw new DamiaException("CDHEN1130E.group.emptygroupnestseqs");
		}

		inop.bindIn(bindxprs);
		// Open the input operator
		groups = new HashMap<String,DamiaTuple>();
		inop.open();

		DamiaTuple intup = DamiaConstants.DAMIA_EOS;
		while((intup = inop.next()) != DamiaConstants.DAMIA_EOS) {
			// get the group name by concatenating the values of the groupseqs
			String groupKey = new String("");
			for(int i=0; i<groupSeqs.length; i++) {
				String inSeqName = groupSeqs[i];
				DamiaSequence inSeq = intup.getSequence(inSeqName);
				try {
					if(inSeq.numItems() > 1) {
						throw new DamiaException("CDHEN1110E.group.toomanyitems", new String[]{inSeqName});
					}
				}
				//The group seq does not exist
				catch (NullPointerException npe) {
					throw new DamiaInternalError(npe);
				}
				String inSeqVal=null;
				if(inSeq.numItems() == 0){
					inSeqVal ="DAMIA:NULL";
				}
				else {
					DamiaItem item = inSeq.getItem(0);
					inSeqVal = item.getSerializedValue();
				}
				//add also the length of the string value into account, to avoid
				//random generation of equal keys by concat operation
				//example: 12 + 2 = 1 + 22;	  12 + 10 = 1 + 210
				groupKey = groupKey.concat(""+inSeqVal+ inSeqVal.length());
			}
			// put/update the value for the current tuple in the tuplesGroups
			// the group tuple is the combination of the groupSeqs seqeunces and nestSeqs sequences
			if(groups.containsKey(groupKey)) {
				boolean init=true;
			}
			else {
				boolean init=false;
				// The group key was not found, we have a new unexplored group
				DamiaTuple groupTuple = new DamiaTuple();
				// add groupSeqs in the tuple. (merge values?)
				for(int i=0; i<groupSeqs.length; i++) {
					String groupSeqName = groupSeqs[i];
					DamiaSequence groupSeq = new DamiaSequence(groupSeqName);
					groupSeq.sequenceMerge(intup.getSequence(groupSeqName));
					groupTuple.addSequence(groupSeq);
				}
				groups.put(groupKey,groupTuple);
			}
			// group is already available
			for(int i=0; i<nestSeqs.length; i++) {
				String inSeqName = nestSeqs[i];
				DamiaSequence inSeq = intup.getSequence(inSeqName);
				// nest the sequence into the corresponding group
				DamiaTuple groupTuple = groups.get(groupKey);
				if(groupTuple.hasSequence(inSeqName)) {
					DamiaSequence nestSeq = groupTuple.getSequence(inSeqName);
					nestSeq.sequenceMerge(inSeq);
				} else {
					DamiaSequence nestSeq = new DamiaSequence(inSeqName);
					try{
						nestSeq.sequenceMerge(inSeq);
					}
					catch(NullPointerException npe){
						throw new DamiaInternalError(npe);
					}
					groupTuple.addSequence(nestSeq);
				}
			} 
		}
		// from now on we may access the groups as next
		groupKeys = groups.keySet();
		groupKeysIt = groupKeys.iterator();
	}

	/**
	 * The overridden next() operator that actually does all of the heavy lifting for the class. 
	 * This method does the real work of keeping track of the state of the opened source and group
	 * by the tuples returned.
	 */
	public DamiaTuple next() throws DamiaException{
		String inSeqName=null;
		DamiaTuple result = null;
		String nextGroupKey = null;
		
	  if(justOpened){ //Means that we are on the first call
		  if(groups.isEmpty() && emptyOnEmpty){
			  //Means that a tuple with empty group and nest sequences
			  //must be constructed
			  result = new DamiaTuple();
			  for(int i=0; i<groupSeqs.length; i++) {
					inSeqName = groupSeqs[i];
					result.addSequence(new DamiaSequence(inSeqName));
				}
			  for(int i=0; i<nestSeqs.length; i++) {
					inSeqName = nestSeqs[i];
					result.addSequence(new DamiaSequence(inSeqName));
				}
			  justOpened = false;
			  return result;	 
		  }
	  }
	  
	  if(groupKeysIt.hasNext()){
			nextGroupKey = groupKeysIt.next();
			result = groups.get(nextGroupKey);
	  }
	  else{
		  result = DamiaConstants.DAMIA_EOS;
	  }
	  justOpened = false;
	  return result;
	}

	/**
	 * <P> Method to deallocate the resources of the operator.
	 */
	public void close() {
		//close the input operator
		inop.close();
		groups.clear();
		groupKeys.clear();
	}
}
