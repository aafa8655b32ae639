/*
 * Static helpers for random integers from one shared Random, CPU vendor detection by running cat
 * /proc/cpuinfo and reading its output, device model checks on a normalized Build.MODEL, package
 * version lookups, connectivity, an API-level check and dp-to-pixel conversion. getWikoModelName
 * feeds isDeviceSupportCubeV3, which getCubeModelPlayer uses to choose between two cube drawables.
 */
package com.bravimex.cubes.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.session.MediaController;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.bravimex.cubes.R;
import com.telmera.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Easy things
 */

public class Utils {

    private static final String TAG = "Utils";

    public static final boolean DEBUG = false;

    private static final Random RANDOM = new Random();

    /**
     * Returns 0 to max - 1. Random.nextInt throws IllegalArgumentException when max is zero or
     * negative.
     */
    public static int randomNumber(int max) {
        return RANDOM.nextInt(max);
    }

    public static int randomNumber(int min, int max) {
        // Inclusive at both ends: min 3 and max 5 give nextInt(3), which is 0 to 2, plus 3, so 3
        // to 5. It throws when max < min.
        return RANDOM.nextInt(max - min + 1) + min;
    }

    public static boolean isQualcomm() {
        String cpuInfo = getCpuInfo();
        // Matches anywhere in the whole cpuinfo text, ignoring case; a null result from a failed
        // exec gives false.
        return cpuInfo != null && cpuInfo.toLowerCase().contains("qualcomm");
    }

    public static String getCpuInfo() {
        String result = null;

        try {
            // Runs a separate process and reads all of its standard output. Only IOException is
            // caught, and then null is returned.
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            result = getStringFromInputStream(process.getInputStream());
        } catch (IOException ex) {
            ex.printStackTrace();
            LogUtil.e(TAG,"getCpuInfo()",ex);
        }

        return result;
    }

    /**
     * Each line is appended with a trailing newline. On a read error, the text read so far is
     * returned.
     */
    private static String getStringFromInputStream(InputStream is) {
        String line;
        BufferedReader r = null;
        StringBuilder total = new StringBuilder();

        r = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = r.readLine()) != null) {
                total.append(line);
                total.append("\n");
            }
        } catch (IOException ex) {
            LogUtil.e(TAG, "------ getStringFromInputStream " + ex.getMessage());
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "------ getStringFromInputStream " + e.getMessage());
                }
            }
        }
        return total.toString();
    }

    /**
     * Both sides are compared in lowercase after trimming the model, so a model "Lenny4 Plus"
     * contains "lenny".
     */
    public static boolean modelContainsValue(String value){
        String model = Build.MODEL;
        model = model.trim();
        model = model.toLowerCase();
        return  model.contains(value.toLowerCase());
    }

    /**
     * "U Pulse Lite" becomes "u_pulse_lite". The 3g and 4g removal runs after spaces are replaced
     * and applies anywhere, so "Harry 4G" becomes "harry_".
     */
    public static String getWikoModelName(){
        String model = Build.MODEL;
        model = model.trim();
        model = model.toLowerCase();
        model= model.replace(" ","_");
        model= model.replace("3g","");
        model= model.replace("4g","");
        return model;
    }



    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getVersionApp(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG,"getVersionApp()",e);
        }
        return versionCode;
    }
    public static boolean isInternetConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True whenever an active network exists; reachability is not tested. A null context
        // returns false before the service lookup.
        return cman.getActiveNetworkInfo() != null;
    }


    public static boolean isOriginalThemeSupported() {

        // True on API 23 (M) and lower.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    public static boolean isApeMusic(MediaController mController){

        // A null controller gives false. Otherwise the package name must equal the given name,
        // ignoring case.
        return mController != null && mController.getPackageName().equalsIgnoreCase("com.bravimex.music");
    }

    /**
     * Unlike getWikoModelName, 3g and 4g are not removed, so the trimmed, underscored model must
     * be exactly "freddy".
     */
    public static boolean isfreddy(){
        String model= Build.MODEL;
        model =model.trim();
        model=model.toLowerCase();
        model= model.replace(" ","_");
        if(model != null && model.equalsIgnoreCase("freddy")){
            return true;
        }

        return false;
    }

    public static String getVersionN(final Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG,"getVersionN()",e);
        }
        // Returns "" when the package cannot be found.
        return version;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not the app's, and truncates toward zero: 3 dp at
        // density 1.5 gives 4.5, so 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isDeviceSupportCubeV3(){


        // Five names are accepted. getWikoModelName is called again for each comparison.
        return getWikoModelName().equalsIgnoreCase("tommy2") || getWikoModelName().equalsIgnoreCase("tommy2_plus")
                || getWikoModelName().equalsIgnoreCase("harry") || getWikoModelName().equalsIgnoreCase("lenny4")
                || getWikoModelName().equalsIgnoreCase("lenny4_plus");
    }

    public static Drawable getCubeModelPlayer(Context context){

        // Supported models get the customization cube drawable, and all others get the second cube
        // drawable.
        if(isDeviceSupportCubeV3()){
         return ContextCompat.getDrawable(context,R.drawable.vector_cube_customization);
        }else
            return ContextCompat.getDrawable(context,R.drawable.vector_cube_2_custom);

    }

}
