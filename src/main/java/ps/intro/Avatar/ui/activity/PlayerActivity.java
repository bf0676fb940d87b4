/*
 * Plays live TV channels through LibVLC and switches between a full-screen video and a menu mode
 * that shows category and channel lists beside a shrunken video. onCreate builds the player and
 * the lists, then loads packages into categories with two pseudo-categories in front (favourites
 * -5, all channels -1); loadChannels then fills channels, and the first non-empty load auto-plays
 * a channel. Row clicks, D-pad keys, typed numbers and retry timers all end in playChannel, which
 * works from the shared fields channels, channelPosition and requestedCategoryId. Video sizing
 * runs from toggleFullscreen, onStart, layout changes and LibVLC layout callbacks into
 * updateVideoLayout, which reads menuShown and surfaceWidth/surfaceHeight. onStart attaches views
 * and listeners, onStop detaches them, stops playback and cancels retries, and onDestroy releases
 * the player before LibVLC.
 */
package ps.intro.Avatar.ui.activity;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.DatabaseHelper;
import ps.intro.Avatar.content.model.Category;
import ps.intro.Avatar.content.model.Channel;
import ps.intro.Avatar.content.model.Favorite;
import ps.intro.Avatar.content.model.Option;
import ps.intro.Avatar.ui.SpeedyLinearLayoutManager;

/**
 * Serves as the click listener for the video frame and as the LibVLC video-layout listener; the
 * nested holders and adapters read and write this activity's fields directly, so list state and
 * playback state are one shared set of fields.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, IVLCVout.OnNewVideoLayoutListener {

    private FrameLayout videoFrame = null;
    private SurfaceView surfaceView = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView textureView = null;
    /**
     * The view whose layout params updateVideoLayout resizes; onCreate points it at surfaceView,
     * the same surface onStart hands to LibVLC.
     */
    private View videoView = null;

    /**
     * Main-thread handler that the layout-change listener from onStart uses to run
     * updateVideoLayout after the layout pass rather than inside it.
     */
    private final Handler layoutHandler = new Handler();
    private View.OnLayoutChangeListener layoutListener = null;

    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;

    private ChannelAdapter channelAdapter;
    private PlayerActivity.CategoryAdapter categoryAdapter;

    /**
     * Filled only by onNewVideoLayout with the sizes LibVLC reports; updateVideoLayout sizes the
     * views from surfaceWidth and surfaceHeight instead.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    private int sarNumerator = 0;
    private int sarDenominator = 0;
    /**
     * Target size of the video box: the display size in full screen (set in onCreate, onStart and
     * toggleFullscreen) and 35% of each display dimension in menu mode, e.g. 672 x 378 on a 1920 x
     * 1080 display.
     */
    private int surfaceHeight;
    private int surfaceWidth;
    /**
     * True while the category and channel menus are visible and the video is shrunk; it decides
     * the sizing in updateVideoLayout and which keys act in onKeyUp.
     */
    private boolean menuShown = false;
    private boolean restorePosition = false;

    /**
     * categoryId is the category whose channels fill the list; requestedCategoryId is the category
     * of the channel last played, which playChannel uses to find the category title.
     */
    private int categoryId;
    private int requestedCategoryId;
    /**
     * channelPosition is the playing channel's index in the current channels list and is what
     * retries, D-pad steps and the yellow highlight use; initialChannelPosition keeps the start
     * position from the intent or from the CHANNEL_ID match.
     */
    private int categoryPosition;
    private int playingCategoryPosition;
    private int channelPosition;
    private int initialChannelPosition;

    private LinearLayoutManager channelLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private RecyclerView channelList;
    private RecyclerView categoryList;

    private TextView currentChannelView;
    private TextView channelTitleView;
    private TextView categoryTitleView;

    private FrameLayout itemPackagesFrame;
    private List<Option> options;
    /**
     * channels is the list the channel adapter shows and is replaced on each category load or
     * search; allChannels caches the all-channels result for search only and is fetched on the
     * first query.
     */
    private List<Category> categories;
    private List<Channel> channels;
    private List<Channel> allChannels;
    private Category selectedCategory;

    private LinearLayout infoBar;
    private ImageView channelImage;
    private TextView channelNameView;
    private TextView categoryNameView;
    private TextView channelNumberView;

    private LinearLayout pressHolder;
    private TextView pressTextView;
    /**
     * Digits typed on the remote, at most five; numberInputRunnable turns them into a channel
     * number and empties the string.
     */
    private String channelNumberInput = "";

    private Handler numberInputHandler;
    private Runnable numberInputRunnable;

    private ChannelViewHolder controlListener;

    /**
     * Static, so the mode is shared by every instance of this activity; mode 2 takes the same
     * branch as mode 1.
     */
    private static int aspectMode = 2;

    private SearchView searchView;
    /**
     * buffering is set by the Buffering event and cleared on Playing, EndReached and
     * EncounteredError; retryCount counts replays since the last Playing event; playbackActive is
     * false between onStop and the next onStart.
     */
    private boolean buffering;
    private int retryCount;
    private Handler retryHandler;
    private boolean playbackActive = true;
    private ProgressBar progressBar;

    /**
     * True until a load with channels has auto-played one; later category loads only refresh the
     * list.
     */
    boolean firstLoad = true;

    /**
     * Row views currently painted as selected, kept so a new selection can reset the old row's
     * colours without rebinding the whole list.
     */
    private View selectedCategoryView;
    private View selectedChannelView;
    private boolean channelSelected;

    /**
     * Called with the player window size from updateVideoLayout, so modes 1 and 2 force the
     * picture to that window's shape, e.g. a 1920 x 1080 window gives the ratio string
     * "1920:1080". Modes 0 and 5 drop any forced ratio, 3 and 4 force a fixed ratio, only 5 sets
     * scale 1, and any other mode leaves the player unchanged.
     */
    private void applyAspectRatio(int visibleWidth, int visibleHeight){
        switch (aspectMode){
            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            case 1:
            case 2:
                mediaPlayer.setScale(0);
                mediaPlayer.setAspectRatio(""+visibleWidth+":"+visibleHeight);
                return;
            case 3:
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case 4:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            case 5:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
        }
    }

    /**
     * A blank query restores the all-channels pseudo-category at index 1 through loadChannels,
     * which fills the list later in its callback, so the notify below first shows the cleared
     * list. A non-blank query keeps channels whose trimmed title contains the trimmed query,
     * ignoring case, so "news" matches "World News HD". Either way channels is replaced, so
     * positions taken afterwards index the filtered list; categories must already hold the two
     * pseudo-categories.
     */
    private void filterChannels(String query) {
        if (query.trim().length() == 0) {
            loadChannels(categories.get(1).id);
        }
        else {
            channels.clear();
            for (Channel channel : allChannels) {
                if (channel.title.trim().toLowerCase().contains(query.trim().toLowerCase())) {
                    channels.add(channel);
                }
            }
        }
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Each digit restarts a 2 second timer, so the number is committed 2 seconds after the last
     * key: pressing 1 and then 2 within that time shows "12" and then plays the twelfth channel. A
     * sixth digit is ignored.
     */
    private void appendDigit(int d) {
        if (channelNumberInput.length() == 5)
            return;

        pressHolder.setVisibility(View.VISIBLE);
        channelNumberInput += d;
        pressTextView.setText(channelNumberInput);
        numberInputHandler.removeCallbacks(numberInputRunnable);
        numberInputHandler.postDelayed(numberInputRunnable, 2000);
    }

    /**
     * The arguments are only logged; the sizes come from surfaceWidth, surfaceHeight and
     * menuShown. In full screen the player window is the real display size and both views fill
     * their parent; in menu mode window and views take the shrunk surface size. The window size is
     * also what applyAspectRatio receives.
     */
    private void updateVideoLayout(int width, int height) {
        Log.i("DIMES", width + " : " + height);
        int sw = surfaceWidth;
        int sh = surfaceHeight;
        /* Don't do anything if sizes are undefined (not available yet) */
        if (sw * sh == 0) {
            Log.e("JavaActivity", "Invalid surface size");
            return;
        }

        /* Get device display size */
        if (!menuShown) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            // getMetrics above gives the usable area without system decorations, while
            // getRealMetrics gives the whole display; only the real size becomes the window size,
            // the other is just logged.
            Display dis = getWindowManager().getDefaultDisplay();
            DisplayMetrics real = new DisplayMetrics();
            dis.getRealMetrics(real);
            sw = real.widthPixels;
            sh = real.heightPixels;

            Log.e("SDIM", "sw: " + screenWidth + " - sh: " + screenHeight);
            Log.e("SDIM", "rsw: " + sw + " - rsh: " + sh);
        }

        // Set MediaPLAYER DIMENSIONS
        mediaPlayer.getVLCVout().setWindowSize(sw, sh);

        /**
         * Set FRAME Layout Holder INFFORMATION
         */
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
        lp1.width = surfaceWidth;
        lp1.height = surfaceHeight;
        if (!menuShown){
            lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        lp1.topMargin = 0;
        lp1.rightMargin = 0;
        videoFrame.setLayoutParams(lp1);
        videoFrame.setPadding(0,0,0,0);

        /**
         * Set VIDEO VIEW (SURFACE) INFORMATION
         */
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        lp.width = surfaceWidth;
        lp.height = surfaceHeight;
        if (!menuShown){
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        videoView.setLayoutParams(lp);

        Log.e("SDIM", "vvw: " + videoView.getMeasuredWidth() + " - vvh: " + videoView.getMeasuredHeight());

        // Set STATIC CROP RATION VALUES
        applyAspectRatio(sw, sh);
        videoView.invalidate();
    }

    /**
     * Does nothing in menu mode. The number shown is the channel's 1-based index in channels found
     * by indexOf, so it matches the row number in the list; the bar hides itself 10 seconds after
     * each call.
     */
    private void showInfoBar(Channel channel) {
        if (menuShown)
            return;

        infoBar.setVisibility(View.VISIBLE);

        if (channel.image != null && channel.image.trim().length() > 0)
            Picasso.get().load(channel.image).into(channelImage);
        else
            channelImage.setImageResource(0);

        channelNameView.setText(channel.title);
        channelNumberView.setText(channels.indexOf(channel) + 1 + "");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                infoBar.setVisibility(View.GONE);
            }
        }, 10000);
    }

    /**
     * Row for one category; bind reads the shared categories list and categoryPosition, and a
     * click switches the channel list to that category.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView imageView;
        public int position;
        public LinearLayout holderLayout;

        public CategoryViewHolder(View v) {
            super(v);
            holderLayout = (LinearLayout) v.findViewById(R.id.holder);
            imageView = (ImageView) v.findViewById(R.id.image);
            titleView = (TextView) v.findViewById(R.id.txt_title);
            holderLayout.setOnClickListener(this);
        }

        /**
         * Pseudo-category -5 gets the favourites icon and -1 the planet icon; real categories load
         * their image URL or show none. The row gets the highlight colour when it is
         * categoryPosition. Binding also clears channelSelected, so channel rows bound afterwards
         * show white titles until a channel is clicked again.
         */
        public void bind(int position) {
            channelSelected = false;

            this.position = position;
            Category category = categories.get(position);

            if (category.id == -5)
                imageView.setImageResource(R.drawable.ic_favorites_list);
            else if (category.id != -1) {
                if (category.image != null && category.image.length() > 0)
                    Picasso.get().load(category.image).into(imageView);
                else
                    imageView.setImageResource(0);
            } else
                imageView.setImageResource(R.drawable.ic_planet);

            if (category.title != null && category.title.length() > 0)
                titleView.setText(category.title);
            else
                titleView.setText("");

            if (categoryPosition == position)
                itemView.setBackgroundColor(Color.parseColor("#E6F44336"));
            else
                itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Only changes which channels are listed: the playing channel, requestedCategoryId and
         * playingCategoryPosition stay as they are until a channel row is clicked.
         */
        @Override
        public void onClick(View v) {
            categoryId = categories.get(position).id;

            categoryPosition = position;
            loadChannels(categoryId);

            if (selectedCategoryView != null)
                selectedCategoryView.setBackgroundColor(Color.TRANSPARENT);
            selectedCategoryView = itemView;
            selectedCategoryView.setBackgroundColor(Color.parseColor("#E6F44336"));

            // The new category's list starts at its first row.
            channelList.scrollToPosition(0);
        }
    }

    /**
     * Row for one channel; a click plays it or toggles the menu, a long press toggles it as a
     * favourite.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public TextView numberView;
        public TextView titleView;
        public ImageView imageView;
        public ImageView favoriteIcon;
        public int position;
        public LinearLayout holderLayout;

        public ChannelViewHolder(View v) {
            super(v);
            holderLayout = (LinearLayout) v.findViewById(R.id.holder);
            numberView = (TextView) v.findViewById(R.id.txt_channel_number);
            titleView = (TextView) v.findViewById(R.id.txt_channel_title);
            imageView = (ImageView) v.findViewById(R.id.img_channel);
            favoriteIcon = (ImageView) v.findViewById(R.id.img_favorite);
            holderLayout.setOnClickListener(this);

            holderLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleFavorite();
                    return true;
                }
            });

            // position is still its default 0 here, so this compares against row 0; bind sets the
            // colour again for the real position.
            if (channelSelected && initialChannelPosition == position)
                titleView.setTextColor(Color.RED);
            else
                titleView.setTextColor(Color.WHITE);
        }

        /**
         * The database state, not the icon, decides whether to add or remove; item type 1 is the
         * same type loadChannels reads for the favourites category, so a toggle shows up there on
         * its next load.
         */
        public void toggleFavorite() {
            DatabaseHelper db = new DatabaseHelper(PlayerActivity.this);
            Channel channel = channels.get(position);

            if (!db.isFavorite(channel.id, 1)) {
                Favorite favorite = new Favorite();
                favorite.itemId = channel.id;
                favorite.title = channel.title;
                favorite.image = channel.image;
                favorite.itemType = 1;
                favorite.streamUrl = channel.streamUrl;
                db.insertFavorite(favorite);

                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                db.deleteFavorite(channel.id, 1);
                favoriteIcon.setVisibility(View.GONE);
            }
        }

        /**
         * The title colour is set here as well as in onClick because rows are reused: a reused row
         * would otherwise keep the colour of its previous channel. The launcher icon is set first
         * and then either replaced by the loaded image or cleared, and the favourite icon is
         * looked up in the database on every bind.
         */
        public void bind(int position) {
            this.position = position;
            Channel channel = channels.get(position);
            numberView.setText((position + 1) + "");
            titleView.setText(channel.title + "");
            imageView.setImageResource(R.mipmap.ic_launcher);

            if (channel.image != null && channel.image.length() != 0)
                Picasso.get().load(channel.image).into(imageView);
            else
                imageView.setImageResource(0);

            DatabaseHelper db = new DatabaseHelper(PlayerActivity.this);

            if (db.isFavorite(channel.id, 1))
                favoriteIcon.setVisibility(View.VISIBLE);
            else
                favoriteIcon.setVisibility(View.GONE);

            if (channelSelected && channelPosition == position)
                titleView.setTextColor(Color.YELLOW);
            else
                titleView.setTextColor(Color.WHITE);
        }

        /**
         * A second click on the channel already playing from the same category toggles the menu
         * instead of restarting the stream. Otherwise the category fields are recorded before
         * playChannel, which looks up the category title by requestedCategoryId, and retryCount
         * restarts at 0 for the new stream.
         */
        @Override
        public void onClick(View v) {
            channelSelected = true;
            if (channelPosition == position && requestedCategoryId == categoryId) {
                toggleFullscreen();
                return;
            }

            channelPosition = position;
            requestedCategoryId = categoryId;
            playingCategoryPosition = categoryPosition;
            playChannel(channels.get(position));
            retryCount = 0;

            // Only the previously clicked row view is reset here; other rows get their colour when
            // they are bound.
            if (selectedChannelView != null) {
                TextView ci = (TextView) selectedChannelView.findViewById(R.id.txt_channel_title);
                ci.setTextColor(Color.WHITE);
            }

            selectedChannelView = itemView;
            titleView.setTextColor(Color.YELLOW);
        }
    }

    /**
     * Adapter over the shared categories list; every change to that list needs a notify call on
     * it, as onPackagesLoaded does.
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
            // The cast holds because createCategoryHolder is this adapter's only holder factory.
            bindCategoryHolder((PlayerActivity.CategoryViewHolder) holder, position);
        }

        public void bindCategoryHolder(PlayerActivity.CategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        public PlayerActivity.CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
            return new PlayerActivity.CategoryViewHolder(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_categories_player_activity, parent, false));
        }
    }

    /**
     * Adapter over the shared channels list, which loadChannels, filterChannels and the favourites
     * load all rewrite.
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
            bindChannelHolder((ChannelViewHolder) holder, position);
        }

        public void bindChannelHolder(ChannelViewHolder holder, int position) {
            holder.bind(position);
        }

        public ChannelViewHolder createChannelHolder(ViewGroup parent, int viewType) {
            return new ChannelViewHolder(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_channels_player_activity, parent, false));
        }
    }

    /**
     * Locked ids are stored as decimal strings, so category 12 is locked when the set holds "12";
     * with no stored set nothing is locked.
     */
    private boolean isChannelLocked(int categoryId) {
        Set<String> set = ApplicationUtil.getPreferences(PlayerActivity.this).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());
        for (String s : set) {
            if (s.equals(categoryId + ""))
                return true;
        }

        return false;
    }

    /**
     * Id -5 lists stored favourites of type 1, turned into Channel objects with category -1; any
     * other id, including -1 for all channels, is fetched from ContentManager. The list is cleared
     * at once but the adapter is notified only when the answer arrives, and an error leaves
     * channels empty.
     */
    private void loadChannels(int categoryId) {
        if (categoryId == -5) {
            channels.clear();
            ContentManager.getInstance().getStoredItems(1, new ContentManager.ItemsCallback() {
                @Override
                public void onItemsLoaded(List<Favorite> items) {
                    for (Favorite i : items)
                        channels.add(new Channel(i.itemId, i.title, i.image, -1, i.streamUrl, 0, true));

                    channelAdapter.notifyDataSetChanged();
                    // Only the first load with a favourite at the CHANNEL_POS from the intent
                    // auto-plays it.
                    if (firstLoad && initialChannelPosition < channels.size()) {
                        playChannel(channels.get(initialChannelPosition));
                        firstLoad = false;
                    }
                }

                @Override
                public void onError(Exception ex) {
                }
            });
        }
        else {
            channels.clear();

            ContentManager.getInstance().getChannelsByCategory(categoryId, new ContentManager.ChannelsCallback() {
                @Override
                public void onChannelsLoaded(List<Channel> loadedChannels) {
                    // Cleared again, so a slower answer for an earlier category is not mixed in.
                    channels.clear();
                    channels.addAll(loadedChannels);
                    channelAdapter.notifyDataSetChanged();

                    // firstLoad stays true after an empty result, so the next non-empty load still
                    // auto-plays. The CHANNEL_ID from the intent wins over CHANNEL_POS, which may
                    // index a filtered list.
                    if (firstLoad && channels.size() > 0) {
                        // The loop has no break, so with duplicate ids the last match sets both
                        // positions; with no match the intent's CHANNEL_POS is kept.
                        int channelId = getIntent().getIntExtra("CHANNEL_ID", -1);
                        for (int i = 0; i < channels.size(); i++)
                            if (channels.get(i).id == channelId)
                                initialChannelPosition = channelPosition = i;
                        playChannel(channels.get(initialChannelPosition));
                        firstLoad = false;
                    }
                }

                @Override
                public void onError(Exception ex) {

                }
            });
        }
    }

    /**
     * Called from the EndReached/EncounteredError handler. Each run waits 5 seconds, counts one
     * attempt and replays the stream at channelPosition while fewer than 10 attempts are counted
     * and the activity is started; the Playing event resets the count. An attempt that finds
     * channelPosition past the list end still counts. It must only run between onStart and onStop,
     * while retryHandler exists.
     */
    private void scheduleRetry() {
        if (buffering)
            return;

        Log.e("Player", "Stopped");

        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryCount++;
                if (retryCount<10 && playbackActive) {
                    if (channels.size() <= channelPosition)
                        return;

                    playChannel(channels.get(channelPosition));
                }
            }
        }, 5000);
    }

    /**
     * Switches between full screen and menu mode; it flips menuShown and sets
     * surfaceWidth/surfaceHeight before calling updateVideoLayout, which reads both. menu_holder
     * and info_holder are hidden in full screen and shown in menu mode, and player_holder is
     * either stretched or pinned top right with padding.
     */
    private void toggleFullscreen() {
        Resources r = getResources();
        final LinearLayout mh = (LinearLayout) findViewById(R.id.menu_holder);
        final LinearLayout ph = (LinearLayout) findViewById(R.id.player_holder);
        final LinearLayout ih = (LinearLayout) findViewById(R.id.info_holder);

        infoBar.setVisibility(View.GONE);

        if (menuShown) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            surfaceHeight = dm.heightPixels;
            surfaceWidth = dm.widthPixels;

            mh.setVisibility(View.GONE);
            ih.setVisibility(View.GONE);

            FrameLayout.LayoutParams ph_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ph_lp.setMargins(0, 0, 0, 0);

            ph.setPadding(0, 0, 0, 0);
            ph.setLayoutParams(ph_lp);

            menuShown = false;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            surfaceWidth = (int) (0.35 * dm.widthPixels);
            surfaceHeight = (int) (0.35 * dm.heightPixels);

            mh.setVisibility(View.VISIBLE);
            ih.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            videoFrame.setLayoutParams(lp);

            FrameLayout.LayoutParams ph_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ph_lp.setMargins(0, 0, 0, 0);
            ph_lp.gravity = Gravity.TOP | Gravity.RIGHT;

            // 50 dp of top padding and 20 dp of right padding converted to pixels, e.g. 100 and 40
            // at a density factor of 2.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            ph.setPadding(0, margin, rightMargin, 0);
            ph.setGravity(Gravity.TOP | Gravity.RIGHT);
            ph.setLayoutParams(ph_lp);

            menuShown = true;

            final LinearLayoutManager llm = (LinearLayoutManager) categoryList.getLayoutManager();
            final LinearLayoutManager llm2 = (LinearLayoutManager) channelList.getLayoutManager();

            // Runs after the menus have been laid out, since visible positions are only known
            // then. Scrolling to position + visible span - 1 places the selected row near the top
            // when scrolling down: with category 10 and rows 0 to 7 visible it targets row 16.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run () {
                    int firstVisible = llm.findFirstVisibleItemPosition();
                    int lastVisible = llm.findLastVisibleItemPosition();
                    categoryList.scrollToPosition(categoryPosition + (lastVisible - firstVisible) - 1);

                    firstVisible = llm2.findFirstVisibleItemPosition();
                    lastVisible = llm2.findLastVisibleItemPosition();
                    channelList.scrollToPosition(initialChannelPosition + (lastVisible - firstVisible) - 1);
                }
            }, 50);

            // Runs after the scroll so the selected rows exist as views; findViewByPosition
            // returns null for rows not laid out, which are then left for bind to paint.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run () {
                    selectedCategoryView = llm.findViewByPosition(categoryPosition);
                    if (selectedCategoryView != null)
                        selectedCategoryView.setBackgroundColor(Color.parseColor("#E6F44336"));

                    selectedChannelView = llm2.findViewByPosition(initialChannelPosition);
                    if (selectedChannelView != null) {
                        TextView ci = (TextView) selectedChannelView.findViewById(R.id.txt_channel_title);
                        ci.setTextColor(Color.YELLOW);
                    }
                }
            }, 100);
        }

        // Called after both branches so the sizes and menuShown already describe the new mode.
        updateVideoLayout(surfaceWidth, surfaceHeight);

        if (menuShown) {
            if (restorePosition) {
                Log.i("POSITIONS", playingCategoryPosition + " - " + channelPosition);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int firstVisible = categoryLayoutManager.findFirstVisibleItemPosition();
                        int lastVisible = categoryLayoutManager.findLastVisibleItemPosition();
                        categoryList.scrollToPosition(playingCategoryPosition + (lastVisible - firstVisible));
                    }
                }, 100);
            }

            // The 10 ms delay runs before the 50 ms channel scroll above, so in menu mode the
            // channel list ends positioned for initialChannelPosition.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run () {
                    int firstVisible = channelLayoutManager.findFirstVisibleItemPosition();
                    int lastVisible = channelLayoutManager.findLastVisibleItemPosition();
                    channelList.scrollToPosition(channelPosition + (lastVisible - firstVisible));
                }
            }, 10);
        }
    }

    /**
     * Any earlier stream is stopped first. The Media is released right after setMedia because the
     * player keeps its own reference. The info bar and all labels are then updated, e.g. "TV /
     * Sports / Channel 7"; the category title comes from the category with id requestedCategoryId,
     * and if none matches, selectedCategory keeps its previous value. Callers set channelPosition
     * themselves.
     */
    public void playChannel(Channel channel) {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();

        Log.e("URL", channel.resolveStreamUrl());

        Media media = new Media(libVlc, Uri.parse(channel.resolveStreamUrl()));

        mediaPlayer.setMedia(media);
        media.release();

        mediaPlayer.play();
        showInfoBar(channel);

        for (Category c : categories) {
            if (c.id == requestedCategoryId) {
                selectedCategory = c;
                playingCategoryPosition = categories.indexOf(c);
                break;
            }
        }

        currentChannelView.setText("TV / " + selectedCategory.title + " / " + channel.title);
        categoryNameView.setText(selectedCategory.title + "");
        channelNameView.setText(channel.title + "");

        categoryTitleView.setText(selectedCategory.title + "");
        channelTitleView.setText(channel.title + "");
    }

    /**
     * Only the video frame is handled; the packages frame also registers this listener but no
     * branch acts on it. Toggling is refused until a channel list has loaded.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_surface_frame) {
            if (channels.size() == 0) {
                Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
                return;
            }

            toggleFullscreen();
        }
    }

    /**
     * Builds LibVLC and its player first, because onStart attaches views to that player. The
     * content then loads asynchronously: packages, then the chosen category's channels, and the
     * first non-empty load auto-plays a channel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        retryHandler = new Handler();

        // VLC Instance
        ArrayList<String> options = new ArrayList<>();
        // Verbose LibVLC logging.
        options.add("-vvv");
        libVlc = new LibVLC(this, options);
        // The same stored user agent string is passed for both parameters, an empty string when
        // none is stored.
        libVlc.setUserAgent(ApplicationUtil.getPreferences(PlayerActivity.this).getString("SP_USER_AGENT", ""),
                ApplicationUtil.getPreferences(PlayerActivity.this).getString("SP_USER_AGENT", ""));

        // MediaPlayer instance
        mediaPlayer = new MediaPlayer(libVlc);

        videoFrame = (FrameLayout) findViewById(R.id.video_surface_frame);
        videoFrame.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        videoView = surfaceView;

        currentChannelView = (TextView) findViewById(R.id.txt_current_channel);
        channelTitleView = (TextView) findViewById(R.id.txt_channel_title);
        categoryTitleView = (TextView) findViewById(R.id.txt_category_title);

        channelList = (RecyclerView) findViewById(R.id.rv_channels);
        categoryList = (RecyclerView) findViewById(R.id.rv_categories);

        itemPackagesFrame = (FrameLayout) findViewById(R.id.item_packages);
        itemPackagesFrame.setOnClickListener(this);

        channelAdapter = new PlayerActivity.ChannelAdapter();
        categoryAdapter = new PlayerActivity.CategoryAdapter();

        channelLayoutManager = new SpeedyLinearLayoutManager(this);
        categoryLayoutManager = new LinearLayoutManager(this);

        channelList.setLayoutManager(channelLayoutManager);
        channelList.setAdapter(channelAdapter);

        categoryList.setLayoutManager(categoryLayoutManager);
        categoryList.setAdapter(categoryAdapter);

        // Starting size is the full display, since the activity opens without menus.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        surfaceHeight = dm.heightPixels;
        surfaceWidth = dm.widthPixels;

        progressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        searchView = (SearchView) findViewById(R.id.search_view);
        infoBar = (LinearLayout) findViewById(R.id.info_bar);
        channelImage = (ImageView) findViewById(R.id.img_channel);
        categoryNameView = (TextView) findViewById(R.id.txt_category);
        channelNameView = (TextView) findViewById(R.id.txt_channel);
        channelNumberView = (TextView) findViewById(R.id.txt_channel_num);
        pressHolder = (LinearLayout) findViewById(R.id.press_holder);
        pressTextView = (TextView) findViewById(R.id.txt_press_holder);

        numberInputHandler = new Handler();
        // Commits the typed number: a number from 1 to the list size plays that 1-based channel,
        // e.g. "007" plays index 6, while any other number just clears the input. Input holds at
        // most five digits, so parseInt cannot overflow.
        numberInputRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    int number = Integer.parseInt(channelNumberInput);
                    if (number > 0 && number <= channels.size()) {
                        playChannel(channels.get(number - 1));
                        channelPosition = number - 1;
                    }

                    channelNumberInput = "";
                    pressHolder.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.i("Press Exception", ex.getMessage());
                }
            }
        };

        // Without the extra, onPackagesLoaded replaces the default -1 with the first real
        // package. CATEGORY_POS defaults to 2, the first index after the two pseudo-categories.
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        requestedCategoryId = getIntent().getIntExtra("CATEGORY_ID", 0);
        categoryPosition = getIntent().getIntExtra("CATEGORY_POS", 2);
        channelPosition = getIntent().getIntExtra("CHANNEL_POS", 0);
        initialChannelPosition = channelPosition;

        Log.e("INFO", "CA: " + categoryId);
        Log.e("INFO", "CH: " + channelPosition);

        this.options = new ArrayList<>();
        categories = new ArrayList<>();
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();

        // Both query callbacks do the same thing: fetch the all-channels list once, then filter it
        // into channels. While allChannels is still empty, each keystroke starts another fetch,
        // and each answer replaces the cache and filters with its own keystroke's query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                if (allChannels.size() == 0) {
                    ContentManager.getInstance().getChannelsByCategory(-1, new ContentManager.ChannelsCallback() {
                        @Override
                        public void onChannelsLoaded(List<Channel> loadedChannels) {
                            allChannels.clear();
                            allChannels.addAll(loadedChannels);
                            filterChannels(query);
                        }

                        @Override
                        public void onError(Exception ex) {

                        }
                    });
                }
                else
                    filterChannels(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                if (allChannels.size() == 0) {
                    ContentManager.getInstance().getChannelsByCategory(-1, new ContentManager.ChannelsCallback() {
                        @Override
                        public void onChannelsLoaded(List<Channel> loadedChannels) {
                            allChannels.clear();
                            allChannels.addAll(loadedChannels);
                            filterChannels(query);
                        }

                        @Override
                        public void onError(Exception ex) {

                        }
                    });
                }
                else
                    filterChannels(query);

                return true;
            }
        });

        // Locked categories are dropped before the two pseudo-categories are inserted at indexes 0
        // and 1, so real categories start at index 2. Then the category to show is chosen and its
        // channels loaded.
        ContentManager.getInstance().getPackages(new ContentManager.PackagesCallback() {
            @Override
            public void onPackagesLoaded(List<Category> packages) {
                Log.i("CATEGORIES SIZE", packages.size() + "");

                for (Category category : packages) {
                    if (isChannelLocked(category.id) == true)
                        continue;

                    categories.add(category);
                }

                categories.add(0, new Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                categories.add(1, new Category(-1, getResources().getString(R.string.txt_all_channels), "", 0, 0, 0, null));
                categoryAdapter.notifyDataSetChanged();

                // With no CATEGORY_ID extra the first real category is used; with the extra its
                // index is looked up, and if the id is missing categoryPosition keeps
                // CATEGORY_POS.
                if (!getIntent().hasExtra("CATEGORY_ID") && categories.size() > 2) {
                    selectedCategory = categories.get(2);
                    categoryId = selectedCategory.id;
                }
                else {
                    for (int i=0; i<categories.size(); i++) {
                        if (categories.get(i).id == categoryId) {
                            categoryPosition = i;
                            break;
                        }
                    }
                }

                loadChannels(categoryId);
            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(PlayerActivity.this, "Failed to load the packages", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the LibVLC instance it was created from.
        mediaPlayer.release();
        libVlc.release();
    }

    /**
     * Handled keys still fall through to super.onKeyUp at the end, except Back in menu mode, which
     * is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // D-pad up moves to the next list index, down to the previous. Both are ignored while the
        // menus are shown and stop at the list ends.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (menuShown)
                return super.onKeyUp(keyCode, event);

            if (channelPosition >= channels.size() - 1)
                return super.onKeyUp(keyCode, event);

            channelPosition++;
            playChannel(channels.get(channelPosition));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (menuShown)
                return super.onKeyUp(keyCode, event);

            if (channelPosition == 0)
                return super.onKeyUp(keyCode, event);

            channelPosition--;
            playChannel(channels.get(channelPosition));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Any of the three media keys toggles between pause and play.
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            else
                mediaPlayer.play();
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Opens the menus from full screen; in menu mode the key is ignored here.
            if (!menuShown)
                toggleFullscreen();
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back closes the menus and is consumed; in full screen it goes to the default
            // handling.
            if (menuShown) {
                toggleFullscreen();
                return true;
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
            // Toggles the info bar by hand, with no hide timer; ignored in menu mode.
            if (!menuShown) {
                if (infoBar.getVisibility() == View.GONE)
                    infoBar.setVisibility(View.VISIBLE);
                else
                    infoBar.setVisibility(View.GONE);
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // Page up moves toward higher indexes. x is the fully visible span: rows 3 to 10 fully
            // visible give x = 7, so with row 11 the last partly visible row the list scrolls to
            // row 18 and after 500 ms row 17 takes focus. Near the end of the list it scrolls to
            // the end instead.
            int x = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
            int pos = channelLayoutManager.findLastVisibleItemPosition();
            if (channels.size() - pos >= x) {
                channelList.smoothScrollToPosition(pos + x);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View v = channelList.findViewHolderForAdapterPosition(pos + x - 1).itemView;
                        v.requestFocus();
                    }
                }, 500);
            }
            else
                channelList.smoothScrollToPosition(channels.size());
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            int x = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
            // Scrolls back by the same span from the first visible row, stopping at row 0; no row
            // is focused.
            int pos = channelLayoutManager.findFirstVisibleItemPosition();
            if (pos - x <= 0)
                channelList.smoothScrollToPosition(0);
            else
                channelList.smoothScrollToPosition(pos - x);
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_0)
            appendDigit(0);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_1)
            appendDigit(1);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_2)
            appendDigit(2);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_3)
            appendDigit(3);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_4)
            appendDigit(4);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_5)
            appendDigit(5);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_6)
            appendDigit(6);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_7)
            appendDigit(7);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_8)
            appendDigit(8);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_9)
            appendDigit(9);
        else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
                || event.getKeyCode() == 238
                || event.getKeyCode() == KeyEvent.KEYCODE_F5
                || event.getKeyCode() == 246
                || event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE
                || event.getKeyCode() == 5090
                || event.getKeyCode() == KeyEvent.KEYCODE_F4
                || event.getKeyCode() == 244
                || event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN
                || event.getKeyCode() == 5088
                || event.getKeyCode() == KeyEvent.KEYCODE_F2) {

        }
        else if (event.getKeyCode() == 243
                || event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED
                || event.getKeyCode() == 5087
                || event.getKeyCode() == KeyEvent.KEYCODE_F1) {
            // Toggles the favourite of the row held in controlListener, only when one is set.
            if (controlListener != null)
                controlListener.toggleFavorite();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called by LibVLC when the video's size changes; the values are stored and updateVideoLayout
     * redoes the layout from the surface fields, not from these values.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        sarNumerator = sarNum;
        sarDenominator = sarDen;

        updateVideoLayout(videoWidth, videoHeight);
    }

    /**
     * Attaches the surface (or the texture view when there is no surface view) to LibVLC, then
     * adds the layout listener and the player event listener, and finally resets the surface size
     * to the full display and lays out the video. onStop undoes the view attachment and the layout
     * listener.
     */
    @Override
    protected void onStart() {
        super.onStart();

        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (surfaceView != null) {
            vlcVout.setVideoView(surfaceView);
            if(subtitlesSurface != null)
                vlcVout.setSubtitlesView(subtitlesSurface);
        }
        else
            vlcVout.setVideoView(textureView);
        vlcVout.attachViews(this);
        // onStop stops the replays and drops their handler: both come back here.
        playbackActive = true;
        if (retryHandler == null)
            retryHandler = new Handler();

        if (layoutListener == null) {
            layoutListener = new View.OnLayoutChangeListener() {
                // One instance kept so removeCallbacks can cancel a pending run: several layout
                // changes before the handler runs lead to a single updateVideoLayout.
                private final Runnable layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateVideoLayout(surfaceWidth, surfaceHeight);
                    }
                };
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only real bounds changes count; updateVideoLayout itself sets layout params,
                    // and a pass that leaves the bounds unchanged posts nothing further.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        layoutHandler.removeCallbacks(layoutRunnable);
                        layoutHandler.post(layoutRunnable);
                    }
                }
            };
            videoFrame.addOnLayoutChangeListener(layoutListener);
        }

        // Replaces any listener set by an earlier onStart.
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            public void handleEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.Buffering:
                        buffering = true;
                        // The spinner appears only for buffering before playback; rebuffering
                        // while playing does not show it.
                        if (!mediaPlayer.isPlaying())
                            progressBar.setVisibility(View.VISIBLE);
                        Log.e("Player", "Buffering");
                        break;
                    case MediaPlayer.Event.EndReached:
                    case MediaPlayer.Event.EncounteredError:
                        buffering = false;

                        // 9 means the nine replays scheduleRetry allows have all failed.
                        if (retryCount == 9)
                            Toast.makeText(PlayerActivity.this, "Unable to play the channel", Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(PlayerActivity.this, "Failed to play the channel, trying again...", Toast.LENGTH_SHORT).show();
                            scheduleRetry();
                        }

                        Log.e("Player", "Error");
                        break;
                    case MediaPlayer.Event.Playing:
                        buffering = false;
                        progressBar.setVisibility(View.GONE);
                        Log.e("Player", "Playing");
                        // A stream that reaches Playing gets a fresh budget of replays.
                        retryCount=0;
                        break;
                    case MediaPlayer.Event.Stopped:
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onEvent(VLCEvent vlcEvent) {
                handleEvent((MediaPlayer.Event) vlcEvent);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        surfaceHeight = dm.heightPixels;
        surfaceWidth = dm.widthPixels;

        // The argument is only logged; the size comes from the fields set just above.
        updateVideoLayout(0, 0);
    }

    /**
     * Undoes what onStart attached and stops playback; nulling layoutListener and retryHandler
     * makes onStart create them again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (layoutListener != null) {
            videoFrame.removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            IVLCVout vout = mediaPlayer.getVLCVout();
            vout.detachViews();

            playbackActive = false;
            // Drops every pending replay.
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }
    }
}
