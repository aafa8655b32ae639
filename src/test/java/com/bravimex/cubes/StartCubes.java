package com.bravimex.cubes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bravimex.cubes.helper.FolioWindowManagerHelper;
import com.bravimex.cubes.service.FullScreenServiceNoTracking;
import com.bravimex.cubes.view.UIFullScreen.FullScreen;
import com.bravimex.cubes.view.UIMain.BaseSettingActivity;
import com.telmera.foliolibrary.manager.HallManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here (README): Robolectric creates the app as on a
 * phone with the apps of the usual items installed (TestCubesApplication), the launcher screen
 * opens, then the battery state is sent, the cover closes as the device closes it, and the
 * full-screen panel shows. Prints what each shows and writes target/settings.png and
 * target/panel.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCubes {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        BaseSettingActivity settings = Robolectric.buildActivity(BaseSettingActivity.class, launch).setup().get();
        ListView list = settings.findViewById(R.id.folio_setting_list);
        for (int i = 0; i < 500 && list.getCount() <= list.getHeaderViewsCount(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Settings screen: " + ((TextView) settings.findViewById(R.id.textview_enable)).getText()
                + ", theme " + ((TextView) settings.findViewById(R.id.cur_theme)).getText());
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.folio_settin_item_name)).getText() + " "
                    + (((Switch) row.findViewById(R.id.folio_setting_item_switch)).isChecked() ? "on" : "off"));
        }
        screenshot(settings.getWindow().getDecorView(), "target/settings.png");

        // The phone's battery state, sticky as the system sends it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 76).putExtra("scale", 100));
        // The device closes the cover: its hall state file says closed, then it broadcasts the change.
        File hallState = new File("target/hall_state");
        try (FileWriter writer = new FileWriter(hallState)) {
            writer.write("1\n");
        }
        System.setProperty(HallManager.STATE_FILE_PROPERTY, hallState.getAbsolutePath());
        app.sendBroadcast(new Intent("android.intent.action.HALL_CHANGED").putExtra("state", 1));
        Intent service = null;
        for (int i = 0; i < 500 && service == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(app).getNextStartedService();
        }
        // The system starts the service the app asked for.
        Robolectric.buildService(FullScreenServiceNoTracking.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        FullScreen panel = FolioWindowManagerHelper.getInstance().getFullScreen();
        System.out.println("Panel: " + panel.getmFolioViewPager().getAdapter().getCount() + " pages, page "
                + panel.getmFolioViewPager().getCurrentItem() + " in front");
        screenshot(panel, "target/panel.png");
    }

    private static void screenshot(View view, String path) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + path);
    }
}
