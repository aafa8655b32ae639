package com.bravimex.cubes.receiver;

import android.telecom.Call;

import com.bravimex.cubes.eventbus.DisplayCallPanelEventBus;
import com.telmera.foliolibrary.receiver.CallStateReceiver;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Do Actions when Call State Changed
 */
public class FolioCallStateReceiver extends CallStateReceiver {

    /**
     * Runs the base handling first, then tells subscribers through the event bus whether the call
     * panel should show for this state change.
     */
    @Override
    protected void onUpdateCallStateEvent(int callState, String phoneNumber) {
        super.onUpdateCallStateEvent(callState, phoneNumber);

        LogUtil.d("test", "onUpdateCallStateEvent");
        // a disconnected call hides the call panel, every other state shows it
        if (callState == Call.STATE_DISCONNECTED)
            EventBus.getDefault().post(new DisplayCallPanelEventBus(false));
        else
            EventBus.getDefault().post(new DisplayCallPanelEventBus(true));
    }
}
