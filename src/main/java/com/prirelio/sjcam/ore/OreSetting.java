/*
 * Shows and changes a camera's menu settings over HTTP, as a list with pinned section headers.
 * init builds three lists that share one index per row: labels in filename, display options in
 * child and request URLs in child_cmd. Which rows appear depends on which network-name constants
 * StateTag.WIFIname contains. StartGetAllItemStatus then fetches every value on a worker thread
 * and stores an option index per row in fileContent. Tapping a row re-reads that value, opens a
 * radio picker with it checked, and sends the URL of the chosen option. Worker threads report back
 * through numbered messages to mHandler_Connect, which also runs a 2-second heartbeat and a
 * 2-minute idle timer that returns to preview.
 */
package com.prirelio.sjcam.ore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirelio.network.OreCameraCommand;
import com.prirelio.network.OreCameraRequest;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.sjcam.MyApplication;
import com.prirelio.util.Logger;
import com.prirelio.util.Matchers;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;
import com.prirelio.util.Tool;
import com.prirelio.widget.MyLoadingDialog;
import com.prirelio.widget.PinnedSectionListView;
import com.caltadex.philipscamera.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置界面ui和方法
 */
public class OreSetting extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Log tag shared by every Log and Logger call in this class.
     */
    String TAG = "OreSetting";
    /**
     * View type for a selectable row; it must differ from SECTION because getViewTypeCount reports
     * exactly two types.
     */
    public static final int ITEM = 0;
    /**
     * View type for header rows, which are the rows whose child list starts with "title";
     * isItemViewTypePinned pins only this type.
     */
    public static final int SECTION = 1;
    /**
     * Both lists are parallel to filename. child.get(i) holds the labels shown for row i and
     * child_cmd.get(i) holds the request URL for each label at the same position, so one option
     * index selects both. Header rows hold a single "title" in both lists. The version rows hold
     * their text in child but "title" in child_cmd.
     */
    public List<List<String>> child, child_cmd;
    /**
     * Row labels in display order; several code paths pick behaviour by comparing an entry with a
     * localized string resource. The adapter is handed this same list object in onCreate.
     */
    public ArrayList<String> filename = new ArrayList<String>();
    /**
     * Firmware version text read from preferences with a fallback; init places it as the only
     * option of the CheckVersion row, so it must be read before init runs.
     */
    private String version;
    /**
     * Current option index per row, indexed like filename; getView shows
     * child.get(row).get(index), and the value 0xff makes it show nothing. Allocated once by
     * StartGetAllItemStatus, with length filename.size().
     */
    public int[] fileContent = null;
    /**
     * A TextView used as a busy and status line; while it is visible, key presses, return clicks,
     * row taps and radio changes are ignored. Messages 2, 7 and 20 show it, and 1 and 9 hide it.
     */
    public TextView mProgressBar;
    /**
     * Request URL being sent; the UI thread writes it and the worker thread started just after
     * reads it.
     */
    public String ItemStr;//点击的子选项
    public PinnedSectionListView listView;
    MyAdapter myListViewAdapter;
    public static String storagespace = "";
    /**
     * Index of the row last tapped or long-pressed; the picker, the context menu, both dialogs and
     * message 9 all act on this row.
     */
    public int itemPos = 0; //单击的主选项
    /**
     * childMenuStatus is the option index read back from the camera, which createRadioButton
     * checks; itemChildPos is the index just chosen, which message 9 copies into fileContent.
     */
    public int childMenuStatus = 0, itemChildPos = 0;
    /**
     * Set in onCreate when the camera's origin info contains "660".
     */
    public boolean new_hardware_result_fg = false;
    /**
     * Idle timeout of 1000 * 60 * 2 = 120000 ms, after which message 24 calls doBack.
     */
    private static final int OUT_TIME = 1000 * 60 * 2;
    private long inTime;
    /**
     * Created on the UI thread in CreatMessageHandler; worker threads send it numbered messages so
     * that views are touched only on that thread.
     */
    private Handler mHandler_Connect = null;
    /**
     * Set to 0 each time the picker is built; the first checked-change callback that follows is
     * ignored and sets it to 1.
     */
    public int firstradiobutton = 0;
    /**
     * Shown by message 21; dismissed by 2, 7 or 22, where 22 also acts as a 5-second timeout.
     */
    private MyLoadingDialog myLoadingDialog = null;
    /**
     * Reference to this activity, used as a Context inside anonymous classes and worker-thread
     * callbacks; onDestroy sets it to null.
     */
    public OreSetting _instance = null;
    private String cameraVersion;
    private int fromWhatMode;
    /**
     * Sends the exit-settings, time-sync and heartbeat requests; built in onCreate after init.
     */
    private OreCameraRequest cameraRequest;
    private ImageView mReturnButton;
    /**
     * Holds the radio picker; when visible, the back key and the return button close it instead of
     * leaving the screen.
     */
    private LinearLayout radiobuttonLayout;
    private int versionCode;
    /**
     * Created and registered in registerReceiver and unregistered in onDestroy, so each onCreate
     * must be paired with one onDestroy.
     */
    private NetworkReceiver mNetworkReceiver;

    /**
     * Sets up a full-screen, untitled layout, reads the camera data from the Intent, builds the
     * rows, then creates the handler and the views and starts the idle timer and the heartbeat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inTime = SystemClock.uptimeMillis();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);
        _instance = this;
        // Must come before init, which copies this value into the firmware-version row.
        version = (String) SharedPreferencesUtils.getParam(this, "ore_version", "unKnow Version");
        Intent cameramanaIntent = getIntent();
        try {
            // A missing "camera" extra or a wrong type lands in the catch, leaving cameraVersion
            // null and the flag false.
            StateTag.CameraVersion version = (StateTag.CameraVersion) cameramanaIntent.getExtras().getSerializable("camera");
            Logger.e(TAG, "Camera Mana Name : " + version.getManaName());
            cameraVersion = version.getManaName();
            String originInfo = version.getOriginInfo();
            if (originInfo != null && originInfo.contains("660")) {
                new_hardware_result_fg = true;
            }
            Logger.e(TAG, "fg : " + new_hardware_result_fg);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "获取Intent中的CameraVersion对象出错");
        }
        Bundle bundle = cameramanaIntent.getExtras();
        // Defaults to -1 when the extras carry no "Mode" value.
        fromWhatMode = bundle.getInt("Mode", -1);
        // init ends by starting StartGetAllItemStatus while mHandler_Connect is still null, and
        // sendMessage drops any message sent before CreatMessageHandler runs. fileContent is
        // allocated synchronously inside that call, so the adapter created below never sees a null
        // array.
        init();
        cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
        CreatMessageHandler();
        myLoadingDialog = MyLoadingDialog.createDialog(this);
        mProgressBar = findViewById(R.id.loading);
        mReturnButton = findViewById(R.id.return_button);
        mReturnButton.setOnClickListener(this);
        radiobuttonLayout = findViewById(R.id.radiobuttonLayout);
        FrameLayout layout = findViewById(R.id.background_FrameLayout);
        layout.setBackgroundColor(Color.WHITE);
        // The adapter reads child and fileContent straight from this activity; only filename is
        // handed over, through the field set below.
        myListViewAdapter = new MyAdapter(this);
        // Same list object, not a copy; onDestroy clears it, after which the adapter's getCount
        // returns 0.
        myListViewAdapter.filename = filename;
        listView = findViewById(R.id.listView);
        listView.setAdapter(myListViewAdapter);
        listView.setOnItemClickListener(select_item);
        listView.setOnItemLongClickListener(select_item_long);
        listView.setShadowVisible(false);
        // Registers the list for a context menu whose entries come from onCreateContextMenu for
        // the row at itemPos.
        registerForContextMenu(listView);
        // Message 24 returns to preview after OUT_TIME without a reset; message 36 sends a
        // heartbeat and reschedules itself every 2000 ms.
        if (mHandler_Connect != null) {
            mHandler_Connect.sendEmptyMessageDelayed(24, OUT_TIME); // 2分钟无操作返回预览
            mHandler_Connect.sendEmptyMessageDelayed(36, 2000); //setting preview heartbeat
        }
        // Calls the private no-argument helper below, not Context.registerReceiver.
        registerReceiver();
    }

    /**
     * Closes the picker if it is open. Otherwise it stops the heartbeat, asks the camera to leave
     * settings on a worker thread, waits 500 ms on the UI thread, then opens the preview activity
     * and finishes this one.
     */
    private void doBack() {
        if (radiobuttonLayout.getVisibility() == View.VISIBLE) {
            radiobuttonLayout.setVisibility(View.GONE);
        } else {
            // Removing the pending 36 stops the heartbeat chain, because each 36 schedules the
            // next one.
            mHandler_Connect.removeMessages(36);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean exited = cameraRequest.exitSet();
                    Log.e(TAG, "exitSet 退出设置 " + exited);
                }
            }).start();
            // This sleep blocks the UI thread; the exit request keeps running on its own thread
            // and its result is only logged.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, OrePreviewActivity2.class));
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Drops all pending handler messages so delayed 24 or 36 cannot run after destruction,
     * unregisters the receiver, and clears the row lists.
     */
    protected void onDestroy() {
        Log.e(TAG, "setting - onDestroy");
        super.onDestroy();
        // removeCallbacksAndMessages(null) removes every message and Runnable on this handler,
        // including the delayed 24.
        if (mHandler_Connect != null) {//clean up the handler
            mHandler_Connect.removeMessages(24);
            mHandler_Connect.removeCallbacksAndMessages(null);
        }
        // 注销广播接收者
        unregisterReceiver(mNetworkReceiver);
        // The adapter still holds the cleared filename list, so a later redraw reports zero rows
        // instead of failing.
        if (filename != null) {
            filename.clear();
            filename = null;
        }
        if (child != null) {
            child.clear();
            child = null;
        }
        if (child_cmd != null) {
            child_cmd.clear();
            child_cmd = null;
        }
        _instance = null;
    }

    /**
     * Swallows every key, not just back, while the status line is visible; otherwise back goes to
     * doBack and other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The status line stays visible after a success or failure message until message 1 or 9
        // hides it, so keys are blocked for that time too.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {// the system is busy.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation, then sends the first command of the current row (reset or format).
     * Both success and failure re-read all values (failure through code 20).
     */
    public void confirmmodifySystemDialog(final String str) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setMessage(str)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Message 21 shows the loading dialog and queues 22 in 5 s to close it if
                        // no result arrives.
                        mHandler_Connect.sendEmptyMessage(21);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first command is used; the reset and format rows store
                                // the same URL twice.
                                ItemStr = child_cmd.get(itemPos).get(0);
                                Log.e(TAG, "--confirmmodifySystemDialog-ItemStr---" + ItemStr);
                                explorer_define define = new explorer_define();
                                String input = define.getInput(ItemStr);
                                Log.e(TAG, "run: 格式化 " + input);
                                // A reply counts as success only when it is non-null and contains
                                // "OK".
                                if (input != null && input.contains("OK")) {
                                    sendMessage(2);
                                    // The full re-read is posted to the UI thread because
                                    // StartGetAllItemStatus may show a Toast and reads the Wi-Fi
                                    // state before starting its own thread.
                                    mHandler_Connect.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            StartGetAllItemStatus();
                                        }
                                    });
                                    // Message 1 one second later hides the success text and any
                                    // open picker.
                                    mHandler_Connect.sendEmptyMessageDelayed(1, 1000);
                                } else {
                                    // Message 20 re-reads all values and shows the failure text;
                                    // the 22 queued after it closes the loading dialog, which 20
                                    // does not dismiss.
                                    sendMessage(20);
                                    mHandler_Connect.sendEmptyMessageDelayed(22, 1000);
                                }
                            }
                        }).start();
                    }
                }).show();
    }

    // set part and code for single select
    public void createRadioButton() {
        // Rebuilds the picker for row itemPos. Each option becomes a RadioButton whose id equals
        // its option index, checked when it equals childMenuStatus. A last button with id equal to
        // the option count acts as the close control.
        radiobuttonLayout.removeAllViews();
        radiobuttonLayout.setVisibility(View.VISIBLE);
        // Re-arms the skip of the first checked-change callback, which comes from the pre-checked
        // button added below.
        firstradiobutton = 0;
        RadioGroup radio = new RadioGroup(this);
        radio.setClickable(true);
        radio.setOnCheckedChangeListener(checkedchangelistener);
        Context applicationcontext = getApplicationContext();
        int childSize = child.get(itemPos).size();
        int i;
        for (i = 0; i < childSize; ++i) {
            RadioButton rb = (RadioButton) LayoutInflater.from(applicationcontext).inflate(R.layout.radiobutton_xml, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rb.setLayoutParams(params);
            rb.setText(child.get(itemPos).get(i));
            // The id is the option index, so onCheckedChanged can use checkedId directly as an
            // index into child_cmd.
            rb.setId(i);
            rb.setClickable(true);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "---onclick---" + v.getId());
                    // Tapping the option that is already selected fires no checked-change event,
                    // so this click handler closes the picker instead.
                    if (v.getId() == childMenuStatus) {
                        radiobuttonLayout.setVisibility(View.GONE);
                    }
                }
            });
            rb.setPadding(2, 2, 40, 2);
            if (i == 0) {
                rb.setBackgroundResource(R.drawable.setting_item_mid);
            } else {
                rb.setBackgroundResource(R.drawable.setting_item_mid);
            }
            // Adding an already checked button to a RadioGroup makes the group report it as
            // checked, which fires the listener once while the picker is built.
            if (i == childMenuStatus) {
                rb.setChecked(true);
                rb.setEnabled(true);
            } else {
                rb.setChecked(false);
            }
            radio.addView(rb);
        }

        // Close button, inflated from a different layout and given no text.
        RadioButton rb = (RadioButton) LayoutInflater.from(applicationcontext).inflate(R.layout.radiobutton_down_xml, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rb.setLayoutParams(params);
        // After the loop i equals childSize; with two options the buttons get ids 0 and 1 and the
        // close button gets id 2.
        rb.setId(i);
        rb.setPadding(2, 2, 2, 2);
        rb.setBackgroundResource(R.drawable.setting_item_down);
        rb.setChecked(false);
        radio.addView(rb);
        radiobuttonLayout.addView(radio);
    }

    /**
     * Sends the chosen option to the camera. On an "OK" reply, message 2 shows success and message
     * 9 a second later stores the choice in fileContent. Otherwise message 7 shows failure and the
     * picker closes a second later.
     */
    private RadioGroup.OnCheckedChangeListener checkedchangelistener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.i(TAG, "----checkedId----" + checkedId);
            // Ignores changes while a previous request is still shown as running.
            if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {// the system is busy.
                return;
            }
            Log.i(TAG, "----childMenuStatus----" + childMenuStatus);
            // The close button's id equals the option count, so checking it clears and hides the
            // picker without sending anything.
            if (checkedId == child.get(itemPos).size()) {
                radiobuttonLayout.removeAllViews();
                radiobuttonLayout.setVisibility(View.GONE);
                return;
            }
            if (checkedId < 0) {
                int j = child.get(itemPos).size();
            }
            // Skips the callback caused by the pre-checked button during createRadioButton. For
            // example, if childMenuStatus is 1, adding button 1 fires once and this branch
            // consumes it, so the current value is not sent back to the camera.
            if (firstradiobutton == 0) {
                firstradiobutton = 1;
                return;
            } else {
                // Both fields are set on the UI thread before the worker starts; message 9 later
                // reads itemChildPos.
                ItemStr = child_cmd.get(itemPos).get(checkedId);
                itemChildPos = checkedId;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sent from the worker thread; the handler shows the loading dialog on the
                        // UI thread.
                        mHandler_Connect.sendEmptyMessage(21);
                        explorer_define define = new explorer_define();
                        String input = define.getInput(ItemStr);
                        Log.e(TAG, "run: 返回成功 " + input);
                        // Success needs a non-null reply containing "OK"; message 9 is sent one
                        // second after the success text so the text stays on screen until then.
                        if (input != null && input.contains("OK")) {
                            Log.e(TAG, "onCheckedChanged ItemStr:" + ItemStr);
                            sendMessage(2);
                            mHandler_Connect.postDelayed(new Runnable() {
                                public void run() {
                                    sendMessage(9);
                                }
                            }, 1000);
                        } else {
                            // On failure fileContent is left unchanged, so the list keeps showing
                            // the previous value.
                            sendMessage(7);
                            mHandler_Connect.postDelayed(new Runnable() {
                                public void run() {
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    radiobuttonLayout.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                        // Messages 2 and 7 have already closed the loading dialog, so the pending
                        // 5-second timeout from 21 is dropped.
                        mHandler_Connect.removeMessages(22);
                    }
                }).start();
            }
        }
    };

    /**
     * Re-reads the tapped row's current value from the camera, maps it to an option index in
     * childMenuStatus, and sends message 3 to open the picker with that option checked. Each tap
     * fetches the whole settings reply, so the picker reflects the camera rather than the cached
     * fileContent.
     */
    public void StartGetItemStatus() {
        // Rows whose command list is "title" (section headers and the two version rows) never open
        // a picker.
        if (!child_cmd.get(itemPos).get(0).equals("title")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset first so that a null reply still opens the picker with the first
                    // option checked.
                    childMenuStatus = 0;
                    String url = OreCameraCommand.commandGetMenuSettingsValuesUrl().toString();
                    explorer_define define = new explorer_define();
                    String input = define.getInput(url);
                    Log.e(TAG, "run: =========设置========" + input);
                    // A null reply leaves index 0 and still falls through to message 3.
                    if (input == null) {
                        childMenuStatus = 0;
                    } else if (filename.get(itemPos).equals(getString(R.string.MOVIE_REC_SIZE))) { //video size
                        // The regex captures the text after the key up to a newline. If
                        // checkSetting finds it empty, the thread returns without message 3, so no
                        // picker opens and a Toast is shown instead.
                        String res = Matchers.match("Camera.Menu.VideoRes=([\\S ]+)\n", input);
                        if (checkSetting(res)) return;
                        // Option order here must match init. On the ore_ssid2, ore_ssid3,
                        // ore_ssid4 and ore_ssid6 names the options are 1080 then 720; otherwise
                        // 1296 then 1080. For example, a reply of "1080P30fps" gives 0 on the
                        // first group and 1 on the others; any other reply gives 0.
                        if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                                || StateTag.WIFIname.contains(StateTag.ore_ssid4) || StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                            if (res.contains("1080")) {
                                childMenuStatus = 0;
                            } else if (res.contains("720")) {
                                childMenuStatus = 1;
                            } else {
                                childMenuStatus = 0;
                            }
                        } else {
                            if (res.contains("1296")) {
                                childMenuStatus = 0;
                            } else if (res.contains("1080")) {
                                childMenuStatus = 1;
                            } else {
                                childMenuStatus = 0;
                            }
                        }
                    } else if (filename.get(itemPos).equals(getString(R.string.GRAVITY))) { //gravity // TODO: GSensor到底哪个是高哪个是低，特别是OFF和最低
                        // Mirrors init's two command orders. On ore_ssid2, ore_ssid3 and ore_ssid4
                        // they are LEVEL0, LEVEL2, LEVEL4, OFF; elsewhere LEVEL4, LEVEL2, LEVEL0,
                        // OFF. So a LEVEL4 reply checks option 2 on the first group and option 0
                        // on the others.
                        String res = Matchers.match("Camera.Menu.GSensor=([\\S ]+)\n", input);
                        if (checkSetting(res)) return;
                        if (res.contains("LEVEL4")) {
                            if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                                    || StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                                childMenuStatus = 2;
                            } else {
                                childMenuStatus = 0;
                            }
                        } else if (res.contains("LEVEL2")) {
                            childMenuStatus = 1;
                        } else if (res.contains("LEVEL0")) {
                            if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                                    || StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                                childMenuStatus = 0;
                            } else {
                                childMenuStatus = 2;
                            }
                        } else if (res.contains("OFF")) {
                            childMenuStatus = 3;
                        } else {
                            childMenuStatus = 0;
                        }
                    } else if (filename.get(itemPos).equals(getString(R.string.CYCLIC_REC))) { //cyc
                        String res = Matchers.match("Camera.Menu.LoopingVideo=([\\S ]+)\n", input);
                        if (checkSetting(res)) return;
                        // Matches the 1MIN, 2MIN, 3MIN command order from init; an unknown reply
                        // checks option 0.
                        if (res.contains("1MIN")) {
                            childMenuStatus = 0;
                        } else if (res.contains("2MIN")) {
                            childMenuStatus = 1;
                        } else if (res.contains("3MIN")) {
                            childMenuStatus = 2;
                        } else {
                            childMenuStatus = 0;
                        }
                    } else if (filename.get(itemPos).equals(getString(R.string.MOVIE_AUDIO))) {//sound record
                        String noise = Matchers.match("Camera.Menu.SoundRecord=([\\S ]+)\n", input);
                        if (checkSetting(noise)) return;
                        if (noise.contains("OFF")) {
                            childMenuStatus = 0;
                        } else if (noise.contains("ON")) {
                            childMenuStatus = 1;
                        } else {
                            childMenuStatus = 0;
                        }
                    } else if (filename.get(itemPos).equals(getString(R.string.volume))) {//volume
                        String res = Matchers.match("Camera.Menu.Volume=([\\S ]+)\n", input);
                        if (checkSetting(res)) return;
                        // Tests "9", "5" and "1" in that order, matching the commands 9, 5, 1, 0;
                        // any other reply, such as "0", selects option 3.
                        if (res.contains("9")) {
                            childMenuStatus = 0;
                        } else if (res.contains("5")) {
                            childMenuStatus = 1;
                        } else if (res.contains("1")) {
                            childMenuStatus = 2;
                        } else {
                            childMenuStatus = 3;
                        }
                    } else if (filename.get(itemPos).equals(getString(R.string.FREQUENCY))) {//flicker
                        String res = Matchers.match("Camera.Menu.Flicker=([\\S ]+)\n", input);
                        if (checkSetting(res)) return;
                        // 50Hz is option 0 and 60Hz option 1; anything else falls back to 0.
                        if (res.contains("50Hz")) {
                            childMenuStatus = 0;
                        } else if (res.contains("60Hz")) {
                            childMenuStatus = 1;
                        } else {
                            childMenuStatus = 0;
                        }
                    } else if (filename.get(itemPos).equals(getString(R.string.TIME_LAPSE_PARKING))) {//Time Lapse Parking Monitoring
                        String res = Matchers.match("Camera.Menu.TimelapsePowerOff=([\\S ]+)\n", input);
                        if (checkSetting(res)) return;
                        // Substrings are tested in the order "0", "12", "24" and the first hit
                        // wins; for example, a reply "12" holds no "0" and gives option 1, and an
                        // unmatched reply gives 0.
                        if (res.contains("0")) {
                            childMenuStatus = 0;
                        } else if (res.contains("12")) {
                            childMenuStatus = 1;
                        } else if (res.contains("24")) {
                            childMenuStatus = 2;
                        } else {
                            childMenuStatus = 0;
                        }
                    } else if (filename.get(itemPos).equals(getString(R.string.TIME_LAPSE_VIDEO))) {//Time Lapse Video
                        String res = Matchers.match("Camera.Menu.Timelapse=([\\S ]+)\n", input);
                        if (checkSetting(res)) return;
                        // First matching digit wins in the order 0, 1, 2, 3; for example, "2fps/s"
                        // contains neither "0" nor "1" and gives option 2.
                        if (res.contains("0")) {
                            childMenuStatus = 0;
                        } else if (res.contains("1")) {
                            childMenuStatus = 1;
                        } else if (res.contains("2")) {
                            childMenuStatus = 2;
                        } else if (res.contains("3")) {
                            childMenuStatus = 3;
                        } else {
                            childMenuStatus = 0;
                        }
                    } else {
                        // A row label with no parsing branch opens the picker on its first option.
                        childMenuStatus = 0;
                    }
                    // Message 3 runs createRadioButton on the UI thread with the childMenuStatus
                    // set above.
                    sendMessage(3);
                }
            }).start();
        }
    }

    /**
     * Returns true when the extracted value is null or empty, after posting a "not supported"
     * Toast to the UI thread, since callers run on worker threads.
     */
    private boolean checkSetting(String res) {
        if (TextUtils.isEmpty(res)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(_instance, "该机型不支持设置参数", Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Resets every row to option 0, warns if the phone is not on a camera network, then fetches
     * all settings on a worker thread. Each row's value is parsed into fileContent, with 0xff for
     * rows that show no value. Finally it sends 1 to hide the status line and 8 to redraw the
     * list.
     */
    public void StartGetAllItemStatus() {
        // Allocated only once; its length stays right because filename is not resized after init.
        if (fileContent == null) {
            fileContent = new int[filename.size()];
        }
        // Done synchronously, before the thread starts, so getView always finds valid indices even
        // before any reply arrives.
        for (int i = 0; i < filename.size(); ++i) {
            fileContent[i] = 0;
        }
        // Only a warning; the request is still sent.
        if (!(Tool.getConnWifiSSID(this).contains(StateTag.ssid) || Tool.getConnWifiSSID(this).contains(StateTag.ssid2))) {
            android.widget.Toast.makeText(this, getString(R.string.no_conn_error), Toast.LENGTH_SHORT).show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = OreCameraCommand.commandGetMenuSettingsValuesUrl().toString();
                    Log.e(TAG, "commandGetMenuSettingsValuesUrl== " + url);
                    explorer_define define = new explorer_define();
                    String input = define.getInput(url);
                    Log.e(TAG, "run: 请求成功 " + input);
                    // A null reply sends only message 1, so the list is not told to redraw and
                    // keeps the zeros from the reset above.
                    if (input == null) {
                        sendMessage(1);
                        return;
                    } else {
                        // Rows are matched by label, so their order in init does not matter here;
                        // only the parallel index into child and child_cmd does.
                        for (int i = 0; i < filename.size(); i++) {
                            if (filename.get(i).equals(getString(R.string.WifiName))) {
                                fileContent[i] = 0xff;
                            } else if (filename.get(i).equals(getString(R.string.Password))) {
                                fileContent[i] = 0xff;
                            } else if (filename.get(i).equals(getString(R.string.Version))) {
                                fileContent[i] = 0xff;
                            } else if (filename.get(i).equals(getString(R.string.SYSRESET))) {
                                fileContent[i] = 0xff;
                            } else if (filename.get(i).equals(getString(R.string.FORMAT))) {
                                fileContent[i] = 0xff;
                            } else if (child.get(i).get(0).equals("title")) {
                                fileContent[i] = 0xff;
                            } else if (!child_cmd.get(i).get(0).equals("title")) {
                                if (filename.get(i).equals(getString(R.string.setting_sync))) {
                                    Log.e(TAG, "run: ==校准时间");
                                } else if (filename.get(i).equals(getString(R.string.MOVIE_REC_SIZE))) { //video size
                                    String res = Matchers.match("Camera.Menu.VideoRes=([\\S ]+)\n", input);
                                    // Skipping keeps the 0 from the reset, so an unreported value
                                    // shows the row's first option; unlike StartGetItemStatus, no
                                    // Toast is shown here.
                                    if (TextUtils.isEmpty(res)) continue; // 如果没有返回值就不做处理
                                    if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                                            || StateTag.WIFIname.contains(StateTag.ore_ssid4) || StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                                        if (res.contains("1080")) {
                                            fileContent[i] = 0;
                                        } else if (res.contains("720")) {
                                            fileContent[i] = 1;
                                        } else {
                                            // Unlike StartGetItemStatus, which falls back to
                                            // option 0, an unrecognized resolution gets 0xff here
                                            // and the row shows no value.
                                            fileContent[i] = 0xff;
                                        }
                                    } else {
                                        if (res.contains("1296")) {
                                            fileContent[i] = 0;
                                        } else if (res.contains("1080")) {
                                            fileContent[i] = 1;
                                        } else {
                                            fileContent[i] = 0xff;
                                        }
                                    }
                                } else if (filename.get(i).equals(getString(R.string.GRAVITY))) { //gravity
                                    String res = Matchers.match("Camera.Menu.GSensor=([\\S ]+)\n", input);
                                    if (TextUtils.isEmpty(res)) continue; // 如果没有返回值就不做处理
                                    Log.e(TAG, "run: 重力 " + res);
                                    if (res.contains("LEVEL4")) {
                                        if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                                                || StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                                            fileContent[i] = 2;
                                        } else {
                                            fileContent[i] = 0;
                                        }
                                    } else if (res.contains("LEVEL2")) {
                                        fileContent[i] = 1;
                                    } else if (res.contains("LEVEL0")) {
                                        if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                                                || StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                                            fileContent[i] = 0;
                                        } else {
                                            fileContent[i] = 2;
                                        }
                                    } else if (res.contains("OFF")) {
                                        fileContent[i] = 3;
                                    } else {
                                        // Unmatched GSensor text leaves the row blank rather than
                                        // showing option 0.
                                        fileContent[i] = 0xff;
                                    }
                                } else if (filename.get(i).equals(getString(R.string.CYCLIC_REC))) { //cyc
                                    String res = Matchers.match("Camera.Menu.LoopingVideo=([\\S ]+)\n", input);
                                    if (TextUtils.isEmpty(res)) continue; // 如果没有返回值就不做处理
                                    if (res.contains("1MIN")) {
                                        fileContent[i] = 0;
                                    } else if (res.contains("2MIN")) {
                                        fileContent[i] = 1;
                                    } else if (res.contains("3MIN")) {
                                        fileContent[i] = 2;
                                    } else {
                                        fileContent[i] = 0xff;
                                    }
                                } else if (filename.get(i).equals(getString(R.string.MOVIE_AUDIO))) {//sound record
                                    String noise = Matchers.match("Camera.Menu.SoundRecord=([\\S ]+)\n", input);
                                    if (TextUtils.isEmpty(noise)) continue; // 如果没有返回值就不做处理
                                    if (noise.contains("OFF")) {
                                        fileContent[i] = 0;
                                    } else if (noise.contains("ON")) {
                                        fileContent[i] = 1;
                                    } else {
                                        fileContent[i] = 0xff;
                                    }
                                } else if (filename.get(i).equals(getString(R.string.volume))) {//volume
                                    String res = Matchers.match("Camera.Menu.Volume=([\\S ]+)\n", input);
                                    if (TextUtils.isEmpty(res)) continue; // 如果没有返回值就不做处理
                                    if (res.contains("9")) {
                                        fileContent[i] = 0;
                                    } else if (res.contains("5")) {
                                        fileContent[i] = 1;
                                    } else if (res.contains("1")) {
                                        fileContent[i] = 2;
                                    } else {
                                        // Same mapping as StartGetItemStatus: anything other than
                                        // 9, 5 or 1 is the last option.
                                        fileContent[i] = 3;
                                    }
                                } else if (filename.get(i).equals(getString(R.string.FREQUENCY))) {//flicker
                                    String res = Matchers.match("Camera.Menu.Flicker=([\\S ]+)\n", input);
                                    if (TextUtils.isEmpty(res)) continue; // 如果没有返回值就不做处理
                                    if (res.contains("50Hz")) {
                                        fileContent[i] = 0;
                                    } else if (res.contains("60Hz")) {
                                        fileContent[i] = 1;
                                    } else {
                                        // Flicker, parking and time-lapse fall back to option 0
                                        // instead of 0xff.
                                        fileContent[i] = 0;
                                    }
                                } else if (filename.get(i).equals(getString(R.string.TIME_LAPSE_PARKING))) {//Time Lapse Parking Monitoring
                                    String res = Matchers.match("Camera.Menu.TimelapsePowerOff=([\\S ]+)\n", input);
                                    if (TextUtils.isEmpty(res)) continue; // 如果没有返回值就不做处理
                                    if (res.contains("0")) {
                                        fileContent[i] = 0;
                                    } else if (res.contains("12")) {
                                        fileContent[i] = 1;
                                    } else if (res.contains("24")) {
                                        fileContent[i] = 2;
                                    } else {
                                        fileContent[i] = 0;
                                    }
                                } else if (filename.get(i).equals(getString(R.string.TIME_LAPSE_VIDEO))) {//Time Lapse Video
                                    String res = Matchers.match("Camera.Menu.Timelapse=([\\S ]+)\n", input);
                                    if (TextUtils.isEmpty(res)) continue; // 如果没有返回值就不做处理
                                    if (res.contains("0")) {
                                        fileContent[i] = 0;
                                    } else if (res.contains("1")) {
                                        fileContent[i] = 1;
                                    } else if (res.contains("2")) {
                                        fileContent[i] = 2;
                                    } else if (res.contains("3")) {
                                        fileContent[i] = 3;
                                    } else {
                                        fileContent[i] = 0;
                                    }
                                } else if (filename.get(i).equals(getString(R.string.CheckVersion))) {
                                    Log.e(TAG, "run: 固件版本");
                                } else {
                                    // A row label without a parsing branch shows its first option.
                                    fileContent[i] = 0;
                                }
                            } else {
                                // Rows that have a value but no command list, the version rows,
                                // keep 0 from the reset.
                                continue;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, for instance from parsing or from a list cleared in
                    // onDestroy, ends the thread without sending 1 or 8, so the list is not
                    // redrawn.
                    Log.e(TAG, "run: =======异常========" + e.getLocalizedMessage());
                    return;
                }
                // Message 1 hides the status line and the picker; message 8 redraws the list from
                // fileContent.
                sendMessage(1);
                sendMessage(8);
            }
        }).start();
    }

    /**
     * Accepts 1 to 16 ASCII letters or digits. With the length checks in inputTitleDialog this
     * allows 8 to 16 characters: "abc12345" passes, while "abc 1234" fails because of the space.
     */
    private boolean checkInput(String str) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{1,16}$");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a text dialog titled with the row label. A valid entry of 8 to 16 letters or digits is
     * appended to the row's first command and sent. If the camera answers "OK" to that and then to
     * the reactivate command, the value is saved as "password" and message 26 restarts the
     * connection.
     */
    private void inputTitleDialog(String originText) {
        View layout = LayoutInflater.from(this).inflate(R.layout.input_dialog_layout,
                null);
        final EditText inputServer = layout.findViewById(R.id.dialog_edit);
        inputServer.setFocusable(true);
        inputServer.setText(originText);
        final TextView NameView = layout.findViewById(R.id.dialog_text);
        NameView.setText(R.string.input_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(filename.get(itemPos)).setIcon(R.drawable.dialog_logo)
                .setView(layout);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String userName = inputServer.getText().toString();
                // Length is checked before content, so a short entry gets hint10 even if it also
                // has invalid characters.
                if (userName.length() < 8) {
                    Toast.makeText(getApplicationContext(), R.string.hint10,
                            Toast.LENGTH_SHORT).show();
                } else if (userName.length() > 16) {
                    Toast.makeText(getApplicationContext(), R.string.hint11,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Rejected entries only show a Toast; nothing is sent.
                    if (checkInput(userName)) {
                        // The typed text goes straight onto the end of the row's first command
                        // URL, with no encoding.
                        ItemStr = child_cmd.get(itemPos).get(0) + userName;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                explorer_define define = new explorer_define();
                                String input = define.getInput(ItemStr);
                                // Both the set and the reactivate steps must return a reply
                                // containing "OK"; a missing or other reply sends message 7, which
                                // shows the failure text.
                                if (input != null && input.contains("OK")) {
                                    // the command carries the password, so it is not logged
                                    Log.i(TAG, "ItemStr set -- " + input);
                                    if (input.contains("OK")) {
                                        // Sent only after the camera accepted the new value; the
                                        // password is stored only when this second reply also
                                        // contains "OK".
                                        String ret = define.getInput(OreCameraCommand.commandReactivateUrl().toString());
                                        Log.i(TAG, "commandReactivateUrl: -- " + ret);
                                        // Message 26 shows a restart Toast, removes the saved
                                        // network, finishes and opens the main activity. If
                                        // reactivation fails, message 2 shows the success text and
                                        // the password is not stored.
                                        if (ret != null && ret.contains("OK")) {
                                            SharedPreferencesUtils.setParam(_instance, "password", userName);
                                            sendMessage(26);
                                        } else {
                                            sendMessage(2);
                                        }
                                    } else {
                                        sendMessage(2);
                                    }
                                } else {
                                    sendMessage(7);
                                }
                                // The status text stays up for one second before message 1 hides
                                // it.
                                try {
                                    Thread.currentThread().sleep(1000);
                                } catch (InterruptedException e) {
                                }
                                sendMessage(1);
                            }
                        }).start();
                    } else {
                        Toast.makeText(_instance, R.string.failure,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Runs only for entries of valid length; the OK button closes the dialog in
                    // every case.
                    hideSoftKeyboard();
                }
            }

        });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hideSoftKeyboard();
                    }
                });
        builder.show();
    }

    /**
     * Hides the soft keyboard if the window has a decor view that is attached.
     */
    public void hideSoftKeyboard() {
        // peekDecorView returns null when no decor view exists yet, and a detached view has a null
        // token; both cases skip the call.
        View localView = getWindow().peekDecorView();
        if (localView != null && localView.getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    /**
     * Adapter for the pinned-section list. Rows whose child entry starts with "title" are drawn as
     * pinned headers; other rows show the label plus the option selected by fileContent.
     */
    public class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * Set from outside after construction; until then, getCount reports zero rows.
         */
        ArrayList<String> filename;
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (filename != null) {
                return filename.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only rows whose child list starts with "title" are sections; the version rows hold
            // real text there and are drawn as items.
            if (child.get(position).get(0).equals("title")) {
                return SECTION;
            } else {
                return ITEM;
            }
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == SECTION;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows by keeping the found views in a holder stored as the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_setting_list, null);
                convertView.setTag(holder);
                holder.textView = convertView.findViewById(R.id.textView);
                holder.curContent = convertView.findViewById(R.id.curContent);
                holder.mWifi_connect = convertView.findViewById(R.id.wifi_connect);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Returns the view unbound when no list is set.
            if (filename == null) {
                return convertView;
            }
            // Header rows hide the value and the icon, so every branch must set those views'
            // visibility back for recycled views.
            if (child.get(position).get(0).equals("title")) {
                convertView.setBackgroundColor(0xfff0f0f0);
                holder.textView.setText(filename.get(position));
                holder.textView.setTextColor(0xff8c8c8c);
                holder.textView.setTextSize(14);
                holder.textView.setGravity(Gravity.CENTER);
                holder.curContent.setVisibility(View.INVISIBLE);
                holder.mWifi_connect.setVisibility(View.INVISIBLE);
                holder.type = SECTION;
            } else {
                holder.curContent.setVisibility(View.VISIBLE);
                holder.curContent.setTextSize(17);
                holder.mWifi_connect.setVisibility(View.VISIBLE);
                holder.textView.setText(filename.get(position));
                holder.textView.setTextSize(17);
                holder.type = ITEM;
                // The WifiName row shows the current Wi-Fi network name instead of an option.
                if (filename.get(position).equals(getString(R.string.WifiName))) {
                    holder.curContent.setText(getCurCamName());
                } else if (fileContent[position] != 0xff) {
                    try {
                        // An index outside the row's option list is caught and logged, leaving
                        // whatever text the recycled view held.
                        holder.curContent.setText(child.get(position).get(fileContent[position]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Destiny", "error position : " + position + " , " + holder.textView.getText());
                    }
                } else {
                    holder.curContent.setText("");
                }
            }
            return convertView;
        }

        private class ViewHolder {
            int type;
            TextView textView;
            ImageView mWifi_connect;
            TextView curContent;
        }
    }

    @Override
    public void onClick(View v) {
        // Disabled views are ignored; only the return button is handled.
        if (!v.isEnabled()) return;
        switch (v.getId()) {
            case R.id.return_button:
                if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {// the system is busy.
                    return;
                }
                // Closes an open picker first; doBack also checks the picker.
                if (radiobuttonLayout.getVisibility() == View.VISIBLE) {
                    radiobuttonLayout.setVisibility(View.GONE);
                } else {
                    doBack();
                }
                break;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds one menu entry per option of row itemPos, with ids starting at 1.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(filename.get(itemPos));
        int size = child.get(itemPos).size();
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            // Option i gets id i + 1; for example, the third option has id 3 and maps back to
            // child_cmd index 2.
            menu.add(0, i + 1, 0, child.get(itemPos).get(i));
            ++i;
        }
    }

    /**
     * Sends the command for the chosen entry on a worker thread, shows the result, then hides it
     * after one second.
     */
    public boolean onContextItemSelected(MenuItem item) {
        // Subtracting 1 undoes the +1 applied when the menu was built.
        ItemStr = child_cmd.get(itemPos).get(item.getItemId() - 1);

        new Thread(new Runnable() {
            @Override
            public void run() {
                explorer_define define = new explorer_define();
                String input = define.getInput(ItemStr);
                // Here any non-empty reply counts as success, unlike the picker and dialog paths,
                // which require "OK".
                if (TextUtils.isEmpty(input)) {
                    Log.i(TAG, "onContextItemSelected ItemStr: 22222 " + ItemStr);
                    sendMessage(7);
                } else {
                    Log.i(TAG, "onContextItemSelected ItemStr:" + ItemStr);
                    sendMessage(2);
                }
                try {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e) {
                }
                // Message 1 hides the status line after the one-second pause.
                sendMessage(1);
            }
        }).start();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the three parallel row lists; each block adds exactly one entry to filename, child
     * and child_cmd, so that their indices stay aligned. Which blocks run depends on the
     * network-name constants found in StateTag.WIFIname. The method ends by starting the full
     * value fetch.
     */
    public void init() {
        // filename is cleared in place because the adapter keeps a reference to it, while child
        // and child_cmd are replaced.
        filename.clear();
        child = new ArrayList<List<String>>();
        child_cmd = new ArrayList<List<String>>();

        List<String> child_temp, child_cmd_temp;

        // MOVIE
        filename.add(getString(R.string.MOVIE));
        child_temp = new ArrayList<String>();
        child_cmd_temp = new ArrayList<String>();
        // "title" in both lists is the header mark that the adapter, the click handler and both
        // fetch methods test for.
        child_temp.add("title");
        child.add(child_temp);
        child_cmd_temp.add("title");
        child_cmd.add(child_cmd_temp);

        //resolution
        if (!(StateTag.WIFIname.contains(StateTag.ore_ssid) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                || StateTag.WIFIname.contains(StateTag.ore_ssid5))) {
            // Skipped for the ore_ssid, ore_ssid3 and ore_ssid5 names.
            filename.add(getString(R.string.MOVIE_REC_SIZE));
            child_temp = new ArrayList<String>();
            if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                    || StateTag.WIFIname.contains(StateTag.ore_ssid4) || StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                child_temp.add(getString(R.string.MOVIE_REC_SIZE_MENU_1));
                child_temp.add(getString(R.string.MOVIE_REC_SIZE_MENU_2));
            } else {
                child_temp.add(getString(R.string.MOVIE_REC_SIZE_MENU_0));
                child_temp.add(getString(R.string.MOVIE_REC_SIZE_MENU_1));
            }
            child.add(child_temp);
            child_cmd_temp = new ArrayList<String>();
            if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                    || StateTag.WIFIname.contains(StateTag.ore_ssid4) || StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                // Command order must match the label order above and the index mapping in both
                // fetch methods.
                child_cmd_temp.add(mosaicUrl("Videores", "1080P30fps"));
                child_cmd_temp.add(mosaicUrl("Videores", "720P30fps"));
            } else {
                child_cmd_temp.add(mosaicUrl("Videores", "1296P30fps"));
                child_cmd_temp.add(mosaicUrl("Videores", "1080P30fps"));
            }
            child_cmd.add(child_cmd_temp);
        }

        if (!StateTag.WIFIname.contains(StateTag.ore_ssid5)) {
            //gravity
            filename.add(getString(R.string.GRAVITY));
            child_temp = new ArrayList<String>();
            child_temp.add(getString(R.string.GRAVITY_MENU_1));
            child_temp.add(getString(R.string.GRAVITY_MENU_2));
            child_temp.add(getString(R.string.GRAVITY_MENU_3));
            child_temp.add(getString(R.string.GRAVITY_MENU_4));
            child.add(child_temp);
            child_cmd_temp = new ArrayList<String>();
            // Same label order for every model but a different command order, mirrored by the
            // GSensor parsing in both fetch methods.
            if (StateTag.WIFIname.contains(StateTag.ore_ssid2) || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                    || StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                child_cmd_temp.add(mosaicUrl("GSensor", "LEVEL0"));
                child_cmd_temp.add(mosaicUrl("GSensor", "LEVEL2"));
                child_cmd_temp.add(mosaicUrl("GSensor", "LEVEL4"));
                child_cmd_temp.add(mosaicUrl("GSensor", "OFF"));
            } else { // others
                child_cmd_temp.add(mosaicUrl("GSensor", "LEVEL4"));
                child_cmd_temp.add(mosaicUrl("GSensor", "LEVEL2"));
                child_cmd_temp.add(mosaicUrl("GSensor", "LEVEL0"));
                child_cmd_temp.add(mosaicUrl("GSensor", "OFF"));
            }
            child_cmd.add(child_cmd_temp);
        }
        //cyclic video
        filename.add(getString(R.string.CYCLIC_REC));
        // Shown labels are MENU_1, MENU_5 and MENU_2, matched in order to the 1MIN, 2MIN and 3MIN
        // commands below.
        child_temp = new ArrayList<String>();
        child_temp.add(getString(R.string.CYCLIC_REC_MENU_1));
        child_temp.add(getString(R.string.CYCLIC_REC_MENU_5));
        child_temp.add(getString(R.string.CYCLIC_REC_MENU_2));
        child.add(child_temp);
        child_cmd_temp = new ArrayList<String>();
        // Index 0, 1 and 2 here equal the values the fetch methods assign for 1MIN, 2MIN and 3MIN.
        child_cmd_temp.add(mosaicUrl("LoopingVideo", "1MIN"));
        child_cmd_temp.add(mosaicUrl("LoopingVideo", "2MIN"));
        child_cmd_temp.add(mosaicUrl("LoopingVideo", "3MIN"));
        child_cmd.add(child_cmd_temp);

        //sound
        filename.add(getString(R.string.MOVIE_AUDIO));
        child_temp = new ArrayList<String>();
        child_temp.add(getString(R.string.MOVIE_HDR_MENU_1));
        child_temp.add(getString(R.string.MOVIE_HDR_MENU_2));
        child.add(child_temp);
        child_cmd_temp = new ArrayList<String>();
        child_cmd_temp.add(mosaicUrl("SoundRecord", "OFF"));
        child_cmd_temp.add(mosaicUrl("SoundRecord", "ON"));
        child_cmd.add(child_cmd_temp);

        // Volume, parking and time-lapse rows exist only when WIFIname contains ore_ssid6.
        if (StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
            //volume
            filename.add(getString(R.string.volume));
            child_temp = new ArrayList<String>();
            // Volume reuses the four GRAVITY labels, paired in order with the values 9, 5, 1 and
            // 0.
            child_temp.add(getString(R.string.GRAVITY_MENU_1));
            child_temp.add(getString(R.string.GRAVITY_MENU_2));
            child_temp.add(getString(R.string.GRAVITY_MENU_3));
            child_temp.add(getString(R.string.GRAVITY_MENU_4));
            child.add(child_temp);
            child_cmd_temp = new ArrayList<String>();
            child_cmd_temp.add(mosaicUrl("Volume", "9"));
            child_cmd_temp.add(mosaicUrl("Volume", "5"));
            child_cmd_temp.add(mosaicUrl("Volume", "1"));
            child_cmd_temp.add(mosaicUrl("Volume", "0"));
            child_cmd.add(child_cmd_temp);
        }
        if (!StateTag.WIFIname.contains(StateTag.ore_ssid5)) {
            // Flicker
            filename.add(getString(R.string.FREQUENCY));
            child_temp = new ArrayList<String>();
            child_temp.add(getString(R.string.FREQUENCY_MENU_1));
            child_temp.add(getString(R.string.FREQUENCY_MENU_2));
            child.add(child_temp);
            child_cmd_temp = new ArrayList<String>();
            child_cmd_temp.add(mosaicUrl("Flicker", "50Hz"));
            child_cmd_temp.add(mosaicUrl("Flicker", "60Hz"));
            child_cmd.add(child_cmd_temp);
        }
        if (StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
            //time lapse parking monitoring
            filename.add(getString(R.string.TIME_LAPSE_PARKING));
            child_temp = new ArrayList<String>();
            child_temp.add(getString(R.string.TIME_LAPSE_PARKING_MENU_1));
            child_temp.add(getString(R.string.TIME_LAPSE_PARKING_MENU_2));
            child_temp.add(getString(R.string.TIME_LAPSE_PARKING_MENU_3));
            child.add(child_temp);
            child_cmd_temp = new ArrayList<String>();
            // Commands send OFF, 12H and 24H, while the parsing tests the reply for "0", "12" and
            // "24".
            child_cmd_temp.add(mosaicUrl("TimelapsePowerOff", "OFF"));
            child_cmd_temp.add(mosaicUrl("TimelapsePowerOff", "12H"));
            child_cmd_temp.add(mosaicUrl("TimelapsePowerOff", "24H"));
            child_cmd.add(child_cmd_temp);
        }
        if (StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
            //Time Lapse Video
            filename.add(getString(R.string.TIME_LAPSE_VIDEO));
            child_temp = new ArrayList<String>();
            child_temp.add(getString(R.string.TIME_LAPSE_PARKING_MENU_1));
            child_temp.add(getString(R.string.TIME_LAPSE_VIDEO_MENU_1));
            child_temp.add(getString(R.string.TIME_LAPSE_VIDEO_MENU_2));
            child_temp.add(getString(R.string.TIME_LAPSE_VIDEO_MENU_3));
            child.add(child_temp);
            child_cmd_temp = new ArrayList<String>();
            // The value contains "/", which mosaicUrl appends without encoding.
            child_cmd_temp.add(mosaicUrl("Timelapse", "0fps/s"));
            child_cmd_temp.add(mosaicUrl("Timelapse", "1fps/s"));
            child_cmd_temp.add(mosaicUrl("Timelapse", "2fps/s"));
            child_cmd_temp.add(mosaicUrl("Timelapse", "3fps/s"));
            child_cmd.add(child_cmd_temp);
        }
        // System
        filename.add(getString(R.string.System));
        child_temp = new ArrayList<String>();
        child_cmd_temp = new ArrayList<String>();
        child_temp.add("title");
        child.add(child_temp);
        child_cmd_temp.add("title");
        child_cmd.add(child_cmd_temp);
        //reset
        filename.add(getString(R.string.SYSRESET));
        child_temp = new ArrayList<String>();
        child_temp.add(getString(R.string.SYSRESET_MENU_1));
        child_temp.add(getString(R.string.SYSRESET_MENU_2));
        child.add(child_temp);
        child_cmd_temp = new ArrayList<String>();
        // Both entries are the same; confirmmodifySystemDialog only sends index 0, after a
        // confirmation.
        child_cmd_temp.add(mosaicUrl("FactoryReset", "FactoryReset"));
        child_cmd_temp.add(mosaicUrl("FactoryReset", "FactoryReset"));
        child_cmd.add(child_cmd_temp);

        //format
        filename.add(getString(R.string.FORMAT));
        child_temp = new ArrayList<String>();
        child_temp.add(getString(R.string.SYSRESET_MENU_1));
        child_temp.add(getString(R.string.SYSRESET_MENU_2));
        child.add(child_temp);
        child_cmd_temp = new ArrayList<String>();
        child_cmd_temp.add(mosaicUrl("SD0", "format"));
        child_cmd_temp.add(mosaicUrl("SD0", "format"));
        child_cmd.add(child_cmd_temp);

        filename.add(getString(R.string.About));
        child_temp = new ArrayList<String>();
        child_cmd_temp = new ArrayList<String>();
        child_temp.add("title");
        child.add(child_temp);
        child_cmd_temp.add("title");
        child_cmd.add(child_cmd_temp);

        //firmware version
        filename.add(getString(R.string.CheckVersion));
        child_temp = new ArrayList<String>();
        // Display-only row: the text sits in child while child_cmd is "title", so tapping it
        // starts nothing and getView shows this text as option 0.
        child_temp.add(version);
        child.add(child_temp);
        child_cmd_temp = new ArrayList<String>();
        child_cmd_temp.add("title");
        child_cmd.add(child_cmd_temp);

        //software version
        filename.add(getString(R.string.CheckUpdate));
        child_temp = new ArrayList<String>();
        // App version name, or the VersionNameUnknow string if the package lookup fails.
        child_temp.add(getVersion());
        child.add(child_temp);
        child_cmd_temp = new ArrayList<String>();
        child_cmd_temp.add("title");
        child_cmd.add(child_cmd_temp);

        // Starts the full fetch as soon as the rows exist; it allocates fileContent synchronously.
        StartGetAllItemStatus();
    }

    /**
     * Builds a set request for the given property and value. It returns null if the text is not a
     * valid URL, and that null is then stored in child_cmd.
     */
    public String mosaicUrl(String property, String value) {
        // Property and value are joined without encoding; the URL constructor only checks that the
        // text parses, and the camera address comes from OreCameraCommand.
        String url = "http://" + OreCameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=set&property=";
        url += property;
        url += "&value=";
        url += value;
        try {
            return new URL(url).toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the connected Wi-Fi network name with its first and last characters removed, or "No
     * Cameras Connected" when Wi-Fi is absent or not connected.
     */
    public String getCurCamName() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String camera_Name = "No Cameras Connected";
        // 判断当前手机是否已经连接到了一个无线网络上
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // 获取WifiInfo
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if ((wifiInfo != null) && (wifiInfo.getSSID() != null)) {
                    String ssid = wifiInfo.getSSID();
                    // getSSID returns a quoted name for UTF-8 names, so for example "\"CAM\""
                    // becomes CAM.
                    ssid = ssid.substring(1, ssid.length() - 1);
                    camera_Name = ssid;
                }
            }
        }
        return camera_Name;
    }

    /**
     * Reads this app's versionName from the package manager; any exception gives the localized
     * unknown-version text.
     */
    public String getVersion() {
        try {
            //获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.VersionNameUnknow);
        }
    }

    /**
     * Restarts the idle timer on every tap, then returns early while busy, when the picker is open
     * (closing it) or on a header. Otherwise it records itemPos and dispatches by row label.
     */
    private AdapterView.OnItemClickListener select_item = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The timer is restarted before the busy check, so even ignored taps postpone the
            // return to preview.
            mHandler_Connect.removeMessages(24);
            mHandler_Connect.sendEmptyMessageDelayed(24, OUT_TIME);
            if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {// the system is busy.
                return;
            }
            if (radiobuttonLayout.getVisibility() == View.VISIBLE) {
                radiobuttonLayout.setVisibility(View.GONE);
                return;
            }
            // Header rows ignore taps.
            if (child.get(position).get(0).equals("title")) {
                return;
            }
            //添加wifi是否连接上
            if (!(Tool.getConnWifiSSID(_instance).contains(StateTag.ssid) || Tool.getConnWifiSSID(_instance).contains(StateTag.ssid2))) {
                android.widget.Toast.makeText(_instance, getString(R.string.no_conn_error), Toast.LENGTH_SHORT).show();
            }
            // Must be set before the dialogs and StartGetItemStatus, which all read itemPos.
            itemPos = position;
            Log.i(TAG, "position:" + position + " child_cmd SIZE:" + child_cmd.size());
            // The WifiName and Version rows have no tap action.
            if (filename.get(position).equals(getString(R.string.WifiName))) {
            } else if (filename.get(position).equals(getString(R.string.Password))) {//wifi password
                inputTitleDialog("");
            } else if (filename.get(position).equals(getString(R.string.Version))) {
            } else if (filename.get(position).equals(getString(R.string.SYSRESET))) {
                confirmmodifySystemDialog(getString(R.string.SYSRESET));
            } else if (filename.get(position).equals(getString(R.string.FORMAT))) {
                confirmmodifySystemDialog(getString(R.string.FORMAT));
            } else if (filename.get(position).equals(getString(R.string.setting_sync))) {
                Log.e(TAG, "onItemClick: 校准时间");
                // The time-sync request runs on its own thread; the success Toast below appears at
                // once and does not wait for its result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cameraRequest.syncVideoTime();
                    }
                }).start();
                Toast.makeText(OreSetting.this, getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
            } else {
                // Opens the picker through message 3 once the current value has been fetched.
                StartGetItemStatus();
            }
            // Redraws the list so it matches the current fileContent.
            myListViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Closes an open picker and records the pressed row as itemPos; returning true marks the long
     * press as handled.
     */
    private AdapterView.OnItemLongClickListener select_item_long = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (radiobuttonLayout.getVisibility() == View.VISIBLE) {
                radiobuttonLayout.setVisibility(View.GONE);
            }
            itemPos = position;
            myListViewAdapter.notifyDataSetChanged();
            return true;
        }

    };

    /**
     * Creates the UI-thread handler through which all worker threads report.
     */
    public void CreatMessageHandler() {
        // The no-argument Handler constructor binds to the looper of the calling thread, which is
        // the UI thread because this is called from onCreate.
        mHandler_Connect = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive while the activity is finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 3:
                        createRadioButton();
                        break;
                    // Success: dismisses the loading dialog, cancels its timeout and shows the
                    // success text. arg1 is 0 when sent through the one-argument sendMessage, so
                    // the restart Toast needs the two-argument form with 100.
                    case 2:
                        myLoadingDialog.dismiss();
                        mHandler_Connect.removeMessages(22);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setText(getString(R.string.success));
                        if (msg.arg1 == 100) {
                            android.widget.Toast.makeText(_instance, getString(R.string.restart_exe), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Failure: dismisses the loading dialog and shows the failure text; the
                    // pending timeout 22 is left to run.
                    case 7:
                        myLoadingDialog.dismiss();
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setText(getString(R.string.failure));
                        break;
                    // Starts a full re-read, whose later message 1 hides the failure text shown
                    // here.
                    case 20:
                        StartGetAllItemStatus();
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setText(getString(R.string.failure));
                        break;
                    // Commits the chosen option for row itemPos to fileContent and redraws, after
                    // the success text was shown for one second.
                    case 9:
                        mProgressBar.setVisibility(View.INVISIBLE);
                        radiobuttonLayout.setVisibility(View.GONE);
                        fileContent[itemPos] = itemChildPos;
                        myListViewAdapter.notifyDataSetChanged();
                        break;
                    case 8:
                        myListViewAdapter.notifyDataSetChanged();
                        break;
                    case 23:
                        if (msg.obj == null) {
                            storagespace = "0 M";
                        } else {
                            // Converts msg.obj, a byte count as text, to megabytes with integer
                            // division before the float cast: "5242880" gives "5.0 M" and
                            // "1572864" gives "1.0 M". A count above Integer.MAX_VALUE makes
                            // parseInt throw.
                            storagespace = ((float) (Integer.parseInt((String) msg.obj) / 1024 / 1024)) + " M";
                        }
                        break;
                    case 1:
                        mProgressBar.setVisibility(View.INVISIBLE);
                        radiobuttonLayout.setVisibility(View.GONE);
                        break;
                    // Shows a restart Toast, removes the network whose id was saved under
                    // "networkID" (-1 if none), finishes this activity and brings OreMainActivity
                    // to the top.
                    case 26:
                        android.widget.Toast.makeText(_instance, getString(R.string.restart_exe), Toast.LENGTH_LONG).show();
                        WifiManager localWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        int networkID = (int) SharedPreferencesUtils.getParam(getApplicationContext(), "networkID", -1);
                        localWifiManager.removeNetwork(networkID);
                        finish();
                        Intent mIntent = new Intent(OreSetting.this, OreMainActivity.class);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                        break;
                    // Idle timeout; doBack closes an open picker or leaves settings.
                    case 24:
                        doBack();
                        break;
                    // The 5-second 22 acts as a timeout in case no result message dismisses the
                    // dialog.
                    case 21:
                        myLoadingDialog.show();
                        sendEmptyMessageDelayed(22, 5000);
                        break;
                    // Also drops a show request still queued, so the dialog does not reappear
                    // after being closed.
                    case 22:
                        removeMessages(21);
                        myLoadingDialog.dismiss();
                        break;
                    // The chain continues until doBack or onDestroy removes the pending 36.
                    case 36:
                        heartBeat();
                        mHandler_Connect.sendEmptyMessageDelayed(36, 2000);
                        break;
                }
            }
        };
    }

    // 发消息方法
    public void sendMessage(int what) {
        // Can be called from worker threads; the message is handled on the UI thread, and it is
        // dropped silently while mHandler_Connect is null.
        Message msg = new Message();
        msg.what = what;
        msg.obj = null;
        if (mHandler_Connect != null) {
            mHandler_Connect.sendMessage(msg);
        }
    }

    /**
     * Same as sendMessage(int) but also sets arg1, which message 2 checks for 100.
     */
    public void sendMessage(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        if (mHandler_Connect != null) {
            mHandler_Connect.sendMessage(msg);
        }
    }

    /**
     * Sends one heartbeat request on a new thread; the result is only logged.
     */
    private void heartBeat() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int heartbeat = cameraRequest.takeVideoHeartbeat();
                Log.e(TAG, "run: 设置心跳" + heartbeat);
            }
        }).start();
    }

    /**
     * Down and move cancel the idle timer, and up restarts the full OUT_TIME countdown; these
     * three actions are consumed and any other returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mHandler_Connect != null) {
                mHandler_Connect.removeMessages(24);
                Log.i("--<>--", "----ACTION_DOWN----");
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mHandler_Connect != null) {
                mHandler_Connect.removeMessages(24);
                mHandler_Connect.sendEmptyMessageDelayed(24, OUT_TIME);
                Log.i("--<>--", "----ACTION_UP----");
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mHandler_Connect != null) {
                mHandler_Connect.removeMessages(24);
                Log.i("--<>--", "----ACTION_MOVE----");
            }
            return true;
        }
        return false;
    }

    /**
     * Registers the Wi-Fi network-state receiver; the two-argument call below resolves to
     * Context.registerReceiver, not to this method.
     */
    private void registerReceiver() {
        /**
         * 收到wifi连接状态监听广播
         */
        mNetworkReceiver = new NetworkReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkReceiver, mFilter);
    }

    /**
     * Watches Wi-Fi state changes: a disconnect is only logged, and a connection to a network
     * whose name contains neither StateTag.ssid nor StateTag.ssid2 shows the not-connected Toast.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            // 监听wifi状态发生变化
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The network info is taken from the broadcast extra, not queried again.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // 设置是否为wifi已断开状态
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    Log.e(TAG, "wifi断开连接");
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {//wifi链接后
                    final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // 获取WifiInfo
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Log.e("TAG", "-连接到-" + wifiInfo.getSSID());
                    // Uses the same substring test against StateTag.ssid and StateTag.ssid2 as
                    // StartGetAllItemStatus and the row click handler.
                    if (!(wifiInfo.getSSID().contains(StateTag.ssid) || wifiInfo.getSSID().contains(StateTag.ssid2))) {
                        android.widget.Toast.makeText(context, getString(R.string.no_conn_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
