/*
 * Holds text with no fixed type and compares it with another atomic value by first converting
 * itself to that value's type.
 */
package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;

public class DamiaUntypedAtomic extends DamiaAtomic {
  
  /**
   * @return Copyright statement
   */
  static String copyright() {
	return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  private static final long serialVersionUID = -3449521430292899542L;
  
  private String val= null;

  public DamiaUntypedAtomic(String val) {
    this.val= val;
  }

  public static DamiaUntypedAtomic Cast(DamiaAtomic val) {
    return new DamiaUntypedAtomic(val.toString());
  }

  public String toString() {
    return val;
  }  

  /**
   * The branch is chosen by the type of dt. Text types compare as strings. Numerics always go
   * through DamiaDouble.Cast, so against an integer 9 the text "10" is cast that way before
   * comparing. Binary, boolean, date-time and duration use their own Cast. Any other type throws
   * types_uncomparable.
   */
  public int compareTo(DamiaAtomic dt) throws DamiaException {
    DamiaAtomic newType= null;
    if ((dt instanceof DamiaUntypedAtomic) || (dt instanceof DamiaString))
      newType= DamiaString.Cast(this);
    else if (dt instanceof DamiaBinary)
      newType= DamiaBinary.Cast(this);
    else if (dt instanceof DamiaBoolean)
      newType= DamiaBoolean.Cast(this);
    else if (dt instanceof DamiaDateTime)
      newType= DamiaDateTime.Cast(this);
    else if (dt instanceof DamiaDuration)
      newType= DamiaDuration.Cast(this);
    else if (dt instanceof DamiaNumeric)
      return DamiaDouble.Cast(this).compareTo(dt);
    if (newType != null)
      return newType.compareTo(dt);
    throw new DamiaException("CDHEN2070E.expression.types_uncomparable", 
			     new String[] { val.toString(), dt.toString(), });
  }  

}
