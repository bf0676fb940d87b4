/*
 * Stand-in for LibVLC's media player (see LibVLC). It keeps the media, time, position, scale,
 * aspect ratio and chosen tracks, and reports Playing, Paused and Stopped on the main thread as
 * play, pause and stop are called. It has no tracks unless a test gives it some, and other events
 * come only from a test's sendEvent; media that a test marks unplayable reports EncounteredError
 * on play instead.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

public class MediaPlayer {

    private final IVLCVout vout = new IVLCVout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    private long time;
    private float position;
    private float scale;
    private String aspectRatio;
    private int spuTrack = -1;
    private int audioTrack = -1;
    public TrackDescription[] spuTracks;
    public TrackDescription[] audioTracks = new TrackDescription[0];
    public Media.VideoTrack videoTrack;
    public boolean unplayable;

    public MediaPlayer(LibVLC libVLC) {
    }

    public static class Event extends VLCEvent {
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int PositionChanged = 268;

        public Event(int type) {
            super(type);
        }
    }

    /** The players implement either form; the other one hands on to it. */
    public interface EventListener {
        default void onEvent(VLCEvent event) {
            onEvent((Event) event);
        }

        default void onEvent(Event event) {
        }
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public void sendEvent(final int type) {
        final EventListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onEvent((VLCEvent) new Event(type)));
        }
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        playing = !unplayable;
        sendEvent(unplayable ? Event.EncounteredError : Event.Playing);
    }

    public void pause() {
        playing = false;
        sendEvent(Event.Paused);
    }

    public void stop() {
        playing = false;
        sendEvent(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        listener = null;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return videoTrack;
    }

    public TrackDescription[] getSpuTracks() {
        return spuTracks;
    }

    public TrackDescription[] getAudioTracks() {
        return audioTracks;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        spuTrack = id;
        return true;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        audioTrack = id;
        return true;
    }
}
