/*
 * Shows the shared FullScreen view as a full-screen overlay window while the service runs, and
 * removes it in onDestroy. Each start creates a fresh HandlerThread whose handler re-runs
 * mStatusChecker every mInterval milliseconds. When the view is attached and HallManager reports
 * HallState.Off, the checker calls SystemUtils.killApp. The view is shared through
 * FolioWindowManagerHelper, so a later start reuses it, and onDestroy clears it there.
 * startTracking and stopTracking are hooks for subclasses and do nothing here.
 */
package com.bravimex.cubes.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bravimex.cubes.helper.FolioWindowManagerHelper;
import com.bravimex.cubes.view.UIFullScreen.FullScreen;
import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

/**
 * Service used to display the full screen
 */

@SuppressLint("Registered")
public class FullScreenService extends Service {

    private static final String TAG = "FullScreenService";

    /**
     * Built by initViewParameter before every addView call.
     */
    protected WindowManager.LayoutParams mLockViewParams;
    protected FullScreen fullScreen;
    protected WindowManager mWindowManager;
    protected Handler mHandler; // handler for our checking service
    protected HandlerThread mHandlerThread;
    /**
     * Milliseconds between status checks; 2000 means a check every two seconds.
     */
    protected int mInterval = 2000;

    /**
     * A null thread lets the first onStartCommand skip tearing down a previous thread.
     */
    public FullScreenService() {
        mHandlerThread = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        // A repeated start replaces the thread of the previous one, and its status checks.
        if (mHandlerThread != null) {
            stopRepeatingTask();
            mHandlerThread.quit();
        }
        // The thread must be started before getLooper is called, and the handler must exist before
        // startRepeatingTask posts to it.
        mHandlerThread = new HandlerThread("HandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // The view is created and added before the checker first runs, since the checker acts only
        // on an attached view.
        initFullScreen();
        createFloatView();
        startRepeatingTask();
        startTracking();
        // The system will not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Reuses the view held by FolioWindowManagerHelper, so every subclass and restart shares one
     * FullScreen instance.
     */
    protected void initFullScreen() {
        fullScreen = FolioWindowManagerHelper.getInstance().getFullScreen();
        if (fullScreen == null) {
            fullScreen = new FullScreen(getApplicationContext());
            FolioWindowManagerHelper.getInstance().setFullScreen(fullScreen);
        }
    }

    protected void createFloatView() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initViewParameter();

        // hide status and navigation bars, with stable fullscreen layout and extra system bar flags
        fullScreen.setSystemUiVisibility(23070470);

        addFullScreen();
    }

    protected void initViewParameter() {

        mLockViewParams = new WindowManager.LayoutParams();
        mLockViewParams.x = 0;
        mLockViewParams.y = 0;
        mLockViewParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLockViewParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A system-level window type, combined with SHOW_WHEN_LOCKED below, places the view above
        // other apps and the lock screen.
        mLockViewParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mLockViewParams.format = PixelFormat.RGBA_8888;
        mLockViewParams.setTitle("FullScreen");

        mLockViewParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLockViewParams.gravity = Gravity.CENTER;
        mLockViewParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    }

    protected void addFullScreen() {
        try {
            // A null window token means the view is not yet in a window. This check keeps a reused
            // view from being added twice.
            if ((fullScreen != null) && (fullScreen.getWindowToken() == null)) {
                mWindowManager.addView(fullScreen, mLockViewParams);
                FolioWindowManagerHelper.getInstance().setFullScreen(fullScreen);
            }
        } catch (IllegalStateException ise) {
            TrackingUtils.getInstance().logException(ise);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        // The view is removed only if it is still attached, and the system UI is made visible
        // again first.
        if ((fullScreen != null) && (fullScreen.getWindowToken() != null)) {
            fullScreen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mWindowManager.removeView(fullScreen);
        }


        // Clearing the shared reference makes the next initFullScreen build a new view.
        fullScreen = null;
        FolioWindowManagerHelper.getInstance().setFullScreen(fullScreen);


        // Stops further rescheduling of the status check on mHandler, and its thread.
        stopRepeatingTask();
        mHandlerThread.quit();
        stopTracking();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        //fix status bar and navigation bar when configuration change
        fullScreen.setSystemUiVisibility(23076614);
    }

    /**
     * The first run executes synchronously on the caller's thread. Every later run executes on
     * mHandlerThread through postDelayed.
     */
    protected void startRepeatingTask() {
        mStatusChecker.run();
    }

    protected void stopRepeatingTask() {
        // Removes the pending re-post so no further checks are queued.
        mHandler.removeCallbacks(mStatusChecker);
    }

    protected void startTracking() {
    }

    protected void stopTracking() {
    }

    /**
     * The finally block re-posts the check even when it throws, so the loop keeps going until
     * removeCallbacks is called.
     */
    protected Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if ((fullScreen != null) && (fullScreen.isAttachedToWindow())) {
                    if (HallManager.isHallActive(getApplicationContext()) == HallManager.HallState.Off)
                        SystemUtils.killApp(!"prod".equals("monkey"));
                }
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
