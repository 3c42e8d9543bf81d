package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.DamiaTupleSortItem;
import com.ibm.damia.util.MultiItemComparator;
import com.ibm.damia.util.SortItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderBy extends BaseOperator {
    private static final long serialVersionUID = 1411405560368956018L;
    static final String copyright()
    {
        return
            "\n\nLicensed Materials - Property of Contoso\n" + "Package: com.ibm.damia\n"
            + "(C) Copyright Contoso Ltd. 2007,2008. All Rights Reserved.\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";
    }

    private BaseOperator inop = null;
    private List<String> seqNames = null;
    private List<String> sort_direction = null;

    private transient DamiaTuple[] tupleArray = null;
    private transient int currTuple = 0;

    private final static String[] STRINGARRAY = new String[0];

    public OrderBy() {
        super();
    }

    public void setInop(BaseOperator inop) {
        this.inop = inop;
    }


    public void setOrderByKeys(List<String> sort_expr,List<String> direction) {
        this.seqNames = sort_expr;
        this.sort_direction = direction;
    }

    public void open() throws DamiaException {
        if (this.inop == null) {
            throw new DamiaException("CDHEN0060E.noinpop");
        }

        this.inop.bindIn(this.bindxprs);
        this.inop.open();

        DamiaTuple intup = null;

        ArrayList<DamiaTupleSortItem> copy = new ArrayList<DamiaTupleSortItem>();
        while ((intup = this.inop.next()) != DamiaConstants.DAMIA_EOS) {
            copy.add(new DamiaTupleSortItem(seqNames,intup));
        }
        this.inop.close();

        MultiItemComparator comp = new MultiItemComparator(sort_direction.toArray(STRINGARRAY));
        try {
            Collections.sort(copy, comp);
        } catch (SortItem.InvalidSortValueException e) {
            throw new DamiaException("CDHEN5020E.sort.fail",
                                     e.getMessage(), e.getCause());
        }

        this.tupleArray = new DamiaTuple[copy.size()];

        for (int i=0; i < copy.size(); i++){
            DamiaTupleSortItem item = copy.get(i);
            this.tupleArray[i] = item.getDamiaTuple();
        }
        return;
    }

    public DamiaTuple next()
        throws DamiaException
    {
        DamiaTuple intup = null;

        if (this.currTuple < this.tupleArray.length) {
            intup = this.tupleArray[this.currTuple];
            this.currTuple++;
        } else {
            intup = DamiaConstants.DAMIA_EOS;
        }
        return intup;
    }

    public void close() {
        this.currTuple = 0;
        if (this.inop != null) {
            this.inop.close();
        }
        this.tupleArray = null;
    }
}
