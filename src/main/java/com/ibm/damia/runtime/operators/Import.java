package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaException;
import com.ibm.damia.ProductInfo;
import com.ibm.damia.extservice.ContentRetriever;
import com.ibm.damia.extservice.DamiaExternalServiceException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.TemplateBuilder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.LSException;

/**
 * XML Import operator. Reads its input from a string or a URL.
 * 
 */
public class Import extends BaseOperator {
	/**
	 * Returns the copyright notice embedded in the class.
	 */
    static final String copyright(){return"\n\nLicensed Materials - Property of Acme\nPackage: com.ibm.damia\n"+ "(C) Copyright Acme Corp. 2007,2008. All Rights Reserved.\n"+ "US Government Users Restricted Rights - Use, duplication or\n" +"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n"; }

	private static final long serialVersionUID = 6323840985913418650L;

	// Kind of source the input refers to
	public static enum InputType {
		FILE, STRING, URL
	}

	// Optional input operator
	private BaseOperator inop;
	
	// Raw input
	private String input;
	
	// Kind of the raw input
	private InputType intype;

	// Input after binvar substitution
	private String inputx;

	// Actual data that was retrieved from source
	private transient DamiaItem damiaItem;

	/** Variable name binding **/
	private String varname = null;

	/** Only want to return a single tuple with the DamiaItem in it **/
	private transient boolean justOpened = false;

	/** Content to be attached to a POST **/
	private String postContent = null;

	/** Type of POST content **/
	private String postContentType = null;

	/** Parameterized POST content **/
	private String postContentx = null;

	/** Time to live for the cache, ignored if intype != URL **/
	private int lifetime = 3600;
	
	// If import feeds in the preview format, whether to return just template part.
	private transient boolean templateOnly = false;

	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	public void setInop(BaseOperator inop) {
		this.inop = inop;
	}

	public void setInputFile(String xml) {
		this.input = xml;
		this.inputx = xml;
		this.intype = InputType.FILE;
	}

	public void setInputString(String xml) {
		this.input = xml;
		this.inputx = xml;
		this.intype = InputType.STRING;
	}

	public void setInputUrl(String url, String data) {
		this.input = url;
		this.inputx = url;
		this.intype = InputType.URL;
		// Only way that we have a binding variable is if we
		// have a URL
		searchVars(this.input);
	}

	/**
	 * Version that takes just the url
	 * 
	 * @param url
	 */
	public void setInputUrl(String url) {
		setInputUrl(url, null);
		searchVars(this.input);
	}

	public void setOutvar(String var) {
		varname = var;
	}
	
	public void setTemplateOnly(boolean asTemplate){
	    this.templateOnly = asTemplate;
	}

	
	@Override
	public void close() {
		if (inop != null) {
			inop.close();
		}
		damiaItem = null;
	}

	
	@Override
	public void destroy() {
		if (inop != null) {
			inop.destroy();
		}
	}

	
	@Override
	public void bindIn(Map<String, DamiaSequence> bindInParams) throws DamiaException {
		// A null map leaves earlier bindings and substitutions as they were.
		if(bindInParams == null) return;
		// The entries are copied into a new map, so later changes to the caller's map do not
		// affect this operator.
		this.bindxprs = new HashMap<String, DamiaSequence>();
		this.bindxprs.putAll(bindInParams);

		if (this.bvars == null) {
			return;
		}

		String[] sortedVars = FunctionUtils.krsort(bvars);

		if (this.intype == InputType.URL) {
			boolean post = false;
			// Substitution always restarts from the raw POST content or URL, so a repeated bindIn
			// never substitutes into already substituted text.
			if (this.postContent != null) {
				post = true;
				postContentx = this.postContent;
			} else {
				post = false;
				inputx = this.input;
			}

			// from schema version 2.0 on the string value is used;
			// before that, complex items are serialized

			boolean useTypedValue = exeContext.schemaVersionIsAtLeast(ProductInfo.SCHEMA_VERSION_2_0);

			for (String bindVar : sortedVars) {
				DamiaSequence bindSeq = bindxprs.get(bindVar);
				// Variables with no binding or an empty sequence stay in the text unchanged; only
				// the first item of a binding is used.
				if (bindSeq == null || bindSeq.numItems() == 0) {
					continue;
				}

				DamiaItem bindItem = bindSeq.getItem(0);
		
				String bindValue = null;
		
				if (!post) {
					
					// Before schema 2.0, complex items are substituted in serialized form.
					bindValue = useTypedValue || bindItem.isSimpleItem() ? bindItem.getStringValue() : bindItem.getSerializedValue();
		
					// The value is URL-encoded unless the whole input is the variable itself, so
					// the value is the URL, or the context asks to skip escaping for this
					// variable.
					if (!inputx.trim().equals(bindVar)) {
						if (!exeContext.skipUrlEscaping(bindVar)) {
							bindValue = FunctionUtils.urlEncode(bindValue);
						}
					}

					// substitute the value (serialized as a string) into the
					// appropriate location in the url
					inputx = inputx.replace(bindVar, bindValue);
		
				} else {

					if (postContentType != "text/xml") {
						// TODO what about other content types?
						throw new DamiaException("CDHEN1320E.import.badimppost", new String[] { postContentType });
					}
		
					bindValue = useTypedValue || bindItem.isSimpleItem() ? bindItem.getStringValue() : bindItem.getSerializedValue();
		
					// substitute the value (serialized as a string) into the
					// appropriate location in the post content
					postContentx = postContentx.replace(bindVar, bindValue);
				}
			}

		} else if (intype == InputType.STRING || intype == InputType.FILE) {
			// Nothing to do
		} else {
			throw new DamiaException("CDHEN1350E.import.inputnotyet");
		}

	}

	/**
	 * Loads and parses the input document and opens the input operator, if any.
	 * A document that cannot be parsed is reported as a non fatal error.
	 */
	@Override
	public void open() throws DamiaException {

		// There's no fallback value for input
		if (this.input == null) {
			throw new DamiaException("CDHEN0090E.noinpsrc");
		}

		// Lets next return exactly one tuple per open when there is no input operator.
		this.justOpened = true;
		byte[] tmp = null;

		switch (this.intype) {
		case FILE:
			break;

		case STRING:
			tmp = this.inputx.getBytes();
			break;

		case URL:
			try {
			    ContentRetriever retrieverImpl = exeContext.getContentRetriever();
				tmp =
					retrieverImpl.getContent(
							exeContext.getUserContext(), 
							this.inputx, 
							lifetime,
							exeContext.getMashupRequestors()
					);
			}
			catch (DamiaExternalServiceException de) {
				// Fatal errors release the content and propagate. Non-fatal ones are recorded, tmp
				// stays null, and the operator yields an empty sequence.
				if (de.isFatal()) {
				    ContentRetriever retrieverImpl = exeContext.getContentRetriever();
				    retrieverImpl.release(inputx);
					throw de;
				}
				else {
					exeContext.addNonFatalError(de);
				}
			}
			break;

		default:
			throw new DamiaException("CDHEN1350E.import.inputnotyet");
		}

		if (tmp != null) {
			try {
				TemplateBuilder tBuilder = null;
				// A template is built only in preview feed format. If none is produced, the full
				// document is parsed below instead.
				if (this.templateOnly && this.exeContext.isPreviewFeedFormat()){
					tBuilder = new TemplateBuilder();
					Node template = tBuilder.buildTemplate(tmp);
					if (template!=null){
					    tBuilder.insertLRPAtts(template, exeContext.getNSMap());
						this.damiaItem = new DamiaItem(template);
					}
					else
						tBuilder = null;
				}
				if (tBuilder==null){
					Document dom = DomUtils.byteToDom(tmp);
					this.damiaItem = new DamiaItem(dom.getDocumentElement());
				}
			}
			catch (LSException e) {
				
				//
				// if the document could not be parsed, record a non-fatal
				// error and release the retrieved content
				//
				damiaItem = null;
				// An unparsable document leaves damiaItem null, so the output sequence is empty
				// rather than the open failing.
				exeContext.addNonFatalError(
						new DamiaException("CDHEN1380E.import.unableToParseData", e)
				);
				ContentRetriever retrieverImpl = exeContext.getContentRetriever();
				retrieverImpl.release(inputx);
			}
		}

		// The input operator is opened after the document is loaded and receives the same
		// bindings.
		if (inop != null) {
			if (this.bindxprs != null) {
				inop.bindIn(this.bindxprs);
			}
			inop.open();
		}
	}

	/**
	 * Returns the next tuple of the input operator with the imported document stored under varname.
	 * Without an input operator a single tuple holding the imported document is returned.
	 */
	@Override
	public DamiaTuple next() throws DamiaException {
		/*@ nullable @*/ DamiaTuple result = null;
		/*@ nullable @*/ DamiaSequence sequence = null;
		/*@ nullable @*/ DamiaTuple tempTuple = null;

		if (inop != null) {
			tempTuple = inop.next();
			// A null tuple or one without sequences yields null.
			if (tempTuple != null && tempTuple.numSequences() > 0) {
				sequence = new DamiaSequence(this.varname);
				if (this.damiaItem != null) {
					sequence.addItem(this.damiaItem);
				}
				// Every input tuple gets the same imported item under varname.
				tempTuple.replaceSequence(sequence);
				result = tempTuple;
			}
		} else if (this.justOpened) {
			// Without an input operator, exactly one tuple is returned after each open, then null.
			sequence = new DamiaSequence(this.varname);
			if (this.damiaItem != null) {
				sequence.addItem(this.damiaItem);
			}
			tempTuple = new DamiaTuple(sequence);
			result = tempTuple;
		}

		this.justOpened = false;

		return result;
	}

	/**
	 * Imports an XML document into the namespace of this operator.
	 */
	public Import() {
	}
}
