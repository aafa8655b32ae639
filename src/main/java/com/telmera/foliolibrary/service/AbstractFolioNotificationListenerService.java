package com.telmera.foliolibrary.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the notifications shown per app and delivers the count of an app whenever one of its
 * notifications comes or goes.
 */
public abstract class AbstractFolioNotificationListenerService extends NotificationListenerService {

    protected boolean isListenerConnected = false;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        isListenerConnected = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        isListenerConnected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        deliverCount(sbn.getPackageName());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        deliverCount(sbn.getPackageName());
    }

    private void deliverCount(String pkgName) {
        int count = 0;
        StatusBarNotification[] notifications = getActiveNotifications();
        if (notifications != null) {
            for (StatusBarNotification sbn : notifications) {
                if (pkgName.equals(sbn.getPackageName())) {
                    count++;
                }
            }
        }
        deliverUpdates(pkgName, count, false);
    }

    /**
     * Delivers the count of every app that shows notifications.
     */
    protected void onInitNotifications(StatusBarNotification[] notifications) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        if (notifications != null) {
            for (StatusBarNotification sbn : notifications) {
                Integer count = counts.get(sbn.getPackageName());
                counts.put(sbn.getPackageName(), count == null ? 1 : count + 1);
            }
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            deliverUpdates(entry.getKey(), entry.getValue(), true);
        }
    }

    protected void deliverUpdates(String pkgName, int count, boolean fromOnInit) {
    }
}
