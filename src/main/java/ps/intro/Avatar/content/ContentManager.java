/*
 * Fetches catalog content from the server through ApiClient and hands results back through the
 * callback interfaces declared at the end. Each request builds a JSON body whose "mode" key
 * selects the server operation, parses the returned array or object into model objects, and then
 * calls the callback's loaded or error method. One shared instance keeps in memory the category
 * lists for the quran, music, kids, netflix, movie and series sections, with loaded flags and
 * id-to-position caches, so repeated category and list requests can be answered without a request.
 * Channels, packages and favorites live in a local database through DatabaseHelper, which is read
 * first and refilled from the server when it is empty or a refresh is asked for.
 */
package ps.intro.Avatar.content;

import com.androidnetworking.error.ANError;

import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ps.intro.Avatar.ApiClient;
import ps.intro.Avatar.Application;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.model.Banner;
import ps.intro.Avatar.content.model.Category;
import ps.intro.Avatar.content.model.Channel;
import ps.intro.Avatar.content.model.Favorite;
import ps.intro.Avatar.content.model.Group;
import ps.intro.Avatar.content.model.Catalog;
import ps.intro.Avatar.content.model.Movie;
import ps.intro.Avatar.content.model.Section;
import ps.intro.Avatar.content.model.SeriesCategory;

public class ContentManager {

    private static ContentManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * category lists, loaded flags and index caches held in its fields are shared by every caller.
     */
    public static ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ContentManager() {

    }


    /**
     * Opens a DatabaseHelper on the application context and returns whatever insertFavorite
     * reports for the new row.
     */
    public long addFavorite(Favorite item) {
        DatabaseHelper db = new DatabaseHelper(Application.getContext());
        return db.insertFavorite(item);
    }


    /**
     * Series details are never cached, so every call sends a new request.
     */
    public void getSeriesDetails(int categoryId, int itemId, SeriesCallback callback) {
        loadSeriesDetails(categoryId, itemId, callback);
    }

    private void loadSeriesDetails(int categoryId, int itemId, final SeriesCallback callback) {
        // The request body carries the series details mode and the requested itemId as series_id.
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "series_details");
            data.put("series_id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response is expected as one JSON object holding an "info" object and a "seasons"
        // array.
        ApiClient.getInstance().postForObject(data, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The Catalog is created before parsing. If a key is missing, the JSONException
                // ends parsing and is only printed, so the callback still receives this partly
                // filled object.
                Catalog item = new Catalog();
                try {
                    // Keys are read in order. The first missing or mistyped key stops everything
                    // after it, including the sections.
                    JSONObject info = response.getJSONObject("info");
                    //parse item
                    item.id = info.getInt("id");
                    item.name = info.getString("title");
                    item.image = info.getString("icon");
                    item.description = info.getString("plot");
                    // The cast string is stored in url and the release date in subtitle. Code
                    // reading a series Catalog finds these values under those fields.
                    item.url = info.getString("cast");
                    item.subtitle = info.getString("releaseDate");
                    item.rating = info.getDouble("rating");
                    //parse groups
                    List<Group> groups = new ArrayList<>();
                    // Each season becomes a Group, and that season's episodes become its list of
                    // Banner items.
                    JSONArray seasons = response.getJSONArray("seasons");
                    for (int j = 0; j < seasons.length(); j++) {
                        JSONObject season = seasons.getJSONObject(j);
                        //parse group
                        Group group = new Group();
                        // season_num supplies both the id and, read as a string, the title. For
                        // example, season_num 2 gives id 2 and title "2".
                        group.id = season.getInt("season_num");
                        group.title = season.getString("season_num");
                        List<Banner> banners = new ArrayList<>();
                        JSONArray episodes = season.getJSONArray("episodes");
                        for (int k = 0; k < episodes.length(); k++) {
                            JSONObject episod = episodes.getJSONObject(k);
                            //parse episod
                            Banner episodeBanner = new Banner();
                            episodeBanner.id = episod.getInt("episode_num");
                            episodeBanner.title = episod.getString("episode_name");
                            // The episode's stream URL is stored in the Banner's image field.
                            episodeBanner.image = episod.getString("stream_url");
                            banners.add(episodeBanner);
                        }
                        group.items = banners;
                        groups.add(group);
                    }
                    item.sections = groups;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits outside the try, so it runs after a parse failure too, with
                // whatever was filled in before it.
                callback.onSeriesLoaded(item);
            }

            @Override
            public void onError(ANError error) {
                // The empty string is concatenated so that a null detail is logged as the text
                // "null".
                Log.i("Series Details Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }

    /**
     * Movie details are never cached. Each call sends a movies_info request for itemId.
     */
    public void getMovieDetails(int categoryId, int itemId, boolean isNetflix, final MovieCallback callback) {
        loadMovieDetails(categoryId, itemId, callback);
    }

    private void loadMovieDetails(int categoryId, int itemId, final MovieCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "movies_info");
            data.put("movie_id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The details arrive as an array whose first element holds the movie.
        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                Movie movie = new Movie();
                try {
                    // An empty array makes getJSONObject(0) throw. That exception is caught below,
                    // so the callback receives a Movie with default field values.
                    JSONObject info = response.getJSONObject(0);

                    movie.id = info.getInt("id");
                    movie.categoryId = info.getInt("catid");
                    movie.title = info.getString("title");
                    movie.plot = info.getString("plot");
                    movie.cast = info.getString("cast");
                    movie.duration = info.getString("duration");
                    movie.rating = info.getDouble("rating");
                    movie.genre = info.getString("genre");
                    movie.trailer = info.getString("trailer");
                    movie.image = info.getString("icon");
                    movie.streamUrl = info.getString("stream");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call runs outside the try, so onMovieLoaded is also the outcome for a
                // malformed response; onError is reached only from network errors.
                callback.onMovieLoaded(movie);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movie Details Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }

    /**
     * With an empty channel table, loads from the server first and then queries by category.
     * -1 returns every stored channel and any other id is a database query.
     */
    public void getChannelsByCategory(final int categoryId, final ChannelsCallback callback) {

        // The helper is final because the posted Runnable below uses it again, after a first load,
        // to run the category query.
        final DatabaseHelper db = new DatabaseHelper(Application.getContext());

        List<Channel> list = db.getAllChannels();

        // An empty table is the only case that triggers a server load here. A non-empty table is
        // answered from the database and is never refreshed by this method; getChannels with
        // refresh set does that.
        if (list.size() == 0) {
            loadChannels(new ChannelsCallback() {
                @Override
                public void onError(Exception error) {
                    Log.e("XYZ", "failed to get channels");
                    callback.onError(error);
                }

                @Override
                public void onChannelsLoaded(List<Channel> list) {
                    // new Handler() binds to the Looper of the thread running onChannelsLoaded.
                    // post defers the database query to a later message on that loop, after the
                    // current one has finished.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The list passed in is not used. The database is read again, so a
                            // first load follows the same rule as the branches below: -1 gives
                            // every stored channel, and any other id gives that category's
                            // channels.
                            callback.onChannelsLoaded(categoryId == -1 ? db.getAllChannels() : db.getChannelsByCategory(categoryId));
                        }
                    });
                }
            });
        } else if (categoryId == -1) {
            callback.onChannelsLoaded(list);
        } else {
            callback.onChannelsLoaded(db.getChannelsByCategory(categoryId));
        }

    }


    private SparseIntArray channelIndexCache = new SparseIntArray();
    /**
     * One in-memory category list per section. Each Section's items field later caches the movie
     * list fetched for that category.
     */
    private List<Section> quranCategories = new ArrayList<>();
    private List<Section> musicCategories = new ArrayList<>();
    private List<Section> kidsCategories = new ArrayList<>();
    private List<Section> netflixCategories = new ArrayList<>();
    private List<Section> movieCategories = new ArrayList<>();

    /**
     * Each flag is set only after its category download parses without an outer exception. While a
     * flag is false, every call to the matching get*Categories sends a new request.
     */
    private boolean quranLoaded;
    private boolean musicLoaded;
    private boolean kidsLoaded;
    private boolean netflixLoaded;
    private boolean movieCategoriesLoaded;

    // category id -> position in its list; -100 means the id is not in the list
    private SparseIntArray quranIndexCache = new SparseIntArray();
    private SparseIntArray musicIndexCache = new SparseIntArray();
    private SparseIntArray kidsIndexCache = new SparseIntArray();
    private SparseIntArray netflixIndexCache = new SparseIntArray();
    private SparseIntArray movieIndexCache = new SparseIntArray();
    private SparseIntArray seriesListIndexCache = new SparseIntArray();

    /**
     * Series categories. Each SeriesCategory's series field caches the series list loaded for it.
     */
    private List<SeriesCategory> seriesCategories = new ArrayList<>();

    private boolean seriesCategoriesLoaded;
    private SparseIntArray seriesIndexCache = new SparseIntArray();
    private SparseIntArray packageIndexCache = new SparseIntArray();


    /**
     * The callback call sits inside the try, so exceptions from the database and from
     * onItemsLoaded itself both end up in onError.
     */
    public void getStoredItems(int catId, ItemsCallback callback) {
        try {
            DatabaseHelper db = new DatabaseHelper(Application.getContext());

            List<Favorite> items = db.getFavorites(catId);
            callback.onItemsLoaded(items);
        } catch (Exception x) {
            callback.onError(x);
        }
    }

    /**
     * Answers directly from the database through DatabaseHelper.isFavorite, with no in-memory
     * cache.
     */
    public boolean isFavorite(int itemId, int itemType) {

        DatabaseHelper db = new DatabaseHelper(Application.getContext());

        return db.isFavorite(itemId, itemType);
    }

    /**
     * Returns whatever deleteFavorite reports for the item with this id and type.
     */
    public int removeFavorite(int itemId, int itemType) {

        DatabaseHelper db = new DatabaseHelper(Application.getContext());

        return db.deleteFavorite(itemId, itemType);
    }

    /**
     * Returns the position of categoryId in quranCategories, or -100 when it is absent. For
     * example, with ids [7, 12] and categoryId 12, the scan finds 1 and stores 12 -> 1, and the
     * next call returns 1 without scanning. An absent id is stored as -100, which reads as a miss,
     * so the list is scanned again on every call.
     */
    private int indexOfQuranCategory(int categoryId) {
        int index = quranIndexCache.get(categoryId, -100);
        if (index != -100) return index;
        for (int i = 0; i < quranCategories.size(); i++) {
            if (quranCategories.get(i).id == categoryId) {
                index = i;
                break;
            }
        }
        quranIndexCache.put(categoryId, index);
        return index;
    }


    /**
     * Same lookup and -100 rule as indexOfQuranCategory, over musicCategories and musicIndexCache.
     */
    private int indexOfMusicCategory(int categoryId) {
        int index = musicIndexCache.get(categoryId, -100);
        if (index != -100) return index;
        for (int i = 0; i < musicCategories.size(); i++) {
            if (musicCategories.get(i).id == categoryId) {
                index = i;
                break;
            }
        }
        musicIndexCache.put(categoryId, index);
        return index;
    }

    /**
     * Same lookup and -100 rule as indexOfQuranCategory, over kidsCategories and kidsIndexCache.
     */
    private int indexOfKidsCategory(int categoryId) {
        int index = kidsIndexCache.get(categoryId, -100);
        if (index != -100) return index;
        for (int i = 0; i < kidsCategories.size(); i++) {
            if (kidsCategories.get(i).id == categoryId) {
                index = i;
                break;
            }
        }
        kidsIndexCache.put(categoryId, index);
        return index;
    }

    /**
     * Same lookup and -100 rule as indexOfQuranCategory, over netflixCategories and
     * netflixIndexCache.
     */
    private int indexOfNetflixCategory(int categoryId) {
        int index = netflixIndexCache.get(categoryId, -100);
        if (index != -100) return index;
        for (int i = 0; i < netflixCategories.size(); i++) {
            if (netflixCategories.get(i).id == categoryId) {
                index = i;
                break;
            }
        }
        netflixIndexCache.put(categoryId, index);
        return index;
    }

    /**
     * Same lookup over movieCategories. getMovieCategories clears movieIndexCache whenever it
     * rebuilds that list, because positions change then.
     */
    private int indexOfMovieCategory(int categoryId) {
        int index = movieIndexCache.get(categoryId, -100);
        if (index != -100) return index;
        for (int i = 0; i < movieCategories.size(); i++) {
            if (movieCategories.get(i).id == categoryId) {
                index = i;
                break;
            }
        }
        movieIndexCache.put(categoryId, index);
        return index;
    }


    /**
     * Same lookup and -100 rule as indexOfQuranCategory, over seriesCategories and
     * seriesIndexCache.
     */
    private int indexOfSeriesCategory(int categoryId) {
        int index = seriesIndexCache.get(categoryId, -100);
        if (index != -100) return index;
        for (int i = 0; i < seriesCategories.size(); i++) {
            if (seriesCategories.get(i).id == categoryId) {
                index = i;
                break;
            }
        }
        seriesIndexCache.put(categoryId, index);
        return index;
    }


    /**
     * Serves the list cached on the category's Section only when it holds at least one movie. An
     * unknown category, a null list or an empty list all go to the server, so an empty result is
     * requested again on the next call.
     */
    public void getQuranMovies(int categoryId, final MovieListCallback callback) {
        int index = indexOfQuranCategory(categoryId);
        List<Movie> items = null;
        if (index != -100) {
            items = quranCategories.get(index).items;
        }
        if (items != null && items.size() > 0) {
            callback.onMovieListLoaded(items);
        } else {
            loadQuranMovies(categoryId, callback);
        }
    }

    private void loadQuranMovies(final int categoryId, final MovieListCallback callback) {
        Log.e("Category ", "" + categoryId);
        // -1 stands for every category. For example, -1 sends catid "all" and 12 sends "12".
        final String catid = categoryId == -1 ? "all" : "" + categoryId;

        JSONObject data = new JSONObject();
        try {
            data.put("mode", "movies_list");
            data.put("for", "quran");
            data.put("catid", catid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                Log.e("RES: ", response.toString());
                //parse movies
                List<Movie> movies = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {

                    // Each element is parsed in its own try, so a malformed element is skipped
                    // while the others still load.
                    try {
                        JSONObject jsonMovie = response.getJSONObject(i);

                        Movie movie = new Movie();
                        movie.id = jsonMovie.getInt("id");

                        // category_id is optional. When it is missing or not an int, the Movie
                        // keeps its default categoryId and is still added.
                        try {
                            movie.categoryId = jsonMovie.getInt("category_id");
                        } catch (Exception x) {
                            Log.e("MOVIE-ERROR", jsonMovie.toString());
                        }
                        movie.title = jsonMovie.getString("stream_display_name");
                        movie.image = jsonMovie.getString("stream_icon");
                        movie.streamUrl = jsonMovie.getString("stream_url");

                        movies.add(movie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The result is cached only when categoryId has a Section in quranCategories.
                // Otherwise it is delivered but not kept.
                int index = indexOfQuranCategory(categoryId);
                if (index != -100) {
                    quranCategories.get(indexOfQuranCategory(categoryId)).items = movies;
                }
                callback.onMovieListLoaded(movies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }

    /**
     * Returns the in-memory list once quranLoaded is set. Until then, each call downloads the
     * categories and appends them to quranCategories.
     */
    public void getQuranCategories(final CategoriesCallback callback) {
        if (quranLoaded) {
            callback.onCategoriesLoaded(quranCategories);
        } else {
            loadQuranCategories(callback);
        }
    }


    /**
     * Replaces the stored categories with the server's package list, then reports them sorted by
     * viewOrder.
     */
    private void loadPackages(final PackagesCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "packages");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {

            // The list is a field of this anonymous callback, and a new callback is created on
            // every loadPackages call, so each load starts from an empty list.
            public List<Category> categories = new ArrayList<>();

            @Override
            public void onSuccess(JSONArray response) {
                try {

                    DatabaseHelper db = new DatabaseHelper(Application.getContext());
                    // The table is emptied only after the response has arrived, so a network error
                    // leaves the stored categories untouched. From here on, the rows come only
                    // from this response.
                    db.deleteCategories();

                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject info = response.getJSONObject(i);
                            Category item = new Category();
                            item.id = info.getInt("id");
                            item.title = info.getString("category_name");
                            item.image = info.getString("category_icon");
                            item.parent = info.getInt("parent");
                            item.viewOrder = info.getInt("view_order");

                            categories.add(item);

                            // Each category is inserted as soon as it parses, one insert per
                            // element. Elements that fail to parse are neither stored nor
                            // returned.
                            db.insertCategory(item);

                        } catch (Exception x) {
                            Log.e("CONTENT_MANAGER", "" + x.getMessage());
                        }
                    }

                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }

                // Sorts ascending by viewOrder; for example, orders 3, 1, 2 become 1, 2, 3.
                // Collections.sort is stable, so categories with equal orders keep the server's
                // order.
                Collections.sort(categories, new Comparator<Category>() {
                    @Override
                    public int compare(Category a, Category b) {
                        if (a.viewOrder > b.viewOrder) {
                            return 1;
                        }
                        if (a.viewOrder < b.viewOrder) {
                            return -1;
                        }
                        return 0;
                    }
                });

                callback.onPackagesLoaded(categories);

            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Fetches every channel, replaces the stored channel table with the parsed ones, and gives the
     * callback the list sorted by viewOrder.
     */
    private void loadChannels(final ChannelsCallback callback) {

        final DatabaseHelper db = new DatabaseHelper(Application.getContext());

        JSONObject data = new JSONObject();
        try {
            data.put("mode", "channels");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {

                Log.e("DATA", response.toString());

                try {

                    final List<Channel> channels = new ArrayList<>();

                    // Elements that fail to parse are logged and left out of both the database and
                    // the callback list.
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject info = response.getJSONObject(i);

                            Channel channel = new Channel();
                            channel.id = info.getInt("id");
                            channel.title = info.getString("stream_display_name");
                            channel.image = info.getString("stream_icon");
                            channel.categoryId = info.getInt("category_id");
                            channel.streamUrl = info.getString("stream_url");
                            channel.viewOrder = info.getInt("view_order");

                            channels.add(channel);

                        } catch (Exception x) {
                            Log.e("CONTENT_MANAGER", "" + x.getMessage());
                            Log.e("XYZ", "channel json to object error");
                        }
                    }

                    Log.e("XYZ", "channels size: " + channels.size());

                    // Old rows are deleted only after the whole response has been parsed. A
                    // network error goes to onError below and leaves the table unchanged.
                    db.deleteChannels();

                    // run() is called directly instead of start(), so saving, sorting and the
                    // callback all happen on the thread running onSuccess, before onSuccess
                    // returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("STEP", "8");
                            // Saving happens before sorting, so rows are written in server order.
                            // Only the list handed to the callback is sorted.
                            db.saveChannels(channels);

                            // Ascending by viewOrder, using the same three-way comparison as the
                            // package sort.
                            Collections.sort(channels, new Comparator<Channel>() {
                                @Override
                                public int compare(Channel a, Channel b) {
                                    if (a.viewOrder > b.viewOrder) {
                                        return 1;
                                    }
                                    if (a.viewOrder < b.viewOrder) {
                                        return -1;
                                    }
                                    return 0;
                                }
                            });

                            callback.onChannelsLoaded(channels);
                        }
                    }).run();


                } catch (Exception e) {
                    // This catch also covers exceptions from deleteChannels, saveChannels and
                    // onChannelsLoaded, because the synchronous run() executes inside the try.
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                    Log.e("XYZ", "get channels failed");
                }

            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Unless refresh is true, the stored categories are returned sorted by viewOrder. An empty
     * table or refresh=true calls loadPackages, which replaces the table with the server's list.
     */
    public void getPackages(final PackagesCallback callback, boolean refresh) {

        if (!refresh) {

            DatabaseHelper db = new DatabaseHelper(Application.getContext());

            List<Category> list = db.getCategories();
            if (list.size() != 0) {

                // Sorted here because the database list is returned without going through
                // loadPackages' sort.
                Collections.sort(list, new Comparator<Category>() {
                    @Override
                    public int compare(Category a, Category b) {
                        if (a.viewOrder > b.viewOrder) {
                            return 1;
                        }
                        if (a.viewOrder < b.viewOrder) {
                            return -1;
                        }
                        return 0;
                    }
                });


                callback.onPackagesLoaded(list);
                return;
            }
        }

        loadPackages(callback);
    }

    /**
     * Same rule as getPackages, for channels. Stored rows are sorted by viewOrder, and an empty
     * table or refresh=true falls through to loadChannels.
     */
    public void getChannels(final ChannelsCallback callback, boolean refresh) {

        if (!refresh) {

            DatabaseHelper db = new DatabaseHelper(Application.getContext());

            List<Channel> list = db.getAllChannels();
            if (list.size() != 0) {

                Collections.sort(list, new Comparator<Channel>() {
                    @Override
                    public int compare(Channel a, Channel b) {
                        if (a.viewOrder > b.viewOrder) {
                            return 1;
                        }
                        if (a.viewOrder < b.viewOrder) {
                            return -1;
                        }
                        return 0;
                    }
                });

                callback.onChannelsLoaded(list);
                return;
            }
        }

        loadChannels(callback);
    }

    /**
     * Requests the top-level quran categories (parent 0) and appends each parsed one to
     * quranCategories.
     */
    private void loadQuranCategories(final CategoriesCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "quran");
            data.put("parent", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {

                try {
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject info = response.getJSONObject(i);

                            Section category = new Section();
                            category.id = info.getInt("id");
                            category.title = info.getString("category_name");
                            category.image = info.getString("category_icon");
                            // parent_id is stored in the Section's count field.
                            category.count = info.getInt("parent_id");
                            quranCategories.add(category);

                        } catch (Exception x) {
                            Log.e("CONTENT_MANAGER", "" + x.getMessage());
                        }
                    }
                    // Reached only if the loop finishes, because per-element failures are caught
                    // inside it.
                    quranLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                // The shared list itself is passed, so the caller holds the same object that later
                // adds or loads change.
                callback.onCategoriesLoaded(quranCategories);
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Answers from memory once seriesCategoriesLoaded is set. Otherwise it downloads and appends
     * to seriesCategories.
     */
    public void getSeriesCategories(final SeriesCategoriesCallback callback) {
        if (seriesCategoriesLoaded) {
            callback.onSeriesCategoriesLoaded(seriesCategories);
        } else {
            loadSeriesCategories(callback);
        }
    }

    /**
     * Requests the series categories; this request sends no parent key, unlike the other category
     * requests.
     */
    private void loadSeriesCategories(final SeriesCategoriesCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "series_cat");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject info = response.getJSONObject(i);

                            SeriesCategory category = new SeriesCategory();
                            category.id = info.getInt("id");
                            category.name = info.getString("category_name");
                            category.image = info.getString("category_icon");
                            // parent_id is stored in SeriesCategory.parentId, not in a count field
                            // as for Section.
                            category.parentId = info.getInt("parent_id");


                            seriesCategories.add(category);

                        } catch (Exception x) {
                            Log.e("CONTENT_MANAGER", "" + x.getMessage());
                        }
                    }
                    seriesCategoriesLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                callback.onSeriesCategoriesLoaded(seriesCategories);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Series Categories Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }

    /**
     * Inserts at position i and shifts later entries right. i must lie between 0 and the list
     * size, or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void addQuranCategory(Section category, int i) {
        quranCategories.add(i, category);
    }

    /**
     * Same positional insert rule as addQuranCategory, for seriesCategories.
     */
    public void addSeriesCategory(SeriesCategory category, int i) {
        seriesCategories.add(i, category);
    }

    /**
     * Same cache-or-load rule as getQuranMovies, over musicCategories.
     */
    public void getMusicMovies(int categoryId, final MovieListCallback callback) {
        int index = indexOfMusicCategory(categoryId);
        List<Movie> items = null;
        if (index != -100) {
            items = musicCategories.get(index).items;
        }
        if (items != null && items.size() > 0) {
            callback.onMovieListLoaded(items);
        } else {
            loadMusicMovies(categoryId, callback);
        }
    }

    private void loadMusicMovies(final int categoryId, final MovieListCallback callback) {
        // -1 sends "all"; any other id is sent as its decimal text.
        final String catid = categoryId == -1 ? "all" : "" + categoryId;
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "movies_list");
            data.put("for", "music");
            data.put("catid", catid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                //parse movies
                List<Movie> movies = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject jsonMovie = response.getJSONObject(i);

                        Movie movie = new Movie();
                        movie.id = jsonMovie.getInt("id");

                        try {
                            movie.categoryId = jsonMovie.getInt("category_id");
                        } catch (Exception x) {
                            Log.e("MOVIE-ERROR", jsonMovie.toString());
                        }
                        movie.title = jsonMovie.getString("stream_display_name");
                        movie.image = jsonMovie.getString("stream_icon");
                        movie.streamUrl = jsonMovie.getString("stream_url");

                        movies.add(movie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The result is cached only when the category has a Section in musicCategories, as
                // for the quran lists.
                int index = indexOfMusicCategory(categoryId);
                if (index != -100) {
                    musicCategories.get(indexOfMusicCategory(categoryId)).items = movies;
                }
                callback.onMovieListLoaded(movies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }

    /**
     * Answers from memory once musicLoaded is set. Otherwise it downloads and appends to
     * musicCategories.
     */
    public void getMusicCategories(final CategoriesCallback callback) {
        if (musicLoaded) {
            callback.onCategoriesLoaded(musicCategories);
        } else {
            loadMusicCategories(callback);
        }
    }

    private void loadMusicCategories(final CategoriesCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "music");
            data.put("parent", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {

                Log.e("RES", response.toString());

                try {
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject info = response.getJSONObject(i);

                            Section category = new Section();
                            category.id = info.getInt("id");
                            category.title = info.getString("category_name");
                            category.image = info.getString("category_icon");
                            // parent_id is stored in the Section's count field, as for the other
                            // sections.
                            category.count = info.getInt("parent_id");
                            musicCategories.add(category);

                        } catch (Exception x) {
                            Log.e("CONTENT_MANAGER", "" + x.getMessage());
                        }
                    }
                    musicLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                callback.onCategoriesLoaded(musicCategories);
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same positional insert rule as addQuranCategory, for musicCategories.
     */
    public void addMusicCategory(Section category, int i) {
        musicCategories.add(i, category);
    }

    /**
     * Same cache-or-load rule as getQuranMovies, over kidsCategories.
     */
    public void getKidsMovies(int categoryId, final MovieListCallback callback) {
        int index = indexOfKidsCategory(categoryId);
        List<Movie> items = null;
        if (index != -100) {
            items = kidsCategories.get(index).items;
        }
        if (items != null && items.size() > 0) {
            callback.onMovieListLoaded(items);
        } else {
            loadKidsMovies(categoryId, callback);
        }
    }

    private void loadKidsMovies(final int categoryId, final MovieListCallback callback) {
        // -1 sends "all"; any other id is sent as its decimal text.
        final String catid = categoryId == -1 ? "all" : "" + categoryId;
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "movies_list");
            data.put("for", "kids");
            data.put("catid", catid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                //parse movies
                List<Movie> movies = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject jsonMovie = response.getJSONObject(i);

                        Movie movie = new Movie();
                        movie.id = jsonMovie.getInt("id");

                        try {
                            movie.categoryId = jsonMovie.getInt("category_id");
                        } catch (Exception x) {
                            Log.e("MOVIE-ERROR", jsonMovie.toString());
                        }
                        movie.title = jsonMovie.getString("stream_display_name");
                        movie.image = jsonMovie.getString("stream_icon");
                        movie.streamUrl = jsonMovie.getString("stream_url");

                        movies.add(movie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The result is cached only when the category has a Section in kidsCategories.
                int index = indexOfKidsCategory(categoryId);
                if (index != -100) {
                    kidsCategories.get(indexOfKidsCategory(categoryId)).items = movies;
                }
                callback.onMovieListLoaded(movies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }

    /**
     * Answers from memory once kidsLoaded is set. Otherwise it downloads and appends to
     * kidsCategories.
     */
    public void getKidsCategories(final CategoriesCallback callback) {
        if (kidsLoaded) {
            callback.onCategoriesLoaded(kidsCategories);
        } else {
            loadKidsCategories(callback);
        }
    }

    private void loadKidsCategories(final CategoriesCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "kids");
            data.put("parent", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {

                Log.e("RES", response.toString());

                try {
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject info = response.getJSONObject(i);

                            Section category = new Section();
                            category.id = info.getInt("id");
                            category.title = info.getString("category_name");
                            category.image = info.getString("category_icon");
                            // parent_id is stored in the Section's count field.
                            category.count = info.getInt("parent_id");
                            kidsCategories.add(category);

                        } catch (Exception x) {
                            Log.e("CONTENT_MANAGER", "" + x.getMessage());
                        }
                    }
                    kidsLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                callback.onCategoriesLoaded(kidsCategories);
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Used by getMovieCategories to put its two fixed entries at positions 0 and 1, using the same
     * insert rule as addQuranCategory.
     */
    public void addMovieCategory(Section category, int i) {
        movieCategories.add(i, category);
    }

    /**
     * Same cache-or-load rule as getQuranMovies, over netflixCategories.
     */
    public void getNetflixMovies(int categoryId, final MovieListCallback callback) {
        int index = indexOfNetflixCategory(categoryId);
        List<Movie> items = null;
        if (index != -100) {
            items = netflixCategories.get(index).items;
        }
        if (items != null && items.size() > 0) {
            callback.onMovieListLoaded(items);
        } else {
            loadNetflixMovies(categoryId, callback);
        }
    }

    private void loadNetflixMovies(final int categoryId, final MovieListCallback callback) {
        // -1 sends "all"; any other id is sent as its decimal text.
        final String catid = categoryId == -1 ? "all" : "" + categoryId;
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "movies_list");
            data.put("for", "netflix");
            data.put("catid", catid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                //parse movies
                List<Movie> movies = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject jsonMovie = response.getJSONObject(i);

                        Movie movie = new Movie();
                        movie.id = jsonMovie.getInt("id");
                        try {
                            movie.categoryId = jsonMovie.getInt("category_id");
                        } catch (Exception x) {
                            Log.e("MOVIE-ERROR", jsonMovie.toString());
                        }
                        movie.title = jsonMovie.getString("stream_display_name");
                        movie.image = jsonMovie.getString("stream_icon");
                        movie.streamUrl = jsonMovie.getString("stream_url");

                        movies.add(movie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The result is cached only when the category has a Section in netflixCategories.
                int index = indexOfNetflixCategory(categoryId);
                if (index != -100) {
                    netflixCategories.get(indexOfNetflixCategory(categoryId)).items = movies;
                }
                callback.onMovieListLoaded(movies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }

    /**
     * Answers from memory once netflixLoaded is set. Otherwise it downloads and appends to
     * netflixCategories.
     */
    public void getNetflixCategories(final CategoriesCallback callback) {
        if (netflixLoaded) {
            callback.onCategoriesLoaded(netflixCategories);
        } else {
            loadNetflixCategories(callback);
        }
    }

    private void loadNetflixCategories(final CategoriesCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "netflix");
            data.put("parent", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {

                Log.e("RES", response.toString());

                try {
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject info = response.getJSONObject(i);

                            Section category = new Section();
                            category.id = info.getInt("id");
                            category.title = info.getString("category_name");
                            category.image = info.getString("category_icon");
                            // parent_id is stored in the Section's count field.
                            category.count = info.getInt("parent_id");
                            netflixCategories.add(category);

                        } catch (Exception x) {
                            Log.e("CONTENT_MANAGER", "" + x.getMessage());
                        }
                    }
                    netflixLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                callback.onCategoriesLoaded(netflixCategories);
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The fixed entries -5 and -1 are Sections in movieCategories, so their lists are cached like
     * server categories. -2 has no Section, so its list is requested on every call.
     */
    public void getMovieListByCategory(final int categoryId, final MovieListCallback callback) {
        int index = indexOfMovieCategory(categoryId);
        List<Movie> items = null;
        if (index != -100) {
            items = movieCategories.get(index).items;
        }

        if (items != null && items.size() > 0) {
            callback.onMovieListLoaded(items);
        } else {
            loadMovieList(categoryId, callback);
        }
    }

    private void loadMovieList(final int categoryId, final MovieListCallback callback) {
        String mode = "movies_list";
        String catid = "";
        // -1 asks for every category. -2 switches the mode to movies_latest and leaves catid at
        // its initial value. Any other id is sent as text; for example, 7 sends movies_list with
        // catid "7".
        if (categoryId == -1) {
            catid = "all";
        } else if (categoryId == -2) {
            mode = "movies_latest";
        } else {
            catid = "" + categoryId;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("mode", mode);
            data.put("catid", catid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                //parse movies
                List<Movie> movies = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject jsonMovie = response.getJSONObject(i);

                        Movie movie = new Movie();
                        movie.id = jsonMovie.getInt("id");

                        // this movie id is left out of the listing
                        if(movie.id == 4673) continue;

                        try {
                            movie.categoryId = jsonMovie.getInt("category_id");
                        } catch (Exception x) {
                            Log.e("MOVIE-ERROR", jsonMovie.toString());
                        }
                        movie.title = jsonMovie.getString("stream_display_name");
                        movie.image = jsonMovie.getString("stream_icon");
                        movie.streamUrl = jsonMovie.getString("stream_url");

                        movies.add(movie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The result is cached on the category's Section only when one exists. This cache
                // is lost whenever getMovieCategories rebuilds the list.
                int index = indexOfMovieCategory(categoryId);
                if (index != -100) {
                    movieCategories.get(indexOfMovieCategory(categoryId)).items = movies;
                }
                callback.onMovieListLoaded(movies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }

    /**
     * Rebuilds movieCategories on every call. The list and its position cache are cleared, the
     * favorites entry (-5) goes at 0, the all-movies entry (-1) at 1, and the server categories
     * are appended after them. Clearing the cache is needed because the rebuild reassigns
     * positions.
     */
    public void getMovieCategories(final CategoriesCallback callback) {

        movieCategories.clear();
        movieIndexCache.clear();
        // getInstance returns this same object, so both entries go into this instance's list.
        ContentManager.getInstance().addMovieCategory(new Section(-5, Application.getContext().getResources().getString(R.string.txt_favorites), "", 0, 0, null), 0);
        ContentManager.getInstance().addMovieCategory(new Section(-1, Application.getContext().getResources().getString(R.string.txt_all_movies), "", 0, 0, null), 1);

        // categories are always reloaded from the server
        movieCategoriesLoaded = false;
        if (movieCategoriesLoaded) {
            callback.onCategoriesLoaded(movieCategories);
        } else {
            loadMovieCategories(callback);
        }
    }

    /**
     * Requests the top-level movie categories (parent 0) and appends them after whatever
     * movieCategories already holds.
     */
    private void loadMovieCategories(final CategoriesCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("mode", "movies_cat");
            data.put("parent", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject info = response.getJSONObject(i);

                            Section category = new Section();
                            category.id = info.getInt("id");
                            category.title = info.getString("category_name");
                            category.image = info.getString("category_icon");
                            category.count = info.getInt("parent_id");
                            // getMovieCategories inserts its two fixed entries before the request,
                            // so server categories start at position 2.
                            movieCategories.add(category);

                        } catch (Exception x) {
                            Log.e("CONTENT_MANAGER", "" + x.getMessage());
                        }
                    }
                    movieCategoriesLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", "" + e.getMessage());
                    callback.onError(e);
                }
                callback.onCategoriesLoaded(movieCategories);
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same cache-or-load rule as the movie lists, using the series field of the matching
     * SeriesCategory. A null or empty list leads to a request.
     */
    public void getSeriesList(int categoryId, final SeriesListCallback callback) {
        List<Catalog> items = null;
        if (indexOfSeriesCategory(categoryId) != -100) {
            items = seriesCategories.get(indexOfSeriesCategory(categoryId)).series;
        }
        if (items != null && items.size() > 0) {
            callback.onSeriesListLoaded(items);
        } else {
            loadSeriesList(categoryId, callback);
        }
    }

    /**
     * Maps categoryId the same way as loadMovieList. -1 sends catid "all", -2 switches the mode to
     * series_latest, and other ids are sent as their text.
     */
    private void loadSeriesList(final int categoryId, final SeriesListCallback callback) {
        String mode = "series_list";
        String catid = "";
        if (categoryId == -1) {
            catid = "all";
        } else if (categoryId == -2) {
            mode = "series_latest";
        } else {
            catid = "" + categoryId;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("mode", mode);
            data.put("catid", catid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postForArray(data, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                //parse series
                List<Catalog> series = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject jsonSeries = response.getJSONObject(i);

                        Catalog s = new Catalog();
                        s.id = jsonSeries.getInt("id");
                        s.name = jsonSeries.getString("title");
                        s.image = jsonSeries.getString("icon");
                        // order records the categoryId the list was requested with; for example,
                        // -2 for the latest series.
                        s.order = categoryId;

                        series.add(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The list is cached only when categoryId has an entry in seriesCategories.
                if (indexOfSeriesCategory(categoryId) != -100) {
                    seriesCategories.get(indexOfSeriesCategory(categoryId)).series = series;
                }


                callback.onSeriesListLoaded(series);

            }

            @Override
            public void onError(ANError error) {
                Log.i("Series Categories Err: ", error.getErrorDetail() + "");
                callback.onError(error);
            }
        });
    }


    /**
     * Every callback below pairs onError with one loaded method. Network failures arrive at
     * onError as the ANError from ApiClient.
     */
    public interface MovieCallback {
        void onError(Exception error);

        void onMovieLoaded(Movie movie);
    }

    /**
     * Receives movie lists either from a Section's cache or from a fresh parse.
     */
    public interface MovieListCallback {
        void onError(Exception error);

        void onMovieListLoaded(List<Movie> movies);
    }

    public interface SeriesCategoriesCallback {
        void onError(Exception error);

        void onSeriesCategoriesLoaded(List<SeriesCategory> categories);
    }

    /**
     * Receives the shared in-memory section list, not a copy made by this class.
     */
    public interface CategoriesCallback {
        void onError(Exception error);

        void onCategoriesLoaded(List<Section> categories);
    }

    public interface SeriesListCallback {
        void onError(Exception error);

        void onSeriesListLoaded(List<Catalog> series);
    }

    public interface SeriesCallback {
        void onError(Exception error);

        void onSeriesLoaded(Catalog series);
    }

    /**
     * When getChannelsByCategory first has to load, onChannelsLoaded runs from a Handler post
     * rather than directly inside the caller's call.
     */
    public interface ChannelsCallback {
        void onError(Exception error);

        void onChannelsLoaded(List<Channel> channels);
    }

    /**
     * Receives categories sorted by viewOrder, whether they come from the database or the server.
     */
    public interface PackagesCallback {
        void onError(Exception error);

        void onPackagesLoaded(List<Category> categories);
    }

    /**
     * Receives favorites read from the database by getStoredItems.
     */
    public interface ItemsCallback {
        void onError(Exception error);

        void onItemsLoaded(List<Favorite> items);
    }


}
