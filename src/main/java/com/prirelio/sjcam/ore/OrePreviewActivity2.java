/*
 * Shows a Wi-Fi camera's live RTSP stream and drives the camera's recording, photo, playback and
 * settings modes. onCreate starts a background HandlerThread whose WorkerHandler makes the
 * blocking camera requests through OreCameraRequest and posts MAIN_* messages to MainHandler,
 * which updates the views on the UI thread. Several self-rescheduling worker loops keep running
 * while the screen is up: a 3 s traffic and heartbeat check, a 3 s video heartbeat, and a 5 s
 * socket watchdog. When a Wi-Fi join is reported, NetworkReceiver resolves the stream path through
 * connRtsp and getRtspUrl, and WORK_CHANGE_LIB_PLAY_MRL then builds the player. Both handlers, the
 * click listeners and short-lived threads share static state such as Camera_Mode,
 * Camera_isRecording, Behind, wifi_level and fields in StateTag.
 */
package com.prirelio.sjcam.ore;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirelio.network.OreCameraCommand;
import com.prirelio.network.OreCameraRequest;
import com.prirelio.network.OreGetBitmapTask;
import com.prirelio.obj.CameraFile;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.sjcam.MyApplication;
import com.prirelio.util.Logger;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;
import com.prirelio.util.Tool;
import com.prirelio.util.WifiConnector;
import com.prirelio.util.WifiOpenHelper;
import com.prirelio.widget.IOSAlertDialog;
import com.prirelio.widget.MyLoadingDialog;
import com.prirelio.widget.VideoViewer;
import com.caltadex.philipscamera.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OrePreviewActivity2 extends AppCompatActivity implements SurfaceHolder.Callback, View.OnTouchListener {
    public static String TAG = "Orin/OrePreviewActivity2";
    /**
     * Put into the "camera" extra when OreSetting is opened; this class only reads it.
     */
    public static StateTag.CameraVersion cameraVersion;
    /**
     * Set in onCreate; worker cases use it for toasts, for preference writes and to start the
     * album screens after the activity itself has asked to finish.
     */
    public static Context mContext;
    /**
     * Set false in onDestroy; WORK_CHECK_HEART_BEAT keeps retrying only while it is true.
     */
    public static boolean isAppAlive = true;
    /**
     * Holds two kinds of value: between passes it is the snapshot of total received kilobytes, and
     * inside a WORK_GET_CAMERA_BATTERY pass it briefly holds the computed rate. It is first set
     * when the class loads, so the first pass may cover more than 3 s.
     */
    public static int lastDataSizeLog = (int) (TrafficStats.getTotalRxBytes() / 1024);
    /**
     * Last orientation applied; MAIN_LAND_SHOW_TITLE shows the landscape control bar only when
     * this is landscape.
     */
    public static int log_orientation;
    public static int PREVIEW_STATE = -1;
    //用于识别是哪个镜头
    public static String Behind = "front";
    /**
     * Current capture mode. The worker writes it and MainHandler and the click listeners read it,
     * so the mode, the highlighted buttons and the resolution label all follow this one value.
     */
    public static int Camera_Mode = StateTag.MODE_VIDEO;
    /**
     * Recording flag as last read or set. The settings and playback dialogs set it to true before
     * they send their stop messages, which forces one status query through ENTER_SET or
     * ENTER_PLAYBACK.
     */
    public static boolean Camera_isRecording;
    public static int exitTime;
    /**
     * Network name saved under the "networkSSID" preference; IS_WIFI_CONNECT checks that the
     * joined network's SSID contains it.
     */
    static String ssid;
    /**
     * Set to true just before the app moves to its own album or settings screen, so that the
     * onStop that follows keeps the camera network; onResume sets it back to false.
     */
    static boolean isNotDiscount = false;
    static int initFlag = 0;
    static ArrayList<CameraFile> deviceFileList;
    /**
     * Static so that static helpers such as getPriviewFileName and getFirmVersion can reach the
     * worker; it points at the handler of the latest onCreate.
     */
    private static WorkerHandler workHandler;
    /**
     * Bound to the UI thread's looper because it is created in onCreate; everything that touches
     * views goes through it.
     */
    private MainHandler mainHandler;
    /**
     * What codes for MainHandler; each one is handled in its switch.
     */
    private static final int MAIN_SHOW_WAITING = 65537;
    private static final int MAIN_DISMISS_WAITING = 65538;
    private static final int MAIN_SHOW_FAKE_IMAGE = 65539;
    private static final int MAIN_DISMISS_FAKE_IMAGE = 65540;
    private static final int MAIN_SHOW_CAMERA_INFO = 65541;
    private static final int MAIN_SHOW_CAMERA_DPI_INFO = 65542;
    private static final int MAIN_SHOW_BATTERY_INFO = 65543;
    private static final int MAIN_SHOW_WIFI_SPEED = 65544;
    private static final int MAIN_FADE_OUT_INFO = 65545;
    private static final int MAIN_VIEW_MODE_CHANGE = 0x00010010;
    private static final int MAIN_LAND_SHOW_TITLE = 0x00010011;
    private static final int MAIN_LAND_HIDE_TITLE = 0x00010012;
    private static final int MAIN_REFLASH_ALBUM_PREVIEW = 0x00010013;
    private static final String VIDEO_THUMB_START = "http://192.168.1.254/DCIM/Movie/";
    private static final String VIDEO_THUMB_START_308 = "http://192.168.1.254/DCIM/MOVIE/";
    /**
     * MainHandler code for the blinking recording dot; while recording it re-sends itself every
     * second.
     */
    private static final int VideoStatus = 65536;
    /**
     * MainHandler code that carries the video width in arg1 and the height in arg2 to setSize.
     */
    private static final int VideoSizeChanged = -1;
    private static boolean isPause = false;
    /**
     * Counts failed WIFI_CONNETCT_SUCCESS probes; the fifth failure gives up.
     */
    private static int unconnecttime = 0;
    private static int flag = 0;
    /**
     * Signal level from 0 to 3, computed with four buckets in netReceiver.
     */
    private static int wifi_level = 0;
    /**
     * Number of WORK_GET_CAMERA_BATTERY passes in a row that measured at most 1 KB/s.
     */
    private static int speedTime = 0;
    private static WifiManager wifiManager;
    private static String phoneAlbumPath = Environment.getExternalStorageDirectory().getPath() + "/cameraCVR108S/";
    private static boolean isExit = false;
    /**
     * Changed only through setCameraConnet, which logs each change.
     */
    private static boolean isCameraConnet = false;
    private static boolean isRecording = false;
    /**
     * Same object as this; set in onCreate and used where a Context is needed inside dialogs and
     * worker code.
     */
    public OrePreviewActivity2 _instance = null;
    public MyLoadingDialog myLoadingDialog;
    private HandlerThread libThread;
    private HandlerThread wThread;
    private View view_border;
    private LinearLayout layout_video, layout_photo, layout_setting;
    private VideoViewer mSurfaceView;
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;
    private View controler_layout, controler_layout_land, album_preview_layout;
    private TextView dpi_info, dpi_info_land, video_time, video_time_land, wifi_speed, wifi_speed_land;
    private SeekBar mBrightnessSeekbar;
    private ImageView img_video_status;
    private TextView mInfo;
    private ImageView fake_image;
    private ImageView battery_info, battery_info_land, bt_video_mode, bt_video_leap_mode,
            bt_photo_mode, bt_photo_leap_mode, back_iv, iv_changeView, video_playback,
            back_button, bt_video_mode_land, bt_photo_mode_land, bt_video_leap_mode_land,
            bt_photo_leap_mode_land, bt_setting_mode, bt_setting_mode_land;
    private static ImageView image_playback;
    private ImageView bt_start_stop, bt_start_stop_land, bt_start_record;
    private ImageView power_button, wifi_info, wifi_info_land, setting_button,
            iv_logo;
    private TextView tv_start, tv_picture, tv_recordding, tv_preview_hint;
    private RelativeLayout second_class_title;
    private ImageButton allscreen_bt;
    private MyClickListener myClickListener;
    OreCameraRequest cameraRequest;
    /**
     * Last video size passed to setSize, kept so that onConfigurationChanged can lay the surface
     * out again without a new size report.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private boolean mDragging = false;
    /**
     * Resolution strings cached by WORK_GET_DPI_INFO_AND_SHOW; both are fetched again only while
     * either one is still null.
     */
    private String video_dpi = null;
    private String pic_dpi = null;
    private String video_delay = null;
    private String pic_delay = null;
    private WifiConnector wifiConnector;
    private String chooseSSID = "";
    /**
     * Lens toggle for cameras other than ore_ssid5: getRtspUrl sets it true when the camera
     * reports id 1, and each successful switch flips it.
     */
    boolean isBehind = false;
    /**
     * True until the first VIDEO_STATUS pass; that pass starts recording if the camera is idle.
     */
    private boolean isFirst = true;
    /**
     * Blink phase of the recording dot, 0 or 1; it is reset to 0 when recording starts, so the dot
     * is shown on the next VideoStatus.
     */
    int count = 0;
    private ArrayList<String> phoneAlbumList;
    private WifiOpenHelper mWifiOpenHelper;

    private static ImageLoader imageLoader;

    private NetworkReceiver mNetworkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_new2);
        // The handlers come first: initViewAndListener() hands mainHandler to the VideoViewer.
        initHandler();
        initViewAndListener();
        imageLoader = ImageLoader.getInstance();

        isAppAlive = true;
        // _instance and mContext are set after initViewAndListener; anything that needs them has
        // to run later, which holds for the queued worker messages below.
        _instance = this;
        //获取Activity上下文
        mContext = this;
        deviceFileList = new ArrayList<>();
        initPermission();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiConnector = new WifiConnector(wifiManager);
        mWifiOpenHelper = new WifiOpenHelper(mContext);

        ssid = (String) SharedPreferencesUtils.getParam(mContext, "networkSSID", "");
        if (myLoadingDialog == null) {
            myLoadingDialog = MyLoadingDialog.createDialog(OrePreviewActivity2.this);
        }
        // The loading dialog stays up until a MAIN_DISMISS_WAITING arrives, for example from
        // WORK_CHANGE_LIB_PLAY_MRL once the player is built.
        myLoadingDialog.show();
        initManagerReceiver();
        initSharedPreferences();
        // createPlayer queues WORK_ON_CREATE_CHECK behind the WORK_GET_CAMERA_STATE query that
        // initHandler already sent. The worker handles them in order, so the camera leaves
        // playback before the stream player is built.
        createPlayer();
        workHandler.sendEmptyMessage(StateTag.WORK_CHANGE_VERSION);
        workHandler.sendEmptyMessageDelayed(StateTag.VIDEO_HEARTBEAT, 500);
        workHandler.sendEmptyMessageDelayed(StateTag.WORK_CHANGE_LANGUAGE, 1000);
        // This activity-level request object is used by the bt_start_record thread; the worker has
        // its own instance.
        cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
        isAppAlive = true;
        workHandler.sendEmptyMessage(StateTag.WORK_CHECK_PHONE_ALBUM);
        // The NetworkReceiver registered here calls connRtsp whenever the phone joins a camera
        // network.
        registerReceiver();
    }

    /**
     * Called on the main thread from NetworkReceiver. It stores the joined SSID in
     * StateTag.WIFIname, which later code matches against the ore_ssid names, and sets a default
     * stream path so a path exists before getRtspUrl answers.
     */
    private void connRtsp() {
        StateTag.WIFIname = getConnectWifiSsid();
        Log.i("------", "-StateTag.WIFIname-" + StateTag.WIFIname);

        // Matching uses contains, so the double quotes that WifiInfo.getSSID puts around a name do
        // not stop a match.
        if (!StateTag.WIFIname.contains(StateTag.ore_ssid)
                && !StateTag.WIFIname.contains(StateTag.ore_ssid2)
                && !StateTag.WIFIname.contains(StateTag.ore_ssid3)
                && !StateTag.WIFIname.contains(StateTag.ore_ssid4)
                && !StateTag.WIFIname.contains(StateTag.ore_ssid5)
                && !StateTag.WIFIname.contains(StateTag.ore_ssid6)) {

            Log.i(TAG, "-StateTag.WIFIname-2============");
            StateTag.ORE_RTSP_PATH = "rtsp://" + "192.72.1.1/liveRTSP/v3";
            iv_changeView.setVisibility(View.GONE);
        } else {
            Log.e(TAG, "-获取推流地址-");
            StateTag.ORE_RTSP_PATH = "rtsp://" + "192.72.1.1/liveRTSP/v3";
            iv_changeView.setVisibility(View.VISIBLE);
            // getRtspUrl makes blocking network requests and may be called from the receiver on
            // the main thread, so it runs on its own thread here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getRtspUrl();
                }
            }).start();
        }
    }

    /**
     * Asks the camera for its preview properties and, from them, sets the lens state and
     * StateTag.ORE_RTSP_PATH, then schedules WORK_CHANGE_LIB_PLAY_MRL 500 ms later. For example,
     * with Camid "1" on an ore_ssid5 network, isBehind becomes true and Behind becomes "rear". If
     * the request returns null, it tries again every second until the activity is finishing.
     */
    private void getRtspUrl() {
        OreCameraRequest cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
        Map<String, String> cameraPreviewProperty = cameraRequest.getCameraPreviewProperty();
        if (cameraPreviewProperty != null) {
            String camera_Preview_RTSP_av = cameraPreviewProperty.get("Camera.Preview.RTSP.av");
            String camera_id = cameraPreviewProperty.get("Camera.Preview.Source.1.Camid");
            // camera_id has to be a decimal number; Integer.parseInt throws otherwise.
            int index = Integer.parseInt(camera_id);
            Log.e(TAG, "run: 摄像头 "+index );
            if (index==1) {
                isBehind = true;
                if (StateTag.WIFIname.contains(StateTag.ore_ssid5)) {
                    Behind = "rear";
                }
            } else if (index==2) {
                if (StateTag.WIFIname.contains(StateTag.ore_ssid5)) {
                    Behind = "mid";
                }
            }
            Log.e(TAG, "====av=== " + camera_Preview_RTSP_av + " : " + index);
            // Only ore_ssid6 builds the path from the reported "Camera.Preview.RTSP.av" value and
            // the camera IP; for example, av "v1" gives a path ending in "/liveRTSP/v1".
            if (StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                StateTag.ORE_RTSP_PATH = "rtsp://192.72.1.1/liveRTSP/v3";
            } else if (StateTag.WIFIname.contains(StateTag.ore_ssid5)) {
                StateTag.ORE_RTSP_PATH = "rtsp://192.72.1.1/liveRTSP/v3";
            } else if (StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                StateTag.ORE_RTSP_PATH = "rtsp://" + OreCameraCommand.getCameraIp() + "/liveRTSP/" + camera_Preview_RTSP_av;
            }
            Log.e(TAG, "run: =======播放========="+StateTag.ORE_RTSP_PATH );
            // This send can come from a plain thread, because a Handler may be sent to from any
            // thread; the handling itself runs on the worker looper.
            workHandler.sendEmptyMessageDelayed(StateTag.WORK_CHANGE_LIB_PLAY_MRL,500);
        } else {
            // The retry is posted to workHandler, so from the second try on getRtspUrl runs on the
            // worker thread and delays the other worker messages while it waits for the camera.
            if (!isFinishing()) {
                Log.e(TAG, "run: 重新获取播放地址");
                // Asked again a second later on the worker, not at once in a deeper call.
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRtspUrl();
                    }
                }, 1000);
            }
        }
    }

    /**
     * 请求修改系统设置的权限
     */
    private void initPermission() {
        // 6.0动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri
                        .parse("package:" + getPackageName()));
                // Needed because startActivityForResult here opens a system settings screen; the
                // flag starts it in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyDown: =====" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In landscape, Back only returns to portrait and shows the full-screen button
                // again; in portrait it opens the exit dialog.
                if (isScreenChange()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    allscreen_bt.setVisibility(View.VISIBLE);
                } else {
                    exit();
                }
                // Returning false for Back in both branches keeps the default back behaviour from
                // finishing the activity, so the only exits are the dialog or the back_button.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirmation dialog; agreeing removes the saved camera network ("networkID", -1 when it was
     * never stored) from the Wi-Fi configuration and then finishes.
     */
    private void exit() {
        new IOSAlertDialog(this).builder().setTitle(getString(R.string.my_dialog_title))
                .setMsg(getString(R.string.hint25))
                .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("TAG", "exit");
                        int networkID = (int) SharedPreferencesUtils.getParam(_instance, "networkID", -1);
                        wifiManager.removeNetwork(networkID);
                        wifiManager.saveConfiguration();
                        finish();
                    }
                }).setNegativeButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Restores the brightness bar from the "Brightness" value; the default is 0.
     */
    private void initSharedPreferences() {
        try {
            int brightnessValue = MyApplication.getSP().getInt("Brightness", 0);
            // setProgress fires onProgressChanged with fromUser false, so justDoBrightness applies
            // the stored level without showing the info text; a stored 40 becomes a window
            // brightness of 0.40.
            mBrightnessSeekbar.setProgress(brightnessValue);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "initSharedPreferences() error");
        }
    }

    // /////////回调函数
    @Override
    protected void onResume() {
        // Each resume refreshes the resolution label through WORK_GET_CAMERA_VERSION and restarts
        // the traffic and heartbeat loop that onStop removed.
        Logger.i(TAG, "onResume");
        super.onResume();
        workHandler.sendEmptyMessage(StateTag.WORK_GET_CAMERA_VERSION);
        workHandler.sendEmptyMessage(StateTag.WORK_GET_CAMERA_BATTERY);
        // Cleared here so that a later onStop removes the camera network, unless a jump to the
        // album or settings sets it again.
        isNotDiscount = false;
        // After a pause, an already joined camera network is probed through WIFI_CONNETCT_SUCCESS; otherwise a
        // scan-and-connect is started.
        if (isPause) {
            mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
            Log.i("TAG", "------重新连接-------");
            if (isWifiConnect(mContext)) {
                String WifiName = getConnectWifiSsid();
                if (WifiName.contains(StateTag.ore_ssid) || WifiName.contains(StateTag.ore_ssid2) || WifiName.contains(StateTag.ore_ssid3)
                        || WifiName.contains(StateTag.ore_ssid4) || WifiName.contains(StateTag.ore_ssid5) || WifiName.contains(StateTag.ore_ssid6)) {
                    workHandler.sendEmptyMessageDelayed(StateTag.WIFI_CONNETCT_SUCCESS, 1500);
                } else {
                    Log.i("TAG", "------重新连接1---ssid" + ssid);
                    workHandler.sendEmptyMessage(159);
                }
            } else {
                workHandler.sendEmptyMessage(159);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.i(TAG, "onConfigurationChanged");
        // Lays the surface out again with the stored video size for the new window size before the
        // controls for the new orientation are shown.
        setSize(mVideoWidth, mVideoHeight);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.e(TAG, "竖屏ですね");
            controler_layout.setVisibility(View.VISIBLE);
            iv_logo.setVisibility(View.VISIBLE);
            view_border.setVisibility(View.VISIBLE);
            second_class_title.setVisibility(View.VISIBLE);
            video_time.setVisibility(View.VISIBLE);
            layout_video.setVisibility(View.VISIBLE);
            layout_photo.setVisibility(View.VISIBLE);
            layout_setting.setVisibility(View.VISIBLE);

            controler_layout_land.setVisibility(View.INVISIBLE);
            album_preview_layout.setVisibility(View.VISIBLE);
            log_orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.e(TAG, "横屏ですね");
            controler_layout.setVisibility(View.GONE);
            iv_logo.setVisibility(View.GONE);
            view_border.setVisibility(View.GONE);
            second_class_title.setVisibility(View.GONE);
            video_time.setVisibility(View.GONE);
            layout_video.setVisibility(View.GONE);
            layout_photo.setVisibility(View.GONE);
            layout_setting.setVisibility(View.GONE);

            album_preview_layout.setVisibility(View.GONE);
            controler_layout_land.setVisibility(View.VISIBLE);
            // In landscape the control bar shows at once and MAIN_LAND_SHOW_TITLE hides it after 5
            // s.
            mainHandler.sendEmptyMessage(MAIN_LAND_SHOW_TITLE);
            log_orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        Logger.i(TAG, "onStop");
        super.onStop();
        // The traffic and heartbeat loop and the socket watchdog stop while the screen is not
        // visible; the video heartbeat loop keeps running.
        workHandler.removeMessages(StateTag.WORK_GET_CAMERA_BATTERY);
        workHandler.removeMessages(StateTag.WORK_NO_RECEIVE);
        // Leaving for a screen other than this app's own ones marks the activity as paused, so
        // onResume reconnects, and removes the camera network from the phone's saved networks.
        if (!isNotDiscount) {
            isPause = true;

            int networkID = (int) SharedPreferencesUtils.getParam(getApplicationContext(), "networkID", -1);
            wifiManager.removeNetwork(networkID);
            wifiManager.saveConfiguration();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Tears down in this order: receivers, player, worker queue and thread, main queue. Each step
     * is in its own try so a failure does not skip the ones after it.
     */
    @Override
    protected void onDestroy() {
        Logger.i("TAG", "onDestroy");
        super.onDestroy();
        isAppAlive = false;
        initFlag = 0;
        if (workHandler != null) {
            workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
        }

        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }

        try {
            mSurfaceView.releasePlayer();
            mSurfaceHolder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            workHandler.removeCallbacksAndMessages(null);
            // Pending messages are cleared first, so quit does not wait on them; messages sent to
            // workHandler after this are dropped because its looper has stopped.
            wThread.quit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(netReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.runFinalization();
        System.gc();
    }

    //////////////////////////////////////////////////////////////////
    /////////方法函数
    public static void getPriviewFileName(String value) {
        // Asks the camera's Config.cgi for the newest single .mov entry in DCIM, turns its name
        // into a thumbnail URL and hands that URL to GET_SHOW_IMAGE. A null reply, a parse error
        // or a reply without a file element sends nothing.
        Log.i("Bexley", "-------getPriviewFileName-------");
        explorer_define def = new explorer_define();
        try {
            URL url = new URL("http://" + OreCameraCommand.getCameraIp() + "/cgi-bin/Config.cgi");
            // The multi-argument URI constructor percent-encodes the query string before it is
            // turned back into a URL.
            URI uri = new URI(
                    url.getProtocol(),
                    url.getUserInfo(),
                    OreCameraCommand.getCameraIp(), url.getPort(),
                    url.getPath(),
                    "action=dir&property=DCIM&format=mov&count=1&from=0&backward=backward",
                    url.getRef());
            url = uri.toURL();
            Log.e(TAG, url.toString());
            String xmlInfo = def.getInput(url.toString());
            if (xmlInfo == null) {
                return;
            }
            InputStream xmlInfo_InputStream = new ByteArrayInputStream(xmlInfo.getBytes("UTF-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references in the camera's XML stay as reference nodes instead of being
            // replaced by their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            org.w3c.dom.Document document = builder.parse(xmlInfo_InputStream);

            Element root = document.getDocumentElement();
            String rootName = root.getNodeName();
            if (rootName.equalsIgnoreCase("DCIM")) {
                NodeList DCIM_ChildList = root.getChildNodes();
                for (int index = 0; index < DCIM_ChildList.getLength(); index++) {
                    Node child = DCIM_ChildList.item(index);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        if (child.getNodeName().equalsIgnoreCase("file")) {
                            NodeList fileNode = child.getChildNodes();
                            for (int index1 = 0; index1 < fileNode.getLength(); index1++) {
                                Node name = fileNode.item(index1);
                                if (name.getNodeName().equalsIgnoreCase("name")) {
                                    String fileName = name.getTextContent();
                                    // Example: a name "/SD/Normal/F/A.MOV" contains "SD/" and
                                    // becomes a path under "/thumb/Normal/F/"; a name without
                                    // "SD/", such as "/DCIM/A.MOV", gets "/thumb" put after the
                                    // host, giving "/thumb/DCIM/A.MOV". Both calls are replaceAll,
                                    // so their first argument is read as a regular expression,
                                    // where each dot in an IP matches any character.
                                    String path = "http://" + OreCameraCommand.getCameraIp() + fileName;
                                    if (!path.contains("SD/")) {
                                        path = path.replaceAll(OreCameraCommand.getCameraIp(), OreCameraCommand.getCameraIp() + "/thumb");
                                    } else {
                                        path = path.replaceAll("SD/", "thumb/");
                                    }
                                    Message msg = new Message();
                                    msg.what = StateTag.GET_SHOW_IMAGE;
                                    msg.obj = path;
                                    // handleMessage is called directly, so message GET_SHOW_IMAGE runs on
                                    // this caller's thread, not on the worker looper.
                                    workHandler.handleMessage(msg);
                                    Log.i("Bexley", "deviceFileList path:" + path);
                                    // Only the first name element of the first file element is
                                    // used, matching the count=1 request.
                                    return;
                                }
                            }
                        } else {
                            child.getNodeName().equalsIgnoreCase("amount");
                        }
                    }
                }
            }
        } catch (URISyntaxException | SAXException | ParserConfigurationException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * SneakyThrows lets any checked exception from the body, such as one from release, leave the
     * method without a throws clause.
     */
    @SneakyThrows
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Log.i("Bexley", "------getNetVideoBitmap------" + videoUrl);
        Bitmap bitmap = null;
        //MediaMetadataRetriever 主要用于获取视频文件（本地和网络）的元数据信息。
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Log.i("Bexley", "------bitmap------11111111111" + bitmap);
            //获取网络视频的元数据信息
            retriever.setDataSource(videoUrl, new HashMap());

            Log.i("Bexley", "------bitmap------2222222222" + bitmap);
            //获得视频第一帧的Bitmap对象
            bitmap = retriever.getFrameAtTime();
            Log.i("Bexley", "------bitmap------3333333333" + bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("Bexley", "------IllegalArgumentException------" + e.getMessage());
        } finally {
            retriever.release();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to one fixed file name in a fixed folder, so each
     * call overwrites the last image. mkdir creates only the last folder level; if the file cannot
     * be opened, the FileNotFoundException is logged and nothing is written.
     */
    public static void saveImage(Bitmap bitmap) {
        Log.i("Bexley", "------saveImage------");
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        Log.i("Bexley", "------appDir.exists()------" + appDir.exists());
        String fileName = "temp.jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Bexley", "------FileNotFoundException------" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Bexley", "------IOException------" + e.getMessage());
        }
    }

    /**
     * Binds every view, sets the layout for the starting orientation and sends all buttons to one
     * MyClickListener. The view fields used by MainHandler, onConfigurationChanged and setSize are
     * assigned only here.
     */
    private void initViewAndListener() {
        iv_logo = this.findViewById(R.id.tv_logo);
        tv_preview_hint = this.findViewById(R.id.tv_preview_hint);
        tv_preview_hint.setVisibility(View.GONE);
        view_border = this.findViewById(R.id.view_border);
        second_class_title = findViewById(R.id.second_class_title);
        mInfo = findViewById(R.id.player_overlay_info2);
        fake_image = this.findViewById(R.id.fake_image);
        tv_start = this.findViewById(R.id.tv_start);
        tv_picture = this.findViewById(R.id.tv_picture);
        tv_recordding = this.findViewById(R.id.tv_recordding);
        layout_video = this.findViewById(R.id.layout_video);
        layout_photo = this.findViewById(R.id.layout_photo);
        layout_setting = this.findViewById(R.id.layout_setting);
        mSurfaceView = this.findViewById(R.id.main_surface);
        // The VideoViewer reports new video sizes to mainHandler as MSG_VIDEOVIEWER_NEWLAYOUT,
        // which ends in setSize.
        mSurfaceView.setHandler(mainHandler);
        mSurfaceView.setKeepScreenOn(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        //竖屏控制布局
        controler_layout = this.findViewById(R.id.controler_layout);
        //横屏控制布局
        controler_layout_land = this.findViewById(R.id.controler_layout_land);

        album_preview_layout = this.findViewById(R.id.album_preview_layout);
        //摄像头信息
        dpi_info = this.findViewById(R.id.info_text);
        dpi_info_land = this.findViewById(R.id.info_text_land);
        //wifi信号强度
        wifi_info = this.findViewById(R.id.wifi_info);
        wifi_info_land = this.findViewById(R.id.wifi_info_land);
        //电池电量显示
        battery_info = this.findViewById(R.id.battery_info);
        battery_info_land = this.findViewById(R.id.battery_info_land);
        //录像计时
        video_time = this.findViewById(R.id.new_video_time);
        video_time_land = this.findViewById(R.id.video_time_land);

        back_iv = this.findViewById(R.id.back_iv);
        iv_changeView = this.findViewById(R.id.iv_changeView);
        img_video_status = this.findViewById(R.id.record_status);
        // Sets the starting layout for an activity created in landscape; later rotations go
        // through onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.e(TAG, "横屏ですね");
            controler_layout.setVisibility(View.GONE);
            iv_logo.setVisibility(View.GONE);
            view_border.setVisibility(View.GONE);
            second_class_title.setVisibility(View.GONE);
            video_time.setVisibility(View.GONE);

            controler_layout_land.setVisibility(View.VISIBLE);
            // The message is handled only after onCreate returns, on this same thread, so
            // log_orientation is already landscape when MAIN_LAND_SHOW_TITLE checks it.
            mainHandler.sendEmptyMessage(MAIN_LAND_SHOW_TITLE);
            log_orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.e(TAG, "竖屏ですね");
            controler_layout.setVisibility(View.VISIBLE);
            iv_logo.setVisibility(View.VISIBLE);
            view_border.setVisibility(View.VISIBLE);
            second_class_title.setVisibility(View.VISIBLE);
            video_time.setVisibility(View.VISIBLE);

            controler_layout_land.setVisibility(View.INVISIBLE);
            log_orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        //wifi网速
        wifi_speed = this.findViewById(R.id.wifi_speed);
        wifi_speed_land = this.findViewById(R.id.wifi_speed_land);

        setting_button = findViewById(R.id.setting_button);
        bt_start_stop = this.findViewById(R.id.bt_start_stop);
        bt_start_stop_land = this.findViewById(R.id.bt_start_stop_land);
        bt_start_record = this.findViewById(R.id.bt_start_record);

        bt_setting_mode = this.findViewById(R.id.setting_mode);
        bt_setting_mode_land = this.findViewById(R.id.setting_mode_land);
        //模式区域
        bt_video_mode = this.findViewById(R.id.video_mode);
        bt_photo_mode = this.findViewById(R.id.photo_mode);
        bt_video_leap_mode = this.findViewById(R.id.video_leap_mode);
        bt_photo_leap_mode = this.findViewById(R.id.photo_leap_mode);

        bt_video_mode_land = this.findViewById(R.id.video_mode_land);
        bt_photo_mode_land = this.findViewById(R.id.photo_mode_land);
        bt_video_leap_mode_land = this.findViewById(R.id.video_leap_mode_land);
        bt_photo_leap_mode_land = this.findViewById(R.id.photo_leap_mode_land);

        // One listener serves every button and picks its action from the view id.
        myClickListener = new MyClickListener();
        back_button = this.findViewById(R.id.back_button);
        power_button = this.findViewById(R.id.power_button);
        allscreen_bt = findViewById(R.id.allscreen_bt);
        allscreen_bt.setOnClickListener(myClickListener);
        bt_setting_mode.setOnClickListener(myClickListener);
        bt_setting_mode_land.setOnClickListener(myClickListener);
        back_button.setOnClickListener(myClickListener);
        power_button.setOnClickListener(myClickListener);
        bt_start_stop.setOnClickListener(myClickListener);
        bt_start_stop_land.setOnClickListener(myClickListener);
        bt_start_record.setOnClickListener(myClickListener);

        bt_video_mode.setOnClickListener(myClickListener);
        bt_photo_mode.setOnClickListener(myClickListener);
        bt_video_leap_mode.setOnClickListener(myClickListener);
        bt_photo_leap_mode.setOnClickListener(myClickListener);

        bt_video_mode_land.setOnClickListener(myClickListener);
        bt_photo_mode_land.setOnClickListener(myClickListener);
        bt_video_leap_mode_land.setOnClickListener(myClickListener);
        bt_photo_leap_mode_land.setOnClickListener(myClickListener);
        back_iv.setOnClickListener(myClickListener);

        layout_video.setOnClickListener(myClickListener);
        layout_photo.setOnClickListener(myClickListener);

        layout_setting.setOnClickListener(myClickListener);
        setting_button.setOnClickListener(myClickListener);

        iv_changeView.setOnClickListener(myClickListener);

        //调整亮度条
        mBrightnessSeekbar = findViewById(R.id.player_brightness_seekbar);
        // The same listener also gets the change made by setProgress in initSharedPreferences.
        mBrightnessSeekbar.setOnSeekBarChangeListener(new MySeekBarListener());

        video_playback = this.findViewById(R.id.video_play_back_bt);
        video_playback.setOnClickListener(myClickListener);

        image_playback = this.findViewById(R.id.image_play_back_bt);
        image_playback.setOnClickListener(myClickListener);
    }

    ///调整屏幕亮度
    private void doBrightnessTouch(int value) {
        // Maps the bar value from 0 to 100 onto window brightness and shows the result for one
        // second. Examples: 40 gives 0.40 and shows 40; 150 is capped to 1.0; 3 gives 0.03, and 0
        // is raised to 0.01, but both are under 0.05 and become -1, which hands brightness back to
        // the system and shows the system-default text.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Math.min(Math.max(value * 0.01f, 0.01f), 1f);
        if (lp.screenBrightness < 0.05f) {
            lp.screenBrightness = -1f;
        }
        getWindow().setAttributes(lp);
        if (lp.screenBrightness == -1f) {
            showInfo(getString(R.string.system_default), 1000);
        } else {
            // The non-breaking space keeps the label and the number on one line.
            showInfo(getString(R.string.brightness) + '\u00A0' + Math.round(lp.screenBrightness * 100), 1000);
        }
    }

    /**
     * Same mapping as doBrightnessTouch without the info text; used for changes that do not come
     * from the user's finger.
     */
    private void justDoBrightness(int value) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Math.min(Math.max(value * 0.01f, 0.01f), 1f);
        if (lp.screenBrightness < 0.05f) {
            lp.screenBrightness = -1f;
        }
        getWindow().setAttributes(lp);
    }

    /**
     * Each call removes any pending MAIN_FADE_OUT_INFO before scheduling a new one, so repeated
     * calls keep the text up until duration after the last call.
     */
    private void showInfo(String text, int duration) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mainHandler.removeMessages(MAIN_FADE_OUT_INFO);
        mainHandler.sendEmptyMessageDelayed(MAIN_FADE_OUT_INFO, duration);
    }

    /**
     * The fade is started only if the text is showing; the view is set invisible right away in
     * either case.
     */
    private void fadeOutInfo() {
        if (mInfo.getVisibility() == View.VISIBLE) {
            mInfo.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
        mInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Any touch on the activity shows the landscape bar again and restarts its 5 s hide timer;
     * removing first leaves only one timer pending.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mainHandler.removeMessages(MAIN_LAND_SHOW_TITLE);
        mainHandler.sendEmptyMessage(MAIN_LAND_SHOW_TITLE);
        return super.onTouchEvent(event);
    }

    /**
     * Does not build the player directly: it queues WORK_ON_CREATE_CHECK on the worker with the
     * current mode in arg1. If workHandler is not set, sendToTarget throws and the hint8 toast
     * appears.
     */
    private void createPlayer() {
        try {
            Message.obtain(workHandler, StateTag.WORK_ON_CREATE_CHECK, Camera_Mode, -2).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.hint8, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only clears the margins of the portrait control layout; the video player is created
        // elsewhere, through the VideoViewer.
        Logger.i(TAG, "surfaceChanged - LibVLC.attachSurface");
        try {
            if (controler_layout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controler_layout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                controler_layout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceDestroyed");
    }

    private void releasePlayer() {
    }

    /**
     * Sizes the surface to the largest rectangle of the video's shape that fits the window. The
     * size is stored before the early returns so onConfigurationChanged can reuse it later.
     */
    private void setSize(int width, int height) {
        Logger.i(TAG, "setSize");
        mVideoWidth = width;
        mVideoHeight = height;
        // An unknown size such as 0x0 stops here, which also keeps the aspect ratio below from
        // dividing by zero.
        if (mVideoWidth * mVideoHeight <= 1)
            return;
        if (mSurfaceHolder == null || mSurfaceView == null)
            return;
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor size can still show the old orientation during a rotation; swapping width and
        // height makes it match the reported orientation.
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            int i = w;
            w = h;
            h = i;
        }
        // Example: video 1920x1080 in a portrait window of 1080x2200. videoAR is 1.78 and screenAR
        // is 0.49, which is less, so the width stays 1080 and the height becomes 1080 / 1.78 =
        // 607.
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);
        // force surface buffer size
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        // set display size
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
    }

    /**
     * Must run before initViewAndListener and before any send, because both handler fields are
     * null until here.
     */
    private void initHandler() {
        wThread = new HandlerThread("WorkerThread");
        wThread.start();
        workHandler = new WorkerHandler(wThread.getLooper(), this);
        mainHandler = new MainHandler(this);
        Message msg = Message.obtain();
        msg.what = StateTag.WORK_GET_CAMERA_STATE;
        msg.obj = "Camera.Menu.UIMode";
        // This is the first message in the worker queue: it reads "Camera.Menu.UIMode" and leaves
        // playback if the camera is in it.
        workHandler.sendMessage(msg);
    }

    /**
     * Static, with a weak reference to the activity, so a delayed message does not keep a closed
     * activity in memory; messages that arrive after the activity is gone or finishing are
     * dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<OrePreviewActivity2> mOwner;
        private boolean logBo = true;
        public MainHandler(OrePreviewActivity2 activity) {
            mOwner = new WeakReference<OrePreviewActivity2>(activity);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrePreviewActivity2 activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                Log.e(TAG, "handleMessage: 界面销毁");
                return;
            }
            switch (msg.what) {
                // Blinks the recording dot: count switches between 1 (shown) and 0 (hidden) once a
                // second, so one full cycle takes 2 s. When Camera_isRecording is false, the
                // message is not sent again and the blinking stops.
                case VideoStatus:
                    if (Camera_isRecording) {
                        if (activity.count == 0) {
                            activity.count = 1;
                            activity.img_video_status.setVisibility(View.VISIBLE);
                        } else {
                            activity.count = 0;
                            activity.img_video_status.setVisibility(View.GONE);
                        }
                        activity.mainHandler.removeMessages(VideoStatus);
                        activity.mainHandler.sendEmptyMessageDelayed(VideoStatus, 1000);
                    }
                    break;

                case VideoSizeChanged:
                    activity.setSize(msg.arg1, msg.arg2);
                    break;
                // The VideoViewer passes the new size in its Bundle under "w" and "h".
                case VideoViewer.MSG_VIDEOVIEWER_NEWLAYOUT:
                    int h = msg.getData().getInt("h");
                    int w = msg.getData().getInt("w");
                    Log.e(TAG, "handleMessage: 预览成功");
                    activity.setSize(w, h);

                    break;
                case MAIN_SHOW_WAITING:
                    if (activity.myLoadingDialog == null) {
                        activity.myLoadingDialog = MyLoadingDialog.createDialog(activity);
                    }
                    activity.myLoadingDialog.show();
                    break;
                case MAIN_DISMISS_WAITING:
                    if (activity.myLoadingDialog != null) {
                        activity.myLoadingDialog.dismiss();
                    }
                    break;
                case MAIN_SHOW_FAKE_IMAGE:
                    activity.mSurfaceView.setVisibility(View.INVISIBLE);
                    activity.fake_image.setVisibility(View.VISIBLE);
                    break;
                case MAIN_DISMISS_FAKE_IMAGE:
                    activity.mSurfaceView.setVisibility(View.VISIBLE);
                    activity.fake_image.setVisibility(View.INVISIBLE);
                    break;
                case MAIN_FADE_OUT_INFO:
                    activity.fadeOutInfo();
                    break;
                case MAIN_SHOW_CAMERA_DPI_INFO:
                    activity.dpi_info.setText((String) msg.obj);
                    activity.dpi_info_land.setText((String) msg.obj);
                    break;
                // Takes the status map from WORK_SOCKET_BACK_INFO; it has to contain "2020" and
                // "1013", or unboxing the value throws. For "2020", the value minus one is shown
                // as minutes and seconds, with no hour part: 126 shows 02:05, and 3700 shows
                // 61:39. -1 clears the time.
                case MAIN_SHOW_CAMERA_INFO:
                    HashMap<String, Integer> hash_map = (HashMap<String, Integer>) msg.obj;
                    Log.i("TAG", "----MAIN_SHOW_CAMERA_INFO---" + hash_map.get("2020"));
                    if (hash_map.get("2020") != -1) {
                        int time = hash_map.get("2020") - 1;
                        logBo = !logBo;
                        int miniter, second;
                        String time_text;
                        miniter = time / 60;
                        if (miniter < 10) {
                            time_text = "0" + miniter + ":";
                        } else {
                            time_text = miniter + ":";
                        }
                        second = time % 60;
                        if (second < 10) {
                            time_text += "0" + second;
                        } else {
                            time_text += second;
                        }
                        activity.video_time.setTextColor(Color.RED);
                        activity.video_time_land.setTextColor(Color.RED);
                        activity.video_time.setText(time_text);
                        activity.video_time_land.setText(time_text);
                        activity.tv_start.setVisibility(View.GONE);
                    } else {
                        activity.video_time.setText("");
                        activity.video_time_land.setText("");
                        if (Camera_Mode == StateTag.MODE_VIDEO || Camera_Mode == StateTag.MODE_VIDEO_DELAY)
                            activity.tv_start.setVisibility(View.VISIBLE);
                    }
                    // When "1013" is not -1, its raw value replaces the time text in white.
                    if (hash_map.get("1013") != -1) {
                        activity.video_time.setTextColor(Color.WHITE);
                        activity.video_time_land.setTextColor(Color.WHITE);
                        activity.video_time.setText("" + hash_map.get("1013"));
                        activity.video_time_land.setText("" + hash_map.get("1013"));
                    }
                    break;
                case MAIN_SHOW_WIFI_SPEED:
                    activity.wifi_speed.setText((String) msg.obj);
                    activity.wifi_speed_land.setText((String) msg.obj);
                    break;
                // arg1 values 0 to 4 pick battery_4 down to battery_0, and 5 picks charge_on; any
                // other value keeps the current icon.
                case MAIN_SHOW_BATTERY_INFO:
                    int battery_num = msg.arg1;
                    if (battery_num == 0) {
                        activity.battery_info.setImageResource(R.drawable.battery_4);
                        activity.battery_info_land.setImageResource(R.drawable.battery_4);
                    } else if (battery_num == 1) {
                        activity.battery_info.setImageResource(R.drawable.battery_3);
                        activity.battery_info_land.setImageResource(R.drawable.battery_3);
                    } else if (battery_num == 2) {
                        activity.battery_info.setImageResource(R.drawable.battery_2);
                        activity.battery_info_land.setImageResource(R.drawable.battery_2);
                    } else if (battery_num == 3) {
                        activity.battery_info.setImageResource(R.drawable.battery_1);
                        activity.battery_info_land.setImageResource(R.drawable.battery_1);
                    } else if (battery_num == 4) {
                        activity.battery_info.setImageResource(R.drawable.battery_0);
                        activity.battery_info_land.setImageResource(R.drawable.battery_0);
                    } else if (battery_num == 5) {
                        activity.battery_info.setImageResource(R.drawable.charge_on);
                        activity.battery_info_land.setImageResource(R.drawable.charge_on);
                    }
                    break;
                // Only in landscape; each show replaces the pending hide, so the bar stays until 5
                // s after the last request.
                case MAIN_LAND_SHOW_TITLE:
                    if (log_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.controler_layout_land.setVisibility(View.VISIBLE);
                        removeMessages(MAIN_LAND_HIDE_TITLE);
                        sendEmptyMessageDelayed(MAIN_LAND_HIDE_TITLE, 5000);
                    }
                    break;
                case MAIN_LAND_HIDE_TITLE:
                    activity.controler_layout_land.setVisibility(View.INVISIBLE);
                    break;
                // First resets every mode icon to its unselected image, then marks the one for
                // Camera_Mode, so only one mode looks selected.
                case MAIN_VIEW_MODE_CHANGE:
                    Logger.i(TAG, "change mode view : " + Camera_Mode);
                    activity.bt_video_mode.setImageResource(R.drawable.icon_video);
                    activity.bt_video_mode_land.setImageResource(R.drawable.icon_video);
                    activity.bt_photo_mode.setImageResource(R.drawable.icon_camera);
                    activity.bt_photo_mode_land.setImageResource(R.drawable.icon_camera);
                    activity.bt_video_leap_mode.setImageResource(R.drawable.hi_time_video_mode);
                    activity.bt_video_leap_mode_land.setImageResource(R.drawable.hi_time_video_mode);
                    activity.bt_photo_leap_mode.setImageResource(R.drawable.hi_time_pic_mode);
                    activity.bt_photo_leap_mode_land.setImageResource(R.drawable.hi_time_pic_mode);
                    //清空时间
                    activity.video_time.setText("");
                    activity.video_time_land.setText("");
                    switch (Camera_Mode) {
                        case StateTag.MODE_VIDEO:
                            activity.bt_start_record.setVisibility(View.VISIBLE);
                            activity.bt_start_stop.setVisibility(View.GONE);
                            activity.bt_video_mode.setImageResource(R.drawable.icon_video_seleted);
                            activity.bt_photo_mode.setImageResource(R.drawable.icon_camera);
                            activity.bt_video_mode_land.setBackgroundResource(R.drawable.icon_video_seleted);
                            activity.tv_start.setVisibility(View.VISIBLE);
                            activity.layout_photo.setBackgroundColor(Color.WHITE);
                            activity.layout_video.setBackgroundResource(R.drawable.bg_button_blue);
                            activity.tv_picture.setTextColor(Color.BLACK);
                            activity.tv_recordding.setTextColor(Color.WHITE);
                            break;
                        case StateTag.MODE_PHOTO:
                            activity.bt_start_record.setVisibility(View.GONE);
                            activity.bt_video_mode.setImageResource(R.drawable.icon_video);
                            //底部控制栏
                            activity.bt_start_stop.setVisibility(View.VISIBLE);
                            // Networks matching ore_ssid4 never show the shutter button in photo
                            // mode; the click handlers also refuse photo mode for them.
                            if (StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                                activity.bt_start_stop.setVisibility(View.GONE);
                            }else {
                                activity.bt_start_stop.setVisibility(View.VISIBLE);

                            }
                            activity.bt_photo_mode.setImageResource(R.drawable.icon_camera_seleted);
                            activity.bt_photo_mode_land.setBackgroundResource(R.drawable.icon_camera_seleted);
                            activity.bt_start_stop.setBackgroundResource(R.drawable.icon_start_record);
                            activity.tv_start.setVisibility(View.GONE);
                            activity.layout_photo.setBackgroundResource(R.drawable.bg_button_blue);
                            activity.layout_video.setBackgroundColor(Color.WHITE);
                            activity.tv_recordding.setTextColor(Color.BLACK);
                            activity.tv_picture.setTextColor(Color.WHITE);
                            activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                            break;
                        case StateTag.MODE_VIDEO_DELAY:
                            activity.bt_video_leap_mode.setBackgroundResource(R.drawable.hi_time_video_mode_on);
                            activity.bt_video_leap_mode_land.setBackgroundResource(R.drawable.hi_time_video_mode_on);
                            activity.tv_start.setVisibility(View.VISIBLE);
                            break;
                        case StateTag.MODE_PHOTO_DELAY:
                            activity.bt_photo_leap_mode.setBackgroundResource(R.drawable.hi_time_pic_mode_on);
                            activity.bt_photo_leap_mode_land.setBackgroundResource(R.drawable.hi_time_pic_mode_on);
                            activity.bt_start_stop.setBackgroundResource(R.drawable.icon_start_record);
                            activity.tv_start.setVisibility(View.GONE);
                            activity.bt_start_stop_land.setBackgroundResource(R.drawable.photo_start_h);
                            break;
                        case StateTag.MAIN_KEEP_SCREEN_ON:
                            activity.mSurfaceView.setKeepScreenOn(true);
                            sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);
                            break;
                        case StateTag.MAIN_KEEP_SCREEN_OFF:
                            activity.mSurfaceView.setKeepScreenOn(false);
                            sendEmptyMessage(MAIN_SHOW_FAKE_IMAGE);
                            break;
                        default:
                            break;
                    }
                    // Every mode change refreshes the resolution label through WORK_GET_DPI_INFO_AND_SHOW.
                    workHandler.sendEmptyMessage(StateTag.WORK_GET_DPI_INFO_AND_SHOW);
                    break;
                case MAIN_REFLASH_ALBUM_PREVIEW:
                    try {
                        int phoneListSize = activity.phoneAlbumList.size();
                        if (phoneListSize > 0) {
                            if (phoneListSize >= 4) {
                                for (int i = 1; i <= 4; i++) {
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the "WorkerThread" looper, so it may block on camera requests and Thread.sleep
     * without freezing the UI. Every view change is sent to MainHandler or posted to it. Its own
     * OreCameraRequest is separate from the activity's field.
     */
    @SuppressLint("LongLogTag")
    private class WorkerHandler extends Handler {
        private WeakReference<OrePreviewActivity2> mOwner;
        private int mBeatLog = 0;
        private OreCameraRequest cameraRequest;

        public WorkerHandler(Looper looper, OrePreviewActivity2 activity) {
            super(looper);
            cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
            mOwner = new WeakReference<OrePreviewActivity2>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OrePreviewActivity2 activity = mOwner.get();
            // After finish, each message is dropped here without being sent again, which also ends
            // the self-rescheduling loops.
            if (activity == null || activity.isFinishing()) {
                Log.e(TAG, "handleMessage: 界面销毁");
                return;
            }
            switch (msg.what) {
                case StateTag.WORK_CHANGE_LIB_PLAY_MRL:
                    // WORK_CHANGE_LIB_PLAY_MRL can be scheduled by getRtspUrl, NetworkReceiver and
                    // WORK_START_RECORD. The copy that runs first removes any still pending, so
                    // the player is usually built once per burst.
                    workHandler.removeMessages(StateTag.WORK_CHANGE_LIB_PLAY_MRL);
                    workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                    Log.e(TAG, "handleMessage: 播放地址 " + StateTag.ORE_RTSP_PATH);
                    // Only this path, WORK_CHANGE_PLAY_RTSP_MRL and WORK_REFRESH_PLAY_RTSP_MRL create the stream player.
                    activity.mSurfaceView.createPlayer(StateTag.ORE_RTSP_PATH, true, 200);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);
                    // Every player rebuild returns the app to video mode, so photo mode does not
                    // survive a reconnect.
                    Camera_Mode = StateTag.MODE_VIDEO;
                    activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    break;
                // Named for the battery, but it does two jobs every 3 s: measuring download speed
                // and counting missed heartbeats.
                case StateTag.WORK_GET_CAMERA_BATTERY:
                    if (activity.mainHandler == null)
                        return;
                    try {
                        int newDataSize = (int) (TrafficStats.getTotalRxBytes() / 1024);
                        // Example: a stored total of 10 000 KB and a new one of 10 600 KB give
                        // (600) / 3 = 200, shown as "200Kb/s". A negative result or one above 2500
                        // is shown as 200 instead.
                        lastDataSizeLog = (newDataSize - lastDataSizeLog) / 3;
                        if (lastDataSizeLog < 0 || lastDataSizeLog > 2500) {
                            lastDataSizeLog = 200;
                        }
                        // Three passes in a row at 1 KB/s or less (about 9 s with no traffic) show
                        // the waiting dialog. Message WORK_REFRESH_PLAY_RTSP_MRL then rebuilds the player half a second
                        // later.
                        if (lastDataSizeLog <= 1) {
                            speedTime++;
                            if (speedTime == 3) {
                                activity.mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                workHandler.sendEmptyMessageDelayed(StateTag.WORK_REFRESH_PLAY_RTSP_MRL, 500);
                                speedTime = 0;
                            }
                        } else {
                            speedTime = 0;
                        }
                        Message speedMsg = Message.obtain();
                        speedMsg.what = MAIN_SHOW_WIFI_SPEED;
                        speedMsg.obj = lastDataSizeLog + "Kb/s";
                        activity.mainHandler.sendMessage(speedMsg);
                        // The stored value goes back to being a total so that the next pass
                        // measures the next 3 s.
                        lastDataSizeLog = newDataSize;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "case StateTag.WORK_GET_CAMERA_BATTERY -- wifi speed --  Error");
                    }
                    try {
                        // mBeatLog counts passes in a row without a heartbeat. From the third on,
                        // every failed pass sends WORK_SOCKET_DISCONNECT, until a heartbeat resets the count.
                        if (!cameraRequest.isHeartBeating()) {
                            mBeatLog++;
                        } else {
                            mBeatLog = 0;
                        }
                        if (mBeatLog >= 3) {
                            sendEmptyMessage(StateTag.WORK_SOCKET_DISCONNECT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Message WORK_GET_CAMERA_BATTERY reschedules itself every 3 s. onStop removes it and onResume or
                    // WIFI_CONNETCT_SUCCESS starts it again.
                    removeMessages(StateTag.WORK_GET_CAMERA_BATTERY);
                    sendEmptyMessageDelayed(StateTag.WORK_GET_CAMERA_BATTERY, 3000);
                    break;
                case StateTag.WORK_GET_DPI_INFO_AND_SHOW:
                    try {
                        // Resolutions are read from the camera only once; after that a mode change
                        // only picks one of the cached strings.
                        if (activity.video_dpi == null || activity.pic_dpi == null) {
                            activity.video_dpi = cameraRequest
                                    .getTargetSettingValue("Camera.Menu.VideoRes");
                            activity.pic_dpi = cameraRequest
                                    .getTargetSettingValue("Camera.Menu.ImageRes");
                        }
                        // Modes other than video and photo show an empty label.
                        String camera_size = "";
                        if (Camera_Mode == StateTag.MODE_VIDEO) {
                            camera_size = activity.video_dpi;
                        } else if (Camera_Mode == StateTag.MODE_PHOTO) {
                            camera_size = activity.pic_dpi;
                        }
                        Message dpiMsg = Message.obtain();
                        dpiMsg.what = MAIN_SHOW_CAMERA_DPI_INFO;
                        dpiMsg.obj = camera_size;
                        activity.mainHandler.sendMessage(dpiMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case StateTag.WORK_ON_CREATE_CHECK:
                    Message playMsg = Message.obtain();
                    playMsg.what = StateTag.WORK_CHANGE_LIB_PLAY_MRL;
                    playMsg.arg1 = Camera_Mode;
                    // arg1 carries the mode, but WORK_CHANGE_LIB_PLAY_MRL always plays the same path and sets mode 1.
                    sendMessage(playMsg);
                    break;
                // 0 means success; the no-card and storage-full codes show a toast, and any other
                // code is dropped without a message.
                case StateTag.WORK_TAKE_PICTURE:
                    int state = cameraRequest.takePicture();
                    if (state == 0) {
                        Log.e(TAG, "handleMessage: sd卡存在,拍照成功");
                    } else if (state == StateTag.WIFIAPP_RET_NO_CARD) {
                        Toast.makeText(activity, activity.getString(R.string.nosd), Toast.LENGTH_SHORT).show();
                    } else if (state == StateTag.WIFIAPP_RET_STORAGE_FULL) {
                        Toast.makeText(activity, activity.getString(R.string.SDfull), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // If the camera already records, only the waiting dialog closes. Otherwise
                // recording is started with 1; a no-card or storage-full answer shows a toast and
                // returns before the dialog is dismissed.
                case StateTag.WORK_START_RECORD:
                    if (cameraRequest.isRecording()) {
                        activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                        Log.i("-TAG-", "--------------WORK_START_RECORD-------true");
                    } else {
                        Log.i("-TAG-", "--------------WORK_START_RECORD-------false");
                        int ret = cameraRequest.setCameraRecordOrNot(1);

                        if (ret == StateTag.WIFIAPP_RET_NO_CARD) {
                            Toast.makeText(activity, activity.getString(R.string.nosd), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (ret == StateTag.WIFIAPP_RET_STORAGE_FULL) {
                            Toast.makeText(activity, activity.getString(R.string.SDfull), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // On success the stream is rebuilt one second later through
                        // WORK_CHANGE_LIB_PLAY_MRL, replacing any rebuild still pending.
                        Camera_isRecording = true;
                        Message msgRecord = Message.obtain();
                        msgRecord.what = StateTag.WORK_CHANGE_LIB_PLAY_MRL;
                        msgRecord.arg1 = 1;
                        removeMessages(StateTag.WORK_CHANGE_LIB_PLAY_MRL);
                        Log.i("-TAG-", "------WORK_SOCKET_BACK_INFO-------WORK_CHANGE_LIB_PLAY_MRL");
                        sendMessageDelayed(msgRecord, 1000);
                        activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    }
                    break;
                case StateTag.WORK_STOP_RECORD:
                    int stopState = cameraRequest.setCameraRecordOrNot(0);
                    Log.i("-TAG-", "-----State-----" + stopState);
                    // Both 0 and 2 count as stopped. Other codes keep the flag and show hint19;
                    // only that failure path closes the waiting dialog.
                    if (stopState == 0 || stopState == 2) {
                        Logger.i("Tavi", "\u24623");
                        Camera_isRecording = false;
                    } else {
                        activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                        Toast.makeText(mContext, activity.getString(R.string.hint19), Toast.LENGTH_SHORT).show();

                    }
                    break;
                // The watchdog's second step: in photo mode the loop ends here, and in other modes
                // it goes back to WORK_SOCKET_CONNET_CAM.
                case StateTag.WORK_NO_RECEIVE:
                    if (Camera_Mode == StateTag.MODE_PHOTO) {
                        break;
                    }
                    workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                    break;
                case StateTag.WORK_SOCKET_BACK_INFO:
                    Log.i("TAG", "receivesToTarget");

                    // Every status report pushes the WORK_NO_RECEIVE watchdog back by 5 s.
                    workHandler.removeMessages(StateTag.WORK_NO_RECEIVE);
                    workHandler.sendEmptyMessageDelayed(StateTag.WORK_NO_RECEIVE, 5000);
                    // The map has to contain "3020"; the comparison below unboxes it, so a missing
                    // key throws.
                    HashMap<String, Integer> hashMap = (HashMap<String, Integer>) msg.obj;
                    Integer status = hashMap.get("3020");
                    Log.i("-TAG-", "----------status----------" + status);
                    // A report of RECORD_STOPPED clears the recording flag and rebuilds the stream
                    // 300 ms later. Any report is then passed on unchanged to
                    // MAIN_SHOW_CAMERA_INFO.
                    if (status == StateTag.WIFIAPP_RET_RECORD_STOPPED) {
                        Message msgRecord = Message.obtain();
                        msgRecord.what = StateTag.WORK_CHANGE_LIB_PLAY_MRL;
                        msgRecord.arg1 = 1;
                        removeMessages(StateTag.WORK_CHANGE_LIB_PLAY_MRL);
                        Log.i("-TAG-", "------WORK_SOCKET_BACK_INFO-------WORK_CHANGE_LIB_PLAY_MRL");
                        sendMessageDelayed(msgRecord, 300);
                        switch (status) {
                            //开始录像
                            case StateTag.WIFIAPP_RET_RECORD_STARTED:
                                Camera_isRecording = true;
                                break;
                            //就绪
                            case StateTag.WIFIAPP_RET_RECORD_STOPPED:
                                Logger.i("Tavi", "\u24601");
                                Camera_isRecording = false;
                                break;
                        }
                    }
                    Log.i("TAG", "---有没有来更新---");
                    Message msgInfo = Message.obtain(activity.mainHandler, MAIN_SHOW_CAMERA_INFO, -1, -1, msg.obj);
                    msgInfo.sendToTarget();
                    break;
                case StateTag.CLOSE_ACTIVITY:
                    activity.finish();
                    break;
                // Lists the phone album on the worker thread because it reads storage; the preview
                // refresh is sent only when files were found.
                case StateTag.WORK_CHECK_PHONE_ALBUM:
                    try {
                        activity.phoneAlbumList = activity.ListPhoneFileToArray();
                        if (activity.phoneAlbumList.size() > 0) {
                            activity.mainHandler.sendEmptyMessage(MAIN_REFLASH_ALBUM_PREVIEW);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case StateTag.WORK_STOP_RECORD_SETTING:
                    // Before leaving for settings, recording is stopped through ENTER_SET and this
                    // message retries every 2 s. The click handlers set Camera_isRecording to
                    // true, so the first pass always goes through ENTER_SET, which reads the real
                    // status.
                    if (Camera_isRecording) {
                        workHandler.sendEmptyMessage(StateTag.ENTER_SET);
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_STOP_RECORD_SETTING, 2000);
                        return;
                    }
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    // The last time is kept app-wide, so a second request within 3 s of the last
                    // one, for example at uptime 12 000 after 10 000, does nothing more than close
                    // the dialog.
                    if (SystemClock.uptimeMillis() - MyApplication.getGo_setting_time() < 3000) {
                        return;
                    }

                    MyApplication.setGo_setting_time(SystemClock.uptimeMillis());
                    Intent intent = new Intent(activity, OreSetting.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camera", OrePreviewActivity2.cameraVersion);
                    intent.putExtras(bundle);
                    // Set before the activity finishes so that the onStop caused by finishing
                    // keeps the camera network for the settings screen.
                    isNotDiscount = true;
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case StateTag.WORK_STOP_RECORD_IMAGE:
                    // Same stop-then-retry pattern as WORK_STOP_RECORD_SETTING, but the camera is put into playback
                    // (ENTER_PLAYBACK) before the album opens.
                    if (Camera_isRecording) {
                        workHandler.sendEmptyMessage(StateTag.ENTER_PLAYBACK);
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_STOP_RECORD_IMAGE, 2000);
                        return;
                    }
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    // The album opens with LogMode 2 here and LogMode 1 from
                    // WORK_STOP_RECORD_VEDIO; mContext is used because the activity is about to
                    // finish.
                    Intent photoAlbumIntent = new Intent(mContext, OreFragmentAlbum.class);
                    photoAlbumIntent.putExtra("LogMode", 2);
                    mContext.startActivity(photoAlbumIntent);
                    activity.finish();
                    break;
                // Same pattern as WORK_STOP_RECORD_IMAGE, opening the album with LogMode 1.
                case StateTag.WORK_STOP_RECORD_VEDIO:
                    if (Camera_isRecording) {
                        workHandler.sendEmptyMessage(StateTag.ENTER_PLAYBACK);
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_STOP_RECORD_VEDIO, 2000);
                        return;
                    }
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    Intent videoAlbumIntent = new Intent(mContext, OreFragmentAlbum.class);
                    videoAlbumIntent.putExtra("LogMode", 1);
                    mContext.startActivity(videoAlbumIntent);
                    activity.finish();
                    break;
                case StateTag.WORK_CLOSE_ACTIVITY:
                    isExit = false;
                    break;
                // Changes only the app's mode and its buttons; no camera command is sent. An arg1
                // other than video or photo is ignored.
                case StateTag.WORK_CHANGE_CAMERA_MODE:
                    Log.e(TAG, "handleMessage: ===============" + msg.arg1);
                    if (msg.arg1 == StateTag.MODE_VIDEO) {
                        workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                        Camera_Mode = StateTag.MODE_VIDEO;
                        activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);

                    } else if (msg.arg1 == StateTag.MODE_PHOTO) {
                        // Photo mode falls back to video after 60 s of no interaction through WORK_AUTO_CHANGE.
                        // Touches and taking a photo restart this timer.
                        Camera_Mode = StateTag.MODE_PHOTO;
                        activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);
                        if (workHandler != null) {
                            workHandler.sendEmptyMessageDelayed(StateTag.WORK_AUTO_CHANGE, 60 * 1000);
                        }
                    }
                    break;
                // Fires 60 s after photo mode starts or after the last shutter press or touch, and
                // switches back to video mode.
                case StateTag.WORK_AUTO_CHANGE:
                    Log.i("TAG-", "-------WORK_AUTO_CHANGE------");
                    Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_VIDEO, -2).sendToTarget();
                    break;
                case StateTag.WORK_WEAK_SOCKET_CONNET:
                    removeMessages(StateTag.WORK_WEAK_SOCKET_CONNET);
                    // Retries every 3 s until wifi_level reaches 3, the strongest of the four
                    // levels. Example: at level 2 it checks again in 3 s; at level 3 it rebuilds
                    // the player and restarts the watchdog 500 ms later.
                    if (wifi_level <= 2) {
                        sendEmptyMessageDelayed(StateTag.WORK_WEAK_SOCKET_CONNET, 3000);
                    } else {
                        Message.obtain(workHandler, StateTag.WORK_ON_CREATE_CHECK, Camera_Mode, -2).sendToTarget();
                        removeMessages(StateTag.WORK_NO_RECEIVE);
                        sendEmptyMessageDelayed(StateTag.WORK_SOCKET_CONNET_CAM, 500);
                    }
                    break;
                // Without a heartbeat, it shows the placeholder image and checks again every
                // second while isAppAlive is true. Once a heartbeat is seen, it shows waiting,
                // rebuilds the player and restarts the watchdog, which ends the loop.
                case StateTag.WORK_CHECK_HEART_BEAT:
                    if (!cameraRequest.isHeartBeating()) {
                        if (isAppAlive) {
                            removeMessages(StateTag.WORK_CHECK_HEART_BEAT);
                            sendEmptyMessageDelayed(StateTag.WORK_CHECK_HEART_BEAT, 1000);
                        }
                        setCameraConnet(false);
                        activity.mainHandler.sendEmptyMessage(MAIN_SHOW_FAKE_IMAGE);
                    } else {
                        activity.mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                        activity.createPlayer();
                        sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                        setCameraConnet(true);
                    }
                    break;
                // Messages WORK_SOCKET_CONNET_CAM and WORK_NO_RECEIVE form a 5 s repeating loop outside photo mode. WORK_NO_RECEIVE sends
                // WORK_SOCKET_CONNET_CAM, and WORK_SOCKET_CONNET_CAM schedules WORK_NO_RECEIVE again.
                case StateTag.WORK_SOCKET_CONNET_CAM:
                    removeMessages(StateTag.WORK_NO_RECEIVE);
                    sendEmptyMessageDelayed(StateTag.WORK_NO_RECEIVE, 5000);
                    break;
                // Same steps as WORK_CHANGE_LIB_PLAY_MRL, except that other pending copies are not
                // removed first.
                case StateTag.WORK_CHANGE_PLAY_RTSP_MRL:
                    workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                    activity.mSurfaceView.createPlayer(StateTag.ORE_RTSP_PATH, true, 200);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);
                    Camera_Mode = StateTag.MODE_VIDEO;
                    activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    break;
                // Checks every second until Wi-Fi is the active network. Then the joined SSID is
                // compared with the saved one: a match probes the camera 1.5 s later, and anything
                // else shows hint21 and drops that network.
                case StateTag.IS_WIFI_CONNECT:
                    boolean isConnect = isWifiConnect(mContext);
                    Log.i("TAG", "--IS_WIFI_CONNECT--" + isConnect);
                    if (isConnect) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo.getSSID().contains(ssid)) {
                            workHandler.sendEmptyMessageDelayed(StateTag.WIFI_CONNETCT_SUCCESS, 1500);
                        } else {
                            Toast.makeText(mContext, R.string.hint21,
                                    Toast.LENGTH_SHORT).show();
                            int networkId = wifiInfo.getNetworkId();
                            wifiManager.disableNetwork(networkId);
                            wifiManager.disconnect();
                        }
                        workHandler.removeMessages(StateTag.IS_WIFI_CONNECT);
                    } else {
                        workHandler.sendEmptyMessageDelayed(StateTag.IS_WIFI_CONNECT, 1000);
                    }
                    break;
                case StateTag.START_MAIN_ACTIVITY:
                    activity.finish();
                    break;
                // Finishes the activity 2 s later through START_MAIN_ACTIVITY.
                case StateTag.PAUSE_TIME:
                    workHandler.sendEmptyMessageDelayed(StateTag.START_MAIN_ACTIVITY, 2000);
                    break;
                case StateTag.WIFI_CONNETCT_SUCCESS:
                    if (cameraRequest.isConnectCamera()) {
                        workHandler.removeMessages(StateTag.WIFI_CONNETCT_SUCCESS);
                        unconnecttime = 0;
                        // On connection, message WORK_CHANGE_CAMERA_MODE switches back to video mode, the
                        // speed/heartbeat loop and album scan restart, and the stream is rebuilt
                        // after 500 ms through WORK_CHANGE_PLAY_RTSP_MRL.
                        Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_VIDEO, -2).sendToTarget();
                        workHandler.sendEmptyMessage(StateTag.WORK_GET_CAMERA_BATTERY);
                        isAppAlive = true;
                        workHandler.sendEmptyMessage(StateTag.WORK_CHECK_PHONE_ALBUM);
                        // isPause set here makes every later onResume do the reconnect check, even
                        // without an onStop in between.
                        isPause = true;
                        initFlag = 0;
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_CHANGE_PLAY_RTSP_MRL, 500);
                        break;
                    }
                    // Probes run 1.5 s apart. If the probes at 0, 1.5, 3, 4.5 and 6 s all fail,
                    // the counter reaches 5, a toast appears, and the whole worker queue is
                    // dropped, including the running loops.
                    unconnecttime++;
                    if (unconnecttime == 5) {
                        unconnecttime = 0;
                        Toast.makeText(mContext, R.string.hint21, Toast.LENGTH_SHORT).show();
                        workHandler.removeMessages(StateTag.WIFI_CONNETCT_SUCCESS);
                        workHandler.removeCallbacksAndMessages(null);
                        break;
                    }
                    Log.i("TAG", "--再次访问记录仪--");
                    workHandler.sendEmptyMessageDelayed(StateTag.WIFI_CONNETCT_SUCCESS, 1500);
                    break;
                // Fetches the newest video's thumbnail; getPriviewFileName then runs
                // GET_SHOW_IMAGE on this worker thread.
                case StateTag.DISCONNECT_CAMERA:
                    Log.i("Bexley", "----------------StateTag.DISCONNECT_CAMERA-------------");
                    getPriviewFileName("MOVIE");
                    break;
                case StateTag.WORK_SOCKET_DISCONNECT:
                    // DISCONNECT_COUNT is shared through StateTag. On the fourth disconnect the
                    // whole worker queue is dropped, including the WORK_GET_CAMERA_BATTERY and VIDEO_HEARTBEAT loops, and the
                    // activity closes 3 s later through START_MAIN_ACTIVITY.
                    StateTag.DISCONNECT_COUNT++;
                    if (StateTag.DISCONNECT_COUNT > 3) {
                        StateTag.DISCONNECT_COUNT = 0;
                        Toast.makeText(mContext, R.string.disconnect, Toast.LENGTH_SHORT)
                                .show();
                        workHandler.removeCallbacksAndMessages(null);
                        workHandler.sendEmptyMessageDelayed(StateTag.START_MAIN_ACTIVITY, 3000);
                    } else if (Camera_Mode != StateTag.MODE_PHOTO) {
                        Log.i("TAG", "-----Camera_Mode != StateTag.MODE_PHOTO重连socket-----");
                        workHandler.sendEmptyMessage(StateTag.WORK_WEAK_SOCKET_CONNET);
                    }
                    break;
                // Reads the real recording state and waits 200 ms. If recording, it stops it,
                // waits 500 ms and enters playback, then clears the flag; otherwise it enters
                // playback at once. The sleeps hold up the whole worker queue, and the
                // WORK_STOP_RECORD_IMAGE or WORK_STOP_RECORD_VEDIO retry 2 s later sees the new
                // flag and opens the album.
                case StateTag.ENTER_PLAYBACK:
                    //将录像状态置为false
                    Camera_isRecording = cameraRequest.getVideoStatus();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "handleMessage: StateTag.ENTER_PLAYBACK  是否录像" + Camera_isRecording);
                    if (Camera_isRecording) {
                        cameraRequest.closeVideoRec();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cameraRequest.enterPlayback();
                        Camera_isRecording = false;
                    } else {
                        cameraRequest.enterPlayback();
                    }
                    break;
                // Same sequence as ENTER_PLAYBACK, but it ends in enterSet, which
                // WORK_STOP_RECORD_SETTING waits for.
                case StateTag.ENTER_SET:
                    // 将录像状态置为false
                    Camera_isRecording = cameraRequest.getVideoStatus();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "handleMessage: StateTag.ENTER_SET 是否录像 " + Camera_isRecording);
                    if (Camera_isRecording) {
                        cameraRequest.closeVideoRec();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cameraRequest.enterSet();
                        Camera_isRecording = false;
                    } else {
                        cameraRequest.enterSet();
                    }
                    break;
                // Only starts a resolution refresh.
                case StateTag.WORK_GET_CAMERA_VERSION:
                    try {
                        sendEmptyMessage(StateTag.WORK_GET_DPI_INFO_AND_SHOW);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "case StateTag.WORK_GET_CAMERA_VERSION  --  Error");
                    }
                    break;
                // msg.obj names the setting to read. If the answer is "PLAYBACK", the camera is
                // asked to leave playback; the result is only logged.
                case StateTag.WORK_GET_CAMERA_STATE:
                    String settingValue = cameraRequest.getTargetSettingValue("" + msg.obj);
                    Logger.e(TAG, "value == " + settingValue);

                    if ("PLAYBACK".equals(settingValue) && cameraRequest.exitPlayback()) {
                        Logger.e("Orin", "exitPlayback");
                    }
                    break;
                case StateTag.WORK_FINISH_ACTIVITY:
                    activity.finish();
                    break;
                // Sends a video heartbeat every 3 s and shows no_conn_error while the joined SSID
                // matches neither StateTag.ssid nor StateTag.ssid2.
                case StateTag.VIDEO_HEARTBEAT:
                    int takeVideoHeartbeat = cameraRequest.takeVideoHeartbeat();
                    Log.e(TAG, "handleMessage: 心跳" + takeVideoHeartbeat);
                    workHandler.removeMessages(StateTag.VIDEO_HEARTBEAT);
                    workHandler.sendEmptyMessageDelayed(StateTag.VIDEO_HEARTBEAT, 3000);
                    if (!(Tool.getConnWifiSSID(activity._instance).contains(StateTag.ssid)
                            || Tool.getConnWifiSSID(activity._instance).contains(StateTag.ssid2))) {
                        Toast.makeText(activity._instance,
                                activity.getString(R.string.no_conn_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // 心跳正常时刷新录像状态
                    if (takeVideoHeartbeat == 0) {
                        // Only a heartbeat result of 0 schedules a recording-status check 1 s
                        // later, replacing one still pending; no status check follows other
                        // results.
                        workHandler.removeMessages(StateTag.VIDEO_STATUS);
                        workHandler.sendEmptyMessageDelayed(StateTag.VIDEO_STATUS, 1000);
                    }
                    break;
                case 159:
                    // onResume's scan and join: it waits 3 s for the scan, so it runs here.
                    activity.connectWifi();
                    break;
                // Syncs the record button with the camera's real recording state. Example: on the
                // first pass after launch with the camera idle, isFirst is true, so recording is
                // started and the stop icon shown; later passes with the camera idle show the
                // start icon and hide the dot.
                case StateTag.VIDEO_STATUS:
                    activity.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Camera_Mode == StateTag.MODE_VIDEO) {
                                activity.bt_start_record.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Views are changed only through mainHandler.post because this code runs on
                    // the worker thread.
                    Camera_isRecording = cameraRequest.getVideoStatus();
                    activity.mainHandler.removeMessages(VideoStatus);
                    if (Camera_isRecording) {
                        activity.mainHandler.sendEmptyMessage(VideoStatus);
                        activity.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.bt_start_record.setImageResource(R.drawable.ic_stop_video);
                            }
                        });
                        activity.isFirst = false;
                        Log.e(TAG, "handleMessage: 正在录像");
                    } else {
                        Log.e(TAG, "handleMessage: 未录像");
                        // isFirst is cleared on the first pass whatever the answer, so auto-start
                        // is tried once per activity.
                        if (activity.isFirst) {
                            activity.isFirst = false;
                            boolean recordingStarted = cameraRequest.openVideoRec();
                            Log.e(TAG, "handleMessage: 初次进入，打开录像");
                            if (recordingStarted) {
                                activity.count = 0;
                                activity.mainHandler.removeMessages(VideoStatus);
                                activity.mainHandler.sendEmptyMessage(VideoStatus);
                                activity.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.bt_start_record.setImageResource(R.drawable.ic_stop_video);
                                    }
                                });
                            }
                        } else {
                            activity.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.img_video_status.setVisibility(View.GONE);
                                    activity.bt_start_record.setImageResource(R.drawable.ic_start_video);
                                }
                            });
                        }
                    }
                    break;
                // Rebuilt on a stall (WORK_GET_CAMERA_BATTERY) or after a lens switch; like the
                // other rebuilds, it returns the app to video mode.
                case StateTag.WORK_REFRESH_PLAY_RTSP_MRL:
                    workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                    Log.e(TAG, "handleMessage: cameraSwitchTo======= " + activity.mSurfaceView.isPlaying());
                    Log.e(TAG, "cameraSwitchTo: " + StateTag.ORE_RTSP_PATH);
                    activity.mSurfaceView.createPlayer(StateTag.ORE_RTSP_PATH, true, 200);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);
                    Camera_Mode = StateTag.MODE_VIDEO;
                    activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    break;
                case StateTag.WORK_DIAMISS_DIALOG:
                    if (activity.myLoadingDialog != null) {
                        activity.myLoadingDialog.dismiss();
                    }
                    break;
                // getFirmVersion starts its own thread, so this case returns at once.
                case StateTag.WORK_CHANGE_VERSION:
                    getFirmVersion();
                    break;
                // Stores the version under "ore_version"; getFirmVersion calls this case directly
                // from its own thread.
                case StateTag.WORK_GET_VERSION:
                    String firmwareVersion = (String) msg.obj;
                    SharedPreferencesUtils.setParam(mContext, "ore_version", firmwareVersion);
                    break;
                // Closes the waiting dialog and shows hint19 as a long toast.
                case StateTag.TIMEOUT:
                    Log.i("TAG-", "-----------------------3");
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    Toast.makeText(mContext, R.string.hint19,
                            Toast.LENGTH_LONG).show();
                    break;
                // OreGetBitmapTask is started with the thumbnail path built by getPriviewFileName.
                case StateTag.GET_SHOW_IMAGE:
                    String path = (String) msg.obj;

                    Log.i("Bexley", "--------GET_SHOW_IMAGE--------" + path);
                    OreGetBitmapTask task = new OreGetBitmapTask(path);
                    task.execute();
                    Log.i("Bexley", "--------GET_SHOW_IMAGE222222222--------");
                    break;
            }
        }
    }

    /**
     * Applies brightness while the bar moves and saves the final value when the finger lifts.
     */
    private class MySeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Stays -1 until the first change; onStopTrackingTouch saves whatever value it holds.
         */
        private int progress = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
            progress = p;
            if (fromUser) {
                doBrightnessTouch(p);
            } else {
                justDoBrightness(p);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The value is saved only at the end of a drag, not on each step.
            mDragging = false;
            MyApplication.setAppBrightnessValue(progress);
        }
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every click first plays the scale animation on the pressed view, then acts by id.
            Animation anim = AnimationUtils.loadAnimation(OrePreviewActivity2.this, R.anim.scale_imageview);
            v.startAnimation(anim);
            switch (v.getId()) {
                // Full-screen forces landscape and hides its own button; back_iv and Back in
                // landscape undo it.
                case R.id.allscreen_bt:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    allscreen_bt.setVisibility(View.GONE);
                    break;
                case R.id.back_button:
                    finish();
                    break;
                case R.id.back_iv:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    allscreen_bt.setVisibility(View.VISIBLE);
                    break;
                // Any pending start-record request is removed before the dialog is shown, so
                // recording does not start while the app is leaving for the album.
                case R.id.image_play_back_bt:
                    workHandler.removeMessages(StateTag.WORK_START_RECORD);
                    new IOSAlertDialog(OrePreviewActivity2.this).builder()
                            .setTitle(OrePreviewActivity2.this.getString(R.string.my_dialog_title))
                            .setMsg(OrePreviewActivity2.this.getString(R.string.my_dialog_ask))
                            .setPositiveButton(OrePreviewActivity2.this.getString(R.string.my_dialog_agree), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Setting Camera_isRecording forces the first
                                    // WORK_STOP_RECORD_IMAGE pass through ENTER_PLAYBACK, which
                                    // reads the real state before the album opens.
                                    isNotDiscount = true;
                                    Camera_isRecording = true;
                                    mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                    workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD_IMAGE);
                                }
                            }).setNegativeButton(OrePreviewActivity2.this.getString(R.string.my_dialog_refuse), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    break;
                case R.id.video_play_back_bt:
                    workHandler.removeMessages(StateTag.WORK_START_RECORD);
                    new IOSAlertDialog(OrePreviewActivity2.this).builder()
                            .setTitle(OrePreviewActivity2.this.getString(R.string.my_dialog_title))
                            .setMsg(OrePreviewActivity2.this.getString(R.string.my_dialog_ask))
                            .setPositiveButton(OrePreviewActivity2.this.getString(R.string.my_dialog_agree), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isNotDiscount = true;
                                    Camera_isRecording = true;
                                    mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                    workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD_VEDIO);
                                }
                            }).setNegativeButton(OrePreviewActivity2.this.getString(R.string.my_dialog_refuse), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    break;
                // The command is sent from a plain thread because it is a blocking HTTP call; the
                // activity finishes only when sendCmd reports success.
                case R.id.power_button:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OreCameraRequest cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
                            boolean b = cameraRequest.sendCmd("http://" + OreCameraCommand.getCameraIp() + "/?custom=1&cmd=3007&par=4");
                            if (b) {
                                finish();
                            }
                        }
                    }).start();
                    break;
                case R.id.video_mode:
                case R.id.video_mode_land:
                    bt_start_record.setVisibility(View.VISIBLE);
                    // The 60 s auto-return is cancelled before the check, so a press in video mode
                    // also clears a stale timer.
                    workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                    if (Camera_Mode == StateTag.MODE_VIDEO)
                        return;
                    Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_VIDEO, -2).sendToTarget();
                    break;
                case R.id.photo_mode:
                case R.id.photo_mode_land:
                    // Networks matching ore_ssid4 stay in video mode and only get a toast.
                    if (StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                        bt_start_stop.setVisibility(View.GONE);
                        Toast.makeText(mContext, R.string.photo_mode_toast,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    bt_start_stop.setVisibility(View.VISIBLE);
                    bt_start_record.setVisibility(View.GONE);
                    Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_PHOTO, -2).sendToTarget();

                    break;
                case R.id.layout_photo:
                    if (StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                        bt_start_stop.setVisibility(View.GONE);
                        Toast.makeText(mContext, R.string.photo_mode_toast,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    bt_start_stop.setVisibility(View.VISIBLE);
                    bt_start_record.setVisibility(View.GONE);
                    Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_PHOTO, -2).sendToTarget();
                    break;
                case R.id.layout_video:
                    bt_start_record.setVisibility(View.VISIBLE);
                    workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                    if (Camera_Mode == StateTag.MODE_VIDEO)
                        return;
                    Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_VIDEO, -2).sendToTarget();
                    break;
                // All four settings buttons share one confirmation; agreeing goes through
                // WORK_STOP_RECORD_SETTING, which stops recording before OreSetting opens.
                case R.id.layout_setting:
                case R.id.setting_mode:
                case R.id.setting_mode_land:
                case R.id.setting_button:
                    workHandler.removeMessages(StateTag.WORK_START_RECORD);
                    new IOSAlertDialog(OrePreviewActivity2.this).builder()
                            .setTitle(OrePreviewActivity2.this.getString(R.string.my_dialog_title))
                            .setMsg(OrePreviewActivity2.this.getString(R.string.my_dialog_ask))
                            .setPositiveButton(OrePreviewActivity2.this.getString(R.string.my_dialog_agree), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isNotDiscount = true;
                                    Camera_isRecording = true;
                                    mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                    workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD_SETTING);
                                }
                            }).setNegativeButton(OrePreviewActivity2.this.getString(R.string.my_dialog_refuse), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    break;
                // Toggles recording based on the camera's real state, which is read on a new
                // thread because the request blocks.
                case R.id.bt_start_record:
                    Log.e(TAG, "onClick: " + Camera_isRecording);
                    // Removing a pending VIDEO_STATUS keeps a heartbeat pass from resetting the
                    // icon while this toggle runs.
                    workHandler.removeMessages(StateTag.VIDEO_STATUS);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the activity's cameraRequest, assigned in onCreate. The icon is
                            // changed whether or not the open or close call succeeds; only the
                            // blinking depends on the result.
                            Camera_isRecording = cameraRequest.getVideoStatus();
                            if (Camera_isRecording) {
                                boolean b = cameraRequest.closeVideoRec();
                                if (b) {
                                    mainHandler.removeMessages(VideoStatus);
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        img_video_status.setVisibility(View.GONE);
                                        bt_start_record.setImageResource(R.drawable.ic_start_video);
                                    }
                                });
                            } else {
                                boolean b = cameraRequest.openVideoRec();
                                if (b) {
                                    count = 0;
                                    mainHandler.removeMessages(VideoStatus);
                                    mainHandler.sendEmptyMessage(VideoStatus);
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bt_start_record.setImageResource(R.drawable.ic_stop_video);
                                    }
                                });
                            }
                        }
                    }).start();
                    break;
                case R.id.bt_start_stop:
                case R.id.bt_start_stop_land:
                    tv_start.setVisibility(View.GONE);
                    workHandler.sendEmptyMessage(StateTag.WORK_TAKE_PICTURE);
                    workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                    // Each shot restarts the 60 s timer that returns to video mode.
                    workHandler.sendEmptyMessageDelayed(StateTag.WORK_AUTO_CHANGE, 60 * 1000);
                    break;
                // ore_ssid5 cameras cycle through three lenses named by Behind; other cameras
                // toggle between two with isBehind. Every successful switch rebuilds the stream
                // through WORK_REFRESH_PLAY_RTSP_MRL 500 ms later.
                case R.id.iv_changeView:
                    if (getConnectWifiSsid().contains(StateTag.ore_ssid5)) {
                        // The waiting dialog shows at once; the switch request starts 1 s later on
                        // a new thread, posted through a Handler on the main looper.
                        mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e(TAG, "onClick: cameraSwitchTo " + mSurfaceView.isPlaying());
                                        OreCameraRequest cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
                                        // The value passed is the current Behind. Only a result of
                                        // 0 advances it in the order front → rear → mid → front,
                                        // and the stream is then rebuilt through WORK_REFRESH_PLAY_RTSP_MRL.
                                        int state = cameraRequest.cameraSwitchTo(Behind);
                                        if (state==0) {
                                            if (Behind.equals("front")) {
                                                Behind = "rear";
                                            } else if (Behind.equals("rear")) {
                                                Behind="mid";
                                            } else {
                                                Behind = "front";
                                            }
                                            workHandler.removeMessages(StateTag.WORK_REFRESH_PLAY_RTSP_MRL);
                                            workHandler.sendEmptyMessageDelayed(StateTag.WORK_REFRESH_PLAY_RTSP_MRL, 500);
                                        }
                                    }
                                }).start();
                            }
                        }, 1000);
                    } else if (isBehind) {
                        // The current isBehind is sent; a true result flips it, so false becomes
                        // true and true becomes false.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OreCameraRequest cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
                                if (cameraRequest.cameraSwitchTo(isBehind)) {
                                    isBehind = false;
                                    mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                    workHandler.removeMessages(StateTag.WORK_REFRESH_PLAY_RTSP_MRL);
                                    workHandler.sendEmptyMessageDelayed(StateTag.WORK_REFRESH_PLAY_RTSP_MRL, 500);
                                }
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OreCameraRequest cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
                                if (cameraRequest.cameraSwitchTo(isBehind)) {
                                    isBehind = true;
                                    mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                    workHandler.removeMessages(StateTag.WORK_REFRESH_PLAY_RTSP_MRL);
                                    workHandler.sendEmptyMessageDelayed(StateTag.WORK_REFRESH_PLAY_RTSP_MRL, 500);
                                }
                            }
                        }).start();
                    }
                    break;
            }
        }
    }

    /**
     * True when the current configuration is landscape; used by Back to choose between leaving
     * full screen and exiting.
     */
    public boolean isScreenChange() {
        Configuration configuration = this.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    // ////////////////////共有函数
    private void initManagerReceiver() {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        // onReceive acts only on RSSI changes; other broadcasts pass through without effect.
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(netReceiver, intentFilter);
    }

    /**
     * Keeps the signal icons and wifi_level up to date from RSSI broadcasts. It runs on the main
     * thread, so it sets views directly.
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    if (info.getSSID() == null) {
                        return;
                    }
                    // calculateSignalLevel with 4 buckets returns 0 to 3, which map to wifi_1
                    // through wifi_4.
                    int level = WifiManager.calculateSignalLevel(info.getRssi(), 4);
                    if (level == 0) {
                        wifi_info.setImageResource(R.drawable.wifi_1);
                        wifi_info_land.setImageResource(R.drawable.wifi_1);
                    } else if (level == 1) {
                        wifi_info.setImageResource(R.drawable.wifi_2);
                        wifi_info_land.setImageResource(R.drawable.wifi_2);
                    } else if (level == 2) {
                        wifi_info.setImageResource(R.drawable.wifi_3);
                        wifi_info_land.setImageResource(R.drawable.wifi_3);
                    } else if (level == 3) {
                        wifi_info.setImageResource(R.drawable.wifi_4);
                        wifi_info_land.setImageResource(R.drawable.wifi_4);
                    }
                }
            }
            // This second pass records wifi_level, but for the portrait icon only; a null SSID
            // here resets that icon to wifi_1.
            if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    if (info.getSSID() == null) {
                        wifi_info.setImageResource(R.drawable.wifi_1);
                        return;
                    }
                    int level = WifiManager.calculateSignalLevel(info.getRssi(), 4);
                    // wifi_level is what message WORK_WEAK_SOCKET_CONNET checks before it restarts the stream.
                    wifi_level = level;
                    if (level == 0) {
                        wifi_info.setImageResource(R.drawable.wifi_1);
                    } else if (level == 1) {
                        wifi_info.setImageResource(R.drawable.wifi_2);
                    } else if (level == 2) {
                        wifi_info.setImageResource(R.drawable.wifi_3);
                    } else if (level == 3) {
                        wifi_info.setImageResource(R.drawable.wifi_4);
                    }
                }
            }
        }
    };

    /**
     * Lists the names of files in a fixed folder under external storage whose names contain .jpg,
     * .mp4 or .mov in lower or upper case, sorted by name. A missing or empty folder gives an
     * empty list.
     */
    private ArrayList<String> ListPhoneFileToArray() {
        ArrayList<String> nameArray = new ArrayList<String>();
        String path_video_list = Environment.getExternalStorageDirectory().getPath() + "/elubao/";
        File file = new File(path_video_list);
        if (file.exists()) {
            if (file.isDirectory()) {
                if (file.listFiles() != null) {
                    if (file.listFiles().length > 0) {
                        File[] phoneFiles = file.listFiles();
                        for (int i = 0; i < phoneFiles.length; i++) {
                            if (!phoneFiles[i].isDirectory()) {
                                String name = phoneFiles[i].getName();
                                // contains matches anywhere in the name, so "a.mp4.txt" is kept
                                // while "b.Mp4" is not.
                                if (name.contains(".jpg") || name.contains(".JPG") || name.contains(".mp4") || name.contains(".MP4")
                                        || name.contains(".mov") || name.contains(".MOV")) {
                                    nameArray.add(name);
                                }
                            }
                        }
                        // A plain string sort: "10.jpg" comes before "9.jpg".
                        Collections.sort(nameArray);
                    }
                }
            }
        }
        return nameArray;
    }


    /**
     * Down and move cancel the 60 s return to video mode; lifting the finger starts it again. Each
     * of these events is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (workHandler != null) {
                workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (workHandler != null) {
                workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                workHandler.sendEmptyMessageDelayed(StateTag.WORK_AUTO_CHANGE, 60 * 1000);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (workHandler != null) {
                workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
            }
            return true;
        }
        return false;
    }

    /**
     * Always stores the new value, but logs only when it changes: false to true logs a connection,
     * true to false a disconnection.
     */
    public static void setCameraConnet(boolean cameraConnet) {
        if (cameraConnet != isCameraConnet && cameraConnet) {
            isCameraConnet = cameraConnet;
            Logger.e("Orin", "HeartBeat : 相机连上了 : " + cameraConnet);
        } else if (cameraConnet != isCameraConnet && !cameraConnet) {
            isCameraConnet = cameraConnet;
            Logger.e("Orin", "HeartBeat : 相机断开了 : " + cameraConnet);
        } else {
            isCameraConnet = cameraConnet;
        }
    }

    /**
     * Keeps Camera_isRecording and the separate isRecording flag in step.
     */
    public static void setCamera_isRecording(boolean recording) {
        OrePreviewActivity2.Camera_isRecording = recording;
        setRecording(Camera_isRecording);
    }

    public static boolean isRecording() {
        return isRecording;
    }

    public static void setRecording(boolean recording) {
        isRecording = recording;
    }

    /**
     * Reads the firmware version on its own thread and stores it through WORK_GET_VERSION. The try
     * only covers starting the thread, not what the thread does.
     */
    public static void getFirmVersion() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OreCameraRequest cameraRequest = new OreCameraRequest(MyApplication.getAppContext());

                    String firmwareVersion = "";
                    // For ore_ssid3 to ore_ssid6 networks, the "Camera.Menu.FWversion" value is
                    // cut at the first '@', or else at the first '$': "1.2.3@x" gives "1.2.3".
                    if (StateTag.WIFIname.contains(StateTag.ore_ssid3) || StateTag.WIFIname.contains(StateTag.ore_ssid4)
                            || StateTag.WIFIname.contains(StateTag.ore_ssid5) || StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                        firmwareVersion = cameraRequest.getTargetSettingValue2("Camera.Menu.FWversion");
                        Log.e(TAG, "run: " + firmwareVersion);
                        if (!TextUtils.isEmpty(firmwareVersion)) {
                            if (firmwareVersion.contains("@")) {
                                firmwareVersion = firmwareVersion.substring(0, firmwareVersion.indexOf("@"));
                            } else if (firmwareVersion.contains("$")) {
                                firmwareVersion = firmwareVersion.substring(0, firmwareVersion.indexOf("$"));
                            }
                        }
                    } else {

                        // Other networks take everything after the last ':' of the device id:
                        // "A:B:1.0" gives "1.0". With no ':' the version stays empty and nothing
                        // is stored.
                        String deviceId = cameraRequest.getTargetSettingValue("Camera.Menu.DeviceID");
                        if (!TextUtils.isEmpty(deviceId)) {
                            if (deviceId.contains(":")) {
                                int index = deviceId.lastIndexOf(":");
                                firmwareVersion = deviceId.substring(index + 1);
                            }
                        }
                    }
                    Log.e("Bexley", "---固件版本---=" + firmwareVersion);
                    if (!TextUtils.isEmpty(firmwareVersion)) {
                        Message version = new Message();
                        version.what = StateTag.WORK_GET_VERSION;
                        version.obj = firmwareVersion;
                        // Called directly on this background thread rather than queued; message
                        // WORK_GET_VERSION only stores the value in preferences.
                        workHandler.handleMessage(version);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments, so it does not clash with Context.registerReceiver(receiver, filter),
     * which it calls. The receiver object is created once and reused.
     */
    private void registerReceiver() {
        if (this.mNetworkReceiver == null) {
            this.mNetworkReceiver = new NetworkReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // This string is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION, the broadcast
        // NetworkReceiver acts on.
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(this.mNetworkReceiver, filter);
    }

    /**
     * True only when an active network exists and it is Wi-Fi; with no active network, the null
     * info gives false.
     */
    public static boolean isWifiConnect(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return (info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns the SSID as WifiInfo gives it, usually in double quotes, which is why callers match
     * with contains.
     */
    private String getConnectWifiSsid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        Log.d("SSID", wifiInfo.getSSID());
        return wifiInfo.getSSID();
    }

    /**
     * Only a change to CONNECTED leads to an action. On a camera network, connRtsp resolves the
     * stream path and a fallback WORK_CHANGE_LIB_PLAY_MRL is scheduled for 3 s later; whichever
     * copy runs first removes the other if it is still pending.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            } else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    Log.e(TAG, "wifi断开连接");
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Log.e(TAG, "连接到-" + wifiInfo.getSSID());
                    if (wifiInfo.getSSID().contains(StateTag.ssid)
                            || wifiInfo.getSSID().contains(StateTag.ssid2)) {
                        mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                        connRtsp();
                        // This fallback starts playback with the default path if getRtspUrl has
                        // not scheduled its own copy within 3 s.
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_CHANGE_LIB_PLAY_MRL, 3000);
                    } else {
                        Toast.makeText(context,
                                getString(R.string.no_conn_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else if (intent.getAction().equals(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing state extra reads as 1, the value of WIFI_STATE_DISABLED; both
                // branches only log.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 1)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.i("TAG", "----WIFI_STATE_ENABLED----");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.i("TAG", "---WIFI_STATE_DISABLED---");
                        break;
                }
            }
        }
    }

    /**
     * Called from worker case 159 because it sleeps 3 s while the scan runs. It collects scan
     * results whose SSID contains a fixed marker string, keyed by SSID so duplicates collapse,
     * drops the current network, and joins one match: open if StateTag.password is empty,
     * otherwise WPA.
     */
    private void connectWifi() {
        mWifiOpenHelper.startScan();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Map<String, ScanResult> map = new HashMap<>();
        List<ScanResult> mWifiList = mWifiOpenHelper.getWifiList();
        Log.i("TAG", "--------mWifiList.size() == -------" + mWifiList.size());
        for (int i=0;i<mWifiList.size();i++){
            String ssid = mWifiList.get(i).SSID;
            Log.i("TAG", "ssid" +ssid);
            // Only names with this marker are candidates; none found shows hint26 and nothing is
            // joined.
            if (ssid.contains("CVR")){
                Log.i("TAG", "-----------CVR108S ssid----------" + ssid);
                map.put(ssid,mWifiList.get(i));
            }
        }
        Log.i("TAG", "--------wifiList.size() == -------" + map.size());
        if (map.size() == 0) {
            Log.i("TAG", "--------wifiList.size()==0--------");
            Toast.makeText(_instance, getString(R.string.hint26),Toast.LENGTH_SHORT).show();
        } else if (map.size() == 1) {
            if (isWifiConnect(_instance)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int networkId = wifiInfo.getNetworkId();
                wifiManager.disableNetwork(networkId);
                wifiManager.disconnect();
            }
            // With a single candidate, its SSID is the only key in the map.
            chooseSSID = map.keySet().iterator().next();
            Log.i("TAG", "------wifiConnector.connect333333333------");
            wifiConnector.connect(chooseSSID, StateTag.password,
                    StateTag.password.equals("") ? WifiConnector.WifiCipherType
                            .WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA, workHandler);
        } else if (map.size() >= 2) {
            if (isWifiConnect(_instance)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int networkId = wifiInfo.getNetworkId();
                wifiManager.disableNetwork(networkId);
                wifiManager.disconnect();
            }
            // With two or more candidates, the strongest scan level wins. Levels are negative dBm,
            // so 0 only marks the start: for -70 then -55, the first is taken because the start is
            // 0, then -55 replaces it because it is greater.
            int signalStrength = 0;
            ScanResult wifiInfo = null;
            for (ScanResult scanResult : map.values()) {
                int level = scanResult.level;
                if (signalStrength == 0 || level > signalStrength) {
                    signalStrength = level;
                    wifiInfo = scanResult;
                }
            }
            Log.i("TAG", "\n设备名：" + wifiInfo.SSID + " 信号强度：" + wifiInfo.level);
            chooseSSID = wifiInfo.SSID;
            Log.i("TAG", "------wifiConnector.connect2222222222-----");
            wifiConnector.connect(wifiInfo.SSID, StateTag.password,
                    StateTag.password.equals("") ? WifiConnector.WifiCipherType
                            .WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA, workHandler);
        }
    }
}
