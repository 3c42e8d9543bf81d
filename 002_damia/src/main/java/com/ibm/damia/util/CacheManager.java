package com.ibm.damia.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.behavior.IElementAttributes;

/**
 * The CacheManager class provides a standardized set of methods to
 * access the cache.
 * The target cache is JCS.
 */
public class CacheManager implements Cache{
  static final String copyright() {return "\n\nLicensed Materials - Property of Exemplar Inc.\n" +
                                         "Package: com.ibm.damia\n" +
                                         "(C) Copyright Exemplar Inc. 2007,2008. All Rights Reserved.\n" +
                                         "US Government Users Restricted Rights - Use, duplication or\n" +
                                         "disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.\n\n";}

    private static final transient Log log = LogFactory.getLog(CacheManager.class);                                   
    private JCS cache = null;
    private final String cacheRegionName = "feedRegion";
    
    
    /**
     *  getCache
     *
     * @param idp - cache id
     * @param lifetime - cache object lifetime in seconds
     * @return object
     */
    public byte[] getCache(String idp, int lifetime){
        
        byte[] data = null;
			
        try {
            cache = JCS.getInstance(cacheRegionName);
            IElementAttributes cacheAttr = cache.getElementAttributes(idp);
            long timeSinceCreated = System.currentTimeMillis() - cacheAttr.getCreateTime();
            if( timeSinceCreated > 0) timeSinceCreated /= 1000;
            
            // treat the entry as expired when it has outlived the requested lifetime
            if( cacheAttr.getMaxLifeSeconds() > lifetime && timeSinceCreated > lifetime){
                cleanUp(); // dispose the cache instance
                return null;
            }
            data = (byte[])cache.get(idp);
                     
            cleanUp(); // dispose the cache instance
        }
        catch(CacheException e){
            cleanUp(); // dispose the cache instance
			return data;
        }
        catch (Throwable t) {
            cleanUp(); // dispose the cache instance
            log.error("getCache exception :" + t.getMessage());
            return data;
        }
			
		return data;
    }
    
    
    /**
     * setCache
     *
     * @return boolean
     */
     public boolean setCache(String idp, byte[] data, int t){
		
        try {
            cache = JCS.getInstance(cacheRegionName);
  			IElementAttributes attr = cache.getDefaultElementAttributes();
			attr.setMaxLifeSeconds(t);
            cache.setDefaultElementAttributes(attr);
          
            cache.put(idp, data);
            cleanUp(); 
		}
        catch(CacheException e){
            cleanUp(); // dispose the cache instance
            log.error("setCache exception :" + e.getMessage());
			return false;
		} 
        catch (Throwable e) {
            cleanUp(); // dispose the cache instance
            log.error("setCache exception (throwable) :" + e.getMessage());
			return false;
        }
		return true;
    }
    
    /**
     * cleanCache
     */
    public boolean cleanCache(){
        try {
            cache = JCS.getInstance(cacheRegionName);
            cache.clear(); // remove all entries of the region
            cleanUp(); // dispose the cache instance
            return true;
        } 
        catch(CacheException e){
            cleanUp(); // dispose the cache instance
            log.error("cleanCache exception :" + e.getMessage());
            return false;
        }
        catch (Throwable e) {
            cleanUp(); // dispose the cache instance
            log.error("cleanCache exception :" + e.getMessage());
            return false;
        }
    }

    /**
     * cleanBySpecificCache
     */
    public boolean cleanCache(String idp){
        try {
            cache = JCS.getInstance(cacheRegionName);
            cache.remove(idp);
            cleanUp(); // dispose the cache instance
            return true;
        } 
        catch(Exception e){
            cleanUp(); // dispose the cache instance
            log.error("cleanCache exception :" + e.getMessage());
            return false;
        } 
        catch (Throwable e) {
            cleanUp(); // dispose the cache instance
            log.error("cleanCache exception :" + e.getMessage());
            return false;
        }
    }
     
private void cleanUp(){
    if(null == cache) return;
    cache.dispose();
}   
}
