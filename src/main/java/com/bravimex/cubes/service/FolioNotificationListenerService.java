/*
 * Forwards each notification counter to UpdateFlipHelper, except counters for the default SMS app
 * and the dialer. It also re-reads all active notifications whenever an
 * InitializeNotificationsEventBus event is posted. EventBus registration happens in onBind and is
 * undone in onDestroy.
 */
package com.bravimex.cubes.service;

import android.content.Intent;
import android.os.IBinder;

import com.bravimex.cubes.eventbus.InitializeNotificationsEventBus;
import com.bravimex.cubes.helper.UpdateFlipHelper;
import com.telmera.foliolibrary.service.AbstractFolioNotificationListenerService;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolioNotificationListenerService extends AbstractFolioNotificationListenerService {

    private static final String TAG = FolioNotificationListenerService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Registering here rather than in onCreate means the service receives events only once the
        // system has bound it.
        EventBus.getDefault().register(this);
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void deliverUpdates(String pkgName, int counter, boolean fromOnInit) {
        // The base class still receives every update; only the forwarding below is filtered.
        super.deliverUpdates(pkgName, counter, fromOnInit);


        //ignore the default sms app and the dialer
        if (!pkgName.equalsIgnoreCase(SystemUtils.getPkgNameDefaultSms(getApplicationContext())) && !pkgName.equalsIgnoreCase("com.android.dialer")/*call*/) {
            // Both package comparisons are case-insensitive. The fromOnInit flag is passed through
            // unchanged.
            UpdateFlipHelper.getInstance().updateFolioItemCounter(pkgName, counter, fromOnInit);
        }
    }

    /**
     * BACKGROUND mode runs the handler off the main thread, as EventBus guarantees for this mode.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(InitializeNotificationsEventBus event){
        LogUtil.d(TAG, "InitializeNotificationsEventBus " + " " + getActiveNotifications());

        // The inherited isListenerConnected flag guards the call, so an event posted before the
        // listener connects is simply dropped.
        if (isListenerConnected) {
            onInitNotifications(getActiveNotifications());
        }
    }

}
