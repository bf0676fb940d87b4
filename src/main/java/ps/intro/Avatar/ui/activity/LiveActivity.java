/*
 * Shows one of seven browsing modes chosen by the ACTIVITY_MODE intent extra: mode 1 lists live
 * channel packages and their channels, and modes 2 to 7 each show a video-on-demand category list
 * next to a grid of items. Each load asks ContentManager for data, fills a list owned by the
 * activity inside the callback, then notifies the inner adapter whose view holders read that same
 * list by position. A search view fills a per-mode full list once and filters it into the visible
 * list. Favorites live in DatabaseHelper under a per-mode item type and appear under category -5.
 * Clicks start the player, a details screen or a video activity, passing the ids kept in the
 * selected-category fields.
 */
package ps.intro.Avatar.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.DatabaseHelper;
import ps.intro.Avatar.content.model.Catalog;
import ps.intro.Avatar.content.model.Category;
import ps.intro.Avatar.content.model.Channel;
import ps.intro.Avatar.content.model.Favorite;
import ps.intro.Avatar.content.model.Movie;
import ps.intro.Avatar.content.model.Section;
import ps.intro.Avatar.content.model.SeriesCategory;

/**
 * The screen has two halves that the loaders switch between: liveHolder, used in mode 1, and
 * vodHolder, used by every other mode. Inside liveHolder, categoriesListHolder and
 * channelsListHolder are swapped by loadChannels and onBackPressed. Every adapter and view holder
 * is an inner class, so each reads the activity's list fields directly instead of holding its own
 * data.
 */
public class LiveActivity extends AppCompatActivity {

    private SearchView searchView;
    private TextView modeText, channelsCountText, channelTitleText;
    /**
     * Loading overlays. A loader shows one before it sends a request, and the request's callback
     * hides it. categoriesLoader and itemsLoader belong to the live half, and vodLoader and
     * vodItemsLoader belong to the VOD half.
     */
    private FrameLayout categoriesLoader, itemsLoader, vodLoader, vodItemsLoader, liveHolder, categoriesListHolder, channelsListHolder;
    private LinearLayout vodHolder;
    private RecyclerView categoriesRecycler, vodCategoriesRecycler, channelsRecycler, vodItemsRecycler;
    private List<Category> categories;
    /**
     * channels is the list channelsAdapter shows. allChannels is filled only on the first search
     * and serves as the source that filterCurrentList copies from, so it can be empty while
     * channels is populated.
     */
    private List<Channel> channels, allChannels;
    private List<Section> vodCategories;
    /**
     * movies is shared by modes 2, 4, 5, 6 and 7 through the one moviesAdapter. allMovies is the
     * matching search cache and is emptied by clearLists whenever a mode loads its categories.
     */
    private List<Movie> movies, allMovies;
    private List<SeriesCategory> seriesCategories;
    /**
     * series and allSeries play the same visible-list and search-cache roles for mode 3. Their
     * element type is Catalog, which is matched on its name field rather than a title.
     */
    private List<Catalog> series, allSeries;
    private CategoryAdapter categoriesAdapter;
    private ChannelAdapter channelsAdapter;
    private VodCategoryAdapter vodCategoriesAdapter;
    private MovieAdapter moviesAdapter;
    private SeriesCategoryAdapter seriesCategoriesAdapter;
    private SeriesAdapter seriesAdapter;
    private GridLayoutManager channelsLayoutManager;
    /**
     * mode defaults to 1 and is replaced in onCreate by the intent extra. The three selected ids
     * start at 0. Each becomes the category id after a successful category load and becomes -1
     * after any search filter. Intents pass them on to the next screen.
     */
    private int mode = 1, selectedChannelCategoryId = 0, selectedMovieCategoryId = 0, selectedSeriesCategoryId = 0;
    /**
     * True only while mode 1 shows the channel grid. onBackPressed checks it to go back to the
     * category grid instead of closing the activity.
     */
    private boolean showingChannels = false;
    private ImageButton refreshButton;

    /**
     * CHANNEL_POS is the index in the currently visible channels list, so it depends on the
     * current filter. After a search, CATEGORY_ID is -1 and the position indexes the search
     * results, not the channel's own category.
     */
    private void openPlayer(int selectedPosition, int channelId) {
        Intent playerActivity = new Intent(this, PlayerActivity.class);
        playerActivity.putExtra("CATEGORY_ID", selectedChannelCategoryId);
        playerActivity.putExtra("CHANNEL_ID", channelId);
        playerActivity.putExtra("CHANNEL_POS", selectedPosition);
        startActivity(playerActivity);
    }

    /**
     * Every error alert from this screen goes through here, with the localized error title and the
     * given message as the body.
     */
    private void showError(String message) {
        ApplicationUtil.showAlert(this, getResources().getString(R.string.txt_error), message);
    }

    /**
     * Swaps the category grid for the channel grid and shows the overlay before any data arrives,
     * so the user sees the loader over the channel list. Category -5 is rebuilt from stored
     * favorites of type 1, and any other id is fetched from ContentManager.
     */
    private void loadChannels(int categoryId) {
        categoriesListHolder.setVisibility(View.GONE);
        channelsListHolder.setVisibility(View.VISIBLE);
        showingChannels = true;
        itemsLoader.setVisibility(View.VISIBLE);
        // -5 is the favorites pseudo-category
        if (categoryId == -5) {
            // The clear happens before the request so the favorites the callback appends do not
            // mix with channels of the previously opened category.
            channels.clear();
            ContentManager.getInstance().getStoredItems(1, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite favorite : items) {
                        // Each stored favorite becomes a Channel built from its id, title, image
                        // and stream url, so the same ChannelViewHolder can bind and play it like
                        // a fetched channel.
                        channels.add(new Channel(favorite.itemId, favorite.title, favorite.image, -1, favorite.streamUrl, 0, true));
                    }
                    channelsAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    // A failed favorites read hides only the overlay. No alert is shown, and
                    // channels stays cleared.
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getChannelsByCategory(categoryId, new ContentManager.ChannelsCallback() {
                @Override
                public void onChannelsLoaded(List<Channel> items) {
                    // The list handed to the callback becomes the activity's channels list instead
                    // of being copied in. ChannelAdapter reads the field on each call, so it sees
                    // the new list. Later clear and addAll calls in this class act on that same
                    // object.
                    channels = items;
                    if (items.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    // A space separates the count from the label here. For example, 12 channels
                    // give "12 " followed by the txt_channels text.
                    channelsCountText.setText(items.size() + " " + getResources().getString(R.string.txt_channels));
                    channelsAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    itemsLoader.setVisibility(View.GONE);
                    // On failure the old category's channels are removed from the grid, so stale
                    // items are not shown under the newly chosen category.
                    channels.clear();
                    channelsAdapter.notifyDataSetChanged();
                    // The empty-string concatenation turns a null message into the text "null"
                    // instead of passing null to the alert.
                    showError("" + error.getMessage());
                }
            });
        }
    }

    /**
     * Rebuilds the visible list for the current mode from its full list. The match is a
     * case-insensitive substring test on the trimmed title against the trimmed query. For example,
     * the query " News " becomes "news" and matches "World News HD", because that title lowercases
     * to "world news hd". A blank or whitespace-only query restores the whole full list. The full
     * list must already be filled, which the search listener ensures before it calls here.
     */
    private void filterCurrentList(String query) {
        switch (mode) {
            case 1:
                // After filtering, the visible channels no longer belong to one category, so the
                // id is set to -1. That is the same id the all-channels entry uses and the one the
                // search fetch requests.
                selectedChannelCategoryId = -1;
                if (query.trim().length() == 0) {
                    channels.clear();
                    channels.addAll(allChannels);
                } else {
                    channels.clear();
                    for (Channel channel : allChannels) {
                        // The query is trimmed and lowercased again for each channel. The result
                        // is the same each time, so the loop cost grows only with the number of
                        // channels.
                        if (channel.title.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            channels.add(channel);
                        }
                    }
                }
                channelsAdapter.notifyDataSetChanged();
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                // Modes 2, 4, 5, 6 and 7 share the movies list and moviesAdapter, so they share one
                // filter branch.
                selectedMovieCategoryId = -1;
                if (query.trim().length() == 0) {
                    movies.clear();
                    movies.addAll(allMovies);
                } else {
                    movies.clear();
                    for (Movie movie : allMovies) {
                        if (movie.title.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            movies.add(movie);
                        }
                    }
                }
                moviesAdapter.notifyDataSetChanged();
                break;
            // Series are matched on the Catalog name field, and the shared series id is reset to
            // -1 for the same reason as channels.
            case 3:
                selectedSeriesCategoryId = -1;
                if (query.trim().length() == 0) {
                    series.clear();
                    series.addAll(allSeries);
                } else {
                    series.clear();
                    for (Catalog catalog : allSeries) {
                        if (catalog.name.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            series.add(catalog);
                        }
                    }
                }
                seriesAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Loads mode 5 items. Category -5 reads favorites of type 5, the type toggleFavorite stores in
     * mode 5. Any other id is fetched, and selectedMovieCategoryId changes only on success, so a
     * failed load keeps the previous id. Unlike the music, kids and movie loaders, this one shows
     * no toast for an empty category.
     */
    private void loadQuranItems(int categoryId) {
        vodItemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            movies.clear();
            ContentManager.getInstance().getStoredItems(5, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite favorite : items) {
                        // Only id, title, image and stream url come from the favorite. The
                        // remaining Movie fields are filled with empty strings and zeros, so the
                        // tile and the direct-play click have what they use.
                        movies.add(new Movie(favorite.itemId, favorite.title, 0, favorite.image, favorite.streamUrl, "", "", "", 0.0, ""));
                    }
                    moviesAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getQuranMovies(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onMovieListLoaded(List<Movie> items) {
                    movies.clear();
                    // Clear plus addAll keeps the same list object that moviesAdapter, the search
                    // filter and the other loaders all use. Reassigning the field would also work
                    // for the adapter, but it would detach the list from the earlier clear.
                    movies.addAll(items);
                    moviesAdapter.notifyDataSetChanged();
                    selectedMovieCategoryId = categoryId;
                    vodItemsLoader.setVisibility(View.GONE);
                    // No separator is inserted here. For example, 8 items give "8" followed
                    // directly by the txt_movies text.
                    channelsCountText.setText(items.size() + getResources().getString(R.string.txt_movies));
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                    // The alert text is fixed, whatever the error, so the exception message is not
                    // shown in this mode.
                    showError("No content in this category");
                }
            });
        }
    }

    /**
     * Loads mode 4 items. Category -5 reads favorites of type 4, the type toggleFavorite uses in
     * mode 4. A successful fetch with zero items also shows the "This category is empty." toast
     * before the grid refreshes.
     */
    private void loadMusicItems(int categoryId) {
        vodItemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            movies.clear();
            ContentManager.getInstance().getStoredItems(4, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite favorite : items) {
                        movies.add(new Movie(favorite.itemId, favorite.title, 0, favorite.image, favorite.streamUrl, "", "", "", 0.0, ""));
                    }
                    moviesAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getMusicMovies(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onMovieListLoaded(List<Movie> items) {
                    movies.clear();
                    movies.addAll(items);
                    if (items.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    moviesAdapter.notifyDataSetChanged();
                    selectedMovieCategoryId = categoryId;
                    vodItemsLoader.setVisibility(View.GONE);
                    channelsCountText.setText(items.size() + getResources().getString(R.string.txt_movies));
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                    showError("No content in this category");
                }
            });
        }
    }

    /**
     * Loads mode 7 items. Category -5 reads favorites of type 6, which is what toggleFavorite maps
     * mode 7 to. Otherwise it follows the same fetch, toast, count and id-update steps as the
     * music loader.
     */
    private void loadKidsItems(int categoryId) {
        vodItemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            movies.clear();
            ContentManager.getInstance().getStoredItems(6, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite favorite : items) {
                        movies.add(new Movie(favorite.itemId, favorite.title, 0, favorite.image, favorite.streamUrl, "", "", "", 0.0, ""));
                    }
                    moviesAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getKidsMovies(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onMovieListLoaded(List<Movie> items) {
                    movies.clear();
                    movies.addAll(items);
                    if (items.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    moviesAdapter.notifyDataSetChanged();
                    selectedMovieCategoryId = categoryId;
                    vodItemsLoader.setVisibility(View.GONE);
                    channelsCountText.setText(items.size() + getResources().getString(R.string.txt_movies));
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                    showError("No content in this category");
                }
            });
        }
    }

    /**
     * Category -5 shows favorites stored as type 2, the type toggleFavorite uses in mode 6.
     */
    private void loadNetflixItems(int categoryId) {
        // Apart from the favorites type and the fetch call, the steps match the mode 5 loader,
        // including no empty-category toast and updating the selected id only on success.
        vodItemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            movies.clear();
            ContentManager.getInstance().getStoredItems(2, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite favorite : items) {
                        movies.add(new Movie(favorite.itemId, favorite.title, 0, favorite.image, favorite.streamUrl, "", "", "", 0.0, ""));
                    }
                    moviesAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getNetflixMovies(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onMovieListLoaded(List<Movie> items) {
                    movies.clear();
                    movies.addAll(items);
                    moviesAdapter.notifyDataSetChanged();
                    selectedMovieCategoryId = categoryId;
                    vodItemsLoader.setVisibility(View.GONE);
                    channelsCountText.setText(items.size() + getResources().getString(R.string.txt_movies));
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                    showError("No content in this category");
                }
            });
        }
    }

    /**
     * Loads mode 2 items. Modes 2 and 6 both read and write favorites of type 2, so the favorites
     * list in either mode shows entries marked in the other.
     */
    private void loadMovieItems(int categoryId) {
        vodItemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            movies.clear();
            ContentManager.getInstance().getStoredItems(2, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite favorite : items) {
                        movies.add(new Movie(favorite.itemId, favorite.title, 0, favorite.image, favorite.streamUrl, "", "", "", 0.0, ""));
                    }
                    moviesAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getMovieListByCategory(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onMovieListLoaded(List<Movie> items) {
                    movies.clear();
                    movies.addAll(items);
                    if (items.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    moviesAdapter.notifyDataSetChanged();
                    selectedMovieCategoryId = categoryId;
                    vodItemsLoader.setVisibility(View.GONE);
                    channelsCountText.setText(items.size() + getResources().getString(R.string.txt_movies));
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                    // Mode 2 uses its own wording for the failure alert. The other movie-type
                    // loaders say "No content in this category".
                    showError("No movies in this category");
                }
            });
        }
    }

    /**
     * Loads mode 3 items into series rather than movies. Category -5 reads favorites of type 3,
     * and a successful fetch sets selectedSeriesCategoryId, which openSeriesDetails passes on. The
     * count label uses txt_series.
     */
    private void loadSeriesItems(int categoryId) {
        vodItemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            series.clear();
            ContentManager.getInstance().getStoredItems(3, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite favorite : items) {
                        // A favorite becomes a Catalog with only id, title and image set. The
                        // remaining fields are empty, zero or null, which SeriesViewHolder never
                        // reads because it binds only name and image.
                        series.add(new Catalog(favorite.itemId, favorite.title, 0, favorite.image, "", "", 0.0, "", null));
                    }
                    seriesAdapter.notifyDataSetChanged();
                    vodItemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            ContentManager.getInstance().getSeriesList(categoryId, new ContentManager.SeriesListCallback() {
                @Override
                public void onSeriesListLoaded(List<Catalog> items) {
                    series.clear();
                    series.addAll(items);
                    if (items.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    seriesAdapter.notifyDataSetChanged();
                    selectedSeriesCategoryId = categoryId;
                    vodItemsLoader.setVisibility(View.GONE);
                    channelsCountText.setText(items.size() + getResources().getString(R.string.txt_series));
                }

                @Override
                public void onError(Exception error) {
                    vodItemsLoader.setVisibility(View.GONE);
                    showError("No series in this category");
                }
            });
        }
    }

    /**
     * Opens the details screen for a movie in modes 2 and 6. The category extra is -1 after a
     * search, and otherwise it is the last successfully loaded category. The favorites branch of
     * the loaders does not change it. The boolean extra is true only in mode 6.
     */
    private void openMovieDetails(int movieId) {
        Intent movieDetailsActivity = new Intent(this, MovieDetailsActivity.class);
        movieDetailsActivity.putExtra("MOVIE_ID", movieId);
        movieDetailsActivity.putExtra("MOVIE_CATEGORY_ID", selectedMovieCategoryId);
        movieDetailsActivity.putExtra("IS_NETFLIX", mode == 6);
        startActivity(movieDetailsActivity);
    }

    /**
     * Opens series details with the id of the last successful series category load, or -1 after a
     * search.
     */
    private void openSeriesDetails(int seriesId) {
        Intent seriesDetailsActivity = new Intent(this, SeriesDetailsActivity.class);
        seriesDetailsActivity.putExtra("SERIES_ID", seriesId);
        seriesDetailsActivity.putExtra("SERIES_CATEGORY_ID", selectedSeriesCategoryId);
        startActivity(seriesDetailsActivity);
    }

    /**
     * Checks whether a package id appears in the locked set stored in preferences. Entries are
     * strings, so the id is compared in string form. For example, 42 matches "42" but not " 42".
     * If the preference is absent, the empty default set makes every package unlocked.
     */
    private boolean isLocked(int packageId) {
        SharedPreferences sharedPreferences = ApplicationUtil.getPreferences(this);
        Set<String> lockedPackages = sharedPreferences.getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());
        for (String packageId2 : lockedPackages) {
            if (packageId2.equals("" + packageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the screen to live mode: shows the category grid, hides the VOD half, empties every
     * list and reattaches the live adapters. Reattaching the adapters is what lets
     * onOptionsItemSelected return here from a VOD mode. The false flag is passed where
     * refreshPackages passes true after it has deleted the stored tables.
     */
    private void loadCategories() {
        channelsListHolder.setVisibility(View.GONE);
        categoriesListHolder.setVisibility(View.VISIBLE);
        vodHolder.setVisibility(View.INVISIBLE);
        liveHolder.setVisibility(View.VISIBLE);
        // Emptying the lists first lets the callback append packages to an empty categories list.
        // Without it, a repeated call would show every package twice. It also drops the previous
        // mode's search cache.
        clearLists();
        channelsCountText.setText("");
        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);
        categoriesRecycler.setAdapter(categoriesAdapter);
        channelsRecycler.setAdapter(channelsAdapter);
        ContentManager.getInstance().getPackages(new ContentManager.PackagesCallback() {
            @Override
            public void onPackagesLoaded(List<Category> items) {
                Log.i("CATEGORIES SIZE", "" + items.size());
                for (Category category : items) {
                    // Locked packages are skipped here, so they never appear in the grid. The raw
                    // items list keeps them.
                    if (!isLocked(category.id)) {
                        categories.add(category);
                    }
                }
                // Both pseudo-entries go in at index 0, so the one inserted last ends up first.
                // For example, server packages [A, B, C] with B locked give [Favorites, All
                // channels, A, C].
                categories.add(0, new Category(-1, getResources().getString(R.string.txt_all_channels), "", 0, 0, 0, null));
                categories.add(0, new Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                categoriesAdapter.notifyDataSetChanged();
                categoriesLoader.setVisibility(View.GONE);
                // This reads the second entry of the raw server list, not of the filtered and
                // prefixed categories list, when at least two packages arrive. Locked packages
                // are still counted here.
                if (items.size() > 1) {
                    selectedChannelCategoryId = items.get(1).id;
                }
            }

            @Override
            public void onError(Exception error) {
                // A failed package request leaves the grid empty apart from nothing at all, and
                // shows the exception message in an alert.
                categoriesLoader.setVisibility(View.GONE);
                showError("" + error.getMessage());
            }
        }, false);
    }

    /**
     * Switches to the VOD half for mode 5. The VOD recyclers get the section and movie adapters
     * because mode 3 attaches different adapters to the same two recyclers.
     */
    private void loadQuranCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);
        clearLists();
        channelsCountText.setText("");
        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);
        vodCategoriesRecycler.setAdapter(vodCategoriesAdapter);
        vodItemsRecycler.setAdapter(moviesAdapter);
        ContentManager.getInstance().getQuranCategories(new ContentManager.CategoriesCallback() {
            @Override
            public void onCategoriesLoaded(List<Section> items) {
                vodCategories.clear();
                vodCategories.addAll(items);
                vodCategoriesAdapter.notifyDataSetChanged();
                vodLoader.setVisibility(View.GONE);
                // Items load automatically only when at least three sections arrive, using the
                // third one. For example, with two sections nothing loads until the user taps one.
                if (items.size() > 2) {
                    loadQuranItems(items.get(2).id);
                }
            }

            @Override
            public void onError(Exception error) {
                vodLoader.setVisibility(View.GONE);
                showError("" + error.getMessage());
            }
        });
    }

    /**
     * Same setup as the other VOD category loaders, with music sections and music items.
     */
    private void loadMusicCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);
        clearLists();
        channelsCountText.setText("");
        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);
        vodCategoriesRecycler.setAdapter(vodCategoriesAdapter);
        vodItemsRecycler.setAdapter(moviesAdapter);
        ContentManager.getInstance().getMusicCategories(new ContentManager.CategoriesCallback() {
            @Override
            public void onCategoriesLoaded(List<Section> items) {
                Log.e("SIZE", items.size() + " Size");

                vodCategories.clear();
                vodCategories.addAll(items);
                vodCategoriesAdapter.notifyDataSetChanged();
                vodLoader.setVisibility(View.GONE);
                // Music starts on the second section, so at least two sections are needed before
                // anything loads on its own.
                if (items.size() > 1) {
                    loadMusicItems(items.get(1).id);
                }
            }

            @Override
            public void onError(Exception error) {
                vodLoader.setVisibility(View.GONE);
                showError("" + error.getMessage());
            }
        });
    }

    /**
     * Kids mode follows the same category setup.
     */
    private void loadKidsCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);
        clearLists();
        channelsCountText.setText("");
        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);
        vodCategoriesRecycler.setAdapter(vodCategoriesAdapter);
        vodItemsRecycler.setAdapter(moviesAdapter);
        ContentManager.getInstance().getKidsCategories(new ContentManager.CategoriesCallback() {
            @Override
            public void onCategoriesLoaded(List<Section> items) {
                Log.e("SIZE", items.size() + " Size");

                vodCategories.clear();
                vodCategories.addAll(items);
                vodCategoriesAdapter.notifyDataSetChanged();
                vodLoader.setVisibility(View.GONE);
                // Kids mode starts on the first section, so any non-empty result loads items
                // immediately.
                if (items.size() > 0) {
                    loadKidsItems(items.get(0).id);
                }
            }

            @Override
            public void onError(Exception error) {
                vodLoader.setVisibility(View.GONE);
                showError("" + error.getMessage());
            }
        });
    }

    /**
     * Mode 6 follows the same category setup and, like kids mode, starts on the first section.
     */
    private void loadNetflixCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);
        clearLists();
        channelsCountText.setText("");
        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);
        vodCategoriesRecycler.setAdapter(vodCategoriesAdapter);
        vodItemsRecycler.setAdapter(moviesAdapter);
        ContentManager.getInstance().getNetflixCategories(new ContentManager.CategoriesCallback() {
            @Override
            public void onCategoriesLoaded(List<Section> items) {
                Log.e("SIZE", items.size() + " Size");

                vodCategories.clear();
                vodCategories.addAll(items);
                vodCategoriesAdapter.notifyDataSetChanged();
                vodLoader.setVisibility(View.GONE);
                if (items.size() > 0) {
                    loadNetflixItems(items.get(0).id);
                }
            }

            @Override
            public void onError(Exception error) {
                vodLoader.setVisibility(View.GONE);
                showError("" + error.getMessage());
            }
        });
    }

    /**
     * Mode 2 follows the same category setup.
     */
    private void loadMovieCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);
        clearLists();
        channelsCountText.setText("");
        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);
        vodCategoriesRecycler.setAdapter(vodCategoriesAdapter);
        vodItemsRecycler.setAdapter(moviesAdapter);
        ContentManager.getInstance().getMovieCategories(new ContentManager.CategoriesCallback() {
            @Override
            public void onCategoriesLoaded(List<Section> items) {
                vodCategories.clear();
                vodCategories.addAll(items);
                vodCategoriesAdapter.notifyDataSetChanged();
                vodLoader.setVisibility(View.GONE);
                // Like mode 5, movies start on the third category and need more than two before
                // anything loads on its own.
                if (items.size() > 2) {
                    loadMovieItems(items.get(2).id);
                }
            }

            @Override
            public void onError(Exception error) {
                vodLoader.setVisibility(View.GONE);
                showError("" + error.getMessage());
            }
        });
    }

    /**
     * Mode 3 attaches the series adapters to the same two VOD recyclers, so taps go to
     * SeriesCategoryViewHolder and SeriesViewHolder instead of the movie holders.
     */
    private void loadSeriesCategories() {
        liveHolder.setVisibility(View.INVISIBLE);
        vodHolder.setVisibility(View.VISIBLE);
        clearLists();
        channelsCountText.setText("");
        channelsCountText.setText("");
        itemsLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);
        categoriesLoader.setVisibility(View.VISIBLE);
        vodCategoriesRecycler.setAdapter(seriesCategoriesAdapter);
        vodItemsRecycler.setAdapter(seriesAdapter);
        ContentManager.getInstance().getSeriesCategories(new ContentManager.SeriesCategoriesCallback() {
            @Override
            public void onSeriesCategoriesLoaded(List<SeriesCategory> items) {
                seriesCategories.clear();
                seriesCategories.addAll(items);
                seriesCategoriesAdapter.notifyDataSetChanged();
                vodLoader.setVisibility(View.GONE);
                // Series start on the second category, and no size check is made before reading
                // it.
                loadSeriesItems(items.get(1).id);
            }

            @Override
            public void onError(Exception error) {
                vodLoader.setVisibility(View.GONE);
                showError("" + error.getMessage());
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the stored categories and channels and requests packages
     * again with the true flag. On success it rebuilds the screen through loadCategories, which
     * issues its own package request with false. The refresh button is only visible in mode 1, so
     * this runs only there.
     */
    private void refreshPackages() {
        ApplicationUtil.showConfirm(this, getResources().getString(R.string.txt_refresh_packages), getResources().getString(R.string.txt_refresh_packages_desc), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(LiveActivity.this, R.string.txt_updating_packages, Toast.LENGTH_SHORT).show();
                DatabaseHelper databaseHelper = new DatabaseHelper(LiveActivity.this);
                // Both tables are deleted before the request starts. If the request then fails, a
                // toast is the only feedback.
                databaseHelper.deleteCategories();
                databaseHelper.deleteChannels();
                ContentManager.getInstance().getPackages(new ContentManager.PackagesCallback() {
                    @Override
                    public void onPackagesLoaded(List<Category> items) {
                        // Reloading through loadCategories reapplies the lock filter and the two
                        // pseudo-entries to the freshly fetched packages.
                        loadCategories();
                        Toast.makeText(LiveActivity.this, R.string.txt_packages_updated_successfully, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Exception error) {
                        Toast.makeText(LiveActivity.this, R.string.txt_packages_updated_failed, Toast.LENGTH_SHORT).show();
                    }
                }, true);
            }
        }, new DialogInterface.OnClickListener() {
            // The negative button has an empty listener and takes no action of its own.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Empties all nine lists, including the three search caches. That way a search after a mode
     * switch fetches the new mode's full list instead of filtering the old one. No adapter is
     * notified here; each caller reattaches its adapters right after, which makes the
     * RecyclerViews rebind.
     */
    private void clearLists() {
        categories.clear();
        channels.clear();
        vodCategories.clear();
        movies.clear();
        seriesCategories.clear();
        series.clear();
        allChannels.clear();
        allMovies.clear();
        allSeries.clear();
    }

    @Override
    public void onBackPressed() {
        // In mode 1 with the channel grid showing, back returns to the category grid instead of
        // finishing. Any other state falls through to the default behavior.
        if (showingChannels) {
            channelsListHolder.setVisibility(View.GONE);
            categoriesListHolder.setVisibility(View.VISIBLE);
            showingChannels = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Finds the views, creates the lists and adapters, reads the mode, wires the refresh button
     * and search view, then starts the mode's first load. The load must come last because every
     * load method touches the views, lists and adapters set up above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        searchView = (SearchView) findViewById(R.id.search_view);
        modeText = (TextView) findViewById(R.id.txt_mode);
        channelsCountText = (TextView) findViewById(R.id.txt_channels_count);
        channelTitleText = (TextView) findViewById(R.id.txt_channel_title);
        categoriesLoader = (FrameLayout) findViewById(R.id.categories_loader);
        itemsLoader = (FrameLayout) findViewById(R.id.items_loader);
        vodLoader = (FrameLayout) findViewById(R.id.vod_loader);
        vodItemsLoader = (FrameLayout) findViewById(R.id.vod_items_loader);
        liveHolder = (FrameLayout) findViewById(R.id.live_holder);
        categoriesListHolder = (FrameLayout) findViewById(R.id.categories_list_holder);
        channelsListHolder = (FrameLayout) findViewById(R.id.channels_list_holder);
        vodHolder = (LinearLayout) findViewById(R.id.vod_holder);
        categoriesRecycler = (RecyclerView) findViewById(R.id.rv_categories);
        vodCategoriesRecycler = (RecyclerView) findViewById(R.id.rv_categories_vod);
        channelsRecycler = (RecyclerView) findViewById(R.id.rv_channels);
        vodItemsRecycler = (RecyclerView) findViewById(R.id.rv_items_vod);
        categories = new ArrayList<>();
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();
        vodCategories = new ArrayList<>();
        movies = new ArrayList<>();
        allMovies = new ArrayList<>();
        seriesCategories = new ArrayList<>();
        series = new ArrayList<>();
        allSeries = new ArrayList<>();
        categoriesAdapter = new CategoryAdapter();
        channelsAdapter = new ChannelAdapter();
        vodCategoriesAdapter = new VodCategoryAdapter();
        moviesAdapter = new MovieAdapter();
        seriesCategoriesAdapter = new SeriesCategoryAdapter();
        seriesAdapter = new SeriesAdapter();
        // Categories use two columns, VOD sections a vertical list, channels three columns and VOD
        // items four columns.
        categoriesRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        vodCategoriesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        channelsLayoutManager = new GridLayoutManager(this, 3);
        channelsRecycler.setLayoutManager(channelsLayoutManager);
        vodItemsRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        // A missing extra gives 1, the live channels mode.
        mode = getIntent().getIntExtra("ACTIVITY_MODE", 1);
        // The refresh button reloads channel packages, so it is hidden in every mode except 1.
        if (mode != 1) {
            refreshButton.setVisibility(View.GONE);
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPackages();
            }
        });

        // The full lists are fetched once on the first search, then filtered locally
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {
                switch(mode) {
                    case 1:
                        if (allChannels.size() == 0) {
                            // The false flag matches the one loadCategories passes for packages.
                            ContentManager.getInstance().getChannels(new ContentManager.ChannelsCallback() {
                                @Override
                                public void onChannelsLoaded(List<Channel> items) {
                                    allChannels.clear();
                                    allChannels.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            }, false);
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 5:
                        if (allMovies.size() == 0) {
                            // Here -1 is the category id the search uses to ask for the mode's
                            // full list, and it is the same id filterCurrentList stores
                            // afterwards.
                            ContentManager.getInstance().getQuranMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 6:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getNetflixMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 7:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getKidsMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 2:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getMovieListByCategory(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 3:
                        if (allSeries.size() == 0) {
                            ContentManager.getInstance().getSeriesList(-1, new ContentManager.SeriesListCallback() {
                                @Override
                                public void onSeriesListLoaded(List<Catalog> items) {
                                    allSeries.clear();
                                    allSeries.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 4:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getMusicMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                }

                // Returning true marks the change as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                switch(mode) {
                    case 1:
                        if (allChannels.size() == 0) {
                            ContentManager.getInstance().getChannels(new ContentManager.ChannelsCallback() {
                                @Override
                                public void onChannelsLoaded(List<Channel> items) {
                                    allChannels.clear();
                                    allChannels.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            }, false);
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 5:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getQuranMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 6:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getNetflixMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 7:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getKidsMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 2:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getMovieListByCategory(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 3:
                        if (allSeries.size() == 0) {
                            ContentManager.getInstance().getSeriesList(-1, new ContentManager.SeriesListCallback() {
                                @Override
                                public void onSeriesListLoaded(List<Catalog> items) {
                                    allSeries.clear();
                                    allSeries.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                    case 4:
                        if (allMovies.size() == 0) {
                            ContentManager.getInstance().getMusicMovies(-1, new ContentManager.MovieListCallback() {
                                @Override
                                public void onMovieListLoaded(List<Movie> items) {
                                    allMovies.clear();
                                    allMovies.addAll(items);
                                    filterCurrentList(query);
                                }

                                @Override
                                public void onError(Exception error) {

                                }
                            });
                        } else {
                            filterCurrentList(query);
                        }
                        break;
                }

                // Returning true tells SearchView the submit was handled, so it skips its default
                // submit action.
                return true;
            }
        });

        // Starts the chosen mode's first load. VOD modes also set the mode title, and mode 1 keeps
        // the layout's text. Any value outside 1 to 7 loads nothing.
        switch (mode) {
            case 1:
                loadCategories();
                break;
            case 2:
                modeText.setText(R.string.txt_movies);
                loadMovieCategories();
                break;
            case 3:
                modeText.setText(R.string.txt_series);
                loadSeriesCategories();
                break;
            case 4:
                modeText.setText(R.string.txt_music);
                loadMusicCategories();
                break;
            case 5:
                modeText.setText(R.string.txt_holy_quran);
                loadQuranCategories();
                break;
            case 6:
                modeText.setText(R.string.txt_netflix);
                loadNetflixCategories();
                break;
            case 7:
                modeText.setText(R.string.txt_kids);
                loadKidsCategories();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (mode != 1) {
                mode = 1;
                loadCategories();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set by the focus listeners of MovieViewHolder and SeriesViewHolder to the tile that last
     * gained focus.
     */
    private BaseViewHolder selectedHolder;


    /**
     * Poster tile for one series. The click and focus listeners are set once in the constructor
     * and read the position stored by bind, which RecyclerView calls again each time it reuses the
     * holder.
     */
    class SeriesViewHolder extends BaseViewHolder implements View.OnClickListener {

        private final TextView titleView;
        private FrameLayout holderView;
        private ImageView imageView;
        private ImageView favImageView;
        private int position;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            holderView = (FrameLayout) itemView.findViewById(R.id.holder);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            favImageView = (ImageView) itemView.findViewById(R.id.img_fav);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            holderView.setOnClickListener(this);
            holderView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus, for example from a remote's arrow keys, shows the series name in
                        // the shared title text without opening anything.
                        channelTitleText.setText("" + series.get(position).name);
                        selectedHolder = SeriesViewHolder.this;
                    }
                }
            });
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The tile width is 15% of the screen width and the height is 1.4 times that. For
            // example, a 1920 px wide screen gives 288 px by 403 px, since 288 × 1.4 = 403.2,
            // which is truncated.
            itemView.getLayoutParams().width = (int) (metrics.widthPixels * 0.15);
            itemView.getLayoutParams().height = (int) (itemView.getLayoutParams().width * 1.4);
        }

        public void bind(int position) {
            this.position = position;
            Catalog catalog = series.get(position);
            titleView.setText("" + catalog.name);
            // A null or empty image clears the view, so a recycled tile does not keep another
            // series' poster.
            if (catalog.image != null && catalog.image.length() > 0) {
                Picasso.get().load(catalog.image).into(imageView);
            } else {
                imageView.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            // The holder is the listener, so the id check ties the action to the tile's holder
            // view.
            if (v.getId() == R.id.holder) {
                channelTitleText.setText("" + series.get(position).name);
                openSeriesDetails(series.get(position).id);
            }
        }
    }

    /**
     * Adapter over the series field. It inflates the same layout as movie tiles, so both holder
     * types find the same view ids.
     */
    class SeriesAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return series.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSeriesHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSeries((SeriesViewHolder) holder, position);
        }

        public void bindSeries(SeriesViewHolder holder, int position) {
            holder.bind(position);
        }

        public SeriesViewHolder createSeriesHolder(ViewGroup parent, int viewType) {
            // The inflater comes from the activity, and the item is inflated against the parent
            // without attaching, so RecyclerView applies the parent's layout params.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new SeriesViewHolder(inflater.inflate(R.layout.list_item_movies, parent, false));
        }
    }

    /**
     * Row for one VOD section in modes 2, 4, 5, 6 and 7. A section with id -5 shows the built-in
     * favorites icon instead of a remote image.
     */
    class VodCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holderLayout;
        private ImageView imageView;
        private TextView titleView;
        private int position;

        public VodCategoryViewHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            holderLayout.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            Section category = vodCategories.get(position);
            if (category.id != -5) {
                if (category.image != null && category.image.length() > 0) {
                    Picasso.get().load(category.image).into(imageView);
                } else {
                    imageView.setImageResource(0);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_favorites_list);
            }
            // A null or empty title is replaced by empty text, so a recycled row does not keep
            // another section's name.
            if (category.title != null && category.title.length() > 0) {
                titleView.setText(category.title);
            } else {
                titleView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // Modes 2, 4, 5, 6 and 7 react to VOD category clicks here. Series categories use
            // SeriesCategoryViewHolder.
            switch(mode) {
                case 5:
                    loadQuranItems(vodCategories.get(position).id);
                    break;
                case 6:
                    loadNetflixItems(vodCategories.get(position).id);
                    break;
                case 7:
                    loadKidsItems(vodCategories.get(position).id);
                    break;
                case 2:
                    loadMovieItems(vodCategories.get(position).id);
                    break;
                case 4:
                    loadMusicItems(vodCategories.get(position).id);
                    break;
            }
        }
    }

    /**
     * Adapter over vodCategories, using the horizontal category row layout shared with series
     * categories.
     */
    class VodCategoryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return vodCategories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVodCategoryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindVodCategory((VodCategoryViewHolder) holder, position);
        }

        public void bindVodCategory(VodCategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        public VodCategoryViewHolder createVodCategoryHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new VodCategoryViewHolder(inflater.inflate(R.layout.list_item_categories_h, parent, false));
        }
    }

    /**
     * Poster tile for the movie-type modes. A tap plays or opens details, a long press toggles the
     * favorite, and focus shows the title. The heart marker in favImageView is kept in step with
     * the database by bind and toggleFavorite.
     */
    class MovieViewHolder extends BaseViewHolder implements View.OnClickListener {

        private FrameLayout holderLayout;
        private ImageView imageView;
        private ImageView favImageView;
        private TextView titleView;
        private int position;

        public MovieViewHolder(View itemView) {
            super(itemView);
            holderLayout = (FrameLayout) itemView.findViewById(R.id.holder);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            favImageView = (ImageView) itemView.findViewById(R.id.img_fav);
            holderLayout.setOnClickListener(this);
            holderLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        channelTitleText.setText("" + movies.get(position).title);
                        selectedHolder = MovieViewHolder.this;
                    }
                }
            });
            holderLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleFavorite();
                    // Returning true consumes the long press, so the tap action does not also
                    // fire.
                    return true;
                }
            });
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            itemView.getLayoutParams().width = (int) (metrics.widthPixels * 0.15);
            itemView.getLayoutParams().height = (int) (itemView.getLayoutParams().width * 1.4);
        }

        /**
         * Mode 5 maps to type 5, mode 4 to type 4, mode 7 to type 6, and any other mode, in
         * practice 2 or 6, maps to type 2. The loaders read favorites back under these same types.
         */
        public void toggleFavorite() {
            // Favorites are stored under a content type derived from the current mode
            int itemType = 4;
            if (mode == 5) {
                itemType = 5;
            } else {
                if (mode == 4) {
                    itemType = 4;
                } else {
                    if (mode == 7) {
                        itemType = 6;
                    } else {
                        itemType = 2;
                    }
                }
            }
            DatabaseHelper databaseHelper = new DatabaseHelper(LiveActivity.this);
            Movie movie = movies.get(position);
            // Checks the current state in the database, then inserts or deletes and flips the
            // marker directly instead of rebinding. For example, in mode 7 a long press on movie
            // 10 that is not stored inserts (10, type 6) and shows the marker, and a second long
            // press deletes (10, 6) and hides it.
            if (!databaseHelper.isFavorite(movie.id, itemType)) {
                Favorite favorite = new Favorite();
                favorite.itemId = movie.id;
                favorite.title = movie.title;
                favorite.image = movie.image;
                favorite.itemType = itemType;
                favorite.streamUrl = movie.streamUrl;
                databaseHelper.insertFavorite(favorite);
                favImageView.setVisibility(View.VISIBLE);
            } else {
                databaseHelper.deleteFavorite(movie.id, itemType);
                favImageView.setVisibility(View.GONE);
            }
        }

        public void bind(int position) {
            this.position = position;
            Movie movie = movies.get(position);
            titleView.setText("" + movie.title);
            // The same item types as toggleFavorite
            int itemType = mode == 5 ? 5 : mode == 4 ? 4 : mode == 7 ? 6 : 2;
            // The marker is set in both directions on every bind, so a recycled tile does not show
            // another movie's favorite state.
            favImageView.setVisibility(new DatabaseHelper(LiveActivity.this).isFavorite(movie.id, itemType) ? View.VISIBLE : View.GONE);
            // As with series tiles, a missing image clears the poster view.
            if (movie.image != null && movie.image.length() > 0) {
                Picasso.get().load(movie.image).into(imageView);
            } else {
                imageView.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.holder) {
                Movie movie = movies.get(position);
                // Modes 4, 5 and 7 play the stream directly in the video activity, passing id,
                // title, poster and stream url. Modes 2 and 6 open the details screen instead.
                if (mode == 5 || mode == 4 || mode == 7) {
                    Intent vlcActivity = new Intent(LiveActivity.this, VlcVideoActivity.class);
                    vlcActivity.putExtra("MOVIE_ID", movie.id);
                    vlcActivity.putExtra("VIDEO_TITLE", movie.title);
                    vlcActivity.putExtra("POSTER_URL", movie.image);
                    vlcActivity.putExtra("MOVIE_URL", movie.streamUrl);
                    Log.i("PATH: ", movie.streamUrl + " url");
                    startActivity(vlcActivity);
                } else {
                    channelTitleText.setText("" + movies.get(position).title);
                    openMovieDetails(movie.id);
                }
            }
        }
    }

    /**
     * Adapter over the shared movies list. Its item count changes whenever a loader or the search
     * filter refills that list.
     */
    class MovieAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return movies.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMovieHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMovie((MovieViewHolder) holder, position);
        }

        public void bindMovie(MovieViewHolder holder, int position) {
            holder.bind(position);
        }

        public MovieViewHolder createMovieHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new MovieViewHolder(inflater.inflate(R.layout.list_item_movies, parent, false));
        }
    }

    /**
     * Row for one series category in mode 3. A tap loads that category's series, and the mode is
     * not checked because this holder is only attached by loadSeriesCategories.
     */
    class SeriesCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holderLayout;
        private ImageView imageView;
        private TextView titleView;
        private int position;

        public SeriesCategoryViewHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            holderLayout.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            SeriesCategory category = seriesCategories.get(position);
            if (category.id != -5) {
                if (category.image != null && category.image.length() > 0) {
                    Picasso.get().load(category.image).into(imageView);
                } else {
                    imageView.setImageResource(0);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_favorites_list);
            }
            // Series categories expose a name rather than a title. Empty or null names are cleared
            // like the other rows.
            if (category.name != null && category.name.length() > 0) {
                titleView.setText(category.name);
            } else {
                titleView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            loadSeriesItems(seriesCategories.get(position).id);
        }
    }

    /**
     * Adapter over seriesCategories, using the same row layout as VOD sections.
     */
    class SeriesCategoryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return seriesCategories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSeriesCategoryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSeriesCategory((SeriesCategoryViewHolder) holder, position);
        }

        public void bindSeriesCategory(SeriesCategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        public SeriesCategoryViewHolder createSeriesCategoryHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new SeriesCategoryViewHolder(inflater.inflate(R.layout.list_item_categories_h, parent, false));
        }
    }

    /**
     * Common supertype for the movie, series and channel tiles, so selectedHolder can refer to
     * whichever one last had focus.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Tile for one live channel. A tap shows the title and starts the player with the tile's index
     * in the visible channels list.
     */
    class ChannelViewHolder extends BaseViewHolder implements View.OnClickListener {

        private LinearLayout holderLayout;
        private ImageView imageView;
        private TextView titleView;
        private int position;
        private boolean isSelected;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            holderLayout.setOnClickListener(this);
        }

        public void bind(int position) {
            // The selection flag and position are reset on every bind because RecyclerView reuses
            // holders across positions.
            this.isSelected = false;
            this.position = position;
            Channel channel = channels.get(position);
            titleView.setText("" + channel.title);
            if (channel.image != null && channel.image.length() > 0) {
                Picasso.get().load(channel.image).into(imageView);
            } else {
                imageView.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.holder) {
                channelTitleText.setText(channels.get(position).title);
                openPlayer(position, channels.get(position).id);
            }
        }
    }


    /**
     * Adapter over the channels field. After loadChannels reassigns that field, getItemCount reads
     * the new list.
     */
    class ChannelAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChannelHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannel((ChannelViewHolder) holder, position);
        }

        public void bindChannel(ChannelViewHolder holder, int position) {
            holder.bind(position);
        }

        public ChannelViewHolder createChannelHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ChannelViewHolder(inflater.inflate(R.layout.list_item_channels_new, parent, false));
        }
    }

    /**
     * Tile for one channel package. Ids -5 and -1 get built-in icons for favorites and all
     * channels, and any other id loads its remote image.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout holderLayout;
        private ImageView imageView;
        private TextView titleView;
        private int position;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.holder);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            holderLayout.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            Category category = categories.get(position);
            if (category.id == -5) {
                imageView.setImageResource(R.drawable.ic_favorites_list);
            } else {
                if (category.id == -1) {
                    imageView.setImageResource(R.drawable.ic_planet);
                } else {
                    if (category.image != null && category.image.length() > 0) {
                        Picasso.get().load(category.image).into(imageView);
                    } else {
                        imageView.setImageResource(0);
                    }
                }
            }
            if (category.title != null && category.title.length() > 0) {
                titleView.setText(category.title);
            } else {
                titleView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // The id is stored before loading, so openPlayer later passes the category the user
            // chose. For the all-channels entry, -1 is passed to getChannelsByCategory.
            selectedChannelCategoryId = categories.get(position).id;
            loadChannels(selectedChannelCategoryId);
        }
    }

    /**
     * Adapter over categories. Its first two entries are the pseudo-categories that loadCategories
     * inserts.
     */
    class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategory((CategoryViewHolder) holder, position);
        }

        public void bindCategory(CategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new CategoryViewHolder(inflater.inflate(R.layout.list_item_categories_new, parent, false));
        }
    }
}
