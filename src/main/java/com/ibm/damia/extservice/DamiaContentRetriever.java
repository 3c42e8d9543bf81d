package com.ibm.damia.extservice;

import com.ibm.damia.DamiaException;
import com.ibm.damia.util.Cache;
import com.ibm.damia.util.CacheManager;
import com.ibm.damia.util.JsonUtils;
import com.ibm.damia.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to get content from a web url with caching
 */
public class DamiaContentRetriever implements ContentRetriever {

    /**
     * Chunk size in bytes used when the response gives no usable Content-Length.
     */
    private static final int kBUFSIZE = 4096;

    static String copyright() {
        return "\n\nLicensed Materials - Property of Example Vendor\nPackage: com.ibm.damia\n(C) Copyright Example Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
    }
    private static final Log log = LogFactory.getLog(DamiaContentRetriever.class);
    private static final String RETRIEVER_NAME = "Damia Content Retriever";

    public String getName() {
        return RETRIEVER_NAME;
    }


    /**
     *  This method calls getContent(userContext, url, null, lifetime).
     * 
     * @param userContext   user context map, passed on.
     * @param s             url to retrieve
     * @param lifetime      cache lifetime, passed on
     * @param idList        not used
     * @return              byte array with content of url
     */
    public byte[] getContent(Map<String,String> userContext, String s, int lifetime, List<String> idList) 
   	throws DamiaExternalServiceException {
    	// postData is passed as null, and idList is dropped.
    	return getContent(userContext, s, null, lifetime);
    }
    
    /**
     * Method retrieves content from a url. If the content is already available
     * in a local cache, it returns the content from the cache.
     * 
     * If the content is not available locally, it retrieves the content from the
     * web, caches it if requested and returns it to the user.
     * 
     * If lifetime is <= 0, the method only returns the content.
     * 
     * If this value is > 0, the content is cached for the time specified. 
     * 
     * @param userContext   user context map; its "agent" entry is used as user agent.
     * @param sUrl          url
     * @param postData      not used
     * @param lifetime      how long a feed should be kept in the cache.
     * @return              If content was retrieved, the byte array. 
     *                      Otherwise: null.  
     */

    public byte[] getContent(Map<String,String> userContext, String sUrl, String postData, int lifetime) 
   		throws DamiaExternalServiceException {
    	
        if (log.isDebugEnabled())
            log.debug("Enter sUrl='" + sUrl + "'");

        String mimeType = null;

        byte[] baContent = null;

        // The cache lookup comes first. A hit returns before any network access or JSON
        // conversion, so cached bytes must already be in their final form.
        Cache objCache = new CacheManager();

        // Obtain Cache and check for feed
        if (objCache != null) {
            baContent = objCache.getCache(sUrl, lifetime);
            if (baContent != null) {
                return baContent;
            }
        }

        //
        // Get all Bytes from web service.
        //
        try {
            URL url = new URL(sUrl);     
            URLConnection conn = url.openConnection();
            
            // userContext must not be null. A missing "agent" entry falls back to a fixed default
            // user agent.
            String agent = userContext.get("agent");
            if (agent == null) agent = "MashupHub/1.0";
            
            conn.setRequestProperty("User-agent", agent);
            conn.connect();
            int len = conn.getContentLength();
            mimeType = conn.getContentType();

            if (conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                // 401 and 407 responses are raised as fatal with their own message key, before any
                // body is read.
                int respCode = httpConn.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_UNAUTHORIZED || respCode == HttpURLConnection.HTTP_PROXY_AUTH) {
                    String msg = Messages.getString("CDHEN0603E.web.unauthorize", sUrl);           //$NON-NLS-1$
                    throw new DamiaExternalServiceException(
                            "CDHEN0603E.web.unauthorize", msg, true);
                }
            }

            // A Content-Length of 10000 gives 10000-byte chunks. A missing length (-1) or 0 falls
            // back to 4096. Either way the body is read to the end.
            int size = (len > 0) ? len : (kBUFSIZE);
            // For HTTP status 400 and above, getInputStream throws IOException, which is reported
            // as an I/O error. Other non-200 codes fall through with baContent still null.
            try (InputStream is = conn.getInputStream()) {

                /*
                 * If this is an HTTP connection, then make sure the returned
                 * response code is 200.
                 */
                if (!(conn instanceof HttpURLConnection) ||
                        ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // Read the whole response body.
                    baContent = new byte[size];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int rc = 0;
                    // read returns -1 at end of stream. Because size is at least 1, a return of 0
                    // does not occur.
                    while ((rc = is.read(baContent, 0, size)) > 0) {
                        baos.write(baContent, 0, rc);
                    }
                    // Replaces the chunk buffer with an array of the exact body length.
                    baContent = baos.toByteArray();
                }
            }

        } catch (MalformedURLException e) {
            // These three are IOException subclasses; they are caught ahead of the IOException
            // handler so each keeps its own message key.
            throw new DamiaExternalServiceException(
                    "CDHEN1510E.web.noprotocol", e, sUrl);
        } catch (UnknownHostException e) {
            throw new DamiaExternalServiceException(
                    "CDHEN1520E.web.unkhost", e, sUrl);
        } catch (SSLHandshakeException e) {
            throw new DamiaExternalServiceException(
                    "CDHEN1540E.web.sslhandshake", e, sUrl, e.getMessage());
        } catch (IOException e) {
            throw new DamiaExternalServiceException(
                    "CDHEN1530E.web.ioerror", e, sUrl,e.getMessage());
        } catch(DamiaExternalServiceException e){
            // Rethrown unchanged so the 401/407 exception keeps its key and fatal flag instead of
            // being wrapped by the generic handler below.
            throw e;
        } catch(Exception e){
                throw new DamiaExternalServiceException(e.getLocalizedMessage());
        }

        /*
         * If the content type is missing or does not look like XML,
         * check whether the content is a JSON feed.
         */
        if ((mimeType == null) ||
                !((mimeType.contains("xml")) ||
                  (mimeType.contains("rss")) || 
                  (mimeType.contains("atom")))) {
            try{
                // Content declared as xml, rss or atom is never sniffed. Any other type, or a
                // missing one, is checked for JSON here.
                if (JsonUtils.isJsonFeed(mimeType,baContent)) {
                    mimeType = "application/json";
                }
            } catch(Exception e){
                throw new DamiaExternalServiceException(e.getLocalizedMessage());
            }
        }

        // JSON2XML Transformation must only be done if the mime type contains JSON.
        if (mimeType != null && mimeType.contains("json")) {
            try{
                baContent = JsonUtils.JsonToXml(baContent);
            } catch(DamiaException e){
                throw new DamiaExternalServiceException(e.getLocalizedMessage(), false);
            }
        }
        
        // If we don't use caching, we're done.
        if (lifetime > 0 && objCache != null && baContent != null) {
            objCache.setCache(sUrl, baContent,lifetime);
        }

        if (log.isDebugEnabled())
            log.debug("Exit " +
                ((baContent == null)? "null returned" : "bytes="+baContent.length));

        return baContent;
    }

	/**
	 * Drops the cached entry for url.
	 */
	public void release(String url) {

		Cache objCache = new CacheManager();
		if (objCache != null)
			objCache.cleanCache(url);
	}


}
