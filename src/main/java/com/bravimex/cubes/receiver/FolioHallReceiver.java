/*
 * Reacts to the hall sensor's open and close callbacks by starting or stopping the full-screen
 * services and launching the configured app. On close(), onLaunchApp builds an intent from the
 * package name that getLaunchApp emits, with special cases for a battery screen and the call log.
 * Then, once the close-status observable emits, all three full-screen service variants are
 * stopped. On open(), once the open-status observable emits, the no-tracking variant is started
 * and DeviceAdminUtil is asked to turn the screen on. Both methods call the base implementation
 * first.
 */
package com.bravimex.cubes.receiver;

import android.content.Context;
import android.content.Intent;

import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.service.FullScreenService;
import com.bravimex.cubes.service.FullScreenServiceNoTracking;
import com.bravimex.cubes.service.FullScreenServiceWithTracking;
import com.bravimex.cubes.utils.SystemPropertiesHelper;
import com.telmera.foliolibrary.receiver.HallReceiver;
import com.telmera.foliolibrary.utils.DeviceAdminUtil;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class FolioHallReceiver extends HallReceiver {

    private static final String TAG = FolioHallReceiver.class.getSimpleName();

    @Override
    protected void onLaunchApp(final Context context) {

        // The name arrives on an io scheduler thread because of observeOn in getLaunchApp, so
        // startActivity runs off the main thread. Empty or non-launchable names are filtered out
        // and never reach here.
        getLaunchApp(context).subscribe(new Consumer<String>() {
            @Override
            public void accept(String pkgName) throws Exception {
                LogUtil.d(TAG, "onLaunchApp " + pkgName);
                Intent launchActivity = null;

                // "battery.manager" is never looked up in the package manager; it maps straight to
                // the system power-usage summary action.
                if (pkgName.equals("battery.manager")) {
                    launchActivity = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                }
                else if (pkgName.equals("com.android.dialer")) {
                    // For the dialer, the configured package's launch intent is reused but turned
                    // into a VIEW of the call-log content type. If that package has no launch
                    // intent, nothing is started.
                    launchActivity = context.getPackageManager().getLaunchIntentForPackage(FolioConfigurationHelper.getmInstance().getmOpenAppPkgName());
                    if (launchActivity!=null) {
                        launchActivity.setAction(Intent.ACTION_VIEW);
                        launchActivity.setType("vnd.android.cursor.dir/calls");
                    }
                }
                else
                    launchActivity = context.getPackageManager().getLaunchIntentForPackage(FolioConfigurationHelper.getmInstance().getmOpenAppPkgName());

                //change front activity
                if (launchActivity != null) {
                    // NEW_TASK is needed because the context is not guaranteed to be an Activity,
                    // and starting an activity from a non-activity context without this flag
                    // throws.
                    launchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchActivity);
                }
            }
        });
    }

    @Override
    protected Observable<String> getLaunchApp(final Context context) {
        // The configured name is read once, when getLaunchApp is called, not again when the
        // observable is subscribed.
        final String pkgName = FolioConfigurationHelper.getmInstance().getmOpenAppPkgName();

        // A null name becomes "" because RxJava 2 rejects null items. The first filter then drops
        // it, so nothing is emitted.
        return Observable.just((pkgName==null?"":pkgName))
                .observeOn(Schedulers.io())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return ((s!=null) && (!s.isEmpty()));
                    }
                })
                .filter(new Predicate<String>() {
                    // Keeps a name only if it has a launch intent or is the "battery.manager"
                    // name. For example, an uninstalled package emits nothing, and onLaunchApp
                    // then does nothing.
                    @Override
                    public boolean test(String pkgName) throws Exception {
                        return ((context.getPackageManager().getLaunchIntentForPackage(pkgName)) != null
                                || pkgName.equals("battery.manager"));
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    // Only logs the error to tracking; the error still propagates to the
                    // subscriber.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        TrackingUtils.getInstance().logException(new Exception(throwable));
                    }
                });
    }

    @Override
    protected void open() {
        super.open();

        SystemPropertiesHelper.getObservableFolioStatusOpen(mContext).subscribe(new Consumer<Boolean>() {
            // The emitted Boolean is ignored; the service start and screen wake happen only if the
            // open-status observable emits at all.
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                Intent intentService = new Intent(mContext, FullScreenServiceNoTracking.class);
                mContext.startService(intentService);

                //for activating screen
                TrackingHelper.getInstance().setManuallyScreenOn(true);
                DeviceAdminUtil.getInstance(mContext).turnOnScreen();
            }
        });
    }

    @Override
    protected void close() {
        super.close();
        //don't stop App when testing with monkey
        if (!"prod".equals("monkey")) {
            // The configured app is launched first. The services are stopped only when the
            // close-status observable emits. All three variants are stopped because either this
            // receiver or FolioScreenReceiver may have started one, and stopping a service that is
            // not running does nothing.
            onLaunchApp(mContext);

            SystemPropertiesHelper.getObservableFolioStatusClose(mContext).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    TrackingHelper.getInstance().logEventOpenFolio();
                    Intent intentService = new Intent(mContext, FullScreenService.class);
                    mContext.stopService(intentService);

                    intentService = new Intent(mContext, FullScreenServiceNoTracking.class);
                    mContext.stopService(intentService);

                    intentService = new Intent(mContext, FullScreenServiceWithTracking.class);
                    mContext.stopService(intentService);
                }
            });
        }
    }
}
