/*
 * Drives the M3U launcher screens through Robolectric: each test builds an activity, clicks a
 * view, reads the Intent that activity started and builds the next activity from that same Intent.
 * Data therefore passes from launcher to channel list to player only through intent extras.
 * Channel lists fill after setup returns, so row counts are polled with waitFor before any row is
 * read. Several tests also check what a click leaves behind in shared state: Application.mode,
 * stored preferences and toasts.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.time.Duration;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.Application;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.ui.activity.LoginActivity;
import ps.intro.Avatar.ui.activity.M3UListActivity;
import ps.intro.Avatar.ui.activity.M3UListActivityTV;
import ps.intro.Avatar.ui.activity.NChannelsActivity;
import ps.intro.Avatar.ui.activity.VideoActivity;

/** M3U playlists and host channels, from the launcher to the player. */
public class M3uTest extends AppTest {

    /**
     * Builds a fresh launcher, types the link and activates it. It then checks the two extras that
     * mark an M3U-list session before building NChannelsActivity from that very Intent, so callers
     * get the channel list the link fed.
     */
    private NChannelsActivity openLink(String link) {
        M3UListActivity launcher = Robolectric.buildActivity(M3UListActivity.class).setup().get();
        ((EditText) launcher.findViewById(R.id.txt_m3u_list)).setText(link);
        click(launcher, R.id.btn_activate);
        Intent intent = nextStarted(launcher);
        assertTrue(intent.getBooleanExtra("M3U_LIST", false));
        assertEquals(link, intent.getStringExtra("M3U_LIST_LINK"));
        return Robolectric.buildActivity(NChannelsActivity.class, intent).setup().get();
    }

    /**
     * Reads the label of one list row; the row must contain a txt_item_name TextView.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txt_item_name)).getText().toString();
    }

    @Test
    public void launcherButtonsOpenLoginInTheirModes() {
        // button, Application.mode, stored ACTIVATION_MODE, ACTIVATION_MODE extra
        int[][] buttons = {{R.id.btn_user_password_login, 0, 0, 1}, {R.id.btn_activation_code_login, 1, 1, 0}, {R.id.btn_host_login, 2, 2, 2}};
        // Each row is checked on a fresh launcher, because the click leaves the launcher
        // finishing. The stored mode and the extra do not always match: user/password stores 0 but
        // passes 1, activation code stores 1 but passes 0, and host login is 2 in all three
        // places.
        for (int[] b : buttons) {
            M3UListActivity launcher = Robolectric.buildActivity(M3UListActivity.class).setup().get();
            click(launcher, b[0]);
            Intent login = nextStarted(launcher);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(b[1], Application.mode);
            assertEquals(b[2], ApplicationUtil.getPreferences(launcher).getInt("ACTIVATION_MODE", -1));
            assertEquals(b[3], login.getIntExtra("ACTIVATION_MODE", -1));
            assertTrue(launcher.isFinishing());
        }

        // The TV launcher must pass the same swapped extras, 1 for user/password and 0 for
        // activation code, so a fresh instance is used for the second button.
        M3UListActivityTV tv = Robolectric.buildActivity(M3UListActivityTV.class).setup().get();
        click(tv, R.id.btn_user_password_login);
        assertEquals(1, nextStarted(tv).getIntExtra("ACTIVATION_MODE", -1));
        tv = Robolectric.buildActivity(M3UListActivityTV.class).setup().get();
        click(tv, R.id.btn_activation_code_login);
        assertEquals(0, nextStarted(tv).getIntExtra("ACTIVATION_MODE", -1));
        // Activating with no link typed starts nothing and shows the prompt toast.
        click(tv, R.id.btn_activate);
        assertEquals("Enter the m3u list link", toast());
    }

    @Test
    public void emptyLinkAsksForOneAndRememberedLoginGoesStraightToLogin() {
        M3UListActivity launcher = Robolectric.buildActivity(M3UListActivity.class).setup().get();
        // No link was typed, so activation only toasts.
        click(launcher, R.id.btn_activate);
        assertEquals("Enter the m3u list link", toast());

        // With SP_VAR_REMEMBER_ME set, the next launcher starts LoginActivity during its own setup
        // with no click. It passes ACTIVATION_MODE 0, sets Application.mode to 1 and finishes.
        ApplicationUtil.getPreferences(launcher).edit().putBoolean("SP_VAR_REMEMBER_ME", true).apply();
        M3UListActivity again = Robolectric.buildActivity(M3UListActivity.class).setup().get();
        Intent login = nextStarted(again);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("ACTIVATION_MODE", -1));
        assertEquals(1, Application.mode);
        assertTrue(again.isFinishing());
    }

    @Test
    public void playlistListsItsEntriesAndAChannelPlays() {
        // The playlist is expected to hold exactly two entries. Polling is needed because the rows
        // arrive after setup returns; reading them earlier would find an empty list.
        NChannelsActivity channels = openLink("http://localhost:8089/playlist.m3u");
        View root = channels.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.rv_channels) == 2);
        assertEquals("Channel One", name(item(root, R.id.rv_channels, 0)));
        assertEquals("Channel Two", name(item(root, R.id.rv_channels, 1)));

        // Clicking the second row sends that entry's stream URL as M3U_CHANNEL and keeps the
        // M3U_LIST flag. VideoActivity hands that URL to its player and starts playing.
        item(root, R.id.rv_channels, 1).performClick();
        Intent video = nextStarted(channels);
        assertTrue(video.getBooleanExtra("M3U_LIST", false));
        assertEquals("http://localhost:8089/stream/two.ts", video.getStringExtra("M3U_CHANNEL"));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        MediaPlayer player = player(activity);
        assertEquals("http://localhost:8089/stream/two.ts", player.getMedia().uri.toString());
        assertTrue(player.isPlaying());
    }

    @Test
    public void failingLinkSaysSo() {
        // A link that fails to load produces two messages. waitFor holds until the latest toast is
        // No channels, and showedToast confirms that the parse-failure message was also shown at
        // some point.
        NChannelsActivity channels = openLink("http://localhost:8089/missing.m3u");
        waitFor(() -> "No channels".equals(toast()));
        assertTrue(ShadowToast.showedToast("Failed to parse the m3u file"));
    }

    @Test
    public void hostModeListsLiveStreamsWithTheirUrls() throws Exception {
        // Host mode runs launcher, then login with host, user and password, then a channel list
        // whose intent carries only IS_HOST_LOGIN. Any credentials reaching the list therefore
        // come from state that the login click left behind.
        M3UListActivity launcher = Robolectric.buildActivity(M3UListActivity.class).setup().get();
        click(launcher, R.id.btn_host_login);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(launcher)).setup().get();
        ((EditText) login.findViewById(R.id.txt_host)).setText("http://localhost:8089");
        ((EditText) login.findViewById(R.id.txt_username_m3u)).setText("hostuser");
        ((EditText) login.findViewById(R.id.txt_password_m3u)).setText("hostpass");
        click(login, R.id.btn_login_m3u);

        NChannelsActivity channels = Robolectric.buildActivity(NChannelsActivity.class, new Intent().putExtra("IS_HOST_LOGIN", true)).setup().get();
        View root = channels.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.rv_channels) == 2);
        assertEquals("Host News", name(item(root, R.id.rv_channels, 0)));
        item(root, R.id.rv_channels, 0).performClick();
        // A host stream URL joins host, user, password and stream id with slashes: here the host,
        // hostuser, hostpass and 901.
        assertEquals("http://localhost:8089/hostuser/hostpass/901", nextStarted(channels).getStringExtra("M3U_CHANNEL"));

        // With the server down, the load failure is toasted and the progress bar is set to GONE,
        // so the spinner does not stay up after a failed load.
        withServerDown(() -> {
            NChannelsActivity failing = Robolectric.buildActivity(NChannelsActivity.class, new Intent().putExtra("IS_HOST_LOGIN", true)).setup().get();
            waitFor(() -> "Failed to load the channels".equals(toast()));
            assertEquals(View.GONE, failing.findViewById(R.id.channels_pbar).getVisibility());
        });
    }

    @Test
    public void videoSizesTheSurfaceAndListsAudioTracks() {
        // A single stream is passed directly, with no channel list behind it.
        Intent intent = new Intent().putExtra("M3U_LIST", true).putExtra("M3U_CHANNEL", "http://localhost:8089/stream/one.ts");
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity activity = controller.get();
        MediaPlayer player = player(activity);
        View surface = activity.findViewById(R.id.surface);
        // Firing the pre-draw pass is what makes the activity size the video. The aspect ratio is
        // the surface's width and height joined by a colon, for example 1080:1920 for a 1080 by
        // 1920 surface, and the VLC window width equals the surface width.
        surface.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(surface.getWidth() + ":" + surface.getHeight(), player.getAspectRatio());
        assertEquals(surface.getWidth(), player.getVLCVout().windowWidth);

        // A single stream has no channel list for 0 or OK to act on.
        activity.onKeyUp(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Idling a second lets any delayed key handling run. The same player must still be in
        // place afterwards, so neither key replaced the stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(player, player(activity));

        // With no audio track list, DEL opens an alert saying there are no audio tracks instead of
        // a picker.
        player.audioTracks = null;
        activity.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals(activity.getString(R.string.txt_no_audio_tracks), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Rows are Disable (-1), English (1) and Arabic (2). Row 2 and id 2 happen to coincide
        // here; the assertion checks the id that reaches the player.
        player.audioTracks = new MediaPlayer.TrackDescription[]{
                new MediaPlayer.TrackDescription(-1, "Disable"), new MediaPlayer.TrackDescription(1, "English"), new MediaPlayer.TrackDescription(2, "Arabic")};
        activity.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // The picker is a DialogFragment tagged tracks that appears after the key is handled,
        // hence the wait.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("tracks") != null);
        DialogFragment tracks = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tracks");
        item(tracks.getDialog().findViewById(R.id.rv_tracks).getRootView(), R.id.rv_tracks, 2).performClick();
        assertEquals(2, player.getAudioTrack());

        // Reopening the picker and then recreating the activity must clear the old player's
        // listener field. The restored tracks dialog must then list no rows.
        activity.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        controller.recreate();
        assertNull(ReflectionHelpers.getField(player, "listener"));
        DialogFragment recreated = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tracks");
        assertEquals(0, count(recreated.getDialog().findViewById(R.id.rv_tracks).getRootView(), R.id.rv_tracks));
    }
}
