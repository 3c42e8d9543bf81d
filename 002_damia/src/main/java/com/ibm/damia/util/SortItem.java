package com.ibm.damia.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This class is the super class for all items being sorted. It provides a lazy access strategy
 * to the value.
 * Derived classes implement getSortValueHelper( int which ), and get getSortValue( int which )
 * to find a sort value (which=0), or a breaktie value (which=1..N).
 *
 * The main advantage of this approach is that SortItem caches the values.
 */
public abstract class SortItem
{
    final static String copyright() { return "\n\nLicensed Materials - Property of Examplesoft\nPackage: com.ibm.damia\n(C) Copyright Examplesoft 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n";}

    static public class InvalidSortValueException extends RuntimeException
    {
        public InvalidSortValueException( String msg, Throwable t )
        {
            super(msg,t);
            log.error( msg );
            log.error( t );
        }
        public InvalidSortValueException( String msg )
        {
            super(msg);
            log.error( msg );
        }
    }

    /** Logger */
    private static final Log log = LogFactory.getLog(SortItem.class);

    // this is the primary cache: valueCache[ 0..cacheLimit]
    private Object[] valueCache;

    // cacheLimit is the highest legal key for valueCache
    private int cacheLimit;

    public SortItem( int nValues )
    {
        valueCache = new Object[nValues];
    }

    /** getSortValue - the lazy access function.
     * i == 0: primary sort value
     * i >  0: breaktie value (1, 2, ... N)
     * Checks the cache, and, if the cache doesn't have the value,
     * getSortValueHelper() is called to access the value, and
     * the cache is updated.
     * @param i
     * @return
     * @throws InvalidSortValueException
     */
    public Object getSortValue(int i) throws InvalidSortValueException {
        if (i >= valueCache.length) throw new InvalidSortValueException( "CDHEN0020E.internalerr" );
        if (i < cacheLimit) return valueCache[i];
        String s = getSortValueHelper(i);
        valueCache[i] = autoTypeConversion(s);
        cacheLimit = i;
        return valueCache[i];
    }

    /** getSortValueHelper - the derived class should implement this
     * to do the actual access of the sort value.
     * @param i
     * @return
     * @throws InvalidSortValueException
     */
    abstract protected String getSortValueHelper(int i)
            throws InvalidSortValueException;

    // Converts numeric strings (optionally with a leading '$') to Double; anything else is returned as is.
    public static Object autoTypeConversion(String s) {
        Object result;

        if (s == null || s.length() == 0) return s;
        try {
            if (s.length() > 1 && s.charAt(0) == '$') s = s.substring(1);
            double d = Double.parseDouble(s);
            result = new Double(d);
        } catch (NumberFormatException nfe) {
            result = s;
        }
        return result;
    }

}
