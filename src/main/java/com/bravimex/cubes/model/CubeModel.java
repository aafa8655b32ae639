/*
 * Runs a cover panel of cube tiles stacked as a pyramid. It builds one cube view per active item,
 * fills each cube from the time, calendar, missed-call, message, weather and battery managers, and
 * animates the whole set. onAttachedToWindow opens the manager listeners, registers this object as
 * their callback, and then either builds the cubes and raises them into view or switches to the
 * calling panel; onDetachedFromWindow closes the listeners and stops the frame animation. Every
 * animation started here raises mAnimationProgress and lowers it when it ends, and single-cube
 * bounces and temporary cubes are refused while that count is above zero. mCubesHidden records
 * which side the last toggle left the cubes on, so each toggleCubes call flips between shown and
 * hidden.
 */
package com.bravimex.cubes.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.InitializeNotificationsEventBus;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.helper.UpdateFlipHelper;
import com.bravimex.cubes.interfaces.ICubes;
import com.bravimex.cubes.utils.Utils;
import com.bravimex.cubes.view.UINotification.CubeLayout;
import com.bravimex.cubes.view.UINotification.CubesView;
import com.bravimex.cubes.view.UINotification.SquareLayout;
import com.bravimex.folio.module.telephone.CallList;
import com.telmera.foliolibrary.manager.BatteryManager;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.DateTimeManager;
import com.telmera.foliolibrary.manager.MissedCallManager;
import com.telmera.foliolibrary.manager.MmsManager;
import com.telmera.foliolibrary.manager.TelephonyReflect;
import com.telmera.foliolibrary.manager.WeatherManager;
import com.telmera.foliolibrary.model.FolioDataComparator;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioSettingsItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;
import com.telmera.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the manager callbacks so that openListeners can register this object with each
 * manager.
 */
public class CubeModel implements ICubes, MmsManager.IMmsCallback, DateTimeManager.IDateTimeCallback, BatteryManager.IBatteryCallback, MissedCallManager.IMissedCallback {

    private static final String TAG = "CubeModel";
    /**
     * Layout ratios: x steps are width / mCubeMarginTopRatio2, and row steps are height /
     * mCubeMarginTopRatio4 × mCubeMarginTopRatio3, about 0.73 of a cube height.
     */
    private static float mCubeMarginTopRatio2 = 2f;
    private static float mCubeMarginTopRatio3 = 3f;
    private static float mCubeMarginTopRatio4 = 4.1f;
    /**
     * Subtracted from a cube's height before the result is halved into the bounce depth in
     * toggleCube. A 117 px cube with 14 px of offset drops (117 − 14) / 2 = 51.5 px.
     */
    private static int mCubeYoffset = Utils.dpToPx(7);
    /**
     * Cube size in pixels, set by buildCubes from the layout width and the outline's aspect ratio.
     * Every margin, step and push distance below is derived from these two values, so they stay 0
     * until buildCubes has run.
     */
    int mCubeSizeWidth;
    int mCubeSizeHeight;
    /**
     * Live cube views in the order they were added. Temporary cubes from update are appended and
     * removed again, and buildCubes clears this list together with the layout when it already
     * exists.
     */
    ArrayList<CubeLayout> mCubes;
    /**
     * Rows of grid positions built by generateMatrix. Its size is the row count that toggleCubes
     * and cubeInLastRow use.
     */
    ArrayList<ArrayList<CubePosition>> mMatrixCubes;
    /**
     * Base duration in milliseconds. Fades and fast pushes use it as is, bounces and slow pushes
     * double it to 600, and full show or hide moves triple it to 900.
     */
    long mDuration = 300;
    FrameLayout mLayoutCubes;
    SquareLayout mLayoutOpen;
    /**
     * Set to true after a hide finishes and to false after a show. toggleCubes reads it to pick
     * its direction. Bounces, temporary cubes, the open sequence and the calling state are all
     * refused while it is true.
     */
    boolean mCubesHidden;
    /**
     * Extra pixels added to each cube's layout size, with half of it first taken off the computed
     * width. At 0 the sizes are the plain computed values.
     */
    int mOffsetMask;
    private Context mContext;
    private FrameLayout mLayoutMask;
    /**
     * Number of item pages, ceil(items / items per page), refreshed by each getFolioItems call.
     * changeAppSet wraps mCurrentAppsRow back to 0 once the row reaches this count minus one.
     */
    private double mChangeAppsNumber = 1;
    /**
     * The page returned by the most recent getFolioItems call.
     */
    ArrayList<Object> mFolioItems;
    /**
     * Index of the page on show. getFolioItems starts reading at this value times the
     * items-per-page count.
     */
    int mCurrentAppsRow = 0;
    /**
     * Number of cubes in the bottom row. buildCubes divides the layout width by it, which matches
     * the three cubes in the last row of generateMatrix(3).
     */
    int mNumberCubeLastRow = 3;
    /**
     * Cleared while a bounce in update has swapped a cube's content, and set again once that cube
     * is back up.
     */
    boolean isSettingsAnimationEnabled = true;
    private ImageView mImageViewOpenFolio;
    /**
     * Frames of the open animation. prepareOpenFolioPicture fills it on a background thread, and
     * onDetachedFromWindow sets it to null; openFolioState reloads it when it is null.
     */
    ArrayList<Drawable> mFolioOpenPicture;
    /**
     * Frame count. Resources wicube_openanim1 to wicube_openanim25 are loaded, and the timer
     * period is 1000 / 25 = 40 ms.
     */
    private int mNumberImages = 25;
    /**
     * Total length in milliseconds of the frame animation; it is divided by the frame count to get
     * the timer period.
     */
    private int mTimeAnimation = 1000;
    /**
     * Non-null while the frame timer runs. openFolioStartAnimation does nothing while it is set,
     * and openFolioStopAnimation clears it.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * List index of the next frame to show. It is written on the timer thread and read in the
     * main-thread post that stops the animation.
     */
    private int mFolioAnimationIndex;
    /**
     * FIFO of items waiting for a bounce. update adds to it, and onCubeUp removes from it and
     * polls it.
     */
    private Queue<FolioItem> mAnimationQueue;
    /**
     * Count of running animations. Each start adds one, each end listener takes one away, and the
     * one-second pause in update holds one as well. While it is above zero, toggleCube and
     * temporary cubes are refused.
     */
    private int mAnimationProgress;
    /**
     * Handler on the constructing thread's looper, used for the delayed steps in update and
     * openFolioState.
     */
    private Handler mHandler;
    private SquareLayout mCallingLayout;
    private TelephonyReflect mReflect;
    private AudioManager mAudioManager;

    /**
     * True when the call screen was already active at attach time, so no cubes were built then. In
     * that case closeCallingState builds the cubes instead of animating them back.
     */
    private boolean isCallViewOnAttached = false;

    /**
     * Set on the main thread when an open-animation frame is shown, and cleared when the open
     * sequence brings the cubes back. changeApps and openFolioState return early while it is true.
     */
    private boolean isAnimated = false;
    /**
     * Extra pixels added to each cube's hidden position, which places hidden cubes well below
     * their shown rows.
     */
    private float offsetHiddenCubes = 400.0f;

    /**
     * Call actions are logged only while this is set, that is between onStartCallTracking and
     * onStopCallTracking.
     */
    private boolean isCallTracking = false;
    /**
     * Click events reach TrackingHelper only while this is set, and the summary is logged on stop
     * only if it was set.
     */
    private boolean isNotificationTracking = false;
    /**
     * Counts attaches and panel attaches since the last detach. While a media player is active,
     * notification tracking starts only once this exceeds one.
     */
    private int mCountVisualization = 0;


    /**
     * Passed whole to WeatherManager.setWeatherIcon on each attach, so reordering or resizing the
     * array changes what that manager receives.
     */
    private int[] weatherIcons = new int[]{
            R.drawable.ic_cell_weather_na,
            R.drawable.ic_cell_weather_tornado,
            R.drawable.ic_cell_weather_tropical_storm,
            R.drawable.ic_cell_weather_hurricane,
            R.drawable.ic_cell_weather_blustery,
            R.drawable.ic_cell_weather_light_rain,
            R.drawable.ic_cell_weather_rain,
            R.drawable.ic_cell_weather_heavy_rain,
            R.drawable.ic_cell_weather_showers,
            R.drawable.ic_cell_weather_thundershowers,
            R.drawable.ic_cell_weather_thunderstorms,
            R.drawable.ic_cell_weather_severe_thunderstorms,
            R.drawable.ic_cell_weather_rain_and_snow,
            R.drawable.ic_cell_weather_rain_and_hail,
            R.drawable.ic_cell_weather_light_snow,
            R.drawable.ic_cell_weather_snow,
            R.drawable.ic_cell_weather_heavy_snow,
            R.drawable.ic_cell_weather_snow_showers,
            R.drawable.ic_cell_weather_snow_and_hail,
            R.drawable.ic_cell_weather_hail,
            R.drawable.ic_cell_weather_dust,
            R.drawable.ic_cell_weather_foggy,
            R.drawable.ic_cell_weather_haze,
            R.drawable.ic_cell_weather_sunny,
            R.drawable.ic_cell_weather_sunny_night,
            R.drawable.ic_cell_weather_cloudy,
            R.drawable.ic_cell_weather_cloudy_night
    };
    private CubesView mCubesView;


    /**
     * Sends the new unread count to UpdateFlipHelper for the default SMS app's package. The
     * package is looked up again on each call.
     */
    @Override
    public void onMmsUnreadUpdate(int unread) {
        LogUtil.d(TAG, "onMmsUnreadUpdate " + unread + " App default: " + SystemUtils.getPkgNameDefaultSms(mContext));

        UpdateFlipHelper.getInstance().updateFolioItemCounter(SystemUtils.getPkgNameDefaultSms(mContext), unread, true);
    }


    /**
     * The level argument is not used here; the battery text is read back from BatteryManager and
     * passed on as a string.
     */
    @Override
    public void onBatteryChange(int level) {
        LogUtil.d(TAG, "onBatteryChange " + level);


        String batteryLevel = BatteryManager.getInstance(mContext).getBattery();
        UpdateFlipHelper.getInstance().updateFolioItemBattery(batteryLevel);


    }

    /**
     * Passes the new hour and minute strings to UpdateFlipHelper unchanged.
     */
    @Override
    public void onTimeUpdate(String hour, String minute) {
        LogUtil.d(TAG, "onTimeUpdate " + hour + " " + minute);


        UpdateFlipHelper.getInstance().updateFolioItemTime(hour, minute);

    }

    @Override
    public void onDateUpdate(int dayOfWeek, int dayOfMonth) {

    }

    /**
     * The missed-call count is always reported against the fixed package com.android.dialer.
     */
    @Override
    public void onMissedCallUpdate(int missedcall) {
        LogUtil.d(TAG, "onMissedCallUpdate " + missedcall);

        String pkg = "com.android.dialer";


        UpdateFlipHelper.getInstance().updateFolioItemCounter(pkg, missedcall, true);
    }


    /**
     * Direction chosen by toggleCubes. Unknown remains only when mCubes is empty, and both the end
     * handler and the non-animated path treat it as shown.
     */
    private enum Animationtype {
        Show,
        Hide,
        Unknown
    }

    /**
     * Callback for a single-cube bounce. onCubeDown fires at the bottom, before the return move,
     * and onCubeUp fires once the cube is back.
     */
    private interface IToggleCube {
        void onCubeDown(CubeLayout cube);

        void onCubeUp(CubeLayout cube);
    }

    /**
     * Called once a toggleCubes run has finished, after mCubesHidden has been updated.
     */
    private interface IToggleCubes {
        void finish();
    }

    /**
     * Called when pushCubeToPosition's animation ends, after any cascade handling. update chains
     * its steps through this callback.
     */
    private interface ICubeToPosition {

        void onFinish(CubeLayout cube);
    }


    /**
     * The views inside cubesView must already exist, because the frame image view and the cube,
     * mask, calling and open layouts are looked up here once. Frame loading starts on a background
     * thread before any cube is built.
     */
    public CubeModel(Context context, CubesView cubesView) {
        mContext = context;
        mCubesView = cubesView;
        mAnimationQueue = new LinkedList<>();
        mHandler = new Handler();
        mOffsetMask = 0;
        mFolioOpenPicture = new ArrayList<>();

        mImageViewOpenFolio = (ImageView) mCubesView.findViewById(R.id.imageViewOpenFolio);

        mReflect = TelephonyReflect.getInstance(mContext);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // initCubeView also builds the three-row grid, so mMatrixCubes is ready before buildCubes
        // can run.
        initCubeView(mCubesView);

        prepareOpenFolioPicture();
    }


    private void initCubeView(CubesView cubesView) {
        mLayoutCubes = cubesView.getCubesLayout();
        mLayoutMask = cubesView.getMaskLayout();
        mCallingLayout = cubesView.getCubesCalling();
        mLayoutOpen = cubesView.getCubesOpen();

        showRoundedMask(false);

        // Three rows give the positions (2,0); (1,1),(3,1); (0,2),(2,2),(4,2), six in all.
        generateMatrix(3);

    }


    /**
     * Stops the data listeners, logs tracking, stops the frame animation and drops the frame list.
     * The visualization count restarts at 0.
     */
    public void onDetachedFromWindow() {
        closeListeners();
        openFolioStopAnimation();
        onStopNotificationTracking();

        mCountVisualization = 0;
        mFolioOpenPicture = null;

        // onStopCallTracking logs a call summary on every detach, whether or not the calling panel
        // was shown.
        onStopCallTracking();
    }


    /**
     * Called when the panel is shown again. The count is raised first, so
     * onStartNotificationTracking can start tracking on this second view even while a player is
     * active.
     */
    public void onPanelAttached() {
        mCountVisualization++;
        onStartNotificationTracking();
    }


    /**
     * Registers the weather icons and manager callbacks before any cube is built, then picks
     * either the calling panel or the cube panel.
     */
    public void onAttachedToWindow() {
        mCountVisualization++;

        initWeatherIcons();

        openListeners();
        // Posts an event asking subscribers to initialize notifications; the event is handled
        // outside this class.
        EventBus.getDefault().post(new InitializeNotificationsEventBus(true));

        ArrayList<Object> folioItems = getItems();

        // With a call on screen the cubes are not built here. closeCallingState builds them later
        // because isCallViewOnAttached is set.
        if (CallManager.getInstance().isCallScreenActive()) {
            openCallingState(true);

            isCallViewOnAttached = true;
        } else {
            isCallViewOnAttached = false;

            // A null or empty item list leaves mCubes as it was. If mCubes is still null, the
            // intro toggles that follow do nothing.
            if (folioItems != null && !folioItems.isEmpty()) {
                buildCubes();
            }
            initAnimationWithNoCallPanel();
        }

        // While media is playing, tracking waits for onPanelAttached to raise the visualization
        // count above one.
        if (!SystemUtils.isPlayerActive(mContext)) {
            startNotificationTracking();
        }

    }


    /**
     * Matches package names ignoring case and runs update for each matching item, so duplicate
     * entries each get their own queued bounce.
     */
    public void updateCubeByPackage(String packageName) {

        // The double cast goes through a raw ArrayList because getItems is declared with Object
        // elements. Each element is then used as a FolioItem.
        ArrayList<FolioItem> folioItemList = (ArrayList<FolioItem>) (ArrayList) getItems();

        for (FolioItem folioItem : folioItemList) {

            if (folioItem.getPackageName().equalsIgnoreCase(packageName)) {
                update(folioItem);
            }

        }


    }

    /**
     * Hides the cubes, swaps them to the next page while they are out of view, then shows them
     * again. It is ignored while the open animation runs. Temporary cubes are removed first so
     * they do not move with the set.
     */
    public void changeApps() {

        if (isAnimated) {
            return;
        }

        removeAllTemporaryCubes();

        toggleCubes(true, new IToggleCubes() {

            @Override
            public void finish() {

                changeAppSet();
                toggleCubes();
            }
        });

    }

    private boolean animationInProgress() {
        return mAnimationProgress > 0;
    }

    /**
     * In onAttachedToWindow this follows buildCubes, which leaves mCubesHidden false. The first,
     * non-animated toggle drops the cubes straight to their hidden places and flips the flag, so
     * the second, animated toggle raises them into their rows.
     */
    void initAnimationWithNoCallPanel() {
        toggleCubes(false, new IToggleCubes() {

            @Override
            public void finish() {
                toggleCubes(true, new IToggleCubes() {
                    @Override
                    public void finish() {

                    }
                });
            }
        });
    }

    /**
     * Counterpart of openListeners; it closes every manager that openListeners opens.
     */
    private void closeListeners() {
        WeatherManager.getInstance(mContext).close();
        MmsManager.getInstance(mContext).close();

        MissedCallManager.getInstance(mContext).close();
        BatteryManager.getInstance(mContext).close();
        DateTimeManager.getInstance(mContext).close();
    }


    /**
     * The MMS, missed-call, battery and date-time managers are opened with this object as their
     * callback; WeatherManager is only opened.
     */
    private void openListeners() {
        WeatherManager.getInstance(mContext).open();

        MmsManager.getInstance(mContext).open();
        MmsManager.getInstance(mContext).setCallback(this);

        MissedCallManager.getInstance(mContext).open();
        MissedCallManager.getInstance(mContext).setCallback(this);

        BatteryManager.getInstance(mContext).open();
        BatteryManager.getInstance(mContext).setCallback(this);

        DateTimeManager.getInstance(mContext).open();
        DateTimeManager.getInstance(mContext).setCallback(this);

    }


    /**
     * The mask is shown only when visible is requested and Utils reports device support. Otherwise
     * it is INVISIBLE, which still keeps its layout space.
     */
    private void showRoundedMask(boolean visible) {
        if (mLayoutMask != null) {
            int vis = visible && Utils.isDeviceSupportCubeV3() ? View.VISIBLE : View
                    .INVISIBLE;
            mLayoutMask.setVisibility(vis);
        }
    }


    /**
     * Uses <= so that a row number past the last row, as produced by pushCubeToPosition's
     * increments, also counts as last.
     */
    private boolean cubeInLastRow(CubeLayout cube) {
        int rowNumber = cube.rowNumber;
        return mMatrixCubes.size() - 1 <= rowNumber;
    }


    private boolean cubeInFirstRow(CubeLayout cube) {
        return cube.rowNumber == 0;
    }


    /**
     * Advances the page with wrap-around, then refills each existing cube in place from the new
     * page. With 2 pages, page 0 becomes 1 and page 1 goes back to 0. mChangeAppsNumber here comes
     * from the previous getFolioItems call. Cubes beyond the new page's item count keep their old
     * content.
     */
    private void changeAppSet() {

        if (mCurrentAppsRow < (mChangeAppsNumber - 1)) {
            mCurrentAppsRow++;

        } else {
            mCurrentAppsRow = 0;
        }

        mFolioItems = getFolioItems();

        for (int i = 0; i < mCubes.size(); i++) {
            CubeLayout currentCube = mCubes.get(i);

            if (mFolioItems != null && mFolioItems.size() > i) {
                cubeFromFolioItem(mFolioItems.get(i), currentCube);
            }

        }


    }

    private void initWeatherIcons() {

        WeatherManager.getInstance(mContext).setWeatherIcon(weatherIcons);

    }

    /**
     * Only the drawable's intrinsic size is used, in buildCubes, to keep the outline's aspect
     * ratio.
     */
    protected Drawable getCubeOutline() {
        return mContext.getDrawable(CubeLayout.getVectorForCube());

    }


    /**
     * Builds a pyramid in which row i holds i+1 positions. Row 0 starts at column rows − 1, and
     * each later row starts one column further left. Columns step by 2 within a row, so with
     * addCube's half-width unit the cubes in a row sit one width apart and each row is shifted
     * half a width from the row above. Returns the number of positions, which is 6 for three rows.
     */
    private int generateMatrix(int rows) {
        mMatrixCubes = new ArrayList<>();
        int last = rows - 1;
        // For whole numbers, ceil((last × 2.0) / 2.0) is simply last.
        int start = (int) Math.ceil((last * 2.0) / 2.0);
        int count = 0;
        int end = start;
        for (int i = 0; i < rows; i++) {
            ArrayList<CubePosition> row = new ArrayList<>();
            for (int j = start; j <= end; j += 2) {
                CubePosition position = new CubePosition(j, i);
                row.add(position);
                count++;
            }
            start--;
            end++;
            mMatrixCubes.add(row);
        }
        return count;
    }


    /**
     * Sorts the list returned by FolioConfigurationHelper in place with FolioDataComparator, then
     * returns that list.
     */
    @Override
    public ArrayList<Object> getItems() {

        ArrayList itemList = FolioConfigurationHelper.getmInstance().getmActiveFolioItems();
        Collections.sort(itemList, new FolioDataComparator());

        return itemList;
    }


    /**
     * Cuts the sorted items into pages of the configured size, refreshes mChangeAppsNumber, and
     * returns the page at mCurrentAppsRow. A short page is topped up from the start of the list:
     * with 8 items and 6 per page, page 1 yields items 6, 7, 0, 1, 2, 3.
     */
    ArrayList<Object> getFolioItems() {

        ArrayList<Object> folioItems = getItems();
        int itemsToShow = ResourceUtil.getInstance(mContext).getInteger(R.integer.folio_setting_top_item_count);
        mChangeAppsNumber = Math.ceil((float) folioItems.size() / (float) itemsToShow);

        ArrayList<Object> temp = new ArrayList<>();
        int start = itemsToShow * mCurrentAppsRow;
        int end = start + itemsToShow;
        int last = 0;
        for (int i = start; i < end; i++) {
            if (folioItems.size() > i) {
                temp.add(folioItems.get(i));
            } else if (!folioItems.isEmpty() && temp.size() > last) {
                temp.add(folioItems.get(last % folioItems.size()));
                last++;
            }
        }
        return temp;
    }


    /**
     * Matches positions by exact float equality, so it finds only a cube whose position holds
     * those exact values, such as the whole-number grid positions set by buildCubes. Every
     * comparison is logged.
     */
    private CubeLayout getCubeByPosition(float offsetX, float offsetY) {
        if (mCubes != null) {
            for (CubeLayout cube : mCubes) {
                if (cube.position != null) {
                    Log.i("Cubes", "X:" + cube.position.offsetX + " (" + offsetX + ") - Y:" +
                            cube.position.offsetY + " (" + offsetY + ")");
                    if (cube.position.offsetX == offsetX && cube.position.offsetY == offsetY) {
                        return cube;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Re-adding the cube at child index 0 draws it beneath all its siblings.
     */
    private void bringCubeToBack(CubeLayout cube) {
        mLayoutCubes.removeView(cube);
        mLayoutCubes.addView(cube, 0);
    }


    /**
     * Puts the cube back at the child index recorded when it was added, which restores its drawing
     * order.
     */
    private void bringCubeToInitialZ(CubeLayout cube) {
        mLayoutCubes.removeView(cube);
        mLayoutCubes.addView(cube, cube.zIndex);
    }


    /**
     * Removes the cube from both the layout and mCubes so the two stay in step; a null cube is
     * ignored.
     */
    private void removeCubeWithoutAnimation(CubeLayout cube) {
        if (cube != null) {
            mLayoutCubes.removeView(cube);
            mCubes.remove(cube);
        }
    }


    /**
     * Collects the temporary cubes first and removes them afterwards, because removing from mCubes
     * inside its for-each loop would throw ConcurrentModificationException.
     */
    private void removeAllTemporaryCubes() {
        if (mCubes != null) {
            ArrayList<CubeLayout> cubes = new ArrayList<>();
            for (CubeLayout cube : mCubes) {
                if (cube.isTemporary) {
                    cubes.add(cube);
                }
            }
            for (CubeLayout cube : cubes) {
                removeCubeWithoutAnimation(cube);
            }
        }
    }


    /**
     * Fades the cube out over mDuration and removes it only when the fade ends. The running count
     * covers the fade.
     */
    private void removeCube(final CubeLayout cube) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(cube, "alpha", 1f, 0f);
        alpha.setDuration(mDuration);
        AnimatorSet animator = new AnimatorSet();
        animator.play(alpha);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeCubeWithoutAnimation(cube);
                mAnimationProgress--;
            }
        });
        mAnimationProgress++;
        animator.setInterpolator(getInterpolator());
        animator.start();
    }


    /**
     * Adds a new cube at the top grid position, behind all others, with cascade on, so it fades in
     * above the grid and then drops into place. It shows the first item of the current page.
     */
    private void addCubeAtTop() {
        addCube(null, mMatrixCubes.get(0).get(0), 0, 0, true, 0, 0);
    }


    /**
     * Resets to the first page and the shown state, derives the cube size, then clears the layout
     * and recreates one cube per grid position. For example, a 300 px layout gives a width of 300
     * / 3 = 100 px, and a 120×140 outline then gives a height of ceil(140 × 100/120) = 117 px.
     */
    public void buildCubes() {
        mCubesHidden = false;
        mCurrentAppsRow = 0;

        Drawable cubeDrawable = getCubeOutline();
        float sizeWidth = cubeDrawable.getMinimumWidth();
        float sizeHeight = cubeDrawable.getMinimumHeight();
        // The width is read from the layout params rather than from a measurement, so the params
        // must hold a pixel width when this runs.
        mCubeSizeWidth = (int) (Math.ceil((float) mLayoutCubes.getLayoutParams().width / mNumberCubeLastRow) - (float) mOffsetMask / 2);
        mCubeSizeHeight = (int) (Math.ceil(sizeHeight * (mCubeSizeWidth / sizeWidth)));
        if (mCubes == null) {
            mCubes = new ArrayList<>();
        } else {
            mLayoutCubes.removeAllViews();
            mCubes.clear();
        }
        int index = 0;
        for (int i = 0; i < mMatrixCubes.size(); i++) {
            ArrayList<CubePosition> row = mMatrixCubes.get(i);
            int columnNumber = 0;
            for (CubePosition position : row) {
                // Child index and item index both follow grid order. Later rows are therefore
                // drawn over earlier ones, and cube n shows page item n.
                addCube(null, position, i, columnNumber++, false, index, index);
                index++;
            }
        }
    }


    /**
     * Stores the opened package in FolioConfigurationHelper and resets it to an empty string 2000
     * ms later, through a Handler on the calling thread's looper.
     */
    private void setOpenPackageName(String packageName) {
        FolioConfigurationHelper.getmInstance().setmOpenAppPkgName(packageName);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                FolioConfigurationHelper.getmInstance().setmOpenAppPkgName("");
            }
        }, 2000);
    }


    /**
     * Creates a cube for the position when cube is null, otherwise places the given cube. With
     * 100×117 px cubes, x offset 3 gives a left margin of 150 px, and row 2 gives a top margin of
     * floor(2 × 117/4.1 × 3) = 171 px. With cascade, the cube starts one cube height higher and
     * transparent, fades in, and then drops to its row.
     */
    void addCube(CubeLayout cube, CubePosition position, int rowNumber, int columnNumber, boolean
            cascade, int zIndex, final int index) {
        boolean createCube = cube == null;
        if (createCube) {
            cube = generateCube(position, rowNumber, columnNumber, index);
            if (cascade) {
                cube.setAlpha(0f);
            }
        }
        cube.zIndex = zIndex;
        // The child index sets drawing order. The same value is kept in cube.zIndex for
        // bringCubeToInitialZ.
        mLayoutCubes.addView(cube, zIndex);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cube.getLayoutParams();
        layoutParams.height = mCubeSizeHeight + mOffsetMask;
        layoutParams.width = mCubeSizeWidth + mOffsetMask;
        layoutParams.leftMargin = (int) Math.floor(position.offsetX * (mCubeSizeWidth / mCubeMarginTopRatio2));
        int topMargin = (int) Math.floor(position.offsetY * ((mCubeSizeHeight / mCubeMarginTopRatio4) * mCubeMarginTopRatio3));
        if (cascade) {
            layoutParams.topMargin = topMargin - mCubeSizeHeight;
        } else {
            layoutParams.topMargin = topMargin;
        }
        cube.setLayoutParams(layoutParams);
        mCubes.add(cube);
        if (cascade) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(cube, "alpha", 0f, 1f);
            alpha.setDuration(mDuration);
            ObjectAnimator move = ObjectAnimator.ofFloat(cube, "y", topMargin - mCubeSizeHeight, topMargin);
            move.setDuration(mDuration);
            final AnimatorSet animator = new AnimatorSet();
            // The fade finishes before the drop starts.
            animator.play(alpha).before(move);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mAnimationProgress--;
                }
            });
            mAnimationProgress++;
            animator.setInterpolator(getInterpolator());
            animator.start();
        }
    }


    /**
     * Fetches the current page again on each call and, when the index exists on that page, fills a
     * new cube from that item. An index past the page gives a cube with no item. The cube stores
     * position.copy() along with its row and column numbers.
     */
    @NonNull
    protected CubeLayout generateCube(final CubePosition position, final int rowNumber, final int
            columnNumber, final int index) {
        mFolioItems = getFolioItems();
        FolioItem folioItem = null;

        if (index >= 0 && mFolioItems != null && mFolioItems.size() > index) {
            folioItem = (FolioItem) mFolioItems.get(index);
        }
        CubeLayout cube = cubeFromFolioItem(folioItem, null);

        cube.folioItem = folioItem;
        cube.position = position.copy();
        cube.rowNumber = rowNumber;
        cube.columnNumber = columnNumber;

        cube.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The package is looked up at click time from the page then on show, so after
                // changeApps the same cube opens the item now in its slot. A null or empty package
                // does nothing.
                String pkg = ((FolioItem) getFolioItems().get(index)).getPackageName();
                if (pkg != null && !pkg.isEmpty()) {
                    setOpenPackageName(pkg);
                    openFolioState();

                    onTrackNotificationEvent(pkg);
                }
            }
        });
        return cube;
    }


    /**
     * Chooses an icon and a value by item type and passes them to updateCurrentCube, which fills
     * the given cube or makes a new one when cube is null. A null item or an unmatched type leaves
     * both values null.
     */
    @Override
    public CubeLayout cubeFromFolioItem(Object folioObject, CubeLayout cube) {
        Object iconChar = null;
        Object unread = null;

        FolioItem folioItem = (FolioItem) folioObject;
        if (folioItem != null) {
            LogUtil.d(TAG, "cubeFromFolioItem" + folioItem.toString());

            // For time, the hour goes into the value slot and a colon followed by the minute goes
            // into the icon slot.
            if (folioItem.getType().equalsIgnoreCase("time")) {

                String hours = DateTimeManager.getHour();
                String mins = ":" + DateTimeManager.getMinute();
                unread = hours;
                iconChar = mins;
            } else if (folioItem.getType().equals("calendar")) {
                // The month abbreviation follows the default locale. It is passed through
                // StringUtils.capitaliseFirstLetter, stripped of dots, and cut to at most three
                // characters, so a four-character result such as Sept becomes Sep.
                String dateStr = new SimpleDateFormat("MMM").format(Calendar.getInstance().getTime());
                dateStr = StringUtils.capitaliseFirstLetter(dateStr).replace(".", "");
                if (dateStr.length() > 3) {
                    dateStr = dateStr.substring(0, 3);
                }
                iconChar = dateStr;
                unread = String.valueOf(DateTimeManager.getDayOfMonth());


            } else if (folioItem.getType().equalsIgnoreCase("notice")) {
                iconChar = folioItem.getmTopData().getTopDrawable();
                unread = String.valueOf(folioItem.getUnread());

            } else if (folioItem.getType().equalsIgnoreCase("call")) {

                iconChar = folioItem.getmTopData().getTopDrawable();
                // The missed-call and unread-message counts are read live from their managers, not
                // from the item's stored unread value.
                unread = String.valueOf(MissedCallManager.getInstance(mContext).getMissedCall());

            } else if (folioItem.getType().equalsIgnoreCase("mms")) {

                iconChar = folioItem.getmTopData().getTopDrawable();
                unread = String.valueOf(MmsManager.getInstance(mContext).getUnread());

            } else if (folioItem.getType().equalsIgnoreCase("weather")) {

                // The icon stays null when the manager reports FolioConstant.INVALID_ICONRES. An
                // invalid temperature is shown as 0, so a reading of 21 gives "21℃" and a missing
                // reading gives "0℃".
                int weatherIcon = WeatherManager.getInstance(mContext).getWeather().getIconResId();
                if (weatherIcon != FolioConstant.INVALID_ICONRES)
                    iconChar = ContextCompat.getDrawable(mContext, weatherIcon);

                int temp = WeatherManager.getInstance(mContext).getWeather().getTemperature();
                temp = (FolioConstant.INVALID_TEMPERATURE == temp) ? 0 : temp;
                unread = String.format(Locale.getDefault(), "%d\u2103", temp);
            } else if (folioItem.getType().equalsIgnoreCase("battery")) {

                iconChar = folioItem.getmTopData().getTopDrawable();
                unread = BatteryManager.getInstance(mContext).getBattery();
            }
        }

        return updateCurrentCube(cube, unread, iconChar, folioItem);
    }


    /**
     * Returns null without touching anything when there is no active theme. The shadow colour is
     * fixed at -1. An existing cube gets the new values and colours in place; otherwise a new cube
     * is built with them. Either way the item, including null, is stored on the cube.
     */
    protected CubeLayout updateCurrentCube(CubeLayout currentCube, Object unread, Object iconChar,
                                           Object folioObject) {
        FolioTheme currentTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        if (currentTheme == null) {
            return null;
        }
        int background = currentTheme.getUpperTilesColor();
        int textColor = currentTheme.getTextColor();
        int shadowColor = -1;

        //If we are updating the instance of an existing cube, send only the data
        if (currentCube != null) {
            currentCube.updateValues(unread, iconChar);
            currentCube.updateCubeColor(background, textColor, shadowColor, true);

            if (folioObject instanceof FolioItem) {
                currentCube.folioItem = (FolioItem) folioObject;
            } else {
                currentCube.folioItem = (FolioSettingsItem) folioObject;
            }

            return currentCube;
        } else {
            //If not, return a new cube already filled with data
            CubeLayout cube = new CubeLayout(mContext, background, textColor, shadowColor, unread, iconChar);

            if (folioObject instanceof FolioItem) {
                cube.folioItem = (FolioItem) folioObject;
            } else {
                cube.folioItem = (FolioSettingsItem) folioObject;
            }

            return cube;
        }
    }


    private void toggleCubes(boolean animate) {
        toggleCubes(animate, null);
    }


    private void toggleCubes() {
        toggleCubes(true, null);
    }


    /**
     * Moves every cube between its row and its hidden place, with the direction taken from
     * mCubesHidden. Hidden y is rows × position1 − (rows − offsetY) × position2 + 400. With 117 px
     * cubes, position1 is 85 and position2 is 28, so rows 0, 1 and 2 hide at 571, 599 and 627 and
     * show at 0, 85 and 170. Nothing happens, and no callback fires, while mCubes is null.
     */
    private void toggleCubes(boolean animate, final IToggleCubes callback) {
        Animationtype animationtype;
        animationtype = Animationtype.Unknown;
        if (mCubes != null) {
            showRoundedMask(false);
            AnimatorSet animator = new AnimatorSet();
            AnimatorSet.Builder animatorBuilder = null;
            float rowsFloat = mMatrixCubes.size();
            float position1 = (int) Math.floor((mCubeSizeHeight / mCubeMarginTopRatio4) * mCubeMarginTopRatio3);
            float position2 = (int) Math.floor(mCubeSizeHeight / mCubeMarginTopRatio4);


            for (CubeLayout cube : mCubes) {
                float originPos;
                float nextPos;
                if (mCubesHidden) {
                    animationtype = Animationtype.Show;
                    float pos = (rowsFloat * position1) - ((rowsFloat - cube
                            .position.offsetY + 1.0f) * position2);
                    originPos = (pos + (1.0f * position2)) + offsetHiddenCubes;
                    nextPos = cube.position.offsetY * position1;
                } else {
                    animationtype = Animationtype.Hide;
                    originPos = cube.position.offsetY * position1;
                    nextPos = (rowsFloat * position1) - ((rowsFloat - cube
                            .position.offsetY + 1.0f) * position2);
                    nextPos = nextPos + (1.0f * position2) + offsetHiddenCubes;

                }

                // Animated moves are added to one set, so all cubes travel together for 900 ms.
                if (animate) {
                    ObjectAnimator move = ObjectAnimator.ofFloat(cube, "y", originPos, nextPos);
                    move.setDuration(mDuration * 3);
                    if (animatorBuilder == null) {
                        animatorBuilder = animator.play(move);
                    } else {
                        animatorBuilder.with(move);
                    }
                } else {
                    // Without animation, the top margin itself is set to the target, and the
                    // callback runs straight away below.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cube.getLayoutParams();
                    layoutParams.topMargin = (int) nextPos;
                    cube.setLayoutParams(layoutParams);
                }
            }


            if (animate) {
                final Animationtype finalType = animationtype;
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Both branches hide the mask; only mCubesHidden differs, and Unknown
                        // counts as shown.
                        if (finalType == Animationtype.Hide) {
                            mCubesHidden = true;
                            showRoundedMask(false);
                        } else {
                            mCubesHidden = false;
                            showRoundedMask(false);
                        }
                        mAnimationProgress--;
                        if (callback != null) {
                            callback.finish();
                        }
                    }
                });
                mAnimationProgress++;
                animator.setInterpolator(getInterpolator());
                animator.start();
            } else {
                mCubesHidden = animationtype == Animationtype.Hide;
                if (callback != null) {
                    callback.finish();
                }
            }
        }
    }


    /**
     * Refreshes the cube that shows an item with a bounce, swapping its content while the cube is
     * down. When no cube shows the item, a temporary cube is slid in for a moment instead.
     */
    private void update(final FolioItem folioItem) {
        if (folioItem == null) {
            return;
        }
        // Items are queued so updates that arrive during a bounce run one after another, with
        // onCubeUp polling the next. If toggleCube refuses (cubes hidden or another animation
        // running), no callback fires. The item then waits in the queue until a later bounce
        // finishes. An item with no cube on the page leaves the queue at once.
        mAnimationQueue.add(folioItem);
        final CubeLayout currentCube = getCube(folioItem.getPackageName());
        if (currentCube != null) {
            toggleCube(currentCube, new IToggleCube() {

                @Override
                public void onCubeDown(CubeLayout cube) {
                    cubeFromFolioItem(folioItem, currentCube);
                    isSettingsAnimationEnabled = false;
                }

                @Override
                public void onCubeUp(CubeLayout cube) {
                    mAnimationQueue.remove(folioItem);
                    isSettingsAnimationEnabled = true;
                    if (!mAnimationQueue.isEmpty()) {
                        update(mAnimationQueue.poll());
                    }
                }
            });
        } else {
            mAnimationQueue.remove(folioItem);
            if (mCubes == null || mCubesHidden || animationInProgress()) {
                return;
            }
            // The temporary cube starts at (2, 2 − 4.1/3 ≈ 0.633), just below the top cube and
            // behind every other cube. The cube at (3, 1) is pushed down to (3, ≈1.633) and sent
            // to the back. The temporary cube then takes its place for one second, both cubes
            // return, and the temporary cube fades out. Each step waits for the previous push to
            // end.
            float length = mCubeMarginTopRatio2 - (mCubeMarginTopRatio4 / mCubeMarginTopRatio3);
            final CubePosition position = new CubePosition(2f, length);
            final CubeLayout presentCube = cubeFromFolioItem(folioItem, null);
            presentCube.isTemporary = true;
            presentCube.position = position.copy();
            addCube(presentCube, position, -1, -1, false, 0, 0);
            final CubePosition destination = new CubePosition(3f, 1f);
            // When no cube sits at (3, 1), the push does nothing and its callback never runs. The
            // sequence then stops, leaving the temporary cube in place until
            // removeAllTemporaryCubes runs.
            final CubeLayout hiddenCube = getCubeByPosition(destination.offsetX, destination
                    .offsetY);
            length = 3f - (mCubeMarginTopRatio4 / mCubeMarginTopRatio3);
            CubePosition nextPosition = new CubePosition(3f, length);
            pushCubeToPosition(hiddenCube, nextPosition, false, true, new ICubeToPosition() {
                @Override
                public void onFinish(CubeLayout cube) {
                    bringCubeToBack(hiddenCube);
                    pushCubeToPosition(presentCube, destination, false, true, new
                            ICubeToPosition() {
                                @Override
                                public void onFinish(CubeLayout cube) {
                                    // The one-second pause counts as a running animation, so
                                    // bounces and new temporary cubes wait for it to finish.
                                    mAnimationProgress++;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAnimationProgress--;
                                            pushCubeToPosition(presentCube, position, false, true, new
                                                    ICubeToPosition() {
                                                        @Override
                                                        public void onFinish(CubeLayout cube) {
                                                            bringCubeToInitialZ(hiddenCube);
                                                            pushCubeToPosition(hiddenCube, destination, false, true, new
                                                                    ICubeToPosition() {
                                                                        @Override
                                                                        public void onFinish(CubeLayout cube) {
                                                                            removeCube(presentCube);
                                                                        }
                                                                    });
                                                        }
                                                    });
                                        }
                                    }, 1000);
                                }
                            });
                }
            });
        }
    }


    /**
     * Bounces one cube down by half of its height less mCubeYoffset, then back, taking 600 ms each
     * way. It is refused for a null cube, for hidden cubes, or while any animation runs, and then
     * no callback fires. The count is raised once at the start and lowered only after the return
     * move, so the whole bounce counts as one animation.
     */
    private void toggleCube(final CubeLayout cube, final IToggleCube callback) {
        if (cube == null || mCubesHidden || animationInProgress()) {
            return;
        }
        float length = (float) cube.getHeight() - mCubeYoffset;
        final float yOrigin = cube.getY();
        final float yDown = yOrigin + length / mCubeMarginTopRatio2;
        final AnimatorSet animator = new AnimatorSet();
        ObjectAnimator move = ObjectAnimator.ofFloat(cube, "y", yOrigin, yDown);
        move.setDuration(mDuration * 2);
        animator.play(move);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onCubeDown(cube);
                }
                AnimatorSet animator = new AnimatorSet();
                ObjectAnimator move = ObjectAnimator.ofFloat(cube, "y", yDown, yOrigin);
                move.setDuration(mDuration * 2);
                animator.play(move);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mAnimationProgress--;
                        mCubesHidden = false;
                        if (callback != null) {
                            callback.onCubeUp(cube);
                        }
                    }
                });
                animator.setInterpolator(getInterpolator());
                animator.start();
            }
        });
        mAnimationProgress++;
        animator.setInterpolator(getInterpolator());
        animator.start();
    }


    /**
     * Moves a cube from its current grid position to another, converting the grid difference to
     * pixels from the cube's laid-out size. y moves by dy × height × 3/4.1 and x by dx × width /
     * 2, the same units addCube uses. For a 117 px cube going from row 1 to row ≈1.633, y grows by
     * about 54 px. A null cube does nothing, and no callback fires.
     */
    private void pushCubeToPosition(final CubeLayout cube, final CubePosition position, final boolean cascade, final boolean slow, final ICubeToPosition callback) {
        if (cube != null) {
            // The row flags are taken before rowNumber changes below, so the cascade handling acts
            // on the row the cube started in.
            final boolean lastRow = cubeInLastRow(cube);
            final boolean firstRow = cubeInFirstRow(cube);

            float width = (float) cube.getWidth();
            float height = (float) cube.getHeight();
            // Sizes come from the laid-out view, so a cube that has not been measured yet moves
            // by zero.
            float xOrigin = cube.getX();
            float yOrigin = cube.getY();

            float yOffSetResult = (position.offsetY - cube.position.offsetY) * height;
            float xOffSetResult = (position.offsetX - cube.position.offsetX) * width;

            float yDivisor = yOffSetResult / mCubeMarginTopRatio4;

            float addition = yOrigin + (mCubeMarginTopRatio2 * yDivisor);
            float nextPos = yOrigin + yDivisor + (mCubeMarginTopRatio2 * yDivisor);
            float nextX = (xOffSetResult / mCubeMarginTopRatio2) + xOrigin;


            // The column goes down when moving left and up otherwise, even when there is no
            // sideways move. The row always goes up by one, and position then refers to the given
            // object.
            if (cube.position.offsetX - position.offsetX > 0) {
                cube.columnNumber--;
            } else {
                cube.columnNumber++;
            }
            cube.rowNumber++;
            cube.position = position;

            long duration = mDuration;
            if (slow) {
                duration *= 2;
            }
            AnimatorSet animator = new AnimatorSet();
            ObjectAnimator prev = ObjectAnimator.ofFloat(cube, "y", yOrigin, addition);
            prev.setDuration(duration);
            ObjectAnimator current = ObjectAnimator.ofFloat(cube, "y", addition, nextPos);
            current.setDuration(duration);
            ObjectAnimator prev2 = null;
            if (xOrigin != nextX) {
                prev2 = ObjectAnimator.ofFloat(cube, "x", xOrigin, nextX);
                prev2.setDuration(duration);
            }
            // Fast pushes first move y two thirds of the way, then finish y and x together. Slow
            // pushes do y and x in a single move.
            if (!slow) {
                if (prev2 != null) {
                    AnimatorSet two = new AnimatorSet();
                    two.play(prev2).with(current);
                    animator.play(prev).before(two);
                } else {
                    animator.play(prev).before(current);
                }
            } else {
                if (prev2 != null) {
                    ObjectAnimator two = ObjectAnimator.ofFloat(cube, "y", yOrigin, nextPos);
                    two.setDuration(duration);
                    animator.play(two).with(prev2);
                } else {
                    ObjectAnimator two = ObjectAnimator.ofFloat(cube, "y", yOrigin, nextPos);
                    two.setDuration(duration);
                    animator.play(two);
                }
            }
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // With cascade, a cube that started in the last row is faded out and removed,
                    // and a cube that started in the top row gets a new cube dropped in above it.
                    if (cascade) {
                        if (lastRow) {
                            removeCube(cube);
                        } else if (firstRow) {
                            addCubeAtTop();
                        }
                    }
                    mAnimationProgress--;
                    if (callback != null) {
                        callback.onFinish(cube);
                    }
                }
            });
            mAnimationProgress++;
            animator.setInterpolator(getInterpolator());
            animator.start();
        }
    }


    /**
     * Returns the first cube whose item package matches ignoring case. It returns null when the
     * package or the list is missing, or when no cube's item package matches.
     */
    private CubeLayout getCube(String packageName) {
        if (packageName != null && mCubes != null && mCubes.size() > 0) {
            for (CubeLayout cube : mCubes) {
                if (cube.folioItem != null && cube.folioItem.getPackageName
                        () != null &&
                        cube.folioItem.getPackageName().equalsIgnoreCase(packageName)) {
                    return cube;
                }
            }
        }
        return null;
    }


    /**
     * A new interpolator is built for each animation. It pulls slightly back before moving and
     * overshoots before settling, with tension 0.5.
     */
    protected TimeInterpolator getInterpolator() {
        return new AnticipateOvershootInterpolator(0.5f);
    }


    /**
     * Runs the open sequence after a cube click. It hides the cubes and plays the frame animation
     * in the open layout. Three seconds after the hide ends, it shows the cubes again, hides the
     * open layout and clears isAnimated. It is refused while already running or while the cubes
     * are hidden.
     */
    private void openFolioState() {
        if (isAnimated)
            return;


        if (mCubesHidden) return;


        removeAllTemporaryCubes();

        // The frame list is null after a detach, so it is reloaded here on a background thread.
        if (mFolioOpenPicture == null) {
            mFolioOpenPicture = new ArrayList<Drawable>();
            prepareOpenFolioPicture();
        }


        if (mCallingLayout != null) {
            mCallingLayout.setVisibility(View.GONE);
        }

        if (mLayoutOpen != null) {
            mLayoutOpen.setVisibility(View.VISIBLE);
        }

        // Shows the first frame directly before the cubes move; the timer later starts from list
        // index 1, which holds the second frame.
        Drawable pic = getOpenFolioPictureKey(1);

        if (mImageViewOpenFolio != null) {
            mImageViewOpenFolio.setImageDrawable(pic);
        }


        toggleCubes(true, new IToggleCubes() {
            @Override
            public void finish() {

                openFolioStartAnimation();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleCubes(true, new IToggleCubes() {
                            @Override
                            public void finish() {

                                mLayoutOpen.setVisibility(View.GONE);

                                isAnimated = false;

                            }
                        });
                    }
                }, 3000);


            }
        });

    }


    /**
     * Starts a new loading thread on each call; the frame list is replaced only when the thread
     * finishes its loop.
     */
    void prepareOpenFolioPicture() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                LogUtil.d(TAG, "mNumberImages " + mNumberImages);
                // Reloads when the list is missing or short. A frame that fails to load is
                // skipped, so a short list is retried on the next call.
                // The frames are loaded into a new list that is set once full, so the timer never
                // reads a list being filled.
                if (mFolioOpenPicture == null || mFolioOpenPicture.size() < mNumberImages) {
                    ArrayList<Drawable> pictures = new ArrayList<Drawable>();

                    for (int i = 1; i <= mNumberImages; i++) {
                        Drawable frame = getOpenFolioPictureKey(i);

                        if (frame != null) {
                            pictures.add(frame);
                        }
                    }
                    mFolioOpenPicture = pictures;
                }
            }
        });

        thread.start();
    }


    /**
     * Looks the drawable up by the name wicube_openanim followed by the key. Any failure, such as
     * a missing resource, is logged and returns null.
     */
    private Drawable getOpenFolioPictureKey(int key) {
        Drawable res = null;
        try {
            String identifier = "wicube_openanim" + key;
            int resId;
            resId = mContext.getResources().getIdentifier(identifier, "drawable", mContext.getPackageName());
            res = mContext.getApplicationContext().getResources().getDrawable(resId, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getOpenFolioPictureKey(" + key + ")", e);

        }


        return res;


    }


    /**
     * Starts a timer that shows one frame every 1000 / 25 = 40 ms, beginning at list index 1. A
     * second call while the timer exists does nothing.
     */
    void openFolioStartAnimation() {
        if (mTimer != null) return;

        mTimerTask = new TimerTask() {
            public void run() {
                openFolioAnimation();
            }
        };
        int animPeriod = mTimeAnimation / mNumberImages;

        mFolioAnimationIndex = 1;

        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, animPeriod);
    }


    /**
     * Runs on the timer thread: it picks the next frame, then posts to the main looper to show it,
     * set isAnimated, and stop once the index reaches the frame count. The index is clamped to the
     * last frame, 24. Any exception, including an index past a short frame list, stops the timer.
     */
    private void openFolioAnimation() {
        try {

            if (mFolioAnimationIndex >= mNumberImages) {
                mFolioAnimationIndex = mNumberImages - 1;
            }

            if (mFolioOpenPicture != null && !mFolioOpenPicture.isEmpty()) {
                final Drawable image = mFolioOpenPicture.get(mFolioAnimationIndex);
                mFolioAnimationIndex++;


                new Handler(mContext.getMainLooper()).post(new Runnable() {


                    @Override
                    public void run() {
                        isAnimated = true;
                        mImageViewOpenFolio.setImageDrawable(image);

                        if (mFolioAnimationIndex >= mNumberImages) {
                            openFolioStopAnimation();
                        }

                    }
                });

            }


        } catch (Exception e) {
            LogUtil.e(TAG, "openFolioAnimation()", e);
            e.printStackTrace();
            openFolioStopAnimation();
        }

    }


    /**
     * Cancels both the timer and its task and drops the timer reference, so
     * openFolioStartAnimation can start a fresh one.
     */
    void openFolioStopAnimation() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        mTimer = null;
    }


    /**
     * Switches to the calling panel. It shows the calling layout, hides the open layout, drops
     * temporary cubes, moves the cubes to their hidden side, with or without animation, and starts
     * call tracking. It does nothing if the cubes are already hidden.
     */
    public void openCallingState(boolean animate) {
        if (mCubesHidden) return;

        if (mCallingLayout != null) {
            mCallingLayout.setVisibility(View.VISIBLE);
        }

        if (mLayoutOpen != null) {
            mLayoutOpen.setVisibility(View.GONE);
        }

        removeAllTemporaryCubes();

        toggleCubes(animate);

        onStartCallTracking();
    }


    /**
     * If the call screen was up at attach time, the cubes are built fresh in their shown state and
     * call tracking is stopped. Otherwise the cubes are animated back, and the calling layout is
     * hidden when they arrive.
     */
    public void closeCallingState() {
        if (isCallViewOnAttached) {
            hideCallingLayout();
            buildCubes();
            onStopCallTracking();
        } else {
            toggleCubes(true, new IToggleCubes() {
                @Override
                public void finish() {

                    hideCallingLayout();
                }
            });
        }
    }


    private void hideCallingLayout() {
        if (mCallingLayout != null) {
            mCallingLayout.setVisibility(View.GONE);
        }

    }


    public void onDisconnected() {

    }

    /**
     * The speaker icon shows the state a tap will switch to, so the off icon appears while the
     * speaker is on. A speaker tap flips the audio route and the icon. Hang-up ends the call and
     * turns the speaker off. Each tap is logged when call tracking is on.
     */
    public void onDialing(final RelativeLayout muteLayout, final RelativeLayout hangupLayout, final ImageView speakerIconImageView, final ImageView endCallIconImageView, final
                            ImageView avatarMaskImageView, final Button speakerButton, final Button hangupButton) {

        speakerIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, isCallSpeakerOn() ? R.drawable.ic_cell_phone_speak_off : R.drawable.ic_cell_phone_speak_on));
        muteLayout.setBackgroundResource(CubeLayout.getVectorCallMuteForCube());

        endCallIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cell_phone_endcall));
        hangupLayout.setBackgroundResource(CubeLayout.getVectorCallHangoutForCube());

        avatarMaskImageView.setImageDrawable(ContextCompat.getDrawable(mContext, CubeLayout.getVectorAvatarMaskForCube()));

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCallSpeakerOn()) {
                    turnOnSpeaker(false);
                    speakerIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cell_phone_speak_on));
                    onTrackCallEvent("speaker");
                } else {
                    turnOnSpeaker(true);
                    speakerIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cell_phone_speak_off));
                    onTrackCallEvent("speaker");
                }
            }
        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
                onTrackCallEvent("hangup");
            }
        });

    }

    /**
     * Binds the same speaker and hang-up behaviour as onDialing, for a call that is already
     * active.
     */
    public void onActive(final RelativeLayout muteLayout, final RelativeLayout hangupLayout, final ImageView speakerIconImageView, final ImageView hangupIconImageView, final
                            ImageView avatarMaskImageView, final Button speakerButton, final Button hangupButton, CallModel callModel) {


        speakerIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, isCallSpeakerOn() ? R.drawable.ic_cell_phone_speak_off : R.drawable.ic_cell_phone_speak_on));
        muteLayout.setBackgroundResource(CubeLayout.getVectorCallMuteForCube());

        hangupIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cell_phone_endcall));
        hangupLayout.setBackgroundResource(CubeLayout.getVectorCallHangoutForCube());

        avatarMaskImageView.setImageDrawable(ContextCompat.getDrawable(mContext, CubeLayout.getVectorAvatarMaskForCube()));

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCallSpeakerOn()) {
                    turnOnSpeaker(false);
                    speakerIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cell_phone_speak_on));
                    onTrackCallEvent("speaker");
                } else {
                    turnOnSpeaker(true);
                    speakerIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cell_phone_speak_off));
                    onTrackCallEvent("speaker");
                }
            }
        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
                onTrackCallEvent("hangup");
            }
        });

    }


    /**
     * Answer goes to CallList.answerIncomingCall and hang-up goes to endCall. Each is logged when
     * call tracking is on.
     */
    public void onRinging(final RelativeLayout acceptCallLayout, final RelativeLayout hangupLayout, final ImageView answerIconImageView, final ImageView hangupIconImageView, final
                            ImageView avatarMaskImageView, final Button answerButton, final Button hangupButton, CallModel callModel) {


        answerIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cell_phone_answer));
        acceptCallLayout.setBackgroundResource(CubeLayout.getVectorCallAnswerForCube());

        hangupIconImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_cell_phone_endcall));
        hangupLayout.setBackgroundResource(CubeLayout.getVectorCallHangoutForCube());

        avatarMaskImageView.setImageDrawable(ContextCompat.getDrawable(mContext, CubeLayout.getVectorAvatarMaskForCube()));

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
                onTrackCallEvent("answer");
            }
        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall();
                onTrackCallEvent("hangup");
            }
        });
    }


    public void onUpdateContact(final TextView contactName, String name) {
        contactName.setText(name);
    }


    public void onUpdateAvatar(final ImageView callerAvatar, int resourceID) {

        callerAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, resourceID));
    }


    /**
     * Ends the call through TelephonyReflect and then turns the speakerphone off.
     */
    private void endCall() {
        mReflect.endCall();
        turnOnSpeaker(false);
    }


    private void answerCall() {
        CallList instance = CallList.getInstance(mContext);
        instance.answerIncomingCall();
    }


    /**
     * Sets the speakerphone flag on AudioManager after logging its current state.
     */
    private void turnOnSpeaker(final boolean onOff) {
        LogUtil.i(TAG, "turning speaker phone: " + mAudioManager.isSpeakerphoneOn() + "" +
                " onOff: " + onOff);
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(onOff);
        }
    }


    private boolean isCallSpeakerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }


    /**
     * Marks the call panel on TrackingHelper and lets call actions be logged.
     */
    private   void onStartCallTracking() {
        TrackingHelper.getInstance().setCallPanel(true);
        isCallTracking = true;
    }


    /**
     * Logs the call summary every time, whereas the notification stop logs only when tracking was
     * on.
     */
    private void onStopCallTracking() {
        isCallTracking = false;
        TrackingHelper.getInstance().logCallEvent();
    }


    private void onTrackCallEvent(String action) {
        if (action != null && !action.isEmpty() && isCallTracking) {
            TrackingHelper.getInstance().logCallAction(action);
        }
    }


    /**
     * While a media player is active, tracking starts only on the second or a later view since the
     * last detach; otherwise it starts at once.
     */
    private void onStartNotificationTracking() {


        if (SystemUtils.isPlayerActive(mContext)) {
            if (mCountVisualization > 1)
                startNotificationTracking();
        } else {
            startNotificationTracking();
        }


    }


    private void startNotificationTracking() {
        isNotificationTracking = true;
    }


    /**
     * Logs the notification summary only if tracking was running, then turns tracking off.
     */
    private void onStopNotificationTracking() {
        if (isNotificationTracking) {
            TrackingHelper.getInstance().logNotificationEvent();
        }
        isNotificationTracking = false;
    }


    /**
     * Logs the clicked package as a notification action, but only while tracking is on and the
     * name is not empty.
     */
    private void onTrackNotificationEvent(String appName) {
        if (appName != null && !appName.isEmpty() && isNotificationTracking) {
            TrackingHelper.getInstance().logNotificationAction(appName);
        }
    }


}
