/*
 * Robolectric tests for library helpers: FileUtils, DatabaseHelper's upgrade from a version-1
 * schema, FolioConfiguration's error callbacks for malformed XML streams, the airplane and torch
 * settings managers, and CallManager's call timer. Each test builds real device-side state through
 * Robolectric shadows or plain files and databases. Tests that replace RxJava plugin hooks reset
 * them in a finally block, so other tests keep the default schedulers and error handler.
 */
package com.telmera.foliolibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Looper;

import com.bravimex.cubes.CubesTest;
import com.telmera.foliolibrary.config.FolioConfiguration;
import com.telmera.foliolibrary.config.LoadConfigurationInterfaces;
import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.manager.settings.SettingsManagerAirplane;
import com.telmera.foliolibrary.manager.settings.SettingsManagerTorch;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.utils.FileUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends CubesTest {

    @Test
    public void fileUtilsCreateCopyAndDeleteFilesAndFolders() throws Exception {
        File root = new File(context().getCacheDir(), "files");
        File file = new File(root, "a/b/file.txt");
        // The parent folders a/b do not exist yet, and the assertion shows a plain file is created
        // anyway.
        FileUtils.createNewFile(file);
        assertTrue(file.isFile());

        final AtomicBoolean closed = new AtomicBoolean();
        // A stream whose close() sets a flag, showing that copyFile closes the input it is given.
        InputStream in = new ByteArrayInputStream("theme".getBytes()) {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        FileUtils.copyFile(in, file.getPath());
        assertTrue("the stream is closed", closed.get());
        // The copy is recursive: copy/b/file.txt ends up holding the same bytes.
        FileUtils.copyFolder(new File(root, "a").getPath(), new File(root, "copy").getPath());
        assertArrayEquals("theme".getBytes(), Files.readAllBytes(new File(root, "copy/b/file.txt").toPath()));
        // Copying from a source that does not exist creates no destination file.
        FileUtils.copyFile(new File(root, "missing").getPath(), new File(root, "never").getPath());
        assertFalse(new File(root, "never").exists());

        File folder = new File(root, "copy");
        FileUtils.copyFile(file.getPath(), new File(folder, "top.txt").getPath());
        // As asserted, deleteFile on a folder removes its direct files but keeps subfolders and
        // their contents; deleteDir below removes the whole tree.
        FileUtils.deleteFile(folder);
        assertFalse("plain files go", new File(folder, "top.txt").exists());
        assertTrue("a folder with subfolders stays", new File(folder, "b/file.txt").exists());
        FileUtils.deleteDir(root);
        assertFalse(root.exists());
    }

    @Test
    public void aVersion1DatabaseIsUpgradedWithPositionsOnce() throws Exception {
        awaitConfiguration();
        // Starting with no database ensures the old schema below is the one the helper opens.
        context().deleteDatabase("wiboard");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("wiboard"), null);
        // Version-1 tables, in which items have no position column.
        old.execSQL("CREATE TABLE items(id INTEGER PRIMARY KEY, package_name TEXT, type TEXT, icon TEXT, enabled TEXT)");
        old.execSQL("CREATE TABLE themes(id INTEGER PRIMARY KEY, reserve TEXT, name TEXT, enabled TEXT, folder TEXT, "
                + "text_color TEXT, icon_color TEXT, upper_tile_color TEXT, lower_tile_color TEXT, snapshot TEXT)");
        for (int id = 1; id <= 3; id++) {
            // Three items with ids 1 to 3 and packages app1 to app3.
            old.execSQL("INSERT INTO items VALUES(?, ?, 'notice', '', 'true')", new Object[]{id, "app" + id});
        }
        // Marking the file as version 1 makes the helper run its upgrade when it opens it.
        old.setVersion(1);
        old.close();

        DatabaseHelper database = new DatabaseHelper(context());
        // After the upgrade, each item's position is id minus 1: ids 1, 2, 3 become positions 0,
        // 1, 2.
        for (Object item : database.getFolioItems(context())) {
            assertEquals(((FolioItem) item).getId() - 1, ((FolioItem) item).getPosId());
        }
        // After item 1 moves to position 7, only that item changes when the items are read again;
        // that would not hold if the upgrade ran again and reset the positions.
        database.updatePositionFolioItem(1, 7);
        for (Object item : database.getFolioItems(context())) {
            assertEquals(((FolioItem) item).getId() == 1 ? 7 : ((FolioItem) item).getId() - 1, ((FolioItem) item).getPosId());
        }
    }

    /**
     * A truncated XML document, built fresh on each call because a stream can be read only once.
     */
    private static InputStream malformed() {
        return new ByteArrayInputStream("<items><item id=".getBytes());
    }

    @Test
    public void aMalformedConfigStreamIsReportedAsALoadErrorAndGoesNoFurther() throws Exception {
        awaitConfiguration();
        final List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        // Errors that reach RxJava's global handler are added to seen as well, which would make
        // the list longer than three names, so the final assertion also shows that no error gets
        // past the callbacks.
        RxJavaPlugins.setErrorHandler(seen::add);
        try {
            // A dynamic proxy implements the callback interface, recording each method name and
            // returning null.
            FolioConfiguration config = new FolioConfiguration(context(), (LoadConfigurationInterfaces) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{LoadConfigurationInterfaces.class}, (proxy, method, args) -> {
                        seen.add(method.getName());
                        return null;
                    }));
            config.updateFirstConfig(true);
            config.setFolioItemStream(malformed());
            config.setFolioSettingItemStream(malformed());
            config.setFolioThemeStream(malformed());
            // Waits for at least three entries, then 300 ms more so any late extra entry is
            // caught.
            idleUntil(() -> seen.size() >= 3);
            Thread.sleep(300);
            // Sorted because the three streams can fail in any order.
            assertEquals("[onLoadItemError, onLoadSettingsItemError, onLoadThemeError]",
                    seen.stream().map(String::valueOf).sorted().collect(Collectors.toList()).toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void airplaneAndTorchKeepTheRealState() {
        SettingsManagerAirplane.getInstance().open(context());
        // Delivers an airplane-mode broadcast with state true; idling the main looper runs the
        // receiver.
        context().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsManagerAirplane.getInstance().getPlaneStatus());

        final List<Boolean> torch = new ArrayList<>();
        SettingsManagerTorch.getInstance().setCallback(torch::add);
        BatteryManager battery = (BatteryManager) context().getSystemService(Context.BATTERY_SERVICE);
        // At 20 percent battery, enabling the torch reports false to the callback once.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 20);
        SettingsManagerTorch.getInstance().manualEnableTorch(context(), true);
        assertEquals("refused at 20% battery, the torch stays off", "[false]", torch.toString());
    }

    @Test
    public void aCallKeepsOneTimerThatStopsWhenTheCallEnds() {
        final TestScheduler clock = new TestScheduler();
        // The TestScheduler stands in for the computation scheduler, so the timer runs on virtual
        // time moved only by advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            final List<String> ticks = new ArrayList<>();
            CallManager.getInstance().setCallback(new CallManager.Callback() {
                @Override
                public void onUpdateUI(int callStatus, String number) {
                }

                @Override
                public void onStartTimer(String timer) {
                    ticks.add(timer);
                }
            });
            // Two updates with the same state 4 in a row: if the second one started another timer,
            // or if state 7 did not stop it, the advances would produce more than two ticks.
            CallManager.getInstance().update(4, "0612345678");
            CallManager.getInstance().update(4, "0612345678");
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            // The main looper is idled after each advance so that ticks posted to it are delivered
            // before they are counted.
            shadowOf(Looper.getMainLooper()).idle();
            CallManager.getInstance().update(7, "0612345678");
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ticks.size());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
