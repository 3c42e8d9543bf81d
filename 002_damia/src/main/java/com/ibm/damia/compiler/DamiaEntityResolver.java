package com.ibm.damia.compiler;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This entity resolver returns an embedded schema for a dummy location URI.
 * 
 */
class DamiaEntityResolver implements EntityResolver {
	
	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
    
    
    /**
     * Call backs to the default one for all others
     */
    InputSource source;
    EntityResolver defaultResolver;
    String dummyLocationURI;
    
    
   public DamiaEntityResolver(EntityResolver damiaDefault, String mySchemaString, String dummyLocationURI) {
    	source = new InputSource(new StringReader(mySchemaString));
    	defaultResolver = damiaDefault;
    	this.dummyLocationURI = dummyLocationURI;
    }

    
    public InputSource resolveEntity(String pubId, String sysId)throws IOException, SAXException{
    	if ((pubId == null || !pubId.equals(dummyLocationURI))
    			&&
    			(sysId == null || !sysId.equals(dummyLocationURI))) {
    		return defaultResolver.resolveEntity(pubId, sysId);
    	}
    	return source;
    }

}
