/*
 * Lets the user pick a start and an end on two SeekBars and saves that span of a video as a new
 * file. onCreate reads the length through durationMs, sizes both bars to it in ms, and finishes at
 * once if the file has no readable length. Saving runs cut on a worker thread. cut reopens the
 * file with mp4parser, moves the start back to a key frame, clips every track by sample index and
 * writes a new MP4 container. The UI thread then shows the result and closes the activity.
 */
package com.prirelio.trim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.caltadex.philipscamera.R;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Cuts a piece out of an MP4/MOV video: two SeekBars pick the start and the end (in ms), and
 * saving writes the piece as "CUT_<time>_<name>" into the source's folder.
 */
public class VideoTrimmerActivity extends Activity {
    private static final String TAG = "VideoTrimmerActivity";
    private static final String EXTRA_PATH = "path";

    private File source;
    private SeekBar start;
    private SeekBar end;
    private TextView startText;
    private TextView endText;
    private Button save;

    public static void call(FragmentActivity activity, String absPath) {
        activity.startActivity(new Intent(activity, VideoTrimmerActivity.class).putExtra(EXTRA_PATH, absPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A missing path and an unreadable file both end as 0 and take the same early exit.
        long duration = path == null ? 0 : durationMs(path);
        if (duration <= 0) {
            Toast.makeText(this, R.string.trim_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        source = new File(path);
        ((TextView) findViewById(R.id.trim_name)).setText(source.getName());
        start = findViewById(R.id.trim_start);
        end = findViewById(R.id.trim_end);
        startText = findViewById(R.id.trim_start_text);
        endText = findViewById(R.id.trim_end_text);
        save = findViewById(R.id.trim_save);
        start.setMax((int) duration);
        end.setMax((int) duration);
        // The end bar starts at the full length, so the initial span is the whole video.
        end.setProgress((int) duration);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        start.setOnSeekBarChangeListener(listener);
        end.setOnSeekBarChangeListener(listener);
        showRange();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled right away so a second tap cannot start a second cut.
                save.setEnabled(false);
                // The positions are read on the UI thread before the worker starts; showRange has
                // already ensured that to exceeds from.
                final long from = start.getProgress(), to = end.getProgress();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String message;
                        try {
                            // Building and writing the file runs here, off the UI thread; any
                            // exception ends as the failure message.
                            message = getString(R.string.trim_saved, cut(source, from, to).getName());
                        } catch (Exception e) {
                            Log.e(TAG, "cut failed", e);
                            message = getString(R.string.trim_failed);
                        }
                        final String text = message;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoTrimmerActivity.this, text, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private void showRange() {
        startText.setText(getString(R.string.trim_start, clock(start.getProgress())));
        endText.setText(getString(R.string.trim_end, clock(end.getProgress())));
        // Save stays off while the end is at or before the start, so a save from this screen never
        // passes an empty or reversed span.
        save.setEnabled(end.getProgress() > start.getProgress());
    }

    private static String clock(int ms) {
        // Example: 75300 ms gives 01:15.3, that is minutes, seconds within the minute, and tenths.
        return String.format(Locale.US, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    private static long durationMs(String path) {
        try {
            Movie movie = MovieCreator.build(path);
            long ms = 0;
            for (Track track : movie.getTracks()) {
                // Converts the track's length from its own timescale units to ms; 900000 units at
                // 90000 per second gives 10000. The longest track sets the video's length.
                ms = Math.max(ms, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
                // These tracks are only measured, so they are closed here; cut builds its own.
                track.close();
            }
            return ms;
        } catch (Exception e) {
            Log.e(TAG, "not a readable video: " + path, e);
            return 0;
        }
    }

    /**
     * Writes the samples between fromMs and toMs of every track. The start moves back to the
     * video's key frame before it, so the piece begins with a picture that decodes.
     */
    static File cut(File src, long fromMs, long toMs) throws IOException {
        Movie movie = MovieCreator.build(src.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        double from = fromMs / 1000.0, to = toMs / 1000.0;
        for (Track track : tracks) {
            // Only the first track that has a sync-sample table picks the start, and that one
            // start is used for every track.
            long[] sync = track.getSyncSamples();
            if (sync != null && sync.length > 0) {
                double[] times = sampleTimes(track);
                double keyFrame = 0;
                for (long s : sync) {
                    // Sync sample numbers count from 1, hence s - 1. Example: key frames at 0 s
                    // and 2 s with from at 3.5 s move from to 2.0; with no key frame at or before
                    // from, the start becomes 0.
                    if (times[(int) s - 1] <= from) {
                        keyFrame = times[(int) s - 1];
                    }
                }
                from = keyFrame;
                break;
            }
        }
        Movie out = new Movie();
        for (Track track : tracks) {
            double[] times = sampleTimes(track);
            // Both default to the track length: first stays there when no sample starts at or
            // after from, and last stays there when the span runs to the end of the track.
            int first = times.length, last = times.length;
            for (int i = 0; i < times.length; i++) {
                if (first == times.length && times[i] >= from) {
                    first = i;
                }
                if (times[i] >= to) {
                    last = i;
                    break;
                }
            }
            // Tracks with no sample in the span are left out of the output.
            if (first < last) {
                out.addTrack(new ClippedTrack(track, first, last));
            }
        }
        // The millisecond stamp keeps repeated cuts of one file apart.
        File dest = new File(src.getParentFile(), "CUT_" + System.currentTimeMillis() + "_" + src.getName());
        Container container = new DefaultMp4Builder().build(out);
        FileOutputStream stream = new FileOutputStream(dest);
        try {
            container.writeContainer(stream.getChannel());
        } finally {
            // The stream and then the source tracks are closed even when writing fails.
            stream.close();
            for (Track track : tracks) {
                track.close();
            }
        }
        return dest;
    }

    /** Start time in seconds of each sample of the track. */
    private static double[] sampleTimes(Track track) {
        long[] durations = track.getSampleDurations();
        double[] times = new double[durations.length];
        double scale = track.getTrackMetaData().getTimescale();
        long t = 0;
        for (int i = 0; i < durations.length; i++) {
            // Example: durations 3000, 3000 and 3000 at timescale 90000 give starts of 0, 0.0333
            // and 0.0667 s; the last sample's own length is not recorded.
            times[i] = t / scale;
            t += durations[i];
        }
        return times;
    }
}
