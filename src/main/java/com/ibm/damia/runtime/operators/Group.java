package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.ProductInfo;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Collects every input tuple during open and emits one tuple per distinct combination of group
 * sequence values. Each emitted tuple holds that group's values plus the nest sequences of all of
 * its members, merged together.
 */
public class Group extends BaseOperator
{

	/**
	 * Returns the copyright notice embedded in the class.
	 */
  static final String copyright()
    {
      return "\n\nLicensed Materials - Property of Northwind Group\n" +
        "Package: com.ibm.damia\n" +
        "(C) Copyright Northwind Group 2007,2008. All Rights Reserved.\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Northwind Group.\n\n";
    }

  private static final long serialVersionUID = -8712746499094976359L;

  // The operator from which the input tuples come
  private BaseOperator inop = null;
  // A list of variables to build the sequences from
  private String [ ] groupSeqs = new String [ 0 ];
  /**
   * Sequences whose items are gathered from every member of a group into one sequence per group.
   */
  private String [ ] nestSeqs = new String [ 0 ];
  // Map to keep track of the group and nest sequences
  private transient HashMap<String, DamiaTuple> groups = null;
  // The keys for the groups for which we hold tuples
  private transient Set<String> groupKeys = null;
  // An iterator to run over the keys of the groups
  private transient Iterator<String> groupKeysIt = null;
  
  /**
   * True from open until the first call to next; it lets emptyOnEmpty apply to that first call
   * only.
   */
  private transient boolean justOpened = true;
  
	//Group's default is to emit nothing on empty input
	//Setting this to true will make group emit an empty group on empty input
  private boolean emptyOnEmpty = false;

  // Some sequence names are "fqSeqNames", i.e., there is an xpath associated
  // with them. The user friendly names of these seq names are
  // in this map.
  private HashMap<String,String> groupSeqXpathMap = new HashMap<String,String>();
  
	/**
	 * Sets the input for the group.
	 *
	 * @param in the inner operator to be used for group.
	 */
  public void setInop ( BaseOperator inop )
  {
    this.inop = inop;
  }

	/**
	 * Sets the fully qualified group sequences names that this group must 'walk through'. 
	 * Group will create a distinct group for each distinct value combination of specified sequences.
	 * All the others will be members of this group.
     * An empty array of sequeneces is a valid argument as long as nestSeqs is not empty;
     * group will then create one group for all the data.
	 * 
	 * @param groupSeq fully qualified group sequence name.
	 */
  public void setGroupSeqs ( String [ ] groupseq )
  {
    this.groupSeqs = groupseq;
  }

	/**
	 * Sets the fully qualified (including the structural variable) nest sequences names that will be nested in each subtuple
	 * of the group.
     * An empty array of sequeneces is a valid argument as long as groupSeqs is not empty;
     * the groups then hold only the group sequences.
	 * 
	 * @param nestSeq fully qualified nest sequence name.
	 */
  public void setNestSeqs ( String [ ] nestseq )
  {
    this.nestSeqs = nestseq;
  }

  public void setEmptyOnEmpty ( boolean eoe )
  {
    this.emptyOnEmpty = eoe;
  }

  public void setGroupSeqXpathMap( HashMap<String,String> map)
  {
    groupSeqXpathMap = map;
  }
  
	/**
	 * The overriden open method for the operator to set up the plan. It opens the inner operator
	 * and iterates over the result. 
	 * 
	 * @throws DamiaException
	 */
  public void open (  ) throws DamiaException
  {
    // Reset so that a reopened operator can emit the empty group again.
    justOpened = true;
    if ( this.inop == null )
      throw new DamiaException( "CDHEN0060E.noinpop" );

    if ( ( this.groupSeqs == null ) || ( this.nestSeqs == null ) )
      throw new DamiaException( "CDHEN1120E.group.groupnestseqsnull" );

    // At least one of the two arrays must be non-empty, otherwise there is nothing to group or
    // nest.
    if ( ( this.groupSeqs.length == 0 ) && ( this.nestSeqs.length == 0 ) )
      throw new DamiaException( "CDHEN1130E.group.emptygroupnestseqs" );

    // Bindings are handed to the input before it is opened.
    this.inop.bindIn(this.bindxprs);

    // The grouping operator needs to create a map of tuples that
    // will be processed to remove duplicates. It will have
    // a number of sequences that we're grouping over (the
    // group sequences) and a number of sequences that are
    // concatenated into nested sequences.
    this.groups = new HashMap<String, DamiaTuple>();

    this.inop.open();

    DamiaTuple intup = DamiaConstants.DAMIA_EOS;
    // Decided once per open. Before schema 2.0, complex items are keyed by their serialized form.
    boolean useTypedValue = exeContext.schemaVersionIsAtLeast(
        ProductInfo.SCHEMA_VERSION_2_0
    );
    while ( ( intup = this.inop.next(  ) ) != DamiaConstants.DAMIA_EOS )
    {
      String groupKey = new String("");

      // Compute the key of the current tuple for our map
      for (int i=0; i<this.groupSeqs.length; i++)
      {
        String inSeqName = this.groupSeqs[ i ];
        DamiaSequence inSeq = intup.getSequence( inSeqName );

        String inSeqVal;

        // A group sequence missing from the tuple surfaces here as a NullPointerException and is
        // reported as an internal error.
        try {
          // A group sequence may hold at most one item. The error names the user friendly name
          // from groupSeqXpathMap when one is mapped.
          if ( inSeq.numItems(  ) > 1 )
          {
            if (this.groupSeqXpathMap.containsKey(inSeqName))
              throw new DamiaException( "CDHEN1110E.group.toomanyitems",
                  new String [ ] { this.groupSeqXpathMap.get(inSeqName) } );
            else
              throw new DamiaException( "CDHEN1110E.group.toomanyitems",
                  new String [ ] { inSeqName } );
          }
        } catch (NullPointerException npe) {
          throw new DamiaInternalError(npe);
        }

        // An empty group sequence contributes a fixed marker, so all tuples with no item there
        // fall into the same group.
        if (inSeq.numItems( ) == 0)
          inSeqVal = "DAMIA:NULL";
        else
        {
          DamiaItem item = inSeq.getItem( 0 );
          inSeqVal = (!useTypedValue && !item.isSimpleItem())
                     ? item.getSerializedValue( )
                     : item.getStringValue( );
        }

        // Each value is followed by its length so that different splits cannot collide: values
        // "ab","c" give "ab2c1" while "a","bc" give "a1bc2".
        groupKey = groupKey.concat(inSeqVal + inSeqVal.length());
      }

      DamiaTuple groupTuple = null;

      if ( this.groups.containsKey( groupKey ) )
      {
        // The group is already in the map
        boolean init = true;
      }
      else
      {
        // The group isn't in the map, we need to create an entry
        boolean init = false;
        // The group sequences are copied only from the first tuple with this key; later members
        // have the same values and are not merged again.
        groupTuple = new DamiaTuple( );
        for(int i=0; i<this.groupSeqs.length; i++)
        {
          String groupSeqName = this.groupSeqs[i]; 
          DamiaSequence groupSeq = new DamiaSequence(groupSeqName);
          groupSeq.sequenceMerge(intup.getSequence(groupSeqName));
          groupTuple.addSequence(groupSeq);
        }
        this.groups.put( groupKey, groupTuple );
      }

      // Next process the nest sequences...
      for (int i=0; i<this.nestSeqs.length; i++)
      {
        String inSeqName = this.nestSeqs[i]; 
        DamiaSequence inSeq = intup.getSequence(inSeqName);
        // Looked up each time because groupTuple is still null when the key was already present.
        groupTuple = this.groups.get( groupKey );
        
        // The first member creates the nest sequence; later members append their items in input
        // order.
        if (groupTuple.hasSequence(inSeqName))
        {
          DamiaSequence nestSeq = groupTuple.getSequence(inSeqName);
          nestSeq.sequenceMerge(inSeq);
        }
        else
        {
          DamiaSequence nestSeq = new DamiaSequence( inSeqName );
          try {
            nestSeq.sequenceMerge(inSeq);
          } catch (NullPointerException npe) {
            throw new DamiaInternalError(npe);
          }
          groupTuple.addSequence(nestSeq);
        }
      }
    }

    // Groups are emitted in HashMap iteration order, not in input order.
    this.groupKeys = this.groups.keySet(  );
    this.groupKeysIt = this.groupKeys.iterator(  );
  }

	/**
	 * The overridden next() operator that actually does all of the heavy lifting for the class. 
	 * This method does the real work of keeping track of the state of the opened source and group
	 * by the tuples returned.
	 */
  public DamiaTuple next (   ) throws DamiaException
  {
    // Only on the first call after open and only when the input produced no tuples: returns one
    // tuple with every group and nest sequence empty. The following call finds the key iterator
    // empty and returns EOS.
    if(this.justOpened && this.groups.isEmpty( ) &&  this.emptyOnEmpty)
    {
      DamiaTuple result = new DamiaTuple( );
      String inSeqName = null;
      for(int i=0; i< this.groupSeqs.length; i++)
      {
        inSeqName = this.groupSeqs[i]; 
        result.addSequence( new DamiaSequence( inSeqName ) );
      }

      for(int i=0; i<this.nestSeqs.length; i++)
      {
        inSeqName = this.nestSeqs[i]; 
        result.addSequence( new DamiaSequence( inSeqName ) );
      }

      justOpened = false;
      return result;
    }

    DamiaTuple result = null;
    String nextGroupKey = null;
    if ( this.groupKeysIt.hasNext() )
      {
        nextGroupKey = this.groupKeysIt.next();
        result = this.groups.get( nextGroupKey );
      }
    else
      result = DamiaConstants.DAMIA_EOS;
    // Cleared on every call, so the empty group can be returned at most once per open.
    justOpened = false;
    return result;
  }

	/**
	 * <P> Method to deallocate the resources of the operator.
	 */
  public void close (  )
  {
    this.inop.close();
    if (this.groups != null) this.groups.clear();
    if (this.groupKeys != null) this.groupKeys.clear();
  }

  public void destroy (  )
  {
    if (this.inop != null)
    {
      this.inop.destroy();
    }
  }

	/**
	 * Constructor for the Group operator. This is nearly empty, since most initializations are done in <code>open</code>.
	 */
	public Group() {
	}
}
