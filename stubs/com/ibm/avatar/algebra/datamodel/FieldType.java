/*
 * Stand-in for IBM SystemT (com.ibm.avatar), which no registry serves.
 * It holds only what Damia calls; see stubs/ in the README.
 */
package com.ibm.avatar.algebra.datamodel;

/** The type of a tuple field: a span over the document text, or plain text. */
public class FieldType {

	public static final FieldType SPAN_TYPE = new FieldType("Span", true);
	public static final FieldType TEXT_TYPE = new FieldType("Text", false);

	private final String name;
	private final boolean isSpan;

	private FieldType(String name, boolean isSpan) {
		this.name = name;
		this.isSpan = isSpan;
	}

	public boolean getIsSpan() {
		return isSpan;
	}

	public String toString() {
		return name;
	}
}
