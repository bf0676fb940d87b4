/* Stand-in for LibVLC's media (see LibVLC): it keeps its URI; duration is 0 unless a test sets it. */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public final Uri uri;
    public long duration;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public long getDuration() {
        return duration;
    }

    public void release() {
    }

    public static class VideoTrack {
        public int width;
        public int height;
        public int orientation;
        public int sarNum;
        public int sarDen;
    }
}
