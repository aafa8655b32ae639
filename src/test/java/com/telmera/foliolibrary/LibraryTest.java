package com.telmera.foliolibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.bravimex.cubes.CubesTest;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends CubesTest {

    @Test
    public void fileUtilsCreateCopyAndDeleteFilesAndFolders() throws Exception {
        File root = new File(context().getCacheDir(), "files");
        File file = new File(root, "a/b/file.txt");
        FileUtils.createNewFile(file);
        assertTrue(file.isFile());

        final AtomicBoolean closed = new AtomicBoolean();
        InputStream in = new ByteArrayInputStream("theme".getBytes()) {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        FileUtils.copyFile(in, file.getPath());
        assertTrue("the stream is closed", closed.get());
        FileUtils.copyFolder(new File(root, "a").getPath(), new File(root, "copy").getPath());
        assertArrayEquals("theme".getBytes(), Files.readAllBytes(new File(root, "copy/b/file.txt").toPath()));
        FileUtils.copyFile(new File(root, "missing").getPath(), new File(root, "never").getPath());
        assertFalse(new File(root, "never").exists());

        File folder = new File(root, "copy");
        FileUtils.copyFile(file.getPath(), new File(folder, "top.txt").getPath());
        FileUtils.deleteFile(folder);
        assertFalse("plain files go", new File(folder, "top.txt").exists());
        assertTrue("a folder with subfolders stays", new File(folder, "b/file.txt").exists());
        FileUtils.deleteDir(root);
        assertFalse(root.exists());
    }

    @Test
    public void aVersion1DatabaseIsUpgradedWithPositionsOnce() throws Exception {
        awaitConfiguration();
        context().deleteDatabase("wiboard");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("wiboard"), null);
        old.execSQL("CREATE TABLE items(id INTEGER PRIMARY KEY, package_name TEXT, type TEXT, icon TEXT, enabled TEXT)");
        old.execSQL("CREATE TABLE themes(id INTEGER PRIMARY KEY, reserve TEXT, name TEXT, enabled TEXT, folder TEXT, "
                + "text_color TEXT, icon_color TEXT, upper_tile_color TEXT, lower_tile_color TEXT, snapshot TEXT)");
        for (int id = 1; id <= 3; id++) {
            old.execSQL("INSERT INTO items VALUES(?, ?, 'notice', '', 'true')", new Object[]{id, "app" + id});
        }
        old.setVersion(1);
        old.close();

        DatabaseHelper database = new DatabaseHelper(context());
        for (Object item : database.getFolioItems(context())) {
            assertEquals(((FolioItem) item).getId() - 1, ((FolioItem) item).getPosId());
        }
        database.updatePositionFolioItem(1, 7);
        for (Object item : database.getFolioItems(context())) {
            assertEquals(((FolioItem) item).getId() == 1 ? 7 : ((FolioItem) item).getId() - 1, ((FolioItem) item).getPosId());
        }
    }
}
