/*
 * Shows PasswordDialog on a SettingsActivity with a given MODE, types a password, presses OK and
 * records what the dialog reports to its listener. Input is trimmed before it is checked. Some
 * modes compare the input against the stored lock password and others store a new one. Every case
 * shares the one host and the result field.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.ui.activity.SettingsActivity;
import ps.intro.Avatar.ui.dialog.PasswordDialog;

/** PasswordDialog's rules: too short, wrong, right, and setting a new password. */
public class PasswordDialogTest extends AppTest {

    /**
     * There is one host activity per test instance, and JUnit creates a new instance for each
     * test, so dialogs from one test do not carry over.
     */
    private final SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    /**
     * Boxed so it stays null until the listener fires; confirm unboxes it and would throw if the
     * dialog never reported.
     */
    private Boolean result;

    private boolean confirm(int mode, String password) {
        PasswordDialog dialog = new PasswordDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("MODE", mode);
        dialog.setArguments(arguments);
        dialog.setListener(ok -> result = ok);
        dialog.show(host.getSupportFragmentManager(), "password");
        // Idling runs the pending fragment transaction so getDialog has views to search. The
        // second idle drains anything the click posted before result is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getDialog().findViewById(R.id.txt_password)).setText(password);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private String stored() {
        return ApplicationUtil.getPreferences(host).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", null);
    }

    @Test
    public void checkingRejectsShortAndWrongPasswordsAndAcceptsTheStoredOne() {
        // Trimming leaves ab, which is too short, so the invalid-password message is toasted.
        assertFalse(confirm(0, " ab "));
        assertEquals(host.getString(R.string.txt_enter_valid_password), ShadowToast.getTextOfLatestToast());
        // With no password stored, 2255 is accepted.
        assertTrue(confirm(1, "2255"));

        ApplicationUtil.getPreferences(host).edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", "4321").apply();
        assertFalse(confirm(0, "2255"));
        // Once 4321 is stored, 2255 fails, and 4321 padded with spaces passes after trimming.
        assertTrue(confirm(0, " 4321 "));
    }

    @Test
    public void settingStoresFourOrMoreCharactersOnly() {
        // Three characters are refused with no toast and nothing is stored. A trimmed
        // four-character password is stored as abcd, and a later call in mode 9 leaves it
        // unchanged.
        assertFalse(confirm(3, "abc"));
        assertNull(stored());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(confirm(2, " abcd "));
        assertEquals("abcd", stored());
        assertFalse(confirm(9, "abcdef"));
        assertEquals("abcd", stored());
    }
}
