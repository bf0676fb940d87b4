/* Stand-in for LibVLC's video output (see LibVLC): it keeps the views and window size it is given. */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

public class IVLCVout {

    public View videoView;
    public SurfaceView subtitlesView;
    public boolean attached;
    public int windowWidth;
    public int windowHeight;

    public interface Callback {
        void onSurfacesCreated(IVLCVout vout);

        void onSurfacesDestroyed(IVLCVout vout);
    }

    public interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    public void setVideoView(SurfaceView view) {
        videoView = view;
    }

    public void setVideoView(TextureView view) {
        videoView = view;
    }

    public void setSubtitlesView(SurfaceView view) {
        subtitlesView = view;
    }

    public void attachViews() {
        attached = true;
    }

    public void attachViews(OnNewVideoLayoutListener listener) {
        attached = true;
    }

    public void detachViews() {
        attached = false;
    }

    public void addCallback(Callback callback) {
    }

    public void removeCallback(Callback callback) {
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }
}
