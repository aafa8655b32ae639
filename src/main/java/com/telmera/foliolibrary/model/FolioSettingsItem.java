/*
 * Extends FolioItem with its own enable flag, which is separate from the inherited isEnabled;
 * setEnable never changes isEnabled.
 */
package com.telmera.foliolibrary.model;

public class FolioSettingsItem extends FolioItem {

    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public FolioSettingsItem setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public String toString() {
        // Prints only name, packageName, type and enable; posId and the inherited isEnabled are
        // left out.
        return this.getName() + " " + this.getPackageName() + " " + this.getType() + " " + this.isEnable();
    }
}
