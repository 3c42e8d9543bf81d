/*
 * Stand-in for IBM SystemT (com.ibm.avatar), which no registry serves.
 * It holds only what Damia calls; see stubs/ in the README.
 */
package com.ibm.avatar.algebra.datamodel;

import java.util.Iterator;

/** Iterator over the tuples of a TupleList. */
public class TLIter {

	private final Iterator<Tuple> it;

	TLIter(Iterator<Tuple> it) {
		this.it = it;
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public Tuple next() {
		return it.next();
	}
}
