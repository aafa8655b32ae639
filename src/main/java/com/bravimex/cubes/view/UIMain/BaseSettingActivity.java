/*
 * Shows and edits the folio settings: a master on/off switch in the action bar, a stealth-mode
 * switch, the active theme and a drag-sortable list of installed folio items. Installed items are
 * read on a background thread and handed through mUiHandler to the main thread, where a
 * FolioSettingAdapter is built; the adapter reports toggles and drags back through
 * onCheckedChanged and onDragAndDrop, which push the enabled subset to FolioConfigurationHelper.
 * EventBus events refresh the theme swatch or reload the list. onCreate must run initData before
 * initView, since initView uses the views and preferences found there, and onResume records the
 * baselines that onPause compares for tracking.
 */
package com.bravimex.cubes.view.UIMain;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.LoadFolioItemsEventBus;
import com.bravimex.cubes.eventbus.LoadFolioThemesEventBus;
import com.bravimex.cubes.eventbus.LoadItemFormDBEventBus;
import com.bravimex.cubes.eventbus.PackageChangeEventBus;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.utils.SystemPropertiesHelper;
import com.bravimex.cubes.utils.Utils;
import com.bravimex.cubes.view.UIThemes.FolioThemeActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.utils.AlertUtils;
import com.telmera.wikotracking.TrackingUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen for the folio feature. The "folio_data" preferences hold folio_status and
 * stealth_mode_status, and "com.bravimex.folio" holds only the first-run flag. The activity stays
 * registered on the default EventBus from onCreate to onDestroy.
 */
public class BaseSettingActivity extends AppCompatActivity implements FolioSettingAdapter.FolioItemSwitchEnable, View.OnClickListener, IFolioSettingAdapter {

    private static final String TAG = "FolioSettingActivity";

    /**
     * Key in the "com.bravimex.folio" preferences; a missing value reads as true, and
     * showPresentationView writes false, so the overlay appears on one resume only.
     */
    private final String FIRST_RUN = "firstrun";

    /**
     * Overlay added over the content layout on first run; both dismiss paths check that it is
     * still attached before removing it.
     */
    private View presentationView;

    /**
     * Message code sent by FolioDataThread and the only code mUiHandler acts on.
     */
    private static final int SHOW_LIST_DATA = 0x10;

    private ProgressBar mProgressBar;

    protected Switch mStealthModeSwitch;
    protected Switch mSwitch;
    protected TextView mTextViewEnabled;
    protected ActionBar mActionBar;

    /**
     * Single-thread executor created in initData, handed to every adapter built in mUiHandler, and
     * shut down in onDestroy.
     */
    protected ExecutorService mExecutor;

    protected FolioSettingAdapter mAdapter;

    /**
     * Read only in setActionBarShow during onCreate; while false (the field default) the up arrow
     * is shown.
     */
    protected boolean mDisableActionbarBackButton;

    /**
     * Shape backgrounds of the theme swatch in the list header, recolored by initTheme.
     */
    protected GradientDrawable mThemeMarkCenter;
    protected GradientDrawable mThemeMarkbg;
    protected TextView mCurTheme;
    protected DragSortListView mListView;
    protected LinearLayout mThemeLayout;
    protected DragSortController mController;
    /**
     * The "folio_data" preferences cached by initData and read by onResume, onPause and
     * enableProgressBar.
     */
    private SharedPreferences sp;

    /**
     * Last active theme read by initTheme; cleared in onDestroy.
     */
    private FolioTheme theme;
    private SharedPreferences prefs;
    /**
     * Baseline for logThemeChange: set when the window is attached and replaced after each
     * comparison in onPause.
     */
    private FolioTheme mCurrentTheme;
    /**
     * folio_status as read in onResume; onPause logs only if the stored value differs from it.
     */
    private boolean mFolioStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events posted while the screen is
        // stopped are still delivered.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_base_setting);

        // Must come first: initView uses mListView, mActionBar and sp, which are only assigned in
        // initData.
        initData();
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        mCurrentTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop, so setActiveItems calls made by list toggles and drags are followed
        // by this update before the screen is left.
        FolioConfigurationHelper.getmInstance().updateActiveItems();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();


    }

    private void printDB() {
        new DatabaseHelper(getApplicationContext()).printDB();
    }

    private void logThemeChange() {
        // Comparison is by reference, not equals, so only a different theme object counts as a
        // change; the baseline is then replaced so one change is logged once.
        FolioTheme theme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        if (theme != mCurrentTheme) {
            TrackingHelper.getInstance().logEventChangeTheme(theme.getName());
        }

        mCurrentTheme = theme;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs only a flip made during this visit, e.g. false read in onResume and true here logs
        // true; flipping twice back to false logs nothing.
        boolean enabled = sp.getBoolean("folio_status", false);

        if (enabled != mFolioStatus) {
            TrackingHelper.getInstance().logEventFolioStatus(enabled);
        }

        logThemeChange();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFolioStatus = sp.getBoolean("folio_status", false);

        TrackingHelper.getInstance().logScreenView(this, "Settings Screen");

        // Re-read on each resume because the theme may have been changed in FolioThemeActivity.
        initTheme();
        // The list is reloaded on every resume, each time on a new thread.
        getFolioData();

        showAlert();

        // On first run the action bar is hidden and the status bar recolored; the overlay's skip
        // and more-info handlers restore both.
        if (prefs.getBoolean(FIRST_RUN, true)) {
            getSupportActionBar().hide();
            setStatusBarColor(this, R.color.wikoGreen);
            showPresentationView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // A list load that ends after this is dropped.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mListView != null) {
            // Detaching the adapter drops the list's reference to it before the activity goes
            // away.
            mListView.setAdapter(null);

        }
        if (mAdapter != null) {
            mAdapter = null;
        }

        theme = null;

        // shutdown lets queued adapter tasks finish but accepts no new ones.
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdown();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mActionBar = getSupportActionBar();

        sp = getSharedPreferences("folio_data", Context.MODE_PRIVATE);

        // findViewById works here only because onCreate has already called setContentView.
        mListView = (DragSortListView) findViewById(R.id.folio_setting_list);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mExecutor = Executors.newSingleThreadExecutor();

        prefs = getSharedPreferences("com.bravimex.folio", MODE_PRIVATE);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        //设置ActionBar和ListView

        initListView();

        initTheme();
        setActionBarShow();

        // The progress layer stays up while the helper has no folio items yet; the
        // LoadFolioItemsEventBus handler clears it.
        enableProgressBar(FolioConfigurationHelper.getmInstance().getmFolioItems() == null ||
                FolioConfigurationHelper.getmInstance().getmFolioItems().isEmpty());
    }

    /**
     * Applies only while folio_status is true: enabling shows the float layer and progress bar and
     * disables list, stealth switch and theme row; disabling re-enables them. With folio off the
     * progress bar is just hidden and the float layer is left as setFolioSwitchEvent set it.
     */
    private void enableProgressBar(boolean enable) {

        if (sp.getBoolean("folio_status", false)) {
            findViewById(R.id.setting_float_layer).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            mProgressBar.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            mListView.setEnabled(!enable);
            mStealthModeSwitch.setEnabled(!enable);
            mThemeLayout.setEnabled(!enable);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void getFolioData() {
        // Each call starts a separate thread, so several events can start overlapping loads;
        // whichever result reaches mUiHandler last sets the adapter.
        FolioDataThread thread = new FolioDataThread();
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_version, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_info_bt);
        // The version item's title is rebuilt each time the menu is prepared, e.g. "v. " followed
        // by the version text.
        item.setTitle("v. " + Utils.getVersionN(getApplicationContext()));

        return super.onPrepareOptionsMenu(menu);
    }

    private class FolioDataThread extends Thread {
        @Override
        public void run() {

            // Read off the main thread; the list is passed on as the message object without
            // copying here.
            ArrayList<Object> installedItems = FolioConfigurationHelper.getmInstance().getmInstalledFolioItems();

            // obtainMessage targets mUiHandler, so handleMessage runs on the thread the handler
            // was bound to.
            Message msg = mUiHandler.obtainMessage();
            msg.obj = installedItems;
            msg.what = SHOW_LIST_DATA;
            mUiHandler.sendMessage(msg);
        }
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper; onDestroy removes its pending messages.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == SHOW_LIST_DATA) {

                // A null result or a missing list view leaves the current adapter in place.
                if (mListView == null || msg.obj == null) {
                    return;
                }

                // A fresh adapter replaces any earlier one on each load; it shares mExecutor and
                // uses this activity both for switchEnable and for the item callbacks.
                mAdapter = new FolioSettingAdapter(BaseSettingActivity.this,
                        mListView, (ArrayList<Object>) msg.obj, mExecutor, BaseSettingActivity.this);

                mListView.setAdapter(mAdapter);
            }

        }
    };

    protected void setActionBarShow() {
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom action bar view is in the window hierarchy, which is why mTextViewEnabled and
        // mSwitch below are found with the activity's findViewById.
        mActionBar.setCustomView(R.layout.folio_setting_actionbar);
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.settings_action_bar)));

        if (mDisableActionbarBackButton) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }


        mTextViewEnabled = (TextView) findViewById(R.id.textview_enable);
        mSwitch = (Switch) findViewById(R.id.switch_enable);

        // When the build disables folio the switch gets no listener and is disabled, so setting
        // its checked state below writes nothing to preferences.
        if (!SystemPropertiesHelper.isFolioDisableOnBuildVersion(getApplicationContext())) {
            mSwitch.setOnCheckedChangeListener(new SwitchChangeListener());
        } else {
            mSwitch.setEnabled(false);
        }


        SharedPreferences sp = getSharedPreferences("folio_data", Context.MODE_PRIVATE);
        boolean folio_status = sp.getBoolean("folio_status", true);
        // The listener is already attached, so setChecked(true) from the unchecked default fires
        // SwitchChangeListener, which commits folio_status and calls setFolioSwitchEvent with init
        // false; the next line then applies the same state with init true.
        mSwitch.setChecked(folio_status);
        setFolioSwitchEvent(folio_status, true);
    }

    private void initListView() {
        //添加ListView的头部View

        View headView = getLayoutInflater().inflate(R.layout.folio_setting_head, null, false);
        // The header is added here, before mUiHandler sets any adapter on the list.
        mListView.addHeaderView(headView);
        mListView.setHeaderDividersEnabled(false);

        //设置文件夹拖拽
        mController = buildController(mListView);
        mListView.setDragEnabled(true);
        // The same controller serves as float-view manager and touch listener, so drags start from
        // touches on the drag handle.
        mListView.setFloatViewManager(mController);
        mListView.setOnTouchListener(mController);

        mStealthModeSwitch = (Switch) headView.findViewById(R.id.stealth_mode_switch);
        mStealthModeSwitch.setOnCheckedChangeListener(new StealthChangeListener());

        SharedPreferences sp = getSharedPreferences("folio_data", Context.MODE_PRIVATE);
        boolean stealthMode_status = sp.getBoolean("stealth_mode_status", false);
        // The listener is attached first, so checking here fires StealthChangeListener and
        // re-commits the stored value.
        mStealthModeSwitch.setChecked(stealthMode_status);
        View stealthLayout = headView.findViewById(R.id.stealth_mode_layout);
        stealthLayout.setOnClickListener(this);

        mThemeLayout = (LinearLayout) headView.findViewById(R.id.theme_layout);
        mThemeLayout.setOnClickListener(this);

        if (!getResources().getBoolean(R.bool.folio_setting_theme_enable)) {
            //选择主题不可见  
            mThemeLayout.setVisibility(View.GONE);
        } else {
            //选择主题可见  
            mThemeLayout.setVisibility(View.VISIBLE);
        }
        mCurTheme = (TextView) headView.findViewById(R.id.cur_theme);

        // The casts require these views' backgrounds to be GradientDrawable shapes.
        mThemeMarkbg = (GradientDrawable) headView.findViewById(R.id.theme_mark_bg).getBackground();
        mThemeMarkCenter = (GradientDrawable) headView.findViewById(R.id.theme_mark_center).getBackground();

        //当前主题的标志小方块  
        LinearLayout themeMarkLy = (LinearLayout) headView.findViewById(R.id.theme_mark_layout);
        LinearLayout.LayoutParams themeMarkLp = (LinearLayout.LayoutParams) themeMarkLy.getLayoutParams();
        // Aligns the swatch with the list rows past the drag handle: the drag bitmap width plus
        // both drag paddings, truncated to int, e.g. 48 + 16.5 + 16.5 gives 81 px.
        themeMarkLp.leftMargin = getBitmapWidth(R.drawable.drag) + (int) (getResources().getDimension(R.dimen.drag_padding_start) + getResources().getDimension(R.dimen.drag_padding_end));
        themeMarkLy.setLayoutParams(themeMarkLp);
    }

    private void initTheme() {
        //当前主题  
        theme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        // With no active theme the previous name and swatch colors stay as they are.
        if (theme != null) {
            mCurTheme.setText(theme.getName());
            // The id is compared through String.valueOf, so the check works whatever type getId
            // returns; the "original" theme gets a fixed background color and white center instead
            // of the theme's own colors.
            boolean isOriginalTheme = "original".equals(String.valueOf(theme.getId()));
            int bgColor = isOriginalTheme ? Color.parseColor("#00b2a9") : theme.getUpperTilesColor();
            int centerColor = isOriginalTheme ? Color.WHITE : theme.getTextColor();
            mThemeMarkbg.setColor(bgColor);
            mThemeMarkCenter.setColor(centerColor);
        }
    }

    protected void setFolioSwitchEvent(boolean isChecked, boolean init) {
        // When folio is off the float layer covers the list and all controls are disabled; when on
        // it is removed.
        findViewById(R.id.setting_float_layer).setVisibility(isChecked ? View.GONE : View.VISIBLE);
        mListView.setEnabled(isChecked);
        mStealthModeSwitch.setEnabled(isChecked);
        mThemeLayout.setEnabled(isChecked);

        mTextViewEnabled.setText(isChecked ? R.string.enabled : R.string.disabled);

        // init is true only from setActionBarShow, where no adapter exists yet; later switch
        // changes tell the adapter to redraw.
        if (!init && mAdapter != null) {
            mAdapter.notifyDataChange();
        }
    }

    protected void openThemeManager() {
        try {
            Intent mainIntent = new Intent();
            mainIntent.setClass(this, FolioThemeActivity.class);
            startActivity(mainIntent);
        } catch (Exception e) {
            // A failed launch is only printed; the settings screen stays open.
            e.printStackTrace();
        }
    }

    public DragSortController buildController(DragSortListView dslv) {
        // Built once and cached; later calls return the same controller: drag starts on touch-down
        // on drag_handle, sorting is allowed and removal is not.
        if (mController == null) {
            mController = new DragSortController(dslv);
            mController.setDragHandleId(R.id.drag_handle);
            mController.setRemoveEnabled(false);
            mController.setSortEnabled(true);
            mController.setDragInitMode(DragSortController.ON_DOWN);
        }
        return mController;
    }

    @Override
    public boolean switchEnable() {
        // Reports true while mSwitch is null, so the adapter treats folio as enabled before the
        // action bar switch exists.
        return mSwitch == null || mSwitch.isChecked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen; the item still goes on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stealth_mode_layout) {
            if (mStealthModeSwitch != null) {
                //隐私模式  
                mStealthModeSwitch.setChecked(!mStealthModeSwitch.isChecked());
            }

        } else if (v.getId() == R.id.theme_layout) {
            //主题  
            openThemeManager();
        }
    }

    private class StealthChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            SharedPreferences sp = getSharedPreferences("folio_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("stealth_mode_status", isChecked);
            // commit writes synchronously before the listener returns.
            e.commit();
        }

    }

    private class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {

        public SwitchChangeListener() {
            super();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setFolioSwitchStatus(isChecked);
        }
    }

    @Override
    public void onCheckedChanged(FolioItem item, ArrayList<Object> data, boolean isChecked) {
        // Only data is used: the enabled subset is saved in list order, so toggles and drags share
        // one save path.
        ArrayList<Object> items = updatePosInArray(data);

        FolioConfigurationHelper.getmInstance().setActiveItems(items);
    }

    @Override
    public void onDragAndDrop(FolioItem item, ArrayList<Object> data, int from, int to) {
        ArrayList<Object> items = updatePosInArray(data);

        FolioConfigurationHelper.getmInstance().setActiveItems(items);
    }

    /**
     * Keeps enabled items in their list order, e.g. [A on, B off, C on] becomes [A, C]; every
     * element must be a FolioItem or the cast throws ClassCastException.
     */
    private ArrayList<Object> updatePosInArray(ArrayList<Object> data) {
        ArrayList<Object> items = new ArrayList<Object>();

        for (int i = 0; i < data.size(); i++) {
            if (((FolioItem) data.get(i)).isEnabled()) {
                items.add(data.get(i));
            }
        }

        return items;
    }

    private int getBitmapWidth(int resid) {
        // Requires the drawable to be a BitmapDrawable; any other drawable type makes the cast
        // throw.
        return ((BitmapDrawable) getResources().getDrawable(resid)).getBitmap().getWidth();
    }

    private void setFolioSwitchStatus(boolean enabled) {
        SharedPreferences sp = getSharedPreferences("folio_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("folio_status", enabled);
        // The preference is committed before the UI is updated, so enableProgressBar and onPause
        // already see the new value.
        e.commit();

        setFolioSwitchEvent(enabled, false);
    }

    /**
     * Handlers run on the main thread because they touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadFolioThemesEventBus event) {
        Log.d("test", "LoadFolioThemesEventBus");
        initTheme();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadFolioItemsEventBus event) {
        Log.d("test", "BaseActivity LoadFolioItemsEventBus");
        // Items are now loaded, so the progress layer is dropped before the list is rebuilt.
        enableProgressBar(false);
        getFolioData();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadItemFormDBEventBus event) {
        Log.d("test", "LoadItemFormDBEventBus");
        getFolioData();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PackageChangeEventBus event) {
        Log.d("test", "PackageChangeEventBus");
        getFolioData();
    }

    private void showAlert() {


        HallManager.HallState systemAppState = HallManager.isHallActiveSystemFile();
        // The alert is offered only when the hall state is NotAvailable, and again on each resume
        // while that holds.
        boolean wantShowAlert = systemAppState == HallManager.HallState.NotAvailable;

        if (wantShowAlert) {
            AlertUtils.showAlert(this, R.string.software_version_title, R.string.software_version_message, true, new AlertUtils.IAlertCallback() {
                @Override
                public void response(boolean cancel, boolean ok) {
                    if (ok) {
                        // Any failure to launch the update app, including a missing package, is
                        // logged instead of crashing.
                        try {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.tinno.systemupdate");
                            startActivity(launchIntent);
                        } catch (Exception error) {
                            TrackingUtils.getInstance().logException(error);
                        }

                    }
                }
            });
        }
    }

    private void showPresentationView() {
        final LayoutInflater inflater = this.getLayoutInflater();

        // The overlay goes into the first child of the content frame so it sits on top of the
        // activity layout.
        final ViewGroup rootView = (ViewGroup) ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);
        presentationView = inflater.inflate(R.layout.presentation_view,
                rootView, false);
        final Button more_info_bt = (Button) presentationView.findViewById(R.id.more_info_bt);
        final TextView skip_app_bt = (TextView) presentationView.findViewById(R.id.skip_app_bt);
        final TextView title_pres_view = (TextView) presentationView.findViewById(R.id.title_pres_view);
        final TextView desc_pres_view = (TextView) presentationView.findViewById(R.id.desc_pres_view);

        final ImageView main_img = (ImageView) presentationView.findViewById(R.id.main_img);

        //Custom Text sizes.
        String device_model = Utils.getWikoModelName();
        // Decoded with sampling at 600 by 360 to limit the bitmap's memory.
        main_img.setImageBitmap(ResourceUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.img_wicube, 600, 360));
        // Text sizes are picked per device model: each lookup name is a prefix plus the model
        // string, passed along with an integer resource.
        more_info_bt.setTextSize(ResourceUtil.getDimensionPointSizeByName("presentation_view_bt_" + device_model, getApplicationContext(), R.integer.presentation_view_bt));
        desc_pres_view.setTextSize(ResourceUtil.getDimensionPointSizeByName("presentation_view_desc_" + device_model, getApplicationContext(), R.integer.presentation_view_desc));
        title_pres_view.setTextSize(ResourceUtil.getDimensionPointSizeByName("presentation_view_title_" + device_model, getApplicationContext(), R.integer.presentation_view_title));
        skip_app_bt.setTextSize(ResourceUtil.getDimensionPointSizeByName("presentation_view_skip_" + device_model, getApplicationContext(), R.integer.presentation_view_skip));

        LinearLayout cont_layout_presentation_view = (LinearLayout) presentationView.findViewById(R.id.container_presentation_view);
        cont_layout_presentation_view.setClickable(false);
        // setOnClickListener makes the container clickable again, so its empty handler consumes
        // taps before they reach the settings behind the overlay.
        cont_layout_presentation_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing.
            }
        });

        more_info_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Handler handler = new Handler();
                // The overlay is hidden 3000 ms after the browser is started; the attached check
                // keeps an earlier skip from causing a second removal.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //Hide the view after 3 seconds.
                        if (rootView != null && presentationView != null && presentationView.isAttachedToWindow()) {
                            rootView.removeView(presentationView);
                        }
                        setStatusBarColor(BaseSettingActivity.this, R.color.material_blue_grey_900);
                        getSupportActionBar().show();
                    }

                }, 3000);

                try {
                    String webUrl = "http://vendor.example";
                    String locale = Locale.getDefault().getLanguage();

                    // Only the device language is checked: a French language code switches to the
                    // localized page.
                    if (locale.equalsIgnoreCase("fr")) {
                        //French users.
                        webUrl = "https://fr.vendor.example/presentation/?utm-source=apps";
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(webUrl));
                    BaseSettingActivity.this.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    TrackingUtils.getInstance().logException(e);
                }

            }
        });

        skip_app_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bars are restored only when the overlay was still attached, so a second tap does
                // nothing.
                if (rootView != null && presentationView != null && presentationView.isAttachedToWindow()) {
                    rootView.removeView(presentationView);
                    setStatusBarColor(BaseSettingActivity.this, R.color.material_blue_grey_900);
                    getSupportActionBar().show();
                }
            }
        });

        rootView.addView(presentationView);
        if (prefs != null) {
            // The flag is cleared as soon as the overlay is shown, so it will not return even if
            // the user never dismisses it.
            prefs.edit().putBoolean(FIRST_RUN, false).commit();
        }
    }

    /**
     * Static helper used by both the first-run overlay and its dismiss paths; on API 23 and later
     * the color is resolved against the context theme.
     */
    public static void setStatusBarColor(Activity activity, int statusBarColor) {
        Context context = activity.getApplicationContext();
        int color = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getResources().getColor(statusBarColor, context.getTheme());
        } else {
            color = context.getResources().getColor(statusBarColor);
        }

        activity.getWindow().setStatusBarColor(color);
    }
}
