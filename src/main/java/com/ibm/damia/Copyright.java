package com.ibm.damia;

public class Copyright {

	// copyright 
	public static final String IBM_COPYRIGHT = "\n\n" +
		"Licensed Materials - Property of Acme\n" +
		"Package: com.ibm.damia\n" +
		"(C) Copyright Acme Corp. 2007,2008. All Rights Reserved.\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";
	
	public static final String IBM_COPYRIGHT_SHORT = "\n\n" +
		"(C) Copyright Acme Corp. 2007,2008.\n\n";

	/**
	 * Same text as IBM_COPYRIGHT under a second name.
	 */
	public static final String copyright = IBM_COPYRIGHT;

}
