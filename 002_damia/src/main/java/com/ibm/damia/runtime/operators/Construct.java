package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.XPathUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Construct extends BaseOperator {
    /**
     * Return copyright
     * @return static final String copyright statement
     */
    static final String copyright() {
        return "\n\nLicensed Materials - Property of Acme Holdings\nPackage: com.ibm.damia\n(C) Copyright Acme Holdings 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Holdings.\n\n";
    }

    /**
     * Serial Version UUID
     */
    private static final long serialVersionUID = -8913701449141695505L;

    /**
     * input operator - required.
     */
    private BaseOperator inop = null;

    /**
     * output document - required - String representation of the XML
     * document to be constructed.
     */
    private String outdoc = null;

    /**
     * Name for output sequence being generated - required string name.
     */
    private String outvar = null;
    
    /**
     * substitutions - required - substitutions to be made into output 
     * document. A HashMap with key value pairs. 
     * The Key is the XPATH to be evaluated, the corresponding HashMap value 
     * is the variable expected to be beneath this XPATH.
     */
    private HashMap<String,String> substitutions = null;
    
    /**
     * DOM representation of the output document.
     */
    private Document outdocAsDom = null;
    
    /**
     * XML DocumentBuilder object for creating a new document.
     */
    private transient DocumentBuilder dBuilder = null; 
    
    /**
     * Hashmap of XPath objects indexed by xpath replacement String.
     */
    private transient HashMap<String,XPath> xpathObjMap;
    
    /**
     * Set the input operator
     * @param inop input operator.
     */
    public void setInop(BaseOperator inop) { 
        this.inop = inop; 
    }

    /**
     * Set the output template document
     *
     * @param doc output template document in the form of an XML String.
     */
    public void setOutdoc(String doc) {
        outdoc = FunctionUtils.stripslashes(doc);
    }

    /**
     * Set the name of the new output sequence
     *
     * @param var output sequence name
     */
    public void setOutvar(String var) {
        outvar = var;
    }

    /**
     * Set the substitutions for the output document template
     *
     * @param substitutions HashMap containing { XPath expr : variable } 
     * pairs.
     * The XPath specifies a node in outdoc to be substituted with the 
     * contents of the associated variable.
     */
    public void setSubstitutions(HashMap<String,String> substitutions) {
        this.substitutions = substitutions;
    }
    
    /**
     * Close the iterator on this operator and the upstream operator. 
     */
    public void close() {
        inop.close();
        if (xpathObjMap != null) {
            xpathObjMap.clear();
            xpathObjMap = null;
        }
    }

    /**
     * Fetch the next tuple from the construct operator. 
     * 
     * @return inTuple with outvar added - the sequence variable that has
     * been created and substituted with the input sequence variable.
     */
    public DamiaTuple next() throws DamiaException {
        DamiaTuple intup = null;
        while ((intup = inop.next()) != DamiaConstants.DAMIA_EOS)
        {
            // Create the new output sequence.
            DamiaSequence sequence = 
                new DamiaSequence(this.outvar);
            sequence.addItem(construction(intup));
            intup.addSequence(sequence);
            return intup;
        }
        return DamiaConstants.DAMIA_EOS;
    }

    /**
     * Open the construct operator. The outdoc (the output XML template) is
     * converted from it's String representation into a DOM representation.
     * Also the XPath objects that will be used for constructing the 
     * output document are created and stored in a HashMap against the XPath 
     * String for future reference.
     */
    public void open() throws DamiaException {
        // check there is an input operator
        if (inop == null)
            throw new DamiaException("CDHEN0060E.noinpop");
        else if (this.outvar == null)
            throw new DamiaException("CDHEN0120E.nooutseq");
        else if (this.outdoc == null)
            throw new DamiaException("CDHEN0110E.nooutdoc");
        else if (this.substitutions == null)
            throw new DamiaException("CDHEN1050E.construct.submissing");

        inop.bindIn(bindxprs);
        inop.open();
        try {
            if (outdocAsDom == null) {
                outdocAsDom = DomUtils.stringToDom(outdoc);
            }
            dBuilder = DomUtils.getNewDocBuilder(); 
        } catch (SAXException e) {
            // The output template could not be parsed.
            throw new DamiaException("CDHEN1030E.construct.otmplparserr", 
                    new String[] { e.getMessage() });
        }
        
        try {
            xpathObjMap = new HashMap<String,XPath>();
            Iterator<Map.Entry<String, String>> it =
                substitutions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String replacement = entry.getKey();
                if (replacement == null) 
                    throw new DamiaException("CDHEN1040E.construct.replacemissing");

                XPath xp = new DOMXPath(replacement); 
                Map<String, String> map = this.exeContext.getNSMap();
                Iterator<Map.Entry<String, String>> itns =
                    map.entrySet().iterator();
                while (itns.hasNext()) {
                    Map.Entry<String, String> entry1 = itns.next();
                    xp.addNamespace(entry1.getKey(), entry1.getValue());
                }
                xpathObjMap.put(replacement, xp);
            }
        } 
        catch (JaxenException je) {
            throw new DamiaException("CDHEN1020E.construct.invalidreplxpath", 
                    new String[] { je.getMessage() });
        }
    }

    /**
     * Perform the substitutions on the output document. 
     * 
     * @param tuple tuple containing all sequences.
     * @return DamiaItem representation of the completed output document (after substitutions)
     */
    private DamiaItem construction(DamiaTuple tuple) throws DamiaException {
        try {
            Document dom = dBuilder.newDocument(); 
            Node docElement = outdocAsDom.getDocumentElement();
            docElement = dom.importNode(docElement, true);
            dom.appendChild(docElement); 

            Iterator<Map.Entry<String,String>> it = substitutions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,String> entry = it.next();
                String replacement = entry.getKey(); 
                DamiaSequence sequence = tuple.getSequence(entry.getValue());
                if (sequence == null)
                    throw new DamiaException("CDHEN1050E.construct.submissing");
                NodeList nodes = XPathUtils.runXPathJaxen(xpathObjMap.get(replacement), dom,replacement); 
                int n = (nodes == null) ? 0 : nodes.getLength();
                for (int i = 0; i < n; i++) {
                    Node repNode = nodes.item(i);
                    if (repNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                        // must contain only one value
                        if (sequence.numItems() > 1) 
                            throw new DamiaException("CDHEN1010E.construct.attrseqtoobig");

                        else if (sequence.numItems() == 1) {
                            DamiaItem seqItem = sequence.getItem(0);
                            repNode.setNodeValue(seqItem.getStringValue());
                        }
                        else {
                            repNode.setNodeValue("");
                        }
                    }
                    else {                    
                        Node repParent = repNode.getParentNode();
                        Node repPrev = repNode.getPreviousSibling();

                        for (int itemnum = 0; itemnum < sequence.numItems(); itemnum++) {
                            org.w3c.dom.Node element = null;
                            if (sequence.getItem(itemnum).isNode())
                                element = (org.w3c.dom.Node) sequence.getItem(itemnum).getItemValue();
                            else 
                                element = 
                                    DomUtils.makeDomNode(new String[] { sequence.getItem(itemnum).getStringValue() })[0];
                            if (repPrev != null 
                                    && repPrev.getNodeType() == Node.TEXT_NODE 
                                    && element.getNodeType() == Node.TEXT_NODE) {
                                repPrev.setNodeValue(repPrev.getNodeValue() 
                                        + element.getNodeValue());
                            }
                            else {
                                Node newNode = dom.importNode(element, true);
                                if (newNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                                    if (repNode.getNodeType() == Node.ELEMENT_NODE) {
                                        ((org.w3c.dom.Element) repParent).setAttribute(newNode.getNodeName(), newNode
                                            .getNodeValue());
                                    }
                                    else {
                                        repParent.getOwnerDocument().getDocumentElement().setAttribute(newNode
                                                .getNodeName(), newNode.getNodeValue());
                                    }
                                }
                                else {
                                    repParent.insertBefore(newNode, repNode);
                                }
                            }
                        }

                        repPrev = repNode.getPreviousSibling();
                        repParent.removeChild(repNode);
                        if (repPrev != null 
                                && repPrev.getNodeType() == Node.TEXT_NODE
                                && repPrev.getNextSibling() != null 
                                && repPrev.getNextSibling().getNodeType() == Node.TEXT_NODE) {
                            repPrev.setNodeValue(repPrev.getNodeValue() + repPrev.getNextSibling().getNodeValue());
                            repParent.removeChild(repPrev.getNextSibling());            
                        }
                    }
                }
            }
            Node itemValue = dom.getDocumentElement();
            return new DamiaItem(itemValue);
        }
        catch (JaxenException e) {
            throw new DamiaException("CDHEN1020E.construct.invalidreplxpath", e);
        }
    }
}
