package com.ibm.damia;

import com.ibm.damia.runtime.datamodel.DamiaTuple;

/**
 * This class identifies various constants used by Damia
 *
 */
public class DamiaConstants
{

  static final String copyright()
  {
    return
        "\n\n"+
        "Licensed Materials - Property of Example Corp\n"+
        "Package: com.ibm.damia\n"+
        "(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  /**
   * DAMIA_EOS is the end-of-sequence marker tuple.
   */
  public final static DamiaTuple DAMIA_EOS = null;

  /**
   * EMPTYSEQ is an unique string used to construct intermediate XML
   * pipelines to indicate count of zero.
   */
  public final static String EMPTYSEQ = "EMPTY";

  /**
   * EMPTYGROUP is an unique string used to construct intermediate XML pipelines to indicate group with value NULL
   *
   */
  public final static String EMPTYGROUP = "DAMIA:NULL";

  /**
   * GLOBAL_NOT is an unique string used to replace fn:false()
   */
  public static final String GLOBAL_NOT = "GLOBAL_NOT" ;

  /** The XML doc declaration, used as a prefix for all construct XML
   * and all data space XML.
   */
  public static final String XMLDECL = "<?xml version=\"1.0\"?>";

  /** Namespace prefix string for Mashup Hub damia construct extensions
   */
  public static final String CONSTRUCT_NS_PREFIX = "mhub";

  /** Namespace URI string for Mashup Hub damia construct extensions
   */
  public static final String CONSTRUCT_NS_URI = "http://mhub.example/mhub";

  /**
   * The tag of the XML element that is used to represent items in the
   * construction process and data space.
   *
   */
  public static final String FUNCTION_ELEMENTTAG = "item";

  /** XML namespace declaration for Mashup Hub damia construct extensions */
  public static final String CONSTRUCT_XMLNSDECL =
      "xmlns:"+CONSTRUCT_NS_PREFIX+"=\""+CONSTRUCT_NS_URI+"\"";

  /** Construct name of XML element used to represent a nest expression */
  public static final String CONSTRUCT_NESTEXP = CONSTRUCT_NS_PREFIX+":v-nestxpr";

  /**
   * CONSTRUCT_GROUPEXP is the name of the XML element used to represent a group expression.
   */
  public static final String CONSTRUCT_GROUPEXP= CONSTRUCT_NS_PREFIX+":v-grpxpr";

  /**
   * CONSTRUCT_GROUPVAL is the name of XML element used to represent the group value
   * in group by.
   */
  public static final String CONSTRUCT_GROUPVAL= CONSTRUCT_NS_PREFIX+":groupval";

  /**
   * CONSTRUCT_NESTVAL is the name of XML element used to represent the nested value
   * in group by.
   */
  public static final String CONSTRUCT_NESTVAL= CONSTRUCT_NS_PREFIX+":nestval";

  /** Construct element name for nodename */
  public static final String CONSTRUCT_NODENAME = CONSTRUCT_NS_PREFIX+":entry";

  /**
   * CONSTRUCT_PAYLOAD is the name of the XML element we use to mark the payload.
   * @see #PAYLOAD_CONSTRUCT_XPATH
   */
  public static final String CONSTRUCT_PAYLOAD = CONSTRUCT_NS_PREFIX+":v-payload";

  /**
   * CONSTRUCT_INNER_PAYLOAD is the name of the XML element we use to mark PAYLOAD inside outer payload
   * for feed payload generation
   * @see #CONSTRUCT_INNER_PAYLOAD_XPATH
   */
  public static final String CONSTRUCT_INNER_PAYLOAD = CONSTRUCT_NS_PREFIX+":v-innerpay";

  /**
   * CONSTRUCT_OUTER_PAYLOAD is the name of the XML element we use to mark xml data for feed item
   * outside of payload element
   * @see #CONSTRUCT_OUTER_PAYLOAD_XPATH
   */
  public static final String CONSTRUCT_OUTER_PAYLOAD =  CONSTRUCT_NS_PREFIX+":v-outerpay";;

  /**
  * CONSTRUCT_ROOT is the root tag of a FXPL pipeline stage component.
  */
  public static final String CONSTRUCT_ROOT = CONSTRUCT_NS_PREFIX+":root";

  /**
  * DAMIANAMESPACE is the name of the Damia namespace definition.
  */
  public static final String DAMIANAMESPACE = "DamiaNamespaceDef";

  /**
   * PAYLOAD_EXTRACT_XPATH is the xpath expression used to extract the payload
   * (all child nodes of the context node).
   */
  public static final String PAYLOAD_EXTRACT_XPATH = "./node()";

  public static final String PAYLOAD_CONSTRUCT_XPATH = "//mhub:v-payload";
  public static final String CONSTRUCT_INNER_PAYLOAD_XPATH = "//mhub:v-innerpay";
  public static final String CONSTRUCT_OUTER_PAYLOAD_XPATH="//mhub:v-outerpay";

  public static final String PUBLISH_FEED_ITEM = "mhub:v-feeditem";
  public static final String PUBLISH_FEED_ITEM_XPATH = "//mhub:v-feeditem";

  public static final String MHUB_BROWSER_AGENT = "MashupHub/1.0";

  /** Internal error flag.
   */
  public static final boolean DAMIA_INTERNAL_ERR = true;


  /** Input parameter type for URL parameters.
   */
  public static final String URL_INPUT_PARAM_TYPE = "URL";

  /**
   * Name of the metadata element of a flow.
   */
  public static final String FLOW_SCHEMA_METADATA = "METADATA";

  /**
   * Flow Schema version header, optionally found in Flow descriptor files within
   * the METADATA element.
   */
  public static final String FLOW_SCHEMA_VERSION = "FLOW-SCHEMA-VERSION";

  /**
   * Flow Schema version number (optionally included in the Flow
   * XML as FLOW-SCHEMA-VERSION subelement of the METADATA element.
   */
  public static final String FLOW_SCHEMA_VERSION_VALUE = "1.0";

  /**
   * Optional metadata element found in serialized flow.
   */
  public static final String FLOW_SCHEMA_VERSION_ELEMENT = "<"+FLOW_SCHEMA_METADATA+"><"+FLOW_SCHEMA_VERSION+">"+FLOW_SCHEMA_VERSION_VALUE+"</"+FLOW_SCHEMA_VERSION+"></"+FLOW_SCHEMA_METADATA+">";

  /**
   * Directory where the Flow XML schema files are located.
   */
  public static final String FLOW_SCHEMA_DIR = "xmlschema";

  /**
   * damiaDataTypes enumerate the types we support simple data types in values & expressions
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

    DAMIA_BINARY_TYPE
  }
}
