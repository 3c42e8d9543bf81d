package com.ibm.damia.util;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>NodeList wrapper for results from an xpath evaluation.</p>
 *
 *
 */
public class JaxenNodeList implements NodeList
{

    static final String copyright() {return "\n\nLicensed Materials - Property of Exemplar Inc.\n" +
                                            "Package: com.ibm.damia\n" +
                                            "(C) Copyright Exemplar Inc. 2007,2008. All Rights Reserved.\n" +
                                            "US Government Users Restricted Rights - Use, duplication or\n" +
                                            "disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.\n\n";}
    private final List<Object> nodes;


    /**
     * Create m object with the specified list of nodes, objects that presumably come
     * from x path, and that came from Document or Element objects
     * @param nodeList List impl
     */
    public JaxenNodeList(List<Object> nodeList)
    {
        nodes = nodeList;
    }

  // inherits javadocs
    public int getLength()
    {
        return nodes.size();
    }

    // inherits javadocs
    public Node item(int index)
    {
        try
        {
            return (Node) nodes.get(index);
        }
        catch (ClassCastException cce) {
            // On va etre gentil.
            // on caste ce que l'on peut en noeud texte...
            Object node = nodes.get(index);
            if (node instanceof String)
                return DomUtils.makeDomNode((String)node);
            else if ( node instanceof Number || node instanceof Boolean )
                return DomUtils.makeDomNode(node.toString());
            else
                return DomUtils.makeDomNode(node.toString());
        }        
    }

}
