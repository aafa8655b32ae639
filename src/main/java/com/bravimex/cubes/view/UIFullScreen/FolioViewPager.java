/*
 * Extends ViewPager to turn touches into click and swipe events for the event bus and to run an
 * inactivity timer that switches the screen off. Every touch and every attach restarts the timer
 * through restartLockCounter. That method cancels any pending run and, unless the call screen is
 * active, posts a new one with a timeout read from resources. onInterceptTouchEvent records the
 * down point and tracks the vertical move. On release it posts a click result while page 0 is
 * showing and a swipe result while page 2 is showing, and detaching cancels the timer.
 */
package com.bravimex.cubes.view.UIFullScreen;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.bravimex.cubes.R;
import com.bravimex.cubes.eventbus.DispatchClickEventBus;
import com.bravimex.cubes.eventbus.ViewPagerInterceptTouchEventBus;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.foliolibrary.utils.DeviceAdminUtil;
import com.telmera.wikotracking.TrackingUtils;

import org.greenrobot.eventbus.EventBus;

public class FolioViewPager extends ViewPager {

    public static final String TAG = FolioViewPager.class.getSimpleName();
    /**
     * Downward travel in pixels from the down point that a release must exceed to count as a
     * swipe.
     */
    private static final int THRESHOLD_SWIPE = 200;
    /**
     * Largest travel in pixels on either axis between down and up that still counts as a click.
     */
    private int CLICK_ACTION_THRESHOLD = 50;
    private float mLastX;
    private float mLastY;

    private float yDiff = 0;
    private float xDiff = 0;

    private Runnable mRunnableLockScreen;
    private Handler mHandlerLockScreen;
    private DeviceAdminUtil mDeviceAdmin;

    public FolioViewPager(Context context) {
        this(context, null);
    }

    public FolioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartLockCounter();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The next attach starts the timer again.
        lockScreenTimeoutStop();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        restartLockCounter();
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {

            // Intercept sees each event before the children do, so restarting here also covers
            // touches that a child consumes.
            restartLockCounter();


            if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                if (ev.getPointerCount() >= 1) {
                    // Remember where we started
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }

                return super.onInterceptTouchEvent(ev);
            }


            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Coordinates come from the pointer at index 0, so with several fingers only that
                // pointer's movement is tracked.
                int pointerId = MotionEventCompat.getPointerId(ev, 0);
                int pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);

                if (ev.getPointerCount() >= 1) {
                    // Calculate the distance moved
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float x = MotionEventCompat.getX(ev, pointerIndex);

                    yDiff = y - mLastY;
                    xDiff = x - mLastX;
                }


            }



            if (ev.getAction() == MotionEvent.ACTION_UP) {

                float upX = ev.getX();
                float upY = ev.getY();

                // Down at (100, 100) and up at (130, 140) gives moves of 30 and 40, both within
                // 50, so it is a click; up at (100, 160) moves 60 vertically and is not.
                if (isAClick(mLastX, upX, mLastY, upY)) {
                    dispatchClickEvent(true);

                } else {
                    dispatchClickEvent(false);
                }


                // yDiff is the last move position minus the down y, so it is positive only for a
                // downward drag; 250 counts as a swipe, while 150 or any upward drag does not.
                if (yDiff >= 0 && yDiff > THRESHOLD_SWIPE) {
                    dispatchSwipeEvent(true);
                } else {
                    dispatchSwipeEvent(false);
                }
                // Resetting stops a stale move distance from turning a later tap without move
                // events into a swipe.
                yDiff = 0;
            }
            return super.onInterceptTouchEvent(ev);

        } catch (Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
        return false;
    }



    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
            return false;
        }
        return true;
    }

    private void dispatchClickEvent(boolean isClick) {

        // Only page 0 reports click results; on other pages the result is dropped.
        if (getCurrentItem() == 0)
            EventBus.getDefault().post(new DispatchClickEventBus(isClick));
    }

    private void dispatchSwipeEvent(boolean isSwipe) {
        // Only page 2 reports swipe results.
        if (getCurrentItem() == 2)
            EventBus.getDefault().post(new ViewPagerInterceptTouchEventBus(isSwipe));
    }

    private DeviceAdminUtil getDeviceAdmin() {
        if (mDeviceAdmin == null) {
            // Created on first use, which is the first time the lock timer fires.
            mDeviceAdmin = DeviceAdminUtil.getInstance(getContext());
        }
        return mDeviceAdmin;
    }


    private void restartLockCounter() {

        lockScreenTimeoutStop();
        lockScreenWithTimeout();
    }




    private void lockScreenWithTimeout() {
        // While the call screen is active no timer is started, and because restartLockCounter
        // already stopped the previous one, the screen stays on.
        if (!CallManager.getInstance().isCallScreenActive()) {
            lockScreenTimeoutStop();

            // The resource value is in milliseconds, and zero or less disables the timer.
            long timeoutInMillis = getContext().getResources().getInteger(R.integer.lock_screen_timeout);
            if (timeoutInMillis > 0) {

                mHandlerLockScreen = new Handler();
                mRunnableLockScreen = new Runnable() {
                    @Override
                    public void run() {
                        // The screen is switched off only when HallManager reports the state as
                        // On; in any other state the timer simply ends and is not restarted until
                        // the next touch or attach.
                        HallManager.HallState hallState = HallManager.isHallActive(getContext());
                        if (hallState == HallManager.HallState.On) {
                            getDeviceAdmin().turnOffScreen();
                        }
                    }
                };

                mHandlerLockScreen.postDelayed(mRunnableLockScreen, timeoutInMillis);

                // Integer division rounds the logged value down, so 30000 shows as 30s and 1500 as
                // 1s.
                Log.i(TAG, "Start Lock Screen Timer: " + timeoutInMillis / 1000 + "s");
            }
        }
    }

    private void lockScreenTimeoutStop() {
        // Both fields must be set, so once a stop has cleared the runnable, further stops do
        // nothing until a new timer is posted.
        if (mHandlerLockScreen != null && mRunnableLockScreen != null) {
            // Passing null removes every pending callback and message on this handler, not only
            // the lock runnable.
            mHandlerLockScreen.removeCallbacksAndMessages(null);
            mRunnableLockScreen = null;
            Log.i(TAG, "Interrupt Lock Screen Timer.");
        }
    }
}
