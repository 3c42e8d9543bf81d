package com.ibm.damia.util;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class with XML serialization helper methods.
 */
public class Serialize {
	
    static final String copyright() {
			return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
    private static final String XMLNS = "xmlns";
    private static final String XMLNS_COLON = "xmlns:";
	
	/**
	 * Concatenates the serialized values of the given items after an xml declaration.
	 */
	public static String getSerializedDamiaSequence(List<DamiaItem> itemCollection) throws DamiaException {
		StringBuilder resultDoc = new StringBuilder();
		resultDoc.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		// An empty list yields only the xml declaration.
		for (DamiaItem item : itemCollection) {
			resultDoc.append(item.getSerializedValue());
		}
		return resultDoc.toString();
	}

	private static String bin2hex(byte[] bytes) 
    {
		// Null input gives null; an empty array gives an empty string.
		if (bytes == null) return null;
		
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        // Widening the byte to int sign-extends it. Masking with 0xff and setting bit 0x100 always
        // yields three hex digits, and substring(1) keeps the last two. Example: byte -1 gives
        // 0x1ff, "1ff", "ff"; byte 5 gives "105", "05".
        for (int b : bytes) {
            // two hex digits per byte
            sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    } 
	
	private static String serializePreviewTuple(String[] inseq, int numOfItems, ArrayList<DamiaTuple> tupleArray) throws DamiaException {
		StringBuilder sb = new StringBuilder();
		
		int nTuples = tupleArray.size();
		for (int i = 0; i < nTuples; i++) {
			// numOfItems limits both the tuple count and the items per sequence. A negative value
			// never matches, so it sets no limit.
			if (i == numOfItems) break;
			DamiaTuple tuple = tupleArray.get(i);
			sb.append("<tuple num=\"").append(i).append("\">");
			// A given inseq chooses which sequences appear and in what order; otherwise the
			// tuple's own iteration order is used.
			if (inseq != null) {
				int nSeqs = inseq.length;
				for (int j = 0; j < nSeqs; j++) {
					String seqvar = inseq[j];
					sb.append(serializePreviewSequence(seqvar, tuple.getSequence(seqvar), numOfItems));
				}
			}
			else {
				Iterator<DamiaSequence> itr = tuple.iterator();
				while (itr.hasNext()) {
					DamiaSequence seq = itr.next();
					String seqvar = seq.getName();
					sb.append(serializePreviewSequence(seqvar, seq, numOfItems));
				}
			}
			sb.append("</tuple>");
		}
		return sb.toString();
	}
	
	private static String feedSerializePreviewTuple(String[] inseq, int bufferSize, ArrayList<DamiaTuple> tupleArray, Map<String, String> nsDecls) throws DamiaException {
		StringBuilder sb = new StringBuilder();
		
		int nTuples = tupleArray.size();
		// Each sequence becomes its own result element with no enclosing tuple element, so several
		// sequences give several top-level results.
		for (int i = 0; i < nTuples; i++) {
			if (i == bufferSize) break;
			DamiaTuple tuple = tupleArray.get(i);
			
			if (inseq != null) {
				int nSeqs = inseq.length;
				for (int j = 0; j < nSeqs; j++) {
					String seqvar = inseq[j];
					sb.append(feedSerializePreviewSequence(seqvar, tuple.getSequence(seqvar), bufferSize, nsDecls));
				}
			}
			else {
				Iterator<DamiaSequence> itr = tuple.iterator();
				while (itr.hasNext()) {
					DamiaSequence seq = itr.next();
					String seqvar = seq.getName();
					sb.append(feedSerializePreviewSequence(seqvar, seq, bufferSize, nsDecls));
				}
			}
		}
		
		return sb.toString();
	}
	private static String serializePreviewSequence(String seqvar, DamiaSequence seq, int numOfItems) {
		StringBuilder sb = new StringBuilder();
		sb.append("<seq alias=\"").append(seqvar).append("\">");
		Iterator<DamiaItem> itr = seq.iterator();
		int num = 0;
		// Zero yields an empty seq element. A negative count never equals num, so then all items
		// are written.
		while (itr.hasNext() && num != numOfItems) {
			DamiaItem item = itr.next();
			sb.append("<item>").append(item.getSerializedValue()).append("</item>");
			num++;
		}
		sb.append("</seq>");
		return sb.toString();
	}
	
	private static String feedSerializePreviewSequence(String seqvar, DamiaSequence seq, int numOfItems, Map<String, String> nsDecls) {
		StringBuilder sb = new StringBuilder("<result><mhub-data>");
		StringBuilder sb_template = new StringBuilder("<template>");
		Iterator<DamiaItem> itr = seq.iterator();
		int num = 0;
		// Every item goes into the template text, but only the first numOfItems go into mhub-data.
		// With numOfItems 2 and 5 items, the template still sees all 5.
		while (itr.hasNext()) {
			DamiaItem item = itr.next();
			// The value is fetched once and reused for both buffers, because after
			// getSerializedValueAndDestroy the item is not read again here.
			String itemValue = item.getSerializedValueAndDestroy();
			if (num < numOfItems)
				sb.append(itemValue);
			sb_template.append(itemValue);
			num++;
		}
		sb.append("</mhub-data>");
		sb_template.append("</template>");
		
		TemplateBuilder tBuilder = new TemplateBuilder();
		Node seqTemplate = tBuilder.buildTemplate(sb_template.toString());
		sb_template = null;
		if (seqTemplate == null) {
			// copy the data items between "<result><mhub-data>" and "</mhub-data>"
			StringBuilder sb2 = new StringBuilder();
			// The offsets strip the wrappers: "<result><mhub-data>" is 19 characters and
			// "</mhub-data>" is 12, so only the data items are copied. This fallback template
			// therefore holds just the first numOfItems items, not every item.
			sb2.append(sb, 19, sb.length() - 12);
			sb.append("<mhub-meta><template>");
			sb.append(sb2.toString());
			sb.append("</template></mhub-meta>");
			
		}else {
			// This must use the same TemplateBuilder right after buildTemplate, since the
			// repeating paths it marks are those kept from that build.
			tBuilder.insertLRPAtts(seqTemplate, nsDecls);
			sb.append("<mhub-meta>");
			// Passing false keeps an xml declaration out of the embedded template.
			DomToXML(seqTemplate, false, sb);
			sb.append("</mhub-meta>");
		}
		sb.append("</result>");
		
		return sb.toString();
	}
	
	public static String getSerializedPreview(String[] inseq, int numOfItems, ArrayList<DamiaTuple> tupleArray) throws DamiaException {
		StringBuilder sb = new StringBuilder();
		sb.append("<preview>");
		sb.append(serializePreviewTuple(inseq, numOfItems, tupleArray));
		sb.append("</preview>");
		
		return sb.toString();
		
	}
	
	public static String getFeedSerializedPreview(String[] inseq, int numOfItems, ArrayList<DamiaTuple> tupleArray, Map<String, String> nsDecls) throws DamiaException {
		StringBuilder sb = new StringBuilder();
		sb.append(feedSerializePreviewTuple(inseq, numOfItems, tupleArray, nsDecls));
		

		return sb.toString();
	}
	
	public static StringBuilder DomToXML(Node node, boolean xmlHeader, StringBuilder sb) {
		// A null builder is replaced by a new one. Each call starts with empty prefix maps, so no
		// declarations from outside the node are assumed.
		if (sb == null) sb = new StringBuilder();
		if (xmlHeader) sb.append("<?xml version=\"1.0\"?>");
		return DomToXML(node, sb, new HashMap<String,String>(), new HashMap<String,String>());
	}
	
	/**
	 * Serialize a dom tree to xml format.
	 * @param node	The dom node to serialize
	 * @param sb	The generated xml will be appended to this StringBuilder
	 * @param elePrefixes	Prefixes that have been declared by an ancestor element. This method will not declare any of these prefixes.
	 * @param attPrefixes	Record any locally declared prefixes. This method will not declare a prefix twice
	 * @return the updated StringBuilder
	 */
	private static StringBuilder DomToXML(Node node, StringBuilder sb, Map<String,String> elePrefixes, Map<String,String> attPrefixes)
	{
		switch(node.getNodeType()){
		case Node.ELEMENT_NODE:
		{
			serializeElement(node, sb, elePrefixes, attPrefixes);
			break;
		}
		case Node.ATTRIBUTE_NODE:
		{
			serializeAttribute(node, sb, elePrefixes, attPrefixes);
			break;
		}
		case Node.TEXT_NODE:
		{
			DomUtils.escapeXml(node.getNodeValue(), sb);
			break;
		}
		case Node.CDATA_SECTION_NODE:
		{
			sb.append("<![CDATA[");
			// The CDATA value is copied unescaped, as the section syntax requires.
			sb.append(node.getNodeValue());
			sb.append("]]>");
			break;
		}
		case Node.DOCUMENT_NODE:
		{
			// Document children are written in order with the same prefix maps.
			NodeList nl = node.getChildNodes();
			int sz = nl.getLength();
			for(int i = 0; i < sz; i++){
				DomToXML(nl.item(i), sb, elePrefixes, attPrefixes);
			}
			break;
		}
		case Node.COMMENT_NODE:
		{
			sb.append("<!--");
			sb.append(node.getNodeValue());
			sb.append("-->");
			break;
		}
		case Node.PROCESSING_INSTRUCTION_NODE:
		{
			sb.append("<?").append(node.getNodeName()).append(" ").append(node.getNodeValue()).append("?>");
			break;
		}
		default:
		{
			DomUtils.escapeXml(node.getNodeValue(), sb);
			break;
		}
		}
		return sb;
	}
	
	/**
	 * Serialize a Node of node type Element.
	 * This uses an iterative method to prevent stack overflow errors when serializing large documents
	 * @param ele	The Element to serialize
	 * @param sb	The generated xml will be appended to this StringBuilder
	 * @param elePrefixes	Prefixes that have been declared by an ancestor element. This method will not declare any of these prefixes.
	 * @param attPrefixes	Record any locally declared prefixes. This method will not declare a prefix twice
	 */
	private static void serializeElement(Node ele, StringBuilder sb, Map<String,String> elePrefixes, Map<String,String> attPrefixes) {
		String prefix = null;
		String nodeName = null;
		Node node = ele;
		Node parent = null;
		List<Node> wrkList = new ArrayList<Node>();
		List<Node> ancestors = new ArrayList<Node>();
		List<String> ancestorURIs = new ArrayList<String>();
		int workingCnt = 0;
		int ancestorCnt = -1;
		
		wrkList.add(node);
		while(workingCnt >= 0){
			node = wrkList.get(workingCnt);
			// When the node on top is not a child of the most recently opened element, all of that
			// element's children are written. Ancestors are closed until the parent matches.
			while(ancestorCnt >= 0 && node.getParentNode() != ancestors.get(ancestorCnt)){
				//working node is not child of the most recent ancestor so we have finished all of the child nodes
				//Remove the ancestor from the list and finish serialization. 
				parent = ancestors.remove(ancestorCnt);
				finishParentSerialization(parent, sb, ancestorURIs.remove(ancestorCnt--), elePrefixes);
			}
			nodeName = node.getNodeName();
			// User data stored under the node's own name is taken as a List. An empty list means
			// the node is skipped. A list starting with a non-attribute node is written in place
			// of the node. Otherwise the list supplies the element's attributes.
			Object userData = node.getUserData(nodeName);
			if(userData != null){
				List<Node> nl = (List<Node>)userData;
				boolean doneWithNode = nl.isEmpty();
				if(!doneWithNode && nl.get(0).getNodeType() != Node.ATTRIBUTE_NODE){
					for(Node n : nl){
						DomToXML(n, sb, elePrefixes, attPrefixes);
					}
					doneWithNode = true;
				}
				if(doneWithNode){
					wrkList.remove(workingCnt--);
					continue;
				}
			}
			if(node.getNodeType() != Node.ELEMENT_NODE){
				DomToXML(node, sb, elePrefixes, attPrefixes);
				wrkList.remove(workingCnt--);
				continue;
			}
			
			//begin serialization
			sb.append("<");
			sb.append(nodeName);
			
			prefix = getPrefixFromNode(node);
			// The element's namespace declaration must come before its attributes, because
			// serializeAttribute drops an explicit xmlns attribute whose prefix is already in
			// elePrefixes. The returned previous URI is restored when this element closes.
			String oldURI = addPrefixDecl(prefix, node, elePrefixes, sb);
			if(userData != null){
				serializeAttributeList((List<Attr>)userData, sb, elePrefixes, attPrefixes);
			} else {
				serializeAttributeList(node.getAttributes(), sb, elePrefixes, attPrefixes);
			}
			NodeList children = node.getChildNodes();
			// An element with no first child is written self-closing. Its prefix mapping is
			// restored at once, since it never enters the ancestor list.
			if(children.item(0) == null){  //No children so we're done
				sb.append("/>");
				wrkList.remove(workingCnt--);
				if(oldURI != null){
					elePrefixes.put(prefix, oldURI);
				} else if(prefix != null) {
					elePrefixes.remove(prefix);
				}
				continue;
			}
			sb.append(">");
			wrkList.remove(workingCnt--);
			// Children are pushed last to first, so the first child sits on top of the stack and
			// is written first. This explicit stack replaces recursion over child elements.
			for(int i=children.getLength()-1; i>=0; i--){
				wrkList.add(children.item(i));
				workingCnt++;
			}
			ancestors.add(node);
			ancestorURIs.add(oldURI);
			ancestorCnt++;
		}
		//work is done but we still need to close off all of the ancestors
		while(ancestorCnt >= 0){
			parent = ancestors.remove(ancestorCnt);
			finishParentSerialization(parent, sb, ancestorURIs.remove(ancestorCnt--), elePrefixes);
		}
			
	}
	
	/**
	 * Serializes the attributes in attrList to xml format
	 * @param attrList	 the attributes to serialize
	 * @param sb	The generated xml will be appended to this StringBuilder
	 * @param elePrefixes	Prefixes that have been declared by an ancestor element. This method will not declare any of these prefixes.
	 * @param attPrefixes	Record any locally declared prefixes. This method will not declare a prefix twice
	 */
	private static void serializeAttributeList(NamedNodeMap attrList, StringBuilder sb, Map<String,String> elePrefixes, Map<String,String> attPrefixes){
		int sz = attrList == null? 0 : attrList.getLength();
		if(sz == 0) return;	
		// Attribute-level declarations only suppress duplicates on one element. They are not
		// inherited, so a descendant using the same attribute prefix declares it again.
		attPrefixes.clear();
		for(int i = 0; i < sz; i++){
			serializeAttribute(attrList.item(i), sb, elePrefixes, attPrefixes);
		}
	}
	
	/**
	 * Serializes the attributes in attrList to xml format
	 * @param attrList	 a List containing Attr nodes to serialize
	 * @param sb	The generated xml will be appended to this StringBuilder
	 * @param elePrefixes	Prefixes that have been declared by an ancestor element. This method will not declare any of these prefixes.
	 * @param attPrefixes	Record any locally declared prefixes. This method will not declare a prefix twice
	 */
	private static void serializeAttributeList(List<Attr> attrList, StringBuilder sb, Map<String,String> elePrefixes, Map<String,String> attPrefixes){
		int sz = attrList == null? 0 : attrList.size();
		if(sz == 0) return;	
		attPrefixes.clear();
		for(int i = 0; i < sz; i++){
			serializeAttribute(attrList.get(i), sb, elePrefixes, attPrefixes);
		}
	}
	
	private static void serializeAttribute(Node attr, StringBuilder sb, Map<String,String> elePrefixes, Map<String,String> attPrefixes){
		String attName = attr.getNodeName();
		// A default-namespace declaration is keyed as "xmlns". This is the same key
		// getPrefixFromNode returns for unprefixed elements in a namespace, so it collides with
		// the element's own declaration and is skipped.
		if(attName.equals(XMLNS)){
			if(elePrefixes.containsKey(attName) || attPrefixes.containsKey(attName))
				return;
			attPrefixes.put(attName,attr.getNodeValue());
		} else if(attName.startsWith(XMLNS_COLON)){
			// Six is the length of "xmlns:", which leaves just the declared prefix.
			String attPrefix = attName.substring(6);
			if(elePrefixes.containsKey(attPrefix) || attPrefixes.containsKey(attPrefix))
				return;
			attPrefixes.put(attPrefix, attr.getNodeValue());
		} else {
			int p = attName.indexOf(":");
			if(p >= 0){
				String attPrefix = attName.substring(0, p);
				if(!attPrefixes.containsKey(attPrefix) && !elePrefixes.containsKey(attPrefix)){
					// A prefixed attribute whose prefix is not yet in scope gets its declaration
					// written just before it.
					addPrefixDecl(attPrefix, attr, attPrefixes, sb);
				}
			}
		}
		sb.append(" ");
		sb.append(attName);
		sb.append("=\"");
		DomUtils.escapeXml(attr.getNodeValue(), sb);
		sb.append("\"");
	}
	
	/**
	 * Add the prefix declaration for prefix (and namespace) by appending it to sb. The prefix to namespace
	 * declaration is recorded in prefixes.
	 * @param prefix
	 * @param node	The node we're serializing. The namespace used is determined from this node
	 * @param prefixes	prefix->namespace declarations are stored here
	 * @param sb	An xml PrefixDecl is appended to this StringBuilder
	 * @return The namespace that prefix was previously associated with or null
	 */
	private static String addPrefixDecl(String prefix, Node node, Map<String,String> prefixes, StringBuilder sb){
		String nsURI = node.getNamespaceURI();
		// Precondition: prefix is non-null whenever the node has a namespace; getPrefixFromNode
		// returns "xmlns" in that case.
		if(nsURI == null && prefix != null){ 
			// The "xmlns" prefix stands for the default namespace, which lookupNamespaceURI
			// expects as null.
			nsURI = node.lookupNamespaceURI(prefix.equals(XMLNS)? null : prefix);
		}
		// Without a namespace nothing is written and null is returned, so on close the caller
		// removes the prefix.
		if(nsURI == null) return null;
		String oldURI = prefixes.get(prefix);
		// The declaration is skipped only when the prefix is already bound to the same URI. The
		// return value is then that same URI, so restoring it changes nothing.
		if(oldURI == null || !oldURI.equals(nsURI)){
			sb.append(" ");
			if(!prefix.equals(XMLNS))
				sb.append(XMLNS_COLON);
			sb.append(prefix);
			sb.append("=\"");
			sb.append(nsURI);
			sb.append("\"");
			prefixes.put(prefix, nsURI);
		}
		return oldURI;
	}
	
	/**
	 * XML serialization for the given parent element is complete. Append the serialization
	 * to sb, and replace the prefix->namespace mapping in prefixes to previousURI.
	 * @param parent	The Element that has finished serialization
	 * @param sb	The closing XML tag is appended to this StringBuilder
	 * @param previousURI	The previous prefix->namespace mapping for parent.getPrefix()
	 * @param elePrefixes	The prefix->namespace mapping is updated for prefix
	 */
	private static void finishParentSerialization(Node parent, StringBuilder sb, String previousURI, Map<String,String> elePrefixes){
		// The prefix mapping is put back before the closing tag, undoing what addPrefixDecl
		// changed at the start tag.
		String parentPrefix = getPrefixFromNode(parent);
		if(parentPrefix != null){
			if(previousURI != null){
				elePrefixes.put(parentPrefix, previousURI);
			} else {
				elePrefixes.remove(parentPrefix);
			}
		}
		sb.append("</");
		sb.append(parent.getNodeName());
		sb.append(">");
	}
	
	/**
	 * Return the prefix for node. This is taken from the prefix field, if that 
	 * is null then it is taken from the node name. null is returned if there is
	 * not a prefix associated with the node.
	 * @param node
	 * @return String
	 */
	private static String getPrefixFromNode(Node node){
		String  prefix = node.getPrefix();
		if(prefix != null) return prefix;
		String nodeName = node.getNodeName();
		// Namespace declaration attributes get no prefix of their own, so they never trigger a
		// declaration.
		if(node.getNodeType() == Node.ATTRIBUTE_NODE && (nodeName.equals(XMLNS) || nodeName.startsWith(XMLNS_COLON)))
			return null;
		int p = nodeName.indexOf(":");
		if(p >= 0){
			return nodeName.substring(0, p);
		}
		// The sentinel "xmlns" is returned rather than null, so the caller declares the default
		// namespace.
		if(node.getNamespaceURI() != null || node.lookupNamespaceURI(null) != null){
			//unprefixed node in a namespace: use the default namespace declaration
			return XMLNS;
		}
		return null;
	}
		
	 private static String feedSerializePreviewTuple(String[] inseq, int bufferSize, ArrayList<DamiaTuple> tupleArray) 
	    throws DamiaException {
	        StringBuilder sb = new StringBuilder();
	        int nTuples = tupleArray.size();
	        for ( int i = 0; i < nTuples ; i++ ) {
	            if (i == bufferSize )
	                break;
	            DamiaTuple tuple = tupleArray.get(i);
	            //SERIALIZING SEQUENCES IN THE SPECIFIED ORDER
	            if(inseq!=null){
	                int nSeqs = inseq.length;
	                for ( int j =0 ; j < nSeqs; j++ ) {
	                    String seqvar = inseq[j];
	                    sb.append( feedSerializePreviewSequence(seqvar, tuple.getSequence(seqvar), bufferSize));
	                }
	            }
	            // OTHERWISE IN THE TUPLE'S OWN ORDER
	            else{
	                Iterator<DamiaSequence> itr = tuple.iterator();
	                while(itr.hasNext()){
	                    DamiaSequence seq = itr.next();
	                    String seqvar = seq.getName();
	                    sb.append( feedSerializePreviewSequence(seqvar, seq , bufferSize));
	                }
	            }
	        }
	        return sb.toString();
	    }

    private static String feedSerializePreviewSequence(String seqvar, DamiaSequence seq,
            int numOfItems) {
        StringBuilder sb = new StringBuilder();
        sb.append("<result>");
        Iterator<DamiaItem>itr = seq.iterator();
        int num = 0;
        // Up to numOfItems items are wrapped in one result element with no template part; a
        // negative count sets no limit.
        while(itr.hasNext() && num!=numOfItems){
            DamiaItem item = itr.next();
            sb.append(item.getSerializedValue());
            num++;
        }
        sb.append("</result>");
        return sb.toString();
    }

    public static String getFeedSerializedPreview(String[] inseq, int numOfItems, ArrayList<DamiaTuple> tupleArray)
    throws DamiaException {
        StringBuilder sb = new StringBuilder();
        sb.append(feedSerializePreviewTuple(inseq, numOfItems, tupleArray));
        return sb.toString();
    }
}
