package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Nested-loop join. For each outer tuple, the inner operator is rebound from that tuple, reopened
 * and drained, and each inner tuple is appended to a copy of the outer one. joinType selects
 * inner, left outer or right outer behaviour.
 */
public class Fuse extends BaseOperator
{

	/**
	 * Returns the copyright notice embedded in the class.
	 */
  static final String copyright()
    {
      return "\n\nLicensed Materials - Property of Northwind Group\n"
          + "Package: com.ibm.damia\n"
          + "(C) Copyright Northwind Group 2007,2008. All Rights Reserved.\n"
          + "US Government Users Restricted Rights - Use, duplication or\n"
          + "disclosure restricted by GSA ADP Schedule Contract with Northwind Group.\n\n";
    }

  private static final long serialVersionUID = -4371715617075323259L;

  // The input operators for this fuse

  // The left side input operator
  private BaseOperator outerInOp = null;
  // The right side input operator
  private BaseOperator innerInOp = null;
  // The current tuple from the left side.
  private transient DamiaTuple currentOuter = null;

  // Map containing bind variables and the sequences on the left side to bind
  // them to
  private HashMap<String, String> bindvars = null;
  // HashMap that combines the bindvars from above with the bindxprs from
  // BaseOperator
  private transient HashMap<String, DamiaSequence> ibindxprs = null;

	/**
	 * Flag denoting whether inner was successfully opened.
	 */
  private transient boolean innerOpened = false;

  /**
   * Set once the current outer tuple has produced a result. A left outer join emits the padded
   * tuple only if this is still false at inner EOS.
   */
  private transient boolean currentOuterMatched = false;

  /**
   * Tells an empty outer input apart from an exhausted one, for the right outer join.
   */
  private transient boolean sawAtLeastOneOuter = false;

  private Set<String> outputSequenceVarsForInner = null;

  private Set<String> outputSequenceVarsForOuter = null;

  /**
   * Appended to an unmatched outer tuple in a left outer join. Built in open() from
   * outputSequenceVarsForInner.
   */
  private transient DamiaTuple innerTuple = null;

  /**
   * Used as the outer tuple when a right outer join's outer input is empty. Built in open() from
   * outputSequenceVarsForOuter.
   */
  private transient DamiaTuple outerTuple = null;

  // 0 = inner join, 1 = left outer join, 2 = right outer join
  private int joinType = DamiaConstants.INNER_JOIN;

  /**
   * Sets the names of sequences that should be used to make the "null" tuple
   * for the inner branch of a left outerjoin to an empty result set
   */
  public void setOutputSequenceVarsForInner ( Set<String> seqNames )
  {
    outputSequenceVarsForInner = seqNames;
  }

  /**
   * Sets the names of sequences that should be used to make the "null" tuple
   * for the outer branch of a right outerjoin to an empty result set
   */
  public void setOutputSequenceVarsForOuter ( Set<String> seqNames )
  {
    outputSequenceVarsForOuter = seqNames;
  }

  public void setJoinType ( int joinType )
  {
    this.joinType = joinType;
  }

  /**
   * Method to set the left and the right input operators.
   * 
   * @param outerInOp
   *          The left side input operator.
   * @param innerInOp
   *          The right side input operator.
   */
  public void setInOps ( BaseOperator outerInOp, BaseOperator innerInOp )
  {
    this.outerInOp = outerInOp;
    this.innerInOp = innerInOp;
  }

  /**
   * Passes in the map which has all of the bindvaribale and their corresponding
   * sequence names.
   * 
   * @param bindvars
   *          Map containing bind variable to sequence name pairs.
   */
  public void setBindVars ( HashMap<String, String> bindvars )
  {
    this.bindvars = bindvars;
  }

  /**
   * Method to set the bind variables for the current row of data on the left
   * side.
   * 
   * @throws DamiaException
   */
  private void extractBindXprs ( ) throws DamiaException
  {
    // this if statement will be true if a bindvars map is used
    if ( bindvars != null )
    {
      // Rebuilt for every outer tuple, so inner bindings never carry over between outer rows.
      // Values from the outer tuple override same-named entries from bindxprs.
      ibindxprs = new HashMap<String, DamiaSequence>();
      if ( bindxprs != null )
        ibindxprs.putAll(bindxprs);

      Iterator<Map.Entry<String, String>> itr = bindvars.entrySet().iterator();
      // retrieves the pairs of bind variables and sequences from the hashmap
      while ( itr.hasNext() )
      {
        Map.Entry<String, String> bindEntry = itr.next();
        String varName = bindEntry.getKey();
        String seqName = bindEntry.getValue();

        // Every mapped sequence must exist on the outer tuple. A missing one aborts the join
        // rather than leaving the variable unbound.
        if ( !currentOuter.hasSequence(seqName) )
        {
          // The input sequence does not exist.
          throw new DamiaException( "CDHEN0080E.noinpseq" );
        }

        DamiaSequence seq = currentOuter.getSequence(seqName);
        ibindxprs.put(varName, seq);
      }
    } else if ( bindxprs != null )
    {
      // else we just copy the bindxprs map into the ibindxprs map
      ibindxprs = new HashMap<String, DamiaSequence>();
      ibindxprs.putAll(bindxprs);
    }
    // if neither one is true, we just return without making a sequence binding
    // map
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.damia.runtime.operators.BaseOperator#open()
   */
  public void open ( ) throws DamiaException
  {
    if ( outerInOp == null )
      throw new DamiaException( "CDHEN0060E.noinpop" );

    // Bind and open the outer loop operator.
    outerInOp.bindIn(bindxprs);
    // The outer side is opened and its first tuple is read right here. next() therefore always
    // starts with currentOuter set, possibly to EOS.
    outerInOp.open();

    // Get the first outer loop tuple.
    currentOuter = outerInOp.next();
    // left outer join
    if ( joinType == DamiaConstants.LEFT_OUTER_JOIN )
    {
      innerTuple = new DamiaTuple(outputSequenceVarsForInner);
    }
    // right outer join
    if ( joinType == DamiaConstants.RIGHT_OUTER_JOIN )
    {
      outerTuple = new DamiaTuple(outputSequenceVarsForOuter);
    }

    // Reset so a reopened operator treats its outer input as fresh.
    sawAtLeastOneOuter = false;
    currentOuterMatched = false;

    // Not open the right loop operator yet because they need to bind, then
    // open/close
    // based on the input from the left side.
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.damia.runtime.operators.BaseOperator#next()
   */
  public DamiaTuple next ( ) throws DamiaException
  {
    // Will be set to true after a fuse was performed.
    boolean fuse = false;
    // Used to hold the next tuple from the right side.
    DamiaTuple nextInner = DamiaConstants.DAMIA_EOS;
    // Tuple to return from this operator
    DamiaTuple result = DamiaConstants.DAMIA_EOS;
    // Loop until a fuse was performed, or both branches return EOS.
    while ( !fuse )
    {
      // The left side returned EOS
      if ( currentOuter == DamiaConstants.DAMIA_EOS )
      {
        // right outer join with an empty left side
        if ( !sawAtLeastOneOuter && joinType == DamiaConstants.RIGHT_OUTER_JOIN )
        {
          // Used once for an empty outer input. sawAtLeastOneOuter becomes true below, so the next
          // outer EOS ends the join.
          currentOuter = outerTuple.clone();
        }
        else
        {
          // Close the right side. It will be reopened and rebound the next
          // time a new left side tuple has been read in.
          innerInOp.close();

          // If the left side and the right side have returned EOS, then end.
          return DamiaConstants.DAMIA_EOS;
        }
      }
      sawAtLeastOneOuter = true;

      // If the right operator is not open, then open it.
      if ( !innerOpened )
      {
        // Bindings come from the current outer tuple just before the inner side opens, so each
        // outer row gets its own inner run.
        extractBindXprs();
        if ( innerInOp == null )
          throw new DamiaException( "CDHEN0060E.noinpop" );

        innerInOp.bindIn(ibindxprs);
        innerInOp.open();

        innerOpened = true;
      }

      // call the right side.
      nextInner = innerInOp.next();

      // EOS on the right side of the fuse
      if ( nextInner == DamiaConstants.DAMIA_EOS )
      {
        // No inner-side result for the current outer-side object (left outer join).
        if ( !currentOuterMatched && joinType == DamiaConstants.LEFT_OUTER_JOIN )
        {
          // Left outer join with no inner match. The outer tuple is emitted once, padded with
          // innerTuple, and the next outer tuple is fetched before returning.
          result = currentOuter.clone( );
          result.addAll( innerTuple );

          currentOuter = outerInOp.next( );

          // Close the right side. It will be reopened and rebound the next
          // time a new left side tuple has been read in.
          innerInOp.close( );
          innerOpened = false;

          return result;
        }
        
        // Get the next left side tuple.
        currentOuter = outerInOp.next( ); 

        // Close the right side. It will be reopened and rebound the next 
        // time a new left side tuple has been read in. 
        innerInOp.close( ); 
        innerOpened = false;
        // Cleared for the next outer tuple.
        currentOuterMatched = false;

        continue;
      }

      // no eos,
      else
      {
        // The fuse was performed. Prepare results for next(Tuple) to return
        // later.
        fuse = true;
      }

    }

    if ( fuse )
    {
      // Build the tuple that should be returned.
      result = currentOuter.clone();
      // Outer sequences come first, then the inner ones. The outer tuple is cloned because it is
      // reused for every inner match.
      result.addAll(nextInner);
      // left outer join
      if ( joinType == DamiaConstants.LEFT_OUTER_JOIN )
      {
        currentOuterMatched = true;
      }
    }
    return result;

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.damia.runtime.operators.BaseOperator#close()
   */
  public void close ( )
  {
    innerInOp.close();
    // Cleared so that after a reopen, the inner side is rebound for the first outer tuple.
    innerOpened = false;
    outerInOp.close();
    // Both filler tuples are rebuilt by open().
    innerTuple = null;
    outerTuple = null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.damia.runtime.operators.BaseOperator#destroy()
   */
  public void destroy ( )
  {
    if ( innerInOp != null )
    {
      innerInOp.destroy();
    }
    if ( outerInOp != null )
    {
      outerInOp.destroy();
    }

  }

	/**
	 * Constructor for the Fuse operator. This is nearly empty, since most initializations are done in <code>open</code>.
	 */
	public Fuse() {
	}
}
