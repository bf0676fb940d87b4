/*
 * Exercises SettingsActivity's four tiles through Robolectric: the package lock password and lock
 * list, reset, package refresh and autorun on boot. Most tests reach the activity from
 * MasterActivity's settings menu item through open, click tiles by position with tile, and read
 * the dialog fragments they show with fragmentDialog. Preferences from
 * ApplicationUtil.getPreferences are the shared state: tests seed them before opening and read
 * them back after a dialog's positive button. DatabaseHelper reads the categories the app stores.
 * The main looper is idled after clicks and broadcasts, so posted dialogs, fragment commits,
 * toasts and receivers have run before anything is asserted.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.Application;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.DatabaseHelper;
import ps.intro.Avatar.ui.activity.LoginActivity;
import ps.intro.Avatar.ui.activity.MasterActivity;
import ps.intro.Avatar.ui.activity.SettingsActivity;

/** SettingsActivity's tiles, the package locks and autorun on boot. */
public class SettingsTest extends AppTest {

    /**
     * Opens settings the way a user does, from MasterActivity's menu item, and builds
     * SettingsActivity from the intent that click started.
     */
    private SettingsActivity open() {
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        click(master, R.id.menu_item_settings);
        return Robolectric.buildActivity(SettingsActivity.class, nextStarted(master)).setup().get();
    }

    /**
     * Positions follow the tile order checked in showsMacCodeExpiryAndFourTiles: 0 lock packages,
     * 1 reset, 2 refresh packages, 3 autorun. Idling afterwards lets the dialog the click shows
     * appear before the caller looks for it.
     */
    private static void tile(SettingsActivity activity, int position) {
        item(activity.getWindow().getDecorView(), R.id.rv_menu, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog fragment whose commit is still pending can be found by its tag. If
     * no fragment has that tag, the lookup gives null and getDialog throws a NullPointerException.
     */
    private static Dialog fragmentDialog(SettingsActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Types a password into the lock tile's PasswordDialog and confirms it. */
    private static void enterPassword(SettingsActivity activity, String password) {
        // Each call opens the lock tile afresh. The same dialog first sets the password and, once
        // one is saved, checks it, and lockPasswordIsSetThenCheckedThenTheTickedPackageIsHidden
        // relies on that.
        tile(activity, 0);
        Dialog dialog = fragmentDialog(activity, "password_fragment");
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the toast or lock list that the positive button triggers is in place when the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsMacCodeExpiryAndFourTiles() {
        // These values are seeded before open so the activity reads them during setup. apply
        // updates the in-memory preferences at once, so no wait is needed.
        ApplicationUtil.getPreferences(Application.getContext()).edit().putString("SP_VAR_ACTIVATION_CODE", "777")
                .putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2027-01-01").apply();
        SettingsActivity activity = open();
        assertEquals("MAC: " + ApplicationUtil.getMac(activity), text(activity, R.id.txt_mac));
        assertEquals("Code: 777", text(activity, R.id.txt_code));
        assertEquals("Expires on: 2027-01-01", text(activity, R.id.txt_expire_date));
        // Exactly four tiles are expected in rv_menu, in the order of the titles array below.
        assertEquals(4, count(activity.getWindow().getDecorView(), R.id.rv_menu));
        String[] titles = {activity.getString(R.string.txt_lock_packages), activity.getString(R.string.txt_reset),
                activity.getString(R.string.txt_refresh_packages), activity.getString(R.string.txt_autorun_application)};
        for (int i = 0; i < 4; i++) {
            View row = item(activity.getWindow().getDecorView(), R.id.rv_menu, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        }
    }

    @Test
    public void lockPasswordIsSetThenCheckedThenTheTickedPackageIsHidden() {
        SettingsActivity activity = open();
        enterPassword(activity, "abc");
        // A three-character password is refused with a toast, while the four-digit one is accepted
        // and saved under SP_VAR_PACKAGES_LOCK_PASSWORD.
        assertEquals("Invalid password, add more than 4 characters", toast());
        enterPassword(activity, "4321");
        assertEquals("4321", ApplicationUtil.getPreferences(activity).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));

        // With a password saved, a wrong one is refused with a toast and the right one opens the
        // lock_packages dialog.
        enterPassword(activity, "9999");
        assertEquals("Wrong Password", toast());
        enterPassword(activity, "4321");
        Dialog locks = fragmentDialog(activity, "lock_packages");
        // The dialog has its own window, so its rows are counted from the dialog's root view
        // rather than the activity's decor view.
        View rows = locks.findViewById(R.id.rv_categories).getRootView();
        waitFor(() -> count(rows, R.id.rv_categories) == 3);
        View news = item(rows, R.id.rv_categories, 1);
        assertEquals("News", ((TextView) news.findViewById(R.id.txt_package_name)).getText().toString());
        news.performClick();
        assertTrue(((CheckBox) news.findViewById(R.id.cbx_locked)).isChecked());
        // Ticking News stores its id, 10, as a string in SP_VAR_LOCKED_PACKAGES_SET, not its name.
        assertEquals(Collections.singleton("10"), ApplicationUtil.getPreferences(activity).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null));

        MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        View grid = master.getWindow().getDecorView();
        // A newly built MasterActivity reads the locked set, so none of its four category rows is
        // News.
        waitFor(() -> count(grid, R.id.rv_categories) == 4);
        for (int i = 0; i < 4; i++) {
            assertFalse("News".equals(((TextView) item(grid, R.id.rv_categories, i).findViewById(R.id.txt_item_name)).getText().toString()));
        }

        // Clicking the same row again unlocks the package. The set is kept but left empty:
        // getStringSet with a null default returns a set here, so isEmpty does not throw.
        news.performClick();
        assertTrue(ApplicationUtil.getPreferences(activity).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null).isEmpty());
    }

    @Test
    public void lockDialogRecreatedByARotationClosesOnOk() {
        // Built directly rather than through open. recreate then replaces the activity as a
        // rotation would, and controller.get() returns the new instance.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        enterPassword(controller.get(), "4321");
        controller.recreate();
        // The fragment manager restores lock_packages by its tag in the new activity, so the
        // dialog found here belongs to the recreated fragment, and its OK button has to dismiss
        // it.
        Dialog locks = fragmentDialog(controller.get(), "lock_packages");
        ((AlertDialog) locks).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locks.isShowing());
    }

    @Test
    public void resetClearsEverythingAndOpensLogin() {
        SettingsActivity activity = open();
        DatabaseHelper db = new DatabaseHelper(activity);
        // Waits until the app has stored its three categories, so the reset is seen emptying a
        // filled table; this DatabaseHelper reads the same data as the app.
        waitFor(() -> db.getCategories().size() == 3);
        ApplicationUtil.getPreferences(activity).edit().putString("SP_VAR_ACTIVATION_CODE", "1").apply();
        tile(activity, 1);
        // The reset tile first asks for confirmation; the clearing is checked only after its
        // positive button.
        assertEquals(activity.getString(R.string.txt_reset_desc), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ApplicationUtil.getPreferences(activity).contains("SP_VAR_ACTIVATION_CODE"));
        assertEquals(0, db.getCategories().size());
        // After the reset, settings starts LoginActivity and finishes.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshPackagesRereadsThemAndSaysWhenTheServerIsDown() throws Exception {
        SettingsActivity activity = open();
        DatabaseHelper db = new DatabaseHelper(activity);
        tile(activity, 2);
        dialogMessage();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The refresh reports its result by toast, which is polled until it shows; by then the
        // three categories are stored again.
        waitFor(() -> activity.getString(R.string.txt_packages_updated_successfully).equals(toast()));
        assertEquals(3, db.getCategories().size());

        // With the server down, the refresh shows the failure toast and the category table ends up
        // empty rather than keeping the three stored just before.
        withServerDown(() -> {
            tile(activity, 2);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> activity.getString(R.string.txt_packages_updated_failed).equals(toast()));
            assertEquals(0, db.getCategories().size());
        });
    }

    @Test
    public void autorunFlipsTheFlagAndBootStartsLoginOnlyWhenOn() {
        SettingsActivity activity = open();
        Application app = (Application) Application.getContext();
        // With autorun still off, the boot broadcast starts no activity. Idling the main looper is
        // what delivers the broadcast to its receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        tile(activity, 3);
        // The autorun dialog's message follows the current flag: the enable text while it is off,
        // the disable text once it is on.
        assertEquals(activity.getString(R.string.txt_enable_autorun_desc), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ApplicationUtil.getPreferences(activity).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag on, the same broadcast now starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tile(activity, 3);
        assertEquals(activity.getString(R.string.txt_disable_autorun_desc), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Reading with a default of true shows that false was written, not that the key was
        // removed.
        assertFalse(ApplicationUtil.getPreferences(activity).getBoolean("SP_VAR_AUTORUN_ON_BOOT", true));
    }
}
