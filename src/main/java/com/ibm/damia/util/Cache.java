/*
 * Declares a cache of byte arrays keyed by string id, with per-entry lifetimes.
 */
package com.ibm.damia.util;

public interface Cache {
	public byte[] getCache(String id, int lifetime);
	public boolean setCache(String id, byte [] data, int lifetime);
	public boolean cleanCache();
        public boolean cleanCache(String id);
}
