/*
 * Declares the services a running mashup's operators can ask of their host: user context, input
 * sequences by binding variable, a sink for non-fatal errors, external content retrieval,
 * namespace mappings, schema version checks, URL escaping rules and annotators.
 */
package com.ibm.damia.runtime;

import com.ibm.damia.DamiaException;
import com.ibm.damia.extservice.ContentRetriever;
import com.ibm.damia.extservice.systemt.AnnotatorManager;
import com.ibm.damia.runtime.datamodel.DamiaSequence;

import java.util.List;
import java.util.Map;

public interface ExecutionContext {
	
	public static final String USER_ID = "user";
	
	public static final String USER_AGENT = "agent";
	
	public Map<String, String> getUserContext();
	
    public Map<String, DamiaSequence> invocationNVPs();
    
    public void addNonFatalError(DamiaException e);
    public ContentRetriever getContentRetriever();
    
    public Map<String, String> getNSMap();

    public boolean isPreviewFeedFormat();
    
    public List<String> getMashupRequestors();
    
    public String getSchemaVersion();
    /**
     * The version is given as numeric parts, most significant first.
     */
    public boolean schemaVersionIsAtLeast(short[] version);
    public AnnotatorManager getAnnotatorManager() throws DamiaException;
    
    public boolean skipUrlEscaping(String bvarname);
}
