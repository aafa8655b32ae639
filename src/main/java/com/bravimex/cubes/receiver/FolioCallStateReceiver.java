package com.bravimex.cubes.receiver;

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
    protected void onUpdateCallStateEvent(int prevCallState, String phoneNumber) {
        super.onUpdateCallStateEvent(prevCallState, phoneNumber);

        LogUtil.d("test", "onUpdateCallStateEvent");
        // state 7 hides the call panel, every other state shows it
        if (prevCallState == 7)
            EventBus.getDefault().post(new DisplayCallPanelEventBus(false));
        else
            EventBus.getDefault().post(new DisplayCallPanelEventBus(true));
    }
}
