package com.ibm.damia.compiler;

import com.ibm.damia.runtime.operators.BaseOperator;

/**
 * Holds a piece of code of Java source.
 * 
 * 
 */
public class CodeFragment {
	
	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	
	/**
	 * Java code represented by the CodeFragment.
	 */
	private String code;
	
	/**
	 * Operator
	 */
	private BaseOperator op;
	
	/**
	 * Constructor
	 */
	public CodeFragment(BaseOperator op, String code) {
		this.op = op;
		this.code = code;
	}
	
	/**
	 * Get Java source code for this CodeFragment.
	 */
	public String getJavaCode() {
		return code;
	}
	

	public BaseOperator getBaseOperator() {
		return op;
	}
	
	public String toString() {
		return getJavaCode();
	}
}
