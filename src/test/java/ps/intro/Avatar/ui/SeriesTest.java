/*
 * Drives the series screens with Robolectric activities built one after another, each from the
 * intent the previous screen started: the home's latest-series row, then SeriesDetailsActivity,
 * then VlcVideoActivity for a season's episodes. openLatestSeries is the shared entry for four
 * tests and returns a details screen with both seasons already listed. The expected titles, ids
 * and localhost:8089 URLs are the test server's data for series 801. A favourite set from one
 * activity is read back by newly built home and list activities. The last test reopens a movie to
 * check that its position is kept across a pause.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.R;
import ps.intro.Avatar.ui.activity.LiveActivity;
import ps.intro.Avatar.ui.activity.NMasterActivity;
import ps.intro.Avatar.ui.activity.SeriesDetailsActivity;
import ps.intro.Avatar.ui.activity.VlcVideoActivity;

/** A series from the home's latest row to its episodes in the player, and its favourite. */
public class SeriesTest extends AppTest {

    /**
     * Clicks the first card of the home's latest-series row and builds the details screen from the
     * intent that click started, so it loads whichever series the home chose. It then waits for
     * the two season rows, so callers start with the seasons listed.
     */
    private SeriesDetailsActivity openLatestSeries() {
        NMasterActivity home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
        item(home.getWindow().getDecorView(), R.id.rv_latest_series, 0).performClick();
        SeriesDetailsActivity details = Robolectric.buildActivity(SeriesDetailsActivity.class, nextStarted(home)).setup().get();
        waitFor(() -> count(details.getWindow().getDecorView(), R.id.rv_seasons) == 2);
        return details;
    }

    @Test
    public void detailsShowFromTheServer() {
        SeriesDetailsActivity details = openLatestSeries();
        // Each field is expected to show the server's value for series 801 as text, with the date
        // and the rating shown unchanged.
        assertEquals("Dark Harbor", text(details, R.id.txt_title));
        assertEquals("A detective returns home.", text(details, R.id.txt_overview));
        assertEquals("F. Cole", text(details, R.id.txt_cast));
        assertEquals("2021-03-01", text(details, R.id.txt_date));
        assertEquals("8.4", text(details, R.id.txt_rating));
    }

    @Test
    public void focusStaysOnTheSeasonsAtTheirEdges() {
        SeriesDetailsActivity details = openLatestSeries();
        // getNextFocusIndex is not public, so it is called by reflection on the seasons list's
        // layout manager.
        Object seasons = ((RecyclerView) details.findViewById(R.id.rv_seasons)).getLayoutManager();
        // With two seasons, index 1 is the last. Pressing down there returns 1 and pressing up
        // from 0 returns 0, so focus stays in the list instead of leaving it.
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(seasons, "getNextFocusIndex",
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, View.FOCUS_DOWN)));
        assertEquals(0, (int) ReflectionHelpers.callInstanceMethod(seasons, "getNextFocusIndex",
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, View.FOCUS_UP)));
    }

    @Test
    public void aSeasonOpensThePlayerWhoseEpisodeTapPlaysIt() {
        SeriesDetailsActivity details = openLatestSeries();
        item(details.getWindow().getDecorView(), R.id.rv_seasons, 1).performClick();
        Intent play = nextStarted(details);
        // Tapping season position 1 starts the player in MODE 1 for series 801. The URL's season
        // segment is 2, so row positions start at 0 while season numbers start at 1, and episode 1
        // plays first.
        assertEquals(1, play.getIntExtra("MODE", 0));
        assertEquals(801, play.getIntExtra("SERIES_ID", 0));
        assertEquals(1, play.getIntExtra("CURRENT_SEASON_POS", -1));
        assertEquals("http://localhost:8089/series/801/2/1.mp4", play.getStringExtra("MOVIE_URL"));

        VlcVideoActivity player = Robolectric.buildActivity(VlcVideoActivity.class, play).setup().get();
        View root = player.getWindow().getDecorView();
        assertEquals(View.VISIBLE, player.findViewById(R.id.episodes_holder).getVisibility());
        waitFor(() -> count(root, R.id.rv_episodes) == 2);
        item(root, R.id.rv_episodes, 1).performClick();
        // The MediaPlayer stub keeps the Media it is handed, so its URI shows which file the
        // second episode tap loaded: episode 2 of season 2.
        assertEquals("http://localhost:8089/series/801/2/2.mp4", player(player).getMedia().uri.toString());
        assertEquals("Dark Harbor S2 E2", text(player, R.id.txt_title));
    }

    @Test
    public void favouriteShowsInTheHomeRowAndTheSeriesFavourites() {
        SeriesDetailsActivity details = openLatestSeries();
        click(details, R.id.btn_favorite);
        // The button's label flips to the remove text once the series is a favourite.
        assertEquals(details.getString(R.string.txt_remove_from_favorites), text(details, R.id.btn_favorite));

        NMasterActivity home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
        // A newly built home reads the stored favourite, so this row holds exactly this one
        // series; after the second click at the end it holds none.
        assertEquals(1, count(home.getWindow().getDecorView(), R.id.rv_most_watched_series));
        LiveActivity series = Robolectric.buildActivity(LiveActivity.class, new Intent().putExtra("ACTIVITY_MODE", 3)).setup().get();
        View root = series.getWindow().getDecorView();
        // ACTIVITY_MODE 3 opens the series list. It shows two series before a category is picked
        // and only the favourited one after the first category is tapped.
        waitFor(() -> count(root, R.id.rv_items_vod) == 2);
        item(root, R.id.rv_categories_vod, 0).performClick();
        waitFor(() -> count(root, R.id.rv_items_vod) == 1);

        // A second click on the same details screen removes the favourite again.
        click(details, R.id.btn_favorite);
        home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
        assertEquals(0, count(home.getWindow().getDecorView(), R.id.rv_most_watched_series));
    }

    @Test
    public void savedPositionIsRestoredOnTheNextPlayingEvent() {
        Intent movie = new Intent().putExtra("MOVIE_ID", 202).putExtra("VIDEO_TITLE", "Night Watch")
                .putExtra("POSTER_URL", "").putExtra("MOVIE_URL", "http://localhost:8089/movie/202.mp4");
        ActivityController<VlcVideoActivity> first = Robolectric.buildActivity(VlcVideoActivity.class, movie).setup();
        // The stub reports playing only after play() runs, so this waits for the activity to start
        // playback before moving the position.
        waitFor(() -> player(first.get()).isPlaying());
        player(first.get()).setPosition(0.4f);
        // Pause is the only step between moving to 0.4 and opening the same movie again, so the
        // value the second player restores is the one saved here.
        first.pause();

        VlcVideoActivity again = Robolectric.buildActivity(VlcVideoActivity.class, movie).setup().get();
        MediaPlayer player = player(again);
        // The stub posts its Playing event to the main looper rather than calling back at once.
        // The restored 0.4 can therefore only appear after that event is handled, so the test
        // waits instead of checking straight after setup.
        waitFor(() -> player.getPosition() == 0.4f);
    }
}
