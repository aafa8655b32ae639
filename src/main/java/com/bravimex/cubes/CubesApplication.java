/*
 * Sets up process-wide services once when the application starts. onCreate turns LogUtil debug
 * output off and creates the CompositeDisposable used by the player whitelist load. It registers
 * runtime receivers for screen, call-state and package broadcasts, then starts tracking, folio
 * configuration and the torch callback, and finally SystemUtils. Package installs and removals go
 * to the FolioConfigurationHelper singleton. Tracking consent is read on a background thread and
 * applied on the main thread.
 */
package com.bravimex.cubes;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.receiver.FolioCallStateReceiver;
import com.bravimex.cubes.receiver.FolioScreenReceiver;
import com.telmera.foliolibrary.PlayerParserHelper;
import com.telmera.foliolibrary.manager.settings.SettingsManagerTorch;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.sharedpreferencesprovider.SharedPreferencesProvider;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.disposables.CompositeDisposable;


public class CubesApplication extends Application {

    private static final String TAG = CubesApplication.class.getSimpleName();

    /**
     * Flattened component name in package/class form, passed to SystemUtils in onCreate.
     */
    private static final String FOLIO_NOTIFICATION_SERVICE = "com.bravimex.cubes/com.bravimex.cubes.service.FolioNotificationListenerService";

    private FolioScreenReceiver mScreenReceiver;
    private FolioCallStateReceiver callStateReceiver;
    private CompositeDisposable compositeDisposable;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.setBuildConfigDebug(false);

        // Must exist before initPlayerWhiteList, which passes it to PlayerParserHelper;
        // onTerminate disposes it.
        compositeDisposable = new CompositeDisposable();
        initPlayerWhiteList();
        registerScreenReceiver();
        registerCallReceiver();
        registerPackageReceiver();
        initTrackingHelper();
        initConfig();
        initTorchCallback();

        SystemUtils.getInstance(FOLIO_NOTIFICATION_SERVICE, "", getPackageName()).init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        // Only the screen and call receivers are kept in fields; the null checks cover a process
        // that ends before onCreate assigned them.
        super.onTerminate();
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }

        if (callStateReceiver != null) {
            unregisterReceiver(callStateReceiver);
        }

        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    private void registerScreenReceiver() {
        mScreenReceiver = new FolioScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, filter);
    }

    private void registerCallReceiver() {
        callStateReceiver = new FolioCallStateReceiver();
        IntentFilter filter = new IntentFilter();
        // Mixes a custom action string with the platform headset-plug and ringer-silent actions,
        // so one receiver sees all three.
        filter.addAction("com.bravimex.CALL_STATE_CHANGED");
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.intent.action.ACTION_PHONE_RINGER_SILENT");
        registerReceiver(callStateReceiver, filter);
    }

    /**
     * Apps installed or removed while the app runs join or leave the folio items.
     */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The scheme-specific part of package:com.example.app is com.example.app, the bare
                // package name.
                String pkgName = intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    FolioConfigurationHelper.getmInstance().onPackageAdded(context, pkgName);
                } else {
                    FolioConfigurationHelper.getmInstance().onPackageRemoved(pkgName);
                }
            }
        }, filter);
    }

    private void initConfig() {
        FolioConfigurationHelper.getmInstance().init(getApplicationContext());
    }

    private void initTorchCallback() {
        // Torch callbacks need API 23 (Marshmallow); on older versions no callback is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            SettingsManagerTorch.getInstance().registerTorchCallback(getApplicationContext());
        }
    }

    private void initTrackingHelper() {
        // TrackingUtils gets its context first; the async task started below later calls
        // setFirebaseHasEnabled on it.
        TrackingUtils.getInstance().init(this);
        TrackingUtils.getInstance().setDebugMode(false);
        TrackingHelper.getInstance().init();
        new TrackingAsyncTask(getApplicationContext()).execute();
    }

    @SuppressLint("CheckResult")
    private void initPlayerWhiteList() {
        // Skips the load when the singleton already holds whitelisted apps, so a populated list is
        // not fetched again.
        if(PlayerParserHelper.getInstance().getmWhiteListedApps().isEmpty()) {
            PlayerParserHelper.getInstance().initWhiteListApp(compositeDisposable, getApplicationContext());
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class TrackingAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;

        public TrackingAsyncTask (Context context) { mContext = context; }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isWikoServicesAvailable = SharedPreferencesProvider.getInstance(mContext)
                    .isWikoServicesAvailable(
                    mContext,
                    "WIKO_SERVICES_ACCEPTED",
                    "com.telmera.wikosetupwizard");
            // Defaults to false when the key is missing. Example: services available and key
            // absent gives false, so tracking stays off; services unavailable forces true below.
            boolean hasAcceptedCGU = SharedPreferencesProvider.getInstance(mContext)
                    .getBoolean("WIKO_SERVICES_ACCEPTED", false, "com.telmera.wikosetupwizard");
            // Without Wiko services there is no consent to ask, so tracking stays on
            if (!isWikoServicesAvailable) {
                hasAcceptedCGU = true;
            }
            Log.d(TAG, " isWikoServicesAvailable " + isWikoServicesAvailable + " hasAcceptedCGU " + hasAcceptedCGU);
            return hasAcceptedCGU;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtil.d(TAG, "active tracking " + result);
            // Consent is applied to TrackingUtils before TrackingHelper sends the user property.
            TrackingUtils.getInstance().setFirebaseHasEnabled(result);
            TrackingHelper.getInstance().sendUserProperty(getApplicationContext());
        }
    }
}
