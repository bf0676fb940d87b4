/*
 * Plays a video stream full screen with libVLC, draws it on a surface view with a subtitles
 * surface above it, and overlays a control bar driven by touch and remote keys. onCreate builds
 * LibVLC and the player, onResume attaches the surfaces and starts the intent's URL, onStop stops
 * and detaches, and onDestroy releases both. An inner event listener updates the play icon, seek
 * bar and time label through static fields shared with the activity. The position is saved as a
 * fraction on pause and restored on the first Playing event, and series mode adds an episode list
 * that switches streams.
 */
package ps.intro.Avatar.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

import ps.intro.Avatar.ApplicationUtil;
import ps.intro.Avatar.AvatarConfig;
import ps.intro.Avatar.R;
import ps.intro.Avatar.content.ContentManager;
import ps.intro.Avatar.content.model.Banner;
import ps.intro.Avatar.content.model.Catalog;
import ps.intro.Avatar.content.model.Group;
import ps.intro.Avatar.content.model.Option;
import ps.intro.Avatar.ui.dialog.TracksDialog;

/**
 * Acts as its own libVLC output callback and video layout listener, and as the click listener for
 * most control views, which onClick tells apart by identity.
 */
public class VlcVideoActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, View.OnClickListener {
    AvatarConfig config;
    private TextView channelNameText;
    private FrameLayout rootLayout;
    private LinearLayout episodesHolder;
    private RecyclerView episodesRecycler;
    /**
     * Player-facing views are static so the event listener can reach them; each onCreate
     * overwrites them with the newest instance's views.
     */
    private static ProgressBar loadingProgress;
    private static FrameLayout playPauseButton;
    private static FrameLayout backwardButton;
    private static FrameLayout forwardButton;
    private static ImageView playPauseImage;
    private TextView subtitlesText;
    private static TextView timeText;
    private static SeekBar seekBar;
    private AudioManager audioManager;
    private ImageButton subtitlesButton;
    private ImageButton volumeUpButton;
    private ImageButton volumeDownButton;
    private ImageButton volumeOffButton;
    private LinearLayout mediaController;
    private TextView titleText;
    private ImageView posterImage;
    private String movieUrl;
    private ImageView overlayImageOne, overlayImageTwo, overlayImageThree;
    private Handler handler = new Handler();
    /**
     * Whether the control bar is shown; taps on the video frame, the delayed hide runnables and
     * the BACK and center keys all read or flip it.
     */
    private boolean controlsVisible = false;
    private FrameLayout videoSurfaceFrame = null;
    private SurfaceView surfaceView = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView videoTexture = null;
    private View activeVideoView = null;
    /**
     * Set to the display size in onCreate; these, not the video's own size, drive every surface
     * resize.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Coalesces layout changes: the listener built in onResume removes and re-posts one runnable
     * on this handler.
     */
    private final Handler layoutHandler = new Handler();
    private View.OnLayoutChangeListener layoutChangeListener = null;
    /**
     * Selects the branch in applyAspectRatio: 0 player default, 1 scale to cover, 2 frame-shaped
     * ratio, 3 16:9, 4 4:3, 5 scale 1. No method here assigns it, so it stays 3.
     */
    private static int aspectRatioMode = 3;
    private LibVLC libVlc = null;
    /**
     * Static, so the listener and the anonymous click handlers reach the player created by the
     * newest onCreate.
     */
    private static MediaPlayer mediaPlayer;
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    /**
     * Sample aspect ratio and visible size from onNewVideoLayout; they are stored here but the
     * sizing code does not read them.
     */
    private int videoSarNum = 0;
    private int videoSarDen = 0;
    /**
     * Built by the field initializer, so its first-playback flag lasts for this activity instance.
     */
    private MediaPlayer.EventListener eventListener = new PlayerEventListener(this);
    private List<Banner> episodes;
    private List<Option> subtitleTracks;
    private List<Group> seasons;
    /**
     * Series-mode inputs from the intent; each defaults to -1 when missing, and currentSeasonPos
     * indexes the loaded season list.
     */
    private int seriesId, seriesCategoryId, currentSeasonPos;
    private VlcVideoActivity.EpisodeAdapter episodeAdapter;

    public VlcVideoActivity() {
        this.config = new AvatarConfig();
    }

    /**
     * Pushes scale and aspect ratio to the player for the given frame size according to
     * aspectRatioMode; a scale of 0 lets libVLC fit the video itself and a null ratio removes any
     * forced ratio.
     */
    private void applyAspectRatio(int frameWidth, int frameHeight) {
        switch (aspectRatioMode) {
            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0.0F);
                return;
            case 1:
            case 2: {
                Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                Log.i("STEP", "BEFORE");
                // With no current video track, for example before decoding starts, modes 1 and 2
                // leave the player untouched.
                if (videoTrack == null) {
                    return;
                }
                Log.i("STEP", "AFTER");
                // orientations 5 and 6 swap the track's width and height
                boolean rotated = videoTrack.orientation == 5 || videoTrack.orientation == 6;

                if (aspectRatioMode == 1) {
                    int trackWidth = videoTrack.width;
                    int trackHeight = videoTrack.height;
                    Log.i("STEP", trackWidth + " : " + trackHeight);
                    if (rotated) {
                        int swap = trackHeight;
                        trackHeight = trackWidth;
                        trackWidth = swap;
                    }

                    // Width after applying the sample aspect ratio, computed in integer math
                    // before the float store: a 720x576 track with SAR 16:15 gives 720*16/15 =
                    // 768.
                    float displayedWidth = videoTrack.sarNum != videoTrack.sarDen
                            ? trackWidth * videoTrack.sarNum / videoTrack.sarDen : trackWidth;
                    float displayedHeight = trackHeight;
                    float scale;
                    // Picks the scale that makes the picture cover the frame: for a 1920x1080
                    // frame and a 768x576 picture, 1.78 >= 1.33, so scale = 1920/768 = 2.5 and the
                    // height overflows.
                    if ((float) frameWidth / (float) frameHeight >= displayedWidth / displayedHeight) {
                        scale = (float) frameWidth / displayedWidth;
                    } else {
                        scale = (float) frameHeight / displayedHeight;
                    }

                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                    return;
                }

                mediaPlayer.setScale(0.0F);
                String ratio;
                // Mode 2 forces the frame's own shape as the ratio, swapped for rotated tracks,
                // e.g. "1920:1080" or "1080:1920".
                if (!rotated) {
                    ratio = frameWidth + ":" + frameHeight;
                } else {
                    ratio = frameHeight + ":" + frameWidth;
                }
                mediaPlayer.setAspectRatio(ratio);
                return;
            }
            case 3:
                // Forces a 16:9 picture with automatic fit; this is the path taken with the
                // default mode.
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0.0F);
                return;
            case 4:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0.0F);
                return;
            case 5:
                // Shows the video at its native size (scale 1) with no forced ratio.
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1.0F);
                return;
            default:
        }
    }

    /**
     * Applies the stored surface size to libVLC's window, the video view and its frame, then
     * re-runs the aspect logic. The arguments are only logged; the size always comes from
     * surfaceWidth and surfaceHeight.
     */
    private void updateSurfaceSize(int width, int height) {
        Log.i("DIMES", width + " : " + height);
        // A zero width or height means no size is known yet, so nothing is resized.
        if (this.surfaceWidth * this.surfaceHeight == 0) {
            Log.e("VideoActivity", "Invalid surface size");
        } else {
            mediaPlayer.getVLCVout().setWindowSize(this.surfaceWidth, this.surfaceHeight);
            ViewGroup.LayoutParams videoParams = this.activeVideoView.getLayoutParams();
            videoParams.width = this.surfaceWidth;
            videoParams.height = this.surfaceHeight;
            this.activeVideoView.setLayoutParams(videoParams);
            // The cast requires the frame's parent to be a LinearLayout; any other parent makes
            // this line throw ClassCastException.
            LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) this.videoSurfaceFrame.getLayoutParams();
            frameParams.width = this.surfaceWidth;
            frameParams.height = this.surfaceHeight;
            this.videoSurfaceFrame.setLayoutParams(frameParams);
            this.applyAspectRatio(this.surfaceWidth, this.surfaceHeight);
        }
    }

    /**
     * Tears down in dependency order: stop, unhook the callback, detach views, then free the
     * player before the LibVLC it was built from. The null check on libVlc makes a second call do
     * nothing.
     */
    private void releasePlayer() {
        if (this.libVlc != null) {
            mediaPlayer.stop();
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.removeCallback(this);
            vlcVout.detachViews();
            mediaPlayer.release();
            this.libVlc.release();
            this.libVlc = null;
            this.videoWidth = 0;
            this.videoHeight = 0;
        }

    }

    /**
     * Rebuilds the subtitle list from the player's SPU tracks on each call, clearing entries left
     * from an earlier call first.
     */
    private void showSubtitleTrackDialog() {
        this.subtitleTracks.clear();
        MediaPlayer.TrackDescription[] spuTracks = mediaPlayer.getSpuTracks();
        // The player returns null until track info is available; that case gets a toast instead of
        // an empty list.
        if (spuTracks == null) {
            Toast.makeText(this, "Subtitles not ready, try again later.", Toast.LENGTH_LONG).show();
        } else {
            for (MediaPlayer.TrackDescription description : spuTracks) {
                this.subtitleTracks.add(new Option(description.id, description.name, false));
            }

            Log.e("TRACKS", "" + this.subtitleTracks.size());
            if (this.subtitleTracks.size() < 1) {
                ApplicationUtil.showAlert(this, this.getResources().getString(R.string.txt_subtitles), this.getResources().getString(R.string.txt_no_subtitles_tracks));
            } else {
                TracksDialog tracksDialog = new TracksDialog();
                Bundle arguments = new Bundle();
                arguments.putString("TITLE", "Subtitles Tracks");
                tracksDialog.setArguments(arguments);
                tracksDialog.setTracks(this.subtitleTracks);
                tracksDialog.setListener(new TracksDialog.OnTrackSelectedListener() {
                    @Override
                    public void onTrackSelected(int position, Option track) {
                        // The player switches by the track's libVLC id, not by its list position.
                        VlcVideoActivity.mediaPlayer.setSpuTrack(track.id);
                        track.enabled = true;
                    }
                });
                tracksDialog.show(this.getSupportFragmentManager(), "tracks");
            }
        }
    }

    /**
     * Replaces the current media and starts it; needs libVlc and mediaPlayer from onCreate.
     * Episode clicks reuse it to switch streams.
     */
    public void playUrl(String url) {
        // Stops any playing media before the swap so the new one starts fresh.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        Media media = new Media(this.libVlc, Uri.parse(url));
        mediaPlayer.setMedia(media);
        // The player keeps its own reference to the media, so the local one is released right
        // away.
        media.release();
        mediaPlayer.play();
    }

    @Override
    public void onClick(View view) {
        // Taps on the overlays and the root are consumed with no action.
        if (view == this.overlayImageOne || view == this.overlayImageTwo || view == this.overlayImageThree
                || view == this.rootLayout) {
            return;
        }

        if (view == this.videoSurfaceFrame) {
            // Tapping the video toggles the controls; showing them also schedules a hide after 10
            // s.
            if (this.controlsVisible) {
                this.mediaController.setVisibility(View.GONE);
                this.controlsVisible = false;
            } else {
                this.mediaController.setVisibility(View.VISIBLE);
                this.controlsVisible = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VlcVideoActivity.this.mediaController.setVisibility(View.INVISIBLE);
                        VlcVideoActivity.this.controlsVisible = false;
                    }
                }, 10000L);
            }
        } else if (view == backwardButton) {
            // Jumps back one minute (60,000 ms); the forward button mirrors it.
            mediaPlayer.setTime(mediaPlayer.getTime() - 60000L);
        } else if (view == forwardButton) {
            mediaPlayer.setTime(mediaPlayer.getTime() + 60000L);
        } else if (view == this.subtitlesButton) {
            this.showSubtitleTrackDialog();
        } else if (view == this.volumeUpButton) {
            // Adjusts the currently active stream by one step.
            this.audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        } else if (view == this.volumeDownButton) {
            this.audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
        } else if (view == this.volumeOffButton) {
            // This button mutes or unmutes rather than only muting.
            this.audioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_PLAY_SOUND);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_vlc);
        super.onCreate(savedInstanceState);

        this.mediaController = (LinearLayout) this.findViewById(R.id.media_controller);
        this.channelNameText = (TextView) this.findViewById(R.id.txt_channel_name);
        this.rootLayout = (FrameLayout) this.findViewById(R.id.root);
        this.rootLayout.setOnClickListener(this);
        this.episodesHolder = (LinearLayout) this.findViewById(R.id.episodes_holder);
        this.subtitleTracks = new ArrayList<>();
        loadingProgress = (ProgressBar) this.findViewById(R.id.videoProgressBar);
        playPauseButton = (FrameLayout) this.findViewById(R.id.play_pause);
        backwardButton = (FrameLayout) this.findViewById(R.id.backward);
        backwardButton.setOnClickListener(this);
        forwardButton = (FrameLayout) this.findViewById(R.id.forward);
        forwardButton.setOnClickListener(this);
        playPauseImage = (ImageView) this.findViewById(R.id.img_play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VlcVideoActivity.mediaPlayer.isPlaying()) {
                    VlcVideoActivity.mediaPlayer.pause();
                } else {
                    VlcVideoActivity.mediaPlayer.play();
                }

            }
        });
        this.subtitlesText = (TextView) this.findViewById(R.id.txt_subtitles);
        timeText = (TextView) this.findViewById(R.id.txt_time);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the time label seeks to the fixed point 8000 ms (8 s) from the start.
                VlcVideoActivity.mediaPlayer.setTime(8000L);
            }
        });
        seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The thumb's progress is in milliseconds because the bar's max is set to the
                // media duration on Playing.
                VlcVideoActivity.mediaPlayer.setTime(bar.getProgress());
                Log.i("Progressss", "" + VlcVideoActivity.seekBar.getProgress());
            }
        });
        this.audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.subtitlesButton = (ImageButton) this.findViewById(R.id.btn_subtitles);
        this.subtitlesButton.setOnClickListener(this);
        this.volumeUpButton = (ImageButton) this.findViewById(R.id.btn_volup);
        this.volumeUpButton.setOnClickListener(this);
        this.volumeDownButton = (ImageButton) this.findViewById(R.id.btn_voldown);
        this.volumeDownButton.setOnClickListener(this);
        this.volumeOffButton = (ImageButton) this.findViewById(R.id.btn_voloff);
        this.volumeOffButton.setOnClickListener(this);
        this.titleText = (TextView) this.findViewById(R.id.txt_title);
        this.posterImage = (ImageView) this.findViewById(R.id.image);
        this.titleText.setText(this.getIntent().getStringExtra("VIDEO_TITLE"));
        // POSTER_URL must be present, since a missing extra makes trim() throw; an empty or blank
        // value skips loading.
        if (this.getIntent().getStringExtra("POSTER_URL").trim().length() > 0) {
            Picasso.get().load(this.getIntent().getStringExtra("POSTER_URL")).into(this.posterImage);
        }

        ArrayList<String> options = new ArrayList<>();
        // -vvv is libVLC's verbose logging option.
        options.add("-vvv");
        this.libVlc = new LibVLC(this, options);
        // The same stored preference, default empty, is passed as both the application name and
        // the HTTP user agent.
        this.libVlc.setUserAgent(ApplicationUtil.getPreferences(this).getString("SP_USER_AGENT", ""), ApplicationUtil.getPreferences(this).getString("SP_USER_AGENT", ""));
        mediaPlayer = new MediaPlayer(this.libVlc);
        mediaPlayer.setEventListener(this.eventListener);
        this.videoSurfaceFrame = (FrameLayout) this.findViewById(R.id.video_surface_frame);
        ViewStub stub = (ViewStub) this.findViewById(R.id.surface_stub);
        // Inflating the stubs puts the video and subtitles surfaces into the layout; onResume then
        // hands them to libVLC.
        this.surfaceView = (SurfaceView) stub.inflate();
        stub = (ViewStub) this.findViewById(R.id.subtitles_surface_stub);
        this.subtitlesSurface = (SurfaceView) stub.inflate();
        // The subtitles surface sits above the video surface. A translucent format lets the video
        // show through it.
        this.subtitlesSurface.setZOrderMediaOverlay(true);
        this.subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The surface view becomes the active view, so updateSurfaceSize resizes it rather than
        // the texture view.
        this.activeVideoView = this.surfaceView;
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The surface size starts as the full display in pixels, e.g. 1920x1080 on a landscape
        // 1080p screen.
        this.surfaceHeight = metrics.heightPixels;
        this.surfaceWidth = metrics.widthPixels;
        this.videoSurfaceFrame.setOnClickListener(this);
        // MODE 1 is series mode: the episode list is shown and its adapter created empty, to be
        // filled in onStart.
        if (this.getIntent().getIntExtra("MODE", 0) == 1) {
            this.episodesRecycler = (RecyclerView) this.findViewById(R.id.rv_episodes);
            this.episodesHolder.setVisibility(View.VISIBLE);
            this.seasons = new ArrayList<>();
            this.episodes = new ArrayList<>();
            this.seriesId = this.getIntent().getIntExtra("SERIES_ID", -1);
            this.seriesCategoryId = this.getIntent().getIntExtra("SERIES_CATEGORY_ID", -1);
            this.currentSeasonPos = this.getIntent().getIntExtra("CURRENT_SEASON_POS", -1);
            this.episodeAdapter = new EpisodeAdapter();
            this.episodesRecycler.setLayoutManager(new LinearLayoutManager(this));
            this.episodesRecycler.setAdapter(this.episodeAdapter);
        }

        // Controls start visible and are hidden after 10 s. Hiding uses INVISIBLE, while the back
        // key uses GONE.
        this.controlsVisible = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VlcVideoActivity.this.mediaController.setVisibility(View.INVISIBLE);
                VlcVideoActivity.this.controlsVisible = false;
            }
        }, 10000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releasePlayer();
    }

    /**
     * Maps remote and keyboard keys to the same actions as the on-screen controls; every key
     * except a BACK that only hides the controls still reaches super.onKeyUp.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        FrameLayout button;
        switch (keyCode) {
            // The first BACK press only hides visible controls, and a later press finishes the
            // activity.
            case KeyEvent.KEYCODE_BACK:
                if (this.controlsVisible) {
                    this.controlsVisible = false;
                    this.mediaController.setVisibility(View.GONE);
                    return true;
                }

                this.finish();
                break;
            // The media keys go through performClick, so remote and touch share one handler.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The center key only shows the controls; no hide is scheduled here.
                this.mediaController.setVisibility(View.VISIBLE);
                this.controlsVisible = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                button = playPauseButton;
                button.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                button = backwardButton;
                button.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                button = forwardButton;
                button.performClick();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called by libVLC when the video geometry changes; it records the values, then resizes to the
     * stored display size rather than to width and height.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.videoSarNum = sarNum;
        this.videoSarDen = sarDen;
        this.updateSurfaceSize(this.videoWidth, this.videoHeight);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Saves the position as a fraction of the media (0.0 to 1.0) under "lsp_" plus
            // MOVIE_ID, e.g. lsp_42 = 0.35, with MOVIE_ID defaulting to 0. Any exception here is
            // swallowed so pausing always completes.
            ApplicationUtil.getPreferences(this).edit().putFloat("lsp_" + this.getIntent().getIntExtra("MOVIE_ID", 0), mediaPlayer.getPosition()).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Each resume attaches the surfaces and starts MOVIE_URL from the intent again; the subtitles
     * surface is set only together with the surface view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.movieUrl = this.getIntent().getStringExtra("MOVIE_URL");
        Log.e("MOVIE_URL", "" + this.movieUrl);
        IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (this.surfaceView != null) {
            vlcVout.setVideoView(this.surfaceView);
            if (this.subtitlesSurface != null) {
                vlcVout.setSubtitlesView(this.subtitlesSurface);
            }
        } else {
            vlcVout.setVideoView(this.videoTexture);
        }

        // Views are attached before play so libVLC has a surface to render into and can report
        // onNewVideoLayout.
        vlcVout.attachViews(this);
        // The listener is null on the first resume and after onStop, so it is added once per start
        // and not twice.
        if (this.layoutChangeListener == null) {
            this.layoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        VlcVideoActivity.this.updateSurfaceSize(VlcVideoActivity.this.surfaceWidth, VlcVideoActivity.this.surfaceHeight);
                    }
                };

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds triggers a resize, and removing the pending
                    // runnable first collapses a burst of layout passes into one resize.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        VlcVideoActivity.this.layoutHandler.removeCallbacks(this.layoutRunnable);
                        VlcVideoActivity.this.layoutHandler.post(this.layoutRunnable);
                    }

                }
            };
            this.videoSurfaceFrame.addOnLayoutChangeListener(this.layoutChangeListener);
        }

        // Sizes the views before playback starts; the arguments are ignored.
        this.updateSurfaceSize(0, 0);
        this.playUrl(this.movieUrl);
    }

    @Override
    protected void onStart() {
        // In series mode, asks the content manager for the series and shows the episodes of season
        // currentSeasonPos; errors are ignored and the list stays empty.
        super.onStart();
        if (this.getIntent().getIntExtra("MODE", 0) == 1) {
            ContentManager.getInstance().getSeriesDetails(this.seriesCategoryId, this.seriesId, new ContentManager.SeriesCallback() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onSeriesLoaded(Catalog catalog) {
                    VlcVideoActivity.this.seasons = catalog.sections;
                    if (VlcVideoActivity.this.seasons != null && VlcVideoActivity.this.seasons.size() != 0) {
                        // Requires currentSeasonPos to be a valid index into the loaded seasons.
                        VlcVideoActivity.this.episodes = VlcVideoActivity.this.seasons.get(VlcVideoActivity.this.currentSeasonPos).items;
                        VlcVideoActivity.this.episodeAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Both branches stop playback and detach the views; removing and nulling the layout
        // listener lets the next onResume add a fresh one.
        super.onStop();
        if (this.layoutChangeListener != null) {
            this.videoSurfaceFrame.removeOnLayoutChangeListener(this.layoutChangeListener);
            this.layoutChangeListener = null;
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
        } else {
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
        }

    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    /**
     * Shows the current episodes list, which exists only in series mode, where this adapter is
     * created.
     */
    class EpisodeAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return VlcVideoActivity.this.episodes.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createEpisodeHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindEpisodeHolder((EpisodeViewHolder) holder, position);
        }

        public void bindEpisodeHolder(EpisodeViewHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * Inflates list_item_episodes without attaching it to the parent, as RecyclerView
         * requires.
         */
        public EpisodeViewHolder createEpisodeHolder(ViewGroup parent, int viewType) {
            return new EpisodeViewHolder(((LayoutInflater) VlcVideoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_episodes, parent, false));
        }
    }

    /**
     * Binds one episode row and plays that episode when the row is tapped; the position is saved
     * at bind time for the click.
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private LinearLayout holder;
        private RoundedImageView posterImage;
        private TextView titleText;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            this.holder = (LinearLayout) itemView.findViewById(R.id.holder);
            this.posterImage = (RoundedImageView) itemView.findViewById(R.id.image);
            this.titleText = (TextView) itemView.findViewById(R.id.txt_title);
            this.holder.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            Banner episode = VlcVideoActivity.this.episodes.get(position);
            this.titleText.setText("" + episode.title);
            // Every row shows the series poster from the intent, not a per-episode image.
            if (VlcVideoActivity.this.getIntent().getStringExtra("POSTER_URL").length() > 0) {
                Picasso.get().load(VlcVideoActivity.this.getIntent().getStringExtra("POSTER_URL")).into(this.posterImage);
            }

        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.holder) {
                Banner episode = VlcVideoActivity.this.episodes.get(this.position);
                // For VIDEO_TITLE "Episode 1" and the third row (position 2), the title shown
                // becomes "Episode 3".
                String videoTitle = VlcVideoActivity.this.getIntent().getStringExtra("VIDEO_TITLE").trim();
                // replaces the last character of the title with the episode number
                VlcVideoActivity.this.titleText.setText(videoTitle.substring(0, videoTitle.length() - 1) + (this.position + 1));
                // The episode's image field is used as the stream URL.
                VlcVideoActivity.this.playUrl(episode.image);
            }

        }
    }

    /**
     * Turns libVLC player events into UI updates, reaching views through the static fields and the
     * outer activity; the weak reference is used only to finish on end of media.
     */
    private class PlayerEventListener implements MediaPlayer.EventListener {
        /**
         * True until the first Playing event, so the saved position is restored once per listener,
         * not on later plays or episode switches.
         */
        private boolean firstPlayback;
        private WeakReference<VlcVideoActivity> activityRef;

        public PlayerEventListener(VlcVideoActivity activity) {
            this.firstPlayback = true;
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleEvent(MediaPlayer.Event event) {
            VlcVideoActivity activity = this.activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    loadingProgress.setVisibility(View.GONE);
                    playPauseImage.setBackgroundResource(R.drawable.pause_button);
                    // Duration is in milliseconds, so the seek bar works in ms, matching the
                    // TimeChanged progress and the setTime call when the thumb is released.
                    VlcVideoActivity.seekBar.setMax((int) VlcVideoActivity.mediaPlayer.getMedia().getDuration());
                    if (this.firstPlayback) {
                        this.firstPlayback = false;
                        // resume from the position saved in onPause
                        VlcVideoActivity.mediaPlayer.setPosition(ApplicationUtil.getPreferences(VlcVideoActivity.this).getFloat("lsp_" + getIntent().getIntExtra("MOVIE_ID", 0), 0.0F));
                    }

                    return;
                // Paused and Stopped both show the play icon; clearing the image leaves just the
                // background drawable visible.
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                    VlcVideoActivity.playPauseImage.setImageResource(android.R.color.transparent);
                    VlcVideoActivity.playPauseImage.setBackgroundResource(R.drawable.play_button);
                    return;
                default:
                    return;
                case MediaPlayer.Event.EndReached:
                    // Reaching the end of the media closes the activity.
                    activity.finish();
                    return;
                case MediaPlayer.Event.TimeChanged:
                    VlcVideoActivity.seekBar.setProgress((int) VlcVideoActivity.mediaPlayer.getTime());
                    long time = VlcVideoActivity.mediaPlayer.getTime();
                    // elapsed time as h:m:s
                    String elapsed;
                    // Splits ms into h:m:s without padding: 3,725,000 ms is 3725 s, then 62 min 5
                    // s, then 1 h 2 min, giving "1:2:5". Times up to 1000 ms show "0:0:0".
                    if (time > 1000L) {
                        long seconds = time / 1000L;
                        if (seconds > 59L) {
                            long minutes = seconds / 60L;
                            seconds -= minutes * 60L;
                            if (minutes > 59L) {
                                long hours = minutes / 60L;
                                minutes -= 60L * hours;
                                elapsed = hours + ":" + minutes + ":" + seconds;
                            } else {
                                elapsed = "0:" + minutes + ":" + seconds;
                            }
                        } else {
                            elapsed = "0:0:" + seconds;
                        }
                    } else {
                        elapsed = "0:0:0";
                    }

                    // The total uses plain division: 5,400,000 ms gives 5400 s, 90 min and 1 h,
                    // shown as "1:30:0".
                    long totalSeconds = VlcVideoActivity.mediaPlayer.getMedia().getDuration() / 1000L;
                    long totalMinutes = totalSeconds / 60L;
                    long totalHours = totalMinutes / 60L;
                    VlcVideoActivity.timeText.setText(elapsed + " / " + totalHours + ":" + (totalMinutes - 60L * totalHours)
                            + ":" + (totalSeconds - 60L * totalMinutes));
            }
        }

        @Override
        public void onEvent(VLCEvent event) {
            // Events from the MediaPlayer this listener is registered on arrive here and are cast
            // to MediaPlayer.Event.
            this.handleEvent((MediaPlayer.Event) event);
        }
    }
}
