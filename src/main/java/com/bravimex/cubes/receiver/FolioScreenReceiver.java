/*
 * Starts the tracking full-screen service in open() once the folio status observable emits, and
 * stops both the tracking and no-tracking variants in close(). Neither override calls the base
 * ScreenReceiver implementation.
 */
package com.bravimex.cubes.receiver;

import android.content.Intent;

import com.bravimex.cubes.service.FullScreenServiceNoTracking;
import com.bravimex.cubes.service.FullScreenServiceWithTracking;
import com.bravimex.cubes.utils.SystemPropertiesHelper;
import com.telmera.foliolibrary.receiver.ScreenReceiver;

import io.reactivex.functions.Consumer;

/**
 * ScreenReceiver for start and stop tracking
 */
public class FolioScreenReceiver extends ScreenReceiver {

    @Override
    protected void open() {
        SystemPropertiesHelper.getObservableFolioStatus(mContext).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The intent targets the application context, but startService is called on
                // mContext; the emitted Boolean is not used.
                Intent intentService = new Intent(mContext.getApplicationContext(), FullScreenServiceWithTracking.class);
                mContext.startService(intentService);
            }
        });

    }

    @Override
    protected void close() {
        //don't stop App when testing with monkey
        if (!"prod".equals("monkey")) {
            Intent intentService = new Intent(mContext.getApplicationContext(), FullScreenServiceWithTracking.class);
            mContext.stopService(intentService);//--> stop tracking service

            // Also stops the no-tracking variant, which FolioHallReceiver.open starts.
            intentService = new Intent(mContext.getApplicationContext(), FullScreenServiceNoTracking.class);
            mContext.stopService(intentService);//--> stop tracking service
        }
    }
}
