package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.operators.expr.ArithOp;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * This class is the container class for xs:float elements.
 * 
 */
public class DamiaFloat extends DamiaNumeric {

  /**
   * DamiaFloat holds one xs:float value. valf and valF are set together in every constructor and
   * never change afterwards.
   */
  static String copyright() {
    return ("\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n"
        + "(C) Copyright Example Corp. 2007,2008. "
        + "All Rights Reserved.\nUS Government Users Restricted Rights "
        + "- Use, duplication or\ndisclosure restricted "
        + "by GSA ADP Schedule Contract with Example Corp.\n\n");
  }

  private static final long serialVersionUID = 8191559507163911656L;

  /**
   * The conversion methods read the boxed copy, while compareTo tests the primitive first.
   */
  private Float valF = null; // used to cache the valf
  private float valf = 0;

  /**
   * Construct from string.
   * 
   * @param sval string representation
   * @exception DamiaException thrown if the string is not a valid float
   */
  public DamiaFloat(String sval) throws DamiaException {
    try {
      // Float.parseFloat spells infinity "Infinity", so the lexical forms "INF", "-INF" and "+INF"
      // are rewritten first; for example, "-INF" becomes "-Infinity". Because of the anchors, "
      // INF" with spaces is not rewritten and then fails as a bad format. "NaN" parses unchanged.
      // A null string fails here with NullPointerException, not DamiaException.
      valf = Float.parseFloat(sval.replaceFirst("^([-+]?)INF$", "$1Infinity"));
      valF = new Float(valf);
    } catch (NumberFormatException e) {
      throw new DamiaException(false, "CDHEN3060E.float.bad_number_format", new String[] { sval });
    }
    return;
  }

  /**
   * construct from a float.
   * 
   * @param val a native float value.
   */
  public DamiaFloat(float val) {
    valf = val;
    valF = new Float(valf);
  }

  /**
   * Casts a DamiaAtomic value to a DamiaFloat.
   * 
   * @param val
   * @return DamiaFloat
   * @throws DamiaException
   */
  public static DamiaFloat Cast(DamiaAtomic val) throws DamiaException {
    DamiaFloat rval = null;
    // Dispatch is on the runtime class, and any atomic type not listed is rejected.
    if (val instanceof DamiaUntypedAtomic)
      rval = Cast((DamiaUntypedAtomic) val);
    else if (val instanceof DamiaString)
      rval = Cast((DamiaString) val);
    else if (val instanceof DamiaInteger)
      rval = Cast((DamiaInteger) val);
    else if (val instanceof DamiaFloat)
      rval = Cast((DamiaFloat) val);
    else if (val instanceof DamiaDecimal)
      rval = Cast((DamiaDecimal) val);
    else if (val instanceof DamiaDouble)
      rval = Cast((DamiaDouble) val);
    else
      throw new DamiaException("CDHEN3006E.integer.castnonnumber");
    return rval;
  }

  /**
   * Casts a DamiaUntypedAtomic value to a DamiaFloat
   * 
   * @param val
   * @return DamiaFloat
   * @throws DamiaException
   */
  public static DamiaFloat Cast(DamiaUntypedAtomic val) throws DamiaException {
    return new DamiaFloat(val.toString());
  }

  /**
   * Casts a DamiaString value to a DamiaFloat
   * 
   * @param val
   * @return DamiaFloat
   * @throws DamiaException
   */
  public static DamiaFloat Cast(DamiaString val) throws DamiaException {
    return new DamiaFloat(val.toString());
  }

  /**
   * Casts a DamiaInteger value to a DamiaFloat
   * 
   * @param val
   * @return DamiaFloat
   * @throws DamiaException
   */
  public static DamiaFloat Cast(DamiaInteger val) throws DamiaException {
    return new DamiaFloat(val.toFloat());
  }

  /**
   * Casts a DamiaFloat value to a DamiaFloat
   * 
   * @param val
   * @return DamiaFloat
   * @throws DamiaException
   */
  public static DamiaFloat Cast(DamiaFloat val) throws DamiaException {
    // Always returns a new instance, never the argument itself.
    return new DamiaFloat(val.toFloat());
  }

  /**
   * Casts a DamiaDecimal value to a DamiaFloat
   * 
   * @param val
   * @return DamiaFloat
   * @throws DamiaException
   */
  public static DamiaFloat Cast(DamiaDecimal val) throws DamiaException {
    return new DamiaFloat(val.toFloat());
  }

  /**
   * Casts a DamiaDouble value to a DamiaFloat
   * 
   * @param val
   * @return DamiaFloat
   * @throws DamiaException
   */
  public static DamiaFloat Cast(DamiaDouble val) throws DamiaException {
    return new DamiaFloat(val.toFloat());
  }

  /**
   * Returns the DamiaFloat value as an Integer
   * 
   * @return the value truncated to an Integer
   */
  public Integer toInteger() {
    // This is a Java narrowing conversion. The fraction is truncated toward zero (-2.7f gives -2),
    // NaN gives 0, and out-of-range values clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
    return valF.intValue();
  }

  /**
   * cast this to an <code>BigInteger</code>.
   * 
   * @return the casted value.
   */
  public BigInteger toBigInteger() {
    // Truncates toward zero. Infinity and NaN make the BigDecimal constructor throw
    // NumberFormatException, so callers must rule them out first.
    return toBigDecimal().toBigInteger();
  }

  /**
   * cast this to an <code>BigDecimal</code>.
   * 
   * @return the casted value.
   */
  public BigDecimal toBigDecimal() {
    // new BigDecimal(double) keeps the exact binary value: 0.1f yields
    // 0.100000001490116119384765625, not 0.1.
    return new BigDecimal(valF.doubleValue());
  }

  /**
   * cast this to an <code>float</code>.
   * 
   * @return the casted value.
   */
  public float toFloat() {
    return valF.floatValue();
  }

  /**
   * cast this to an <code>double</code>.
   * 
   * @return the casted value.
   */
  @Override
  public double toDouble() {
    return valF.doubleValue();
  }

  /**
   * convert to <code>String</code>.
   * 
   * @return the string representation.
   */
  @Override
  public String toString() {
    return valF.toString();
  }

  // ///////////////////////////////////////////////////////////////
  // /// Arith expression methods
  // //////////////////////////
  /**
   * Dispatch promotion to an instance on the second argument, e.g. for cases such as a promotion
   * of promoting two integers to floats such as might happen in the non-integer divide operator.
   *
   * @param op Arithmetic operator doing the promotion.
   * @param secondArg Second argument of the binary operator.
   * @return result of promotion (which may look just like a normal binary operator).
   */
  @Override
  public DamiaNumeric dispatchPromote(ArithOp op, DamiaNumeric secondArg) {
    // Double dispatch: the second operand's class chooses the promote overload. This float is
    // passed as its first operand, so operand order is kept.
    return secondArg.promote(op, this);
  }

  /**
   * Promote the operands to a common type and dispatch the operation.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  @Override
  public DamiaNumeric promote(ArithOp op, DamiaInteger firstArg) {
    DamiaFloat t = null;
    try {
      // Integer to float rounds above 2^24, so 16777217 becomes 16777216. Any cast failure escapes
      // as the unchecked DamiaInternalError.
      t = Cast(firstArg);
    } catch (Exception e) {
      throw new DamiaInternalError(e);
    }
    return op.operate(t, this);
  }

  /**
   * Dispatch the operation for two operands of this type.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  @Override
  public DamiaNumeric promote(ArithOp op, DamiaFloat firstArg) {
    return (op.operate(firstArg, this));
  }

  /**
   * Promote the operands to a common type and dispatch the operation.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  @Override
  public DamiaNumeric promote(ArithOp op, DamiaDecimal firstArg) {
    DamiaFloat t = null;
    try {
      t = Cast(firstArg);
    } catch (Exception e) {
      throw new DamiaInternalError(e);
    }
    return op.operate(t, this);
  }

  /**
   * Promote the operands to a common type and dispatch the operation.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  @Override
  public DamiaNumeric promote(ArithOp op, DamiaUntypedAtomic firstArg) {
    DamiaFloat t = null;
    try {
      // An untyped value that is not a valid float surfaces here as DamiaInternalError rather than
      // DamiaException.
      t = Cast(firstArg);
    } catch (Exception e) {
      throw new DamiaInternalError(e);
    }
    return op.operate(t, this);
  }

  /**
   * Promote the operands to a common type and dispatch the operation.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  @Override
  public DamiaNumeric promote(ArithOp op, DamiaDouble firstArg) {
    DamiaDouble t = null;
    try {
      // With a double operand the float is widened instead, and the double stays first in the call
      // to operate.
      t = DamiaDouble.Cast(this);
    } catch (Exception e) {
      throw new DamiaInternalError(e);
    }
    return op.operate(firstArg, t);
  }

  // /////////////////////////////////////////////////////////////////////////////
  // /// Comparison methods
  // ////////////////////
  /**
   * Compare this and an operand and return integer of magnitude
   * -1, 0, 1 depending on whether this is less than, equal to or
   * greater than the operand.
   * 
   * @param dt the operator to compare with
   * @return an integer of magnitude -1, 0 or 1.
   */
  public int compareTo(DamiaFloat dt) {
    // The primitive == test runs first so that 0.0f and -0.0f compare equal; Float.compareTo alone
    // would order -0.0f below 0.0f. If either side is NaN, == fails, and Float.compareTo ranks NaN
    // above every value, including positive infinity, and equal to itself.
    if (valf == dt.valf)
      return 0;
    return valF.compareTo(dt.valF);
  }

  /**
   * Compare this and an operand and return integer of magnitude
   * -1, 0, 1 depending on whether this is less than, equal to or
   * greater than the operand.
   * 
   * @param dt the operator to compare with
   * @return an integer of magnitude -1, 0 or 1.
   * @throws DamiaException thrown on operand type mismatch
   */
  @Override
  public int compareTo(DamiaAtomic dt) throws DamiaException {
    if ((dt instanceof DamiaUntypedAtomic) || (dt instanceof DamiaInteger) || (dt instanceof DamiaDecimal)) {
      // Integers and decimals are rounded to float before comparing, so 16777217 compares equal to
      // 16777216f.
      return compareTo(Cast(dt));
    } else if (dt instanceof DamiaFloat) {
      return compareTo((DamiaFloat) dt);
    } else if (dt instanceof DamiaDouble) {
      // Widening to double keeps the float's binary error: 0.1f becomes 0.10000000149011612, which
      // is greater than the double 0.1.
      DamiaDouble newType = DamiaDouble.Cast(this);
      return newType.compareTo((DamiaDouble) dt);
    } else {
      throw new DamiaException("CDHEN2070E.expression.types_uncomparable", new String[] { valF.toString(),
          dt.toString() });
    }
  }
}
