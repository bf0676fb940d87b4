/*
 * Data holder for a channel in the shape of a CHANNEL table row. It also builds the playable
 * address: resolveStreamUrl fills the {user} and {pass} placeholders in streamUrl with the
 * activation username and password saved in the app preferences.
 */
package ps.intro.Avatar.content.model;

import android.util.Log;

import ps.intro.Avatar.Application;
import ps.intro.Avatar.ApplicationUtil;

public class Channel
{
    public int id;
    public String title;
    public String image;
    public int categoryId;
    public int viewOrder;
    public String streamUrl;
    public int status;
    public boolean favorite;

    public Channel()
    {

    }

    /**
     * viewOrder is not a parameter and stays 0 when this constructor is used.
     */
    public Channel(int id, String title, String image, int categoryId, String streamUrl, int status, boolean favorite)
    {
        this.id = id;
        this.title = title;
        this.image = image;
        this.categoryId = categoryId;
        this.streamUrl = streamUrl;
        this.status = status;
        this.favorite = favorite;
    }

    public String resolveStreamUrl()
    {
        Log.i("STREAM URL", "" + streamUrl);
        // streamUrl must be non-null. A missing preference substitutes an empty string. For
        // example, "live/{user}/{pass}/5" with user "a" and password "b" becomes "live/a/b/5", and
        // every occurrence of a placeholder is replaced.
        String streamUrlLocal = streamUrl.replace("{user}", ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_USERNAME", ""));
        streamUrlLocal = streamUrlLocal.replace("{pass}", ApplicationUtil.getPreferences(Application.getContext()).getString("SP_VAR_ACTIVATION_PASSWORD", ""));

        return streamUrlLocal;
    }
}
