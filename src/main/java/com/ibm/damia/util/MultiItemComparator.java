package com.ibm.damia.util;

import java.util.Comparator;

/**
 * Comparator that compares items via a sequence of sort items.
 * 
 */
public class MultiItemComparator implements Comparator<SortItem> {
	static final String copyright(){ 
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; 
	}
	
	
	private MixedTypeComparator sComparator;
	private boolean[] ascending;
	
	/**
	 * Create a multi-item comparator
	 * @param direction array of Strings with values "A" for Ascending and "D" for Descending, each corresponding to
	 * the value set that will be compared.
	 */
	public MultiItemComparator(String[] direction) {
		// Anything other than "A" (in any case), null included, means descending. direction must
		// not be null.
		ascending = new boolean[direction.length];
		for (int i=0; i<direction.length; i++) {
			String s = direction[i];
			if ("A".equalsIgnoreCase(s)) {
				ascending[i] = true;
			} else {
				ascending[i] = false;
			}
		}
		sComparator = new MixedTypeComparator();
	}

	/**
	 * Determine whether two MultiItemComparators are the same, barring different sort values that might
	 * be assigned to the different sort objects they look at when assigned.
	 * 
	 * @param obj  MultiItemComparator to compare against
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof MultiItemComparator))
			return false;
	    MultiItemComparator comp = (MultiItemComparator)obj;
	    if (this.ascending.length != comp.ascending.length)
	    	return false;
		// TODO: more detailed comparison
		// For now, just check the number of sort items
		return true;
	}
	
	/**
	 * Implement the compare method of the Comparator interface
	 */
	public int compare(SortItem o1, SortItem o2) {
		// Keys are compared in order and the first non-zero result decides. A tie on every key
		// gives 0.
		for (int i=0; i<ascending.length; i++) {
			int n = compareSingleKey(o1, o2, i);
			if (n != 0) {
				return n;
			}
		}
		return 0;
	}
	
	public int compareSingleKey(SortItem o1, SortItem o2, int i) {
		// Extract values from each of the objects
		Object s1 = o1.getSortValue(i);
		Object s2 = o2.getSortValue(i);
		int n = sComparator.compare(s1, s2);
		if (ascending[i]) {
			return n;
		}
		// Negating the result for a descending key also puts missing values last for that key.
		return -n;
	}
	
}
