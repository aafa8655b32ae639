/*
 * Builds the cubes of the customization panel from the settings items held by
 * FolioConfigurationHelper, on top of the shared CubeModel behaviour. Attaching builds cubes only
 * when items exist, and each cube is colored from the active theme. A click slides the cube layout
 * and the custom settings view down and back while the open-folio animation plays, and the hidden
 * flag makes clicks during that time do nothing. Tracking is armed by onStartTracking(0), logs one
 * action per accepted click, and logs one customization event on detach.
 */
package com.bravimex.cubes.model;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bravimex.cubes.R;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.view.UICustomization.CubeLayoutCustom;
import com.bravimex.cubes.view.UICustomization.GeneralSettingsCubesView;
import com.bravimex.cubes.view.UINotification.CubeLayout;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioSettingsItem;
import com.telmera.foliolibrary.model.FolioTheme;

import java.util.ArrayList;

public class CustomizationCubeModel extends CubeModel {
    private Context mContext;
    private boolean mCubeIsHidden = false;
    private GeneralSettingsCubesView generalSettingsView;
    private boolean isTracking = false;

    public CustomizationCubeModel(Context context, GeneralSettingsCubesView view) {
        super(context, view);
        this.mContext = context;
        this.generalSettingsView = view;
        mOffsetMask = 12;
    }

    @Override
    public ArrayList<Object> getItems() {
        // Returns the helper's list, which may be null or empty.
        return FolioConfigurationHelper.getmInstance().getmFolioSettingsItems();
    }

    @Override
    public void onAttachedToWindow() {
        ArrayList<Object> items = getItems();
        // With no settings items, no cubes are built.
        if (null == items || items.isEmpty()) {
            return;
        }
        buildCubes();
    }

    public void onClick() {
        // Clicks made while the slide animation runs are ignored, because mCubeIsHidden is true
        // from its start until its end.
        if (!isCubesHidden()) {
            anim(generalSettingsView.getCubesLayout());
            anim(generalSettingsView.getCubeCustomSettings());
            onTrackCustomizationEvent();
        }
    }

    /**
     * Hides the given view, then brings it back after a delay.
     */
    private void anim(View view) {
        // Animation hidden layout cubes
        AnimatorSet anim = new AnimatorSet();
        // Both the start y and the target (layout height plus 150) are captured now, so the return
        // animation goes back to the position the view had at click time.
        ObjectAnimator aHidden = ObjectAnimator.ofFloat(view, "y", new float[]{view.getY(), (mLayoutCubes.getLayoutParams().height + 150)});
        aHidden.setDuration(mDuration * 3);
        anim.play(aHidden);
        // Animation get back layout cubes
        ObjectAnimator aGetBack = ObjectAnimator.ofFloat(view, "y", new float[]{(mLayoutCubes.getLayoutParams().height + 150), view.getY()});
        aGetBack.setDuration(mDuration * 3);
        // The view stays away for 3000 ms, so one full cycle lasts 6 times mDuration plus 3000 ms.
        aGetBack.setStartDelay(3000);
        anim.play(aGetBack).after(aHidden);
        anim.setInterpolator(getInterpolator());
        mLayoutOpen.setVisibility(View.VISIBLE);
        // Config animation listener
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mCubeIsHidden = true;
                // The package name is stored while the view is away and reset to "" when the
                // animation ends.
                FolioConfigurationHelper.getmInstance().setmOpenAppPkgName(mContext.getPackageName());
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mCubeIsHidden = false;
                FolioConfigurationHelper.getmInstance().setmOpenAppPkgName("");
                openFolioStopAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The open-folio pictures are prepared only once per attach; onDetachedFromWindow sets the
        // list back to null so the next click prepares it again.
        if (mFolioOpenPicture == null) {
            mFolioOpenPicture = new ArrayList<>();
            prepareOpenFolioPicture();
        }
        openFolioStartAnimation();
        anim.start();
    }

    @NonNull
    @Override
    protected CubeLayout generateCube(CubePosition pos, int rowNumber, int columnNumber, int index) {
        FolioSettingsItem fi = null;
        mFolioItems = getFolioItems();
        // A negative or out-of-range index leaves fi null, and the cube is still built with an
        // empty title and subtitle.
        if (index >= 0 && mFolioItems != null && mFolioItems.size() > index) {
            fi = (FolioSettingsItem) mFolioItems.get(index);
        }
        // Passing null as the layout makes updateCurrentCube create a new CubeLayoutCustom.
        CubeLayout cl = cubeFromFolioItem(fi, null);
        cl.folioItem = fi;
        cl.position = pos.copy();
        cl.rowNumber = rowNumber;
        cl.columnNumber = columnNumber;
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on a cube only clears isSettingsAnimationEnabled.
                if (isSettingsAnimationEnabled) {
                    isSettingsAnimationEnabled = false;
                }
            }
        });
        return cl;
    }

    @Override
    protected Drawable getCubeOutline() {
        return ContextCompat.getDrawable(mContext, R.drawable.vector_cube_2);
    }

    @Override
    public void onDetachedFromWindow() {
        // Reset bitmap path array when remove custom panel
        mFolioOpenPicture = null;
        onStopTracking();
    }

    private boolean isCubesHidden() {
        return mCubeIsHidden;
    }

    @Override
    public CubeLayout cubeFromFolioItem(Object folioItem, CubeLayout cubeLayout) {
        return updateCurrentCube(cubeLayout, "", "", (FolioSettingsItem) folioItem);
    }

    @Override
    protected CubeLayout updateCurrentCube(CubeLayout currentCube, Object title, Object subtitle, Object item) {
        FolioTheme currentTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        int upperColor = currentTheme.getUpperTilesColor();
        int textColor = currentTheme.getTextColor();
        int shadowColor = Color.WHITE;
        if (currentCube != null) {
            // An existing cube is updated in place with the new text and theme colors, so no view
            // is recreated.
            currentCube.updateValues(title, subtitle);
            currentCube.updateCubeColor(upperColor, textColor, shadowColor, true);
            // A null item takes the else branch, where the cast passes and null is stored.
            if (item instanceof FolioItem) {
                currentCube.folioItem = (FolioItem) item;
            } else {
                currentCube.folioItem = (FolioSettingsItem) item;
            }
            return currentCube;
        } else {
            CubeLayoutCustom cube = new CubeLayoutCustom(mContext, upperColor, textColor, shadowColor, title, subtitle);
            if (item instanceof FolioItem) {
                cube.folioItem = (FolioItem) item;
            } else {
                cube.folioItem = (FolioSettingsItem) item;
            }
            return cube;
        }
    }

    public void onStartTracking(int position) {
        // Only position 0 arms tracking; other positions leave the flag unchanged.
        if(position == 0) {
            isTracking = true;
        }
    }

    private void onStopTracking(){
        if(isTracking) {
            TrackingHelper.getInstance().logCustomizationEvent();
        }
        // The flag is reset so that the event is logged at most once per armed session.
        isTracking = false;
    }

    public void onTrackCustomizationEvent(){
        if(isTracking) {
            TrackingHelper.getInstance().logCustomizationAction();
        }
    }
}
