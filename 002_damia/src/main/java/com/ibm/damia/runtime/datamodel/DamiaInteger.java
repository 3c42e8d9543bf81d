package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.operators.expr.ArithOp;
import com.ibm.damia.runtime.operators.expr.DamiaMathOp;

import java.math.BigInteger;

/**
 * This class represents an xs:integer
 *
 */
public class DamiaInteger
  extends DamiaNumeric {

  private static final long serialVersionUID = 2170937389102046341L;

  static String copyright() {
    return "\n\nLicensed Materials - Property of Example Corp\nPackage: "
      + "com.ibm.damia\n"
      + "(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  private BigInteger val = null;

  /**
   * Construct from string.
   * 
   * @param val string representation
   * @throws DamiaException thrown if the string is not a valid integer
   */
  public DamiaInteger(String val)
    throws DamiaException {
    try {
      this.val = new BigInteger(val);
    } catch (NumberFormatException e) {
      throw new DamiaException("CDHEN3065E.integer.bad_number_format",
        new String[]{val});
    }
  }

  /**
   * construct from a (native) integer.
   * 
   * @param val a native integer value.
   */
  public DamiaInteger(int val) {
    this.val = new BigInteger((new Integer(val)).toString());
  }

  /**
   * construct from a <code>BigInteger</code>.
   * 
   * @param val a <code>BigInteger</code> value.
   */
  public DamiaInteger(BigInteger val) {
    this.val = val;
  }

  /**
   * cast a general atomic data item to this class.
   * 
   * @param val data to cast
   * @return the casted data.
   * @throws DamiaException thrown on operand type mismatch
   */
  public static DamiaInteger Cast(DamiaAtomic val)
    throws DamiaException {
    DamiaInteger rval = null;
    if (val instanceof DamiaUntypedAtomic)
      rval = Cast((DamiaUntypedAtomic) val);
    else
      if (val instanceof DamiaString)
        rval = Cast((DamiaString) val);
      else
        if (val instanceof DamiaInteger)
          rval = Cast((DamiaInteger) val);
        else
          if (val instanceof DamiaFloat)
            rval = Cast((DamiaFloat) val);
          else
            if (val instanceof DamiaDecimal)
              rval = Cast((DamiaDecimal) val);
            else
              if (val instanceof DamiaDouble)
                rval = Cast((DamiaDouble) val);
              else
                throw new DamiaException(
                  "CDHEN3006E.integer.castnonnumber");
    return rval;
  }

  /**
   * cast <code>DamiaUntypedAtomic</code> to an this type.
   * 
   * @param val data to cast.
   * @return the casted data.
   * @throws DamiaException thrown on operand type mismatch
   */
  public static DamiaInteger Cast(DamiaUntypedAtomic val)
    throws DamiaException {
    return new DamiaInteger(val.toString());
  }

  /**
   * cast <code>DamiaString</code> to this type.
   * 
   * @param val data to cast.
   * @return the casted data.
   * @throws DamiaException thrown on operand type mismatch
   */
  public static DamiaInteger Cast(DamiaString val)
    throws DamiaException {
    return new DamiaInteger(val.toString());
  }

  /**
   * cast <code>DamiaInteger</code> to this type.
   * 
   * @param val data to cast.
   * @return the casted data.
   * @throws DamiaException thrown on operand type mismatch
   */
  public static DamiaInteger Cast(DamiaInteger val)
    throws DamiaException {
    return new DamiaInteger(val.toString());
  }

  /**
   * cast <code>DamiaFloat</code> to this type.
   * 
   * @param val data to cast.
   * @return the casted data.
   * @throws DamiaException thrown on operand type mismatch
   */
  public static DamiaInteger Cast(DamiaFloat val)
    throws DamiaException {
    return new DamiaInteger(val.toBigInteger());
  }

  /**
   * cast <code>DamiaDecimal</code> to this type.
   * 
   * @param val data to cast.
   * @return the casted data.
   */
  public static DamiaInteger Cast(DamiaDecimal val) {
	  return new DamiaInteger(val.toBigInteger());
  }

  /**
   * cast <code>DamiaDouble</code> to this type.
   * 
   * @param val data to cast.
   * @return the casted data.
   */
  public static DamiaInteger Cast(DamiaDouble val) {
	  return new DamiaInteger(val.toBigInteger());
  }

  /**
   * The <code>double</code> representation of this integer.
   * 
   * @return this integer as a <code>double</code>.
   */
  public double toDouble() {
    return val.doubleValue();
  }

  /**
   * The <code>float</code> representation of this integer.
   * 
   * @return this integer as a <code>float</code>.
   */
  public float toFloat() {
    return val.floatValue();
  }

  /**
   * The <code>BigInteger</code> representation of this integer.
   * 
   * @return this integer as a <code>BigInteger</code>.
   */
  public BigInteger toBigInt() {
    return val;
  }

  /**
   * convert to <code>String</code>.
   * 
   * @return the string representation.
   */
  public String toString() {
    return val.toString();
  }

  /**
   * Dispatch promotion to an instance on the second argument, e.g. for cases such as a promotion
   * of promoting two integers to floats such as might happen in the non-integer divide operator.
   *
   * @param op Arithmetic operator doing the promotion.
   * @param secondArg Second argument of the binary operator.
   * @return result of promotion (which may look just like a normal binary operator).
   */
  public DamiaNumeric dispatchPromote(ArithOp op, DamiaNumeric secondArg) {
    return secondArg.promote(op, this);
  }

  /**
   * Dispatch the operation for two operands of this type. For a numeric
   * divide both operands are promoted to doubles first.
   *
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  public DamiaNumeric promote(ArithOp op, DamiaInteger firstArg) {
    if (op instanceof DamiaMathOp.NumericDivide) {
      DamiaDouble secondArg = null;
      DamiaDouble firstArg1 = null;
      try {
        secondArg = DamiaDouble.Cast(this);
        firstArg1 = DamiaDouble.Cast(firstArg);
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return op.operate(firstArg1, secondArg);
    }
    return op.operate(firstArg, this);
  }

  /**
   * Promote the operands to a common type and dispatch the operation.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  public DamiaNumeric promote(ArithOp op, DamiaFloat firstArg) {
    DamiaFloat t = null;
    try {
      t = DamiaFloat.Cast(this);
    } catch (Exception e) {
      throw new DamiaInternalError(e);
    }
    return op.operate(firstArg, t);
  }

  /**
   * Promote the operands to a common type and dispatch the operation.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  public DamiaNumeric promote(ArithOp op, DamiaDecimal firstArg) {
    DamiaDecimal t = null;
    try {
      t = DamiaDecimal.Cast(this);
    } catch (Exception e) {
      throw new DamiaInternalError(e);
    }
    return op.operate(firstArg, t);
  }

  /**
   * Promote the operands to a common type and dispatch the operation.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
  public DamiaNumeric promote(ArithOp op, DamiaUntypedAtomic firstArg) {
    DamiaInteger t = null;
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
  public DamiaNumeric promote(ArithOp op, DamiaDouble firstArg) {
    DamiaDouble t = null;
    try {
      t = DamiaDouble.Cast(this);
    } catch (Exception e) {
      throw new DamiaInternalError(e);
    }
    return op.operate(firstArg, t);
  }

  /**
   * Compare this and an operand and return integer of magnitude
   * -1, 0, 1 depending on whether this is less than, equal to or
   * greater than the operand.
   * 
   * @param dt the operator to compare with
   * @return an integer of magnitude -1, 0 or 1.
   */
  public int compareTo(DamiaInteger dt) {
    return val.compareTo(dt.val);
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
  public int compareTo(DamiaAtomic dt)
    throws DamiaException {
    if (dt instanceof DamiaUntypedAtomic) {
      return compareTo(Cast(dt));
    } else if (dt instanceof DamiaInteger) {
        return compareTo((DamiaInteger)dt);
      } else
        if (dt instanceof DamiaDecimal) {
          DamiaDecimal newType = DamiaDecimal.Cast(this);
          return newType.compareTo((DamiaDecimal)dt);
        } else  
          if (dt instanceof DamiaFloat) {
            DamiaFloat newType = DamiaFloat.Cast(this);
            return newType.compareTo((DamiaFloat)dt);
          } else 
            if (dt instanceof DamiaDouble) {
              DamiaDouble newType = DamiaDouble.Cast(this);
              return newType.compareTo((DamiaDouble)dt);
            }
    throw new DamiaException("CDHEN2070E.expression.types_uncomparable");   
  }
}
