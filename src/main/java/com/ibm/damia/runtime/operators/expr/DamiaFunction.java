package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaAtomic;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaDateTime;
import com.ibm.damia.runtime.datamodel.DamiaDecimal;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaDuration;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaNumeric;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;
import com.ibm.damia.runtime.datamodel.DamiaUntypedAtomic;
import com.ibm.damia.util.FunctionUtils;

/**
 * Base class for built-in expression functions
 */
abstract public class DamiaFunction {

	static final String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	/**
	 * @see DamiaFunction#invoke(FunctionContext, String, DamiaSequence[ ])
	 */
	public DamiaSequence invoke(FunctionContext context,
			DamiaSequence[] inputseq) throws DamiaException {
		// A generated unique name with the "$s" prefix becomes the result sequence name when the
		// caller gives none.
		return invoke(context, FunctionUtils.uniqid("$s"), inputseq);
	}

	/**
	 * Invoke a function
	 * @param context
	 * @param seqname Name of variable that may be used for the return sequence.
	 * @param inputseq Input parameters
	 * @return The return sequence
	 * @throws DamiaException
	 */
	abstract public DamiaSequence invoke(FunctionContext context, String seqname,
			DamiaSequence[] inputseq) throws DamiaException;

	/**
	 * Extract atomic values 
	 * @param inputseq Input parameters
	 * @param i Parameter number, i.e. index for {@code inputseq}
	 * @return The atomized sequence or {@literal null} if {@code i} is not
	 * a valid index of the input parameters.
	 * @throws DamiaException If the argument cannot be atomized
	 */
	protected DamiaSequence getAtomicSeq(DamiaSequence[] inputseq, int i)
			throws DamiaException {
		// A null array or an out-of-range index gives null, and an index past the end is never
		// read.
		if (inputseq != null && inputseq.length > i)
			return inputseq[i].atomize();
		return null;
	}

	/**
	 * Get an xs:string argument
	 * @param inputseq Input parameters
	 * @param i Parameter number, i.e. index for {@code inputseq}
	 * @return The {@code i}th argument, an empty string if it is empty, or
	 *            {@literal null} if {@code i} is not a valid index of the
	 *            input parameters.
	 * @throws DamiaException If argument cannot be converted to {@code xs:string}
	 */
	protected DamiaString getStringArgument(DamiaSequence[] inputseq, int i)
			throws DamiaException {
		DamiaString result = null;
		DamiaSequence seq = getAtomicSeq(inputseq, i);
		if (seq == null)
			return null;
		// An empty argument becomes "" here, but the integer, decimal and numeric getters return
		// null for empty.
		if( seq.isEmpty() ) {
			result = new DamiaString("");
		}
		else {
			// Only the first item is used and any further items are ignored. The cast throws if
			// the value cannot become xs:string.
			result = DamiaString.Cast((DamiaAtomic)seq.getItem(0).getItemValue());
		}
		return result;
	}

	protected DamiaInteger getIntegerArgument(DamiaSequence[] inputseq, int i)
		throws DamiaException
	{
		DamiaInteger result = null;
		DamiaSequence seq = getAtomicSeq(inputseq, i);
		if (seq==null) return result;
		// An empty argument and a missing argument both give null, so callers cannot tell them
		// apart.
		if( seq.hasItems() ) {
			result = DamiaInteger.Cast( (DamiaAtomic)seq.getItem(0).getItemValue() );
		}
		return result;
	}

	protected DamiaDecimal getDecimalArgument(DamiaSequence[] inputseq, int i) 
        throws DamiaException
    {
        DamiaDecimal result = null;
        DamiaSequence seq = getAtomicSeq(inputseq, i);
        if (seq==null) return result;
    	if( seq.hasItems() ) {
    		result = DamiaDecimal.Cast((DamiaAtomic)seq.getItem(0).getItemValue());
    	}
    return result;
    }

	/**
	 * This always returns a DamiaDouble. Use getNumericItemValue to keep the item's own numeric
	 * type.
	 */
	protected DamiaDouble getNumericArgument(DamiaSequence[] inputseq, int i)
	throws DamiaException
	{
		DamiaDouble result = null;
		DamiaSequence seq = getAtomicSeq(inputseq, i);
		if (seq==null) return result;
		if( seq.hasItems() ) {
			result = DamiaDouble.Cast((DamiaAtomic)seq.getItem(0).getItemValue());
		}
		return result;
	}

    
    /**
     * Get value as xs:dateTime
     * 
     * @return The cast value or {@literal null} if the argument is empty
     */
    protected DamiaDateTime getDateTimeArg(DamiaSequence [] inputseq, int i) 
    throws DamiaException
    {
        DamiaSequence seq = getAtomicSeq(inputseq, i);
        if (seq != null && seq.hasItems())
        {
            return DamiaDateTime.Cast((DamiaAtomic) seq.getItem(0).getItemValue());
        }
        
        return null;
    }
    
    /**
     * Get value as xs:Duration
     */
    protected DamiaDuration getDurationArg(DamiaSequence [] inputseq, int i) 
    throws DamiaException
    {
        DamiaSequence seq = getAtomicSeq(inputseq, i);
        if (seq != null && seq.hasItems())
        {
            return DamiaDuration.Cast((DamiaAtomic) seq.getItem(0).getItemValue());
        }
        
        return null;
    }
    
	/**
	 * Get an xs:boolean argument
	 * @param inputseq Input parameters
	 * @param i Parameter number, i.e. index for {@code inputseq}
	 * @return The {@code i}th argument or {@literal null} if {@code i} is
	 *            not a valid index of the input parameters.
	 * @throws DamiaException If the effective boolean value cannot be computed
	 */
	protected DamiaBoolean getBoolArgument(DamiaSequence[]inputseq, int i)
	throws DamiaException
	{
		DamiaBoolean result=null;
		// This uses the effective boolean value, not atomization, so a non-atomic sequence can
		// still yield a boolean.
		if(inputseq!=null && inputseq.length>i) {
			DamiaSequence seq = inputseq[i].effectiveBooleanValue();
			if (seq.hasItems()) {
				result = (DamiaBoolean) seq.getItem(0).getItemValue();
			}
			// An empty effective boolean value gives null.
			return result;
		}
		return null;
	}

	/**
	 * Obtain a numeric item value without performing casting to double
	 * If the item is untyped, operation will be performed numerically rather
	 * than requiring a cast to double.
	 * 
	 * @param damiaItem The item to read
	 * @return The numeric value of the item
	 * @throws DamiaException If the item is neither numeric nor untyped
	 */
	protected DamiaNumeric getNumericItemValue(DamiaItem damiaItem)
	throws DamiaException
	{
		// Numeric items are returned without a cast. Untyped items are cast to a numeric, and
		// anything else fails with its string value in the message.
		if (damiaItem.isNumeric())
		{
			return (DamiaNumeric) damiaItem.getItemValue();
		}
		else
			if (damiaItem.isUntypedAtomic())
			{
				return DamiaNumeric.Cast((DamiaUntypedAtomic) damiaItem.getItemValue());
			}
		throw new DamiaException("CDHEN3071E.numeric.not_numeric" , new String[] { damiaItem.getStringValue()});
	}
	
	/**
	 * Like {@link DamiaItem#getSerializedValue()}, but returns null 
	 * if argument is not supplied and an empty string if it is empty
	 * 
	 * @param parms parameter array
	 * @param i index in array
	 * @return string representation or {@literal null} if not set.
	 * @throws DamiaException If the item cannot be serialized
	 */
	protected String getSerializedValue(DamiaSequence parms[], int i) throws DamiaException {
	    String result = null;
	    // The argument is not atomized: the first item's serialized form is returned. A null entry
	    // counts as not supplied.
	    if(parms==null || parms.length<=i) return null;
	    DamiaSequence seq = parms[i];
	    if (seq==null) return null;
	    if (seq.isEmpty()) result = "";
	    else {
	        DamiaItem item = seq.getItem(0);
	        result = item.getSerializedValue();
	    }
	    return result;
	}
}
