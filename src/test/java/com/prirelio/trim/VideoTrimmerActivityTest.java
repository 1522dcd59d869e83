/*
 * Checks that VideoTrimmerActivity saves the chosen piece of a video as a new file in the source's
 * folder. An MP4 is built with mp4parser from a text track of five one-second samples. The trimmer
 * is started through VideoTrimmerActivity.call from a plain FragmentActivity, and its start and
 * end bars are set to 1000 and 3000. After saving, the test waits for the activity to finish, then
 * reads back the single CUT_ file and measures its length.
 */
package com.prirelio.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.caltadex.philipscamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.TextTrackImpl;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class VideoTrimmerActivityTest {

    @Test
    public void savingWritesTheChosenPieceAsCutFileBesideTheSource() throws Exception {
        // a 5 s MP4 with one sample a second
        File folder = new File(Environment.getExternalStorageDirectory(), "PhilipsCamera");
        folder.mkdirs();
        File src = new File(folder, "FILE0001.MP4");
        TextTrackImpl text = new TextTrackImpl();
        for (int i = 0; i < 5; i++) {
            // Sample i runs from i*1000 to i*1000+1000, so the movie lasts 5000 ms.
            text.getSubs().add(new TextTrackImpl.Line(i * 1000, i * 1000 + 1000, "s" + i));
        }
        Movie movie = new Movie();
        movie.addTrack(text);
        FileOutputStream out = new FileOutputStream(src);
        new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        out.close();

        FragmentActivity album = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoTrimmerActivity.call(album, src.getAbsolutePath());
        // call only starts an activity. Its intent, taken from the album's shadow, is used to
        // build the trimmer.
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        ((SeekBar) trimmer.findViewById(R.id.trim_start)).setProgress(1000);
        ((SeekBar) trimmer.findViewById(R.id.trim_end)).setProgress(3000);
        trimmer.findViewById(R.id.trim_save).performClick();

        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper each round so that work the
        // save posts back can run and finish the activity.
        for (int i = 0; i < 100 && !trimmer.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] cut = folder.listFiles((dir, name) -> name.contains("CUT_"));
        assertEquals(1, cut.length);
        assertTrue(trimmer.isFinishing());
        Track track = MovieCreator.build(cut[0].getAbsolutePath()).getTracks().get(0);
        // The duration in track units times 1000 over the timescale gives milliseconds, so the
        // piece from 1000 to 3000 comes to 2000 ms.
        assertEquals(2000, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
    }
}
