package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaException;
import com.ibm.damia.extservice.ContentRetriever;
import com.ibm.damia.extservice.DamiaExternalServiceException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.Cache;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * <P>
 * <code>import()</code> DAMIA operator.
 * <p>
 * The import operator reads an XML document from a string or URL and outputs it under the name of <code>outvar</code>.
 */
public class Import extends BaseOperator {
	private static final long serialVersionUID = 1529485793985573309L;
	
	private BaseOperator inop;
	private String input;
	private InputType intype;
	private String inputx;
	private transient DamiaItem damiaItem;
	
	/**
	 * Returns the copyright notice embedded in the class.
	 */
	final static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	/**
	 * Enum values for Import input types
	 */
	public enum InputType {
		FILE, STRING, URL
	}

	private String varname = null;
	private transient boolean justOpened = false;
	private String postContent = null;
	private String postContentx = null;
	private String postContentType = null;
	private int lifetime = 3600;


	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	/**
	 * Imports an XML document into the namespace of this operator.
	 */
	public Import() {
	}

	public void setInop(BaseOperator in) {
		inop = in;
	}

	public void setInputFile(String xml) {
		input = xml;
		inputx = xml;
		intype= InputType.FILE;
	}

	public void setInputString(String xml) {
		input = xml;
		inputx = xml;
		intype= InputType.STRING;
	}

	public void setInputUrl(String url, String data) {
		input = url;
		inputx = url;
		intype= InputType.URL;
		searchVars(input);
	}
	
	public void setInputUrl(String url) {
		setInputUrl(url, null);
		searchVars(input);
	}

	public void setOutvar(String var) {
		varname = var;
	}
	
	public void close() {
		if(inop != null) {
			inop.close();
		}
		damiaItem = null;
	}
	
	public void bindIn(Map<String,DamiaSequence> bindInParams) throws DamiaException {
		
		if(bindInParams == null) {
			return;
		}

		bindxprs = new HashMap<String,DamiaSequence>();
		bindxprs.putAll(bindInParams);
		if(bvars == null) {
			// if there are no variables skip this
			return;
		}
		
		String[] sortedVars = FunctionUtils.krsort(bvars);
		
		if(intype == InputType.URL) {
			// bind variables into url or postcontent
			boolean post = false;
			
			if(postContent != null) {
				post=true;
				postContentx = postContent;
			} else {
				post=false;
				inputx = input;
			}

			for (String bindVar : sortedVars) {
				DamiaSequence bindSeq = bindxprs.get(bindVar);
				if(bindSeq != null && bindSeq.numItems() != 0) {
					DamiaItem bindItem = bindSeq.getItem(0);
					String bindValue = null;
					if(!post) {
						if(bindItem.isSimpleItem()) {
							bindValue = bindItem.getStringValue();
							bindValue = FunctionUtils.urlEncode(bindValue);
							inputx = inputx.replace(bindVar,bindValue);
						} else {
							throw new DamiaException("CDHEN1330E.import.bindtypenotsimple", new String[]{bindItem.getStringValue()});
						}
					} else {
						if(postContentType == "text/xml") {
							bindValue = bindItem.getSerializedValue();
							postContentx = postContentx.replace(bindVar,bindValue);
						} else {
							// postContentType is not handled
							throw new DamiaException("CDHEN1320E.import.badimppost", new String[]{postContentType});
						}
					}
				}
			}
		} else if(intype != InputType.STRING && intype != InputType.FILE) {
			throw new DamiaException("CDHEN1350E.import.inputnotyet");
		}
	}

	/**
	 * Loads and parses the input document and opens the input operator, if any.
	 * A document that cannot be parsed is reported as a non fatal error.
	 */
	public void open() throws DamiaException {
		if(input == null) {
			throw new DamiaException("CDHEN0090E.noinpsrc");
		}
		
		Cache objCache = exeContext.getCacheManager();
		
		//find xml used for this purpose
		justOpened = true;	
		byte [] tmp = null;

		switch (intype) {
		case FILE:
			break;
		case STRING:
			if(objCache != null){
				tmp = objCache.getCache(inputx, lifetime);
				if(tmp == null){
					tmp = inputx.getBytes();
					objCache.setCache(inputx, tmp, lifetime);
				}
			}
			else {
				tmp = inputx.getBytes();
			}
			break;
		case URL:
			try {
				ContentRetriever retrieverImpl = exeContext.getContentRetriever();
				tmp = retrieverImpl.getContent(exeContext.getUserContext() ,inputx,objCache,lifetime);
			}
			catch (DamiaExternalServiceException de) {
				exeContext.addNonFatalError(de);
			}
			break;
		default:
			throw new DamiaException("CDHEN1350E.import.inputnotyet");
		}

		if(tmp != null){
			Document dom;
			try {
				dom = DomUtils.byteToDom(tmp);
				damiaItem = new DamiaItem(dom.getDocumentElement());
			}
			catch(SAXException e) {	
				damiaItem=null;
				exeContext.addNonFatalError(new DamiaException("CDHEN1380E.import.unableToParseData"));
				//Remove the unparsable data from the cache
				if(objCache != null){
					objCache.cleanCache(inputx);
				}
			}
			
		}
		// open the input operator with the bindings
		if(inop != null){
			if(bindxprs != null){
				inop.bindIn(bindxprs);
			}
			inop.open();
		}
		
	}

	/**
	 * Returns the next tuple of the input operator with the imported document stored under varname.
	 * Without an input operator a single tuple holding the imported document is returned.
	 */
	public DamiaTuple next() throws DamiaException {
		
		DamiaTuple result = null;
		DamiaSequence sequence=null;
		DamiaTuple tempTuple = null;
		
		if(inop != null) {
			tempTuple = inop.next();
			if(tempTuple != null && tempTuple.numSequences()>0){
				sequence =  new DamiaSequence(varname);
				if(damiaItem != null) sequence.addItem(damiaItem);
				tempTuple.replaceSequence(sequence);
				result = tempTuple;
			}
		} else if(justOpened) {
			
			sequence =  new DamiaSequence(varname);
			if(damiaItem != null) sequence.addItem(damiaItem);
			tempTuple = new DamiaTuple(sequence);
			result = tempTuple;
		}
		
		//the only tuple
		justOpened = false;
		
		return result;
	}
}
