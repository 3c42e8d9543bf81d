/*
 * Turns a mashup flow XML string into a FlowGraph. PurifyXML first parses the text, then either
 * validates it against the schema for its declared dialect version or only reads that version.
 * Each top-level element is then dispatched by upper-cased name to a shared ParseNode, which adds
 * its details to the graph. A graph created here is compiled afterwards, while a graph passed in
 * is only filled. Errors are gathered on the graph and raised together as one DamiaException at
 * the end.
 */
package com.ibm.damia.compiler;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.parse.ParseAugmentFeeds;
import com.ibm.damia.compiler.parse.ParseConstruct;
import com.ibm.damia.compiler.parse.ParseExpression;
import com.ibm.damia.compiler.parse.ParseExtract;
import com.ibm.damia.compiler.parse.ParseFilter;
import com.ibm.damia.compiler.parse.ParseFilterFeed;
import com.ibm.damia.compiler.parse.ParseFuse;
import com.ibm.damia.compiler.parse.ParseGroupBy;
import com.ibm.damia.compiler.parse.ParseGroupFeed;
import com.ibm.damia.compiler.parse.ParseImport;
import com.ibm.damia.compiler.parse.ParseImportFeed;
import com.ibm.damia.compiler.parse.ParseInput;
import com.ibm.damia.compiler.parse.ParseIterate;
import com.ibm.damia.compiler.parse.ParseMergeFeeds;
import com.ibm.damia.compiler.parse.ParseNamespaces;
import com.ibm.damia.compiler.parse.ParseNode;
import com.ibm.damia.compiler.parse.ParseOrderBy;
import com.ibm.damia.compiler.parse.ParsePublishFeed;
import com.ibm.damia.compiler.parse.ParseSort;
import com.ibm.damia.compiler.parse.ParseSortFeed;
import com.ibm.damia.compiler.parse.ParseTransformFeed;
import com.ibm.damia.compiler.parse.ParseUnion;
import com.ibm.damia.compiler.parse.ParseUnionMultiOp;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parse a mashup flow xml specification.
 * 
 */
public class MFlow
{

	static String copyright(){
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";}
	
	/**
	 * Every log line for this class goes here, and failures log the whole flow text.
	 */
	private static final Log log = LogFactory.getLog(MFlow.class);
	/**
	 * Static and public, so every call to parseMFlow overwrites it with the dialect version of the
	 * flow it read last.
	 */
	public static String schemaVersion;

	/**
	 * The static list of known DAMIA operators
	 */
	private static final Map<String, ParseNode> DAMIA_OPERATORS;

	/**
	 * Keys are upper case because element names are upper-cased before lookup, so "filter" and
	 * "Filter" both reach ParseFilter. Each ParseNode instance is created once and shared by all
	 * parses.
	 */
	static 
	{
		DAMIA_OPERATORS = new HashMap<String, ParseNode>();
		
		DAMIA_OPERATORS.put("NAMESPACES", new ParseNamespaces());
		
		DAMIA_OPERATORS.put("IMPORT", new ParseImport());
		DAMIA_OPERATORS.put("EXTRACT", new ParseExtract());
        DAMIA_OPERATORS.put("FILTER", new ParseFilter());
        DAMIA_OPERATORS.put("ITERATE", new ParseIterate());
        DAMIA_OPERATORS.put("CONSTRUCT", new ParseConstruct());
        DAMIA_OPERATORS.put("FUSE", new ParseFuse());
        DAMIA_OPERATORS.put("ORDERBY", new ParseOrderBy());
        DAMIA_OPERATORS.put("GROUPBY", new ParseGroupBy());
        DAMIA_OPERATORS.put("EXPRESSION", new ParseExpression());
        DAMIA_OPERATORS.put("SORT", new ParseSort());
        DAMIA_OPERATORS.put("UNION", new ParseUnion());
        DAMIA_OPERATORS.put("UNION-MULTIOP", new ParseUnionMultiOp());
        DAMIA_OPERATORS.put("INPUT", new ParseInput());
        
        // Atom Flow Operators
        DAMIA_OPERATORS.put("IMPORT-FEED", new ParseImportFeed());
        DAMIA_OPERATORS.put("FILTER-FEED", new ParseFilterFeed());
        DAMIA_OPERATORS.put("AUGMENT-FEEDS", new ParseAugmentFeeds());
        DAMIA_OPERATORS.put("TRANSFORM-FEED", new ParseTransformFeed());
        DAMIA_OPERATORS.put("PUBLISH-FEED", new ParsePublishFeed());
        DAMIA_OPERATORS.put("MERGE-FEEDS", new ParseMergeFeeds());
        DAMIA_OPERATORS.put("GROUP-FEED", new ParseGroupFeed());
        DAMIA_OPERATORS.put("SORT-FEED", new ParseSortFeed());

        // end Atom Flow Operators
    }
	
	/**
     * Parse an XML string to describe a flow to compile
	 * @param mflowXML
	 */
	public static FlowGraph parseMFlow(String mflowXML) throws DamiaException {
		// With no output options and no graph, the flow is fully schema-validated, a new graph is
		// built and that graph is compiled.
		return parseMFlow(mflowXML, null, null);
	}

	/**
     * Parse the XML
	 * @param mflowXML
	 * @param outopts
	 * @param graph
	 */
	public static FlowGraph parseMFlow(String mflowXML, Map<String, String> outopts, FlowGraph graph)
		throws DamiaException
	{
		// Check if we actually have any XML to parse
		if (mflowXML == null || mflowXML.length() <= 0)
			throw new DamiaException("CDHEN0510E.compile.xmlmissing");

		// Parse the XML into a document.
		PurifyXML purifier = null;
		try
		{
			purifier = new PurifyXML(mflowXML);
			// Validation runs when both outopts and graph are null, or when a graph is given that
			// is not in preview; otherwise only the version is read. For example, outopts set and
			// graph null gives version only, and a graph with getInPreview() false gives
			// validation.
			if ((outopts == null && graph == null) || (graph != null && !graph.getInPreview()))
			    purifier.validate();
			else 
			    purifier.loadSchemaVersion();
		}
		catch (SAXException e)
		{
			// SAX failures are logged with the full input and rethrown with the parser's message
			// as the argument.
			log.error("Mashup xml parse failed: " + mflowXML);
			throw new DamiaException("CDHEN1650E.xml.parsefail", new String[] {e.getLocalizedMessage()});
		}
		catch (IOException e)
		{
			log.error("Mashup IOException: " + mflowXML);
			// An IOException during parsing or validation is reported as a missing schema file.
			throw new DamiaException("CDHEN1660E.xml.noschemafile", new String[] {e.getLocalizedMessage()});
		}
		Document mflowDoc = null;
		// getDoc throws if PurifyXML produced no document, so mflowDoc is never null past this
		// line.
		mflowDoc = purifier.getDoc();
		schemaVersion = purifier.getVersion();
		
		boolean compileGraph = true;
		
		// The FlowGraph constructor flag is true exactly when output options were supplied.
		if (graph == null)
		    graph = new FlowGraph(outopts != null);
		else {
		    // an existing graph was passed in; it is not compiled here
		    compileGraph = false;
		}
		
		// The runtime instance gets the same dialect version that was stored in schemaVersion.
		graph.getRuntimeInstance().setSchemaVersion(purifier.getVersion());
		
		// Get all the elements in the document
		NodeList nodeList = mflowDoc.getDocumentElement().getChildNodes();
		// Only direct children of the root element are operators, and nested elements are left to
		// each ParseNode.
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node op = nodeList.item(i);

			// Whitespace text, comments and other non-element nodes between operators are skipped.
			if (op.getNodeType() != Node.ELEMENT_NODE)
				continue;

			// Get this operator and see if it's known to DAMIA
			String opName = op.getNodeName().toUpperCase(Locale.ROOT); // case-agnostic.
			// An element named METADATA in any case is skipped along with everything under it.
			if ("METADATA".equals(opName)) // don't process anything under metadata
			    continue;

			// An unknown name is logged on the graph instead of thrown, so the loop goes on and
			// all bad names are reported together below.
			ParseNode parseMth = DAMIA_OPERATORS.get(opName);
			if (parseMth == null)
				graph.logError("CDHEN0590E.compile.invalidopname", opName);
			else
			{
				// If it's known, ask the corresponding node class to process the XML details
				parseMth.parseXML(graph, (Element) op);
			}
		}

		//Compile the mashup flow
		if (compileGraph)
		    graph.compile(outopts);

		// See if we had any compile errors
		if (graph.hasError()) {
		    // Only the log label differs between preview and run; both paths throw the same
		    // exception.
		    if (graph.getInPreview())
		        log.error("Mashup compilation failed (Preview):");
		    else log.error("Mashup compilation failed (Run):");
			log.error(mflowXML);
			List<CompileError> l = graph.getErrors();
			// The exception carries the full error list, plus its size as a string message
			// argument.
			throw new DamiaException("CDHEN0500E.compile.failed", l, Integer.toString(l.size()));
		}

		// The flow text is logged on success only when debug logging is on.
		if (log.isDebugEnabled()) {
		    if (graph.getInPreview())
		        log.debug("Mashup is good (Preview):");
		    else log.debug("Mashup is good (Run):");
		    log.debug(mflowXML);
		}

		return graph;
	}
}
