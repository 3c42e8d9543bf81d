/*
 * Wraps a tuple so that it can be sorted on several keys. Key i is the string value of the first
 * item in the sequence named by the i-th entry of the name list.
 */
package com.ibm.damia.util;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.List;

/**
 * SortItem implementation that generates a sort value from the
 * first item from each sequence in a tuple
 * 
 */
public class DamiaTupleSortItem extends SortItem {
	private DamiaTuple tuple;
	private List<String> seqNames;
	
	public DamiaTupleSortItem(List<String> sequencenames, DamiaTuple tup) {
		// A null name list passes a count of 0 to the base class.
		super( sequencenames == null ? 0 : sequencenames.size() );
		this.tuple = tup;
		
		this.seqNames = sequencenames;		
	}

	public DamiaTuple getDamiaTuple() {
		return tuple;
	}

	@Override
	protected String getSortValueHelper(int i) {
		String result = null;
		
		// A missing or empty sequence yields null for that key. A read failure is rethrown as
		// InvalidSortValueException.
		if( tuple.hasSequence(seqNames.get(i)) ) {
			DamiaSequence sequence = tuple.getSequence(seqNames.get(i));
			if( sequence.numItems() > 0 ) {
				try {
					result = sequence.getItem(0).getStringValue();
				} catch (DamiaException de) {
					throw new InvalidSortValueException(de.getMessage(), de);
				}
			}		
		}

		return result;
	}
	
	
}
