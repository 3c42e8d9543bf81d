package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;

import java.io.Serializable;

/**
 * Common superclass of every atomic value (string, boolean, numbers,
 * dates, durations, binary and untyped atomic values).
 */
public abstract class DamiaAtomic implements Serializable {

  /**
   * @return Copyright statement
   */
  static String copyright() {
	return com.ibm.damia.Copyright.IBM_COPYRIGHT;
  }

  private static final long serialVersionUID = 1L;

  /**
   * Protected: values are created only through the concrete subclasses, each of which supplies
   * compareTo and toString.
   */
  protected DamiaAtomic() {
  }

  /**
   * Compare this value with another atomic value, after casting both to a common type.
   * @return a negative number, zero or a positive number
   * @throws DamiaException CDHEN2070E when the two types can't be compared
   */
  public abstract int compareTo(DamiaAtomic other) throws DamiaException;

  /**
   * @return the lexical value
   */
  public abstract String toString();

}
