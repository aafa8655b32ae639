/*
 * Manages the pages of the full-screen folio view pager. setmFolioViewPager must run before the
 * other methods: it creates the adapter, attaches a listener that posts each selected page index
 * on the EventBus, and queues the customization, settings and notification panels. When a player
 * is active, a player panel is also queued, with no delay during a call screen and after 3000 ms
 * otherwise. Each panel takes its size and point from the shared PanelDimension. The remaining
 * methods add, remove and select pages through the adapter, and each add scrolls to the new page
 * unless told not to.
 */
package com.bravimex.cubes.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravimex.cubes.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.view.UICustomization.GeneralSettingsCubesView;
import com.bravimex.cubes.view.UIFullScreen.FolioPageAdapter;
import com.bravimex.cubes.view.UIFullScreen.FolioViewPager;
import com.bravimex.cubes.view.UINotification.CubesView;
import com.bravimex.cubes.view.UIPlayer.PlayerCubeView;
import com.bravimex.cubes.view.UISystemSettings.SettingsCubesView;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;


import org.greenrobot.eventbus.EventBus;

public class FullScreenModel {
    private static final String TAG = FullScreenModel.class.getSimpleName();
    private FolioViewPager mFolioViewPager;
    private FolioPageAdapter mFolioPageAdapter;
    private Context mContext;
    /**
     * When true, a newly added player panel does not pull the pager to itself.
     */
    private boolean isInteraction;

    public boolean isInteraction() {
        return isInteraction;
    }

    /**
     * Returns this so calls can be chained.
     */
    public FullScreenModel setInteraction(boolean interaction) {
        isInteraction = interaction;
        return this;
    }

    public FullScreenModel(Context context) {
        mContext = context;
    }

    public void setmFolioViewPager(FolioViewPager folioViewPager) {
        mFolioViewPager = folioViewPager;
        mFolioPageAdapter = new FolioPageAdapter(mContext);
        mFolioViewPager.setAdapter(mFolioPageAdapter);
        // Keeps up to 4 pages on each side of the current page in memory instead of recreating
        // them.
        mFolioViewPager.setOffscreenPageLimit(4);
        initPagerListener();
        addPanels(mContext);
        // Even with a delay of 0, the player panel is posted to the main looper, so it is queued
        // after the three panels posted by addPanels.
        if (SystemUtils.isPlayerActive(mContext) && CallManager.getInstance().isCallScreenActive()) {
            addPlayerPanel(mContext, 0);
        } else if (SystemUtils.isPlayerActive(mContext) && !CallManager.getInstance().isCallScreenActive()) {
            addPlayerPanel(mContext, 3000);
        }
    }

    public void addPlayerCloseCallPanel() {
        if (SystemUtils.isPlayerActive(mContext)) {
            LogUtil.d(TAG, "addPlayerCloseCallPanel");
            // Called after a call closes; the player panel is added after one second.
            addPlayerPanel(mContext, 1000);
        }
    }

    /**
     * init listener
     */
    private void initPagerListener() {
        mFolioViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Other components learn the selected page index only through this event.
                EventBus.getDefault().post(new ViewPagerChangeItemEventBus(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Customization panel cube container
     */
    private GeneralSettingsCubesView getCustomizationPanel() {
        PanelDimension panelDim = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
        GeneralSettingsCubesView cubesView = new GeneralSettingsCubesView(mContext);
        cubesView.setSize(panelDim.dimension.size.getWidth(), panelDim.dimension.size.getHeight());
        cubesView.setPoint(panelDim.dimension.point.x, panelDim.dimension.point.y);
        /***********PANEL MASK DIMENSION ****************/
        cubesView.setMaskPoint(panelDim.getCustomViewPointMarginLeft(), panelDim.getCustomViewPointMarginRight(), panelDim.getCustomViewPointMarginTop());
        // The mask width grows by the custom width offset and its height shrinks by the custom
        // height offset.
        cubesView.setMaskSize(panelDim.dimension.size.getWidth() + panelDim.getCustomViewWidthOffset(), panelDim.dimension.size.getHeight() - panelDim.getCustomViewHeightOffset());
        return cubesView;
    }

    /**
     * Notification panel cube container
     */
    private CubesView getNotificationPanel() {
        PanelDimension panelDim = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
        CubesView cubesView = new CubesView(mContext);
        cubesView.setSize(panelDim.dimension.size.getWidth(), panelDim.dimension.size.getHeight());
        cubesView.setPoint(panelDim.dimension.point.x, panelDim.dimension.point.y);
        return cubesView;
    }

    /**
     * settings panel cube container
     */
    private SettingsCubesView getSettingsPanel() {
        PanelDimension panelDim = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
        SettingsCubesView cubesView = new SettingsCubesView(mContext);
        cubesView.setSize(panelDim.dimension.size.getWidth(), panelDim.dimension.size.getHeight());
        cubesView.setPoint(panelDim.dimension.point.x, panelDim.dimension.point.y);
        return cubesView;
    }

    /**
     * player panel cube container
     */
    private PlayerCubeView getPlayerPanel() {
        PanelDimension panelDim = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
        PlayerCubeView cubesView = new PlayerCubeView(mContext);
        cubesView.setSize(panelDim.dimension.size.getWidth(), panelDim.dimension.size.getHeight());
        cubesView.setPoint(panelDim.dimension.point.x, panelDim.dimension.point.y);
        return cubesView;
    }

    public void addPanels(Context context) {
        Handler delayHandler = new Handler(Looper.getMainLooper());
        // Posting defers panel creation until the main looper runs the task, so getCount() is read
        // at that point rather than when addPanels is called.
        delayHandler.post(new Runnable() {
            @Override
            public void run() {
                GeneralSettingsCubesView customizationPanel = getCustomizationPanel();
                SettingsCubesView settingsPanel = getSettingsPanel();
                CubesView notificationPanel = getNotificationPanel();
                addView(customizationPanel, true, 0);
                // getCount() is read before the view is added, so if the adapter appends, it
                // equals the new page's index: from an empty adapter, customization lands at 0,
                // settings at 1 and notification at 2, and the pager ends on the notification
                // page.
                addView(settingsPanel, true, mFolioPageAdapter.getCount());
                addView(notificationPanel, true, mFolioPageAdapter.getCount());
            }
        });

    }

    private void addPlayerPanel(Context context, int delay) {
        Handler delayHandler = new Handler(Looper.getMainLooper());
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerCubeView playerPanel = getPlayerPanel();
                // Scrolls to the new player page only when no interaction is flagged; the position
                // is read before adding, as in addPanels.
                addView(playerPanel, !isInteraction(), mFolioPageAdapter.getCount());
            }
        }, delay);

    }

    public void addView(View view, boolean scroll, int position) {
        // The page is always added; the scroll flag decides only whether the pager moves to it.
        mFolioPageAdapter.addView(view);
        if (scroll) {
            mFolioViewPager.setCurrentItem(position, true);
        }
    }

    public void addViewAtPosition(View view, int position) {
        // An invalid position is logged instead of crashing, and the view is then not added.
        try {
            mFolioPageAdapter.addView(view, position);
        }
        catch (IndexOutOfBoundsException e){
            TrackingHelper.getInstance().logException(e);
        }
    }

    public int getViewPosition(View view) {
        return mFolioPageAdapter.getItemPosition(view);
    }

    public void removeView(View view) {
        int position = mFolioPageAdapter.removeView(mFolioViewPager, view);
        // If the removed page was the last one, the returned index equals the new count, so the
        // pager steps back one; for example, removing index 2 of 3 pages selects index 1.
        if (position == mFolioPageAdapter.getCount()) {
            position--;
        }
        mFolioViewPager.setCurrentItem(position);
    }

    public View getCurrentPage() {
        // Returns the view for the pager's current index.
        return mFolioPageAdapter.getView(mFolioViewPager.getCurrentItem());
    }

    public void setCurrentPage(View view) {
        int position = getViewPosition(view);
        // Scrolls smoothly to the view's position as reported by the adapter.
        mFolioViewPager.setCurrentItem(position, true);
    }

    public void setCurrentPage(int position) {
        mFolioViewPager.setCurrentItem(position, true);
    }



}
