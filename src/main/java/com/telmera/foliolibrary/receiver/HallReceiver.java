package com.telmera.foliolibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmera.foliolibrary.utils.FolioConstant;

import io.reactivex.Observable;

/**
 * Receives the cover's hall broadcasts: open() when the cover closes over the screen, close()
 * when it opens again, which also opens the app picked on the panel.
 */
public abstract class HallReceiver extends BroadcastReceiver {

    protected Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!FolioConstant.HALL_CHANGE_ACTION.equals(intent.getAction())) {
            return;
        }
        mContext = context.getApplicationContext();
        int state = intent.getIntExtra(FolioConstant.HALL_STATUS_EXTRA_KEY, FolioConstant.HALL_STATUS_NOT_AVAILABLE);
        if (state == FolioConstant.HALL_STATUS_CLOSE) {
            open();
        } else if (state == FolioConstant.HALL_STATUS_OPEN) {
            close();
        }
    }

    protected void open() {
    }

    protected void close() {
    }

    protected abstract void onLaunchApp(Context context);

    protected abstract Observable<String> getLaunchApp(Context context);
}
