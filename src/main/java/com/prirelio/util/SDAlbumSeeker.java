package com.prirelio.util;

import android.content.Context;
import android.os.Environment;

import com.prirelio.obj.CameraFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the files of an album folder on the phone's external storage.
 */
public class SDAlbumSeeker {
	private Context context;

	public SDAlbumSeeker(Context context) {
		this.context = context;
	}

	/**
	 * Appends one CameraFile (bare name, absolute path) per regular file directly in
	 * <external storage>/folder, in name order; subfolders are skipped.
	 */
	public void ListLocalFileToArray(String folder, ArrayList<CameraFile> out) {
		File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
		// listFiles gives null for a missing or unreadable folder; out is then left unchanged.
		if (files == null) {
			return;
		}
		// Files in one folder sort by path, which here means by name, with case counting on the
		// phone.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile()) {
				CameraFile cameraFile = new CameraFile();
				cameraFile.setFileName(file.getName());
				cameraFile.setFilePath(file.getAbsolutePath());
				// Only appends, so the caller clears out when it wants just this folder.
				out.add(cameraFile);
			}
		}
	}
}
