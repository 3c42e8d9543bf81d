/*
 * Holds one mashup's operator tree, its declared input variables and the settings for one
 * execution, and runs it to produce a serialized result document. The caller calls init first, may
 * call setInvocationNVPs with request parameters, and calls one setOutSequence overload to choose
 * full or preview mode before run. run builds default bindings if none were loaded, drives the
 * operators through runMashup or runPreview, and may turn the XML result into JSON based on the
 * mime type. Failures inside run are stored rather than thrown, and operators report lesser
 * problems through addNonFatalError, because this class is also their ExecutionContext.
 */
package com.ibm.damia.runtime;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.ProductInfo;
import com.ibm.damia.VarInfo;
import com.ibm.damia.extservice.ContentRetriever;
import com.ibm.damia.extservice.DamiaContentRetriever;
import com.ibm.damia.extservice.systemt.AnnotatorDataSource;
import com.ibm.damia.extservice.systemt.AnnotatorManager;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Temp;
import com.ibm.damia.util.JsonUtils;
import com.ibm.damia.util.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MashupWorkUnitImpl implements MashupWorkUnit, ExecutionContext {
	static String copyright(){ return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; }

	private static final long serialVersionUID = 1427128738932676130L;
	private static final transient Log log = LogFactory.getLog( MashupWorkUnitImpl.class );
		
	/**
	 * Created on first use by either accessor, so getUserContext never returns null.
	 */
	protected transient Map<String, String> userContext;
    /**
     * Maps each binding variable to its value sequence; null until loadDefaultNameValuePairs runs,
     * so invocationNVPs returns null before setInvocationNVPs or run.
     */
    protected transient Map<String, DamiaSequence> inputNVP = null;

    protected DamiaNamespaceContext nsContext;
    protected BaseOperator rootOperator;
    /**
     * Chooses runPreview over runMashup; set by whichever setOutSequence overload was called last.
     */
    protected boolean bPreview;
	protected transient ContentRetriever retrieverImpl;
    
    protected String outseqname;
    protected String[] outseqarray;
    
    private Map<String, VarInfo> inputVars;
    
    /**
     * Set by setInvocationNVPs so run does not rebuild the bindings from defaults and lose the
     * request values.
     */
    private transient boolean loadedInputVars = false;
    private transient String resultDoc;
    
    protected String mimeType = "application/xml";
    protected String schemaVersion = DamiaConstants.FLOW_SCHEMA_VERSION_VALUE;
    
    /**
     * Zero means runPreview falls back to SERVER_OUTPUT_LIMIT.
     */
    private transient int numEntries;
    private transient boolean isPreviewFeedFormat = false;
    private transient List<DamiaException> nonFatalErrors;
    private transient Throwable fatalError;
    private transient List<String> muRequestorIds;
    /**
     * Parsed form of schemaVersion, cached by loadVersionNumber and cleared whenever the version
     * string changes.
     */
    private transient short[] schemaVersionAsNums;
    private transient AnnotatorManager annotatorManager = null;
    
    // Binding variables whose values must not be URL-escaped
    private transient Set<String> paramsNotUrlEscapable = null;


	//
	// Mashup Service Methods
	//
	
    public MashupWorkUnitImpl() {
    }

    public Map<String, String> getNSMap() {
        return nsContext.getNamespaceContext();
    }
    
    /**
     * A null vars becomes an empty map, so later loops over inputVars need no null check; context
     * seeds the mappings that getNSMap returns.
     */
    public void init(BaseOperator root, Map<String, VarInfo> vars, Map<String, String> context) throws DamiaException
    {
        if (vars != null)
            inputVars = vars;
        else
            inputVars = new HashMap<String, VarInfo>();
            
        nsContext = new DamiaNamespaceContext(context);
        rootOperator = root;
    }

    /**
     * First resets every binding to its declared default, then overrides only variables of URL
     * type whose external name appears in urlNVPs; request names with no matching URL variable are
     * ignored. For example, a URL variable named q bound to variable query makes {q=abc} replace
     * the sequence stored under query.
     */
    public void setInvocationNVPs(Map<String, String> urlNVPs) throws DamiaException {
        
        Map<String, String>  urlInputParams = loadDefaultNameValuePairs();
        
        for (String pName : urlNVPs.keySet()){
            
            String bVar = urlInputParams.get(pName);
            if (bVar != null) inputNVP.put(bVar, DamiaSequence.createSequence(bVar, urlNVPs.get(pName)));
        }
        
        loadedInputVars=true;
    }
    
    /**
     * Rebuilds inputNVP and the no-escape set from scratch and returns a map from external URL
     * parameter name to binding variable. Two URL variables with the same external name raise a
     * DamiaException, since a request value could not be routed to just one of them.
     */
    private Map<String, String> loadDefaultNameValuePairs() throws DamiaException
    {
        paramsNotUrlEscapable = new HashSet<String>();
        
        inputNVP = new HashMap<String, DamiaSequence>();
        Map<String, String> urlInputParams = new HashMap<String, String>();
        
        for (String bvar : inputVars.keySet())
        {
            VarInfo info = inputVars.get(bvar);
            if (info.getType().equalsIgnoreCase("URL"))
            {
                if(urlInputParams.containsKey(info.getName())) {
                    throw new DamiaException("CDHEN0625E.compile.dupglobalvar",
                            new String[] { info.getName() });
                }
                
                urlInputParams.put(info.getName(), bvar);
            }
                
            // Every variable, URL type or not, starts with its declared value as its sequence.
            inputNVP.put(bvar, DamiaSequence.createSequence(bvar, info.getValue()));
            if (!info.okToEscapeInUrl()) {
                paramsNotUrlEscapable.add(bvar);
            }
        }
        
        return urlInputParams;
    }
    
    /**
     * Selects a full run that serializes one named output sequence of the first result tuple.
     */
    public void setOutSequence(String name)
    {
        outseqname = name;
        bPreview = false;
    }
    
    /**
     * Selects preview mode, where several named sequences are serialized through a Temp operator.
     */
    public void setOutSequence(String[] names)
    {
        outseqarray = names;
        bPreview = true;
    }
    
	public void setUserContextInfo(String key, String value) {
		if (userContext == null)
			userContext = new HashMap<String, String>();
		
		userContext.put(key, value);
	}

	public Map<String, String> getUserContext() {
		if (userContext == null)
			userContext = new HashMap<String, String>();
		
		return userContext;
	}

    public Map<String, DamiaSequence> invocationNVPs()
    {
        return inputNVP;
    }
    
    /**
     * Returns whatever the last run stored, independent of maxResultItems; null before any run.
     */
    public String getXMLOutput(int maxResultItems)
    {
        return resultDoc;
    }


    public Throwable getFatalError()
    {
        return fatalError;
    }
    
    public boolean hasFatalError() { 
        return fatalError != null; 
    }
    public boolean hasNonFatalError() {
        return nonFatalErrors != null && nonFatalErrors.size() > 0;
    }
    /**
     * Returns the live list, or null if no error was ever added.
     */
    public List<DamiaException> getNonFatalErrors() {
    	return nonFatalErrors;
    }
    
    public void addNonFatalError(DamiaException de) {
        if (nonFatalErrors == null) {
        	nonFatalErrors = new ArrayList<DamiaException>();
        }
        nonFatalErrors.add(de);
    }

    public void setNumberOfEntriesToReturn(int n) {
    	numEntries = n;
    }
    
    public void setPreviewFeedFormat(boolean isFeedFormat) {
    	isPreviewFeedFormat = isFeedFormat;
    }
    public boolean isPreviewFeedFormat() {
    	return isPreviewFeedFormat;
    }
    /**
     * Collects variables whose type is URL, compared ignoring case, in the iteration order of the
     * inputVars map.
     */
    public List<VarInfo> getURLParameterInfo() {
    	List<VarInfo> params = new ArrayList<VarInfo>();
    	for (String bvar : inputVars.keySet()) {
    		VarInfo info = inputVars.get(bvar);
    		if ("URL".equalsIgnoreCase(info.getType())) {
    			params.add(info);
    		}
    	}
    	return params;
    }
    /**
     * False before any bindings are built, since the set is created only by
     * loadDefaultNameValuePairs.
     */
    public boolean skipUrlEscaping(String bvar) {
    	return paramsNotUrlEscapable != null && paramsNotUrlEscapable.contains(bvar);
    }
    
    /**
     * Does not throw: a DamiaException or any other Throwable is stored as the fatal error and
     * logged, so callers check hasFatalError afterwards.
     */
    public void run()
    {	
    	if (log.isInfoEnabled()) {
            log.info("Current Feed Mashup engine version = '" + ProductInfo.getInstance().getFullVersionString() + "'.");
    	}
    	
    	if (log.isDebugEnabled()) {
            log.debug("Running a mashup created under schema version '" + getSchemaVersion() + "'.");
    	}
    	
		try {
			// Without request parameters the variables still need their default sequences before
			// the operators bind them.
			if ( !loadedInputVars ) {
				loadDefaultNameValuePairs();
			}
			
            if ( bPreview )
                runPreview();
            else 
            	runMashup();
			
            // Preview feed output stays XML with a warning. Otherwise a type containing +json4j
            // has its result converted, as an array when it also contains +array and as an object
            // otherwise, and any other JSON type is reset to application/xml since no conversion
            // happens. For example, application/json+json4j+array yields array output and the type
            // application/json.
            if ( getMimeType().contains("application/json") ) {
            	if ( isPreviewFeedFormat ) {
            		log.warn(Messages.getString("CDHEN1410W.json.preview"));
            		setMimeType("application/xml");
            	}
            	else {
		            if ( getMimeType().contains("+json4j") ) {
		            	String output_format;
		            	if ( getMimeType().contains("+array") )
		            		output_format = "array";
		            	else
		            		output_format = "object";
		            	// resultDoc now holds JSON text, so getXMLOutput returns JSON in this
		            	// case.
		            	resultDoc = JsonUtils.XmlToJson(resultDoc, output_format);
		            	
		            	setMimeType("application/json");
		            }
		            else {
		            	setMimeType("application/xml");
		            }
            	}
            }
            
		} catch (DamiaException exc) {
			fatalError = exc;
			String msg = Messages.getString("CDHEN0005E.runtime.exception", exc.getMsgId());
			log.error(msg, exc);
        
		} catch (Throwable t) {
			fatalError = t;
			String msg = Messages.getString("CDHEN0006E.runtime.exception.noinfo");
			log.error(msg, t);
		}
    }
    
    /**
     * Binds the variables, opens the root operator and pulls only its first tuple, whose named
     * output sequence is serialized item by item. The operator tree is closed and destroyed
     * afterwards, so it is not meant to be run a second time by this method.
     */
    public void runMashup() throws DamiaException {
        rootOperator.bindIn (inputNVP);
        rootOperator.open();
        DamiaTuple tuple = null;
        
        tuple = rootOperator.next();

        // Reset before serializing so that a run yielding no tuple leaves an empty string rather
        // than an earlier result.
        resultDoc = "";
        if (tuple != null) {
        	
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>");
            
            DamiaSequence outSeq = tuple.getSequence(outseqname);
            // A single item becomes the document element itself; zero or several items are wrapped
            // in an mhub:root element with its namespace declaration, so the output always has
            // exactly one root element.
            boolean addRoot = outSeq.numItems() != 1;
            
            if (addRoot) {
	            sb.append("<");
	            sb.append("mhub:root");
	            sb.append(" ");
	            sb.append(DamiaConstants.CONSTRUCT_XMLNSDECL);
	            sb.append(">");
	        }
            for (DamiaItem item : outSeq) {
            	sb.append ( item.getSerializedValue() );
            }
            
            if (addRoot) {
	            sb.append("</");
	            sb.append("mhub:root");
	            sb.append(">");
	        }
            resultDoc = sb.toString();
            sb = null;
            if (log.isDebugEnabled()) {
            	log.debug ( "Size of mashup result (run) = " + resultDoc.length() );
            }
        }

        rootOperator.close();
        rootOperator.destroy();
    }
    
    /**
     * Wraps the root operator in a Temp operator, which serializes the requested sequences up to n
     * entries, either as a feed using the namespace map or as plain XML. Only the wrapper is
     * closed here; the tree is not destroyed as it is in runMashup.
     */
    public void runPreview() throws DamiaException {
    	
    	Temp tempOp = new Temp();
        tempOp.bindIn (inputNVP);
        tempOp.setInop(rootOperator);
        
        tempOp.open();
        
        int n = (numEntries==0 ? SERVER_OUTPUT_LIMIT : numEntries);
        
        if (isPreviewFeedFormat)
        	resultDoc = "<?xml version=\"1.0\"?>" +tempOp.feedSerialize(outseqarray, n, getNSMap());
        else
        	resultDoc = "<?xml version=\"1.0\"?>" +tempOp.serialize(outseqarray, n);
            
        if (log.isDebugEnabled()) {
	        log.debug ( "Size of mashup result (preview) = " + resultDoc.length() );
	        // Logs at most the first 500 characters to keep debug output bounded.
	        log.debug ( "Preview output (up to 500 bytes) = " + resultDoc.substring(0, resultDoc.length()>500 ? 500 : resultDoc.length() ) );
        }
        tempOp.close();
    }
    
	/**
	 * Sets the entity which will be used to retrieve external
	 * content. If unset, then a default DamiaContentRetriever
	 * object will be used (which will be created on demand).
	 */
	public void setContentRetriever(ContentRetriever retriever) {
		this.retrieverImpl = retriever;
	}
	public ContentRetriever getContentRetriever() {
		if ( this.retrieverImpl == null )
			this.retrieverImpl = new DamiaContentRetriever();
		
		return this.retrieverImpl;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public String getMimeType() {
		return this.mimeType;
	}

	/**
	 * Clearing the cached parts makes loadVersionNumber reparse the new string on the next
	 * comparison.
	 */
	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
		schemaVersionAsNums = null;
	}
	public String getSchemaVersion() {
		return this.schemaVersion;
	}
	/**
	 * Compares part by part from the most significant, and the first differing part decides. When
	 * all shared parts are equal, a longer schema version passes, while a shorter one passes only
	 * if the lengths match, so 1.1 is not at least 1.1.0. For example, schema 1.2.3 against {1,2}
	 * returns true at i=2, and 1.2 against {1,3} returns false at i=1.
	 */
	public boolean schemaVersionIsAtLeast(short[] minVersion) {
		loadVersionNumber();
		for (int i=0; i<schemaVersionAsNums.length; i++) {
			if (i >= minVersion.length) {
				return true; // schema version has more parts than minVersion and matches all of them
			}
			if (schemaVersionAsNums[i] < minVersion[i]) {
				return false;
			}
			if (schemaVersionAsNums[i] > minVersion[i]) {
				return true;
			}
		}
		return schemaVersionAsNums.length == minVersion.length;
	}
	
	public void setMashupRequestors(List<String> requestorIds) {
		muRequestorIds = requestorIds;
	}
	public List<String> getMashupRequestors() {
		return muRequestorIds;
	}

    /**
     * Get names of annotators available for use.
     * @return Array contains name of all available annotators
     */
	public String[] getAnnotatorNames() throws DamiaException {
		AnnotatorManager am = getAnnotatorManager();
		return am.getAnnotatorsNames();
	}
	
	/**
	 * Set the datasource that should be used to retrieve the list of annotators.
	 * @param dataSrc Datasource that the AnnotatorManager used
	 * @param isSystemTEnabled true if the AQL is to be treated as SystemT AQL 
	 */
	public void setAnnotatorDataSource(AnnotatorDataSource dataSrc, boolean isSystemTEnabled ) {
		// The call is static on AnnotatorManager rather than on this work unit's cached manager.
		AnnotatorManager.setAnnotatorDataSource( dataSrc, isSystemTEnabled );
	}
	/**
	 * Add annotators to the library.
	 * 
	 * @param aqlRules AQL rules defining the annotator
	 * @param name	name of the annotator
	 * @param description annotator's description
	 */
	public void addAnnotators( byte[] aqlRules, String name, String description ) throws DamiaException {
		AnnotatorManager am = getAnnotatorManager();
		am.addAnnotators( aqlRules, name, description );
	}
	
	/**
	 * Looks up the AnnotatorManager instance on the first call and reuses it afterwards in this
	 * work unit.
	 */
	public AnnotatorManager getAnnotatorManager() throws DamiaException {
		
		if ( annotatorManager == null )
			annotatorManager = AnnotatorManager.getInstance();
		
		return annotatorManager;
	}
	
	/**
	 * Drops any suffix from the first hyphen, then splits at runs of non-digits, so 2.1.0-beta
	 * becomes {2,1,0}. A hyphen at index 0 is not treated as a suffix. Each part must fit in a
	 * short, or Short.valueOf throws NumberFormatException.
	 */
	private void loadVersionNumber() {
		if ( schemaVersionAsNums != null )
			return;
		
		int pos = schemaVersion.indexOf("-");
		String[]vParts = (pos > 0) ? schemaVersion.substring(0, pos).split("[^\\d]+")
				: schemaVersion.split("[^\\d]+");
		schemaVersionAsNums = new short[vParts.length];
		for (int i=0; i<vParts.length; i++) {
			schemaVersionAsNums[i] = Short.valueOf(vParts[i]);
		}
	}
	
}
