/*
 * Keeps one instance holding the notification listener component. init writes that component into
 * the secure list of enabled listeners, and getAllowedController passes it to the media session
 * manager. getInstance must run first, since the static media queries return null until it has.
 * isPlayerActive and isPlaying both rest on getAllowedController; the SMS and kill helpers stand
 * alone.
 */
package com.telmera.foliolibrary.utils;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;

import com.telmera.foliolibrary.PlayerParserHelper;
import com.telmera.utils.LogUtil;

/**
 * Set up once per process with the app's notification listener, which also gives access to the
 * media sessions of the music players.
 */
public class SystemUtils {

    /**
     * Secure setting key whose value lists the enabled listeners as flattened component names
     * separated by colons.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    private static SystemUtils mInstance;

    private String mListenerComponent;
    private String mPackageName;

    private SystemUtils(String listenerComponent, String packageName) {
        mListenerComponent = listenerComponent;
        mPackageName = packageName;
    }

    /**
     * The second argument is not used.
     */
    public static SystemUtils getInstance(String listenerComponent, String unused, String packageName) {
        // Later calls return the first instance and ignore their arguments.
        if (mInstance == null) {
            mInstance = new SystemUtils(listenerComponent, packageName);
        }
        return mInstance;
    }

    /**
     * Enables the app's notification listener, as the system app may, if it is not yet.
     */
    public void init(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        // The check is a substring match on the whole colon-separated list.
        if (enabled == null || !enabled.contains(mListenerComponent)) {
            // With "a/.X" already listed, the new value is "a/.X:" followed by this component; a
            // null or empty setting gets the component alone, so no leading colon appears.
            String listeners = enabled == null || enabled.isEmpty() ? mListenerComponent : enabled + ":" + mListenerComponent;
            try {
                Settings.Secure.putString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS, listeners);
            } catch (SecurityException e) {
                LogUtil.e("SystemUtils", mPackageName + " may not enable its notification listener", e);
            }
        }
    }

    public static String getPkgNameDefaultSms(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    /**
     * The active media session of a whitelisted music app, or null.
     */
    public static MediaController getAllowedController(Context context) {
        if (mInstance == null) {
            return null;
        }
        MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            // unflattenFromString turns the "package/class" form back into the ComponentName the
            // session query needs; sessions are checked in the order the manager returns them, and
            // the first allowed one wins.
            for (MediaController controller : manager.getActiveSessions(
                    ComponentName.unflattenFromString(mInstance.mListenerComponent))) {
                if (PlayerParserHelper.getInstance().isAllowedApp(controller)) {
                    return controller;
                }
            }
        } catch (SecurityException e) {
            // the notification listener is not enabled
        }
        return null;
    }

    public static boolean isPlayerActive(Context context) {
        return getAllowedController(context) != null;
    }

    public static boolean isPlaying(Context context) {
        MediaController controller = getAllowedController(context);
        // getPlaybackState can return null, so it is checked before its state is read.
        return controller != null && controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING;
    }

    public static void killApp(boolean kill) {
        if (kill) {
            // With kill false nothing happens; with true the process ends at once and no code
            // after the call runs.
            Process.killProcess(Process.myPid());
        }
    }
}
