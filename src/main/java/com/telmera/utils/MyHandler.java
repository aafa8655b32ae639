package com.telmera.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the looper it is given, used by ThreadBlock for its worker threads.
 */
public class MyHandler extends Handler {

    public MyHandler(Looper looper) {
        super(looper);
    }
}
