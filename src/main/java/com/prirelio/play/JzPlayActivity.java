/*
 * Plays one video file in a full-screen-capable JzvdStd player that uses the JZMediaAliyun engine.
 * It reads the file path from the launching intent's "path" extra and starts playback at once. The
 * static Jzvd.NORMAL_ORIENTATION, shared by all players, serves as the mode flag: landscape means
 * fullscreen. The fullscreen button, the back button and the back key all switch on that flag.
 * onPause and onDestroy hand playback to Jzvd's static helpers to pause and release it.
 */
package com.prirelio.play;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.prirelio.play.CustomMedia.JZMediaAliyun;
import com.caltadex.philipscamera.R;

import java.io.File;

/**
 * Plays a video file in a JzvdStd player.
 */

public class JzPlayActivity extends Activity {
    private static final String TAG = JzPlayActivity.class.getSimpleName();
    private String videoPath;

    private String name;
    private JzvdStd jzvdStd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jz_play);
        jzvdStd = findViewById(R.id.jz_video);

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("path");
            // The file name is the path's last segment, for example "clip.mp4" from
            // "/sdcard/DCIM/clip.mp4", and setUp uses it as the player's title.
            File file = new File(videoPath);
            name = file.getName();
        }else {
            finish();
        }

        Log.e(TAG, "onCreate: "+videoPath );

        jzvdStd.setUp(videoPath, name, 0, JZMediaAliyun.class);

        Jzvd.NORMAL_ORIENTATION=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;//设置默认布局
        // Playback starts in landscape, so the fullscreen button shows the shrink icon from the
        // first frame.
        jzvdStd.fullscreenButton.setImageResource(R.drawable.jz_shrink);
        jzvdStd.startVideo();
        jzvdStd.backButton.setVisibility(View.VISIBLE);

        jzvdStd.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFinish();
            }
        });


        jzvdStd.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between the two modes. It leaves landscape for the portrait normal layout
                // with the back button shown, or enters landscape fullscreen.
                if (Jzvd.NORMAL_ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//切换为竖屏
                    JZUtils.setRequestedOrientation(JzPlayActivity.this, Jzvd.NORMAL_ORIENTATION);
                    jzvdStd.setScreenNormal();
                    jzvdStd.backButton.setVisibility(View.VISIBLE);
                } else {
                    Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    JZUtils.setRequestedOrientation(JzPlayActivity.this, Jzvd.NORMAL_ORIENTATION);
                    jzvdStd.setScreenFullscreen();
                }
            }
        });
    }

    /**
     * In landscape, back only drops to the portrait normal layout. It closes the activity only
     * when already in portrait, so two presses are needed from fullscreen.
     */
    private void backFinish() {
        if(Jzvd.NORMAL_ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            JZUtils.setRequestedOrientation(JzPlayActivity.this, Jzvd.NORMAL_ORIENTATION);
            jzvdStd.setScreenNormal();
            jzvdStd.backButton.setVisibility(View.VISIBLE);
        }else{
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backFinish();
            // For the back key, backFinish alone decides what happens and the superclass's key
            // handling is not called.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the current player while the activity is not in the foreground.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        // The current player's media is released unless it is STATE_AUTO_COMPLETE, then all players are
        // released, so nothing keeps playing after the screen closes.
        if (JzvdStd.CURRENT_JZVD != null &&
                JzvdStd.CURRENT_JZVD.state != Jzvd.STATE_AUTO_COMPLETE) {
            JzvdStd.CURRENT_JZVD.mediaInterface.release();
        }
        Jzvd.releaseAllVideos();
    }

}
