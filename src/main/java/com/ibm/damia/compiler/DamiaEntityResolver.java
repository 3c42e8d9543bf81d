package com.ibm.damia.compiler;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Entity resolver that returns a schema held in a string for a dummy location URI and delegates all other entities
 * to a default resolver.
 */
class DamiaEntityResolver implements EntityResolver {

    /**
     * Call backs to the default one for all others
     */
    InputSource source;
    /**
     * Receives every request this resolver does not answer itself.
     */
    EntityResolver defaultResolver;
    String dummyLocationURI;

    static String copyright(){
        return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
    /**
     * The schema is wrapped once, and the same InputSource object is returned on every match.
     */
    public DamiaEntityResolver(EntityResolver damiaDefault, String mySchemaString, String dummyLocationURI) {
        this.source = new InputSource(new StringReader(mySchemaString));
        this.defaultResolver = damiaDefault;
        this.dummyLocationURI = dummyLocationURI;
    }

    /**
     * A match on either the public id or the system id returns the schema; the public id is
     * checked first.
     */
    @Override
    public InputSource resolveEntity(String pubId, String sysId) throws IOException, SAXException {

        // if a publicID or systemID given matches what we have indicated from
        // the schema - return hardcoded schema
        if (pubId != null && pubId.equals(dummyLocationURI))
            return source;
        else if (sysId != null && sysId.equals(dummyLocationURI))
            return source;
        else
            // if not our schema, make the defaultResolver take care
            return defaultResolver.resolveEntity(pubId, sysId);
    }
}
