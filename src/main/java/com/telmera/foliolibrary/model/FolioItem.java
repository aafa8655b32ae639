/*
 * Describes one item: identity fields (id, name, packageName, type), an icon, installed and
 * enabled flags, a posId used as the sort key by the two comparators, an unread count, and
 * optional top and bottom display data. All fields are public. Each setter returns this so calls
 * can be chained, and clone gives a field-by-field copy that keeps the runtime class.
 */
package com.telmera.foliolibrary.model;

import android.graphics.drawable.Drawable;

public class FolioItem implements Cloneable {
    public int id;

    public String name;

    public String packageName;

    public String type;

    public Drawable icon;

    public boolean isInstalled;

    public TopData mTopData;
    public BottomData mBottomData;
    /**
     * Sort key read by FolioDataComparator and FolioDataCoparatorInverted. It defaults to 0, so
     * items whose posId was never set tie with each other.
     */
    public int posId;
    public int unread;
    public boolean isEnabled;

    public FolioItem() {

    }

    /**
     * Leaves icon, mTopData and mBottomData null, posId and unread at 0, and isEnabled false.
     */
    public FolioItem(int id, String name, String packageName, String type, boolean isInstalled) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.type = type;
        this.isInstalled = isInstalled;
    }

    public String getName() {
        return name;
    }

    public FolioItem setName(String name) {
        this.name = name;
        return this;
    }

    public int getPosId() {
        return posId;
    }

    public FolioItem setPosId(int posId) {
        this.posId = posId;
        return this;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public FolioItem setEnabled(boolean boolEnabled) {
        this.isEnabled = boolEnabled;
        return this;
    }

    public int getId() {
        return id;
    }

    public FolioItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public FolioItem setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getType() {
        return type;
    }

    public FolioItem setType(String type) {
        this.type = type;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public FolioItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public FolioItem setInstalled(boolean installed) {
        isInstalled = installed;
        return this;
    }

    public TopData getmTopData() {
        return mTopData;
    }

    public FolioItem setmTopData(TopData mTopData) {
        this.mTopData = mTopData;
        return this;
    }

    public BottomData getmBottomData() {
        return mBottomData;
    }

    public FolioItem setmBottomData(BottomData mBottomData) {
        this.mBottomData = mBottomData;
        return this;
    }

    public int getUnread() {
        return unread;
    }

    public FolioItem setUnread(int unread) {
        this.unread = unread;
        return this;
    }

    /**
     * Object.clone copies each field, so the copy shares icon, mTopData and mBottomData with the
     * original, and changes made inside those objects show in both.
     */
    @Override
    public FolioItem clone() {
        try {
            return (FolioItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here; the catch only
            // satisfies the checked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Produces text such as "Mail 3 pkg true false app " with a trailing space; null fields
        // print as "null".
        return getName() + " " + getPosId() + " " + getPackageName()
                + " " + isInstalled() + " " + isEnabled() + " " + getType() + " ";
    }
}
