/*
 * Callback contract for image downloads: success state, per-file percent progress, and dialog
 * visibility.
 */
package com.prirelio.fragment;

import com.prirelio.obj.CameraFile;

public interface DownLoadImageCaseListener {
    void onDownLoadState(boolean isSuccess);

    void onDownLoading(CameraFile cameraFile, int percent);

    void onDownLoadDialogShow(boolean isShow);


}
