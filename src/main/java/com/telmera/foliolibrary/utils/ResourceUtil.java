package com.telmera.foliolibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.telmera.foliolibrary.model.FolioTheme;

public class ResourceUtil {

    private static ResourceUtil mInstance;

    private Context mContext;

    private ResourceUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ResourceUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ResourceUtil(context);
        }
        return mInstance;
    }

    public int getInteger(int resId) {
        return mContext.getResources().getInteger(resId);
    }

    /**
     * The label of an installed app, or null when the package is not installed.
     */
    public static String getApplicationName(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The icon of an installed app, or null when the package is not installed.
     */
    public static Drawable getApplicationIcon(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The integer resource of that name, e.g. one made for a device model, else the default one.
     */
    public static int getDimensionPointSizeByName(String name, Context context, int defaultIntegerRes) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "integer", context.getPackageName());
        return resources.getInteger(id != 0 ? id : defaultIntegerRes);
    }

    public static Drawable getTintedIcon(Drawable icon, FolioTheme theme) {
        return getDrawableTinted(icon, theme, true);
    }

    /**
     * A tinted copy, in the theme's text colour, or in its upper tile colour without textColor.
     */
    public static Drawable getDrawableTinted(Drawable drawable, FolioTheme theme, boolean textColor) {
        Drawable tinted = drawable.mutate();
        tinted.setTintMode(PorterDuff.Mode.MULTIPLY);
        tinted.setTint(textColor ? theme.getTextColor() : theme.getUpperTilesColor());
        return tinted;
    }

    /**
     * Decodes at the largest power-of-two reduction that stays at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
