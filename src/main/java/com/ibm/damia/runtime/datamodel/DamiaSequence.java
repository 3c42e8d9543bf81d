/*
 * Holds a named, ordered list of items and provides factory methods that build one from a string,
 * an item, a numeric value or an array of strings. Two derived views, the atomized sequence and
 * the effective boolean value, are computed on first request and cached in fields. clear and
 * sequenceMerge drop both caches, and addItem is refused once an atomized view exists. The
 * name-taking factories return null for a null or empty name instead of throwing, while the
 * constructor throws only on a null name.
 */
package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.Serialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class DamiaSequence implements Iterable<DamiaItem>, Serializable {
  
  /**
   * @return Copyright statement
   */
  static String copyright() {
    return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  private static final long serialVersionUID = 5476014311089752338L;
  
  /**
   * Name of the sequence
   */
  private String sequenceName= null;

  /**
   * Items of the sequence, in order.
   */
  private List<DamiaItem> itemCollection= new ArrayList<DamiaItem>();
  
  /**
   * Returns null, not an exception, when the key is null or empty. A null value gives an empty but
   * named sequence; otherwise the value is wrapped as one untyped atomic item.
   */
  public static DamiaSequence createSequence(String key, String  value) throws DamiaException 
  {
    DamiaSequence seq= null;
    if ((key != null) && (key.length() > 0))
      {
	seq= new DamiaSequence(key);
	if (value != null)
	  seq.addItem(new DamiaItem(new DamiaUntypedAtomic(value)));
      }
    return seq;
  }
 
  public static DamiaSequence createSequence(String  value) throws DamiaException {
    // The name comes from FunctionUtils.uniqid with the "$s" prefix, so callers need not supply
    // one.
    return createSequence(FunctionUtils.uniqid("$s"), value);
  }

  /**
   * Null when seqname is null or empty, because createEmptySequence returns null then. The item is
   * added as given, without a null check.
   */
  public static DamiaSequence createSequence(String seqname, DamiaItem damiaItem) throws DamiaException 
  {
    DamiaSequence seq = createEmptySequence(seqname);
    if (seq != null) {
      seq.addItem(damiaItem);
    }
    return seq;
  }
  public static DamiaSequence createSequence(DamiaItem damiaItem) throws DamiaException {
    return createSequence(FunctionUtils.uniqid("$s"), damiaItem);
  }

public static DamiaSequence createSequence(String seqname, DamiaNumeric numericItemValue) throws DamiaException 
  {
    DamiaSequence seq = createEmptySequence(seqname);
    if (seq != null) {
	// Each branch casts to the concrete subtype so that the matching DamiaItem constructor is
	// picked. A null value matches none of the instanceof tests and so takes the DamiaDouble
	// branch.
	if (numericItemValue instanceof DamiaInteger )
            seq.addItem(new DamiaItem((DamiaInteger)numericItemValue));
	else if (numericItemValue instanceof DamiaDecimal )
            seq.addItem(new DamiaItem((DamiaDecimal)numericItemValue));
	else if (numericItemValue instanceof DamiaFloat )
            seq.addItem(new DamiaItem((DamiaFloat)numericItemValue));
	else // default is DamiaDouble
            seq.addItem(new DamiaItem((DamiaDouble)numericItemValue));
    }
    return seq;
  }
  public static DamiaSequence createSequence(DamiaNumeric numericItemValue) throws DamiaException {
    return createSequence(FunctionUtils.uniqid("$s"), numericItemValue);
  }

  /**
   * Null for a null or empty name; this is what lets the item-taking factories return null rather
   * than throw.
   */
  public static DamiaSequence createEmptySequence(String seqname) throws DamiaException 
  {
    DamiaSequence seq= null;
    if ((seqname != null) && (seqname.length() > 0))
	seq= new DamiaSequence(seqname);
    return seq;
  }

  public static DamiaSequence createEmptySequence() throws DamiaException 
  {
    return createEmptySequence(FunctionUtils.uniqid("$s"));
  }

  /**
   * Each string is first turned into a DOM node by DomUtils.makeDomNode, and each node becomes one
   * item, in array order. A null or empty key gives null.
   */
  public static DamiaSequence createDamiaStringSequence (String key, String[] value)  throws DamiaException 
  {
    DamiaSequence seq = null;

    if ((key != null) && (key.length() > 0))
      {
	seq= new DamiaSequence(key);
	Node[] nodelist = DomUtils.makeDomNode(value);
	for (Node val: nodelist)
	  seq.addItem(new DamiaItem(val));
      }
    return seq;
  }

  /**
   * Unlike the other factories, this one checks no name. A null key throws from the constructor,
   * while an empty key is accepted.
   */
  public static DamiaSequence createDamiaStringSequence (String key, String value) throws DamiaException 
  {
    DamiaSequence seq = null;

    seq = new DamiaSequence(key);
    seq.addItem(new DamiaItem(new DamiaUntypedAtomic(value)));
    return seq;
  }
  
  /**
   * Only null is rejected; an empty name is allowed here.
   */
  public DamiaSequence(String sequenceName) throws DamiaException {
    if (sequenceName == null) {
      throw new DamiaException("CDHEN0130E.nooutseqname");
    }
    this.sequenceName= sequenceName;
  }

  public void addItem(DamiaItem damiaItem) throws DamiaException {
    // Items added now would not appear in the cached atomized result, so adding is refused until
    // clear or sequenceMerge drops that cache.
    if (atomized != null)
      throw new DamiaException("CDHEN5010E.damiasequence.additemfail");
    itemCollection.add(damiaItem);
  }
  
  public void clear() {
    itemCollection.clear();
    // Both cached views are derived from the items, so they are reset together with the list.
    atomized= null;
    effectiveBooleanValue= null;
  }
  
  public String getName(){
    return this.sequenceName;
  }
  
  /**
   * Throws DamiaException for an index at or past the end. A negative index goes on to the list,
   * which throws IndexOutOfBoundsException.
   */
  public DamiaItem getItem(int damiaItemNum) throws DamiaException {
    if (damiaItemNum >= itemCollection.size()) {
      throw new DamiaException("CDHEN0170E.seqindexoutofbounds");
    }
    return itemCollection.get(damiaItemNum);
  }
  
  /**
   * Leaves bounds checking to ArrayList.get, which throws IndexOutOfBoundsException rather than
   * DamiaException.
   */
  public DamiaItem getItemSafe(int damiaItemNum) {
    return itemCollection.get(damiaItemNum);
  }
  
  public int numItems(){
    return itemCollection.size();
  }
  
  public boolean hasItems() {
    return itemCollection.isEmpty() ? false : true;
  }
  
  public String serialize() throws DamiaException {
    return Serialize.getSerializedDamiaSequence(itemCollection);
  }
  
  public Iterator<DamiaItem> getIterator() {
    return itemCollection.iterator();
  }
  
  /**
   * Appends the other sequence's items after this one's and keeps this name. The other sequence is
   * not changed, and both then refer to the same item objects.
   */
  public void sequenceMerge(DamiaSequence damiaSequence){
    itemCollection.addAll(damiaSequence.itemCollection);
    atomized= null;
    effectiveBooleanValue= null;
  }

  public Iterator<DamiaItem> iterator() {
    return itemCollection.iterator();
  }
  
  private DamiaSequence atomized= null;
  
  /**
   * Builds a new sequence with the same name, where atomic items are kept as they are and each
   * non-atomic item is replaced by its typed value. The result is cached, so later calls return
   * the same object until clear or sequenceMerge runs.
   */
  public DamiaSequence atomize() throws DamiaException {
    if (atomized == null)
      {
	DamiaSequence seq= new DamiaSequence(this.sequenceName);
	Iterator<DamiaItem> it= getIterator();
	while (it.hasNext())
	  {
	    DamiaItem item= it.next();
	    if (item.isAtomic())
	      seq.addItem(item);
	    else 
	      {
		// An item whose getTypedValue is null stops atomization with an exception, and nothing is
		// cached.
		if ((item= item.getTypedValue()) == null)
		  throw new DamiaException("CDHEN1630E.xml.atomizenotype", 
					   new String[] { "Attempt to atomize a node without a typed value." });
		seq.addItem(item);
	      }
	  }
	atomized= seq;
      }
    return atomized;
  }
  
  private DamiaSequence effectiveBooleanValue = null;
  
  /**
   * Computes the effective boolean value of this sequence:
   * if the input is empty sequence, return false
   * if the first item is Node, return true
   * if item's type is boolean, return the item
   * if item's type is not numeric, string or untyped atomic return typeboolean exception
   * if item's type is numeric, if item's value is neither zero nor NaN, true, otherwise false.
   * if item's type is string or untyped atomic, if item's length >0, true, otherwise false
   *
   * An exception is thrown when;
   * if the sequence has more than one item, except when the first item is Node type.
   */
  public DamiaSequence effectiveBooleanValue() throws DamiaException {
    // Cached like atomize. Each failing branch sets the field back to null, so a later call
    // recomputes instead of returning a half-built sequence.
    if (effectiveBooleanValue == null)
      {
	try { 
	  effectiveBooleanValue= new DamiaSequence(this.sequenceName); 
	} catch (DamiaException e) {
	  throw new DamiaException("CDHEN0190E.typebooleanfail");
	}
	if (hasItems()) {
	  // Only the first item decides. A node there gives true even when more items follow, so
	  // [node, 5] is true, while [5, 6] reaches the size check and throws.
	  DamiaItem item= getItem(0);
	  if (item.isNode()) {
	    effectiveBooleanValue.addItem(new DamiaItem(new DamiaBoolean(true)));
	  }
	  else if (numItems() > 1) {
	    effectiveBooleanValue= null;
	    throw new DamiaException("CDHEN0190E.typebooleanfail");
	  }
	  else if (item.isBoolean()) {
	    effectiveBooleanValue.addItem(item);
	  }
	  else if (item.isString() || item.isUntypedAtomic()) {
	    String str= item.getItemValue().toString();
	    if (str.length() == 0) {
	      effectiveBooleanValue.addItem(new DamiaItem(new DamiaBoolean(false)));
	    } else {
	      effectiveBooleanValue.addItem(new DamiaItem(new DamiaBoolean(true)));
	    }
	  }
	  else if (item.isNumeric()) {
	    Double num= DamiaDouble.Cast((DamiaNumeric)item.getItemValue()).toDouble();
	    if ((num == 0) || (num.isNaN())) {
	      effectiveBooleanValue.addItem(new DamiaItem(new DamiaBoolean(false)));
	    } else {
	      effectiveBooleanValue.addItem(new DamiaItem(new DamiaBoolean(true)));
	    }
	  }
	  else {
	    effectiveBooleanValue= null;
	    throw new DamiaException("CDHEN0190E.typebooleanfail");
	  }
	} else {
	  // An empty sequence yields a one-item sequence holding false.
	  effectiveBooleanValue.addItem(new DamiaItem(new DamiaBoolean(false)));
	}
      }
    return effectiveBooleanValue;
  }
  
  /**
   * A sequence named s1 with two items renders as a seq element with alias "s1" and numitemsize
   * "2", followed by one item element per line holding each item's serialized value.
   */
  public String toString(){
    StringBuilder sb = new StringBuilder();
    sb.append("<seq alias=\"").append(sequenceName).append("\" numitemsize=\"").append(itemCollection.size()).append("\">");
    Iterator<DamiaItem> itr = iterator();
    int num = 0;
    while (itr.hasNext()) {
      sb.append("\n");
      DamiaItem item = itr.next();
      sb.append("<item>").append(item.getSerializedValue()).append("</item>");
      num++;
    }
    sb.append("</seq>");
    return sb.toString();
  }
  
  public boolean isEmpty(){
    return itemCollection.isEmpty();
  }

}
