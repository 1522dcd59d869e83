// Stand-in for LibVLC's Media (the native player cannot load here): it keeps the location and, for
// a local file, its duration as the platform reads it; no decoding, so bitrate and lost pictures
// stay 0.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class Media {
    final long length;

    public Media(LibVLC libVLC, Uri uri) {
        length = "file".equals(uri.getScheme()) ? duration(uri.getPath()) : 0;
    }

    public Media(LibVLC libVLC, String path) {
        length = duration(path);
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void release() {
    }

    public float getBitrate() {
        return 0;
    }

    public int getLostPictures() {
        return 0;
    }

    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
