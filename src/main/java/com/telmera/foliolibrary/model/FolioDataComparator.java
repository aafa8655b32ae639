/*
 * Orders FolioItem objects by posId, smallest first.
 */
package com.telmera.foliolibrary.model;

import java.util.Comparator;

public class FolioDataComparator implements Comparator<Object> {
    @Override
    public int compare(Object fi, Object se) {
        // If either argument is null, the pair counts as equal. A non-null argument that is not a
        // FolioItem makes the cast throw ClassCastException.
        if (fi != null && se != null) {
            FolioItem first = (FolioItem) fi;
            FolioItem second = (FolioItem) se;
            // For example, posIds 5 and 2 give 1, so the item with 2 sorts first.
            if (first.getPosId() > second.getPosId()) {
                return 1;
            } else {
                if (first.getPosId() < second.getPosId()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }
}
