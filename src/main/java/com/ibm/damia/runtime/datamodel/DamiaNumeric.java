package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.operators.expr.DamiaTypePromotion;

public abstract class DamiaNumeric extends DamiaAtomic implements DamiaTypePromotion {
  
  /**
   * @return Copyright statement
   */
  static String copyright() {
	return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }
  
    /**
     * convert into <code>String</code>
     * @return the string representation
     */
  abstract public String toString();

  abstract public double toDouble();
  
    /**
     * cast <code>DamiaUntypedAtomic</code> to the first numeric type
     * that accepts it: integer, decimal, float, then double.
     * 
     * @param val data to cast.
     * @return the casted data.
     * @throws DamiaException thrown if the value is not a number
     */
  public static DamiaNumeric Cast(DamiaUntypedAtomic val) throws DamiaException {
    DamiaNumeric rval = null;
    // Each constructor's DamiaException is swallowed so the next type is tried. The first type
    // whose constructor accepts the text wins, so reordering these lines changes the result type
    // for text that more than one type accepts.
    try { rval = new DamiaInteger(val.toString()); return rval; } catch (DamiaException e) { }
    try { rval = new DamiaDecimal(val.toString()); return rval; } catch (DamiaException e) { }
    try { rval = new DamiaFloat(val.toString()); return rval; } catch (DamiaException e) { }
    try { rval = new DamiaDouble(val.toString()); return rval; } catch (DamiaException e) { }
    // Reached only when all four constructors rejected the text. The text itself is the message
    // argument.
    throw new DamiaException("CDHEN3070E.numeric.bad_number_format", new String[] { val.toString() });
  }

}
