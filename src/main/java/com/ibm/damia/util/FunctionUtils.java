package com.ibm.damia.util;

import com.ibm.damia.DamiaInternalError;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility methods for string and array functions.
 *
 * 
 */
public class FunctionUtils {
    
    static final String copyright() {return "\n\nLicensed Materials - Property of Exemplar Inc.\n" +
                                            "Package: com.ibm.damia\n" +
                                            "(C) Copyright Exemplar Inc. 2007,2008. All Rights Reserved.\n" +
                                            "US Government Users Restricted Rights - Use, duplication or\n" +
                                            "disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.\n\n";}
    
    private static final Log log = LogFactory.getLog(FunctionUtils.class);
   
    /**
     * Un-quote a string that was previously quoted with slashes.
     * This is not a complete implementation, just a very simple one.
     * Each backslash is dropped and the character following it is kept.
     * @param input
     * @return String with slashes removed.
     */
    public static String stripslashes(String input) {
        if(input == null) {
            log.debug("Enter and exit because input is null");
            return null;
        }
        if(log.isDebugEnabled())
            log.debug("Enter input='" + input + "'");
        StringBuffer result = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(input);
        // Each backslash is dropped and the character after it is kept, so a\'b gives a'b and a\\b
        // gives a\b. A trailing lone backslash is dropped.
        char character =  iterator.current();
        while(character != CharacterIterator.DONE) {
            if(character == '\\') {
                character = iterator.next();
                if(character == CharacterIterator.DONE)
                    break;
            }
            result.append(character);
            character = iterator.next();
        }
        if(log.isDebugEnabled())
            log.debug("Exit return='" + result.toString() + "'");
        return result.toString();
    }
    
    /**
     * Quote a string with slashes.
     * This is not a complete implementation. It only adds slashes before
     * double quotes, single quotes, and backslashes.
     * @param input An arbitrary input string
     * @return The input with slashes added before special characters.
     */
    public static String addslashes(String input) {
        if(input == null) {
            log.debug("Enter and exit because input is null");
            return null;
        }
        if(log.isDebugEnabled())
           log.debug("Enter input='" + input + "'"); 
        StringBuffer result = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(input);
        char character =  iterator.current();
        while(character != CharacterIterator.DONE) {
            // This is the inverse of stripslashes for these three characters, e.g. it's gives
            // it\'s.
            if(character == '"' ||
               character == '\'' ||
               character == '\\') {
                result.append("\\");
            }
            result.append(character);
            character = iterator.next();
        }
        if(log.isDebugEnabled())
           log.debug("Exit return='" + result.toString() + "'");        
        return result.toString();
    }
    
    /**
     * Flatten an array of arrays.
     * Assume that the length of each second-level array is
     * consistent with the first array.
     * @param arr The multi-dimensional array to flatten.
     * @return A one-dimensional array of lengh ( n * m ), where
     * n is the length of the outer array, and m is the length
     * of each of the nested arrays.
     */
    public static String [] flattenArray(String [][] arr) {
        int n=0, m=0;
        n = (null == arr)? 0 : arr.length;
        // The row width comes from arr[0]. A shorter row throws ArrayIndexOutOfBoundsException,
        // and entries past that width in a longer row are dropped.
        m = (n > 0) ? arr[0].length : 0;
        String [] result = new String[n * m];
        for(int i=0; i<n; i++) {
            for(int j=0; j<m; j++) {
                // Row-major order: for {{a,b},{c,d}}, m is 2 and arr[1][0] goes to index 2.
                result[i * m + j] = arr[i][j];
            }
        }
        return result;
    }

    /**
     * Join the strings of an array into one string, separated by one blank.
     * @param arr The strings to join.
     * @return The joined string; "" for a null or empty array.
     */
    public static String stringArrayToString(String [] arr) {
        if (arr == null)
            return "";
        // Null elements are joined as the text "null".
        return String.join(" ", arr);
    }

    /**
     * Generate a relatively unique string starting with <code>prefix</code>.
     * Converts the class load time plus an increasing counter to hex.
     * @param prefix Prefix for the unique string.
     * @return A unique string
     */
    private static final long time = System.currentTimeMillis();
    // added to the start time so that successive calls return different values
    private static int count = 1;
    /**
     * Synchronized so concurrent callers never read the same count. Successive values are time+1,
     * time+11, time+21 and so on.
     */
    public static synchronized String uniqid(String prefix) {
        long t = time + count;
        count += 10;
        return prefix + Long.toHexString(t);
    }
    
    /**
     * Returns an arbitrary element of the set, or null if the set is empty.
     */
    
    public static String anyElement(Set<String> set) {
        // The set must not be null. Which element comes back depends on the set's iteration order.
        Iterator<String>  iterator = set.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        } else
            return null;
    }
    
    /**
     * Sort an array in reverse order.
     * @param m Array to sort.
     * @return krsorted array
     */
     public static String[] krsort(String[] m) {
        if (m == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for(int i=0; i < m.length; i++) {
            list.add(m[i]);
        }
        // Reverse natural (case-sensitive) order, so {"a","C","b"} gives {"b","a","C"}. A null
        // element throws NullPointerException. The input array is not changed.
        Collections.sort(list, Collections.reverseOrder());
        return list.toArray(new String[m.length]);
        
    }
     
     public static String urlEncode(String s) {
         if(s == null || s.length() == 0)
             return s;
         String sUri;
        try {
           sUri = new URI("http", "org", "/" + s, null).toASCIIString();
            // skip over the http://org/
            return sUri.substring(11);
        } catch (URISyntaxException use) {
            throw new DamiaInternalError(use);
        }
     }    
}
