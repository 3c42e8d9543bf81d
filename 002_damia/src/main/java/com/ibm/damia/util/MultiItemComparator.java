package com.ibm.damia.util;

import java.util.Comparator;

/**
 * Compare SortItem objects on several sort keys.
 * Each key is compared ascending or descending.
 * 
 */
public class MultiItemComparator implements Comparator<SortItem> {
    
    static final String copyright() {return "\n\nLicensed Materials - Property of Exemplar Inc.\n" +
                                            "Package: com.ibm.damia\n" +
                                            "(C) Copyright Exemplar Inc. 2007,2008. All Rights Reserved.\n" +
                                            "US Government Users Restricted Rights - Use, duplication or\n" +
                                            "disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.\n\n";}
    
    private MixedTypeComparator sComparator;
    private boolean[] ascending;
    
    public MultiItemComparator(String[] direction) {
        ascending = new boolean[direction.length];
        for(int i=0; i < direction.length; i++) {
            String s = direction[i];
            if("A".equals(s)) {
                ascending[i] = true;
            } else {
                ascending[i] = false;
            }
        }
        sComparator = new MixedTypeComparator();
    }
    
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof MultiItemComparator))
            return false;
        MultiItemComparator comp = (MultiItemComparator) obj;
        if(ascending.length != comp.ascending.length)
            return false;
        // only the number of sort keys is compared
        return true;
    }
    
    public int compare(SortItem o1, SortItem o2) {
        for(int i=0; i < ascending.length; i++) {
            int n = compareSingleKey(o1, o2, i);
            if(n != 0) {
                return n;
            }
        }
        return 0;
    }
    
    public int compareSingleKey(SortItem o1, SortItem o2, int i) {
        Object s1 = o1.getSortValue(i);
        Object s2 = o2.getSortValue(i);
        int n = sComparator.compare(s1, s2);
        if(ascending[i]) {
            return n;
        } else {
            return -n;
        }
    }
}
