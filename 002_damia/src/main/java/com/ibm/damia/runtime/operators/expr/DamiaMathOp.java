package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.datamodel.DamiaDecimal;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaFloat;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaNumeric;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaUntypedAtomic;

import java.math.MathContext;

/**
 * This class contains runtime implementation for arithmetic operators (including
 * unary minus).
 * 
 */
public class DamiaMathOp {
	static final String copyright() {
		return "\n\nLicensed Materials - Property of Sample Vendor\nPackage: com.ibm.damia\n(C) Copyright Sample Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n"; 
	}

	public static class NumericUnaryPlus extends DamiaFunction
	{

		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] inputseq) throws DamiaException {
			// check the number of arguments is correct
			if (inputseq.length !=1) {
				return DamiaSequence.createEmptySequence(seqname);
			}
			return inputseq[0];
		}}

	public static class NumericUnaryMinus extends DamiaFunction
	{

		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] inputseq) throws DamiaException {
			// check the number of arguments is correct
			DamiaNumeric val1 = null;
			String stringValue;
			if (inputseq.length !=1) {
				return DamiaSequence.createEmptySequence(seqname);
			}
			// Turn unary things into atomics
			DamiaSequence atomizedSeq = inputseq[0].atomize();
			DamiaItem item1 = atomizedSeq.getItem(0);
			stringValue = item1.getStringValue().trim();
			//setup for arithmetic
			//figure out if we need to convert the input arguments
			//to numeric types.
			if (val1 == null) {
				val1 = getNumericItemValue(item1);
				if (stringValue.startsWith("-")) {
					val1 = DamiaNumeric.Cast(new DamiaUntypedAtomic(stringValue.substring(1)));
				}
				else {
					if(val1 instanceof DamiaDecimal)
						val1 = new DamiaDecimal("-"+stringValue);
					else if(val1 instanceof DamiaFloat)
						val1 = new DamiaFloat("-"+stringValue);
					else if(val1 instanceof DamiaDouble)
						val1 = new DamiaDouble("-"+stringValue);
					else if(val1 instanceof DamiaInteger)
						val1 = new DamiaInteger("-"+stringValue);
				}
			}
			return DamiaSequence.createSequence(val1);
		}}	

	public static class NumericAdd extends DamiaFunction implements ArithOp
	{
		public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2)  throws DamiaInternalError
		{
			DamiaInteger t=null;
			try {
				t= new DamiaInteger(arg1.toBigInt().add(arg2.toBigInt()));
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2)   throws DamiaInternalError
		{
			DamiaFloat t=null;
			try {
				t= new DamiaFloat(arg1.toFloat() + arg2.toFloat());
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2)  throws DamiaInternalError
		{
			DamiaDouble t=null;
			try {
				t= new DamiaDouble(arg1.toDouble() + arg2.toDouble());
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2)   throws DamiaInternalError
		{
			DamiaDecimal t=null;
			try {
				t = new DamiaDecimal(arg1.toBigDecimal().add(arg2.toBigDecimal()));
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}

		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] inputseq) throws DamiaException {
			DamiaNumeric val1 = null;
			DamiaNumeric val2 = null;
			DamiaSequence atomizedSeq;
			for (DamiaSequence seq : inputseq) {
				atomizedSeq = seq.atomize();
				for (DamiaItem item : atomizedSeq) {
					if (val1 == null) {
						// just save off the first one and go back for the next.
						val1 = getNumericItemValue(item);
					} else {
						val2 = getNumericItemValue(item);
						val1 = val1.dispatchPromote(this,val2);
					}

				}
			}
			if ( val1 != null)
				return DamiaSequence.createSequence(seqname,val1);
			else
				return DamiaSequence.createEmptySequence(seqname);
		}}	


	public static class NumericSubtract extends DamiaFunction implements ArithOp
	{
		public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2)  throws DamiaInternalError
		{
			DamiaInteger t=null;
			try {
					t= new DamiaInteger(arg1.toBigInt().subtract(arg2.toBigInt()));
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2)   throws DamiaInternalError
		{
			DamiaFloat t=null;
			try {
				t= new DamiaFloat(arg1.toFloat() - arg2.toFloat());
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2)  throws DamiaInternalError
		{
			DamiaDouble t=null;
			try {
				t= new DamiaDouble(arg1.toDouble() - arg2.toDouble());
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2)   throws DamiaInternalError
		{
			DamiaDecimal t=null;
			try {
				t = new DamiaDecimal(arg1.toBigDecimal().subtract(arg2.toBigDecimal()));
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}

		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] inputseq) throws DamiaException {
			DamiaNumeric val1 = null;
			DamiaNumeric val2 = null;
			DamiaSequence atomizedSeq;
			for (DamiaSequence seq : inputseq) {
				atomizedSeq = seq.atomize();
				for (DamiaItem item : atomizedSeq) {
					if (val1 == null) {
						// just save off the first one and go back for the next.
						val1 = getNumericItemValue(item);
					} else {
						val2 = getNumericItemValue(item);
						val1 = val1.dispatchPromote(this,val2);
					}

				}
			}
			if ( val1 != null)
				return DamiaSequence.createSequence(seqname,val1);
			else
				return DamiaSequence.createEmptySequence(seqname);
		}}


	public static class NumericMultiply extends DamiaFunction implements ArithOp
	{
		public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2)  throws DamiaInternalError
		{
			DamiaInteger t = null;
			try {
				t= new DamiaInteger(arg1.toBigInt().multiply(arg2.toBigInt()));
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2)   throws DamiaInternalError
		{
			DamiaFloat t=null;
			try {
				t= new DamiaFloat(arg1.toFloat() * arg2.toFloat());
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2)  throws DamiaInternalError
		{
			DamiaDouble t=null;
			try {
				t= new DamiaDouble(arg1.toDouble() * arg2.toDouble());
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2)   throws DamiaInternalError
		{
			DamiaDecimal t=null;
			try {
				t = new DamiaDecimal(arg1.toBigDecimal().multiply(arg2.toBigDecimal()));
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}

		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] inputseq) throws DamiaException {
			DamiaNumeric val1 = null;
			DamiaNumeric val2 = null;
			DamiaSequence atomizedSeq;
			for (DamiaSequence seq : inputseq) {
				atomizedSeq = seq.atomize();
				for (DamiaItem item : atomizedSeq) {
					if (val1 == null) {
						// just save off the first one and go back for the next.
						val1 = getNumericItemValue(item);
					} else {
						val2 = getNumericItemValue(item);
						val1 = val1.dispatchPromote(this,val2);
					}

				}
			}
			if ( val1 != null)
				return DamiaSequence.createSequence(seqname,val1);
			else
				return DamiaSequence.createEmptySequence(seqname);
		}}	
	public static class NumericDivide extends DamiaFunction implements ArithOp
	{
		public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2)  throws DamiaInternalError
		{
			DamiaInteger t =null;
			try {
				t= new DamiaInteger(arg1.toBigInt().divide(arg2.toBigInt()));
			} catch (Exception e) {
				if( e instanceof ArithmeticException) {
				   t= new DamiaInteger(arg1.toBigInt().divide(arg2.toBigInt()));
				} else {
					throw new DamiaInternalError(e);
				}
			}
			return t;
		}
		public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2)   throws DamiaInternalError
		{
			DamiaFloat t=null;
			try {
				t= new DamiaFloat(arg1.toFloat() / arg2.toFloat());
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2)  throws DamiaInternalError
		{
			DamiaDouble t=null;
			try {
				t= new DamiaDouble(arg1.toDouble() / arg2.toDouble());
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}
		public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2)   throws DamiaInternalError
		{
			DamiaDecimal t=null;
			try {
				t = new DamiaDecimal(arg1.toBigDecimal().divide(arg2.toBigDecimal(),MathContext.DECIMAL128));
			} catch (Exception e) {
				throw new DamiaInternalError(e);
			}
			return t;
		}

		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] inputseq) throws DamiaException {
			DamiaNumeric val1 = null;
			DamiaNumeric val2 = null;
			DamiaSequence atomizedSeq;
			for (DamiaSequence seq : inputseq) {
				atomizedSeq = seq.atomize();
				for (DamiaItem item : atomizedSeq) {
					if (val1 == null) {
						// just save off the first one and go back for the next.
						val1 = getNumericItemValue(item);
					} else {
						val2 = getNumericItemValue(item);
						val1 = val1.dispatchPromote(this,val2);
					}

				}
			}
			if ( val1 != null)
				return DamiaSequence.createSequence(seqname,val1);
			else
				return DamiaSequence.createEmptySequence(seqname);
		}}	

}
