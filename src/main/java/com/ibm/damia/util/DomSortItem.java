package com.ibm.damia.util;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.datamodel.DamiaContainer;
import com.ibm.damia.runtime.datamodel.DamiaItem;

import java.util.Iterator;
import java.util.Map;

import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SortItem implementation that generates a sort value based
 * on XPath expressions.
 * 
 */
public class DomSortItem extends SortItem {

	private DamiaItem item;
	private ExecutionContext exeContext;
	private String[] xpaths;
	private XPath[] xpathObjs;

	/**
	 * Supply the XPath expressions to be run against items, and prepare them.
	 * In the course of doing that, however, we save some time to get many
	 * lookups out of the way later.
	 *  
	 * @param exeContext DAMIA execution context info 
	 * @param xpatharray XPath expressions used in sorting (which define the number of
	 * Strings used in sort calls).
	 * @param item Currently used item for Jaxen xpath comparison
	 * @throws InvalidSortValueException if a failure occurs in this constructor
	 */
	public DomSortItem(ExecutionContext exeContext, String[] xpatharray, DamiaItem item) {
		// One sort value per XPath expression; a null array gives zero and compiles nothing.
		super( xpatharray == null ? 0 : xpatharray.length );
		this.item = item;
		
		// Save context info for later
		this.exeContext = exeContext;
		this.xpaths = xpatharray;
		
		// Prepare the Jaxen XPath object for each
		// desired expression
		this.xpathObjs = new XPath[xpatharray == null ? 0 : xpatharray.length];
	    int i=0;
		try {
			for( ; i<xpathObjs.length; ++i) {
				// Each expression is compiled once here, so sort comparisons never reparse it.
				xpathObjs[i] = new DOMXPath(xpaths[i]);
				
				// Namespaces for Jaxen
				final Map<String, String> map = this.exeContext.getNSMap();
				Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
				while( it.hasNext() ) {
					Map.Entry<String, String> entry = it.next();
				    xpathObjs[i].addNamespace(entry.getKey(),entry.getValue());
				}
			}
		} catch (JaxenException je) {
			// Compile or namespace failures surface as an unchecked sort error carrying the
			// message key.
			throw new InvalidSortValueException("CDHEN1840E.xpath.failed", je);
		}
	}
	
	
	/**
	 * Getter needed to get the object that needs
	 * to be set for a single iteration.
	 */
	public DamiaItem getItem() {
		return item;
	}


	/**
	 * Implement abstract method that provides sort values
	 * 
	 * @param i index into Jaxen Xpath parameter list. 
	 */
	@Override
	public String getSortValueHelper(final int i)
	throws InvalidSortValueException {
		try {
			// Evaluate XPath on current item in order to find a value
			NodeList nodes = null;
			// Containers evaluate the XPath themselves. Any other item must hold a DOM Node, or
			// the cast fails and is reported below.
			if(item.isContainer()) {
				// Run the XPath against the container to get values/attributes
				nodes = ((DamiaContainer)item).runXPath(xpathObjs[i], xpaths[i]);
			} else {
				nodes = XPathUtils.runXPathJaxen(xpathObjs[i], (Node)(item.getItemValue()), xpaths[i]);
			}
			
			// Pick off the value of interest and return it
			if( nodes != null && nodes.getLength() > 0 ) {
				String s = null;
				final Node n = nodes.item(0);
				// Only the first match counts. Attributes and text give their value, elements give
				// all their descendant text, and other node types give null.
				if(n.getNodeType() == Node.ATTRIBUTE_NODE || n.getNodeType() == Node.TEXT_NODE) {
					s = n.getNodeValue();
				} else if (n.getNodeType() == Node.ELEMENT_NODE){
					s = n.getTextContent();
				}
				return s;
			} 
		} catch (Exception e) {
			throw new InvalidSortValueException("CDHEN1840E.xpath.failed", e);
		}

		// No match gives a null sort value.
		return null;
	}
}
