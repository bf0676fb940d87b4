/*
 * Builds a media app's home screen: a grid of menu tiles and nav bar buttons that open other
 * screens or run maintenance actions, plus four horizontal rows of poster cards. onCreate finds
 * the views, routes every tile's click to the single onClick switch, and gives each row an empty
 * list wrapped by an ItemAdapter. onStart later fills those lists through ContentManager callbacks
 * and notifies the adapters. Each card's ListItem carries a type code that the ItemViewHolder
 * click uses to choose a movie or series details screen. Back presses, whether from the system or
 * from a key-up, share one double-press exit guard.
 */
package ps.intro.Avatar.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.DatabaseHelper;
import ps.intro.Avatar.content.model.Category;
import ps.intro.Avatar.content.model.Catalog;
import ps.intro.Avatar.content.model.Favorite;
import ps.intro.Avatar.content.model.Movie;

public class NMasterActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private ItemAdapter latestMoviesAdapter;
    /**
     * Each list field is the same object its adapter holds, so the callbacks edit it in place and
     * then notify. Assigning a new list to the field instead would leave the adapter showing the
     * old one.
     */
    private List<ListItem> latestMoviesItems;
    private RecyclerView latestMoviesView;
    private ItemAdapter seriesAdapter;
    private List<ListItem> seriesItems;
    // latest movies and series are fetched only on the first start
    boolean loaded = false;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later. A second press
     * while it is true finishes the activity.
     */
    private boolean exitPending = false;
    private RecyclerView latestSeriesView;
    private FrameLayout liveItem;
    private FrameLayout liveItem2;
    private FrameLayout moviesItem;
    private FrameLayout seriesItem;
    private FrameLayout theatersItem;
    private FrameLayout wrestlingItem;
    private FrameLayout youtubeItem;
    private FrameLayout refreshItem;
    private FrameLayout resetItem;
    private FrameLayout restartItem;
    private FrameLayout settingsItem;
    private FrameLayout exitItem;

    private LinearLayout popularMoviesSection;
    private LinearLayout popularMoviesList;
    private ItemAdapter mostWatchedMoviesAdapter;
    private List<ListItem> mostWatchedMoviesItems;
    private RecyclerView mostWatchedMoviesView;

    private LinearLayout popularSeriesSection;
    private LinearLayout popularSeriesList;
    private ItemAdapter mostWatchedSeriesAdapter;
    private List<ListItem> mostWatchedSeriesItems;
    private RecyclerView mostWatchedSeriesView;

    private TextView expireDateText;


    @Override
    public void onBackPressed() {

        // Example: a press at t=0 shows the toast and arms the flag, and a second press at t=1.5 s
        // finishes. A press at t=2.5 s finds the flag already reset and shows the toast again.
        if (exitPending) {
            finish();
        } else {
            Toast.makeText(NMasterActivity.this, "Press two times to exit.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            // A Handler built with no arguments uses the calling thread's looper, which is the
            // main thread for back presses, so the reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Wraps the shared alert helper with the localized error title.
     */
    private void showError(String mssg) {
        ApplicationUtil.showAlert(this, getResources().getString(R.string.txt_error), mssg);
    }

    private void showRefreshPackagesDialog() {
        ApplicationUtil.showConfirm(this,
            getResources().getString(R.string.txt_refresh_packages),
            getResources().getString(R.string.txt_refresh_packages_desc),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Toast.makeText(NMasterActivity.this, R.string.txt_updating_packages, Toast.LENGTH_SHORT).show();
                    // The local category and channel tables are emptied before the package
                    // request, so the reload starts from an empty store. The toasts only report
                    // the outcome, and this screen's rows are not reloaded here.
                    DatabaseHelper dbHelper = new DatabaseHelper(NMasterActivity.this);
                    dbHelper.deleteCategories();
                    dbHelper.deleteChannels();
                    ContentManager.getInstance().getPackages(new ContentManager.PackagesCallback() {
                        @Override
                        public void onError(Exception exception) {
                            Toast.makeText(NMasterActivity.this, R.string.txt_packages_updated_failed, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPackagesLoaded(List<Category> list) {
                            Toast.makeText(NMasterActivity.this, R.string.txt_packages_updated_successfully, Toast.LENGTH_SHORT).show();
                        }
                    }, true);
                }
            },
            new DialogInterface.OnClickListener() {
                // Cancel leaves the stored categories and channels untouched.
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }
        );
    }

    @Override
    public void onClick(View v) {
        // All tiles and nav buttons share this listener, and the view id picks the action. An id
        // with no matching case, such as the theaters tile, passes through the switch with no
        // effect.
        int id = v.getId();

        Intent i;
        switch (id) {
            case R.id.main_menu_item_live:
                i = new Intent(this, PlayerActivity.class);
                // ACTIVITY_MODE tells the target screen what to show. The first live tile opens
                // PlayerActivity, while the other tiles share LiveActivity with modes 1, 2, 3 and
                // 7.
                i.putExtra("ACTIVITY_MODE", 1);
                startActivity(i);
                break;
            case R.id.main_menu_item_live2:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 1);
                startActivity(i);
                break;
            case R.id.main_menu_item_movies:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 2);
                startActivity(i);
                break;
            case R.id.main_menu_item_series:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 3);
                startActivity(i);
                break;
            case R.id.main_menu_item_wrestling:
                i = new Intent(this, LiveActivity.class);
                i.putExtra("ACTIVITY_MODE", 7);
                startActivity(i);
                break;
            case R.id.main_menu_item_youtube:
                // The installed app's launch intent is tried first, and ActivityNotFoundException
                // falls back to the web page. Any other exception thrown while starting shows the
                // error dialog instead.
                Intent YTIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                Intent YTWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/"));

                try
                {
                    startActivity(YTIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(YTWeb);
                }
                catch (Exception e)
                {
                    showError("Youtube is not installed, install it and try again");
                }
                break;

            case R.id.nav_bar_item_refresh:
                showRefreshPackagesDialog();
                break;

            case R.id.nav_bar_item_reset:
                ApplicationUtil.showConfirm(this,
                    getResources().getString(R.string.txt_are_you_sure),
                    getResources().getString(R.string.txt_reset_desc),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Reset runs in this order: preferences are cleared, then the local
                            // tables are emptied, then login opens and this screen finishes, so
                            // back cannot return to it.
                            ApplicationUtil.getPreferences(NMasterActivity.this)
                                    .edit()
                                    .clear()
                                    .apply();
                            DatabaseHelper dbHelper = new DatabaseHelper(NMasterActivity.this);
                            dbHelper.deleteCategories();
                            dbHelper.deleteChannels();
                            startActivity(new Intent(NMasterActivity.this, LoginActivity.class));
                            finish();
                        }
                    },

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }
                );
                break;

            case R.id.nav_bar_item_restart:
                // Restart opens the list screen flagged IS_RESTARTED and finishes this activity. A
                // later home screen is therefore a new instance whose loaded flag starts false, so
                // the latest rows are fetched again.
                i = new Intent(getApplicationContext(), M3UListActivity.class);
                i.putExtra("IS_RESTARTED", true);
                startActivity(i);
                finish();
                break;

            case R.id.nav_bar_item_settings:
                i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                break;

            case R.id.nav_bar_item_exit:
                // Unlike the double back press, the exit button asks once through a dialog. Yes
                // finishes, and No dismisses the dialog.
                ApplicationUtil.showConfirm(this,
                    "Exit",
                    "Are you sure you want to exit?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    },

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }
                );
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, because lookups against an unset
        // content view return null and the listener calls below would then throw.
        setContentView(R.layout.activity_nmaster);

        popularMoviesSection = (LinearLayout) findViewById(R.id.popular_movies_section_sep);
        popularMoviesList = (LinearLayout) findViewById(R.id.popular_movies_list);
        popularSeriesSection = (LinearLayout) findViewById(R.id.popular_series_section_sep);
        popularSeriesList = (LinearLayout) findViewById(R.id.popular_series_list);

        expireDateText = (TextView) findViewById(R.id.txt_expire_date);
        // Reads the stored expiry string once per creation. It shows blank when the preference was
        // never written.
        expireDateText.setText(ApplicationUtil
                .getPreferences(this)
                .getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));

        resetItem = (FrameLayout) findViewById(R.id.nav_bar_item_reset);
        restartItem = (FrameLayout) findViewById(R.id.nav_bar_item_restart);
        refreshItem = (FrameLayout) findViewById(R.id.nav_bar_item_refresh);
        settingsItem = (FrameLayout) findViewById(R.id.nav_bar_item_settings);
        exitItem = (FrameLayout) findViewById(R.id.nav_bar_item_exit);
        liveItem = (FrameLayout) findViewById(R.id.main_menu_item_live);
        liveItem2 = (FrameLayout) findViewById(R.id.main_menu_item_live2);
        moviesItem = (FrameLayout) findViewById(R.id.main_menu_item_movies);
        seriesItem = (FrameLayout) findViewById(R.id.main_menu_item_series);
        theatersItem = (FrameLayout) findViewById(R.id.main_menu_item_theaters);
        wrestlingItem = (FrameLayout) findViewById(R.id.main_menu_item_wrestling);
        youtubeItem = (FrameLayout) findViewById(R.id.main_menu_item_youtube);


        // Every registered view calls back into this activity's onClick, which switches on the
        // view id.
        refreshItem.setOnClickListener(this);
        resetItem.setOnClickListener(this);
        restartItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);

        liveItem.setOnClickListener(this);
        liveItem2.setOnClickListener(this);
        moviesItem.setOnClickListener(this);
        seriesItem.setOnClickListener(this);
        theatersItem.setOnClickListener(this);
        wrestlingItem.setOnClickListener(this);
        youtubeItem.setOnClickListener(this);


        latestMoviesView = (RecyclerView) findViewById(R.id.rv_latest_movies);
        // All four rows use the same setup: a horizontal, unreversed layout, an empty backing
        // list, and an adapter holding that same list. The rows stay empty until onStart's
        // callbacks fill them.
        latestMoviesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, /*reverseLayout*/false));
        latestMoviesItems = new ArrayList<>();
        latestMoviesAdapter = new ItemAdapter(latestMoviesItems);
        latestMoviesView.setAdapter(latestMoviesAdapter);

        latestSeriesView = (RecyclerView) findViewById(R.id.rv_latest_series);
        latestSeriesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, /*reverseLayout*/false));
        seriesItems = new ArrayList<>();
        seriesAdapter = new ItemAdapter(seriesItems);
        latestSeriesView.setAdapter(seriesAdapter);

        mostWatchedMoviesView = (RecyclerView) findViewById(R.id.rv_most_watched_movies);
        mostWatchedMoviesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, /*reverseLayout*/false));
        mostWatchedMoviesItems = new ArrayList<>();
        mostWatchedMoviesAdapter = new ItemAdapter(mostWatchedMoviesItems);
        mostWatchedMoviesView.setAdapter(mostWatchedMoviesAdapter);

        mostWatchedSeriesView = (RecyclerView) findViewById(R.id.rv_most_watched_series);
        mostWatchedSeriesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, /*reverseLayout*/false));
        mostWatchedSeriesItems = new ArrayList<>();
        mostWatchedSeriesAdapter = new ItemAdapter(mostWatchedSeriesItems);
        mostWatchedSeriesView.setAdapter(mostWatchedSeriesAdapter);
    }

    /**
     * A focused view is raised to z 100 and scaled by 1.2, so a 200 px tile draws as 240 px above
     * its neighbours without changing the layout. Losing focus restores z 0 and scale 1.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            v.setZ(100);
            v.setScaleX(1.2f);
            v.setScaleY(1.2f);
        }else{
            v.setZ(0);
            v.setScaleX(1f);
            v.setScaleY(1f);

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Releasing the back key goes through onBackPressed, so the double-press guard applies.
        // Returning true marks the event consumed, and other keys return false so they are left
        // unhandled here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The latest rows are fetched once per activity instance, and again after the movies
        // failed. The stored rows below are requested on every onStart, so they are refreshed each
        // time the screen comes back into view.
        if (!loaded) {
            loaded = true;
            // A movie error clears loaded so the next onStart retries both rows. A series error
            // does not, so a failed series fetch is not retried while movies succeed.
            ContentManager.getInstance().getMovieListByCategory(-2, new ContentManager.MovieListCallback() {
                @Override
                public void onError(Exception exception) {
                    loaded = false;
                }

                @Override
                public void onMovieListLoaded(List<Movie> list) {
                    // Clearing first makes a repeated load replace the row rather than append to
                    // it. An empty result leaves the row empty and shows a toast.
                    latestMoviesItems.clear();

                    if (list.size() == 0) {
                        Toast.makeText(NMasterActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }

                    for (Movie movie: list) {
                        Log.e("MOVIE_ID", movie.id + "");

                        ListItem item = new ListItem();
                        item.id = movie.id;
                        item.title = movie.title;
                        item.imageUrl = movie.image;
                        // Type 2 sends clicks to movie details. source keeps the original model
                        // object, which the click handler does not read.
                        item.type = 2;
                        item.source = movie;

                        latestMoviesItems.add(item);
                    }

                    latestMoviesAdapter.notifyDataSetChanged();
                }
            });
            ContentManager.getInstance().getSeriesList(-2, new ContentManager.SeriesListCallback() {
                @Override
                public void onError(Exception exception) {
                }

                @Override
                public void onSeriesListLoaded(List<Catalog> list) {
                    seriesItems.clear();

                    if (list.size() == 0)
                        Toast.makeText(NMasterActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();

                    for (Catalog catalog : list) {
                        ListItem item = new ListItem();
                        item.id = catalog.id;
                        item.title = catalog.name;
                        item.imageUrl = catalog.image;
                        // Type 3 sends clicks to series details, and the catalog's name becomes
                        // the card title.
                        item.type = 3;
                        item.source = catalog;

                        seriesItems.add(item);
                    }

                    seriesAdapter.notifyDataSetChanged();
                }
            });
        }

        // Code 2 here matches the card type 2 set below, so these stored entries open movie
        // details. This request runs on every onStart, and an error keeps whatever the row already
        // shows.
        ContentManager.getInstance().getStoredItems(2, new ContentManager.ItemsCallback() {
            @Override
            public void onError(Exception exception) {

            }

            @Override
            public void onItemsLoaded(List<Favorite> list) {
                mostWatchedMoviesItems.clear();

                for (Favorite favorite : list) {
                    ListItem item = new ListItem();
                    // Cards take the stored itemId as their id, which becomes the MOVIE_ID extra
                    // on click. source stays null for stored rows.
                    item.id = favorite.itemId;
                    item.title = favorite.title;
                    item.imageUrl = favorite.image;
                    item.type = 2;

                    mostWatchedMoviesItems.add(item);
                }

                mostWatchedMoviesAdapter.notifyDataSetChanged();
            }
        });

        // Same as the movie row but with code 3, so these cards open series details with the
        // stored itemId as SERIES_ID.
        ContentManager.getInstance().getStoredItems(3, new ContentManager.ItemsCallback() {
            @Override
            public void onError(Exception exception) {

            }

            @Override
            public void onItemsLoaded(List<Favorite> list) {
                mostWatchedSeriesItems.clear();

                for (Favorite favorite : list) {
                    ListItem item = new ListItem();
                    item.id = favorite.itemId;
                    item.title = favorite.title;
                    item.imageUrl = favorite.image;
                    item.type = 3;

                    mostWatchedSeriesItems.add(item);
                }

                mostWatchedSeriesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Flat card model shared by all four rows. The type is 2 for movies and 3 for series, and any
     * other value makes the card do nothing on click.
     */
    class ListItem {
        public int id;
        public String title;
        public String imageUrl;
        public int type;
        public Object source;
    }

    /**
     * One holder exists per recycled card view. bind stores the current item, so a click always
     * acts on whatever item the view shows at that moment.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout holder;
        private ImageView image;
        private TextView titleView;

        private ListItem item;
        private int position;

        public ItemViewHolder(View itemView) {
            super(itemView);

            holder = (FrameLayout) itemView.findViewById(R.id.holder);
            image = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);

            holder.setOnClickListener(this);

            // Focus lands on the inner holder frame but scales the whole card view. The title is
            // shown only while the card is focused.
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        itemView.setZ(100);
                        itemView.setScaleX(1.2f);
                        itemView.setScaleY(1.2f);
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setZ(0);
                        itemView.setScaleX(1f);
                        itemView.setScaleY(1f);
                        titleView.setVisibility(View.GONE);
                    }
                }
            });

        }

        public void bind(int position, ListItem item) {
            this.position = position;
            this.item = item;

            titleView.setText(item.title);

            // For a null URL, any pending Picasso request for this view is cancelled, so a load
            // started for an earlier item cannot land on the recycled view. The image is then
            // cleared with resource 0.
            if (item.imageUrl == null) {
                Picasso.get().cancelRequest(image);
                image.setImageResource(0);
                return;
            }

            // An empty but non-null URL just clears the image without cancelling.
            if (item.imageUrl != null && item.imageUrl.length() > 0) {
                Picasso.get().load(item.imageUrl).into(image);
            } else {
                image.setImageResource(0);
            }
        }

        @Override
        public void onClick(View view) {

            Intent i = null;

            // Example: type 3 with id 42 starts SeriesDetailsActivity with SERIES_ID 42. Type 5
            // leaves i null, so nothing starts.
            switch (item.type) {
                case 2:
                    i = new Intent(NMasterActivity.this, MovieDetailsActivity.class);
                    i.putExtra("MOVIE_ID", item.id);
                    break;

                case 3:
                    i = new Intent(getApplicationContext(), SeriesDetailsActivity.class);
                    i.putExtra("SERIES_ID", item.id);
                    break;
            }

            if (i != null)
                startActivity(i);

        }
    }

    /**
     * Uses the raw adapter type. The cast in onBindViewHolder holds because createItemViewHolder
     * returns only ItemViewHolder.
     */
    class ItemAdapter extends RecyclerView.Adapter  {
        private List<ListItem> items;

        public ItemAdapter(List<ListItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // The count reads the shared list live, so notifyDataSetChanged after an in-place
            // refill picks up the new size.
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder)holder, position);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            holder.bind(position, items.get(position));
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent with attachToRoot false gives the card the parent's
            // layout params and leaves attaching it to the RecyclerView.
            View itemView = inflater.inflate(R.layout.list_item_nmaster_activity_items, parent, false);
            return new ItemViewHolder(itemView);
        }
    }
}
