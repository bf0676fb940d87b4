/*
 * Opens LiveActivity with an ACTIVITY_MODE extra and drives its lists through the AppTest helpers,
 * waiting on adapter counts because rows arrive asynchronously from the test server. Mode 1 is the
 * live package screen, mode 3 the series list, and modes 2 and 4 to 7 share the rv_categories_vod
 * and rv_items_vod lists. Each test checks where a click leads by reading the next started intent.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.DatabaseHelper;
import ps.intro.Avatar.ui.activity.LiveActivity;
import ps.intro.Avatar.ui.activity.MovieDetailsActivity;
import ps.intro.Avatar.ui.activity.PlayerActivity;
import ps.intro.Avatar.ui.activity.SeriesDetailsActivity;
import ps.intro.Avatar.ui.activity.VlcVideoActivity;

/** LiveActivity in each of its modes, against the stand-in server. */
public class LiveActivityTest extends AppTest {

    /**
     * setup takes the activity through create, start and resume, so its loads have begun when this
     * returns.
     */
    private LiveActivity open(int mode) {
        Intent intent = new Intent().putExtra("ACTIVITY_MODE", mode);
        return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
    }

    private static void search(LiveActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, false);
    }

    @Test
    public void liveShowsUnlockedPackagesAndOpensTheirChannels() {
        LiveActivity first = open(1);
        // A first instance supplies the context for storing package 12 as locked; the second
        // instance is the one expected to leave it out.
        ApplicationUtil.getPreferences(first).edit().putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("12")).apply();
        LiveActivity activity = open(1);
        View root = activity.getWindow().getDecorView();
        // Four rows: Favorites and All channels first, then the packages left after hiding 12.
        waitFor(() -> count(root, R.id.rv_categories) == 4);
        assertEquals(activity.getString(R.string.txt_favorites), title(item(root, R.id.rv_categories, 0)));
        assertEquals(activity.getString(R.string.txt_all_channels), title(item(root, R.id.rv_categories, 1)));
        assertEquals("Sports", title(item(root, R.id.rv_categories, 2)));
        assertEquals("News", title(item(root, R.id.rv_categories, 3)));

        // Row 3 is the News package; opening it swaps the package list for its three channels.
        item(root, R.id.rv_categories, 3).performClick();
        waitFor(() -> count(root, R.id.rv_channels) == 3);
        assertEquals("3 " + activity.getString(R.string.txt_channels), text(activity, R.id.txt_channels_count));
        // Opening a package also stores channels locally, and the database holds all 6, not only
        // the 3 shown.
        assertEquals(6, new DatabaseHelper(activity).getAllChannels().size());

        // The second channel row starts PlayerActivity with its package id 10, channel id 102 and
        // row position 1.
        item(root, R.id.rv_channels, 1).performClick();
        Intent player = nextStarted(activity);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(10, player.getIntExtra("CATEGORY_ID", 0));
        assertEquals(102, player.getIntExtra("CHANNEL_ID", 0));
        assertEquals(1, player.getIntExtra("CHANNEL_POS", -1));

        // Back from a channel list returns to the package list instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categories_list_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.channels_list_holder).getVisibility());
        item(root, R.id.rv_categories, 2).performClick();
        waitFor(() -> count(root, R.id.rv_channels) == 2);

        // The query grows the list from the Sports package's 2 channels to 3 hits, so search is
        // not limited to the open package; "World News" is the second hit.
        search(activity, "news");
        waitFor(() -> count(root, R.id.rv_channels) == 3);
        assertEquals("World News", title(item(root, R.id.rv_channels, 1)));
    }

    @Test
    public void aSinglePackageOpens() throws Exception {
        // The server data is cut down to its first package, so the list shows that package after
        // the two fixed rows, and a second screen opened afterwards must show the same three rows.
        withServerData(data -> data.put("packages", new JSONArray().put(data.getJSONArray("packages").get(0))), () -> {
            View live = open(1).getWindow().getDecorView();
            waitFor(() -> count(live, R.id.rv_categories) == 3);
            assertEquals(3, count(open(1).getWindow().getDecorView(), R.id.rv_categories));
        });
    }

    @Test
    public void favouriteMoviesShowTheirHeartWhenListedAgain() {
        View root = open(2).getWindow().getDecorView();
        waitFor(() -> count(root, R.id.rv_items_vod) == 2);
        // The long press marks the first movie as a favourite. The check runs on a fresh screen,
        // so the heart must come from the stored favourites, not from the old row's state.
        item(root, R.id.rv_items_vod, 0).performLongClick();

        View again = open(2).getWindow().getDecorView();
        waitFor(() -> count(again, R.id.rv_items_vod) == 2);
        assertEquals(View.VISIBLE, item(again, R.id.rv_items_vod, 0).findViewById(R.id.img_fav).getVisibility());
        assertEquals(View.GONE, item(again, R.id.rv_items_vod, 1).findViewById(R.id.img_fav).getVisibility());
    }

    @Test
    public void allChannelsListsEveryChannelOnFirstOpenAndItsSearchHitPlaysThere() {
        LiveActivity activity = open(1);
        View root = activity.getWindow().getDecorView();
        // Row 1 is All channels, which must list all 6 channels on the very first open, before any
        // package was chosen.
        item(root, R.id.rv_categories, 1).performClick();
        waitFor(() -> count(root, R.id.rv_channels) == 6);
        search(activity, "goal");
        waitFor(() -> count(root, R.id.rv_channels) == 1);
        item(root, R.id.rv_channels, 0).performClick();

        // The captured intent builds the player, which must load the search hit's stream and still
        // list all 6 channels.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, nextStarted(activity)).setup().get();
        waitFor(() -> player(player).getMedia() != null);
        assertTrue(player(player).getMedia().uri.toString().endsWith("/112.ts"));
        assertEquals(6, count(player.getWindow().getDecorView(), R.id.rv_channels));
    }

    /** Each VOD mode: default items, a chosen category, search, a favourite and where an item leads. */
    @Test
    public void vodModesListFilterFavouriteAndOpenTheirItems() {
        // mode, default item count, category row to choose, its only item, search, its hit, favourites row, screen
        Object[][] modes = {
                {2, 2, 3, "Quiet River", "night", "Night Watch", 0, MovieDetailsActivity.class},
                {4, 2, 2, "Moonlight Sonata", "summer", "Summer Song", 0, VlcVideoActivity.class},
                {5, 1, 3, "Al-Baqara", "fatiha", "Al-Fatiha", 0, VlcVideoActivity.class},
                {6, 1, 1, "Wild Coasts", "space", "Deep Space", -1, MovieDetailsActivity.class},
                {7, 1, 1, "Counting Fun", "happy", "Happy Bears", -1, VlcVideoActivity.class}};
        for (Object[] m : modes) {
            LiveActivity activity = open((int) m[0]);
            View root = activity.getWindow().getDecorView();
            // A fresh activity for each mode; its default list must reach the expected count
            // before any category is chosen.
            waitFor(() -> count(root, R.id.rv_items_vod) == (int) m[1]);

            item(root, R.id.rv_categories_vod, (int) m[2]).performClick();
            waitFor(() -> count(root, R.id.rv_items_vod) == 1 && m[3].equals(title(item(root, R.id.rv_items_vod, 0))));
            View first = item(root, R.id.rv_items_vod, 0);
            // The heart must show on the same row at once, without any reload.
            first.performLongClick();
            assertEquals(View.VISIBLE, first.findViewById(R.id.img_fav).getVisibility());

            first.performClick();
            Intent opened = nextStarted(activity);
            assertEquals(((Class<?>) m[7]).getName(), opened.getComponent().getClassName());
            // Only items opened straight in the player are checked for a stream URL on the test
            // server at localhost:8089.
            if (m[7] == VlcVideoActivity.class) {
                assertTrue(opened.getStringExtra("MOVIE_URL").startsWith("http://localhost:8089/"));
            }

            // Modes 6 and 7 carry -1 and skip this step; for the others, the favourites row must
            // hold exactly the item just added.
            if ((int) m[6] >= 0) {
                item(root, R.id.rv_items_vod, 0);
                item(root, R.id.rv_categories_vod, (int) m[6]).performClick();
                waitFor(() -> count(root, R.id.rv_items_vod) == 1);
                assertEquals(m[3], title(item(root, R.id.rv_items_vod, 0)));
            }

            // Each search must narrow the list to the single expected hit.
            search(activity, (String) m[4]);
            waitFor(() -> count(root, R.id.rv_items_vod) == 1 && m[5].equals(title(item(root, R.id.rv_items_vod, 0))));
            // Clearing the query and choosing the same category again must bring back its single
            // item, so a search leaves no filter behind.
            search(activity, "");
            item(root, R.id.rv_categories_vod, (int) m[2]).performClick();
            waitFor(() -> count(root, R.id.rv_items_vod) == 1 && m[3].equals(title(item(root, R.id.rv_items_vod, 0))));
        }
    }

    @Test
    public void seriesListFiltersAndOpensDetails() {
        LiveActivity activity = open(3);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.rv_items_vod) == 2);
        // Row 2 of the series categories holds only Dark Harbor, whose details intent must carry
        // series 801 and category 70.
        item(root, R.id.rv_categories_vod, 2).performClick();
        waitFor(() -> count(root, R.id.rv_items_vod) == 1);
        assertEquals("Dark Harbor", title(item(root, R.id.rv_items_vod, 0)));

        item(root, R.id.rv_items_vod, 0).performClick();
        Intent details = nextStarted(activity);
        assertEquals(SeriesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(801, details.getIntExtra("SERIES_ID", 0));
        assertEquals(70, details.getIntExtra("SERIES_CATEGORY_ID", 0));

        // The search finds Office Days, which lies outside the chosen category.
        search(activity, "office");
        waitFor(() -> count(root, R.id.rv_items_vod) == 1 && "Office Days".equals(title(item(root, R.id.rv_items_vod, 0))));
    }
}
