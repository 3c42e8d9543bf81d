package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.DomSortItem;
import com.ibm.damia.util.MultiItemComparator;
import com.ibm.damia.util.SortItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A <code>BaseOperator</code> that implements sorting on a 
 * <code>DamiaSequence</code> in the input <code>DamiaTuple</code>. 
 * The sequence to be sorted is specified using the <code>invar</code> 
 * parameter. Sort keys are specified as XPath expressions, using the 
 * <code>xpath</code> parameter. The order
 * of sorting - ascending or descending - is specified by the
 * <code>direction</code> parameter for each sort key.
 */

public class Sort extends BaseOperator {

    private static final long serialVersionUID = -2188208814226389609L;

    /**
     * Returns a copyright statement for this module.
     * 
     * @return - A copyright statement
     * 
     */
    static final String copyright() {
        return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
    /**
     * Stores the source operator that provides the input data to be sorted.
     */
    private BaseOperator inop = null;
    /**
     * Stores the name of the input <code>DamiaSequence</code> to sort.
     */
    private String invar = null;
    /**
     * Stores the list of sort key Xpath expressions.
     */
    private List<String> xpath = null;
    /**
     * Stores the name of the sorted output <code>DamiaSequence</code>.
     */
    private String outvar = null;
    /**
     * Stores the list of sort key orders.
     */
    private List<String> sort_direction = null;
    /**
     * Empty array used as the type template for <code>toArray</code>.
     */
    private static final String[] STRINGARRAY = new String[0];
    
    /**
     * Sets the source operator of this Sort operator
     * 
     * @param inop
     *            The <code>BaseOperator</code> that acts as the source
     *            of data for this Sort operator
     */
    public void setInop(BaseOperator inop) {
        this.inop = inop;
    }

    /**
     * Sets the name of the <code>DamiaSequence</code> to be sorted
     * 
     * @param inVarName
     *            The <code>DamiaSequence</code> to be sorted
     */
    public void setInvar(String inVarName) {
        this.invar = inVarName;
    }
    /**
     * Sets the name of the <code>DamiaSequence</code> to be output
     * 
     * @param outVarName
     *            The <code>DamiaSequence</code> to be output
     */
    public void setOutvar(String outVarName) {
        this.outvar = outVarName;
    }
    
    /**
     * Sets the Xpath expression that identifies the sort key and the order of sorting
     * 
     * @param sortExpr The list of sort keys Xpath expression
     * 
     * @param direction The corresponding ordering (ascending/descending)
     */
    public void setXpath(final List<String> sortExpr, final List<String> direction) {
        this.xpath = sortExpr;
        this.sort_direction = direction;
    }
    
    /**
     * Performs initialization required by this operator. 
     * Binds the correlated parameters on the source operator and then
     * invokes {@link BaseOperator#open()} on it. 
     * 
     * @throws DamiaException
     *             if the source operator, the input
     *             <code>DamiaSequence</code> or the output
     *             <code>DamiaSequence</code> are not specified 
     * @see BaseOperator#open()
     * @see BaseOperator#close()
     */
    public void open() throws DamiaException {
        if (inop == null) {

            throw new DamiaException(
                    "CDHEN0060E.noinpop");
        }
        if (invar == null) {
            throw new DamiaException(
                    "CDHEN0080E.noinpseq");
        }
        if (outvar == null) {
            throw new DamiaException(
                    "CDHEN0120E.nooutseq");
        }
        inop.bindIn(bindxprs); 
        inop.open();
    }
    
    /**
     * Returns the next <code>DamiaTuple</code> after sorting, from this operator. If
     * there are no more <code>DamiaTuple</code>s from this operator, the
     * invocations will return <code>DamiaConstants.DAMIA_EOS</code> consistently.
     * 
     * @return the next <code>DamiaTuple</code> after sorting from 
     *         this operator or <code>DamiaConstants.DAMIA_EOS</code> if there are no
     *         more tuples.
     * 
     * @throws DamiaException
     *             If an error is encountered during the processing of the
     *             function.
     * @see DamiaTuple
     */
    public DamiaTuple next() throws DamiaException {
        DamiaTuple intup = null;
        // Sorting happens within one tuple's sequence, not across tuples. Each input tuple yields
        // exactly one output tuple.
        if ((intup = inop.next()) != DamiaConstants.DAMIA_EOS) {
        	DamiaSequence inseq = intup.getSequence(invar);
            // A tuple without the invar sequence is an error here, whereas Iterate silently skips
            // such tuples.
            if (inseq == null) {

                throw new DamiaException(
                        "CDHEN0150E.nosequencename", new String[] { invar });
            }
            // An empty sequence returns early without evaluating any sort keys. This path uses
            // addSequence with an empty outvar sequence, while the sorted path below uses
            // replaceSequence.
            if (!inseq.hasItems()) {
            	intup.addSequence(new DamiaSequence(outvar));
            	return intup;
            }

            // We need to use a List in order to be able to sort.
            ArrayList<DomSortItem> copy = new ArrayList<DomSortItem>();
                
            for (DamiaItem item : inseq) {
                // Each DomSortItem is built with all the xpath keys in the execution context.
                // setXpath must therefore be called before the first non-empty tuple arrives.
                copy.add(new DomSortItem(exeContext, xpath.toArray(STRINGARRAY), item));
            }

            // Create a new comparator for these order specs.
            MultiItemComparator comp = new MultiItemComparator(sort_direction.toArray(STRINGARRAY));

            // Sort the copied items using the MultiItemComparator.
            try 
            {
                // Collections.sort is stable, so items with equal keys keep their order from the
                // input sequence.
                Collections.sort(copy, comp);
            }
            catch(SortItem.InvalidSortValueException e) 
            {
            	// The message and cause of the key error are carried into the DamiaException.
            	throw new DamiaException("CDHEN5020E.sort.fail", e.getMessage(), e.getCause());
            }

            // Put the sorted items into a new Sequence.
            DamiaSequence outseq = new DamiaSequence(outvar);
            for(DomSortItem n : copy) 
                outseq.addItem(n.getItem());
        
            // The input tuple is changed in place and returned, not cloned.
            intup.replaceSequence(outseq);
        }
        else
            intup = DamiaConstants.DAMIA_EOS;
        return intup;
    }
    
    /**
     * Performs resource release as required by this operator. 
     * 
     * @see BaseOperator#close()
     */
    public void close() {
        // Sort holds no per-run state, so close only passes the call on to the source.
        if (inop != null) {
            inop.close();
        }
    }

    public void destroy()
    {
    	if (inop != null)
    		inop.destroy();
    }

    public Sort() {
        super();
    }
}
