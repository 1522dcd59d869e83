/*
 * Shows a LibVLC video stream or file on this surface and reports playback to the app through a
 * static Handler and a static VlcPlayListener. createPlayer builds the LibVLC instance, player and
 * media, attaches this view as video output and starts playback; releasePlayer tears all three
 * down again, and the end of a clip triggers it too. LibVLC calls onNewLayout with the frame size,
 * and setSize fits a 16:9 box to the screen, resizes the view and posts the new size. Player
 * events arrive in MyPlayerListener, which forwards them to the listener and the handler, and
 * startProgressPolling posts progress from a background thread while playback lasts.
 */
package com.prirelio.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Surface view that hosts a LibVLC player. The LibVLC instance, player, media, handler and play
 * listener are static, so every instance shares one player and one callback target; the last
 * setter wins.
 */
public class VideoViewer extends SurfaceView implements IVLCVout.Callback {
    private static String TAG = "VideoViewer"; //类的TAG标识
    private static MediaPlayer mMediaPlayer; //VLC的播放类
    private static Media mMedia;

    private static LibVLC libvlc; //LIBVLC类，用于调用底层方法
    /**
     * Cleared by releasePlayer and fetched again by createPlayer; setSize does nothing while it is
     * null.
     */
    private SurfaceHolder surfaceHolder; //用于显示video使用

    private int mVideoWidth; //视频宽度
    private int mVideoHeight; //视频高度
    /**
     * Visible sizes are the divisors in setSize; they stay zero until the first onNewLayout.
     */
    private int mVideoVisibleWidth; //视频可视区域宽度
    private int mVideoVisibleHeight; //视频可视区域高度
    private int mSarNum;       //视频像素宽高比分子
    private int mSarDen;       //视频像素宽高比分母

    /**
     * Hold the 16:9 box fitted to the screen, which is what the handler receives, not the final
     * layout params.
     */
    public int layoutW; //播放控件宽度
    public int layoutH; //播放控件高度

    public static final int MSG_VIDEOVIEWER_STOP = 1001; //停止播放消息

    public static final int MSG_VIDEOVIEWER_NEWLAYOUT =1002; //重定义播放控件大小消息
    public static final int MSG_VIDEOVIEWER_PRO=1003;//进度条消息
    private static Handler mHandler; //与外部主线程交互

    /**
     * One listener per view, but only the view that last called createPlayer has it set on the
     * shared player.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this); //播放控件事件

    public static VlcPlayListener mPlayListener; //播放控件监听类

    private Context  mContext;

    public interface VlcPlayListener {
        public void onPlaying(); //正在播放
        public void onStop(); //停止了
    }

    public VideoViewer(Context context) {
        super(context);
        mContext=context;
        init();
    }

    public VideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
    }

    public VideoViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        init();
    }

    private void init() {
        surfaceHolder = getHolder();

        // A missing preference yields an empty string, which falls through to the RGBX_8888
        // branch.
        String chroma = PreferenceManager.getDefaultSharedPreferences(mContext).getString("chroma_format", "");
        if(chroma.equals("YV12")) {
            surfaceHolder.setFormat(ImageFormat.YV12);
        }else if(chroma.equals("RV16")){
            surfaceHolder.setFormat(PixelFormat.RGB_565);
            PixelFormat info = new PixelFormat();
            PixelFormat.getPixelFormatInfo(PixelFormat.RGB_565,info);
        }else {
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);
            PixelFormat info = new PixelFormat();
            PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888,info);
        }
    }

    /**
     * Assigns the static field, so the last handler set serves every view.
     */
    public void setHandler(Handler handler){
        this.mHandler=handler;
    }

    /**
     * 绘制新界面回调
     */
    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero side means no frame yet, e.g. 0 x 720 gives 0 and nothing is stored.
        if (width * height == 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mSarNum = sarNum;
        mSarDen = sarDen;
        Log.e(TAG,"width= " + mVideoWidth+ ",height=" + mVideoHeight);
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     *  重定义surfaceView大小，使得可适应各种手机
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if(surfaceHolder == null)
            return;

        // get screen size
        Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display size in pixels, which may not match the current orientation.
        Point size = new Point();
        display.getSize(size);
        int w = size.x;
        int h = size.y;

        // swap the values so that they match the current orientation
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // E.g. a display reported as 1920x1080 while in portrait becomes w=1080, h=1920.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int swap = w;
            w = h;
            h = swap;
        }

        if (w * h == 0) {
            Log.e(TAG,"Invalid surface size");
            return;
        }

        if (mVideoWidth * mVideoHeight == 0) {
            Log.e(TAG,"Invalid surface size");
            return;
        }

        double dw = w, dh = h;
        double ar = 16.0 / 9.0;
        double dar = dw / dh;
        double sar = (double) mSarNum / mSarDen;

        // fit a 16:9 area into the screen
        if (dar < ar)
            h = (int) (dw / ar);
        else
            w = (int) (dh * ar);

        // set display size
        surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        // Portrait 1080x1920: dar 0.5625 is below 16/9, so h = (int)(1080/1.777...) = 607, w stays
        // 1080; a 1920x1080 frame with equal visible size then gives params 1080x607.
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Scaling by full over visible size lets padding beyond the visible area fall outside the
        // box, e.g. height 1088 with 1080 visible gives 607*1088/1080 = 611.
        lp.width = mVideoWidth * w / mVideoVisibleWidth;
        lp.height = mVideoHeight * h / mVideoVisibleHeight;
        setLayoutParams(lp);
        layoutW=w;
        layoutH=h;
        invalidate();

        // The new box is posted as "w" and "h" so the host can place other views around it.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what =MSG_VIDEOVIEWER_NEWLAYOUT;
            Bundle data = new Bundle();
            data.putInt("h",layoutH);
            data.putInt("w",layoutW);
            msg.setData(data);
            mHandler.sendMessage(msg);}
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {}

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {}

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {}

    /**
     * Holds the view weakly so the player's listener does not keep the view reachable.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VideoViewer> mOwner;

        public MyPlayerListener(VideoViewer owner) {
            mOwner = new WeakReference<VideoViewer>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VideoViewer player = mOwner.get();

            switch (event.type) {
                case MediaPlayer.Event.EndReached: //停止播放
                    Log.w(TAG, "MediaPlayer EndReached");
                    // Releasing here clears the shared player, so toPlay returns false until
                    // createPlayer runs again.
                    player.releasePlayer();
                    if (mPlayListener != null) {
                        mPlayListener.onStop();
                    }
                    break;

                case MediaPlayer.Event.Playing: //正在播放,暂停后重新开始执行
                    Log.w(TAG, "MediaPlayer Playing");
                    if (mPlayListener != null) {
                        mPlayListener.onPlaying();
                    }
                    break;

                // Pause is reported as onStop, so the listener cannot tell a pause from a stop.
                case MediaPlayer.Event.Paused: //暂停事件
                    if (mPlayListener != null) {
                        mPlayListener.onStop();
                    }
                    break;

                case MediaPlayer.Event.Stopped: //停止播放事件
                    Log.w(TAG, "MediaPlayer STOP");
                    if (mPlayListener != null) {
                        mPlayListener.onStop();
                    }
                    // Only Stopped posts MSG_VIDEOVIEWER_STOP; pause and end of clip reach just
                    // the listener.
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = VideoViewer.MSG_VIDEOVIEWER_STOP;
                        mHandler.sendMessage(msg);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /** Returns false when there is no player, as after the end of a clip released it. */
    public boolean toPlay(){
        if(mMediaPlayer!=null){
            mMediaPlayer.play();
        }
        return mMediaPlayer != null;
    }

    public void stopPlay(){
        if(mMediaPlayer!=null){
            mMediaPlayer.stop();
        }
    }

    public void pausePlay(){
        if(mMediaPlayer!=null){
            mMediaPlayer.pause();
        }
    }

    /**
     * The value goes straight to LibVLC, which reads it as a fraction of the media length.
     */
    public void setPosition(float pro){
        if(mMediaPlayer!=null){
            mMediaPlayer.setPosition(pro);
        }
    }

    /**
     * Player time in milliseconds, or 0 when no player exists.
     */
    public long getPlayTime(){
        if(mMediaPlayer==null)return 0;
        return mMediaPlayer.getTime();
    }

    /**
     * Must be called once playback is already running: if isPlaying is false at start, the thread
     * ends at once.
     */
    public void startProgressPolling(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when playback stops or releasePlayer clears the player, which
                // makes isPlaying false.
                while(isPlaying()){
                    if(mHandler!=null){
                        Message msg=mHandler.obtainMessage();
                        msg.what=MSG_VIDEOVIEWER_PRO;
                        Bundle data=new Bundle();
                        // Each message carries the current time and total length as "playTime" and
                        // "maxTime".
                        data.putLong("playTime",mMediaPlayer.getTime());
                        data.putLong("maxTime",mMediaPlayer.getLength());
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }

                    try {
                        // A 200 ms sleep gives about five progress messages per second.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 创建Player,也做播放的初始化。
     * @param mrl
     * @param isUrl
     * @param cacheTime 大缓存时间
     */
    public void createPlayer(String mrl, boolean isUrl, int cacheTime) {
        // Releases any previous instance first, because the player is shared and would otherwise
        // leak with its media and LibVLC.
        releasePlayer();

        try {
            // fails on a null path, which the catch below swallows
            mrl.length();
            // cacheTime feeds both caching and clock jitter, e.g. 300 gives
            // "--network-caching=300" and "--clock-jitter=300".
            ArrayList<String> options = new ArrayList<String>();

            options.add("--aout=opensles");

            options.add("--audio-time-stretch"); // time stretching

            options.add("--network-caching=" + cacheTime);

            options.add("--clock-jitter=" + cacheTime);

            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");

            options.add("-vvv"); // verbosity

            // A fresh LibVLC is made per call, since releasePlayer above has released the previous
            // one.
            libvlc = new LibVLC(options);
            surfaceHolder = getHolder();
            surfaceHolder.setKeepScreenOn(true);

            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            // Registered before play() so the first Playing event reaches the listener.
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(this);
            vout.addCallback(this);
            // The view is attached as output before play() so the first frames have a surface.
            vout.attachViews();

            Media m = null;
            // A URL is parsed into a Uri; anything else is handed to Media as a local path.
            if (isUrl) {
                Uri uri = Uri.parse(mrl);
                m=new Media(libvlc, uri);
            } else {
                m = new Media(libvlc, mrl);
            }
            // Hardware decoding is turned off for this media, so decoding runs in software.
            m.setHWDecoderEnabled(false, false);
            mMediaPlayer.setMedia(m);

            mMediaPlayer.play();

            this.mMedia = m;
        } catch (Exception e) {
        }
    }

    //release the media player
    public void releasePlayer() {
        // The LibVLC instance, player and media are shared, so any view releases the ones the
        // last createPlayer made, and the references are cleared, so isPlaying reports false.
        if (libvlc == null) {
            return;
        }

        if (mMediaPlayer == null) {
            return;
        }

        // Stops only a running player; a paused or ended one is released as is.
        if (isPlaying()) {
            mMediaPlayer.stop();
        }

        // Detach all the views
        mMediaPlayer.getVLCVout().removeCallback(this);
        mMediaPlayer.getVLCVout().detachViews();
        // Nulled so setSize ignores late layout calls until createPlayer fetches the holder again.
        surfaceHolder = null;
        mMediaPlayer.release();
        mMediaPlayer = null;
        if (mMedia != null) {
            mMedia.release();
            mMedia = null;
        }
        // LibVLC goes last because the player and media were both created from it.
        libvlc.release();
        libvlc = null;

        // Reset so the next onNewLayout starts from a clean size.
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    //Check the mediaPlayer is playing or not
    public boolean isPlaying(){
        if(mMediaPlayer==null)return false;
        return mMediaPlayer.isPlaying();
    }

    /* 设置播放事件监听类 */
    public void setPlayListener(VlcPlayListener listener) {
        // Writes the static field, so one listener is shared by every view.
        this.mPlayListener = listener;
    }

    /* 移除播放事件监听类 */
    public void removePlayListener() {
        this.mPlayListener = null;
    }

    public int getBitrate() {
        if (mMedia != null && isPlaying()) {
            // The media's bitrate is multiplied by 8 and by 1000, e.g. 0.5 becomes 4000.
            return (int) (mMedia.getBitrate() * 8F * 1000F);
        } else {
            return 0;
        }
    }

    public int getLostPictures() {
        if (mMedia != null && isPlaying()) {
            // Counts lost pictures of the current media; 0 whenever nothing plays.
            return mMedia.getLostPictures();
        } else {
            return 0;
        }
    }
}
