/*
 * Reads and toggles the ringer mode through AudioManager, treating silent mode as "do not
 * disturb", inside a lazily created singleton. switchRingMode flips between silent and normal and
 * tells the callback the result. isDisturbActive and onRingerModeChanged only read the current
 * mode.
 */
package com.telmera.foliolibrary.manager.settings;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;

public class SettingsRingerManager {
    private static final String TAG = SettingsRingerManager.class.getSimpleName();

    private Callback mCallback;
    private static SettingsRingerManager mSettingsRingerManager;
    /**
     * Updated by onRingerModeChanged; this class never reads it.
     */
    private boolean ringerStatusNormal = false;

    private SettingsRingerManager() {
    }

    public static SettingsRingerManager getInstance() {
        if (mSettingsRingerManager == null)
            mSettingsRingerManager = new SettingsRingerManager();
        return mSettingsRingerManager;
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    public boolean isDisturbActive(final Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.d(TAG, "isRingerStatusNormal " + audioManager.getRingerMode());
        // Only SILENT counts as active. VIBRATE and NORMAL both return false.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }


    public SettingsRingerManager setRingerStatusNormal(final boolean ringerNormal) {
        this.ringerStatusNormal = ringerNormal;
        return this;

    }

    public void onRingerModeChanged(final Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Stores whether the mode is anything other than silent, without notifying the callback.
        setRingerStatusNormal(audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT);
    }

    public void switchRingMode(final Context pContext) {
       try {
           AudioManager internalAudioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
           // Any non-silent mode, including vibrate, goes to silent. Silent goes to normal, never
           // back to vibrate. The callback value is true when the ringer ends up normal, the
           // opposite of isDisturbActive.
           if (internalAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
               internalAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
               mCallback.disturbStatusChange(false);
           }
           else {
               internalAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
               mCallback.disturbStatusChange(true);
           }
       } catch (Exception e) {
           // Any exception, for example one thrown by setRingerMode, is logged through
           // TrackingBridge and not rethrown. The callback is not called for a switch that threw
           // before reaching it.
           TrackingBridge.getInstance().logException(e);

       }
    }
    public interface Callback {
        void disturbStatusChange(boolean status);
    }
}
