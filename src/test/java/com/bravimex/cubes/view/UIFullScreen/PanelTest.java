/*
 * Drives the full-screen panel that the cover shows: its three pages, the wake lock and the
 * screen-off timeout. Tests also cover how hall, screen and hall-file changes start or stop the
 * two service variants or end the process, the quick-settings cubes, and the slide on the
 * customization page. Most tests start from closeCover in CubesTest and move time on with pass or
 * idleUntil. The Power shadow, registered through @Config, replaces PowerManager.goToSleep so
 * screen-off requests are only counted.
 */
package com.bravimex.cubes.view.UIFullScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.bravimex.cubes.Constants;
import com.bravimex.cubes.CubesTest;
import com.bravimex.cubes.R;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.model.SettingsCubeModel;
import com.bravimex.cubes.service.FullScreenServiceNoTracking;
import com.bravimex.cubes.service.FullScreenServiceWithTracking;
import com.bravimex.cubes.view.UICustomization.GeneralSettingsCubesView;
import com.bravimex.cubes.view.UINotification.CubeLayout;
import com.bravimex.cubes.view.UINotification.CubesView;
import com.bravimex.cubes.view.UISystemSettings.SettingsCubesView;
import com.telmera.foliolibrary.utils.FolioConstant;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanelTest.Power.class)
public class PanelTest extends CubesTest {

    /**
     * The phone's power service, which counts the times the screen is turned off.
     */
    @Implements(PowerManager.class)
    public static class Power extends ShadowPowerManager {
        /**
         * Static, so it is shared by every shadow instance and never reset between tests. A test
         * must zero it before counting.
         */
        static int sleeps;

        @Implementation
        protected void goToSleep(long time) {
            // The real sleep is not done, so only the count shows that the app asked for it.
            sleeps++;
        }
    }

    /**
     * Counts live threads named exactly HandlerThread in the whole JVM. Tests compare this with an
     * earlier reading rather than a fixed number, since other such threads may exist.
     */
    private static long handlerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("HandlerThread") && t.isAlive()).count();
    }

    private void hallBroadcast(int state) {
        // The state extra is the only payload. These tests send 1 for a closed cover and 0 for an
        // open one.
        context().sendBroadcast(new Intent(FolioConstant.HALL_CHANGE_ACTION).putExtra(FolioConstant.HALL_STATUS_EXTRA_KEY, state));
    }

    private void launcher(String packageName) {
        // The class name is the package plus ".Main". What matters is that the component exists
        // with a MAIN/LAUNCHER filter, so a launch intent for the package resolves.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void closingTheCoverShowsThePanelWithTheNotificationPageInFront() throws Exception {
        FullScreen panel = closeCover();

        assertTrue(panel.isAttachedToWindow());
        FolioPageAdapter pages = (FolioPageAdapter) panel.getmFolioViewPager().getAdapter();
        // Page 0 is customization, page 1 is system settings and page 2 is notifications. The
        // exact class check on page 2 rules out subclasses of CubesView.
        assertEquals(3, pages.getCount());
        assertTrue(pages.getView(0) instanceof GeneralSettingsCubesView);
        assertTrue(pages.getView(1) instanceof SettingsCubesView);
        assertEquals(CubesView.class, pages.getView(2).getClass());
        assertEquals(2, panel.getmFolioViewPager().getCurrentItem());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull("the screen is turned on", wakeLock);

        // Zeroed because the static count may still hold calls from earlier tests or steps.
        Power.sleeps = 0;
        pass(10000);
        assertEquals("untouched for the timeout, the screen turns off", 1, Power.sleeps);

        // Baseline before stopping. Start command 2 must leave the thread count as it is, and
        // destroy must lower it by exactly one.
        long threads = handlerThreads();
        panelService.startCommand(0, 2);
        idleUntil(() -> handlerThreads() == threads);
        panelService.destroy();
        panelService = null;
        idleUntil(() -> handlerThreads() == threads - 1);
    }

    @Test
    public void withTheFolioDisabledClosingTheCoverShowsNothing() throws Exception {
        awaitConfiguration();
        // commit rather than apply, so the flag is written before the hall broadcast is handled.
        context().getSharedPreferences("folio_data", Context.MODE_PRIVATE).edit().putBoolean("folio_status", false).commit();
        hallState("1");
        hallBroadcast(1);
        // A real sleep followed by an idle gives work on other threads time to post back before
        // checking that no service was started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context()).getNextStartedService());
    }

    @Test
    public void openingTheCoverStopsThePanelAndOpensThePickedApp() throws Exception {
        closeCover();
        launcher("com.whatsapp");
        launcher("com.android.dialer");

        // Covers three launch paths: a package with a launcher activity, the battery entry, which
        // opens the power usage summary, and the dialer, which the assertions expect to open the
        // call list view rather than a launcher.
        String[] picked = {"com.whatsapp", "battery.manager", "com.android.dialer"};
        for (String pkg : picked) {
            FolioConfigurationHelper.getmInstance().setmOpenAppPkgName(pkg);
            hallState("0");
            hallBroadcast(0);
            // A one-element array lets the lambda hand back the intent it found. Each round waits
            // for its own started activity, so every pick is checked against its own launch.
            Intent[] opened = new Intent[1];
            idleUntil(() -> (opened[0] = shadowOf(context()).getNextStartedActivity()) != null);
            if (pkg.equals("com.whatsapp")) {
                assertEquals("com.whatsapp", opened[0].getComponent().getPackageName());
            } else if (pkg.equals("battery.manager")) {
                assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, opened[0].getAction());
            } else {
                assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
                assertEquals("vnd.android.cursor.dir/calls", opened[0].getType());
            }
        }
        // Across all three openings, the test only requires that at least one service was stopped.
        Intent stopped = shadowOf(context()).getNextStoppedService();
        assertNotNull(stopped);
    }

    @Test
    public void screenOnStartsTheTrackingPanelAndScreenOffStopsBoth() throws Exception {
        awaitConfiguration();
        // The feature is switched on first, because screen-on is expected to start the tracking
        // variant only when it is on.
        context().getSharedPreferences("folio_data", Context.MODE_PRIVATE).edit().putBoolean("folio_status", true).commit();
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(context()).getNextStartedService()) != null);
        assertEquals(FullScreenServiceWithTracking.class.getName(), started[0].getComponent().getClassName());

        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Stops are read in the order Robolectric recorded them: the tracking variant first, then
        // the no-tracking one.
        assertEquals(FullScreenServiceWithTracking.class.getName(), shadowOf(context()).getNextStoppedService().getComponent().getClassName());
        assertEquals(FullScreenServiceNoTracking.class.getName(), shadowOf(context()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theCoverOpeningWhileThePanelShowsEndsTheApp() throws Exception {
        closeCover();
        // Only the state file changes here and no broadcast is sent. The test expects the panel to
        // notice the open cover within the time passed and kill the process.
        hallState("0");
        pass(3000);
        idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void dismissEndsTheAppAndSettingsClosesThePanel() throws Exception {
        FullScreen panel = closeCover();
        panel.findViewById(R.id.settingIcon).performClick();
        pass(200);
        // The settings icon stops both variants, no-tracking first. Dismiss then kills the process
        // instead.
        assertEquals(FullScreenServiceNoTracking.class.getName(), shadowOf(context()).getNextStoppedService().getComponent().getClassName());
        assertEquals(FullScreenServiceWithTracking.class.getName(), shadowOf(context()).getNextStoppedService().getComponent().getClassName());

        panel.findViewById(R.id.dismissIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Finds a quick-settings cube by its folio item's package. When the page has no such cube, it
     * throws an AssertionError naming the package.
     */
    private static CubeLayout settingsCube(SettingsCubesView page, String packageName) {
        for (int i = 0; i < page.getCubesLayout().getChildCount(); i++) {
            CubeLayout cube = (CubeLayout) page.getCubesLayout().getChildAt(i);
            if (cube.folioItem.getPackageName().equals(packageName)) {
                return cube;
            }
        }
        throw new AssertionError(packageName);
    }

    private static String state(SettingsCubesView page, String packageName) {
        // The left face text, which the tests expect to read "On" or "Off".
        return settingsCube(page, packageName).mTextViewFaceLeft.getText().toString();
    }

    @Test
    public void quickSettingsCubesShowAndChangeTheirSettings() throws Exception {
        // Sets up a device where every setting starts off: one camera with a flash for the torch,
        // 50% battery, and Bluetooth and Wi-Fi disabled.
        CameraManager cameras = (CameraManager) context().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        BatteryManager battery = (BatteryManager) context().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        FullScreen panel = closeCover();
        SettingsCubesView page = (SettingsCubesView) ((FolioPageAdapter) panel.getmFolioViewPager().getAdapter()).getView(1);
        panel.getmFolioViewPager().setCurrentItem(1);
        // Page 1 is brought to the front and given time before its faces are read.
        pass(2000);

        String[] settings = {Constants.CUBE_WIFI_PACKAGE, Constants.CUBE_BLUETOOTH_PACKAGE, Constants.CUBE_TORCH_PACKAGE,
                Constants.CUBE_AIRPLANE_PACKAGE, Constants.CUBE_GPS_PACKAGE, Constants.CUBE_DISTURB_PACKAGE};
        // Each cube must read Off, then it is clicked and 5000 is passed before the next one.
        for (String setting : settings) {
            assertEquals(setting, "Off", state(page, setting));
            settingsCube(page, setting).performClick();
            pass(5000);
        }
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertEquals(1, Settings.Global.getInt(context().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
        assertTrue(((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // The Bluetooth state and location-provider broadcasts come before the second check. Wi-Fi
        // is left out of that On check.
        context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        pass(2000);
        context().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        pass(2000);
        for (String setting : new String[]{Constants.CUBE_BLUETOOTH_PACKAGE, Constants.CUBE_TORCH_PACKAGE,
                Constants.CUBE_AIRPLANE_PACKAGE, Constants.CUBE_GPS_PACKAGE, Constants.CUBE_DISTURB_PACKAGE}) {
            assertEquals(setting, "On", state(page, setting));
        }

        // The page's private model is reached by reflection so the test can call onBluetoothUpdate
        // itself before sending the state broadcasts.
        SettingsCubeModel model = ReflectionHelpers.getField(page, "mSettingsModel");
        model.onBluetoothUpdate();
        context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        pass(2000);
        // Enable then disable, each with its broadcast. The last state is off, so the face must
        // end at Off.
        for (boolean on : new boolean[]{true, false}) {
            if (on) bluetooth.enable(); else bluetooth.disable();
            context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
            pass(2000);
        }
        assertEquals("changes after the cover's own flip show", "Off", state(page, Constants.CUBE_BLUETOOTH_PACKAGE));

        // The torch is on at this point. After the battery drops to 20 a click must be refused, so
        // the torch stays on.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 20);
        settingsCube(page, Constants.CUBE_TORCH_PACKAGE).performClick();
        pass(2000);
        assertTrue("refused at 20% battery", shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void aTapOnTheCustomizationPageSlidesTheCubesAwayAndBackAndPicksThisApp() throws Exception {
        FullScreen panel = closeCover();
        GeneralSettingsCubesView page = (GeneralSettingsCubesView) ((FolioPageAdapter) panel.getmFolioViewPager().getAdapter()).getView(0);
        FolioViewPager pager = panel.getmFolioViewPager();
        // Switching without animation puts page 0 in front at once. The layout's Y after
        // pass(1000) is taken as its resting position.
        pager.setCurrentItem(0, false);
        pass(1000);
        float y = page.getCubesLayout().getY();

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 20 apart in time, make a tap rather than a drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 150, 150, 0));
        pass(1000);
        // After 1000 the open-app pick is this app's own package and the cubes sit lower, at a
        // larger Y.
        assertEquals(context().getPackageName(), FolioConfigurationHelper.getmInstance().getmOpenAppPkgName());
        assertTrue(page.getCubesLayout().getY() > y);

        // After 4000 more the pick is cleared to an empty string and the cubes are back within 0.1
        // of their start.
        pass(4000);
        assertEquals("", FolioConfigurationHelper.getmInstance().getmOpenAppPkgName());
        assertEquals(y, page.getCubesLayout().getY(), 0.1f);
    }
}
