package com.ibm.damia.util;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JaxenNodeList implements NodeList {
	static final String copyright(){ 
		return "\n\nLicensed Materials - Property of IBM\nPackage: com.ibm.damia\n(C) Copyright IBM Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; 
	}
	
	
	private List<Object> nodes;
	
    /**
     * Create m object with the specified list of nodes, objects that presumably come
     * from x path, and that came from Document or Element objects
     * @param nodeList List impl
     */
	public JaxenNodeList(final List<Object> nodeList) {
		// The list is kept by reference, so later changes to it show through this NodeList.
		nodes = nodeList;		
	}

  // inherits javadocs
	public int getLength() {
		return nodes.size();
	}
	
  public void setContent(final List<Object> nodeList) {
  	nodes = nodeList;		
  }
	
	
  /* 
   * The value here can be an xpath scalar or a node. Casting a scalar
   * to a node will fail. In such a case, we create a node and
   * send it back instead.
   */	
	public Node item(int index) {
		Node node = null;
		
		try {
		 node = (Node) nodes.get(index);
		}catch(ClassCastException cce) {
			//what we have here may be a number, a string or anything that cannot
			//be cast to a Node
			Object value = nodes.get(index);
			// A non-node value becomes a text node in a new document on every call, so two calls
			// to item(i) return different node objects.
			if(value instanceof String) {
				node = DomUtils.makeDomNode( (String)value );
			} else if(value instanceof Number || value instanceof Boolean) {
				node = DomUtils.makeDomNode( value.toString() );
			} else {
				node = DomUtils.makeDomNode( value.toString() );
			}
		}
		return node;
	}	
}
