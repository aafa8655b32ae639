/*
 * Robolectric tests of the notification page, which is page 2 of the folio pager and holds one
 * cube per active item. Before each test, the setup provides a sticky battery broadcast at 42
 * percent, two call-log rows and three SMS rows. It also makes com.android.mms the default SMS app
 * and binds the notification listener with two WhatsApp notifications and one from the SMS app.
 * Each test closes the cover, lets time settle, finds cubes by item type and reads the left face
 * text as the cube's value. The tests cover the initial values, redraws when data changes, a swipe
 * and a tap, fewer items than cubes, and a missing weather source.
 */
package com.bravimex.cubes.view.UINotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;

import com.bravimex.cubes.CubesTest;
import com.bravimex.cubes.R;
import com.bravimex.cubes.RowsProvider;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.bravimex.cubes.service.FolioNotificationListenerService;
import com.bravimex.cubes.view.UIFullScreen.FolioPageAdapter;
import com.bravimex.cubes.view.UIFullScreen.FolioViewPager;
import com.bravimex.cubes.view.UIFullScreen.FullScreen;
import com.telmera.foliolibrary.manager.DateTimeManager;
import com.telmera.foliolibrary.model.FolioItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The notification page: one cube per active item, each showing its value.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPageTest extends CubesTest {

    /**
     * Kept as fields so tests can add rows later and notify a change.
     */
    private RowsProvider callLog;
    private RowsProvider sms;
    private FolioNotificationListenerService listener;

    @Before
    public void host() {
        // Sticky, so any receiver registered later still reads level 42 of scale 100, which the
        // battery cube shows as 42%.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        // Two call-log rows become the call cube's 2, and three SMS rows become the mms cube's 3.
        callLog = RowsProvider.serve(CallLog.AUTHORITY, "_id").add(1).add(2);
        sms = RowsProvider.serve("sms", "_id").add(1).add(2).add(3);
        // Making com.android.mms the default SMS app lets a test check that its notifications are
        // not counted as unread.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        // The service is created and bound, and then onListenerConnected is called by hand, before
        // any notifications are added.
        listener = Robolectric.buildService(FolioNotificationListenerService.class).create().bind().get();
        listener.onListenerConnected();
        Notification notification = new Notification();
        // Two notifications from com.whatsapp give that item an unread count of 2.
        shadowOf(listener).addActiveNotification("com.whatsapp", 1, notification);
        shadowOf(listener).addActiveNotification("com.whatsapp", 2, notification);
        shadowOf(listener).addActiveNotification("com.android.mms", 3, notification);
    }

    private static CubesView notificationPage(FullScreen panel) {
        return (CubesView) ((FolioPageAdapter) panel.getmFolioViewPager().getAdapter()).getView(2);
    }

    /**
     * Scans the cubes in order and returns the first whose item has this type, skipping cubes
     * without an item. If none matches it throws an AssertionError that names the type.
     */
    private static CubeLayout cube(CubesView page, String type) {
        for (int i = 0; i < page.getCubesLayout().getChildCount(); i++) {
            CubeLayout cube = (CubeLayout) page.getCubesLayout().getChildAt(i);
            if (cube.folioItem != null && cube.folioItem.getType().equals(type)) {
                return cube;
            }
        }
        throw new AssertionError("no " + type + " cube");
    }

    private static String counter(CubeLayout cube) {
        return cube.mTextViewFaceLeft.getText().toString();
    }

    /**
     * 3000 ms of virtual time, enough for the page's updates and animations to finish.
     */
    private static void settle() {
        pass(3000);
    }

    /**
     * Searches every configured item, active or not, by package name and fails with that name if
     * none matches.
     */
    private static FolioItem item(String packageName) {
        for (Object item : FolioConfigurationHelper.getmInstance().getmFolioItems()) {
            if (((FolioItem) item).getPackageName().equals(packageName)) {
                return (FolioItem) item;
            }
        }
        throw new AssertionError(packageName);
    }

    @Test
    public void eachCubeShowsTheValueOfItsItem() throws Exception {
        // A weather row with code 23 and temperature 21, which the test expects to show as 21℃
        // with the sunny icon.
        RowsProvider.serve("com.bravimex.weather", "weather_code", "temperature").add(23, 21);
        // The minute can roll over between building the cube and the check, so the time is taken
        // before as well as after, and either one is accepted.
        String timeBefore = DateTimeManager.getHour() + ":" + DateTimeManager.getMinute();
        CubesView page = notificationPage(closeCover());
        settle();

        assertEquals(6, page.getCubesLayout().getChildCount());
        // The hour is on the left face and ":" plus the minute is in mFaceValueRight, so together
        // they read as hour:minute.
        String time = counter(cube(page, "time")) + cube(page, "time").mFaceValueRight;
        assertTrue("the time when the cube was made, " + time, time.equals(timeBefore)
                || time.equals(DateTimeManager.getHour() + ":" + DateTimeManager.getMinute()));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), counter(cube(page, "calendar")));
        assertEquals("42%", counter(cube(page, "battery")));
        assertEquals("2", counter(cube(page, "call")));
        assertEquals("3", counter(cube(page, "mms")));
        assertEquals("21\u2103", counter(cube(page, "weather")));
        assertEquals(R.drawable.ic_cell_weather_sunny, shadowOf(cube(page, "weather").mFaceIconRight).getCreatedFromResId());
        assertEquals("the listener's count", 2, item("com.whatsapp").getUnread());
        // The mms cube's value comes from the SMS rows, while the default SMS app's notifications
        // leave its item's unread count at 0.
        assertEquals("not from the default SMS app's notifications", 0, item("com.android.mms").getUnread());
    }

    @Test
    public void aChangedValueRedrawsItsCubeWithABounce() throws Exception {
        CubesView page = notificationPage(closeCover());
        settle();
        shadowOf(listener).addActiveNotification("com.whatsapp", 4, new Notification());
        // Posting a notification makes the listener recount; 4000 ms lets the page settle before
        // the baseline position is taken.
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        pass(4000);
        CubeLayout call = cube(page, "call");
        float y = call.getY();

        // A new call-log row plus a change notification on its URI redraws the call cube; 300 ms
        // later it is mid-bounce, below its resting y.
        callLog.add(3);
        context().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        pass(300);
        assertTrue("the cube bounces", call.getY() > y);
        // This SMS change arrives while the call cube is still bouncing, and the test expects it
        // to show once everything has settled.
        sms.add(4);
        context().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null);
        settle();
        assertEquals("3", counter(call));
        assertEquals("a change during a bounce shows after it", "4", counter(cube(page, "mms")));
        // After settling, the cube is back at its baseline within 0.1 px.
        assertEquals(y, call.getY(), 0.1f);

        CubeLayout time = cube(page, "time");
        String minute = time.mFaceValueRight;
        TimeZone zone = TimeZone.getDefault();
        try {
            // Shifting the default zone 60 000 ms forward makes the clock read the next minute
            // without touching the system time. The TIME_TICK broadcast then prompts the time cube
            // to refresh.
            TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 60_000, "next minute"));
            context().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            settle();
            assertNotEquals(minute, time.mFaceValueRight);
            assertEquals(":" + DateTimeManager.getMinute(), time.mFaceValueRight);
        } finally {
            // Restores the zone even if an assertion fails, so later tests see the real time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aSwipeDownShowsTheNextItemsAndATapPicksTheCubesApp() throws Exception {
        FullScreen panel = closeCover();
        CubesView page = notificationPage(panel);
        settle();
        FolioViewPager pager = panel.getmFolioViewPager();
        // A synthetic drag at x=150 from y=100 down to y=400 over 20 ms: a downward swipe that
        // scrolls the page to the next items.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 400, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 150, 400, 0));
        settle();
        CubeLayout first = (CubeLayout) page.getCubesLayout().getChildAt(0);
        assertEquals("com.whatsapp", first.folioItem.getPackageName());
        assertEquals("2", counter(first));

        ((CubeLayout) page.getCubesLayout().getChildAt(1)).performClick();
        // Tapping the second cube records its app as the one to open; with the configured order,
        // that is com.facebook.katana.
        assertEquals("com.facebook.katana", FolioConfigurationHelper.getmInstance().getmOpenAppPkgName());
        pass(500);
        // After 500 ms the open layout is visible and the cubes have moved down, so the first cube
        // lies in the lower half of the page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutOpen).getVisibility());
        assertTrue(first.getY() > page.getHeight() / 2f);
    }

    @Test
    public void fewerItemsThanCubesRepeatOnThePage() throws Exception {
        awaitConfiguration();
        // Keeps only the first two active items, time and calendar.
        ArrayList<Object> two = new ArrayList<>(FolioConfigurationHelper.getmInstance().getmActiveFolioItems().subList(0, 2));
        FolioConfigurationHelper.getmInstance().setActiveItems(two);
        CubesView page = notificationPage(closeCover());
        settle();
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < page.getCubesLayout().getChildCount(); i++) {
            shown.add(((CubeLayout) page.getCubesLayout().getChildAt(i)).folioItem.getType());
        }
        // The six slots cycle through the two items in order.
        assertEquals("[time, calendar, time, calendar, time, calendar]", shown.toString());
    }

    @Test
    public void withoutAWeatherAppTheWeatherCubeShowsNotAvailable() throws Exception {
        // No weather row is served here, so the cube shows 0℃ and the not-available icon.
        CubeLayout weather = cube(notificationPage(closeCover()), "weather");
        assertEquals("0\u2103", counter(weather));
        assertEquals(R.drawable.ic_cell_weather_na, shadowOf(weather.mFaceIconRight).getCreatedFromResId());
    }
}
