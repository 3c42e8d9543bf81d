package com.ibm.damia.runtime;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The namespace prefixes (prefix to URI) that a compiled mashup declares,
 * handed to every XPath evaluated at run time.
 */
public class DamiaNamespaceContext implements Serializable {
	static String copyright(){ return com.ibm.damia.Copyright.IBM_COPYRIGHT; }

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> prefixMap = new HashMap<String, String>();

	/**
	 * The map is copied, so later changes to the caller's map are not seen. A null map gives an
	 * empty context.
	 */
	public DamiaNamespaceContext(Map<String, String> context) {
		if (context != null)
			prefixMap.putAll(context);
	}

	/**
	 * @return the prefix to namespace URI map
	 */
	public Map<String, String> getNamespaceContext() {
		// This is the internal map itself, not a copy.
		return prefixMap;
	}
}
