/*
 * Runs a full-screen live TV player on LibVLC, drawing onto a SurfaceView. It fills the channels
 * list either from stored favorites or from a category fetched through ContentManager, then builds
 * each stream URL from saved preferences plus the channel id. Remote-control keys in onKeyUp step
 * through channels, show or hide a side panel with category and channel RecyclerViews, collect
 * typed channel numbers and open an audio track dialog. All of these share the channels list, the
 * index fields and listVisible. playStream and playChannel both call releasePlayer before building
 * a new LibVLC instance, and onPause releases the player so that onResume can rebuild it; in M3U
 * mode a single URL from the intent is played and onClick returns at once.
 */
package ps.intro.Avatar.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import ps.intro.Avatar.AvatarConfig;
import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Category;
import ps.intro.Avatar.content.model.Channel;
import ps.intro.Avatar.content.model.Favorite;
import ps.intro.Avatar.content.model.Option;
import ps.intro.Avatar.ui.dialog.TracksDialog;

/**
 * Handles clicks and long clicks on its own views, and registers itself as the IVLCVout callback,
 * whose two surface hooks are empty.
 */
public class VideoActivity extends AppCompatActivity implements OnClickListener, 
        OnLongClickListener, IVLCVout.Callback {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ProgressBar progressBar;
    private TextView channelTitleText, categoryText;
    private LinearLayoutManager categoryLayoutManager, channelLayoutManager;
    private RecyclerView channelList, categoryList;
    private FrameLayout rootLayout, recordTimerLayout;
    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;
    /**
     * videoWidth and videoHeight hold the last size given to applyVideoSize, and releasePlayer
     * resets both to 0; recordSeconds is the counter that recordTimerTask advances.
     */
    private int videoWidth, videoHeight, recordSeconds;
    /**
     * handler posts the delayed focus requests after list scrolls, and delayHandler clears the
     * channel title two seconds after a switch.
     */
    private Handler handler = new Handler(), delayHandler = new Handler();
    private Boolean visible = false;
    private String streamUrl;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;
    private ImageView backdropView, iconView, reloadButton;
    AvatarConfig config = new AvatarConfig();
    private boolean playing = false;
    private Channel currentChannel;
    /**
     * currentIndex is the position in channels of the playing channel, selectedChannel is the row
     * the list selection points at, and previousIndex is the channel that key 0 jumps back to.
     */
    private int currentIndex, selectedChannel = 0, previousIndex;
    private LinearLayout listHolder;
    /**
     * listVisible follows the visibility of listHolder and changes only in toggleChannelList;
     * isM3uList comes from the M3U_LIST intent extra.
     */
    private boolean listVisible = false, isM3uList;
    private String m3uChannel;
    private List<Category> categories;
    private List<Channel> channels;
    /**
     * selectedCategoryPos is the category whose channels are loaded, categoryIndex is the category
     * row moved by keys, and focusedList picks which list the page keys scroll (0 for channels, 1
     * for categories).
     */
    private int selectedCategoryPos = 0, categoryIndex = 0, focusedList = 0;
    /**
     * Read from the MODE intent extra; 0 selects live channel playback, and any other value only
     * logs MOVIE_URL in onResume.
     */
    int launchMode = 0;
    private LinearLayout infoBar;
    private ImageView channelImage;
    private TextView channelNameText, channelNumText;
    private TextView recordTimerText;
    private Handler recordHandler;
    /**
     * One shared listener that playChannel attaches to each new player; playStream uses its own
     * inline listener instead.
     */
    private MediaPlayer.EventListener playerListener = new PlayerEventListener(this);
    private LinearLayout pressHolder;
    private TextView pressText;
    private Handler pressHandler;
    private Runnable pressRunnable;
    /**
     * Digits typed so far, at most five; appendDigit grows it and pressRunnable clears it.
     */
    private String channelInput = "";
    private boolean paused = false;
    private ImageView optionsButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the views, list adapters, scroll-wheel handlers and the number-entry timer, and
        // reads the intent extras. In MODE 0 it also starts loading the category packages.
        setContentView(R.layout.activity_video);
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity's window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        channels = new ArrayList<>();
        // showAudioTracks clears and refills this list on each call.
        trackList = new ArrayList<>();

        // M3U mode plays the single M3U_CHANNEL URL and bypasses channel lists, clicks and
        // categories.
        isM3uList = getIntent().getBooleanExtra("M3U_LIST", false);
        m3uChannel = getIntent().getStringExtra("M3U_CHANNEL");

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        progressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        channelTitleText = (TextView) findViewById(R.id.txt_channel_name);
        categoryText = (TextView) findViewById(R.id.txt_category);
        categoryLayoutManager = new LinearLayoutManager(this);
        channelList = (RecyclerView) findViewById(R.id.rv_channels);
        channelLayoutManager = new LinearLayoutManager(this);
        channelAdapter = new ChannelAdapter();
        channelList.setLayoutManager(channelLayoutManager);
        channelList.setAdapter(channelAdapter);
        // Mouse wheel input scrolls the channel list by 50 pixels per event: a negative vertical
        // axis value scrolls the content down, and any other value scrolls it up. Returning true
        // consumes every generic motion event, including non-pointer ones.
        channelList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                            channelList.scrollBy(0, 50);
                        } else {
                            channelList.scrollBy(0, -50);
                        }
                    }
                }
                return true;
            }
        });

        categories = new ArrayList<>();
        categoryList = (RecyclerView) findViewById(R.id.rv_categories);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        listHolder = (LinearLayout) findViewById(R.id.list_holder);

        // Same wheel handling as the channel list, applied to the category list.
        categoryList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                            categoryList.scrollBy(0, 50);
                        } else {
                            categoryList.scrollBy(0, -50);
                        }
                    }
                }
                return true;
            }
        });

        rootLayout = (FrameLayout) findViewById(R.id.root);
        // A tap on the root toggles the side panel, and a long press opens the options menu.
        rootLayout.setOnClickListener(this);
        rootLayout.setOnLongClickListener(this);

        infoBar = (LinearLayout) findViewById(R.id.info_bar);
        channelImage = (ImageView) findViewById(R.id.img_channel);
        channelNameText = (TextView) findViewById(R.id.txt_channel);
        channelNumText = (TextView) findViewById(R.id.txt_channel_num);

        pressHolder = (LinearLayout) findViewById(R.id.press_holder);
        pressText = (TextView) findViewById(R.id.txt_press_holder);
        pressHandler = new Handler();
        // Fires two seconds after the last digit and treats the typed number as a 1-based channel
        // position; for example "12" plays channels.get(11) when at least 12 channels are loaded.
        // A number of 0 or past the end plays nothing but still clears the input and hides the
        // overlay.
        pressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    int selectedNum = Integer.parseInt(channelInput);
                    if (selectedNum > 0 && selectedNum <= channels.size()) {
                        previousIndex = currentIndex;
                        currentIndex = selectedNum - 1;
                        playChannel(channels.get(currentIndex));
                    }
                    // If playChannel throws first, the catch only logs, and channelInput and the
                    // overlay keep their current state.
                    channelInput = "";
                    pressHolder.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.i("Press Exception", e.getMessage());
                }
            }
        };

        recordTimerLayout = (FrameLayout) findViewById(R.id.record_timer);
        recordTimerText = (TextView) findViewById(R.id.txt_record_timer);

        // Used only by the three volume buttons in onClick.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        volumeUpButton = (ImageButton) findViewById(R.id.btn_volup);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton = (ImageButton) findViewById(R.id.btn_voldown);
        volumeDownButton.setOnClickListener(this);
        volumeMuteButton = (ImageButton) findViewById(R.id.btn_voloff);
        volumeMuteButton.setOnClickListener(this);
        recordButton = (ImageButton) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(this);

        // Categories are loaded only for non-M3U launches in MODE 0; other modes leave the list
        // empty.
        if (!isM3uList) {
            launchMode = getIntent().getIntExtra("MODE", 0);
            if (launchMode == 0) {
                ContentManager.getInstance().getPackages(new ContentManager.PackagesCallback() {
                    @Override
                    public void onPackagesLoaded(List<Category> items) {
                        categories = items;
                        // Puts a Favorites entry with id -1 at position 0. onResume and
                        // CategoryViewHolder.onClick treat id -1 as a request for stored favorites
                        // rather than a server category.
                        categories.add(0, new Category(-1, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                    }
                    @Override
                    public void onError(Exception ex) {
                    }
                }, false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // In M3U mode every click is ignored, including the volume buttons and the root tap.
        if (isM3uList) {
            return;
        }
        if (v == backdropView) {

        } else if (v == reloadButton) {
            // Restarts the current channel by building a fresh player for the same index.
            playChannel(channels.get(currentIndex));
        } else if (v == iconView) {

        } else if (v == rootLayout) {
            toggleChannelList();
        } else if (v == optionsButton) {
            this.openOptionsMenu();
        } else if (v == volumeUpButton) {
            // adjustVolume moves one step on the stream AudioManager chooses, and FLAG_PLAY_SOUND
            // plays the feedback tone.
            audioManager.adjustVolume(AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_PLAY_SOUND);
        } else if (v == volumeDownButton) {
            audioManager.adjustVolume(AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_PLAY_SOUND);
        } else if (v == volumeMuteButton) {
            audioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE,
                    AudioManager.FLAG_PLAY_SOUND);
        } else if (v == recordButton) {
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the surface after a rotation using the last known video size. This does nothing
        // when the size is 0, which it is after releasePlayer.
        applyVideoSize(videoWidth, videoHeight);
    }

    // Activity Life
    @Override
    protected void onResume() {
        // Restores the layout and starts playback again, because onPause released the player.
        super.onResume();
        // onPause's releasePlayer dropped the holder.
        surfaceHolder = surfaceView.getHolder();
        if (!isM3uList) {
            // The "ar" preference holds a "W:H" string such as "16:9", and a blank value falls
            // back to 16:9. applyAspectRatio treats "0:0" as fill screen.
            aspectRatio = ApplicationUtil.getPreferences(this).getString("ar", "16:9");
            if (aspectRatio == null || aspectRatio.trim().length() == 0) {
                aspectRatio = "16:9";
            }
            applyAspectRatio(aspectRatio);
        } else {
            // waitForLayout registers a pre-draw hook now, and playStream below creates
            // mediaPlayer before that hook runs, so resizeSurface has a player to size.
            waitForLayout();
        }
        if (isM3uList) {
            playStream(m3uChannel);
        } else {
            if (launchMode == 0) {
                // An empty list means this is the first load, so channels are fetched. Later
                // resumes replay currentIndex in the list already held.
                if (channels.size() == 0) {
                    // CATEGORY_ID defaults to -1, the Favorites id. If the loop finds no category
                    // with a matching id, selectedCategoryPos keeps its earlier value.
                    int categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
                    if (categoryId != -1) {
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).id == categoryId) {
                                selectedCategoryPos = i;
                                categoryIndex = i;
                                break;
                            }
                        }
                        // The packages may not have arrived yet.
                        if (selectedCategoryPos < categories.size())
                            categoryText.setText("" + categories.get(selectedCategoryPos).title);
                    } else {
                        // With id -1, position 0 is the Favorites row that onCreate prepended.
                        selectedCategoryPos = 0;
                        categoryIndex = 0;
                    }
                    // -2 loads nothing and plays nothing, -1 loads stored favorites, and any other
                    // id fetches that category's channels.
                    switch (categoryId) {
                        case -2:
                            break;

                        case -1:
                            channels.clear();
                            ContentManager.getInstance().getStoredItems(
                                    1,
                                    new ContentManager.ItemsCallback() {
                                        @Override
                                        public void onItemsLoaded(List<Favorite> items) {
                                            // Each stored favorite is wrapped as a Channel so that
                                            // playChannel can use it like a server channel.
                                            for (Favorite favorite : items) {
                                                channels.add(new Channel(favorite.itemId,
                                                        favorite.title, favorite.image, -1,
                                                        favorite.streamUrl, 0, true));
                                            }
                                            // CHANNEL_ID is used as a position in the loaded list,
                                            // not as a channel id. A position past the end returns
                                            // without playing.
                                            int channelIndex = getIntent().getIntExtra("CHANNEL_ID", 0);
                                            if (channelIndex >= channels.size())
                                                return;
                                            currentChannel = channels.get(channelIndex);
                                            selectedChannel = channelIndex;
                                            previousIndex = currentIndex;
                                            currentIndex = channelIndex;
                                            playChannel(currentChannel);
                                            channelList.scrollToPosition(selectedChannel);
                                            categoryText.setText("Favorites");
                                        }

                                        @Override
                                        public void onError(Exception ex) {
                                        }
                                    }
                            );
                            break;

                        default:
                            ContentManager.getInstance().getChannelsByCategory(
                                    categoryId,
                                    new ContentManager.ChannelsCallback() {
                                        @Override
                                        public void onChannelsLoaded(List<Channel> items) {
                                            channels = items;
                                            // Here too CHANNEL_ID is a list position and defaults
                                            // to 0, the first channel.
                                            int channelIndex = getIntent().getIntExtra("CHANNEL_ID", 0);
                                            currentChannel = channels.get(channelIndex);
                                            selectedChannel = channelIndex;
                                            previousIndex = currentIndex;
                                            currentIndex = channelIndex;
                                            playChannel(currentChannel);
                                            channelList.scrollToPosition(selectedChannel);
                                        }
                                        @Override
                                        public void onError(Exception ex) {
                                            Toast.makeText(VideoActivity.this, "Failed to load the channels", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            break;
                    }
                } else {
                    playChannel(channels.get(currentIndex));
                }
            } else {
                // Non-zero modes only log the movie URL, and no player is created here.
                Log.i("URL MOVIE", getIntent().getStringExtra("MOVIE_URL"));
            }
        }
        rootLayout.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the LibVLC instance and the surface; onResume builds a new
        // player.
        releasePlayer();
    }

    // MediaPlayer Events
    private class PlayerEventListener implements MediaPlayer.EventListener {
        /**
         * The listener holds the activity through a weak reference, so the player holding the
         * listener does not by itself keep the activity reachable.
         */
        private WeakReference<VideoActivity> activityRef;

        public PlayerEventListener(VideoActivity videoActivity) {
            activityRef = new WeakReference<>(videoActivity);
        }

        /**
         * Maps player events to the loading spinner. Buffering shows it; Playing, Paused, Stopped
         * and TimeChanged hide it; EndReached closes the activity.
         */
        public void handle(MediaPlayer.Event event) {
            VideoActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d("VideoActivity", "MediaPlayerEndReached");
                    activity.finish();
                    break;
                case MediaPlayer.Event.Buffering:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.Event.Playing:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    break;
                case MediaPlayer.Event.TimeChanged:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.PositionChanged:
                    break;
            }
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            handle(event);
        }
    }


    // Surface
    private void resizeSurface(int width, int height) {
        // Sets the VLC output window to the given size with scale 0 and an aspect ratio built from
        // the same numbers. For example, a 1920x1080 surface yields "1920:1080", so the picture
        // fills the view. Only waitForLayout calls this.
        mediaPlayer.getVLCVout().setWindowSize(width, height);
        mediaPlayer.setScale(0);
        mediaPlayer.setAspectRatio(width + ":" + height);
    }

    private void playStream(String streamUrl) {
        // Builds a player for an M3U URL in the same way as playChannel, but its inline listener
        // only hides the spinner on Playing or EncounteredError, so end of stream does not close
        // the activity.
        releasePlayer();
        // releasePlayer cleared the holder; taking it again lets applyVideoSize and
        // applyAspectRatio work for the new stream.
        surfaceHolder = surfaceView.getHolder();
        try {
            // LibVLC options: OpenSL ES audio output, audio time stretching, and verbose logging.
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv");
            libVlc = new LibVLC(this, options);
            // The SP_USER_AGENT preference, empty by default, is passed as both the application
            // name and the HTTP user agent.
            String ua = ApplicationUtil.getPreferences(this).getString("SP_USER_AGENT", "");
            libVlc.setUserAgent(ua, ua);
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    switch (event.type) {
                        case MediaPlayer.Event.Playing:
                        case MediaPlayer.Event.EncounteredError:
                            progressBar.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            // The surface is attached to the video output before play(), so decoded frames have a
            // view to render into.
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            vout.attachViews();
            Media media = new Media(libVlc, Uri.parse(streamUrl));
            mediaPlayer.setMedia(media);
            // The player holds its own reference to the media.
            media.release();
            mediaPlayer.play();
        } catch (Exception e) {
            Log.i("Error", e.getMessage());
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the channel info, builds the stream URL, and rebuilds the player for that URL. For
     * channel id 42 the URL is the SP_VAR_VIDEO_HOST value followed by
     * /live/<username>/<password>/42.ts, with the username and password read from the activation
     * preferences.
     */
    private void playChannel(final Channel selectedChannel) {
        Log.i("------------2", "" + currentIndex);
        // showChannelInfo also stores the channel in currentChannel.
        showChannelInfo(selectedChannel);
        streamUrl = ApplicationUtil.getPreferences(this).getString("SP_VAR_VIDEO_HOST", "") + "/live/" +
                ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_USERNAME", "") + "/" +
                ApplicationUtil.getPreferences(this).getString("SP_VAR_ACTIVATION_PASSWORD", "") + "/" +
                selectedChannel.id + ".ts";
        setTitle(selectedChannel.title);
        channelTitleText.setText(selectedChannel.title);
        // The title overlay is cleared two seconds after each switch.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelTitleText.setText("");
            }
        }, 2000);
        // The previous LibVLC instance is torn down before a new one is made, so only one player
        // at a time draws to the surface.
        releasePlayer();
        surfaceHolder = surfaceView.getHolder();
        try {
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv");
            libVlc = new LibVLC(this, options);
            String ua = ApplicationUtil.getPreferences(this).getString("SP_USER_AGENT", "");
            libVlc.setUserAgent(ua, ua);
            mediaPlayer = new MediaPlayer(libVlc);
            // The shared listener closes the activity when the stream ends and drives the spinner
            // from buffering events.
            mediaPlayer.setEventListener(playerListener);
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            vout.attachViews();
            Media media = new Media(libVlc, Uri.parse(streamUrl));
            mediaPlayer.setMedia(media);
            // The player holds its own reference to the media.
            media.release();
            mediaPlayer.play();
        } catch (Exception e) {
            Log.i("Error", e.getMessage());
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    private void appendDigit(int key) {
        // Input stops at five digits; further keys are ignored until the timer commits or clears
        // the number.
        if (channelInput.length() == 5) {
            return;
        }
        pressHolder.setVisibility(View.VISIBLE);
        channelInput += key;
        pressText.setText(channelInput);
        // Each digit restarts the two-second timer. Pressing 1 and then 2 within two seconds
        // commits "12" two seconds after the 2.
        pressHandler.removeCallbacks(pressRunnable);
        pressHandler.postDelayed(pressRunnable, 2000);
    }

    /**
     * Scales the surface view to the largest size with the video's shape that fits the window,
     * keeping the buffer at the video's pixel size.
     */
    private void applyVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
        // A product of 0 or 1 covers unknown sizes and the zeros written by releasePlayer.
        if (videoWidth * videoHeight <= 1) {
            return;
        }

        // surfaceHolder is cleared by releasePlayer, so this is a no-op between a release and the
        // next stream.
        if (surfaceHolder == null || surfaceView == null) {
            return;
        }

        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The swap makes sw the longer side in landscape and the shorter side in portrait when the
        // decor view's reported size disagrees with the current orientation.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            int swap = sw;
            sw = sh;
            sh = swap;
        }

        float videoAR = (float) videoWidth / (float) videoHeight;
        float screenAR = (float) sw / (float) sh;

        // For a 1920x1080 window (ratio 1.78) and 4:3 video (1.33), the window is wider, so the
        // width becomes 1080*1.33 = 1440 and the view is 1440x1080. For 2.35:1 video the window is
        // narrower, so the height becomes 1920/2.35, about 817.
        if (screenAR < videoAR) {
            sh = (int) (sw / videoAR);
        } else {
            sw = (int) (sh * videoAR);
        }
        // The buffer is fixed at the video's native size, while the layout params set the size it
        // is shown at.
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = sw;
        lp.height = sh;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }

    private String aspectRatio = "";
    /**
     * Sizes the surface view from a "W:H" string against the display size. "0:0" stretches it to
     * the full display.
     */
    private void applyAspectRatio(String ps) {

        if (surfaceHolder == null || surfaceView == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        if (ps.equals("0:0")) {
            surfaceHolder.setFixedSize(screenWidth, screenHeight);
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = screenWidth;
            lp.height = screenHeight;
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();
            Log.i("AspectRatio", "Fill Screen");
            return;
        }

        Log.i("Dimension", screenWidth + ":" + screenHeight);

        // A string without a colon or with non-numeric parts throws here; a zero second part other
        // than in "0:0" throws in the division below.
        int aspectW = Integer.parseInt(ps.split(":")[0]);
        int aspectH = Integer.parseInt(ps.split(":")[1]);

        // Integer division truncates, and the height is tried first. On 1920x1080, 16:9 gives
        // (1080/9)*16 = 1920, and 4:3 gives (1080/3)*4 = 1440.
        int reqWidth = (screenHeight / aspectH) * aspectW;
        int reqHeight = screenHeight;

        // Too wide for the display, so the width is used instead. For 21:9 on 1920x1080,
        // (1080/9)*21 = 2520 is more than 1920, so the height becomes (1920/21)*9 = 91*9 = 819 at
        // a width of 1920.
        if (reqWidth > screenWidth) {
            reqHeight = (screenWidth / aspectW) * aspectH;
            reqWidth = (int) screenWidth;
        }

        Log.i("AspectRatioM", aspectW + ":" + aspectH);
        Log.i("AspectRatio", reqWidth + ":" + reqHeight);

        // The buffer stays at the full display size, and only the view bounds take the computed
        // ratio.
        surfaceHolder.setFixedSize(screenWidth, screenHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = reqWidth;
        lp.height = reqHeight;
        surfaceView.setLayoutParams(lp);
        Log.i("Sizz", "Sizz");

        surfaceView.invalidate();

    }

    /**
     * Fills and shows the info bar for a channel, then hides it after ten seconds.
     */
    private void showChannelInfo(final Channel channel) {
        this.currentChannel = channel;
        infoBar.setVisibility(View.VISIBLE);
        if (channel.image != null && channel.image.trim().length() > 0) {
            // Picasso loads the image asynchronously; a missing or blank image clears the view by
            // setting resource 0.
            Picasso.get().load(channel.image).into(channelImage);
        } else {
            channelImage.setImageResource(0);
        }
        channelNameText.setText(channel.title);
        // The number shown is the 1-based position from indexOf, so a channel that is not in the
        // list shows 0.
        channelNumText.setText("" + (channels.indexOf(channel) + 1));
        // Every call posts its own ten-second hide; none of the earlier posts is cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                infoBar.setVisibility(View.GONE);
                rootLayout.requestFocus();
            }
        }, 10000);
    }

    /**
     * Sizes the VLC output once, just before the surface's next draw, when its measured width and
     * height are known.
     */
    private void waitForLayout() {
        ViewTreeObserver vto;
        vto = surfaceView.getViewTreeObserver();
        vto.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so it runs only for that one draw.
                        surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                resizeSurface(surfaceView.getWidth(), surfaceView.getHeight());
                            }
                        };
                        runnable.run();
                        return true;
                    }
                });
    }

    // Options
    private ImageButton volumeUpButton, volumeDownButton, volumeMuteButton, recordButton;
    AudioManager audioManager;

    private List<Option> trackList;
    /**
     * Fills trackList from the player's audio tracks and offers them in a dialog.
     */
    private void showAudioTracks() {
        trackList.clear();
        MediaPlayer.TrackDescription[] audioTracks = mediaPlayer.getAudioTracks();
        // null until the stream has reported its tracks
        if (audioTracks != null) {
            for (MediaPlayer.TrackDescription track : audioTracks) {
                trackList.add(new Option(track.id, track.name, false));
            }
        }
        Log.e("TRACKS", "" + trackList.size());
        // The dialog opens only for more than two entries; a stream reporting two or fewer gets
        // the "no audio tracks" alert.
        if (trackList.size() > 2) {
            TracksDialog tracksDialog = new TracksDialog();
            Bundle arguments = new Bundle();
            arguments.putString("TITLE", getResources().getString(R.string.txt_audio_tracks));
            tracksDialog.setArguments(arguments);
            tracksDialog.setTracks(trackList);
            tracksDialog.setListener(new TracksDialog.OnTrackSelectedListener() {
                @Override
                public void onTrackSelected(int index, Option option) {
                    // The chosen track id goes straight to the player, and the option is marked
                    // enabled in the shared list.
                    mediaPlayer.setAudioTrack(option.id);
                    option.enabled = true;
                }
            });
            tracksDialog.show(getSupportFragmentManager(), "tracks");
        } else {
            ApplicationUtil.showAlert(this,
                    getResources().getString(R.string.txt_audio_tracks),
                    getResources().getString(R.string.txt_no_audio_tracks));
        }
    }

    /**
     * Moves the list selection down by one, stopping at the last row. With the panel hidden, it
     * also plays the next channel and records the old one as previous.
     */
    private void nextChannel() {
        if (selectedChannel < channels.size() - 1) {
            selectedChannel++;
        }
        if (!listVisible) {
            if (currentIndex < channels.size() - 1) {
                previousIndex = currentIndex;
                currentIndex++;
                playChannel(channels.get(currentIndex));
            }
        }
    }

    /**
     * Mirror of nextChannel: steps back toward position 0 and plays only while the panel is
     * hidden.
     */
    private void previousChannel() {
        if (selectedChannel > 0) {
            selectedChannel--;
        }
        if (!listVisible) {
            if (currentIndex > 0) {
                previousIndex = currentIndex;
                currentIndex--;
                playChannel(channels.get(currentIndex));
            }
        }
    }

    /**
     * Jumps the selection back by one screenful. The screenful is the number of fully visible rows
     * minus one: with rows 10 to 17 fully visible, the jump is 7, so a selection at 12 moves to 5,
     * and below 0 it stops at 0.
     */
    private void scrollChannelsUp() {
        int visibleItems = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
        int nextVisible = selectedChannel - visibleItems;
        if (nextVisible >= 0) {
            selectedChannel = nextVisible;
        } else {
            selectedChannel = 0;
        }
        channelList.smoothScrollToPosition(selectedChannel);
        Log.i("CurrentSelected", "" + nextVisible);
        // Focus is requested 300 ms later, after the smooth scroll has had time to lay out the
        // target row.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelLayoutManager.findViewByPosition(selectedChannel).requestFocus();
            }
        }, 300);
    }

    /**
     * Jumps forward by the same visible-row count, stopping at the last channel.
     */
    private void scrollChannelsDown() {
        int visibleItems = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
        int nextVisible = selectedChannel + visibleItems;
        if (nextVisible < channels.size()) {
            selectedChannel = nextVisible;
        } else {
            selectedChannel = channels.size() - 1;
        }
        channelList.smoothScrollToPosition(selectedChannel);
        Log.i("CurrentSelected", "" + nextVisible);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelLayoutManager.findViewByPosition(selectedChannel).requestFocus();
            }
        }, 300);
    }

    /**
     * Only moves categoryIndex, stopping at the last entry; it does not load channels or scroll
     * the list.
     */
    private void nextCategory() {
        if (categoryIndex < categories.size() - 1) {
            categoryIndex++;
        }
    }

    private void previousCategory() {
        if (categoryIndex > 0) {
            categoryIndex--;
        }
    }

    /**
     * Same page jump as scrollChannelsUp, applied to the category list with a 400 ms focus delay.
     */
    private void scrollCategoriesUp() {
        int visibleItems = categoryLayoutManager.findLastCompletelyVisibleItemPosition() - categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int nextVisible = categoryIndex - visibleItems;
        if (nextVisible >= 0) {
            categoryIndex = nextVisible;
        } else {
            categoryIndex = 0;
        }
        categoryList.smoothScrollToPosition(categoryIndex);
        Log.i("CurrentSelected", "" + nextVisible);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryLayoutManager.findViewByPosition(categoryIndex).requestFocus();
            }
        }, 400);
    }

    /**
     * Page jump forward through categories, stopping at the last category.
     */
    private void scrollCategoriesDown() {
        int visibleItems = categoryLayoutManager.findLastCompletelyVisibleItemPosition() - categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int nextVisible = categoryIndex + visibleItems;
        if (nextVisible < categories.size()) {
            categoryIndex = nextVisible;
        } else {
            categoryIndex = categories.size() - 1;
        }
        categoryList.smoothScrollToPosition(categoryIndex);
        Log.i("CurrentSelected", "" + nextVisible);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryLayoutManager.findViewByPosition(categoryIndex).requestFocus();
            }
        }, 400);
    }

    /**
     * Flips the side panel and keeps listVisible in step with its visibility.
     */
    private void toggleChannelList() {
        if (listVisible) {
            listHolder.setVisibility(View.GONE);
            listVisible = false;
        } else {
            listHolder.setVisibility(View.VISIBLE);
            listVisible = true;
        }
    }

    // Events
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts on key release. Every branch falls through to super.onKeyUp, except BACK while the
        // panel is open.
        Log.e("Key", "Key down, code " + event.getKeyCode());
        // GUIDE and the 239/243/74 group below are consumed silently: they do nothing and no
        // other branch sees them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_GUIDE) {
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Toggles pause and play on the current player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.play();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // With the panel open and the channel list focused, the page keys are pointed at
            // channels and the playing row gets focus 400 ms after scrolling to it.
            if (listVisible) {
                if (channelList.hasFocus()) {
                    focusedList = 0;
                    channelLayoutManager.scrollToPosition(currentIndex);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelLayoutManager.findViewByPosition(currentIndex).requestFocus();
                        }
                    }, 400);
                }
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The same for the category list: page keys act on categories, and the loaded
            // category's row is focused.
            if (listVisible) {
                if (categoryList.hasFocus()) {
                    focusedList = 1;
                    categoryLayoutManager.scrollToPosition(selectedCategoryPos);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            categoryLayoutManager.findViewByPosition(selectedCategoryPos).requestFocus();
                        }
                    }, 400);
                }
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // PAGE_UP calls the Down scroll methods, so it moves the selection to higher
            // positions; PAGE_DOWN does the reverse.
            if (listVisible) {
                if (focusedList == 0) {
                    scrollChannelsDown();
                }
                if (focusedList == 1) {
                    scrollCategoriesDown();
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (listVisible) {
                if (focusedList == 0) {
                    scrollChannelsUp();
                }
                if (focusedList == 1) {
                    scrollCategoriesUp();
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // With the panel open, down moves the selection in whichever list holds focus. With it
            // closed, down plays the previous channel and up plays the next.
            if (listVisible) {
                // A focused row counts as focus on its list.
                if (channelList.hasFocus()) {
                    nextChannel();
                }
                if (categoryList.hasFocus()) {
                    nextCategory();
                }
            } else {
                previousChannel();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (listVisible) {
                if (channelList.hasFocus()) {
                    previousChannel();
                }
                if (categoryList.hasFocus()) {
                    previousCategory();
                }
            } else {
                nextChannel();
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // OK Button
            if (!listVisible) {
                // OK with the panel closed opens it and focuses the playing channel's row. With
                // the panel open and the channel list focused, it plays the selected row and
                // records the old channel as previous.
                channelLayoutManager.scrollToPosition(currentIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No row exists while the list is empty.
                        View row = channelLayoutManager.findViewByPosition(currentIndex);
                        if (row != null)
                            row.requestFocus();
                    }
                }, 400);
                toggleChannelList();
            } else {
                if (channelList.hasFocus()) {
                    previousIndex = currentIndex;
                    currentIndex = selectedChannel;
                    playChannel(channels.get(currentIndex));
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // BACK first closes the panel and consumes the key; with the panel closed it reaches
            // super, which finishes the activity.
            if (listVisible) {
                toggleChannelList();
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
            // INFO shows or hides the info bar, but only while the panel is closed.
            if (!listVisible) {
                if (infoBar.getVisibility() == View.GONE) {
                    infoBar.setVisibility(View.VISIBLE);
                } else {
                    infoBar.setVisibility(View.GONE);
                }
            }
        } else if (event.getKeyCode() == 239 ||
                event.getKeyCode() == 243 ||
                event.getKeyCode() == 74) {

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
            // Without a pending number, 0 switches back to the previous channel, if the list has
            // one. The two indexes swap, so a second 0 returns.
            if (pressHolder.getVisibility() == View.GONE) {
                if (previousIndex < channels.size()) {
                    int previous = previousIndex;
                    previousIndex = currentIndex;
                    currentIndex = previous;
                    playChannel(channels.get(currentIndex));
                }
            } else {
                // While a number is being typed, 0 is an ordinary digit.
                appendDigit(0);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
            appendDigit(1);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
            appendDigit(2);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
            appendDigit(3);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
            appendDigit(4);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
            appendDigit(5);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
            appendDigit(6);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
            appendDigit(7);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
            appendDigit(8);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
            appendDigit(9);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL ||
                event.getKeyCode() == 238 ||
                event.getKeyCode() == KeyEvent.KEYCODE_F5) {
            showAudioTracks();

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the root opens the options menu; returning true consumes every long
        // click.
        if (view == rootLayout) {
            openOptionsMenu();
        }
        return true;
    }

    // MediaPlayer
    private void releasePlayer() {
        // A null LibVLC means no player exists, so repeated calls return here.
        if (libVlc == null) {
            return;
        }
        // Teardown order: stop playback, unhook and detach the video output, release the player,
        // then release LibVLC, which the player was built from.
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        // Clearing this turns applyVideoSize and applyAspectRatio into no-ops until the next
        // stream or resume takes the holder again.
        surfaceHolder = null;
        libVlc.release();
        libVlc = null;
        // Zeroing the size makes onConfigurationChanged skip refitting until a new size is
        // applied.
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Adds one second and formats the total as hours:minutes:seconds without zero padding. For
     * example, 3725 seconds gives 62 minutes, which is 1 hour and 2 minutes, leaving 5 seconds, so
     * the text is "1:2:5". The task reposts itself every second while recordHandler is non-null.
     */
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            recordSeconds++;
            int hours, minutes, seconds;
            minutes = recordSeconds / 60;
            hours = minutes / 60;
            minutes = minutes - (hours * 60);
            seconds = recordSeconds - (minutes * 60) - (hours * 60 * 60);
            recordTimerText.setText(hours + ":" + minutes + ":" + seconds);
            if (recordHandler != null) {
                recordHandler.postDelayed(this, 1000);
            }
        }
    };

    boolean stopped = false;


    /**
     * Row in the category list; a tap loads that category's channels into the channel list without
     * changing what is playing.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements
            OnClickListener {

        public TextView nameText;
        public ImageView categoryImage;
        public Category category;
        /**
         * Adapter position saved by bind and written to selectedCategoryPos after a successful
         * load.
         */
        public int position = 0;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_channel_name);
            categoryImage = (ImageView) itemView.findViewById(R.id.img_item);
            ((LinearLayout) itemView.findViewById(R.id.root)).setOnClickListener(this);
        }

        public void bind(final Category category, int pos) {
            position = pos;
            this.category = category;
            nameText.setText("" + category.title);
            // Picasso is called only when the category has a non-empty image.
            if (category.image != null && category.image.length() > 0) {
                Picasso.get().load(category.image).into(categoryImage);
            }
        }

        @Override
        public void onClick(View v) {
            // The label changes at once, but the channel list and category positions change only
            // when the load succeeds; failures are ignored.
            categoryText.setText("" + category.title);
            if (category.id == -1) {
                // The favorites path empties the current list in place before the asynchronous
                // load refills it.
                channels.clear();
                ContentManager.getInstance().getStoredItems(
                        1,
                        new ContentManager.ItemsCallback() {
                            @Override
                            public void onItemsLoaded(List<Favorite> items) {
                                for (Favorite favorite : items) {
                                    channels.add(new Channel(favorite.itemId,
                                            favorite.title, favorite.image, -1,
                                            favorite.streamUrl, 0, true));
                                }
                                // Both indexes reset to 0, so the selection starts at the top of
                                // the new list while the old stream keeps playing.
                                currentIndex = 0;
                                selectedChannel = 0;
                                channelAdapter.notifyDataSetChanged();
                                selectedCategoryPos = position;
                                categoryIndex = position;
                            }

                            @Override
                            public void onError(Exception ex) {
                            }
                        }
                );
            } else {
                ContentManager.getInstance().getChannelsByCategory(
                        category.id,
                        new ContentManager.ChannelsCallback() {
                            @Override
                            public void onChannelsLoaded(
                                    List<Channel> items) {
                                currentIndex = 0;
                                selectedChannel = 0;
                                // The list reference is replaced by the loaded items before the
                                // adapter is notified.
                                channels = items;
                                channelAdapter.notifyDataSetChanged();
                                selectedCategoryPos = position;
                                categoryIndex = position;
                            }
                            @Override
                            public void onError(Exception ex) {
                            }
                        });
            }
        }
    }

    /**
     * Row in the channel list; a tap plays that channel at once.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder implements
            OnClickListener {

        public TextView channelNameText;
        public ImageView channelImage;
        public Channel channel;
        /**
         * Adapter position saved by bind; a tap makes it the current and selected index.
         */
        public int position = 0;


        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelImage = (ImageView) itemView.findViewById(R.id.img_item);
            channelNameText = (TextView) itemView.findViewById(R.id.txt_channel_name);
            ((LinearLayout) itemView.findViewById(R.id.root)).setOnClickListener(this);
        }

        public void bind(final Channel channel, int pos) {
            position = pos;
            this.channel = channel;
            channelNameText.setText("" + channel.title);
            if (channel.image != null && channel.image.length() != 0) {
                Picasso.get().load(channel.image).into(channelImage);
            }

        }

        @Override
        public void onClick(View v) {
            // The playing index becomes previousIndex first, so key 0 can return to it.
            previousIndex = currentIndex;
            currentIndex = position;
            selectedChannel = position;
            Log.i("------------1", "" + currentIndex);
            playChannel(channel);
        }
    }

    /**
     * Adapter over the categories list; it reads the field on every call, so a replaced list shows
     * after a notify.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, int position) {
            bindCategoryHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            if (categories == null) {
                return 0;
            }
            return categories.size();
        }

        public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.categories_side_list_item, parent, false);
            CategoryViewHolder viewHolder = new CategoryViewHolder(itemView);
            return viewHolder;

        }

        public void bindCategoryHolder(CategoryViewHolder holder, int position) {
            // The position is passed along so the holder can write it to the category index fields
            // on click.
            holder.bind(categories.get(position), position);
        }

    }

    /**
     * Adapter over the channels field; reassigning channels takes effect on the next
     * notifyDataSetChanged.
     */
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChannelHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final ChannelViewHolder holder, int position) {
            bindChannelHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            if (channels == null) {
                return 0;
            }
            return channels.size();
        }

        public ChannelViewHolder createChannelHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.channels_side_list_item, parent, false);
            ChannelViewHolder viewHolder = new ChannelViewHolder(itemView);
            return viewHolder;

        }

        public void bindChannelHolder(ChannelViewHolder holder, int position) {
            // The bound position is what ChannelViewHolder.onClick stores as currentIndex.
            holder.bind(channels.get(position), position);
        }

    }

}
