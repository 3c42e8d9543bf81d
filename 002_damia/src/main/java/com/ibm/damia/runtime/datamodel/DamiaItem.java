package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.util.DomUtils;

import java.io.Serializable;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An <code>DamiaItem</code> represents an entry in an sequence. It wraps
 * either a DOM node or an atomic value and has a given type and value.
 * 
 */
public class DamiaItem
  implements Serializable {

  private static final long serialVersionUID = -2272694510654187981L;

  static String copyright() {
    return "\n\nLicensed Materials - Property of Example Corp\nPackage: "
      + "com.ibm.damia\n"
      + "(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  private enum DamiaItemType {
    DAMIA_NODE, DAMIA_ATOMIC
  }

  ;

  // the value of the item. This is either a 
  // DOM Node object or a Damia atomic value
  private Object itemValue = null;

  // the string value of this item

  private String stringValue = null;

  // the typed value of this item, created on demand.
  // It wraps an untyped atomic or a string.
  private DamiaItem typedValue = null;

  // A shortcut
  short nodeKind = 0;

  // flag for type
  private DamiaItemType itemType;

  // datatype (for nodes, this is a type annotation)
  private DamiaConstants.DamiaDataTypes dataType;

  // effective boolean value;
  private Boolean effBoolValue = null;
  
  // serialized xml
  private String serializedValue = null;

  
  /**
   * constructor for a <code>DamiaString</code>.
   * 
   * @param val string item to wrap.
   * @throws DamiaException thrown if item value is <code>null</code>
   */
  public DamiaItem(DamiaString val)
    throws DamiaException {
    if (val == null)
      throw new DamiaException("CDHEN0030E.invaliditemvalue");
    itemType = DamiaItemType.DAMIA_ATOMIC;
    dataType = DamiaConstants.DamiaDataTypes.DAMIA_STRING_TYPE;
    typedValue = null;
    stringValue = val.toString();
    itemValue = val;
  }

  /**
   * constructor for a <code>DamiaBoolean</code>.
   * 
   * @param val boolean item to wrap.
   * @throws DamiaException thrown if item value is <code>null</code>
   */
  public DamiaItem(DamiaBoolean val)
    throws DamiaException {
    if (val == null)
      throw new DamiaException("CDHEN0030E.invaliditemvalue");
    itemType = DamiaItemType.DAMIA_ATOMIC;
    dataType = DamiaConstants.DamiaDataTypes.DAMIA_BOOLEAN_TYPE;
    typedValue = null;
    stringValue = val.toString();
    itemValue = val;
  }
  
  /**
   * constructor for a <code>DamiaNumeric</code>.
   * 
   * @param val numeric item to wrap.
   * @throws DamiaException thrown if item value is <code>null</code>
   */
  public DamiaItem(DamiaNumeric val)
    throws DamiaException {
    if (val == null)
      throw new DamiaException("CDHEN0030E.invaliditemvalue");
    itemType = DamiaItemType.DAMIA_ATOMIC;
    if (val instanceof DamiaInteger) {
      dataType = DamiaConstants.DamiaDataTypes.DAMIA_INTEGER_TYPE;
    } else if (val instanceof DamiaDecimal) {
        dataType = DamiaConstants.DamiaDataTypes.DAMIA_DECIMAL_TYPE;
      } else if (val instanceof DamiaFloat) {
          dataType = DamiaConstants.DamiaDataTypes.DAMIA_FLOAT_TYPE;
        } else if (val instanceof DamiaDouble) {
            dataType = DamiaConstants.DamiaDataTypes.DAMIA_DOUBLE_TYPE;
          }  else {
              dataType = DamiaConstants.DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
          }
    typedValue = null;
    stringValue = val.toString();
    itemValue = val;
  }

  
  /**
   * constructor for a <code>DamiaInteger</code>.
   * 
   * @param val integer item to wrap.
   * @throws DamiaException thrown if item value is <code>null</code>
   */
  public DamiaItem(DamiaInteger val)
    throws DamiaException {
    if (val == null)
      throw new DamiaException("CDHEN0030E.invaliditemvalue");
    itemType = DamiaItemType.DAMIA_ATOMIC;
    dataType = DamiaConstants.DamiaDataTypes.DAMIA_INTEGER_TYPE;
    typedValue = null;
    stringValue = val.toString();
    itemValue = val;
  }

  /**
   * constructor for a <code>DamiaDecimal</code>.
   * 
   * @param val decimal item to wrap.
   * @throws DamiaException thrown if item value is <code>null</code>
   */
public DamiaItem(DamiaDecimal val)
    throws DamiaException {
      if (val == null)
          throw new DamiaException("CDHEN0030E.invaliditemvalue");
      itemType = DamiaItemType.DAMIA_ATOMIC;
      dataType = DamiaConstants.DamiaDataTypes.DAMIA_DECIMAL_TYPE;
      typedValue = null;
      stringValue = val.toString();
      itemValue = val;
  }

/**
 * constructor for a <code>DamiaFloat</code>.
 * 
 * @param val float item to wrap.
 * @throws DamiaException thrown if item value is <code>null</code>
 */
public DamiaItem(DamiaFloat val)
    throws DamiaException {
      if (val == null)
          throw new DamiaException("CDHEN0030E.invaliditemvalue");
      itemType = DamiaItemType.DAMIA_ATOMIC;
      dataType = DamiaConstants.DamiaDataTypes.DAMIA_FLOAT_TYPE;
      typedValue = null;
      stringValue = val.toString();
      itemValue = val;
  }

/**
 * constructor for a <code>DamiaDouble</code>.
 * 
 * @param val double item to wrap.
 * @throws DamiaException thrown if item value is <code>null</code>
 */
public DamiaItem(DamiaDouble val)
    throws DamiaException {
      if (val == null)
          throw new DamiaException("CDHEN0030E.invaliditemvalue");
      itemType = DamiaItemType.DAMIA_ATOMIC;
      dataType = DamiaConstants.DamiaDataTypes.DAMIA_DOUBLE_TYPE;
      typedValue = null;
      stringValue = val.toString();
      itemValue = val;
  }

  /**
   * Construct an item from a <code>DamiaDateTime</code>.
   * 
   * @param val the date to wrap.
   * @throws DamiaException on bad arguments.
   */
  public DamiaItem(DamiaDateTime val)
    throws DamiaException {
    if (val == null)
      throw new DamiaException("CDHEN0030E.invaliditemvalue");
    itemType = DamiaItemType.DAMIA_ATOMIC;
    dataType = DamiaConstants.DamiaDataTypes.DAMIA_DATE_TYPE;
    typedValue = null;
    stringValue = val.toString();
    itemValue = val;
  }

  /**
   * Construct an item from a <code>DamiaBinary</code>.
   * 
   * @param val the binary value to wrap.
   * @throws DamiaException on bad arguments.
   */
  public DamiaItem(DamiaBinary val)
    throws DamiaException {
    if (val == null)
      throw new DamiaException("CDHEN0030E.invaliditemvalue");
    itemType = DamiaItemType.DAMIA_ATOMIC;
    dataType = DamiaConstants.DamiaDataTypes.DAMIA_BINARY_TYPE;
    typedValue = null;
    stringValue = val.toString();
    itemValue = val;
  }

  /**
   * Construct an item from a <code>DamiaUntypedAtomic</code>.
   * 
   * @param val the untyped value to wrap.
   * @throws DamiaException on bad arguments.
   */
  public DamiaItem(DamiaUntypedAtomic val)
      throws DamiaException {
      if (val == null)
        throw new DamiaException("CDHEN0030E.invaliditemvalue");
      itemType = DamiaItemType.DAMIA_ATOMIC;
      dataType = DamiaConstants.DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
      typedValue = null;
      stringValue = val.toString();
      itemValue = val;
    }
  /**
   * base constructor. Constructs a <code>DamiaItem</code> from a
   * Dom Node object. The dataType is computed from the node's
   * type annotation.
   * 
   * @param node the node to wrap.
   * @throws DamiaException on invalid arguments.
   */
  public DamiaItem(Node node)
    throws DamiaException {
    if (node == null)
      throw new DamiaException("CDHEN0030E.invaliditemvalue");
    itemType = DamiaItemType.DAMIA_NODE;
    dataType = computeTypeAnnotation(node);
    itemValue = node;
  }

  /**
   * return true if this item represents a Dom Node.
   * 
   * @return true on success, false otherwise.
   */
  public boolean isNode() {
    if (itemType == DamiaItemType.DAMIA_NODE) {
      return true;
    }
    return false;
  }

  /**
   * return true if this item represents a boolean.
   * 
   * @return true on success, false otherwise.
   */
  public boolean isBoolean() {
    if (itemType == DamiaItemType.DAMIA_ATOMIC
      && dataType == DamiaConstants.DamiaDataTypes.DAMIA_BOOLEAN_TYPE) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * return true if this item represents a string.
   * 
   * @return true on success, false otherwise.
   */
  public boolean isString() {
    if (itemType == DamiaItemType.DAMIA_ATOMIC
      && dataType == DamiaConstants.DamiaDataTypes.DAMIA_STRING_TYPE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * return true if this item represents an untyped atomic.
   * 
   * @return true on success, false otherwise.
   */
  public boolean isUntypedAtomic() {
    if (itemType == DamiaItemType.DAMIA_ATOMIC
      && dataType == DamiaConstants.DamiaDataTypes.DAMIA_UNKNOWN_TYPE) {
      return true;
    } else {
      return false;
    }

  }
  
  /**
   * return true if this item represents a numeric (top xs:numeric type).
   * 
   * @return true on success, false otherwise.
   */
  public boolean isNumeric() {
    if (itemType == DamiaItemType.DAMIA_ATOMIC
      && (dataType == DamiaConstants.DamiaDataTypes.DAMIA_INTEGER_TYPE 
          || dataType == DamiaConstants.DamiaDataTypes.DAMIA_DOUBLE_TYPE
          || dataType == DamiaConstants.DamiaDataTypes.DAMIA_DECIMAL_TYPE
          || dataType == DamiaConstants.DamiaDataTypes.DAMIA_FLOAT_TYPE
          )) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * return true if this item represents an atomic.
   * 
   * @return true on success, false otherwise.
   */
  public boolean isAtomic() {
    return !(isNode());
  }

  /**
   * return true if this item represents a date.
   * 
   * @return true on success, false otherwise.
   */
  public boolean isDate() {
    return itemType == DamiaItemType.DAMIA_ATOMIC
      && dataType == DamiaConstants.DamiaDataTypes.DAMIA_DATE_TYPE;
  }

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
  public DamiaConstants.DamiaDataTypes getDataType() {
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
  public String getStringValue()
  throws DamiaException {
    if (stringValue == null) {
      if  (itemValue instanceof Node) {
        stringValue = computeStringValue((Node) itemValue);
      }
    }
    return stringValue;
  }

  /**
   * Compute the type annotation of this item value. 
   * @param node
   * @return the type annotation.
   */
  private DamiaConstants.DamiaDataTypes computeTypeAnnotation(Node node)
    throws DamiaException {

    String schemaType = null;
    
    nodeKind = node.getNodeType();
    if (nodeKind == Node.ELEMENT_NODE) {
      schemaType =
        ((Element) node).getSchemaTypeInfo().getTypeName();
    }
    if (nodeKind == Node.ATTRIBUTE_NODE) {
      schemaType =
        ((Attr) node).getSchemaTypeInfo().getTypeName();
    }

    if (schemaType != null) {
      throw new DamiaException("CDHEN0030E.invaliditemvalue",
      new String[]{"Data model is not ready to handle validated documents."});
    } else {

      // the node has not been validated, so
      // its type annotation is unknown
      if (nodeKind == Node.ATTRIBUTE_NODE || 
          nodeKind == Node.TEXT_NODE) {
        return DamiaConstants.DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
      } else if (nodeKind == Node.ELEMENT_NODE) {
        return DamiaConstants.DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
      } else if (nodeKind == Node.DOCUMENT_NODE) {
        return DamiaConstants.DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
      } else {
          return DamiaConstants.DamiaDataTypes.DAMIA_UNKNOWN_TYPE;
      }
    }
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

  /**
   * Return the typed value of this item. It is created on demand.
   * 
   * @return the typed value of this item.
   * @throws DamiaException on bad typed argument.
   */
  public DamiaItem getTypedValue()
    throws DamiaException {
    if (typedValue == null) {
      String sv = getStringValue();
      if (sv == null)
        sv = "";
      // comments and processing instructions are typed as strings
      if (nodeKind != Node.PROCESSING_INSTRUCTION_NODE &&
          nodeKind != Node.COMMENT_NODE) 
        typedValue = new DamiaItem(new DamiaUntypedAtomic(sv));
      else
        typedValue = new DamiaItem(new DamiaString(sv));
    }
    return typedValue;
  }

  /**
   * returns true if this <code>DamiaItem</code> represents
   * an atomic value or a text or attribute node. False if
   * otherwise, i.e. element nodes.
   * 
   * @return true on success, false otherwise.
   */
  public boolean isSimpleItem() {
    if (itemType != DamiaItemType.DAMIA_NODE)
      return true;
    Node n = (Node) itemValue;
    if (n.getNodeType() == Node.TEXT_NODE
      || n.getNodeType() == Node.ATTRIBUTE_NODE)
      return true;
    return false;
  } 
  
  /**
   * Fetch the serialized xml for this item. The serialized value is
   * computed once and cached on this item.
   * If this item is atomic, the string value is used. If this item
   * represents an XML node, then it needs to be serialized.  
   * @return the serialized string value.
   */
  public String getSerializedValue() {
    if (serializedValue != null)
      return serializedValue;
    else {
      if (itemType == DamiaItemType.DAMIA_ATOMIC)
        serializedValue = stringValue;
      else
        serializedValue = DomUtils.DomToXMLString((Node) itemValue, true);
    }
    return serializedValue;
  }


  
}
