/*
 * Orders AdConfig entries ascending by orderIndex, and equal indexes compare as 0. The raw
 * Comparator casts both arguments, so any other element type throws ClassCastException.
 */
package com.calvoria.ij.ads;

import java.util.Comparator;

public final class AdPlatformOrderComparator implements Comparator {
    final AdPlatformSelector selector;

    public AdPlatformOrderComparator(AdPlatformSelector selector){
        this.selector = selector;

    }

    private static int compareByOrderIndex(AdConfig l,AdConfig r){
        if(l.orderIndex>r.orderIndex){
            return 1;
        }
        if(l.orderIndex<r.orderIndex){
            return -1;
        }
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        AdConfig l = (AdConfig) o1;
        AdConfig r = (AdConfig) o2;

        return compareByOrderIndex(l,r);
    }
}
