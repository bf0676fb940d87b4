/*
 * Stand-in for LibVLC, a renderer whose native code cannot run here: only the members the three
 * players call. It decodes nothing; MediaPlayer keeps what it is given and reports its state.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void setUserAgent(String name, String http) {
    }

    public void release() {
    }
}
