/*
 * Downloads an image from the given URL on an AsyncTask background thread and writes it as a JPEG
 * to a fixed temp file under external storage. doInBackground passes the result of getImageBitmap
 * to saveImage, which skips a null bitmap, so a failed download leaves the previous file in place.
 * getNetVideoBitmap is a separate static helper that grabs a frame from a video path with
 * MediaMetadataRetriever; doInBackground does not call it.
 */
package com.prirelio.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import lombok.SneakyThrows;

public class GetBitmapTask  extends AsyncTask<Void, Void, String> {
	private String path ;

	public GetBitmapTask(String path) {
		Log.i("brenn", " AddBleAddressTask 执行delete");
		this.path = path;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		
		Log.i("brenn", " doInBackground 执行截图"+path);
		
		saveImage(getImageBitmap(path)); // 保存到SD卡中
		
		// The result string is always empty, and onPostExecute does nothing with it.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	/**
	 * 根据 url 下载并解码图片
	 * @param url 
	 */
	public Bitmap getImageBitmap(String url){//获取图片
		// No timeouts are set, so the connection's defaults apply; returns null on IOException or
		// when BitmapFactory cannot decode the stream.
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			
			is.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.i("brenn", "getImageBitmap: "+e.getLocalizedMessage());
		}
		return bitmap;
	}
	/**
	 * 截取网落视频图片。
	 * @param path
	 * @return
	 */
	@SneakyThrows
	public static Bitmap getNetVideoBitmap(String path) {   
	    Log.i("brenn", "------getNetVideoBitmap------"+path);
	    Bitmap bitmap = null;   
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();   
	    try {   
	      
	        Log.i("brenn", "------bitmap------11111111111"+bitmap);
	        //根据文件路径获取缩略图   

	         retriever.setDataSource(path, new HashMap());  
	           
	         Log.i("brenn", "------bitmap------2222222222"+bitmap);
	         //获得第一帧图片   
	         bitmap = retriever.getFrameAtTime();   
	         Log.i("brenn", "------bitmap------3333333333"+bitmap);
	    } catch (IllegalArgumentException e) {   
	         e.printStackTrace();
	         Log.i("brenn", "------IllegalArgumentException------"+e.getMessage());
	    } finally {   
	        // release runs on every path, including a failing setDataSource.
	        retriever.release();   
	    }   
	   
	    return bitmap;   
	 }   

	public static void saveImage(Bitmap bitmap) {
		if(bitmap == null){
			return ;
		}
		Log.i("brenn", "------saveImage------");
		File appDir = new File(Environment.getExternalStorageDirectory(), "CVRtemp");
		// mkdir creates only the last directory level and its result is not checked, so a failure
		// surfaces as FileNotFoundException below.
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		Log.i("brenn", "------appDir.exists()------"+appDir.exists());
		// Fixed file name, so each save overwrites the previous image; quality 100 is the top of
		// the JPEG quality scale.
		File file = new File(appDir, "temp.jpg");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("brenn", "------FileNotFoundException------"+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("brenn", "------IOException------"+e.getMessage());
		}
	}
}
