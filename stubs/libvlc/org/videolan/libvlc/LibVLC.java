// Stand-in for LibVLC, a native player whose libraries cannot load here: the options are taken and
// not used; playback is simulated by MediaPlayer.
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(ArrayList<String> options) {
    }

    public void release() {
    }
}
