/*
 * Process-wide Application subclass. onCreate stores the instance that getContext relies on, then
 * seeds ContentManager with a favorites section and an all section for the quran, music, movie and
 * series lists. The static mode and serverUrl are read by ApiClient, where mode 2 makes serverUrl
 * its base address.
 */
package ps.intro.Avatar;

import android.content.Context;

import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Section;
import ps.intro.Avatar.content.model.SeriesCategory;

public class Application extends android.app.Application {

    /**
     * Set in onCreate; getContext dereferences it, so calling getContext before onCreate throws
     * NullPointerException.
     */
    private static Application instance;

    public static int mode;
    public static String serverUrl;


    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before anything that calls getContext, including ApiClient and preference
        // lookups.
        instance = this;

        // Add favorites and all section for quran
        ContentManager.getInstance().addQuranCategory(new Section(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, null), 0);
        // Each content type gets the same pair: the favorites section with id -5 passed with 0,
        // and the all section with id -1 passed with 1.
        ContentManager.getInstance().addQuranCategory(new Section(-1, getResources().getString(R.string.txt_all), "", 0, 0, null), 1);
        
        // Add favorites and all section for Music
        ContentManager.getInstance().addMusicCategory(new Section(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, null), 0);
        ContentManager.getInstance().addMusicCategory(new Section(-1, getResources().getString(R.string.txt_all_music), "", 0, 0, null), 1);

        // Add favorites and all section for movie
        ContentManager.getInstance().addMovieCategory(new Section(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, null), 0);
        ContentManager.getInstance().addMovieCategory(new Section(-1, getResources().getString(R.string.txt_all_movies), "", 0, 0, null), 1);

        //Add favorites and all section for series
        ContentManager.getInstance().addSeriesCategory(new SeriesCategory(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, null), 0);
        // Series use SeriesCategory instead of Section, with the same ids and arguments.
        ContentManager.getInstance().addSeriesCategory(new SeriesCategory(-1, getResources().getString(R.string.txt_all_series), "", 0, 0, null), 1);
    }
}
