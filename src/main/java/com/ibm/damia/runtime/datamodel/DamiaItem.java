package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaConstants.DamiaDataTypes;
import com.ibm.damia.DamiaException;
import com.ibm.damia.util.DomUtils;

import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the basic filter data container class.
 * for an instance of this class, itemValue can be a Node, a list of Nodes,
 * or an atomic value.
 * 
 * Additional note: stringValue member variable is lazily initialized.
 * Particularly for complex node, lazily initialization could save the 
 * computation time when the filter does not require the string value for
 * complex node.
 * 
 *
 */
public class DamiaItem implements Serializable  {

  static String copyright() {
    return ("\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n"
        + "(C) Copyright Example Corp. 2007,2008. "
        + "All Rights Reserved.\nUS Government Users Restricted Rights "
        + "- Use, duplication or\ndisclosure restricted "
        + "by GSA ADP Schedule Contract with Example Corp.\n\n");
  }
	
	/**
	 * Changing this value stops items serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = -2272694510654187981L;
	/**
	 * Every item is exactly one kind: a DOM node, an atomic Damia value, or a list of nodes
	 * (container). The kind is fixed at construction, and destroy() leaves it unchanged.
	 */
	private enum DamiaItemType { DAMIA_NODE, DAMIA_ATOMIC, DAMIA_CONTAINER };
  // flag for type
	private DamiaItemType itemType;
  // the value of the item. This is either a 
  // DOM Node object or a Damia atomic value
	private Object itemValue=null;
  // the string value of this item
	private String stringValue=null;
  // the typed value of this item, created on demand.
  // It wraps an untyped atomic or a string.
	private DamiaItem typedValue=null; 
  // A shortcut
	short nodeKind=0;
  // datatype (for nodes, this is a type annotation)
	private DamiaDataTypes dataType;
  // effective boolean value;
	private Boolean effBoolValue = null;
  // serialized xml
	private String serializedValue = null;
	
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaString val) throws DamiaException {
		// Every constructor rejects null with CDHEN0030E. Atomic constructors fill stringValue at
		// once; the node and list constructors leave it for getStringValue.
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_STRING_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaBoolean val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_BOOLEAN_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaNumeric val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		// Checked by runtime class. A DamiaNumeric subclass outside these four gets
		// DAMIA_UNKNOWN_TYPE, so isUntypedAtomic answers true for it and isNumeric false.
		if (val instanceof DamiaInteger)       dataType = DamiaDataTypes.DAMIA_INTEGER_TYPE;
		else if (val instanceof DamiaDecimal)  dataType = DamiaDataTypes.DAMIA_DECIMAL_TYPE;
		else if (val instanceof DamiaFloat)    dataType = DamiaDataTypes.DAMIA_FLOAT_TYPE;
		else if (val instanceof DamiaDouble)   dataType = DamiaDataTypes.DAMIA_DOUBLE_TYPE;
		else dataType = DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaInteger val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_INTEGER_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaDecimal val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_DECIMAL_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaFloat val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_FLOAT_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaDouble val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_DOUBLE_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaDateTime val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_DATE_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaDuration val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_DURATION_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaBinary val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_BINARY_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for DamiaAtomic containers
	 * @param val
	 * @throws DamiaException 
	 */
	public DamiaItem(DamiaUntypedAtomic val) throws DamiaException {
		if (val == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_ATOMIC;
		dataType = DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
		typedValue = null;
		stringValue = val.toString();
		itemValue = val;
		return;
	}
	
	/**
	 * Constructor for Node containers
	 * @param node
	 * @throws DamiaException 
	 */
	public DamiaItem(Node node) throws DamiaException {
		if (node == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_NODE;
		// Runs before itemValue is set and throws for schema-annotated nodes, so no item is ever
		// built around a validated node. It also records nodeKind.
		dataType = computeTypeAnnotation(node);
		itemValue = node;
		return;
	}
	
	
	/**
	 * Constructor for List<Node> containers
	 * @param containerList
	 * @throws DamiaException 
	 */
	public DamiaItem(List <Node> containerList) throws DamiaException {
		if (containerList == null) throw new DamiaException("CDHEN0030E.invaliditemvalue");
		itemType = DamiaItemType.DAMIA_CONTAINER;
		dataType = DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
		// The list is kept by reference, not copied, so changes made to it before the first
		// getSerializedValue call appear in the output. A container has no string value:
		// getStringValue returns null for it.
		itemValue = containerList;
		return;
	}
	

	/**
	 * Convenience routine to distinguish between atomic, container, or node
	 * @return  true is this item is a node, false otherwise
	 */
	public boolean isNode() {
		if (itemType == DamiaItemType.DAMIA_NODE ) return true;
		return false;
	}
	

	/**
	 * Convenience routine to distinguish between atomic, container, or node
	 * @return true is this item is a container, false otherwise
	 */
	public boolean isContainer() {
		return (itemType == DamiaItemType.DAMIA_CONTAINER);
	}

	/**
	 * Convenience routine to distinguish between atomic, container, or node
	 * @return true is this item is a boolean, false otherwise
	 */
	public boolean isBoolean() {
		if ((itemType == DamiaItemType.DAMIA_ATOMIC) && (dataType == DamiaDataTypes.DAMIA_BOOLEAN_TYPE))
			return true;
		return false;
	}

	/**
	 * Convenience routine to distinguish between atomic, container, or node
	 * @return  true is this item is a string, false otherwise
	 */
	public boolean isString() {
		if ((itemType == DamiaItemType.DAMIA_ATOMIC) && (dataType == DamiaDataTypes.DAMIA_STRING_TYPE))
			return true;
		return false;
	}

	/**
	 * Convenience routine to distinguish between atomic, container, or node
	 * @return  true is this item is an UntypedAtomic, false otherwise
	 */
	public boolean isUntypedAtomic() {
		if ((itemType == DamiaItemType.DAMIA_ATOMIC) && (dataType == DamiaDataTypes.DAMIA_UNKNOWN_TYPE))
			return true;
		return false;
	}
	

	/**
	 * Convenience routine to distinguish between atomic, container, or node
	 * @return  true is this item is a numeric type, false otherwise
	 */
	public boolean isNumeric() {
		if ((itemType == DamiaItemType.DAMIA_ATOMIC) 
			&& ((dataType == DamiaDataTypes.DAMIA_INTEGER_TYPE)
				|| (dataType == DamiaDataTypes.DAMIA_DOUBLE_TYPE)
				|| (dataType == DamiaDataTypes.DAMIA_DECIMAL_TYPE)
				|| (dataType == DamiaDataTypes.DAMIA_FLOAT_TYPE))) return true;
		return false;
	}
	
	/**
	 * Convenience routine to distinguish between atomic, container, or node
	 * @return  true is this item is a simple atomic type (no node or container), false otherwise
	 */
	public boolean isAtomic() {
		// True exactly for DAMIA_ATOMIC items, since the kind has only three values.
		return !isNode() && !isContainer();
	}
	

	/**
	 * Convenience routine to distinguish between atomic, container, or node
	 * @return  true is this item is an atomic date, false otherwise
	 */
	public boolean isDate() {
		return (itemType == DamiaItemType.DAMIA_ATOMIC) && (dataType == DamiaDataTypes.DAMIA_DATE_TYPE);
	}
	
	
	
	// /////////////////////
	// /// Getters
	// ////////////////////
  /**
   * Fetch the item value, either a DOM Node or an atomic value.
   * 
   * @return the item value of this item. The caller may cast it according
   *         to the item type.
   */
	public Object getItemValue() {
		return itemValue;
	}
	
  /**
   * Fetch the item type, either a node or an atomic value.
   * 
   * @return the kind of this item.
   */
	public DamiaItemType getItemType() {
		return itemType;
	}
	
  /**
   * Returns the schema type annotation of this item. It is an
   * enumerated type.
   * <li>For a node item, the type annotation is the unknown type;
   * validated nodes are rejected.
   * <li>For an atomic item, the type annotation is the
   * schema type for this item.
   * 
   * @return the type annotation.
   */
	public DamiaDataTypes getDataType() {
		return dataType;
	}
	
  /**
   * Get the string value reprensentation of this item in its
   * textual form. This is not a typed-value.
   * 
   * @return a String representation for this node.
   * A null value may be returned if not implemented or 
   * not applicable
   * @exception DamiaException if the node kind has no string value.
   */
	public String getStringValue() throws DamiaException {
		// Only node items compute the value here, once, and then cache it. Containers, and any
		// item after destroy(), return null.
		if ((stringValue == null) && (itemValue instanceof Node))
			stringValue = computeStringValue();
		return stringValue;
	}
	
  /**
   * Compute the type annotation of this item value. 
   * @param node
   * @return the type annotation.
   */
	private DamiaDataTypes computeTypeAnnotation(Node node) throws DamiaException {
		String schemaType = null;
		nodeKind = node.getNodeType();
		// DOM Level 3 gives a null type name when no schema type is known, which is the only case
		// accepted below.
		if (nodeKind == Node.ELEMENT_NODE)
			schemaType = ((Element)node).getSchemaTypeInfo().getTypeName();
		if (nodeKind == Node.ATTRIBUTE_NODE)
			schemaType = ((Attr)node).getSchemaTypeInfo().getTypeName();
		if (schemaType != null)
			throw new DamiaException("CDHEN0029E.unsupporteditemvalue");
		
		return DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
	}
	
	private String computeStringValue() throws DamiaException {
		// Text, attribute, comment, processing-instruction and CDATA nodes give their own value.
		// An element gives the concatenated text of all its descendants, so <a>x<b>y</b></a>
		// yields "xy". A document has its own error, and other kinds, such as document fragments,
		// fall to the generic one.
		if (isSimpleItem()) 
			return ((Node)itemValue).getNodeValue();
		else if (nodeKind == Node.ELEMENT_NODE) 
			return ((Node)itemValue).getTextContent();
		else if (nodeKind == Node.DOCUMENT_NODE)
			throw new DamiaException("CDHEN0031E.invaliddoctostring");
		
		throw new DamiaException("CDHEN0032E.invalidnodetostring");
		
	}
	
  /**
   * Return the typed value of this item. It is created on demand.
   * 
   * @return the typed value of this item.
   * @throws DamiaException on bad typed argument.
   */
	public DamiaItem getTypedValue() throws DamiaException {
		if (typedValue == null) {
			String sv = getStringValue(); 
			// A missing string value, as for a container, is treated as empty, giving an untyped
			// atomic "".
			if (sv == null) sv = "";
			// Comments and processing instructions become xs:string; everything else, atomic items
			// included, becomes untyped atomic. The result is cached, so later changes to the
			// source are not seen.
			if ((nodeKind == Node.PROCESSING_INSTRUCTION_NODE) || (nodeKind == Node.COMMENT_NODE)) {
				typedValue = new DamiaItem( new DamiaString(sv) );
			} else {
				typedValue = new DamiaItem( new DamiaUntypedAtomic(sv) );
			}
		}
		return typedValue;
	}
	
	/**
	 * This version destroys the internal state of this DamiaItem after the
	 * serialized value is computed
	 * @return the serialized value
	 */
	public String getSerializedValueAndDestroy() {
		// Order matters: destroy() clears itemValue and the cached text, so the serialized value
		// must be taken first.
		String sValue = getSerializedValue();
		destroy();
		return sValue;
	}
	
  /**
   * Fetch the serialized xml for this item. The serialized value is
   * computed once and cached on this item.
   * If this item is atomic, the string value is used. If this item
   * represents an XML node, then it needs to be serialized.  
   * @return the serialized string value.
   */
	public String getSerializedValue() {
		// Computed once. Later calls return the cached text even if a container's list has changed
		// since.
		if (serializedValue != null)
			return serializedValue;
		// An atomic item serializes as its string value, with no XML escaping applied here.
		if (itemType == DamiaItemType.DAMIA_ATOMIC)
			serializedValue = stringValue;
		else if (itemType == DamiaItemType.DAMIA_CONTAINER) {
			StringBuilder sb = new StringBuilder();
			// Nodes are serialized one after another with no separator between them.
			for (Node node : (List<Node>)itemValue)
				sb.append(DomUtils.DomToXMLString(node, true));
			serializedValue = sb.toString();
		}
		else
			serializedValue = DomUtils.DomToXMLString((Node)itemValue, true);
		return serializedValue;
	}
	
  /**
   * returns true if this <code>DamiaItem</code> represents
   * an atomic value or a text or attribute node. False if
   * otherwise, i.e. element nodes.
   * 
   * @return true on success, false otherwise.
   */
	public boolean isSimpleItem() {
		// Atomic items and containers both count as simple, because only node items are tested by
		// kind.
		if (itemType != DamiaItemType.DAMIA_NODE) // has to be simple then
			return true;
		
		switch(nodeKind) {
		case Node.CDATA_SECTION_NODE:
		case Node.ATTRIBUTE_NODE:
		case Node.COMMENT_NODE:
		case Node.PROCESSING_INSTRUCTION_NODE:
		case Node.TEXT_NODE:
			return true;
		default:
			return false;
					
		}	
	}
	
	/**
	 * A non-node item is turned into a DOM node by parsing its string value.
	 */
	public Node getNodeFromItem() throws DamiaException {
		if (isNode()) 
			return (Node)getItemValue();
		else
			return DomUtils.makeDomNode(getStringValue());
	}
	
	/**
	 * Removes references to our attributes to make this object eligible for
	 * garbage collecting
	 */
	protected void destroy() {
		// itemType, dataType and nodeKind survive, so isNode and the type tests answer as before
		// even though the values are gone.
		itemValue = null;
		stringValue=null;
		typedValue=null; 
		effBoolValue = null;
		serializedValue = null;
	}

  /**
   * cast a Dom Node to its string value.
   * @param node the node to cast
   * @return the node string representation.
   * @throws DamiaException
   */
  private String computeStringValue(Node node) 
  throws DamiaException {
    if (nodeKind == Node.ATTRIBUTE_NODE ||
        nodeKind == Node.TEXT_NODE || 
        nodeKind == Node.COMMENT_NODE ||
        nodeKind == Node.PROCESSING_INSTRUCTION_NODE ||
        nodeKind == Node.CDATA_SECTION_NODE
        ) {
      return node.getNodeValue();
    }

    if (nodeKind == Node.ELEMENT_NODE) {
      return node.getTextContent();
    }
    if (nodeKind == Node.DOCUMENT_NODE) {
      throw new DamiaException("CDHEN0031E.invaliddoctostring");
    }
    throw new DamiaException("CDHEN0032E.invalidnodetostring");
  }
}
