/*
 * Loads the Damia product description from a properties resource once and serves its name, vendor
 * and version fields from one shared Properties object. getInstance builds the single instance
 * lazily under the class lock. The private constructor reads the resource by a name relative to
 * this class's package. Numeric getters parse their property again on every call, and the three
 * version-string builders compose those getters.
 */
package com.ibm.damia;

import com.ibm.damia.util.Messages;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** ProductInfo describes the Damia product. */
public final class ProductInfo {

    /* Properties describing Damia's packaging. */
    private static final String INFO_FILENAME = "damiainfo.properties";
    private static final String PRODUCT_NAME = "damia.product.name";
    private static final String PRODUCT_VENDOR = "damia.product.vendor";
    private static final String MAJOR_VERSION = "damia.version.major";
    private static final String MINOR_VERSION = "damia.version.minor";
    private static final String MAINT_VERSION = "damia.version.maint";
    private static final String FIXPACK_VERSION = "damia.version.fixpack";
    private static final String BETA_VERSION = "damia.version.beta";
    private static final String BUILD_NUMBER = "damia.build.number";

    private static final String BETA = "beta";

    private static ProductInfo instance = null;
    private Properties props = new Properties();

    /**
     * Each array holds a major number followed by a minor number.
     */
    public static final short [] SCHEMA_VERSION_1_0 = { 1, 0 };
    public static final short [] SCHEMA_VERSION_1_1 = { 1, 1 };
    public static final short [] SCHEMA_VERSION_2_0 = { 2, 0 };


    /** Log is the log. */
    private static final Log log = LogFactory.getLog(ProductInfo.class);


    static String copyright() {
        return "\n\nLicensed Materials - Property of IBM\n"+
            "Package: com.ibm.damia\n"+
            "(C) Copyright IBM Corp. 2007,2008. "+
            "All Rights Reserved.\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract "+
            "with IBM Corp.\n\n" ;}   


    private ProductInfo() {

    }

    private ProductInfo(String infoFile) {
        /* load the info file. */

        try (InputStream in = ProductInfo.class.getResourceAsStream(infoFile)) {
            // When the resource is absent, in is null and load throws a NullPointerException,
            // which the catch below handles.
            props.load(in);
        }
        catch (Exception e) {
            // A failed load is only logged, so the object still gets built with empty properties.
            // The string getters then return null, and the int getters throw
            // NumberFormatException.
            log.error(Messages
                      .getString(DamiaPropertiesKeys.GENERIC_CANT_ACCESS,
                                 infoFile));
        }
        if(log.isDebugEnabled()) {
            log.debug("Loaded properties file '" + infoFile + "'");
        }

    }

    /**
     * The method is synchronized, so concurrent first callers cannot build two instances. Once
     * set, the instance is kept even if its load failed, so the resource is never read again.
     */
    public synchronized static ProductInfo getInstance() {
        if (instance == null) {
            instance = new ProductInfo(INFO_FILENAME);
        }
        return instance;
    }

    public String getProductName() {
        return props.getProperty(PRODUCT_NAME);
    }

    public String getProductVendor() {
        return props.getProperty(PRODUCT_VENDOR);
    }

    public int getMajorVersion( ){
        // Integer.parseInt throws NumberFormatException when the property is missing or not a
        // decimal integer.
        return Integer.parseInt( props.getProperty( MAJOR_VERSION ) );
    }

    public int getMinorVersion( ){
        return Integer.parseInt( props.getProperty( MINOR_VERSION ) );
    }

    public int getMaintVersion( ){
        return Integer.parseInt( props.getProperty( MAINT_VERSION ) );
    }

    public int getFixpackVersion( ){
        return Integer.parseInt( props.getProperty( FIXPACK_VERSION ) );
    }
    public String getBuildNumber(){
        return props.getProperty( BUILD_NUMBER );
    }

    public boolean isBeta(){
        // Boolean.valueOf yields true only for "true" in any letter case. A missing or other value
        // gives false.
        return Boolean.valueOf( props.getProperty( BETA_VERSION ) );
    }

    public String getShortVersionString(){
        StringBuilder sb = new StringBuilder();
        sb.append( getMajorVersion() );
        sb.append(".");
        sb.append( getMinorVersion() );
        sb.append(".");
        sb.append( getMaintVersion() );
        sb.append(".");
        sb.append( getFixpackVersion() );
        return sb.toString();
    }

    public String getFullVersionString(){
        StringBuilder sb = new StringBuilder();
        sb.append( getMajorVersion() );
        sb.append(".");
        sb.append( getMinorVersion() );
        sb.append(".");
        sb.append( getMaintVersion() );
        sb.append(".");
        sb.append( getFixpackVersion() );
        sb.append(" ");
        sb.append( getBuildNumber() );
        if ( isBeta() )
            sb.append( " "+BETA );
        return sb.toString();
    }

    /**
     * Only major and minor are used, so a beta 2.1 gives "2.1-dev".
     */
    public String getSchemaVersionString(){
        StringBuilder sb = new StringBuilder();
        sb.append( getMajorVersion() );
        sb.append(".");
        sb.append( getMinorVersion() );
        if ( isBeta() )
            sb.append( "-dev" );
        return sb.toString();
    }

    @Override
    public String toString(){
        return getFullVersionString();
    }
}
