/*
 * Pairs an icon with a text for an item's lower part. Both fields are public and can also be
 * reached through setters that return this for chaining.
 */
package com.telmera.foliolibrary.model;

import android.arch.persistence.room.Ignore;
import android.graphics.drawable.Drawable;

public class BottomData {

    public Drawable bottomIcon;
    public String bottomText;

    public BottomData() {
    }

    @Ignore
    public BottomData(Drawable bottomIcon, String bottomText) {
        this.bottomIcon = bottomIcon;
        this.bottomText = bottomText;
    }

    public Drawable getBottomIcon() {
        return bottomIcon;
    }

    public BottomData setBottomIcon(Drawable bottomIcon) {
        this.bottomIcon = bottomIcon;
        return this;
    }

    public String getBottomText() {
        return bottomText;
    }

    public BottomData setBottomText(String bottomText) {
        this.bottomText = bottomText;
        return this;
    }
}
