/*
 * Orders FolioItem objects by posId, largest first, which is the reverse of FolioDataComparator.
 */
package com.telmera.foliolibrary.model;

import java.util.Comparator;

public class FolioDataCoparatorInverted implements Comparator<Object> {
    @Override
    public int compare(Object fi, Object se) {
        // instanceof is false for null, so a null or non-FolioItem argument compares as equal
        // instead of throwing.
        if (fi instanceof FolioItem && se instanceof FolioItem) {
            FolioItem first = (FolioItem) fi;
            FolioItem second = (FolioItem) se;
            // For example, posIds 2 and 5 give 1, so the item with 5 sorts first.
            if (first.getPosId() < second.getPosId()) {
                return 1;
            } else {
                if (first.getPosId() > second.getPosId()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }
}
