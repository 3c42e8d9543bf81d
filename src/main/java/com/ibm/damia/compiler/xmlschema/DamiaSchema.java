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
	
	public static Reader referenceFileReader(String fileName) {
		
		String filePath =  fileName;
		InputStream is = DamiaSchema.class.getResourceAsStream(filePath);
		if (is == null)
			return null;
		InputStreamReader r = new InputStreamReader(is);

		return r;
	}

}
