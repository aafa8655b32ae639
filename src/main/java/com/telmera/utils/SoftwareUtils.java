/*
 * Extracts model name, main and minor version, carrier code and SIM digits from the custom build
 * version string supplied by SystemPropertiesHelper. Each getter first calls isNewSoftwareNaming
 * to pick a path. On the new path a regex with a single capturing group selects the field. On the
 * old path a fixed position is taken from the dash-split string. The string is re-read on every
 * call, and every non-null result is upper-cased.
 */
package com.telmera.utils;

import android.content.Context;
import android.os.Build;

import com.bravimex.cubes.utils.SystemPropertiesHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoftwareUtils {


    /**
     * Positions in the dash-split old-style string, for example AB-V1-2-XYZ-01 gives AB at 0, XYZ
     * at 3 and 01 at 4.
     */
    private static final int SW_POS_MODEL_NAME = 0;
    private static final int SW_POS_MAIN_VERSION = 1;
    private static final int SW_POS_MIN_VERSION = 2;
    private static final int SW_POS_CARRIER = 3;
    private static final int SW_POS_SIM = 4;

    /**
     * Carrier fallback for the old-style path when the string is null, has no dash, or has fewer
     * than four fields.
     */
    private static final String DEFAULT_CARRIER_IDENTIFIER = "OPE";

    public static String getCustomBuildVersion(Context context) {
        return SystemPropertiesHelper.getCustomBuildVersion(context);
    }

    public static String getSoftwareModelName(Context context) {
        String name = null;
        if (isNewSoftwareNaming(context)) {
            // The greedy [A-Z0-9-]* backtracks so the group stops just before -Vnn. In
            // AB-CD-V05.12.XYZ.01-R it captures AB-CD, which is returned as AB CD; with no match
            // the result is Build.MODEL.
            name = getSoftwareInfo(context, "([A-Z0-9\\-]*)" + "(?:\\-V[0-9]{2})", Software_info_format.UpperCase, Build.MODEL);
            if (name != null) {
                name = name.replace("-", " ");
            }
        } else {
            name = getSoftwareInfo(context, SW_POS_MODEL_NAME, Software_info_format.UpperCase, Build.MODEL);
        }
        return name;
    }


    public static String getSoftwareMainVersion(Context context) {
        if (isNewSoftwareNaming(context)) {
            // Takes V plus two digits between a dash and a dot, V05 in the example above.
            return getSoftwareInfo(context, "(?:\\-)" + "(V[0-9]{2})(?:\\.)", Software_info_format.UpperCase, Build.MODEL);
        } else {
            return getSoftwareInfo(context, SW_POS_MAIN_VERSION, Software_info_format.UpperCase, null);
        }
    }

    public static String getSoftwareMiniVersion(Context context) {
        if (isNewSoftwareNaming(context)) {
            // Takes the first two digits enclosed by dots, 12 in the example, since .01- ends with
            // a dash.
            return getSoftwareInfo(context, "(?:\\.)" + "([0-9]{2})(?:\\.)", Software_info_format.UpperCase, Build.MODEL);
        } else {
            return getSoftwareInfo(context, SW_POS_MIN_VERSION, Software_info_format.UpperCase, null);
        }
    }

    public static String getSoftwareCarrierId(Context context) {
        if (isNewSoftwareNaming(context)) {
            // Takes three letters between dots, XYZ in the example; CASE_INSENSITIVE lets
            // lower-case letters match as well.
            return getSoftwareInfo(context, "(?:\\.)" + "([A-Z]{3})(?:\\.)", Software_info_format.UpperCase, Build.MODEL);
        } else {
            return getSoftwareInfo(context, SW_POS_CARRIER, Software_info_format.UpperCase, DEFAULT_CARRIER_IDENTIFIER);
        }
    }

    public static String getSoftwareSimState(Context context) {
        if (isNewSoftwareNaming(context)) {
            // Takes two digits between a dot and a dash, 01 in the example.
            return getSoftwareInfo(context, "(?:\\.)" + "([0-9]{2})(?:\\-)", Software_info_format.UpperCase, Build.MODEL);
        } else {
            return getSoftwareInfo(context, SW_POS_SIM, Software_info_format.UpperCase, null);
        }
    }

    /**
     * Both separators must be present; a string with only dashes or only dots takes the positional
     * path.
     */
    private static boolean isNewSoftwareNaming(Context context) {
        String value = SystemPropertiesHelper.getCustomBuildVersion(context);
        return value.contains("-") && value.contains(".");
    }

    /**
     * Walks matches in order and stops at the first non-null capturing group. If none is found,
     * defaultValue is used, and the case conversion is then applied to whichever value remains.
     */
    private static String getSoftwareInfo(Context context, String pattern, Software_info_format format, String defaultValue) {
        String value = SystemPropertiesHelper.getCustomBuildVersion(context);
        Pattern reg = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = reg.matcher(value);

        String result = null;
        boolean found = false;
        while (m.find()) {
            for (int i = 1; i <= m.groupCount(); i++) {
                result = m.group(i);
                if (result != null) {
                    found = true;
                }
                if (found) {
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        if (result == null) {
            result = defaultValue;
        }
        if (result != null) {
            if (format == Software_info_format.LowerCase) {
                result = result.toLowerCase();
            } else if (format == Software_info_format.UpperCase) {
                result = result.toUpperCase();
            }
        }
        return result;
    }

    /**
     * When a dash is present, dots become dashes before splitting, and an index past the end keeps
     * defaultValue. Without a dash, only SW_POS_MAIN_VERSION is served: the last space-separated
     * word with parentheses removed, so Build 1.0 (V12) gives V12.
     */
    private static String getSoftwareInfo(Context context, int index, Software_info_format format, String defaultValue) {
        String value = defaultValue;
        String buildVersion = getCustomBuildVersion(context);
        if (buildVersion != null) {
            if (buildVersion.contains("-")) {
                String[] tmp = buildVersion.replace(".", "-").split("-");
                if (tmp.length > index) {
                    value = tmp[index];
                }
            } else if (index == SW_POS_MAIN_VERSION) {
                String[] tmp = buildVersion.split(" ");
                if (tmp != null) {
                    value = tmp[tmp.length - 1].replace("(", "").replace(")", "");
                }
            }
        }

        if (value != null) {
            if (format == Software_info_format.LowerCase) {
                value = value.toLowerCase();
            } else if (format == Software_info_format.UpperCase) {
                value = value.toUpperCase();
            }
        }
        return value;
    }

    private enum Software_info_format {
        Nothing, UpperCase, LowerCase
    }

}
