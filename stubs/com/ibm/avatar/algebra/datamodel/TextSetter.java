/*
 * Stand-in for IBM SystemT (com.ibm.avatar), which no registry serves.
 * It holds only what Damia calls; see stubs/ in the README.
 */
package com.ibm.avatar.algebra.datamodel;

/** Sets the value of one text field of tuples. */
public class TextSetter {

	private final int ix;

	TextSetter(int ix) {
		this.ix = ix;
	}

	public void setVal(Tuple t, String text) {
		t.values[ix] = text;
	}
}
