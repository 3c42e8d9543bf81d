/*
 * Implements a group of expression functions. Each is a DamiaFunction subclass whose invoke takes
 * the function context, a name for the output sequence and the argument sequences, and returns
 * either a new sequence or one of the arguments unchanged. Most functions check their argument
 * count, and where they need a single value they also check that the argument holds at most one
 * item; otherwise they throw a DamiaException carrying a message key and the function name. The
 * functions share no state, except that Cast keeps a static, read-only table from type names to
 * data types, filled once when the class loads.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaConstants.DamiaDataTypes;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaAtomic;
import com.ibm.damia.runtime.datamodel.DamiaBinary;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaDateTime;
import com.ibm.damia.runtime.datamodel.DamiaDecimal;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaDuration;
import com.ibm.damia.runtime.datamodel.DamiaFloat;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;
import com.ibm.damia.util.FunctionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MiscFunctions {
	static final String copyright() {
		return "\n\nLicensed Materials - Property of Sample Vendor\nPackage: com.ibm.damia\n(C) Copyright Sample Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
	}

	/**
	 * Encodes the first argument's string with FunctionUtils.urlEncode. When getStringArgument
	 * yields null the result is an empty sequence, so the single-item check runs only after a
	 * string was found.
	 */
	public static class UrlEncode extends DamiaFunction {
		@Override
		public DamiaSequence invoke(FunctionContext context, String seqname,
				DamiaSequence[] parms) throws DamiaException {
			// make sure only one input
			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"URLENCODE", "1"});
			}
			DamiaString stringArg = getStringArgument(parms, 0);
			if (stringArg != null) {
				if (parms[0].numItems() > 1 ) {
					throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"URLENCODE"});
				}
				return DamiaSequence.createSequence(seqname, new DamiaItem(
						new DamiaString(FunctionUtils.urlEncode(stringArg.toString()))));
			}
			return DamiaSequence.createEmptySequence(seqname);
		}
	}

	//coalesce(seq1 [, seq2 [, seq3 [...]]])
	public static class Coalesce extends DamiaFunction {
		/**
		 * Returns the first argument sequence that is non-null and has items, as the same object
		 * and keeping its own name; for the arguments (), ("a","b"), ("c") the result is
		 * ("a","b"). If every argument is null or empty, the result is a new empty sequence named
		 * seqname.
		 */
		@Override
		public DamiaSequence invoke(FunctionContext context, String seqname,
				DamiaSequence[] parms) throws DamiaException {
			if (parms.length == 0) {
				throw new DamiaException("CDHEN2066E.expression.requiresArgsMin", new String[]{"COALESCE", "1"});
			}
			int n = (parms == null ? 0 : parms.length);
			
			// iterate over the arguments and find the first non-empty
			// sequence
			for (int i = 0; i < n; ++i) {
				DamiaSequence seq = parms[i];
				if (seq != null && seq.hasItems()) {
					return seq;
				}
			}
			return DamiaSequence.createEmptySequence(seqname);
		}
	}

	// UUID
	public static class Uuid extends DamiaFunction {
		/**
		 * Ignores its arguments and returns one string item holding a fresh random version 4 UUID
		 * in its 36-character hyphenated form, so repeated calls give different values.
		 */
		@Override
		public DamiaSequence invoke(FunctionContext context, String seqname,
				DamiaSequence[] parms) throws DamiaException {
			return DamiaSequence.createSequence(seqname,new DamiaItem(
					new DamiaString(UUID.randomUUID().toString())));
		}
	}

	/**
	* The CAST function converts a single atomic value to another type.
	* The first parameter names the target type (BINARY, BOOLEAN, DATE,
	* DECIMAL, DOUBLE, FLOAT, INTEGER, STRING or DURATION), the second
	* parameter holds the value to convert.
	* 
	* The conversion itself is done by the Cast method of the target
	* data type class.
	* 
	* When a CAST is not valid, a DamiaException is thrown.
	*/ 
	public static class Cast extends DamiaFunction {
		/*
		 * Map strings to damia data type objects.
		 */
		private static final Map<String, DamiaDataTypes> DamiaDataTypeFromString = new HashMap<String,DamiaDataTypes>();
		static {
			// Keys are upper case and HashMap lookup is case-sensitive, so a type name such as
			// "integer" finds nothing and the cast fails.
			DamiaDataTypeFromString.put("BINARY", DamiaDataTypes.DAMIA_BINARY_TYPE);
			DamiaDataTypeFromString.put("BOOLEAN", DamiaDataTypes.DAMIA_BOOLEAN_TYPE);
			DamiaDataTypeFromString.put("DATE", DamiaDataTypes.DAMIA_DATE_TYPE);
			DamiaDataTypeFromString.put("DECIMAL", DamiaDataTypes.DAMIA_DECIMAL_TYPE);
			DamiaDataTypeFromString.put("DOUBLE", DamiaDataTypes.DAMIA_DOUBLE_TYPE);
			DamiaDataTypeFromString.put("FLOAT", DamiaDataTypes.DAMIA_FLOAT_TYPE);
			DamiaDataTypeFromString.put("INTEGER", DamiaDataTypes.DAMIA_INTEGER_TYPE);
			DamiaDataTypeFromString.put("STRING", DamiaDataTypes.DAMIA_STRING_TYPE);
			DamiaDataTypeFromString.put("DURATION", DamiaDataTypes.DAMIA_DURATION_TYPE);
			// UNKNOWN passes the null check below but matches none of the branches, so casting to
			// it still throws at the final else.
			DamiaDataTypeFromString.put("UNKNOWN", DamiaDataTypes.DAMIA_UNKNOWN_TYPE);
		}
		
		@Override
		public DamiaSequence invoke(FunctionContext context, String notUsed,
				DamiaSequence[] parms) throws DamiaException {
		
			// the first parameter names the target type, the second
			// parameter is the sequence to cast
			
			if (parms.length != 2) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"CAST", "2"});
			}
			
			// Both the type name and the value must hold at most one item; an empty value passes
			// this check and is handled next.
			if (parms[0].numItems() > 1 || parms[1].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"CAST"});
			}
			
			DamiaDataTypes   targetType     = null;
			DamiaSequence    sourceExpr     = null;
			DamiaItem        sourceItem     = null;
			DamiaDataTypes   sourceType     = null;

			DamiaSequence    result         = null;

			sourceExpr = parms[1];
			
			// if no data here, will return empty sequence
			if (!sourceExpr.hasItems()) {
				// An empty value is returned as it is, so the result keeps the input's own name.
				return sourceExpr;
			}

			// The type name is the string form of the first argument's atomic value; for
			// CAST("INTEGER", "42") the lookup gives DAMIA_INTEGER_TYPE, and the value later goes
			// to DamiaInteger.Cast.
			targetType = DamiaDataTypeFromString.get(((DamiaAtomic)parms[0].getItem(0).getItemValue()).toString());

			if (targetType == null) {
				throw new DamiaException("CDHEN0130E.nooutseqname");
			}
			// An atomization failure is reported with the same message key as an unknown type
			// name.
			try {
				// atomizes the input
				sourceExpr = sourceExpr.atomize();
			} catch (DamiaException exc) {
				throw new DamiaException("CDHEN0130E.nooutseqname");
			}
			sourceItem = sourceExpr.getItem(0);
			
			sourceType = sourceItem.getDataType();
			
			DamiaAtomic iv = ((DamiaAtomic)sourceItem.getItemValue());
		
			// The result takes its name from the atomized value; the name parameter of invoke is
			// never read.
			result = new DamiaSequence(sourceExpr.getName());
			
			// based on the targetType to which we are casting, call down
			// to the specific cast method...
			if (targetType == DamiaDataTypes.DAMIA_BINARY_TYPE) {
			    result.addItem(new DamiaItem(DamiaBinary.Cast(iv)));
			}
			else if (targetType == DamiaDataTypes.DAMIA_BOOLEAN_TYPE) {
				result.addItem(new DamiaItem(DamiaBoolean.Cast(iv)));
			}
			else if (targetType == DamiaDataTypes.DAMIA_STRING_TYPE) {
				result.addItem(new DamiaItem(DamiaString.Cast(iv)));
			}
			else if (targetType == DamiaDataTypes.DAMIA_DOUBLE_TYPE) {
				result.addItem(new DamiaItem(DamiaDouble.Cast(iv)));
			}
			else if (targetType == DamiaDataTypes.DAMIA_FLOAT_TYPE) {
				result.addItem(new DamiaItem(DamiaFloat.Cast(iv)));
			}
			else if (targetType == DamiaDataTypes.DAMIA_DECIMAL_TYPE) {
				result.addItem(new DamiaItem(DamiaDecimal.Cast(iv)));
			}
			else if (targetType == DamiaDataTypes.DAMIA_INTEGER_TYPE) {
				result.addItem(new DamiaItem(DamiaInteger.Cast(iv)));
			}
			else if (targetType == DamiaDataTypes.DAMIA_DATE_TYPE) {
				result.addItem(new DamiaItem(DamiaDateTime.Cast(iv)));
			}
			else if (targetType == DamiaDataTypes.DAMIA_DURATION_TYPE) {
				result.addItem(new DamiaItem(DamiaDuration.Cast(iv)));
			}
			else {
				throw new DamiaException("CDHEN0130E.nooutseqname");
			}
			
			return result;
		}
	}

	public static class Empty extends DamiaFunction {
		@Override
		public DamiaSequence invoke(FunctionContext context, String seqname,
				DamiaSequence[] parms) throws DamiaException {
			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"EMPTY", "1"});
			}
			// A null from getAtomicSeq yields an empty sequence rather than a boolean. Otherwise
			// the result is true only for zero items: () gives true and ("x") gives false.
			DamiaSequence seq = getAtomicSeq(parms, 0);
			if (seq == null) {
				return DamiaSequence.createEmptySequence(seqname);
			} else if (seq.numItems() == 0) {
				return DamiaSequence.createSequence(seqname,new DamiaItem(
						new DamiaBoolean(true)));
			} else {
				return DamiaSequence.createSequence(seqname, new DamiaItem(
						new DamiaBoolean(false)));
			}
		}
	}

	public static class ToString extends DamiaFunction {
		@Override
		public DamiaSequence invoke(FunctionContext context, String seqname,
				DamiaSequence[] parms) throws DamiaException {
			// only a single item can be serialized
			if (parms.length > 0 && parms[0].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"TOSTRING"});
			}
			String serializedValue = getSerializedValue(parms, 0);
			if (serializedValue == null) { 
				// a missing value is reported as a missing parameter
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"TOSTRING", "1"});
			}
			
			// The sequence is created empty and then given one string item, so the result is a
			// one-item sequence named seqname.
			DamiaSequence resultSeq = DamiaSequence.createEmptySequence(seqname);
			resultSeq.addItem(new DamiaItem(new DamiaString(serializedValue)));
			return resultSeq;
		}		
	}
}
