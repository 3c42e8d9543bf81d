package com.ibm.damia.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract data struct for heterogeneous DamiaItem objects. 
 *
 */
public abstract class SortItem {
	
	/**
	 * Exception class for sort value problems. 
	 *
	 */
    public static class InvalidSortValueException extends RuntimeException {
        public InvalidSortValueException(String msg, Throwable th) {
        	// Every construction logs the message, even when the exception is later caught.
        	super(msg, th);
        	log.error(msg);
        	log.error(th);
        }
        
        public InvalidSortValueException(String msg) {
        	super(msg);
        	log.error(msg);
        }
    }
    
	static final String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
    /** Logger */
	private static final Log log = LogFactory.getLog(SortItem.class);
	
	/** 
	 * The converted sort value for each sort element. 
	 * Numeric values are converted to Java Double.
	 */
    private Object[] valueCache;
    
    /** Number of sort values fetched so far.
     * 
     */
    private int cacheLimit = 0;
	
	public SortItem(int nValues) {
		valueCache = new Object[nValues];
	}

	/**
	 * Get the sort value for the given ordinal. 
	 * @param i
	 * @return sort value object that is either a Double or else a String. 
	 * @throws InvalidSortValueException if there is a sort error
	 */
	public Object getSortValue(int i) throws InvalidSortValueException {

		// Ordinals at or beyond the constructor's nValues are rejected here; a negative ordinal
		// fails with an array index error.
		if (i >= valueCache.length) {
			throw new InvalidSortValueException("CDHEN0020E.internalerr");
		}	
		
		// search cache

		if (i < cacheLimit) {
			Object val = valueCache[i];
			if (val != null) {
				return val;
			}
		}
					
		// not found in cache so need to fetch and cache it

		String s = getSortValueHelper(i);
				
		valueCache[i] = autoTypeConversion(s);		
		cacheLimit++;
		return valueCache[i];
	}
	
	/**
	 * This is called to get the sort value for an item
	 * @param i ordinal number of the sort element.
	 * @return The string serialization of the sort value or null 
	 * @throws InvalidSortValueException if there is a sort error
	 */
	protected abstract String getSortValueHelper(int i) throws InvalidSortValueException;
	
	/**
	 * Automatic type conversion of a sort value. If the sort value is a number
	 * (optionally with a leading dollar sign) then it is returned as a Double,
	 * otherwise it is returned as a string
	 * @param s the string serialization of the sort value
	 * @return Object Either a Double or String sort value
	 */
	public static Object autoTypeConversion(String s) {
			
		// Null and empty input are returned unchanged.
		if (s == null || s.length() == 0) {
			return s;
		}
		try {
			// remove leading dollar
			if (s.length() > 1  &&  s.charAt(0) == '$') {
				s = s.substring(1);
			}				
			// Double.parseDouble also accepts surrounding whitespace, exponents and "NaN", so "
			// 1e3 " becomes 1000.0.
			double n1 = Double.parseDouble(s);
			return new Double(n1);
		}
		catch (NumberFormatException nfe) {
			return s;
		}
	}
}
