package com.ibm.damia.extservice.systemt;

import com.ibm.avatar.algebra.datamodel.Span;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;

/**
 * Iterates annotation XML elements. Tuples with the same group key are merged: the first tuple's
 * fields are kept and later reference spans are added to it.
 */
public class Annotations implements Iterable<Element> {

  private boolean isGroupAnnotations = true;
  private LinkedHashMap<String, Annotation> annotationsTable = null;
  private Iterator<Annotation> annotationIter = null;

  public Annotations(AnnotationIterator annotationIter) {
    this.annotationIter = annotationIter;
  }

  /**
   * Drains the underlying iterator once. LinkedHashMap keeps first-seen order.
   */
  private void groupAnnotaions() {
    annotationsTable = new LinkedHashMap<String, Annotation>();
    while (annotationIter.hasNext()) {

      Annotation newAnt = annotationIter.next();
      String grpKey = newAnt.getAnnotatonGrpKey();
      if (annotationsTable.containsKey(grpKey)) {

        Annotation currentAnt = annotationsTable.get(grpKey);
        Span newRefSpan = newAnt.getReferenceSpan();
        if (newRefSpan != null) {
          currentAnt.addReferenceSpan(newRefSpan);
        }

      } else {
        annotationsTable.put(grpKey, newAnt);
      }
    }

  }

  /**
   * Returns an iterator over the list of annotations
   * 
   * @see java.lang.Iterable#iterator()
   */
  public Iterator<Element> iterator() {

    if (this.isGroupAnnotations) {

      // load the list first
      if (annotationsTable == null) {
        groupAnnotaions();
      }

      // reset the annotation iterator
      annotationIter = annotationsTable.values().iterator();
    }
    return new AnnotationsIterator(this);
  }

  private Element getNextAnnotation() {
    // Builds a new DOM element for each call.
    Annotation dAnt = annotationIter.next();
    return dAnt.getAnnotationXMLElement();
  }

  private boolean hasNextAnnotation() {
    return annotationIter.hasNext();
  }

  /**
   * Implementation of an iterator over annotation list
   * 
   */
  private class AnnotationsIterator implements Iterator<Element> {

    private Annotations annotations = null;

    public AnnotationsIterator(Annotations owner) {
      this.annotations = owner;
    }

    /**
     * Returns true if there are more annotations
     * 
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
      return this.annotations.hasNextAnnotation();
    }

    /**
     * Returns the next annotation
     * 
     * @see java.util.Iterator#next()
     */
    public Element next() {
      return this.annotations.getNextAnnotation();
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
}
