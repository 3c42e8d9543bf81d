package com.ibm.damia;

import com.ibm.damia.runtime.datamodel.DamiaTuple;

/**
 * Definition of constants used in multiple classes throughout Damia runtime.
 *
 */

public class DamiaConstants {

    public static final DamiaTuple DAMIA_EOS = null;
    
    /*
     * Constants used by Sequences
     */
    
    // scheme for encoding an empty sequence in a tuple
    public static final String EMPTYSEQ = "EMPTY";
    
    // scheme for encoding a groupval with no members in a tuple
    public static final String EMPTYGROUP = "DAMIA:NULL";

    /*
     * Constants used by Compiler
     */
    
    public static final String GLOBAL_NOT = "GLOBAL_NOT";
    
    /*
     *  Constants used by XML constructor
     **/
    
    public static final String XMLDECL = "<?xml version=\"1.0\"?>";
    public static final String CONSTRUCT_NS_PREFIX = "mhub";
    public static final String CONSTRUCT_NS_URI = "http://mashup.example/mhub";
    public static final String FUNCTION_ELEMENTTAG = "item"; // element used to wrap a function call in construct-mode
    public static final String CONSTRUCT_XMLNSDECL_PREFIX = "xmlns:" + CONSTRUCT_NS_PREFIX;
    public static final String CONSTRUCT_XMLNSDECL = "xmlns:" + CONSTRUCT_NS_PREFIX + "=\"" + CONSTRUCT_NS_URI + "\"";
    public static final String CONSTRUCT_NESTEXP = CONSTRUCT_NS_PREFIX +":v-nestxpr";
    public static final String CONSTRUCT_GROUPEXP = CONSTRUCT_NS_PREFIX +":v-grpxpr";
    public static final String CONSTRUCT_GROUPVAL = CONSTRUCT_NS_PREFIX +":groupval";
    public static final String CONSTRUCT_NESTVAL = CONSTRUCT_NS_PREFIX +":nestval";
    public static final String CONSTRUCT_NODENAME = CONSTRUCT_NS_PREFIX + ":entry"; 
    public static final String CONSTRUCT_PAYLOAD = CONSTRUCT_NS_PREFIX + ":v-payload";
    public static final String CONSTRUCT_INNER_PAYLOAD = CONSTRUCT_NS_PREFIX + ":v-innerpay";
    public static final String CONSTRUCT_OUTER_PAYLOAD = CONSTRUCT_NS_PREFIX + ":v-outerpay";
    public static final String GENERIC_GENERATED_ELEM_NAME = CONSTRUCT_NS_PREFIX + ":genval";
    
    public static final String CONSTRUCT_ROOT = CONSTRUCT_NS_PREFIX+":root";
    
    public static final String DAMIANAMESPACE = "DamiaNamespaceDef";
    
    // 
    // xpaths
    //
    public static final String PAYLOAD_EXTRACT_XPATH = "./child::node() | ./attribute::node()";  // used in &nestpayload extract clause
    public static final String PAYLOAD_CONSTRUCT_XPATH = "//" + CONSTRUCT_PAYLOAD; // used &nestpayload in CONSTRUCT clause
    
    public static final String CONSTRUCT_INNER_PAYLOAD_XPATH = "//" + CONSTRUCT_INNER_PAYLOAD;
    public static final String CONSTRUCT_OUTER_PAYLOAD_XPATH = "//" + CONSTRUCT_OUTER_PAYLOAD;

    // used for variable payload in construct for publish events
    public static final String PUBLISH_FEED_ITEM = CONSTRUCT_NS_PREFIX + ":v-feeditem";
    public static final String PUBLISH_FEED_ITEM_XPATH = "//" + PUBLISH_FEED_ITEM;


    /* 
     * Browser/http constants
    **/
    public static final String  MHUB_BROWSER_AGENT = "MashupHub/1.0";

    /* 
     * Exception Handling
    **/
     // Flag that indicates an internal Mashup Hub error occurred.
    public static final boolean DAMIA_INTERNAL_ERR = true;

    /**
     * Data Types used in a DamiaTuple
     */
    public enum DamiaDataTypes {
    	DAMIA_UNKNOWN_TYPE,
    	DAMIA_STRING_TYPE, 
    	DAMIA_BOOLEAN_TYPE, 
    	DAMIA_DATE_TYPE,
    	DAMIA_DECIMAL_TYPE,
    	DAMIA_INTEGER_TYPE,
    	DAMIA_FLOAT_TYPE,
    	DAMIA_DOUBLE_TYPE,
    	DAMIA_BINARY_TYPE,
    	DAMIA_DURATION_TYPE
    }

	// type of input parameters that hold a URL
	public static final String URL_INPUT_PARAM_TYPE = "URL";

	// copyright 
	static final String copyright() {
		return Copyright.IBM_COPYRIGHT;
	}
	
	// constants related to flow schema checking
	public static final String FLOW_SCHEMA_METADATA = "METADATA";                        // metadata element in flow document
	public static final String FLOW_SCHEMA_VERSION = "FLOW-SCHEMA-VERSION";              // schema version element
	public static final String FLOW_SCHEMA_VERSION_VALUE = ProductInfo.getInstance().getSchemaVersionString();         // version of the schema in effect
	public static final String FLOW_SCHEMA_VERSION_ELEMENT =                             // full schema version element in the flow document
		"<" + FLOW_SCHEMA_METADATA + ">" + 
		"<" + FLOW_SCHEMA_VERSION + ">" +  FLOW_SCHEMA_VERSION_VALUE + "</" + FLOW_SCHEMA_VERSION + ">" +
		"</" + FLOW_SCHEMA_METADATA + ">";
	public static final String FLOW_SCHEMA_DIR = "xmlschema";                            // directory holding the flow schemas

	// constants used in the generation of nested flows for joins
	public static final String LEFTOUTERMERGE = "LEFTOUTER";    // name of the LEFTOUTER process that was inserted into the (NULL) left flow of a LEFT OUTER join
	public static final int   INNER_JOIN = 0;                  // integer constants used to encode join types
	public static final int   LEFT_OUTER_JOIN = 1;
	public static final int   RIGHT_OUTER_JOIN = 2;

}
