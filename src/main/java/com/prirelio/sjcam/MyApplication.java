package com.prirelio.sjcam;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps its context for the screens and clients, sets up the image loader and
 * the file downloader the albums use, and holds the few app-wide values.
 */
public class MyApplication extends Application {
	private static Context context;
	private static long go_setting_time;

	@Override
	public void onCreate() {
		super.onCreate();
		// Keeps the application context, which holds no activity. getAppContext and getSP work
		// only after this line has run.
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		// Set up once here, before any screen uses the image loader or the downloader.
		FileDownloader.setup(context);
	}

	public static Context getAppContext() {
		return context;
	}

	public static SharedPreferences getSP() {
		// "app_config" is a different file from SharedPreferencesUtils' "share_data".
		return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	/** Keeps the preview's brightness ("Brightness") for the next start. */
	public static void setAppBrightnessValue(int value) {
		getSP().edit().putInt("Brightness", value).apply();
	}

	/** Uptime (ms) of the last opening of the settings, for their 3 s debounce. */
	public static long getGo_setting_time() {
		return go_setting_time;
	}

	public static void setGo_setting_time(long time) {
		// Held only in memory, so it goes back to 0 when the process dies.
		go_setting_time = time;
	}
}
