package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaContainer;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.XPathUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.NodeList;

/**
 * Adds to each input tuple a sequence named outvar. It holds the nodes matched by the XPath over
 * the non-atomic items of the invar sequence.
 */
public class Extract extends BaseOperator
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
  private static final long serialVersionUID = -5872143243906854261L;

  // The operator from which the input tuples come
  private BaseOperator inop = null;
  // The input sequence over which to extract
  private String invar = null;
  // The xpath expression to use for the extraction
  private String xpath = null;
  // The xpath expression after bind param substitution
  private String xpathx = null;
  // The output variable to place the results in
  private String outvar = null;
  // The jaxen XPath object for executing the statement
  private XPath xpathObj = null;


    /**
     * Set the input operator
     * @param inop input operator
     */
  public void setInop ( BaseOperator inop )
  {
    this.inop = inop;
  }

    /**
     * Set the name of the input sequence variable
     *
     * @param var name of the input sequence variable
     */
  public void setInvar ( String var )
  {
    this.invar = var;
  }

    /**
     * Set the xpath String to apply to the item(s) in the input sequence.
     *
     * @param xpath the XPath String to apply to the item(s)
     */
  public void setXpath ( String xpath )
  {
    this.xpath = FunctionUtils.stripslashes(xpath);
    // xpathx starts as the unbound copy. bindIn later replaces variable names in it with quoted
    // values.
    this.xpathx = FunctionUtils.stripslashes(xpath);
    this.searchVars(this.xpath);
  }

    /**
     * Set the name for the output sequence variable.
     * @param var name for the new output sequence variable name.
     */
  public void setOutvar ( String var )
  {
    this.outvar = var;
  }


  /**
   * Must run before open(), where the XPath is compiled from xpathx. A null map leaves bindxprs
   * and the expression untouched.
   */
  public void bindIn(Map<String, DamiaSequence> bindInParams) throws DamiaException
  {

    // grab all the parameters and initialize the HashMap
    if(bindInParams == null) return;

    this.bindxprs = new HashMap<String,DamiaSequence>();
    this.bindxprs.putAll(bindInParams);

    // make sure we have some binding variables to worry about
    if(this.bvars == null) return;

    // retrieve the list of variables in reverse-key sort order
    String [ ] ksort = FunctionUtils.krsort(this.bvars);
    // set the xpath to the default xpath with which we start
    this.xpathx = this.xpath;

    // loop over the binding variables and the resolved sequences
    for(String var : ksort)
    {
      // retrieve the DamiaSequence from the bindxpr HashMap
      DamiaSequence seq = this.bindxprs.get(var);
      // A variable with no bound sequence stays in the expression as written.
      if(seq == null) continue;

      String tmp = null;
      // Only the first item's string value is used. An empty sequence becomes the literal EMPTY,
      // which is then quoted like any value.
      if(seq.numItems() == 0)
        tmp = "EMPTY";
      else
      {
        DamiaItem item = seq.getItem(0);
        tmp = item.getStringValue();
      }
     // XPath string literals cannot escape quotes, so the value is wrapped in the quote kind it
     // lacks: a'b becomes "a'b". A value holding both kinds cannot be written.
     if (tmp.contains("'"))
     {
       if (tmp.contains("\""))
         // contains both single and double quotes!
         throw new DamiaException("CDHEN1810E.xpath.badquotes");
       tmp = "\"" + tmp + "\"";
     }
     else
       tmp = "'" + tmp + "'";

      // Substitute the corresponding value for the value in the map
      this.xpathx = this.xpathx.replace(var, tmp);
    }
  }

     /**
     * Close the iterator on this operator and the upstream operator. 
     */
  public void close ( )
  {
    this.inop.close();
  }

  public void destroy( )
  {
    if (inop != null)
    {
      inop.destroy();
    }
  }

    /**
     * Fetch the next tuple from the extract operator. 
     * @return a tuple with an additional sequence containing items that
     * satisfy the input XPath condition.
     */
  public DamiaTuple next (   ) throws DamiaException
  {
    DamiaTuple intup = this.inop.next();
    if ( intup == DamiaConstants.DAMIA_EOS )
      return DamiaConstants.DAMIA_EOS;

    DamiaSequence inseq = intup.getSequence( this.invar );
    if ( inseq == null )
      throw new DamiaException( "CDHEN0080E.noinpseq" );

    DamiaSequence sequence = new DamiaSequence( this.outvar );

    Iterator<DamiaItem> it = inseq.getIterator();
    while ( it.hasNext() )
      {
        DamiaItem item = it.next();

        // Atomic items have no nodes to query and add nothing to the output.
        if (item.isAtomic())
          continue; // skip atomic values

        Object itemValue = item.getItemValue();

        try
        {
          NodeList nodes = null;
          // Containers run the XPath themselves. Other items go to jaxen with their raw value as
          // the context.
          if (item.isContainer())
          {
            nodes = ((DamiaContainer)item).runXPath(this.xpathObj, this.xpathx);
          } // end if DamiaContainer
          else
          {
            nodes = XPathUtils.runXPathJaxen(this.xpathObj, itemValue, this.xpathx);
          } // end else

          // A null result counts as no matches.
          int n = (nodes == null) ? 0 : nodes.getLength( );
          for ( int i = 0; i < n; i++)
            sequence.addItem (  new DamiaItem( nodes.item( i ) ) );
        } // end try
        catch ( Exception e )
          {
            // Any failure, including unchecked ones, is reported under the XPath failure key with
            // its original message.
            throw new DamiaException( "CDHEN1840E.xpath.failed",
                                        new String [ ] { e.getMessage( ) } );
          }
      }

    // The input tuple itself is returned, so all its existing sequences pass through with the new
    // one added.
    intup.addSequence(sequence);
    return intup;
  }

    /**
     * Open this operator ready for immediate use. 
     * Check if input xpath object is valid and create the XPath object
     * that will be used for extracting information from the input 
     * sequence.
     */
  public void open (  ) throws DamiaException
  {
    if ( this.inop == null )
      throw new DamiaException( "CDHEN0060E.noinpop" );
    if ( this.xpath == null )
      throw new DamiaException( "CDHEN1830E.xpath.noinpxpath" );
    if ( this.invar == null )
      throw new DamiaException( "CDHEN0080E.noinpseq" );
    if ( this.outvar == null )
      throw new DamiaException( "CDHEN0120E.nooutseq" );

    this.inop.bindIn(this.bindxprs);
    this.inop.open();

    try
      {
        // Compiled from the bound expression, so substitutions made by bindIn after open() have no
        // effect.
        this.xpathObj = new DOMXPath ( this.xpathx );

        // Every prefix in the execution context's namespace map is registered, so prefixed names
        // in the path resolve.
        Map<String, String> map = exeContext.getNSMap();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while ( it.hasNext() )
          {
            Map.Entry<String, String> entry = it.next();
            this.xpathObj.addNamespace ( entry.getKey(), entry.getValue() );
          }
      }
    catch ( Exception e )
      {
        throw new DamiaException( "CDHEN1840E.xpath.failed",
                                    new String [ ] { e.getMessage( ) } );
      }
  }

}
