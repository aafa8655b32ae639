package com.bravimex.cubes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * The app as the tests start it (robolectric.properties): on a phone that already has the apps of
 * most folio items, the music app and a weather app installed. Line, Hangouts, Email and Yahoo
 * Mail are not installed.
 */
public class TestCubesApplication extends CubesApplication {

    static final String[] INSTALLED = {
            "com.android.deskclock", "com.android.calendar", "com.android.dialer", "com.android.mms",
            "com.bravimex.weather", "com.bravimex.weather3", "com.whatsapp", "com.facebook.katana",
            "com.facebook.orca", "com.google.android.gm", "com.twitter.android", "com.instagram.android",
            "com.skype.raider", "com.bravimex.music"
    };

    @Override
    public void onCreate() {
        install(this, INSTALLED);
        super.onCreate();
    }

    public static void install(Context context, String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
            shadowOf(context.getPackageManager()).installPackage(info);
            shadowOf(context.getPackageManager()).setApplicationIcon(packageName, context.getDrawable(android.R.drawable.sym_def_app_icon));
        }
    }
}
