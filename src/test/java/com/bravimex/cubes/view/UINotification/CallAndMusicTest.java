/*
 * Robolectric tests that drive the panel through an incoming call and through media playback,
 * using helpers inherited from CubesTest to close the cover, let virtual time pass and poll for
 * results. The call test sends call-state broadcasts and then checks several things: the pager
 * jumps to the cubes page, the calling overlay shows the contact name served by RowsProvider, the
 * icons swap as the state moves on, and the shadowed TelecomManager counts answer and end
 * requests. The music tests register a fake media session before closing the cover. They then
 * check whether a player page is added, depending on the session's package, and whether its
 * buttons send transport actions.
 */
package com.bravimex.cubes.view.UINotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.cubes.CubesTest;
import com.bravimex.cubes.R;
import com.bravimex.cubes.RowsProvider;
import com.bravimex.cubes.view.UIFullScreen.FolioPageAdapter;
import com.bravimex.cubes.view.UIFullScreen.FullScreen;
import com.bravimex.cubes.view.UIPlayer.PlayerCubeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTransportControls;

/**
 * Installs the Telecom shadow for every test in this class, so answer and end requests are counted
 * rather than sent to a real telecom service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallAndMusicTest.Telecom.class)
public class CallAndMusicTest extends CubesTest {

    /**
     * The phone's telecom service, which records what the panel asks of it.
     */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * Static so the test reads them directly from the class; the call test expects each to be
         * exactly 1 after a single tap.
         */
        static int answered;
        static int ended;

        @Implementation
        @Override
        protected void acceptRingingCall() {
            answered++;
        }

        /**
         * Returns true, the success value of TelecomManager.endCall.
         */
        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /**
     * Sends the custom call-state action with a state code and a fixed number, then lets 1500 ms
     * pass so the receiver and the UI update before any assertion runs.
     */
    private void callState(int state) {
        context().sendBroadcast(new Intent("com.bravimex.CALL_STATE_CHANGED").putExtra("state", state).putExtra("number", "0601020304"));
        pass(1500);
    }

    /**
     * Returns the resource id the drawable was created from, through Robolectric's shadow, so
     * icons are compared by id rather than by bitmap.
     */
    private static int icon(CubesView page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aCallShowsTheCallPanelUntilItEnds() throws Exception {
        // One contacts row, so looking up the caller's number resolves to the display name Alice.
        RowsProvider.serve(ContactsContract.AUTHORITY, ContactsContract.PhoneLookup.DISPLAY_NAME).add("Alice");
        FullScreen panel = closeCover();
        // Starts on page 0 so that the jump to page 2 caused by the call can be observed.
        panel.getmFolioViewPager().setCurrentItem(0, false);
        // Page 2 of the adapter is the cubes page that holds the calling overlay.
        CubesView page = (CubesView) ((FolioPageAdapter) panel.getmFolioViewPager().getAdapter()).getView(2);

        // State 2 brings up the overlay with the answer and end-call icons.
        callState(2);
        assertEquals(2, panel.getmFolioViewPager().getCurrentItem());
        assertEquals(View.VISIBLE, page.getCubesCalling().getVisibility());
        TextView name = page.findViewById(R.id.textViewCallName);
        // The name is filled in asynchronously from the contacts lookup, so it is polled rather
        // than asserted at once.
        idleUntil(() -> name.getText().toString().equals("Alice"));
        assertEquals(R.drawable.ic_cell_phone_answer, icon(page, R.id.imageViewCallLeft));
        assertEquals(R.drawable.ic_cell_phone_endcall, icon(page, R.id.imageViewCallRight));
        page.findViewById(R.id.buttonCallLeft).performClick();
        assertEquals(1, Telecom.answered);

        // After state 4 the left button becomes the speaker toggle, and the name field turns into
        // an mm:ss timer; waiting for that text to change shows the timer is running.
        callState(4);
        assertEquals(R.drawable.ic_cell_phone_speak_on, icon(page, R.id.imageViewCallLeft));
        idleUntil(() -> name.getText().toString().matches("\\d\\d:\\d\\d"));
        String timer = name.getText().toString();
        idleUntil(() -> !name.getText().toString().equals(timer));

        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        // Each tap flips AudioManager's speakerphone flag and swaps the icon between speak_on and
        // speak_off.
        page.findViewById(R.id.buttonCallLeft).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_cell_phone_speak_off, icon(page, R.id.imageViewCallLeft));
        page.findViewById(R.id.buttonCallLeft).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        page.findViewById(R.id.buttonCallRight).performClick();
        assertEquals(1, Telecom.ended);

        callState(7);
        // Extra time beyond callState's 1500 ms is given after state 7 before the overlay is
        // checked as gone.
        pass(2000);
        assertEquals(View.GONE, page.getCubesCalling().getVisibility());
        // Six cubes are back in the layout, the same count the notification page test expects.
        assertEquals(6, page.getCubesLayout().getChildCount());
    }

    /**
     * Builds a session whose controller reports the given package, a title, an artist, a 10x10
     * album art bitmap and a playing state. It then adds that controller to the shadow
     * MediaSessionManager so the app finds it among the active sessions.
     */
    private MediaSession session(String packageName) {
        MediaSession session = new MediaSession(context(), packageName);
        MediaController controller = session.getController();
        shadowOf(controller).setPackageName(packageName);
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer")
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
                .build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf((MediaSessionManager) context().getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        return session;
    }

    @Test
    public void aWhitelistedPlayerGetsAPageThatShowsAndCommandsIt() throws Exception {
        awaitConfiguration();
        MediaController controller = session("com.bravimex.music").getController();
        FullScreen panel = closeCover();
        // 4000 ms lets the panel discover the session and build the player page.
        pass(4000);
        FolioPageAdapter pages = (FolioPageAdapter) panel.getmFolioViewPager().getAdapter();
        // Three base pages plus the player page; the off-whitelist test expects 3.
        assertEquals(4, pages.getCount());
        PlayerCubeView player = (PlayerCubeView) pages.getView(3);
        assertEquals("Song", ((TextView) player.findViewById(R.id.player_title_track)).getText().toString());
        assertEquals("Singer", ((TextView) player.findViewById(R.id.player_title_singer)).getText().toString());
        assertTrue(((ImageView) player.findViewById(R.id.player_cover)).getDrawable() != null);

        // The shadow records the last transport action, so each tap can be checked: fifth cube
        // pauses, sixth skips to next, forth skips to previous.
        ShadowTransportControls controls = shadowOf(controller.getTransportControls());
        player.findViewById(R.id.bt_fifth_cube).performClick();
        assertEquals(PlaybackState.ACTION_PAUSE, controls.getLastPerformedAction());
        player.findViewById(R.id.bt_sixth_cube).performClick();
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, controls.getLastPerformedAction());
        player.findViewById(R.id.bt_forth_cube).performClick();
        assertEquals(PlaybackState.ACTION_SKIP_TO_PREVIOUS, controls.getLastPerformedAction());

        // A paused state pushed through the controller's callback must switch the fifth cube's
        // icon to play.
        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        pass(100);
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) player.findViewById(R.id.im_fifth_cube)).getDrawable()).getCreatedFromResId());
        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        pass(100);
        // Back in the playing state, one tap pauses, so the play icon shows again.
        player.findViewById(R.id.bt_fifth_cube).performClick();
        assertEquals("a tap pauses what plays", R.drawable.ic_play, shadowOf(((ImageView) player.findViewById(R.id.im_fifth_cube)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPlayerOffTheWhitelistGetsNoPage() throws Exception {
        awaitConfiguration();
        session("com.example.radio");
        FullScreen panel = closeCover();
        pass(4000);
        // The same setup with a package not on the whitelist leaves only the three base pages.
        assertEquals(3, panel.getmFolioViewPager().getAdapter().getCount());
    }
}
