package com.telmera.foliolibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * open() when the screen turns on, close() when it turns off.
 */
public abstract class ScreenReceiver extends BroadcastReceiver {

    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context.getApplicationContext();
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            open();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            close();
        }
    }

    protected abstract void open();

    protected abstract void close();
}
