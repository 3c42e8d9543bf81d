package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.RegexUtils;

/**
 * <p>
 * The String Functions class includes: 
 * RegEx
 * Contains
 * Trim
 * SubString
 * EndsWith
 * StartsWith
 * </p>
 */
public class StringFunctions {
	
	static final String copyright(){
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}


	public static class Regex extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			DamiaString param0 = getStringArgument(parms, 0);
			DamiaString param1 = getStringArgument(parms, 1);
			DamiaString param2 = getStringArgument(parms, 2);
		
			String [][] result =  RegexUtils.preg_match_all(param0.toString(), param1.toString());
			if (result == null)
				return DamiaSequence.createEmptySequence(seqname);
			int i = -1;
			if (param2 != null) {
				try {//try to get the optional 3rd param
					i = Integer.parseInt(param2.toString());
				} catch (NumberFormatException nfe) {}
				if (i < 0 || i >= result.length) 
					//error here
					throw new DamiaException("CDHEN2080E.mfunction.regexindex");
				return DamiaSequence.createDamiaStringSequence(seqname, result[i]);
			}
			else
				return DamiaSequence.createDamiaStringSequence(seqname, FunctionUtils.flattenArray(result));
		}
	}
	public static class Concat extends DamiaFunction
	{
		public Concat()
		{
		}
	
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			DamiaString param0 = getStringArgument(parms, 0);
			if (param0 == null)
				return DamiaSequence.createEmptySequence(seqname);
			if (parms[0].numItems() > 1)
				throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"CONCAT"});
			String res = param0.toString(); 
			for (int i=1; i<parms.length; i++) {
				DamiaString paramTmp = getStringArgument(parms, i);
				if (paramTmp != null) {
					res += paramTmp.toString();
				}
			}
	
			return DamiaSequence.createSequence(new DamiaItem(new DamiaString(res)));
		}
	}
	public static class Trim extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			DamiaString param0 = getStringArgument(parms, 0);
			if (param0 != null) {
				return DamiaSequence.createSequence(new DamiaItem(new DamiaString(param0.toString().trim())));
			}
			
			return DamiaSequence.createEmptySequence(seqname);
		}
	}
	
	public static class LTrim extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			DamiaString param0 = getStringArgument(parms, 0);
			if (param0 != null) {
				char[] arr = param0.toString().toCharArray();				
				//Trim left
				int i=0;
				for (; i< arr.length; i++)
					if (!Character.isWhitespace(arr[i]))
						break;
				return DamiaSequence.createSequence(new DamiaItem(new DamiaString(new String(arr, i, arr.length-i))));
			}
			
			return DamiaSequence.createEmptySequence(seqname);
		}
	}
	public static class RTrim extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			DamiaString param0 = getStringArgument(parms, 0);
			if (param0 != null) {
				char[] arr = param0.toString().toCharArray();				
				//Trim right
				int i=arr.length-1;
				for (; 0 <= i; i--)
					if (!Character.isWhitespace(arr[i]))
						break;
				return DamiaSequence.createSequence(new DamiaItem(new DamiaString(new String(arr, 0, i+1))));
			}
			
			return DamiaSequence.createEmptySequence(seqname);
		}
	}
	public static class Substring extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			DamiaString sourceString = getStringArgument(parms, 0);
			DamiaDouble startingLoc = getNumericArgument(parms, 1);
			DamiaDouble length = getNumericArgument(parms, 2);
			
			if (sourceString != null && startingLoc != null) {

				if (parms[0].numItems() > 1)
					throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"SUBSTRING"});

				if(length != null)
					return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString(sourceString.substring(Double.valueOf(startingLoc.toDouble()),Double.valueOf(length.toDouble())))));
				else
					return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString(sourceString.substring(Double.valueOf(startingLoc.toDouble())))));			
			}
			
			return DamiaSequence.createEmptySequence(seqname);
		}
	}
	public static class StartsWith extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {

			DamiaString sourceString = getStringArgument(parms, 0);
			DamiaString searchString = getStringArgument(parms, 1);
			
			if (sourceString != null && searchString != null) {

				if (parms[0].numItems() > 1)
					throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"STARTS-WITH"});

				
				return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaBoolean(sourceString.startsWith(searchString.toString()))));
	
			}
			
			return DamiaSequence.createEmptySequence(seqname);
		}
	}

	public static class EndsWith extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			DamiaString sourceString = getStringArgument(parms, 0);
			DamiaString searchString = getStringArgument(parms, 1);
			
			if (sourceString != null && searchString != null) {

				if (parms[0].numItems() > 1)
					throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"ENDS-WITH"});
				
				return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaBoolean(sourceString.endsWith(searchString.toString()))));
	
			}
			
			return DamiaSequence.createEmptySequence(seqname);
		}
	}
	public static class Contains extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {
	
			DamiaString sourceString = getStringArgument(parms, 0);
			DamiaString searchString = getStringArgument(parms, 1);
			
			if (sourceString != null && searchString != null) {

				if (parms[0].numItems() > 1)
					throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"CONTAINS"});

				return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaBoolean(sourceString.contains(searchString.toString()))));
			}
			
			return DamiaSequence.createEmptySequence(seqname);
		}
	}
}
