/*
 * Shows camera files stored on the phone in a grid, lets the user pick items, and runs delete,
 * share and trim on the picked files on a background HandlerThread. setAlbumData or a tab click
 * (updateVideoUi) fills fileList, and FragmentGridAdapter draws it. pickedList holds positions
 * into fileList, and the click listeners and doAllClick keep selectMode and the static
 * pickListener in step with it. The doDeleteClick, doShareClick and doCutClick methods send codes
 * to MyWorkHandler. A delete posts its list changes back to MyMainHandler, then sends
 * MAIN_NOTIFY_ADAPTER to redraw the grid. onCreate must run before the do*Click methods, because
 * it builds the handlers and the dialog they use.
 */
package com.prirelio.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.prirelio.obj.CameraFile;
import com.prirelio.play.JzPlayActivity;
import com.prirelio.sjcam.MyApplication;
import com.prirelio.sjcam.ore.OreFragmentAlbum;
import com.prirelio.sjcam.ore.OreVideoActivity;
import com.prirelio.trim.VideoTrimmerActivity;
import com.prirelio.util.Logger;
import com.prirelio.util.SDAlbumSeeker;
import com.prirelio.util.StateTag;
import com.prirelio.util.Tool;
import com.prirelio.widget.AlertDialog;
import com.prirelio.widget.RotateLoading;
import com.caltadex.philipscamera.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the file list and the selection state shared by the adapter, the listeners and both
 * handlers. The worker thread reads fileList and pickedList, and the main thread changes them.
 */
public class LocalFragment extends Fragment {

    private ImageLoader imageLoader;
    public static final String BUNDLE_TITLE = "title";
    private GridView mGridView;
    private FragmentGridAdapter myGridAdapter;//grid界面的适配器
    /**
     * Each grid file name is appended straight to this path for thumbnails and photo opening, so
     * the path has to end with a slash.
     */
    private String phoneAlbumPath = Environment.getExternalStorageDirectory().getPath() + "/PhilipsCamera/";//文件路径
    /**
     * Backing list of the grid. setAlbumData replaces its contents wholesale, and every index in
     * pickedList points into it.
     */
    private ArrayList<CameraFile> fileList = new ArrayList<>();
    /**
     * After every click handler this is true exactly when pickedList is non-empty. It decides
     * whether a tap opens a file or toggles its pick.
     */
    public boolean selectMode = false;
    /**
     * Static, so it is shared by all instances. The worker thread writes it during a delete and
     * MyMainHandler reads it afterwards to choose the toast.
     */
    static int deleteFlag;

    /**
     * Has the same value as WORK_DELETE_PICK_FILE. The two codes go to different handlers, so each
     * switch only ever sees its own code.
     */
    private static final int MAIN_NOTIFY_ADAPTER = 0X00010001;
    private static final String TAG = LocalFragment.class.getSimpleName();

    /**
     * Static, so the last addPickedListener call wins for every instance. It may be null, and each
     * use checks for that.
     */
    private static PickedListener pickListener;
    private RotateLoading ablum_loading;
    private TextView noViewFile;


    private TextView tvLoop;
    private TextView tvEvent;
    private TextView tvParking;
    // Video Mode
    private int videoMode = 0;
    private SDAlbumSeeker sdAlbumSeeker;

    private Context mContext;
    private AlertDialog mDialog;

    /**
     * Codes handled by MyWorkHandler on wThread.
     */
    private static final int WORK_DELETE_PICK_FILE = 0X00010001;
    private static final int WORK_SHARE_PICK_FILE = 0X00010002;
    private static final int WORK_CUT_PICK_FILE = 0X00010003;

    /**
     * Started in onCreate and quit in onDestroy. Its looper drives MyWorkHandler, so file jobs run
     * one at a time in the order they were sent.
     */
    private HandlerThread wThread;
    private MyMainHandler myMainHandler;
    private MyWorkHandler myWorkHandler;
    /**
     * Positions into fileList, kept in pick order. Every handler checks contains before adding, so
     * a position never appears twice.
     */
    private ArrayList<Integer> pickedList = new ArrayList<>();

    /**
     * Stores the title in the arguments bundle under BUNDLE_TITLE.
     */
    public static LocalFragment newInstance(String title) {

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        LocalFragment fragment = new LocalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // 设置文件内容
    public void setAlbumData(ArrayList<CameraFile> list) {
        Logger.e(TAG,"Local Fragment - setAlbumData : "+list.size());
        fileList.clear();
        fileList.addAll(list);
        if (myGridAdapter != null) {
            myGridAdapter.notifyDataSetChanged();
        }
        if (noViewFile != null) {
            noViewFile.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
        }
        if (ablum_loading != null && ablum_loading.isStart()) {
            Log.e(TAG, "setAlbumData: "+"停止");
            ablum_loading.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // The handlers hold the fragment weakly, so queued messages do not keep a destroyed
        // fragment alive. The work thread is started here and quit in onDestroy.
        myMainHandler = new MyMainHandler(LocalFragment.this);
        // Starting context for toasts. Each do*Click call replaces it with the context passed in.
        mContext = getActivity();
        wThread = new HandlerThread("localfragment");
        wThread.start();
        myWorkHandler = new MyWorkHandler(wThread.getLooper(), LocalFragment.this);
        // Built once here and shown again on each delete request.
        createDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local, container, false);
        Log.e(TAG, "onCreateView: ");

        TextView helloText = view.findViewById(R.id.fragment_hello_text);

        helloText.setText("hei hei.");
        ablum_loading = view.findViewById(R.id.ablum_loading);
        // Keeps spinning until setAlbumData stops it.
        ablum_loading.start();
        noViewFile = view.findViewById(R.id.no_file);

        tvLoop = view.findViewById(R.id.tv_loop);
        // Each tab reloads only when it is not already the active mode, so tapping the current tab
        // does nothing.
        tvLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoMode != 0) {
                    videoMode = 0;
                    updateVideoUi();
                }
            }
        });
        tvEvent = view.findViewById(R.id.tv_event);
        tvEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoMode != 1) {
                    videoMode = 1;
                    updateVideoUi();
                }

            }
        });
        tvParking = view.findViewById(R.id.tv_parking);
        tvParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoMode != 2) {
                    videoMode = 2;
                    updateVideoUi();
                }

            }
        });
        LinearLayout videoTopLayout = view.findViewById(R.id.videoTopLayout);
        View topView = view.findViewById(R.id.top_view);
        View leftView = view.findViewById(R.id.left_view);
        // The tab bar is shown only when OreFragmentAlbum.logMode is neither 2 nor 4 and
        // FragmentAlbum.logMode is -1.
        if (OreFragmentAlbum.logMode == 2 || OreFragmentAlbum.logMode == 4 || FragmentAlbum.logMode != -1) {
            topView.setVisibility(View.GONE);
            videoTopLayout.setVisibility(View.GONE);
        } else {
            topView.setVisibility(View.VISIBLE);
            videoTopLayout.setVisibility(View.VISIBLE);
        }

        // Created here, so any setAlbumData call before this point only fills fileList.
        myGridAdapter = new FragmentGridAdapter();
        mGridView = view.findViewById(R.id.main_gridView);
        mGridView.setAdapter(myGridAdapter);
        MyOnItemClickListener itemClickListener = new MyOnItemClickListener();
        mGridView.setOnItemClickListener(itemClickListener);
        MyOnItemLongClickListener itemLongClickListener = new MyOnItemLongClickListener();
        mGridView.setOnItemLongClickListener(itemLongClickListener);
        // updateVideoUi needs this seeker. It is reached only from tab clicks, which exist only
        // after this view is built.
        sdAlbumSeeker = new SDAlbumSeeker(getActivity());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wThread.quit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG,"Local Fragement - onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(TAG,"Local Fragement - onPause");
    }

    /**
     * Clears the selection, lists the folder for videoMode into fileList synchronously, then
     * filters it. Only when one of the logMode checks passes are names ending in .MOV, .mov, .MP4,
     * .mp4, .ts or .TS kept. For example, with "A.MP4" and "B.JPG" only A.MP4 survives, and
     * "C.Mp4" is dropped because endsWith is case-exact. In any other mode pickFiles stays empty,
     * so the grid is emptied.
     */
    private void updateVideoUi() {
        fileList.clear();
        pickedList.clear();
        selectMode = false;
        // pickedList is already empty here, so this turns the listener icons gray and clears the
        // visible overlays.
        myGridAdapter.updataPickMark(false);
        ablum_loading.start();

        // The tab whose index equals videoMode turns blue, and the other two turn black.
        tvLoop.setTextColor(videoMode == 0 ? getResources().getColor(R.color.bg_blue) : getResources().getColor(R.color.black));
        tvEvent.setTextColor(videoMode == 1 ? getResources().getColor(R.color.bg_blue) : getResources().getColor(R.color.black));
        tvParking.setTextColor(videoMode == 2 ? getResources().getColor(R.color.bg_blue) : getResources().getColor(R.color.black));
        if (videoMode == 1) {
            sdAlbumSeeker.ListLocalFileToArray("PhilipsCamera/Event", fileList);
        } else if (videoMode == 2) {
            sdAlbumSeeker.ListLocalFileToArray("PhilipsCamera/Parking", fileList);
        } else {
            sdAlbumSeeker.ListLocalFileToArray("PhilipsCamera", fileList);
        }
        Log.e(TAG, "updateVideoUi: " + fileList.size());
        ArrayList<CameraFile> pickFiles = new ArrayList<>();
        if (OreFragmentAlbum.logMode == 1 || OreFragmentAlbum.logMode == 3 || FragmentAlbum.logMode == 1 || FragmentAlbum.logMode == 3) {
            for (int i = 0; i < fileList.size(); i++) {
                CameraFile cameraFile = fileList.get(i);
                if (cameraFile.getFileName().endsWith(".MOV") || cameraFile.getFileName().endsWith(".mov")
                        || cameraFile.getFileName().endsWith(".MP4") || cameraFile.getFileName().endsWith(".mp4")
                        || cameraFile.getFileName().endsWith(".ts") || cameraFile.getFileName().endsWith(".TS")) {
                    pickFiles.add(fileList.get(i));
                }
            }
        }
        // setAlbumData copies pickFiles into fileList and stops the spinner started above.
        setAlbumData(pickFiles);
    }

    /**
     * Delete confirmation built once. "No" queues nothing, and "Yes" queues WORK_DELETE_PICK_FILE,
     * so the deletion itself runs on wThread.
     */
    private void createDialog() {
        // 删除确认弹窗
        mDialog = new AlertDialog(getContext())
                .builder()
                .setTitle(getContext().getString(R.string.my_dialog_title))
                .setMsg(getContext().getString(R.string.delete_dialog))
                .setCancelable(false)
                .setNegativeButton(getContext().getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        return;
                    }
                }).setPositiveButton(getContext().getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myWorkHandler.sendEmptyMessage(WORK_DELETE_PICK_FILE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e(TAG, "LocalFragment onActivityResult(). " + requestCode + "," + resultCode);

    }

    //全选
    public void doAllClick() {
        Logger.e(TAG, "Local Fragment - doAllClick");
        if (myGridAdapter == null || fileList == null || fileList.size() == 0) {
            return;
        }
        if (pickedList.size() != fileList.size()) {
            pickedList.clear();
            for (int i = 0; i < fileList.size(); i++) {
                pickedList.add(i);
            }
            myGridAdapter.updataPickMark(true);
            selectMode = true;
            if (pickListener != null){
                pickListener.setChooseAllBlue();
            }
        } else {
            pickedList.clear();
            myGridAdapter.updataPickMark(false);
            selectMode = false;
            if (pickListener != null){
                pickListener.setChooseAllGray();
            }
        }
    }

    //删除
    public void doDeleteClick(Context context) {
        Logger.e(TAG, "Local Fragment - doDeleteClick");
        mContext = context;
        if (pickedList != null && pickedList.size() != 0) {
            mDialog.show();
        }
    }

    //分享
    public void doShareClick(Context context) {
        mContext = context;
        Logger.e(TAG,"Local Fragment - doShareClick ");
        if (pickedList != null && pickedList.size() != 0) {
            myWorkHandler.sendEmptyMessage(WORK_SHARE_PICK_FILE);

        }
    }
    /**
     * Queues trimming of every picked file. Each existing file opens its own trimmer.
     */
    public void doCutClick(Context context){
        mContext = context;
        Log.e(TAG, "doCutClick: 裁剪视频");
        if (pickedList != null && pickedList.size() != 0) {
            myWorkHandler.sendEmptyMessage(WORK_CUT_PICK_FILE);
        }
    }

    /**
     * Maps picked positions to files in pick order. Each index must be below fileList.size(), or
     * get throws. This is called from the worker thread.
     */
    public ArrayList<CameraFile> getPickFileList() {
        ArrayList<CameraFile> pickFiles = new ArrayList<>();
        for (Integer index : pickedList) {
            pickFiles.add(fileList.get(index));
        }
        return pickFiles;
    }

    /**
     * Returns 0 rather than failing when pickedList is null.
     */
    public int getPickedListSize() {
        return pickedList != null ? pickedList.size() : 0;
    }

    /**
     * Reads the media duration through a file descriptor and returns it as the retriever's
     * millisecond string, so a 90-second clip gives "90000". It returns null when path is null or
     * when any step throws, and the exception is logged. The retriever is released in every case.
     */
    public static String getRingDuring(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String duration = null;
        try {
            if (path != null) {
                HashMap<String, String> headers = new HashMap<String, String>();
                try (FileInputStream inputStream = new FileInputStream(path)) {
                    headers.put("User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                    // The headers map and User-Agent are never passed on. Only the file descriptor
                    // is used; the retriever has read it once setDataSource returns, so the stream
                    // is closed then.
                    mmr.setDataSource(inputStream.getFD());
                }
            }
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            Log.e(TAG, "getRingDuring: " + e.getLocalizedMessage());
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                // release() declares IOException; pass it on unchecked
                throw LocalFragment.<RuntimeException>sneakyThrow(e);
            }
        }
        Log.e(TAG, "duration " + duration);
        return duration;
    }

    /**
     * The unchecked cast to T lets a checked exception leave a method that does not declare it.
     * The RuntimeException return type lets callers write "throw" so the flow analysis sees the
     * method end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Inner class that reads fileList, pickedList and imageLoader straight from the fragment, so
     * it has no copy of the data.
     */
    public class FragmentGridAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public FragmentGridAdapter() {
            // Set only when the fragment is attached. While mInflater is null, getView returns
            // null.
            if (getActivity() != null) {
                mInflater = LayoutInflater.from(getActivity());
            }
        }

        /**
         * Sets the listener icons from pickedList's size, then restyles only the rows now on
         * screen. For example, with positions 4 to 15 visible, cnt is 12. Rows off screen pick up
         * their overlay from pickedList in getView.
         */
        public void updataPickMark(boolean pickedAll) {
            if (mGridView == null) {
                return;
            }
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
            int cnt = mGridView.getLastVisiblePosition() - mGridView.getFirstVisiblePosition() + 1;
            for (int i = 0; i < cnt; i++) {
                View convertView = mGridView.getChildAt(i);
                if (convertView != null) {
                    if (pickedAll) {
                        convertView.findViewById(R.id.new_grid_item_download_front).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.new_grid_item_selected).setBackgroundResource(R.drawable.select01);
                    } else {
                        convertView.findViewById(R.id.new_grid_item_selected).setBackgroundResource(R.drawable.select00);
                        convertView.findViewById(R.id.new_grid_item_download_front).setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            if (fileList == null) {
                return 0;
            }
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, and callers index fileList with it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mInflater == null) {
                return null;
            }
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_fragment_grid, null);
                holder = new ViewHolder();
                holder.priview = convertView.findViewById(R.id.new_grid_item_photo);
                holder.selected = convertView.findViewById(R.id.new_grid_item_selected);
                holder.selectLayout = convertView.findViewById(R.id.new_grid_item_download_front);
                holder.timeText = convertView.findViewById(R.id.new_grid_item_video_time);
                holder.timeLayout = convertView.findViewById(R.id.new_grid_item_video_time_layout);
                holder.cutInfo = convertView.findViewById(R.id.new_grid_item_video_cut);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            imageLoader.displayImage("file://" + phoneAlbumPath
                    + fileList.get(position).getFileName(), holder.priview);

            if (pickedList != null && pickedList.contains(position)) {
                holder.selectLayout.setVisibility(View.VISIBLE);
            } else {
                holder.selectLayout.setVisibility(View.GONE);
            }
            if (!fileList.get(position).getFileName().contains(".MOV") &&
                    !fileList.get(position).getFileName().contains(".mov") &&
                    !fileList.get(position).getFileName().contains(".MP4") &&
                    !fileList.get(position).getFileName().contains(".mp4") &&
                    !fileList.get(position).getFileName().contains(".ts") &&
                    !fileList.get(position).getFileName().contains(".TS")) {
                holder.timeLayout.setVisibility(View.GONE);
            } else {
                holder.timeLayout.setVisibility(View.VISIBLE);

                if (fileList.get(position).getFileName().contains("CUT_")) {
                    holder.cutInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.cutInfo.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        /**
         * Caches the row's view lookups so recycled rows skip findViewById.
         */
        private class ViewHolder {
            ImageView priview;
            ImageView selected;
            RelativeLayout selectLayout;
            RelativeLayout timeLayout;
            TextView timeText;
            ImageView cutInfo;
        }
    }

    /**
     * A long press toggles the pressed item. On an empty selection it is the way into select mode.
     * Returning true consumes the event, so onItemClick does not also fire.
     */
    public class MyOnItemLongClickListener implements GridView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            RelativeLayout relativeLayout = view.findViewById(R.id.new_grid_item_download_front);
            if (pickedList != null && pickedList.size() == 0) {
                pickedList.add(position);
                relativeLayout.setVisibility(View.VISIBLE);
                if (pickedList.size() == 0) {
                    selectMode = false;
                } else {
                    selectMode = true;
                }
                if (pickListener!=null){
                    if (pickedList.size() == 0){
                        pickListener.setIconGray();
                        pickListener.setChooseAllGray();
                    }else{
                        pickListener.setIconBlue();
                    }
                }
            } else if (pickedList != null && pickedList.contains(position)) {
                pickedList.remove(Integer.valueOf(position));
                relativeLayout.setVisibility(View.GONE);
                if (pickedList.size() == 0 && pickListener != null) {
                    pickListener.setIconGray();
                    pickListener.setChooseAllGray();
                }
            } else {
                pickedList.add(position);
                relativeLayout.setVisibility(View.VISIBLE);
                if (pickListener != null) {
                    pickListener.setIconBlue();
                }
            }
            // Keeps selectMode in step with pickedList whichever branch ran.
            if (pickedList.size() == 0) {
                selectMode = false;
            } else {
                selectMode = true;
            }
            return true;
        }
    }

    public class MyOnItemClickListener implements GridView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!selectMode) {
                Intent startIntent = new Intent();
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.setAction(android.content.Intent.ACTION_VIEW);
                String fileName = fileList.get(position).getFileName();
                String ftype = fileName.substring(fileName.indexOf(".") + 1, fileName.length());
                String type;
                if (ftype.equalsIgnoreCase("MOV") || ftype.equalsIgnoreCase("MP4")) {
                    type = "MOVIE";
                } else if (ftype.equalsIgnoreCase("TS")) {
                    type = "TS";
                } else {
                    type = "PHOTO";
                }

                String filePath = phoneAlbumPath + fileList.get(position).getFileName();
                File file = new File(filePath);
                if (type.equals("MOVIE")) {
                    // MOV and MP4 go to OreVideoActivity and TS goes to JzPlayActivity, both with
                    // getFilePath. Photos instead use phoneAlbumPath plus the file name.
                    Intent pintent = new Intent(MyApplication.getAppContext(), OreVideoActivity.class);
                    pintent.putExtra("path", fileList.get(position).getFilePath());
                    startActivity(pintent);
                } else if (type.equals("TS")) {
                    Intent pintent = new Intent(MyApplication.getAppContext(), JzPlayActivity.class);
                    pintent.putExtra("path", fileList.get(position).getFilePath());
                    startActivity(pintent);
                } else {
                    Log.e("=====", "onItemClick: " + file.getAbsolutePath() + "=" + file.exists());
                    startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        startIntent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                                getActivity().getPackageName() + ".fileprovider", file), "image/*");
                    } else {
                        startIntent.setDataAndType(Uri.fromFile(file), "image/*");
                    }
                    startActivity(startIntent);
                }
            } else {
                RelativeLayout relativeLayout = view.findViewById(R.id.new_grid_item_download_front);
                if (pickedList.contains(position)) {
                    pickedList.remove(Integer.valueOf(position));
                    relativeLayout.setVisibility(View.GONE);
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
                } else {
                    pickedList.add(position);
                    relativeLayout.setVisibility(View.VISIBLE);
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
                }
                if (pickedList.size() == 0) {
                    selectMode = false;
                } else {
                    selectMode = true;
                }
            }
        }
    }

    /**
     * Built in onCreate on the main thread, so this no-argument Handler is bound to the main
     * looper. Runnables posted to it run in FIFO order with its messages.
     */
    public class MyMainHandler extends Handler {
        private WeakReference<LocalFragment> mOwner;

        public MyMainHandler(LocalFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalFragment out = this.mOwner.get();
            // The weak reference and the getActivity check skip work once the fragment is gone or
            // detached.
            if (out == null || out.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MAIN_NOTIFY_ADAPTER:
                    if (pickListener!=null){
                        pickListener.setIconGray();
                        pickListener.setChooseAllGray();
                    }
                    // deleteFlag 0 means every picked file was deleted; 1 means at least one was
                    // not.
                    if (deleteFlag == 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.hint18), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.hint15), Toast.LENGTH_SHORT).show();
                    }
                    // The deleted files were removed by the Runnable queued just before this
                    // message, so the count and the no-file text reflect the new list.
                    out.myGridAdapter.notifyDataSetChanged();
                    out.noViewFile.setVisibility((out.fileList.size() == 0) ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on wThread's looper. All three jobs read fileList and pickedList from this thread
     * through getPickFileList.
     */
    public class MyWorkHandler extends Handler {

        public WeakReference<LocalFragment> mOwner;

        public MyWorkHandler(Looper looper, LocalFragment out) {
            super(looper);
            mOwner = new WeakReference<>(out);
        }

        @Override
        public void handleMessage(Message msg) {
            // Stops silently if the fragment was collected or detached before the job ran.
            final LocalFragment out = this.mOwner.get();
            if (out == null || out.getActivity() == null) {
                return;
            }
            File file;
            switch (msg.what) {
                case WORK_DELETE_PICK_FILE:
                    ArrayList<CameraFile> pfiles = out.getPickFileList();
                    final ArrayList<CameraFile> deleted = new ArrayList<>();
                    // deleteFlag ends at 1 when any picked file is missing, fails to delete or
                    // throws, and stays 0 only when every one was deleted.
                    deleteFlag = 0;
                    for (CameraFile cf : pfiles) {
                        try {
                            file = new File(cf.getFilePath());
                            // A file counts as deleted only if it existed and delete returned
                            // true, and only those files are removed from the grid.
                            if (file.exists() && file.delete()) {
                                deleted.add(cf);
                            } else {
                                deleteFlag = 1;
                            }
                        } catch (Exception e) {
                            deleteFlag = 1;
                            e.printStackTrace();
                        }
                    }
                    // Clears only the local copy. pickedList is cleared later on the main thread.
                    pfiles.clear();
                    // The lists the grid reads change on the main thread, just before
                    // MAIN_NOTIFY_ADAPTER redraws it. pickedList must be cleared before the
                    // adapter refresh. Otherwise its stale indices would point past the end of the
                    // shorter fileList in getView and getPickFileList.
                    out.myMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (CameraFile cf : deleted) {
                                out.fileList.remove(cf);
                            }
                            out.pickedList.clear();
                            out.selectMode = false;
                        }
                    });
                    // Sent after the Runnable above, so on the same main queue the lists are
                    // updated before the redraw.
                    out.myMainHandler.sendEmptyMessage(MAIN_NOTIFY_ADAPTER);
                    break;
                case WORK_SHARE_PICK_FILE:
                    // Each existing picked file is shared on its own, and the network checks run
                    // again per file. For example, with three files and no network, three toasts
                    // are shown.
                    ArrayList<CameraFile> sfiles = out.getPickFileList();
                    ArrayList<Uri> photoUrisPath = new ArrayList<>();
                    for (CameraFile cf : sfiles) {
                        try {
                            file = new File(cf.getFilePath());
                            if (file.exists()) {
                                if (Tool.isNetworkConnected(mContext)) {
                                    // Sharing is refused when StateTag.CONN_WIFI is non-empty and
                                    // Tool.getConnCvr reports true.
                                    if (!TextUtils.isEmpty(StateTag.CONN_WIFI) && Tool.getConnCvr(mContext)) {
                                        Toast.makeText(mContext, mContext.getString(R.string.tv_share_error_msg), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Tool.shareVideo(mContext, file);
                                    }
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.tv_no_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case WORK_CUT_PICK_FILE:
                    // Opens VideoTrimmerActivity once for each picked file that still exists. With
                    // no break, this case runs on into default, which only breaks.
                    ArrayList<CameraFile> cFiles = out.getPickFileList();
                    ArrayList<Uri> photoUrisPaths = new ArrayList<>();
                    for (CameraFile cf : cFiles) {
                        try {
                            file = new File(cf.getFilePath());
                            if (file.exists()) {
                                Log.e(TAG, "handleMessage: "+file.getAbsolutePath() );
                                VideoTrimmerActivity.call(out.getActivity(),file.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Stores the listener in the static field, replacing any earlier one for every instance.
     */
    public void addPickedListener(PickedListener pickedListener) {
        LocalFragment.pickListener = pickedListener;
    }

    /**
     * The icon methods report whether anything is picked. The ChooseAll methods report whether
     * select-all is on.
     */
    public interface PickedListener {
        void setIconGray();

        void setIconBlue();

        void setChooseAllGray();

        void setChooseAllBlue();
    }

}
