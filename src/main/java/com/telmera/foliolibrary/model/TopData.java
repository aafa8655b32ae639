/*
 * Pairs an icon with a text for an item's upper part. It has the same shape as BottomData, with
 * public fields and chaining setters.
 */
package com.telmera.foliolibrary.model;

import android.arch.persistence.room.Ignore;
import android.graphics.drawable.Drawable;

public class TopData {
    public Drawable topDrawable;
    public String topText;

    public TopData() {

    }

    @Ignore
    public TopData(Drawable topDrawable, String topText) {
        this.topDrawable = topDrawable;
        this.topText = topText;
    }

    public Drawable getTopDrawable() {
        return topDrawable;
    }

    public TopData setTopDrawable(Drawable topDrawable) {
        this.topDrawable = topDrawable;
        return this;
    }

    public String getTopText() {
        return topText;
    }

    public TopData setTopText(String topText) {
        this.topText = topText;
        return this;
    }
}
