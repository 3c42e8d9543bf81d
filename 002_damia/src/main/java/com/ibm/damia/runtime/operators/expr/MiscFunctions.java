package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaConstants.DamiaDataTypes;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaAtomic;
import com.ibm.damia.runtime.datamodel.DamiaBinary;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaDateTime;
import com.ibm.damia.runtime.datamodel.DamiaDecimal;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaFloat;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;
import com.ibm.damia.util.FunctionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * <p>
 * The Miscellaneous functions class includes: URL encoding, coalesce, UUID, cast and empty
 * </p>
 */


public class MiscFunctions {
	
	static final String copyright(){
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}


	
	public static class UrlEncode extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {

			DamiaString param0 = getStringArgument(parms, 0);
			if (param0 != null) {				
				if (parms[0].numItems() > 1)
					throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"URLENCODE"});

				return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString(FunctionUtils.urlEncode(param0.toString()))));
			}
			
			return DamiaSequence.createEmptySequence(seqname);
		}
	}
	//coalesce(seq1 [, seq2 [, seq3 [...]]])
	public static class Coalesce extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
			int n = (parms==null) ? 0 : parms.length;
			for (int i=0; i<n; i++) {
				DamiaSequence seq = parms[i];
				if (seq != null && seq.hasItems())
					return seq;
			}
			return DamiaSequence.createEmptySequence(seqname);
		}
	}
	// UUID
	public static class Uuid extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString(UUID.randomUUID().toString())));
		}
	}
	//CAST(DamiaDataTypes, expression)
	public static class Cast extends DamiaFunction
	{
		//Cast ALL datatypes
		private static final Map<String, DamiaDataTypes> DamiaDataTypeFromString;
		static {
			DamiaDataTypeFromString = new HashMap<String, DamiaDataTypes>();
			DamiaDataTypeFromString.put("BINARY", DamiaDataTypes.DAMIA_BINARY_TYPE);
			DamiaDataTypeFromString.put("BOOLEAN", DamiaDataTypes.DAMIA_BOOLEAN_TYPE);			
			DamiaDataTypeFromString.put("DATE", DamiaDataTypes.DAMIA_DATE_TYPE);			
			DamiaDataTypeFromString.put("DECIMAL", DamiaDataTypes.DAMIA_DECIMAL_TYPE);
			DamiaDataTypeFromString.put("DOUBLE", DamiaDataTypes.DAMIA_DOUBLE_TYPE);
			DamiaDataTypeFromString.put("FLOAT", DamiaDataTypes.DAMIA_FLOAT_TYPE);			
			DamiaDataTypeFromString.put("INTEGER", DamiaDataTypes.DAMIA_INTEGER_TYPE);
			DamiaDataTypeFromString.put("STRING", DamiaDataTypes.DAMIA_STRING_TYPE);
			DamiaDataTypeFromString.put("UNKNOWN", DamiaDataTypes.DAMIA_UNKNOWN_TYPE);
		}	
	
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String notUsed,
				DamiaSequence[] parms)
				throws DamiaException
		{
			DamiaDataTypes targetType = null;
			DamiaSequence sourceExpr = null;
			DamiaItem sourceItem = null;			
			DamiaDataTypes sourceType = null;
			DamiaSequence result = null;
			//Get source expression
			sourceExpr = parms[1];
			if (!sourceExpr.hasItems()) return sourceExpr;
	 		//Get target DAMIA type -- the type is passed in as a literal
			targetType = DamiaDataTypeFromString.get(((DamiaAtomic)(parms[0].getItem(0).getItemValue())).toString());
			if (targetType == null)
			{
				throw new DamiaException("CDHEN0130E.nooutseqname"); //Need DamiaUnknown type error message			
			}
			if (parms[0].numItems() > 1)
				throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"CAST"});			
			//TODO: check target type is a simple type		
			try {
				sourceExpr = sourceExpr.atomize();
			} catch (DamiaException dex) {
				throw new DamiaException("CDHEN0130E.nooutseqname" ); 	
			}
			//Get type of source
			sourceItem = sourceExpr.getItem(0);


			sourceType = sourceItem.getDataType();
			DamiaAtomic iv = (DamiaAtomic)sourceItem.getItemValue();
			result = new DamiaSequence(sourceExpr.getName());
			
			if (targetType == DamiaDataTypes.DAMIA_BINARY_TYPE)
				result.addItem(new DamiaItem(DamiaBinary.Cast(iv)));	
			else if (targetType == DamiaDataTypes.DAMIA_BOOLEAN_TYPE)			
				result.addItem(new DamiaItem(DamiaBoolean.Cast(iv)));
			else if (targetType == DamiaDataTypes.DAMIA_STRING_TYPE) 							
				result.addItem(new DamiaItem(DamiaString.Cast(iv)));
			else if (targetType == DamiaDataTypes.DAMIA_DOUBLE_TYPE)				
				result.addItem(new DamiaItem(DamiaDouble.Cast(iv)));
			else if (targetType == DamiaDataTypes.DAMIA_FLOAT_TYPE)	
				result.addItem(new DamiaItem(DamiaFloat.Cast(iv)));
			else if (targetType == DamiaDataTypes.DAMIA_DECIMAL_TYPE)
				result.addItem(new DamiaItem(DamiaDecimal.Cast(iv)));
			else if (targetType == DamiaDataTypes.DAMIA_INTEGER_TYPE)
				result.addItem(new DamiaItem(DamiaInteger.Cast(iv)));
			else if (targetType == DamiaDataTypes.DAMIA_DATE_TYPE)
				result.addItem(new DamiaItem(DamiaDateTime.Cast(iv)));
			else 
			{
				throw new DamiaException("CDHEN0130E.nooutseqname" ); // Need DamiaUnknown type error message	
			}
			return result;
		}
	}
	public static class Empty extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
			DamiaSequence seq = getAtomicSeq(parms, 0);
		
			if(seq == null)
				return DamiaSequence.createEmptySequence(seqname);
						
			if(seq.numItems() ==0) 
				return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaBoolean(true)));
			else
				return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaBoolean(false)));
		}
	}
}
