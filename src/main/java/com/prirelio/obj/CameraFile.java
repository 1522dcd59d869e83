/*
 * Holds one album file's name, paths, size, time and duration as text, plus a download progress
 * value. Lists of these objects can be sorted directly through compareTo.
 */
package com.prirelio.obj;

/**
 * One file of an album, on the camera or on the phone. Natural order is by time text, then by
 * name, so the newest file sorts last.
 */
public class CameraFile implements Comparable<CameraFile> {
	private String fileName;
	private String filePath;
	private String fileDownloadPath;
	private String fileSize;
	private String fileTime;
	private String fileDuration;
	private String fileThumPath;
	private int downloadProgress;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileDownloadPath() {
		return fileDownloadPath;
	}

	public void setFileDownloadPath(String fileDownloadPath) {
		this.fileDownloadPath = fileDownloadPath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileTime() {
		return fileTime;
	}

	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}

	public void setFileDuration(String fileDuration) {
		this.fileDuration = fileDuration;
	}

	public void setFileThumPath(String fileThumPath) {
		this.fileThumPath = fileThumPath;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	@Override
	public int compareTo(CameraFile other) {
		// Times are compared as strings, not parsed, so the order is chronological only as far as
		// the time text sorts that way; equal times fall back to the name.
		int c = text(fileTime).compareTo(text(other.fileTime));
		return c != 0 ? c : text(fileName).compareTo(text(other.fileName));
	}

	/**
	 * Maps null to "" so files with an unset time or name compare without throwing and sort before
	 * any file that has one.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
