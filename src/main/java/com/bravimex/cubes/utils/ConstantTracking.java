/*
 * String constants shared by the app: the names of events and the bundle keys and values sent with
 * them. Every field is a compile-time constant, so callers that test these strings must match
 * their exact spelling and lowercase form.
 */
package com.bravimex.cubes.utils;

public class ConstantTracking {
    // Events name
    public static final String FOLIO_STATUS_EVENT = "settings_change_status";
    public static final String OPEN_FOLIO_EVENT = "open_folio";
    public static final String SCREEN_ON_OFF_EVENT = "screen_on_to_off";
    public static final String CALL_EVENT = "panel_call";
    public static final String MUSIC_EVENT = "panel_music";
    public static final String QUICK_SETTINGS_EVENT = "panel_quick_settings";
    public static final String NOTIFICATION_EVENT = "panel_notification";
    public static final String CUSTOMIZATION_EVENT = "panel_customization";
    public static final String THEME_EVENT = "settings_change_theme";

    // Bundle parameters
    public static final String ACTION = "action";
    /**
     * Key for the folio status carried by the status-change event.
     */
    public static final String FOLIO_STATUS_PARAM = "status";
    public static final String FROM_HALL_STATE = "from_hall_state";
    public static final String HAS_INTERACTION = "has_interaction";
    public static final String THEME_PARAM = "theme";

    // Panel call specific parameters
    public static final String CALL_BUNDLE_PARAM_HAS_INTERACTION = HAS_INTERACTION;
    /**
     * Strings for the call panel controls. The has-interaction entry above aliases the shared key,
     * so call bundles and other bundles use the same string.
     */
    public static final String CALL_BUNDLE_PARAM_MUTE = "mute";
    public static final String CALL_BUNDLE_PARAM_HANGUP = "hangup";
    public static final String CALL_BUNDLE_PARAM_ANSWER = "answer";
    public static final String CALL_BUNDLE_PARAM_SPEAKER = "speaker";

    /**
     * Strings for the music panel's playback controls.
     */
    public static final String MUSIC_BUNDLE_PARAM_PLAY = "play";
    public static final String MUSIC_BUNDLE_PARAM_PAUSE = "pause";
    public static final String MUSIC_BUNDLE_PARAM_NEXT = "next";
    public static final String MUSIC_BUNDLE_PARAM_PREV = "prev";

    /**
     * Strings for the quick settings toggles shown on the panel.
     */
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_WIFI = "wifi";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_AIRPLANE = "airplane";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_BLUETOOTH = "bluetooth";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_GPS = "gps";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_SILENCE = "silence";
    public static final String QUICK_SETTINGS_BUNDLE_PARAM_TORCH = "torch";

    /**
     * Key under which a notification's package name is stored.
     */
    public static final String NOTIFICATION_BUNDLE_PARAM_PKG = "package_name";
}
