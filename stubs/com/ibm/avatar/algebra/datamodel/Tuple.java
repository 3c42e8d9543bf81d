/*
 * Stand-in for IBM SystemT (com.ibm.avatar), which no registry serves.
 * It holds only what Damia calls; see stubs/ in the README.
 */
package com.ibm.avatar.algebra.datamodel;

/** One row of values, laid out by a TupleSchema. */
public class Tuple {

	final Object[] values;

	Tuple(int size) {
		values = new Object[size];
	}
}
