/*
 * Static helpers that each change one setting through its own system interface: the global
 * airplane setting followed by a broadcast sent here, the default Bluetooth adapter, the location
 * manager for the current user, the camera manager's torch and the Wi-Fi manager. No state is kept
 * between calls; each call fetches its manager or adapter afresh.
 */
package com.telmera.foliolibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;

/**
 * Changes the device settings behind the quick settings cubes, as the system app may. Each
 * change is announced by the system's own broadcast, which the settings managers receive.
 */
public class SettingsUtil {

    public static void enableAirplaneMode(Context context, boolean enable) {
        // Writing the setting alone does not announce it; the broadcast with the boolean "state"
        // extra tells receivers the mode changed, so it must follow the write.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enable);
        context.sendBroadcast(intent);
    }

    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A disabled adapter counts as not connected, whatever the headset profile reports.
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns the new status: 1 off, 2 on, 3 on with a headset connected.
     */
    public static int enableBluetooth(boolean enable) {
        // enable() and disable() only start an asynchronous switch, so the status read just after
        // may still be the old one; enableBluetooth(true) while off can return BLUETOOTH_OFF. With
        // no adapter at all, the result is BLUETOOTH_OFF.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (enable) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
        if (!isBluetoothEnabled()) {
            return FolioConstant.BLUETOOTH_OFF;
        }
        return isBluetoothHeadsetConnected() ? FolioConstant.BLUETOOTH_CONNECTED : FolioConstant.BLUETOOTH_ON;
    }

    public static int getLocationMode(Context context) {
        // A missing setting reads as LOCATION_MODE_OFF, so callers see off rather than an error.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }

    public static void turnGPSOn(Context context) {
        setLocationEnabled(context, true);
    }

    public static void turnGPSOff(Context context) {
        setLocationEnabled(context, false);
    }

    private static void setLocationEnabled(Context context, boolean enabled) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Applies only to the user this process runs as.
        locationManager.setLocationEnabledForUser(enabled, Process.myUserHandle());
    }

    /**
     * Uses the first camera with a flash; a device without one keeps its torch off.
     */
    public static void enableTorch(Context context, boolean enable) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                // FLASH_INFO_AVAILABLE can be absent, so Boolean.TRUE.equals treats null like
                // false instead of unboxing it.
                Boolean flash = cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraManager.setTorchMode(cameraId, enable);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // On an access error the torch stays as it was and the caller is not told; the
            // exception only goes to the tracking bridge.
            TrackingBridge.getInstance().logException(e);
        }
    }

    public static void enableWifi(Context context, boolean enable) {
        // WifiManager is taken from the application context so that no activity context is held by
        // the manager.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enable);
    }
}
