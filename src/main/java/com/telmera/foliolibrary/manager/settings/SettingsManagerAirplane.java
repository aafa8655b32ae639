/*
 * Tracks airplane mode as a cached boolean in a lazily created singleton and turns it on or off
 * through SettingsUtil. initPlaneStatus seeds the cache from system settings. open registers a
 * PlaneReceiver for airplane-mode broadcasts, and close unregisters it. While the receiver is
 * registered, each broadcast passes the new state to the callback and then stores it in the cache.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.telmera.foliolibrary.utils.SettingsUtil;

public class SettingsManagerAirplane {
    private static final String TAG = SettingsManagerAirplane.class.getName();

    /**
     * Created on first getInstance call. Every caller then shares the same callback, cache and
     * receiver.
     */
    private static SettingsManagerAirplane mSettingsManagerAirplane;
    private Callback mCallback;
    private boolean mPlaneStatus = false;
    private PlaneReceiver mPlaneReceiver = new PlaneReceiver();

    public static SettingsManagerAirplane getInstance() {
        if (mSettingsManagerAirplane == null) {
            mSettingsManagerAirplane = new SettingsManagerAirplane();
        }
        return mSettingsManagerAirplane;
    }

    public void initPlaneStatus(final Context context) {
        // A missing setting reads as 0 and is treated as off. Any non-zero value counts as on.
        int status = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) ;
        if(status == 0){
            setPlaneStatus(false);
        } else {
            setPlaneStatus(true);
        }
    }
    public void setCallback(final Callback mCallback) {
        this.mCallback = mCallback;
    }

    public boolean getPlaneStatus() {
        return mPlaneStatus;
    }

    /**
     * Private, so the cache changes only through initPlaneStatus and the receiver.
     * manualEnablePlaneMode does not touch it.
     */
    private void setPlaneStatus(final boolean mPlaneStatus) {
        this.mPlaneStatus = mPlaneStatus;
    }

    public void manualEnablePlaneMode(final Context context, final boolean enable) {
        SettingsUtil.enableAirplaneMode(context, enable);
    }

    public void open(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // close nulls the receiver, so a later open builds a fresh one before registering it.
        if (mPlaneReceiver == null)
            mPlaneReceiver = new PlaneReceiver();
        context.registerReceiver(mPlaneReceiver, intentFilter);
    }

    public void close(final Context context) {
        if (mPlaneReceiver != null) {
            context.unregisterReceiver(mPlaneReceiver);
            mPlaneReceiver = null;
        }
    }

    public interface Callback {
        void planeChanges(boolean planeStatus);
    }

    public class PlaneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }

            // The airplane-mode broadcast carries the new state in the "state" extra. If the extra
            // is absent it defaults to false.
            boolean status = intent.getBooleanExtra("state", false);

            // The callback runs before the cache is updated, so a call to getPlaneStatus inside
            // planeChanges still returns the previous value.
            if (mCallback != null)
                mCallback.planeChanges(status);
            setPlaneStatus(status);

        }
    }
}
