/*
 * Gives each Robolectric test of the app a paused frame clock, helpers to let main-looper time
 * pass or to wait on a condition, a restart that acts as a new process, and a cover-closing
 * sequence that drives the hall state file, its broadcast and the started panel service. Tests
 * call closeCover to get the panel view. The @After step then destroys that service, clears the
 * hall-state property and resets the static references of every listed class.
 */
package com.bravimex.cubes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.FolioWindowManagerHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.helper.UpdateFlipHelper;
import com.bravimex.cubes.service.FullScreenServiceNoTracking;
import com.bravimex.cubes.view.UIFullScreen.FullScreen;
import com.bravimex.folio.module.telephone.CallList;
import com.telmera.foliolibrary.PlayerParserHelper;
import com.telmera.foliolibrary.manager.BatteryManager;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.DateTimeManager;
import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.foliolibrary.manager.MissedCallManager;
import com.telmera.foliolibrary.manager.MmsManager;
import com.telmera.foliolibrary.manager.TelephonyReflect;
import com.telmera.foliolibrary.manager.WeatherManager;
import com.telmera.foliolibrary.manager.settings.SettingsManagerAirplane;
import com.telmera.foliolibrary.manager.settings.SettingsManagerBluetooth;
import com.telmera.foliolibrary.manager.settings.SettingsManagerGps;
import com.telmera.foliolibrary.manager.settings.SettingsManagerTorch;
import com.telmera.foliolibrary.manager.settings.SettingsManagerWifi;
import com.telmera.foliolibrary.manager.settings.SettingsRingerManager;
import com.telmera.foliolibrary.manager.tracking.TrackingBridge;
import com.telmera.foliolibrary.utils.DeviceAdminUtil;
import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.sharedpreferencesprovider.SharedPreferencesProvider;
import com.telmera.wikotracking.TrackingUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Base of the tests: the app's singletons outlive a Robolectric test, so each test ends by
 * dropping them, and the next app start makes them anew.
 */
public abstract class CubesTest {

    /**
     * Classes whose static reference fields are nulled after each test; a singleton in a class not
     * listed here would carry its state into the next test.
     */
    private static final Class<?>[] SINGLETONS = {
            FolioConfigurationHelper.class, FolioWindowManagerHelper.class, TrackingHelper.class,
            UpdateFlipHelper.class, CallList.class, PlayerParserHelper.class, BatteryManager.class,
            CallManager.class, DateTimeManager.class, MissedCallManager.class, MmsManager.class,
            TelephonyReflect.class, WeatherManager.class, SettingsManagerAirplane.class,
            SettingsManagerBluetooth.class, SettingsManagerGps.class, SettingsManagerTorch.class,
            SettingsManagerWifi.class, SettingsRingerManager.class, TrackingBridge.class, DeviceAdminUtil.class,
            ResourceUtil.class, SystemUtils.class, SharedPreferencesProvider.class, TrackingUtils.class,
            EventBus.class
    };

    /**
     * Robolectric's application for the current test; restart calls its onCreate again.
     */
    protected Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Set by closeCover; it stays null in tests that never close the cover, which dropSingletons
     * checks.
     */
    protected ServiceController<FullScreenServiceNoTracking> panelService;

    /**
     * Animations take their time, frame by frame, as on the device.
     */
    @Before
    public void frames() {
        // With the choreographer paused, frames advance only as the looper clock is idled forward,
        // so animations run only as far as pass or idleUntil moves time, 16 ms per frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void dropSingletons() throws Exception {
        if (panelService != null) {
            // The service is destroyed while the singletons it may use still exist.
            panelService.destroy();
        }
        // Clearing the property keeps the next test from reading this test's hall state file.
        System.clearProperty(HallManager.STATE_FILE_PROPERTY);
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, non-final, reference-type fields are reset: final fields cannot be
                // set this way, and primitives cannot take null. Every such field is nulled,
                // instance or otherwise, so the next getInstance builds anew.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    // Private fields need access granted before set works.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * The app starts again, as in a new process.
     */
    protected void restart() throws Exception {
        dropSingletons();
        // onCreate runs again on the same application object; with the singletons nulled, it
        // rebuilds them as a fresh start would.
        context().onCreate();
        awaitConfiguration();
    }

    /**
     * Lets time pass on the main looper, frame by frame.
     */
    protected static void pass(long millis) {
        // Time moves in 50 ms steps, so a request is rounded up to the next multiple: pass(120)
        // idles three steps, 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Runs the main looper until the condition holds; the configuration loads on io threads.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 20 ms looper time plus a 10 ms real sleep that lets io threads
        // post their results, which is 20 s of looper time and at least 10 s of real time before
        // the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is tested after idling, so a condition already true still costs one 20
            // ms step.
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Waits for the configuration that the app starts loading at its start.
     */
    protected static void awaitConfiguration() throws Exception {
        // The active theme, the items and the settings items must all be non-null before the wait
        // ends.
        idleUntil(() -> FolioConfigurationHelper.getmInstance().getmActiveTheme() != null
                && FolioConfigurationHelper.getmInstance().getmFolioItems() != null
                && FolioConfigurationHelper.getmInstance().getmFolioSettingsItems() != null);
    }

    /**
     * The device's hall state file, which HallManager reads (README).
     */
    protected static void hallState(String state) throws Exception {
        // The same temporary path is used each time, so each call overwrites the state the
        // previous call wrote.
        File file = new File(System.getProperty("java.io.tmpdir"), "cubes_hall_state");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(state + "\n");
        }
        // The property is what points HallManager to this file; dropSingletons clears it after the
        // test.
        System.setProperty(HallManager.STATE_FILE_PROPERTY, file.getAbsolutePath());
    }

    /**
     * The cover closes: the state file says closed, the device broadcasts the change, and the
     * system starts the service that the app then asks for. Returns the panel's window view.
     */
    protected FullScreen closeCover() throws Exception {
        // The stored "folio_status" flag is set to true and committed synchronously, so it is
        // written before the broadcast below.
        context().getSharedPreferences("folio_data", Context.MODE_PRIVATE).edit().putBoolean("folio_status", true).commit();
        awaitConfiguration();
        hallState("1");
        // The state file already says closed (1) when this broadcast goes out, so whatever reads
        // the file on receiving it sees the new state.
        context().sendBroadcast(new Intent(FolioConstant.HALL_CHANGE_ACTION).putExtra(FolioConstant.HALL_STATUS_EXTRA_KEY, 1));
        Intent[] started = new Intent[1];
        // The one-element array carries the started intent out of the lambda, which cannot assign
        // a local; polling continues until the app has asked for a service.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // Robolectric does not run the requested service itself, so it is built from that intent
        // and taken through create and one start command with start id 1.
        panelService = Robolectric.buildService(FullScreenServiceNoTracking.class, started[0]).create().startCommand(0, 1);
        // Two seconds of frames let posted work and animations settle before the panel view is
        // returned.
        pass(2000);
        return FolioWindowManagerHelper.getInstance().getFullScreen();
    }
}
