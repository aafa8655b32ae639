/*
 * Carries a count, a multi-line flag and a list of ids. The fields are package-private, and the
 * setters return nothing, so they cannot be chained.
 */
package com.telmera.foliolibrary.model;

import java.util.List;

public class NotifyData {

    int count;
    boolean ismultilines;
    List<Integer> ids;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean ismultilines() {
        return ismultilines;
    }

    public void setIsmultilines(boolean ismultilines) {
        this.ismultilines = ismultilines;
    }

    public List<Integer> getIds() {
        return ids;
    }

    /**
     * Stores the given list itself, so any later change the caller makes to it shows through
     * getIds.
     */
    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
