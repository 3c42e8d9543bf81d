package com.ibm.damia.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Methods providing regular expression operations similar (but not identical)
 * to those of PHP.
 * 
 */
public class RegexUtils {
	static final String copyright(){ 
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; 
	}
	
	
	/**
	 * Helper needed for ArrayList.toArray(T[]) to work properly within methods
	 */
	public static final String kEMPTYSTRINGARRAY[] = new String[0];
	
	/**
	 * Version of preg_match_all that takes the pattern as a String
	 * 
	 * @param pattern Regex to apply to the text
	 * @param subject Input text to be searched for pattern
	 * @return String matrix containing all the successful matches. The
	 * whole-pattern match is at [0,*], while the match of subgroup N is at [N,*].
	 */
	public static String[][] preg_match_all( final String pattern, final String subject ) {
		if( pattern == null || subject == null ) { return null; } // bail!
		
		// The pattern is compiled on every call. An invalid regex throws PatternSyntaxException.
		Pattern pat = Pattern.compile(pattern);
		return preg_match_all(pat, subject);
	}
	
	/**
	 * Take a Pattern, return a String[][] of the occurrences of this Pattern in
	 * String "subject".
	 */
	@SuppressWarnings("unchecked")
	private static String[][] preg_match_all( Pattern pat, final String subject ) {
		if( pat == null || subject == null ) { return null; } // bail!
		
		Matcher matcher = pat.matcher(subject);
  	    final int n = matcher.groupCount();
  	    // groupCount counts only capturing groups. Row 0 holds the whole match.
  	    ArrayList<String> alResult[] = new ArrayList[n+1]; // +1 for group(0) 
  	    
  	    for( int i=0; i<=n; ++i ) { alResult[i] = new ArrayList<String>(); }
  	    
		while( matcher.find() ) {
			// Pick off each group and append
			for( int i=0; i<=n; ++i ) {
				// A group that took no part in a match adds null. "(a)|(b)" on "ab" gives
				// [[a,b],[a,null],[null,b]].
				alResult[i].add( matcher.group(i) );
			}
		}
		
		// With no match the result is null, not an empty matrix.
		if( alResult[0].size() > 0 ) {
	    	String aasResult[][] = new String[n+1][];
	    	for( int i=0; i<=n; ++i ) {
	    		aasResult[i] = alResult[i].toArray(kEMPTYSTRINGARRAY);
	    	}
	    	return aasResult;
		} 
		return null;
	}

	
	/**
	 * Tests the given input against an expression
	 * 
	 * @param pattern Regex to apply to the text
	 * @param subject Input text to be searched for pattern
	 * @return true if the pattern is found in the subject
	 */
	public static boolean preg_match( final String pattern, final String subject ) {
		if( pattern == null || subject == null ) { return false; } // bail!
	
		Pattern pat = Pattern.compile(pattern);
		Matcher matcher = pat.matcher(subject);
		
		// find() succeeds on a match anywhere in the subject, so "b" matches "abc".
		return matcher.find();
	}
	

	/**
	 * Facsimile of PREG replace
	 * 
	 * @param patterns ArrayList of search patterns to apply to the target string
	 * @param replacements ArrayList of corresponding values to substitute for each search pattern
	 * @param input Original string to be adjusted
	 * @return String derived from 'input' where each pattern is replaced by its corresponding value in 'replacements'
	 */
	public static String preg_replace( final ArrayList<String> patterns, final ArrayList<String> replacements, final String input ) {
		// Null lists throw NullPointerException; an empty list returns null. Fewer replacements
		// than patterns throws IndexOutOfBoundsException.
		if( patterns.isEmpty() == true || replacements.isEmpty() == true || input == null ) { return null; } // bail!
		
		String output = new String(input);
		for( int i=0; i<patterns.size(); ++i ) {
		     // Patterns are applied in order, each to the previous output. In a replacement
		     // string, $ and \ have special meaning.
		     output = output.replaceAll(patterns.get(i), replacements.get(i));
		}
	
		return output;
	}
	
	/** Logger */
	 private static final Log log = LogFactory.getLog(RegexUtils.class);
}
