/*
 * Tracks whether GPS is on, caches it in a lazily created singleton, and switches it through
 * SettingsUtil. open registers a static GpsReceiver on the application context for
 * location-provider changes. The receiver reaches back through getInstance and the static callback
 * to update the cache and notify. close unregisters the receiver and also clears the callback, so
 * setCallback must be called again after the next open.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.telmera.foliolibrary.utils.SettingsUtil;

public class SettingsManagerGps {
    private static final String TAG = SettingsManagerGps.class.getName();

    private static SettingsManagerGps mSettingsManagerGps;
    /**
     * Static so the static nested GpsReceiver can reach it without an outer instance. Setting it
     * through any instance replaces it for all.
     */
    private static Callback mCallback;
    private boolean mGpsStatus = false;


    private SettingsManagerGps.GpsReceiver gpsReceiver;

    public static SettingsManagerGps getInstance() {
        if (mSettingsManagerGps == null) {
            mSettingsManagerGps = new SettingsManagerGps();
        }
        return mSettingsManagerGps;
    }

    public void setCallback(final Callback mCallback) {
        SettingsManagerGps.mCallback = mCallback;
    }

    public boolean getGpsStatus(final Context context) {
        // Returns true if the cached flag is set or the location mode is high accuracy. A cached
        // true therefore wins even when the mode is lower, until a broadcast stores false.
        return mGpsStatus || SettingsUtil.getLocationMode(context) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    public void setGpsStatus(final boolean mGpsStatus) {
        this.mGpsStatus = mGpsStatus;
    }


    public void manualEnableGps(final Context context, final boolean enable) {

        if (enable && context != null) {
            Log.d(TAG, "TurnOnGPS");
            SettingsUtil.turnGPSOn(context);
        }

        if (!enable && context != null) {
            Log.d(TAG, "TuronOffGPS");
            SettingsUtil.turnGPSOff(context);
            SettingsUtil.turnGPSOff(context);
        }
    }


    public void initValue(final Context context) {
        // Because getGpsStatus ORs in the cached flag, this can set the cache to true but never
        // clear a cached true.
        setGpsStatus(getGpsStatus(context));
    }

    public void open(final Context context) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

        if (this.gpsReceiver == null)
            this.gpsReceiver = new SettingsManagerGps.GpsReceiver();
        // Registration uses the application context, and close unregisters on the same context;
        // both must use the same one for unregisterReceiver to find it.
        context.getApplicationContext().registerReceiver(this.gpsReceiver, filter);
    }

    public void close(final Context context) {
        if (this.gpsReceiver != null) {
            context.getApplicationContext().unregisterReceiver(this.gpsReceiver);
            this.gpsReceiver = null;
        }
        mCallback = null;

    }

    public interface Callback {
        void gpsStatusChange(boolean gpsStatus);
    }

    public static class GpsReceiver extends BroadcastReceiver {
        public GpsReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Reads the GPS provider state directly rather than the location mode used by
                // getGpsStatus, and stores it on the singleton before notifying.
                boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
                getInstance().setGpsStatus(enabled);
                if (mCallback != null)
                    mCallback.gpsStatusChange(enabled);
            }
        }
    }
}
