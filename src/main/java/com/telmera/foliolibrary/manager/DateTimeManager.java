package com.telmera.foliolibrary.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;
import java.util.Locale;

/**
 * While open, tells its callback the time at each minute tick or clock change, and the date
 * when the day changes.
 */
public class DateTimeManager {

    private static DateTimeManager mInstance;

    private Context mContext;
    private IDateTimeCallback mCallback;
    private BroadcastReceiver mReceiver;
    private int mDayOfMonth = -1;

    private DateTimeManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DateTimeManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DateTimeManager(context);
        }
        return mInstance;
    }

    public void setCallback(IDateTimeCallback callback) {
        mCallback = callback;
    }

    public void open() {
        if (mReceiver != null) {
            return;
        }
        mDayOfMonth = getDayOfMonth();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mCallback == null) {
                    return;
                }
                mCallback.onTimeUpdate(getHour(), getMinute());
                if (mDayOfMonth != getDayOfMonth()) {
                    mDayOfMonth = getDayOfMonth();
                    mCallback.onDateUpdate(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), mDayOfMonth);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void close() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Two digits, 24-hour clock.
     */
    public static String getHour() {
        return String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    public static String getMinute() {
        return String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MINUTE));
    }

    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public interface IDateTimeCallback {
        void onTimeUpdate(String hour, String minute);

        void onDateUpdate(int dayOfWeek, int dayOfMonth);
    }
}
