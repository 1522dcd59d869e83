/*
 * Shows the camera's recorded videos or photos next to the copies kept on the phone, in pager tabs
 * whose toolbar downloads, deletes, shares, cuts or selects all on the visible tab. The intent
 * extra LogMode picks the layout: modes 1 and 2 give a device tab, filled from paged XML listings
 * fetched from the camera's Config.cgi, plus a phone tab; modes 3 and 4 give only a phone tab.
 * Slow work runs on workHandler, which sits on a HandlerThread. It fetches listings into
 * deviceFileList, lists phone files on extra threads, sends a heartbeat every 2 s, checks it every
 * 3 s and fires a two-minute idle timeout that leaves playback for the preview screen; mainHandler
 * then hands results to the fragments on the UI thread. onCreate must build views, then handlers,
 * then fragments, because fragment setup already posts to workHandler.
 */
package com.prirelio.sjcam.ore;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prirelio.fragment.DownLoadCaseListener;
import com.prirelio.fragment.LocalFragment;
import com.prirelio.fragment.MyPagerChangeListener;
import com.prirelio.fragment.OreDeviceFragment;
import com.prirelio.fragment.ViewPagerIndicator;
import com.prirelio.network.OreCameraCommand;
import com.prirelio.network.OreCameraRequest;
import com.prirelio.network.OreGetBitmapTask;
import com.prirelio.obj.CameraFile;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.sjcam.MyApplication;
import com.prirelio.util.Logger;
import com.prirelio.util.SDAlbumSeeker;
import com.prirelio.util.StateTag;
import com.prirelio.widget.IOSAlertDialog;
import com.prirelio.widget.MyLoadingDialog;
import com.caltadex.philipscamera.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The activity is its own touch listener: onTouch pauses the idle timeout while a finger is down
 * and restarts it, at half length, when the finger lifts.
 */
public class OreFragmentAlbum extends FragmentActivity implements View.OnTouchListener {

    static String TAG = "OreFragmentAlbum";

    /**
     * Tab titles in pager order. Modes 1 and 2 hold two titles (device first, phone second); modes
     * 3 and 4 hold one. initDatas reads index 0 and 1 to name the fragments it creates.
     */
    private List<String> mDatas;

    private ViewPagerIndicator mIndicator;

    private ViewPager mViewPager;

    /**
     * Pages in display order, read live by the adapter: in modes 1 and 2 position 0 is
     * deviceFragment and position 1 is localFragment, in modes 3 and 4 position 0 is
     * localFragment.
     */
    private List<Fragment> mTabContents = new ArrayList<>();

    private FragmentPagerAdapter mAdapter;

    private LinearLayout bt_cancel;

    private LinearLayout bt_download;

    //选中状态
    private LinearLayout bt_chooseall;

    //删除按钮
    private LinearLayout bt_delete;

    private ImageView mB_cancel;

    private ImageView mB_download;

    private LinearLayout mB_share;

    private LinearLayout mB_cut;

    private ImageView iv_share;

    private ImageView iv_cut;

    private ImageView iv_chooseall;


    /**
     * Index of the visible tab, written by the indicator's page listener; in modes 1 and 2 the
     * value 0 routes toolbar actions to deviceFragment and 1 routes them to localFragment.
     */
    private int albumMode = 0;

    /**
     * Which camera stream is listed: buildQuery maps 0 to action=dir, 1 to action=reardir and any
     * other value to action=middir; the camera-switch button cycles it.
     */
    private int fileListId = 0;

    /**
     * Select-all state, 1 while the choose-all icon shows pressed and 0 otherwise; toggled by the
     * choose-all button and set directly by the fragments' pick listeners, so it mirrors the
     * fragment's own selection.
     */
    private int flag = 0;

    /**
     * Static, so it survives a recreated activity: 1 while the download cancel button is shown
     * (set by MAIN_SHOW_DOWNLOAD_CANCEL), 0 once it is hidden; the cancel click only acts when it
     * is 1.
     */
    private static int cancelFlag = 0;

    private static final int DEVICE = 0;

    private static final int LOCAL = 1;

    private static final String PHOTO_THUMB_START = "http://192.168.1.254/DCIM/PHOTO/";
    private static final String THUMB_END = "?custom=1&cmd=4001";
    private static final String VIDEO_THUMB_START = "http://192.168.1.254/DCIM/MOVIE/";

    private WifiManager wifiManager;

    /**
     * Set only through setDownloading (from downloadListener); it blocks the back_button click
     * path. Other checks read the separate static OreDeviceFragment.isDownLoading instead.
     */
    public boolean isDownloading = false;

    /**
     * Replaced wholesale by each MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA message, then filtered by
     * extension before reaching localFragment.
     */
    public ArrayList<CameraFile> localFileList = new ArrayList<>();
    /**
     * Cleared and refilled on the worker thread by WORK_GET_DEVICE_LOCAL_ALBUM_INFO through
     * getPriviewFileName, then passed to deviceFragment by MAIN_REFLASH_DEVICE_FRAGMENT_ARRAY_DATA
     * on the UI thread.
     */
    public ArrayList<CameraFile> deviceFileList = new ArrayList<>();

    /**
     * Both handlers are static and are reassigned in each onCreate through initHandler; code in
     * this class and its inner handlers reaches the current instances through these fields.
     */
    private static MyMainHandler mainHandler;
    private Handler myDownloadServiceHandler;
    private static MyWorkHandler workHandler;
    private HandlerThread wThread;
    private LocalFragment localFragment;
    private TextView tv_change;
    private LinearLayout bt_change;
    private ImageView mB_delete;


    /**
     * Message ids are 0x10000 plus a small code; for example, 0x10 << 12 | 0x01 is 0x10001. WORK_
     * and MAIN_ ids repeat the same values (this one equals
     * MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA). That works only because each set goes to a
     * different handler, so a new id must be unique within the handler that receives it.
     */
    private static final int WORK_GET_DEVICE_LOCAL_ALBUM_INFO = 0x10 << 12 | 0x01;
    private static final int WORK_CHANGE_MODE = 0x10 << 12 | 0x02;
    private static final int WORK_CHECK_OPERATION = 0x10 << 12 | 0x05;
    private static final int MAIN_HIDE_DOWNLOAD_CANCEL = 0x10 << 12 | 0x04;
    private static final int MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA = 0x10 << 12 | 0x01;
    private static final int WORK_REFLASH_LOCAL_FRAGMENT = 0x10 << 12 | 0x03;
    private static final int MAIN_REFLASH_DEVICE_FRAGMENT_ARRAY_DATA = 0x10 << 12 | 0x02;
    private static final int MAIN_SHOW_DOWNLOAD_CANCEL = 0x10 << 12 | 0x03;
    /**
     * Idle timeout of 1000 × 60 × 2 = 120000 ms, two minutes, before WORK_CHECK_OPERATION leaves
     * playback; onTouch uses half of it, 60000 ms, after a finger lifts.
     */
    private static final int OUT_TIME = 1000 * 60 * 2;
    public static final int WORK_GET_CAMERA_BATTERY = 0x10 << 12 | 0x06;
    public static final int WORK_PLAY_HEART = 0x10 << 12 | 0x07;

    /**
     * Static mode from the LogMode extra: 1 device+phone video, 2 device+phone photo, 3 phone
     * video, 4 phone photo, -1 when the extra is absent. Every path that jumps to the preview
     * screen sets it back to -1 before finishing, so back presses or timeouts after that only
     * finish.
     */
    public static int logMode;

    /**
     * Consecutive failed heartbeat checks; static, so the count carries over to a new instance of
     * the activity.
     */
    private static int mBeatLog = 0;
    private LinearLayout mB_all;
    private MyLoadingDialog myLoadingDialog;

    /**
     * Download callbacks for the device tab: they track the downloading state, show or hide the
     * loading dialog, and clear a finished or failed item from the device grid.
     */
    private DownLoadCaseListener downloadListener = new DownLoadCaseListener() {


        @Override
        public void onDownLoadState(boolean isDownloading) {
            setDownloading(isDownloading);
        }

        // Both branches check for null because onDestroy dismisses and nulls the dialog, and a
        // late callback must not reach it.
        @Override
        public void onDownLoadDialogShow(boolean isShow) {
            Logger.e("TAG", "onDownUIContral");
            if (isShow) {
                if (myLoadingDialog != null) {
                    myLoadingDialog.show();
                }
            } else {
                if (myLoadingDialog != null) {
                    myLoadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onDownLoading(CameraFile file, int result) {
            Logger.e("TAG", "onDownLoading");
            // A result of -1 clears the item with false. Any other result clears it with true and
            // restarts the two-minute idle timeout, so a long run of downloads does not trigger
            // the return to preview.
            if (result == -1) {
                deviceFragment.myGridAdapter.cleanItem(file, false);
            } else {
                deviceFragment.myGridAdapter.cleanItem(file, true);
                workHandler.removeMessages(WORK_CHECK_OPERATION);
                workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
            }
        }

    };

    /**
     * Created only in modes 1 and 2 by initDatas; in modes 3 and 4 it stays null, and the code
     * paths for those modes do not reach it.
     */
    private OreDeviceFragment deviceFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉该界面的标题栏
        setContentView(R.layout.vp_indicator);
        Log.i(TAG, "---界面正在创建---");
        // Views are looked up before the mode branch below, because mode 3 already changes
        // mB_share and mB_cut.
        initView();//初始化界面
        // getExtras() returns null when the activity starts without extras; the catch turns that,
        // or any other failure, into logMode -1.
        try {
            logMode = getIntent().getExtras().getInt("LogMode", -1);//获取当前模式
        }catch (Exception e){
            Log.e(TAG, "onCreate: "+e.getLocalizedMessage() );
            logMode = -1;
        }
        if (logMode == 1) {//视频的界面
            Log.i(TAG, "---进入记录仪视频---");
            mDatas = Arrays.asList(getString(R.string.device_video),
                    getString(R.string.phone_video));
        } else if (logMode == 2) {//图片的界面
            Log.i(TAG, "---进入记录仪相册---");
            mDatas = Arrays.asList(getString(R.string.device_image),
                    getString(R.string.phone_image));
        } else if (logMode == 3) {
            mDatas = Arrays.asList(getString(R.string.phone_video));
            mB_share.setVisibility(View.VISIBLE);
            mB_cut.setVisibility(View.VISIBLE);
        } else if (logMode == 4) {
            mDatas = Arrays.asList(getString(R.string.phone_image));
        }
        // Handlers must exist before initDatas, which posts WORK_REFLASH_LOCAL_FRAGMENT and
        // registers listeners that use workHandler.
        initHandler();//初始化线程
        initDatas();//数据包括本地数据
        mIndicator.setTabItemTitles(mDatas);
        mViewPager.setAdapter(mAdapter);
        // Only the device modes start the camera timers: the idle timeout in 120000 ms, a
        // heartbeat now that repeats every 2000 ms, and a heartbeat check in 1000 ms that repeats
        // every 3000 ms.
        if (logMode != 3 && logMode != 4) {
            mIndicator.setViewPager(mViewPager, 0);//设置关联的viewpager
            workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
            workHandler.sendEmptyMessage(WORK_PLAY_HEART);
            workHandler.sendEmptyMessageDelayed(WORK_GET_CAMERA_BATTERY, 1000);
            bt_change.setVisibility(View.VISIBLE);
        } else {
            // A single phone tab needs no tab pointer, and there is nothing to download or to
            // switch camera for, so those buttons are hidden.
            mIndicator.setViewPager(mViewPager, 0);
            mIndicator.removeTriangle();
            bt_download.setVisibility(View.GONE);
            bt_change.setVisibility(View.GONE);
        }
        // On every swipe the listener restarts the idle timeout, records albumMode and repaints
        // the toolbar from the now-visible fragment's pick count. A select-all left active on the
        // other tab is undone by calling doAllClick on that tab. For example, after select-all on
        // the device tab (flag 1), a swipe to the phone tab sets flag to 0 and toggles the device
        // selection off again.
        mIndicator.setOnMyPagerChangeListener(new MyPagerChangeListener() {
            @Override
            public void onPageChange(int position) {
                Logger.e("TAG", "page pos :=============" + position);
                workHandler.removeMessages(WORK_CHECK_OPERATION);
                workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                albumMode = position;
                if (albumMode == 1) {
                    bt_cancel.setVisibility(View.GONE);
                    bt_download.setVisibility(View.GONE);
                    bt_change.setVisibility(View.GONE);
                    if (flag == 1) {
                        flag = 0;
                        iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                        deviceFragment.doAllClick();
                    }
                    // The _press drawables serve as the greyed-out look, matching the setIconGray
                    // callbacks; with nothing picked, delete, share and cut are all grey.
                    if (localFragment.getPickedListSize() == 0) {

                        mB_delete.setImageResource(R.drawable.icon_delete_press);
                        iv_share.setImageResource(R.drawable.icon_share_press);
                        iv_cut.setImageResource(R.drawable.icon_cut_press);
                    } else {

                        mB_delete.setImageResource(R.drawable.icon_delete);
                        iv_share.setImageResource(R.drawable.icon_share);
                        iv_cut.setImageResource(R.drawable.icon_cut);
                    }
                } else {
                    if (deviceFragment.getPickedListSize() == 0) {
                        mB_download.setImageResource(R.drawable.icon_download_press);
                        mB_delete.setImageResource(R.drawable.icon_delete_press);
                        iv_share.setImageResource(R.drawable.icon_share_press);
                        iv_cut.setImageResource(R.drawable.icon_cut_press);
                    } else {
                        // While a download runs every action stays grey, even with files picked.
                        if (OreDeviceFragment.isDownLoading) {
                            mB_download.setImageResource(R.drawable.icon_download_press);
                            mB_delete.setImageResource(R.drawable.icon_delete_press);
                            iv_share.setImageResource(R.drawable.icon_share_press);
                            iv_cut.setImageResource(R.drawable.icon_cut_press);
                        } else {
                            mB_delete.setImageResource(R.drawable.icon_delete);
                            mB_download.setImageResource(R.drawable.icon_download);
                            iv_share.setImageResource(R.drawable.icon_share);
                            iv_cut.setImageResource(R.drawable.icon_cut);
                        }
                    }

                    // With cancelFlag 1 the cancel button is left as it was, so an active download
                    // keeps its cancel control after the user swipes back to the device tab.
                    if (cancelFlag == 1) {

                    } else if (cancelFlag == 0) {
                        bt_cancel.setVisibility(View.GONE);
                    }
                    bt_download.setVisibility(View.VISIBLE);
                    bt_change.setVisibility(View.VISIBLE);
                    if (flag == 1) {
                        flag = 0;
                        iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                        localFragment.doAllClick();
                    }
                }
                Log.i(TAG, "--albumMode---" + albumMode);
            }
        });
        // Runs in every mode. In modes 3 and 4 the worker skips the camera fetch and only
        // dismisses the dialog and posts the device refresh, which does nothing while
        // deviceFragment is null.
        getDeviceFile();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the two-minute countdown that onStop removed, so time spent away from the screen
        // does not count as idle.
        if (workHandler != null) {
            workHandler.removeMessages(WORK_CHECK_OPERATION);
            workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) already drops everything; then the worker thread quits.
        workHandler.removeMessages(WORK_CHECK_OPERATION);
        workHandler.removeMessages(WORK_REFLASH_LOCAL_FRAGMENT);
        workHandler.removeCallbacksAndMessages(null);
        // Stopping the looper thread after its queue is emptied ends the worker; any message
        // posted later is not handled.
        wThread.quit();
        mainHandler.removeCallbacksAndMessages(null);
        if (myLoadingDialog != null) {
            myLoadingDialog.dismiss();
            myLoadingDialog = null;
        }
        // The receiver is registered only in modes 1 and 2 (initManagerReceiver), and
        // unregisterReceiver throws IllegalArgumentException for one that was never registered, so
        // the call is guarded.
        try {
            unregisterReceiver(netReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //获取设备文件夹的资源
    private void getDeviceFile() {
        // The listing is posted to the worker because getPriviewFileName does blocking HTTP
        // requests.
        workHandler.sendEmptyMessage(WORK_GET_DEVICE_LOCAL_ALBUM_INFO);
    }

    /**
     * Builds the pager pages and their pick listeners for the current logMode, then the adapter.
     * The listeners keep the toolbar icons and the select-all flag in step with each fragment's
     * selection.
     */
    private void initDatas() {

        // Phone-only modes get one local fragment, and its file list is first requested 1000 ms
        // later through WORK_REFLASH_LOCAL_FRAGMENT.
        if (logMode == 3 || logMode == 4) {
            localFragment = LocalFragment.newInstance(mDatas.get(0));
            localFragment.addPickedListener(new LocalFragment.PickedListener() {
                @Override
                public void setIconGray() {
                    mB_delete.setImageResource(R.drawable.icon_delete_press);
                    iv_share.setImageResource(R.drawable.icon_share_press);
                    iv_cut.setImageResource(R.drawable.icon_cut_press);
                    // In phone-only modes, picking nothing also counts as activity and restarts
                    // the idle timeout.
                    workHandler.removeMessages(WORK_CHECK_OPERATION);
                    workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                }

                @Override
                public void setIconBlue() {

                    mB_delete.setImageResource(R.drawable.icon_delete);
                    iv_share.setImageResource(R.drawable.icon_share);
                    iv_cut.setImageResource(R.drawable.icon_cut);
                }

                @Override
                public void setChooseAllGray() {
                    flag = 0;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                }

                @Override
                public void setChooseAllBlue() {
                    flag = 1;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall_press);
                }
            });
            mTabContents.add(localFragment);
            workHandler.sendEmptyMessageDelayed(WORK_REFLASH_LOCAL_FRAGMENT, 1000);
        } else {
            Log.i(TAG, "---初始化数据---");
            // Only the device modes listen for Wi-Fi changes, and only they set wifiManager, which
            // getConnectWifiSsid relies on.
            initManagerReceiver();
            deviceFragment = OreDeviceFragment.newInstance(mDatas.get(0));
            // When the device fragment asks for a refresh, the phone files are listed again so the
            // phone tab shows newly stored files.
            deviceFragment.addReflashListener(new OreDeviceFragment.ReflashListListener() {
                @Override
                public void Reflash() {
                    workHandler.sendEmptyMessage(WORK_REFLASH_LOCAL_FRAGMENT);
                }
            });
            deviceFragment.addPickListener(new OreDeviceFragment.PickListener() {
                @Override
                public void setIconGray() {
                    mB_download.setImageResource(R.drawable.icon_download_press);
                    mB_delete.setImageResource(R.drawable.icon_delete_press);
                    iv_share.setImageResource(R.drawable.icon_share_press);
                    iv_cut.setImageResource(R.drawable.icon_cut_press);
                    workHandler.removeMessages(WORK_CHECK_OPERATION);
                    workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);

                }

                // Picking on the device tab re-enables only download and delete here; share and
                // cut follow the phone tab's own listener.
                @Override
                public void setIconBlue() {

                    mB_download.setImageResource(R.drawable.icon_download);
                    mB_delete.setImageResource(R.drawable.icon_delete);
                }

                @Override
                public void setChooseAllGray() {
                    flag = 0;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                }

                @Override
                public void setChooseAllBlue() {
                    flag = 1;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall_press);
                }

                @Override
                public void setDownloadGray() {
                    workHandler.removeMessages(WORK_CHECK_OPERATION);
                    workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                    mB_download.setImageResource(R.drawable.icon_download_press);

                }

                @Override
                public void setDownloadBlue() {
                    mB_download.setImageResource(R.drawable.icon_download);
                }
            });
            mTabContents.add(deviceFragment);

            // The phone tab in device modes is titled from the second entry and takes pager
            // position 1, matching albumMode 1.
            localFragment = LocalFragment.newInstance(mDatas.get(1));
            localFragment.addPickedListener(new LocalFragment.PickedListener() {
                @Override
                public void setIconGray() {
                    mB_delete.setImageResource(R.drawable.icon_delete_press);
                    iv_share.setImageResource(R.drawable.icon_share_press);
                    iv_cut.setImageResource(R.drawable.icon_cut_press);
                }

                @Override
                public void setIconBlue() {
                    mB_delete.setImageResource(R.drawable.icon_delete);
                    iv_share.setImageResource(R.drawable.icon_share);
                    iv_cut.setImageResource(R.drawable.icon_cut);
                }

                @Override
                public void setChooseAllGray() {
                    flag = 0;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                }

                @Override
                public void setChooseAllBlue() {
                    flag = 1;
                    iv_chooseall.setImageResource(R.drawable.icon_chooseall_press);
                }
            });
            mTabContents.add(localFragment);
        }
        // The adapter reads mTabContents on each call, so it reports 1 page in modes 3 and 4 and 2
        // pages in modes 1 and 2.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }
        };
    }

    private void initView() {
        // The dialog is created here so that later show and dismiss calls, including the one at
        // the end of the device listing, always have an instance.
        myLoadingDialog = MyLoadingDialog.createDialog(OreFragmentAlbum.this);
        bt_download = findViewById(R.id.bt_download);
        bt_chooseall = findViewById(R.id.bt_all);
        bt_delete = findViewById(R.id.bt_delete);
        bt_cancel = findViewById(R.id.bt_cancel);
        mViewPager = findViewById(R.id.id_vp);
        mIndicator = findViewById(R.id.id_indicator);
        MyClickListener listener = new MyClickListener();
        mB_cancel = findViewById(R.id.iv_cancel);
        mB_cancel.setOnClickListener(listener);
        mB_download = findViewById(R.id.iv_download);
        mB_download.setOnClickListener(listener);
        mB_share = findViewById(R.id.bt_share);
        mB_share.setOnClickListener(listener);
        mB_cut = findViewById(R.id.bt_cut);
        mB_cut.setOnClickListener(listener);
        iv_share = findViewById(R.id.iv_share);
        iv_share.setOnClickListener(listener);
        iv_cut = findViewById(R.id.iv_cut);
        iv_cut.setOnClickListener(listener);

        bt_download.setVisibility(View.VISIBLE);
        mB_delete = findViewById(R.id.iv_delete);
        mB_delete.setOnClickListener(listener);
        // Looks up the same R.id.bt_all view as bt_chooseall; the click listener for choose-all is
        // attached through this reference.
        mB_all = findViewById(R.id.bt_all);
        mB_all.setOnClickListener(listener);
        iv_chooseall = findViewById(R.id.iv_chooseall);
        bt_change = findViewById(R.id.bt_change);
        tv_change = findViewById(R.id.tv_change);
        bt_change.setOnClickListener(listener);
    }

    /**
     * Routes every toolbar click by view id. Phone-only modes always act on localFragment; the
     * device modes pick deviceFragment or localFragment from albumMode. Most branches restart or
     * stop the idle timeout.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    // The back_button click is ignored while this activity's isDownloading is
                    // true.
                    if (isDownloading) {
                        return;
                    }
                    if (logMode == -1) {
                        finish();
                    } else {//以下跳到预览界面
                        // In the device modes, leaving shows a loading dialog, asks the camera to
                        // exit playback, opens OrePreviewActivity2 with the same mode and resets
                        // logMode to -1 before finishing, so nothing repeats the jump.
                        try {
                            myLoadingDialog = MyLoadingDialog.createDialog(OreFragmentAlbum.this);
                            myLoadingDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (logMode != -1) {
                            changMode(logMode);
                            Intent intent = new Intent(OreFragmentAlbum.this, OrePreviewActivity2.class);
                            intent.putExtra("mode", logMode);
                            startActivity(intent);
                            logMode = -1;
                            finish();
                        }
                    }
                    break;
                case R.id.bt_cancel:
                case R.id.iv_cancel:
                    // Acts only while the cancel control is shown (cancelFlag 1). It cancels the
                    // device download, hides the button and restarts the idle timeout.
                    if (cancelFlag == 1) {
                        workHandler.removeMessages(WORK_CHECK_OPERATION);
                        workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                        deviceFragment.doCancelClick();
                        cancelFlag = 0;
                        bt_cancel.setVisibility(View.GONE);
                        Toast.makeText(OreFragmentAlbum.this, R.string.hint3, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bt_download:
                case R.id.iv_download:
                    if (deviceFragment.getPickedListSize() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT).show();
                    } else {
                        // The idle timeout is stopped for the download; onDownloading(false) or a
                        // finished download callback restarts it. Only exactly one picked file is
                        // downloaded; two or more only show hint22.
                        workHandler.removeMessages(WORK_CHECK_OPERATION);
                        if (albumMode == 0) {
                            if (deviceFragment.getPickedListSize() == 1) {
                                deviceFragment.doDownloadClick();
                                mB_delete.setImageResource(R.drawable.icon_delete_press);
                            } else if (deviceFragment.getPickedListSize() > 1) {
                                Toast.makeText(getApplicationContext(), R.string.hint22, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;
                case R.id.bt_all:
                    workHandler.removeMessages(WORK_CHECK_OPERATION);
                    workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                    // Select-all is refused while a device download runs. Otherwise flag flips
                    // between 0 and 1, and the same toggle is forwarded to the fragment of the
                    // visible tab.
                    if (OreDeviceFragment.isDownLoading) {
                        Toast.makeText(getApplicationContext(), R.string.hint1, Toast.LENGTH_SHORT).show();
                    } else {
                        if (flag == 0) {
                            flag = 1;
                            iv_chooseall.setImageResource(R.drawable.icon_chooseall_press);
                        } else if (flag == 1) {
                            flag = 0;
                            iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                        }
                        if (logMode == 3 || logMode == 4) {
                            localFragment.doAllClick();
                        } else {
                            if (albumMode == 0) {
                                deviceFragment.doAllClick();
                            } else {
                                localFragment.doAllClick();
                            }
                        }
                    }
                    break;
                case R.id.iv_delete:
                case R.id.bt_delete:
                    // Delete needs at least one picked file on the targeted tab. The idle timeout
                    // is stopped before the fragment deletes and is not re-armed here.
                    if (logMode == 3 || logMode == 4) {
                        if (localFragment.getPickedListSize() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT).show();
                        } else {
                            workHandler.removeMessages(WORK_CHECK_OPERATION);
                            localFragment.doDeleteClick(OreFragmentAlbum.this);
                        }
                    } else {
                        if (albumMode == 0) {
                            if (deviceFragment.getPickedListSize() == 0) {
                                Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT).show();
                            } else {
                                workHandler.removeMessages(WORK_CHECK_OPERATION);
                                deviceFragment.doDeleteClick();
                            }
                        } else {
                            if (localFragment.getPickedListSize() == 0) {
                                Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT).show();
                            } else {
                                workHandler.removeMessages(WORK_CHECK_OPERATION);
                                localFragment.doDeleteClick(OreFragmentAlbum.this);
                            }
                        }
                    }
                    break;
                case R.id.iv_share:
                case R.id.bt_share:
                    Log.e(TAG, "onClick: 分享");
                    // Share works only on phone files, and only with exactly one picked; zero
                    // shows hint2 and two or more show share_error.
                    if (localFragment.getPickedListSize() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT).show();
                    } else if (localFragment.getPickedListSize() == 1) {
                        localFragment.doShareClick(OreFragmentAlbum.this);
                    } else if (localFragment.getPickedListSize() > 1) {
                        Toast.makeText(getApplicationContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.iv_cut:
                case R.id.bt_cut:
                    // Cut follows the same rule as share: exactly one picked phone file, otherwise
                    // a hint toast.
                    if (localFragment.getPickedListSize() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.hint2, Toast.LENGTH_SHORT).show();
                    } else if (localFragment.getPickedListSize() == 1) {
                        localFragment.doCutClick(OreFragmentAlbum.this);
                    } else if (localFragment.getPickedListSize() > 1) {
                        Toast.makeText(getApplicationContext(), R.string.cut_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Switches which camera stream is listed, then reloads the device tab. fileListId
                // selects the action name that buildQuery sends.
                case R.id.bt_change://记录仪的摄像机切换
                    try {
                        myLoadingDialog = MyLoadingDialog.createDialog(OreFragmentAlbum.this);
                        myLoadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // getSSID may return the name in quotes, so a contains test is used. On
                    // networks matching ore_ssid5 the id cycles 0→1→2→0 (three streams), elsewhere
                    // 0↔1. For example, starting at 2 on an ore_ssid5 network gives 0 and the rear
                    // label.
                    if (getConnectWifiSsid().contains(StateTag.ore_ssid5)) {
                        if (fileListId == 0) {
                            fileListId = 1;
                            tv_change.setText(R.string.camera_change_center);
                        } else if (fileListId == 1) {
                            fileListId = 2;
                            tv_change.setText(R.string.camera_change_front);
                        } else {
                            fileListId = 0;
                            tv_change.setText(R.string.camera_change_rear);
                        }
                    } else {
                        if (fileListId == 0) {
                            fileListId = 1;
                            tv_change.setText(R.string.camera_change_front);
                        } else {
                            fileListId = 0;
                            tv_change.setText(R.string.camera_change_rear);
                        }
                    }
                    // While a download runs the listing is not reloaded; the dialog is dismissed
                    // and hint1 is shown.
                    if (OreDeviceFragment.isDownLoading) {
                        myLoadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.hint1, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any select-all on the current listing is undone before the reload,
                        // because the file set is about to change.
                        if (flag == 1) {
                            flag = 0;
                            iv_chooseall.setImageResource(R.drawable.icon_chooseall);
                            if (logMode == 1 || logMode == 2) {
                                if (albumMode == 0) {
                                    deviceFragment.doAllClick();
                                } else {
                                    localFragment.doAllClick();
                                }
                            }
                        }
                        // The reload clears deviceFileList and lists it again using the new
                        // fileListId.
                        getDeviceFile();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键时的处理
        workHandler.removeMessages(WORK_CHECK_OPERATION);
        workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "是否在下载" + OreDeviceFragment.isDownLoading + "=" + logMode);
            // Back during a device download asks for confirmation. Agreeing shows the dialog,
            // cancels the download, hides cancel and, if logMode is still set, exits playback and
            // opens the preview. Refusing does nothing. Returning true keeps the key from reaching
            // super.
            if (OreDeviceFragment.isDownLoading) {
                new IOSAlertDialog(this).builder().setTitle(getString(R.string.my_dialog_title))
                        .setMsg(getString(R.string.my_dialog_stop))
                        .setPositiveButton(getString(R.string.my_dialog_agree), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    myLoadingDialog = MyLoadingDialog.createDialog(OreFragmentAlbum.this);
                                    myLoadingDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                deviceFragment.doCancelClick();
                                cancelFlag = 0;
                                bt_cancel.setVisibility(View.GONE);
                                if (logMode != -1) {
                                    changMode(logMode);//退出回放后跳转到预览界面
                                    startActivity(new Intent(OreFragmentAlbum.this, OrePreviewActivity2.class).putExtra("mode", logMode));
                                    logMode = -1;
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.my_dialog_refuse), new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                            }

                        }).show();
                return true;
            } else {
                // Device modes leave through the preview screen after exiting playback; phone-only
                // modes and logMode -1 just finish.
                if (logMode != -1 && logMode != 3 && logMode != 4) {

                    try {
                        myLoadingDialog = MyLoadingDialog.createDialog(OreFragmentAlbum.this);
                        myLoadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    changMode(logMode);//退出回放后跳转到预览界面
                    startActivity(new Intent(OreFragmentAlbum.this, OrePreviewActivity2.class).putExtra("mode", logMode));
                    logMode = -1;
                    finish();
                    Log.e(TAG, "run: 回到预览界面");
                } else {
                    Log.e(TAG, "onKeyDown: 关闭界面");
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    @Override
    protected void onStop() {
        // The idle timeout is dropped while the activity is not visible; onResume re-arms it.
        super.onStop();
        workHandler.removeMessages(WORK_CHECK_OPERATION);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    private void initHandler() {
        // mainHandler is created on the calling (UI) thread and so uses its Looper. The worker's
        // Looper exists only after start(); getLooper() waits for it.
        mainHandler = new MyMainHandler(OreFragmentAlbum.this);
        wThread = new HandlerThread("MyAlbumWorkThread");
        wThread.start();
        workHandler = new MyWorkHandler(wThread.getLooper(), OreFragmentAlbum.this);
    }

    //刷新媒体
    private void reflashMediaStroe() {
        // Broadcasts ACTION_MEDIA_MOUNTED for the external storage root, which asks the system to
        // rescan media there.
        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
        File pFile = new File(Environment.getExternalStorageDirectory().getPath());
        Uri uri = Uri.fromFile(pFile);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Thread-safe entry for download start and stop: UI changes go through mainHandler. Stopping
     * also restarts the idle timeout, which the download click had removed.
     */
    public void onDownloading(boolean on) {
        if (on) {
            mainHandler.sendEmptyMessage(MAIN_SHOW_DOWNLOAD_CANCEL);
        } else {
            workHandler.removeMessages(WORK_CHECK_OPERATION);
            workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
            mainHandler.sendEmptyMessage(MAIN_HIDE_DOWNLOAD_CANCEL);
        }
    }

    /**
     * Runs on the UI thread. It holds the activity weakly and ignores messages once it is gone or
     * finishing.
     */
    private class MyMainHandler extends Handler {
        private WeakReference<OreFragmentAlbum> mOwner;

        public MyMainHandler(OreFragmentAlbum owner) {
            mOwner = new WeakReference<OreFragmentAlbum>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            OreFragmentAlbum owner = mOwner.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MAIN_SHOW_DOWNLOAD_CANCEL:
                    // Shows the cancel control and greys the download icon for the duration of a
                    // download.
                    cancelFlag = 1;
                    owner.bt_cancel.setVisibility(View.VISIBLE);
                    owner.mB_download.setImageResource(R.drawable.icon_download_press);
                    break;
                case MAIN_HIDE_DOWNLOAD_CANCEL:
                    cancelFlag = 0;
                    owner.bt_cancel.setVisibility(View.GONE);
                    break;
                case MAIN_REFLASH_DEVICE_FRAGMENT_ARRAY_DATA:
                    // The pager creates the tab at its first layout; a listing that comes back
                    // sooner waits for it.
                    if (owner.deviceFragment != null && owner.deviceFragment.getView() == null) {
                        sendEmptyMessageDelayed(MAIN_REFLASH_DEVICE_FRAGMENT_ARRAY_DATA, 100);
                    } else if (owner.deviceFragment != null) {
                        owner.deviceFragment.setAlbumData(owner.deviceFileList);
                    }
                    break;
                case MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA:
                    // msg.obj is the fresh list that the listing thread built for this message; it
                    // becomes localFileList.
                    localFileList = (ArrayList<CameraFile>) msg.obj;
                    if (owner.localFragment != null) {
                        Log.i(TAG, "--本地文件--" + localFileList.size() + "==" + logMode);
                        //2.更新数据
                        ArrayList<CameraFile> shownFiles = new ArrayList<>();
                        shownFiles.clear();
                        //处理手机视频和图片
                        if (logMode == 1 || logMode == 3) {
                            for (int i = 0; i < localFileList.size(); i++) {
                                CameraFile cameraFile = localFileList.get(i);
                                Log.e(TAG, "handleMessage: " + cameraFile.getFileName());
                                if (cameraFile.getFileName().endsWith(".MOV") || cameraFile.getFileName().endsWith(".mov") || cameraFile.getFileName().endsWith(".MP4") || cameraFile.getFileName().endsWith(".mp4") || cameraFile.getFileName().endsWith(".ts") || cameraFile.getFileName().endsWith(".TS")) {
                                    shownFiles.add(localFileList.get(i));
                                }
                            }
                        }
                        // Photos use contains rather than endsWith, so a name such as x.jpg.bak is
                        // also kept.
                        if (logMode == 2 || logMode == 4) {
                            for (int i = 0; i < localFileList.size(); i++) {
                                if (localFileList.get(i).getFileName().contains(".JPG") || localFileList.get(i).getFileName().contains(".jpg")) {
                                    shownFiles.add(localFileList.get(i));
                                }
                            }
                        }
                        owner.localFragment.setAlbumData(shownFiles);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the HandlerThread. Its OreCameraRequest and SDAlbumSeeker are built once with the
     * application context and reused by every message; messages are dropped once the activity is
     * gone or finishing.
     */
    private class MyWorkHandler extends Handler {
        private WeakReference<OreFragmentAlbum> mOwner;
        private OreCameraRequest cameraRequest;
        private SDAlbumSeeker sdAlbumSeeker;

        public MyWorkHandler(Looper looper, OreFragmentAlbum owner) {
            super(looper);
            cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
            sdAlbumSeeker = new SDAlbumSeeker(MyApplication.getAppContext());
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            OreFragmentAlbum owner = mOwner.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // The device list is cleared before reloading; in modes 1 and 2 the local list is
                // listed anew one second later while the device list is fetched here.
                case WORK_GET_DEVICE_LOCAL_ALBUM_INFO:
                    deviceFileList.clear();
                    if (logMode == 1 || logMode == 2) {
                        workHandler.sendEmptyMessageDelayed(WORK_REFLASH_LOCAL_FRAGMENT, 1000);
                        //在线的远程视频
                        if (deviceFragment.videoMode == 1) {
                            owner.getPriviewFileName("MOVIE", "Event");
                        } else if (deviceFragment.videoMode == 2) {
                            owner.getPriviewFileName("MOVIE", "Parking");
                        } else {
                            owner.getPriviewFileName("MOVIE", null);
                        }
                        // In mode 2 the MOVIE call above returns at once inside
                        // getPriviewFileName, so only this PHOTO call fetches; in mode 1 only the
                        // MOVIE call does.
                        if (logMode == 2) {
                            owner.getPriviewFileName("PHOTO", null);
                        }
                        // Sorting and then reversing leaves the list in the reverse of
                        // CameraFile's natural order.
                        Collections.sort(deviceFileList);
                        Collections.reverse(deviceFileList);
                    }

                    owner.myLoadingDialog.dismiss();
                    Logger.e(TAG, "device file size : " + deviceFileList.size());
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(MAIN_REFLASH_DEVICE_FRAGMENT_ARRAY_DATA);
                    }
                    break;
                case WORK_CHECK_OPERATION:
                    // During a download the timeout is pushed back another 120000 ms. Otherwise,
                    // in the device modes it exits playback and opens the preview. In modes 3 and
                    // 4 nothing happens and no new timeout is queued.
                    if (OreDeviceFragment.isDownLoading) {
                        mainHandler.removeMessages(WORK_CHECK_OPERATION);
                        workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
                    } else if (logMode == 1 || logMode == 2) {
                        Log.e(TAG, "-------跳转回主界面----");
                        owner.changMode(logMode);
                        owner.startActivity(new Intent(owner, OrePreviewActivity2.class).putExtra("mode", logMode));
                        logMode = -1;
                        owner.finish();
                    }
                    break;
                case WORK_CHANGE_MODE:
                    owner.changMode(msg.arg1);
                    break;
                case WORK_REFLASH_LOCAL_FRAGMENT:
                    //1.获取本地文件
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Each listing fills its own list; the main thread takes it over.
                            ArrayList<CameraFile> files = new ArrayList<>();
                            sdAlbumSeeker.ListLocalFileToArray("PhilipsCamera", files);
                            if (mainHandler != null && !isFinishing()) {
                                mainHandler.obtainMessage(MAIN_REFLASH_LOCAL_FRAGMENT_ARRAY_DATA, files).sendToTarget();
                            }
                        }
                    }).start();
                    break;
                case WORK_PLAY_HEART:
                    // Sends one heartbeat, then re-posts itself for 2000 ms later; removing first
                    // keeps at most one heartbeat pending.
                    int result = cameraRequest.takeVideoHeartbeat();
                    Log.e(TAG, "handleMessage:播放心跳 " + result);
                    workHandler.removeMessages(WORK_PLAY_HEART);
                    workHandler.sendEmptyMessageDelayed(WORK_PLAY_HEART, 2000);
                    break;
                case WORK_GET_CAMERA_BATTERY:
                    Log.i(TAG, "----WORK_GET_CAMERA_BATTERY-----");
                    // If the static handler is gone, the check stops without re-posting.
                    if (workHandler == null) return;
                    try {
                        // mBeatLog counts consecutive failed heartbeats checked every 3000 ms; any
                        // success resets it to 0, and from the third miss on each check posts WORK_SOCKET_DISCONNECT.
                        if (!cameraRequest.isHeartBeating()) {
                            mBeatLog++;
                        } else {
                            mBeatLog = 0;
                        }
                        if (mBeatLog >= 3) {
                            //连续三次心跳失败，按断线处理
                            workHandler.sendEmptyMessage(StateTag.WORK_SOCKET_DISCONNECT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removing before re-posting keeps exactly one pending check, 3000 ms apart.
                    removeMessages(WORK_GET_CAMERA_BATTERY);
                    if (workHandler != null) {
                        workHandler.sendEmptyMessageDelayed(WORK_GET_CAMERA_BATTERY, 3000);
                    }
                    break;
                // Message GET_SHOW_IMAGE carries a file URL in obj and maps it to a thumbnail URL the same
                // way as the listing code before loading it.
                case StateTag.GET_SHOW_IMAGE:
                    //根据文件路径获取缩略图
                    String filePath = (String) msg.obj;
                    String thumbPath;
                    if (!filePath.contains("SD/")) {
                        thumbPath = filePath.replaceAll(OreCameraCommand.getCameraIp(), OreCameraCommand.getCameraIp() + "/thumb");
                    } else {
                        thumbPath = filePath.replaceAll("SD/", "thumb/");
                    }
                    Log.i(TAG, "--------GET_SHOW_IMAGE--------" + thumbPath);
                    new OreGetBitmapTask(thumbPath).execute(new Void[0]);
                    Log.i(TAG, "--------GET_SHOW_IMAGE222222222--------");
                    break;
                case StateTag.WORK_SOCKET_DISCONNECT:
                    // DISCONNECT_COUNT is a shared static counter; only the fourth WORK_SOCKET_DISCONNECT (count
                    // above 3) treats the link as lost, clears all pending work, broadcasts
                    // "SOCKET_DIS" and returns to OreMainActivity, earlier ones post WORK_WEAK_SOCKET_CONNET to this
                    // handler.
                    StateTag.DISCONNECT_COUNT++;
                    if (StateTag.DISCONNECT_COUNT > 3) {
                        StateTag.DISCONNECT_COUNT = 0;
                        Toast.makeText(owner, R.string.disconnect, Toast.LENGTH_SHORT).show();
                        // Clearing the whole worker queue stops heartbeats, checks and timeouts
                        // before the activity hands over to OreMainActivity.
                        workHandler.removeCallbacksAndMessages(null);
                        owner.sendBroadcast(new Intent("SOCKET_DIS"));
                        owner.startActivity(new Intent(owner, OreMainActivity.class));
                        owner.finish();
                    } else {
                        workHandler.sendEmptyMessage(StateTag.WORK_WEAK_SOCKET_CONNET);
                    }
                    break;
            }
        }
    }

    //拼接获取设备文件列表的查询参数
    private String buildQuery(Integer type, String property, String format, int count, int nextpos) {
        String result = null;
        String dir = null;
        String propertyArg = null;
        String formatArg = null;
        String countArg = null;
        String posArg = null;
        if (type == 0) {
            dir = "action=dir";
        } else if (type == 1) {
            dir = "action=reardir";
        } else {
            dir = "action=middir";
        }
        propertyArg = "property=" + property;
        formatArg = "format=" + format;
        countArg = "count=" + count;
        posArg = "from=" + nextpos;
        result = dir + "&" + propertyArg + "&" + formatArg + "&" + countArg + "&" + posArg + "&backward=backward";
        return result;
    }


    /**
     * Reads a file element's name, size, time and format children into a CameraFile, and returns
     * null unless name, size and time were all found. Duration is the attribute at index 2 of the
     * format element's attribute map, parsed as a float and truncated; for example, 12.7 gives 12.
     */
    private CameraFile parseNode(Node node) {
        CameraFile f = null;
        String name = null;
        String size = null;
        String time = null;
        int duration = 0;

        NodeList list = node.getChildNodes();

        int i;
        for (i = 0; i < list.getLength(); ++i) {
            Node ch = list.item(i);
            int k;
            if (ch.getNodeType() == Element.ELEMENT_NODE) {
                if (ch.getNodeName().equalsIgnoreCase("name")) {
                    name = ch.getTextContent();
                } else if (ch.getNodeName().equalsIgnoreCase("size")) {
                    size = ch.getTextContent();
                } else if (ch.getNodeName().equalsIgnoreCase("format")) {
                    NamedNodeMap attributes = ch.getAttributes();
                    for (k = 0; k < attributes.getLength(); ++k) {
                        Node attribute = attributes.item(k);
                        if (k == 2) {
                            duration = (int) Float.valueOf(attribute.getNodeValue())
                                    .floatValue();
                        }
                    }
                } else if (ch.getNodeName().equalsIgnoreCase("time")) {
                    time = ch.getTextContent();
                } else if (ch.getNodeName().equalsIgnoreCase("attr")) {
                    String attr = ch.getTextContent();
                } else {
                    Log.i(TAG, "Ignoring unknown element: " + node.getNodeName() + "/" + ch.getNodeName());
                }
            }
        }

        if (name != null && size != null && time != null) {
            f = new CameraFile();
            f.setFileName(name.substring(name.lastIndexOf("/") + 1));
            f.setFileSize(formateSize(Long.valueOf(size)));
            f.setFileDownloadPath("http://" + OreCameraCommand.getCameraIp() + name);
            f.setFileDuration(duration + "");
            f.setFileTime(time);
            f.setFilePath("http://" + OreCameraCommand.getCameraIp() + name);
            return f;
        }
        return null;
    }

    /**
     * Formats a byte count with two decimals; Locale.ENGLISH keeps a dot as the decimal separator.
     * For example, 512 gives 512 B, 1536 gives 1.50 K and 3145728 gives 3.00 M.
     */
    public String formateSize(long size) {
        if (size < 1024) {
            return (size + " B");
        } else if (size < 1048576) {
            return (String.format(Locale.ENGLISH, "%.2f", (float) size / 1024) + " K");
        } else {
            return (String.format(Locale.ENGLISH, "%.2f", ((float) size / 1024 / 1024)) + " M");
        }
    }

    //获取记录仪上的视频或图片列表
    private int nAmount = 0;

    /**
     * Starts a listing at position 0. It restarts the idle timeout and, when no property is given,
     * defaults to Normal on ore_ssid6 networks and DCIM elsewhere.
     */
    public void getPriviewFileName(String type, String property) {
        nAmount = 0;
        workHandler.removeMessages(WORK_CHECK_OPERATION);
        workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME);
        if (StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
            getPriviewFileName(type, 0, TextUtils.isEmpty(property) ? "Normal" : property);
        } else {
            getPriviewFileName(type, 0, TextUtils.isEmpty(property) ? "DCIM" : property);
        }
    }

    /**
     * Fetches one page of up to 8 entries at nextpos, adds the matching files to deviceFileList
     * and, guided by the amount element, calls itself for the next page. The whole chain runs
     * synchronously on the calling worker thread.
     */
    public void getPriviewFileName(String type, int nextpos, String property) {
        if (isFinishing()) {
            return;
        }
        explorer_define define = new explorer_define();
        String folder = null;
        String format = null;
        // Video mode ignores PHOTO requests and lists the given property, asking for format mov,
        // or all on ore_ssid6 networks.
        if (logMode == 1) {
            if ("PHOTO".equalsIgnoreCase(type)) {
                return;
            }
            folder = property;
            if (!StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                format = "mov";
            } else {
                format = "all";
            }
        } else if (logMode == 2) {
            if ("MOVIE".equalsIgnoreCase(type)) {
                return;
            }
            if (StateTag.WIFIname.contains(StateTag.ore_ssid2)
                    || StateTag.WIFIname.contains(StateTag.ore_ssid3)
                    || StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
                folder = "Picture";
                format = "jpeg";
            } else if (StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                folder = "Photo";
                format = "all";
            } else {
                folder = "Photo";
                format = "jpeg";
            }
        } else {
            folder = property;
            format = "all";
        }
        String query = buildQuery(fileListId, folder, format, 8, nextpos);
        try {

            URL url = new URL("http://" + OreCameraCommand.getCameraIp() + "/cgi-bin/Config.cgi");
            // The multi-argument URI constructor quotes characters that are not legal in a query,
            // so the built query string can be passed unencoded.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), OreCameraCommand.getCameraIp(), url.getPort(), url.getPath(), query, url.getRef());
            URL queryUrl = uri.toURL();
            Log.e(TAG, "getPriviewFileName: " + queryUrl.toString());
            String xml = define.getInput(queryUrl.toString());
            // A null reply ends this listing; files from earlier pages stay in deviceFileList.
            if (xml == null) {
                return;
            }
            ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entity expansion is switched off when the parser supports these features; a
            // parser that rejects them still parses with its defaults.
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                //解析器不支持这些特性时忽略
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element root = doc.getDocumentElement();
            // Only a document whose root element name equals folder, ignoring case, is read; any
            // other root adds no files and stops the paging.
            if (root.getNodeName().equalsIgnoreCase(folder)) {
                NodeList list = root.getChildNodes();
                int i;
                for (i = 0; i < list.getLength(); ++i) {
                    Node ch = list.item(i);
                    if (ch.getNodeType() == Element.ELEMENT_NODE) {
                        if (ch.getNodeName().equalsIgnoreCase("file")) {
                            CameraFile f = parseNode(ch);
                            if (f == null) {
                                continue;
                            }
                            if (logMode == 1) {
                                if (f.getFileName().contains(".MOV") || f.getFileName().contains(".mov") || f.getFileName().contains(".MP4") || f.getFileName().contains(".mp4") || f.getFileName().contains(".ts") || f.getFileName().contains(".TS")) {
                                    // Video names containing _s or _S are skipped; for example,
                                    // clip_s.MOV is not listed.
                                    if (f.getFileName().contains("_s") || f.getFileName().contains("_S")) {
                                        continue;
                                    }
                                    String thumbPath = f.getFilePath();
                                    if (!thumbPath.contains("SD/")) {
                                        thumbPath = thumbPath.replaceAll(OreCameraCommand.getCameraIp(), OreCameraCommand.getCameraIp() + "/thumb");
                                    } else {
                                        thumbPath = thumbPath.replaceAll("SD/", "thumb/");
                                    }
                                    f.setFileThumPath(thumbPath);
                                    deviceFileList.add(f);
                                }
                            } else if (logMode == 2) {
                                if (f.getFileName().contains(".JPG") || f.getFileName().contains(".jpg")) {
                                    deviceFileList.add(f);
                                }
                            }
                        } else if (ch.getNodeName().equalsIgnoreCase("amount")) {
                            int amount = Integer.valueOf(ch.getTextContent()) + nAmount;
                            Log.e(TAG, "getPriviewFileName:==== " + amount + "=" + deviceFileList.size());
                            if (StateTag.WIFIname.contains(StateTag.ore_ssid6)) {
                                if (deviceFileList.size() < amount && amount > 8) {
                                    int next = nextpos + 8;
                                    if (next <= amount) {
                                        getPriviewFileName(type, next, folder);
                                    }
                                }
                            } else {
                                if (amount == 8) {
                                    getPriviewFileName(type, nextpos + 8, folder);
                                }
                            }
                        }
                    }
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //退出回放模式
    public void changMode(int mode) {
        Log.e(TAG, "=======" + mode);
        workHandler.removeMessages(StateTag.WORK_SOCKET_DISCONNECT);
        workHandler.removeMessages(WORK_PLAY_HEART);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OreCameraRequest cameraRequest = new OreCameraRequest(MyApplication.getAppContext());
                boolean exited = cameraRequest.exitPlayback();
                Log.e("TAG", "exitPlayback" + exited);
            }
        }).start();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //接收广播事件
    private void initManagerReceiver() {
        // Registers for signal strength, battery, network state and Wi-Fi state changes; of these,
        // netReceiver acts only on Wi-Fi being disabled.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter f = new IntentFilter();
        f.addAction(WifiManager.RSSI_CHANGED_ACTION);   //网络信号变化了
        f.addAction(WifiManager.RSSI_CHANGED_ACTION);
        f.addAction(Intent.ACTION_BATTERY_CHANGED); //手机电量变化
        f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);  //网络状态变化了
        f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);     //WiFi状态变化
        registerReceiver(netReceiver, f);
    }

    //获取连接wifi的名字
    private String getConnectWifiSsid() {
        // Reads the current network's SSID through wifiManager, which is set only in
        // initManagerReceiver, so this works only in the device modes.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        Log.d("SSID", wifiInfo.getSSID());
        return wifiInfo.getSSID();
    }

    //网络的广播事件
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getSSID() == null) {

                    return;
                }
            }
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // For a network-state change, a CONNECTED state reads the SSID but nothing is done
                // with it.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = networkInfo.getState();
                if (!state.equals(NetworkInfo.State.DISCONNECTED)) {
                    if (state.equals(NetworkInfo.State.CONNECTED)) {

                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        wifiInfo.getSSID();
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i(TAG, "wifi关闭");
                    Toast.makeText(getApplicationContext(), R.string.disconnect, Toast.LENGTH_SHORT).show();
                    Intent mainIntent = new Intent(getApplicationContext(), OreMainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }

        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down and move pause the idle timeout; up re-arms it for 60000 ms. Returning true
        // consumes these three actions, and any other action is left unhandled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (workHandler != null) {
                Log.i(TAG, "----ACTION_DOWN----");
                workHandler.removeMessages(WORK_CHECK_OPERATION);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (workHandler != null) {
                workHandler.removeMessages(WORK_CHECK_OPERATION);
                workHandler.sendEmptyMessageDelayed(WORK_CHECK_OPERATION, OUT_TIME / 2);
                Log.i(TAG, "----ACTION_UP----");
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (workHandler != null) {
                workHandler.removeMessages(WORK_CHECK_OPERATION);
                Log.i(TAG, "----ACTION_MOVE----");
            }
            return true;
        }
        return false;
    }
}
