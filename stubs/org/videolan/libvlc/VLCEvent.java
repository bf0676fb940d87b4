/* Stand-in for LibVLC's event (see LibVLC). */
package org.videolan.libvlc;

public class VLCEvent {

    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
