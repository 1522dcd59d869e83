/*
 * Shows the camera's album and a local album directory on one screen, lets the user pick files,
 * downloads picked camera files into the local directory, and deletes picked local files. Network
 * and file work (mode commands, directory listing fetches, deletions) runs on a worker
 * HandlerThread through WorkerHandler. Results return to the main thread as MainHandler messages
 * or posted runnables, where the adapters and views are refreshed. Both threads share the same
 * state: priviewFileName holds the camera files, phoneFileList the local names, and pickedList
 * with progressList the selected positions and their download progress. _mode chooses which list
 * the grid shows. Downloads run as a parallel FileDownloader queue whose listener records progress
 * and clears the selection once every task has ended.
 */
package com.prirelio.sjcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prirelio.obj.CameraFile;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.util.Logger;
import com.prirelio.widget.AlertDialog;
import com.prirelio.widget.CircleProgressView;
import com.prirelio.widget.MyLoadingDialog;
import com.prirelio.widget.RotateLoading;
import com.caltadex.philipscamera.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayBackFile_new extends Activity {
    /**
     * Base addresses for camera files. The file name is appended to get the download address, and
     * THUMB_END is appended after that to get the preview address loaded into the grid. Every
     * category other than MOVIE, VOICE included, is given the PHOTO base in getPriviewFileName.
     */
    private static final String VOICE_THUMB_START = "http://192.168.1.254/DCIM/PHOTO/";
    private static final String PHOTO_THUMB_START = "http://192.168.1.254/DCIM/PHOTO/";
    private static final String VIDEO_THUMB_START = "http://192.168.1.254/DCIM/MOVIE/";
    /**
     * Query suffix appended to a file's address to form its preview address. getPriviewFileName
     * leaves it off in one case, for names containing A.JPG.
     */
    private static final String THUMB_END = "?custom=1&cmd=4001";
    /**
     * Camera files parsed from the directory listings. In VIDEO_MODE a grid or list position is an
     * index into this list, so pickedList entries can be passed straight to get().
     */
    private ArrayList<CameraFile> priviewFileName = new ArrayList<>();
    /**
     * Picked positions, stored as Integer objects. Removal uses Integer.valueOf so that
     * List.remove(Object) runs instead of remove(int index). The grid paths keep progressList
     * parallel to this list: entry i of progressList is the download progress of the position
     * stored at entry i here.
     */
    private ArrayList<Integer> pickedList = new ArrayList<>(); // 保存已选列表.
    private ArrayList<Integer> progressList = new ArrayList<>(); // 已选项目的下载进度.
    /**
     * Names (not paths) of media files in the local album directory, sorted ascending. It is
     * filled at construction, relisted on a mode change and on a refresh, and appended to when a
     * download finishes. In PHONE_MODE, grid positions index this list.
     */
    private ArrayList<String> phoneFileList = ListPhoneFileToArray(); // 手机下载目录下的文件.

    private RotateLoading ablum_loading;
    public ListView mListView;
    public GridView mGridView;
    private LinearLayout bottom_bar;
    // 两种显示模式, 默认为设备模式. 0 设备模式.
    // 1 本地模式
    public int _mode = 0;
    /**
     * VIDEO_MODE and DEVICE_MODE share the value 0, so the camera album is the starting view.
     * _mode is compared against VIDEO_MODE and PHONE_MODE.
     */
    public static final int VIDEO_MODE = 0;
    public static final int PHONE_MODE = 1;
    public static final int DEVICE_MODE = 0;
    /**
     * Static, so each onCreate replaces it with a handler on that instance's new worker thread.
     * onDestroy sets it to null.
     */
    private static WorkerHandler workHandler;
    // 初始化, 获取视频列表, 处理模式切换, 删除相册...
    public static final int WORK_SORT_FILE_LIST = 0; // 本地视频列表排序. 后显示最新视频.
    public static final int WORK_CHANGE_MODE = 1; // 切换设备模式.
    public static final int WORK_GET_FILE_INFO = 2; // 获得文件列表
    public static final int WORK_SHOW_THUMB = 3;
    public static final int WORK_DELETE_DEVICE_ALBUM_ALL = 4; // 全部删除.
    public static final int WORK_DELETE_DEVICE_ALBUM_PART = 5; // 部分删除.
    public static final int WORK_FLASH_FILE_LIST_INFO = 6; // 刷新数据.
    /**
     * 工作线程
     */
    private HandlerThread wThread;

    /**
     * Runs on the worker thread's looper, so any case may block on the network or on storage.
     * Messages are handled one at a time in the order they were sent, which lets onCreate queue
     * the mode change, fetch, sort and display as separate steps. The activity is held through a
     * weak reference so queued messages do not keep it reachable.
     */
    private static class WorkerHandler extends Handler {
        // 获取Activity对象的引用.
        private WeakReference<PlayBackFile_new> mOwner;

        public WorkerHandler(Looper looper, PlayBackFile_new activity) {
            super(looper);
            mOwner = new WeakReference<PlayBackFile_new>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayBackFile_new mActivity = mOwner.get();
            switch (msg.what) {
                // Blocking camera command, run here to keep it off the main thread.
                case WORK_CHANGE_MODE:
                    mActivity.changMode(msg.arg1);
                    break;
                // MOVIE is fetched before PHOTO and VOICE, so an unsorted list holds videos first.
                // The files are fetched into a new list here, and the main thread replaces the
                // shown list's content with it, so a repeated request does not add duplicates and
                // the adapters' data changes only on the main thread.
                case WORK_GET_FILE_INFO:
                    final ArrayList<CameraFile> fetched = new ArrayList<>();
                    mActivity.getPriviewFileName("MOVIE", fetched);
                    mActivity.getPriviewFileName("PHOTO", fetched);
                    mActivity.getPriviewFileName("VOICE", fetched);
                    mActivity.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.priviewFileName.clear();
                            mActivity.priviewFileName.addAll(fetched);
                            mActivity.myListViewAdapter.notifyDataSetChanged();
                            mActivity.myGridViewAdapter.notifyDataSetChanged();
                        }
                    });
                    // Sent after the replace runnable is posted to the same main handler, so the
                    // loading animation stops only after the new list is in place.
                    mActivity.mainHandler.sendEmptyMessage(MAIN_STOP_OPEN_WAITING);
                    break;
                // Only forwards to the main thread, where both adapters are refreshed and any
                // loading dialog is dismissed.
                case WORK_SHOW_THUMB:
                    mActivity.mainHandler.sendEmptyMessage(MAIN_SHOW_THUMB_SHOW_LAST);
                    break;
                // Sorting and then reversing gives descending order, done on the main thread that
                // shows the list. Because this message is queued after WORK_GET_FILE_INFO, it sorts
                // the freshly fetched list.
                case WORK_SORT_FILE_LIST:
                    mActivity.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(mActivity.priviewFileName); // 排序.
                            Collections.reverse(mActivity.priviewFileName); // 反转一下.
                        }
                    });
                    // 显示最新的文件列表.
                    mActivity.mainHandler.sendEmptyMessage(MAIN_SHOW_THUMB_SHOW_LAST);
                    break;
                // Delete for a selection that covers the whole grid. Outside VIDEO_MODE the picked
                // positions are first turned into names, because removing names from phoneFileList
                // while still looking up by position would shift the later positions. Each name
                // leaves phoneFileList only after its file is actually gone. MAIN_REMOVE_LOADING
                // then refreshes the grid and closes the dialog, on both success and exception.
                case WORK_DELETE_DEVICE_ALBUM_ALL:
                    try {
                        if (mActivity._mode == VIDEO_MODE) {
                            new explorer_define();
                        } else {
                            // 本地模式下, 直接删除文件.
                            ArrayList<String> deleteList = new ArrayList<String>();
                            // Example: phoneFileList [a.jpg, b.jpg, c.jpg] with pickedList [0, 2]
                            // gives deleteList [a.jpg, c.jpg]. If only a.jpg is deleted,
                            // phoneFileList becomes [b.jpg, c.jpg].
                            for (Integer pickPut : mActivity.pickedList) {
                                deleteList.add(mActivity.phoneFileList.get(pickPut.intValue()));
                            }
                            for (String s : deleteList) {
                                Log.e("Kenta", "path : " + mActivity.phoneAlbumPath + s);
                                File tempFile = new File(mActivity.phoneAlbumPath + s);
                                if (tempFile.exists()) {
                                    if (tempFile.delete()) {
                                        // 必须要删除成功才能进行移除.
                                        mActivity.phoneFileList.remove(s);
                                    }
                                }
                            }
                            deleteList.clear();
                            // The selection is cleared however many deletes succeeded, so a file
                            // that could not be deleted stays listed but unpicked.
                            mActivity.pickedList.clear();
                            if (mActivity.mainHandler != null)
                                mActivity.mainHandler.sendEmptyMessage(MAIN_REMOVE_LOADING);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mActivity.mainHandler != null)
                            mActivity.mainHandler.sendEmptyMessage(MAIN_REMOVE_LOADING);
                    }
                    break;
                // Partial delete. The phone-side steps match WORK_DELETE_DEVICE_ALBUM_ALL. In
                // VIDEO_MODE the picked positions index priviewFileName to collect camera file
                // names.
                case WORK_DELETE_DEVICE_ALBUM_PART:
                    try {
                        Log.e("Kenta", "case \u027e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd");
                        if (mActivity._mode == VIDEO_MODE) {
                            explorer_define ed = new explorer_define();
                            // pickedList 有内容, 压入删除列表.
                            if (mActivity.pickedList != null && mActivity.pickedList.size() > 0) {
                                ArrayList<String> deleteList = new ArrayList<String>();
                                for (int pickPut : mActivity.pickedList) {
                                    // 将文件名放入删除列表.
                                    deleteList.add(mActivity.priviewFileName.get(pickPut).getFileName());
                                }
                            }
                        } else {
                            // 本地模式下, 直接删除文件.
                            ArrayList<String> deleteList = new ArrayList<String>();
                            for (Integer pickPut : mActivity.pickedList) {
                                deleteList.add(mActivity.phoneFileList.get(pickPut.intValue()));
                            }
                            for (String s : deleteList) {
                                Log.e("Kenta", "path : " + mActivity.phoneAlbumPath + s);
                                File tempFile = new File(mActivity.phoneAlbumPath + s);
                                if (tempFile.exists()) {
                                    if (tempFile.delete()) {
                                        // 必须要删除成功才能进行移除.
                                        mActivity.phoneFileList.remove(s);
                                    }
                                }
                            }
                            deleteList.clear();
                            mActivity.pickedList.clear();
                            if (mActivity.mainHandler != null)
                                mActivity.mainHandler.sendEmptyMessage(MAIN_REMOVE_LOADING);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mActivity.mainHandler != null)
                            mActivity.mainHandler.sendEmptyMessage(MAIN_REMOVE_LOADING);
                    }
                    break;
                // Full refresh on the worker thread. Selection, progress and both lists are
                // emptied first so no stale position survives. The camera list is refilled in
                // place from MOVIE and PHOTO and sorted ascending, and the local list is relisted.
                // WORK_SHOW_THUMB is then queued on this same handler, which passes the refresh on
                // to the main thread.
                case WORK_FLASH_FILE_LIST_INFO:
                    Log.e("Kenta", "\u02e2\ufffd\u00b8\ufffd\ufffd\ufffd\ufffd\u0431\ufffd\ufffd\ufffd\ufffd\ufffd");
                    // 将选中的清空掉.
                    mActivity.pickedList.clear();
                    mActivity.progressList.clear();
                    mActivity.phoneFileList.clear();
                    mActivity.priviewFileName.clear();
                    mActivity.getPriviewFileName("MOVIE", mActivity.priviewFileName);
                    mActivity.getPriviewFileName("PHOTO", mActivity.priviewFileName);
                    // 好, 已经读取了数据.
                    Collections.sort(mActivity.priviewFileName);
                    // 读取本地文件.
                    mActivity.phoneFileList = mActivity.ListPhoneFileToArray();
                    Collections.sort(mActivity.phoneFileList);
                    // 发送信号, 查询完毕, 刷新界面.
                    this.sendEmptyMessage(WORK_SHOW_THUMB);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 主线程
     */
    private MainHandler mainHandler = new MainHandler(this);
    public static final int MAIN_TEST_TEST = 0;
    public static final int MAIN_SHOW_THUMB = 1;
    public static final int MAIN_SHOW_THUMB_SHOW_LAST = 2;
    public static final int MAIN_UPDATA_ITEM_PROGRESS = 3; // 刷新单独一个文件的下载状态.
    public static final int MAIN_REMOVE_LOADING = 5; // 移除加载界面
    public static final int MAIN_START_OPEN_WAITING = 6; // 开始加载动画
    public static final int MAIN_STOP_OPEN_WAITING = 7; // 停止加载动画
    public static final int MAIN_UPDATA_PICK_MARK = 8; // 更新选中标记.
    public static final int MAIN_CLEAN_FRONT_AND_SELECT = 4;
    /**
     * Local album directory, ending in a slash so file names can be appended directly.
     * ListPhoneFileToArray builds the same path.
     */
    String phoneAlbumPath = Environment.getExternalStorageDirectory().getPath() + "/elubao/";
    /**
     * Created in a field initializer, which runs on the main thread while the activity is
     * constructed, so the Handler constructor without a looper binds it to the main looper. Every
     * view or adapter change for the worker's results happens here. Like WorkerHandler, it holds
     * the activity through a weak reference.
     */
    private static class MainHandler extends Handler {
        // 获取Activity对象的引用.
        private WeakReference<PlayBackFile_new> mOwner;

        public MainHandler(PlayBackFile_new activity) {
            mOwner = new WeakReference<PlayBackFile_new>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayBackFile_new mActivity = mOwner.get();
            switch (msg.what) {
                case MAIN_SHOW_THUMB:
                    mActivity.myGridViewAdapter.notifyDataSetChanged();
                    break;
                // Both adapters are refreshed because either view may be the one shown. The
                // loading dialog is closed only if one was ever created.
                case MAIN_SHOW_THUMB_SHOW_LAST:
                    // 刷新 listView 和 gridView
                    mActivity.myListViewAdapter.notifyDataSetChanged();
                    mActivity.myGridViewAdapter.notifyDataSetChanged();
                    mActivity.mGridView.setSelection(mActivity.mGridView.getBottom());
                    if (mActivity.myLoadingDialog != null) {
                        mActivity.myLoadingDialog.dismiss();
                    }
                    break;
                // msg.obj is the CameraFile being downloaded and arg1 is its percentage. The grid
                // adapter updates that item's progressList entry and, if the cell is visible, its
                // overlay.
                case MAIN_UPDATA_ITEM_PROGRESS:
                    // 参数 1 为进度.
                    Log.e("Kenta", "Activity\ufffd\u043b\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u063d\ufffd\ufffd\ufffd : " + msg.arg1);
                    mActivity.myGridViewAdapter.updataItem((CameraFile) msg.obj, msg.arg1);
                    // 刷新单独某一个文件的项目.
                    break;
                // arg1 equal to 1 means the download finished. In that case the cell's progress
                // overlay is hidden and the downloaded mark shown, and the name is added to
                // phoneFileList at most once, so the mark still shows after the cell is rebound.
                case MAIN_CLEAN_FRONT_AND_SELECT:
                    // 清除特定的项目, 参数为 CameraFile
                    CameraFile cp = (CameraFile) msg.obj;
                    if (msg.arg1 == 1) {
                        mActivity.myGridViewAdapter.cleanItem(cp, true);
                    } else {
                        mActivity.myGridViewAdapter.cleanItem(cp, false);
                    }
                    // 将本地列表, 添加上这个数据. 列表中已存在该数据, 就不添加.
                    if (msg.arg1 == 1) {
                        if (!mActivity.phoneFileList.contains(cp.getFileName())) {
                            mActivity.phoneFileList.add(cp.getFileName());
                        }
                    }
                    break;
                case MAIN_REMOVE_LOADING:
                    mActivity.myGridViewAdapter.notifyDataSetChanged();
                    // 消失等待加载的 loading
                    if (mActivity.myLoadingDialog != null) {
                        if (mActivity.myLoadingDialog.isShowing()) {
                            mActivity.myLoadingDialog.dismiss();
                        }
                    }
                    break;
                // ablum_loading runs from onCreate until the first fetch ends. While it spins,
                // both the back key and the back button are refused.
                case MAIN_START_OPEN_WAITING:
                    mActivity.ablum_loading.start();
                    break;
                case MAIN_STOP_OPEN_WAITING:
                    mActivity.ablum_loading.stop();
                    break;
                // arg1 of 0 clears the pick marks and any other value sets them. The download
                // listener sends 0 once the whole queue has ended.
                case MAIN_UPDATA_PICK_MARK:
                    if (msg.arg1 == 0) {
                        mActivity.myListViewAdapter.updataPickMark(false);
                    } else {
                        mActivity.myListViewAdapter.updataPickMark(true);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // 处理主界面逻辑.
    public MyListViewAdapter myListViewAdapter;
    public MyGridViewAdapter myGridViewAdapter;

    private Context mContext;
    private ImageLoader imageLoader;
    private MyLoadingDialog myLoadingDialog;// 等待视图
    private TextView tx_ModeChange, tx_delete, tx_downLoad, tx_all_pick, tx_cancel,tx_back;
    private TextView tx_MainTitle;
    /**
     * True while a download queue is active. It blocks grid and list clicks, select-all, delete
     * and mode change, and it gates the progress display.
     */
    public boolean isDownloading = false;
    /**
     * 文件下载更新
     */
    private FileDownloadLargeFileListener queueListener;
    private BaseDownloadTask.FinishListener finishListener;
    /**
     * Tasks of the current queue, kept so completed() can check whether any is still active. The
     * list is emptied only when none is.
     */
    private List<BaseDownloadTask> tasks;
    private FileDownloadQueueSet downloadSet;


    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        this.isDownloading = downloading;
    }

    /**
     * 呼出 Activiyt 时的模式判定.
     */
    private int logMode;
    private AlertDialog mDialog;

    /**
     * Builds the views, adapters and handlers, then queues the startup work on the worker.
     * initDownLoad runs last, but still before any user click can start a download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_play_back_file);
        // 初始化图片加载组件
        imageLoader = ImageLoader.getInstance();
        // 获取启动 Activity 时的模式, 默认 -1
        try {
            // getExtras() returns null when the intent carries no extras. The resulting exception
            // is caught and the default of -1 is used.
            logMode = this.getIntent().getExtras().getInt("LogMode", -1);
        } catch (Exception e) {
            logMode = -1;
        }
        // 初始化工作线程.
        wThread = new HandlerThread("WorkerThread");
        // The thread must be started before getLooper(), which waits until the thread's looper
        // exists.
        wThread.start();
        // 获得工作线程的 looper 的引用， 生成一次 handler
        workHandler = new WorkerHandler(wThread.getLooper(), this);
        // 获取 ListView 的引用.
        this.mListView = findViewById(R.id.device_album);
        // 生成一次 myListViewAdapter
        myListViewAdapter = new MyListViewAdapter();
        // 为 listView 添加 Adapter
        this.mListView.setAdapter(myListViewAdapter);
        this.mListView.setOnItemClickListener(listOnItemClickListener);
        // 获取 GridView 的引用.
        this.mGridView = findViewById(R.id.main_gridView);
        // 生成一次 myGridViewAapter
        myGridViewAdapter = new MyGridViewAdapter();
        // 添加 GridView 的事件监听器
        mGridView.setOnItemLongClickListener(itemLongSelectListener);
        mGridView.setOnItemClickListener(itemSelectListener);
        // 为 mGridView 添加上 Adapter
        this.mGridView.setAdapter(myGridViewAdapter);
        // 获取底部栏
        bottom_bar = findViewById(R.id.new_album_bottom_bar);
        tx_MainTitle = findViewById(R.id.new_album_main_title);
        tx_ModeChange = findViewById(R.id.new_album_mode_change);

        tx_ModeChange.setOnClickListener(myClickListener);
        tx_delete = findViewById(R.id.new_album_deleted);
        tx_downLoad = findViewById(R.id.new_album_download);
        tx_all_pick = findViewById(R.id.new_album_all_pick);
        tx_cancel = findViewById(R.id.new_album_cancel);
        tx_back = findViewById(R.id.new_album_back);

        // 添加监听事件
        tx_MainTitle.setOnClickListener(myClickListener);
        tx_cancel.setOnClickListener(myClickListener);
        tx_back.setOnClickListener(myClickListener);
        tx_all_pick.setOnClickListener(myClickListener);
        tx_delete.setOnClickListener(myClickListener);
        tx_downLoad.setOnClickListener(myClickListener);
        ablum_loading = findViewById(R.id.ablum_loading);
        createDialog();
        // 发送信息.
        ablum_loading.start();
        // Messages sent back to back run in this order on the worker: a mode command, the
        // three-category fetch, the descending sort and a display refresh. As a result, the first
        // list shown is newest first, and ablum_loading spins until the fetch reports back.
        Message ms = workHandler.obtainMessage();
        ms.what = WORK_CHANGE_MODE;
        ms.arg1 = 2;
        workHandler.sendMessage(ms);
        workHandler.sendEmptyMessage(WORK_GET_FILE_INFO);// 获取文件列表
        workHandler.sendEmptyMessage(WORK_SORT_FILE_LIST); // 排序文件列表
        workHandler.sendEmptyMessage(WORK_SHOW_THUMB); // 打开刷新的界面.
        initDownLoad();
    }
    /**
     * Confirm-delete dialog, built once and shown by the delete button. The loading dialog is
     * created lazily on first use and then reused.
     */
    private void createDialog() {
        mDialog = new AlertDialog(mContext).builder()
                .setTitle(mContext.getString(R.string.my_dialog_title))
                .setMsg(mContext.getString(R.string.delete_dialog))
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.no), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                })
                .setPositiveButton(mContext.getString(R.string.yes),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Example: with 5 grid entries, pickedList [0,1,2,3,4] sends the
                                // whole-album delete, while [1,3] sends the partial delete. An
                                // empty selection sends nothing.
                                if (pickedList != null
                                        && pickedList.size() == myGridViewAdapter.getCount()) {
                                    // 全选了, 删除全部的文件.
                                    if (myLoadingDialog == null) {
                                        myLoadingDialog = MyLoadingDialog.createDialog(PlayBackFile_new.this);
                                    }
                                    myLoadingDialog.show();
                                    workHandler
                                            .sendEmptyMessage(WORK_DELETE_DEVICE_ALBUM_ALL);
                                } else if (pickedList != null && pickedList.size() > 0) {
                                    // 删除指定名字的文件
                                    if (myLoadingDialog == null) {
                                        myLoadingDialog = MyLoadingDialog.createDialog(PlayBackFile_new.this);
                                    }
                                    myLoadingDialog.show();
                                    workHandler
                                            .sendEmptyMessage(WORK_DELETE_DEVICE_ALBUM_PART);
                                }
                            }
                        });
    }

    /**
     * Listener for the whole download queue. The tag of each task is the CameraFile it downloads,
     * set when the task was built, which the casts in these callbacks rely on.
     */
    private void initDownLoad() {
        queueListener = new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                Logger.e("Kenta", task.getFilename() + " pending : " + soFarBytes);
                myListViewAdapter.updataItem((CameraFile) task.getTag(), false);
            }

            // The percentage is computed in float before the cast, so 25 of 200 bytes gives 12.5,
            // which is cast to 12. Long division would give 0 until the file finished. It is
            // stored on the CameraFile whether or not isDownloading is set.
            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // 下载显示百分比.
                int progress = (int) ((float) soFarBytes / totalBytes * 100);
                ((CameraFile) task.getTag()).setDownloadProgress(progress);
                if (isDownloading) {
                    myListViewAdapter.updataItem((CameraFile) task.getTag(), progress);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                Logger.e("Kenta", task.getFilename() + " paused : " + soFarBytes);
            }

            // A task counts as complete only when its received bytes equal its total; otherwise it
            // is marked as failed. The whole queue is then checked, and only when no task is still
            // active are the selection and the task list cleared and MAIN_UPDATA_PICK_MARK sent
            // with 0.
            @Override
            protected void completed(BaseDownloadTask task) {
                Logger.e("Kenta",
                        task.getFilename() + " completed callback. " + task.getLargeFileSoFarBytes()
                                + " : " + task.getLargeFileTotalBytes());
                if (isDownloading) {
                    if (task.getLargeFileSoFarBytes() == task.getLargeFileTotalBytes()) {
                        Logger.e("Kenta", task.getFilename() + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                        myListViewAdapter.updataItem((CameraFile) task.getTag(), 100);
                        ((CameraFile) task.getTag()).setDownloadProgress(100);
                    } else {
                        Logger.e("Kenta", task.getFilename() + "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
                        myListViewAdapter.updataItem((CameraFile) task.getTag(), true);
                    }
                }

                Logger.e("Kenta",
                        "download over desu.");
                // A status of zero or more is treated as a task still active, and the first one
                // found returns early. Example: with three tasks where one still reports a
                // non-negative status, the loop returns on it and the queue stays open until a
                // later completed() call.
                for (BaseDownloadTask mTask : tasks) {
                    Logger.e("Kenta", " -- " + mTask.getFilename() + " : " + mTask.getStatus());
                    if (mTask.getStatus() >= 0) {
                        // 仍有任务在下载.
                        isDownloading = true;
                        Logger.e("Kenta", "hi le .");
                        return;
                    }
                }
                // 都不满足, 结束下载.
                isDownloading = false;
                pickedList.clear();
                tasks.clear();
                // mainHandler is null once the screen is destroyed while the download ran.
                if (mainHandler != null) {
                    Message message = mainHandler.obtainMessage();
                    message.what = MAIN_UPDATA_PICK_MARK;
                    message.arg1 = 0;
                    mainHandler.sendMessage(message);
                }
                Logger.e("Kenta", " -- \ufffd\ufffd\ufffdView.");

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Logger.e("Kenta", task.getFilename() + " error callback. : " + e.getMessage());
                myListViewAdapter.updataItem((CameraFile) task.getTag(), true);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Logger.e("Kenta", task.getFilename() + " warn callback.");
            }
        };
        finishListener = new BaseDownloadTask.FinishListener() {
            @Override
            public void over(BaseDownloadTask task) {
            }
        };
        // The listener given here applies to every task later passed to this set.
        downloadSet = new FileDownloadQueueSet(queueListener);
        tasks = new ArrayList<>();
    }

    // 处理监听器
    /**
     * 本地相册长按事件
     */
    public AdapterView.OnItemLongClickListener itemLongSelectListener = new AdapterView.OnItemLongClickListener() {

        // Takes effect only outside VIDEO_MODE and only while nothing is picked. After the first
        // pick, further picks come through the click listener. Returning true consumes the press
        // so the click listener does not also fire.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (_mode != VIDEO_MODE && pickedList.size() == 0) {
                ImageView selMark = view.findViewById(R.id.new_grid_item_selected);
                // 记录选择的数量.加入到用户所选的所有序列中.
                if (pickedList.contains(position)) {
                    // progressList is trimmed first, while pickedList.indexOf(position) still
                    // finds the entry. Removing from pickedList first would make indexOf return
                    // -1.
                    progressList.remove(pickedList.indexOf(position));
                    pickedList.remove(Integer.valueOf(position));
                    selMark.setVisibility(View.GONE);
                } else {
                    pickedList.add(position);
                    progressList.add(0);
                    selMark.setVisibility(View.VISIBLE);
                }
                if (pickedList.size() == 0) {
                    bottom_bar.setVisibility(View.GONE);
                } else {
                    if (!bottom_bar.isShown()) {
                        bottom_bar.setVisibility(View.VISIBLE);
                    }
                }
            }

            return true;
        }
    };
    /**
     * 相册点击事件
     */
    public AdapterView.OnItemClickListener itemSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored during a download so the picked positions, which the progress
            // updates index through, cannot change.
            if (isDownloading) {
                // 下载模式下.
                return;
            }
            // In PHONE_MODE with nothing picked, a tap opens the file in an outside viewer.
            // Otherwise it toggles the pick, keeping progressList parallel as the long press does.
            if (_mode == PHONE_MODE && pickedList.size() == 0) {
                Intent i = new Intent();
                // 设置文件类型
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(Intent.ACTION_VIEW);
                // 手机相册部分 : 不是判断网络文件名称. 是判断本地的名称.
                String fn = phoneFileList.get(position);
                // The type is everything after the first dot. CLIP.MP4 gives MP4 and opens as a
                // movie. a.b.mp4 gives b.mp4 and, like a lower-case mov, falls through to image.
                String type = fn.substring(fn.indexOf(".") + 1, fn.length());
                String albumCategory;
                if (type.equals("MOV") || type.equals("MP4") || type.equals("mp4")) {
                    albumCategory = "MOVIE";
                } else {
                    albumCategory = "PHOTO";
                }
                // 打开本地文件.
                String strPath = phoneAlbumPath + phoneFileList.get(position);
                File file = new File(strPath);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (albumCategory.equals("MOVIE")) {
                    // 视频
                    if (Build.VERSION.SDK_INT >= 24) {
                        // 24以上, 进入此处, 授予读取权限.
                        Uri videoURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                        i.setDataAndType(videoURI, "video/mp4");
                    } else {
                        // 7.0 以下, 不用进行读取权限. 直接读取.
                        Uri videoURI = Uri.fromFile(file);
                        i.setDataAndType(videoURI, "video/*");
                    }
                } else {
                    // 图片
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri videoURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                        i.setDataAndType(videoURI, "image/*");
                    } else {
                        // 7.0 以下, 不用进行读取权限. 直接读取.
                        Uri videoURI = Uri.fromFile(file);
                        i.setDataAndType(videoURI, "image/*");
                    }
                }
                startActivity(i);
            } else {
                // 和长按的选择逻辑一样.
                ImageView selMark = view.findViewById(R.id.new_grid_item_selected);
                if (pickedList.contains(position)) {
                    progressList.remove(pickedList.indexOf(position));
                    pickedList.remove(Integer.valueOf(position));
                    selMark.setVisibility(View.GONE);
                } else {
                    pickedList.add(position);
                    progressList.add(0);
                    selMark.setVisibility(View.VISIBLE);
                }
                if (pickedList.size() == 0) {
                    bottom_bar.setVisibility(View.GONE);
                } else {
                    if (!bottom_bar.isShown()) {
                        bottom_bar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * 远程相册列表点击事件
     */
    public AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        // Toggles a pick in the list view by swapping the row's check image. It changes pickedList
        // only, not progressList.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isDownloading) {
                // 下载模式下.
                return;
            }
            // 记录选择的数量.
            if (pickedList.contains(position)) {
                pickedList.remove(Integer.valueOf(position));
                ImageView iv = view.findViewById(R.id.video_download);
                iv.setImageResource(R.drawable.select00);
            } else {
                pickedList.add(position);
                ImageView iv = view.findViewById(R.id.video_download);
                iv.setImageResource(R.drawable.select01);
            }
            if (pickedList.size() == 0) {
                bottom_bar.setVisibility(View.GONE);
            } else {
                if (!bottom_bar.isShown()) {
                    bottom_bar.setVisibility(View.VISIBLE);
                }
            }

        }
    };
    /**
     * 各种点击事件
     */
    public View.OnClickListener myClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.new_album_main_title:
                    Log.e("Kenta", "check mode: " + _mode);
                    break;

                // Refused while the first fetch is still loading. With a caller mode, a loading
                // dialog is shown and a new thread sends that mode to the camera before opening
                // PreviewActivity, because changMode blocks on the network.
                case R.id.return_button:
                case R.id.new_album_back:
                    if (ablum_loading.isStart()) {
                        Toast.makeText(PlayBackFile_new.this,getString(R.string.request_data),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (logMode == -1) {
                        finish();
                    } else {
                        try {
                            myLoadingDialog = MyLoadingDialog.createDialog(PlayBackFile_new.this);
                            myLoadingDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (logMode != -1) {
                                    // 切换到转接界面.
                                    changMode(logMode);
                                    Intent it = new Intent(PlayBackFile_new.this, PreviewActivity.class);
                                    it.putExtra("mode", logMode);
                                    startActivity(it);
                                    logMode = -1;
                                    PlayBackFile_new.this.finish();
                                }
                            }
                        }).start();
                    }
                    break;
                // getCount follows _mode, so select-all covers whichever list the grid shows.
                // Example: 4 entries with 4 picked clears everything, while 4 entries with 2
                // picked refills pickedList to [0,1,2,3] with progress 0 for each.
                case R.id.new_album_all_pick:
                    if (isDownloading) {
                        return;
                    }
                    // 全选状态. The camera and the phone lists pick alike.
                    if (pickedList.size() == myGridViewAdapter.getCount()) {
                        //  已全选, 取消全选
                        pickedList.clear();
                        progressList.clear();
                        // Only the visible cells are remarked here. The rest take their mark from
                        // pickedList when getView binds them.
                        myGridViewAdapter.updataPickMark(false);
                    } else {
                        pickedList.clear();
                        progressList.clear();
                        for (int i = 0; i < myGridViewAdapter.getCount(); i++) {
                            pickedList.add(i);
                            progressList.add(0);
                        }
                        myGridViewAdapter.updataPickMark(true);
                    }
                    break;
                // Each picked position becomes a task that downloads the camera file into the
                // album directory under the same name, tagged with its CameraFile for the
                // listener. Names that would resolve outside the album directory are skipped, so
                // the queue can hold fewer tasks than there are picks.
                case R.id.new_album_download:
                    // 将选中的文件放入下载队列.
                    for (Integer position : pickedList) {
                        if (!isInsideAlbum(priviewFileName.get(position).getFileName())) {
                            Logger.e("Kenta", "skip file : " + priviewFileName.get(position).getFileName());
                            continue;
                        }
                        tasks.add(FileDownloader.getImpl().create(priviewFileName.get(position).getFileDownloadPath())
                                .setPath(
                                        phoneAlbumPath + priviewFileName.get(position).getFileName())
                                .setTag(priviewFileName.get(position)));
                    }
                    // Tasks run in parallel, and each is retried up to twice on failure.
                    // isDownloading is set before start() so the callbacks see the queue as
                    // active.
                    downloadSet.addTaskFinishListener(finishListener);
                    downloadSet.downloadTogether(tasks);
                    downloadSet.setAutoRetryTimes(2);
                    isDownloading = true;
                    Logger.e("Kenta", "check point. suck");
                    downloadSet.start();
                    break;
                case R.id.new_album_cancel:
                    Log.e("Kenta", "do cancel");
                    try {
                        if (isDownloading) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.new_album_deleted:
                    if (isDownloading) {
                        return;
                    }
                    mDialog.show();
                    break;
                // Switching clears the picks because the same positions mean different files in
                // the other list. Entering PHONE_MODE relists the local directory so recent
                // downloads show. The download button is visible only in the camera view.
                case R.id.new_album_mode_change:
                    if (isDownloading) {
                        return;
                    }
                    // 清空已选数据.
                    pickedList.clear();
                    if (_mode == VIDEO_MODE) {
                        tx_downLoad.setVisibility(View.GONE);
                        // 本地刷新加载.
                        phoneFileList = ListPhoneFileToArray();
                        tx_MainTitle.setText(R.string.phone_mode);
                        tx_ModeChange.setText(R.string.device_mode);
                        _mode = PHONE_MODE;
                    } else {
                        tx_downLoad.setVisibility(View.VISIBLE);
                        tx_MainTitle.setText(R.string.device_mode);
                        tx_ModeChange.setText(R.string.phone_mode);
                        _mode = VIDEO_MODE;
                    }
                    myGridViewAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 钩子函数. Activity 启动周期
     */
    @Override
    protected void onResume() {
        // Each return to the screen sends mode 2 to the camera through the worker, and onStop
        // sends 1. changMode passes both values on unchanged.
        super.onResume();
        // 发送一条刷新模式的信号.
        Message ms = workHandler.obtainMessage();
        ms.what = WORK_CHANGE_MODE;
        ms.arg1 = 2;
        workHandler.sendMessage(ms);
    }

    @Override
    protected void onStop() {
        Log.e("Kenta", "onStop()");
        super.onStop();
        // 发送一条刷新模式的信号.
        Message ms = workHandler.obtainMessage();
        ms.what = WORK_CHANGE_MODE;
        ms.arg1 = 1;
        workHandler.sendMessage(ms);
    }

    /**
     * Pending messages are removed and both handlers set to null, so a deletion or download still
     * running checks mainHandler before it reports. The worker thread itself is not quit here.
     */
    @Override
    protected void onDestroy() {
        Log.e("Kenta", "onDestroy()");
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (myLoadingDialog != null) {
            myLoadingDialog.dismiss();
        }
        myLoadingDialog = null;
        super.onDestroy();
    }

    /**
     * 钩子函数
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button, except that the caller mode is not sent to the camera before
        // PreviewActivity opens. The back key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果读取文件列表的时候, 会无法触发返回键. 需要在此判定是否在线读取文件.
            if (ablum_loading.isStart()) {
                Toast.makeText(this,getString(R.string.request_data),Toast.LENGTH_SHORT).show();
                return true;
            }
            if (logMode == -1) {
                finish();
            } else {
                // 增加等待提示
                try {
                    myLoadingDialog = MyLoadingDialog.createDialog(this);
                    myLoadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 退出启动 模式判定
                Intent it = new Intent(this, PreviewActivity.class);
                it.putExtra("mode", logMode);
                startActivity(it);
                logMode = -1;
                PlayBackFile_new.this.finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 切换模式
     */
    public void changMode(final int mode) {
        Log.e("Kenta", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0123\u02bd");
        // Sends the camera a command request carrying mode as its par value. The call blocks on
        // the network, so callers run it on the worker thread or on a new thread.
        explorer_define ed = new explorer_define();
        ed.sendCmd("http://192.168.1.254/?custom=1&cmd=3001&par=" + mode);
    }

    // 生成数据列表
    public void getPriviewFileName(String albumCategory, ArrayList<CameraFile> list) {
        // 请求设备目录网页并解析文件列表.
        explorer_define ed = new explorer_define();
        // A category's listing is fetched as one page, for example DCIM/MOVIE, and each table row
        // is then cut out of it in turn.
        String url = "http://192.168.1.254/DCIM/" + albumCategory;
        // 请求目录信息. getInput2 takes any page: the listing holds neither "<file>" nor "OK".
        String result = ed.getInput2(url);
        // A null page adds nothing to list.
        if (result == null) {
            return;
        }
        // 抓取每一项的数据.
        while (true) {
            // The loop ends when no "<tr><td>" remains (indexOf gives -1), when the marker sits at
            // index 0, or when nothing follows its 8 characters. After each pass, result begins
            // with the previous row's time text, so the next row marker is found past index 0.
            int startIndex = result.indexOf("<tr><td>");
            int indexLen = result.length();
            if (startIndex > 0) {
                if (startIndex + 8 >= indexLen) {
                    break;
                }
            } else {
                break;
            }
            // 裁剪从这里到末尾.
            result = result.substring(startIndex, indexLen);
            // 获取文字信息
            int start = result.indexOf("<b>") + 3;
            // start skips the 3 characters of "<b>", so the bold text, which is the file name,
            // lies between start and end. Example: a row containing <b>CLIP0001.MP4</b> yields
            // CLIP0001.MP4.
            int end = result.indexOf("</b>");
            // 新建一个文件对象.
            CameraFile cp = new CameraFile();
            if (start < result.length() && end < result.length()) {
                if (start > 0 || end > 0) {
                    String fileNamePart = result.substring(start, end);
                    cp.setFileName(fileNamePart);
                    // The CameraFile is added before its paths, size and time are set. Because the
                    // list holds the same object, the later setters still show up in it.
                    list.add(cp);

                    // 将网络地址保存进去.
                    if ("MOVIE".equals(albumCategory)) {
                        cp.setFileDownloadPath(VIDEO_THUMB_START + cp.getFileName());
                        cp.setFilePath(VIDEO_THUMB_START + cp.getFileName() + THUMB_END);
                    } else {
                        cp.setFileDownloadPath(PHOTO_THUMB_START + cp.getFileName());
                        // Names containing A.JPG use the full file address as their preview. Other
                        // photos use the THUMB_END form.
                        if (cp.getFileName().contains("A.JPG")) {
                            cp.setFilePath(PHOTO_THUMB_START + cp.getFileName());
                        } else {
                            cp.setFilePath(PHOTO_THUMB_START + cp.getFileName() + THUMB_END);
                        }
                    }
                }
            } else {
                break;
            }

            // 裁减大小.
            start = result.indexOf("<td align=right> ") + 17;
            end = result.length();
            result = result.substring(start, end);
            end = result.indexOf("<td align=right>");
            // 文件大小
            String fileLenPart = result.substring(0, end);
            cp.setFileSize(fileLenPart);
            // 裁剪出文件时间.
            start = result.indexOf("<td align=right>") + 16;
            end = result.length();
            result = result.substring(start, end);
            // The earlier cut skipped the 16 characters of "<td align=right>", which has no space.
            // The time runs up to the newline that precedes the next right-aligned cell.
            end = result.indexOf("\n<td align=right>");
            String fileTimePart = result.substring(0, end);
            cp.setFileTime(fileTimePart);
        }
    }

    /**
     * 判断文件名是否落在本地相册目录内.
     */
    private boolean isInsideAlbum(String name) {
        // Canonical paths resolve "..", "." and links before comparing. Example: ../x.jpg
        // canonicalizes to the directory above the album and fails the prefix test, while CLIP.MP4
        // passes. Appending the separator to base keeps a sibling directory whose name merely
        // starts with the album's name from matching.
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            String base = new File(phoneAlbumPath).getCanonicalPath();
            String target = new File(phoneAlbumPath, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 得到 Phone 目录的文件列表.
     */
    private ArrayList<String> ListPhoneFileToArray() {
        // Keeps regular files whose names contain a photo or movie extension anywhere, in upper or
        // lower case: clip.mp4 and CLIP.MOV are kept, notes.txt is dropped. Returns an empty list
        // when the directory is missing or empty, or when listFiles() returns null. It also runs
        // from a field initializer, before onCreate.
        ArrayList<String> mList = new ArrayList<String>();
        String path = Environment.getExternalStorageDirectory().getPath() + "/elubao/";
        File file = new File(path);
        if (file.exists() && file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (!f.isDirectory()) {
                    // 过滤掉不是图片和视频的文件.
                    String name = f.getName();
                    if (name.contains(".jpg") || name.contains(".JPG") || name.contains(".mp4")
                            || name.contains(".MP4") || name.contains(".mov") || name.contains(".MOV")) {
                        mList.add(name);
                    }
                }
            }
            Collections.sort(mList);
        }
        return mList;
    }


    /**
     * 远程相册-列表 : 重写Adapter
     */
    public class MyListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyListViewAdapter() {
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Counts camera files only; this list ignores _mode.
         */
        @Override
        public int getCount() {
            if(priviewFileName == null || priviewFileName.isEmpty()){
                return 0;
            }
            return priviewFileName.size();
        }

        public void updataItem(final CameraFile CP, final boolean success) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 刷新背景
            parent.setBackgroundColor(Color.WHITE);
            // Rows are recycled with a ViewHolder stored as the row's tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_device_album_list, null);
                convertView.setTag(holder);
                holder.video_pre = convertView.findViewById(R.id.video_pre);
                holder.name = convertView.findViewById(R.id.name);
                holder.time = convertView.findViewById(cn.jzvd.R.id.time);
                holder.size = convertView.findViewById(R.id.size);
                holder.progress = convertView.findViewById(R.id.progress);
                holder.mButton = convertView.findViewById(R.id.delete_button);

                holder.video_download = convertView.findViewById(R.id.video_download);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position tags are set before the range checks, so a recycled row carries its current
            // position even when it is returned unfilled.
            holder.mButton.setTag(Integer.valueOf(position));
            holder.video_download.setTag(Integer.valueOf(position));

            if (priviewFileName == null) {
                return convertView;
            }
            if (priviewFileName.size() <= position) {
                return convertView;
            }
            // 图片
            String fileName = priviewFileName.get(position).getFileName();
            // The icon is chosen by name: movie extensions first, then JPG or JPEG in either case.
            // Any other name, such as a voice recording, gets the voice icon.
            if (fileName.contains(".MOV") || fileName.contains(".MP4") || fileName.contains(".mp4")) {
                holder.video_pre.setImageResource(R.drawable.movie_n);
            } else if (fileName.contains(".JPG") || fileName.contains(".JPEG") || fileName.contains(".jpg") || fileName.contains(".jpeg")) {
                holder.video_pre.setImageResource(R.drawable.picture_n);
            } else {
                holder.video_pre.setImageResource(R.drawable.voice_n);
            }
            holder.name.setText(priviewFileName.get(position).getFileName());
            holder.time.setText(priviewFileName.get(position).getFileTime());
            holder.size.setText(priviewFileName.get(position).getFileSize());
            holder.mButton.setValue(30);
            // The check image follows pickedList, so a recycled row does not keep the mark of its
            // previous position.
            if (pickedList.contains(position)) {
                // 有被选中的项目
                holder.video_download.setImageResource(R.drawable.select01);
            } else {
                // 未选中
                holder.video_download.setImageResource(R.drawable.select00);
            }

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            ImageView video_pre;
            TextView name;
            TextView time;
            TextView size;
            TextView progress;
            CircleProgressView mButton;

            ImageView video_download;
        }

        public void updataPickMark(final boolean isSel) {
        }

        public void updataItem(final CameraFile CP, final int pro) {
        }
    }

    /**
     * 相册网格 : 重写Adapter
     */
    public class MyGridViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyGridViewAdapter() {
            mInflater = LayoutInflater.from(mContext);
        }
        /**
         * 刷新单个文件的下载进度.
         */
        public void updataItem(final CameraFile CP, final int process) {
            if(mGridView == null){
                return;
            }
            Log.e("Kenta", "yi: "+mGridView.getFirstVisiblePosition()+" ,er: "+mGridView.getLastVisiblePosition());
            // In VIDEO_MODE the file's index in priviewFileName is its grid position. That
            // position is then looked up in pickedList to find its progressList slot, so progress
            // is recorded even for cells that are off screen.
            int index = priviewFileName.indexOf(CP);
            progressList.set(pickedList.indexOf(index), process);
            //处理 GridView的索引.
            int firstVisible = mGridView.getFirstVisiblePosition();
            if (isDownloading) {
                // getChildAt counts from the first visible cell: with first visible 6, index 9 is
                // child 3. A null child means the cell is off screen, and getView shows the stored
                // progress when it binds the cell.
                View view = mGridView.getChildAt(index - firstVisible);
                if (view == null) {
                    // 不在可视范围内的内容不参与刷新.
                    return;
                }
                view.findViewById(R.id.new_grid_item_download_front).setVisibility(View.VISIBLE);
                CircleProgressView progressView = view.findViewById(R.id.new_grid_item_download_progress);
                progressView.setValue(process);
            }
        }
        /**
         * Sets the progress overlay to 0 on every visible picked cell, using the same offset from
         * the first visible position.
         */
        public void updataItem() {
            if(mGridView == null){
                return;
            }
            // 更新所有所选项目的进度条.
            for (Integer position : pickedList) {
                // 处理 GridView的索引.
                int firstVisible = mGridView.getFirstVisiblePosition();
                View view = mGridView.getChildAt(position - firstVisible);
                if (view == null) {
                    // 不在可视范围内的内容不参与刷新.
                    continue;
                }
                view.findViewById(R.id.new_grid_item_download_front).setVisibility(View.VISIBLE);
                CircleProgressView progressView = view.findViewById(R.id.new_grid_item_download_progress);
                progressView.setValue(0);
            }
        }

        /**
         * Removes the progress overlay from the file's visible cell and shows the downloaded mark
         * when isDown is true. It acts only while isDownloading is set.
         */
        public void cleanItem(final CameraFile CP, boolean isDown) {
            if(mGridView == null){
                return;
            }
            int index = priviewFileName.indexOf(CP);
            //处理 GridView的索引.
            int firstVisible = mGridView.getFirstVisiblePosition();
            if (isDownloading) {
                View view = mGridView.getChildAt(index - firstVisible);
                if (view == null) {
                    // 不在可视范围内的内容不参与刷新.
                    return;
                }
                view.findViewById(R.id.new_grid_item_download_front).setVisibility(View.GONE);
                CircleProgressView progressView = view.findViewById(R.id.new_grid_item_download_progress);
                progressView.setValue(0);
                if (isDown) {
                    view.findViewById(R.id.new_grid_item_downed).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.new_grid_item_downed).setVisibility(View.GONE);
                }
            }
        }
        /**
         * 刷新可见项目的选中标记.
         */
        public void updataPickMark(final boolean isSel) {
            if(mGridView == null){
                return;
            }
            // Child indices run from 0 to the visible count minus one. Example: first visible 4
            // and last visible 11 give 8 children.
            int visibleCount = mGridView.getLastVisiblePosition() - mGridView.getFirstVisiblePosition() + 1;
            Log.e("Kenta", "P : " + visibleCount);
            for(int id = 0;id<visibleCount;id++){
                View view = mGridView.getChildAt(id);
                if(view == null){
                    continue;
                }
                if(isSel){
                    view.findViewById(R.id.new_grid_item_selected).setVisibility(View.VISIBLE);
                }else{
                    view.findViewById(R.id.new_grid_item_selected).setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getCount() {
            // The count follows _mode: camera files in VIDEO_MODE, local names otherwise. A null
            // or empty list gives 0.
            if(_mode == VIDEO_MODE){
                if(priviewFileName == null || priviewFileName.isEmpty()){
                    return 0;
                }
                return priviewFileName.size();
            }
            // 本地模式
            if(phoneFileList == null || phoneFileList.isEmpty()){
                return 0;
            }
            return phoneFileList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            ImageView priview, selected, downed;
            RelativeLayout downloadFront;
            CircleProgressView progress;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.new_album_grid_item, null);
                holder = new ViewHolder();
                holder.priview = convertView.findViewById(R.id.new_grid_item_photo);
                holder.selected = convertView.findViewById(R.id.new_grid_item_selected);
                holder.downed = convertView.findViewById(R.id.new_grid_item_downed);

                holder.downloadFront = convertView.findViewById(R.id.new_grid_item_download_front);
                holder.progress = convertView.findViewById(R.id.new_grid_item_download_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (_mode == VIDEO_MODE) {
                imageLoader.displayImage(priviewFileName.get(position).getFilePath(), holder.priview);
            } else {
                imageLoader.displayImage("file://" + phoneAlbumPath + phoneFileList.get(position).toLowerCase(),
                        holder.priview);
            }

            if(pickedList != null){
                if(pickedList.contains(position)){
                    holder.selected.setVisibility(View.VISIBLE);
                }else{
                    holder.selected.setVisibility(View.GONE);
                }
            }else{
                holder.selected.setVisibility(View.GONE);
            }


            // A camera file shows the downloaded mark when phoneFileList holds the same name,
            // which is how files downloaded in earlier sessions are recognised.
            if (_mode == VIDEO_MODE && phoneFileList.contains(priviewFileName.get(position).getFileName())) {
                // 设备模式下, 已下载的文件显示标识.
                holder.downed.setVisibility(View.VISIBLE);
            } else {
                holder.downed.setVisibility(View.GONE);
            }

            // Progress is shown only for picked cells while a download runs, and the lookup relies
            // on progressList staying parallel to pickedList. Otherwise the overlay is hidden and
            // reset to 0, which clears it from a recycled cell.
            if (isDownloading && pickedList != null && pickedList.contains(position)
                    && progressList != null && !progressList.isEmpty()) {
                convertView.findViewById(R.id.new_grid_item_download_front).setVisibility(View.VISIBLE);
                CircleProgressView progressView = convertView.findViewById(R.id.new_grid_item_download_progress);
                progressView.setValue(progressList.get(pickedList.indexOf(position)));
            } else {
                // 将下载进度信息清空掉.
                convertView.findViewById(R.id.new_grid_item_download_front).setVisibility(View.GONE);
                CircleProgressView progressView = convertView.findViewById(R.id.new_grid_item_download_progress);
                progressView.setValue(0);
            }
            return convertView;
        }
    }
}
