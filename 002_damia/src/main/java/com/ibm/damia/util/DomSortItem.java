package com.ibm.damia.util;

import com.ibm.damia.runtime.ExecutionContext;

import java.util.Iterator;
import java.util.Map;

import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** SortItem implementation for DOM trees. */
public class DomSortItem extends SortItem {
    private Node node;
    private ExecutionContext exeContext;
    private String[] xpaths;
    private XPath[] xpathObjs;
    
    // Create a sort item from a node and a set of sort keys
    public DomSortItem(ExecutionContext exeContext, String[] xpatharray, Node n) {
        super(( (null == xpatharray) ? 0 : xpatharray.length));
        node = n;
        this.exeContext = exeContext;   
        this.xpaths = xpatharray;
        
        // Cached jaxen object to speed up evaluation
        xpathObjs = new XPath[(null == xpatharray) ? 0 : xpatharray.length];
        
        try {
            for(int i=0; i < xpatharray.length; i++) {
                xpathObjs[i] = new DOMXPath(xpaths[i]);  
              
                Map<String,String> map = this.exeContext.getNSMap();
                Iterator<Map.Entry<String,String>> it = map.entrySet().iterator();
 
                while(it.hasNext()) {
                    Map.Entry<String,String> entry = it.next();
                    xpathObjs[i].addNamespace(entry.getKey(), entry.getValue());
                }
            }
        } catch (JaxenException je) { // Convertit l'exception xpath en exception runtime.
            throw new InvalidSortValueException( "CDHEN1840E.xpath.failed", je );
        }
    }

    /**
     * Ret Node object reference
     * @return Node
     */
    public Node getNode() { return node; }

    // Extract a sort value from this tuple
    // The ith key is extracted by running the xpath xpaths[i] on the node
    @Override
    public String getSortValueHelper(int i) throws InvalidSortValueException {
        try {
            NodeList nodes = XPathUtils.runXPathJaxen(xpathObjs[i], node, xpaths[i]);
            if(nodes != null && nodes.getLength() > 0) {
                String s = null;
                Node n = nodes.item(0);
                if(n.getNodeType() == Node.ATTRIBUTE_NODE || 
                   n.getNodeType() == Node.TEXT_NODE)  {
                    s = n.getNodeValue();
                } else if (n.getNodeType() == Node.ELEMENT_NODE) {
                    s = n.getTextContent();
                }
                return s;
            } else {
                return null;
            }
            } catch (JaxenException xpe) {
                
                // Convertit l'exception xpath en exception runtime.
                throw new InvalidSortValueException( "CDHEN1840E.xpath.failed", xpe );
            }
    }
}
