/*
 * Shows a cube for each quick-setting item (Bluetooth, Wi-Fi, torch, airplane mode, location,
 * do-not-disturb) and keeps every cube in step with the device. On attach it registers itself as
 * the callback on each of the six settings manager singletons, builds the cubes, and then starts
 * the inherited no-call-panel animation. cubeFromFolioItem reads each cube's icon, label and
 * enabled flag live from its manager. A tap asks the matching manager to switch, and that
 * manager's change callback redraws the cube through updateCubeByPackage. Tracking is armed by
 * onStartTracking and flushed when the view is detached.
 */
package com.bravimex.cubes.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bravimex.cubes.R;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.view.UINotification.CubeLayout;
import com.bravimex.cubes.view.UINotification.CubesView;
import com.telmera.foliolibrary.manager.settings.SettingsManagerAirplane;
import com.telmera.foliolibrary.manager.settings.SettingsManagerBluetooth;
import com.telmera.foliolibrary.manager.settings.SettingsManagerGps;
import com.telmera.foliolibrary.manager.settings.SettingsManagerTorch;
import com.telmera.foliolibrary.manager.settings.SettingsManagerWifi;
import com.telmera.foliolibrary.manager.settings.SettingsRingerManager;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioSettingsItem;
import com.telmera.foliolibrary.model.FolioTheme;
import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.utils.LogUtil;

import java.util.ArrayList;

public class SettingsCubeModel extends CubeModel implements SettingsManagerBluetooth.Callback, SettingsManagerWifi.Callback, SettingsManagerTorch.Callback, SettingsManagerAirplane.Callback,
        SettingsManagerGps.Callback, SettingsRingerManager.Callback {

    private static final String TAG = "SettingsCubeModel";

    private Context mContext;
    /**
     * Set by onBluetoothUpdate so that the next bluetoothChanges call does not redraw.
     */
    private boolean manualBTFlip = false;
    private boolean isTracking = false;

    /**
     * Gates wifiChanges only: Wi-Fi updates redraw their cube only while this is true. Set through
     * the chaining setter below.
     */
    private boolean isAnimationAllowed = false;
    /**
     * Torch state as last drawn; torchChanges compares against it so that repeated reports of the
     * same state don't redraw.
     */
    private boolean lastTorchStatus;

    public SettingsCubeModel(Context context, CubesView view) {
        super(context, view);
        mContext = context;
    }

    @Override
    public ArrayList<Object> getItems() {
        return FolioConfigurationHelper.getmInstance().getmFolioSettingsItems();
    }

    public boolean isAnimationAllowed() {
        return isAnimationAllowed;
    }

    public SettingsCubeModel setAnimationAllowed(boolean animationAllowed) {
        isAnimationAllowed = animationAllowed;
        return this;
    }

    /**
     * Receivers are opened and callbacks set before the build, so the status reads in
     * cubeFromFolioItem come after each manager's open or init call.
     */
    @Override
    public void onAttachedToWindow() {
        // init broadcast receivers
        initReceiver();
        // get items from singleton
        ArrayList<Object> items = getItems();
        if (items != null && !items.isEmpty()) {
            buildCubes();
        }
        initAnimationWithNoCallPanel();
    }

    @Override
    public void onDetachedFromWindow() {
        // stop tracking when view are detached from window
        onStopTracking();
    }

    private void initReceiver() {
        //init settings receivers
        initBluetoothReceiver(mContext);
        initWifiReceiver(mContext);
        initTorchReceiver();
        initAirplaneReceiver(mContext);
        initGPSReceiver(mContext);
        initDisturbReceiver(mContext);
    }

    @NonNull
    @Override
    protected CubeLayout generateCube(CubePosition position, final int rowNumber, final int columnNumber, final int numCube) {
        mFolioItems = getFolioItems();
        FolioSettingsItem folioSettingsItem = null;
        // numCube must name an existing item, because the item's package name is read right after
        // this and a null item would throw.
        if (numCube >= 0 && mFolioItems != null && mFolioItems.size() > numCube) {
            folioSettingsItem = (FolioSettingsItem) mFolioItems.get(numCube);
        }

        final String pkgName = folioSettingsItem.getPackageName();

        CubeLayout view;

        view = cubeFromFolioItem(folioSettingsItem, null);

        view.folioItem = folioSettingsItem;
        view.position = position.copy();
        view.rowNumber = rowNumber;
        view.columnNumber = columnNumber;
        // The package name is captured when the cube is created. A tap does nothing unless the
        // inherited isSettingsAnimationEnabled flag is set at that moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSettingsAnimationEnabled) {
                    executeClickAction(pkgName);
                }
            }
        });
        return view;
    }

    @Override
    protected CubeLayout updateCurrentCube(CubeLayout cube, Object bottomText, Object bottomImage, Object folioObject) {
        FolioTheme currentTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        int cubeTopColor = currentTheme.getUpperTilesColor();
        int cubeBottomColor = currentTheme.getTextColor();

        // folioObject must be a non-null FolioSettingsItem, because isEnable is read from it just
        // below.
        FolioSettingsItem settingsItem = (FolioSettingsItem) folioObject;

        // Enabled items pass -1 as the text color; disabled items get the theme-specific off color
        // from getColorText.
        int cubeTextColor = settingsItem.isEnable() ? -1 : getColorText(currentTheme);
        if (cube != null) {
            cube.updateValues(bottomText, bottomImage);
            cube.updateCubeColor(cubeTopColor, cubeBottomColor, cubeTextColor, true);
            if (folioObject instanceof FolioItem) {
                cube.folioItem = (FolioItem) folioObject;
            } else {
                cube.folioItem = settingsItem;
            }
        } else {
            CubeLayout layout = new CubeLayout(mContext, cubeTopColor, cubeBottomColor, cubeTextColor, bottomText, bottomImage);
            if (folioObject instanceof FolioItem) {
                layout.folioItem = (FolioItem) folioObject;
            } else {
                layout.folioItem = settingsItem;
            }
            return layout;
        }

        return cube;
    }

    @Override
    public CubeLayout cubeFromFolioItem(Object object, CubeLayout preValue) {
        // Reads each setting's current status from its manager and writes it back into the shared
        // item through setEnable, so the item's enabled flag is refreshed on every redraw. An
        // unknown package name leaves both state and drawable null, and the cube is still built.
        FolioSettingsItem folioSettingsItem = (FolioSettingsItem) object;

        // set Drawable to item from switches status and replace object by the switch
        Drawable settingDrawable = null;
        String state = null;
        if (folioSettingsItem != null) {
            LogUtil.d(TAG, "cubeFromFolioSettingItem" + folioSettingsItem.toString() + " STATUS " + folioSettingsItem.isEnable());
            if (folioSettingsItem.getPackageName().equals("com.bravimex.folio.Bluetooth")) {
                int btStatus = SettingsManagerBluetooth.getInstance().getInitBluetoothStatus();
                // Enabled for any status other than BLUETOOTH_OFF. The label comes from
                // getStateAsString(false, btStatus), so a status of 1 reads "Off", any other value
                // except -1 reads "On", and -1 falls through to the boolean branch and reads
                // "Off".
                folioSettingsItem.setEnable(btStatus != FolioConstant.BLUETOOTH_OFF);
                state = getStateAsString(false, btStatus);
                settingDrawable = getDrawableForCubes(folioSettingsItem.getPackageName(), false, btStatus);
            } else if (folioSettingsItem.getPackageName().equals("com.bravimex.folio.Torch")) {
                boolean torchOn = SettingsManagerTorch.getInstance().getTorchStatus();
                // Caches the status shown, so torchChanges can tell a real change from a repeat.
                lastTorchStatus = torchOn;
                folioSettingsItem.setEnable(torchOn);
                state = getStateAsString(torchOn, -1);
                settingDrawable = getDrawableForCubes(folioSettingsItem.getPackageName(), torchOn, -1);
            } else if (folioSettingsItem.getPackageName().equals("com.bravimex.folio.Wifi")) {
                int wifiStatus = SettingsManagerWifi.getInstance().getStatus(mContext);
                // Only a connected Wi-Fi counts as enabled. A disconnected-but-scanning Wi-Fi
                // still shows the "On" label and the unknown icon, but gets the disabled text
                // color.
                folioSettingsItem.setEnable(wifiStatus == FolioConstant.TYPE_CONNECTED_WIFI_STATUS);
                if (wifiStatus == FolioConstant.TYPE_CONNECTED_WIFI_STATUS) {
                    state = "On";
                } else {
                    if (wifiStatus == FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS) {
                        state = "On";
                    } else {
                        state = "Off";
                    }
                }
                settingDrawable = getDrawableForCubes(folioSettingsItem.getPackageName(), false, wifiStatus);
            } else if (folioSettingsItem.getPackageName().equals("com.bravimex.folio.AirplaneMode")) {
                boolean planeStatus = SettingsManagerAirplane.getInstance().getPlaneStatus();
                folioSettingsItem.setEnable(planeStatus);
                state = getStateAsString(planeStatus, -1);
                settingDrawable = getDrawableForCubes(folioSettingsItem.getPackageName(), planeStatus, -1);
            } else if (folioSettingsItem.getPackageName().equals("com.bravimex.folio.Geoloc")) {
                boolean gpsStatus = SettingsManagerGps.getInstance().getGpsStatus(mContext);
                folioSettingsItem.setEnable(gpsStatus);
                state = getStateAsString(gpsStatus, -1);
                settingDrawable = getDrawableForCubes(folioSettingsItem.getPackageName(), gpsStatus, -1);
            } else if (folioSettingsItem.getPackageName().equals("com.bravimex.folio.Disturb")) {
                boolean disturbStatus = SettingsRingerManager.getInstance().isDisturbActive(mContext);
                folioSettingsItem.setEnable(disturbStatus);
                state = getStateAsString(disturbStatus, -1);
                settingDrawable = getDrawableForCubes(folioSettingsItem.getPackageName(), disturbStatus, -1);
            }
        }
        return updateCurrentCube(preValue, state, settingDrawable, folioSettingsItem);
    }

    /**
     * Matches the theme name against fixed names, ignoring case; whole-string matching means
     * "SMART BLEEN" and "BLEEN" can't collide. Any other name, or a null theme, gets the original
     * off color.
     */
    public int getColorText(FolioTheme folioTheme) {
        if (folioTheme != null) {
            if (folioTheme.getName().equalsIgnoreCase("ICE BLEEN")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_ice_bleen);
            } else if (folioTheme.getName().equalsIgnoreCase("SMART GREY")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_smart_grey);
            } else if (folioTheme.getName().equalsIgnoreCase("GREY FLUO")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_grey_fluo);
            } else if (folioTheme.getName().equalsIgnoreCase("GREY RED")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_grey_red);
            } else if (folioTheme.getName().equalsIgnoreCase("BLACK FLUO")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_black_fluo);
            } else if (folioTheme.getName().equalsIgnoreCase("SMART BLACK")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_smart_black);
            } else if (folioTheme.getName().equalsIgnoreCase("SMART BLEEN")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_smart_bleen);
            } else if (folioTheme.getName().equalsIgnoreCase("BLEEN")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_v1_bleen);
            } else if (folioTheme.getName().equalsIgnoreCase("GREY")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_v1_grey);
            } else if (folioTheme.getName().equalsIgnoreCase("LIME")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_v1_lime);
            } else if (folioTheme.getName().equalsIgnoreCase("RUBY")) {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_v1_ruby);
            } else {
                return ContextCompat.getColor(mContext, R.color.ic_settings_off_v1_original);
            }
        } else {
            return ContextCompat.getColor(mContext, R.color.ic_settings_off_v1_original);
        }
    }

    /**
     * Bluetooth and Wi-Fi pick their icon from the integer status, and the other settings from the
     * boolean. An unrecognized type falls back to the Bluetooth off icon.
     */
    private Drawable getDrawableForCubes(String type, boolean active, int specialCaseStatus) {
        Drawable drawable;
        switch (type) {
            case "com.bravimex.folio.Bluetooth":
                // Connected and on each have their own icon; every other status shows off.
                if (specialCaseStatus == FolioConstant.BLUETOOTH_CONNECTED) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_bluetooth_connected);
                } else if (specialCaseStatus == FolioConstant.BLUETOOTH_ON) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_bluetooth_on);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_bluetooth_off);
                }
                break;
            case "com.bravimex.folio.Wifi":
                if (specialCaseStatus == FolioConstant.TYPE_CONNECTED_WIFI_STATUS) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_wifi_on);
                } else if (specialCaseStatus == FolioConstant.TYPE_DISCONNECTED_SCANNING_WIFI_STATUS) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_wifi_unkown);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_wifi_off);
                }
                break;
            case "com.bravimex.folio.Torch":
                if (active) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_torchlight_on);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_torchlight_off);
                }
                break;
            case "com.bravimex.folio.AirplaneMode":
                if (active) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_airplane_mode_on);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_airplane_mode_off);
                }
                break;
            case "com.bravimex.folio.Geoloc":
                if (active) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_geoloc_on);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_geoloc_off);
                }
                break;
            case "com.bravimex.folio.Disturb":
                if (active) {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_do_not_disturb_on);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_do_not_disturb_off);
                }
                break;
            default:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_settings_bluetooth_off);
                break;
        }
        return drawable;
    }

    /**
     * Bluetooth and Wi-Fi hand the manager its current stored status, torch, airplane mode and
     * location pass the inverse of the current state, and do-not-disturb asks the ringer manager
     * to switch mode. Each branch then logs a tracking label, and an unknown package does nothing.
     */
    private void executeClickAction(String activatePkgName) {
        switch (activatePkgName) {
            case "com.bravimex.folio.Bluetooth":
                SettingsManagerBluetooth.getInstance().manualEnableBluetooth(SettingsManagerBluetooth.getInstance().getmBluetoothStatus());
                onTrackSettingsEvent("bluetooth");
                break;
            case "com.bravimex.folio.Wifi":
                SettingsManagerWifi.getInstance().manualEnableWifi(mContext, SettingsManagerWifi.getInstance().getmWifiStatus());
                onTrackSettingsEvent("wifi");
                break;
            case "com.bravimex.folio.Torch":
                SettingsManagerTorch.getInstance().manualEnableTorch(mContext, !SettingsManagerTorch.getInstance().getTorchStatus());
                onTrackSettingsEvent("torch");
                break;
            case "com.bravimex.folio.AirplaneMode":
                SettingsManagerAirplane.getInstance().manualEnablePlaneMode(mContext, !SettingsManagerAirplane.getInstance().getPlaneStatus());
                onTrackSettingsEvent("airplane");
                break;
            case "com.bravimex.folio.Geoloc":
                SettingsManagerGps.getInstance().manualEnableGps(mContext, !SettingsManagerGps.getInstance().getGpsStatus(mContext));
                onTrackSettingsEvent("gps");
                break;
            case "com.bravimex.folio.Disturb":
                SettingsRingerManager.getInstance().switchRingMode(mContext);
                onTrackSettingsEvent("silence");
                break;
        }
    }

    /**
     * Initialize Bluetooth
     */
    private void initBluetoothReceiver(Context context) {
        // The callback is set before open, so that bluetoothChanges is registered before the
        // manager is opened.
        SettingsManagerBluetooth.getInstance().setCallback(this);
        SettingsManagerBluetooth.getInstance().open(context);
    }

    /**
     * Bluetooth Folio
     */
    public void onBluetoothUpdate() {
        // bluetoothChanges skips the redraw of the next change while this flag is set, and then
        // clears it.
        manualBTFlip = true;
        int btStatus = SettingsManagerBluetooth.getInstance().getInitBluetoothStatus();
        // Passes the initial Bluetooth status to the manager's manual enable. Only one change is
        // suppressed, because bluetoothChanges clears the flag every time it runs.
        SettingsManagerBluetooth.getInstance().manualEnableBluetooth(btStatus);
    }

    @Override
    public void bluetoothChanges(int bluetoothStatus) {
        LogUtil.d(TAG, " bluetoothChanges " + bluetoothStatus);
        if (!manualBTFlip) {
            updateCubeByPackage("com.bravimex.folio.Bluetooth");
        }
        manualBTFlip = false;
    }

    private void initWifiReceiver(Context context) {
        SettingsManagerWifi.getInstance().setCallback(this);
        SettingsManagerWifi.getInstance().open(context);
        // Wi-Fi also needs the manager's own attach step after open.
        SettingsManagerWifi.getInstance().onAttachedToWindow(context);
    }

    /**
     * Wifi Folio
     */
    public void onWifiUpdate(Context context) {
        int wifiStatus = SettingsManagerWifi.getInstance().getmWifiStatus();
        SettingsManagerWifi.getInstance().manualEnableWifi(context, wifiStatus);
    }

    @Override
    public void wifiChanges(int wifiStatus) {
        LogUtil.d(TAG, " wifiChanges " + wifiStatus);
        // Wi-Fi redraws only while animation is allowed; otherwise the cube keeps its old state
        // until the next full build.
        if (isAnimationAllowed()) updateCubeByPackage("com.bravimex.folio.Wifi");
    }

    /**
     * Torch Folio
     */
    private void initTorchReceiver() {
        // The torch manager only gets the callback; there is no open call here.
        SettingsManagerTorch.getInstance().setCallback(this);
    }

    public void onTorchUpdate(Context context) {
        boolean state = !SettingsManagerTorch.getInstance().getTorchStatus();
        SettingsManagerTorch.getInstance().manualEnableTorch(context, state);
    }

    @Override
    public void torchChanges(boolean state) {
        // Redraws only when the reported state differs from the one last drawn, then stores the
        // new state.
        if (state != lastTorchStatus) {
            updateCubeByPackage("com.bravimex.folio.Torch");
            lastTorchStatus = state;
        }
    }

    /**
     * Airplane Folio
     */
    private void initAirplaneReceiver(Context context) {
        SettingsManagerAirplane.getInstance().setCallback(this);
        // Plane status is initialized before open, so the status read in cubeFromFolioItem follows
        // an init call.
        SettingsManagerAirplane.getInstance().initPlaneStatus(mContext);
        SettingsManagerAirplane.getInstance().open(context);
    }

    public void onAirplaneUpdate(Context context) {
        boolean state = !SettingsManagerAirplane.getInstance().getPlaneStatus();
        SettingsManagerAirplane.getInstance().manualEnablePlaneMode(context, state);
    }

    @Override
    public void planeChanges(boolean state) {
        SettingsManagerWifi.getInstance().getmWifiStatus();
        // Rebuilds the airplane cube from the live status, whatever value the callback passed.
        updateCubeByPackage("com.bravimex.folio.AirplaneMode");
    }

    private void initGPSReceiver(Context context) {
        SettingsManagerGps.getInstance().setCallback(this);
        SettingsManagerGps.getInstance().open(context);
    }

    /**
     * GPS Folio
     */
    public void onGPSUpdate(Context context) {
        boolean state = !SettingsManagerGps.getInstance().getGpsStatus(context);
        SettingsManagerGps.getInstance().manualEnableGps(context, state);
    }

    @Override
    public void gpsStatusChange(boolean state) {
        SettingsManagerGps.getInstance().getGpsStatus(mContext);
        // Redraws the location cube by reading the status again, not by using the callback
        // argument.
        updateCubeByPackage("com.bravimex.folio.Geoloc");
    }

    private void initDisturbReceiver(Context context) {
        // Like the torch, the ringer manager only gets the callback and is never opened.
        SettingsRingerManager.getInstance().setCallback(this);
    }

    /**
     * DISTURB Folio
     */
    public void onDisturbUpdate(Context context) {
        SettingsRingerManager.getInstance().switchRingMode(context);
    }

    @Override
    public void disturbStatusChange(boolean state) {
        LogUtil.d(TAG, "disturbStatusChange " + state);
        updateCubeByPackage("com.bravimex.folio.Disturb");
    }

    /**
     * Tracking
     */
    public void onStartTracking(int screenState) {
        // Tracking is armed only for a screen state of 1; any other value leaves the flag as it
        // was.
        if (screenState == 1) {
            isTracking = true;
        }
    }

    /**
     * The session event is logged at most once for each armed period, because the flag is always
     * cleared afterwards.
     */
    private void onStopTracking() {
        if (isTracking) {
            TrackingHelper.getInstance().logQuickSettingsEvent();
        }
        isTracking = false;
    }

    public void onTrackSettingsEvent(String trackingValue) {
        // Null or empty labels are dropped, and so is every label while tracking is not armed.
        if (trackingValue != null && !trackingValue.isEmpty() && isTracking) {
            TrackingHelper.getInstance().logQuickSettingsAction(trackingValue);
        }
    }

    /**
     * With type -1 the boolean decides; any other type reads "Off" only when it equals 1. So
     * (true, -1) gives "On", (false, 2) gives "On" and (true, 1) gives "Off".
     */
    private String getStateAsString(boolean state, int type) {
        String status;
        if (type == -1) {
            status = state ? "On" : "Off";
        } else {
            status = type != 1 ? "On" : "Off";
        }

        return status;
    }
}
