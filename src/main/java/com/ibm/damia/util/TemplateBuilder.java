package com.ibm.damia.util;

import com.ibm.damia.DamiaException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.XMLConstants;

import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.LSParserFilter;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A simple data structure that creates an empty XmlElement that honors namespaces 
 *  
 */
public class TemplateBuilder implements LSParserFilter {
    public static final String LOCALLY_REPEATING_ATTR_NAME = "mhub-locally-repeating";

    private final StringBuilder elemPathBuilder;

    private final Set<String> uniqueDocOrderedPaths; // ordered

    private final Map<String,Node> templateNodes;

    private final Set<String> locallyRepeatingPaths;

    private final List<String> activePaths; // ordered

    private int activePathsSize;

    private final Map<String,Set<String>> parentToChildPaths;

    private String docElementStep = null; // this handles case where document is
                                         // bound to element

    private final Map<String,Node> pathsToVerify;

    private final Map<String,List<Node>> deferredTemplateNodes;

    private long prefixId;

    private final Map<String,String> templatePrefixes;


    public TemplateBuilder() {
        elemPathBuilder = new StringBuilder();
        uniqueDocOrderedPaths = new LinkedHashSet<String>();
        templateNodes = new HashMap<String,Node>();
        activePaths = new ArrayList<String>();
        deferredTemplateNodes = new HashMap<String,List<Node>>();
        parentToChildPaths = new HashMap<String,Set<String>>();
        templatePrefixes = new HashMap<String,String>();
        // Shortest paths come first, so insertLRPAtts marks outer repeating elements before inner
        // ones.
        locallyRepeatingPaths = new TreeSet<String>(new PathLengthComparator(
                true));
        // Reverse string order puts "/a/b" before "/a", so deferNode matches the longest pending
        // prefix first.
        pathsToVerify = new TreeMap<String,Node>(Collections.reverseOrder());
    }


    /**
     * Any parse or template failure returns null instead of throwing. Only docElementStep and the
     * repeating paths are reset here; the remaining state is cleared at the end of finishTemplate.
     */
    public Element buildTemplate(String iString) {
        docElementStep = null;
        locallyRepeatingPaths.clear();
        try {
            Document dom = DomUtils.stringToDom(iString, this);
            return finishTemplate(dom.getDocumentElement());
        }
        catch (DamiaException e) {
            // Damia exception captured in the log
            return null;
        }
        catch (Exception e) {
            // this is a basically a catch all for unexpected XML errors
            new DamiaException("CDHEN0001E.unexpected_internal", e);
            return null;
        }
    }


    public Element buildTemplate(byte[] iByte) {
        docElementStep = null;
        locallyRepeatingPaths.clear();
        try {
            Document dom = DomUtils.byteToDom(iByte, this);
            return finishTemplate(dom.getDocumentElement());
        }
        catch (DamiaException e) {
            // Damia exception captured in the log
            return null;
        }
        catch (Exception e) {
            // this is a basically a catch all for unexpected XML errors
            new DamiaException("CDHEN0001E.unexpected_internal", e);
            return null;
        }
    }


    /**
     * This returns the live set, which the next build clears.
     */
    public Set<String> getRepeatingPaths() {
        return locallyRepeatingPaths;
    }


    public void insertLRPAtts(Node docEle, Map<String,String> nsDecls) {
        // This uses the repeating paths from the most recent buildTemplate on this instance.
        if (locallyRepeatingPaths.isEmpty()) {
            return;
        }
        SimpleNamespaceContext nsContext = new SimpleNamespaceContext(nsDecls);
        // templatePrefixes maps URI to prefix. Registering the reverse lets the renamed steps in
        // the paths resolve.
        for (String uri : templatePrefixes.keySet()) {
            // there will be at least one prefix per namespace.
            nsContext.addNamespace(templatePrefixes.get(uri), uri);
        }
        for (String lrp : locallyRepeatingPaths) {
            try {
                // the following assumes that the selector is within the same
                // document as the payload.
                lrp = lrp.replaceFirst(docElementStep, ".");
                XPath xp = new DOMXPath(lrp);
                xp.setNamespaceContext(nsContext);
                @SuppressWarnings("unchecked")
                NodeList nl = XPathUtils.runXPathJaxen(xp, docEle, lrp);
                // Only a path that selects exactly one element is marked. The template holds one
                // node per path, so any other count is skipped.
                if (nl.getLength() != 1) {
                    continue;
                }
                Node n = nl.item(0);
                if (n.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                ((Element) n).setAttribute(LOCALLY_REPEATING_ATTR_NAME, "TRUE");
            }
            catch (JaxenException je) {
                // ignore.  if a LRP can not be set, it will sort itself out at
                // runtime.
            }
        }

    }


    @Override
    public short acceptNode(Node node) {
        loadDocElementName(node);
        String currPath = getNodePath(node);
        // For an element, acceptNode fires after its end tag, so only its path step is popped
        // here.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            popPathStep();
        }
        else {
            if (deferNode(currPath, node) == false) {
                addToTemplate(node, currPath);
            }
        }
        // FILTER_REJECT removes the node from the parsed document, so only CDATA sections stay.
        // The template relies on the clones made in addToTemplate and deferNode.
        return node.getNodeType() == Node.CDATA_SECTION_NODE ? NodeFilter.FILTER_ACCEPT
                : NodeFilter.FILTER_REJECT;
    }


    @Override
    public int getWhatToShow() {
        return NodeFilter.SHOW_ALL;
    }


    @Override
    public short startElement(Element ele) {
        loadDocElementName(ele);
        String parentPath = elemPathBuilder.toString();
        // Before descending, a pending parent path is resolved so its children are built on the
        // corrected path.
        if (pathsToVerify.containsKey(parentPath)) {
            verifyPath(ele.getOwnerDocument(), parentPath);
        }
        elemPathBuilder.append("/");
        elemPathBuilder.append(getStepName(ele));
        String currPath = elemPathBuilder.toString();
        // A child of an element whose path ends in the document element step, other than that step
        // alone, is held in pathsToVerify until its real ancestry is checked. All other elements
        // enter the template now.
        if (parentPath.endsWith(docElementStep)
                && !parentPath.equals(docElementStep)) {
            // defer sending this node to the template until it exists in the
            // DGTree.
            // use shortened version here...
            pathsToVerify.put(currPath, ele);
        }
        else {
            addToTemplate(ele, currPath);
            addActivePath(currPath);
        }
        return NodeFilter.FILTER_ACCEPT;
    }


    /**
     * Handles case where whole document is bound
     */
    private void loadDocElementName(Node node) {
        // This runs once per build: the document element step becomes the first path and the first
        // active path.
        if (docElementStep == null) {
            Element docEle = node.getOwnerDocument().getDocumentElement();
            if (docEle != null) {
                docElementStep = "/" + getStepName(docEle);
                elemPathBuilder.append(docElementStep);
                activePaths.add(docElementStep);
                ++activePathsSize;
            }
        }
    }


    private void popPathStep() {
        removeActivePath(elemPathBuilder.toString());
        int pos = elemPathBuilder.lastIndexOf("/");
        if (pos >= 0) {
            elemPathBuilder.delete(pos, Integer.MAX_VALUE);
        }
    }


    /*
     * There are two conditions to deal with: nodes that create paths and nodes
     * that are children of nodes that create paths.
     * 
     * the following for pattern of nodes: but the pattern can be used for either
     * nodes that create paths or children elements.  <node1 atts><node2
     * atts>text()...</node2><node3 atts>..</node3></node1>
     * 
     * should result the following in nodes: /node1 /node1/node2 /node1/node3
     * 
     * Location paths take the following form: elemPath + attribute, text or PI
     * 
     * The node should have a path and should be truncated properly. The path
     * should be safe for whatever node called it.
     */
    private String getNodePath(Node n) {
        String result = syncPathToNode(n);
        return getFullPath(n, result);
    }


    private String getFullPath(Node n, String path) {
        if (path == null) {
            return null;
        }
        int nType = n.getNodeType();
        String result = path;
        // Whitespace-only text, comments or processing instructions get a null path and are not
        // recorded. Text and CDATA share "/text()", so the first one seen wins. Example:
        // "/feed/title/text()".
        if (nType != Node.ELEMENT_NODE) {
            // the node name isn't used to create the node string
            if (n.getNodeValue().trim().equals("")) {
                return null;
            }
            switch (nType) {
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    result += "/text()";
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    result += "/processing-instruction()";
                    break;
                case Node.COMMENT_NODE:
                    result += "/comment()";
                    break;
                default:
                    return null;
            }
        }
        return result;
    }


    private String syncPathToNode(Node node) {
        int nType = node.getNodeType();
        String targetName = getStepName(node);
        Document doc = node.getOwnerDocument();
        String currPath = elemPathBuilder.toString();
        // An element whose name is not the last step means deeper elements were left open. The
        // path is cut back to the last occurrence of its name, and the dropped steps are removed
        // from the active paths. Example: at "/a/b/c" an ending b cuts back to "/a/b".
        if (nType == Node.ELEMENT_NODE && !currPath.endsWith(targetName)) {
            String[] missingSteps = null;
            int pos = currPath.lastIndexOf(targetName + "/");
            if (pos > 0) {
                missingSteps = currPath.substring(
                        pos + targetName.length() + 1).split("/");
                String tmpPath = currPath.substring(0, pos
                        + targetName.length());
                currPath = tmpPath;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < missingSteps.length; i++) {
                    sb.append("/");
                    sb.append(missingSteps[i]);
                    tmpPath += "/" + missingSteps[i];
                    removeActivePath(tmpPath);
                }
            }
            // reset elemPath to node
            elemPathBuilder.delete(0, Integer.MAX_VALUE);
            elemPathBuilder.append(currPath);
        }
        verifyPath(doc, currPath);
        return elemPathBuilder.toString();
    }


    private void verifyPath(Document doc, String questionablePath) {
        // Each pending path is resolved at most once; removing it makes later calls for it return
        // at once.
        Node nodeInQuestion = pathsToVerify.remove(questionablePath);
        if (nodeInQuestion == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Node ancestor = nodeInQuestion;
        // The path is rebuilt from the node's actual parents up to the document, with prefixes
        // renamed by getStepName.
        while (ancestor != null && ancestor != doc) {
            sb.insert(0, getStepName(ancestor));
            sb.insert(0, "/");
            ancestor = ancestor.getParentNode();
        }
        String correctedPath = sb.toString().trim();
        if (correctedPath.equals("")) {
            // the node does not exist in the document
        }
        else {
            addVerifiedNodeToTemplate(nodeInQuestion, correctedPath,
                    questionablePath);
            if (!correctedPath.equals(questionablePath)) { // handles previously
                                                         // used namespace
                                                         // prefixes.
                // doesn't handle properly formatted docs that already start
                // with "damia"
                // reset elemPath to node
                elemPathBuilder.delete(0, Integer.MAX_VALUE);
                elemPathBuilder.append(correctedPath);
            }

        }
    }


    private boolean deferNode(String currPath, Node node) {
        // A null path also comes from whitespace-only text and unsupported node types; returning
        // true keeps these out of the template.
        if (currPath == null) {
            // there is a namesspace_error.
            return true;
        }
        for (String qPath : pathsToVerify.keySet()) {
            if (currPath.startsWith(qPath)) {
                List<Node> dList = deferredTemplateNodes.get(qPath);
                if (dList == null) {
                    dList = new ArrayList<Node>();
                    deferredTemplateNodes.put(qPath, dList);
                }
                // The node is cloned without children because the parsed node is rejected from the
                // document afterwards.
                dList.add(node.cloneNode(false));
                return true;
            }
        }
        return false;
    }


    private void addActivePath(String path) {
        // can't have a relative path with no parent
        String p = activePathsSize <= 0 ? docElementStep : activePaths
                .get(activePathsSize - 1);
        Set<String> prevSibs = parentToChildPaths.get(p);
        // A child path seen twice under the same open parent is locally repeating. Two entry
        // elements inside one feed qualify, but one b in each of two a elements does not, because
        // removeActivePath clears the parent's child set when the parent closes.
        if (prevSibs != null && prevSibs.contains(path)) {
            // this is an LRP
            locallyRepeatingPaths.add(path);
        }
        else if (prevSibs == null) {
            prevSibs = new HashSet<String>();
            parentToChildPaths.put(p, prevSibs);
        }
        prevSibs.add(path);
        activePaths.add(path);
        ++activePathsSize;
    }


    private void removeActivePath(String path) {
        while (activePathsSize > 0) {
            String p = activePaths.get(activePathsSize - 1);
            // Entries are popped from the end while they start with path, which covers the path
            // and everything opened below it. Popping stops at the first entry outside it.
            if (p.startsWith(path)) {
                activePaths.remove(--activePathsSize);
                if (p.equals(path)) {
                    // remove any sibling paths that may have been added
                    Set<String> childPaths = parentToChildPaths.get(path);
                    if (childPaths != null) {
                        childPaths.clear();
                    }
                    return;
                }
            }
            else {
                return;
            }
        }
    }


    private void addVerifiedNodeToTemplate(Node node, String verifiedPath,
            String questionablePath) {
        // The verified element enters the active paths first, so its deferred text, comments and
        // processing instructions are placed below the corrected path.
        addActivePath(verifiedPath);
        addToTemplate(node, verifiedPath);
        // check for deferred namespace nodes
        List<Node> pList = deferredTemplateNodes.get(questionablePath);
        if (pList != null) {
            for (Node n : pList) {
                // since each iteration will remove nsPrefixes, the deferred
                // nodes
                // will receive the correct name.
                addToTemplate(n, getFullPath(n, verifiedPath));
            }
            pList.clear();
        }
    }


    private void addToTemplate(Node node, String path) {
        if (path == null) {
            return;
        }
        if (node.getNodeType() == Node.ELEMENT_NODE
                || !node.getNodeValue().trim().equals("")) {
            if (templateNodes.get(path) == null) {
                // only the first node seen for a path is kept
                templateNodes.put(path, node.cloneNode(false));
                // Insertion order is the document order of first appearance, so a parent path
                // always precedes its children; finishTemplate depends on this.
                uniqueDocOrderedPaths.add(path);
            }
            NamedNodeMap atts = node.getAttributes();
            if (atts != null) {
                int sz = atts.getLength();
                for (int i = 0; i < sz; ++i) {
                    // Attributes get paths such as "/feed/entry/@id", and the first value seen for
                    // each name is kept.
                    Node att = atts.item(i);
                    // if there's mixed namespaces, this could be a problem...
                    String attPath = path + "/@" + att.getNodeName();
                    if (templateNodes.get(attPath) == null) {
                        uniqueDocOrderedPaths.add(attPath);
                        templateNodes.put(attPath, att.cloneNode(true));
                    }
                }
            }
        }
    }


    private String getStepName(Node n) {
        // Non-element nodes keep their DOM name, such as "#text".
        if (n.getNodeType() != Node.ELEMENT_NODE) {
            return n.getNodeName();
        }
        // don't get attributes here since the must be added elsewhere.  they
        // will be
        // added in the same order as the template node... with no duplicates.
        Element e = (Element) n;
        String name = e.getNodeName();
        String uri = e.getNamespaceURI();
        String prefix = e.getPrefix();
        // This is because getPrefix returns null pretty frequently when the
        // namespace should exist
        if (prefix == null) {
            int p = name.indexOf(":");
            if (p >= 0) {
                prefix = name.substring(0, p);
            }
            else if (uri != null) {
                prefix = XMLConstants.XMLNS_ATTRIBUTE;
            }
        }
        if (uri == null) {
            if (prefix == null) {
                uri = e.lookupNamespaceURI(null);
                // An empty default namespace declaration counts as no namespace.
                if (uri == null || uri.trim().length() <= 0) {
                    uri = null;
                }
                else {
                    prefix = XMLConstants.XMLNS_ATTRIBUTE;
                }
            }
            else {
                uri = e.lookupNamespaceURI(prefix);
            }
        }
        if (uri == null) {
            return name;
        }
        // Each namespace URI keeps one prefix for the whole template, so elements are renamed by
        // URI. Example: <feed xmlns="U"> becomes "damia_ns_0:feed", and a later <x:entry
        // xmlns:x="U"> becomes "damia_ns_0:entry".
        String existingPrefix = templatePrefixes.get(uri);
        // if templatePrefix exists, use it
        if (existingPrefix != null && !existingPrefix.equals(prefix)) {
            prefix = existingPrefix;
            int pos = name.indexOf(":");
            if (pos > 0) {
                name = prefix + ":" + name.substring(pos + 1);
            }
            else {
                name = prefix + ":" + name;
            }
        }
        else if (existingPrefix == null) { // no previous name has been used
                                           // for namespace
            if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
                // default namespace, no other mappings currently exist
                prefix = "damia_ns_" + (prefixId++);
                name = prefix + ":" + name;
            }
            else if (templatePrefixes.containsValue(prefix)) {
                // make sure we don't re-use a previously used prefix
                prefix = "damia_ns_" + (prefixId++);
                int pos = name.indexOf(":");
                name = prefix + ":" + name.substring(pos + 1);
            }
        }
        // else prefix mapped to uri exists; use it.
        templatePrefixes.put(uri, prefix);
        return name;
    }


    /**
     * Finish building out the empty document. The idea is to build a one place
     * document and then clone the single root node (damia_ns_0:foo) minus the
     * children.
     * 
     * @throws DamiaException
     */
    private Element finishTemplate(Element docElement) throws DamiaException {
        // The keys are copied because verifyPath removes entries from pathsToVerify during the
        // loop.
        List<String> questionablePaths = new ArrayList<String>(pathsToVerify
                .keySet());
        Document ownerDoc = docElement.getOwnerDocument();
        for (String qp : questionablePaths) {
            verifyPath(ownerDoc, qp);
        }
        // A shallow clone of the root, so the template starts empty and is filled with one node
        // per distinct path.
        docElement = (Element) docElement.cloneNode(false);
        // now create the mapping
        for (String p : uniqueDocOrderedPaths) {
            Node currNode = templateNodes.get(p);
            int pos = p.lastIndexOf("/");
            String parentPath = p.substring(0, pos);
            // Paths directly under the document element attach to the root clone.
            if (parentPath.trim().equals("") || parentPath.equals(docElementStep)) {
                // end of the line.
                if (currNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                    // can't have dangling attributes. escape the namespace
                    // require
                    // triggering mechanism to occur
                    docElement.setAttributeNode((Attr) currNode);
                }
                else {
                    docElement.appendChild(currNode);
                }
            }
            else {
                // The parent is the template node stored for the parent path. If none was stored,
                // the template cannot be assembled and building fails.
                Element parent = (Element) templateNodes.get(parentPath);
                if (parent != null) {
                    if (currNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                        parent.setAttributeNode((Attr) currNode);
                    }
                    else {
                        parent.appendChild(currNode);
                    }
                }
                else {
                    throw new DamiaException("CDHEN5040E.ss.inv.template", new String[] {
                        parentPath
                    });
                }
            }
        }
        // clean-up for next document
        activePaths.clear();
        // docElementStep, locallyRepeatingPaths, templatePrefixes and prefixId are not cleared
        // here. insertLRPAtts can still use them after the build, and prefix mappings carry over
        // to later builds on this instance.
        activePathsSize = 0;
        pathsToVerify.clear();
        templateNodes.clear();
        parentToChildPaths.clear();
        deferredTemplateNodes.clear();
        uniqueDocOrderedPaths.clear();
        elemPathBuilder.delete(0, Integer.MAX_VALUE);

        return docElement;
    }

    private class PathLengthComparator implements Comparator<String> {
        int multiplier;


        public PathLengthComparator(boolean shortestFirst) {
            this.multiplier = shortestFirst ? -1 : 1;
        }


        @Override
        public int compare(String p1, String p2) {
            // Steps are counted by splitting on "/", so "/a/b" counts 3. Equal counts fall back to
            // string order, so distinct paths never compare equal and the TreeSet keeps them all.
            int len1 = p1.split("/").length;
            int len2 = p2.split("/").length;
            if (len1 < len2) {
                return multiplier;
            }
            else if (len1 > len2) {
                return -1 * multiplier;
            }
            else {
                return p1.compareTo(p2);
            }
        }

    }
}
