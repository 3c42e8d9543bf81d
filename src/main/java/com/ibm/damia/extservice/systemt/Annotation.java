/*
 * Wraps one SystemT result tuple, with its schema and annotator name, as an annotation that can be
 * grouped and rendered as XML. The constructor builds a group key from the annotator name and
 * every non-reference span field, and keeps the reference span apart. Annotations that share a key
 * can pass their reference spans to the first one through addReferenceSpan.
 * getAnnotationXMLElement then writes the tuple's fields and those extra references as child
 * elements.
 */
package com.ibm.damia.extservice.systemt;

import com.ibm.avatar.algebra.datamodel.FieldType;
import com.ibm.avatar.algebra.datamodel.Span;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleSchema;
import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.util.DomUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Annotation {

	final static private String REFERENCE_ATTRIBUTE_NAME = "reference";

	private final static String POSITION_ANNOTATION_ATTR_TAG = "position";
	private final static String LENGTH_ANNOTATION_ATTR_TAG = "length";

	// debugging info
	private static final boolean showOffsets = true;
	private static final String GRP_KEY_SEPR = ":";

	Tuple tuple = null;
	TupleSchema tupleSchema = null;
	String annotatorName = null;
	private String annotationGrpKey;
	Span referenceSpan = null;
	ArrayList<Span> otherReferenceSpans = null;

	/* DOM cached objects */
	Element currentAntElmNode = null;

	/**
	 * init runs at once, so the group key and reference span are fixed when the object is built;
	 * any non-span column fails here.
	 */
	Annotation(Tuple tuple, TupleSchema ts, String antrName) {
		this.tuple = tuple;
		this.tupleSchema = ts;
		this.annotatorName = antrName;

		init();

	}

	/**
	 * Example: annotator "Person" with fields first="John" and reference=span gives key
	 * "Person:first:John". Leaving the reference field out lets annotations that differ only in
	 * where they occur share a key.
	 */
	private void init() {

		StringBuilder grpKeyBldr = new StringBuilder(annotatorName);
		int tupleWidth = tupleSchema.size();
		for (int col = 0; col < tupleWidth; col++) {

			Object colVal = tupleSchema.getCol(tuple, col);
			FieldType type = tupleSchema.getFieldTypeByIx(col);
			Span span = null;
			if (type.getIsSpan()) {
				span = (Span) colVal;
			} else {
				Exception de = new Exception(
						"Unexpected Annotation Field Type: "
								+ type.toString());
				throw new DamiaInternalError(de);
			}

			String fldName = tupleSchema.getFieldNameByIx(col);
			if (fldName.equals(REFERENCE_ATTRIBUTE_NAME)) {
				referenceSpan = span;
			} else {
				// use the field name and the span value for building the group
				// key
				grpKeyBldr.append(GRP_KEY_SEPR);
				grpKeyBldr.append(fldName);
				grpKeyBldr.append(GRP_KEY_SEPR);
				grpKeyBldr.append(span.getText());
			}

		}
		this.annotationGrpKey = grpKeyBldr.toString();

	}

	/**
	 * The list is created lazily, so null means no extra references; these spans are written after
	 * the tuple's own fields.
	 */
	void addReferenceSpan(Span span) {
		if (this.otherReferenceSpans == null) {
			otherReferenceSpans = new ArrayList<Span>();
		}
		otherReferenceSpans.add(span);
	}

	Span getReferenceSpan() {
		return this.referenceSpan;
	}

	String getAnnotatonGrpKey() {
		return this.annotationGrpKey;
	}

	/**
	 * Builds a new element on each call, in schema column order, using the same span-only check as
	 * init.
	 */
	Element getAnnotationXMLElement() {

		Element antElmNode = createAnnotationElmNode(annotatorName);
		int tupleWidth = tupleSchema.size();

		for (int col = 0; col < tupleWidth; col++) {

			Object colVal = tupleSchema.getCol(tuple, col);
			FieldType type = tupleSchema.getFieldTypeByIx(col);
			Span span = null;
			if (type.getIsSpan()) {
				span = (Span) colVal;
			} else {
				Exception de = new Exception(
						"Unexpected Annotation Field Type: "
								+ type.toString());
				throw new DamiaInternalError(de);
			}

			String fldName = tupleSchema.getFieldNameByIx(col);
			addFieldElmNode(fldName, span, antElmNode);

		}

		if (otherReferenceSpans != null) {
			for (Span span : otherReferenceSpans) {
				addFieldElmNode(REFERENCE_ATTRIBUTE_NAME, span, antElmNode);
			}
		}

		return antElmNode;
	}

	private void addFieldElmNode(String name, Span span, Element antNode) {

		boolean isReferenceFld = false;
		if (name.equals(REFERENCE_ATTRIBUTE_NAME)) {
			// For derived spans, offsets and text come from the span that makeRemappedSpan
			// returns.
			span = span.getIsDerived() ? Span.makeRemappedSpan(span) : span;
			isReferenceFld = true;
		}

		int begin = span.getBegin();
		int end = span.getEnd();
		// Example: begin 10, end 15 gives position "10" and length "5" on a reference element.
		int length = end - begin;

		// Zero-length non-reference fields are skipped; a zero-length reference throws instead.
		if (length != 0) {

			Document doc = antNode.getOwnerDocument();
			String fldName = "mhub:" + name;
			Element fieldElmNode = doc.createElementNS(
					DamiaConstants.CONSTRUCT_NS_URI, fldName);

			fieldElmNode.setTextContent(span.getText());

			// set other attributes
			if (isReferenceFld) {
				fieldElmNode.setAttribute(POSITION_ANNOTATION_ATTR_TAG,
						Integer.toString(begin));

				fieldElmNode.setAttribute(LENGTH_ANNOTATION_ATTR_TAG,
						Integer.toString(length));
			}

			antNode.appendChild(fieldElmNode);
		} else if (isReferenceFld) {
			Exception e = new Exception(
					"Reference Attribute can not have zero length span");
			throw new DamiaInternalError(e);
		}
	}

	/**
	 * Names the element "mhub:" plus the annotator name, in the construct namespace.
	 */
	private Element createAnnotationElmNode(String antrName) {
		String antElmName = "mhub:" + antrName;
		return DomUtils.makeElementNSDomNode(
				DamiaConstants.CONSTRUCT_NS_URI, antElmName);
	}
}
