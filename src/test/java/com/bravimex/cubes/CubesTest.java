package com.bravimex.cubes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.helper.FolioWindowManagerHelper;
import com.bravimex.cubes.helper.TrackingHelper;
import com.bravimex.cubes.helper.UpdateFlipHelper;
import com.bravimex.folio.module.telephone.CallList;
import com.telmera.foliolibrary.PlayerParserHelper;
import com.telmera.foliolibrary.manager.BatteryManager;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.DateTimeManager;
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
import com.telmera.foliolibrary.utils.ResourceUtil;
import com.telmera.foliolibrary.utils.SystemUtils;
import com.telmera.sharedpreferencesprovider.SharedPreferencesProvider;
import com.telmera.wikotracking.TrackingUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: the app's singletons outlive a Robolectric test, so each test ends by
 * dropping them, and the next app start makes them anew.
 */
public abstract class CubesTest {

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

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Runs the main looper until the condition holds; the configuration loads on io threads.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
        idleUntil(() -> FolioConfigurationHelper.getmInstance().getmActiveTheme() != null
                && FolioConfigurationHelper.getmInstance().getmFolioItems() != null
                && FolioConfigurationHelper.getmInstance().getmFolioSettingsItems() != null);
    }
}
