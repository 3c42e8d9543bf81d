package com.ibm.damia.compiler;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.xmlschema.DamiaSchema;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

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
 * Check and possibly migrate an XML input string.
 *
 */


public class PurifyXML implements ErrorHandler {

        static String						copyright() {
                return "\n\nLicensed Materials - Property of Example Vendor\n" +
                                "Package: com.ibm.damia\n" +
                                "(C) Copyright Example Vendor 2007,2008. All Rights Reserved.\n" +
                                "US Government Users Restricted Rights - Use, duplication or\n" +
                                "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
        } // end copyright 

        private static final Log log = LogFactory.getLog(PurifyXML.class);

        // Feature and Property Ids
        // =========================== start
        private static final String F_SAX = "http://xml.org/sax/features/";
        private static final String F_ASF = "http://apache.org/xml/features/";
        private static final String P_ASF = "http://apache.org/xml/properties/";

        private static final String F_VALIDATION = F_SAX + "validation";
        private static final String F_USE_SCHEMA = F_ASF + "validation/schema";
        private static final String F_SCHEMA_FULL_CHECKING =
                F_ASF + "validation/schema-full-checking";

        private static final String P_SCHEMA_LOCATION =
                P_ASF + "schema/external-noNamespaceSchemaLocation";
        // =========================== end

        // ===================================================== object properties

        private DOMParser		p			= null;
        private String			xmlString;
        private String			xmlSchema;
        private Document		doc		= null;
        private int			issues		= 0;

        private StringBuffer		mParserWarnings;
        private StringBuffer		mParserErrors;
        private StringBuffer		mParserFatals;
        private StringBuffer		mParserMessages;

        private String			parserWarnings;
        private String			parserErrors;
        private String			parserFatals;
        private String			parserMessages;

        private boolean			isValid		= false;
        private boolean			parseFailed	= true;

        private boolean			docLoaded	= false;

        private String			schemaVersion;

        // ========================================================= constructor

        public PurifyXML(String xmlText) throws IOException, SAXException,
                                                DamiaException
        {
                xmlString	= xmlText;
                loadXML();
        } // end PurifyXML constructor

        // =================================================================== XML
        // loading

        private void loadXML() throws DamiaException, IOException, SAXException
        {
                log.debug("Enter");
                reset();

                p.setFeature(F_VALIDATION, false);
                p.setFeature(F_USE_SCHEMA, false);
                p.setFeature(F_SCHEMA_FULL_CHECKING, false);
                disableExternalEntities();

                parse();
                isValid	= docLoaded	= !parseFailed;
                log.debug("Exit");
        } // end loadXML

        // external entities in the input must not be resolved
        private void disableExternalEntities() throws SAXException
        {
                p.setFeature(F_SAX + "external-general-entities", false);
                p.setFeature(F_SAX + "external-parameter-entities", false);
                p.setFeature(F_ASF + "nonvalidating/load-external-dtd", false);
        }

        private void parse() throws DamiaException, IOException, SAXException
        {
                log.debug("Enter");
                parseFailed	= false;

                p.parse(new InputSource(new StringReader(xmlString)));

                if (!parseFailed)
                {
                        doc	= p.getDocument();
                        log.debug("Exit");
                } else
                {
                        parserErrors	= mParserErrors.toString();
                        parserFatals	= mParserFatals.toString();
                        parserWarnings	= mParserWarnings.toString();

                        parserMessages	= mParserMessages.toString();

                        throw new DamiaException(	"CDHEN1640E.xml.invxml",
                                        new String[] { parserErrors });
                }

        } // end parse

        private void reset()
        {
                log.debug("Enter");
                if (p == null)
                {
                        p	= new DOMParser();
                } else
                {
                        p.reset();
                }

                p.setErrorHandler(this);

                mParserErrors	= new StringBuffer();
                mParserFatals	= new StringBuffer();
                mParserWarnings	= new StringBuffer();
                mParserMessages	= new StringBuffer();

                parserMessages	= "";
                parserWarnings	= "";
                parserFatals	= "";
                parserErrors	= "";

                issues	= 0;
                log.debug("Exit");
        }

        // ===================================================== validation method

        public boolean validate() throws DamiaException, IOException, SAXException
        {
                log.debug("Enter");

                if (parseFailed)
                        throw new DamiaException("CDHEN1640E.xml.invxml", new String[] {
                                parserErrors });

                reset();

                p.setFeature(F_VALIDATION, true);
                p.setFeature(F_USE_SCHEMA, true);
                p.setFeature(F_SCHEMA_FULL_CHECKING, true);
                disableExternalEntities();

                NodeList versionElements	=
                        doc.getElementsByTagName("FLOW-SCHEMA-VERSION");

                if (versionElements.getLength() == 0)
                {
                        if (log.isTraceEnabled())
                        {
                                log.trace("Mandatory version element not found.");
                        }
                        throw new DamiaException("CDHEN1640E.xml.invxml", new String[] { "Missing dialect version" });
                }
                schemaVersion	= versionElements.item(0).getFirstChild().getNodeValue();
                if (log.isTraceEnabled())
                {
                        log.trace("Fragment version is '" + schemaVersion + "'.");
                }

                setSchema(schemaVersion);
                p.setProperty(P_SCHEMA_LOCATION, "http://schemas.example");
                p.setEntityResolver(new DamiaEntityResolver(p.getEntityResolver(),
                        xmlSchema,
                        "http://schemas.example"));

                parse();

                // was there any errors
                isValid	= issues == 0;

                log.debug("Exit");
                return isValid;
        } // end validate

        public void migrate() throws Exception
        {
                migrate("1.0");
        } // end migrate

        public void migrate(String targetVersion) throws Exception
        {
                if (schemaVersion.equals(targetVersion))
                {
                        return;
                }
        } // end migrate

        // ====================================================== ErrorHandler
        // implementation

        private void recordMessage(StringBuffer which, String msg)
        {
                parseFailed	= true;
                mParserMessages.append(msg + "\n");
                which.append(msg + "\n");
                ++issues;
        }

        public void error(SAXParseException e) throws SAXException
        {
                recordMessage(mParserErrors, e.getMessage());
        }

        public void fatalError(SAXParseException e) throws SAXException
        {
                recordMessage(mParserFatals, e.getMessage());
        }

        public void warning(SAXParseException e) throws SAXException
        {
                recordMessage(mParserWarnings, e.getMessage());
        }

        // ===================================================================== private
        // methods
        private void setSchema(String versionName) throws DamiaException, IOException
        {
                String schemaFile	= "mflow-dialect-version-" + versionName + ".schema.xsd";
                Reader r		= DamiaSchema.referenceFileReader(schemaFile);
                if (r == null)
                {
                        throw new DamiaException("CDHEN1660E.xml.noschemafile",
                                        new String[] { schemaFile });
                }

                char[]		cBuffer	= new char[1024];
                StringBuffer	sBuffer	= new StringBuffer();
                int		nBytes;
                try
                {
                        while ((nBytes = r.read(cBuffer)) >= 0)
                        {
                                sBuffer.append(cBuffer, 0, nBytes);
                        }
                        xmlSchema	= sBuffer.toString();
                } catch (IOException e)
                {
                        throw new DamiaException("CDHEN1670E.xml.badschemafile",
                                        new String[] { schemaFile });
                } finally
                {
                        try
                        {
                                if (r != null) r.close();
                        } catch (IOException e)
                        {
                        }
                }
        } // end setSchema

        public Document getDoc() throws DamiaException
        {
                if (doc == null)
                        throw new DamiaException("CDHEN1680E.xml.nodoc");
                return doc;
        } // end getDoc()

} // end PurifyXML
