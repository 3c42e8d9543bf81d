package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaContainer;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.XPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.LSException;

/**
 * Construct is the Damia operator that constructs output documents by
 * performing substitutions on an input template based on input data tuples.
 * Parameters passed to the operator as input are: a data tuple, an output
 * template, and a map between substition elements and XPath's.
 */
public class Construct extends BaseOperator {

    /**
     * Serial Version UUID
     */
  private static final long serialVersionUID = 6741053347406250429L;

    /**
     * Return copyright
     * @return static final String copyright statement
     */
  static final String copyright() {
    return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  // Characteristics of the operator that need to be set before "open()"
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
  private Map<String, String> substitutions = null;

    /**
     * DOM representation of the output document.
     */
  private Document outdocAsDom = null;

    /**
     * XML DocumentBuilder object for creating a new document.
     */
  private transient DocumentBuilder dBuilder = null;

  // These variables are set in "open()".
    /**
     * Hashmap of XPath objects indexed by xpath replacement String.
     */
  private transient Map<String, XPath> xpathObjMap;

  private transient NamespaceContext nsContext;

  private boolean asContainer = false;

  private transient List<DamiaContainer> containers;

  private boolean returnAtLeastOneTuple = false;

  private transient boolean needOneMoreTuple;

  private boolean wrapAttsAndText = false;

  private List<String> repVarsInTemplateOrder = null;

  /**
   * Setters for characteristics of the current operator to be set before
   * opening this operator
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
    this.outdoc = FunctionUtils.stripslashes(doc);
  }

    /**
     * Set the name of the new output sequence
     *
     * @param var output sequence name
     */
  public void setOutvar(String var) {
    this.outvar = var;
  }

  public void setContainerMode(boolean asContainer) {
    this.asContainer = asContainer;
  }

  public void setOneTupleMinimum(boolean atLeastOne) {
    this.returnAtLeastOneTuple = atLeastOne;
  }

  public void setAttributeAndTextWrapping(boolean wrap) {
    wrapAttsAndText = wrap;
  }

  public void setRepVarsInTemplateOrder(List<String> repVars) {
    repVarsInTemplateOrder = repVars;
  }

  public void setSubstitutions(Map<String, String> substitutions) {
    this.substitutions = substitutions;
  }

  /**
   * Closes this operator and the input IteratorOperator.
   */
  @Override
  public void close() {
    this.inop.close();
    if (xpathObjMap != null) {
      xpathObjMap.clear();
      xpathObjMap = null;
    }
  }

  /**
   * Destroys this operator and the input IteratorOperator.
   */
  @Override
  public void destroy() {
    if (inop != null)
      inop.destroy();
    if (containers != null) {
      for (DamiaContainer dc : containers)
        dc.destroy();
      containers.clear();
      containers = null;
    }
    this.nsContext = null;
  }

  /**
   * Returns the next DamiaTuple processed by this operator, or DAMIA_EOS if no
   * tuple could be retrieved from the input IteratorOperator.
   * 
   * @return the resulting DamiaTuple
   */
  @Override
  public DamiaTuple next() throws DamiaException {
    // Initial test. Is there more input?
    DamiaTuple intup = this.inop.next();
    // Normally EOS is passed straight through. If a minimum of one tuple was requested and the
    // input was empty, the first EOS still produces one tuple.
    if (intup == DamiaConstants.DAMIA_EOS && !needOneMoreTuple)
      return (intup);

    // Prepare sequence that will hold the result and add it to the
    // current input tuple
    DamiaSequence sequence = new DamiaSequence(outvar);
    // On that extra tuple, intup is still DAMIA_EOS while the result is built.
    sequence.addItem(this.asContainer ? constructContainer(intup) : constructCopy(intup));
    // Did we reach the end of input tuples, but were asked to
    // return at least one tuple?
    if (intup == DamiaConstants.DAMIA_EOS)
      intup = new DamiaTuple();
    // Add the new sequence to the input tuple
    intup.addSequence(sequence);
    // Cleared after any tuple, so the extra tuple is only produced when the input gave none.
    needOneMoreTuple = false;

    return (intup);
  }

  /**
   * Initializes this operator and its input IteratorOperator.
   */
  @Override
  public void open() throws DamiaException {
    // All required characteristics are checked before the input operator is touched.
    if (this.inop == null) {
      throw new DamiaException("CDHEN0060E.noinpop");
    }
    if (this.outvar == null) {
      throw new DamiaException("CDHEN0120E.nooutseq");
    }
    if (this.outdoc == null) {
      throw new DamiaException("CDHEN0110E.nooutdoc");
    }
    if (this.substitutions == null) {
      throw new DamiaException("CDHEN1050E.construct.submissing");
    }

    // Reset on every open so a reopened operator again guarantees one tuple.
    needOneMoreTuple = this.returnAtLeastOneTuple;
    // Bindings are handed to the input before it is opened.
    this.inop.bindIn(bindxprs);
    this.inop.open();

    if (asContainer) {
      this.containers = new ArrayList<DamiaContainer>();
    }

    try {
      // The template is parsed only on the first open. Calling setOutdoc after that does not
      // change the template in use.
      if (outdocAsDom == null) {
        outdocAsDom = DomUtils.stringToDom(outdoc); // output document,
        // created once.
      }
      // dBuilder is transient, so it is rebuilt on each open.
      dBuilder = DomUtils.getNewDocBuilder();
    } catch (LSException e) {
      throw new DamiaException("CDHEN1030E.construct.otmplparserr", new String[] { e.getMessage() });
    }
    try {
      boolean atLeastOneXPath = false;
      xpathObjMap = new HashMap<String, XPath>();
      Iterator<Map.Entry<String, String>> it = this.substitutions.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> entry = it.next();
        String replacement = entry.getKey();
        if (replacement == null) {
          throw new DamiaException("CDHEN1040E.construct.replacemissing");
        }
        if (this.asContainer) {
          // Container mode keeps the part before the last "$" as the XPath, so "/a/b$x" becomes
          // "/a/b". Every key must therefore contain "$".
          int pos = replacement.lastIndexOf("$");
          replacement = replacement.substring(0, pos);
        }
        XPath xp = new DOMXPath(replacement);
        // setContext must have been called before open. Every namespace prefix in the context is
        // registered on each XPath.
        Map<String, String> map = exeContext.getNSMap();
        Iterator<Map.Entry<String, String>> itns = map.entrySet().iterator();
        while (itns.hasNext()) {
          Map.Entry<String, String> nsEntry = itns.next();
          xp.addNamespace(nsEntry.getKey(), nsEntry.getValue());
        }
        this.xpathObjMap.put(replacement, xp);
        atLeastOneXPath = true;
        // Container mode compiles only one entry, the first in map iteration order.
        if (this.asContainer)
          break;
      }
      // All XPaths received the same namespaces, so any one supplies the context. It stays null
      // when there are no substitutions.
      if (atLeastOneXPath) {
        this.nsContext = this.xpathObjMap.values().iterator().next().getNamespaceContext();
      }
    } catch (JaxenException je) {
      throw new DamiaException("CDHEN1020E.construct.invalidreplxpath", new String[] { je.getMessage() });
    }
  }

  /**
   * Construct a damia container
   */
  private DamiaItem constructContainer(DamiaTuple tuple) throws DamiaException {
    // Container mode: every item of every substituted sequence is collected. Attributes are
    // imported into the template document; other nodes are kept as given.
    List<Node> inputNodes = new ArrayList<Node>();
    List<Attr> inputAtts = new ArrayList<Attr>();

    // Collect the items of every substituted sequence
    for (String seqName : this.substitutions.values()) {
      DamiaSequence sequence = getSequenceFromTuple(seqName, tuple);
      int sz = sequence.numItems();
      for (int i = 0; i < sz; ++i) {
        Node n = wrapNodeIfNeeded(this.outdocAsDom, sequence.getItem(i).getNodeFromItem(), seqName);
        if (n.getNodeType() == Node.ATTRIBUTE_NODE)
          inputAtts.add((Attr) this.outdocAsDom.importNode(n, true));
        else
          inputNodes.add(n);
      }
    }

    DamiaContainer dc = new DamiaContainer(inputNodes, inputAtts, this.outdocAsDom, this.nsContext);
    // containers exists only in container mode and is filled here so destroy() can release each
    // container.
    containers.add(dc);
    return (dc);
  }

  /**
   * Construct a copy from the output format provided in the operation
   */
  private DamiaItem constructCopy(DamiaTuple tuple) throws DamiaException {
    Node itemValue = null;

    try {
      // A fresh document per tuple keeps substitutions from altering the parsed template.
      Document dom = this.dBuilder.newDocument();

      // Import output document from outdocAsDom into dom
      Node docElement = this.outdocAsDom.getDocumentElement();
      docElement = dom.importNode(docElement, true);
      dom.appendChild(docElement);

      // We will have to apply each XPath to dom. In some cases the result
      // should be excluded
      Map<String, NodeList> nodesToReplace = new HashMap<String, NodeList>();

      // Every XPath is evaluated before any substitution, so earlier replacements cannot change
      // what a later XPath matches. Keys match xpathObjMap only outside container mode.
      for (String subXPath : this.substitutions.keySet()) {
        nodesToReplace.put(subXPath, XPathUtils.runXPathJaxen(this.xpathObjMap.get(subXPath), dom, subXPath));
      }
      // Enumerate through the list, performing each substitution in turn
      for (String replacement : nodesToReplace.keySet()) {
        String seqName = this.substitutions.get(replacement);
        DamiaSequence sequence = getSequenceFromTuple(seqName, tuple);
        NodeList nodes = nodesToReplace.get(replacement);
        // It is possible that the nodes do not exist, and that is acceptable
        int n = nodes == null ? 0 : nodes.getLength();
        // For each node on which the current template rule applies
        for (int i = 0; i < n; i++) {
          Node repNode = nodes.item(i);
          int repNodeType = repNode.getNodeType();
          if (repNodeType == Node.ATTRIBUTE_NODE) {
            // An attribute takes at most one non-empty item. The helper may rewrite the sequence
            // in place, so the tuple's own sequence changes.
            if (seqHasMoreThanOneNonEmptyItem(sequence)) {
              throw new DamiaException("CDHEN1010E.construct.attrseqtoobig");
            }
            if (sequence.numItems() == 1) {
              DamiaItem seqItem = sequence.getItem(0);
              repNode.setNodeValue(seqItem.getStringValue());
            } else {
              repNode.setNodeValue("");
            }
          } else {
            if (repNodeType == Node.TEXT_NODE || repNodeType == Node.CDATA_SECTION_NODE) {
              // A text or CDATA placeholder whose items are all attribute nodes gets their values
              // joined in place. An empty sequence also takes this path and blanks the text.
              boolean replaceTextValue = true;
              StringBuilder newTextValue = new StringBuilder();
              int numVals = sequence.numItems();
              for (int att = 0; att < numVals; ++att) {
                DamiaItem dIt = sequence.getItem(att);
                if (dIt.isNode() && Node.ATTRIBUTE_NODE == dIt.getNodeFromItem().getNodeType())
                  newTextValue.append(sequence.getItem(att).getStringValue());
                else {
                  replaceTextValue = false;
                  break;
                }
              }
              if (replaceTextValue) {
                repNode.setNodeValue(newTextValue.toString());
                continue; // continue to next node to replace --->
              }
            }
            // For each node to insert, insert a copy of the node.
            // The node to insert should be appended, in the same
            // order as returned,
            // to the current node's parent.
            // If one of the nodes to insert is an attribute, it
            // should also
            // become an attribute of the parent.

            Node repParent = repNode.getParentNode();
            // Otherwise each item is inserted before the placeholder, and the placeholder is
            // removed afterwards.
            Node repPrev = null;
            if (repParent == null) {
              throw new DamiaException("CDHEN1070E.construct.nullrepparent", new String[] { repNode.getNodeName() });
            }
            for (int itemnum = 0; itemnum < sequence.numItems(); itemnum++) {
              Node element = wrapNodeIfNeeded(dom, sequence.getItem(itemnum).getNodeFromItem(), seqName);
              // A text item following a text node is appended to that node rather than inserted,
              // so "Hello " plus "World" stays one text node.
              repPrev = repNode.getPreviousSibling();
              if (repPrev != null && repPrev.getNodeType() == Node.TEXT_NODE && element.getNodeType() == Node.TEXT_NODE) {
                repPrev.setNodeValue(repPrev.getNodeValue() + element.getNodeValue());
              } else {
                Node newNode = dom.importNode(element, true);
                // Attribute items go onto the parent element, or onto the document element when
                // the parent is not an element. An existing attribute of the same name is
                // overwritten.
                if (newNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                  if (repParent != null && repParent.getNodeType() == Node.ELEMENT_NODE) {
                    Element parentElement = (Element) repParent;
                    parentElement.setAttribute(newNode.getNodeName(), newNode.getNodeValue());
                  } else {
                    // If the parent of the attribute to
                    // replace is not an element node
                    // then add attribute to the document
                    // element
                    repParent.getOwnerDocument().getDocumentElement().setAttribute(newNode.getNodeName(),
                        newNode.getNodeValue());
                  }
                } else {
                  repParent.insertBefore(newNode, repNode);
                }
              }
            }
            // Removing the placeholder can leave two text nodes side by side; they are merged.
            // With "a$xb" and x empty, the result is one "ab" node.
            repPrev = repNode.getPreviousSibling();
            repParent.removeChild(repNode);
            if (repPrev != null && repPrev.getNodeType() == Node.TEXT_NODE && repPrev.getNextSibling() != null && repPrev.getNextSibling().getNodeType() == Node.TEXT_NODE) {
              // Merge the two text nodes.
              repPrev.setNodeValue(repPrev.getNodeValue() + repPrev.getNextSibling().getNodeValue());
              repParent.removeChild(repPrev.getNextSibling());
            }
          }
        }
      }
      itemValue = dom.getDocumentElement();
    } catch (JaxenException e) {
      throw new DamiaException("CDHEN1020E.construct.invalidreplxpath", e);
    }
    return (new DamiaItem(itemValue));
  }

  /**
   * Adds a Damia namespace around node based on constant prefix and either the
   * name of the parent element or the substitution variable Used to encode
   * strings and attributes which otherwise would occur at the document level
   */
  private Node wrapNodeIfNeeded(Document dom, Node node, String seqName) {
    // Only active when wrapping is on, and only for attribute, text and CDATA nodes.
    if (!wrapAttsAndText)
      return node;
    int nType = node.getNodeType();
    if (nType != Node.ATTRIBUTE_NODE && nType != Node.TEXT_NODE && nType != Node.CDATA_SECTION_NODE)
      return node;
    Node parent = (nType == Node.ATTRIBUTE_NODE ? ((Attr) node).getOwnerElement() : node.getParentNode());
    String wrapperElemName = null;
    if (parent == null) {
      // With no parent, the name carries the 1-based position of seqName in
      // repVarsInTemplateOrder: the second variable gives "mhub:genval2", and an unlisted one
      // gives "mhub:genval0".
      wrapperElemName = (repVarsInTemplateOrder == null ? "mhub:genval" : "mhub:genval" + String.valueOf(repVarsInTemplateOrder.indexOf(seqName) + 1));
    } else {
      wrapperElemName = "mhub:" + parent.getLocalName();
    }
    Element wrapperElem = DomUtils.makeElementNSDomNode(DamiaConstants.CONSTRUCT_NS_URI, wrapperElemName, dom);
    node = dom.importNode(node, true);
    // The attribute itself moves onto the wrapper; text is copied in as the wrapper's content.
    if (nType == Node.ATTRIBUTE_NODE) {
      wrapperElem.setAttributeNode((Attr) node);
    } else {
      wrapperElem.setTextContent(node.getNodeValue());
    }

    return wrapperElem;
  }

  private DamiaSequence getSequenceFromTuple(String seqName, DamiaTuple tuple) throws DamiaException {
    // Looks in the tuple first, then in the bound sequences, and finally falls back to an empty
    // sequence, so the result is never null.
    DamiaSequence resultSeq = (tuple != null ? tuple.getSequence(seqName) : null);
    if (resultSeq == null) {
      if (this.bindxprs != null)
        resultSeq = this.bindxprs.get(seqName);
      if (resultSeq == null)
        resultSeq = new DamiaSequence(seqName);
    }
    return (resultSeq);
  }

  private boolean seqHasMoreThanOneNonEmptyItem(DamiaSequence seq) throws DamiaException {
    int sz = seq.numItems();
    // Sequences of zero or one item are left untouched.
    if (sz <= 1)
      return false;
    DamiaItem nonEmpty = null;
    for (int i = 0; i < sz; ++i) {
      DamiaItem currItem = seq.getItem(i);
      Node n = currItem.getNodeFromItem();
      // Empty text nodes do not count. Every item must yield a node here.
      if (!(n.getNodeType() == Node.TEXT_NODE && n.getTextContent().length() == 0)) {
        if (nonEmpty != null)
          return (true);
        else
          nonEmpty = currItem;
      }
    }

    // Set sequence to hold a single element (if a non null one exists)
    seq.clear();
    if (nonEmpty != null)
      seq.addItem(nonEmpty);
    // but return false
    return (false);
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
        // Same field as the Map overload; the last setter called wins.
        this.substitutions = substitutions;
    }

    /**
     * Perform the substitutions on the output document. 
     * 
     * @param tuple tuple containing all sequences.
     * @return DamiaItem representation of the completed output document (after substitutions)
     */
    private DamiaItem construction(DamiaTuple tuple) throws DamiaException {
        // Unlike constructCopy, a missing sequence is an error, and an attribute rejects more than
        // one item even when some are empty. Items that are not nodes are turned into DOM nodes
        // with DomUtils.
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
                // Each XPath is evaluated against the document as already changed by earlier
                // substitutions.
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
                        // Captured once before the items loop, so every text item is appended to
                        // the same preceding text node.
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
