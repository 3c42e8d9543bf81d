package com.ibm.damia;

import com.ibm.damia.extservice.ContentRetriever;
import com.ibm.damia.util.Cache;

/**
 *
 * A runnable unit of mashup work that produces XML output.
 *
 */
public interface MashupWorkUnit
    extends java.io.Serializable, java.lang.Runnable
{

    /**
     * Predefined metadata name for the user id.
     */
    public static final String USER_ID = "user";

    /**
     * Predefined metadata name of the Http browser agent.
     */
    public static final String USER_AGENT = "agent";

    public static final int SERVER_OUTPUT_LIMIT = 50;

    public void setUserContextInfo(String userid, String userAgent);

    /**
     * Sets the cache instance used during script execution.
     *
     * @param cManager
     * Instance of the Cache class
     */
    public void setCacheManager(Cache cManager);

    /**
     * Returns the param list contained within the workUnit
     */
    public java.util.List<VarInfo> getURLParameterInfo();

    /**
     * Interface to prepare the workunit for execution against a set of
     * NVPs.
     *
     * @param nvpList list of name value pairs
     * @exception DamiaException
     */
    public void setInvocationNVPs(java.util.Map<String, String> nvpList)
            throws DamiaException;

    /**
     * Returns the generated xml output.
     *
     * @param requestedEntries the number of entries
     */
    public String getXMLOutput(int requestedEntries);

    /**
     * Whether a fatal content retrieval or generation error occurred.
     */
    public boolean hasFatalError();

    /**
     * This is called to retrieve the fatal error
     *
     */
    public java.lang.Throwable getFatalError();

    /**
     * Whether non-fatal processing or generation errors occurred.
     */
    public boolean hasNonFatalError();

    /**
     * Returns list of Damia exceptions (which may contain multiple embedded errors themselves).
     */
    public java.util.List<DamiaException> getNonFatalErrors();

    /**
     * @param val number of entries to return
     */
    public void setNumberOfEntriesToReturn(int val);

    public void setPreviewFeedFormat(boolean previewMode);

    /**
     * @param mimeType MIME type
     */
    public void setMimeType(String mimeType);

    public String getMimeType();

    public void setContentRetriever(ContentRetriever cr);

}
