package com.bravimex.cubes.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bravimex.cubes.utils.ConstantTracking;
import com.telmera.foliolibrary.manager.tracking.ITracking;
import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.wikotracking.TrackingUtils;

/**
 * Builds the app's tracking events (names and parameters from ConstantTracking) and hands them to
 * TrackingUtils. A panel's event carries whether the user acted on it, which its actions record.
 */
public class TrackingHelper {

    private static TrackingHelper mInstance;

    private boolean mManuallyScreenOn;
    private boolean mHallStateChange;
    private boolean mCallPanel;
    private boolean mCallInteraction;
    private boolean mNotificationInteraction;
    private boolean mMusicInteraction;
    private boolean mQuickSettingsInteraction;
    private boolean mCustomizationInteraction;

    public static TrackingHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TrackingHelper();
        }
        return mInstance;
    }

    /**
     * Exceptions caught in the libraries reach the tracking from here on.
     */
    public void init() {
        TrackingBridge.getInstance().setCallback(new ITracking() {
            @Override
            public void logException(Exception e) {
                TrackingUtils.getInstance().logException(e);
            }
        });
    }

    public void sendUserProperty(Context context) {
        boolean enabled = context.getSharedPreferences("folio_data", Context.MODE_PRIVATE)
                .getBoolean("folio_status", false);
        TrackingUtils.getInstance().setUserProperty(ConstantTracking.FOLIO_STATUS_PARAM, String.valueOf(enabled));
    }

    /**
     * Set when the screen was turned on by closing the cover rather than by the user.
     */
    public void setManuallyScreenOn(boolean manuallyScreenOn) {
        mManuallyScreenOn = manuallyScreenOn;
    }

    public void setHallStateChange(boolean hallStateChange) {
        mHallStateChange = hallStateChange;
    }

    public void startTracking() {
        mCallInteraction = false;
        mNotificationInteraction = false;
        mMusicInteraction = false;
        mQuickSettingsInteraction = false;
        mCustomizationInteraction = false;
    }

    /**
     * With screenOff, the screen went off while the panel showed: that session is logged.
     */
    public void stopTracking(boolean screenOff) {
        if (screenOff) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ConstantTracking.FROM_HALL_STATE, mManuallyScreenOn || mHallStateChange);
            logEvent(ConstantTracking.SCREEN_ON_OFF_EVENT, bundle);
        }
        mManuallyScreenOn = false;
        mHallStateChange = false;
    }

    public void logEventOpenFolio() {
        logEvent(ConstantTracking.OPEN_FOLIO_EVENT, new Bundle());
    }

    public void logException(Exception e) {
        TrackingUtils.getInstance().logException(e);
    }

    public void setCallPanel(boolean callPanel) {
        mCallPanel = callPanel;
    }

    /**
     * Logged only after the call panel was shown; it then waits for the next call.
     */
    public void logCallEvent() {
        if (mCallPanel) {
            logPanelEvent(ConstantTracking.CALL_EVENT, mCallInteraction);
        }
        mCallPanel = false;
        mCallInteraction = false;
    }

    public void logCallAction(String action) {
        mCallInteraction = true;
        logAction(ConstantTracking.CALL_EVENT, ConstantTracking.ACTION, action);
    }

    public void logNotificationEvent() {
        logPanelEvent(ConstantTracking.NOTIFICATION_EVENT, mNotificationInteraction);
        mNotificationInteraction = false;
    }

    public void logNotificationAction(String packageName) {
        mNotificationInteraction = true;
        logAction(ConstantTracking.NOTIFICATION_EVENT, ConstantTracking.NOTIFICATION_BUNDLE_PARAM_PKG, packageName);
    }

    public void logMusicEvent() {
        logPanelEvent(ConstantTracking.MUSIC_EVENT, mMusicInteraction);
        mMusicInteraction = false;
    }

    public void logMusicAction(String action) {
        mMusicInteraction = true;
        logAction(ConstantTracking.MUSIC_EVENT, ConstantTracking.ACTION, action);
    }

    public void logQuickSettingsEvent() {
        logPanelEvent(ConstantTracking.QUICK_SETTINGS_EVENT, mQuickSettingsInteraction);
        mQuickSettingsInteraction = false;
    }

    public void logQuickSettingsAction(String action) {
        mQuickSettingsInteraction = true;
        logAction(ConstantTracking.QUICK_SETTINGS_EVENT, ConstantTracking.ACTION, action);
    }

    public void logCustomizationEvent() {
        logPanelEvent(ConstantTracking.CUSTOMIZATION_EVENT, mCustomizationInteraction);
        mCustomizationInteraction = false;
    }

    public void logCustomizationAction() {
        mCustomizationInteraction = true;
        logAction(ConstantTracking.CUSTOMIZATION_EVENT, ConstantTracking.ACTION, "open");
    }

    public void logEventChangeTheme(String themeName) {
        Bundle bundle = new Bundle();
        bundle.putString(ConstantTracking.THEME_PARAM, themeName);
        logEvent(ConstantTracking.THEME_EVENT, bundle);
    }

    public void logEventFolioStatus(boolean enabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ConstantTracking.FOLIO_STATUS_PARAM, enabled);
        logEvent(ConstantTracking.FOLIO_STATUS_EVENT, bundle);
    }

    public void logScreenView(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        bundle.putString("screen_class", activity.getClass().getSimpleName());
        logEvent("screen_view", bundle);
    }

    private void logPanelEvent(String event, boolean hasInteraction) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ConstantTracking.HAS_INTERACTION, hasInteraction);
        logEvent(event, bundle);
    }

    private void logAction(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        logEvent(event, bundle);
    }

    private void logEvent(String event, Bundle bundle) {
        TrackingUtils.getInstance().logEvent(event, bundle);
    }
}
