/*
 * Reacts to the broadcasts it is registered for by opening LoginActivity, but only when the stored
 * SP_VAR_AUTORUN_ON_BOOT flag is true.
 */
package ps.intro.Avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ps.intro.Avatar.ui.activity.LoginActivity;

public class AppBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing preference reads as false, so nothing is launched until the flag has been
        // saved as true.
        boolean isAutoRun = ApplicationUtil.getPreferences(Application.getContext()).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false);
        if(isAutoRun) {
            Intent activity = new Intent(Application.getContext(), LoginActivity.class);
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
            // since there is no existing task to join.
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getContext().startActivity(activity);
        }
    }
}
