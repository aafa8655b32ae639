/*
 * Shows a settings cube made of a themed mask, a settings icon and a text label, and relays
 * EventBus events to a CustomizationCubeModel. inflateLayout inflates the layout into this view,
 * caches the mask, label and icon, creates a model bound to this view and colours the views from
 * the active Folio theme. While attached to a window the view is registered on the default
 * EventBus, so main-thread click and page-change events reach the model. setModel and detachModel
 * forward attach and detach to the model. setMaskSize and setMaskPoint resize and move the mask
 * cached by inflateLayout by editing its layout params.
 */
package com.bravimex.cubes.view.UICustomization;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.DispatchClickEventBus;
import com.bravimex.cubes.eventbus.ParseNotificationEventBus;
import com.bravimex.cubes.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.model.CustomizationCubeModel;
import com.bravimex.cubes.utils.Utils;
import com.bravimex.cubes.view.UINotification.CubeLayout;
import com.bravimex.cubes.view.UINotification.CubesView;
import com.bravimex.cubes.view.UINotification.SquareLayout;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralSettingsCubesView extends CubesView {
    private static final String TAG = "GeneralSettingsCubesView";
    /**
     * Receives forwarded clicks, page positions and attach/detach calls; inflateLayout replaces it
     * with a fresh instance bound to this view.
     */
    private CustomizationCubeModel customizationCubeModel = new CustomizationCubeModel(getContext(), this);
    private SquareLayout mCubeLayout;
    private FrameLayout mMask;
    private ImageView mIconSettings;
    private TextView mText;
    private FolioTheme mTheme;

    public GeneralSettingsCubesView(Context context) {
        this(context, null);
    }

    public GeneralSettingsCubesView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GeneralSettingsCubesView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.general_settings_cubes_layout, this, true);
        // The mask must be cached here because setMaskSize, setMaskPoint and updateUI all act on
        // this field.
        this.mMask = getCubeCustomSettings();
        this.mText = (TextView) findViewById(R.id.textApp);
        this.mIconSettings = (ImageView) findViewById(R.id.iconSettings);
        this.customizationCubeModel = new CustomizationCubeModel(getContext(), this);
        // Runs after the views are looked up, since updateUI writes colours and backgrounds onto
        // them.
        updateUI();
    }

    public FrameLayout getCubeCustomSettings() {
        return (FrameLayout) findViewById(R.id.general_settings_mask);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // greenrobot EventBus throws if the same subscriber registers twice, so the check makes
        // repeated attaches harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching a view that is off screen and lets it
        // be released.
        EventBus.getDefault().unregister(this);
    }

    public void detachModel() {
         this.customizationCubeModel.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DispatchClickEventBus dispatchClickEventBus) {
        // Only events flagged as real clicks are passed on; the null check guards a model that has
        // not been created yet.
        if (dispatchClickEventBus.isClick() && this.customizationCubeModel != null) {
            this.customizationCubeModel.onClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ParseNotificationEventBus parseNotificationEventBus) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerChangeItemEventBus viewPagerChangeItemEventBus) {
        Log.d("test", "ViewPagerChangeItemEventBus");
        if (this.customizationCubeModel != null) {
            // The pager position is handed to the model so it can start tracking for that page.
            this.customizationCubeModel.onStartTracking(viewPagerChangeItemEventBus.getPos());
        }
    }

    /**
     * No cube image is built here; this view's background comes from the mask drawable set in
     * updateUI.
     */
    public void initBackground() {
    }

    protected void setModel() {
        this.customizationCubeModel.onAttachedToWindow();
    }

    protected void initCallUI() {
    }

    private void updateUI() {
        Drawable maskBackground;
        // If there is no active theme, nothing is recoloured and the views keep the look from the
        // inflated layout.
        this.mTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        if (this.mTheme != null) {
            int upperTilesColor = this.mTheme.getUpperTilesColor();
            int textColor = this.mTheme.getTextColor();
            Drawable cubeDrawable = ContextCompat.getDrawable(getContext(), CubeLayout.getVectorForCube()).mutate();
            // Each drawable is mutated before tinting so the tint stays local to this view and
            // does not leak into other users of the resource.
            Drawable settingsIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_general_settings).mutate();
            if (Utils.isDeviceSupportCubeV3()) {
                // The mask gets a background only on cube V3 devices, tinted with the upper tiles
                // colour. Elsewhere it stays null, which clears any background on the mask.
                maskBackground = ContextCompat.getDrawable(getContext(), R.drawable.wicube_background_4).mutate();
                maskBackground.setTintMode(PorterDuff.Mode.MULTIPLY);
                maskBackground.setTint(upperTilesColor);
            } else {
                maskBackground = null;
            }
            cubeDrawable.setTintMode(PorterDuff.Mode.MULTIPLY);
            cubeDrawable.setTint(upperTilesColor);
            settingsIcon.setTintMode(PorterDuff.Mode.MULTIPLY);
            // The icon and the label share the theme's text colour, so they match on any theme.
            settingsIcon.setTint(textColor);
            this.mText.setTextColor(textColor);
            this.mIconSettings.setBackground(settingsIcon);
            this.mMask.setBackground(maskBackground);
        }
    }

    public void setMaskSize(int width, int height) {
        setSize(this.mMask, width, height);
    }

    /**
     * Example: setMaskPoint(10, 0, 20) gives the mask a left margin of 10, a right margin of 0 and
     * a top margin of 20 pixels.
     */
    public void setMaskPoint(int left, int right, int top) {
        setPointMask(this.mMask, left, right, top);
    }

    /**
     * The three branches are identical except for the cast. A null view, a view of another type,
     * or a view without layout params is left untouched.
     */
    protected void setPointMask(View view, int left, int right, int top) {
        if (view != null) {
            try {
                RelativeLayout.LayoutParams layoutParams;
                if (view instanceof RelativeLayout) {
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    // The cast only works when the view's parent is a RelativeLayout. Otherwise a
                    // ClassCastException is thrown, caught below and logged, and the margins stay
                    // as they were.
                    layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.leftMargin = left;
                        layoutParams.rightMargin = right;
                        layoutParams.topMargin = top;
                        // Setting the params back is what makes the view lay itself out again with
                        // the new margins.
                        relativeLayout.setLayoutParams(layoutParams);
                    }
                } else if (view instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) view;
                    layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.leftMargin = left;
                        layoutParams.rightMargin = right;
                        layoutParams.topMargin = top;
                        frameLayout.setLayoutParams(layoutParams);
                    }
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.leftMargin = left;
                        layoutParams.rightMargin = right;
                        layoutParams.topMargin = top;
                        imageView.setLayoutParams(layoutParams);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "setPointMask() called with: layout = [" + view + "], left = [" + left + "], right = [" + right + "], top = [" + top + "]", e);
                e.printStackTrace();
            }
        }
    }
}
