/*
 * Keeps one process-wide instance holding only the PowerManager taken from the application
 * context, not the caller's context. Turning on acquires a short wake lock that wakes the screen,
 * and turning off puts the device to sleep.
 */
package com.telmera.foliolibrary.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * Turns the screen on and off for the cover, as the system app may (DEVICE_POWER).
 */
public class DeviceAdminUtil {

    private static final String TAG = "DeviceAdminUtil";
    private static final long WAKE_TIME = 1000;

    private static DeviceAdminUtil mInstance;

    private PowerManager mPowerManager;

    private DeviceAdminUtil(Context context) {
        mPowerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    }

    public static DeviceAdminUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceAdminUtil(context);
        }
        return mInstance;
    }

    public void turnOnScreen() {
        PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        // The timed acquire releases the lock by itself after WAKE_TIME (1000 ms), so no release
        // call follows; the ACQUIRE_CAUSES_WAKEUP flag is what turns the screen on.
        wakeLock.acquire(WAKE_TIME);
    }

    public void turnOffScreen() {
        // goToSleep takes its event time on the uptime clock.
        mPowerManager.goToSleep(SystemClock.uptimeMillis());
    }
}
