package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.operators.expr.ArithOp;
import com.ibm.damia.runtime.operators.expr.DamiaMathOp;

import java.math.BigInteger;

/**
 * Container for xs:integer values, held as an arbitrary-precision BigInteger so the stored value
 * never overflows. Mixed-type arithmetic goes through dispatchPromote and the promote overloads.
 */
public class DamiaInteger extends DamiaNumeric {

	static String copyright() {
		return ("\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n"
				+ "(C) Copyright Example Corp. 2007,2008. "
				+ "All Rights Reserved.\nUS Government Users Restricted Rights "
				+ "- Use, duplication or\ndisclosure restricted "
				+ "by GSA ADP Schedule Contract with Example Corp.\n\n");
	}

	private static final long serialVersionUID = 2170937389102046341L;
	private BigInteger val = null;

  /**
   * Construct from string.
   * 
   * @param val string representation
   * @throws DamiaException thrown if the string is not a valid integer
   */
	public DamiaInteger(String val) throws DamiaException {
		try {
			// BigInteger accepts only an optional sign followed by decimal digits. Text such as
			// "1.0", "1e3" or anything with surrounding spaces is rejected with DamiaException.
			this.val = new BigInteger(val);
		} catch (NumberFormatException e) {
			throw new DamiaException(false, "CDHEN3065E.integer.bad_number_format", new String[] { val });
		}
		return;
	}

  /**
   * construct from a (native) integer.
   * 
   * @param val a native integer value.
   */
	public DamiaInteger(int val) {
		// Goes through the decimal string of val; the result equals BigInteger.valueOf(val).
		this.val = new BigInteger(new Integer(val).toString());
	}

  /**
   * construct from a <code>BigInteger</code>.
   * 
   * @param val a <code>BigInteger</code> value.
   */
	public DamiaInteger(BigInteger val) {
		// The reference is kept as given. BigInteger is immutable, so sharing it cannot change
		// this value.
		this.val = val;
		return;
	}

	/**
	 * Casts a DamiaAtomic value to a DamiaInteger
	 * @param val
	 * @return
	 * @throws DamiaException
	 */
	public static DamiaInteger Cast(DamiaAtomic val) throws DamiaException {
		DamiaInteger rval = null;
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

	/**  Casts a DamiaUntypedAtomic value to a DamiaInteger
	 * @param val
	 * @return
	 * @throws DamiaException
	 */
	public static DamiaInteger Cast(DamiaUntypedAtomic val) throws DamiaException {
		try {
		  // The text is trimmed and parsed by DamiaDecimal before the integer conversion, so " 42
		  // " is accepted. Any failure on the way, whatever its cause, is reported as a bad
		  // integer format.
		  DamiaDecimal d = new DamiaDecimal(val.toString().trim());
		  return Cast(d);
		} catch (Exception e) {
	            throw new DamiaException("CDHEN3065E.integer.bad_number_format", new String[] { val.toString() });		  
		}
	}
	
	/**  Casts a DamiaString value to a DamiaInteger
	 * @param val
	 * @return
	 * @throws DamiaException
	 */
	public static DamiaInteger Cast(DamiaString val) throws DamiaException {
		try {
		  DamiaDecimal d = new DamiaDecimal(val.toString().trim());
		  return Cast(d);
		} catch (Exception e) {
	            throw new DamiaException("CDHEN3065E.integer.bad_number_format", new String[] { val.toString() });		  
		}
	}

	/**  Casts a DamiaInteger value to a DamiaInteger
	 * @param val
	 * @return
	 * @throws DamiaException
	 */
	public static DamiaInteger Cast(DamiaInteger val) throws DamiaException {
		// The copy is made by a string round trip, so the result is always a new instance.
		return new DamiaInteger(val.toString());
	}

	/**
	 * Casts a DamiaFloat value to a DamiaInteger, first checking for an invalid float value
	 * @param val
	 * @return
	 * @throws DamiaException
	 */
	public static DamiaInteger Cast(DamiaFloat val) throws DamiaException {
		float f = val.toFloat();
		// Infinity and NaN have no integer value, and DamiaFloat.toBigInteger would throw an
		// unchecked NumberFormatException for them. They are rejected here as a format error
		// instead.
		if (Float.isInfinite(f) || Float.isNaN(f))
			throw new DamiaException("CDHEN3065E.integer.bad_number_format", new String[] { val.toString() });
		// Truncates toward zero: 3.9f gives 3 and -3.9f gives -3.
		return new DamiaInteger(val.toBigInteger());
	}

	/**
	 * Casts a DamiaDecimal value to a DamiaInteger.
	 * @param val
	 * @return
	 */
	public static DamiaInteger Cast(DamiaDecimal val) {
		return new DamiaInteger(val.toBigInteger());
	}

	/**
	 * Casts a DamiaDouble value to a DamiaInteger, 
	 * first checking for a bad number format
	 * @param val
	 * @return
	 * @throws DamiaException
	 */
	public static DamiaInteger Cast(DamiaDouble val) throws DamiaException {
		double d = val.toDouble();
		// Same guard as for floats: only finite doubles reach the conversion.
		if (Double.isInfinite(d) || Double.isNaN(d))
			throw new DamiaException("CDHEN3065E.integer.bad_number_format", new String[] { val.toString() });
		return new DamiaInteger(val.toBigInteger());
	}

  /**
   * The <code>double</code> representation of this integer.
   * 
   * @return this integer as a <code>double</code>.
   */
	@Override
	public double toDouble() {
		// Magnitudes beyond the double range become Infinity, and large values lose low digits.
		return val.doubleValue();
	}
	
  /**
   * The <code>float</code> representation of this integer.
   * 
   * @return this integer as a <code>float</code>.
   */
  public float toFloat() {
	// Rounds to the nearest float: 16777217 (2^24 + 1) becomes 16777216, and magnitudes beyond the
	// float range become Infinity.
	return val.floatValue(); 
  }


  /**
   * The <code>BigInteger</code> representation of this integer.
   * 
   * @return this integer as a <code>BigInteger</code>.
   */
	public BigInteger toBigInt() {
		// Returns the internal value itself; BigInteger is immutable.
		return val;
	}

  /**
   * convert to <code>String</code>.
   * 
   * @return the string representation.
   */
	@Override
	public String toString() {
		return val.toString();
	}

	// ///////////////////////////////////////////////////////////////
	// ///       Arith expression methods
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
		return secondArg.promote(op, this);
	}

  /**
   * Dispatch the operation for two operands of this type. For a numeric
   * divide both operands are promoted to doubles first.
   *
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
	@Override
	public DamiaNumeric promote(ArithOp op, DamiaInteger firstArg) {
		// For numeric divide both integers become doubles, so the quotient is not truncated: 1 div
		// 2 gives 0.5. Every other operator stays in integer arithmetic.
		if (op instanceof DamiaMathOp.NumericDivide) {
		    DamiaDouble t = null; 
		    DamiaDouble t1 = null;
			try {
				t = DamiaDouble.Cast(this); 
				t1 = DamiaDouble.Cast(firstArg); 
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			// firstArg, converted to t1, stays the left operand because division is not
			// commutative.
			return op.operate(t1, t);
		}
		else {
			return op.operate(firstArg, this);
		}
	}

  /**
   * Promote the operands to a common type and dispatch the operation.
   * 
   * @see com.ibm.damia.runtime.operators.expr.DamiaTypePromotion
   */
	@Override
	public DamiaNumeric promote(ArithOp op, DamiaFloat firstArg) {
		DamiaFloat t = null;
		try {
			// The integer is rounded to float as in DamiaFloat.Cast, and the float operand stays
			// first.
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
	@Override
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
	@Override
	public DamiaNumeric promote(ArithOp op, DamiaUntypedAtomic firstArg) {
		DamiaInteger t = null;
		try {
			// The untyped operand is cast to integer, not to a floating type. A value that cannot
			// be cast surfaces as the unchecked DamiaInternalError.
			t = DamiaInteger.Cast(firstArg);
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
			t = DamiaDouble.Cast(this);
		} catch (Exception e) {
			throw new DamiaInternalError(e);
		}
		return op.operate(firstArg, t);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ///   Comparison methods
	// ////////////////////////

  /**
   * Compare this and an operand and return integer of magnitude
   * -1, 0, 1 depending on whether this is less than, equal to or
   * greater than the operand.
   * 
   * @param dt the operator to compare with
   * @return an integer of magnitude -1, 0 or 1.
   */
	public int compareTo(DamiaInteger dt) {
		// Exact comparison with no rounding.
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
	@Override
	public int compareTo(DamiaAtomic dt) throws DamiaException {
		int result = 0;
		if (dt instanceof DamiaUntypedAtomic) {
			// Untyped text goes through the string-to-integer cast, so it is trimmed and parsed
			// through DamiaDecimal.
			result = compareTo(Cast(dt));
		} else if (dt instanceof DamiaInteger) {
			result = compareTo((DamiaInteger) dt);
		} else if (dt instanceof DamiaDecimal) {
			DamiaDecimal newType = DamiaDecimal.Cast(this);
			result = newType.compareTo((DamiaDecimal) dt);
		} else if (dt instanceof DamiaFloat) {
			// The integer is rounded to float first, so 16777217 compares equal to 16777216f.
			DamiaFloat newType = DamiaFloat.Cast(this);
			result = newType.compareTo((DamiaFloat) dt);
		} else if (dt instanceof DamiaDouble) {
			DamiaDouble newType = DamiaDouble.Cast(this);
			// Widening to double means integers above 2^53 may lose low digits before comparing.
			result = newType.compareTo((DamiaDouble) dt);
		} else {
			throw new DamiaException("CDHEN2070E.expression.types_uncomparable", new String[] { val.toString(),
					dt.toString() });
		}
		return result;
	}
}
