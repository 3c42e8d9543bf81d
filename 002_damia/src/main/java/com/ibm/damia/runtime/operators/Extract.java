package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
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

public class Extract extends BaseOperator {

    /**
     * Return copyright
     * @return static final String copyright statement
     */
    static final String copyright() {
        return "\n\nLicensed Materials - Property of Acme Holdings\nPackage: com.ibm.damia\n(C) Copyright Acme Holdings 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Holdings.\n\n";
    }


    /**
     * Serial Version UUID
     */
    private static final long serialVersionUID = -5872143243906854261L;

    /**
     * Input operator
     */
    private BaseOperator inop = null;

    /**
     * Name of input sequence variable
     */
    private String invar = null;

    /**
     * The XPath String to apply to the item(s) in the input sequence.
     */
    private String xpath = null;
    
    /**
     * The expanded xpath string (with possible variable substitutions)
     */
    private String xpathx = null;
 
    /**
     * Name of the output sequence.
     */
    private String outvar = null;
    
    /**
     * Jaxen XPath object, to be used for extracting from input sequence
     */
    private XPath xpathObj = null;
    
 
    /**
     * Set the input operator
     * @param inop input operator
     */
    public void setInop(BaseOperator inop) { 
        this.inop = inop; 
    }

    /**
     * Set the name of the input sequence variable
     *
     * @param var name of the input sequence variable
     */
    public void setInvar(String var) {
        this.invar = var;
    }

    /**
     * Set the xpath String to apply to the item(s) in the input sequence.
     *
     * @param xpath the XPath String to apply to the item(s)
     */
    public void setXpath(String xpath) {
        this.xpath = FunctionUtils.stripslashes(xpath);
        this.xpathx = FunctionUtils.stripslashes(xpath);
        searchVars(this.xpath);
    }

    /**
     * Set the name for the output sequence variable.
     * @param var name for the new output sequence variable name.
     */
    public void setOutvar(String var) {
        this.outvar = var;
    }

    @Override
    public void bindIn(Map<String, DamiaSequence> bindInParams) 
    throws DamiaException
    {
        if (bindInParams == null) {
            return;
        }
        
        bindxprs = new HashMap<String,DamiaSequence>();
        bindxprs.putAll(bindInParams);

        if (bvars == null) {
            return;
        }

        String[] sortedVars = FunctionUtils.krsort(bvars);
        this.xpathx = this.xpath;
        String bindValue;

        for (String bindVar : sortedVars)
        {
            DamiaSequence bindSeq = bindxprs.get(bindVar);
            if (bindSeq == null) {
                continue;
            }

            // must be a sequence of one simple item
            if (bindSeq.numItems() == 0) {
                bindValue = "EMPTY";
            } 
            else {
                DamiaItem bindItem = bindSeq.getItem(0);
                if (!bindItem.isSimpleItem()) {
                    throw new DamiaException("CDHEN1820E.xpath.complexbind", 
                                             new String[] {bindItem.getStringValue()});
                }
                bindValue = bindItem.getStringValue();
            }

            if (bindValue.contains("'")) {
                if (bindValue.contains("\"")) {
                    throw new DamiaException("CDHEN1810E.xpath.badquotes");
                }
                else {
                    bindValue = "\"" + bindValue + "\"";
                }
            } 
            else {
                bindValue = "'" + bindValue + "'";
            }

            this.xpathx = this.xpathx.replace(bindVar, bindValue);
        }
    }

     /**
     * Close the iterator on this operator and the upstream operator. 
     */
    public void close() {
        inop.close();
    }

    /**
     * Fetch the next tuple from the extract operator. 
     * @return a tuple with an additional sequence containing items that
     * satisfy the input XPath condition.
     */
    public DamiaTuple next() throws DamiaException {
        DamiaTuple intup = inop.next();
        if (intup != DamiaConstants.DAMIA_EOS)
        {
            DamiaSequence inseq = intup.getSequence(invar);
            if (inseq == null)
                throw new DamiaException("CDHEN0080E.noinpseq");

            // create a new output sequence
            DamiaSequence sequence = new DamiaSequence(this.outvar);

            Iterator<DamiaItem> it = inseq.getIterator();
            while (it.hasNext())
            {
               // get next damia Item, skipping atomic items
               DamiaItem item = it.next();
               if (item.isAtomic())
                      continue;
               Object itemValue = item.getItemValue();
                  
               try
               {
                   NodeList nodes = 
                       XPathUtils.runXPathJaxen(this.xpathObj, itemValue, this.xpathx);
                   int n = (nodes == null) ? 0 : nodes.getLength();
                   for (int i = 0; i < n; i++)
                   {
                       sequence.addItem(new DamiaItem(nodes.item(i)));
                   }
               } 
               catch (Exception e) {
                   throw new DamiaException("CDHEN1840E.xpath.failed", 
                                            new String[] {e.getMessage()});
               }
            }
            intup.addSequence(sequence);
            return intup;
        }
        return DamiaConstants.DAMIA_EOS;
    }

    /**
     * Open this operator ready for immediate use. 
     * Check if input xpath object is valid and create the XPath object
     * that will be used for extracting information from the input 
     * sequence.
     */
    public void open() throws DamiaException {
        // check there is an input operator
        if (inop == null)
        {
            throw new DamiaException("CDHEN0060E.noinpop");
        }

        if (xpath == null)
        {
            throw new DamiaException("CDHEN1830E.xpath.noinpxpath");
        }

        if (invar == null)
        {
            throw new DamiaException("CDHEN0080E.noinpseq");
        }

        if (outvar == null)
        {
            throw new DamiaException("CDHEN0120E.nooutseq");
        }

        inop.bindIn(bindxprs);
        inop.open();

        try {
            this.xpathObj = new DOMXPath(this.xpathx); 
            Map<String, String> map = this.exeContext.getNSMap();
            Iterator<Map.Entry<String, String>> it =
                map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                xpathObj.addNamespace(entry.getKey(), entry.getValue());
            }
        }
        catch (Exception e) {
            throw new DamiaException("CDHEN1840E.xpath.failed", 
                                      new String[] {e.getMessage()});
        }
    }
}
