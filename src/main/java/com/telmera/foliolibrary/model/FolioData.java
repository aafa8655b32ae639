/*
 * Holds an icon and a text for both a top part and a bottom part. The fields are private, and
 * nothing shown here reads them.
 */
package com.telmera.foliolibrary.model;

import android.graphics.drawable.Drawable;

public class FolioData {

    private Drawable bottomDrawable;
    private String bottomText;
    private Drawable topDrawable;
    private String topText;


    /**
     * Leaves all four fields null.
     */
    public FolioData() {

    }

    public FolioData(Drawable bottomDrawable, String bottomText, Drawable topDrawable, String topText) {
        this.bottomDrawable = bottomDrawable;
        this.bottomText = bottomText;
        this.topDrawable = topDrawable;
        this.topText = topText;
    }

}
