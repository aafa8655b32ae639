/*
 * Tracks the battery charge as a whole-number percent. open registers a receiver for
 * battery-change broadcasts and seeds the cached percent from the broadcast that registration
 * returns. The receiver then recomputes the percent on each broadcast and passes changes to the
 * callback. close unregisters the receiver. One shared instance holds the cached value, which
 * getBattery formats for display and getmPercent returns raw.
 */
package com.telmera.foliolibrary.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.utils.LogUtil;

public class BatteryManager {
    private static final String TAG = BatteryManager.class.getName();

    /**
     * Created on the first getInstance call with the Context given then; later calls return it and
     * ignore their own Context.
     */
    private static BatteryManager sBatteryManager;

    private BatteryReceiver mBatteryReceiver;
    private Context mContext;
    private IBatteryCallback mCallback;
    /**
     * Integer.MAX_VALUE means no reading has been taken yet; -1 means a broadcast lacked a usable
     * level or scale.
     */
    private int mPercent = Integer.MAX_VALUE;

    private BatteryManager(Context context) {
        this.mContext = context;
        this.mBatteryReceiver = new BatteryReceiver();
    }

    public static BatteryManager getInstance(Context context){
        if(null == sBatteryManager){
            sBatteryManager = new BatteryManager(context);
        }
        return sBatteryManager;
    }



    public void setCallback(IBatteryCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void open() {
        try {
            // close sets the receiver to null, so reopening after close needs a fresh one.
            if (this.mBatteryReceiver == null){
                this.mBatteryReceiver = new BatteryReceiver();
            }
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registration returns the last one
            // at once and gives a value before the first onReceive.
            Intent batteryStatus = mContext.registerReceiver(this.mBatteryReceiver, ifilter);

            if(null != batteryStatus){
                // Scaled to a percentage as in onReceive.
                int level = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);
                mPercent = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
            }
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        }
    }

    public void close(){
        try {
            if(this.mBatteryReceiver != null) {
                mContext.unregisterReceiver(this.mBatteryReceiver);
                this.mBatteryReceiver = null;
            }
        } catch (Exception e) {
            TrackingBridge.getInstance().logException(e);
        }
    }

    /**
     * Returns "N/A" until a reading exists, otherwise the percent with a sign, so an unusable
     * reading shows as "-1%".
     */
    public String getBattery(){
        String battery = "N/A";
        if(mPercent != Integer.MAX_VALUE){
            battery = String.valueOf(mPercent) + "%";
        }
        return battery;
    }

    public int getmPercent() {
        Log.d(TAG, "battery percent " + mPercent);
        return mPercent;
    }


    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int percent = -1;
            if(intent.getExtras() != null) {
                int level = -1;
                int scale = -1;
                int battery = -1;
                Bundle extras = intent.getExtras();
                level = extras.getInt("level", -1);
                scale = intent.getExtras().getInt("scale", -1);

                if ((level >= 0) && (scale > 0)) {
                    // Integer division truncates: level 45 on scale 50 gives 90, level 1 on scale
                    // 3 gives 33.
                    battery = (level * 100 / scale);
                }

                percent = battery;
                LogUtil.d(TAG, "[BatteryReceiver.onReceive]action: " + intent.getAction() + " percent " + mPercent);
                // The callback fires only when the value differs from the cached one. The cache is
                // updated only after a callback has been told, so with no callback set the cached
                // percent keeps its earlier value.
                if(mPercent != percent){
                    if(null != mCallback){
                        mCallback.onBatteryChange(percent);
                        mPercent = percent;
                    }
                }
            }

        }
    }

    public interface IBatteryCallback {
        void onBatteryChange(int newPercent);
    }
}
