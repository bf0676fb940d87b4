/*
 * Starts the launcher activity from a MAIN/LAUNCHER intent. The test checks that the real
 * Application class was created and that the five login-related views are visible, printing each
 * view's resource name as it passes.
 */
package ps.intro.Avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ps.intro.Avatar.ui.activity.M3UListActivity;

/** The app's start: the launcher screen, through the real Application and manifest. */
public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsLinkFieldActivateAndLoginButtons() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        M3UListActivity activity = Robolectric.buildActivity(M3UListActivity.class, launch).setup().get();

        // Confirms that Robolectric built the app's own Application subclass from the manifest, so
        // Application.getContext returns that instance.
        assertTrue(Application.getContext() instanceof Application);
        int[] views = {R.id.txt_m3u_list, R.id.btn_activate, R.id.btn_activation_code_login, R.id.btn_user_password_login, R.id.btn_host_login};
        for (int id : views) {
            View view = activity.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            System.out.println("Launcher shows " + activity.getResources().getResourceEntryName(id));
        }
    }
}
