/*
 * Tracks Bluetooth as one of three FolioConstant states (off, on, connected) in a lazily created
 * singleton. getInitBluetoothStatus seeds the state from SettingsUtil queries. open registers a
 * BLReceiver for adapter on/off and link connect/disconnect broadcasts; close unregisters it.
 * manualEnableBluetooth flips the adapter based on the state the caller passes in and stores
 * whatever SettingsUtil reports back. On each broadcast the receiver stores the new state and then
 * tells the callback, so the callback always sees the updated value.
 */
package com.telmera.foliolibrary.manager.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.foliolibrary.utils.SettingsUtil;
import com.telmera.utils.LogUtil;

public class SettingsManagerBluetooth {
    private static final String TAG = SettingsManagerBluetooth.class.getName();

    private static SettingsManagerBluetooth mSettingManagerBluetooth;
    private Callback mCallback;

    /**
     * Holds OFF until getInitBluetoothStatus, a broadcast or a manual toggle sets it.
     */
    private int mBluetoothStatus = FolioConstant.BLUETOOTH_OFF;
    private BLReceiver mBlReceiver = new BLReceiver();

    private SettingsManagerBluetooth() {
    }

    public static SettingsManagerBluetooth getInstance() {
        if (mSettingManagerBluetooth == null)
            mSettingManagerBluetooth = new SettingsManagerBluetooth();
        return mSettingManagerBluetooth;
    }

    public void setCallback(final Callback mCallback) {
        this.mCallback = mCallback;
    }

    private void dispatchChanges(int status) {
        if (mCallback != null)
            mCallback.bluetoothChanges(status);
    }

    /**
     * Checks in priority order: a connected headset wins over a merely enabled adapter. For
     * example, enabled with a headset gives CONNECTED, and enabled without one gives ON. This call
     * updates the cache but does not notify the callback.
     */
    public int getInitBluetoothStatus() {
        if (SettingsUtil.isBluetoothHeadsetConnected()) {
            mBluetoothStatus = FolioConstant.BLUETOOTH_CONNECTED;
        } else if (SettingsUtil.isBluetoothEnabled() && !SettingsUtil.isBluetoothHeadsetConnected()) {
            mBluetoothStatus = FolioConstant.BLUETOOTH_ON;
        } else {
            mBluetoothStatus = FolioConstant.BLUETOOTH_OFF;
        }
        return mBluetoothStatus;
    }

    public int getmBluetoothStatus() {
        return mBluetoothStatus;
    }

    public void setBluetoothStatus(int mBluetoothStatus) {
        LogUtil.d(TAG, "setBluetoothStatus " + mBluetoothStatus);
        this.mBluetoothStatus = mBluetoothStatus;
    }

    /**
     * Works as a toggle on the passed status, not the cached one. CONNECTED or ON disables the
     * adapter, and any other value enables it. The int returned by SettingsUtil.enableBluetooth
     * becomes the new cached status, with no callback.
     */
    public void manualEnableBluetooth(final int status) {

        LogUtil.d(TAG, "manualEnableBluetooth " + status);
        if (status == FolioConstant.BLUETOOTH_CONNECTED || status == FolioConstant.BLUETOOTH_ON) {

            setBluetoothStatus(SettingsUtil.enableBluetooth(false));
        } else {
            setBluetoothStatus((SettingsUtil.enableBluetooth(true)));

        }
    }

    public void open(final Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if (mBlReceiver == null)
            mBlReceiver = new BLReceiver();
        context.registerReceiver(mBlReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The reference is dropped either way, so the next open starts with a new receiver.
     */
    public void close(final Context context) {
        try {
            if (mBlReceiver != null) {
                context.unregisterReceiver(mBlReceiver);
                mBlReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            mBlReceiver = null;

        }
    }

    public interface Callback {
        void bluetoothChanges(int status);
    }

    public class BLReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only the final STATE_ON and STATE_OFF values update the status. Transitional
                // states and the ERROR default fall to the default branch and change nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        setBluetoothStatus(FolioConstant.BLUETOOTH_ON);
                        dispatchChanges(FolioConstant.BLUETOOTH_ON);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        setBluetoothStatus(FolioConstant.BLUETOOTH_OFF);
                        dispatchChanges(FolioConstant.BLUETOOTH_OFF);
                        break;
                    default:
                        break;
                }
            }
            // Checked separately from the adapter-state branch, by action. An ACL connect reports
            // CONNECTED. An ACL disconnect reports ON, not OFF, because only the link went down
            // and the adapter stays enabled.
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                setBluetoothStatus(FolioConstant.BLUETOOTH_CONNECTED);
                dispatchChanges(FolioConstant.BLUETOOTH_CONNECTED);
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                setBluetoothStatus(FolioConstant.BLUETOOTH_ON);
                dispatchChanges(FolioConstant.BLUETOOTH_ON);
            }

        }
    }

}
