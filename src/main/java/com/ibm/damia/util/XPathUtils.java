package com.ibm.damia.util;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.w3c.dom.NodeList;

/**
 * Methods for running Jaxen XPaths, and for the binding expressions (BINDEXP)
 * of the feed operators, which are evaluated against one feed entry at a time.
 */
public class XPathUtils {
	static final String copyright(){ 
		return com.ibm.damia.Copyright.IBM_COPYRIGHT; 
	}

	// the step that names a feed entry in a BINDEXP
	private static final String ENTRY_STEP = "/" + com.ibm.damia.DamiaConstants.CONSTRUCT_NODENAME;

	// steps that leave the entry a BINDEXP is evaluated against
	private static final Pattern ENTRY_LEAVING_STEP = Pattern.compile(
		"\\.\\.|\\b(parent|ancestor|ancestor-or-self|preceding|preceding-sibling|following|following-sibling)\\s*::");

	/**
	 * Run an XPath against a context node.
	 * @param xp The compiled XPath
	 * @param context The node the XPath is evaluated against
	 * @param xpathText The text the XPath was compiled from
	 * @return The nodes selected; a scalar result is one item of the list
	 * @throws JaxenException
	 */
	@SuppressWarnings("unchecked")
	public static NodeList runXPathJaxen(XPath xp, Object context, String xpathText) throws JaxenException {
		// Jaxen returns a List for a node-set and a Boolean, Double or String otherwise; the
		// scalar is wrapped, so callers always get a JaxenNodeList.
		Object result = xp.evaluate(context);
		if (result instanceof List)
			return new JaxenNodeList((List<Object>) result);
		return new JaxenNodeList(Collections.singletonList(result));
	}

	/**
	 * A binding expression is unsupported when it leaves the feed entry it is
	 * evaluated against (the parent, ancestor, preceding and following axes, or "..").
	 * @param bindexp The binding expression
	 * @return true if the expression can't be evaluated against one entry
	 */
	public static boolean isBindexpXPathUnsupported(String bindexp) {
		// A null expression counts as supported. An axis name only counts when followed by "::",
		// so a child element named parent is not rejected.
		return bindexp != null && ENTRY_LEAVING_STEP.matcher(bindexp).find();
	}

	/**
	 * Turn a binding expression rooted at the entry (/mhub:entry/x, /x or //x)
	 * into one relative to the entry (./x or .//x). Relative paths are returned unchanged.
	 * @param bindexp The binding expression
	 * @return The path relative to the entry
	 */
	public static String rewriteBindexpXPath(String bindexp) {
		if (bindexp == null)
			return null;
		String xp = bindexp.trim();
		// The entry step alone selects the entry itself.
		if (xp.equals(ENTRY_STEP))
			return ".";
		// The trailing slash is part of the test so that a longer name starting with the entry
		// step is not cut; "/mhub:entry/title" becomes "/title" here and "./title" below.
		if (xp.startsWith(ENTRY_STEP + "/"))
			xp = xp.substring(ENTRY_STEP.length());
		// A leading slash is anchored at the entry, so "//x" becomes ".//x" and "/x" becomes
		// "./x".
		if (xp.startsWith("/"))
			xp = "." + xp;
		return xp;
	}
}
