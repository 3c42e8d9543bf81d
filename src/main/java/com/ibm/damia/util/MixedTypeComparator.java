package com.ibm.damia.util;

import java.util.Comparator;

/**
 * Comparator for the sort values of {@link SortItem#autoTypeConversion(String)}:
 * a missing or empty value sorts first, then numbers (compared as numbers),
 * then text (compared as text).
 */
public class MixedTypeComparator implements Comparator<Object> {
	static final String copyright(){ 
		return com.ibm.damia.Copyright.IBM_COPYRIGHT; 
	}

	public int compare(Object o1, Object o2) {
		int r1 = rank(o1);
		int r2 = rank(o2);
		if (r1 != r2) {
			// Ranks run from 0 to 2, so the difference cannot overflow.
			return r1 - r2;
		}
		if (r1 == 1) {
			return ((Double) o1).compareTo((Double) o2);
		}
		if (r1 == 2) {
			// Text is compared case-sensitively by UTF-16 code unit.
			return o1.toString().compareTo(o2.toString());
		}
		return 0;
	}

	/**
	 * @return 0 for a missing or empty value, 1 for a number, 2 for text
	 */
	private static int rank(Object o) {
		// The empty string counts as missing. Only Double counts as a number; any other type,
		// Integer included, ranks as text.
		if (o == null || o.toString().length() == 0) {
			return 0;
		}
		return (o instanceof Double) ? 1 : 2;
	}
}
