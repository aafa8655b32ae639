/*
 * Holds the library's shared constants: Intent action and extra keys, app package names, content
 * URIs, preference and folder names, and small integer codes for media commands, network,
 * Bluetooth and hall states. The class declares only static fields and no methods, so other code
 * reads every value directly from it.
 */
package com.telmera.foliolibrary.utils;

import android.net.Uri;

public class FolioConstant {
	/**
	 * The sending side and the receiving side must use these exact strings for the action and its
	 * extras, or the Intent will not match.
	 */
	public static final String NOTIFICATION_ACTION = "action.folio.receive.notification";
	public static final String NOTIFICATION_PACKAGE_NAME = "pkg_name";
	public static final String NOTIFICATION_COUNT = "count";
	public static final String NOTIFICATION_TYPE = "type";
	public static final String NOTIFICATION_MESSENGER_SERVICE_CATEGORY = "service";

	/**
	 * Package names are plain literal strings, so matching them needs an exact, case-sensitive
	 * equals comparison.
	 */
	public static final String LINE_PKGNAME = "jp.naver.line.android";
	public static final String INVALID_CALL_NUMBER = "";
	public static final int INVALID_CALL_STATUS = -1;
	public static final String FACEBOOK_PKGNAME = "com.facebook.katana";
	public static final String SKYPE_PKGNAME = "com.skype.raider";
	public static final String HANGOUTS_PKGNAME = "com.google.android.talk";
	public static final String MESSENGER_PKGNAME = "com.facebook.orca";
	public static final String INSTAGRAM_PKGNAME = "com.instagram.android";
	public static final String TWITTER_PKGNAME = "com.twitter.android";
	public static final String WHATSAPP_PKGNAME = "com.whatsapp";
	public static final String GMAIL_PKGNAME = "com.google.android.gm";
	public static final String EMAIL_PKGNAME = "com.android.email";
	public static final String YAHOO_PKGNAME = "com.yahoo.mobile.client.android.mail";
	public static final String CLOCK_PKG_NAME = "com.android.deskclock";
	public static final String WEATHER_TYPE = "weather";
	public static final String CALL = "call";
	public static final String MMS = "mms";
	public static final String CALENDAR = "calendar";
	public static final String BATTERY = "battery";
	public static final String TIME = "time";
	public static final String SETTINGS = "settings";
	public static final String NOTICE = "notice";

	public static final String PKG_NAME_MUSIC_APP = "com.bravimex.music";
	public static final int INVALID_ICONRES = -1;

	public static final String DIALER_APP_PKGNAME = "com.android.dialer";
	public static final String MMS_PKGNAME = "com.android.mms";
	public static final String CALENDAR_PKG_NAME = "com.android.calendar";
	public static final String BATTERY_PKGNAME = "battery.manager";
	public static final String STEALTH_MODE_STATUS = "stealth_mode_status";

	/**
	 * The media commands are PLAY 1, NEXT 2 and BACK 3; they are declared out of numeric order, so
	 * refer to them by name and not by position.
	 */
	public static final int PLAY = 1;
	public static final int BACK = 3;
	public static final int NEXT = 2;

	public static final String SKYPE_CHAT_MESSAGE_GROUP = "CHAT_MESSAGE";

	/**
	 * Weather 2 takes bit 0 (0x01) and weather 3 takes bit 4 (0x10), so MASK_WEATHER_ALL is 0x11;
	 * a value v includes weather 3 when (v & MASK_WEATHER_3) != 0.
	 */
	public static final int MASK_WEATHER_2 = 0x01;
	public static final int MASK_WEATHER_3 = 0x10;
	public static final int MASK_WEATHER_ALL = MASK_WEATHER_2 | MASK_WEATHER_3;

	/**
	 * Check for this marker before any arithmetic: adding even 1 to Integer.MAX_VALUE overflows to
	 * Integer.MIN_VALUE.
	 */
	public static final int INVALID_TEMPERATURE = Integer.MAX_VALUE;

	public static final String PACKAGENAME_WEATHER_3 = "com.bravimex.weather3";
	public static final String PACKAGENAME_WEATHER_2 = "com.bravimex.weather";

	/**
	 * Uri.parse runs once, when the class is initialised; each authority and path must match the
	 * provider exactly for a query to resolve.
	 */
	public static final Uri WEATHER2_CONTENT_URI = Uri.parse("content://com.bravimex.weather/widgets");
	public static final Uri WEATHER3_CONTENT_URI_CITYFLAGS = Uri.parse("content://com.bravimex.weather3.provider/city_flags");
	public static final Uri WEATHER3_CONTENT_URI_WEATHER = Uri.parse("content://com.bravimex.weather3.provider/weather");
	public static final Uri WEATHER3_CONTENT_URI_WEATHER_NEW = Uri.parse("content://com.bravimex.weather3.provider/weather_new");
	public static final Uri WEATHER3_CONTENT_URI_CITY = Uri.parse("content://com.bravimex.weather3.provider/city");
	public static final Uri WEATHER3_CONTENT_URI_CITY_VIEW = Uri.parse("content://com.bravimex.weather3.provider/city_view");

	public static final String ACTION_WEATHER2_UPDATE_APP = "com.bravimex.weather.UPDATE_APP";
	public static final long WEATHER_UPDATE_DELAY = 1000L;

	/**
	 * Renaming any of these keys or folder names loses access to data already saved under the old
	 * name.
	 */
	public static final String FOLIO_ITEM_XML_NODE = "item";
	public static final String FOLIO_DATA_NAME = "folio_data";
	public static final String KEY_FOLIO_CONFIG_VERSION = "folio_config_v";
	public static final String FOLIO_HALL_RECEIVER = "hall_receiver";
	public static final String FONT_FOLDER = "fonts";
	public static final String THEME_FOLDER = "theme";
	public static final int WEATHER3_NEW_PROVIDER_SUPPORT_VERSION_CODE = 602208;

	/**
	 * The indices 0, 1 and 2 tell the item list, the settings items and the theme apart.
	 */
	public static final int FOLIO_ITEMS = 0;
	public static final int FOLIO_SETTINGS_ITEMS = 1;
	public static final int FOLIO_THEME = 2;

	public static final String FOLIO_TURN_SCREEN_ON_CLOSE_FOLIO = "folio_battery_opti";

	/**
	 * The network type codes and the Wi-Fi status codes both start at 0, so a value means
	 * something only within its own group.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;
	public static int TYPE_CONNECTED_WIFI_STATUS = 0;
	public static int TYPE_DISCONNECTED_SCANNING_WIFI_STATUS = 1;
	public static int TYPE_OFF_WIFI_STATUS = 2;

	public static final int OPEN_PANEL_STAY_TIME = 2000;

	public static final int BLUETOOTH_OFF = 1;
	public static final int BLUETOOTH_ON = 2;
	public static final int BLUETOOTH_CONNECTED = 3;

	/**
	 * The hall codes are 0 open, 1 close and 2 not available; HALL_STATUS_EXTRA_KEY names the
	 * Intent extra that is read for one of these codes.
	 */
	public static final String PREFERENCES_HALL_STATUS = "folio_hall_state";
	public static final String FOLIO_STATUS = "folio_status";
	public static final String HALL_CHANGE_ACTION = "android.intent.action.HALL_CHANGED";
	public static final String HALL_STATUS_EXTRA_KEY = "state";
	public static final int HALL_STATUS_OPEN = 0;
	public static final int HALL_STATUS_CLOSE = 1;
	public static final int HALL_STATUS_NOT_AVAILABLE = 2;

	/**
	 * Hours on a 24-hour clock, with 6 and 18 bounding the daytime window.
	 */
	public static final int DAYTIME_BEGIN_HOUR = 6;
	public static final int DAYTIME_END_HOUR = 18;

	/**
	 * Compile-time constants are copied into the classes that reference them, so a change takes
	 * effect only after those classes are rebuilt.
	 */
	public static final boolean USE_INVERTED_SCREEN = false;
	public static final boolean USE_HALL_STATE_FILE_SYSTEM = true;

}
