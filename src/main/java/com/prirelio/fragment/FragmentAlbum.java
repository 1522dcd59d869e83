/*
 * Shows a camera's files and the phone's saved files as ViewPager tabs, in one of four modes read
 * from the "LogMode" extra, and routes the bottom buttons to the active fragment's select-all,
 * download, delete, cut and share actions. onCreate binds the views, picks tab titles from the
 * mode, starts a main-thread handler and a work HandlerThread, builds the fragments, and then
 * queues a camera mode command and a file listing. The work thread scrapes the camera's HTML
 * directory pages into the static deviceFileList and scans local storage into a fresh list, and
 * MyMainHandler hands both to the fragments on the main thread. A 120 s inactivity message is
 * pushed back by touches, keys, page changes and pick callbacks, and a heartbeat poll every 3 s
 * leads to OreMainActivity after repeated misses. The handlers, lists, logMode and cancelFlag are
 * static, so a newer instance's onCreate replaces what an older one set, and onDestroy nulls the
 * handlers for every user of them.
 */
package com.prirelio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prirelio.network.CameraRequest;
import com.prirelio.obj.CameraFile;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.sjcam.MyApplication;
import com.prirelio.sjcam.PreviewActivity;
import com.prirelio.sjcam.ore.OreMainActivity;
import com.prirelio.util.Logger;
import com.prirelio.util.SDAlbumSeeker;
import com.prirelio.util.StateTag;
import com.prirelio.widget.IOSAlertDialog;
import com.prirelio.widget.MyLoadingDialog;
import com.caltadex.philipscamera.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class FragmentAlbum extends FragmentActivity implements View.OnTouchListener
{
    private static final String TAG = FragmentAlbum.class.getSimpleName();
    /**
     * Pager pages in display order. The list index is the page position, so in camera modes index
     * 0 (DEVICE) holds the device fragment and index 1 (LOCAL) the local fragment, and in modes 3
     * and 4 index 0 holds the only page.
     */
    private List<Fragment> mTabContents = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private List<String> mTitles;
    private ViewPagerIndicator mIndicator;
    /**
     * Icon views whose drawable is swapped between the plain image and its "_press" variant;
     * throughout this class the "_press" image is what the pick listeners call gray, shown when
     * nothing usable is picked.
     */
    private ImageView mB_download, mB_cancel, mB_delete, iv_chooseall, iv_share, iv_cut;
    /**
     * Bar containers whose visibility is switched per page. bt_chooseall and mB_all are both
     * looked up from R.id.bt_all, and only mB_all gets the click listener.
     */
    private LinearLayout bt_delete, bt_download, bt_chooseall, bt_cancel,mB_all, mB_share, mB_cut;
    /**
     * Created in initView, replaced by a fresh dialog each time the back key leads to the preview
     * screen, and dismissed and nulled in onDestroy, which is why the download listener checks it
     * for null.
     */
    private MyLoadingDialog myLoadingDialog;
    /**
     * Static, so the cancel state is shared by instances. 1 while a download is running, set and
     * cleared through mainHandler; onDestroy clears it, as the camera tab pauses its download then.
     */
    private static int cancelFlag = 0;
    /**
     * Only built when the mode is neither 3 nor 4, so it stays null in the phone-only modes; every
     * use below sits on a path those modes do not reach, apart from the page listener, which has a
     * single page there.
     */
    private DeviceFragment deviceFragment;
    private LocalFragment localFragment;
    /**
     * Static so the static handler classes can read it. 1 and 2 are the camera video and photo
     * modes, 3 and 4 the phone-only modes, and -1 means the extra was missing or onDestroy has
     * reset it.
     */
    public static int logMode = -1;
    /**
     * Page positions, also used as the values of albumMode.
     */
    private static final int DEVICE = 0;
    private static final int LOCAL = 1;
    /**
     * These values repeat those of the WORK_ codes; they stay distinct only because each set is
     * sent to its own handler.
     */
    private static final int MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA = 0x00010001;
    private static final int MAIN_REFLASH_DEVICE_FRAGMENT_ARRAY_DATA = 0x00010002;
    private static final int MAIN_SHOW_DOWNLOAD_CANCEL = 0x00010003;
    private static final int MAIN_HIDE_DOWNLOAD_CANCEL = 0x00010004;
    /**
     * Work-thread message codes handled by MyWorkHandler; WORK_GET_CAMERA_BATTERY drives the
     * heartbeat poll.
     */
    private static final int WORK_GET_DEVICE_LOCAL_ALBUM_INFO = 0x00010001;
    private static final int WORK_CHANGE_MODE = 0x00010002;
    private static final int WORK_REFLASH_LOCAL_FRAGMENT = 0x00010003;
    private static final int WORK_CHECK_OPERATION = 0x00010005;
    public static final int WORK_GET_CAMERA_BATTERY = 0x00010006;
    /**
     * Delay in milliseconds after the last interaction before WORK_CHECK_OPERATION runs; every
     * reschedule removes the pending one first, so at most one countdown is queued.
     */
    private static final int OUT_TIME = 120 * 1000;
    /**
     * Position of the page currently shown, updated by the page-change listener; click handling
     * uses it to pick which fragment an action goes to.
     */
    private int albumMode = DEVICE;
    /**
     * 1 while select-all is on for the current page, 0 otherwise; the select-all button and the
     * pick listeners' choose-all callbacks both write it.
     */
    private int chooseAllFlag = 0;
    /**
     * Written by the download listener; the decisions in this class read
     * DeviceFragment.isDownLoading instead of this field.
     */
    public boolean isDownloading = false;
    /**
     * Set in initManagerReceiver, so it is only non-null in camera modes, the same modes in which
     * netReceiver is registered.
     */
    private WifiManager wifiManager;
    private Handler myDownloadServiceHandler;
    /**
     * Static so the static handler classes and the scan thread can post to them without holding
     * the activity; onDestroy sets both to null, and callers off the main path check for that.
     */
    private static MyMainHandler mainHandler;
    private static MyWorkHandler workHandler;
    private HandlerThread wThread;
    /**
     * Count of heartbeat polls in a row that found no beat; static, and zeroed only by a
     * successful poll.
     */
    private static int mBeatLog = 0;
    /**
     * Prefixes for files in the camera's PHOTO and MOVIE folders. A file's download path is prefix
     * plus name, and its display path is prefix plus name plus THUMB_END, as getPriviewFileName
     * builds them.
     */
    private static final String PHOTO_THUMB_START = "http://192.168.1.254/DCIM/PHOTO/";
    private static final String VIDEO_THUMB_START = "http://192.168.1.254/DCIM/MOVIE/";
    private static final String THUMB_END = "?custom=1&cmd=4001";
    /**
     * Static lists: the work thread fills deviceFileList for the UI handler, and the UI handler
     * refills localFileList from the list a scan thread made. Every fill starts with a clear.
     */
    static ArrayList<CameraFile> localFileList = new ArrayList<>();
    static ArrayList<CameraFile> deviceFileList = new ArrayList<>();
    /**
     * Download callbacks that forward state to setDownloading, show or hide the loading dialog,
     * and update a grid item's progress.
     */
    private DownLoadCaseListener downloadListener = new DownLoadCaseListener()
    {
        @Override
        public void onDownLoadState(boolean downloadState)
        {
            setDownloading(downloadState);
        }

        @Override
        public void onDownLoadDialogShow(boolean isShow)
        {
            Logger.e(TAG, "onDownUIContral");
            // true shows the loading dialog and false dismisses it; both skip when onDestroy has
            // already nulled the dialog.
            if (isShow)
            {
                if (myLoadingDialog != null) myLoadingDialog.show();
            }
            else
            {
                if (myLoadingDialog != null) myLoadingDialog.dismiss(); //关闭加载框
            }
        }

        @Override
        public void onDownLoading(CameraFile file, int percent)
        {
            Logger.e(TAG, "onDownLoading");
            // A percent of -1 calls cleanItem with false and leaves the timer alone; any other
            // value calls it with true and restarts the countdown below.
            if (percent == -1) deviceFragment.myGridAdapter.cleanItem(file, false);
            else
            {
                deviceFragment.myGridAdapter.cleanItem(file, true);
                // Each progress report pushes the inactivity deadline 120 s further out, so a long
                // download is not ended by the timeout while progress keeps arriving.
                workHandler.removeMessages(WORK_CHECK_OPERATION);
                workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
            }

        }
    };
    /**
     * Registered only through initManagerReceiver, so it reacts only in camera modes; its one
     * action is leaving for OreMainActivity when Wi-Fi is switched off.
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action == null) return;
            // An RSSI broadcast returns early only when the current connection has no SSID;
            // otherwise it drops through to the checks below, neither of which matches its action.
            if (WifiManager.RSSI_CHANGED_ACTION.equals(action))
            {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null)
                {
                    if (info.getSSID() == null) return;
                } // SSID 未获得时返回，不跳转
            }
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (!info.getState().equals(NetworkInfo.State.DISCONNECTED))
                {
                    if (info.getState().equals(NetworkInfo.State.CONNECTED))
                    {
                        WifiManager wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String wifiId = wifiInfo.getSSID();
                    }
                }
            }
            else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                // The missing-extra default is WIFI_STATE_DISABLED, so a state-change broadcast
                // without the extra is treated as Wi-Fi being off.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED)
                {
                    Log.i(TAG, "关闭wifi");
                    // Leaving for OreMainActivity and finishing runs onDestroy, which stops the
                    // handlers and unregisters this receiver.
                    Toast.makeText(getApplicationContext(), R.string.disconnect, Toast.LENGTH_SHORT).show();
                    Intent intent1 = new Intent(getApplicationContext(),
                            OreMainActivity.class);
                    startActivity(intent1);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vp_indicator);
        // initView runs before the mode is read because mode 3 below already sets visibility on
        // mB_share and mB_cut.
        initView();
        Log.i(TAG, "---界面正在创建---");

        try
        {
            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle throws, which is caught and falls back to -1. Mode -1 leaves
            // mTitles null, and initDatas would then fail on mTitles.get(0).
            logMode = bundle.getInt("LogMode", -1);
        }
        catch (Exception e)
        {
            logMode = -1;
        }

        // 根据模式设置标签标题：1-记录仪视频，2-记录仪相册，3-手机视频，4-手机相册
        if (logMode == 1)
        {
            Log.i(TAG, "---进入记录仪视频---");
            mTitles = Arrays.asList(getString(R.string.device_video),
                    getString(R.string.phone_video));
        }
        else if (logMode == 2)
        {
            Log.i(TAG, "---进入记录仪相册---");
            mTitles = Arrays.asList(getString(R.string.device_image),
                    getString(R.string.phone_image));
        }
        else if (logMode == 3)
        {
            mTitles = Arrays.asList(getString(R.string.phone_video));
            mB_share.setVisibility(View.VISIBLE);
            mB_cut.setVisibility(View.VISIBLE);
        }
        else if (logMode == 4)
        {
            mTitles = Arrays.asList(getString(R.string.phone_image));
        }

        // Handlers must exist before initDatas, which posts WORK_REFLASH_LOCAL_FRAGMENT to
        // workHandler in modes 3 and 4 and whose listeners use it later.
        initHandler();
        initDatas();
        // Titles and adapter are set before setViewPager so the indicator binds to a pager that
        // already has its pages.
        mIndicator.setTabItemTitles(mTitles);
        mViewPager.setAdapter(mAdapter);
        // Phone-only modes show their single page, drop the indicator triangle and hide download;
        // no inactivity countdown or heartbeat is queued here for them.
        if (logMode == 3 || logMode == 4)
        {
            mIndicator.setViewPager(mViewPager, 0);
            mIndicator.removeTriangle();
            bt_download.setVisibility(View.GONE);
        }
        else
        {
            // Camera modes open on the device page, queue the 120 s countdown and start the
            // heartbeat one second from now.
            mIndicator.setViewPager(mViewPager, DEVICE);
            workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
            workHandler.sendEmptyMessageDelayed(WORK_GET_CAMERA_BATTERY, 1000);
        }
        mIndicator.setOnMyPagerChangeListener(new MyPagerChangeListener()
        {
            @Override
            public void onPageChange(int position)
            {
                Logger.e(TAG, "page pos :==================" + position);
                // A page change counts as activity and restarts the 120 s countdown.
                workHandler.removeMessages(WORK_CHECK_OPERATION);
                workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                // Page 1 is the local tab, and selecting it hides download and cancel; page 0 shows
                // cancel again while a download runs. Leaving a tab with select-all on toggles the
                // other fragment back through doAllClick and resets chooseAllFlag.
                albumMode = position;
                if (albumMode == LOCAL)
                {
                    bt_cancel.setVisibility(View.GONE);
                    bt_download.setVisibility(View.GONE);
                    if (chooseAllFlag == 1)
                    {
                        chooseAllFlag = 0;
                        iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                        deviceFragment.doAllClick();
                    }
                    if (localFragment.getPickedListSize() == 0)
                    {
                        mB_delete.setImageResource(R.drawable.icon_delete_press);
                        iv_share.setImageResource(R.drawable.icon_share_press);
                        iv_cut.setImageResource(R.drawable.icon_cut_press);

                    }
                    else
                    {
                        mB_delete.setImageResource(R.drawable.icon_delete);
                        iv_share.setImageResource(R.drawable.icon_share);
                        iv_cut.setImageResource(R.drawable.icon_cut);
                    }

                }
                else
                {
                    // On the device page, download, delete, share and cut are gray when nothing is
                    // picked or while a download is running, and plain otherwise.
                    if (deviceFragment.getPickedListSize() == 0)
                    {
                        mB_download.setImageResource(R.drawable.icon_download_press);
                        mB_delete.setImageResource(R.drawable.icon_delete_press);
                        iv_share.setImageResource(R.drawable.icon_share_press);
                        iv_cut.setImageResource(R.drawable.icon_cut_press);
                    }
                    else if (DeviceFragment.isDownLoading)
                    {
                        mB_download.setImageResource(R.drawable.icon_download_press);
                        mB_delete.setImageResource(R.drawable.icon_delete_press);
                        iv_share.setImageResource(R.drawable.icon_share_press);
                        iv_cut.setImageResource(R.drawable.icon_cut_press);
                    }
                    else
                    {
                        mB_delete.setImageResource(R.drawable.icon_delete);
                        mB_download.setImageResource(R.drawable.icon_download);
                        iv_share.setImageResource(R.drawable.icon_share);
                        iv_cut.setImageResource(R.drawable.icon_cut);
                    }
                    // The cancel button follows cancelFlag, so it reappears on the device page
                    // only while MAIN_SHOW_DOWNLOAD_CANCEL is in force.
                    if (cancelFlag == 0)
                    {
                        bt_cancel.setVisibility(View.GONE);
                    }
                    else
                    {
                        bt_cancel.setVisibility(View.VISIBLE);
                    }
                    bt_download.setVisibility(View.VISIBLE);
                    if (chooseAllFlag == 1)
                    {
                        chooseAllFlag = 0;
                        iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                        localFragment.doAllClick();
                    }
                }
                Log.i(TAG, "--albumMode---" + albumMode);
            }
        });

        // The mode command goes out with parameter 2 in every mode, phone-only ones included. The
        // work thread handles messages in send order, so in modes 3 and 4 the local refresh queued
        // by initDatas runs first, then this command, then the listing from getDeviceFile.
        Message msg = workHandler.obtainMessage();
        msg.what = WORK_CHANGE_MODE;
        msg.arg1 = 2;
        workHandler.sendMessage(msg);

        // Runs in every mode; in modes 3 and 4 it still rescans local storage and skips the camera
        // listing.
        getDeviceFile();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // workHandler is static and nulled by onDestroy, so it is checked before restarting the
        // countdown that onStop removed.
        if (workHandler != null)
        {
            workHandler.removeMessages(WORK_CHECK_OPERATION);
            workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Handlers are nulled so that late callbacks checking for null stop, and the work thread is
        // quit. The receiver is only registered in camera modes, so unregistering can throw and is
        // caught.
        workHandler.removeMessages(WORK_CHECK_OPERATION);
        workHandler.removeCallbacksAndMessages(null);
        workHandler = null;
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        if (myLoadingDialog != null) { myLoadingDialog.dismiss(); }
        myLoadingDialog = null;
        // The shared phone tab (LocalFragment) reads logMode: once this album is gone it must not
        // hide the Ore album's Loop/Event/Parking bar.
        logMode = -1;
        cancelFlag = 0;
        // Quitting the HandlerThread's looper drops messages still queued on it; the handler
        // fields are already null, so late posts from listeners or the scan thread are skipped
        // wherever they check for null.
        wThread.quit();
        try
        {
            // netReceiver is registered only in camera modes, so in modes 3 and 4 unregistering it
            // throws and the catch absorbs that.
            unregisterReceiver(netReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void getDeviceFile()
    {
        // Queues the combined phone scan and camera listing on the work thread.
        workHandler.sendEmptyMessage(WORK_GET_DEVICE_LOCAL_ALBUM_INFO);
    }

    /**
     * 初始化界面数据
     */
    private void initDatas()
    {
        // Modes 3 and 4 build only the local fragment. Otherwise the device fragment is tab 0 and
        // the local fragment tab 1, matching DEVICE and LOCAL.
        if (logMode == 3 || logMode == 4)
        {
            // The single-page fragment takes the only title; its gray callback is the one place in
            // the phone-only modes where a pick restarts the countdown.
            localFragment = LocalFragment.newInstance(mTitles.get(0));
            localFragment.addPickedListener(new LocalFragment.PickedListener()
            {
                @Override
                public void setIconGray()
                {
                    mB_delete.setImageResource(R.drawable.icon_delete_press);
                    iv_share.setImageResource(R.drawable.icon_share_press);
                    iv_cut.setImageResource(R.drawable.icon_cut_press);
                    workHandler.removeMessages(WORK_CHECK_OPERATION);
                    workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                }

                @Override
                public void setIconBlue()
                {
                    mB_delete.setImageResource(R.drawable.icon_delete);
                    iv_share.setImageResource(R.drawable.icon_share);
                    iv_cut.setImageResource(R.drawable.icon_cut);
                }

                @Override
                public void setChooseAllGray()
                {
                    chooseAllFlag = 0;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                }

                @Override
                public void setChooseAllBlue()
                {
                    chooseAllFlag = 1;
                    iv_chooseall
                            .setImageResource(R.drawable.icon_chooseall_press);
                }
            });
            // Queues the first phone scan; its result reaches localFragment through
            // MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA.
            workHandler.sendEmptyMessage(WORK_REFLASH_LOCAL_FRAGMENT);
            mTabContents.add(localFragment);
        }
        else
        {
            Log.e(TAG, "---初始化数据---");
            // Only camera modes register the Wi-Fi receiver, which is why onDestroy tolerates a
            // failing unregister.
            initManagerReceiver();
            deviceFragment = DeviceFragment.newInstance(mTitles.get(0));
            // Lets the device fragment ask for a phone rescan on the work thread, so the local
            // page can be refilled without leaving the screen.
            deviceFragment.addReflashListener(new DeviceFragment.ReflashListListener()
            {
                @Override
                public void Reflash()
                {
                    workHandler.sendEmptyMessage(WORK_REFLASH_LOCAL_FRAGMENT);
                }
            });
            deviceFragment.addPickListener(new DeviceFragment.PickListener()
            {
                @Override
                public void setIconGray()
                {

                    // Nothing usable is picked: all four actions turn gray and the countdown
                    // restarts, so clearing a selection counts as activity.
                    mB_download.setImageResource(R.drawable.icon_download_press);
                    mB_delete.setImageResource(R.drawable.icon_delete_press);
                    iv_share.setImageResource(R.drawable.icon_share_press);
                    iv_cut.setImageResource(R.drawable.icon_cut_press);
                    workHandler.removeMessages(WORK_CHECK_OPERATION);
                    workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                }

                @Override
                public void setIconBlue()
                {
                    mB_download.setImageResource(R.drawable.icon_download);
                    mB_delete.setImageResource(R.drawable.icon_delete);
                    iv_share.setImageResource(R.drawable.icon_share);
                    iv_cut.setImageResource(R.drawable.icon_cut);
                }

                @Override
                public void setChooseAllGray()
                {
                    chooseAllFlag = 0;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                }

                @Override
                public void setChooseAllBlue()
                {
                    chooseAllFlag = 1;
                    iv_chooseall
                            .setImageResource(R.drawable.icon_chooseall_press);
                }

                // Only the download icon changes here, and the countdown restarts as well.
                @Override
                public void setDownloadGray()
                {
                    workHandler.removeMessages(WORK_CHECK_OPERATION);
                    workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                    mB_download.setImageResource(R.drawable.icon_download_press);
                }

                @Override
                public void setDownloadBlue()
                {
                    mB_download.setImageResource(R.drawable.icon_download);
                }
            });
            mTabContents.add(deviceFragment);
            // The second title goes to the local page, matching position LOCAL.
            localFragment = LocalFragment.newInstance(mTitles.get(1));
            localFragment.addPickedListener(new LocalFragment.PickedListener()
            {
                @Override
                public void setIconGray()
                {
                    mB_delete.setImageResource(R.drawable.icon_delete_press);
                    iv_share.setImageResource(R.drawable.icon_share_press);
                    iv_cut.setImageResource(R.drawable.icon_cut_press);
                }

                @Override
                public void setIconBlue()
                {
                    mB_delete.setImageResource(R.drawable.icon_delete);
                    iv_share.setImageResource(R.drawable.icon_share);
                    iv_cut.setImageResource(R.drawable.icon_cut);
                }

                @Override
                public void setChooseAllGray()
                {
                    chooseAllFlag = 0;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                }

                @Override
                public void setChooseAllBlue()
                {
                    chooseAllFlag = 1;
                    iv_chooseall
                            .setImageResource(R.drawable.icon_chooseall_press);
                }
            });
            mTabContents.add(localFragment);
        }
        // Pages come straight from mTabContents, which is complete before the adapter is set, so
        // getItem hands back the same prebuilt fragment for a position each time.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mTabContents.get(position);
            }
        };

    }

    /**
     * 初始化界面控件
     */
    private void initView()
    {
        // The dialog exists from the start, so the download listener can show it before any back
        // press has replaced it.
        myLoadingDialog = MyLoadingDialog.createDialog(FragmentAlbum.this);
        bt_cancel = findViewById(R.id.bt_cancel);
        bt_download = findViewById(R.id.bt_download);
        bt_chooseall = findViewById(R.id.bt_all);
        bt_delete = findViewById(R.id.bt_delete);

        mViewPager = findViewById(R.id.id_vp);
        mIndicator = findViewById(R.id.id_indicator);
        // One listener instance serves every button; its switch on the view id decides the action.
        MyClickListener mClickListener = new MyClickListener();
        mB_cancel = findViewById(R.id.iv_cancel);
        mB_cancel.setOnClickListener(mClickListener);

        mB_download = findViewById(R.id.iv_download);
        mB_download.setOnClickListener(mClickListener);

        mB_share = findViewById(R.id.bt_share);
        mB_share.setOnClickListener(mClickListener);
        mB_cut = findViewById(R.id.bt_cut);
        mB_cut.setOnClickListener(mClickListener);

        // Download starts visible; onCreate hides it for modes 3 and 4 and the page listener hides
        // it on the local page.
        bt_download.setVisibility(View.VISIBLE);
        mB_delete = findViewById(R.id.iv_delete);
        mB_delete.setOnClickListener(mClickListener);
        iv_share = findViewById(R.id.iv_share);
        iv_share.setOnClickListener(mClickListener);
        iv_cut = findViewById(R.id.iv_cut);
        iv_cut.setOnClickListener(mClickListener);
        mB_all = findViewById(R.id.bt_all);
        mB_all.setOnClickListener(mClickListener);
        iv_chooseall = findViewById(R.id.iv_chooseall);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key, not only back, restarts the 120 s countdown.
        workHandler.removeMessages(WORK_CHECK_OPERATION);
        workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.e(TAG, "返回 " + DeviceFragment.isDownLoading);
            // Back during a download asks first. Agreeing cancels the download, clears the cancel
            // state and goes to PreviewActivity with the mode; refusing does nothing, and the
            // press is consumed by returning true.
            if (DeviceFragment.isDownLoading)
            {
                new IOSAlertDialog(FragmentAlbum.this).builder()
                        .setTitle(getString(R.string.my_dialog_title))
                        .setMsg(getString(R.string.my_dialog_stop))
                        .setPositiveButton(getString(R.string.my_dialog_agree), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // A new dialog replaces the field before it is shown, so
                                    // onDestroy dismisses the one currently on screen.
                                    myLoadingDialog = MyLoadingDialog.createDialog(FragmentAlbum.this);
                                    myLoadingDialog.show();  //显示试图
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                deviceFragment.doCancelClick();
                                cancelFlag = 0;
                                bt_cancel.setVisibility(View.GONE);
                                Intent intent = new Intent(FragmentAlbum.this,
                                        PreviewActivity.class);
                                intent.putExtra("mode", logMode);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.my_dialog_refuse), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                    }
                }).show();
                return true;
            }
            else
            {
                // Modes -1, 3 and 4 just close the screen; camera modes open PreviewActivity with
                // the current mode and then finish.
                if (logMode == -1 || logMode == 3
                        || logMode == 4)
                {
                    FragmentAlbum.this.finish();
                }
                else
                {
                    try
                    {
                        myLoadingDialog = MyLoadingDialog.createDialog(FragmentAlbum.this);
                        myLoadingDialog.show();  //显示试图
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(FragmentAlbum.this, PreviewActivity.class);
                    intent.putExtra("mode", logMode);
                    startActivity(intent);
                    finish();
                }
            }
        }
        // Back presses that did not ask for confirmation still reach the superclass after finish
        // has been called, as does every other key.
        return super.onKeyDown(keyCode, event);
    }

    public boolean isDownloading()
    {
        return isDownloading;
    }

    protected void onStop()
    {
        super.onStop();
        // Stops the countdown while the screen is not visible; onResume queues a fresh 120 s one.
        workHandler.removeMessages(WORK_CHECK_OPERATION);
    }

    public void setDownloading(boolean isDownloading)
    {
        this.isDownloading = isDownloading;
    }

    private void initHandler()
    {
        // Created on the thread running onCreate, so MyMainHandler uses the main looper and can
        // touch views.
        mainHandler = new MyMainHandler(FragmentAlbum.this);
        // A dedicated thread for network and storage work; workHandler runs on its looper, so its
        // messages are handled one at a time in arrival order.
        wThread = new HandlerThread("MyAlbumWorkThread");
        wThread.start();
        workHandler = new MyWorkHandler(wThread.getLooper(), FragmentAlbum.this);
    }

    private void reflashMediaStroe()
    {
        // Sends ACTION_MEDIA_MOUNTED for the external storage root, a broadcast the system media
        // scanner reacts to by scanning that storage.
        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
        intent.setData(Uri.fromFile(new File(Environment
                .getExternalStorageDirectory().getPath())));
        sendBroadcast(intent);
    }

    public void onDownloading(boolean downloading)
    {
        // Both branches post to mainHandler, so this may be called from any thread and the view
        // changes still happen on the main thread. Ending a download also restarts the countdown,
        // which the download click stopped.
        if (downloading == true)
        {
            mainHandler.sendEmptyMessage(MAIN_SHOW_DOWNLOAD_CANCEL);
        }
        else
        {
            workHandler.removeMessages(WORK_CHECK_OPERATION);
            workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
            mainHandler.sendEmptyMessage(MAIN_HIDE_DOWNLOAD_CANCEL);
        }
    }

    /**
     * 获取记录仪中的文件列表
     *
     * @param eventPath data["MOVIE", "PHOTO"]
     */
    public void getPriviewFileName(String eventPath)
    {
        Log.e(TAG, "-------getPriviewFileName-------");
        explorer_define explorer = new explorer_define();

        // The camera serves its DCIM folder as an HTML listing; a null page means nothing was
        // fetched and no file is added.
        String html = explorer.getInput2("http://192.168.1.254/DCIM/" + eventPath);
        if (html == null)
        {
            Log.e(TAG, "getPriviewFileName: 没有获取到文件 ");
            return;
        }
        // Each pass cuts html to begin at the next "<tr><td>" row, reads name, size and time from
        // it, and leaves html starting inside that row, so the next pass finds the following row.
        // A row found at index 0 or not at all, or one with no text after its tag, ends the loop.
        do
        {
            int head = html.indexOf("<tr><td>");
            int len = html.length();

            if (head <= 0 || (head + 8) >= len)
            {
                return;
            }
            else
            {
                html = html.substring(head, len);
                // The name lies between "<b>" and "</b>": with "<b>" at 20 and "</b>" at 32, head1
                // is 23 and the name is characters 23 to 31.
                int head1 = html.indexOf("<b>") + 3;
                int head2 = html.indexOf("</b>");
                CameraFile fileInfo = new CameraFile();
                if (head1 >= html.length() || head2 >= html.length())
                {
                    break;
                }

                if (head1 > 0 || head2 > 0)
                {
                    // 提取文件名
                    fileInfo.setFileName(html.substring(head1, head2));
                    // Mode 1 keeps names containing one of the listed video extensions in exactly
                    // those casings, minus names containing "_s" or "_S"; mode 2 keeps ".JPG" or
                    // ".jpg" names. Both folders are read in both modes, so this filter decides
                    // what each mode keeps.
                    if (logMode == 1 && (fileInfo.getFileName().contains(".MOV")
                            || fileInfo.getFileName().contains(".mov") || fileInfo.getFileName().contains(".MP4")
                            || fileInfo.getFileName().contains(".mp4")
                            || fileInfo.getFileName().contains(".ts") || fileInfo.getFileName().contains(".TS"))
                            && !fileInfo.getFileName().contains("_s")
                            && !fileInfo.getFileName().contains("_S"))
                    {
                        // The object is added before its paths, size and time are set; the list
                        // holds the same object, so the setters below still reach the entry.
                        deviceFileList.add(fileInfo);
                    }
                    if (logMode == 2 && (fileInfo.getFileName().contains(".JPG")
                            || fileInfo.getFileName().contains(".jpg")))
                    {
                        deviceFileList.add(fileInfo);
                    }
                    for (int i = 0; i < deviceFileList.size(); i++)
                    {
                        Log.i(TAG, "deviceFileList ===" + deviceFileList.get(i).getFileName());
                    }
                    // 提取缩略图
                    if ("MOVIE".equals(eventPath))
                    {
                        fileInfo.setFileDownloadPath(
                                VIDEO_THUMB_START + fileInfo.getFileName());
                        fileInfo.setFilePath(
                                VIDEO_THUMB_START + fileInfo.getFileName() + THUMB_END);
                    }
                    else
                    {
                        fileInfo.setFileDownloadPath(
                                PHOTO_THUMB_START + fileInfo.getFileName());
                        // Photos whose name contains "A.JPG" use the full file path for display;
                        // other photos and every movie get the path built with THUMB_END.
                        if (fileInfo.getFileName().contains("A.JPG"))
                        {
                            fileInfo.setFilePath(
                                    PHOTO_THUMB_START + fileInfo.getFileName());
                        }

                        else
                        {
                            fileInfo.setFilePath(
                                    PHOTO_THUMB_START + fileInfo.getFileName() + THUMB_END);
                        }

                    }
                }
                // The size cell follows "<td align=right> ", a 17-character marker including its
                // trailing space, and runs to the next "<td align=right>".
                head1 = html.indexOf("<td align=right> ") + 17;
                head2 = html.length();
                // 提取文件大小
                html = html.substring(head1, head2);
                head2 = html.indexOf("<td align=right>");
                fileInfo.setFileSize(html.substring(0, head2));
                // The time cell starts after the next 16-character "<td align=right>" and ends
                // before a newline followed by the same tag.
                head1 = html.indexOf("<td align=right>") + 16;
                head2 = html.length();
                // 提取日期
                html = html.substring(head1, head2);
                head2 = html.indexOf("\n<td align=right>");
                fileInfo.setFileTime(html.substring(0, head2));
            }
        }
        while (true);

    }

    /**
     * Called on the work thread with the value from msg.arg1; the result of sendCmd is only
     * logged, and nothing retries on failure.
     */
    public void changMode(int mode)
    {
        explorer_define explorer = new explorer_define();
        String url = "http://192.168.1.254/?custom=1&cmd=3001&par=" + mode;
        boolean sent = explorer.sendCmd(url);
        Log.e(TAG, "changMode:FragmentAlbum切换模式 " + sent);
    }

    private void initManagerReceiver()
    {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        // Only the Wi-Fi actions get handled in onReceive; a battery broadcast matches none of its
        // branches.
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(netReceiver, filter);
    }

    private class MyClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Most branches touch the countdown: select-all and cancel restart it, while download,
            // delete, cut and share either stop it or leave it as it is.
            switch (v.getId())
            {
                case R.id.bt_cancel:
                case R.id.iv_cancel:
                    // Cancel acts only while MAIN_SHOW_DOWNLOAD_CANCEL has set cancelFlag to 1;
                    // otherwise the tap is ignored.
                    if (cancelFlag == 1)
                    {
                        workHandler.removeMessages(WORK_CHECK_OPERATION);
                        workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                        deviceFragment.doCancelClick();
                        cancelFlag = 0;
                        bt_cancel.setVisibility(View.GONE);
                        Toast.makeText(FragmentAlbum.this,
                                R.string.hint3, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bt_download:
                case R.id.iv_download:
                    // Download acts on the device page only, and only on exactly one picked file.
                    // A single pick starts it and grays delete, with the countdown left stopped
                    // until onDownloading(false) or a progress report restarts it; several picks
                    // show hint22 and restart the countdown.
                    if (deviceFragment.getPickedListSize() == 0)
                    {
                        Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT)
                                .show();
                    }
                    else
                    {

                        workHandler.removeMessages(WORK_CHECK_OPERATION);
                        if (albumMode == DEVICE)
                        {
                            if (deviceFragment.getPickedListSize() == 1)
                            {
                                deviceFragment.doDownloadClick();
                                mB_delete.setImageResource(R.drawable.icon_delete_press);
                            }
                            else if (deviceFragment.getPickedListSize() > 1)
                            {
                                workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                                Toast.makeText(getApplicationContext(), R.string.hint22,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case R.id.bt_all:
                    workHandler.removeMessages(WORK_CHECK_OPERATION);
                    workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                    // Select-all is blocked during a download. chooseAllFlag mirrors the select-all state
                    // that the pick listeners report.
                    if (DeviceFragment.isDownLoading == true)
                    {
                        Toast.makeText(getApplicationContext(), R.string.hint1,
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // chooseAllFlag toggles between 0 and 1 with its icon, and then the same
                        // toggle is sent to the fragment on the current page, or to the only
                        // fragment in modes 3 and 4.
                        if (chooseAllFlag == 0)
                        {
                            chooseAllFlag = 1;
                            iv_chooseall
                                    .setImageResource(R.drawable.icon_chooseall_press);
                        }
                        else if (chooseAllFlag == 1)
                        {
                            chooseAllFlag = 0;
                            iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                        }
                        if (logMode == 3
                                || logMode == 4)
                        {
                            localFragment.doAllClick();
                        }
                        else
                        {
                            if (albumMode == DEVICE)
                            {
                                deviceFragment.doAllClick();
                            }
                            else
                            {
                                localFragment.doAllClick();
                            }

                        }
                    }
                    break;
                case R.id.bt_delete:
                case R.id.iv_delete:
                    // Delete goes to the local fragment in the phone-only modes and otherwise to
                    // the fragment of the current page; an empty selection only shows hint2, and a
                    // real delete stops the countdown.
                    if (logMode == 3
                            || logMode == 4)
                    {
                        if (localFragment.getPickedListSize() == 0)
                        {
                            /**
                             * 没有选中任何项
                             */
                            Toast.makeText(getApplicationContext(), R.string.hint2,
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            workHandler.removeMessages(WORK_CHECK_OPERATION);
                            localFragment.doDeleteClick(FragmentAlbum.this);
                        }
                    }
                    else
                    {
                        if (albumMode == DEVICE)
                        {
                            if (deviceFragment.getPickedListSize() == 0)
                            {
                                Toast.makeText(getApplicationContext(), R.string.hint2,
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                workHandler.removeMessages(WORK_CHECK_OPERATION);
                                deviceFragment.doDeleteClick();
                            }
                        }
                        else
                        {
                            if (localFragment.getPickedListSize() == 0)
                            {
                                Toast.makeText(getApplicationContext(), R.string.hint2,
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                workHandler.removeMessages(WORK_CHECK_OPERATION);
                                localFragment.doDeleteClick(FragmentAlbum.this);
                            }
                        }
                    }
                    break;
                case R.id.bt_cut:
                case R.id.iv_cut:
                    // Cut and share always use localFragment, whichever page is shown, and act on
                    // exactly one picked file; two or more picks show cut_error or share_error.
                    if (localFragment.getPickedListSize() == 0)
                    {
                        /**
                         * 没有选中任何项
                         */
                        Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT)
                                .show();
                    }
                    else if (localFragment.getPickedListSize() == 1)
                    {
                        localFragment.doCutClick(FragmentAlbum.this);
                    }
                    else if (localFragment.getPickedListSize() > 1)
                    {
                        Toast.makeText(getApplicationContext(), R.string.cut_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bt_share:
                case R.id.iv_share:
                    if (localFragment.getPickedListSize() == 0)
                    {
                        /**
                         * 没有选中任何项
                         */
                        Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT)
                                .show();
                    }
                    else if (localFragment.getPickedListSize() == 1)
                    {
                        localFragment.doShareClick(FragmentAlbum.this);
                    }
                    else if (localFragment.getPickedListSize() > 1)
                    {
                        Toast.makeText(getApplicationContext(), R.string.share_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

            }

        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a closed activity alive;
     * messages that arrive once the owner is gone or finishing are dropped.
     */
    private static class MyMainHandler extends Handler
    {
        private WeakReference<FragmentAlbum> mOwner;

        public MyMainHandler(FragmentAlbum activity)
        {
            mOwner = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg)
        {
            FragmentAlbum owner = mOwner.get();
            if (owner == null
                    || owner.isFinishing())
            {
                return;
            }
            switch (msg.what)
            {
                case MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA:
                    // The scan's own list is taken into the shared one here, on the main thread,
                    // so no other thread changes localFileList while this reads it.
                    localFileList.clear();
                    // msg.obj is the scan thread's own list, so copying it here leaves the scan
                    // thread nothing shared to change.
                    localFileList.addAll((ArrayList<CameraFile>) msg.obj);
                    ArrayList<CameraFile> localArray = new ArrayList<CameraFile>();
                    if (owner.localFragment != null)
                    {
                        Log.i(TAG, "--==localfilelist--" + localFileList.size());
                        localArray.clear();
                        // Modes 1 and 3 keep the listed video names and modes 2 and 4 the JPG
                        // names, in the casings shown; any other mode hands the fragment an empty
                        // list. For example, scanned names a.MP4 and b.JPG give [b.JPG] in mode 2.
                        if (logMode == 1 || logMode == 3)
                        {
                            for (int i = 0; i < localFileList.size(); i++)
                            {
                                if (localFileList.get(i).getFileName().contains(".MOV")
                                        || localFileList.get(i).getFileName().contains(".mov")
                                        || localFileList.get(i).getFileName().contains(".MP4")
                                        || localFileList.get(i).getFileName().contains(".mp4")
                                        || localFileList.get(i).getFileName().contains(".ts")
                                        || localFileList.get(i).getFileName().contains(".TS"))
                                {
                                    localArray.add(localFileList.get(i));
                                }
                            }

                        }
                        if (logMode == 2 || logMode == 4)
                        {
                            for (int i = 0; i < localFileList.size(); i++)
                            {
                                if (localFileList.get(i).getFileName().contains(".JPG")
                                        || localFileList.get(i).getFileName().contains(".jpg"))
                                {
                                    localArray.add(localFileList.get(i));
                                }
                            }
                        }
                        owner.localFragment.setAlbumData(localArray);
                    }
                    break;
                case MAIN_REFLASH_DEVICE_FRAGMENT_ARRAY_DATA:
                    if (owner.deviceFragment != null)
                    {
                        // Passes the shared static list itself; setAlbumData copies it here, so a
                        // later WORK_GET_DEVICE_LOCAL_ALBUM_INFO clearing it does not change what
                        // the fragment holds.
                        owner.deviceFragment.setAlbumData(deviceFileList);
                    }
                    break;
                case MAIN_SHOW_DOWNLOAD_CANCEL:
                    // cancelFlag is only ever set to 1 here, on the main thread, and the cancel
                    // button, back confirmation and onDestroy clear it.
                    cancelFlag = 1;
                    owner.bt_cancel.setVisibility(View.VISIBLE);
                    owner.mB_download.setImageResource(R.drawable.icon_download_press);
                    break;
                case MAIN_HIDE_DOWNLOAD_CANCEL:
                    cancelFlag = 0;
                    owner.bt_cancel.setVisibility(View.GONE);
                    break;

            }

        }

    }

    /**
     * Runs on the work HandlerThread, so the camera's HTTP calls and the storage scans stay off
     * the main thread; it too holds the activity weakly.
     */
    private static class MyWorkHandler extends Handler
    {

        private WeakReference<FragmentAlbum> mOwner;
        private SDAlbumSeeker sdAlbumSeeker;
        private CameraRequest cameraRequest;

        public MyWorkHandler(Looper loop, FragmentAlbum activity)
        {
            super(loop);
            mOwner = new WeakReference<>(activity);
            // Both helpers are built from the application context, which outlives this activity.
            cameraRequest = new CameraRequest(MyApplication.getAppContext());
            sdAlbumSeeker = new SDAlbumSeeker(MyApplication.getAppContext());
        }

        public void handleMessage(Message msg)
        {
            final FragmentAlbum owner = mOwner.get();
            // Work queued for a finishing activity is skipped, so nothing is fetched or launched
            // for a screen that is closing.
            if (owner.isFinishing())
                return;
            switch (msg.what)
            {
                case WORK_GET_DEVICE_LOCAL_ALBUM_INFO:
                    // The device list is emptied before the device listing below refills it. The
                    // phone's files are listed on a separate thread into a list of its own, which
                    // the main thread takes into localFileList.
                    deviceFileList.clear();
                    new Thread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            ArrayList<CameraFile> found = new ArrayList<CameraFile>();
                            sdAlbumSeeker.ListLocalFileToArray("PhilipsCamera", found);
                            // The scan thread can outlive the screen, so it posts only while
                            // onDestroy has not yet nulled mainHandler.
                            if (mainHandler != null)
                                mainHandler.obtainMessage(MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA, found).sendToTarget();
                        }
                    }).start();

                    // The camera is only listed in modes 1 and 2. Sorting and then reversing
                    // leaves deviceFileList in the reverse of the order CameraFile's compareTo
                    // gives.
                    if (logMode == 1 || logMode == 2)
                    {
                        owner.getPriviewFileName("MOVIE");
                        owner.getPriviewFileName("PHOTO");
                        Collections.sort(deviceFileList);
                        Collections.reverse(deviceFileList);
                    }
                    Logger.e(TAG, "device file size : " + deviceFileList.size());
                    // Posted in every mode; in modes 3 and 4 there is no device fragment and
                    // MyMainHandler skips the update.
                    if (mainHandler != null)
                        mainHandler.sendEmptyMessage(MAIN_REFLASH_DEVICE_FRAGMENT_ARRAY_DATA);
                    break;
                case WORK_CHANGE_MODE:
                    // 切换相机的模式
                    owner.changMode(msg.arg1);
                    break;
                case WORK_REFLASH_LOCAL_FRAGMENT:
                    // Unlike the combined listing, this scan runs on the work thread itself, so
                    // later work messages wait until it returns.
                    ArrayList<CameraFile> found = new ArrayList<CameraFile>();
                    sdAlbumSeeker.ListLocalFileToArray("PhilipsCamera", found);
                    mainHandler.obtainMessage(MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA, found).sendToTarget();
                    break;
                // Heartbeat poll, first scheduled 1 s after onCreate and then every 3 s. mBeatLog
                // counts consecutive missed beats and resets on any success. At 3 misses, message
                // WORK_SOCKET_DISCONNECT is posted each poll until a beat returns.
                case WORK_GET_CAMERA_BATTERY:
                    Log.i(TAG, "----WORK_GET_CAMERA_BATTERY-----");
                    // workHandler is static and nulled by onDestroy, so a poll still running at
                    // that moment posts nothing further.
                    if (workHandler != null)
                    {
                        try
                        {
                            // 检查相机心跳
                            if (!cameraRequest.isHeartBeating())
                            {
                                // Example: three missed polls in a row raise mBeatLog from 0 to 3
                                // and post a disconnect, a fourth miss posts another, and one
                                // successful poll puts it back to 0.
                                mBeatLog++;
                            }
                            else
                            {
                                mBeatLog = 0;
                            }
                            if (mBeatLog >= 3)
                            {

                                // 连续三次无心跳，按断开处理
                                workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_DISCONNECT);

                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Removing any queued poll before posting the next keeps a single poll
                        // chain even if two were scheduled.
                        removeMessages(WORK_GET_CAMERA_BATTERY);
                        if (workHandler != null)
                            workHandler.sendEmptyMessageDelayed(WORK_GET_CAMERA_BATTERY, 3000);
                    }
                    break;
                case WORK_CHECK_OPERATION:
                    // During a download the timeout only calls removeMessages on mainHandler and
                    // the screen stays; outside a download, camera modes return to PreviewActivity
                    // and phone-only modes stay.
                    if (DeviceFragment.isDownLoading == true)
                    {
                        mainHandler.removeMessages(WORK_CHECK_OPERATION);
                    }
                    else if (logMode == 1 || logMode == 2)
                    { // 超时没有操作跳转回主界面
                        Log.i(TAG, "-------跳转回主界面----");
                        Intent intent = new Intent(owner,
                                PreviewActivity.class);
                        intent.putExtra("mode", logMode);
                        owner.startActivity(intent);
                        owner.finish();
                    }
                    break;
                // Every WORK_SOCKET_DISCONNECT increments the global StateTag.DISCONNECT_COUNT. Leaving to
                // OreMainActivity happens only on the fourth one, which with 3 s polls is roughly
                // 12 s after the third missed beat. The count is reset then so the next screen
                // starts fresh.
                case StateTag.WORK_SOCKET_DISCONNECT:
                    // 断开连接
                    StateTag.DISCONNECT_COUNT++;
                    if (StateTag.DISCONNECT_COUNT > 3)
                    {
                        StateTag.DISCONNECT_COUNT = 0;
                        Toast.makeText(owner, R.string.disconnect, Toast.LENGTH_SHORT)
                                .show();
                        // The queue is cleared before leaving so that no further polls or timeouts
                        // run for this screen.
                        workHandler.removeCallbacksAndMessages(null);
                        Intent intent = new Intent(owner, OreMainActivity.class);
                        owner.startActivity(intent);
                        owner.finish();
                    }
                    else
                    {
                        // Below the limit another message is posted, and this switch handles it in
                        // its default branch.
                        workHandler.sendEmptyMessage(StateTag.WORK_WEAK_SOCKET_CONNET);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // A finger down or moving stops the countdown and lifting it restarts a full 120 s one, so
        // the timeout counts from the last release. All three actions are consumed; any other
        // returns false.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
            if (workHandler != null)
            {
                Log.i(TAG, "----ACTION_DOWN----");
                workHandler.removeMessages(WORK_CHECK_OPERATION);
            }
            return true;
        }
        else if (action == MotionEvent.ACTION_UP)
        {
            if (workHandler != null)
            {
                workHandler.removeMessages(WORK_CHECK_OPERATION);
                workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                Log.i(TAG, "----ACTION_UP----");
            }
            return true;
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            if (workHandler != null)
            {
                workHandler.removeMessages(WORK_CHECK_OPERATION);
                Log.i(TAG, "----ACTION_MOVE----");
            }
            return true;
        }
        return false;

    }

}
