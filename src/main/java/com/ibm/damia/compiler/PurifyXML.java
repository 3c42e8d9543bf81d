package com.ibm.damia.compiler;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.xmlschema.DamiaSchema;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parse and validate an XML document.
 * 
 */
public class PurifyXML implements ErrorHandler
{
	static String copyright(){
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";}
	
	// SAX Feature URIs
	private static final String F_SAX = "http://xml.org/sax/features/";
	private static final String F_ASF = "http://apache.org/xml/features/";
	private static final String P_ASF = "http://apache.org/xml/properties/";

	private static final String F_VALIDATION = F_SAX + "validation";
	private static final String F_USE_SCHEMA = F_ASF + "validation/schema";
	private static final String F_SCHEMA_FULL_CHECKING = F_ASF + "validation/schema-full-checking";
	private static final String P_SCHEMA_LOCATION = P_ASF + "schema/external-noNamespaceSchemaLocation";

	private DOMParser parser = null;

	private String xmlString  = null;
	private String xmlSchema  = null;
	private Document doc      = null;

	private int issues = 0;

	private StringBuilder mParserWarnings;
	private StringBuilder mParserErrors;
	private StringBuilder mParserFatals;
	private StringBuilder mParserMessages;

	private String parserWarnings;
	private String parserErrors;
	private String parserFatals;
	private String parserMessages;

	private boolean isValid   = false;	// successfully validated
	/**
	 * This starts true so that validate rejects a document until a parse has completed without
	 * errors.
	 */
	private boolean parseFailed = true; // fatal parse error encountered
    private boolean docLoaded = false;
	
	private String schemaVersion;
	

	/**
	 * Constructor.
	 * Parse a String into a DOM document (without validation).
	 * 
	 * @param xmlText
	 * @throws SAXException
	 */
	public PurifyXML(String xmlText) 
	    throws IOException, SAXException, DamiaException
	{
		xmlString = xmlText;
		loadXML();
	}

	/**
	 * Try to load the XML into a DOM document.
	 * 
	 * @throws IOException
	 * @throws DamiaException
	 * @throws SAXException
	 */
	private void loadXML() throws DamiaException, IOException, SAXException
	{
		reset();
        // The first load only checks well-formedness, so the schema version can be read before
        // validating.
        parser.setFeature(F_VALIDATION, false);	  // Don't validate yet
        parser.setFeature(F_USE_SCHEMA, false);
        parser.setFeature(F_SCHEMA_FULL_CHECKING, false);
	    parse();
	    // Here isValid only means the document was well-formed, not schema-valid.
	    isValid = docLoaded = !parseFailed; // for now as it's not validated, but at least we got a doc for migration
	}

	/**
	 * Do the parse, check for any fatals.
	 * 
	 * @throws DamiaException
	 * @throws IOException
	 * @throws SAXException
	 */
	private void parse() throws DamiaException, IOException, SAXException
	{
	    // The error and fatalError callbacks set this flag again while parser.parse runs.
	    parseFailed = false; // reset prior to potential failure
	    
        parser.parse(new InputSource(new StringReader(xmlString)));
    
        if (!parseFailed) {
            doc = parser.getDocument();
            return;
        }
	      
        // failure to parse the xml
        parserErrors    = mParserErrors.toString();
        parserFatals    = mParserFatals.toString();
        parserWarnings  = mParserWarnings.toString();
        parserMessages  = mParserMessages.toString();
        throw new DamiaException("CDHEN1640E.xml.invxml", new String[] {parserErrors});
	}

	/**
	 * Reset the parser to basics
	 * 
	 */
	private void reset() throws SAXException
	{
		if (parser == null)
			parser = new DOMParser();
		else
		    parser.reset();
		
		// Errors are routed to this object, which is what sets parseFailed and issues.
		parser.setErrorHandler(this);
		
		// Don't resolve external entities or DTDs from the incoming document
		parser.setFeature(F_SAX + "external-general-entities", false);
		parser.setFeature(F_SAX + "external-parameter-entities", false);
		parser.setFeature(F_ASF + "nonvalidating/load-external-dtd", false);
		
		mParserErrors   = new StringBuilder();
		mParserFatals   = new StringBuilder();
		mParserWarnings = new StringBuilder();
		mParserMessages = new StringBuilder();
		
		parserMessages = "";
		parserWarnings = "";
		parserFatals   = "";
		parserErrors   = "";
		
		issues = 0;
	}

	/**
	 * Validate an XML document
	 * 
	 * @return true if document is valid
	 * @throws DamiaException
	 * @throws IOException
	 * @throws SAXException
	 */
	public boolean validate() throws DamiaException, IOException, SAXException
	{
	    // Validation requires that the earlier load succeeded. loadSchemaVersion below reads the
	    // document that load produced.
	    if (parseFailed) 
	        throw new DamiaException("CDHEN1640E.xml.invxml", new String[]{parserErrors});
	    
	    reset();
	    
        // Set the detail validation properties
        parser.setFeature(F_VALIDATION, true);
        parser.setFeature(F_USE_SCHEMA, true);
        parser.setFeature(F_SCHEMA_FULL_CHECKING, true);

        // The schema version must be known before setSchema can pick the matching schema file.
        loadSchemaVersion();
        setSchema(schemaVersion); 
        
        // The same location string is given to DamiaEntityResolver together with the schema text,
        // so the two values must stay equal.
        parser.setProperty(P_SCHEMA_LOCATION, "http://www.ibm.com");
        parser.setEntityResolver(new DamiaEntityResolver(parser.getEntityResolver(), xmlSchema,
            "http://www.ibm.com"));

        // Any validation error goes through error(), which marks the parse failed. In that case
        // parse throws instead of returning.
        parse();

        // issues==0 indicates a successful parsing
        isValid = issues == 0;
            
	    return isValid;
	}
	
	// retrieve the schema version (only viable when load succeeded - do this before validation)
	protected void loadSchemaVersion() throws DamiaException {
	    // The match is case sensitive and uses the first such element's first child. An element
	    // that is missing or empty is rejected.
	    NodeList versionElements = doc.getElementsByTagName("FLOW-SCHEMA-VERSION");  // case specific
        if (versionElements.getLength() == 0 || versionElements.item(0).getFirstChild() == null)
           throw new DamiaException("CDHEN1640E.xml.invxml", new String[]{"Missing dialect version"});
        schemaVersion = versionElements.item(0).getFirstChild().getNodeValue();        
	}
	
	public void migrate()
	    throws Exception
	{
	    migrate(DamiaConstants.FLOW_SCHEMA_VERSION_VALUE);
	}
	
	public void migrate(String targetVersion)
	    throws Exception
	{
	    loadSchemaVersion();
	    // Migration does nothing when the document is already at the target version.
	    if (schemaVersion.equals(targetVersion))
	        return;
	    // For versions 1.0 and 2.0 this name becomes mflow-transform-1.0-2.0.xsl.
	    String xslFile = "mflow-transform-" + schemaVersion + "-" + targetVersion + ".xsl";
	    Reader r = DamiaSchema.referenceFileReader(xslFile); 

	    try {
    	    if (r==null) 
    	        throw new DamiaException("CDHEN1690E.xml.unkxform", new String[]{schemaVersion, targetVersion});

    	    StreamSource xslStream = new StreamSource(r);
    	    
            // get instance of transformer factory
            TransformerFactory tFact = TransformerFactory.newInstance();
            // like the parser, don't resolve external entities, DTDs or stylesheets
            tFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            // An empty string allows no protocol, so the stylesheet cannot pull in external DTDs
            // or stylesheets.
            tFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            // create new transformer
            Transformer tf = tFact.newTransformer(xslStream);
    
            // create instance of input XML stream source and output result stream source
            StreamSource xmlInStream = new StreamSource(new StringReader(xmlString));
            StringWriter xmlOutWriter = new StringWriter();
    
            System.out.println("%%% old XML: " + xmlString + " %%%");
            // do the transform
            tf.transform(xmlInStream, new StreamResult(xmlOutWriter));
            // The transformed text replaces the source. It is then reloaded and its version
            // re-read, so later calls see the migrated document.
            xmlString = xmlOutWriter.toString();
            System.out.println("%%% new XML: " + xmlString + " %%%");
            loadXML();
            parse();
            loadSchemaVersion();
	    } finally {
	        // The stylesheet reader is closed on every path, including when the transform fails.
	        if (r != null)
	            r.close();
	    }
	}
	
	/**
	 * Do a message
	 * 
	 * @param which
	 * @param msg
	 */
	private void recordMessage(StringBuilder which, String msg)
	{
	    // Every error or fatal error marks the parse failed, while warnings never do.
	    parseFailed = true;
		mParserMessages.append(msg + "\n");
		which.append(msg + "\n");
		issues++;
	}

	/**
	 * ErrorHandler callback
	 */
	public void error(SAXParseException e)
		throws SAXException
	{
		recordMessage(mParserErrors, e.getLocalizedMessage());
	}

	/**
	 * ErrorHandler callback
	 */
	public void fatalError(SAXParseException e)
		throws SAXException
	{
		// Fatal errors record getMessage, whereas plain errors record the localized message.
		recordMessage(mParserFatals, e.getMessage());
	}

	/**
	 * ErrorHandler callback
	 */
	public void warning(SAXParseException e)
		throws SAXException
	{
		// a warning is no issue: the document stays acceptable
		mParserMessages.append(e.getMessage() + "\n");
		mParserWarnings.append(e.getMessage() + "\n");
	}

	/**
	 * Read the schema for the Mashup flow language from a file.
	 * 
	 */
	private void setSchema(String versionName)
		throws DamiaException, IOException
	{
	    // Version 2.0 maps to mflow-dialect-version-2.0.schema.xsd.
	    String schemaFile = "mflow-dialect-version-" + versionName + ".schema.xsd";
        Reader r = DamiaSchema.referenceFileReader(schemaFile); 

        if (r==null) {
            throw new DamiaException("CDHEN1660E.xml.noschemafile", new String[] {schemaFile});
        }

        char cBuffer[] = new char[1024];
        StringBuilder sBuffer = new StringBuilder();
        try {
            int nBytes;
            // read returns -1 at end of stream. Only the nBytes actually read are appended.
            while ((nBytes = r.read(cBuffer)) >= 0) {
                sBuffer.append(cBuffer, 0, nBytes);
            }
            this.xmlSchema = sBuffer.toString();
        } catch (java.io.IOException e) {
            throw new DamiaException("CDHEN1670E.xml.badschemafile", new String[] {schemaFile});
        } finally {
            try {
                if (r!=null)
                    r.close();
            } catch (IOException e) {
            }
        }
	}

	/**
	 * Accessor method.
	 * 
	 * @return the DOM document
	 */
	public Document getDoc() throws DamiaException
	{
	    // doc stays null until a parse completes without errors.
	    if (doc==null)
	        throw new DamiaException("CDHEN1680E.xml.nodoc");
	    return doc;
	}
	
	/**
	 * Accessor method.
	 * 
	 * @return the version of the dialect that is in use (comes from the doc)
	 */
	public String getVersion() throws DamiaException
	{
	    if (doc==null)
	        throw new DamiaException("CDHEN1680E.xml.nodoc");
	    return schemaVersion;
	}
	
        private static final Log log = LogFactory.getLog(PurifyXML.class);

        private void recordMessage(StringBuffer which, String msg)
        {
                parseFailed	= true;
                mParserMessages.append(msg + "\n");
                which.append(msg + "\n");
                ++issues;
        }
}
