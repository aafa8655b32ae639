/*
 * Reads the hidden custom build version property by reflection and pulls a model name, a
 * three-letter carrier code and a two-digit software version out of it with regexes, to decide
 * whether folio is disabled on one model, carrier and version. It also checks the normalized
 * device model against a fixed list. Three factory methods build RxJava chains that emit a single
 * true on the io scheduler only when the folio_status preference in folio_data is enabled and, for
 * the open and close variants, the hall sensor is On or Off. Otherwise the chain completes empty,
 * and errors are sent to the tracking utility before reaching the subscriber.
 */
package com.bravimex.cubes.utils;

import android.content.Context;

import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemPropertiesHelper {

    private static final String TAG = "SystemPropertiesHelper";

    /**
     * Hidden property ro.custom.build.version
     */
    private static final String PROPERTY_BUILD_VERSION_CUSTOM = "ro.custom.build.version";

    /**
     * Passed as the default value, so a missing property or a failed reflective call yields this
     * string rather than null.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * Captures, from the start of the string, two or more letters, digits, spaces or hyphens
     * before "-V". For example "tommy2-V1.ORG.24.0" gives "tommy2". The match is case-insensitive
     * because executeRegex compiles with that flag.
     */
    private static final String REGEX_MODEL_NAME = "^(?:([a-z0-9\\s\\-]{2,})-V)";

    /**
     * Captures the first three-letter segment between dots. With case-insensitivity it also
     * accepts lowercase; "tommy2-V1.ORG.24.0" gives "ORG".
     */
    private static final String REGEX_CARRIER_ID = "(?:\\.([A-Z]{3})\\.)";

    /**
     * Captures the first two-digit segment between dots; "tommy2-V1.ORG.24.0" gives "24".
     */
    private static final String REGEX_MIN_SOFT_VERSION = "(?:\\." + "([0-9]{2})" + "\\.)";

    /**
     * return the custom build version
     *
     * @param context
     * @return
     */
    public static String getCustomBuildVersion(Context context) {

        return getString(context, PROPERTY_BUILD_VERSION_CUSTOM, UNKNOWN);
    }

    @SuppressWarnings("unchecked")
    private static String getString(Context context, String property, String defaultValue) {

        String ret = defaultValue;

        try {

            // The class is loaded by name through the app's class loader because it is not part of
            // the public SDK.
            Class c = context.getClassLoader().loadClass("android.os.SystemProperties");

            Method m = c.getMethod("get", String.class, String.class);

            // get is static, so the receiver passed to invoke is ignored and the property string
            // comes back directly.
            ret = (String) m.invoke(c, property, defaultValue);

        } catch (Exception e) {

            // The failure is only logged; ret still holds defaultValue, so the caller always gets
            // a string.
            LogUtil.e(TAG, "getString: property=" + property + ", " + "defaultValue=" + defaultValue);
        }

        return ret;
    }

    private static String getModelName(String buildVersion) {

        return executeRegex(REGEX_MODEL_NAME, buildVersion);
    }

    private static String getCarrier(String buildVersion) {

        return executeRegex(REGEX_CARRIER_ID, buildVersion);
    }

    private static String getMinSoftVersion(String buildVersion) {

        return executeRegex(REGEX_MIN_SOFT_VERSION, buildVersion);
    }

    /**
     * Returns group 1 of the first match, or "" when nothing matches. The pattern is compiled on
     * each call.
     */
    private static String executeRegex(String regex, String str) {

        String ret = "";

        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        Matcher m = p.matcher(str);

        if (m.find()) {

            ret = m.group(1);
        }

        return ret;
    }

    /**
     * Used to disable the Folio functionnality for Orange tommy2 devices until this specific SW version.
     *
     * @param context
     * @return
     */
    public static boolean isFolioDisableOnBuildVersion(Context context) {

        // Any failure lands in the catch and yields false, including parseInt throwing when no
        // two-digit segment was found and the version is "".
        try {

            final String buildVersion = SystemPropertiesHelper.getCustomBuildVersion(context);

            final String modelName = SystemPropertiesHelper.getModelName(buildVersion);

            final String carrierID = SystemPropertiesHelper.getCarrier(buildVersion);

            final String minSWVersion = SystemPropertiesHelper.getMinSoftVersion(buildVersion);

            final int minSWVersionNumber = Integer.parseInt(minSWVersion);

            // True only when all three parts match. "tommy2-V1.ORG.24.0" gives tommy2, org and 24
            // <= 24, so true; the same string with 25 gives false.
            return (modelName.equalsIgnoreCase("tommy2") && (carrierID.equalsIgnoreCase("org") && minSWVersionNumber <= 24));

        } catch (Exception e) {

            LogUtil.e(TAG,"isFolioDisableOnBuildVersion()",e);
        }

        return false;
    }


    /**
     * Whether the device model uses the 2017 Folio items configuration
     * @param context
     * @return
     */
    public static boolean isFolioItemsConfiguration2017(Context context) {
        // The name is Build.MODEL lowercased with spaces turned into underscores and "3g" and "4g"
        // removed. It is compared, ignoring case, against seven names.
        String model = Utils.getWikoModelName();
        return (model.equalsIgnoreCase("u_pulse")
                || model.equalsIgnoreCase("u_pulse_lite")
                || model.equalsIgnoreCase("harry")
                || model.equalsIgnoreCase("tommy2")
                || model.equalsIgnoreCase("tommy2_plus")
                || model.equalsIgnoreCase("lenny4")
                || model.equalsIgnoreCase("lenny4_plus"));
    }

    /**
     * The single true reaches the subscriber only if both filters pass; if either fails, the chain
     * completes without a value. Because of observeOn, the filters run on an io thread, not the
     * subscribing thread.
     */
    public static Observable<Boolean> getObservableFolioStatusOpen(final Context context) {
        return Observable.just(true)
                .observeOn(Schedulers.io())
                .filter(new Predicate<Boolean>() {

                    // The first filter reads preferences through this weak reference to the
                    // context.
                    private WeakReference<Context> mContext = new WeakReference<>(context);

                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // check if folio is enable
                        return mContext.get().getSharedPreferences("folio_data",
                                Context.MODE_PRIVATE).getBoolean("folio_status", false);
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // Passes only when the hall sensor reports On.
                        return HallManager.isHallActive(context) == HallManager.HallState.On;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    // doOnError only reports the error, wrapped in a new Exception, and the error
                    // still propagates to the subscriber.
                    @Override
                    public void accept(Throwable aThrowable) throws Exception {
                        TrackingUtils.getInstance().logException(new Exception(aThrowable));
                    }
                });
    }


    /**
     * Same chain as the open variant, except the second filter requires the hall state Off.
     */
    public static Observable<Boolean> getObservableFolioStatusClose(final Context context) {
        return Observable.just(true)
                .observeOn(Schedulers.io())
                .filter(new Predicate<Boolean>() {

                    private WeakReference<Context> mContext = new WeakReference<>(context);

                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // check if folio is enable
                        return mContext.get().getSharedPreferences("folio_data", Context.MODE_PRIVATE)
                                .getBoolean("folio_status", false);
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return HallManager.isHallActive(context) == HallManager.HallState.Off;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable aThrowable) throws Exception {
                        TrackingUtils.getInstance().logException(new Exception(aThrowable));
                    }
                });
    }



    /**
     * Checks only the folio_status preference and ignores the hall sensor state.
     */
    public static Observable<Boolean> getObservableFolioStatus(final Context context) {
        return Observable.just(true)
                .observeOn(Schedulers.io())
                .filter(new Predicate<Boolean>() {

                    private WeakReference<Context> mContext = new WeakReference<>(context);

                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        // check if folio is enable
                        return mContext.get().getSharedPreferences("folio_data",
                                Context.MODE_PRIVATE).getBoolean("folio_status", false);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable aThrowable) throws Exception {
                        TrackingUtils.getInstance().logException(new Exception(aThrowable));
                    }
                });
    }
}
