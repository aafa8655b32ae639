/*
 * Holds one process-wide copy of the folio configuration. init registers this object as the load
 * listener of a new FolioConfiguration and hands it the settings, item and theme XML streams from
 * assets. The library's success callbacks copy the parsed lists into fields, build the sorted
 * installed list and the active (enabled and installed) list, and post an EventBus event so
 * listeners can refresh. Package add and remove calls edit the shared FolioItem objects in place,
 * rebuild both derived lists and post a change event. init must run first, because the callbacks
 * and update methods use mFolioConfig, mContext and the lists it allocates.
 */
package com.bravimex.cubes.helper;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.Size;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.LoadFolioItemsEventBus;
import com.bravimex.cubes.eventbus.LoadFolioSettingsItemsEventBus;
import com.bravimex.cubes.eventbus.LoadFolioThemesEventBus;
import com.bravimex.cubes.eventbus.PackageChangeEventBus;
import com.bravimex.cubes.utils.SystemPropertiesHelper;
import com.bravimex.cubes.utils.Utils;
import com.telmera.foliolibrary.config.FolioConfiguration;
import com.telmera.foliolibrary.config.LoadConfigurationInterfaces;
import com.telmera.foliolibrary.model.FolioDataComparator;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.model.foliopanel.Dimension;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class FolioConfigurationHelper implements LoadConfigurationInterfaces {

    private static final String TAG = FolioConfigurationHelper.class.getSimpleName();
    /**
     * Becomes true when the first non-empty item load is stored in onLoadItemSuccess; only the
     * setter can clear it again.
     */
    private boolean itemsFirstInit = false;
    private static FolioConfigurationHelper mInstance;
    private static final String KEY_FOLIO_CONFIG_VERSION = "folio_config_v";

    private Context mContext;
    private FolioConfiguration mFolioConfig;
    private ArrayList<Object> mFolioItems;
    private ArrayList<Object> mInstalledFolioItems;
    private ArrayList<Object> mActiveFolioItems;
    private ArrayList<Object> mFolioThemes;
    private ArrayList<Object> mFolioSettingsItems;
    private FolioTheme mActiveTheme;
    private String mOpenAppPkgName;
    private PanelDimension mFolioPanelDimension;
    /**
     * Counts init calls on this shared instance. It is tested before it is incremented, so the
     * twelfth call sees 11 and triggers updateFirstConfig. The counter then resets and ends that
     * call at 1, so the next trigger comes eleven calls later.
     */
    private int reloadAttempt = 0;


    /**
     * Creates the instance on first use, so every caller reads and mutates the same lists and
     * flags.
     */
    public static FolioConfigurationHelper getmInstance() {
        if (mInstance == null) {
            mInstance = new FolioConfigurationHelper();
        }
        return mInstance;
    }

    /**
     * Panel dimensions are computed before the library object is built. The active and installed
     * lists are replaced with new empty ones on every call, so lists fetched through the getters
     * before a re-init no longer track this helper; mFolioItems is left as it was.
     */
    public void init(Context context) {
        mContext = context;
        setmFolioPanelDimension(getFolioPanelDimension(context));
        mFolioConfig = new FolioConfiguration(context, this);
        mActiveFolioItems = new ArrayList<>();
        mInstalledFolioItems = new ArrayList<>();
        // Theme and font files go under the app cache directory, in sibling subfolders.
        String themeDir = context.getCacheDir().getAbsolutePath() + "/theme";
        String fontDir = context.getCacheDir().getAbsolutePath() + "/fonts";

        mFolioConfig.setFontDir(fontDir);
        mFolioConfig.setThemeDir(themeDir);
        // The stream may be null if the asset failed to open; it is passed on unchanged.
        mFolioConfig.setFolioSettingItemStream(getSettingsInputStream(context));

        // After more than 10 inits, ask the library to redo its first configuration
        if (reloadAttempt > 10) {
            mFolioConfig.updateFirstConfig(true);
            reloadAttempt = 0;
        }
        mFolioConfig.setFolioItemStream(getItemsInputStream(context));
        mFolioConfig.setFolioThemeStream(getThemeInputStream(context));
        reloadAttempt++;

    }

    /**
     * Only the item stream is fed again; the parsed result arrives later through
     * onLoadItemSuccess. Requires init to have created mFolioConfig.
     */
    public void forceReloadItems(Context context) {
        mFolioConfig.setFolioItemStream(getItemsInputStream(context));
    }

    public boolean isItemsFirstInit() {
        return itemsFirstInit;
    }

    public FolioConfigurationHelper setItemsFirstInit(boolean itemsFirstInit) {
        this.itemsFirstInit = itemsFirstInit;
        return this;
    }

    /**
     * Picks the 2017 or 2016 item asset from the system-property check. On IOException the error
     * is logged and null is returned. The opened stream goes to the library and is not closed
     * here.
     */
    private InputStream getItemsInputStream(Context context) {
        InputStream inputStream = null;
        try {
            if (SystemPropertiesHelper.isFolioItemsConfiguration2017(context)) {
                inputStream = context.getAssets().open("folio_items_config_2017.xml");
            } else {
                inputStream = context.getAssets().open("folio_items_config_2016.xml");
            }
        } catch (IOException e1) {
            TrackingUtils.getInstance().logException(e1);
        }
        return inputStream;
    }

    /**
     * Same pattern as the item stream but with a single asset: returns null after logging if the
     * open fails.
     */
    private InputStream getSettingsInputStream(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("folio_settings_items_config.xml");
        } catch (IOException e1) {
            TrackingUtils.getInstance().logException(e1);
        }
        return inputStream;
    }

    /**
     * Uses the same 2017 check as the item stream, so items and themes always come from the same
     * configuration generation.
     */
    private InputStream getThemeInputStream(Context context) {
        InputStream inputStream = null;
        try {
            if (SystemPropertiesHelper.isFolioItemsConfiguration2017(context)) {
                inputStream = context.getAssets().open("theme_config_2.xml");
            } else {
                inputStream = context.getAssets().open("theme_config.xml");
            }
        } catch (IOException e1) {
            TrackingUtils.getInstance().logException(e1);
        }
        return inputStream;
    }

    /**
     * Does nothing, and posts no event, until items have loaded. Package names match
     * case-insensitively, and every matching item is updated. The enabled flag is not set, so a
     * newly installed item joins the active list only if it is already enabled.
     */
    public void onPackageAdded(Context context, String pkgName) {
        if (mFolioItems == null) {
            return;
        }
        // The list is declared as Object but holds FolioItem instances; the double cast lets the
        // loop read them typed.
        for (FolioItem fi : (ArrayList<FolioItem>) (Object) mFolioItems) {
            if (fi.getPackageName().equalsIgnoreCase(pkgName)) {
                fi.setInstalled(true);
                fi.setName(ResourceUtil.getApplicationName(context,
                        pkgName));
                fi.setIcon(ResourceUtil.getApplicationIcon(context,
                        pkgName));
                // The cube's top face, empty when the app was absent at parse time.
                if (fi.getmTopData().getTopDrawable() == null) {
                    fi.getmTopData().setTopDrawable(fi.getIcon());
                }
            }
        }
        // Installed is rebuilt before active, and both before the event, so listeners see
        // consistent lists.
        updateInstalledItems();
        updateActiveItems();
        EventBus.getDefault().post(new PackageChangeEventBus());
    }

    /**
     * Clears both installed and enabled. Because onPackageAdded does not re-enable, a reinstalled
     * app stays out of the active list until something enables it again.
     */
    public void onPackageRemoved(String pkgName) {
        if (mFolioItems == null) {
            return;
        }

        for (FolioItem fi : (ArrayList<FolioItem>) (Object) mFolioItems) {
            if (fi.getPackageName().equalsIgnoreCase(pkgName)) {
                fi.setInstalled(false);
                fi.setEnabled(false);
            }
        }
        updateInstalledItems();
        updateActiveItems();
        EventBus.getDefault().post(new PackageChangeEventBus());
    }

    /**
     * Each value pairs a resource name built from a base name plus the model name, e.g.
     * "folio_icon_width_" + model, with a generic R.integer resource of the same base name.
     */
    private PanelDimension getFolioPanelDimension(Context context) {
        String phoneModel = Utils.getWikoModelName();
        PanelDimension panelDimension = new PanelDimension();
        panelDimension.setFolioUpperTextSize(ResourceUtil
                .getDimensionPointSizeByName("folio_upper_text_size_" + phoneModel, context, R
                        .integer.folio_upper_text_size));
        panelDimension.setFolioLowerTextSize(ResourceUtil
                .getDimensionPointSizeByName("folio_lower_text_size_" + phoneModel, context, R
                        .integer.folio_lower_text_size));
        panelDimension.setFolioGeneralSettingsTextSize(ResourceUtil
                .getDimensionPointSizeByName("folio_general_settings_text_size_" + phoneModel,
                        context, R.integer.folio_general_settings_size));
        panelDimension
                .setCallViewOffsetY(ResourceUtil.getDimensionPointSizeByName("folio_call_left_panel_offset_top_" + phoneModel,
                        context, R.integer.folio_call_left_panel_offset_top));
        panelDimension
                .setCallLeftPanelWidth(ResourceUtil.getDimensionPointSizeByName("folio_call_left_panel_width_" + phoneModel,
                        context, R.integer.folio_call_left_panel_width));

        //Widget Dimension
        panelDimension
                .setFolioIconWidth(ResourceUtil.getDimensionPointSizeByName("folio_icon_width_" + phoneModel, context, R.integer.folio_icon_width));
        panelDimension
                .setFolioIconHeight(ResourceUtil.getDimensionPointSizeByName("folio_icon_height_" + phoneModel, context, R.integer.folio_icon_height));

        //player widget point
        panelDimension
                .setPlayerMarginStart(ResourceUtil.getDimensionPointSizeByName("folio_player_margin_start_" + phoneModel, context, R.integer.folio_player_margin_start));
        panelDimension
                .setPlayerMarginTop(ResourceUtil.getDimensionPointSizeByName("folio_player_margin_top_" + phoneModel, context, R.integer.folio_player_margin_top));
        panelDimension
                .setPlayerCoverMarginLeft(ResourceUtil.getDimensionPointSizeByName("folio_player_cover_margin_start_" + phoneModel, context, R.integer.folio_player_cover_margin_start));
        panelDimension
                .setPlayerCoverMarginTop(ResourceUtil.getDimensionPointSizeByName("folio_player_cover_margin_top_" + phoneModel, context, R.integer.folio_player_cover_margin_top));

        //custom widget point
        panelDimension
                .setCustomViewPointMarginLeft(ResourceUtil.getDimensionPointSizeByName("folio_custom_view_margin_left_" + phoneModel, context, R.integer.folio_custom_view_margin_left));
        panelDimension
                .setCustomViewPointMarginRight(ResourceUtil.getDimensionPointSizeByName("folio_custom_view_margin_right_" + phoneModel, context, R.integer.folio_custom_view_margin_right));
        panelDimension
                .setCustomViewPointMarginTop(ResourceUtil.getDimensionPointSizeByName("folio_custom_view_margin_top_" + phoneModel, context, R.integer.folio_custom_view_margin_top));
        panelDimension
                .setCustomViewWidthOffset(ResourceUtil.getDimensionPointSizeByName("folio_custom_view_width_offset_" + phoneModel, context, R.integer.folio_custom_view_width_offset));
        panelDimension
                .setCustomViewHeightOffset(ResourceUtil.getDimensionPointSizeByName("folio_custom_view_height_offset_" + phoneModel, context, R.integer.folio_custom_view_height_offset));

        //Panel Point and Dimension
        Dimension dimension = new Dimension();
        // Width and height become the panel Size; the left and top margins become its Point.
        int panelWidth = ResourceUtil.getDimensionPointSizeByName("folio_panel_width_" + phoneModel, context, R.integer.folio_panel_width);
        int panelHeight = ResourceUtil.getDimensionPointSizeByName("folio_panel_height_" + phoneModel, context, R.integer.folio_panel_height);
        int panelMarginLeft = ResourceUtil.getDimensionPointSizeByName("folio_panel_margin_left_" + phoneModel, context, R.integer.folio_panel_margin_left);
        int panelMarginTop = ResourceUtil.getDimensionPointSizeByName("folio_panel_margin_top_" + phoneModel, context, R.integer.folio_panel_margin_top);
        dimension.size = new Size(panelWidth, panelHeight);
        dimension.point = new Point(panelMarginLeft, panelMarginTop);
        panelDimension.setDimension(dimension);

        return panelDimension;
    }

    public String getmOpenAppPkgName() {
        return mOpenAppPkgName;
    }

    public FolioConfigurationHelper setmOpenAppPkgName(String mOpenAppPkgName) {
        this.mOpenAppPkgName = mOpenAppPkgName;
        return this;
    }

    /**
     * Returns the live field, not a copy, so callers that change it change the helper's state.
     */
    public ArrayList<Object> getmFolioItems() {
        return mFolioItems;
    }

    public FolioConfigurationHelper setmFolioItems(ArrayList<Object> mFolioItems) {
        this.mFolioItems = mFolioItems;
        return this;
    }

    public ArrayList<Object> getmFolioThemes() {
        return mFolioThemes;
    }

    public void setmFolioThemes(ArrayList<Object> mFolioThemes) {
        this.mFolioThemes = mFolioThemes;
    }

    public ArrayList<Object> getmFolioSettingsItems() {
        return mFolioSettingsItems;
    }

    public FolioConfigurationHelper setmFolioSettingsItems(ArrayList<Object> mFolioSettingsItems) {
        this.mFolioSettingsItems = mFolioSettingsItems;
        return this;
    }

    public FolioTheme getmActiveTheme() {
        return mActiveTheme;
    }

    public FolioConfigurationHelper setmActiveTheme(FolioTheme mActiveTheme) {
        this.mActiveTheme = mActiveTheme;
        return this;
    }

    public PanelDimension getmFolioPanelDimension() {
        return mFolioPanelDimension;
    }

    public FolioConfigurationHelper setmFolioPanelDimension(PanelDimension mFolioPanelDimension) {
        this.mFolioPanelDimension = mFolioPanelDimension;
        return this;
    }

    /**
     * updateInstalledItems refills this same list in place, but setInstalledItems swaps in a new
     * one. A reference kept across an item load therefore goes stale.
     */
    public ArrayList<Object> getmInstalledFolioItems() {
        return mInstalledFolioItems;
    }

    public FolioConfigurationHelper setmInstalledFolioItems(ArrayList<Object>
                                                                    mInstalledFolioItems) {
        this.mInstalledFolioItems = mInstalledFolioItems;
        return this;
    }

    public ArrayList<Object> getmActiveFolioItems() {
        return mActiveFolioItems;
    }

    /**
     * Null is ignored so mActiveFolioItems stays non-null for the clear() in updateActiveItems.
     */
    public void setActiveItems(ArrayList<Object> mActiveFolioItems) {
        if (mActiveFolioItems != null) {
            this.mActiveFolioItems = mActiveFolioItems;
        }
    }

    /**
     * Clears before the null check, so before items load the active list is emptied and left
     * empty. An item counts only if it is both enabled and installed; list order follows
     * mFolioItems, unsorted.
     */
    public void updateActiveItems() {
        mActiveFolioItems.clear();
        if (mFolioItems == null) {
            return;
        }
        for (FolioItem item : (ArrayList<FolioItem>) (Object) mFolioItems) {
            if (item.isEnabled() && item.isInstalled()) {
                mActiveFolioItems.add(item);
            }
        }
    }

    /**
     * Builds a fresh sorted list and replaces the field instead of refilling it. mFolioItems must
     * be non-null; its only caller sets it just before.
     */
    private void setInstalledItems() {
        ArrayList<Object> installedItems = new ArrayList<>();
        for (FolioItem item : (ArrayList<FolioItem>) (Object) mFolioItems) {
            if (item.isInstalled()) {
                installedItems.add(item);
            }
        }
        Collections.sort(installedItems, new FolioDataComparator());
        setmInstalledFolioItems(installedItems);

    }

    /**
     * Unlike setInstalledItems, this refills the existing list in place, sorted the same way.
     * mFolioItems must be non-null; both callers check before calling.
     */
    private void updateInstalledItems() {
        mInstalledFolioItems.clear();
        for (FolioItem item : (ArrayList<FolioItem>) (Object) mFolioItems) {
            if (item.isInstalled()) {
                mInstalledFolioItems.add(item);
            }
        }
        Collections.sort(mInstalledFolioItems, new FolioDataComparator());
    }

    /**
     * Swaps in empty item and active lists; the installed list, themes and settings keep their
     * contents. Later package calls pass their null check and simply find no matches.
     */
    public void freeUpMem() {
        mActiveFolioItems = new ArrayList<>();
        mFolioItems = new ArrayList<>();
    }

    @Override
    public void onLoadItemSuccess() {
        // Concatenates the list itself, so the log shows its contents rather than a count.
        Log.d(TAG, "onLoadItemSuccess size" + mFolioConfig.getFolioItems());
        // An empty parse feeds a new item stream, which leads to another callback; no stored field
        // changes on this path.
        if (mFolioConfig.getFolioItems().isEmpty()) {
            mFolioConfig.setFolioItemStream(getItemsInputStream(mContext));
        } else {
            // mFolioItems must be set before the two updates below, since both read it.
            setItemsFirstInit(true);
            setmFolioItems(mFolioConfig.getFolioItems());
            updateActiveItems();
            setInstalledItems();
        }
        // Posted on both branches, so listeners get this event even after an empty load.
        EventBus.getDefault().post(new LoadFolioItemsEventBus());
    }

    @Override
    public void onLoadItemError() {
    }

    @Override
    public void onLoadSettingsItemSuccess() {
        Log.d(TAG, "onLoadSettingsItemSuccess");
        // Settings items are stored without any empty check, unlike items and themes.
        setmFolioSettingsItems(mFolioConfig.getFolioSettingsItems());
        EventBus.getDefault().post(new LoadFolioSettingsItemsEventBus());
    }

    @Override
    public void onLoadSettingsItemError() {
    }

    @Override
    public void onLoadThemeSuccess() {
        Log.d(TAG, "onLoadThemeSuccess size: " + mFolioConfig.getThemes().size());
        // An empty parse feeds the theme stream again and posts nothing; the event is only posted
        // once themes are stored.
        if (mFolioConfig.getThemes().isEmpty()) {
            mFolioConfig.setFolioThemeStream(getThemeInputStream(mContext));
        } else {
            setmFolioThemes(mFolioConfig.getThemes());
            // Runs after setmFolioThemes because getActiveTheme iterates the field.
            setmActiveTheme(getActiveTheme());
            EventBus.getDefault().post(new LoadFolioThemesEventBus());
        }
    }

    @Override
    public void onLoadThemeError() {
    }

    @Override
    public void onLoadDimensionError() {
    }

    @Override
    public void onLoadDimensionSuccess() {
    }

    /**
     * Returns the first enabled theme in list order, e.g. with themes [off, on, on] the second
     * one; null when none is enabled.
     */
    private FolioTheme getActiveTheme() {
        for (FolioTheme theme : (ArrayList<FolioTheme>) (Object) mFolioThemes) {
            if (theme.isEnabled()) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Debug output only; it does nothing before themes have loaded.
     */
    public void printThemes() {
        if (mFolioThemes != null) {
            for (Object object : mFolioThemes) {
                Log.d("test", " THEME: " + ((FolioTheme) object).toString());
            }
        }
    }

}
