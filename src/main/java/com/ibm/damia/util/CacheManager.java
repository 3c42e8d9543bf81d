package com.ibm.damia.util;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.behavior.IElementAttributes;
import org.apache.jcs.engine.control.CompositeCacheManager;

/**
 * JCS-backed byte cache keyed by id; every public method looks up the "feedRegion" region again
 * and keeps it in the cache field.
 */
public class CacheManager implements Cache {
	static final String copyright(){ 
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; 
	}
	
	private static final transient Log log = LogFactory.getLog(CacheManager.class);
	private JCS cache= null;
	private final String cacheRegionName = "feedRegion"; 
        
    /**
     *  getCache
     *
     * @param idp - cache id
     * @param lifetime - cache object lifetime in seconds
     * @return object
     */
	public byte[] getCache(final String id, final int lifetime) {
		byte[] data = null;
		try {
			cache = JCS.getInstance(cacheRegionName);
			// A lifetime of 0 means the caller wants fresh data, so the entry is dropped and null
			// returned to force a refetch.
			if(lifetime == 0) { //cache is set to expire
				cache.remove(id);
				return null;
			}
			//get the calculated lifetime of this feed object
			IElementAttributes cacheAttr = cache.getElementAttributes(id);
				
			//get the difference in milliseconds between now and when the element was created
			long timeSinceCreated = System.currentTimeMillis() - cacheAttr.getCreateTime();
				
			/* if the max lifetime for this cache is greater than the lifetime with which we're being called
			 * and the time since it was created is greater than the requested lifetime,
			 * we will return a null. Otherwise we'll simply return what's already there.
			 */
			if(cacheAttr.getMaxLifeSeconds() > lifetime) {
				
				// Create time and current time are both in milliseconds. Integer division
				// truncates, so an entry 90,500 ms old counts as 90 s and is still served for
				// lifetime 90.
				if(timeSinceCreated > 0) {
					timeSinceCreated = timeSinceCreated/1000; // convert milis to seconds
				}	

				// Age is checked only when the caller asks for less than the stored max life. The
				// stale entry stays in the region; only this call reports a miss.
				if(timeSinceCreated > lifetime) {
					//then it's time to get a new one
					cleanUp();
					return null;
				}
			}
			// setCache only stores byte arrays; a missing id yields null.
			data =  (byte[])cache.get(id);
			cleanUp();
			return data;
		} catch(CacheException e) {
			// let the calling process take care of it
			cleanUp();
			// data is still null here, so a cache failure looks like a miss to the caller.
			return data;
		} catch (Throwable t) {
			cleanUp();
			log.error("getCache exception :" + t.getMessage());
		}
		return data;
	}

    /**
     * setCache
     *
     * @return boolean
     */
	public boolean setCache(final String id, final byte[] data, final int lifetime){
		try {
			cache = JCS.getInstance(cacheRegionName);
			IElementAttributes attr = cache.getDefaultElementAttributes();
			// The lifetime in seconds becomes the element's max life, which getCache later
			// compares against the requested lifetime.
			attr.setMaxLifeSeconds(lifetime);
			// Replaces any value already stored under id.
			cache.put(id,data,attr);
			cleanUp();
			return true;
		} catch (CacheException e) {
			cleanUp();
			log.error("setCache exception :" + e.getMessage());
			return false;
		} catch (Throwable t) {
			cleanUp();
			log.error("setCache exception (throwable) :" + t.getMessage());
			return false;
		} 
	}
	
    /**
     * cleanCache
     */
	public boolean cleanCache() {
		try {
			cache = JCS.getInstance(cacheRegionName);
			cache.clear();
			cleanUp();
			return true;
		} catch(CacheException e) {
			cleanUp();
			log.error("cleanCache exception :" + e.getMessage());
			return false;
		} catch (Throwable t) {
			cleanUp();
			log.error("cleanCache exception :" + t.getMessage());
			return false;
		}    
	}

    /**
     * cleanBySpecificCache
     */
        public boolean cleanCache(final String id) {
                try {
                        cache = JCS.getInstance(cacheRegionName);
                        cache.remove(id);
                        cleanUp();
                        return true;
                }catch(Exception e) {
                        cleanUp();
                        log.error("cleanCache exception :" + e.getMessage());
                        return false;
                }catch(Throwable t) {
                        cleanUp();
                        log.error("cleanCache exception :" + t.getMessage());
                        return false;
                }
        }

	private void cleanUp() {
		if(cache == null) {
			return;
		}
	}
	
	
	/** Disposes of the cache region and clears it */
	public void shutdown() {
		
		try {
			cache = JCS.getInstance(cacheRegionName);
			// Stats are built only when debug logging is on.
			if ( log.isDebugEnabled() ){
				log.debug( "Before calling dispose " + cache.getStats() );
			}
			cache.dispose();
			
			cleanCache();
                      
			if ( log.isDebugEnabled() ){
				log.debug( "After dispose: " + cache.getStats() );
			}		
		} catch(Exception e) {
			log.warn(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Regions requested afterwards through JCS.getInstance, including feedRegion, take their
	 * settings from these properties.
	 */
	public static void loadCCFFile(Properties cacheProperties) {
		
		CompositeCacheManager ccm = CompositeCacheManager.getUnconfiguredInstance();
	    ccm.configure(cacheProperties);
	}
}
