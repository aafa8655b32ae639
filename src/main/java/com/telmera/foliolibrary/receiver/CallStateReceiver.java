package com.telmera.foliolibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telecom.TelecomManager;

import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.utils.FolioConstant;

/**
 * Receives the dialer's call states (action CALL_STATE_CHANGED, int extra "state": 1 dialing,
 * 2 ringing, 4 active, 7 disconnected, 9 connecting; String extra "number"), the headset plug,
 * which turns the speaker off, and the request to silence the ringer.
 */
public abstract class CallStateReceiver extends BroadcastReceiver {

    public static final String CALL_STATE_CHANGED = "com.bravimex.CALL_STATE_CHANGED";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_NUMBER = "number";
    private static final String ACTION_RINGER_SILENT = "android.intent.action.ACTION_PHONE_RINGER_SILENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (CALL_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(EXTRA_STATE, FolioConstant.INVALID_CALL_STATUS);
            String number = intent.getStringExtra(EXTRA_NUMBER);
            CallManager.getInstance().update(state, number);
            onUpdateCallStateEvent(state, number);
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.getIntExtra("state", 0) == 1) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
        } else if (ACTION_RINGER_SILENT.equals(action)) {
            try {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).silenceRinger();
            } catch (SecurityException e) {
                // not allowed to silence the ringer
            }
        }
    }

    protected void onUpdateCallStateEvent(int callState, String number) {
    }
}
