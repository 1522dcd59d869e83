// Stand-in for LibVLC's MediaPlayer (the native player cannot load here): nothing is decoded; play
// reports Playing and the time runs on the wall clock while playing, pause and stop report their
// events, and reaching a known length reports EndReached. Events arrive on the main thread.
// Attaching a SurfaceView reports onNewLayout with the view's size.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private long length;
    private long position;
    private long startedAt = -1;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (isPlaying() && getTime() >= length) {
                    position = length;
                    startedAt = -1;
                    send(Event.EndReached);
                } else if (isPlaying()) {
                    scheduleEnd();
                }
            }
        }
    };

    /**
     * The LibVLC instance is not used; it only mirrors the library's constructor.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media media) {
        length = media.length;
        position = 0;
    }

    public synchronized void play() {
        if (isPlaying()) {
            return;
        }
        if (length > 0 && position >= length) {
            position = 0;
        }
        startedAt = SystemClock.elapsedRealtime();
        send(Event.Playing);
        scheduleEnd();
    }

    public synchronized void pause() {
        if (isPlaying()) {
            position = getTime();
            startedAt = -1;
            send(Event.Paused);
        }
    }

    public synchronized void stop() {
        startedAt = -1;
        position = 0;
        send(Event.Stopped);
    }

    public synchronized void setPosition(float pos) {
        if (length > 0) {
            position = (long) (pos * length);
            if (isPlaying()) {
                startedAt = SystemClock.elapsedRealtime();
                scheduleEnd();
            }
        }
    }

    public synchronized long getTime() {
        if (!isPlaying()) {
            return position;
        }
        long time = position + SystemClock.elapsedRealtime() - startedAt;
        return length > 0 ? Math.min(time, length) : time;
    }

    public long getLength() {
        return length;
    }

    /** A released player reports no end. */
    public synchronized void release() {
        handler.removeCallbacks(endCheck);
    }

    public synchronized boolean isPlaying() {
        return startedAt >= 0;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (length > 0) {
            handler.postDelayed(endCheck, Math.max(1, length - getTime()));
        }
    }

    private void send(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(new Event(type));
                }
            }
        });
    }

    private class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView view;

        @Override
        public void setVideoView(SurfaceView videoView) {
            view = videoView;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            final SurfaceView v = view;
            if (v == null) {
                return;
            }
            v.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : new ArrayList<Callback>(callbacks)) {
                        callback.onSurfacesCreated(Vout.this);
                        callback.onNewLayout(Vout.this, v.getWidth(), v.getHeight(), v.getWidth(), v.getHeight(), 1, 1);
                    }
                }
            });
        }

        @Override
        public void detachViews() {
            for (Callback callback : new ArrayList<Callback>(callbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }
    }
}
