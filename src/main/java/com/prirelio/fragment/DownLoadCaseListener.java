/*
 * Callback contract reporting a download's success, per-file percent progress, and dialog
 * visibility.
 */
package com.prirelio.fragment;

import com.prirelio.obj.CameraFile;

public interface DownLoadCaseListener {
    void onDownLoadState(boolean isSuccess);

    void onDownLoading(CameraFile cameraFile,int percent);

    void onDownLoadDialogShow(boolean isShow);
}
