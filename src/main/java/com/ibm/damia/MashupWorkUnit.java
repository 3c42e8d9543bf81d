package com.ibm.damia;

import com.ibm.damia.extservice.ContentRetriever;
import com.ibm.damia.extservice.systemt.AnnotatorDataSource;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The interface for a unit of work in Damia. Executing a workunit executes one instance
 * of a mashup.
 *
 */
public interface MashupWorkUnit extends Serializable, Runnable{

    /** USER_ID is the label for the user identification. */
    public static final String USER_ID = "user";
    /** USER_AGENT is the label for the user agent id. */
    public static final String USER_AGENT = "agent";

    /** SERVER_OUTPUT_LIMIT is the fixed number of entries
     * returned if not specified.
     */
    public static final int SERVER_OUTPUT_LIMIT = 50;

    /**
     * setUserContextInfo sets into the workunit the user id and user agent.
     *
     * @param userId the user id.
     * @param userAgent the user agent.
     */
    public void setUserContextInfo(String userId, String userAgent);

    /**
     * setContentRetriever sets the ContentRetriever that should be used to load the URI
     * content of the feeds and other resources used in templates.
     */
    public void setContentRetriever (ContentRetriever cr);

    /**
     * getURLParameterInfo returns the user-supplied inputs necessary to
     * run the template via an HTTP GET operation.
     *
     * @return the list as specified by the template of its simple inputs (non-structured and
     * single-valued).
     */
    public List<VarInfo> getURLParameterInfo ();

    /**
     * setInvocationNVPs sets the user-supplied values into the user-inputs
     * (environment vars, input sequences, and/or input variables).
     * <p>
     * Note that this must be done prior to running this
     * workunit.
     *
     * @throws DamiaException if there is a problem with the supplied values.
     */
    public void setInvocationNVPs (Map<String, String> dataMap) throws DamiaException;

    /**
     * getXMLOutput returns the XML result representing the Mashup result after
     * it is run.
     *
     * @param maxResultItems the maximum number of output items that should
     * be rendered into the XML.
     * @return String containing the XML.
     */
    public String getXMLOutput (int maxResultItems);

    /**
     * Cheap way for code to determine if the last run threw an error
     *
     * @return boolean result, which is true if there was a fatal error.
     * @see #getFatalError()
     */
    boolean hasFatalError();

    /**
     * @return the Throwable which was thrown by the run, if hasFatalError() returns true.
     *
     * @see #hasFatalError()
     */
    Throwable getFatalError();

    /**
     * Cheap way for code to determine if the last run had a non-fatal error.
     *
     * @return boolean result, which is true if there was a non-fatal error.
     * @see #getNonFatalErrors()
     */
    boolean hasNonFatalError();

    /**
     * If the situation is such we have non-fatal errors, we
     * return that information here.  This is useful if one is
     * consuming "good" results, but is logging errors that
     * did occur.
     * 
     * @return the list of non-fatal errors that occurred in the run.
     */
    public List<DamiaException> getNonFatalErrors();

    /**
     * @param val number of entries to return
     */
    public void setNumberOfEntriesToReturn( int numEntries );

    /**
     * Switches the output between preview feed format and normal format; only the flag is passed,
     * the meaning is left to the implementation.
     */
    public void setPreviewFeedFormat( boolean preview );

    /**
     * @param mimeType MIME type
     */
    public void setMimeType( String mimeType );
    /**
     * Returns the MIME type for the output, as set through setMimeType.
     */
    public String getMimeType( );

    /**
     * The schema version is passed as a string; ProductInfo.getSchemaVersionString gives strings
     * of the form "1.2" or "1.2-dev".
     */
    public void setSchemaVersion(String version);
    public String getSchemaVersion();

    /**
     * Takes the whole list of requestors in one call rather than adding them one at a time.
     */
    public void setMashupRequestors( List<String> requestors );
    
    /**
     * Declared to throw DamiaException, so a caller must handle failure before it gets any names.
     */
    public String[] getAnnotatorNames() throws DamiaException;
    /**
     * The annotator arrives as raw bytes with a name and a format label, and any Exception may
     * come back from the load.
     */
    public void addAnnotators( byte[] data, String name, String format ) throws Exception;

    /** Sets the data source to retrieve AQL extractors and dictionaries. */
    public void setAnnotatorDataSource( AnnotatorDataSource dataSource, boolean remote );
}
