/*
 * Tracks Wi-Fi as one of three FolioConstant states (off, disconnected/scanning, connected) in a
 * lazily created singleton. initWifiStatus and getStatus compute the state on demand from
 * ConnectivityManager and WifiManager. open registers a WifiReceiver for Wi-Fi state and
 * network-state broadcasts; close unregisters it. The receiver notifies the callback only when the
 * cached state actually moves to connected or off. manualEnableWifi flips the radio based on a
 * status the caller supplies.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.foliolibrary.utils.SettingsUtil;
import com.telmera.utils.LogUtil;

public class SettingsManagerWifi {

    private static final String TAG = SettingsManagerWifi.class.getName();


    private static SettingsManagerWifi mSettingManager;

    private Callback mCallback;
    /**
     * Holds the int default of 0 until one of the status paths sets it.
     */
    private int mWifiStatus;
    private WifiReceiver mWifiReceiver;
    /**
     * Written by the receiver just before each update. It compares the old cached state with the
     * new one to suppress repeat callbacks for broadcasts that report no change.
     */
    private boolean wifiStatusChanged = false;


    public SettingsManagerWifi() {
        mWifiReceiver = new WifiReceiver();
    }

    public static SettingsManagerWifi getInstance() {
        if (mSettingManager == null) {
            mSettingManager = new SettingsManagerWifi();
        }
        return mSettingManager;
    }


    /**
     * Computes the state from the active network and pushes it to the callback, when one is set.
     */
    public void onAttachedToWindow(final Context context) {
        initWifiStatus(context);
    }


    public void setCallback(final Callback mCallback) {
        this.mCallback = mCallback;
    }


    // STATUS  ---------------------------------------------------------------------------------- //
    public int getStatus(final Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo.getNetworkId() == -1) {
                setmWifiStatus(FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS);
                return FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS;
            } else {
                setmWifiStatus(FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                return FolioConstant.TYPE_CONNECTED_WIFI_STATUS;
            }
        } else {
            setmWifiStatus(FolioConstant.TYPE_OFF_WIFI_STATUS);
            return FolioConstant.TYPE_OFF_WIFI_STATUS;
        }
    }

    public int getmWifiStatus() {
        return mWifiStatus;
    }

    /**
     * Returns this so calls can be chained.
     */
    public SettingsManagerWifi setmWifiStatus(final int mWifiStatus) {
        this.mWifiStatus = mWifiStatus;
        LogUtil.d(TAG, "setmWifiStatus " + this.mWifiStatus);
        return this;
    }

    /**
     * Toggles relative to the passed status. Both CONNECTED and DISCONNECTED_SCANNING turn the
     * radio off, and any other value turns it on. The cache is left for the receiver to update.
     */
    public void manualEnableWifi(final Context context, final int status) {
        if (status == FolioConstant.TYPE_CONNECTED_WIFI_STATUS) {
            SettingsUtil.enableWifi(context, false);
        } else if (status == FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS) {
            SettingsUtil.enableWifi(context, false);
        } else {
            SettingsUtil.enableWifi(context, true);
        }
    }


    public void open(final Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (mWifiReceiver == null)
            mWifiReceiver = new WifiReceiver();
        context.registerReceiver(mWifiReceiver, filter);

    }

    public void close(final Context context) {

        try {
            if (mWifiReceiver != null) {
                context.unregisterReceiver(mWifiReceiver);
                mWifiReceiver = null;
            }
        } catch (Exception e) {
            mWifiReceiver = null;
        }

    }


    /**
     * Based on the active network, not the radio state. A mobile active network reports OFF even
     * if Wi-Fi is enabled. A null active network, or a Wi-Fi network in a state other than
     * CONNECTED or DISCONNECTED, returns OFF without touching the cache or calling the callback.
     */
    public int initWifiStatus(final Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        int status = FolioConstant.TYPE_OFF_WIFI_STATUS;
        if (info != null) {
            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                setmWifiStatus(FolioConstant.TYPE_OFF_WIFI_STATUS);
                if (mCallback != null) mCallback.wifiChanges(getmWifiStatus());
                return FolioConstant.TYPE_OFF_WIFI_STATUS;
            } else if (info.getState() == NetworkInfo.State.CONNECTED) {
                setmWifiStatus(FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                if (mCallback != null) mCallback.wifiChanges(getmWifiStatus());
                return FolioConstant.TYPE_CONNECTED_WIFI_STATUS;
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                setmWifiStatus(FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS);
                if (mCallback != null) mCallback.wifiChanges(getmWifiStatus());
                return FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS;
            }
        }
        return status;
    }

    public interface Callback {
        void wifiChanges(int wifiStatus);
    }


    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent.getExtras() == null) {
                return;
            }

            LogUtil.d(TAG, "[WifiReceiver.onReceive]");

            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Only two transitions are reported: enabled and joined to a network gives CONNECTED,
            // and disabled gives OFF. Enabled without a network id leaves the cache and callback
            // untouched, so a drop to scanning is not reported here.
            if (manager.isWifiEnabled()) {
                WifiInfo wifiInfo = manager.getConnectionInfo();
                if (wifiInfo.getNetworkId() != -1) {
                    wifiStatusChanged = getmWifiStatus() != FolioConstant.TYPE_CONNECTED_WIFI_STATUS;
                    setmWifiStatus(FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                    if (mCallback != null && wifiStatusChanged)
                        mCallback.wifiChanges(FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                }
            } else {
                wifiStatusChanged = getmWifiStatus() != FolioConstant.TYPE_OFF_WIFI_STATUS;
                setmWifiStatus(FolioConstant.TYPE_OFF_WIFI_STATUS);
                if (mCallback != null && wifiStatusChanged)
                    mCallback.wifiChanges(FolioConstant.TYPE_OFF_WIFI_STATUS);
            }
        }
    }

}
