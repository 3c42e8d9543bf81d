/*
 * Contract for fetching a URL's content as bytes with a cache lifetime, and for releasing what is
 * held for that URL.
 */
package com.ibm.damia.extservice;

import java.util.List;
import java.util.Map;

public interface ContentRetriever {
	
	public String getName();
	
    /**
     * Differs from the other overload by taking a list of requestor ids instead of post data.
     */
    public abstract byte[] getContent(Map<String,String> userContext, String sUrl, int lifetime, List<String> muRequestorIds) 
    	throws DamiaExternalServiceException;
    
    public abstract byte[] getContent(Map<String,String> userContext, String sUrl, String postData, int lifetime) 
    	throws DamiaExternalServiceException;
    
    public abstract void release(String sUrl);
}
