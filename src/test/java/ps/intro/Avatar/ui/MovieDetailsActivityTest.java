/*
 * Opens a movie's details from a chosen row of NMasterActivity's latest movies list. It checks the
 * fields shown, the intent that play sends to VlcVideoActivity, and how the favourite button
 * changes the most-watched row of a freshly built home screen. Details load after setup, so
 * openLatest waits until the title is non-empty.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.R;
import ps.intro.Avatar.ui.activity.MovieDetailsActivity;
import ps.intro.Avatar.ui.activity.NMasterActivity;
import ps.intro.Avatar.ui.activity.VlcVideoActivity;

/** A movie opened from the home's latest row: details, play and the favourite round trip. */
public class MovieDetailsActivityTest extends AppTest {

    /**
     * position picks the row in the latest movies list; the intent that click starts is reused to
     * build the details screen.
     */
    private MovieDetailsActivity openLatest(int position) {
        NMasterActivity home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
        item(home.getWindow().getDecorView(), R.id.rv_latest_movies, position).performClick();
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class, nextStarted(home)).setup().get();
        waitFor(() -> text(details, R.id.txt_title).length() > 0);
        return details;
    }

    /**
     * A new home is built on each call, so the row reflects what is stored at that moment rather
     * than a list filled earlier.
     */
    private static int storedMovies() {
        NMasterActivity home = Robolectric.buildActivity(NMasterActivity.class).setup().get();
        return count(home.getWindow().getDecorView(), R.id.rv_most_watched_movies);
    }

    @Test
    public void detailsShowAndPlayOpensThePlayer() {
        MovieDetailsActivity details = openLatest(1);
        assertEquals("Night Watch", text(details, R.id.txt_title));
        assertEquals("1h 35m", text(details, R.id.txt_date));
        assertEquals("A guard sees too much.", text(details, R.id.txt_overview));
        assertEquals("B. Keeper", text(details, R.id.txt_cast));
        assertEquals("Action", text(details, R.id.txt_genres));
        assertEquals("6.1", text(details, R.id.txt_rating));
        // The movie in row 1 has no trailer, so its trailer button is hidden; the movie in row 0
        // shows one.
        assertEquals(View.GONE, details.findViewById(R.id.btn_trailer).getVisibility());

        click(details, R.id.btn_play);
        Intent play = nextStarted(details);
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(202, play.getIntExtra("MOVIE_ID", 0));
        assertEquals("Night Watch", play.getStringExtra("VIDEO_TITLE"));
        // The poster extra is passed as an empty string, not left out.
        assertEquals("", play.getStringExtra("POSTER_URL"));
        assertEquals("http://localhost:8089/movie/202.mp4", play.getStringExtra("MOVIE_URL"));

        assertEquals(View.VISIBLE, openLatest(0).findViewById(R.id.btn_trailer).getVisibility());
    }

    @Test
    public void favouriteShowsInTheHomeStoredMoviesRowUntilRemoved() {
        MovieDetailsActivity details = openLatest(2);
        // Adding switches the button label to remove and adds one row to the home list; a second
        // click reverses both.
        click(details, R.id.btn_favorite);
        assertEquals(details.getString(R.string.txt_remove_from_favorites), text(details, R.id.btn_favorite));
        assertEquals(1, storedMovies());

        click(details, R.id.btn_favorite);
        assertEquals(details.getString(R.string.txt_add_favorite), text(details, R.id.btn_favorite));
        assertEquals(0, storedMovies());
    }
}
