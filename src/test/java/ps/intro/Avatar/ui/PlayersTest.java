/*
 * Drives PlayerActivity for live channels and VlcVideoActivity for movies by controlling the
 * libVLC MediaPlayer each activity holds. The tests set its fields (unplayable, track arrays,
 * time, duration) and send it player events, then idle the main looper so the activity's handlers
 * run. Delayed work such as retries, number-key zapping and time updates only happens when idle or
 * idleFor is called, so many checks depend on advancing the looper's clock. Live tests open a
 * category by id and position and assert which stream URL is playing.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.DatabaseHelper;
import ps.intro.Avatar.ui.activity.NMasterActivity;
import ps.intro.Avatar.ui.activity.PlayerActivity;
import ps.intro.Avatar.ui.activity.VlcVideoActivity;

/** PlayerActivity and VlcVideoActivity on the LibVLC stand-in. */
public class PlayersTest extends AppTest {

    /**
     * Calls onKeyUp directly, with no matching key-down, then idles so that any posted work runs
     * before the caller asserts.
     */
    private static void key(android.app.Activity activity, int code) {
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs media to be set already; livePlayer waits for that.
     */
    private static String playing(android.app.Activity activity) {
        return player(activity).getMedia().uri.toString();
    }

    /**
     * Playback starts only after the channels load, so this waits until the player has media.
     */
    private PlayerActivity livePlayer(Intent intent) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        waitFor(() -> player(activity).getMedia() != null);
        return activity;
    }

    @Test
    public void liveTilePlaysTheFirstUnlockedPackagesChannelWithCredentials() {
        NMasterActivity home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
        // Credentials are stored and package 11 is locked, so the live tile plays the first
        // channel of an unlocked package, News (id 10). The channel URL is built from live, the
        // user, the password and channel id 101 with .ts.
        ApplicationUtil.getPreferences(home).edit().putString("SP_VAR_ACTIVATION_USERNAME", "u").putString("SP_VAR_ACTIVATION_PASSWORD", "p")
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("11")).apply();
        click(home, R.id.main_menu_item_live);
        PlayerActivity activity = livePlayer(nextStarted(home));

        View root = activity.getWindow().getDecorView();
        assertEquals(4, count(root, R.id.rv_categories));
        assertEquals("http://localhost:8089/live/u/p/101.ts", playing(activity));
        assertEquals("News", text(activity, R.id.txt_category_title));
        assertEquals("News One", text(activity, R.id.txt_channel_title));
    }

    @Test
    public void keysZapThroughChannelsAndStopAtTheEnds() {
        // CATEGORY_ID 10 holds channels 101, 102 and 103, and CHANNEL_POS 1 starts on 102. Key 19
        // (DPAD_UP) moves to the next channel and key 20 (DPAD_DOWN) to the previous one. At
        // either end the key is ignored rather than wrapping around.
        PlayerActivity activity = livePlayer(new Intent().putExtra("CATEGORY_ID", 10).putExtra("CHANNEL_POS", 1));
        assertTrue(playing(activity).endsWith("/102.ts"));
        key(activity, 19);
        assertTrue(playing(activity).endsWith("/103.ts"));
        key(activity, 19);
        assertTrue(playing(activity).endsWith("/103.ts"));
        key(activity, 20);
        key(activity, 20);
        assertTrue(playing(activity).endsWith("/101.ts"));
        key(activity, 20);
        assertTrue(playing(activity).endsWith("/101.ts"));

        // A digit shows in the press holder and is acted on only after the pause. Digit n picks
        // the nth channel counting from 1, so 2 plays 102 and 1 plays 101.
        key(activity, KeyEvent.KEYCODE_2);
        assertEquals("2", text(activity, R.id.txt_press_holder));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(playing(activity).endsWith("/102.ts"));
        key(activity, KeyEvent.KEYCODE_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(playing(activity).endsWith("/101.ts"));
    }

    @Test
    public void clickAndCentreKeySwitchLayoutsAndLongPressTogglesAFavourite() {
        PlayerActivity activity = livePlayer(new Intent().putExtra("CATEGORY_ID", 10));
        View menu = activity.findViewById(R.id.menu_holder);
        // Tapping the video frame toggles the menu; key 23 (DPAD_CENTER) shows it again.
        click(activity, R.id.video_surface_frame);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(activity, R.id.video_surface_frame);
        assertEquals(View.GONE, menu.getVisibility());
        key(activity, 23);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Long-pressing row 2, channel 103, adds it as a type 1 favourite; a second long press
        // removes it.
        View channel = item(activity.getWindow().getDecorView(), R.id.rv_channels, 2);
        channel.performLongClick();
        assertTrue(new DatabaseHelper(activity).isFavorite(103, 1));
        channel.performLongClick();
        assertFalse(new DatabaseHelper(activity).isFavorite(103, 1));
    }

    @Test
    public void searchFiltersAllChannels() {
        // The query matches channel names in every category, not only category 11, which gives 3
        // rows.
        PlayerActivity activity = livePlayer(new Intent().putExtra("CATEGORY_ID", 11));
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("news", false);
        waitFor(() -> count(activity.getWindow().getDecorView(), R.id.rv_channels) == 3);
    }

    @Test
    public void failedChannelIsRetriedNineTimesThenGivenUp() {
        // With the player set to fail, each error toasts and schedules a retry five seconds later.
        // After nine such steps there are ten toasts in all, the last one saying it gave up, and
        // none follow in the next 30 seconds.
        PlayerActivity activity = livePlayer(new Intent().putExtra("CATEGORY_ID", 10));
        MediaPlayer player = player(activity);
        player.unplayable = true;
        player.sendEvent(MediaPlayer.Event.EncounteredError);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to play the channel, trying again...", ShadowToast.getTextOfLatestToast());
        for (int retry = 1; retry <= 9; retry++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals("Unable to play the channel", ShadowToast.getTextOfLatestToast());
        assertEquals(10, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(10, ShadowToast.shownToastCount());
    }

    @Test
    public void aRestartedPlayerStillRetriesAFailedChannel() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("CATEGORY_ID", 10)).setup();
        waitFor(() -> player(controller.get()).getMedia() != null);
        // After pause, stop, restart and resume, error handling must still be wired up: one error
        // plus one retry five seconds later gives two toasts.
        controller.pause().stop().restart().resume();
        MediaPlayer player = player(controller.get());
        player.unplayable = true;
        player.sendEvent(MediaPlayer.Event.EncounteredError);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void searchTypedBeforeTheChannelsArriveKeepsEachChannelOnce() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("CATEGORY_ID", 11)).setup().get();
        SearchView search = activity.findViewById(R.id.search_view);
        // Queries typed before the channels arrive must not make the loaded list be added twice,
        // so category 11's load must leave exactly 6 entries in allChannels. The extra second of
        // wall-clock time lets any late filtering finish before the count.
        search.setQuery("n", false);
        search.setQuery("ne", false);
        waitFor(() -> player(activity).getMedia() != null);
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(6, ((List<?>) ReflectionHelpers.getField(activity, "allChannels")).size());
    }

    /**
     * Sends the same extras the details screen's play button sends, then idles so the player can
     * start.
     */
    private ActivityController<VlcVideoActivity> vlcController() {
        Intent movie = new Intent().putExtra("MOVIE_ID", 201).putExtra("VIDEO_TITLE", "Fast Road")
                .putExtra("POSTER_URL", "").putExtra("MOVIE_URL", "http://localhost:8089/movie/201.mp4");
        ActivityController<VlcVideoActivity> controller = Robolectric.buildActivity(VlcVideoActivity.class, movie).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private VlcVideoActivity vlc() {
        return vlcController().get();
    }

    @Test
    public void vlcReleasesItsPlayerWhenDestroyed() {
        ActivityController<VlcVideoActivity> controller = vlcController();
        MediaPlayer player = player(controller.get());
        // Destroying the activity must clear the player's listener field.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(player, "listener"));
    }

    @Test
    public void vlcPlaysPausesSeeksAndShowsTheTime() {
        VlcVideoActivity activity = vlc();
        MediaPlayer player = player(activity);
        assertEquals("http://localhost:8089/movie/201.mp4", playing(activity));
        assertTrue(player.isPlaying());
        click(activity, R.id.play_pause);
        assertFalse(player.isPlaying());
        key(activity, 85);
        assertTrue(player.isPlaying());

        // Backward steps 60 seconds, so 120000 ms becomes 60000, and two forward clicks reach
        // 180000.
        player.setTime(120000);
        click(activity, R.id.backward);
        assertEquals(60000, player.getTime());
        click(activity, R.id.forward);
        click(activity, R.id.forward);
        assertEquals(180000, player.getTime());

        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // 5400000 ms is 1 h 30 min and 3725000 ms is 1 h 2 min 5 s. The label shows hours, minutes
        // and seconds without zero padding, hence 1:2:5 / 1:30:0, and the seek bar's progress is
        // the time in ms.
        player.getMedia().duration = 5400000;
        player.sendEvent(MediaPlayer.Event.Playing);
        player.setTime(3725000);
        player.sendEvent(MediaPlayer.Event.TimeChanged);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3725000, seekBar.getProgress());
        assertEquals("1:2:5 / 1:30:0", text(activity, R.id.txt_time));

        // A seek is applied only when tracking stops, so the listener is called by hand after the
        // progress is set.
        seekBar.setProgress(600000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(600000, player.getTime());
    }

    @Test
    public void vlcSubtitleTracksAreListedAndChosen() {
        VlcVideoActivity activity = vlc();
        MediaPlayer player = player(activity);
        // With no subtitle tracks yet, the button only toasts.
        click(activity, R.id.btn_subtitles);
        assertEquals("Subtitles not ready, try again later.", ShadowToast.getTextOfLatestToast());

        player.spuTracks = new MediaPlayer.TrackDescription[]{new MediaPlayer.TrackDescription(-1, "Disable"), new MediaPlayer.TrackDescription(3, "French")};
        click(activity, R.id.btn_subtitles);
        DialogFragment tracks = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tracks");
        // Row 1 is French, id 3.
        item(tracks.getDialog().findViewById(R.id.rv_tracks).getRootView(), R.id.rv_tracks, 1).performClick();
        assertEquals(3, player.getSpuTrack());
    }

    @Test
    public void vlcBackHidesControlsFirstAndEndReachedFinishes() {
        VlcVideoActivity activity = vlc();
        // The first back press hides the controls; only a second back press finishes.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.media_controller).getVisibility());
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());

        VlcVideoActivity other = vlc();
        // EndReached finishes the activity once the looper runs.
        player(other).sendEvent(MediaPlayer.Event.EndReached);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
