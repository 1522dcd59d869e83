/*
 * Holds the app's shared settings as static fields: connection endpoints, Wi-Fi names, a version
 * number, counters and image sizes, most of them mutable. It also defines integer message and
 * result codes, and an enum of camera models. Each model carries a numeric code, and the enum's
 * lookup methods turn a setting index into a display label. The labels depend on mutable state:
 * getVideoDPI reads the static VERSION_CODE at call time, while getPicDPI picks its table by the
 * model's own code.
 */
package com.prirelio.util;

public class StateTag {
	/**
	 * Tool.getConnCvr compares the current SSID to this field with equals. The field is mutable,
	 * so the check uses whatever value it holds when it is called.
	 */
	public static String CONN_WIFI = "";
	public static String HTTP_PATH = "http://192.168.1.254:8192";
	public static String ORE_RTSP_PATH = "rtsp://203.0.113.1/liveRTSP/av3";
	public static String RTSP_PATH = "rtsp://192.168.1.254/sjcam.mov";
	public static final String LOGO_NAME = "PhilipsCamera";

	private static String TAG = "Demo/XMLReader";

	/**
	 * Each constant is one shared instance, so the setters change state that every holder of that
	 * constant sees for the life of the process. nCode is fixed when the constant is built, and
	 * getPicDPI chooses its table by it.
	 */
	public enum CameraVersion {
		_660(1),_M20(2),_other(3),_SJ5000WIFI(4),_X2000(5),_V1(6);
		private int       nCode;
	    /**
	     * ManaName starts as "no" and OriginInfo as null until a setter is called.
	     */
	    private String ManaName = "no";
	    private String OriginInfo = null;

		private CameraVersion(int _nCode) {
			this.nCode = _nCode;
		}

		public String getOriginInfo() {
			return OriginInfo;
		}

		public void setOriginInfo(String originInfo) {
			OriginInfo = originInfo;
		}
		@Override
		public String toString() {
			return String.valueOf(nCode);
		}

		public String getManaName() {
			return ManaName;
		}

		public void setManaName(String mManaName) {
			this.ManaName = mManaName;
		}

		/**
		 * The table is chosen by the static VERSION_CODE, not by this constant's nCode, which is
		 * only logged. With VERSION_CODE 5 or more, tag 1 gives "1080P"; below 5, the same tag
		 * gives "720P". Any other tag gives "unknow".
		 */
		public String getVideoDPI(int tag) {
			Logger.e(TAG, "----nCode收到---" + nCode);
			Logger.e(TAG, "----getVideoDPI收到---" + tag);
			if (VERSION_CODE >= 5){
				if (tag == 0) {
					return "1296P";
				}
				if (tag == 1) {
					return "1080P";
				}
				if (tag == 2) {
					return "720P";
				}
			}else {
				if (tag == 0) {
					return "1080P";
				}
				if (tag == 1) {
					return "720P";
				}
			}

			return "unknow";
		}

		/**
		 * Three tables by nCode: 4 covers tags 0–8, 2 covers tags 0–9, and every other code covers
		 * tags 0–3. Tag 2 yields "10M" on _SJ5000WIFI, "12M" on _M20 and "5M" on _660.
		 */
		public String getPicDPI(int tag) {
			if (nCode == 4) {
				switch (tag) {
				case 0:
					return "14M";
				case 1:
					return "12M";
				case 2:
					return "10M";
				case 3:
					return "8M";
				case 4:
					return "5M";
				case 5:
					return "3M";
				case 6:
					return "2MHD";
				case 7:
					return "VGA";
				case 8:
					return "1.3M";
				}
			} else if (nCode == 2) {
				switch (tag) {
				case 0:
					return "16M";
				case 1:
					return "14M";
				case 2:
					return "12M";
				case 3:
					return "10M";
				case 4:
					return "8M";
				case 5:
					return "5M";
				case 6:
					return "3M";
				case 7:
					return "2MHD";
				case 8:
					return "VGA";
				case 9:
					return "1.3M";
				}
			} else {
				if (tag == 0) {
					return "10M";
				}
				if (tag == 1) {
					return "8M";
				}
				if (tag == 2) {
					return "5M";
				}
				if (tag == 3) {
					return "3M";
				}

			}
			// Reached whenever a tag is outside the chosen table, including a switch with no
			// matching case, since neither switch has a default.
			return "unknow";
		}

		/**
		 * Each label carries a leading slash, and an unknown tag keeps that shape as "/unknow".
		 * Tags run 0–3.
		 */
		public String getPicDelay(int tag) {
			if (tag == 0) {
				return "/3S";
			}
			if (tag == 1) {
				return "/5S";
			}
			if (tag == 2) {
				return "/10S";
			}
			if (tag == 3) {
				return "/20S";
			}
			return "/unknow";
		}

		/**
		 * Tags 0–5 map to six interval labels in lowercase seconds, unlike the uppercase "S" in
		 * getPicDelay.
		 */
		public String getVideoDelay(int tag) {
			if (tag == 0) {
				return "/1s";
			}
			if (tag == 1) {
				return "/2s";
			}
			if (tag == 2) {
				return "/3s";
			}
			if (tag == 3) {
				return "/10s";
			}
			if (tag == 4) {
				return "/30s";
			}
			if (tag == 5) {
				return "/60s";
			}
			return "/unknow";
		}
	}

	// tcp socket
	public static final int 						CONNECT_CAMERA = 100;
	/**
	 * These message codes are not declared in numeric order: 101 follows 102, and 146 comes before
	 * 145. Every value in this block is distinct, so a new code must take a number not already
	 * used here.
	 */
	public static final int							EDIT_CAMERA_TIME = 102;
	// activity跳转
	public static final int							START_VIDEO_ACTIVITY = 101;
	// 停止socket线程
	public static final int 						STOP = 99;
	public static final int 						RESUME = 88;

	// 工作
	public static final int 						WORK_TAKE_PICTURE = 108;
	public static final int                         WORK_START_STOP_RECORD = 107;
	public static final int                         WORK_SOCKET_BACK_INFO = 106;
	public static final int                         WORK_CHANGE_LIB_PLAY_MRL = 104;
	public static final int                         WORK_CHANGE_CAMERA_MODE = 103;
	public static final int							WORK_SOCKET_CONNET_CAM = 105;
	public static final int WORK_INIT_WIFI_MANAGER		= 111;	//打开wifi
	public static final int WORK_GET_CAMERA_VERSION = 110;	//获取camera版本号
	public static final int WORK_GET_CAMERA_STATE = 109;
	public static final int WORK_GET_CAMERA_BATTERY = 112;
	public static final int WORK_GET_DPI_INFO_AND_SHOW = 113;
	public static final int WORK_ON_CREATE_CHECK		=114;
	public static final int WORK_SOCKET_DISCONNECT		=115;
	public static final int WORK_CHECK_IS_RECORDING		=116;
	public static final int WORK_CHECK_PHONE_ALBUM		=117;
	public static final int WORK_CLOSE_ACTIVITY			=118;
	public static final int WORK_STOP_RECORD_IMAGE		=119;
	public static final int WORK_STOP_RECORD_VEDIO		=120;
	public static final int WORK_STOP_RECORD			=121;
	public static final int WORK_STOP_RECORD_PICTURE	=122;
	public static final int WORK_START_RECORD			=123;
	public static final int CLOSE_ACTIVITY				=124;
	public static final int WORK_CHANGE_LANGUAGE		=125;
	public static final int WORK_AUTO_CHANGE			=126;
	public static final int WORK_WEAK_SOCKET_CONNET	 	=127;
	public static final int WORK_CHECK_HEART_BEAT		=128;
	public static final int WORK_SOCKET_FINISH			=129;
	public static final int WORK_CHANGE_FINISH			=130;
	public static final int TIMEOUT						=131;
	public static final int WORK_NO_RECEIVE				=132;
	public static final int WORK_DELETE_FINISH			=133;
	public static final int WORK_DIAMISS_DIALOG				=134;
	public static final int WORK_STOP_RECORD_SETTING	=135;
	public static final int WORK_CHANGE_PLAY_RTSP_MRL	=136;
	public static final int WORK_GET_VERSION			=137;
	public static final int WORK_CHANGE_VERSION			=138;
	public static final int WORK_REFRESH_PLAY_RTSP_MRL	=139;
	public static final int WIFI_CONNECT				=140;
	public static final int WIFI_CONNETCT_TIMEOUT		=141;
	public static final int WIFI_CONNETCT_FAIL			=142;
	public static final int WIFI_CONNETCT_CHOOSE		=143;
	public static final int PAUSE_TIME					=146;
	public static final int START_MAIN_ACTIVITY				=145;
	public static final int IS_WIFI_CONNECT				=144;
	public static final int SCAN_WIFI				=148;
	public static final int WIFI_CONNETCT_SUCCESS				=149;
	public static final int WIFI_UNCONNETCT				=150;
	public static final int DISCONNECT_CAMERA				=151;
	public static final int GET_SHOW_IMAGE				=152;
	public static final int CONNECT_WIFI				=147;
	/**
	 * Unlike its neighbours, this is a mutable counter rather than a message code. It starts at 0.
	 */
	public static int DISCONNECT_COUNT				=0;
	public static final int ENTER_PLAYBACK				=153;
	public static final int EXIT_PLAYBACK				=154;
	public static final int ENTER_SET				=155;
	public static final int WORK_FINISH_ACTIVITY				=156;
	public static final int VIDEO_HEARTBEAT				=157;
	public static final int VIDEO_STATUS				=158;

	/**
	 * The standard Android broadcast action sent when Wi-Fi signal strength changes.
	 */
	public static final String WIFI_ACTION = "android.net.wifi.RSSI_CHANGED";
	public static int 	ISFIRSTRUN					= 0;
	/**
	 * Mutable at run time. getVideoDPI switches to its three-entry table once this reaches 5.
	 */
	public static int 	VERSION_CODE 				= 0;
	public static String ore_ssid = "CVR150";
	public static String ore_ssid2 = "CVR800";
	public static String ore_ssid3 = "CVR1550";
	public static String ore_ssid4 = "CVR708";
	public static String ore_ssid5 = "CVR206";
	public static String ore_ssid6 = "CVR106";
	public static String WIFIname = "";
	public static String password = "CVR88888";
	public static String ssid = "Philips";
	public static String ssid2 = "CVR";

	/**
	 * Both start at 0 and are mutable, so any code reading them sees the last value written.
	 */
	public static int height = 0;			// 压缩图片的宽高
	public static int width = 0;

	public static final int MAIN_KEEP_SCREEN_ON = 5;			//屏幕常亮
	public static final int MAIN_KEEP_SCREEN_OFF = 6;			//屏幕熄灭

	/**
	 *  拍摄模式
	 */
	public static final int MODE_PHOTO 						= 0;
	/**
	 * Modes 0–4 are the valid values, and MODE_ERROR (-1) lies outside that range so it cannot
	 * collide with a real mode.
	 */
	public static final int MODE_VIDEO 						= 1;
	public static final int MODE_GALLERY 					= 2;
	public static final int MODE_VIDEO_DELAY 				= 3;
	public static final int MODE_PHOTO_DELAY 				= 4;
	public static final int MODE_ERROR 						= -1;

	/***拍摄状态**/
	public static final int RECORD_START 					= 1;
	public static final int RECORD_STOP 					= 0;

	/**
	 * Positive values report state changes: timelapse video 1/2, recording 8/9 and timelapse photo
	 * 10/11. The negative values below report failures.
	 */
	public static final int WIFIAPP_RET_MOVIE_TIMELAPSE_START = 1;
	public static final int WIFIAPP_RET_MOVIE_TIMELAPSE_STOP = 2;
	public static final int WIFIAPP_RET_RECORD_STARTED = 8;
	public static final int WIFIAPP_RET_RECORD_STOPPED = 9;

	// 电池电量低
	public static final int WIFIAPP_RET_BATTERY_LOW = -10;
	//SD卡容量不足
	public static final int WIFIAPP_RET_STORAGE_FULL = -11;
	//SD卡不存在或者损坏
	public static final int WIFIAPP_RET_NO_CARD = -22;

	public static final int WIFIAPP_RET_PHOTO_TIMELAPSE_START = 10;
	public static final int WIFIAPP_RET_PHOTO_TIMELAPSE_STOP = 11;

}
