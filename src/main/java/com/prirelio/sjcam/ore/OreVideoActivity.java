/*
 * Plays one recorded video, either a local file or an http source, in a fullscreen activity. When
 * a matching .NMEA log sits beside the video, it also draws the recorded GPS route on a Baidu map
 * below it. surfaceCreated creates the player through the VideoViewer, and the viewer reports
 * progress and video size back through MainHandler, which moves the seek bar and re-fits the
 * surface in setSize. mHandler on the UI thread shows the clock text posted by the run() thread,
 * samples a 3-second download rate and auto-hides the controls. The route is built lazily:
 * MyReceiver retries initTrackMap on each connectivity change until a track is drawn, and a
 * SOCKET_DIS broadcast closes the screen.
 */
package com.prirelio.sjcam.ore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prirelio.util.FileUtil;
import com.prirelio.util.Logger;
import com.prirelio.util.Tool;
import com.prirelio.widget.VideoViewer;
import com.caltadex.philipscamera.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runnable supplies the clock thread's body, and SurfaceHolder.Callback ties player creation and
 * stopping to the life of the surface.
 */
public class OreVideoActivity extends Activity implements Runnable, SurfaceHolder.Callback {
    public static final String TAG = "OreVideoActivity";

    /**
     * Set from the "path" extra in onCreate. A value containing "http" selects network playback in
     * createPlayer and shows the resolution label.
     */
    private String videoPath = "";
    private VideoViewer mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Last size the viewer reported, kept so onConfigurationChanged can re-fit the surface after
     * rotation. Both start at 0, which setSize treats as unknown.
     */
    private int mVideoHeight,mVideoWidth;
    private ProgressBar progress;


    private ImageButton ib_back;
    private TextView tv_fileName;
    private TextView tv_wifiSpeed;
    private TextView mediacontroller_time;
    private TextView tv_fenbianlv;

    private RelativeLayout rl_media_controller;
    private FrameLayout mapLayout;
    private RelativeLayout map_top_layout;
    private TextView map_top_title;
    private ImageButton mPauseButton; // 播放/暂停按钮
    private TextView mCurrentTime;
    private SeekBar mProgress; // 进度条
    private TextView mEndTime; // 时间上限 Duration

    private Uri mUri;
    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    /** 最大音量 */
    private int mMaxVolume;
    /** 当前音量 */
    private int mVolume = -1;
    /** 当前亮度 */
    private float mBrightness = -1f;
    /**
     * Message codes for mHandler: TIME carries clock text in msg.obj and GETWIFISPEEND triggers a
     * rate sample. The handler also uses the plain codes 3 (start playback) and 5 (hide the
     * controls).
     */
    private static final int TIME = 0;
    private static final int GETWIFISPEEND = 1;

    /**
     * Static, in KB: the received-byte total that the next rate sample is measured against. It is
     * first set when the class loads, so the immediate first sample in onCreate covers the time
     * since then, or since a previous instance's last sample.
     */
    public static int lastDataSizeLog = (int) (TrafficStats.getTotalRxBytes()/1024);
    /**
     * Replaced in onCreate by a path derived from the video file, before anything reads it.
     */
    private String nmeaPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/FILE200707-084705-000001F.NMEA";
    private MapView mapView;
    private BaiduMap baiduMap;

    private Marker mGPSMarker;
    private MyReceiver myReceiver;
    /**
     * Becomes true once a track with at least one point has been drawn. While it is false, each
     * connectivity broadcast retries initTrackMap.
     */
    private boolean isMapTrack=false;
    /**
     * Clock thread, created by the first playfunction call only; it ends by itself once
     * isDestroyed turns true.
     */
    private Thread clock;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME:
                    mediacontroller_time.setText(msg.obj.toString());
                    break;
                case GETWIFISPEEND:
                    // Received-byte totals are in KB, and the delta is divided by the 3-second
                    // interval. For example, 3000 KB then 9000 KB gives 2000 KB/s, which exceeds
                    // 1024 and shows as 2000/1024 = "1.95Mb/s".
                    int dataSizeNow = (int) (TrafficStats.getTotalRxBytes()/1024);
                    int dataSizePer3s = (dataSizeNow - lastDataSizeLog)/3;
                    lastDataSizeLog = dataSizePer3s;

                    String perDataSizeText ="";
                    // Rates outside 0..10240 KB/s, such as a negative delta, show the fixed
                    // "200Kb/s" text instead.
                    if(lastDataSizeLog >=0 && lastDataSizeLog <=1024 * 10){
                        if(lastDataSizeLog >1024){
                            perDataSizeText=String.format("%.2f", (float)lastDataSizeLog /1024)+"Mb/s";
                        }else{
                            perDataSizeText=lastDataSizeLog +"Kb/s";
                        }
                    }else{
                        perDataSizeText="200Kb/s";
                    }
                    Log.i("alen","----set-wifispeed----"+perDataSizeText);

                    tv_wifiSpeed.setText(perDataSizeText);
                    // Reschedules itself, so the single message sent in onCreate keeps sampling
                    // until onDestroy removes GETWIFISPEEND.
                    sendEmptyMessageDelayed(GETWIFISPEEND, 3000);
                    // The next tick measures against the current total byte count, so the value
                    // written above never reaches the next calculation.
                    lastDataSizeLog = dataSizeNow;
                    break;
                // Code 3 starts playback through playfunction.
                case 3:
                    playfunction();
                    break;
                // Auto-hide of the controls. endGesture removes any pending one before toggling,
                // so each tap restarts the 3-second timer.
                case 5:
                    rl_media_controller.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };
    /**
     * Static nested handler that holds the activity weakly; the viewer posts its progress and size
     * messages here.
     */
    private MainHandler mainHandler = new MainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal and the fullscreen flags are applied before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_orevideoview);
        hideBottomUIMenu();
        // The first rate sample runs right away; later ones follow every 3 seconds.
        mHandler.sendEmptyMessage(GETWIFISPEEND);
        videoPath = getIntent().getStringExtra("path");
        String filename = new File(videoPath).getName();
        // The track file has the video's name with its extension swapped for .NMEA, in the same
        // folder: /x/A.MP4 gives /x/A.NMEA. The "path" extra must be present and the name must
        // contain a dot, or these lines throw.
        nmeaPath = new File(videoPath).getParent()+"/"+filename.substring(0,filename.lastIndexOf("."))+".NMEA";
        Log.e(TAG, "onCreate: 播放路径"+videoPath+"\n轨迹路径"+nmeaPath);
        mUri = Uri.parse(videoPath);
        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        // Upper bound for the index computed in onVolumeSlide for the music stream.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // initView must run first: it finds mapView, which initMap reads, and the surface whose
        // callback starts playback.
        initView();
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        // The controls hide 3 seconds after opening unless a tap restarts the timer.
        mHandler.sendEmptyMessageDelayed(5, 3000);
        //初始化地图
        initMap(savedInstanceState);
        // Registered last, because a connectivity broadcast calls initTrackMap, which needs
        // baiduMap and the views set up above.
        initReceiver();
    }

    /**
     * Listens for connectivity changes, which may trigger drawing the track, and for the custom
     * SOCKET_DIS action, which closes the screen. onDestroy unregisters it.
     */
    private void initReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("SOCKET_DIS");
        registerReceiver(myReceiver , intentFilter);
    }
    /**
     * Sets zoom level 18 and turns off rotate gestures; initTrackMap adds the route later.
     */
    private void initMap(Bundle bundle) {
        baiduMap=mapView.getMap();
        final MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(18);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        //关闭地图旋转手势
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
    }
    private void initLatLngs(List<LatLng> list){
        final MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(list.get(0));
        baiduMap.setMapStatus(mapStatusUpdate);
        PolylineOptions colorTextureOptions =    new PolylineOptions()
                .points(list)
                .width(8)
                .color(0xaaFF0000);

        baiduMap.addOverlay(colorTextureOptions);
    }
    /**
     * Checks in order. logMode 1 hides the map and its banner, and so does a missing track file.
     * No network, or a Wi-Fi SSID beginning with CVR, shows only the banner. Otherwise it parses
     * the file and draws the route. Only a drawn route sets isMapTrack, so every earlier exit lets
     * the next connectivity broadcast try again.
     */
    private void initTrackMap() {
        if(OreFragmentAlbum.logMode == 1){
                //预览界面不做轨迹显示
            mapView.setVisibility(View.GONE);
            map_top_layout.setVisibility(View.GONE);
            Log.e(TAG, "initTrackMap: 预览界面，不显示轨迹");
            return;
        }
        if(!new File(nmeaPath).exists()){
            Log.e(TAG, "initTrackMap: 轨迹文件不存在");
            mapView.setVisibility(View.GONE);
            map_top_layout.setVisibility(View.GONE);
            return;
        }
        Log.e(TAG, "initTrackMap: 网络是否可用"+Tool.isNetworkConnected(this));
        if(!Tool.isNetworkConnected(this)){
            map_top_layout.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            return;
        }
        if(getConnectWifiSsid().startsWith("CVR")){
            Log.e(TAG, "initTrackMap: 连接的是记录仪");
            map_top_layout.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            return;
        }
        map_top_layout.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
        String content = FileUtil.readTxtContent(nmeaPath);
        List<LatLng> latLngList=new ArrayList<>();
        // One converter is reused for every point; it turns coordinates of the COMMON type into
        // the map's own.
        CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);
        if(!TextUtils.isEmpty(content)){
            String[] strings = content.split("\n");
            for(String s :strings){
                // Only RMC sentences are used. In that NMEA sentence, field 2 is the status ("A"
                // for a valid fix), field 3 the latitude and field 5 the longitude, and each
                // coordinate passes through Tool.changGps before conversion.
                if(s.contains("GPRMC")){
                    String[] split = s.split(",");
                    // A last line cut short (power lost while recording) has no complete field 5.
                    if(split.length > 6 && split[2].equals("A")){
                        Log.e(TAG, "onCreate: "+split[3]+"=="+split[5]+"=纬度="+ Tool.changGps(split[3])+"=经度="+Tool.changGps(split[5]));
                        LatLng latLng = new LatLng(Tool.changGps(split[3]), Tool.changGps(split[5]));
                        converter.coord(latLng);
                        LatLng convert = converter.convert();
                        latLngList.add(convert);
                    }
                }

            }
        }
        // The first and last valid fixes become the start and end markers.
        LatLng start = null,end=null;
        if(latLngList.size()>0){
            isMapTrack= true;

            start = latLngList.get(0);
            end = latLngList.get(latLngList.size()-1);
            //这里调用绘制线
            initLatLngs(latLngList);
        }else{
            //没有有效的轨迹点
            Log.e(TAG, "initTrackMap: 无效轨迹数据");
            // A file with no valid fix hides the map just like a missing file. isMapTrack stays
            // false, so the file is parsed again on the next broadcast.
            map_top_layout.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
        }

        //绘制起始点终点图标
        if(start!=null&&end!=null){
            // Markers are added only alongside a drawn route; a one-point track puts both markers
            // on the same spot.
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_track_start);
            MarkerOptions startOption = new MarkerOptions().position(start).icon(descriptor).draggable(true).flat(false).alpha(0.5f);
            baiduMap.addOverlay(startOption);

            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_track_end);
            MarkerOptions endOption = new MarkerOptions().position(end).icon(icon).draggable(true).flat(false).alpha(0.5f);
            baiduMap.addOverlay(endOption);
        }
    }
    /**
     * Android reports the SSID wrapped in double quotes. They are stripped so the startsWith test
     * in initTrackMap sees the bare name.
     */
    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d(TAG, "wifiInfo" + wifiInfo.toString());
        Log.d(TAG, "SSID" + wifiInfo.getSSID());
        return wifiInfo.getSSID().replace("\"", "");
    }

    /**
     * Forwards the lifecycle to the map view, and leaves any running clip paused so the user
     * restarts it with the play button.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if(mSurfaceView.isPlaying()){
            mSurfaceView.pausePlay();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }
    /**
     * Tears down in this order: map view (then nulled), player, receiver, and finally the pending
     * rate sample, which stops the self-rescheduling GETWIFISPEEND loop. The clock thread stops by
     * itself once isDestroyed is true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        releasePlayer();
        unregisterReceiver(myReceiver);
        if (mHandler != null) {
            mHandler.removeMessages(GETWIFISPEEND);
        }
    }

    /**
     * Binds every view and listener. It must run before initMap and before the surface exists,
     * since surfaceCreated and the broadcasts use the fields set here.
     */
    private void initView() {
        progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        ib_back = findViewById(R.id.mediacontroller_top_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the back arrow first rotates to portrait; only in portrait does it
                // close the screen, the same rule as onKeyDown.
                if (isScreenChange()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
            }
        });

        // The title is the URI's last path segment, so "/sdcard/DCIM/A.MP4" gives "A.MP4". With no
        // segments the label reads "null".
        List<String> paths = mUri.getPathSegments();
        String name = paths == null || paths.isEmpty() ? "null"
                : paths.get(paths.size() - 1);
        tv_fileName = findViewById(R.id.mediacontroller_file_name);
        tv_fileName.setText(name);
        tv_wifiSpeed = findViewById(R.id.tv_wifispeed);
        tv_wifiSpeed.setText("200Kb/s");
        mediacontroller_time = findViewById(R.id.mediacontroller_time);

        tv_fenbianlv = findViewById(R.id.tv_fenbianlv);
        // Here the resolution label shows only for network sources; the orientation handling later
        // overrides this.
        if(videoPath.contains("http")){
            tv_fenbianlv.setVisibility(View.VISIBLE);
        }else{
            tv_fenbianlv.setVisibility(View.INVISIBLE);
        }
        mSurfaceView = findViewById(R.id.main_surface);
        // Play-state callbacks from the viewer swap the button icon, and progress polling starts
        // only once playback is running.
        mSurfaceView.setPlayListener(new VideoViewer.VlcPlayListener() {
            @Override
            public void onPlaying() {
                mPauseButton.setImageResource(R.drawable.mediacontroller_pause);
                mSurfaceView.startProgressPolling();
            }

            @Override
            public void onStop() {
                mProgress.setProgress((int)mSurfaceView.getPlayTime());
                mPauseButton.setImageResource(R.drawable.mediacontroller_play);
            }
        });
        // The viewer reports progress (MSG_VIDEOVIEWER_PRO) and video size (MSG_VIDEOVIEWER_NEWLAYOUT) through mainHandler.
        mSurfaceView.setHandler(mainHandler);
        mSurfaceView.setKeepScreenOn(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The surface callbacks below create and stop the player, so playback begins only once the
        // surface exists.
        mSurfaceHolder.addCallback(this);

        mPauseButton = findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        mProgress = findViewById(R.id.mediacontroller_seekbar);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
        }
        mEndTime = findViewById(R.id.mediacontroller_time_total);
        mCurrentTime = findViewById(R.id.mediacontroller_time_current);

        rl_media_controller = findViewById(R.id.rl_media_controller);

        mapLayout  = findViewById(R.id.mapLayout);
        mapView = findViewById(R.id.mapView);
        map_top_title = findViewById(R.id.map_top_title);

        map_top_layout = findViewById(R.id.map_top_layout);
        // A banner tap opens the system settings so the user can change network. In logMode 1 it
        // only shows a toast.
        map_top_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OreFragmentAlbum.logMode!=1){
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }else{
                    Toast.makeText(OreVideoActivity.this,"已经连接记录仪，请不要预览轨迹",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called from surfaceCreated, from message 3 and from the play button once the player is gone.
     * An empty path shows the hint12 toast instead of creating a player.
     */
    private void playfunction() {
        if(TextUtils.isEmpty(videoPath)){
            Toast.makeText(OreVideoActivity.this, R.string.hint12, Toast.LENGTH_LONG).show();
        }else{
            createPlayer(videoPath);
            // surfaceCreated calls this again whenever the surface is recreated; only the first
            // call starts the clock thread.
            if (clock == null) (clock = new Thread(this)).start();
        }
    }

    @Override
    public void run() {
        // Every second, until the activity is destroyed, this posts the current "HH:mm" time to the
        // UI thread. The TextView must not be touched from this thread.
        while (!isDestroyed()) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String clockText = format.format(new Date());

            Message msg = new Message();
            msg.obj = clockText;
            msg.what = TIME;
            mHandler.sendMessage(msg);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 12 to 18 it passes View.GONE as the visibility flags. On API 19 and up it hides the
     * navigation and status bars in sticky immersive mode, where an edge swipe shows them only
     * briefly.
     */
    protected void hideBottomUIMenu()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scrolls reach the volume and brightness slides through the detector. An event the
        // detector consumes skips the gesture-end handling below.
        if (mGestureDetector.onTouchEvent(event)) return true;

        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends a slide and toggles the controls.
                endGesture();
                break;
        }

        return super.onTouchEvent(event);
    }

    /** 手势结束 */
    private void endGesture() {
        // Resetting the -1 sentinels makes the next slide read a fresh baseline volume and
        // brightness.
        mVolume = -1;
        mBrightness = -1f;
        mHandler.removeMessages(5);
        // Hidden controls are shown and the 3-second hide is re-armed; visible controls hide at
        // once.
        if (rl_media_controller.getVisibility() == View.INVISIBLE) {
            rl_media_controller.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(5, 3000);
        } else {
            rl_media_controller.setVisibility(View.INVISIBLE);
        }
    }

    /** 滑动改变声音大小 */
    private void onVolumeSlide(float percent) {
        // The baseline volume is read once per gesture, so percent is the total travel since the
        // gesture began, not the step since the last scroll event.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
        }
        // Example: max 15, baseline 5 and percent 0.2 give (int)(0.2 x 15) + 5 = 8. The result is
        // clamped to 0..max.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        // 变更声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /** 滑动改变亮度 */
    private void onBrightnessSlide(float percent) {
        try { // 设置成手动调节模式。需要系统权限
            // Automatic brightness mode is switched to manual. Without permission to write
            // settings, the SecurityException is caught and only the window brightness below
            // changes.
            int currentMode = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (currentMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) { // 如果是自动模式
                android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (android.provider.Settings.SettingNotFoundException | SecurityException e) {  e.printStackTrace(); }
        // A window brightness at or below 0 means it follows the system, so the gesture then
        // starts from 0.5.
        if (mBrightness < 0) {
            mBrightness = this.getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            } else if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
        }

        WindowManager.LayoutParams lpa = this.getWindow().getAttributes();
        // Example: a baseline of 0.5 and a swipe of 0.3 give 0.8. The result is kept within
        // 0.01..1.0 and applies to this window only.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        this.getWindow().setAttributes(lpa);
    }

    /**
     * Only scrolls are handled; all other gestures keep the default behaviour.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
            /** 跟随手指调节，跟随滑动的坐标的距离来进行调节屏幕的亮度或声音的大小 */
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();
            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            // The start point's x picks the control: the right fifth of the display adjusts
            // volume, the left fifth brightness, the middle nothing. percent is the upward travel
            // over the display height, so 400 px up on a 2000 px display gives 0.2.
            if (mOldX > windowWidth * 4.0 / 5)// 右边滑动，进行音量调节
                onVolumeSlide((mOldY - y) / windowHeight);
            else if (mOldX < windowWidth / 5.0)// 左边滑动，进行亮度调节
                onBrightnessSlide((mOldY - y) / windowHeight);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /** 播放/暂停按钮点击监听 */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "onClick: "+mSurfaceView.isPlaying());
            // Pauses a running clip; otherwise it asks the viewer to resume.
            if (mSurfaceView.isPlaying()){
                mSurfaceView.pausePlay();
                mPauseButton.setImageResource(R.drawable.mediacontroller_play);
            } else if (!mSurfaceView.toPlay()){
                // The end of the clip released the player: play it again from the start.
                playfunction();
            }

        }
    };

    /** 进度条拖动监听 */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) { }
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) { }
        public void onStopTrackingTouch(SeekBar bar) { }
    };

    /**
     * Re-fits the surface with the last reported video size for the new window shape. Portrait
     * then shows the map, and landscape shows the rate and resolution labels, matching
     * surfaceCreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSize(mVideoWidth, mVideoHeight);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG, "竖屏");
            mapLayout.setVisibility(View.VISIBLE);
            tv_wifiSpeed.setVisibility(View.GONE);
            tv_fenbianlv.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "横屏");
            mapLayout.setVisibility(View.GONE);
            tv_wifiSpeed.setVisibility(View.VISIBLE);
            tv_fenbianlv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Network sources (paths containing "http") pass true and 600 to the viewer; local files pass
     * false and 200. The spinner hides only when creation succeeds; on any exception it stays
     * visible and the hint8 toast shows.
     */
    private void createPlayer(String theMedia) {
        try {
            Logger.i(TAG, "createPlayer " + theMedia);

            if(theMedia.contains("http")){
                Log.e(TAG, "createPlayer: ==="+theMedia );
                mSurfaceView.createPlayer(theMedia,true,600);

            }else{
                mSurfaceView.createPlayer(theMedia,false,200);
            }
            progress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(OreVideoActivity.this, R.string.hint8, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exceptions from the viewer are logged and swallowed, so onDestroy still goes on to
     * unregister the receiver.
     */
    private void releasePlayer() {
        try{
            mSurfaceView.releasePlayer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *当SurfaceView中的Surface被创建的时候被调用
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder){
        Logger.i(TAG, "surfaceCreated");
        // Each new surface creates the player again after surfaceDestroyed stopped it. The
        // orientation branch then sets the same views as onConfigurationChanged.
        playfunction();
        if(!isScreenChange()){
            Log.e(TAG, "surfaceCreated 竖屏");
            mapLayout.setVisibility(View.VISIBLE);
            tv_wifiSpeed.setVisibility(View.GONE);
            tv_fenbianlv.setVisibility(View.GONE);
        }else{
            Log.e(TAG, "surfaceCreated 横屏");
            mapLayout.setVisibility(View.GONE);
            tv_wifiSpeed.setVisibility(View.VISIBLE);
            tv_fenbianlv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.i(TAG, "surfaceChanged - LibVLC.attachSurface");
    }

    /**
     *   当Surface被销毁的时候被调用
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //防止mLibVLC对已经摧毁的Java对象进行操作
        Logger.i(TAG, "surfaceDestroyed");
        mSurfaceView. stopPlay();
    }



    /**
     * 设置播放视频界面的宽高
     * @param width
     * @param height
     */
    private void setSize(int width, int height) {
        // The size is stored first, so a later rotation can reuse it even when this call returns
        // early. A product of at most 1, such as the initial 0 x 0, means the size is unknown.
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if(mSurfaceHolder == null || mSurfaceView == null)
            return;

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait =
                getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT;
        // The decor size can lag behind a rotation, so width and height are swapped when they
        // disagree with the configured orientation.
        if(w > h && isPortrait  || w < h && !isPortrait  ) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // Fits the video inside the screen while keeping its aspect ratio. Portrait 1080 x 2340
        // with a 1920 x 1080 video: the screen ratio 0.46 is below 1.78, so h = 1080 / 1.78 = 607,
        // giving 1080 x 607. In landscape 2340 x 1080 the ratio is 2.17, so w = 1080 x 1.78 =
        // 1920.
        if (screenAR < videoAR)
            h = (int)(w / videoAR);
        else
            w = (int)(h * videoAR);

        // force surface buffer size
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

        // The layout takes the fitted w x h while the buffer keeps the video's own size, so the
        // video is scaled into the view.
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        Log.e(TAG, "setSize"+w+"==="+h);
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
    }
    /**
     * In landscape, Back returns to portrait instead of closing. Returning false for Back keeps
     * the default Back handling from running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(isScreenChange()){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                finish();
            }
            return false;
        }else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * True only for landscape; portrait and undefined orientations count as not rotated.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    private static class MainHandler extends Handler {
        private WeakReference<OreVideoActivity> mOwner;
        private boolean logBo=true;
        public MainHandler(OreVideoActivity activity) {
            mOwner = new WeakReference<OreVideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OreVideoActivity activity = mOwner.get();
            // Messages that arrive after finish() are dropped, so no view of a closing activity is
            // updated.
            if(activity.isFinishing()){
                return;
            }
            switch (msg.what) {
                case VideoViewer.MSG_VIDEOVIEWER_PRO://播放进度变化
                    Bundle data = msg.getData();
                    long playTime = data.getLong("playTime");
                    long maxTime = data.getLong("maxTime");
                    Log.i(TAG, "handleMessage:播放进度  "+playTime+"="+maxTime );
                    // Progress and maximum both come from the viewer's bundle, for example
                    // playTime 5000 and maxTime 60000. A maxTime of 0 hides the end-time label.
                    activity.mProgress.setProgress((int)playTime);
                    activity.mProgress.setMax((int) maxTime);
                    activity.mCurrentTime.setText(Tool.toTime(playTime));
                    activity.mEndTime.setVisibility(maxTime==0? View.GONE:View.VISIBLE);
                    activity.mEndTime.setText(Tool.toTime(maxTime));
                    break;

                case VideoViewer.MSG_VIDEOVIEWER_NEWLAYOUT://视频宽高变化，重新设置播放界面宽高
                    Bundle sizeData = msg.getData();
                    int w = sizeData.getInt("w");
                    int h = sizeData.getInt("h");
                    Log.e(TAG, "handleMessage: "+w+"==="+h );
                    // A new video size re-fits the surface through setSize.
                    activity.setSize(w,h);
                    break;
            }
        }
    }
    public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }
            // Every change to an available network retries the track until one is drawn; losing
            // the network later leaves a drawn map as it is.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
                if(activeNetworkInfo !=null){
                    if (activeNetworkInfo.isAvailable()) {
                        if(!isMapTrack){
                            initTrackMap();
                        }
                    }
                }

            }else if(action.equals("SOCKET_DIS")){
                Log.e(TAG, "onReceive:断开，关闭界面");
                finish();
            }
        }

    }
}
