/*
 * Wraps a Java string as an atomic value that compares by plain String order and offers substring
 * and search helpers, whose positions are 1-based and rounded from doubles.
 */
package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;

public class DamiaString extends DamiaAtomic {
  
  /**
   * @return Copyright statement
   */
  static String copyright() {
	return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  private static final long serialVersionUID = -7315370902377314201L;
  
  private String val= null;

  public DamiaString(String val) {
    this.val= val;
  }

  public static DamiaString Cast(DamiaAtomic x) {
    return new DamiaString(x.toString());
  }

  public String toString() {
    return val;
  }  
 
  public int compareTo(DamiaString dt) {
    return val.compareTo(dt.val);
  }

  /**
   * An untyped atomic operand is first converted to a DamiaString so that both compare as text;
   * any other type raises the types_uncomparable error.
   */
  public int compareTo(DamiaAtomic dt) throws DamiaException {
    if (dt instanceof DamiaUntypedAtomic)
      return compareTo(DamiaString.Cast(dt));
    if (dt instanceof DamiaString)
      return compareTo((DamiaString)dt);
    throw new DamiaException("CDHEN2070E.expression.types_uncomparable", 
			     new String[] { val.toString(), dt.toString(), });
  }

  /**
   * A start before 1 shortens the length by the amount it overshoots. For "hello", (0, 3) gives
   * start -1 and length 3, which becomes start 0 and length 2, so "he"; (2, 10) runs past the end
   * and yields "ello".
   */
  public String substring(Double startingLoc, Double length) {
    int start= (int)Math.round(startingLoc.doubleValue()) - 1;
    int len= (int)Math.round(length.doubleValue());
    if (start < 0) {
      len+= start;
      start= 0;
    }
    if (len < 0)
      return "";
    if ((start + len) > val.length())
      return val.substring(Math.min(start, val.length()));
    else
      return val.substring(start, start+len);
  }

  public String substring(Double startingLoc) {
    // Starts below 1 are raised to 1, and Math.min caps the start at the length, so a start beyond
    // the end returns an empty string.
    int start= (int)Math.round(startingLoc.doubleValue());
    if (start < 1) {
      start= 1;
    }
    return val.substring(Math.min(start-1, val.length()));
  }

  public boolean startsWith(String searchString) {
    return val.startsWith(searchString);
  }
  
  public boolean endsWith(String searchString) {
    return val.endsWith(searchString);
  }
  
  public boolean contains(String searchString) {
    return (val.indexOf(searchString) != -1) ? true : false;
  }

}
