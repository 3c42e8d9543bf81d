package com.ibm.damia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Class with methods for supporting code generation
*/
public class CodeGenUtils {
    
    static final String copyright() {return "\n\nLicensed Materials - Property of Exemplar Inc.\n" +
                                            "Package: com.ibm.damia\n" +
                                            "(C) Copyright Exemplar Inc. 2007,2008. All Rights Reserved.\n" +
                                            "US Government Users Restricted Rights - Use, duplication or\n" +
                                            "disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.\n\n";}
    
    private static final Log log = LogFactory.getLog(CodeGenUtils.class);
    
    public static final String NEWLINE=System.getProperty("line.separator");
  
    
    /**
     * Generate code for instantiating an object with a single no-arg constructor.
     * @param varName If specified, will emit a statement that stores the
     *        object in a local variable with the given name.  Otherwise,
     *        will emit a statement that creates an instance without naming
     *        it to an identifier.
     * @param typName The full package- and class name of the object in the
     *        form of <packageName>.<className>
     * @return String of the created code.
     */
    public static String emitNoArgInstance( String varName, String typName ) {
        StringBuilder sb = new StringBuilder();
        if (null != varName) {
            sb.append( typName )
                .append( " " )
                .append( varName )
                .append( " = " );
        }            
        
        sb.append( " new " )
            .append( typName )
            .append( "();" )
            .append( NEWLINE );

        return sb.toString();
    }
    
    /**
     * Generate code for instantiating a static array object (fixed size).
     * @param varName If specified, will emit a statement that stores the
     *        array in a local variable with the given name.  Otherwise,
     *        will emit a statement that creates an instance without naming
     *        it to an identifier.
     * @param typName The full package- and class name of the object in the
     *        form of <packageName>.<className>
     * @return String of the created code.
     */
    public static String emitStaticArrayInstance( String varName, 
                                                  String typName,
                                                  int nArgs ) {   
        StringBuilder sb = new StringBuilder();
        if (null != varName) {
            sb.append( typName )
                .append( " " )
                .append( varName )
                .append( " = " );
        }     
        
        sb.append( " new " )
            .append( typName )
            .append( "[" )
            .append(nArgs)
            .append( "];" )
            .append( NEWLINE );

        return sb.toString();
    }
        
    
    /**
     * Generate code for a method call.
     * @param objectOrClassName If it is the name of a class, use the name 
     *        w/o quotes to denote a static method call.  Otherwise, specify
     *        a variable (which should be the name of an object/ class instance
     *        we can invoke methods with.
     * @param methodName The name of the method to call.
     * @param paramTypes A String array specifying the Java type of each corresponding
     *        parameter.  Nested array is NOT supported -- all arguments are individual
     *        values.
     * @param paramVals A String array of the values of each corresponding parameter.
     * @return String object of the emitted code.
     */
    public static String emitMethodCall( String objectOrClassName,
                                         String methodName,
                                         String[] paramTypes,
                                         String[] paramVals ) {   
        if (null == objectOrClassName || "".equals(objectOrClassName))
            throw new IllegalArgumentException();
        
        if (null == methodName || "".equals(methodName))
            throw new IllegalArgumentException();
        
        if (null != paramTypes && null != paramVals)
            if (paramTypes.length != paramVals.length)
                throw new IllegalArgumentException();
        
        StringBuilder sb = new StringBuilder();
        
        sb.append( objectOrClassName )
            .append( "." )
            .append( methodName )
            .append( "(" );
      
        if( null != paramVals && paramVals.length > 0 ) {
            int paramEnd = paramVals.length - 1;
            for (int i=0; i < paramTypes.length; i++) {          
                String typ = paramTypes[i];
                String val = paramVals[i];
                
                // emit literal values differently depending on their types
                if ("String".equals(typ)) {
                    sb.append( "\"" ).append( val ).append( "\"" );
                }
                // leave object name / var name as is
                else if( "Object".equals(typ) || "Integer".equals(typ)) {
                    sb.append( val );
                }
                else {
                    // unsupported literal type
                    throw new IllegalArgumentException();
                }
                
                if( i < paramEnd)
                   sb.append( "," ); 
            }
        }

        sb.append( ");" )
            .append( NEWLINE );
        
        return sb.toString();
    }
    
    
    /**
     * Emits Java code to instantiate the given list of values as an array list.
     * @param varName The name of the variable to use for storing the created
     *        instance.
     * @param list A list of String values to add to the created object.
     * @return String of emitted code.
     */
    public static String emitArrayList( String varName, ArrayList<String> list ) {
        
        StringBuilder sb = new StringBuilder();
        
        if ( null != list ) {
            sb.append( emitNoArgInstance(varName, "ArrayList<String>" ) );
        
            int n = list.size();
            for (int i=0; i<n; i++) {
                String val = list.get(i);
                sb.append( emitMethodCall(   varName,
                                      "add",
                                      new String[] { "String" },
                                      new String[] { val } ) );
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
