package com.ibm.damia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Java code-writing helpers
 * 
 */
public class CodeGenUtils {
	static final String copyright(){ 
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; 
	}
	
	private static final Log log = LogFactory.getLog(CodeGenUtils.class);
	
	/**
	 * Generated source uses the host platform's line separator.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");

	
	/**
	 * Emit an instantiation statement without arguments.
	 * 
	 *   typName varName = new typName();
	 *   
	 * @param varName
	 * @param typName
	 */
	public static String emitNoArgInstance(String varName
										 , String typName ) {
		StringBuilder sb = new StringBuilder();
		
		// A null varName emits only the expression, e.g. " new Foo();". With varName "x" it
		// becomes "Foo x =  new Foo();".
		if( varName != null ) {
			sb.append(typName).append(" ").append(varName).append(" = ");
		}
		sb.append(" new ").append(typName).append("();")
		                  .append(NEWLINE);

		return sb.toString();
	}
	
	
	/**
	 * Emit an array instantiation statement.
	 * 
	 *   typName varName = new typName[nArgs];
	 *   
	 * @param varName
	 * @param typName
	 * @param nArgs
	 */
	public static String emitStaticArrayInstance(String varName
			 								   , String typName
			                                   , int    nArgs ) {
		StringBuilder sb = new StringBuilder();
		
		if( varName != null ) {
			sb.append(typName).append(" ").append(varName).append(" = ");
		}
		sb.append(" new ").append(typName).append("[").append(nArgs).append("];")
                          .append(NEWLINE);

		return sb.toString();
	}

	
	/**
	 * Emit a single method call. 
	 * 
	 * @param objectOrClassName
	 * @param methodName
	 * @param paramTypes
	 * @param paramVals
	 */
	public static String emitMethodCall(String   objectOrClassName
									  , String   methodName
									  , String[] paramTypes
									  , String[] paramVals ) {
		if (objectOrClassName == null || objectOrClassName == "") {
			throw new IllegalArgumentException();					
		}
		if (methodName == null || methodName == "") {
			throw new IllegalArgumentException();					
		}
		// Each value is written according to the type name at the same index, so both arrays must
		// line up.
		if (paramTypes != null && paramVals != null && paramTypes.length != paramVals.length) {
			throw new IllegalArgumentException();					
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(objectOrClassName)
		                      .append(".")
		                      .append(methodName)
		                      .append("(");
		if (paramVals != null && paramVals.length > 0) {
			final int paramEnd = paramVals.length-1;
			
			// This loop runs over paramTypes while the comma check uses paramVals; the length
			// check above keeps the two in step.
			for(int i=0;i<paramTypes.length;i++) {
				// The type name is used to switch between
				// quoted literals and literal values
	            final String typ = paramTypes[i];
	            final String val = paramVals[i];	
	            
	            // String values are escaped and quoted into a Java literal. Raw line breaks become
	            // \n and \r escapes because they cannot appear inside a literal. A null value
	            // becomes the literal "null".
	            if (typ == "String") {
	            	sb.append("\"")
	            	  .append(FunctionUtils.addslashes(String.valueOf(val)).replace("\n", "\\n").replace("\r", "\\r"))
	            	  .append("\"");
	            } else if (typ == "Object" || typ == "Integer") {
	            	// Object and Integer values are copied verbatim, so they must already be valid
	            	// Java expression text.
	            	sb.append(val);
	            } else {
	            	// Any other type name is rejected.
	            	throw new IllegalArgumentException();					
	            }
	            
	            // Commas go only between arguments. Types {"String","Integer"} with values
	            // {"a","5"} give m.f("a",5);
	            if (i < paramEnd) {
	            	sb.append(",");
	            }
            }
		}
		sb.append(");")
		  .append(NEWLINE);

		return sb.toString();
	}
	
	
	/**
	 * Emit code to initialize a new ArrayList object with
	 * the string values provided. If 'list' is null, no
	 * code is emitted.
	 * 
	 * @param varName field, local or otherwise in-scope variable name 
	 * @param list
	 */
	public static String emitArrayList(String varName
								     , ArrayList<String> list ) {
		StringBuilder sb = new StringBuilder();
		
		// A null list emits nothing; an empty list emits only the instantiation.
		if( list != null ) {
			// The type name is unqualified, so the generated source must import
			// java.util.ArrayList.
			sb.append(emitNoArgInstance(varName, "ArrayList<String>"));
					
			final int n = list.size();
			for( int i=0; i<n; ++i ) {
				final String val = list.get(i);
				sb.append(emitMethodCall(varName
									   , "add"
									   , new String[]{"String"}
									   , new String[]{val} ));
			}
		}
		
		return sb.toString();
	}
	

	/**
	 * Output code to initialize a Set object
	 * 
	 * @param varName
	 * @param set
	 */
	public static String emitSet(String varName
							   , Set<String> set ) {

		StringBuilder sb = new StringBuilder();
		
		if( set != null ) {
			sb.append(emitNoArgInstance(varName, "java.util.HashSet<String>"));
					
            // Statements follow the set's iteration order, which for a hash-based set is not
            // fixed.
            Iterator<String> itr = set.iterator();
            while( itr.hasNext() ) {
            	final String val = itr.next(); 
				sb.append(emitMethodCall(varName
									   , "add"
									   , new String[]{"String"}
									   , new String[]{val} ));
            }
		}
		
		return sb.toString();
	}
	

	/**
	 * Emit code to initialize a HashMap<String,String> object with
	 * the string values provided. If 'map' is null, no
	 * code is emitted.
	 * 
	 * @param varName field, local or otherwise in-scope variable name 
	 * @param map
	 */
	public static String emitHashMap(String varName
								    , Map<String,String> map     ) {
		StringBuilder sb = new StringBuilder();
		
		if( map != null ) {
			// HashMap is unqualified here and needs an import in the generated source. Null keys
			// or values are emitted as the string "null".
			sb.append(emitNoArgInstance(varName, "HashMap<String,String>"));
					
			Iterator<Map.Entry<String, String>> itr = map.entrySet().iterator();
            while( itr.hasNext() ) {
            	final Map.Entry<String,String> entry = itr.next();
            	final String key = entry.getKey();
            	final String val = entry.getValue();
				
				sb.append(emitMethodCall(varName
									   , "put"
									   , new String[]{"String","String"}
									   , new String[]{key, val} ));
            }
		}
		
		return sb.toString();
	}

    /**
     * Emits Java code to instantiate the given map of values as a hash map.
     * @param varName The name of the variable to use for storing the created
     *        instance.
     * @param map A map of String keys and values to put into the created object.
     * @return String of emitted code.
     */
    public static String emitHashMap( String varName, HashMap<String,String> map ) {
        
        // For a HashMap argument the compiler picks this overload; it emits the same code as the
        // Map version.
        StringBuilder sb = new StringBuilder();
        
        if ( null != map ) {
        
            sb.append( emitNoArgInstance(varName, "HashMap<String,String>") );
        
            Iterator<Map.Entry<String,String>> itr = map.entrySet().iterator();
            while( itr.hasNext() ) {
                Map.Entry<String,String> entry = itr.next();
                String key = entry.getKey(); 
                String val = entry.getValue();
                sb.append( emitMethodCall( varName,
                                      "put",
                                      new String[] { "String", "String" },
                                      new String[] { key, val } ) );
            }
                                      
        }      
        return sb.toString();
    }
}
