package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

/**
 * Passes on only those input tuples whose invar sequence has a true effective boolean value. The
 * others are dropped.
 */
public class Filter extends BaseOperator
{

    /**
     * Return copyright
     * @return static final String copyright statement
     */
  static final String copyright()
    {
      return "\n\nLicensed Materials - Property of Northwind Group\n" +
        "Package: com.ibm.damia\n" +
        "(C) Copyright Northwind Group 2007,2008. All Rights Reserved.\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Northwind Group.\n\n";
    }

    /**
     * Serial Version UUID
     */
  private static final long serialVersionUID = -6478034927252146948L;

  // The operator from which the input tuples come
  private BaseOperator inop;
  // The input sequence holding the filter condition
  private String invar;
  // The tuple coming in from the inop
  private transient DamiaTuple intup;


    /** 
     * @param inop the source operator
     */
  public void setInop ( BaseOperator inop )
  {
    this.inop = inop;
  }

    /** 
     *  @param var name of the condition sequence variable
     */
  public void setInvar ( String var )
  {
    this.invar = var;
  }

    /** 
     *  @return the effective boolean value of the condition sequence
     */
  private boolean testCond (  ) throws DamiaException
  {
    DamiaSequence seq = this.intup.getSequence( this.invar );
    // A missing condition sequence is an error, not a false condition.
    if ( seq == null )
      throw new DamiaException( "CDHEN0080E.noinpseq" );

    // The boolean is carried as the value of the first item of the result.
    DamiaSequence res = seq.effectiveBooleanValue( );
    DamiaItem i = res.getItem( 0 );
    DamiaBoolean boolVal = ( DamiaBoolean ) i.getItemValue( );
    return boolVal.toBoolean( );
  }

    /**
     * @see BaseOperator#close()
     */
  public void close ( )
  {
    this.inop.close();
  }

  public void destroy ()
  {
    if (this.inop != null)
    {
      this.inop.destroy();
    }
  }

    /**
     * @see BaseOperator#next()
     */
  public DamiaTuple next (   ) throws DamiaException
  {
    // Keeps pulling until a tuple passes or the input ends, so one call may consume many input
    // tuples.
    while (true)
      {
        this.intup = this.inop.next();
        if ( this.intup == DamiaConstants.DAMIA_EOS )
          return DamiaConstants.DAMIA_EOS;

        if ( testCond(  ) )
          return this.intup;
      }
  }

    /**
     * @see BaseOperator#open()
     */
  public void open (  ) throws DamiaException
  {
    if ( this.inop == null )
      throw new DamiaException( "CDHEN0060E.noinpop" );

    this.inop.bindIn(this.bindxprs);
    this.inop.open();
  }

}
