/*
 * Groups DamiaSequence objects in a map keyed by each sequence's name, so a tuple holds at most
 * one sequence per name, and adding another with the same name replaces the first. Sequences can
 * be added one at a time, copied in bulk from another tuple, or created empty from a set of names.
 * Lookup, iteration, cloning and rendering all work on that one map.
 */
package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DamiaTuple implements Iterable<DamiaSequence>, Cloneable {
  
  /**
   * @return Copyright statement
   */
  static String copyright() {
    return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }
  
  private Map<String, DamiaSequence> sequences= new HashMap<String, DamiaSequence>();
  
  public DamiaTuple(DamiaSequence damiaSequence) throws DamiaException{
    if (damiaSequence == null) {
      throw new DamiaException("CDHEN0040E.invalidsequence");
    }
    addSequence(damiaSequence);
  }
  
  public DamiaTuple(){
    // Do Nothing
  }
  
  /**
   * Creates one empty sequence per name; a null name in the set makes the DamiaSequence
   * constructor throw.
   */
  public DamiaTuple(Set<String> sequenceNames) throws DamiaException {
    Iterator<String> itr = sequenceNames.iterator();
    while (itr.hasNext()) {
      String seq = itr.next();
      DamiaSequence ds = new DamiaSequence(seq);
      addSequence(ds);
    }
  }

  /**
   * Copies the map but not the sequences inside it. The clone can add or replace entries on its
   * own, but items added to a shared sequence appear in both tuples.
   */
  public DamiaTuple clone() {
    try {
      DamiaTuple tuple = (DamiaTuple)super.clone();
      HashMap<String, DamiaSequence> sequencesCopy = new HashMap<String, DamiaSequence>();
      sequencesCopy.putAll(sequences);
      tuple.sequences = sequencesCopy; 
      return tuple;
    } catch (CloneNotSupportedException e){ 
      throw new DamiaInternalError(e);
    }
  }
  
  public void addSequence(DamiaSequence damiaSequence) throws DamiaException{
    if (damiaSequence == null) {
      throw new DamiaException("CDHEN0040E.invalidsequence");
    }
    // Keyed by getName, so a later sequence with the same name overwrites the earlier one.
    this.sequences.put(damiaSequence.getName(), damiaSequence);
  }

  @Deprecated
  public void replaceSequence(DamiaSequence damiaSequence) throws DamiaException {
    addSequence(damiaSequence);
  }
  
  public DamiaSequence getSequence(String damiaSequenceName) {
    return sequences.get(damiaSequenceName);
  }
  
  public int numSequences(){
    return this.sequences.size();
  }
  
  public boolean hasSequence(String sequenceName) {
    return sequences.containsKey(sequenceName);
  }
  
  public void addAll(DamiaTuple tuple){
    // On a name clash, the entry from the other tuple replaces this one's.
    sequences.putAll(tuple.sequences);
  }
  
  public Iterator<DamiaSequence> iterator(){
    // Order follows the HashMap and is not tied to insertion order.
    return sequences.values().iterator();
  }
  
  public String toString(){
    StringBuilder sb = new StringBuilder();
    sb.append("<tuple numseqs=\""+numSequences()+"\">");
    Map<String, DamiaSequence> ls = sequences;
    Set<String> set = ls.keySet();
    // Names are sorted so that the rendered order is stable across runs, unlike the iterator's
    // order.
    Object[] temp = set.toArray();
    Arrays.sort(temp);
    for (int i=0 ; i<temp.length; i++)
    {
      sb.append(ls.get(temp[i]).toString());
      sb.append("\n");
    }
    sb.append("</tuple>");
    return sb.toString();
  }

}
