/*
 * Main screen that joins the phone to a camera's Wi-Fi network and then opens PreviewActivity. A
 * click on the connect icon or button sets the progress button to loading and posts CONNECT_CAMERA
 * to a worker HandlerThread. The worker either accepts the current network when its SSID already
 * matches a camera name, or enables Wi-Fi, scans, picks a camera SSID and calls
 * WifiConnector.connect with the stored password. It arms an 18-second CONN_PWD_ERROR fallback and
 * polls GET_SYS_INFO until the phone is on Wi-Fi. Button and label changes from the worker are
 * sent to mainHandler as messages. The two threads share chooseSSID, errorTime, camera_mode and
 * static StateTag fields, and onDestroy clears both handler queues.
 */
package com.prirelio.sjcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirelio.fragment.FragmentAlbum;
import com.prirelio.network.CameraRequest;
import com.prirelio.util.Logger;
import com.prirelio.util.NetworkUtil;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;
import com.prirelio.util.Tool;
import com.prirelio.util.WifiConnector;
import com.prirelio.util.WifiOpenHelper;
import com.prirelio.widget.CircularProgressButton;
import com.prirelio.widget.IOSAlertDialog;
import com.prirelio.widget.InputAlertDialog;
import com.caltadex.philipscamera.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    /**
     * Handler on wThread's looper; every what code from 100 upward is handled here, and onDestroy
     * sets it to null after clearing its queue.
     */
    private WorkerHandler workHandler;
    private HandlerThread wThread;
    /**
     * what codes for mainHandler only; value 0 in the same switch is BUTTON_STATE_NROMAL, so these
     * start at 1 to stay distinct from it.
     */
    private final int CHANGE_CONNECT_BUTTON = 1;//按钮进度
    private final int CHANGE_IS_CONNECTTING = 2;//更改按钮显示状态
    private final int CHANGE_CLICK_CONNECTTING = 3;//可重复点击
    private final int CHANGE_SUCCESS_CONNECTTING = 4;//连接成功
    private CircularProgressButton connect_bt;
    private ImageView connect_iv,bt_localImage,bt_localVideo;
    private ImageView iv_background, iv_setting_input;
    /**
     * Progress values for CircularProgressButton: 0 idle, 50 loading (shown as indeterminate), 100
     * success, -1 failure. Each click handler acts only at 0, so any other value blocks new
     * attempts.
     */
    private final int BUTTON_STATE_NROMAL = 0;
    private final int BUTTON_STATE_LOADING = 50;
    private final int BUTTON_STATE_SUCCEED = 100;
    private final int BUTTON_STATE_DEFEAT = -1;
    /**
     * Written by onResume and onStop; the worker opens its dialogs only while it equals
     * StateTag.RESUME.
     */
    public  int ACTIVITY_STATE;
    private CameraRequest cameraRequest;
    private TextView tv_connerct;
    /**
     * Filled from cameraRequest.getCameraMode in NET_CONNECT_CAMERA_WIFI and sent to
     * PreviewActivity as the "mode" extra; -1 until then.
     */
    private int camera_mode = -1;//默认为无
    /**
     * Static reference set in onCreate and used as the Context for preferences, Toasts and
     * isWifiConnect from both threads.
     */
    public static MainActivity _instance;
    private  int nullTime = 0;
    private WifiOpenHelper mWifiOpenHelper;
    private WifiConnector wac;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    /**
     * SSID picked from the last scan by connectWifi; GET_SYS_INFO accepts the connected network
     * only when its SSID contains this value.
     */
    private String chooseSSID = "";
    private List<String> saveWifiList;
    private int unconnecttime = 0;
    private NetworkReceiver mNetworkReceiver;
    private String netSSID = "";
    /**
     * Raised by one each time the password dialog is confirmed; CONN_PWD_ERROR tests it for
     * exactly 3 and resets it to 0 in both branches.
     */
    private int errorTime = 0;
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cycle driven by what 0: at progress 0 it shows loading and reposts itself after
                // 1000 ms; in loading it picks success or failure at random and reposts after 1250
                // ms; at 100 or -1 it returns to 0. Example: 0 → 50 → (1 s) 100 → (1.25 s) 0.
                case BUTTON_STATE_NROMAL://Button loading状态结束还原图标
                    if(connect_bt.getProgress() == BUTTON_STATE_NROMAL){
                        Log.i("--<>--", "connect_bt.getProgress() == 0");
                        connect_bt.setProgress(BUTTON_STATE_LOADING);
                        sendEmptyMessageDelayed(BUTTON_STATE_NROMAL, 1000);
                    }else if(connect_bt.getProgress() == BUTTON_STATE_SUCCEED || connect_bt.getProgress() == BUTTON_STATE_DEFEAT){
                        Log.i("--<>--", "connect_bt.getProgress() == 100");
                        connect_bt.setProgress(BUTTON_STATE_NROMAL);
                    }else{
                        if(Math.random() > 0.5){
                            connect_bt.setProgress(BUTTON_STATE_SUCCEED);
                            workHandler.sendEmptyMessageDelayed(0, 1000);
                            sendEmptyMessageDelayed(BUTTON_STATE_NROMAL, 1250);
                            Log.i("--<>--", "Math.random() > 0.5");
                        }else{
                            connect_bt.setProgress(BUTTON_STATE_DEFEAT);
                            sendEmptyMessageDelayed(BUTTON_STATE_NROMAL, 1250);
                            Log.i("--<>--", "Math.random() < 0.5");
                        }
                    }
                    break;
                case CHANGE_CONNECT_BUTTON://更改Button状态

                    // arg1 carries the new progress; a result of 100 or -1 also schedules a return
                    // to 0 after 2000 ms, which is what lets the click handlers accept a new
                    // attempt.
                    connect_bt.setProgress(msg.arg1);
                    if(msg.arg1 == BUTTON_STATE_SUCCEED || msg.arg1 == BUTTON_STATE_DEFEAT){
                        Message message = obtainMessage();
                        message.what = CHANGE_CONNECT_BUTTON;
                        message.arg1 = BUTTON_STATE_NROMAL;
                        sendMessageDelayed(message, 2000);
                    }
                    break;
                case CHANGE_IS_CONNECTTING:
                    // Sets the label to hint30; onResume compares the label against this same
                    // string to decide which control to show.
                    tv_connerct.setText(R.string.hint30);
                    break;
                case CHANGE_CLICK_CONNECTTING:
                    // Back to idle layout: tappable icon shown, progress button hidden, label
                    // reset.
                    connect_iv.setVisibility(View.VISIBLE);
                    connect_bt.setVisibility(View.GONE);
                    tv_connerct.setText(R.string.connect);
                    break;
                case CHANGE_SUCCESS_CONNECTTING:
                    // Connected layout with the progress button visible.
                    connect_bt.setVisibility(View.VISIBLE);
                    connect_iv.setVisibility(View.GONE);
                    tv_connerct.setText(R.string.hint31);
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        int intentFlags = intent.getFlags();
        // When an existing instance is only being brought to the front, this new one finishes
        // before _instance, the worker or the receiver are set up; onDestroy's null checks cover
        // that case.
        if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        _instance = this;
        // Uses the application context for WifiManager, so the manager is not tied to this
        // activity's lifetime.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wac = new WifiConnector(wifiManager);
        mWifiOpenHelper = new WifiOpenHelper( MainActivity.this);

        wifiInfo = wifiManager.getConnectionInfo();

        // Screen size kept in static StateTag fields.
        StateTag.height = getWindowManager().getDefaultDisplay().getHeight();
        StateTag.width = getWindowManager().getDefaultDisplay().getWidth();
        // Order matters: cameraRequest and workHandler must exist before onResume posts
        // SET_CAMERA_DATA_TIME, and the click listeners from initViews read workHandler only when
        // clicked.
        initCameraRequest(); //处理与摄像机交互的类
        initViews();  //初始化控件
        initThreadHandler();//初始化handles的类
        registerReceiver();//注册网络监听

        // Loads the stored password with a default value; CONNECT_CAMERA reads it again, so a
        // password typed in the dialog applies to the next attempt.
        StateTag.password = (String) SharedPreferencesUtils.getParam(_instance, "password", "CVR88888");
    }

    /**
     * Runs on the worker thread. With Wi-Fi on it posts CONNECT_WIFI at once; otherwise it
     * requests Wi-Fi on and IS_WIFI_OPEN polls each second, then posts CONNECT_WIFI 3 s after
     * Wi-Fi reports enabled.
     */
    private void openwifi(){
        //判断手机当前的wifi状态
        boolean isOpen = wifiManager.isWifiEnabled();
        Log.i("--<>--", "---isWifiOpen---" + isOpen);
        if(isOpen) {
            workHandler.sendEmptyMessage(CONNECT_WIFI);
        }else {
            //手机没开wifi，调用api打开，延迟后再检查
            wifiManager.setWifiEnabled(true);
            workHandler.sendEmptyMessageDelayed(IS_WIFI_OPEN, 1000);
        }
    }

    private void connectWifi(){
        // The 3-second sleep blocks only the worker thread, giving the scan time to return results
        // before getWifiList is read.
        mWifiOpenHelper.startScan();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // onDestroy nulls the handlers: a user who left during the wait gets no connect.
        if (mainHandler == null) {
            return;
        }
        // Keeps only results whose SSID contains CVR in any letter case, keyed by SSID, so several
        // access points with one name become one entry (the last one read wins). Example: CVR_A,
        // home, cvr_b gives a map of CVR_A and cvr_b.
        Map<String, ScanResult> wifiMap = new HashMap<String, ScanResult>();
        List<ScanResult> mWifiList = mWifiOpenHelper.getWifiList();
        Log.i("--<>--", "--------mWifiList.size() == -------" + mWifiList.size());

        for(int i = 0;i<mWifiList.size();i++){
            String scanSsid = mWifiList.get(i).SSID;
            Log.i("--<>--", "ssid" + scanSsid);
            if(scanSsid.toUpperCase().contains("CVR")){
                Log.i("--<>--", "-----------CVR ssid----------" + scanSsid);
                wifiMap.put(scanSsid, mWifiList.get(i));
            }
        }

        // An empty scan puts the button and label back to idle and shows hint35; no connection is
        // attempted.
        if(mWifiList.size() == 0){
            Message msg = Message.obtain();
            msg.what = CHANGE_CONNECT_BUTTON;
            msg.arg1 = BUTTON_STATE_NROMAL;
            mainHandler.sendMessage(msg);
            mainHandler.sendEmptyMessage(CHANGE_CLICK_CONNECTTING);
            Toast.makeText(_instance, getString(R.string.hint35), Toast.LENGTH_SHORT).show();
        }else if(wifiMap.size() == 0){
            Log.i("--<>--", "--------wifiList.size()==0--------");
            Message msg = Message.obtain();
            msg.what = CHANGE_CONNECT_BUTTON;
            msg.arg1 = BUTTON_STATE_NROMAL;
            mainHandler.sendMessage(msg);
            mainHandler.sendEmptyMessage(CHANGE_CLICK_CONNECTTING);
            Toast.makeText(_instance, getString(R.string.hint36), Toast.LENGTH_SHORT).show();
            boolean isOpen = Tool.isOPen(MainActivity.this);
            if(!isOpen){
                checkPermission();
            }
        } else if (wifiMap.size() == 1) {
            // 已连接wifi时先断开当前连接
            if (isWifiConnect(_instance)) {
                int netId = wifiManager.getConnectionInfo().getNetworkId();
                wifiManager.disableNetwork(netId);
                wifiManager.disconnect();
            }
            // The map has exactly one key here, so the loop just copies it into chooseSSID.
            for(String ssid : wifiMap.keySet()){
                chooseSSID = ssid;
            }
            // If any SSID returned by NetworkUtil.getSsid contains chooseSSID,
            // WIFI_CONNETCT_TIMEOUT is posted and the method returns without connecting; that case
            // marks the button failed and offers Wi-Fi settings.
            List<String> connfigSSID = NetworkUtil.getSsid( wifiManager);
            int i = 0;
            if(connfigSSID.size() == 0){
                Log.i("--<>--", "------wac.connect2222222222-----");
                // The 18000 ms CONN_PWD_ERROR is queued before connect so a join that never
                // completes still ends in failure; GET_SYS_INFO removes it once the camera SSID is
                // seen. An empty password selects WIFICIPHER_NOPASS, any other WIFICIPHER_WPA.
                workHandler.sendEmptyMessageDelayed(CONN_PWD_ERROR, 18000);
                Log.i("--<>--", "------wac.connect333333333------");
                wac.connect(chooseSSID, StateTag.password, StateTag.password.equals("") ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA, workHandler);
            }else{
                for(i = 0;i<connfigSSID.size();i++){
                    if(connfigSSID.get(i).contains(chooseSSID)){
                        //手机已经连上跳转
                        workHandler.sendEmptyMessage(WIFI_CONNETCT_TIMEOUT);
                        return;
                    }
                }
                workHandler.sendEmptyMessageDelayed(CONN_PWD_ERROR, 18000);
                Log.i("--<>--", "------wac.connect333333333------");
                wac.connect(chooseSSID, StateTag.password, StateTag.password.equals("") ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA, workHandler);
            }



        }else {
            //查找WIFI信号最强的包含CVR的wifi
            // 已连接wifi时先断开当前连接
            if (isWifiConnect(_instance)) {
                int netId = wifiManager.getConnectionInfo().getNetworkId();
                wifiManager.disableNetwork(netId);
                wifiManager.disconnect();
            }
            // Picks the strongest signal. Levels are negative dBm and tempLevel 0 means nothing
            // picked yet, so the first entry is always taken. Example: -70, -55, -80 → -70 taken,
            // -55 replaces it, -80 skipped, best is -55. With two or more entries best cannot stay
            // null.
            ScanResult best = null;
            int tempLevel = 0;
            for (final ScanResult result : wifiMap.values()) {
                int level = result.level;
                if (tempLevel == 0 || level > tempLevel) {
                    best = result;
                    tempLevel = level;
                }
            }
            Log.i("--<>--", "\n设备名：" + best.SSID + " 信号强度：" + best.level);
            chooseSSID = best.SSID;
            // Same saved-network check and timed connect as the single-match branch, but using the
            // strongest result.
            List<String> connfigSSID = NetworkUtil.getSsid( wifiManager);
            int i = 0;
            if(connfigSSID.size() == 0){
                Log.i("--<>--", "------wac.connect2222222222-----");
                workHandler.sendEmptyMessageDelayed(CONN_PWD_ERROR, 18000);
                wac.connect(best.SSID, StateTag.password, StateTag.password.equals("") ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA, workHandler);
            }else{
                for(i = 0;i<connfigSSID.size();i++){
                    if(connfigSSID.get(i).contains(chooseSSID)){
                        //手机已经连上跳转
                        workHandler.sendEmptyMessage(WIFI_CONNETCT_TIMEOUT);
                        return;
                    }
                }
                workHandler.sendEmptyMessageDelayed(CONN_PWD_ERROR, 18000);
                wac.connect(best.SSID, StateTag.password, StateTag.password.equals("") ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA, workHandler);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ACTIVITY_STATE = StateTag.RESUME;
        // Visibility is restored from the label text: while it reads hint30 (connecting) the
        // progress button stays visible, otherwise the idle icon.
        if (tv_connerct.getText().equals(getResources().getString(R.string.hint30))){
            connect_bt.setVisibility(View.VISIBLE);
            connect_iv.setVisibility(View.GONE);
        } else {
            connect_iv.setVisibility(View.VISIBLE);
            connect_bt.setVisibility(View.GONE);
        }

        // Every resume asks the worker to run cameraRequest.setCameraDate off the main thread.
        workHandler.sendEmptyMessage(SET_CAMERA_DATA_TIME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here the worker stops opening dialogs on timeout or password failure.
        ACTIVITY_STATE = StateTag.STOP;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // StateTag.CONN_WIFI is static and outlives the activity, so it is cleared here.
        StateTag.CONN_WIFI = "";
        netSSID = null;

        if (workHandler != null) {
            // Clears pending delayed messages such as the 18 second timeout, so they cannot reach
            // a destroyed activity, and ends the worker thread once its current message is done.
            workHandler.removeCallbacksAndMessages(null);
            wThread.quitSafely();
            workHandler = null;
        }
        if(mainHandler != null){
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        // Unregisters only when a receiver was registered; the brought-to-front path in onCreate
        // never registers one.
        if (mNetworkReceiver != null)
            unregisterReceiver(mNetworkReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to super; the activity finishes only from the dialog's
        // positive button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new IOSAlertDialog(this).builder().setTitle(getString(R.string.my_dialog_title))
                    .setMsg(getString(R.string.hint25))
                    .setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //退出时移除已保存的相机网络
                            WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            // Removes the network id saved by GET_SYS_INFO, with -1 as the default
                            // when none was stored, and saves the configuration before finishing.
                            wifiMgr.removeNetwork((int) SharedPreferencesUtils.getParam(getApplicationContext(), "networkID", -1));
                            wifiMgr.saveConfiguration();
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查手机是否开启了移动数据
     *
     * @param context
     * @param arg
     * @return true 开启 false 未开启
     */
    public boolean getMobileDataState(Context context, Object[] arg) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = cm.getClass().getMethod("getMobileDataEnabled",
                    (Class<?>[]) (arg == null ? null : new Class[]{arg.getClass()}));
            return (Boolean) method.invoke(cm, arg);
        } catch (Exception e) {
            return false;
        }
    }

    private void initViews() {
        iv_background = findViewById(R.id.iv_background);
        iv_setting_input = findViewById(R.id.iv_setting_input);
        iv_setting_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Password dialog opens only when the button is idle and the activity is resumed;
                // confirming it goes to mInputListener.
                if (connect_bt.getProgress() != BUTTON_STATE_NROMAL)//处于Button Loading状态 main_iv_setting失效
                    return;

                if (ACTIVITY_STATE == StateTag.RESUME) {

                    new InputAlertDialog(MainActivity.this).builder(mInputListener)
                            .setTitle(getString(R.string.hint37))
                            .setPositiveButton(getString(R.string.sure))
                            .setNegativeButton(getString(R.string.camera_cancel)).show();
                }
            }
        });
        connect_iv = findViewById(R.id.connect_iv);
        connect_iv.setVisibility(View.VISIBLE);
        connect_bt = findViewById(R.id.connect_bt);
        connect_bt.setVisibility(View.GONE);
        connect_bt.setIndeterminateProgressMode(true);
        tv_connerct = findViewById(R.id.tv_connect);
        // Shared start of a connection attempt: show loading, set the connecting label, then post
        // CONNECT_CAMERA to the worker.
        connect_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.i(TAG, "Click Connect.");

                // The swap happens before the idle check, so a tap while busy still shows the
                // progress button but starts nothing.
                connect_bt.setVisibility(View.VISIBLE);
                connect_iv.setVisibility(View.GONE);

                if (connect_bt.getProgress() != BUTTON_STATE_NROMAL)//处于Button Loading状态 点击事件失效
                    return;

                Message buttonMsg = Message.obtain();
                buttonMsg.what = CHANGE_CONNECT_BUTTON;
                buttonMsg.arg1 = BUTTON_STATE_LOADING;
                mainHandler.sendMessage(buttonMsg);
                mainHandler.sendEmptyMessage(CHANGE_IS_CONNECTTING);
                workHandler.sendEmptyMessage(CONNECT_CAMERA);

            }
        });
        connect_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same start sequence as the icon, for taps on the button after it is visible.
                if (connect_bt.getProgress() != BUTTON_STATE_NROMAL)//处于Button Loading状态 点击事件失效
                    return;

                Message buttonMsg = Message.obtain();
                buttonMsg.what = CHANGE_CONNECT_BUTTON;
                buttonMsg.arg1 = BUTTON_STATE_LOADING;
                mainHandler.sendMessage(buttonMsg);
                mainHandler.sendEmptyMessage(CHANGE_IS_CONNECTTING);
                workHandler.sendEmptyMessage(CONNECT_CAMERA);
            }
        });

        bt_localImage = findViewById(R.id.bt_localImage);
        bt_localImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Album screens open only while idle; this button passes LogMode 4 and the one
                // below passes 3.
                if (connect_bt.getProgress() != BUTTON_STATE_NROMAL)//处于Button Loading状态 点击失效
                    return;
                Intent intent = new Intent(MainActivity.this,
                        FragmentAlbum.class);
                intent.putExtra("LogMode", 4);
                startActivity(intent);
            }
        });

        bt_localVideo = findViewById(R.id.bt_localVideo);
        bt_localVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (connect_bt.getProgress() != BUTTON_STATE_NROMAL)//处于Button Loading状态 点击失效
                    return;
                Intent intent = new Intent(MainActivity.this,
                        FragmentAlbum.class);
                intent.putExtra("LogMode", 3);
                startActivity(intent);
            }
        });

        // Uses the cached image under external storage as background when it exists and is
        // non-empty; otherwise the bundled drawable.
        String bj_path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(bj_path + "/CVRtemp/temp.jpg");
        if (file.exists() && file.length()>0) {
            Bitmap bmp = BitmapFactory.decodeFile(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/CVRtemp/temp.jpg");
            BitmapDrawable drawable = new BitmapDrawable(bmp);
            iv_background.setBackground(drawable);
        } else {
            iv_background.setBackgroundResource(R.drawable.icon_main_bg);
        }

    }

    @SneakyThrows
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            retriever.release();
        }
        return bitmap;
    }

    private void initCameraRequest() {
        cameraRequest = new CameraRequest(MainActivity.this);
    }

    /**
     * Calls the hidden setMobileDataEnabled through reflection; any failure is only printed, so
     * callers cannot tell whether it took effect.
     */
    public static void setDataConnectionState(Context context, boolean enable) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method setEnable = conn.getClass().getMethod("setMobileDataEnabled", boolean.class);
            setEnable.invoke(conn, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private InputAlertDialog.InputListener mInputListener = new InputAlertDialog.InputListener() {

        @Override
        public void ok(String input) {
            errorTime++;
            SharedPreferencesUtils.setParam(_instance, "password", input);
        }

        @Override
        public void cancel() {

        }
    };

    /**
     * WifiInfo.getSSID returns the name in double quotes when it decodes as UTF-8, which is why
     * the SSID checks in this class use contains rather than equals.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo net_info;
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // 信号强度变化不处理
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.i("--<>--", "--wifi状态改变广播---");
                net_info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (net_info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    Log.i("--<>--", "wifi断开连接" );
                } else if ((net_info.getState().equals(NetworkInfo.State.CONNECTED))) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();// 获取当前wifi名称

                    Log.i("--<>--", "连接到-" + wifiInfo.getSSID());
                    // Keeps the SSID of the network just joined; onDestroy sets it to null.
                    netSSID = wifiInfo.getSSID();
                    netSSID.toUpperCase().contains("CVR");
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra is treated as WIFI_STATE_DISABLED.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i("--<>--", "---WIFI_STATE_DISABLED---");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.i("--<>--", "----WIFI_STATE_ENABLED----");
                }
            }
        }
    }

    /**
     * what codes for workHandler; they live in a separate queue from mainHandler's codes.
     */
    private final static int WIFI_CONNETCT_TIMEOUT = 141;		//wifi连接超时
    private final static int NET_CONNECT_CAMERA_WIFI = 142; 	//跳转连接界面
    private final static int NET_ENTER_UPGRADE = 101;			//进入预览界面
    private final static int GET_SYS_INFO = 144;				//检查wifi是否已连接
    private final static int CONNECT_WIFI = 148;  				//用户点击连接SJCAM图标，就开始wifi连接了
    private final static int IS_WIFI_OPEN = 147;				//判断手机wifi是否开启
    private final static int CONN_PWD_ERROR = 150;				//连接不上
    private final static int SET_CAMERA_DATA_TIME = 102;//设置系统时间
    private final static int CONNECT_CAMERA = 100;

    /**
     * All cases run one at a time on the worker thread, so the sleep in connectWifi and the
     * cameraRequest calls do not block the UI, but a later message waits until the current one
     * returns.
     */
    class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_CAMERA_DATA_TIME:
                    cameraRequest.setCameraDate();
                    break;
                case CONNECT_CAMERA:
                    Log.i("--<>--", "------------CONNECT_CAMERA-----------------");
                    // Reread on each attempt so the value from the last dialog entry is used.
                    StateTag.password = (String) SharedPreferencesUtils.getParam(_instance, "password", "CVR88888");
                    Log.i("--<>--", "-StateTag.password-" + StateTag.password);
                    if (isWifiConnect(_instance)) {
                        Log.i("--<>--", "-isWifiConnect-" + isWifiConnect(_instance));
                        String ssid = getConnectWifiSsid();
                        // A current SSID containing CVR or NVT_CARDV skips scanning and goes to
                        // NET_CONNECT_CAMERA_WIFI after 2 s; any other network, or no Wi-Fi,
                        // starts openwifi.
                        if (!(ssid.contains("CVR")) && !(ssid.contains("NVT_CARDV"))) {
                            Log.i("--<>--", "-containsCVR-false----------" + ssid);
                            openwifi();
                        } else {
                            Log.i("--<>--", "-containsCVR----true");
                            workHandler.sendEmptyMessageDelayed(NET_CONNECT_CAMERA_WIFI, 2000);
                        }
                    } else {
                        openwifi();
                    }
                    break;
                case NET_CONNECT_CAMERA_WIFI:
                    // Connected: marks success and schedules preview. Example: success shown at t,
                    // preview started at t+1000 ms, button back to idle at t+2000 ms through the
                    // CHANGE_CONNECT_BUTTON reset.
                    unconnecttime = 0;
                    camera_mode = cameraRequest.getCameraMode();
                    Message connectedMsg = Message.obtain();
                    connectedMsg.what = CHANGE_CONNECT_BUTTON;
                    connectedMsg.arg1 = BUTTON_STATE_SUCCEED;
                    mainHandler.sendMessage(connectedMsg);
                    mainHandler.sendEmptyMessage(CHANGE_SUCCESS_CONNECTTING);
                    // Drops any other queued NET_CONNECT_CAMERA_WIFI so preview is entered once.
                    workHandler.removeMessages(NET_CONNECT_CAMERA_WIFI);
                    sendEmptyMessageDelayed(NET_ENTER_UPGRADE, 1000);
                    break;
                case IS_WIFI_OPEN://判断wifi是否开启
                    // Removing queued copies first keeps a single polling chain even if
                    // IS_WIFI_OPEN was posted twice.
                    workHandler.removeMessages(IS_WIFI_OPEN);
                    if(wifiManager.isWifiEnabled()) {
                        Log.i("--<>--", "-------CONNECT_WIFI-----");
                        workHandler.sendEmptyMessageDelayed(CONNECT_WIFI, 3000);
                    } else {
                        workHandler.sendEmptyMessageDelayed(IS_WIFI_OPEN, 1000);
                    }
                    break;
                case CONNECT_WIFI:
                    connectWifi();
                    break;
                case NET_ENTER_UPGRADE:			//进入预览界面

                    // getDefaultAdapter returns null on devices without Bluetooth.
                    if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        Toast.makeText(MainActivity.this, R.string.hint6, Toast.LENGTH_SHORT).show();
                    }
                    // Stores the connected SSID, quotes included, in StateTag before preview
                    // opens.
                    StateTag.CONN_WIFI = getConnectWifiSsid();
                    Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                    intent.putExtra("mode", camera_mode);
                    startActivity(intent);
                    break;
                case CONN_PWD_ERROR:
                    Log.i("--<>--", "------连接不上-----");
                    // Only an exact count of 3 restores the default stored password, resets errorTime
                    // and the button. Every other count resets errorTime to 0 and takes the generic
                    // failure path.
                    if(errorTime == 3){
                        Toast.makeText(MainActivity.this, R.string.hint38, Toast.LENGTH_SHORT).show();
                        SharedPreferencesUtils.setParam(_instance, "password", "CVR88888");
                        errorTime = 0;
                        mainHandler.obtainMessage(CHANGE_CONNECT_BUTTON, BUTTON_STATE_DEFEAT, 0).sendToTarget();
                        mainHandler.sendEmptyMessage(CHANGE_CLICK_CONNECTTING);
                    }else{
                        // Example: errorTime is 1 after one dialog entry; the next failure lands
                        // here, sets it to 0, stops GET_SYS_INFO polling and opens the password
                        // dialog again.
                        errorTime = 0;
                        Toast.makeText(MainActivity.this, R.string.hint28, Toast.LENGTH_SHORT).show();
                        Log.i("--<>--", "--WIFI_CONNETCT_TIMEOUT--");
                        Message failMsg = Message.obtain();
                        failMsg.what = CHANGE_CONNECT_BUTTON;
                        failMsg.arg1 = BUTTON_STATE_DEFEAT;
                        mainHandler.sendMessage(failMsg);
                        mainHandler.sendEmptyMessage(CHANGE_CLICK_CONNECTTING);
                        workHandler.removeMessages(WIFI_CONNETCT_TIMEOUT);
                        workHandler.removeMessages(GET_SYS_INFO);
                        if (ACTIVITY_STATE == StateTag.RESUME) {

                            new InputAlertDialog(MainActivity.this).builder(mInputListener)
                                    .setTitle(getString(R.string.hint37))
                                    .setPositiveButton(getString(R.string.sure))
                                    .setNegativeButton(getString(R.string.camera_cancel)).show();
                        }
                    }
                    break;
                case WIFI_CONNETCT_TIMEOUT://wifi连接超时
                    // Also reached from connectWifi when a saved network already matches
                    // chooseSSID; it stops the GET_SYS_INFO poll and offers the Wi-Fi settings
                    // screen.
                    Log.i("--<>--", "------连接超时了-----");
                    Log.i("--<>--", "--WIFI_CONNETCT_TIMEOUT--");
                    Message timeoutMsg = Message.obtain();
                    timeoutMsg.what = CHANGE_CONNECT_BUTTON;
                    timeoutMsg.arg1 = BUTTON_STATE_DEFEAT;
                    mainHandler.sendMessage(timeoutMsg);
                    mainHandler.sendEmptyMessage(CHANGE_CLICK_CONNECTTING);
                    workHandler.removeMessages(WIFI_CONNETCT_TIMEOUT);
                    workHandler.removeMessages(GET_SYS_INFO);
                    if (ACTIVITY_STATE == StateTag.RESUME) {

                        new IOSAlertDialog(MainActivity.this).builder().setTitle(getString(R.string.my_dialog_title))
                                .setMsg(getString(R.string.hint27))
                                .setPositiveButton(getString(R.string.my_dialog_go_setting),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent mi = new Intent(
                                                        android.provider.Settings.ACTION_WIFI_SETTINGS);
                                                startActivity(mi);

                                            }
                                        }).show();
                    }
                    break;
                case GET_SYS_INFO://检查wifi是否已连接到相机
                    // Polls every second until the active network is Wi-Fi; the chain ends when
                    // this case decides, or when WIFI_CONNETCT_TIMEOUT or CONN_PWD_ERROR's second
                    // branch removes the queued message.
                    boolean isConect = isWifiConnect(_instance);
                    Log.i("--<>--", "--IS_WIFI_CONNECT--" + isConect);
                    if (isConect) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();// 获取当前wifi名称
                        String network = wifiInfo.getSSID();
                        int netID = wifiInfo.getNetworkId();

                        // contains lets the quoted name from getSSID match the bare scan SSID.
                        // Example: "\"CVR_1\"" contains CVR_1.
                        if (network.contains(chooseSSID)) {
                            // Stores the camera network's id so that confirming the back-key dialog
                            // can remove this saved network when the app exits.
                            SharedPreferencesUtils.setParam(getApplicationContext(), "networkSSID", network);
                            SharedPreferencesUtils.setParam(getApplicationContext(), "networkID", netID);
                            workHandler.removeMessages(CONN_PWD_ERROR);
                            workHandler.sendEmptyMessageDelayed(NET_CONNECT_CAMERA_WIFI, 3000);
                        }else{
                            // On another network: shows hint21, drops that network and marks the
                            // attempt failed.
                            Toast.makeText(MainActivity.this, R.string.hint21, Toast.LENGTH_SHORT).show();
                            int netId = wifiInfo.getNetworkId();
                            //断开连接
                            wifiManager.disableNetwork(netId);
                            wifiManager.disconnect();
                            Message wrongNetworkMsg = Message.obtain();
                            wrongNetworkMsg.what = CHANGE_CONNECT_BUTTON;
                            wrongNetworkMsg.arg1 = BUTTON_STATE_DEFEAT;
                            mainHandler.sendMessage(wrongNetworkMsg);
                            mainHandler.sendEmptyMessage(CHANGE_CLICK_CONNECTTING);
                        }
                        workHandler.removeMessages(GET_SYS_INFO);
                    } else {
                        workHandler.sendEmptyMessageDelayed(GET_SYS_INFO, 1000);
                    }
                    break;
            }
        }
    }

    /**
     * The worker thread lives until onDestroy, and all Wi-Fi and camera requests are handled on it
     * in order.
     */
    private void initThreadHandler() {
        wThread = new HandlerThread("WorkerThread");
        wThread.start();

        workHandler = new WorkerHandler(wThread.getLooper());
    }

    public static boolean isWifiConnect(Context context) {
        // True whenever the active network is Wi-Fi, whatever its SSID; callers check the name
        // separately.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    private void registerReceiver() {
        // Reuses an existing receiver, and registers for Wi-Fi on/off, connection state and
        // signal-strength broadcasts.
        if (mNetworkReceiver == null)
            mNetworkReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi连接状态改变
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);//信号强度变化
        registerReceiver(mNetworkReceiver, intentFilter);

    }

    /**
     * Shows a dialog that opens the system location settings with request code 0; the negative
     * button only closes the dialog.
     */
    private void checkPermission() {
        Log.i("--<>--", "正在打开GPS定位权限");
        new IOSAlertDialog(this).builder()
                .setTitle(getString(R.string.my_dialog_title))
                .setMsg(getString(R.string.hint34))
                .setPositiveButton(getString(R.string.sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //弹出位置管理界面
                                Intent Settings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(Settings, 0);
                            }
                        }).setNegativeButton(getString(R.string.no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Reads the SSID through this activity's own WifiManager lookup; the value is quoted like any
     * getSSID result, so callers compare with contains.
     */
    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        Log.d("SSID", wifiInfo.getSSID());
        return wifiInfo.getSSID();
    }
}
