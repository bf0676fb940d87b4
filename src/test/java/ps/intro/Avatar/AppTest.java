package ps.intro.Avatar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.videolan.libvlc.MediaPlayer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import ps.intro.Avatar.content.ContentManager;
import server.ContentServer;

/**
 * Base of the app's tests: runs the stand-in content server from stubs/ on this machine and
 * resets the app's singletons and login mode, which outlive one test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static boolean serverStarted;
    public static ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric creates the manifest's providers only when their authority is first asked for.
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (!serverStarted) {
            try {
                server = new ContentServer("src/main/res/values/strings.xml", "stubs/server/content.json");
            } catch (BindException alreadyRunning) {
                // started by an earlier test class in this JVM
            }
            serverStarted = true;
        }
    }

    @After
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        Application.mode = 0;
        Application.serverUrl = null;
    }

    /** Runs the main looper until the condition holds, while answers arrive from the server. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the stand-in server is down, then starts it again. */
    public static void withServerDown(Steps steps) throws Exception {
        server.stop();
        try {
            steps.run();
        } finally {
            server = new ContentServer("src/main/res/values/strings.xml", "stubs/server/content.json");
        }
    }

    public interface Change {
        void apply(JSONObject data) throws Exception;
    }

    /** Runs the steps against a server whose data the change has altered, then starts the usual one again. */
    public static void withServerData(Change change, Steps steps) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/content.json")), StandardCharsets.UTF_8));
        change.apply(data);
        Path file = Files.createTempFile("content", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        withServerDown(() -> {
            ContentServer altered = new ContentServer("src/main/res/values/strings.xml", file.toString());
            try {
                steps.run();
            } finally {
                altered.stop();
            }
        });
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog shown, waiting for it. */
    public static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row at this position of a list, laid out at once. */
    public static View item(View root, int list, int position) {
        RecyclerView recycler = root.findViewById(list);
        waitFor(() -> recycler.getAdapter().getItemCount() > position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1920, 1080);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int count(View root, int list) {
        return ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount();
    }

    /** The LibVLC stand-in's player that a player screen holds. */
    public static MediaPlayer player(Activity activity) {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
