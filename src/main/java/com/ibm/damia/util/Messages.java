package com.ibm.damia.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for retrieving globalized messages from a properties file.
 * 
 */
public class Messages {
    
    static final String copyright() {return "\n\nLicensed Materials - Property of Exemplar Inc.\n" +
                                            "Package: com.ibm.damia\n" +
                                            "(C) Copyright Exemplar Inc. 2007,2008. All Rights Reserved.\n" +
                                            "US Government Users Restricted Rights - Use, duplication or\n" +
                                            "disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.\n\n";}

	private static final String BUNDLE_NAME = "com.ibm.damia.nls.damia"; //$NON-NLS-1$

	/**
	 * The default locale is read once when the class loads. A later Locale.setDefault does not
	 * change the overloads that take no locale.
	 */
	private static final Locale locale = Locale.getDefault();

	private Messages()
	{
	}

	public static String getString( String key )
	{
		return getString( locale, key );
	}

	public static String getString( String key, String ... args ) {
		return getString( locale, key, args );
	}

	public static String getString( Locale loc, String key )
	{
		String s = null;
		try
		{
			// getBundle and getString both throw MissingResourceException, whether the bundle or
			// the key is missing; both cases get the not-found message.
			ResourceBundle i18n = ResourceBundle.getBundle( BUNDLE_NAME, loc );
			s = i18n.getString( key );
		}
		catch ( MissingResourceException e )
		{
		    s = notFoundMsg(loc, key);
		}
		return s;
	}
    
    /**
     * Construct a literal message from a globalized message with
     * 0 to * substitutions.
     * @param loc The locale of the message.
     * @param key The key in the globalized resource.
     * @param args Substitution values.
     * @return String The constructed literal message, or if the message key
     * is not found, an error message indiciating this.
     */
    public static String getString( Locale loc, String key, String ... args ) {
        
        String s = null;
		try
		{
            ResourceBundle i18n = ResourceBundle.getBundle( BUNDLE_NAME, loc );
            s = i18n.getString(key);
            // A plain text replace, not MessageFormat, so quotes and format types in the message
            // are left as they are. With "{0} of {1}" and ("3","5") the result is "3 of 5". A null
            // argument throws NullPointerException.
            for (int i=0; i<args.length; i++) {
                String replaceMe = "{" + i + "}";
                // Placeholders are replaced in index order. An argument that itself contains "{1}"
                // gets replaced again in a later pass.
                s = s.replace( replaceMe, args[i] );
            }
        }
		catch ( MissingResourceException e )
		{
		    s = notFoundMsg(loc, key);
        }        
        return s;      
    }
    
    /**
     * Returns an error message indicating that message key could not be found.
     * @param key The key that could not be found in the globalized properties
     * resource.
     * @return A literal String of the error message.
     */
    private static String notFoundMsg(Locale loc, String key) {
        
        String s = null;
        try {
            ResourceBundle i18n = ResourceBundle.getBundle( BUNDLE_NAME, loc );
			// If this key is also missing, the English text in the catch block is used.
			s = i18n.getString( "CDHEN0050E.msgnotfound" );
            s = s.replace( ( "{" + 0 + "}" ), key );
        }
        catch( MissingResourceException e ) {
            s = "Could not find the message for message key " + key + ".";
        }
        return s;
    }    
}
