package com.telmera.foliolibrary.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telmera.foliolibrary.utils.FolioConstant;

/**
 * Reads the current weather from the weather apps' providers when opened. Each provider answers
 * with a row whose "weather_code" column indexes the icon table (0: not available) and whose
 * "temperature" column is in degrees Celsius. The newest provider that answers wins.
 */
public class WeatherManager {

    public static final String COLUMN_WEATHER_CODE = "weather_code";
    public static final String COLUMN_TEMPERATURE = "temperature";

    private static final Uri[] PROVIDERS = {
            FolioConstant.WEATHER3_CONTENT_URI_WEATHER_NEW,
            FolioConstant.WEATHER3_CONTENT_URI_WEATHER,
            FolioConstant.WEATHER2_CONTENT_URI
    };

    private static WeatherManager mInstance;

    private Context mContext;
    private int[] mWeatherIcons;
    private Weather mWeather = new Weather(FolioConstant.INVALID_ICONRES, FolioConstant.INVALID_TEMPERATURE);

    private WeatherManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static WeatherManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WeatherManager(context);
        }
        return mInstance;
    }

    public void setWeatherIcon(int[] weatherIcons) {
        mWeatherIcons = weatherIcons;
    }

    public void open() {
        int code = 0;
        int temperature = FolioConstant.INVALID_TEMPERATURE;
        for (Uri uri : PROVIDERS) {
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, new String[]{COLUMN_WEATHER_CODE, COLUMN_TEMPERATURE},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    code = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_WEATHER_CODE));
                    temperature = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TEMPERATURE));
                    break;
                }
            } catch (Exception e) {
                // this weather app is absent or refused the query
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        int icon = FolioConstant.INVALID_ICONRES;
        if (mWeatherIcons != null && mWeatherIcons.length > 0) {
            icon = code >= 0 && code < mWeatherIcons.length ? mWeatherIcons[code] : mWeatherIcons[0];
        }
        mWeather = new Weather(icon, temperature);
    }

    public void close() {
        mWeather = new Weather(FolioConstant.INVALID_ICONRES, FolioConstant.INVALID_TEMPERATURE);
    }

    public Weather getWeather() {
        return mWeather;
    }

    public static class Weather {
        private int iconResId;
        private int temperature;

        Weather(int iconResId, int temperature) {
            this.iconResId = iconResId;
            this.temperature = temperature;
        }

        /**
         * -1 when there is no icon table.
         */
        public int getIconResId() {
            return iconResId;
        }

        public int getTemperature() {
            return temperature;
        }
    }
}
