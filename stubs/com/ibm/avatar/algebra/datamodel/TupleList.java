/*
 * Stand-in for IBM SystemT (com.ibm.avatar), which no registry serves.
 * It holds only what Damia calls; see stubs/ in the README.
 */
package com.ibm.avatar.algebra.datamodel;

import java.util.ArrayList;

/** An ordered list of tuples. */
public class TupleList {

	private final ArrayList<Tuple> tuples = new ArrayList<Tuple>();

	public void add(Tuple t) {
		tuples.add(t);
	}

	public TLIter iterator() {
		return new TLIter(tuples.iterator());
	}
}
