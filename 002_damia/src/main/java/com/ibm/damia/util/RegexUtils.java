package com.ibm.damia.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Emulation of PHP regex utilities.
  */
public class RegexUtils {
	final static String copyright() { return "\n\nLicensed Materials - Property of Examplesoft\nPackage: com.ibm.damia\n(C) Copyright Examplesoft 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n";}

	/** Logger */
	 private static final Log log = LogFactory.getLog(RegexUtils.class);
	
	/** Empty array passed to toArray to get a String[] back. */
	public static final String[] kEMPTYSTRINGARRAY = new String[0];
	
	//***************************************************************************
	
	/** Emulate PHP's preg_match_all.
	 * Arrange the groups in a 2-dimensional array as follows:
	 * 	match[0][] matches of the entire pattern as
	 * 	match[1][] matches of 1. group from left
	 * 	match[2][] matches of 2. group from left
	 * Example.
	 * <pre>
	 * 	pattern = "(template(:((\p{L}[\p{L}0-9_.-]*!)?(\p{L}[\p{L}0-9_-]*))(\((\p{L}[\p{L}0-9_-]*)=\'([-+]?\d{1,9}.?\d*(E[-+]?\d{1,3})?|\'([^\']|\'\')*\')(,(\p{L}[\p{L}0-9_-]*)=\'([-+]?\d{1,9}.?\d*(E[-+]?\d{1,3})?|\'([^\']|\'\')*\')*\)?(-(\p{L}[\p{L}0-9_-]*))?)? )";
	 * 	String[][] aasMatch = preg_match_all( pattern, subjectString );
     *	For example subjectString = "There is a template:MyTemplate(var1='value1', var2='value2')-Stage what do yo u think."
     *	Then
     *		// aasMatch.lenghth is the number of groups in the pattern plus 1.
     *	   	aasMatch[0][0] = 'template:MyTemplate(var1='value1', var2='value2')-Stage'
     *			aasMatch[1][0] = undefined;
     *		// aasMatch[1][4] = undefined;
     *	   	aasMatch[3][0] = 'MyTemplate';
     *		// aasMatch[2][0] and aasMatch[4][0] through aasMatch[20][0] = undefined
     * 
	 * // aasMatch[21][0]='Stage'; aasMatch[22][0] = undefined
	 * </pre>
	 * @param pattern The regular expression pattern
	 * @param subject String object to search 
	 * @return a two-dimensional array and iff null no match was found.
	 * @throws PatternSyntaxException Iff the pattern does not resolve to a regular expression.
	 */
	public static String[][] preg_match_all( String pattern, String subject )
	{
		log.debug( "Enter" );
		if ( pattern != null && subject != null) {
			if (log.isDebugEnabled()) {
				log.debug("pattern='" + pattern + "'");
				log.debug("subject='" + subject + "'");
			}
			Pattern pat = Pattern.compile(pattern); //throws PatternSyntaxException 
			return  preg_match_all( pat, subject );
		}
		return (String[][])null;
	}
	
	/** Alternative form taking a pre-compiled Pattern.
	 * See descriptions
	 * @see preg_match_all(String pattern, String subject)
	 */
	private static String[][] preg_match_all( Pattern pat, String subject )
	{
		if ( pat != null && subject != null) {
			Matcher matcher = pat.matcher(subject);
			
			int n = matcher.groupCount();
			if ( log.isDebugEnabled() ) log.debug("matcher.groupCount()=" + n);

			@SuppressWarnings("unchecked")
			ArrayList<String>[] alResult = new ArrayList[n+1];
			for ( int i = 0; i <= n; i++ )
				alResult[i] = new ArrayList<String>();

			while (matcher.find()) 
				for ( int i = 0; i <= n; i++ )
					alResult[i].add(matcher.group(i));
			if ( alResult[0].size() > 0 ) {
				String[][] aasResult = new String[n+1][];
				for ( int i = 0; i <= n; i++ )
					aasResult[i] = alResult[i].toArray(kEMPTYSTRINGARRAY);
				log.debug( "Exit with non-null result" );
				return aasResult;
			}
			log.debug( "Exit with null result" );
			return (String[][])null;
		}
		return (String[][])null;
	}

	/**	Emulate a subset of PHP's preg_match. */
	public static boolean preg_match(String pattern, String subject) {
		if ( log.isDebugEnabled() ) log.debug("Entered, pattern,subject=" + pattern + "," + subject);
		if ( pattern != null && subject != null ) {
			Pattern pat = Pattern.compile(pattern); //throws PatternSyntaxException 
			Matcher matcher = pat.matcher(subject);

			boolean b =  matcher.find();
			if (log.isDebugEnabled()) log.debug("Exit, returned " + b);
			return b;
		}
		
		return false;
	}
	
	public static String preg_replace(ArrayList<String> patterns, ArrayList<String> replacements, String input) {
		if ( patterns.isEmpty() == false && replacements.isEmpty() == false && input != null ) {
			if (log.isDebugEnabled()) {
				log.debug("Entered, # patterns=" + patterns.size() + ", # replacements=" + replacements.size());
				log.debug("input=" + input);
			}
			String output = new String(input);
			
			for (int i = 0; i < patterns.size(); i++) {
				output = output.replaceAll(patterns.get(i), replacements.get(i));
			}
			
			if (log.isDebugEnabled()) log.debug("Exit, output=" + output);
			return output;
		} 
		else
		{
			log.debug( "Entered, returning null");
			return null;
		}
	}
	
}
