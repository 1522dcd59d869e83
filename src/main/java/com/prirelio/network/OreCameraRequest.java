/*
 * Sends HTTP GET commands to a camera at a fixed LAN address and turns the text replies into
 * booleans, status numbers, strings or maps. Most methods go through GetResponse, which returns
 * the reply body or an empty string on any failure. They then check the reply for "OK", read an
 * XML tag through XMLReader, or match a key=value line through Matchers. Separately, Socke_Connect
 * holds a raw TCP socket on port 3333 and posts parsed command values to a Handler. It shares that
 * socket and a success flag in static fields with disSocketConnect, which clears the flag to end
 * the read loop.
 */
package com.prirelio.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.prirelio.obsolete.explorer_define;
import com.prirelio.util.Logger;
import com.prirelio.util.Matchers;
import com.prirelio.util.StateTag;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class OreCameraRequest {
	private static final String TAG = "Makoto/OreCameraRequest";
	private Context context = null;

	/**
	 * One XMLReader per instance, built from the constructor's context; it pulls tag values such
	 * as Status and Value from HTTP replies and numbered command values from socket text.
	 */
	private XMLReader reader = null;
	/**
	 * log_loop counts how many times in a row the socket's 2020 value has repeated; log_2020 holds
	 * the last value seen, with -2 as the reset value a first reading is compared against.
	 */
	private int log_loop = 0;
	private int log_2020 = -2;
	/**
	 * Set true only when Socke_Connect leaves its loop on a repeated 2020 value; this class never
	 * reads or clears it.
	 */
	private boolean socket_restart = false;
	/**
	 * Static, so the flag and socket are shared by every instance: Socke_Connect on one instance
	 * closes a socket opened by another, and disSocketConnect on any instance affects the running
	 * loop.
	 */
	private static boolean isSocketSuccess;
	private static Socket mSocket;

	public OreCameraRequest(Context context) {
		this.context = context;
		this.reader = new XMLReader(context);
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Sends the menu-settings query and treats any reply containing "OK" as a live camera; a
	 * failed request yields an empty reply from GetResponse and so false.
	 */
	public boolean isConnectCamera() {
		try {
			String str = GetResponse(OreCameraCommand.commandGetMenuSettingsValuesUrl().toString());
			Log.i("--<>--", "GetResponse:"+str);
			if(str == null) {
				return false;
			}
			if(str.contains("OK") ) {
				return true;
			}
		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "isConnectCamera() exception");
		}
		return false;
	}
	
	public boolean setCameraMode(int mode) {
		try {
			// Costs an extra round trip: the settings query must succeed before the mode command
			// is sent with the mode as its parameter.
			if(isConnectCamera()) {
				
				String url = "http://192.168.1.254/?custom=1&cmd=3001&par="+mode;
				String result_str = GetResponse(url);
				result_str = reader.read(result_str,"Status");
				Logger.e(TAG, "change camera mode\ufffd\ufffdreturn value \ufffd\ufffd " + result_str);
				// Only a Status of exactly "0" counts as success; any other status, a missing tag,
				// or an exception gives false.
				if(result_str !=null && ("0".equals(result_str)) ) {
					return true;
				}
			} 
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.i("--<>--", "-----Exception----"+e.getMessage());

		}
		return false;
	}
	
	/**
	 * @return camera mode, -1 if getCameraMode fails
	 */
	public int getCameraMode() {

		try {
			String url = "http://192.168.1.254/?custom=1&cmd=3016";
			String str = GetResponse(url);
			Logger.e(TAG, "GetResponse:"+str);
			if(str == null)
				return -1;
			// A non-numeric Status makes parseInt throw, which is caught and gives -1, the same
			// value as a failed request.
			String result_str = reader.read(str, "Status");
			if(result_str != null) {
				return Integer.parseInt(result_str);
			}
		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "isConnectCamera() exception");
		}
		return -1;
	}
	
	/**
	 * @param record
	 * @return the returned status, -1 on error
	 */
	public int setCameraRecordOrNot(int record) {
		try {
			String url ;
			Log.i("CameraRequest", "-----http://192.168.1.254/?custom=1&cmd=2001&par=-------"+record);
			url = "http://192.168.1.254/?custom=1&cmd=2001&par="+record;
			String result_str = GetResponse(url);
			Log.i("CameraRequest", "setCameraRecordOrNot:"  );
			if(result_str == null)
				return -1;
	    	result_str = reader.read(result_str, "Status");
	    	if(result_str != null) {

	    		Log.i("CameraRequest", "return value : "+result_str );
	    		// The parsed Status is returned as is, so a camera status of -1 cannot be told
	    		// apart from the error return.
	    		return Integer.parseInt(result_str);
	    	}
		}catch(Exception e) {
			
			Logger.e(TAG, "setCameraRecordOrNot() exception" );
			Log.i("--<>--", "-----setCameraRecordOrNot-----Exception--"+e.getMessage());
		}
		return -1;
	}

	public boolean syncVideoTime() {
		Logger.e(TAG, "syncVideoTime:"+ OreCameraCommand.commandCameraTimeSettingsUrl().toString());
		try {
			 String str = GetResponse(OreCameraCommand.commandCameraTimeSettingsUrl().toString());
			if(str == null) {

				Log.e(TAG, "syncVideoTime: 校验时间失败" );
				return false;
			}
			// Only a reply carrying "OK" counts; an error reply may still hold a zero digit.
			if(str.contains("OK") ) {
				Log.e(TAG, "syncVideoTime: 校验时间成功" );
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "校验时间异常"+e.getLocalizedMessage());
		}
		return false;
	}
	public boolean openVideoRec() {
		try {
			 // openVideoRec and closeVideoRec differ only in the URL they send; both report true
			 // only for a reply holding "OK".
			 String str = GetResponse(OreCameraCommand.commandCameraRecordOnUrl().toString());
			Logger.e(TAG, "openVideoRec:" + OreCameraCommand.commandCameraRecordOnUrl());
			if(str == null)
				return false;
			if(str.contains("OK") ) {
				Log.e(TAG, "openVideoRec: 打开录像" );
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "takePicture() exception" );
		}
		return false;
	}
	public boolean closeVideoRec() {
		try {
			 String str = GetResponse(OreCameraCommand.commandCameraRecordOffUrl().toString());
			Logger.e(TAG, "closeVideoRec:" + OreCameraCommand.commandCameraRecordOffUrl());
			if(str == null)
				return false;
			if(str.contains("OK") ) {
				Log.e(TAG, "closeVideoRec: 关闭录像成功" );
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "takePicture() exception" );
		}
		return false;
	}
	public boolean enterPlayback() {
		try {
			String url = OreCameraCommand.commandEnterPlayback().toString();
			 String str = GetResponse(url);
			Logger.e(TAG, "enterPlayback: "+url);
			Logger.e(TAG, "enterPlayback: "+str);
			if(str == null)
				return false;
			if(str.contains("OK") ) {
				Log.e(TAG, "enterPlayback: 打开回放" );
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "takePicture() exception" );
		}
		return false;
	}
	public boolean enterSet() {
		try {
			 // The settings-mode URL is derived from the playback URL by swapping the word
			 // "Playback" for "Setting"; a playback URL without that word would be sent unchanged.
			 String str = GetResponse(OreCameraCommand.commandEnterPlayback().toString().replaceAll("Playback","Setting"));
			if(str == null)
				return false;
			if(str.contains("OK") ) {
				Log.e(TAG, "enterSet: 进入到设置" );
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "enterSet() exception" );
		}
		return false;
	}
	public boolean exitPlayback() {
		try {
			 String str = GetResponse(OreCameraCommand.commandExitPlayback().toString());
			Logger.e(TAG, "GetResponse:"+ OreCameraCommand.commandExitPlayback().toString());
			if(str == null)
				return false;
			if(str.contains("OK") ) {
				Log.e(TAG, "exitPlayback: 退出播放界面" );
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "exitPlayback() exception=="+e.getLocalizedMessage() );
		}
		return false;
	}
	public boolean exitSet() {
		try {
			 // Mirrors enterSet: the exit-playback URL with "Playback" replaced by "Setting".
			 String str = GetResponse(OreCameraCommand.commandExitPlayback().toString().replaceAll("Playback","Setting"));
			if(str == null)
				return false;
			if(str.contains("OK") ) {
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "exitSet() exception" );
		}
		return false;
	}

	public boolean setBitrate() {

		try {
			 // No parameter is passed; the bitrate sent is whatever the URL from OreCameraCommand
			 // already carries.
			 String str = GetResponse(OreCameraCommand.commandSetBitrate().toString());
			Logger.e(TAG, "setBitrate GetResponse:"+str);
			if(str == null)
				return false;
			if(str.contains("OK") ) {
				return true;
			}

		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "exitSet() exception" );
		}
		return false;
	}

	public boolean getVideoStatus(){
		try {
			String url = OreCameraCommand.commandCameraStautsUrl().toString();
			Log.e(TAG, "getVideoStatus: "+url  );
			String str = GetResponse(url);
			Log.i(TAG, "getVideoStatus: ===="+str);
			if(str == null)
				return false;
			if(str.contains("OK") ) {
				if(str.contains("Camera.Preview.MJPEG.status.record")) {
					String result = Matchers.match("Camera.Preview.MJPEG.status.mode=([\\S ]+)\n", str);
					// The record line's value decides the result: a line
					// Camera.Preview.MJPEG.status.record=Recording gives true, any other value
					// false. A reply without "OK" or without the record key also gives false.
					result = Matchers.match("Camera.Preview.MJPEG.status.record=([\\S ]+)\n", str);
					if(result.equals("Recording")) {
						return true;
					}
					else return false;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * playback 回放心跳
	 * 0.无错误   -1 出错
	 */
	public int takePlayBackHeartbeat(){
		try {
			String url = OreCameraCommand.playbackHeartbeatUrl().toString();
			Log.e(TAG, "takePlayBackHeartbeat: "+url  );
			String str = GetResponse(url);
			if(str == null)
				return -1;
			// Success needs only "OK" or any "0" character anywhere in the reply; an empty reply
			// from a failed request has neither, so gives -1.
			if(str.contains("OK") ||str.contains("0") ) {

				return 0;

			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 	 保持心跳
	 */
	public int takeSettingHeartbeat(){
		try {
			String url = OreCameraCommand.setHeartbeatUrl().toString();
			Log.e(TAG, "takeSettingHeartbeat: "+url  );
			String str = GetResponse(url);
			if(str == null)
				return -1;
			// Same test as the playback heartbeat: "OK" or any "0" in the reply gives 0, anything
			// else or an exception gives -1.
			if(str.contains("OK") ||str.contains("0") ) {

				return 0;

			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 *  保持视频流不中断
	 * @return  0. 正常返回   -1异常
	 */
	public int takeVideoHeartbeat(){
		try {
			String url = OreCameraCommand.N3StreamStatusUrl().toString();
			Log.e(TAG, "takeVideoHeartbeat: "+url  );
			String str = GetResponse(url);
			if(str == null)
				return -1;
			// Same reply test as the other two heartbeats, applied to the stream-status URL.
			if(str.contains("OK") ||str.contains("0") ) {

				return 0;

			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * @return 0 : success
	 * -1 error
	 */
	public int  takePicture() {
		try {
			String str = GetResponse(OreCameraCommand.commandCameraSnapshotUrl().toString());
			if(str == null)
				return -1;
			// Returns 0 only for a reply holding "OK"; unlike the heartbeat methods, a bare "0" in
			// the reply is not enough.
			if(str.contains("OK") ) {
				
				return 0;

			}
			
		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "takePicture() exception" );
		}
		return -1;
	}
	/**
	 * @return true when the reported status value is 1 or 2
	 */
	public boolean isRecording() {
		try {
    		String xmlResponse = this.GetResponse("http://192.168.1.254/?custom=1&cmd=2016");
			if(xmlResponse == null) 
				return false;
    		// The tag text must match exactly, so the 1 or 2 must sit directly between <Value> and
    		// </Value> with no spaces around it.
    		if (xmlResponse.contains("<Value>1</Value>") || xmlResponse.contains("<Value>2</Value>")) {
    			return true;
    		}
		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "isRecording() exception" );
		}
		return false;
	}
	public int getCameraBattery() {
		try {
			String xmlResponse = this.GetResponse("http://192.168.1.254/?custom=1&cmd=3019");
			if(xmlResponse == null) {
				return -1;
			}
			// The battery level is the reply's Value tag parsed as an int; a missing tag or
			// non-numeric text ends in -1.
			String result = reader.read(xmlResponse, "Value");
			if(result != null ) {
				Logger.e(TAG, "return battery value : " + result);
				return Integer.parseInt(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getCameraBattery() exception" );
		}
		return -1;
	}
	public StateTag.CameraVersion getCameraVersion() {
		try {
			// Starts as _other and keeps it when no marker below matches.
			StateTag.CameraVersion camerameta = StateTag.CameraVersion._other;
			String xmlResponse = this.GetResponse("http://192.168.1.254/?custom=1&cmd=3012");
			if(xmlResponse == null) {
				return null;
			}
			// Markers are tested in this order and the first hit wins, so a reply holding both
			// "M20" and "V1." is reported as _M20. "660" is a plain substring test and matches any
			// reply containing those three digits.
			if (xmlResponse.contains("M20")){
				camerameta = StateTag.CameraVersion._M20;
			}else if (xmlResponse.contains("SJ5000WIFI")) {
				camerameta = StateTag.CameraVersion._SJ5000WIFI;
			}else if (xmlResponse.contains("X2000")) {
				camerameta = StateTag.CameraVersion._X2000;
			} else if (xmlResponse.contains("660")) {
				camerameta = StateTag.CameraVersion._660;
			}
			else if (xmlResponse.contains("V1.")) {
				camerameta = StateTag.CameraVersion._V1;
			}
			// Every reply that reaches here, matched or not, is attached to the returned value
			// together with the name explorer_define derives from it. An exception in either call
			// gives null.
			camerameta.setOriginInfo(xmlResponse);
			camerameta.setManaName(new explorer_define().getTheStateString_makoto_compatible(xmlResponse));

			return camerameta;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getCameraVersion() exception" );
		}
		return null;
	}

	/**
	 * Same lookup as getTargetSettingValue but against the second menu-settings URL; "" comes back
	 * when anything throws.
	 */
	public String getTargetSettingValue2(String name){
		try {

			String xmlResponse = this.GetResponse(OreCameraCommand.commandGetMenuSettingsValuesUrl2().toString());
			Log.i(TAG, "getTargetSettingValue2: "+xmlResponse)
			;
			if(xmlResponse == null) {
				return "";
			}
			return Matchers.match(name + "=([\\S ]+)\n", xmlResponse);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getTargetSettingValue2: "+e.getLocalizedMessage() );
		}
		return "";
	}
	/**
	 * 获取目标代码的参数
	 * @param name
	 */
	public String getTargetSettingValue(String name){
		try {
			String xmlResponse = this.GetResponse(OreCameraCommand.commandGetMenuSettingsValuesUrl().toString());
			Log.i(TAG, "getTargetSettingValue: "+xmlResponse);
			if(xmlResponse == null) {
				return "";
			}
			// The name is placed into the pattern as given, ahead of "=" and a capture of
			// non-whitespace characters and spaces up to a newline. For the line
			// Camera.Preview.RTSP.av=2 followed by a newline and the name Camera.Preview.RTSP.av,
			// the captured value is "2".
			return Matchers.match(name + "=([\\S ]+)\n", xmlResponse);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getTargetSettingValue() exception" );
		}
		return "";
	}
	public void setCameraDate() {
		// Runs on its own thread so the caller returns at once; the sendCmd results are ignored,
		// so a failed update is not reported.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int times = 0;
				// ++times runs the body for times 1, 2 and 3. That makes three rounds, each
				// sending date then time, with the clock read afresh per round so the time sent
				// stays current.
				while(++times <= 3) {	//set date 3 times
					Time now = new Time();
					now.setToNow();
					int year = now.year;
					// Time.month counts from 0, so it is raised by one; a month field of 2 becomes
					// 3 and is sent as "03".
					int month = now.month + 1;
					int day = now.monthDay;
					int hour = now.hour;
					int minute = now.minute;
					int second = now.second;
					String yearStr = String.valueOf(year);
					// Each field under 10 is zero-padded to two digits, e.g. hour 7, minute 5 and
					// second 9 give the time string 07:05:09.
					String monthStr = month < 10 ? "0" + String.valueOf(month):String.valueOf(month);
					String dayStr = day < 10 ? "0" + String.valueOf(day):String.valueOf(day);
					String hourStr = hour < 10 ? "0" + String.valueOf(hour):String.valueOf(hour);
					String minuteStr = minute < 10 ? "0" + String.valueOf(minute):String.valueOf(minute);
					String secondStr = second < 10 ? "0" + String.valueOf(second):String.valueOf(second);
					String dateUrl = "http://192.168.1.254/?custom=1&cmd=3005&str=" + yearStr + "-" + monthStr + "-" + dayStr;
					String timeUrl = "http://192.168.1.254/?custom=1&cmd=3006&str=" + hourStr + ":" + minuteStr + ":" + secondStr;
			    	Log.e(TAG, "run: "+dateUrl );
			    	Log.e(TAG, "run: "+timeUrl );
					sendCmd(dateUrl);
					try {
						// A 500 ms pause separates the date command from the time command within
						// each round.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendCmd(timeUrl);
				}
				
			}
		}).start();
	}

	public int cameraSwitchTo(String sourceId){
        // Cycles front, rear, mid and back: "front" gives rear, "rear" gives mid, and any other
        // id, "mid" included, gives front. sourceId is read before the try block, so a null id
        // throws NullPointerException to the caller instead of returning -1.
        String nextSource = "front";
        if( sourceId.equals("front"))
            nextSource = "rear";
		else if ( sourceId.equals("rear"))
			nextSource = "mid";
		URL url = null;
		try {
			url = OreCameraCommand.getSwitchUrl(nextSource);
			Log.e(TAG, "cameraSwitchTo: "+url.toString() );
			String str = GetResponse(url.toString());
			if(str == null) {
				return -1;
			}
			if(str.contains("OK") ) {
				Log.e(TAG, "cameraSwitchTo: OK" );
				return 0;
			}else
				return -1;
		}catch (Exception e){
			e.printStackTrace();
			return -1;
		}
	}
	/**
	 * 摄像头切换到前后摄像收
	 * @param front
	 */
	public boolean cameraSwitchTo(boolean front) {
		// The URL is chosen outside the try block; only the request and the reply check are
		// guarded.
		URL url = null;
		if (front) {
			url = OreCameraCommand.commandCameraSwitchtoFrontUrl();
		}
		else {
			url = OreCameraCommand.commandCameraSwitchtoRearUrl();
		}
		try {
			String str = GetResponse(url.toString());
			if(str == null) {
				return false;
			}
			if(str.contains("OK") ) {
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
			Logger.e(TAG, "getTargetSettingValue() exception" );
			return false;
		}
		return false;
	}

	public Map<String, String> getCameraPreviewProperty() {
		try {
			String xmlResponse = this.GetResponse(OreCameraCommand.commandQueryCameraPreviewProperty().toString());
			Logger.i(TAG, "=URL=" + OreCameraCommand.commandQueryCameraPreviewProperty().toString());
			Logger.i(TAG, "=xmlResponse=" + xmlResponse);
			if(xmlResponse == null) {
				return null;
			}
			if(xmlResponse.contains("OK")) {
				int camid = 0;
				// Splitting on the key puts the text after its first occurrence in strings[1]. If
				// the key is absent the array has one element, strings[1] throws, and the catch
				// makes the method return null.
				String strings [] = xmlResponse.split("Camera.Preview.Source.1.Camid=");

				// The camera id is read from the start of that text: "front\n" gives 0, "rear\n"
				// 1, "mid\n" 2, and any other value falls back to 0.
				if (strings[1] == null || strings[0] == null || strings[1].startsWith("front\n"))
					camid = 0;
				else if (strings[1].startsWith("rear\n"))
					camid = 1;
				else if (strings[1].startsWith("mid\n"))
					camid = 2;

				String[] av_strs = xmlResponse.split("Camera.Preview.RTSP.av=");

				// The stream profile defaults to av4. A value line of 2, 1 or 3 gives av2, av1 or
				// av3, so "Camera.Preview.RTSP.av=2\n" yields av2 and a value such as 4 keeps av4.
				// A missing key throws as above.
				String av = "av4";
				if (av_strs[1] == null || av_strs[0] == null)
					av = "av4";
				else {
					Log.e(TAG, "getCameraPreviewProperty: "+av_strs[1] );
					if (av_strs[1].startsWith("2\n"))
						av = "av2";
					else if (av_strs[1].startsWith("1\n"))
						av = "av1";
					else if (av_strs[1].startsWith("3\n"))
						av = "av3";

				}
				// Both entries are strings: the id in decimal, such as "1", and the profile name.
				Map map = new HashMap<String, String>();
				map.put("Camera.Preview.Source.1.Camid", camid + "");
				map.put("Camera.Preview.RTSP.av", av);
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getTargetSettingValue() exception" );
		}
		return null;
	}

	/**
	 * Blocks the calling thread for the life of the connection: connect has no timeout, and each
	 * pass waits on a read and then sleeps 800 ms.
	 */
	public void Socke_Connect(Handler handler) {
		Log.i("--<>--", "Socke_Connect");
		String ip = "192.168.1.254";
		int port = 3333;
		InputStream is = null;
		HashMap<String, Integer> commandResult;
		commandResult = new HashMap<String, Integer>();
		try {
			Log.i("--<>--", "11111111111");
			// A socket left from an earlier call, on any instance, is closed and replaced; a loop
			// still blocked reading it then fails its read.
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
			Log.i("--<>--", "2222222222222");
			if (mSocket == null) {
				mSocket = new Socket();
			}
			isSocketSuccess = false;
			Log.i("--<>--", "33333333333333333");
			InetSocketAddress addr = new InetSocketAddress(ip, port);
			mSocket.connect(addr);
			Log.i("--<>--", "socket连接");
			if (mSocket.isConnected()) {
				isSocketSuccess = true;
				// Resets the shared disconnect counter in StateTag once the connection is up.
				StateTag.DISCONNECT_COUNT = 0;
				is = new DataInputStream(mSocket.getInputStream());
				byte[] recData = new byte[1024];
				int length;
				// The loop runs while the flag stays set and each read returns data. A read of -1
				// at stream end leaves the loop quietly and closes the stream, with no message to
				// the handler.
				while (isSocketSuccess && (length = is.read(recData, 0, recData.length)) > 0) {
					// Only the bytes just read are decoded, so nothing of an earlier, longer
					// message is parsed again.
					String receiveinfo = new String(recData, 0, length, "GB2312");

					// commandResult keeps values across passes; each pass overwrites the keys
					// 2020, 3020, 2016 and 1013 with values parsed from the current chunk.
					commandResult.put("2020", reader.read_socket_cmd(receiveinfo, "2020"));
					Log.i("--<>--", "2020 : " + reader.read_socket_cmd(receiveinfo, "2020"));
					int value2020 = reader.read_socket_cmd(receiveinfo, "2020");
					// the same 2020 value three times in a row ends the loop
					if (value2020 != log_2020) {
						log_2020 = value2020;
						log_loop = 0;
					} else {
						// log_loop reaches 2 only after two earlier repeats, so the third
						// consecutive repeat of the 2020 value closes the stream and returns
						// without sending WORK_SOCKET_DISCONNECT; socket_restart is set for whoever restarts the
						// loop.
						if (log_loop >= 2) {
							log_loop = 0;
							log_2020 = -2;
							socket_restart = true;
							// Closing this stream also closes the socket it came from; mSocket
							// still refers to that socket until the next connect or
							// disSocketConnect.
							is.close();
							return;
						}
						log_loop++;
					}

					commandResult.put("3020", reader.read_socket_cmd(receiveinfo, "3020"));
					Log.i("--<>--", "3020 : " + reader.read_socket_cmd(receiveinfo, "3020"));
					commandResult.put("2016", reader.read_socket_cmd(receiveinfo, "2016"));
					Log.i("--<>--", "2016 : " + reader.read_socket_cmd(receiveinfo, "2016"));
					commandResult.put("1013", reader.read_socket_cmd(receiveinfo, "1013"));
					Log.i("--<>--", "1013 : " + reader.read_socket_cmd(receiveinfo, "1013"));

					// WORK_SOCKET_BACK_INFO: socket status message
					handler.removeMessages(StateTag.WORK_SOCKET_BACK_INFO);
					// The handler gets a fresh copy, so later passes that overwrite commandResult
					// cannot change a message already queued. Removing pending messages first
					// drops stale snapshots in favour of this one.
					Message.obtain(handler, StateTag.WORK_SOCKET_BACK_INFO, new HashMap<String, Integer>(commandResult)).sendToTarget();
					Log.i("--<>--", "sendToTarget");
					Thread.sleep(800);
				}
				is.close();
			} else {
				// WORK_SOCKET_DISCONNECT: socket error message
				handler.sendEmptyMessage(StateTag.WORK_SOCKET_DISCONNECT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("--<>--", "Socke_disConnect");
			// An error raised before the connection succeeded sends nothing; WORK_SOCKET_DISCONNECT is only sent
			// after a connection had been established, or from the else branch below.
			if (isSocketSuccess) {
				Logger.e(TAG, "WORK_SOCKET_CONNET_CAM GG\ufffd\u01e4\ufffd");
				handler.sendEmptyMessage(StateTag.WORK_SOCKET_DISCONNECT);
			}
		}
	}

	/**
	 * Closes and drops the shared socket and clears the flag. A running Socke_Connect loop then
	 * stops at its next flag check, or sooner if its blocked read fails on the closed socket.
	 */
	public void disSocketConnect() {
		Log.i("--<>--", "-----disSocketConnect-------");
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
		isSocketSuccess = false;
	}

	/**
	 * Success means the reply contains both "<Cmd>" and "</Cmd>" somewhere; the status inside is
	 * not examined, and an empty reply from a failed request gives false.
	 */
	public boolean sendCmd(String urlString)
	{
		try {

			String result_str = GetResponse(urlString);

			Logger.e(TAG, "sendCmd() result_str " + result_str);
			if(result_str == null)
				return false;
			int cmdStart = result_str.indexOf("<Cmd>");
			int cmdEnd = result_str.indexOf("</Cmd>");
			if (cmdStart >= 0 && cmdEnd >= 0) {
				return true;
			}
		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "sendCmd() error" );
		}
		return false;
	}
	
	/**
	 * Performs one GET with a 3000 ms connect timeout and a 5000 ms limit per read, appending each
	 * chunk of up to 1024 bytes as decoded text. Any exception, including an error status that
	 * makes getInputStream throw, ends in an empty string, so callers see a failed request as "".
	 */
	public String GetResponse(String str) {

		String response = "";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(str);
			conn = (HttpURLConnection)url.openConnection();
			if( conn == null) {
				Log.e(TAG, "GetResponse: 连接失败"+url );
				return "";
			}
			conn.setDoInput(true);
        	conn.setConnectTimeout(3000);
        	conn.setReadTimeout(5000);		
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			conn.connect();
			InputStream inputStream = conn.getInputStream();
			byte[] recData = new byte[1024];
			int length = 0;
			while((length = inputStream.read(recData, 0, recData.length)) > 0) {
				String s = new String(recData,0,length);
				response += s;
				try
				{
					// A 1 ms pause after each chunk; an interrupt during it is swallowed and
					// reading goes on.
					Thread.currentThread().sleep(1);
				}
				catch (InterruptedException e)
				{

				}
			}
			conn.disconnect();
			inputStream.close();
			return response;
		}catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getResponse str error" + str + "==异常\n" + e.getLocalizedMessage());
			// The connection is released on the failure path as well as on success.
			if (conn != null) conn.disconnect();
			return "";
		}
	}

	/**
	 * Reachability test only: true once the whole body is read without an exception, whatever its
	 * content. Like GetResponse, a read waits at most 5000 ms.
	 */
	public boolean isHeartBeating(){
		HttpURLConnection conn = null;
		try {
			URL url = OreCameraCommand.commandGetMenuSettingsValuesUrl();
			conn = (HttpURLConnection)url.openConnection();
			Log.e(TAG, "isHeartBeating: "+url.toString() );
			if( conn == null) {
				return false;
			}
			conn.setDoInput(true);
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			conn.connect();
			InputStream inputStream = conn.getInputStream();
			byte[] recData = new byte[1024];
			int length = 0;
			String response = "";
			while((length = inputStream.read(recData, 0, recData.length)) > 0) {
				String s = new String(recData,0,length);
				response += s;
			}
			conn.disconnect();
			inputStream.close();
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "Heart Exception."+e.getLocalizedMessage());
			// As in GetResponse, the connection is released on failure; any exception, a timeout
			// included, reports the camera as unreachable.
			if (conn != null) conn.disconnect();
			return false;
		}
	}

}
