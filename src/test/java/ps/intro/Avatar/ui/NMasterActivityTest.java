/*
 * Tests the home screen: its server-filled rows, its tiles and nav bar items, the confirm dialogs
 * behind refresh, reset and exit, and the double-back exit. Each test builds a fresh home. Dialogs
 * are read through dialogMessage and confirmed with their positive button, after which the test
 * checks the stored categories, the preferences, the started intent or the finishing state.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.Application;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.DatabaseHelper;
import ps.intro.Avatar.ui.activity.LiveActivity;
import ps.intro.Avatar.ui.activity.LoginActivity;
import ps.intro.Avatar.ui.activity.NMasterActivity;
import ps.intro.Avatar.ui.activity.PlayerActivity;
import ps.intro.Avatar.ui.activity.SettingsActivity;

/** The home screen, started behind the subscription check. */
public class NMasterActivityTest extends AppTest {

    private NMasterActivity home() {
        return Robolectric.buildActivity(NMasterActivity.class).setup().get();
    }

    /**
     * Counts the adapter's items, independent of how many rows are laid out on screen.
     */
    private static int count(NMasterActivity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void latestMoviesAndSeriesRowsFillFromTheServer() {
        NMasterActivity activity = home();
        // Both rows must reach their sizes, 3 movies and 2 series, within the same poll.
        waitFor(() -> count(activity, R.id.rv_latest_movies) == 3 && count(activity, R.id.rv_latest_series) == 2);
    }

    @Test
    public void menuTilesOpenTheirScreensInTheirModes() {
        NMasterActivity activity = home();
        // The first live tile opens PlayerActivity and the second opens LiveActivity, both in mode
        // 1. Movies, series and wrestling open LiveActivity in modes 2, 3 and 7. screens lines up
        // with tiles by index.
        int[][] tiles = {{R.id.main_menu_item_live, 1}, {R.id.main_menu_item_live2, 1}, {R.id.main_menu_item_movies, 2},
                {R.id.main_menu_item_series, 3}, {R.id.main_menu_item_wrestling, 7}};
        Class<?>[] screens = {PlayerActivity.class, LiveActivity.class, LiveActivity.class, LiveActivity.class, LiveActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(activity, tiles[i][0]);
            Intent started = nextStarted(activity);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(tiles[i][1], started.getIntExtra("ACTIVITY_MODE", -1));
        }
        click(activity, R.id.nav_bar_item_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void youtubeTileWithoutTheAppShowsNotInstalled() {
        NMasterActivity activity = home();
        // Without the YouTube app installed, the tile shows a dialog instead of starting anything.
        click(activity, R.id.main_menu_item_youtube);
        assertEquals("Youtube is not installed, install it and try again", dialogMessage());
    }

    @Test
    public void refreshPackagesRereadsThemAfterConfirming() {
        NMasterActivity activity = home();
        DatabaseHelper db = new DatabaseHelper(activity);
        // dialogMessage is called only to make sure the confirm dialog is showing before its
        // positive button is clicked; its text is not checked here.
        click(activity, R.id.nav_bar_item_refresh);
        dialogMessage();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.getString(R.string.txt_packages_updated_successfully).equals(toast()));
        // Once the success toast appears, three categories are stored.
        assertEquals(3, db.getCategories().size());
    }

    @Test
    public void resetClearsEverythingAndOpensLogin() {
        NMasterActivity activity = home();
        // A stored activation code and three refreshed categories give reset something to clear;
        // the test checks afterwards that both are gone.
        ApplicationUtil.getPreferences(activity).edit().putString("SP_VAR_ACTIVATION_CODE", "123").apply();
        DatabaseHelper db = new DatabaseHelper(activity);
        click(activity, R.id.nav_bar_item_refresh);
        dialogMessage();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> db.getCategories().size() == 3);

        click(activity, R.id.nav_bar_item_reset);
        assertEquals(activity.getString(R.string.txt_reset_desc), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(ApplicationUtil.getPreferences(Application.getContext()).contains("SP_VAR_ACTIVATION_CODE"));
        assertEquals(0, db.getCategories().size());
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAsksThenFinishes() {
        NMasterActivity activity = home();
        click(activity, R.id.nav_bar_item_exit);
        assertEquals("Are you sure you want to exit?", dialogMessage());
        // Before the dialog is confirmed, the activity stays open.
        assertFalse(activity.isFinishing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        NMasterActivity activity = home();
        // The first back press only toasts and the second finishes. Both presses come back to
        // back, well inside the two-second window.
        activity.onBackPressed();
        assertEquals("Press two times to exit.", toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
