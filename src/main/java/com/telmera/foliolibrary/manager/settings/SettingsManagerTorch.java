/*
 * Turns the camera torch on or off through SettingsUtil, but only when battery charge is above a
 * threshold, and caches the requested state in a lazily created singleton. registerTorchCallback
 * listens for torch-mode changes from CameraManager and updates the cache and callback from them.
 * When the battery is too low, manualEnableTorch leaves the torch alone and reports the unchanged
 * state back through the callback.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.telmera.foliolibrary.utils.SettingsUtil;
import com.telmera.utils.LogUtil;

public class SettingsManagerTorch {

    private static final String TAG = SettingsManagerTorch.class.getName();
    /**
     * Battery percentage that must be exceeded. At 20% the torch is refused; at 21% it is allowed.
     */
    private static final int THRESHOLD_BATTERY_LEVEL = 20;

    private static SettingsManagerTorch mSettingManagerTorch;
    private Callback mCallback;
    private boolean mTorchStatus = false;


    public static SettingsManagerTorch getInstance() {
        if (mSettingManagerTorch == null)
            mSettingManagerTorch = new SettingsManagerTorch();
        return mSettingManagerTorch;
    }

    public void setCallback(final Callback mCallback) {
        this.mCallback = mCallback;
    }

    public boolean getTorchStatus() {
        return mTorchStatus;
    }

    private void setTorchStatus(final boolean mTorchStatus) {
        this.mTorchStatus = mTorchStatus;
    }


    public void manualEnableTorch(final Context context, final boolean enable) {
        if (isTorchAvailable(context)) {
            // The cache is set to the requested value before the hardware call. If a torch
            // callback is registered, it later overwrites the cache with the actual mode.
            setTorchStatus(enable);
            SettingsUtil.enableTorch(context, enable);
        } else {
            //   NOTIFY IT IS NOT POSSIBLE NOW: the torch stays as it is
            if (mCallback != null)
                mCallback.torchChanges(mTorchStatus);

        }

    }

    private boolean isTorchAvailable(final Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage.
        int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return batteryLevel > THRESHOLD_BATTERY_LEVEL;
    }


    public interface Callback {
        void torchChanges(boolean isOn);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void registerTorchCallback(Context context) {
        // Each call registers a new anonymous callback, so calling it twice delivers every torch
        // change twice. The null handler makes CameraManager post callbacks on the calling
        // thread's looper.
        CameraManager cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        cameraManager.registerTorchCallback(
                new CameraManager.TorchCallback() {
                    @Override
                    public void onTorchModeChanged(final String cameraId, final boolean enabled) {
                        super.onTorchModeChanged(cameraId, enabled);
                        LogUtil.d(TAG, "onTorchModeChanged " + enabled);
                        // Fires for any camera's torch, by cameraId. The cache is set before
                        // notifying, so the callback sees the new value.
                        setTorchStatus(enabled);
                        if (mCallback != null) {
                            mCallback.torchChanges(enabled);
                        }
                    }
                }, null);
    }
}
