/*
 * Stand-in for IBM SystemT (com.ibm.avatar), which no registry serves.
 * It holds only what Damia calls; see stubs/ in the README.
 */
package com.ibm.avatar.algebra.datamodel;

/** A region [begin, end) of a document's text. */
public class Span {

	private final String docText;
	private final int begin;
	private final int end;

	public Span(String docText, int begin, int end) {
		this.docText = docText;
		this.begin = begin;
		this.end = end;
	}

	/** Spans of this stand-in always lie over the original document, so none is derived. */
	public boolean getIsDerived() {
		return false;
	}

	/** Map a derived span back onto the original document: here the span itself. */
	public static Span makeRemappedSpan(Span span) {
		return span;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	public String getText() {
		return docText.substring(begin, end);
	}
}
