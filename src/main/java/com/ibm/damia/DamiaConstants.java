package com.ibm.damia;

import com.ibm.damia.runtime.datamodel.DamiaTuple;

/**
 * Definition of constants used in multiple classes throughout Damia runtime.
 *
 */

public class DamiaConstants {

  /**
   * DAMIA_EOS is the end-of-sequence marker tuple.
   */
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
    
  /**
   * GLOBAL_NOT is an unique string used to replace fn:false()
   */
    public static final String GLOBAL_NOT = "GLOBAL_NOT";
    
    /*
     *  Constants used by XML constructor
     **/
    
  /** The XML doc declaration, used as a prefix for all construct XML
   * and all data space XML.
   */
    public static final String XMLDECL = "<?xml version=\"1.0\"?>";
  /** Namespace prefix string for Mashup Hub damia construct extensions
   */
    public static final String CONSTRUCT_NS_PREFIX = "mhub";
  /** Namespace URI string for Mashup Hub damia construct extensions
   */
    public static final String CONSTRUCT_NS_URI = "http://mashup.example/mhub";
  /**
   * The tag of the XML element that is used to represent items in the
   * construction process and data space.
   *
   */
    public static final String FUNCTION_ELEMENTTAG = "item"; // element used to wrap a function call in construct-mode
    /**
     * Evaluates to "xmlns:mhub". The value follows CONSTRUCT_NS_PREFIX, so changing the prefix
     * changes this declaration, every element name below and every "//" XPath built from them.
     */
    public static final String CONSTRUCT_XMLNSDECL_PREFIX = "xmlns:" + CONSTRUCT_NS_PREFIX;
  /** XML namespace declaration for Mashup Hub damia construct extensions */
    public static final String CONSTRUCT_XMLNSDECL = "xmlns:" + CONSTRUCT_NS_PREFIX + "=\"" + CONSTRUCT_NS_URI + "\"";
  /** Construct name of XML element used to represent a nest expression */
    public static final String CONSTRUCT_NESTEXP = CONSTRUCT_NS_PREFIX +":v-nestxpr";
  /**
   * CONSTRUCT_GROUPEXP is the name of the XML element used to represent a group expression.
   */
    public static final String CONSTRUCT_GROUPEXP = CONSTRUCT_NS_PREFIX +":v-grpxpr";
  /**
   * CONSTRUCT_GROUPVAL is the name of XML element used to represent the group value
   * in group by.
   */
    public static final String CONSTRUCT_GROUPVAL = CONSTRUCT_NS_PREFIX +":groupval";
  /**
   * CONSTRUCT_NESTVAL is the name of XML element used to represent the nested value
   * in group by.
   */
    public static final String CONSTRUCT_NESTVAL = CONSTRUCT_NS_PREFIX +":nestval";
  /** Construct element name for nodename */
    public static final String CONSTRUCT_NODENAME = CONSTRUCT_NS_PREFIX + ":entry"; 
  /**
   * CONSTRUCT_PAYLOAD is the name of the XML element we use to mark the payload.
   * @see #PAYLOAD_CONSTRUCT_XPATH
   */
    public static final String CONSTRUCT_PAYLOAD = CONSTRUCT_NS_PREFIX + ":v-payload";
  /**
   * CONSTRUCT_INNER_PAYLOAD is the name of the XML element we use to mark PAYLOAD inside outer payload
   * for feed payload generation
   * @see #CONSTRUCT_INNER_PAYLOAD_XPATH
   */
    public static final String CONSTRUCT_INNER_PAYLOAD = CONSTRUCT_NS_PREFIX + ":v-innerpay";
  /**
   * CONSTRUCT_OUTER_PAYLOAD is the name of the XML element we use to mark xml data for feed item
   * outside of payload element
   * @see #CONSTRUCT_OUTER_PAYLOAD_XPATH
   */
    public static final String CONSTRUCT_OUTER_PAYLOAD = CONSTRUCT_NS_PREFIX + ":v-outerpay";
    /**
     * Evaluates to "mhub:genval". It shares the construct prefix, so it stays in the same
     * namespace as the other construct elements.
     */
    public static final String GENERIC_GENERATED_ELEM_NAME = CONSTRUCT_NS_PREFIX + ":genval";
    
  /**
  * CONSTRUCT_ROOT is the root tag of a FXPL pipeline stage component.
  */
    public static final String CONSTRUCT_ROOT = CONSTRUCT_NS_PREFIX+":root";
    
  /**
  * DAMIANAMESPACE is the name of the Damia namespace definition.
  */
    public static final String DAMIANAMESPACE = "DamiaNamespaceDef";
    
    // 
    // xpaths
    //
  /**
   * PAYLOAD_EXTRACT_XPATH is the xpath expression used to extract the payload
   * (all child nodes of the context node).
   */
    public static final String PAYLOAD_EXTRACT_XPATH = "./child::node() | ./attribute::node()";  // used in &nestpayload extract clause
    /**
     * A leading "//" selects matching elements at any depth, not only under the context node. Here
     * it gives "//mhub:v-payload". This contrasts with PAYLOAD_EXTRACT_XPATH, which stays relative
     * to the context node.
     */
    public static final String PAYLOAD_CONSTRUCT_XPATH = "//" + CONSTRUCT_PAYLOAD; // used &nestpayload in CONSTRUCT clause
    
    /**
     * Gives "//mhub:v-innerpay". It finds the inner payload marker wherever it sits, including
     * inside an outer payload element.
     */
    public static final String CONSTRUCT_INNER_PAYLOAD_XPATH = "//" + CONSTRUCT_INNER_PAYLOAD;
    /**
     * Gives "//mhub:v-outerpay". Like the other "//" paths, it matches every occurrence in the
     * document, not just the first.
     */
    public static final String CONSTRUCT_OUTER_PAYLOAD_XPATH = "//" + CONSTRUCT_OUTER_PAYLOAD;

    // used for variable payload in construct for publish events
    public static final String PUBLISH_FEED_ITEM = CONSTRUCT_NS_PREFIX + ":v-feeditem";
    /**
     * Gives "//mhub:v-feeditem". It is derived from PUBLISH_FEED_ITEM, so the element name and its
     * XPath cannot drift apart.
     */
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
    	/**
    	 * Declaration order fixes ordinal() and compareTo() for these constants. Inserting or
    	 * reordering a constant shifts the ordinals of every constant after it.
    	 */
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
  /**
   * Name of the metadata element of a flow.
   */
	public static final String FLOW_SCHEMA_METADATA = "METADATA";                        // metadata element in flow document
  /**
   * Flow Schema version header, optionally found in Flow descriptor files within
   * the METADATA element.
   */
	public static final String FLOW_SCHEMA_VERSION = "FLOW-SCHEMA-VERSION";              // schema version element
  /**
   * Flow Schema version number (optionally included in the Flow
   * XML as FLOW-SCHEMA-VERSION subelement of the METADATA element.
   */
	public static final String FLOW_SCHEMA_VERSION_VALUE = ProductInfo.getInstance().getSchemaVersionString();         // version of the schema in effect
  /**
   * Optional metadata element found in serialized flow.
   */
	public static final String FLOW_SCHEMA_VERSION_ELEMENT =                             // full schema version element in the flow document
		"<" + FLOW_SCHEMA_METADATA + ">" + 
		"<" + FLOW_SCHEMA_VERSION + ">" +  FLOW_SCHEMA_VERSION_VALUE + "</" + FLOW_SCHEMA_VERSION + ">" +
		"</" + FLOW_SCHEMA_METADATA + ">";
  /**
   * Directory where the Flow XML schema files are located.
   */
	public static final String FLOW_SCHEMA_DIR = "xmlschema";                            // directory holding the flow schemas

	// constants used in the generation of nested flows for joins
	public static final String LEFTOUTERMERGE = "LEFTOUTER";    // name of the LEFTOUTER process that was inserted into the (NULL) left flow of a LEFT OUTER join
	/**
	 * Join types are plain ints, not an enum, so nothing checks that a value is 0, 1 or 2. Keep
	 * the three values distinct.
	 */
	public static final int   INNER_JOIN = 0;                  // integer constants used to encode join types
	public static final int   LEFT_OUTER_JOIN = 1;
	public static final int   RIGHT_OUTER_JOIN = 2;

}
