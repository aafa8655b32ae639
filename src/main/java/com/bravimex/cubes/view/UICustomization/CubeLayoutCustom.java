/*
 * Draws a cube background for a cube layout by tinting a vector drawable with the cube colour,
 * with every constructor handing its arguments straight to CubeLayout. initBackground builds its
 * ImageView once, then on each call re-tints a new drawable copy and swaps it in. The vector used
 * depends on whether the device supports cube V3.
 */
package com.bravimex.cubes.view.UICustomization;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.cubes.R;
import com.bravimex.cubes.utils.Utils;
import com.bravimex.cubes.view.UINotification.CubeLayout;

public class CubeLayoutCustom extends CubeLayout {
    /**
     * Each constructor only forwards its arguments; face, text, icon and colour setup all happen
     * in CubeLayout.
     */
    public CubeLayoutCustom(Context context, int cubeColor, int textColor, int shadowColor, Object leftFace, Object rightFace) {
        super(context, cubeColor, textColor, shadowColor, leftFace, rightFace);
    }

    public CubeLayoutCustom(Context context, int color, String textLeft, String textRight) {
        super(context, color, textLeft, textRight);
    }

    public CubeLayoutCustom(Context context, int color, Drawable iconLeft, Drawable iconRight) {
        super(context, color, iconLeft, iconRight);
    }

    public CubeLayoutCustom(Context context, int color, String textLeft, Drawable iconRight) {
        super(context, color, textLeft, iconRight);
    }

    public CubeLayoutCustom(Context context, int color, Drawable iconLeft, String textRight) {
        super(context, color, iconLeft, textRight);
    }

    public CubeLayoutCustom(Context context) {
        super(context);
    }

    public CubeLayoutCustom(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CubeLayoutCustom(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public CubeLayoutCustom(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Creates the cube image view only on the first call, so later calls reuse it and only swap
     * its drawable.
     */
    protected void initBackground() {
        if (this.mImageViewCube == null) {
            this.mImageViewCube = new ImageView(getContext());
            this.mImageViewCube.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // Appended after any children already present, so in the default drawing order it is
            // drawn above them.
            addView(this.mImageViewCube);
        }
        // mutate() gives this view its own drawable state, so the tint below does not change other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(getContext(), getVectorForCube()).mutate();
        // MULTIPLY scales each pixel by the tint, so white areas take the cube colour exactly and
        // darker shading stays darker.
        drawable.setTintMode(PorterDuff.Mode.MULTIPLY);
        drawable.setTint(this.mCubeColor);
        this.mImageViewCube.setImageDrawable(drawable);
    }

    /**
     * Being static, this hides rather than overrides a same-named method in CubeLayout. The
     * unqualified call in initBackground resolves here, but a caller naming
     * CubeLayout.getVectorForCube() gets the base version.
     */
    public static int getVectorForCube() {
        return Utils.isDeviceSupportCubeV3() ? R.drawable.vector_cube_customization : R.drawable.vector_cube_2_custom;
    }
}
