/*
 * Exercises the settings screen and the configuration behind it. Items and themes load from assets
 * on a first start and from the database later. The item list has switches, dragging and top-row
 * highlighting, and the screen also holds the folio and stealth switches, the theme picker, the
 * one-time presentation, the menu version and the update alert shown without a hall sensor.
 * Packages can be added or removed while the app runs. Most tests go through open, then read rows
 * through the drag-sort list's input adapter, so positions leave out the header views. stored
 * reads items back from the database by id, so saved flags and positions are checked as well as
 * the screen.
 */
package com.bravimex.cubes.view.UIMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bravimex.cubes.CubesTest;
import com.bravimex.cubes.R;
import com.bravimex.cubes.TestCubesApplication;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.service.FolioNotificationListenerService;
import com.bravimex.cubes.view.UIFullScreen.FolioPageAdapter;
import com.bravimex.cubes.view.UINotification.CubeLayout;
import com.bravimex.cubes.view.UINotification.CubesView;
import com.bravimex.cubes.view.UIThemes.FolioThemeActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.manager.HallManager;
import com.telmera.foliolibrary.model.FolioItem;
import com.telmera.foliolibrary.model.FolioTheme;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends CubesTest {

    /**
     * Kept so a test can later pause, stop, restart or resume this same activity, as the theme and
     * package tests do.
     */
    private ActivityController<BaseSettingActivity> controller;

    /**
     * Configuration is awaited first, since the list fills from it. idleUntil then waits until the
     * list holds more than its header views.
     */
    private BaseSettingActivity open() throws Exception {
        awaitConfiguration();
        controller = Robolectric.buildActivity(BaseSettingActivity.class).setup();
        BaseSettingActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.folio_setting_list);
        idleUntil(() -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount());
        return activity;
    }

    private static FolioSettingAdapter adapter(BaseSettingActivity activity) {
        ListView list = activity.findViewById(R.id.folio_setting_list);
        // The list's own getAdapter returns a wrapper that also counts headers. The input adapter
        // is the app's FolioSettingAdapter, indexed by item.
        return (FolioSettingAdapter) ((DragSortListView) list).getInputAdapter();
    }

    private static View row(BaseSettingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.folio_setting_list);
        // Builds a fresh view with no convertView on every call, so it shows the adapter's data at
        // that moment rather than what is drawn.
        return adapter(activity).getView(position, null, list);
    }

    private static ArrayList<Object> shownItems(BaseSettingActivity activity) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            // Each row's switch carries its FolioItem under tag_data, so the items come back in
            // adapter order.
            items.add(row(activity, i).findViewById(R.id.folio_setting_item_switch).getTag(R.id.tag_data));
        }
        return items;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.folio_settin_item_name)).getText().toString();
    }

    private static ArrayList<String> packages(ArrayList<Object> items) {
        ArrayList<String> packages = new ArrayList<>();
        for (Object item : items) {
            packages.add(((FolioItem) item).getPackageName());
        }
        return packages;
    }

    /**
     * A new DatabaseHelper is read on each call, so the result reflects what was saved. An
     * AssertionError with the id is thrown when no item matches.
     */
    private static FolioItem stored(int id) {
        for (Object item : new DatabaseHelper(context0()).getFolioItems(context0())) {
            if (((FolioItem) item).getId() == id) {
                return (FolioItem) item;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Gives the static helpers such as stored the running application.
     */
    private static Context context0() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void theFirstStartParsesTheAssetsAndALaterStartReadsTheDatabase() throws Exception {
        awaitConfiguration();
        FolioConfigurationHelper helper = FolioConfigurationHelper.getmInstance();
        // A first start yields 17 items, 6 settings items and 5 themes, with ORIGINAL active. The
        // database then holds the same 17 items and 5 themes.
        assertEquals(17, helper.getmFolioItems().size());
        assertEquals(6, helper.getmFolioSettingsItems().size());
        assertEquals(5, helper.getmFolioThemes().size());
        assertEquals("ORIGINAL", helper.getmActiveTheme().getName());
        DatabaseHelper database = new DatabaseHelper(context());
        assertEquals(17, database.getFolioItems(context()).size());
        assertEquals(5, database.getFolioThemes(context()).size());

        // Item 9 is enabled and theme 2 made active straight in the database. The restarted helper
        // reflects both, so a later start reads the database.
        database.updateFolioItem(9, "true");
        database.updateActiveTheme(2);
        restart();
        helper = FolioConfigurationHelper.getmInstance();
        assertTrue(packages(helper.getmActiveFolioItems()).contains("com.facebook.orca"));
        assertEquals("BLEEN", helper.getmActiveTheme().getName());
    }

    @Test
    public void aTommy2ReadsThe2017Files() throws Exception {
        awaitConfiguration();
        ShadowBuild.setModel("Tommy2");
        // The model and the folio_config_v flag are both set before the restart. The assertions
        // expect this to load an item set with another weather package and 7 themes, with ICE
        // BLEEN active.
        context().getSharedPreferences("folio_data", Context.MODE_PRIVATE).edit().putBoolean("folio_config_v", true).commit();
        restart();
        FolioConfigurationHelper helper = FolioConfigurationHelper.getmInstance();
        assertTrue(packages(helper.getmFolioItems()).contains("com.bravimex.weather3"));
        assertEquals(7, helper.getmFolioThemes().size());
        assertEquals("ICE BLEEN", helper.getmActiveTheme().getName());
    }

    @Test
    public void theListShowsTheInstalledItemsWithTheTopRowsHighlightedAndOn() throws Exception {
        awaitConfiguration();
        // Clearing the items makes the screen open in its loading state. The progress bar stays
        // visible until forceReloadItems fills them again.
        FolioConfigurationHelper.getmInstance().setmFolioItems(null);
        controller = Robolectric.buildActivity(BaseSettingActivity.class).setup();
        BaseSettingActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        FolioConfigurationHelper.getmInstance().forceReloadItems(context());
        idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);

        FolioSettingAdapter adapter = adapter(activity);
        // 13 rows: the 17 items less the 4 whose apps the test application does not install.
        assertEquals(13, adapter.getCount());
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(activity, i);
            names.add(name(row));
            android.widget.ImageView icon = row.findViewById(R.id.folio_setting_item_icon);
            // A row may show its icon either as the drawable or as the background. Which one it
            // uses is not checked.
            assertTrue(icon.getDrawable() != null || icon.getBackground() != null);
            int color = ((ColorDrawable) row.findViewById(R.id.folio_setting_item_layout).getBackground()).getColor();
            // The first 6 rows form the top group, with the top background and the switch on.
            // Later rows use the bottom background, whatever their switch.
            if (i < 6) {
                assertEquals(context().getColor(R.color.setting_item_top_bg_color), color);
                assertTrue(((Switch) row.findViewById(R.id.folio_setting_item_switch)).isChecked());
            } else {
                assertEquals(context().getColor(R.color.setting_item_bottom_bg_color), color);
            }
        }
        // Names come from the label the test application gives each package, the part after its
        // last dot. Row 2 is the battery entry.
        assertEquals("deskclock", names.get(0));
        assertEquals("Battery", names.get(2));
        assertFalse("not installed", names.contains("email"));
    }

    @Test
    public void anItemsSwitchTurnsItOnOrOffAndATopItemTurnedOffMovesToTheEnd() throws Exception {
        BaseSettingActivity activity = open();
        ListView list = activity.findViewById(R.id.folio_setting_list);
        int headers = list.getHeaderViewsCount();

        // Row 8 in the adapter is list position 8 plus the header count. The click enables item 9,
        // which then joins the active items.
        list.performItemClick(row(activity, 8), 8 + headers, 8);
        assertTrue(stored(9).isEnabled());
        assertTrue(packages(FolioConfigurationHelper.getmInstance().getmActiveFolioItems()).contains("com.facebook.orca"));

        ((Switch) row(activity, 0).findViewById(R.id.folio_setting_item_switch)).setChecked(false);
        // Turning row 0 off moves item 1 to the end at once. Its saved position becomes 12 and
        // item 2 moves up to 0.
        assertEquals("moved at once, on the list's own thread", "deskclock", name(row(activity, 12)));
        assertFalse(stored(1).isEnabled());
        assertEquals(12, stored(1).getPosId());
        assertEquals(0, stored(2).getPosId());
        assertFalse(packages(FolioConfigurationHelper.getmInstance().getmActiveFolioItems()).contains("com.android.deskclock"));
    }

    @Test
    public void draggingARowReordersTheItems() throws Exception {
        BaseSettingActivity activity = open();
        // Dropping row 6 onto 0 puts item 7 first at saved position 0, shifts item 1 to 1, and
        // makes the moved package lead the active items.
        adapter(activity).drop(6, 0);
        assertEquals("whatsapp", name(row(activity, 0)));
        assertEquals(0, stored(7).getPosId());
        assertEquals(1, stored(1).getPosId());
        assertEquals("com.whatsapp", packages(FolioConfigurationHelper.getmInstance().getmActiveFolioItems()).get(0));
    }

    @Test
    public void theFolioSwitchTurnsTheFeatureOnOrOff() throws Exception {
        BaseSettingActivity activity = open();
        Switch folio = activity.findViewById(R.id.switch_enable);
        assertTrue(folio.isChecked());
        // The click turns the feature off and saves false under folio_status.
        folio.performClick();
        assertFalse(context().getSharedPreferences("folio_data", Context.MODE_PRIVATE).getBoolean("folio_status", true));
        ListView list = activity.findViewById(R.id.folio_setting_list);
        // With the feature off, a row click must leave item 9 disabled. The float layer then
        // covers the list, and the stealth and theme controls are disabled.
        list.performItemClick(row(activity, 8), 8 + list.getHeaderViewsCount(), 8);
        assertFalse("a row's disabled switch stays", stored(9).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_float_layer).getVisibility());
        assertFalse(activity.findViewById(R.id.stealth_mode_switch).isEnabled());
        assertFalse(activity.findViewById(R.id.theme_layout).isEnabled());
        assertEquals(context().getString(R.string.disabled), ((TextView) activity.findViewById(R.id.textview_enable)).getText());

        // A build version property is set before a second activity is built. With this value the
        // folio switch is disabled.
        ShadowSystemProperties.override("ro.custom.build.version", "tommy2-V10.ORG.24.02");
        BaseSettingActivity older = Robolectric.buildActivity(BaseSettingActivity.class).setup().get();
        assertFalse(older.findViewById(R.id.switch_enable).isEnabled());
    }

    @Test
    public void theStealthModeRowSavesStealthMode() throws Exception {
        BaseSettingActivity activity = open();
        // A click on the whole row turns stealth on. Setting the switch directly turns it off
        // again, and both are saved under stealth_mode_status.
        activity.findViewById(R.id.stealth_mode_layout).performClick();
        assertTrue(context().getSharedPreferences("folio_data", Context.MODE_PRIVATE).getBoolean("stealth_mode_status", false));
        ((Switch) activity.findViewById(R.id.stealth_mode_switch)).setChecked(false);
        assertFalse(context().getSharedPreferences("folio_data", Context.MODE_PRIVATE).getBoolean("stealth_mode_status", true));
    }

    @Test
    public void theThemeScreenMakesThePickedThemeActive() throws Exception {
        BaseSettingActivity activity = open();
        FolioTheme original = FolioConfigurationHelper.getmInstance().getmActiveTheme();
        assertEquals("ORIGINAL", ((TextView) activity.findViewById(R.id.cur_theme)).getText());
        GradientDrawable mark = (GradientDrawable) activity.findViewById(R.id.theme_mark_bg).getBackground();
        // The theme mark is filled with the active theme's upper tile colour.
        assertEquals(original.getUpperTilesColor(), mark.getColor().getDefaultColor());

        activity.findViewById(R.id.theme_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolioThemeActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is paused and stopped before the theme screen runs. Its later
        // restart and resume must show the new theme name.
        controller.pause().stop();
        FolioThemeActivity themes = Robolectric.buildActivity(FolioThemeActivity.class, intent).setup().get();
        ListView list = themes.findViewById(R.id.folio_theme_list);
        // 6 entries for 5 themes. The active first theme is at position 1 and is checked, and
        // position 2 is the one picked.
        assertEquals(6, list.getCount());
        View first = list.getAdapter().getView(1, null, list);
        assertTrue(((RadioButton) first.findViewById(R.id.selected_button)).isChecked());
        assertNotNull(((android.widget.ImageView) first.findViewById(R.id.theme_show_img)).getDrawable());
        View second = list.getAdapter().getView(2, null, list);
        list.performItemClick(second, 2, 2);
        assertEquals("BLEEN", FolioConfigurationHelper.getmInstance().getmActiveTheme().getName());
        // Exactly one theme stays enabled in the database: the one picked.
        for (Object theme : new DatabaseHelper(context()).getFolioThemes(context())) {
            assertEquals(((FolioTheme) theme).getName().equals("BLEEN"), ((FolioTheme) theme).isEnabled());
        }

        controller.restart().resume();
        assertEquals("BLEEN", ((TextView) activity.findViewById(R.id.cur_theme)).getText());
    }

    @Test
    public void theFirstStartShowsThePresentationOnce() throws Exception {
        BaseSettingActivity activity = open();
        assertNotNull(activity.findViewById(R.id.container_presentation_view));
        activity.findViewById(R.id.skip_app_bt).performClick();
        assertNull(activity.findViewById(R.id.container_presentation_view));
        // A second activity shows no presentation, so skipping it is remembered past that first
        // screen.
        BaseSettingActivity again = Robolectric.buildActivity(BaseSettingActivity.class).setup().get();
        assertNull(again.findViewById(R.id.container_presentation_view));
    }

    @Test
    public void moreInfoOpensTheBrowserAndThenClosesThePresentation() throws Exception {
        BaseSettingActivity activity = open();
        activity.findViewById(R.id.more_info_bt).performClick();
        // The more-info button starts a view intent for a web address and leaves the presentation
        // in place. After pass(3100) the presentation is gone.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://vendor.example"), browser.getData());
        assertNotNull(activity.findViewById(R.id.container_presentation_view));
        pass(3100);
        assertNull(activity.findViewById(R.id.container_presentation_view));
    }

    @Test
    public void theMenuShowsTheVersion() throws Exception {
        BaseSettingActivity activity = open();
        // A PopupMenu supplies a real Menu, so the options-menu callbacks can run without an
        // action bar.
        android.view.Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals("v. 1.0", menu.findItem(R.id.action_info_bt).getTitle().toString());
    }

    @Test
    public void withoutAHallSensorTheUpdateAlertShowsAndOkOpensTheUpdateApp() throws Exception {
        // The update app gets a launcher activity so the alert's positive button can open it.
        ComponentName update = new ComponentName("com.tinno.systemupdate", "com.tinno.systemupdate.Main");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(update);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(update, launcher);
        // The hall state file points to a path that does not exist, so the screen finds no sensor
        // and shows the alert.
        System.setProperty(HallManager.STATE_FILE_PROPERTY, "/nonexistent/hall/state");
        BaseSettingActivity activity = open();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(context().getString(R.string.software_version_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
        assertEquals("com.tinno.systemupdate", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void withAHallSensorNoAlertShows() throws Exception {
        // With hallState written before open, the screen finds a sensor and shows no alert.
        hallState("0");
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anAppInstalledOrRemovedWhileTheAppRunsJoinsOrLeavesTheListInOrderAndThePanel() throws Exception {
        BaseSettingActivity activity = open();
        // Item 9 is moved to the top first, and the test waits until that is saved. The add and
        // remove then have to respect a changed order.
        adapter(activity).drop(8, 0);
        idleUntil(() -> stored(9).getPosId() == 0);
        // The install and the removal each go through the package manager and then a broadcast.
        // The new package is expected at index 12 and the removed one gone, so there are still 13
        // rows, all distinct.
        TestCubesApplication.install(context(), "jp.naver.line.android");
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "jp.naver.line.android", null)));
        shadowOf(context().getPackageManager()).deletePackage("com.android.calendar");
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.android.calendar", null)));
        pass(500);

        ListView list = activity.findViewById(R.id.folio_setting_list);
        ArrayList<Object> onScreen = new ArrayList<>();
        // Reads the views the list has actually drawn, not fresh adapter views, so the first three
        // checked are what is on screen.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            onScreen.add(list.getChildAt(i).findViewById(R.id.folio_setting_item_switch).getTag(R.id.tag_data));
        }
        assertEquals("[com.facebook.orca, com.android.deskclock, battery.manager]", packages(onScreen).subList(0, 3).toString());
        ArrayList<String> packages = packages(shownItems(activity));
        assertEquals("jp.naver.line.android", packages.get(12));
        assertEquals(13, new java.util.HashSet<>(packages).size());

        // Moves the new item, id 15, to position 1. Saved positions must then rise strictly down
        // the shown list.
        adapter(activity).drop(12, 1);
        idleUntil(() -> stored(15).getPosId() == 1);
        int previous = -1;
        for (Object item : shownItems(activity)) {
            assertTrue("saved positions follow the list", stored(((FolioItem) item).getId()).getPosId() > previous);
            previous = stored(((FolioItem) item).getId()).getPosId();
        }

        // The settings screen is stopped and the notification listener bound and connected before
        // the panel opens, so posted notifications can reach it.
        controller.pause().stop();
        FolioNotificationListenerService listener =
                Robolectric.buildService(FolioNotificationListenerService.class).create().bind().get();
        listener.onListenerConnected();
        CubesView page = (CubesView) ((FolioPageAdapter) closeCover().getmFolioViewPager().getAdapter()).getView(2);
        // The new package is the second cube on the notification page, matching its place in the
        // list, and it carries the app's icon.
        CubeLayout line = (CubeLayout) page.getCubesLayout().getChildAt(1);
        assertEquals("jp.naver.line.android", line.folioItem.getPackageName());
        assertNotNull("the app's icon", line.mFaceIconRight);
        pass(3000);
        // A notification posted for the new package must make its cube's left face read 1.
        shadowOf(listener).addActiveNotification("jp.naver.line.android", 1, new Notification());
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        idleUntil(() -> "1".equals(line.mTextViewFaceLeft.getText().toString()));
    }
}
