/* Stand-in for LibVLC's video output (see LibVLC): it keeps the window size it is given. */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

public class IVLCVout {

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
    }

    public void setVideoView(TextureView view) {
    }

    public void setSubtitlesView(SurfaceView view) {
    }

    public void attachViews() {
    }

    public void attachViews(OnNewVideoLayoutListener listener) {
    }

    public void detachViews() {
    }

    /**
     * Callbacks are dropped, so onSurfacesCreated never fires here, unlike LibVLC, which calls it
     * once views attach.
     */
    public void addCallback(Callback callback) {
    }

    public void removeCallback(Callback callback) {
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }
}
