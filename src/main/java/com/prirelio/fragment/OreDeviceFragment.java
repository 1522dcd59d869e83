/*
 * Shows the files on a connected camera in a list and lets the user play, pick, delete and
 * download them. The host album activity fills its deviceFileList on a worker thread, and
 * setAlbumData copies it into fileList on the main thread, where FragmentGridAdapter draws it.
 * pickedList holds positions into fileList and is shared by the click listeners, the adapter, the
 * delete worker and doDownloadClick. A delete goes from the confirm dialog to MyWorkHandler on the
 * worker thread, which calls deleteOnCamera and reports back through MyMainHandler with a toast. A
 * download fetches the first picked file with FileDownloader while queueListener and a 3 s
 * UPDATE_WIFISPEED poll keep a progress dialog current, and the static isDownLoading flag blocks
 * other actions until it ends.
 */
package com.prirelio.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.prirelio.network.OreCameraCommand;
import com.prirelio.obj.CameraFile;
import com.prirelio.obsolete.explorer_define;
import com.prirelio.play.JzPlayActivity;
import com.prirelio.sjcam.MyApplication;
import com.prirelio.sjcam.ore.OreFragmentAlbum;
import com.prirelio.sjcam.ore.OreVideoActivity;
import com.prirelio.util.Logger;
import com.prirelio.util.StateTag;
import com.prirelio.widget.AlertDialog;
import com.prirelio.widget.CircleProgressView;
import com.prirelio.widget.RotateLoading;
import com.caltadex.philipscamera.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Expects to be attached to an OreFragmentAlbum activity: fragmentAlbum is set only in that case,
 * and the mode tabs, onDownloading and the listing all go through it.
 */
public class OreDeviceFragment extends Fragment {

    private static final String TAG = OreDeviceFragment.class.getSimpleName();

    /**
     * Both task lists are created anew by each doDownloadClick and cleared when the download
     * completes.
     */
    private List<BaseDownloadTask> tasks;
    private List<BaseDownloadTask> taskNmeas;
    /**
     * Drives the progress dialog and, on completion, resets all download and pick state.
     */
    private FileDownloadLargeFileListener queueListener;
    /**
     * Built once in onCreate around queueListener; each download adds its new task list to this
     * same set.
     */
    private FileDownloadQueueSet downloadSet;
    /**
     * Does nothing on its own; it is attached to each set before that set starts.
     */
    private BaseDownloadTask.FinishListener finishListener;
    /**
     * Exists only when the SSID matches ore_ssid4; otherwise NMEA tasks are built but never
     * started.
     */
    private FileDownloadQueueSet downloadNmea;


    /**
     * Replaced by createHintDialog on every download, so it is null until the first one;
     * queueListener and UPDATE_WIFISPEED both write to it.
     */
    ProgressDialog progressDialog;
    /**
     * Message codes for myMainHandler. Queued from other threads, they run on the main looper.
     */
    private final static int MAIN_NOTIFY_DATA = 0x00010000;
    private final static int MAIN_NOTIFY_ADAPTER = 0x00010001;
    private final static int MAIN_UPDATA_ITEM = 0x00010002;
    private final static int MAIN_UPDATA_PICK_MARK = 0x00010003;
    private final static int MAIN_SHOW_DIALOG = 0x00010004;
    private final static int MAIN_DISMISS_DIALOG = 0x00010005;
    private final static int UPDATE_WIFISPEED = 0x00010006;
    /**
     * Used in turn as the previous received-bytes total in kB and as the computed speed;
     * UPDATE_WIFISPEED switches between the two meanings on each tick.
     */
    public static int lastDataSizeLog = (int) (TrafficStats.getTotalRxBytes() / 1024);
    public static final String BUNDLE_TITLE = "title";
    /**
     * Static, so every instance shares it; it blocks picking, select-all, delete and opening
     * files, and gates progress updates to the dialog.
     */
    public static boolean isDownLoading = false;
    public MyWorkHandler myWorkHandler;
    /**
     * Has the same value as MAIN_NOTIFY_ADAPTER, which is harmless because it is only sent to
     * myWorkHandler.
     */
    private final static int WORK_DELETE_PICK_FILE = 0x00010001;
    MyMainHandler myMainHandler;
    private HandlerThread wThread;
    private RotateLoading ablum_loading;
    private ListView mListView;
    public FragmentGridAdapter myGridAdapter;
    /**
     * Static loading dialog shown by MAIN_SHOW_DIALOG and dismissed by MAIN_DISMISS_DIALOG or
     * after a delete.
     */
    private static ProgressDialog dialog;
    private AlertDialog mDialog; //删除对话框
    private ProgressDialog mProgressDialog;
    private Toast deleteFailToast;
    private Toast deleteProtectToast;
    private Toast deleteSuccessToast;
    /**
     * Written by the worker thread after a delete and read by MAIN_NOTIFY_ADAPTER to choose the
     * toast: 0 success, 1 protected, anything else failure.
     */
    private static int deleteFlag;
    /**
     * Downloads land here, with Event and Parking clips in subfolders of the same names.
     */
    public String sdPath = Environment.getExternalStorageDirectory() + "/PhilipsCamera/";
    private ImageLoader imageLoader;
    /**
     * The list the ListView reads; change it only on the main thread.
     */
    ArrayList<CameraFile> fileList = new ArrayList<CameraFile>();
    /**
     * Positions into fileList, not file objects, so they are cleared whenever fileList is replaced
     * or shrinks.
     */
    ArrayList<Integer> pickedList = new ArrayList<Integer>();
    private OreFragmentAlbum fragmentAlbum;
    private TextView noViewFile;
    /**
     * Static scratch list of camera-side paths, built and released by each delete on the worker
     * thread.
     */
    static ArrayList<String> tempLogList;

    private TextView tvLoop, tvEvent, tvParking;
    /**
     * Picks the folder filter handed to getPriviewFileName: "Event" for 1, "Parking" for 2, none
     * for 0.
     */
    public int videoMode = 0; //loop/event/perking
    private LinearLayout videoTopLayout;

    /**
     * The title goes into the arguments Bundle so Android can restore it when it recreates the
     * fragment.
     */
    public static OreDeviceFragment newInstance(String title) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_TITLE, title);
        OreDeviceFragment fragment = new OreDeviceFragment();
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Replaces the whole list with the given one and asks the main handler to redraw. It may be
     * called from the worker thread, as updateVideoUi does, so the list the ListView reads is
     * replaced on the main thread through myMainHandler, from a copy taken here. Picks are
     * positions in the old list, so they go with it.
     */
    public void setAlbumData(ArrayList<CameraFile> list) {
        Logger.e(TAG, "Device Fragment - setAlbumData : " + list.size());
        final ArrayList<CameraFile> files = new ArrayList<CameraFile>(list);
        myMainHandler.post(new Runnable() {
            @Override
            public void run() {
                fileList.clear();
                fileList.addAll(files);
                pickedList.clear();
            }
        });
        // Posted runnables and plain messages share the main looper queue in order, so this redraw
        // runs after the list swap above.
        myMainHandler.sendEmptyMessage(MAIN_NOTIFY_DATA);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "Device Fragement - onCreateeeeeeeeeeeeeee");
        imageLoader = ImageLoader.getInstance();
        // fragmentAlbum stays null when the host is another activity.
        if (getActivity() instanceof OreFragmentAlbum)
            fragmentAlbum = (OreFragmentAlbum) getActivity();
        // Built on the main thread, so this handler runs on the main looper.
        myMainHandler = new MyMainHandler(OreDeviceFragment.this);
        // Deletions on the recorder and folder listing run on this thread so they do not block the
        // UI. Results come back through myMainHandler. onDestroy quits it.
        wThread = new HandlerThread("devicefragment");
        wThread.start();
        myWorkHandler = new MyWorkHandler(wThread.getLooper(), OreDeviceFragment.this);

        // Dialogs and toasts are made once here and reused for every delete.
        createDialog();
        createProgressDialog();
        createFailToast();
        createProtectToast();
        createSuccessToast();


        queueListener = new FileDownloadLargeFileListener() {

            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                Log.i("alen", "----pending----");
            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // The dialog starts indeterminate in createHintDialog; the first progress callback
                // switches it to a bar.
                progressDialog.setIndeterminate(false);

                // Percent done, e.g. 5,242,880 of 20,971,520 bytes gives 0.25 × 100 = 25.
                int progress = (int) ((float) soFarBytes / (float) totalBytes * 100);
                Log.i("alen", "-----sofarbyte-----" + soFarBytes + "----totalByte---" + totalBytes);

                // Bytes to MB: 5,242,880 / 1,048,576 = 5.0, printed as "5.0".
                float byteDowload = (soFarBytes / (1024 * 1024f));
                Log.i("alen", "-----downloadByte-----" + (byteDowload));

                String download = String.format("%.1f", byteDowload);
                String total = String.format("%.1f", ((float) totalBytes / (1024 * 1024f)));
                Log.i("alen", "-----total-----" + total);
                // The tag is the CameraFile set in doDownloadClick, so its progress follows the
                // download.
                CameraFile tag=(CameraFile) task.getTag();
                tag.setDownloadProgress(progress);
                Log.i("--<>--", "----download-----" + download + "---total--" + total);
                // After a cancel clears the flag, late callbacks stop writing to the dismissed
                // dialog.
                if (isDownLoading) {
                    Log.i("alen", "---soFarBytes---" + soFarBytes + "----totalBytes----" + totalBytes);
                    // Kept in a field so UPDATE_WIFISPEED can rebuild the same message with a new
                    // speed.
                    showMessage = download + "M/" + total + "M";
                    progressDialog.setMessage(showMessage + "              " + showSpeed);
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                Log.i("alen", "----paused----");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Log.i("alen", task.getFilename() + " completed callback. " + task.getLargeFileSoFarBytes() + " : " + task.getLargeFileTotalBytes());
                Log.e(TAG, "completed: 下载完成");
                if (isDownLoading) {
                    // Only a file whose byte counts match is handed to the media scanner; the
                    // reset below runs either way.
                    if (task.getLargeFileSoFarBytes() == task.getLargeFileTotalBytes()) {
                        Log.i("alen", task.getPath());

                        progressDialog.setProgress(100);
                        CameraFile tag=(CameraFile) task.getTag();
                        tag.setDownloadProgress(100);
                        // A failure to broadcast is only logged, so the state reset below still
                        // runs.
                        try {
                            File file = new File(task.getPath());
                            // KitKat and later scan the single file; older versions get a mount
                            // broadcast for the whole storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(file);
                                scannerIntent.setData(contentUri);
                                getContext().sendBroadcast(scannerIntent);
                            } else {
                                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                            Logger.e("alen", "--------------0");
                        } catch (Exception e) {
                            Logger.e("alen", e.getMessage());
                        }
                    } else {

                        Log.i("alen", task.getFilename() + "------------------1");

                    }
                }

                Log.i("alen", "download over desu.");
                // Ends the download: the dialog closes, the speed poll stops, the host is told,
                // picks and tasks are emptied and the flag is cleared.
                progressDialog.dismiss();
                myMainHandler.removeMessages(UPDATE_WIFISPEED);
                onDownloading(false);
                pickedList.clear();
                tasks.clear();
                taskNmeas.clear();
                isDownLoading = false;
                // arg1 of 0 makes MAIN_UPDATA_PICK_MARK clear the selection marks on visible rows.
                Message msg = myMainHandler.obtainMessage();
                msg.what = MAIN_UPDATA_PICK_MARK;
                msg.arg1 = 0;
                myMainHandler.sendMessage(msg);
                Logger.e("alen", "更新标记--");
                // Lets the host reload its local album now that a new file is on storage.
                if (reflashListener != null)
                    reflashListener.Reflash();
                if (pickListener != null) {
                    pickListener.setIconGray();
                    pickListener.setChooseAllGray();
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Logger.e("alen", task.getFilename() + " error callback. : " + e.getMessage());
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Logger.e("alen", task.getFilename() + " warn callback.");
            }
        };
        finishListener = new BaseDownloadTask.FinishListener() {
            @Override
            public void over(BaseDownloadTask task) {

            }
        };
        // The NMEA queue is only set up for cameras whose SSID contains ore_ssid4; its callbacks
        // ignore every event.
        if (StateTag.WIFIname.contains(StateTag.ore_ssid4)) {
            downloadNmea = new FileDownloadQueueSet(new FileDownloadLargeFileListener() {
                @Override
                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                }

                @Override
                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {

                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            });
        }

        // One queue set for the life of the fragment, with queueListener handling its events.
        downloadSet = new FileDownloadQueueSet(queueListener);
    }

    /**
     * Shown until the first progress and speed updates replace them; "200Kb/s" is also the
     * fallback speed text.
     */
    public String showMessage = "0.0M/0.0M";
    public String showSpeed = "200Kb/s";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        TextView v = view.findViewById(R.id.fragment_hello_text);
        // Placeholder text for the layout's hello TextView.
        v.setText("hei hei.");
        ablum_loading = view.findViewById(R.id.ablum_loading);
        noViewFile = view.findViewById(R.id.no_file);

        // Each tab reloads only when its mode differs from the current one, so tapping the active
        // tab does nothing.
        tvLoop = view.findViewById(R.id.tv_loop);
        tvLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoMode != 0) {
                    videoMode = 0;
                    updateVideoUi();
                }
            }
        });
        tvEvent = view.findViewById(R.id.tv_event);

        tvEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoMode != 1) {
                    videoMode = 1;
                    updateVideoUi();
                }
            }
        });
        tvParking = view.findViewById(R.id.tv_parking);

        tvParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoMode != 2) {
                    videoMode = 2;
                    updateVideoUi();
                }
            }
        });
        // The loading ring stops when MAIN_NOTIFY_DATA arrives.
        if (logMode() != -1) {// -1表示不需要loading圈
            ablum_loading.start();
        }
        videoTopLayout = view.findViewById(R.id.videoTopLayout);

        View top_view = view.findViewById(R.id.top_view);
        view.findViewById(R.id.left_view);
        // Modes 2 and 4 hide the top bar and the loop/event/parking tabs.
        if (logMode() == 2 || logMode() == 4) {
            top_view.setVisibility(View.GONE);
            videoTopLayout.setVisibility(View.GONE);
        } else {
            top_view.setVisibility(View.VISIBLE);
            videoTopLayout.setVisibility(View.VISIBLE);
        }
        // The adapter takes its inflater from getActivity, so it must be created while the
        // fragment is attached.
        myGridAdapter = new FragmentGridAdapter();
        mListView = view.findViewById(R.id.main_listView);
        mListView.setAdapter(myGridAdapter);
        MyOnItemClickListener myOnItemClickListener = new MyOnItemClickListener();
        mListView.setOnItemClickListener(myOnItemClickListener);
        MyOnItemLongClickListener onItemLongClickListener = new MyOnItemLongClickListener();
        mListView.setOnItemLongClickListener(onItemLongClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "Device Fragement - onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG, "Device Fragement - onPause");
    }

    @Override
    public void onDestroyView() {
        Logger.i(TAG, "Device Fragement - onDestroyView");
        // Pauses downloads and stops the speed poll when the view goes away. Otherwise
        // UPDATE_WIFISPEED would keep rescheduling itself every 3 s against a dialog whose view is
        // gone. The static flag is cleared too, or later instances would stay blocked.
        if (isDownLoading) {
            FileDownloader.getImpl().pauseAll();
            isDownLoading = false;
        }
        if (myMainHandler != null)
            myMainHandler.removeMessages(UPDATE_WIFISPEED);
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        // quit drops any delete still queued on the worker thread.
        super.onDestroy();
        wThread.quit();
    }

    /**
     * Highlights the chosen tab, empties the list and reloads the folder for videoMode on the
     * worker thread.
     */
    private void updateVideoUi() {
        tvLoop.setTextColor(videoMode == 0 ? getResources().getColor(R.color.bg_blue) : getResources().getColor(R.color.black));
        tvEvent.setTextColor(videoMode == 1 ? getResources().getColor(R.color.bg_blue) : getResources().getColor(R.color.black));
        tvParking.setTextColor(videoMode == 2 ? getResources().getColor(R.color.bg_blue) : getResources().getColor(R.color.black));
        // Both lists and the picks are emptied first, so the view shows nothing until setAlbumData
        // delivers the new folder.
        fragmentAlbum.deviceFileList.clear();
        fileList.clear();
        pickedList.clear();
        myGridAdapter.updataPickMark(false);
        myGridAdapter.notifyDataSetChanged();
        ablum_loading.start();
        myWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (videoMode == 1) {
                    fragmentAlbum.getPriviewFileName("MOVIE", "Event");
                } else if (videoMode == 2) {
                    fragmentAlbum.getPriviewFileName("MOVIE", "Parking");
                } else {
                    fragmentAlbum.getPriviewFileName("MOVIE", null);
                }
                // Sort then reverse gives the reverse of CameraFile's natural order.
                Collections.sort(fragmentAlbum.deviceFileList);
                Collections.reverse(fragmentAlbum.deviceFileList);
                setAlbumData(fragmentAlbum.deviceFileList);
            }
        });
    }

    /**
     * Non-cancelable dialog shown by the confirm button and dismissed by MAIN_NOTIFY_ADAPTER.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.deleting));
        mProgressDialog.setCancelable(false);
    }

    private void createFailToast() {
        deleteFailToast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.hint20), Toast.LENGTH_SHORT);
    }

    private void createProtectToast() {
        deleteProtectToast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.hint15), Toast.LENGTH_SHORT);
    }

    private void createSuccessToast() {
        deleteSuccessToast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.hint18), Toast.LENGTH_SHORT);
    }

    /**
     * Confirm dialog for deletes; the No button does nothing, and Yes shows the progress dialog
     * and queues the delete on the worker thread.
     */
    private void createDialog() {
        mDialog = new AlertDialog(getContext())
                .builder()
                .setTitle(getContext().getString(R.string.my_dialog_title))
                .setMsg(getContext().getString(R.string.delete_dialog))
                .setCancelable(false)
                .setNegativeButton(getContext().getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setPositiveButton(getContext().getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressDialog.show();
                        myWorkHandler.sendEmptyMessage(WORK_DELETE_PICK_FILE);
                    }
                });
    }


    //全选键点击
    public void doAllClick() {
        // Toggles between all picked and none. With 5 files and 2 picked, the picks become 0 to 4;
        // with all 5 picked, they are cleared.
        Logger.e(TAG, "Device Fragment - doAllClick");

        // Picks are frozen during a download because the completion callback clears them.
        if (isDownLoading) {
            Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.downing_forbi),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (myGridAdapter == null)
            return;
        if (fileList == null || fileList.size() == 0)
            return;

        //如果未全选，则全部选中，并改变icon颜色
        if (pickedList.size() != fileList.size()) {
            pickedList.clear();
            for (int i = 0; i < fileList.size(); i++) {
                pickedList.add(i);//选中全部
            }
            // Download turns gray because doDownloadClick only fetches one file.
            myGridAdapter.updataPickMark(true);
            if (pickListener != null) {
                pickListener.setChooseAllBlue();
                pickListener.setDownloadGray();
            }
        }
        //如果已经全选，则全部取消，并改变颜色
        else {
            pickedList.clear();
            myGridAdapter.updataPickMark(false);
            if (pickListener != null) {
                pickListener.setChooseAllGray();
            }
        }
    }

    //点击删除按键
    public void doDeleteClick() {
        // The dialog opens only when at least one file is picked; nothing happens otherwise.
        Logger.e(TAG, "Device Fragment - doDeleteClick");
        if (isDownLoading) {
            Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.downing_forbi),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (pickedList != null && pickedList.size() != 0) {
            mDialog.show();   //弹出对话框
        }
    }

    //点击下载按键
    public void doDownloadClick() {
        taskNmeas = new ArrayList<>();
        tasks = new ArrayList<>();
        Logger.e(TAG, "Device Fragment - doDownloadClick 开始下载文件");
        // A new progress dialog per download, so its message and bar start fresh.
        createHintDialog();
        CameraFile file = fileList.get(pickedList.get(0));
        progressDialog.setTitle(file.getFileName());
        progressDialog.show();
        // Starts the 3 s speed poll at once; it runs until completion or cancel removes it.
        myMainHandler.sendEmptyMessage(UPDATE_WIFISPEED);
        String uri = file.getFileDownloadPath();
        String localName = localFileName(file.getFileName());
        // The camera folder in the URI picks the local subfolder, keeping Event and Parking clips
        // apart.
        if (uri.contains("Event")) {
            Log.e(TAG, "doDownloadClick: 下载Event文件");
            tasks.add(FileDownloader.getImpl().create(uri)
                    .setPath(sdPath + "Event/" + localName)
                    .setTag(file));
        } else if (uri.contains("Parking")) {
            Log.e(TAG, "doDownloadClick: 下载Parking文件");
            tasks.add(FileDownloader.getImpl().create(uri)
                    .setPath(sdPath + "Parking/" + localName)
                    .setTag(file));
        } else {
            tasks.add(FileDownloader.getImpl().create(uri)
                    .setPath(sdPath + localName)
                    .setTag(file));
        }
        // A .MOV clip also gets its NMEA track. Only the extension at the end of the URI and
        // name is swapped, so ".../MOVIE/A.MOV" becomes ".../MOVIE/A.NMEA". The track is saved
        // beside the clip, in its Event or Parking subfolder too, where the video player looks for
        // it.
        if (file.getFileName().toUpperCase().endsWith(".MOV")) {
            String nmea = uri.substring(0, uri.length() - 3) + "NMEA";
            String nmeafile = localName.substring(0, localName.length() - 3) + "NMEA";
            taskNmeas.add(FileDownloader.getImpl().create(nmea)
                    .setPath(new File(tasks.get(0).getPath()).getParent() + "/" + nmeafile).setTag(file));

            Log.e("alen", "doDownloadClick: 轨迹" + nmea + "==" + nmeafile);
            // Without a downloadNmea queue the track task is built but not run.
            if (downloadNmea != null) {
                downloadNmea.addTaskFinishListener(finishListener);
                downloadNmea.downloadTogether(taskNmeas);
                downloadNmea.setAutoRetryTimes(2);
                downloadNmea.start();
            }
        }
        Logger.e("alen", "path : " + file.getFileDownloadPath() + "==" + file.getFileName());
        Logger.e("alen", "connect ? - " + FileDownloader.getImpl().isServiceConnected());
        downloadSet.addTaskFinishListener(finishListener);
        downloadSet.downloadTogether(tasks);
        downloadSet.setAutoRetryTimes(2);

        // The flag is set before start so that the first progress callbacks, which check it,
        // update the dialog.
        isDownLoading = true;  //标明正在下载
        onDownloading(true);
        downloadSet.start();

    }

    // The album activity and camera protocol this tab works with; DeviceFragment gives the
    // Novatek ones.
    void onDownloading(boolean downloading) {
        fragmentAlbum.onDownloading(downloading);
    }

    /**
     * Read from a static on the album activity class, not from the attached instance.
     */
    int logMode() {
        return OreFragmentAlbum.logMode;
    }

    /**
     * The return code is read by the delete worker: 0 all deleted, -1 some failed, 1 protected
     * file, anything else failure.
     */
    int deleteOnCamera(explorer_define explorer, ArrayList<String> paths) {
        return explorer.ore_delete(paths);
    }

    //只保留文件名部分，去掉其中的目录
    private static String localFileName(String fileName) {
        return new File(fileName).getName();
    }

    //取消下载
    public void doCancelClick() {
        try {
            FileDownloader.getImpl().pauseAll();
        } catch (Exception ex) {
            Log.i("--<>---", "--doCancelClick--" + ex.getMessage());
        }
        pickedList.clear();
        myGridAdapter.updataPickMark(false);
        isDownLoading = false;
        myMainHandler.removeMessages(UPDATE_WIFISPEED);
        onDownloading(false);
    }

    /**
     * A long press toggles one pick; once any pick exists, plain taps toggle picks too instead of
     * opening files.
     */
    public class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            if (isDownLoading)
                return true;
            RelativeLayout selectLayout = view.findViewById(R.id.new_grid_item_download_front);
            if (pickedList.contains(position)) {
                // Boxed so List.remove(Object) runs: with [3, 7], removing 7 leaves [3], while
                // remove(7) would take index 7.
                pickedList.remove(Integer.valueOf(position));
                selectLayout.setVisibility(View.GONE);
                if (pickListener != null) {
                    if (pickedList.size() == 0) {
                        pickListener.setIconGray();
                        pickListener.setChooseAllGray();
                    }
                    if (pickedList.size() == 1) {
                        pickListener.setDownloadBlue();
                    }
                }
            } else {
                pickedList.add(position);
                selectLayout.setVisibility(View.VISIBLE);
                if (pickListener != null) {
                    pickListener.setIconBlue();
                }
                if (pickedList.size() > 1) {
                    pickListener.setDownloadGray();
                }
            }

            if (pickedList.size() != 0) {
            }
            // Returning true consumes the press, so the item click does not also fire.
            return true;
        }
    }

    /**
     * With no picks a tap opens the file; with picks it toggles that row.
     */
    public class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            if (isDownLoading)
                return;
            if ((pickedList == null || pickedList.isEmpty())) {
                Intent viewIntent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is set on the viewer intent that the last branch starts.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 为Activity指定Task
                viewIntent.setAction(android.content.Intent.ACTION_VIEW);
                String path = fileList.get(position).getFileName();
                // Names are matched with contains, so an extension anywhere in the name counts.
                // .MOV and .MP4 go to OreVideoActivity, .TS to JzPlayActivity, and anything else
                // to an image viewer.
                if (path.contains(".MOV") || path.contains(".mov") || path.contains(".MP4") || path.contains(".mp4")) {
                    //跳转播放器
                    Log.i("------", "---path1---" + fileList.get(position).getFileDownloadPath());
                    Intent intent = new Intent(MyApplication.getAppContext(), OreVideoActivity.class);
                    intent.putExtra("path",fileList.get(position).getFileDownloadPath());
                    Log.i("------", "---path2---" + fileList.get(position).getFileDownloadPath());
                    startActivity(intent);
                } else if (path.contains(".TS") || path.contains(".ts")) {
                    //ts文件需要播放器来播放
                    Intent intent = new Intent(MyApplication.getAppContext(), JzPlayActivity.class);
                    intent.putExtra("path",fileList.get(position).getFileDownloadPath());
                    startActivity(intent);
                } else {

                    String fname = fileList.get(position).getFilePath();
                    String fdname = fileList.get(position).getFileDownloadPath();
                    Log.i("--<>--", "fileList.get(position).getFilePath()" + fileList.get(position).getFilePath());
                    viewIntent.setDataAndType(Uri.parse(fileList.get(position).getFileDownloadPath()), "image/*");
                    viewIntent.putExtra("pictureUrl", fileList.get(position).getFilePath());
                    startActivity(viewIntent);
                }
            } else {
                RelativeLayout selectLayout = view.findViewById(R.id.new_grid_item_download_front);
                if (pickedList.contains(position)) {
                    pickedList.remove(Integer.valueOf(position));
                    selectLayout.setVisibility(View.GONE);
                    if (pickedList.size() == 0) {
                        if (pickListener != null) {
                            pickListener.setIconGray();
                            pickListener.setChooseAllGray();
                        }
                    }
                    // Download turns blue again when exactly one pick is left.
                    if (pickedList.size() == 1) {
                        pickListener.setDownloadBlue();
                    }

                } else {
                    pickedList.add(position);
                    selectLayout.setVisibility(View.VISIBLE);
                    if (pickListener != null) {
                        pickListener.setIconBlue();
                        if (pickedList.size() > 1) {
                            pickListener.setDownloadGray();
                        }
                        if (pickedList.size() == 1) {
                            pickListener.setDownloadBlue();
                        }
                    }
                }
            }
        }
    }

    /**
     * getItem returns the position itself, not the CameraFile.
     */
    public class FragmentGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public FragmentGridAdapter() {
            super();
            if (getActivity() != null)
                mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            if (fileList == null)
                return 0;
            return fileList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled through ViewHolder, so every field below is set on each bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_fragment_list, null);
                holder = new ViewHolder();
                holder.priview = convertView.findViewById(R.id.new_grid_item_photo);
                holder.selected = convertView.findViewById(R.id.new_grid_item_selected);
                holder.selectLayout = convertView.findViewById(R.id.new_grid_item_download_front);
                holder.tx_name = convertView.findViewById(R.id.name);
                holder.tx_time = convertView.findViewById(cn.jzvd.R.id.time);
                holder.tx_size = convertView.findViewById(R.id.size);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tx_name.setText(fileList.get(position).getFileName());
            holder.tx_time.setText(fileList.get(position).getFileTime());
            holder.tx_size.setText(fileList.get(position).getFileSize());
            String thumbPath = fileList.get(position).getFilePath();
            if (fileList.get(position).getFileName().contains(".MOV") || fileList.get(position).getFileName().contains(".mov") || fileList.get(position).getFileName().contains(".MP4") || fileList.get(position).getFileName().contains(".mp4") || fileList.get(position).getFileName().contains(".ts") || fileList.get(position).getFileName().contains(".TS")) {
                if (!fileList.get(position).getFilePath().contains("SD/")) {
                    thumbPath = fileList.get(position).getFilePath().replaceAll(OreCameraCommand.getCameraIp(), OreCameraCommand.getCameraIp() + "/thumb");
                } else {
                    thumbPath = fileList.get(position).getFilePath().replaceAll("SD/", "thumb/");
                }
            }
            Log.e("===","getView: "+thumbPath);
            Glide.with(getActivity()).load(thumbPath).into(holder.priview);

            // Set on every bind because a recycled row may carry an older row's overlay.
            if (pickedList != null && pickedList.contains(position)) {
                Log.i("--<>---", "pickList.size=====" + position + "  " + pickedList.size());
                holder.selectLayout.setVisibility(View.VISIBLE);

                if (isDownLoading) {
                    Log.i("--<>---", "" + fileList.get(position));
                }
            } else {
                holder.selectLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView priview, selected;
            RelativeLayout selectLayout;
            TextView tx_name, tx_time, tx_size;
        }

        /**
         * Touches only the visible rows: with positions 10 to 17 on screen, num is 8 and children
         * 0 to 7 are changed. Off-screen rows get their state from pickedList in getView.
         */
        public void updataPickMark(boolean isPicked) {

            if (mListView == null)
                return;

            // The action icons follow pickedList's size, not isPicked.
            if (pickedList.size() == 0) {
                if (pickListener != null) {
                    pickListener.setIconGray();
                    pickListener.setChooseAllGray();
                }
            } else {
                if (pickListener != null) {
                    pickListener.setIconBlue();
                }

            }

            int num = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition() + 1;
            for (int i = 0; i < num; i++) {
                View view = mListView.getChildAt(i);
                if (view != null) {
                    if (isPicked) {
                        view.findViewById(R.id.new_grid_item_download_front).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.new_grid_item_selected).setBackgroundResource(R.drawable.select01);
                    } else {
                        view.findViewById(R.id.new_grid_item_selected).setBackgroundResource(R.drawable.select00);
                        view.findViewById(R.id.new_grid_item_download_front).setVisibility(View.GONE);
                        view.findViewById(R.id.progress_download).setVisibility(View.GONE);
                    }
                }

            }
        }

        public void cleanItem(CameraFile item, boolean isFileExist) {
            if (mListView == null)
                return;
            // Child index is list index minus first visible position. A file that is off screen
            // above, or absent (indexOf gives -1), comes out negative and is skipped, and one
            // below the screen gets a null child.
            int item_position = fileList.indexOf(item) - mListView.getFirstVisiblePosition();
            if (item_position < 0)
                return;
            View view = mListView.getChildAt(item_position);
            if (view != null) {

                view.findViewById(R.id.new_grid_item_download_front).setVisibility(View.GONE);
                ((CircleProgressView)view.findViewById(R.id.progress_download)).setValue(0);
                view.findViewById(R.id.progress_download).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs on wThread. The weak reference and the activity check drop work once the fragment is
     * gone or detached.
     */
    public class MyWorkHandler extends Handler {

        private WeakReference<OreDeviceFragment> mOwner;

        public MyWorkHandler(Looper looper, OreDeviceFragment fragment) {
            super(looper);
            mOwner = new WeakReference<OreDeviceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OreDeviceFragment fragment = mOwner.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case WORK_DELETE_PICK_FILE: {
                    Log.i("--<>--", "删除记录仪上文件");
                    try {
                        explorer_define explorer = new explorer_define();
                        tempLogList = new ArrayList<>();
                        for (int index : fragment.pickedList) {
                            String path = fragment.fileList.get(index).getFileDownloadPath();
                            Log.e(TAG, "handleMessage: ====" + path);
                            if (path.contains("/SD")) {
                                String filePath = path.substring(path.indexOf("/SD"));
                                tempLogList.add(filePath);
                            } else if (path.contains("/mnt/mmc")) {
                                String filePath = path.substring(path.indexOf("/mnt/mmc"));
                                tempLogList.add(filePath);
                            }
                        }
                        Log.e(TAG, "---tempLogList---" + tempLogList.size());
                        int res = fragment.deleteOnCamera(explorer, tempLogList);
                        if (res == 0) {//全部删除成功

                            // Descending order keeps the remaining positions valid while removing:
                            // picks [2, 5] become [5, 2], so removing 5 leaves 2 where it was.
                            Collections.sort(fragment.pickedList);
                            Collections.reverse(fragment.pickedList);

                            // The list the ListView shows changes on the main thread, just
                            // before MAIN_NOTIFY_ADAPTER redraws it.
                            final ArrayList<Integer> removed = new ArrayList<>(fragment.pickedList);
                            fragment.myMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The unboxed int calls List.remove(int), so items go by
                                    // position.
                                    for (int index : removed) {
                                        Logger.e(TAG, "remove log list : " + index);
                                        fragment.fileList.remove(index);
                                    }
                                }
                            });
                            Logger.e(TAG, "DV delete part success.");
                            deleteFlag = 0;
                        } else if (res == -1) {//部分文件删除失败
                            deleteFlag = -1;
                            Logger.e(TAG, "DV delete part fail.");
                        } else if (res == 1) {//删除的为锁定文件
                            deleteFlag = 1;
                            Logger.e(TAG, "DV delete part protect.");
                        } else {
                            deleteFlag = -1;
                            Logger.e(TAG, "DV delete part fail.");
                        }
                        tempLogList.clear();
                        tempLogList = null;
                        // Picks are cleared whatever the result, since the positions no longer
                        // match a shortened list.
                        fragment.pickedList.clear();
                        fragment.myMainHandler.sendEmptyMessage(MAIN_NOTIFY_ADAPTER);

                    } catch (Exception e) {
                        Logger.e(TAG, "------Exception--------" + e.getMessage());
                        e.printStackTrace();
                        // A failed call ends as a failed delete, so the deleting dialog goes.
                        deleteFlag = -1;
                        fragment.pickedList.clear();
                        fragment.myMainHandler.sendEmptyMessage(MAIN_NOTIFY_ADAPTER);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Created on the main thread without a looper argument, so it runs there; it is the only place
     * UI changes from worker results happen.
     */
    public class MyMainHandler extends Handler {

        private WeakReference<OreDeviceFragment> mOwner;

        public MyMainHandler(OreDeviceFragment fragment) {
            mOwner = new WeakReference<OreDeviceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OreDeviceFragment fragment = mOwner.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MAIN_NOTIFY_DATA: {
                    // The listing arrived: stop the loading ring and show the empty hint when no
                    // files came back.
                    if (ablum_loading != null && ablum_loading.isStart()) {
                        ablum_loading.stop();
                    }
                    fragment.myGridAdapter.notifyDataSetChanged();
                    noViewFile.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
                }
                break;
                // arg1 0 clears the marks on visible rows; any other value marks them all.
                case MAIN_UPDATA_PICK_MARK: {
                    if (msg.arg1 == 0) {
                        fragment.myGridAdapter.updataPickMark(false);
                    } else {
                        fragment.myGridAdapter.updataPickMark(true);
                    }
                }
                break;
                // Ends a delete: closes the deleting dialog, grays the icons, shows the toast for
                // deleteFlag and redraws the shortened list.
                case MAIN_NOTIFY_ADAPTER: {
                    mProgressDialog.dismiss();
                    if (pickListener != null) {
                        pickListener.setIconGray();
                        pickListener.setChooseAllGray();
                    }
                    switch (deleteFlag) {
                        case -1:
                            deleteFailToast.show();
                            break;
                        case 0:
                            deleteSuccessToast.show();
                            break;
                        case 1:
                            deleteProtectToast.show();
                            break;
                        default:
                            deleteFailToast.show();
                            break;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    fragment.myGridAdapter.notifyDataSetChanged();
                    noViewFile.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
                }
                break;
                case MAIN_SHOW_DIALOG: { //显示加载中的提示
                    // Uses the application context, not the activity.
                    dialog = ProgressDialog.show(MyApplication.getAppContext(), "", getString(R.string.file_loading), false, true);
                }
                break;
                case MAIN_DISMISS_DIALOG: { //取消提示
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
                case UPDATE_WIFISPEED:
                    int totalRxKb = (int) TrafficStats.getTotalRxBytes() / (1024);
                    // Received kB over the 3 s interval: totals 50,000 then 53,000 give 1000,
                    // shown as "1000Kb/s"; a 6000 kB gain gives 2000, shown as "1.95Mb/s".
                    lastDataSizeLog = (totalRxKb - lastDataSizeLog) / 3;

                    // A negative value or one above 10,240 kB/s falls back to the "200Kb/s" text,
                    // e.g. the first tick after a long gap.
                    if (lastDataSizeLog < 0 || lastDataSizeLog > 1024 * 10) {
                        showSpeed = "200Kb/s";
                    } else if (lastDataSizeLog > 1024) {
                        String message = String.format("%.2f", (float) lastDataSizeLog / 1024f);
                        showSpeed = message + "Mb/s";
                    } else {
                        showSpeed = lastDataSizeLog + "Kb/s";
                    }


                    Log.i("alen", "----set-wifispeed----" + showSpeed);
                    progressDialog.setMessage(showMessage + "              " + showSpeed);
                    // Reschedules itself every 3 s until the download completes or is cancelled,
                    // or onDestroyView removes it. Then it stores the current total as the base for
                    // the next delta.
                    sendEmptyMessageDelayed(UPDATE_WIFISPEED, 3000);
                    lastDataSizeLog = totalRxKb;
                    break;

                default: {
                }
                break;
            }
        }
    }

    /**
     * Single listener, replaced by each addReflashListener and called once each download
     * completes.
     */
    private ReflashListListener reflashListener;

    public interface ReflashListListener {
        void Reflash();
    }

    public void addReflashListener(ReflashListListener listener) {
        this.reflashListener = listener;
    }

    //显示进度的提示框
    private void createHintDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(showMessage + "              " + showSpeed);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel dismisses the dialog here, then doCancelClick pauses the download
                        // and resets the picks and flag.
                        progressDialog.dismiss();
                        doCancelClick();
                    }
                });
    }

    /**
     * Static, so the last listener added serves every instance and stays set after this fragment
     * is gone.
     */
    private static PickListener pickListener;

    public void addPickListener(PickListener listener) {
        OreDeviceFragment.pickListener = listener;
    }

    //切换时回调的接口
    public interface PickListener {

        /**
         * Host callbacks for icon colors: the icon and choose-all set go blue with picks and gray
         * with none, and download is blue only when exactly one file is picked.
         */
        void setDownloadBlue();

        public void setIconBlue();

        public void setIconGray();

        public void setChooseAllBlue();

        public void setChooseAllGray();

        public void setDownloadGray();

    }

    //已选中文件的数量
    public int getPickedListSize() {
        // Returns 0 rather than failing when there is no list.
        if (pickedList != null)
            return pickedList.size();
        return 0;
    }
}
