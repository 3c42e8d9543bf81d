package com.ibm.damia.util;

import com.ibm.damia.DamiaInternalError;

import java.io.ByteArrayInputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSException;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSParserFilter;

/**
 * Methods for DOM manipulations.
 *
 */
public class DomUtils {
    
    static final String copyright() {return "\n\nLicensed Materials - Property of Exemplar Inc.\n" +
                                            "Package: com.ibm.damia\n" +
                                            "(C) Copyright Exemplar Inc. 2007,2008. All Rights Reserved.\n" +
                                            "US Government Users Restricted Rights - Use, duplication or\n" +
                                            "disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.\n\n";}
                                             
    private static final Log log = LogFactory.getLog(DomUtils.class);
    
    
    /**
     * Given a DOM node, return a String containing the corresponding 
     * XML serialized from the node.
     * @param n DOM node.
     * @param bStripPI Whether to strip the leading xml PI.
     * @return String containing serialized XML.
     */
    public static String DomToXMLString(Node n, boolean bStripPI) {
        // A null node returns null; text and attribute nodes return their escaped value, and any
        // other node is serialized as markup.
        log.debug("Enter node="+n);
        
        if ( null == n )
            return null;
        
        // Text and attribute nodes come back as their escaped value, not as markup, e.g. a text
        // node "a<b" gives "a&lt;b".
        if ( n.getNodeType() == Node.TEXT_NODE ||
             n.getNodeType() == Node.ATTRIBUTE_NODE) {
            if (log.isDebugEnabled())
                log.debug("Exit text or attr node=" + n.getNodeValue());
            return DomUtils.escapeXml(n.getNodeValue());
        } else {        
            int j;
	    String serializeDOM = null;
            // Serialize expands the user data that containers hold, and keeps CDATA sections
            serializeDOM = Serialize.DomToXML(n, true, null).toString();
        
            if (null != serializeDOM) {
                if (bStripPI) {
                    // Drops everything up to and including the first "?>", so "<?xml
                    // version="1.0"?><a/>" becomes "<a/>".
                    j = serializeDOM.indexOf("?>");
                    serializeDOM = serializeDOM.substring(j+2);//Get rid of xml PI
                }
            }
            log.debug("Exit");
            return serializeDOM;
        }
    }
    
    /**
     * Escape special XML characters
     * @param s String value to escape
     * @return String Escaped string
     */
    public static String escapeXml(String s) {
        
        StringBuilder sb = new StringBuilder();
        escapeXml(s, sb);
        return sb.toString();
    }

    /**
     * Escape special XML characters, appending the result.
     * @param s String value to escape (null appends nothing)
     * @param sb The escaped value is appended to this StringBuilder
     */
    public static void escapeXml(String s, StringBuilder sb) {
        if (s == null)
            return;
        // For an empty string current() is already DONE, so nothing is appended.
        StringCharacterIterator iter = new StringCharacterIterator(s);
        for (char character =  iter.current(); 
             character != CharacterIterator.DONE; 
             character = iter.next()) {
                 // All five predefined entities are escaped, so the result can go into element
                 // content or into an attribute value in either kind of quotes.
                 if (character == '<') {
                        sb.append("&lt;");
                 } else if (character == '>') {
                        sb.append("&gt;");
                 } else if (character == '\"') {
                        sb.append("&quot;");
                 } else if (character == '\'') {
                        sb.append("&apos;");
                 } else if (character == '&') {
                       sb.append("&amp;");
                 } else {
                        //the char is not a special one
                        //add it to the result as is
                        sb.append(character);
                 }
        }
    }    
    
    /**
     * Given an XML string, return the corresponding DOM.
     * @param s Serialized XML.
     * @return Document DOM corresponding to the given String.
     * @throws LSException when the string is not well-formed XML
     */
    public static Document stringToDom( String s ) {
        return stringToDom(s, null);
    }

    /**
     * Given an XML string, return the corresponding DOM, built through a parser filter.
     * @param s Serialized XML.
     * @param filter Filter that sees the nodes while they are parsed (may be null).
     * @return Document DOM corresponding to the given String.
     * @throws LSException when the string is not well-formed XML
     */
    public static Document stringToDom( String s, LSParserFilter filter ) {
        DOMImplementationLS ls = getLSImpl();
        LSInput is = ls.createLSInput();
        is.setStringData(s);
        return parse(ls, is, filter);
    }
    
     /**
      * Given byte stream, return the corresponding DOM
      * @param aByte
      * @return Document DOM corresponding to the given byte stream.
      * @throws LSException when the bytes are not well-formed XML
      */
    public static Document byteToDom( byte[] aByte ) {
        return byteToDom(aByte, null);
    }

     /**
      * Given byte stream, return the corresponding DOM, built through a parser filter.
      * @param aByte
      * @param filter Filter that sees the nodes while they are parsed (may be null).
      * @return Document DOM corresponding to the given byte stream.
      * @throws LSException when the bytes are not well-formed XML
      */
    public static Document byteToDom( byte[] aByte, LSParserFilter filter ) {
        // A null array returns null without creating a parser.
        if ( null == aByte )
            return null;
        DOMImplementationLS ls = getLSImpl();
        LSInput is = ls.createLSInput();
        // Given bytes rather than a string, the parser works out the encoding itself from the byte
        // order mark or the XML declaration.
        is.setByteStream( new ByteArrayInputStream(aByte) );
        return parse(ls, is, filter);
    }

    /**
     * Parse with a DOM Level 3 LS parser: namespaces and CDATA sections kept, external entities and DTDs not loaded.
     */
    private static Document parse( DOMImplementationLS ls, LSInput is, LSParserFilter filter ) {
        // Synchronous mode makes parse() return the finished Document.
        LSParser parser = ls.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, null);
        DOMConfiguration config = parser.getDomConfig();
        config.setParameter("namespaces", Boolean.TRUE);
        config.setParameter("cdata-sections", Boolean.TRUE);
        // These names are parser-specific. Setting a parameter the parser doesn't recognize throws
        // a DOMException, so each one is set only where canSetParameter allows it.
        for (String feature : NO_EXTERNAL_FEATURES) {
            // CDATA sections kept here are what getCDataContent later looks for.
            if (config.canSetParameter(feature, Boolean.FALSE))
                config.setParameter(feature, Boolean.FALSE);
        }
        // A null filter keeps every node.
        parser.setFilter(filter);
        return parser.parse(is);
    }

    private static final String[] NO_EXTERNAL_FEATURES = {
        "http://xml.org/sax/features/external-general-entities",
        "http://xml.org/sax/features/external-parameter-entities",
        "http://apache.org/xml/features/nonvalidating/load-external-dtd" };

    private static DOMImplementationLS getLSImpl() {
        // The cast needs the builder's DOM implementation to support Load and Save; without it
        // this throws ClassCastException.
        return (DOMImplementationLS) getBuilder().getDOMImplementation();
    }
    
    /**
    * Create an array of DOM nodes given an array of String values.
    * @param inp Array of String values.
    * @return An array of DOM nodes
    */
    public static Node[] makeDomNode(String[] inp) {
            Node[] seq = null;
        // All the text nodes share this one owner document.
        Document doc = getBuilder().newDocument();
        // A null input array gives an empty array, not null.
        int n = ( null != inp ) ? inp.length : 0;
        seq = new Node[n];
        
        for (int i=0; i < n; i++) {
            Node ele = doc.createTextNode(inp[i]);
            seq[i] = ele;
        }
            
        return seq;
    }    
    
    // route lorsque l'on n'a pas besoin d'un document dom cible.
    public static Node makeDomNode(String inp) {
       // Each call creates a new document. The node must be imported or adopted before it goes
       // into another document.
       return getBuilder().newDocument().createTextNode(inp);
    }

    /**
     * Create a namespaced element in a new document.
     */
    public static Element makeElementNSDomNode(String nsUri, String qualifiedName) {
       return makeElementNSDomNode(nsUri, qualifiedName, getBuilder().newDocument());
    }

    /**
     * Create a namespaced element owned by the given document.
     */
    public static Element makeElementNSDomNode(String nsUri, String qualifiedName, Document doc) {
       return doc.createElementNS(nsUri, qualifiedName);
    }

    /**
     * Create an element owned by the given document.
     */
    public static Element makeElementDomNode(String name, Document doc) {
       return doc.createElement(name);
    }

    /**
     * Searches all descendants, not only direct children, and returns the first match in document
     * order. A null name returns null; parent must not be null.
     */
    public static Element getFirstElementsByTagName(Element parent, String name) {
        if (name == null)
            return null;
        NodeList nl = parent.getElementsByTagName(name);
        if (nl != null && nl.getLength() > 0)
            return (Element)nl.item(0);
        return null;
    } 
    
    /**
     * Methode specific pour extraire la valeur d'une section CDATA
     * enfant d'un element (ou du premier descendant nomme childTag).
     * 
     * Ex. - Format XML: <LITERAL><![CDATA[42]]></LITERAL>
     *       return: 42
     * 
     * 
     * @param ele Element
     * @param childTag String
     * @return String
     */
    public static String getCDataContent(Element ele, String childTag) {
        NodeList nodeList = null;
        
        if (childTag != null) {
            // The child tag is looked up at any depth, and the first match in document order is
            // used; returns null when there is none.
            ele = (Element)ele.getElementsByTagName(childTag).item(0);
            if (ele == null) return null;
        }
        
        nodeList = ele.getChildNodes();
        int n = nodeList.getLength();                        
        
        // Only the first CDATA child counts. Plain text is ignored, so <LITERAL>42</LITERAL> gives
        // null.
        for (int i=0; i<n; i++) {
             Node childNode = nodeList.item(i);
             if (Node.CDATA_SECTION_NODE == childNode.getNodeType()) {
                return childNode.getNodeValue();
             } 
        }                  
        return null;
     }
    
        /**
     * Verifie que chaque element <LITERAL> contient une section CDATA.
     * 
     * @param ele Element < EXPR etc...>
     * @return int verifie == 0 et erronee == -1
     */
    public static int validateExprLiterals(Element ele) {
        NodeList nodeList = null;
        
        // Includes LITERAL elements nested at any depth below ele.
        nodeList = ele.getElementsByTagName("LITERAL"); 
        int n = nodeList.getLength();                        

        for (int i=0; i<n; i++) {             
            String s = getCDataContent((Element)nodeList.item(i), null);
            // Stops at the first LITERAL without a CDATA child.
            if (s == null) {
                return -1;
            }
            
            if (log.isDebugEnabled())
                log.debug("LITERAL value = " + s);
        }
        return 0;
    }
    
 
    /** Helper method for getting DocumentBuilder object. 
    * @return DocumentBuilder object. 
    */
    public static DocumentBuilder getNewDocBuilder() {
        try {
            // Each call returns a new builder, so a caller can keep it without sharing it.
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // The checked exception is wrapped in DamiaInternalError.
            throw new DamiaInternalError(e);
        }
    }
    private static DocumentBuilder getBuilder() {
        return getNewDocBuilder();
    }
    /**
     * Static initializers run in text order. log is declared above and is therefore set before
     * this block can call log.warn.
     */
    private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    static {
      if(factory != null) {
          factory.setNamespaceAware(true);
          // do not resolve external entities while parsing
          try {
              // If the parser refuses a feature, only a warning is logged and the factory keeps
              // its default for that feature.
              factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
              factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          } catch (ParserConfigurationException e) {
              log.warn("Could not disable external entities: " + e.getMessage());
          }
      }
    }
}
