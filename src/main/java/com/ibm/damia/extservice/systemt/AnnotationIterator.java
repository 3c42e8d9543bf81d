package com.ibm.damia.extservice.systemt;

import com.ibm.avatar.algebra.datamodel.TLIter;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;
import com.ibm.avatar.algebra.datamodel.TupleSchema;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 *  Class that builds a list of annotations from a SystemT annotation output. 
 */
class AnnotationIterator implements Iterator<Annotation> {

	private Map<String, TupleList> annotationsMap;
	private String[] annotatorNames;
	private TupleSchema[] resultTupleSchemas;

	private TupleList resultTuples = null;
	private TLIter resultTupsItr = null;
	private TupleSchema resultTupleSchema = null;
	private String annotatorName = null;
	private int currentAnnotatorIndex = 0;
	private boolean hasNextAnnotation = false;

	/**
	 * annotatorNames and resultSchemas are parallel arrays: schema i describes the tuples of
	 * annotator i.
	 */
	public AnnotationIterator(Map<String, TupleList> annotationsMap,
			String[] annotatorNames, TupleSchema[] resultSchemas) {
		this.annotationsMap = annotationsMap;
		this.annotatorNames = annotatorNames;
		this.resultTupleSchemas = resultSchemas;
	}

	/**
	 * Returns the next annotation in this iterator's sequence
	 * 
	 * @see java.util.Iterator#next()
	 */
	public Annotation next() {

		// A true result from the last hasNext() call is trusted. Otherwise hasNext() moves to the
		// next annotator that has tuples.
		if (!hasNextAnnotation && !hasNext()) {
			throw new NoSuchElementException();
		}

		Tuple tuple = resultTupsItr.next();
		return new Annotation(tuple, this.resultTupleSchema,
				this.annotatorName);
	}

	/**
	 * Returns true if this iterator has more annotations to return.
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		boolean hasNext = false;
		if (resultTupsItr != null) {
			hasNext = resultTupsItr.hasNext();
		}

		// keep trying to get to the next annotation format
		while (!hasNext && (currentAnnotatorIndex < this.annotatorNames.length)) {

			annotatorName = annotatorNames[currentAnnotatorIndex];
			resultTuples = annotationsMap.get(annotatorName);
			resultTupleSchema = this.resultTupleSchemas[currentAnnotatorIndex];

			if (resultTuples != null) {
				resultTupsItr = resultTuples.iterator();
				hasNext = resultTupsItr.hasNext();
			} else {
				hasNext = false;
			}

			currentAnnotatorIndex++;

		}
		this.hasNextAnnotation = hasNext;
		return hasNext;
	}

	/**
	 * remove operation is not supported for this iterator
	 * 
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
