package com.prirelio.sjcam;

import android.app.Activity;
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
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirelio.fragment.FragmentAlbum;
import com.prirelio.network.CameraRequest;
import com.prirelio.network.GetBitmapTask;
import com.prirelio.obj.CameraFile;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.util.Logger;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;
import com.prirelio.util.WifiConnector;
import com.prirelio.util.WifiOpenHelper;
import com.prirelio.widget.IOSAlertDialog;
import com.prirelio.widget.MyLoadingDialog;
import com.prirelio.widget.VideoViewer;
import com.caltadex.philipscamera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;


/**
 * Registers as its own SurfaceHolder callback, which resets controller margins on surface size
 * changes, and provides onTouch, whose events re-arm or cancel the 60 s WORK_AUTO_CHANGE idle
 * timer.
 */
@SuppressWarnings("deprecation")
public class PreviewActivity extends Activity implements  View.OnTouchListener, SurfaceHolder.Callback{
    public static final String TAG = "PreviewActivity";
    /**
     * These message codes are handled only by MainHandler on the UI thread. The worker's codes
     * come from StateTag and go to WorkerHandler.
     */
    private static final int MAIN_SHOW_WAITING = 0x10001;
    private static final int MAIN_DISMISS_WAITING = 0x10002;
    private static final int MAIN_SHOW_FAKE_IMAGE = 0x10003;
    private static final int MAIN_DISMISS_FAKE_IMAGE = 0x10004;
    private static final int MAIN_SHOW_CAMERA_INFO = 0x10005;
    private static final int MAIN_SHOW_CAMERA_DPI_INFO = 0x10006;
    private static final int MAIN_SHOW_BATTERY_INFO = 0x10007;
    private static final int MAIN_SHOW_WIFI_SPEED = 0x10008;
    private static final int MAIN_FADE_OUT_INFO = 0x10009;
    private static final int MAIN_VIEW_MODE_CHANGE = 0x10010;
    private static final int MAIN_LAND_SHOW_TITLE = 0x10011;
    private static final int MAIN_LAND_HIDE_TITLE = 0x10012;
    private static final int MAIN_REFLASH_ALBUM_PREVIEW = 0x10013;
    /**
     * A new empty list replaces this static list on every onCreate.
     */
    static ArrayList<CameraFile> deviceFileList;
    /**
     * Static, so the static helpers and both receivers share the instance assigned in onCreate and
     * again in initManagerReceiver.
     */
    private static WifiManager wifiManager;
    private static final int VideoSizeChanged = -1;
    /**
     * Query suffix appended to every thumbnail URL that getPriviewFileName builds.
     */
    private static final String THUMB_END = "?custom=1&cmd=4001";
    private static final String VIDEO_THUMB_START = "http://192.168.1.254/DCIM/Movie/";
    private static final String VIDEO_THUMB_START_308 = "http://192.168.1.254/DCIM/MOVIE/";
    /**
     * Current camera mode, shared by both threads. onCreate seeds it from the "mode" extra
     * (default 1), and the worker playback cases overwrite it before asking MainHandler to redraw
     * the mode buttons.
     */
    public static int Camera_Mode = StateTag.MODE_VIDEO;
    /**
     * Set from camera replies, the status socket and MAIN_SHOW_CAMERA_INFO. It decides whether
     * leaving for the album or settings first has to stop recording, and whether the idle timer
     * may switch modes.
     */
    public static boolean Camera_isRecording = false;
    /**
     * Set to this activity in onCreate and used as the Context for toasts, dialogs and preference
     * reads in connectWifi and exit.
     */
    public PreviewActivity _instance = null;
    /**
     * Static Context for code running on the worker thread or in static methods. It points at the
     * most recently created instance.
     */
    public static Context mContext = null;
    /**
     * Orientation marker: 1 for portrait and 2 for landscape. MAIN_LAND_SHOW_TITLE acts only while
     * it is 2.
     */
    public static int log_orientation = 0;
    public static int exitTime;
    /**
     * This is set once when the class loads, to the device's received total in KB. The first poll
     * in case WORK_GET_CAMERA_BATTERY therefore measures from class load, not from the time the activity was created.
     */
    public static int lastDataSizeLog = (int) (TrafficStats.getTotalRxBytes() / 1024);
    /**
     * True only while the user is dragging the brightness seekbar.
     */
    private boolean mDragging = false;
    /**
     * Starts false, so the first onResume after a cold start does not try to reconnect. Because it
     * is static, the value set by one instance carries over to the next.
     */
    private static boolean isPause = false;
    /**
     * Counts failed camera probes in WIFI_CONNETCT_SUCCESS. The fifth failure in a row gives up
     * and resets it.
     */
    private static int unconnecttime = 0;
    /**
     * The activity's own request object. WorkerHandler keeps a separate instance for its blocking
     * calls.
     */
    CameraRequest cameraRequest;
    /**
     * SSID loaded from the "networkSSID" preference. IS_WIFI_CONNECT requires the connected SSID
     * to contain it.
     */
    static String ssid;
    /**
     * True while the screen is leaving for the album or settings. In that state onStop keeps the
     * saved camera network and WORK_SOCKET_BACK_INFO ignores status updates. onResume and a tap on
     * a video-mode button set it back to false.
     */
    static boolean isNotDiscount = false;
    private static int flag = 0;
    /**
     * Written as 0 after a successful switch to video, 1 after a successful switch to photo, and 0
     * again in onDestroy.
     */
    static int initFlag = 0;
    /**
     * Last signal level from netReceiver, in the range 0 to 3. It starts at 0, so
     * WORK_WEAK_SOCKET_CONNET keeps waiting until an RSSI broadcast reports level 3.
     */
    private static int wifi_level = 0;
    /**
     * Number of consecutive 3 s polls that measured 1 KB/s or less. A faster poll resets it, and
     * so does the third slow one.
     */
    private static int speedTime = 0;
    /**
     * Only WORK_CLOSE_ACTIVITY writes it, setting it to false.
     */
    private static boolean isExit = false;
    /**
     * Video and photo resolution texts, read from the camera once by WORK_GET_DPI_INFO_AND_SHOW
     * and then reused for each mode change.
     */
    private String video_dpi = null;
    private String pic_dpi = null;
    private String video_delay = null;
    private String pic_delay = null;
    /**
     * Static so that static methods such as getPriviewFileName can post to it. initHandler creates
     * it on wThread's looper, and it must exist before any message is sent.
     */
    private static WorkerHandler workHandler;
    /**
     * Cleared in onDestroy so the 1 s heartbeat retry loop in WORK_CHECK_HEART_BEAT stops
     * scheduling itself. WIFI_CONNETCT_SUCCESS sets it again.
     */
    public static boolean isAppAlive = true;
    /**
     * Preview view. The worker's playback cases start the stream on it through createPlayer, and
     * onDestroy releases it.
     */
    private VideoViewer mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Surface mSurface = null;
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Thread that owns the worker looper. onDestroy clears the worker queue and then quits it.
     */
    private HandlerThread wThread;
    /**
     * Built during field initialisation on the main thread, so it uses the main looper. It already
     * exists when initViewAndListener posts MAIN_LAND_SHOW_TITLE.
     */
    private MainHandler mainHandler = new MainHandler(this);
    private static ImageView image_playback;
    private ImageView video_playback;
    /**
     * SSID that connectWifi last picked to join.
     */
    private String chooseSSID = "";
    /**
     * Joins the chosen camera network and is handed workHandler by connectWifi.
     */
    private WifiConnector wac;
    /**
     * Starts scans and returns their results for connectWifi.
     */
    private WifiOpenHelper mWifiOpenHelper;
    /**
     * Logging-only receiver, registered in onCreate through registerReceiver() and unregistered in
     * onDestroy.
     */
    private NetworkReceiver mNetworkReceiver;
    private HandlerThread libThread;


    private ImageView iv_logo;
    private View view_border;
    private RelativeLayout second_class_title;
    private TextView tv_start;
    private TextView tv_picture;
    private TextView tv_recordding;
    private LinearLayout layout_video;
    private LinearLayout layout_photo;
    private LinearLayout layout_setting;

    /**
     * Brightness slider. initSharedPreferences restores its position and MySeekBarListener stores
     * it again when the user releases it.
     */
    private SeekBar mBrightnessSeekbar;

    private View controler_layout;
    private View controler_layout_land;
    private View album_preview_layout;
    private ImageView back_button;
    private ImageView power_button;
    private ImageView setting_button;
    private ImageButton allscreen_bt;
    private ImageView iv_changeView;
    private ImageView bt_setting_mode;
    private ImageView bt_setting_mode_land;
    private ImageView bt_start_stop;
    private ImageView bt_start_stop_land;
    private ImageView bt_video_mode;
    private ImageView bt_photo_mode;
    private ImageView bt_video_leap_mode;
    private ImageView bt_photo_leap_mode;
    private ImageView bt_video_mode_land;
    private ImageView bt_photo_mode_land;
    private ImageView bt_video_leap_mode_land;
    private ImageView bt_photo_leap_mode_land;
    private ImageView fake_image;
    private TextView mInfo;
    private TextView dpi_info;
    private TextView dpi_info_land;
    private TextView wifi_speed;
    private TextView wifi_speed_land;
    private TextView video_time;
    private TextView video_time_land;
    private ImageView wifi_info;
    private ImageView wifi_info_land;
    private ImageView back_iv;
    private ImageView battery_info;
    private ImageView battery_info_land;
    private MyClickListener myClickListener;
    /**
     * Shared waiting dialog. onCreate or MAIN_SHOW_WAITING creates it lazily, and
     * MAIN_DISMISS_WAITING or WORK_DIAMISS_DIALOG hides it.
     */
    public MyLoadingDialog myLoadingDialog;

    /**
     * Filled by WORK_GET_CAMERA_VERSION. It turns setting values into resolution texts and is
     * passed to the settings screen as the "camera" extra. Until the first reply it is null, and
     * the DPI case then fails inside its try block.
     */
    public static StateTag.CameraVersion cameraVersion;

    /**
     * Which value of command 3034 was last accepted: true after par=0 succeeds and false after
     * par=3 succeeds. It is written from short-lived background threads and read by the
     * iv_changeView click.
     */
    boolean isBehind = false;

    /**
     * The order matters here. Views are bound first, because handlers and dialogs touch them.
     * Stream paths are chosen next, then the worker thread starts, and only after that are the
     * first worker messages sent: the state check, the firmware read and the delayed thumbnail
     * fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_new);

        initViewAndListener();

        Intent mIntent = getIntent();
        // A missing "mode" extra falls back to 1.
        Camera_Mode = mIntent.getIntExtra("mode", 1);
        Log.e(TAG, "onCreate:============ " + Camera_Mode);

        isAppAlive = true;
        _instance = PreviewActivity.this;
        PreviewActivity.mContext = this;
        deviceFileList = new ArrayList<CameraFile>();
        // On API 23 and above this may open the system write-settings screen. onCreate carries on
        // without waiting for it.
        initPermission();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wac = new WifiConnector(wifiManager);
        mWifiOpenHelper = new WifiOpenHelper(mContext);
        // An absent preference gives an empty SSID.
        ssid = (String) SharedPreferencesUtils.getParam(PreviewActivity.mContext, "networkSSID", "");

        if (myLoadingDialog == null) {
            myLoadingDialog = MyLoadingDialog.createDialog(this);
        }

        // The dialog stays up until a playback or failure path sends MAIN_DISMISS_WAITING.
        myLoadingDialog.show();

        // The framework returns the SSID of the current connection, usually wrapped in double
        // quotes. The contains checks below still match in that form.
        StateTag.WIFIname = getConnectWifiSsid();
        Log.i("------", "-StateTag.WIFIname-" + StateTag.WIFIname);

        // For this SSID match, the stream path is the HTTP endpoint on port 8192 and the view
        // toggle button is shown. Command 3034 with par=0 is sent on a new thread, because Android
        // forbids network I/O on the main thread, and isBehind is set only if the camera accepts
        // it.
        if (StateTag.WIFIname.contains("CVR308S") || StateTag.WIFIname.contains("CVR308s")) {
            Log.i("------", "-StateTag.WIFIname-1");
            StateTag.RTSP_PATH              = "http://192.168.1.254:8192";
            StateTag.HTTP_PATH              = "http://192.168.1.254:8192";

            iv_changeView.setVisibility(View.VISIBLE);

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    CameraRequest cameraRequest = new CameraRequest(MyApplication.getAppContext());
                    boolean state = cameraRequest.sendCmd("http://192.168.1.254/?custom=1&cmd=3034&par=0");
                    if (state == true) {
                        isBehind = true;
                    }
                }
            })).start();

        } else {
            // Any other SSID plays the RTSP URL and hides the view toggle. HTTP_PATH is the same
            // in both branches.
            Log.i("------", "-StateTag.WIFIname-2");
            StateTag.RTSP_PATH              = "rtsp://192.168.1.254/sjcam.mov";
            StateTag.HTTP_PATH              = "http://192.168.1.254:8192";
            iv_changeView.setVisibility(View.GONE);
        }

        // netReceiver is registered here. onDestroy unregisters it inside a try block.
        initManagerReceiver();

        // This must run before createPlayer and the sends below, because those dereference the
        // static workHandler.
        initHandler();

        // Setting the restored progress can trigger MySeekBarListener with fromUser false, which
        // applies the brightness without the overlay text.
        initSharedPreferences();

        cameraRequest = new CameraRequest(MyApplication.getAppContext());
        registerReceiver();

        // Only posts WORK_ON_CREATE_CHECK. The player itself is started later by a worker case.
        createPlayer();

        workHandler.sendEmptyMessage(StateTag.WORK_CHANGE_VERSION);

        // After 3 s, DISCONNECT_CAMERA runs getPriviewFileName on the worker thread to fetch the
        // latest movie thumbnail.
        PreviewActivity.workHandler.sendEmptyMessageDelayed(StateTag.DISCONNECT_CAMERA, 3 * 1000);

    }

    /**
     * When the app may not write system settings on API 23 and above, this opens the system
     * permission screen for this package with request code 2.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 2);
            }
        }
    }


    /**
     * In landscape, Back returns to portrait and shows the full-screen button again. Otherwise it
     * opens the exit confirmation. Either way super is not called, so the default Back handling
     * never finishes the activity here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isScreenChange()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                allscreen_bt.setVisibility(View.VISIBLE);
            } else {
                exit();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * On confirmation, this removes the saved network whose id is stored as "networkID" (default
     * -1), saves the Wi‑Fi configuration and finishes. Cancelling does nothing.
     */
    private void exit() {

        new IOSAlertDialog(PreviewActivity.this).builder().setTitle(getString(R.string.my_dialog_title))
                .setMsg(getString(R.string.hint25)).setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "exit");
                int networkId = (int) SharedPreferencesUtils.getParam(PreviewActivity.this._instance, "networkID", -1);
                wifiManager.removeNetwork(networkId);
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
     * Restores the "Brightness" value (default 0) into the seekbar. Any exception is logged and
     * swallowed, so startup continues at the seekbar's current position.
     */
    private void initSharedPreferences() {
        try {
            mBrightnessSeekbar.setProgress(MyApplication.getSP().getInt("Brightness", 0x00));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "initSharedPreferences() error");
        }
    }



    /**
     * Every resume asks for the camera version and restarts the 3 s speed and heartbeat poll that
     * onStop cancelled. Then, if isPause is set, it runs the reconnect steps described below.
     */
    @Override
    protected void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();


        workHandler.sendEmptyMessage(StateTag.WORK_GET_CAMERA_VERSION);
        workHandler.sendEmptyMessage(StateTag.WORK_GET_CAMERA_BATTERY);

        // Cleared on each resume, so a later onStop forgets the camera network again unless a
        // navigation path sets the flag first.
        isNotDiscount = false;

        // isPause is static and set by onStop or by a successful WIFI_CONNETCT_SUCCESS. A resume after either one
        // shows the waiting dialog and checks the camera again: it polls when already on a "CVR"
        // network, and scans and joins one otherwise.
        if (isPause) {
            mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
            Log.i(TAG, "------重新连接-------");
            if (isWifiConnect(mContext)) {
                if (getConnectWifiSsid().contains("CVR")) {
                    workHandler.sendEmptyMessageDelayed(StateTag.WIFI_CONNETCT_SUCCESS, 1500);
                } else {
                    Log.i(TAG, "------重新连接1---ssid" + ssid);
                    // Posting the task to the worker keeps connectWifi's 3 s wait off the UI
                    // thread.
                    workHandler.post(connectWifiTask);
                }
            } else {
                workHandler.post(connectWifiTask);
            }
        }
    }



    /**
     * Android calls this only for configuration changes the activity declares it handles itself.
     * Otherwise the activity is recreated and initViewAndListener lays out the views. Portrait
     * shows the portrait controls and the album strip. Landscape hides them and shows the
     * landscape bar for 5 s.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.i(TAG, "onConfigurationChanged");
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
            log_orientation = 1;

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
            // The message is queued and handled after log_orientation is set to 2 below, so
            // MAIN_LAND_SHOW_TITLE's orientation check passes.
            mainHandler.sendEmptyMessage(MAIN_LAND_SHOW_TITLE);
            log_orientation = 2;
        }


        super.onConfigurationChanged(newConfig);
    }




    /**
     * When the activity is no longer visible, this cancels the pending dialog dismiss, the speed
     * and heartbeat poll and the socket watchdog. Unless the screen is leaving for the album or
     * settings, it also marks isPause and removes the saved camera network, so the next onResume
     * has to reconnect.
     */
    @Override
    protected void onStop() {
        Logger.i(TAG, "onStop");
        super.onStop();
        mainHandler.removeMessages(MAIN_DISMISS_WAITING);

        workHandler.removeMessages(StateTag.WORK_GET_CAMERA_BATTERY);
        workHandler.removeMessages(StateTag.WORK_NO_RECEIVE);


        if (isNotDiscount == false) {
            isPause = true;
            WifiManager wifiManager2 = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Reads the application-wide preference with -1 as the default network id.
            int networkId = (int) SharedPreferencesUtils.getParam(getApplicationContext(), "networkID", -1);
            wifiManager2.removeNetwork(networkId);
            wifiManager2.saveConfiguration();
        }
    }




    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Tear-down runs in this order. Flags and the idle and thumbnail timers are cleared, the
     * receivers are unregistered and the player is released. The worker queue is emptied before
     * its thread quits, and then the main queue is cleared.
     */
    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        super.onDestroy();
        isAppAlive = false;
        initFlag = 0;
        if (workHandler != null) {
            workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
            workHandler.removeMessages(StateTag.DISCONNECT_CAMERA);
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
        // quitSafely still delivers messages that are already due. Clearing the queue first keeps
        // them from running against a destroyed activity.
        workHandler.removeCallbacksAndMessages(null);
        wThread.quitSafely();
        mainHandler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(netReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.runFinalization();
        System.gc();
    }



    /**
     * Sends command 4006 to the camera as a blocking HTTP request and reads the first
     * <String>…</String> value from the reply. It then builds a thumbnail URL and runs
     * GET_SHOW_IMAGE for it. A null reply, a missing tag or a path without a movie folder name
     * returns without doing anything.
     */
    public static void getPriviewFileName(String MOVIE_MODE) {
        Log.i("taro", "-------getPriviewFileName-------");
        explorer_define explorer = new explorer_define();
        String mediaInfo = explorer.getInput2("http://192.168.1.254/?custom=1&cmd=4006");
        if (mediaInfo == null)
            return;

        int start, end;
        start = mediaInfo.indexOf("<String>");
        end = mediaInfo.indexOf("</String>");
        // The tag must be found at an index above 0, and the end tag must lie more than 9
        // characters after it. "<String>" is 8 characters long, so at least 2 characters of
        // content are required.
        if ((start > 0) && (start + 9 < end)) {
            // The substring begins at the opening tag, so path still starts with "<String>". Only
            // the text after the folder name is used below.
            String path = mediaInfo.substring(start, end);
            String thumb;
            if(path.contains("Movie")){
                thumb = "http://192.168.1.254/DCIM/MOVIE/" + path.substring(path.indexOf("Movie") + "Movie/".length()) + THUMB_END;
            }else if (path.contains("MOVIE")){
                thumb = "http://192.168.1.254/DCIM/Movie/" + path.substring(path.indexOf("MOVIE") + "MOVIE/".length()) + THUMB_END;
            }else{
                return;
            }
            Message mesg = new Message();
            mesg.what = StateTag.GET_SHOW_IMAGE;
            mesg.obj = thumb;
            // handleMessage is called directly, so GET_SHOW_IMAGE runs right away on the caller's thread,
            // which is the worker thread when reached through DISCONNECT_CAMERA. It is not queued.
            workHandler.handleMessage(mesg);
            Log.i(TAG, "deviceFileList path:==========" + thumb);
        }
    }

    @SneakyThrows
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Log.i("taro", "------getNetVideoBitmap------" + videoUrl);
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Log.i("taro", "------bitmap------11111111111" + bitmap);
            // An empty header map uses the overload that accepts a network URL.
            retriever.setDataSource(videoUrl, new HashMap());
            Log.i("taro", "------bitmap------2222222222" + bitmap);
            // With no time argument, the retriever chooses a representative frame.
            bitmap = retriever.getFrameAtTime();
            Log.i("taro", "------bitmap------3333333333" + bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.i("taro", "------IllegalArgumentException------" + e.getMessage());
        } finally {
            // Runs on success and on failure, so the retriever's native resources are always
            // freed.
            retriever.release();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to one fixed file under external storage,
     * overwriting the previous image each time. Missing-file and I/O errors are only logged.
     */
    public static void saveImage(Bitmap bitmap) {
        Log.i("taro", "------saveImage------");
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            // mkdir creates only the last directory level, which is enough here because the
            // external storage root already exists.
            appDir.mkdir();
        }
        Log.i("taro", "------appDir.exists()------" + appDir.exists());
        File file = new File(appDir, "temp.jpg");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("taro", "------FileNotFoundException------" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("taro", "------IOException------" + e.getMessage());
        }
    }




    /**
     * Binds every view the handlers use, so it has to run first in onCreate. It registers the
     * surface callback, applies the startup orientation layout in the same way as
     * onConfigurationChanged, and routes all buttons to one shared MyClickListener.
     */
    private void initViewAndListener() {
        iv_logo = findViewById(R.id.tv_logo);
        view_border = findViewById(R.id.view_border);
        second_class_title = findViewById(R.id.second_class_title);
        mInfo = findViewById(R.id.player_overlay_info2);
        fake_image = findViewById(R.id.fake_image);
        tv_start = findViewById(R.id.tv_start);
        tv_picture = findViewById(R.id.tv_picture);
        tv_recordding = findViewById(R.id.tv_recordding);
        layout_video = findViewById(R.id.layout_video);
        layout_photo = findViewById(R.id.layout_photo);
        layout_setting = findViewById(R.id.layout_setting);

        mSurfaceView = findViewById(R.id.main_surface);
        // Keeps the display awake while the preview is visible. MAIN_VIEW_MODE_CHANGE can switch
        // this off or on again.
        mSurfaceView.setKeepScreenOn(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        controler_layout = findViewById(R.id.controler_layout);
        controler_layout_land = findViewById(R.id.controler_layout_land);
        album_preview_layout = findViewById(R.id.album_preview_layout);

        dpi_info = findViewById(R.id.info_text);
        dpi_info_land = findViewById(R.id.info_text_land);
        wifi_info = findViewById(R.id.wifi_info);
        wifi_info_land = findViewById(R.id.wifi_info_land);
        battery_info = findViewById(R.id.battery_info);
        battery_info_land = findViewById(R.id.battery_info_land);
        video_time = findViewById(R.id.new_video_time);
        video_time_land = findViewById(R.id.video_time_land);
        back_iv = findViewById(R.id.back_iv);
        iv_changeView = findViewById(R.id.iv_changeView);

        // mainHandler is already constructed, so the landscape branch can queue
        // MAIN_LAND_SHOW_TITLE. That message is handled after log_orientation is set to 2, so the
        // landscape bar shows and then hides after 5 s.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.e(TAG, "横屏ですね");
            controler_layout.setVisibility(View.GONE);
            iv_logo.setVisibility(View.GONE);
            view_border.setVisibility(View.GONE);
            second_class_title.setVisibility(View.GONE);
            video_time.setVisibility(View.GONE);
            controler_layout_land.setVisibility(View.VISIBLE);
            mainHandler.sendEmptyMessage(MAIN_LAND_SHOW_TITLE);
            log_orientation = 2;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.e(TAG, "竖屏ですね");
            controler_layout.setVisibility(View.VISIBLE);
            iv_logo.setVisibility(View.VISIBLE);
            view_border.setVisibility(View.VISIBLE);
            second_class_title.setVisibility(View.VISIBLE);
            video_time.setVisibility(View.VISIBLE);
            controler_layout_land.setVisibility(View.INVISIBLE);
            log_orientation = 1;
        }

        wifi_speed = findViewById(R.id.wifi_speed);
        wifi_speed_land = findViewById(R.id.wifi_speed_land);


        setting_button = findViewById(R.id.setting_button);
        bt_start_stop = findViewById(R.id.bt_start_stop);
        bt_start_stop_land = findViewById(R.id.bt_start_stop_land);
        bt_setting_mode = findViewById(R.id.setting_mode);
        bt_setting_mode_land = findViewById(R.id.setting_mode_land);
        bt_video_mode = findViewById(R.id.video_mode);
        bt_photo_mode = findViewById(R.id.photo_mode);
        bt_video_leap_mode = findViewById(R.id.video_leap_mode);
        bt_photo_leap_mode = findViewById(R.id.photo_leap_mode);
        bt_video_mode_land = findViewById(R.id.video_mode_land);
        bt_photo_mode_land = findViewById(R.id.photo_mode_land);
        bt_video_leap_mode_land = findViewById(R.id.video_leap_mode_land);
        bt_photo_leap_mode_land = findViewById(R.id.photo_leap_mode_land);

        // One listener instance serves every button. It dispatches on the view id.
        myClickListener = new MyClickListener();

        back_button = findViewById(R.id.back_button);
        power_button = findViewById(R.id.power_button);
        allscreen_bt = findViewById(R.id.allscreen_bt);

        allscreen_bt.setOnClickListener(myClickListener);
        bt_setting_mode.setOnClickListener(myClickListener);
        bt_setting_mode_land.setOnClickListener(myClickListener);

        back_button.setOnClickListener(myClickListener);
        power_button.setOnClickListener(myClickListener);

        bt_start_stop.setOnClickListener(myClickListener);
        bt_start_stop_land.setOnClickListener(myClickListener);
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

        mBrightnessSeekbar = findViewById(R.id.player_brightness_seekbar);
        mBrightnessSeekbar.setOnSeekBarChangeListener(new MySeekBarListener());

        video_playback = findViewById(R.id.video_play_back_bt);
        video_playback.setOnClickListener(myClickListener);

        image_playback = findViewById(R.id.image_play_back_bt);
        image_playback.setOnClickListener(myClickListener);
    }

    /**
     * Maps progress to window brightness as progress × 0.01, clamped to between 0.01 and 1.
     * Anything below 0.05 becomes -1, which follows the system setting. For example, progress 3
     * gives 0.03, so -1 and the "system default" text. Progress 40 gives 0.4, shown as the
     * brightness label followed by 40.
     */
    private void doBrightnessTouch(int progress) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Math.min(Math.max(progress * 0.01f, 0.01f), 1f);
        if (lp.screenBrightness < 0.05f)
            lp.screenBrightness = -1.0f;
        getWindow().setAttributes(lp);
        if (lp.screenBrightness == -1.0f)
            showInfo(getString(R.string.system_default), 1000);
        else
            showInfo(getString(R.string.brightness) + '\u00A0' + Math.round(lp.screenBrightness*100), 1000);
    }

    /**
     * Uses the same mapping as doBrightnessTouch, including the -1 system default below 0.05, but
     * shows no overlay. It serves progress changes that the user did not make.
     */
    private void justDoBrightness(int progress) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Math.min(Math.max(progress * 0.01f, 0.01f), 1f);
        if (lp.screenBrightness < 0.05f)
            lp.screenBrightness = -1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Remembers the last progress, which is -1 until the first change, so onStopTrackingTouch can
     * store it once the finger lifts.
     */
    private class MySeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private int progress = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = progress;
            if (fromUser) {
                doBrightnessTouch(progress);
            } else {
                justDoBrightness(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
            // Only a finished drag is stored. Intermediate drag positions and changes made by code
            // are not saved.
            MyApplication.setAppBrightnessValue(progress);
        }
    }

    /**
     * Shows the overlay text and restarts its fade timer. For example, two calls 500 ms apart,
     * each with 1000 ms, fade the overlay 1000 ms after the second call.
     */
    private void showInfo(String text, int duration) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mainHandler.removeMessages(MAIN_FADE_OUT_INFO);
        mainHandler.sendEmptyMessageDelayed(MAIN_FADE_OUT_INFO, duration);
    }

    /**
     * Animates only when the overlay is visible, but always leaves it invisible.
     */
    private void fadeOutInfo() {
        if (mInfo.getVisibility() == View.VISIBLE)
            mInfo.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        mInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Static nested handler that holds the activity through a WeakReference, so queued messages do
     * not keep a finished activity alive. Every case assumes the UI thread, and messages that
     * arrive after finish() are dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<PreviewActivity> mOwner;
        /**
         * Flips on every recording status update that has a valid time.
         */
        private boolean logBo = true;

        public MainHandler(PreviewActivity activity) {
            mOwner = new WeakReference<PreviewActivity>(activity);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PreviewActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing())
                return;

            switch (msg.what) {
                case MAIN_SHOW_WAITING:
                    if (activity.myLoadingDialog == null) {
                        activity.myLoadingDialog = MyLoadingDialog.createDialog(activity);
                    }
                    activity.myLoadingDialog.show();
                    break;
                case MAIN_DISMISS_WAITING:
                    if (activity.myLoadingDialog != null && activity.myLoadingDialog.isShowing()) {
                        activity.myLoadingDialog.dismiss();
                        Log.i(TAG, "-----------MAIN_DISMISS_WAITING--------");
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
                // The map comes from the status socket through WORK_SOCKET_BACK_INFO. A "2020"
                // value other than -1 means recording. The value minus one is shown in red as
                // MM:SS, for example 126 becomes 125 s, shown as "02:05". Minutes are not capped,
                // so 6001 shows "100:00".
                case MAIN_SHOW_CAMERA_INFO: {
                    HashMap<String, Integer> info = (HashMap<String, Integer>) msg.obj;
                    Log.i(TAG, "----MAIN_SHOW_CAMERA_INFO---" + info.get("2020"));
                    if (info.get("2020") != -1) {

                        Camera_isRecording = true;
                        int second = info.get("2020") - 1;

                        logBo = !logBo;

                        String timeText = "";
                        int minutePart = second / 60;
                        if (minutePart < 10) {
                            timeText = "0" + minutePart + ":";
                        } else {
                            timeText = minutePart + ":";
                        }
                        int secondPart = second % 60;
                        if (secondPart < 10) {
                            timeText = timeText + "0" + secondPart;
                        } else {
                            timeText = timeText + secondPart;
                        }
                        activity.video_time.setTextColor(Color.RED);
                        activity.video_time_land.setTextColor(Color.RED);
                        activity.video_time.setText(timeText);
                        activity.video_time_land.setText(timeText);

                        activity.tv_start.setVisibility(View.GONE);

                    } else {
                        // When not recording, the timer is blank, and the start hint is shown
                        // again in the two video modes.
                        activity.video_time.setText("");
                        activity.video_time_land.setText("");
                        if (Camera_Mode == StateTag.MODE_VIDEO || Camera_Mode == StateTag.MODE_VIDEO_DELAY) {
                            activity.tv_start.setVisibility(View.VISIBLE);
                        }
                    }
                    // When "1013" is present and not -1, its raw number replaces the timer text in
                    // white. Because it runs after the recording branch, this value wins.
                    if (info.get("1013") != -1) {
                        activity.video_time.setTextColor(Color.WHITE);
                        activity.video_time_land.setTextColor(Color.WHITE);
                        activity.video_time.setText("" + info.get("1013"));
                        activity.video_time_land.setText("" + info.get("1013"));
                    }

                    break;
                }
                case MAIN_SHOW_CAMERA_DPI_INFO: {
                    activity.dpi_info.setText((String) msg.obj);
                    activity.dpi_info_land.setText((String) msg.obj);
                    break;
                }
                // arg1 selects the icon. Values 0 to 4 map to battery_4 down to battery_0, in that
                // order, and 5 shows the charging icon. Any other value leaves both icons
                // unchanged.
                case MAIN_SHOW_BATTERY_INFO: {
                    int vbat = msg.arg1;
                    if (vbat == 0) {
                        activity.battery_info.setImageResource(R.drawable.battery_4);
                        activity.battery_info_land.setImageResource(R.drawable.battery_4);
                    } else if (vbat == 1) {
                        activity.battery_info.setImageResource(R.drawable.battery_3);
                        activity.battery_info_land.setImageResource(R.drawable.battery_3);
                    } else if (vbat == 2) {
                        activity.battery_info.setImageResource(R.drawable.battery_2);
                        activity.battery_info_land.setImageResource(R.drawable.battery_2);
                    } else if (vbat == 3) {
                        activity.battery_info.setImageResource(R.drawable.battery_1);
                        activity.battery_info_land.setImageResource(R.drawable.battery_1);
                    } else if (vbat == 4) {
                        activity.battery_info.setImageResource(R.drawable.battery_0);
                        activity.battery_info_land.setImageResource(R.drawable.battery_0);
                    } else if (vbat == 5) {
                        activity.battery_info.setImageResource(R.drawable.charge_on);
                        activity.battery_info_land.setImageResource(R.drawable.charge_on);
                    }
                    break;
                }
                case MAIN_SHOW_WIFI_SPEED:
                    activity.wifi_speed.setText((String) msg.obj);
                    activity.wifi_speed_land.setText((String) msg.obj);
                    break;
                case MAIN_FADE_OUT_INFO:
                    activity.fadeOutInfo();
                    break;
                // First resets every mode icon to its unselected form and clears the timer text.
                // It then highlights the current Camera_Mode and always ends by asking the worker
                // to refresh the resolution text for that mode.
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

                    activity.video_time.setText("");
                    activity.video_time_land.setText("");
                    switch (Camera_Mode) {
                        case StateTag.MODE_VIDEO:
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
                        case StateTag.MODE_VIDEO_DELAY:
                            activity.bt_video_leap_mode.setBackgroundResource(R.drawable.hi_time_video_mode_on);
                            activity.bt_video_leap_mode_land.setBackgroundResource(R.drawable.hi_time_video_mode_on);
                            activity.tv_start.setVisibility(View.VISIBLE);
                            break;
                        case StateTag.MODE_PHOTO:
                            activity.bt_video_mode.setImageResource(R.drawable.icon_video);
                            activity.bt_start_stop.setVisibility(View.VISIBLE);
                            activity.bt_photo_mode.setImageResource(R.drawable.icon_camera_seleted);
                            activity.bt_photo_mode_land.setBackgroundResource(R.drawable.icon_camera_seleted);
                            activity.bt_start_stop.setBackgroundResource(R.drawable.icon_start_record);
                            activity.tv_start.setVisibility(View.GONE);
                            activity.layout_photo.setBackgroundResource(R.drawable.bg_button_blue);
                            activity.layout_video.setBackgroundColor(Color.WHITE);
                            activity.tv_recordding.setTextColor(Color.BLACK);
                            activity.tv_picture.setTextColor(Color.WHITE);

                            // Photo mode is the only branch here that closes the waiting dialog
                            // itself.
                            activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);

                            break;
                        case StateTag.MODE_PHOTO_DELAY:
                            activity.bt_photo_leap_mode.setBackgroundResource(R.drawable.hi_time_pic_mode_on);
                            activity.bt_photo_leap_mode_land.setBackgroundResource(R.drawable.hi_time_pic_mode_on);
                            activity.bt_start_stop.setBackgroundResource(R.drawable.icon_start_record);
                            activity.tv_start.setVisibility(View.GONE);
                            activity.bt_start_stop_land.setBackgroundResource(R.drawable.photo_start_h);
                            break;
                        // These two cases compare against Camera_Mode as well. When it holds one
                        // of these values, keep-screen-on is changed and the surface is swapped
                        // with the still image through a queued message.
                        case StateTag.MAIN_KEEP_SCREEN_OFF:
                            activity.mSurfaceView.setKeepScreenOn(false);
                            sendEmptyMessage(MAIN_SHOW_FAKE_IMAGE);
                            break;
                        case StateTag.MAIN_KEEP_SCREEN_ON:
                            activity.mSurfaceView.setKeepScreenOn(true);
                            sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);
                            break;
                    }
                    workHandler.sendEmptyMessage(StateTag.WORK_GET_DPI_INFO_AND_SHOW);
                    break;
                // Each show restarts the 5 s auto-hide, so repeated requests keep the landscape
                // bar up. In portrait the message does nothing.
                case MAIN_LAND_SHOW_TITLE:
                    if (log_orientation == 2) {
                        activity.controler_layout_land.setVisibility(View.VISIBLE);
                        removeMessages(MAIN_LAND_HIDE_TITLE);
                        sendEmptyMessageDelayed(MAIN_LAND_HIDE_TITLE, 5 * 1000);
                    }
                    break;
                case MAIN_LAND_HIDE_TITLE:
                    activity.controler_layout_land.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Inner handler bound to wThread's looper. Every case runs on the worker thread, so blocking
     * camera calls are allowed, and view changes go through activity.mainHandler. Toasts are shown
     * from here, which works because this thread has a looper. The handler keeps its own
     * CameraRequest.
     */
    private class WorkerHandler extends Handler {
        private WeakReference<PreviewActivity> mOwner = null;
        /**
         * Consecutive failed heartbeats in the 3 s poll.
         */
        private int mBeatLog = 0;

        private CameraRequest cameraRequest = new CameraRequest(MyApplication.getAppContext());

        public WorkerHandler(Looper looper, PreviewActivity activity) {
            super(looper);
            mOwner = new WeakReference<PreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing())
                return;

            switch (msg.what) {
                // arg1 is the target mode. Switching to video cancels the idle timer and, on
                // success, starts playback and recording 500 ms later through
                // WORK_CHANGE_PLAY_RTSP_MRL. On failure the user sees a toast and the dialog
                // closes.
                case StateTag.WORK_CHANGE_CAMERA_MODE: {
                    Log.e(TAG, "handleMessage: WORK_CHANGE_CAMERA_MODE ==" + msg.arg1);
                    if (msg.arg1 == StateTag.MODE_VIDEO) {

                        workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                        boolean state = cameraRequest.setCameraMode(StateTag.MODE_VIDEO);
                        if (state) {
                            initFlag = 0;
                            workHandler.sendEmptyMessageDelayed(StateTag.WORK_CHANGE_PLAY_RTSP_MRL, 500);
                        } else {
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.hint19), Toast.LENGTH_LONG).show();
                            activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                        }
                    } else if (msg.arg1 == StateTag.MODE_PHOTO) {
                        if (Camera_isRecording == true) {
                            int state = cameraRequest.setCameraRecordOrNot(StateTag.RECORD_STOP);
                            Log.e(TAG, "handleMessage: 停止预览 " + state);
                            // The camera reply 0 or 2 is taken as "stopped". After that, the photo
                            // mode switch is retried through WORK_CHANGE_CAMERA_MODE with arg1 0 after 500 ms, and
                            // that time the not-recording branch runs.
                            if (state == 0 || state == 2) {
                                Camera_isRecording = false;
                                Message tMsg = Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_PHOTO, -2);
                                sendMessageDelayed(tMsg, 500);
                            } else {
                                Toast.makeText(mContext, activity.getString(R.string.hint17), Toast.LENGTH_SHORT).show();
                                // When the stop fails, recording is scheduled to start again after
                                // 1 s, so the preview goes back to a consistent recording state.
                                workHandler.sendEmptyMessageDelayed(StateTag.WORK_START_RECORD, 1 * 1000);
                                activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                            }
                        } else {
                            boolean state = cameraRequest.setCameraMode(StateTag.MODE_PHOTO);
                            if (state) {
                                Log.e(TAG, "handleMessage: 拍照模式");
                                initFlag = 1;
                                // After a successful switch to photo mode, the player starts 1 s
                                // later through WORK_CHANGE_LIB_PLAY_MRL with arg1 0.
                                Message tMsg = Message.obtain(this, StateTag.WORK_CHANGE_LIB_PLAY_MRL, StateTag.MODE_PHOTO, -2);
                                sendMessageDelayed(tMsg, 1000);
                            } else {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.hint17), Toast.LENGTH_SHORT)
                                        .show();
                                activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                                workHandler.sendEmptyMessageDelayed(StateTag.WORK_START_RECORD, 1 * 1000);
                            }
                            // The idle timer is armed whether or not the photo switch succeeded.
                            if (workHandler != null) {
                                workHandler.sendEmptyMessageDelayed(StateTag.WORK_AUTO_CHANGE, 60 * 1000);
                            }
                        }
                    }
                    break;
                }
                case StateTag.WORK_CHANGE_LIB_PLAY_MRL:
                    Log.e(TAG, "handleMessage:WORK_CHANGE_LIB_PLAY_MRL ====" + msg.arg1);
                    // This drops any other queued WORK_CHANGE_LIB_PLAY_MRL, so the player is not created twice when two
                    // paths request playback close together.
                    workHandler.removeMessages(StateTag.WORK_CHANGE_LIB_PLAY_MRL);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    if (msg.arg1 == StateTag.MODE_VIDEO) {
                        // Video playback also reopens the status socket (WORK_SOCKET_CONNET_CAM). Photo playback
                        // instead closes it, in the branch below.
                        workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);

                        // The same player start call appears in all the playback cases.
                        // Camera_Mode is updated before MAIN_VIEW_MODE_CHANGE is sent, so the UI
                        // reads the new mode.
                        mSurfaceView.createPlayer(StateTag.RTSP_PATH, true, 200);
                        activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);
                        Camera_Mode = StateTag.MODE_VIDEO;
                        activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);
                    } else if (msg.arg1 == StateTag.MODE_PHOTO) {
                        mSurfaceView.createPlayer(StateTag.RTSP_PATH, true, 200);
                        activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);

                        Camera_Mode = StateTag.MODE_PHOTO;
                        // Photo mode drops the status socket and cancels its watchdog. That way
                        // WORK_NO_RECEIVE cannot reconnect it while taking pictures.
                        cameraRequest.disSocketConnect();
                        workHandler.removeMessages(StateTag.WORK_NO_RECEIVE);
                        activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);
                        Log.i(TAG, "--------MODE_PHOTO去断开连接----------");
                    }
                    break;

                case StateTag.WORK_SOCKET_CONNET_CAM:
                    workHandler.removeMessages(StateTag.WORK_NO_RECEIVE);
                    // This is the socket watchdog. Every WORK_SOCKET_BACK_INFO status message pushes WORK_NO_RECEIVE back
                    // another 5 s. If no status arrives in time, WORK_NO_RECEIVE reconnects the socket through
                    // WORK_SOCKET_CONNET_CAM, except in photo mode.
                    workHandler.sendEmptyMessageDelayed(StateTag.WORK_NO_RECEIVE, 5 * 1000);
                    // The reconnect runs on its own thread, so the 1 s pause and the socket setup
                    // do not hold up other worker messages. Socke_Connect is given workHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "WORK_SOCKET_CONNET_CAM");
                                // The old connection is closed first, so repeated requests do not
                                // leave two sockets open.
                                cameraRequest.disSocketConnect();
                                Thread.sleep(1 * 1000);
                                cameraRequest.Socke_Connect(workHandler);
                            } catch (Exception e) {
                                Log.i(TAG, "Exception" + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                    }).start();

                    break;
                case StateTag.WORK_SOCKET_BACK_INFO: {
                    // While leaving for another screen, status updates are dropped before the
                    // watchdog is pushed back.
                    if (isNotDiscount) {
                        return;
                    }
                    PreviewActivity.workHandler.removeMessages(StateTag.WORK_NO_RECEIVE);
                    PreviewActivity.workHandler.sendEmptyMessageDelayed(StateTag.WORK_NO_RECEIVE,  5 * 1000);

                    HashMap<String, Integer> info = (HashMap<String, Integer>) msg.obj;
                    Integer status = info.get("3020");
                    Log.i(TAG, "----------statu----------" + status);
                    // Status 9 is handled as "not recording". In video mode recording is restarted
                    // through WORK_START_RECORD after 500 ms. Status 8 or 1 marks recording as active.
                    if (status == StateTag.WIFIAPP_RET_RECORD_STOPPED) {
                        if (Camera_Mode == StateTag.MODE_VIDEO) {
                            Log.e(TAG, "handleMessage: 重新开始录像");
                            workHandler.sendEmptyMessageDelayed(StateTag.WORK_START_RECORD, 500);
                        } else {
                            Log.e(TAG, "handleMessage: 拍照模式");
                        }
                        Camera_isRecording = false;
                    } else if (status == StateTag.WIFIAPP_RET_RECORD_STARTED || status == StateTag.WIFIAPP_RET_MOVIE_TIMELAPSE_START) {
                        Camera_isRecording = true;
                    }
                    // The same map is forwarded unchanged, with -1 in both args, for the timer
                    // display.
                    Message tMsg = Message.obtain(activity.mainHandler, MAIN_SHOW_CAMERA_INFO, -1, -1, msg.obj);
                    tMsg.sendToTarget();
                    break;
                }
                // Does nothing in photo mode. If the camera already reports recording, it only
                // closes the dialog. Otherwise it starts recording. A missing card or a full card
                // only shows a toast, and any other reply counts as started and replays the video
                // stream 500 ms later, replacing any pending play request.
                case StateTag.WORK_START_RECORD: {
                    if(Camera_Mode == StateTag.MODE_PHOTO ){
                        return;
                    }
                    if (cameraRequest.isRecording()) {
                        activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                        Log.i(TAG, "--------------WORK_START_RECORD-------true");
                    } else {
                        Log.e(TAG, "打开录像");
                        int state = cameraRequest.setCameraRecordOrNot(StateTag.RECORD_START);
                        if (state == StateTag.WIFIAPP_RET_NO_CARD) {
                            Toast.makeText(activity, activity.getString(R.string.nosd), Toast.LENGTH_SHORT).show();
                        } else if (state == StateTag.WIFIAPP_RET_STORAGE_FULL) {
                            Toast.makeText(activity, activity.getString(R.string.SDfull), Toast.LENGTH_SHORT).show();
                        } else {
                            Camera_isRecording = true;
                            Message tmpMsg = Message.obtain();
                            tmpMsg.what = StateTag.WORK_CHANGE_LIB_PLAY_MRL;
                            tmpMsg.arg1 = StateTag.MODE_VIDEO;
                            removeMessages(StateTag.WORK_CHANGE_LIB_PLAY_MRL);
                            Log.i(TAG, "------WORK_SOCKET_BACK_INFO-------WORK_CHANGE_LIB_PLAY_MRL");

                            sendMessageDelayed(tmpMsg, 500);

                        }
                    }
                    break;
                }
                case StateTag.WORK_ON_CREATE_CHECK: {
                    // Both the mode and the recording state come from blocking requests to the
                    // camera, not from local fields.
                    int playMode = cameraRequest.getCameraMode();
                    boolean isRecording = false;
                    if (cameraRequest.isRecording()) {
                        Camera_isRecording = true;
                        isRecording = true;
                        Log.e(TAG, "handleMessage: 正在录像");
                    }
                    // These are the startup choices. In video mode and not recording, start
                    // recording (WORK_START_RECORD). In another mode and not recording, switch to video (WORK_CHANGE_CAMERA_MODE).
                    // While recording, play in the current mode (WORK_CHANGE_LIB_PLAY_MRL).
                    if (isRecording == false && playMode == 1) {
                        workHandler.sendEmptyMessage(StateTag.WORK_START_RECORD);
                        Log.i(TAG, "---------WORK_ON_CREATE_CHECK------11111111111");
                    } else if (isRecording == false) {
                        Message tMsg = Message.obtain();
                        tMsg.what = StateTag.WORK_CHANGE_CAMERA_MODE;
                        tMsg.arg1 = StateTag.MODE_VIDEO;
                        sendMessage(tMsg);
                        Log.i(TAG, "---WORK_ON_CREATE_CHECK----------2222222222222222");
                    } else {
                        Message tMsg = Message.obtain();
                        tMsg.what = StateTag.WORK_CHANGE_LIB_PLAY_MRL;
                        tMsg.arg1 = playMode;
                        sendMessage(tMsg);
                        Log.i(TAG, "---WORK_ON_CREATE_CHECK----------33333333333333333");
                    }
                    break;
                }
                // Only the no-card and storage-full replies are reported. Any other result is
                // silent.
                case StateTag.WORK_TAKE_PICTURE: {
                    int result = cameraRequest.takePicture();
                    if (result == StateTag.WIFIAPP_RET_NO_CARD) {
                        Toast.makeText(activity, activity.getString(R.string.nosd), Toast.LENGTH_SHORT)
                                .show();
                    } else if (result == StateTag.WIFIAPP_RET_STORAGE_FULL) {
                        Toast.makeText(activity, activity.getString(R.string.SDfull), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                // arg1 is turned into the setting key. For example, 2002 becomes "2002". The value
                // is only logged.
                case StateTag.WORK_GET_CAMERA_STATE: {
                    String mode = "" + msg.arg1;
                    int value = cameraRequest.getTargetSettingValue(mode);
                    Log.e(TAG, "value == " + value);
                    break;
                }
                // A successful version read chains straight into the resolution text. On failure
                // cameraVersion keeps its old value.
                case StateTag.WORK_GET_CAMERA_VERSION:
                    try {
                        cameraVersion = cameraRequest.getCameraVersion();
                        Logger.e(TAG, "Camera Version : " + cameraVersion);
                        sendEmptyMessage(StateTag.WORK_GET_DPI_INFO_AND_SHOW);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "case StateTag.WORK_GET_CAMERA_VERSION  --  Error");
                    }
                    break;
                // Both texts are read from the camera only while either one is still null. Modes
                // other than video and photo send an empty string. Any failure, such as a null
                // cameraVersion, skips the update.
                case StateTag.WORK_GET_DPI_INFO_AND_SHOW:

                    try {
                        if (video_dpi == null || pic_dpi == null) {
                            String videoStr = cameraVersion.getVideoDPI(cameraRequest.getTargetSettingValue("2002"));
                            String picStr = cameraVersion.getPicDPI(cameraRequest.getTargetSettingValue("1002"));
                            video_dpi = videoStr;
                            pic_dpi = picStr;
                        }

                        String pre_info = "";

                        if (Camera_Mode == StateTag.MODE_VIDEO) {
                            pre_info = video_dpi;
                        } else if (Camera_Mode == StateTag.MODE_PHOTO) {
                            pre_info = pic_dpi;
                        }

                        Message msg_dpi = Message.obtain();
                        msg_dpi.what = MAIN_SHOW_CAMERA_DPI_INFO;
                        msg_dpi.obj = pre_info;
                        activity.mainHandler.sendMessage(msg_dpi);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case StateTag.WORK_GET_CAMERA_BATTERY: {
                    if (activity.mainHandler == null) {
                        return;
                    }
                    try {
                        // The byte count is divided by 1024 before it is narrowed to int.
                        int totalRx = (int) (TrafficStats.getTotalRxBytes() / 1024);

                        // received KB per 3 second poll
                        lastDataSizeLog = (totalRx - lastDataSizeLog) / 3;
                        // Example: with the previous total at 10000 KB and the current one at
                        // 10300 KB, the result is (10300 − 10000) / 3 = 100, shown as "100Kb/s". A
                        // negative result or one above 2500 is replaced by 200.
                        if (lastDataSizeLog < 0 || lastDataSizeLog > 2500) lastDataSizeLog = 200;

                        if (Camera_Mode == StateTag.MODE_VIDEO) {
                            // This applies only in video mode. Three polls in a row at 1 KB/s or
                            // less, about 9 seconds at the 3 second poll rate, show the waiting
                            // dialog and replay the stream through WORK_REFRESH_PLAY_RTSP_MRL. Any faster poll resets the
                            // count.
                            if (lastDataSizeLog <= 1) {
                                speedTime++;
                                if (speedTime == 3) {
                                    activity.mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                    Log.e(TAG, "handleMessage: 重新播放");
                                    PreviewActivity.workHandler.sendEmptyMessageDelayed(StateTag.WORK_REFRESH_PLAY_RTSP_MRL, 500);
                                    speedTime = 0;
                                }
                            } else {
                                speedTime = 0;
                            }
                        }

                        Message dataSizeMsg = Message.obtain();
                        dataSizeMsg.what = MAIN_SHOW_WIFI_SPEED;
                        dataSizeMsg.obj = lastDataSizeLog + "Kb/s";
                        activity.mainHandler.sendMessage(dataSizeMsg);
                        // Between the rate calculation and this line the field holds the rate.
                        // Here it goes back to holding the raw total, so the next poll measures
                        // from it.
                        PreviewActivity.lastDataSizeLog = totalRx;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "case StateTag.WORK_GET_CAMERA_BATTERY -- wifi speed --  Error");
                    }

                    // The heartbeat has its own try block, so a failure in the speed code does not
                    // skip it.
                    try {
                        boolean isOK = cameraRequest.isHeartBeating();
                        Log.i(TAG, "handleMessage: 心跳" + isOK);
                        if (isOK == false) {
                            mBeatLog++;
                        } else {
                            mBeatLog = 0;
                        }
                        // mBeatLog only goes back to 0 after a successful heartbeat. While the
                        // heartbeat keeps failing, every poll from the third one on sends another
                        // WORK_SOCKET_DISCONNECT.
                        if (mBeatLog >= 3) {
                            sendEmptyMessage(StateTag.WORK_SOCKET_DISCONNECT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The old poll is removed first, so only one stays queued even when onResume
                    // also sent one.
                    removeMessages(StateTag.WORK_GET_CAMERA_BATTERY);
                    sendEmptyMessageDelayed(StateTag.WORK_GET_CAMERA_BATTERY, 3 * 1000);
                    break;
                }
                case StateTag.WORK_SOCKET_DISCONNECT:
                    StateTag.DISCONNECT_COUNT++;
                    // The count is static on StateTag and only resets here. The fourth WORK_SOCKET_DISCONNECT shows
                    // the disconnect toast, drops all queued worker work and closes the screen 3 s
                    // later through START_MAIN_ACTIVITY.
                    if (StateTag.DISCONNECT_COUNT > 3) {
                        StateTag.DISCONNECT_COUNT = 0;
                        Toast.makeText(mContext, R.string.disconnect, Toast.LENGTH_SHORT).show();
                        // This clears every pending worker message, including the WORK_GET_CAMERA_BATTERY poll and the
                        // WORK_AUTO_CHANGE idle timer, so only the START_MAIN_ACTIVITY sent next will still run.
                        workHandler.removeCallbacksAndMessages(null);
                        workHandler.sendEmptyMessageDelayed(StateTag.START_MAIN_ACTIVITY, 3 * 1000);
                        return;
                    }
                    // In photo mode the failure is only counted and no reconnect is attempted.
                    if (Camera_Mode != StateTag.MODE_PHOTO) {
                        Log.i(TAG, "-----Camera_Mode != StateTag.MODE_PHOTO重连socket-----");
                        workHandler.sendEmptyMessage(StateTag.WORK_WEAK_SOCKET_CONNET);
                    }
                    break;
                case StateTag.WORK_CHECK_IS_RECORDING:
                    if (cameraRequest.isRecording() == true) {
                        Camera_isRecording = true;
                    } else {
                        Logger.i("RINA", "\u24634");
                        Camera_isRecording = false;
                    }
                    break;
                case StateTag.WORK_CLOSE_ACTIVITY:
                    isExit = false;
                    break;
                case StateTag.WORK_STOP_RECORD_IMAGE: {
                    if (Camera_isRecording) {
                        // Leaving for the album while recording first stops recording through WORK_STOP_RECORD.
                        // It then re-checks every 2 s and only navigates once Camera_isRecording
                        // is false. The same loop is used by WORK_STOP_RECORD_VEDIO and WORK_STOP_RECORD_SETTING.
                        workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD);
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_STOP_RECORD_IMAGE, 2000);
                        break;
                    }
                    // The recording has stopped, so the idle timer is cancelled, the dialog is
                    // closed and the album opens with LogMode 2. This activity then finishes.
                    workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    Intent intent = new Intent(mContext, FragmentAlbum.class);
                    intent.putExtra("LogMode", 2);
                    mContext.startActivity(intent);
                    activity.finish();
                    break;
                }
                // Same stop-then-leave loop as WORK_STOP_RECORD_IMAGE, but the album opens with
                // LogMode 1.
                case StateTag.WORK_STOP_RECORD_VEDIO: {
                    if (Camera_isRecording) {
                        workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD);
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_STOP_RECORD_VEDIO, 2000);
                        break;
                    }
                    workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    Intent intent = new Intent(mContext, FragmentAlbum.class);
                    intent.putExtra("LogMode", 1);
                    mContext.startActivity(intent);
                    activity.finish();
                    break;
                }
                // A reply of 0 or 2 counts as stopped. Any other reply keeps the recording flag
                // set, so the 2 s loops in the leave cases try again.
                case StateTag.WORK_STOP_RECORD: {
                    int state = cameraRequest.setCameraRecordOrNot(StateTag.RECORD_STOP);
                    Log.e(TAG, "-----State----- 停止录像" + state);
                    if (state == 0 || state == 2) {
                        Camera_isRecording = false;
                    } else {
                        activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                        Toast.makeText(mContext, activity.getString(R.string.hint19), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case StateTag.CLOSE_ACTIVITY:
                    activity.finish();
                    break;
                case StateTag.WORK_AUTO_CHANGE:
                    // This is the idle timer, armed for 60 s after photo actions and after
                    // switching to photo mode. When it fires and nothing is recording, it switches
                    // the camera back to video mode through WORK_CHANGE_CAMERA_MODE with arg1 1.
                    if (Camera_isRecording) {
                        Toast.makeText(activity, activity.getString(R.string.hint17), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    activity.mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                    Log.i(TAG, "去开启录像");
                    Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_VIDEO, -2).sendToTarget();
                    break;
                case StateTag.WORK_WEAK_SOCKET_CONNET:
                    // Only one pending retry is kept, however many disconnects asked for a
                    // reconnect.
                    removeMessages(StateTag.WORK_WEAK_SOCKET_CONNET);
                    // wait for a usable wifi signal before reconnecting
                    if (wifi_level <= 2) {
                        sendEmptyMessageDelayed(StateTag.WORK_WEAK_SOCKET_CONNET, 3000);
                        break;
                    }
                    // A reconnect first re-runs the WORK_ON_CREATE_CHECK state check, which restarts playback. Then
                    // the socket watchdog WORK_NO_RECEIVE is replaced by a fresh socket connect (WORK_SOCKET_CONNET_CAM) half a
                    // second later.
                    Message.obtain(workHandler, StateTag.WORK_ON_CREATE_CHECK, Camera_Mode, -2).sendToTarget();
                    removeMessages(StateTag.WORK_NO_RECEIVE);
                    sendEmptyMessageDelayed(StateTag.WORK_SOCKET_CONNET_CAM, 500);
                    break;
                // When the heartbeat answers, this shows the dialog, re-runs the startup check and
                // reconnects the status socket. When it does not, it retries every second while
                // isAppAlive is true and shows the still image instead of the stream.
                case StateTag.WORK_CHECK_HEART_BEAT:
                    if (cameraRequest.isHeartBeating() == true) {
                        activity.mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                        activity.createPlayer();
                        workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                        PreviewActivity.setCameraConnet(true);
                    } else {
                        if (isAppAlive) {
                            removeMessages(StateTag.WORK_CHECK_HEART_BEAT);
                            sendEmptyMessageDelayed(StateTag.WORK_CHECK_HEART_BEAT, 1 * 1000);
                        }
                        PreviewActivity.setCameraConnet(false);
                        activity.mainHandler.sendEmptyMessage(MAIN_SHOW_FAKE_IMAGE);
                    }
                    break;
                // Closes the dialog and shows a long failure toast. No retry is scheduled.
                case StateTag.TIMEOUT:
                    Log.i(TAG, "超时");
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    Toast.makeText(mContext, R.string.hint19, Toast.LENGTH_LONG).show();
                    break;
                case StateTag.WORK_NO_RECEIVE:
                    if (Camera_Mode == StateTag.MODE_PHOTO) {
                        return;
                    }
                    workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                    break;
                // Hides the dialog without checking whether it is showing.
                case StateTag.WORK_DIAMISS_DIALOG:
                    if (activity.myLoadingDialog != null) {
                        activity.myLoadingDialog.dismiss();
                    }
                    break;
                case StateTag.WORK_STOP_RECORD_SETTING: {
                    if (Camera_isRecording) {
                        workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD);
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_STOP_RECORD_SETTING, 2000);
                        break;
                    }
                    workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    // The settings screen opens at most once per 3 s of uptime. The time is shared
                    // through MyApplication with the click handler, so a tap and a queued WORK_STOP_RECORD_SETTING
                    // cannot both open it.
                    if (SystemClock.uptimeMillis() - MyApplication.getGo_setting_time() < 3000) {
                        return;
                    }
                    MyApplication.setGo_setting_time(SystemClock.uptimeMillis());
                    Intent intent = new Intent(activity, setting.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camera", cameraVersion);
                    intent.putExtras(bundle);
                    // Set before starting the settings screen, so this activity's onStop keeps the
                    // saved camera network.
                    isNotDiscount = true;
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                }
                // Runs after a successful switch to video. It reconnects the status socket, starts
                // playback, redraws the controls and then starts recording 500 ms later.
                case StateTag.WORK_CHANGE_PLAY_RTSP_MRL:
                    workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    Log.e(TAG, "handleMessage: 播放" + StateTag.RTSP_PATH);
                    mSurfaceView.createPlayer(StateTag.RTSP_PATH, true, 200);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);
                    Camera_Mode = StateTag.MODE_VIDEO;
                    activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);
                    workHandler.sendEmptyMessageDelayed(StateTag.WORK_START_RECORD, 500);
                    break;
                // Needs at least three characters and parses the second one as the version digit.
                // For example, "V3.1" gives "3", so VERSION_CODE is 3. The full text is saved
                // under "version".
                case StateTag.WORK_GET_VERSION: {
                    String str = (String) msg.obj;
                    if (!TextUtils.isEmpty(str) && str.length() > 2) {
                        StateTag.VERSION_CODE = Integer.parseInt((String) str.subSequence(1, 2));
                        Log.e(TAG, "Version----------" + str);
                        SharedPreferencesUtils.setParam(mContext, "version", str);
                    }
                    break;
                }
                case StateTag.WORK_CHANGE_VERSION:
                    getFirmVersion();
                    break;
                // Replays the stream after a stall was detected. Unlike WORK_CHANGE_PLAY_RTSP_MRL
                // it does not start recording, and it closes the dialog itself.
                case StateTag.WORK_REFRESH_PLAY_RTSP_MRL:
                    workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_CONNET_CAM);
                    mSurfaceView.createPlayer(StateTag.RTSP_PATH, true, 200);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_FAKE_IMAGE);
                    Camera_Mode = StateTag.MODE_VIDEO;
                    activity.mainHandler.sendEmptyMessage(MAIN_VIEW_MODE_CHANGE);
                    activity.mainHandler.sendEmptyMessage(MAIN_DISMISS_WAITING);
                    break;
                case StateTag.IS_WIFI_CONNECT: {
                    boolean connected = isWifiConnect(mContext);
                    Log.i(TAG, "--IS_WIFI_CONNECT--" + connected);
                    if (connected) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // The connected SSID must contain the saved ssid. Otherwise a toast is
                        // shown and the phone leaves that network.
                        if(wifiInfo.getSSID().contains(ssid)){
                            workHandler.sendEmptyMessageDelayed(StateTag.WIFI_CONNETCT_SUCCESS, 1500);
                        }else{
                            Toast.makeText(mContext, R.string.hint21, Toast.LENGTH_SHORT).show();
                            int netId = wifiInfo.getNetworkId();
                            wifiManager.disableNetwork(netId);
                            wifiManager.disconnect();
                        }
                        // On success or mismatch, polling stops. Only a missing Wi-Fi connection
                        // re-posts IS_WIFI_CONNECT every second.
                        workHandler.removeMessages(StateTag.IS_WIFI_CONNECT);
                    } else {
                        workHandler.sendEmptyMessageDelayed(StateTag.IS_WIFI_CONNECT, 1000);
                    }
                    break;
                }
                case StateTag.START_MAIN_ACTIVITY:
                    activity.finish();
                    break;
                // Closes the screen 2 s after this message arrives, through START_MAIN_ACTIVITY.
                case StateTag.PAUSE_TIME:
                    workHandler.sendEmptyMessageDelayed(StateTag.START_MAIN_ACTIVITY, 2000);
                    break;
                // Probes the camera every 1.5 s. On success it switches to video, restarts the
                // poll and sets isPause, so the next onResume checks the connection again.
                case StateTag.WIFI_CONNETCT_SUCCESS: {
                    boolean isSuccess = cameraRequest.isConnectCamera();
                    if (isSuccess) {
                        workHandler.removeMessages(StateTag.WIFI_CONNETCT_SUCCESS);
                        unconnecttime = 0;
                        Log.e(TAG, "handleMessage WIFI_CONNETCT_SUCCESS 连接成功 ");
                        // On success, video mode is requested through WORK_CHANGE_CAMERA_MODE with arg1 1, and the WORK_GET_CAMERA_BATTERY
                        // speed and heartbeat poll restarts.
                        Message tMsg = Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_VIDEO, -2);
                        tMsg.sendToTarget();
                        workHandler.sendEmptyMessage(StateTag.WORK_GET_CAMERA_BATTERY);
                        isAppAlive = true;
                        workHandler.sendEmptyMessage(StateTag.WORK_CHECK_PHONE_ALBUM);
                        isPause = true;
                    } else {
                        unconnecttime++;
                        // The fifth failure in a row, about 6 s after the first probe, shows a
                        // toast and clears every worker message, including the poll. No further
                        // reconnect is scheduled.
                        if (unconnecttime == 5) {
                            unconnecttime = 0;
                            Toast.makeText(mContext, R.string.hint21, Toast.LENGTH_SHORT).show();
                            workHandler.removeMessages(StateTag.WIFI_CONNETCT_SUCCESS);
                            workHandler.removeCallbacksAndMessages(null);
                            return;
                        }
                        Log.i(TAG, "--再次访问记录仪--");
                        workHandler.sendEmptyMessageDelayed(StateTag.WIFI_CONNETCT_SUCCESS, 1500);
                    }
                    break;
                }
                // Sent once by onCreate after 3 s. getPriviewFileName calls GET_SHOW_IMAGE inline
                // on this same thread.
                case StateTag.DISCONNECT_CAMERA:
                    Log.i("taro", "----------------StateTag.DISCONNECT_CAMERA-------------");
                    getPriviewFileName("MOVIE");
                    break;
                case StateTag.GET_SHOW_IMAGE: {
                    // The thumbnail URL built by getPriviewFileName is handed to GetBitmapTask.
                    String url = (String) msg.obj;
                    Log.i("taro","--------GET_SHOW_IMAGE--------" + url);
                    (new GetBitmapTask(url)).execute();
                    Log.i("taro","--------GET_SHOW_IMAGE222222222--------");
                    break;
                }
                default:
                    break;
            }
        }
    }




    /**
     * True only in landscape. Back and the portrait restore depend on it.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration();
        int orientation = mConfiguration.orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Sends command 3008 on a new thread, with par chosen from the default locale's
     * language-country text. "zh-CN" gives 1, "zh-HK" or "zh-TW" gives 2, and anything else,
     * "en-US" included, gives 0.
     */
    private static void systemLan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Locale mlocale = Locale.getDefault();
                explorer_define explorer = new explorer_define();
                String lang = mlocale.getLanguage() + "-" + mlocale.getCountry();
                if (lang.contains("zh-CN")) {
                    explorer.sendCmd("http://192.168.1.254/?custom=1&cmd=3008&par=1");
                } else if (lang.contains("zh-HK") || lang.contains("zh-TW")) {
                    explorer.sendCmd("http://192.168.1.254/?custom=1&cmd=3008&par=2");
                } else if (lang.contains("en-US")) {
                    explorer.sendCmd("http://192.168.1.254/?custom=1&cmd=3008&par=0");
                } else {
                    explorer.sendCmd("http://192.168.1.254/?custom=1&cmd=3008&par=0");
                }
            }

        }).start();
    }


    /**
     * Every click first plays the scale animation and then acts on the view id. The paths that
     * leave for another screen set isNotDiscount first, so onStop keeps the camera network. The
     * back button does not.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            v.startAnimation(AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.scale_imageview));
            switch (v.getId()) {
                case R.id.back_button:
                    finish();
                    break;
                // Cancels any pending automatic recording start. In video mode it asks for
                // confirmation and then leaves for the album through the worker's stop-recording
                // loop. In other modes it opens the album with LogMode 1 at once.
                case R.id.video_play_back_bt:
                    workHandler.removeMessages(StateTag.WORK_START_RECORD);
                    if (Camera_Mode == StateTag.MODE_VIDEO) {
                        new IOSAlertDialog(PreviewActivity.this)
                                .builder()
                                .setTitle(getString(R.string.my_dialog_title))
                                .setMsg(getString(R.string.my_dialog_ask))
                                .setPositiveButton(getString(R.string.my_dialog_agree),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                isNotDiscount = true;
                                                mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                                workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD_VEDIO);
                                            }
                                        }).setNegativeButton(getString(R.string.my_dialog_refuse),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    } else {
                        isNotDiscount = true;
                        Intent mIntent = new Intent(PreviewActivity.this, FragmentAlbum.class);
                        mIntent.putExtra("LogMode", 1);
                        startActivity(mIntent);
                        finish();
                    }

                    break;

                // Same as the video playback button, but the album opens with LogMode 2.
                case R.id.image_play_back_bt:
                    workHandler.removeMessages(StateTag.WORK_START_RECORD);
                    if (Camera_Mode == StateTag.MODE_VIDEO) {
                        new IOSAlertDialog(PreviewActivity.this)
                                .builder()
                                .setTitle(getString(R.string.my_dialog_title))
                                .setMsg(getString(R.string.my_dialog_ask))
                                .setPositiveButton(getString(R.string.my_dialog_agree),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                isNotDiscount = true;
                                                mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                                workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD_IMAGE);
                                            }
                                        }).setNegativeButton(getString(R.string.my_dialog_refuse),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    } else {
                        isNotDiscount = true;

                        Intent mIntent = new Intent(PreviewActivity.this, FragmentAlbum.class);
                        mIntent.putExtra("LogMode", 2);
                        startActivity(mIntent);
                        finish();
                    }
                    break;
                // Any video-mode tap cancels the idle timer. When already in video it stops there.
                // Otherwise it clears isNotDiscount and asks the worker to switch to video.
                case R.id.layout_video:
                case R.id.video_mode_land:
                case R.id.video_mode:
                    workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);

                    if (Camera_Mode == StateTag.MODE_VIDEO) {
                        break;
                    }

                    isNotDiscount = false;
                    mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                    Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_VIDEO, -2).sendToTarget();
                    break;
                // From video, the switch to photo needs confirmation, because recording may have
                // to stop. In photo mode the tap is ignored. From the other modes it shows the
                // shutter button and switches directly.
                case R.id.photo_mode:
                case R.id.photo_mode_land:
                case R.id.layout_photo:
                    workHandler.removeMessages(StateTag.WORK_START_RECORD);
                    if (Camera_Mode == StateTag.MODE_VIDEO) {
                        new IOSAlertDialog(PreviewActivity.this).builder().setTitle(getString(R.string.my_dialog_title)).setMsg(getString(R.string.my_dialog_ask)).setPositiveButton(getString(R.string.my_dialog_agree), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isNotDiscount = true;
                                mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_PHOTO, -2).sendToTarget();

                            }
                        }).setNegativeButton(getString(R.string.my_dialog_refuse), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        if (Camera_Mode == StateTag.MODE_PHOTO) {
                            break;
                        }
                        bt_start_stop.setVisibility(View.VISIBLE);
                        mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                        Message.obtain(workHandler, StateTag.WORK_CHANGE_CAMERA_MODE, StateTag.MODE_PHOTO, -2)
                                .sendToTarget();

                    }
                    break;
                case R.id.iv_changeView:{

                    // Sends command 3034 with the opposite par on a background thread: 3 when
                    // isBehind is true and 0 otherwise. The flag flips only when the camera
                    // accepts, so a failed request leaves the next tap sending the same value.
                    if(isBehind){
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {


                                CameraRequest cameraRequest = new CameraRequest(MyApplication.getAppContext());
                                boolean value = cameraRequest.sendCmd("http://192.168.1.254/?custom=1&cmd=3034&par=3");

                                if (value == true) {
                                    isBehind = false;
                                }

                            }

                        };
                        new Thread(runnable).start();
                    }else{
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                CameraRequest cameraRequest = new CameraRequest(MyApplication.getAppContext());
                                boolean value = cameraRequest.sendCmd("http://192.168.1.254/?custom=1&cmd=3034&par=0");

                                if (value == true) {
                                    isBehind = true;
                                }
                            }

                        };
                        new Thread(runnable).start();
                    }

                    break;
                }

                case R.id.setting_button:
                case R.id.layout_setting:
                case R.id.setting_mode_land:
                case R.id.setting_mode:

                    workHandler.removeMessages(StateTag.WORK_START_RECORD);
                    // While recording, settings are only opened after confirmation, through WORK_STOP_RECORD_SETTING,
                    // which stops recording first.
                    if (Camera_isRecording) {
                        new IOSAlertDialog(PreviewActivity.this).builder().setTitle(getString(R.string.my_dialog_title)).setMsg(getString(R.string.my_dialog_ask)).setPositiveButton(getString(R.string.my_dialog_agree), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isNotDiscount = true;
                                mainHandler.sendEmptyMessage(MAIN_SHOW_WAITING);
                                workHandler.sendEmptyMessage(StateTag.WORK_STOP_RECORD_SETTING);
                            }
                        }).setNegativeButton(getString(R.string.my_dialog_refuse), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                        break;
                    }
                    // This is the same 3 s guard as worker case WORK_STOP_RECORD_SETTING. A second tap inside that
                    // window is ignored.
                    if (SystemClock.uptimeMillis() - MyApplication.getGo_setting_time() < 3000) {
                        return;
                    }
                    // Marked as leaving before the 3 s timestamp is recorded and the settings
                    // screen starts.
                    isNotDiscount = true;
                    MyApplication.setGo_setting_time(SystemClock.uptimeMillis());
                    Intent intent = new Intent(PreviewActivity.this, setting.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camera", cameraVersion);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
                // Forces landscape and hides this button. back_iv or the Back key restore portrait
                // and show it again.
                case R.id.allscreen_bt:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    allscreen_bt.setVisibility(View.GONE);
                    break;
                case R.id.back_iv:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    allscreen_bt.setVisibility(View.VISIBLE);
                    break;
                // In the photo modes this takes a picture and re-arms the 60 s idle timer. In the
                // video modes it only hides the start hint. Any other mode shows a toast.
                case R.id.bt_start_stop:
                case R.id.bt_start_stop_land:
                    tv_start.setVisibility(View.GONE);
                    if (Camera_Mode == StateTag.MODE_VIDEO_DELAY || Camera_Mode == StateTag.MODE_VIDEO) {
                        // nothing to do in the recording modes
                    } else if (Camera_Mode == StateTag.MODE_PHOTO || Camera_Mode == StateTag.MODE_PHOTO_DELAY) {
                        workHandler.sendEmptyMessage(StateTag.WORK_TAKE_PICTURE);
                        workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                        workHandler.sendEmptyMessageDelayed(StateTag.WORK_AUTO_CHANGE, 60 * 1000);
                    } else {
                        Toast.makeText(PreviewActivity.this, getString(R.string.nores), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;

                // Sends command 3007 with par=4 on a new thread and finishes this screen only if
                // the camera accepts.
                case R.id.power_button:
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            CameraRequest cameraRequest = new CameraRequest(MyApplication.getAppContext());
                            boolean value = cameraRequest.sendCmd("http://192.168.1.254/?custom=1&cmd=3007&par=4");

                            if (value == true) {
                                finish();
                            }

                        }

                    };
                    new Thread(runnable).start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * All three branches store the new status. The first two also log when the value actually
     * changes, for example false to true logs a connect and true to false logs a disconnect.
     */
    public static void setCameraConnet(boolean status) {
        if (status != isCameraConnet && status == true) {
            isCameraConnet = status;
            Logger.e("Kenji", "HeartBeat : 相机连上了 : " + status);
        } else if (status != isCameraConnet && status == false) {
            isCameraConnet = status;
            Logger.e("Kenji", "HeartBeat : 相机断开了 : " + status);
        } else {
            isCameraConnet = status;
        }

    }

    private static boolean isCameraConnet = false;

    /**
     * On a new thread, this requests command 3012 and reads the <Status> value. A status of "0"
     * saves the version text found after "<String>V" and its digit. Any other status saves "unKnow
     * Version". Missing tags or a non-digit throw exceptions that are caught and logged.
     */
    public static void getFirmVersion() {
        try {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    explorer_define explorer = new explorer_define();

                    String toinfo = explorer.getInput2("http://192.168.1.254/?custom=1&cmd=3012");
                    String temp = "";
                    try {
                        if (TextUtils.isEmpty(toinfo))
                            return;
                        int i;
                        int j;
                        String version = "";
                        i = toinfo.indexOf("<Status>");
                        j = toinfo.indexOf("</Status>");
                        // If either tag is missing, indexOf returns -1 and substring throws
                        // StringIndexOutOfBoundsException, which the catch below handles.
                        String status = toinfo.substring(i + "<Status>".length(), j);
                        Log.i(TAG, "-----state------" + status);
                        if (status.equals("0")) {
                            // keeps the leading "V" of the version text
                            i = toinfo.indexOf("<String>V");
                            temp = toinfo.substring(i + "<String>".length(), toinfo.length());
                            Log.i(TAG, "-----temp------" + temp);
                            j = temp.indexOf("</String>");
                            // Example: a reply containing "<String>V5.2</String>" gives version
                            // "V5.2" and VERSION_CODE 5.
                            version = temp.substring(0, j);
                            Log.e(TAG, "-----version------" + version);
                            // This uses the same one-digit rule as case WORK_GET_VERSION: the character right
                            // after the leading "V" becomes VERSION_CODE.
                            StateTag.VERSION_CODE = Integer.parseInt((String) version.subSequence(1, 2));
                            SharedPreferencesUtils.setParam(mContext, "version", version);
                        } else {
                            SharedPreferencesUtils.setParam(mContext, "version", "unKnow Version");
                        }
                    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            })).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs Wi‑Fi connection and enable/disable changes. RSSI broadcasts are ignored here and
     * handled by netReceiver.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.i(TAG, "--wifi状态改变广播---");

                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    Log.i(TAG, "wifi断开连接");
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    Log.i(TAG, "连接到-" + wifiManager.getConnectionInfo().getSSID());
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i(TAG, "---WIFI_STATE_DISABLED---");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.i(TAG, "----WIFI_STATE_ENABLED----");
                }
            }

        }

    }

    /**
     * No-argument helper with the same name as Context.registerReceiver. It registers
     * mNetworkReceiver for Wi‑Fi state, network state and RSSI changes.
     */
    private void registerReceiver() {
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkReceiver();
        }
        IntentFilter f = new IntentFilter();
        f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        f.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(mNetworkReceiver, f);
    }

    /**
     * True only when there is an active network and its type is Wi‑Fi. It returns false when no
     * network is active.
     */
    public static boolean isWifiConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        return (net != null && net.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns the framework's SSID text for the current connection. That text can be quoted, or a
     * placeholder when no SSID is known, so callers match it with contains.
     */
    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        Log.d("SSID", wifiInfo.getSSID());

        return wifiInfo.getSSID();
    }

    // onResume runs connectWifi on the worker thread, as it blocks for the scan.
    private final Runnable connectWifiTask = new Runnable() {
        @Override
        public void run() {
            connectWifi();
        }
    };

    /**
     * Scans, waits 3 s, and keeps the results whose SSID contains "CVR". With none it shows a
     * toast. With one it leaves the current network and joins it. With several it leaves the
     * current network and joins the strongest.
     */
    private void connectWifi() {
        mWifiOpenHelper.startScan();
        try {
            // This waits 3 s for the scan started above, and blocks the calling thread while it
            // does: the worker thread.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Keyed by SSID, so several access points with the same name count once, and the last one
        // seen wins.
        HashMap<String, ScanResult> wifiList = new HashMap<String, ScanResult>();
        List<ScanResult> mWifiList = mWifiOpenHelper.getWifiList();
        Log.i(TAG, "--------mWifiList.size() == -------" + mWifiList.size());
        for (int i = 0; i < mWifiList.size(); i++) {
            String tssid = mWifiList.get(i).SSID;
            Log.i(TAG, "ssid" + tssid);
            if (tssid.contains("CVR")) {
                Log.i(TAG, "-----------CVR108S ssid----------" + tssid);
                wifiList.put(tssid, mWifiList.get(i));
            }
        }
        Log.i(TAG, "--------wifiList.size() == -------" + wifiList.size());
        if (wifiList.size() == 0) {
            Log.i(TAG, "--------wifiList.size()==0--------");
            Toast.makeText(_instance, getString(R.string.hint26), Toast.LENGTH_SHORT).show();
        } else if (wifiList.size() == 1) {
            if (isWifiConnect(_instance)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int netId = wifiInfo.getNetworkId();
                wifiManager.disableNetwork(netId);
                wifiManager.disconnect();
            }
            for (ScanResult scanWifi : wifiList.values()) {
                chooseSSID = scanWifi.SSID;
                break;
            }
            Log.i(TAG, "------wac.connect333333333------");
            // An empty StateTag.password joins as an open network, and any other value as WPA. The
            // outcome is reported through workHandler.
            wac.connect(chooseSSID, StateTag.password, StateTag.password.equals("") ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA, workHandler);
        } else {
            if (isWifiConnect(_instance)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int netId = wifiInfo.getNetworkId();
                wifiManager.disableNetwork(netId);
                wifiManager.disconnect();
            }
            ScanResult mWifi = null;
            int mLevel = 0;
            for (ScanResult scanWifi : wifiList.values()) {
                int level = scanWifi.level;
                // Levels are RSSI values in dBm, which are negative, and 0 marks that nothing has
                // been chosen yet. For example, with -70 and -55 the network at -55 is chosen.
                if (mLevel == 0 || level > mLevel) {
                    mLevel = level;
                    mWifi = scanWifi;
                }
            }
            Log.i(TAG, "\n设备名：" + mWifi.SSID + " 信号强度：" + mWifi.level);
            chooseSSID = mWifi.SSID;
            Log.i(TAG, "------wac.connect2222222222-----");
            wac.connect(mWifi.SSID, StateTag.password, StateTag.password.equals("") ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA, workHandler);
        }
    }


    private void releasePlayer() {

    }

    // asks the worker thread to check the camera state, which then starts playback
    private void createPlayer() {
        try {
            // Camera_Mode is passed as arg1, but case WORK_ON_CREATE_CHECK reads the mode from the camera instead.
            Message tmpMsg = Message.obtain(workHandler, StateTag.WORK_ON_CREATE_CHECK, Camera_Mode, -2);
            tmpMsg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // If workHandler is still null, sendToTarget throws. That is caught here and a long
            // toast is shown.
            Toast.makeText(PreviewActivity.this, R.string.hint8,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceCreated");
    }

    /**
     * Each size change resets the portrait controller's margins to zero. Layout-param cast
     * failures are caught and logged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.i(TAG, "surfaceChanged - LibVLC.attachSurface");

        try {
            RelativeLayout.LayoutParams lp;
            if (controler_layout != null) {
                lp = (RelativeLayout.LayoutParams) controler_layout.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                controler_layout.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.i(TAG, "surfaceDestroyed");

    }

    /**
     * The thread is started before getLooper, which waits until the looper exists. _instance must
     * already be set, which onCreate ensures before calling this.
     */
    private void initHandler() {
        wThread = new HandlerThread("WorkerThread");
        wThread.start();
        workHandler = new WorkerHandler(wThread.getLooper(), _instance);

        // At startup, setting 2002 is read once. Case WORK_GET_CAMERA_STATE only logs the value.
        Message tMsg = Message.obtain();
        tMsg.what = StateTag.WORK_GET_CAMERA_STATE;
        tMsg.arg1 = 2002;
        workHandler.sendMessage(tMsg);

    }

    /**
     * Registers netReceiver for RSSI and battery-change broadcasts. netReceiver acts only on RSSI.
     */
    private void initManagerReceiver() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(netReceiver, filter);
    }

    /**
     * Lists the names of plain files directly in the "elubao" folder whose names contain a jpg,
     * mp4 or mov extension in lower or upper case, then sorts them in natural String order. A
     * missing folder or an empty folder returns an empty list.
     */
    private ArrayList<String> ListPhoneFileToArray() {
        ArrayList<String> storeFileArr = new ArrayList<String>();

        String photopath = Environment.getExternalStorageDirectory().getPath() + "/elubao/";
        File file = new File(photopath);
        if (file.exists() && file.isDirectory()) {
            if (file.listFiles() != null && file.listFiles().length > 0) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory() == false) {
                        String file_Name = files[i].getName();
                        if (file_Name.contains(".jpg") || file_Name.contains(".JPG")
                                || file_Name.contains(".mp4") || file_Name.contains(".MP4")
                                || file_Name.contains(".mov") || file_Name.contains(".MOV")) {
                            storeFileArr.add(file_Name);
                        }
                    }
                }
                Collections.sort(storeFileArr);
            }
        }
        return storeFileArr;
    }

    /**
     * Registered without a handler, so it runs on the main thread and may set image resources
     * directly.
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // This block sets both icons. The second RSSI block below also records wifi_level for
            // the reconnect gate in case WORK_WEAK_SOCKET_CONNET.
            if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    if (wifiInfo.getSSID() == null) {
                        return;
                    }
                    // calculateSignalLevel with 4 levels returns 0 to 3, and each level selects
                    // the matching icon from wifi_1 to wifi_4.
                    int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
                    if (signalLevel == 0) {
                        wifi_info.setImageResource(R.drawable.wifi_1);
                        wifi_info_land.setImageResource(R.drawable.wifi_1);
                    } else if (signalLevel == 1) {
                        wifi_info.setImageResource(R.drawable.wifi_2);
                        wifi_info_land.setImageResource(R.drawable.wifi_2);
                    } else if (signalLevel == 2) {
                        wifi_info.setImageResource(R.drawable.wifi_3);
                        wifi_info_land.setImageResource(R.drawable.wifi_3);
                    } else if (signalLevel == 3) {
                        wifi_info.setImageResource(R.drawable.wifi_4);
                        wifi_info_land.setImageResource(R.drawable.wifi_4);
                    }
                }
            }

            if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // With no SSID, only the portrait icon drops to the lowest level, and
                    // wifi_level keeps its previous value.
                    if (wifiInfo.getSSID() == null) {
                        wifi_info.setImageResource(R.drawable.wifi_1);
                        return;
                    }
                    int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
                    wifi_level = signalLevel;
                    if (signalLevel == 0) {
                        wifi_info.setImageResource(R.drawable.wifi_1);
                    } else if (signalLevel == 1) {
                        wifi_info.setImageResource(R.drawable.wifi_2);
                    } else if (signalLevel == 2) {
                        wifi_info.setImageResource(R.drawable.wifi_3);
                    } else if (signalLevel == 3) {
                        wifi_info.setImageResource(R.drawable.wifi_4);
                    }
                }
            }
        }
    };

    /**
     * A finger down or move cancels the 60 s idle timer, and lifting the finger re-arms it. For
     * example, a last lift at time t switches back to video at t + 60 s unless recording is
     * active. These three actions are consumed, and any other action returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (PreviewActivity.workHandler != null) {
                PreviewActivity.workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (PreviewActivity.workHandler != null) {
                PreviewActivity.workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
                PreviewActivity.workHandler.sendEmptyMessageDelayed(StateTag.WORK_AUTO_CHANGE, 60 * 1000);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (PreviewActivity.workHandler != null) {
                PreviewActivity.workHandler.removeMessages(StateTag.WORK_AUTO_CHANGE);
            }
            return true;
        }
        return false;
    }


}
