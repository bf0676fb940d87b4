/*
 * Each test starts from the launcher, clicks one of its login buttons and builds LoginActivity
 * from the intent that click started. The activity therefore gets the same extras it gets in the
 * app. Results are read from the dialog message, toasts and the default preferences, and a refused
 * login must leave the user on this screen with no next activity.
 */
package ps.intro.Avatar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ps.intro.Avatar.AppTest;
import ps.intro.Avatar.Application;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.ui.activity.LoginActivity;
import ps.intro.Avatar.ui.activity.M3UListActivity;

/** Activation, sign-in and host login: the stand-in server always refuses. */
public class LoginActivityTest extends AppTest {

    /** Opens LoginActivity the way the launcher's button does. */
    private LoginActivity openFromLauncher(int button) {
        M3UListActivity launcher = Robolectric.buildActivity(M3UListActivity.class).setup().get();
        click(launcher, button);
        Intent login = nextStarted(launcher);
        // Whatever the launcher click put into the intent is passed unchanged to the activity
        // built here.
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Preferences are read through the application context rather than an activity.
     */
    private SharedPreferences prefs() {
        return ApplicationUtil.getPreferences(Application.getContext());
    }

    @Test
    public void activationCodeIsRefusedAndTheStoredCodeCleared() {
        LoginActivity activity = openFromLauncher(R.id.btn_activation_code_login);
        type(activity, R.id.txt_code, "12345");
        // A refused code is not kept: the stored code ends as an empty string, not unset and not
        // 12345.
        click(activity, R.id.btn_activate);

        assertEquals("This subscription is not active", dialogMessage());
        assertEquals("", prefs().getString("SP_VAR_ACTIVATION_CODE", null));
        assertNull(nextStarted(activity));
    }

    @Test
    public void emptyActivationCodeAsksForOne() {
        LoginActivity activity = openFromLauncher(R.id.btn_activation_code_login);
        // With the field empty, the code preference stays unset (null), unlike the refused case
        // where it becomes empty.
        click(activity, R.id.btn_activate);

        assertEquals(activity.getString(R.string.txt_enter_activation_code_please), dialogMessage());
        assertNull(prefs().getString("SP_VAR_ACTIVATION_CODE", null));
    }

    @Test
    public void signInIsRefused() {
        LoginActivity activity = openFromLauncher(R.id.btn_user_password_login);
        type(activity, R.id.txt_username, "user");
        type(activity, R.id.txt_password, "secret");
        click(activity, R.id.btn_login);

        assertEquals("This subscription is not active", dialogMessage());
        // As with the code, the refused username is overwritten with an empty string.
        assertEquals("", prefs().getString("SP_VAR_ACTIVATION_USERNAME", null));
        assertNull(nextStarted(activity));
    }

    @Test
    public void signInAsksForMissingUsernameThenPassword() {
        LoginActivity activity = openFromLauncher(R.id.btn_user_password_login);
        click(activity, R.id.btn_login);
        assertEquals(activity.getString(R.string.txt_enter_activation_username_please), dialogMessage());

        // Clears the recorded dialogs so that dialogMessage waits for the new prompt instead of
        // returning the first one.
        ShadowDialog.reset();
        type(activity, R.id.txt_username, "user");
        click(activity, R.id.btn_login);
        // With only the username filled, the prompt moves on to the password, so the fields are
        // checked in that order.
        assertEquals(activity.getString(R.string.txt_enter_activation_password_please), dialogMessage());
    }

    @Test
    public void hostLoginStoresTheHostAndStaysWhenRefused() {
        LoginActivity activity = openFromLauncher(R.id.btn_host_login);
        type(activity, R.id.txt_host, "http://localhost:8089");
        type(activity, R.id.txt_username_m3u, "hostuser");
        type(activity, R.id.txt_password_m3u, "hostpass");
        click(activity, R.id.btn_login_m3u);

        // The host, user and password are saved before any answer arrives. Only remember-me
        // changes after the refusal, and waitFor watches for it to turn false, with true as the
        // default when unset.
        assertEquals("http://localhost:8089", Application.serverUrl);
        assertEquals("hostuser", prefs().getString("SP_VAR_ACTIVATION_USERNAME_M3U", null));
        assertEquals("hostpass", prefs().getString("SP_VAR_ACTIVATION_PASSWORD_M3U", null));
        assertEquals("http://localhost:8089", prefs().getString("SP_VAR_ACTIVATION_HOST", null));
        waitFor(() -> !prefs().getBoolean("SP_VAR_REMEMBER_ME_M3U", true));
        // This refusal is shown as a toast, not a dialog, and the login button stays visible.
        assertEquals(activity.getString(R.string.txt_activation_failed), toast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login_m3u).getVisibility());
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyHostAsksForTheHostAddress() {
        LoginActivity activity = openFromLauncher(R.id.btn_host_login);
        // The host prompt is compared as a literal string, not as a string resource.
        click(activity, R.id.btn_login_m3u);
        assertEquals("Enter the host address", dialogMessage());
    }
}
