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

import org.w3c.dom.Node;

public class Sort extends BaseOperator {
    private static final long serialVersionUID = -2188208814226389609L;
    static final String copyright()
    {
        return
            "\n\nLicensed Materials - Property of Contoso\n" + "Package: com.ibm.damia\n"
            + "(C) Copyright Contoso Ltd. 2007,2008. All Rights Reserved.\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";
    }

    private BaseOperator inop = null;
    private String invar = null;
    private String outvar = null;
    private List<String> xpath = null;
    private List<String> sort_direction = null;

    private final static String[] STRINGARRAY = new String[0];

    public Sort() {
        super();
    }

    public void setInop(BaseOperator inop) {
        this.inop = inop;
    }

    public void setInvar(String name)
    {
        this.invar = name;
    }

    public void setOutvar(String name)
    {
    	this.outvar = name;
    }

    public void setXpath(List<String> sort_expr,List<String> direction) {
        this.xpath = sort_expr;
        this.sort_direction = direction;
    }

    public void open() throws DamiaException {
        if (this.inop == null) {
            throw new DamiaException("CDHEN0060E.noinpop");
        }
        
        if (this.invar == null)
        {
			throw new DamiaException("CDHEN0080E.noinpseq");
        }

        if (this.outvar == null)
        {
			throw new DamiaException("CDHEN0120E.nooutseq");
        }

        this.inop.bindIn(this.bindxprs);
        this.inop.open();
    }

    public DamiaTuple next()
        throws DamiaException
    {
        DamiaTuple intup = null;

        if ((intup = this.inop.next()) != DamiaConstants.DAMIA_EOS) {
        	DamiaSequence inseq = intup.getSequence(this.invar);
        	
        	if (inseq == null)
        	{
				throw new DamiaException("CDHEN0150E.nosequencename",
		                new String[] { this.invar });
        	}
        	
        	if (!inseq.hasItems())
        	{
        		intup.addSequence(new DamiaSequence(this.outvar));
        		return intup;
        	}
        	
        	ArrayList<DomSortItem> copy = new ArrayList<DomSortItem>();
        	
        	for (DamiaItem item : inseq)
        	{
                copy.add(new DomSortItem(this.exeContext,
                		this.xpath.toArray(STRINGARRAY),
                		(Node)item.getItemValue()));        		
        	}
        	
        	MultiItemComparator comp = new MultiItemComparator(sort_direction.toArray(STRINGARRAY));
            try {
                Collections.sort(copy, comp);
            } catch (SortItem.InvalidSortValueException e) {
                throw new DamiaException("CDHEN5020E.sort.fail",
                                         e.getMessage(), e.getCause());
            }
        	
            DamiaSequence outseq = new DamiaSequence(this.outvar);
            
            for (DomSortItem n : copy)
            {
				outseq.addItem(new DamiaItem(n.getNode()));            	
            }
            
            intup.replaceSequence(outseq);
        } 
        else
        {
            intup = DamiaConstants.DAMIA_EOS;
        }
        return intup;
    }

    public void close() {
        if (this.inop != null) {
            this.inop.close();
        }
    }

}
