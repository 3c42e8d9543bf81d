/*
 * Opens schema files bundled on the classpath as character readers.
 */
package com.ibm.damia.compiler.xmlschema;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Utils to access Damia Schema files
 */
public class DamiaSchema {

	private DamiaSchema() {
	}
	
	/**
	 * Returns null instead of throwing when the resource is missing; names without a leading slash
	 * resolve against this class's package.
	 */
	public static Reader referenceFileReader(String fileName) {
		
		InputStream is = DamiaSchema.class.getResourceAsStream(fileName);
		if (is == null)
			return null;

		return new InputStreamReader(is);
	}

}
