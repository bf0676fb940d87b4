/*
 * Exercises MasterActivity's menu tiles and its packages grid. It follows a package click into
 * ChannelsActivity and a channel click into PlayerActivity, reading each started Intent and
 * building the next screen from it. Lists fill after setup, so row counts are awaited before rows
 * are read.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Favorite;
import ps.intro.Avatar.ui.activity.ChannelsActivity;
import ps.intro.Avatar.ui.activity.LiveActivity;
import ps.intro.Avatar.ui.activity.MasterActivity;
import ps.intro.Avatar.ui.activity.PlayerActivity;
import ps.intro.Avatar.ui.activity.SettingsActivity;

/** MasterActivity's tiles and packages grid, and the ChannelsActivity it opens. */
public class MasterActivityTest extends AppTest {

    /**
     * Reads one row's label from its txt_item_name TextView.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txt_item_name)).getText().toString();
    }

    @Test
    public void tilesOpenTheirScreens() {
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // Each media tile opens LiveActivity with its own ACTIVITY_MODE, from 1 for IPTV to 7 for
        // kids. One activity serves every click, so nextStarted must return the intent each click
        // just started.
        int[][] tiles = {{R.id.menu_item_iptv, 1}, {R.id.menu_item_movies, 2}, {R.id.menu_item_series, 3}, {R.id.menu_item_music, 4},
                {R.id.menu_item_holy_quran, 5}, {R.id.menu_item_netflix, 6}, {R.id.menu_item_kids, 7}};
        for (int[] tile : tiles) {
            click(activity, tile[0]);
            Intent started = nextStarted(activity);
            assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(tile[1], started.getIntExtra("ACTIVITY_MODE", 0));
        }
        click(activity, R.id.menu_item_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void packagesGridOpensChannelsWhichOpenThePlayer() {
        // Only create runs first, so a data observer can be registered on the categories adapter
        // before start, resume and visible run. Waiting for onChanged as well as a count of 5
        // makes sure a change notification really reached the adapter.
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).create();
        MasterActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        boolean[] notified = {false};
        ((RecyclerView) root.findViewById(R.id.rv_categories)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                notified[0] = true;
            }
        });
        controller.start().resume().visible();
        waitFor(() -> notified[0] && count(root, R.id.rv_categories) == 5);
        assertEquals("News", name(item(root, R.id.rv_categories, 3)));

        // Row 3, News, carries category id 10 into PARENT_CATEGORY.
        item(root, R.id.rv_categories, 3).performClick();
        Intent channelsIntent = nextStarted(activity);
        assertEquals(10, channelsIntent.getIntExtra("PARENT_CATEGORY", 0));
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class, channelsIntent).setup().get();
        View grid = channels.getWindow().getDecorView();
        waitFor(() -> count(grid, R.id.rv_channels) == 3);
        assertEquals("World News", name(item(grid, R.id.rv_channels, 1)));

        // Row 1 of that category, World News, is channel 102. The player receives the category,
        // the channel id and its list position, 1.
        item(grid, R.id.rv_channels, 1).performClick();
        Intent player = nextStarted(channels);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(10, player.getIntExtra("CATEGORY_ID", 0));
        assertEquals(102, player.getIntExtra("CHANNEL_ID", 0));
        assertEquals(1, player.getIntExtra("CHANNEL_POS", -1));
    }

    @Test
    public void favouritesPackageListsTypeOneFavourites() {
        // Two favourites are stored, of types 1 and 2. The PARENT_CATEGORY -5 list shows only the
        // type 1 entry, Sport Max, and it is counted without waiting, so it is already filled when
        // setup returns.
        ContentManager.getInstance().addFavorite(new Favorite(0, 111, "Sport Max", "", "http://localhost:8089/live/111.ts", 1));
        ContentManager.getInstance().addFavorite(new Favorite(0, 201, "Fast Road", "", "", 2));
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class, new Intent().putExtra("PARENT_CATEGORY", -5)).setup().get();
        View grid = channels.getWindow().getDecorView();
        assertEquals(1, count(grid, R.id.rv_channels));
        assertEquals("Sport Max", name(item(grid, R.id.rv_channels, 0)));
    }
}
