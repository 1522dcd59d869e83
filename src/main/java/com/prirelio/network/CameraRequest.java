/*
 * Wraps the camera's HTTP command interface and its status socket. Each query method builds a GET
 * URL with a cmd number, fetches the body through GetResponse and pulls a Status or Value node out
 * with XMLReader, returning -1, false or null when the request or the parsing fails. Socke_Connect
 * runs a blocking read loop on a TCP socket kept in static fields, so every instance shares one
 * connection; disSocketConnect closes it and clears isSocketSuccess. setCameraDate starts its own
 * thread and sends its commands through sendCmd.
 */
package com.prirelio.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.prirelio.obsolete.explorer_define;
import com.prirelio.util.Logger;
import com.prirelio.util.StateTag;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;

public class CameraRequest {

	private static final String TAG = "Nolan/CameraRequest";
	private Context context = null;
	private XMLReader reader = null;
	/**
	 * Static, so a new Socke_Connect from any instance closes the connection left by the previous
	 * one.
	 */
	private static Socket mSocket;
	/**
	 * Set true once connected; the read loop checks it on every pass, and the exception handler
	 * reads it to decide whether to report a drop.
	 */
	private static boolean isSocketSuccess;
	
	public CameraRequest(Context context){
		
		this.context = context;
		reader = new XMLReader(this.context);
		
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Counts the camera as reachable when the 3027 reply contains any Value node, whatever its
	 * content; a null reply or any exception gives false.
	 */
	public boolean isConnectCamera(){
		boolean built=false;
		
		try {
			String str=null ;
			String url = "http://192.168.1.254/?custom=1&cmd=3027";
			str = this.GetResponse(url);
			Log.i("--<>--", "GetResponse:" + str);
			if(str==null)
				return false;
			String valueNode = reader.read(str, "Value");
			if(valueNode != null){
				built = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "isConnectCamera() exception");
		}
		return built;
	}

	public boolean setCameraMode(int mode){
		boolean isSet = false;
		Log.e(TAG, "setCameraMode: " + mode);
		try {
			if(isConnectCamera()){  //确认链接摄像机成功之后，才发送命令
				String url = "http://192.168.1.254/?custom=1&cmd=3001&par="+mode;
				// Only a Status of exactly "0" counts as success; anything else, including a
				// missing node, leaves isSet false.
				String status = reader.read(GetResponse(url), "Status");
				
				if("0".equals(status)){
					isSet = true;
					Log.e(TAG, "setCameraMode: 成功");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("--<>--", "-----Exception----"+e.getMessage());
		}
		return isSet;
	}

	public int getCameraMode(){
		int mode = -1;
		try {
			String str=null ;	
			String url = "http://192.168.1.254/?custom=1&cmd=3016";
			str = this.GetResponse(url);
			Logger.e(TAG, "GetResponse:" + str);
			if(str==null)
				return mode;
			String result = reader.read(str, "Status");
			if(result != null){
				// A non-numeric Status throws NumberFormatException, which is caught below, so
				// mode stays -1.
				mode = Integer.parseInt(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "isConnectCamera() exception");
		}
		return mode;
	}

	/**
	 * Sends cmd 2001 with par and returns the camera's Status as an int; -1 covers no reply, no
	 * Status node and a parse failure, so callers cannot tell these apart from a Status of -1.
	 */
	public int setCameraRecordOrNot(int par){
		int result = -1;
		try {
			Log.i("CameraRequest", "-----http://192.168.1.254/?custom=1&cmd=2001&par=-------"+par);
			String str = this.GetResponse("http://192.168.1.254/?custom=1&cmd=2001&par="+par);
			Log.i("CameraRequest", "GetResponse:" + str);
			if(str==null)
				return result;
			String r = reader.read(str, "Status");
			if(r != null){
				Log.i("CameraRequest", "return value : " + r); 
				result = Integer.parseInt(r);
			}
		} catch (Exception e) {
			Logger.e(TAG, "setCameraRecordOrNot() exception");
			Log.i("--<>--", "-----setCameraRecordOrNot-----Exception--"+e.getMessage());
		} 
		return result;
	}
	public int takePicture(){
		int result = -1;
		try {
			String str=null ;
			String url = "http://192.168.1.254/?custom=1&cmd=1001";
			str = this.GetResponse(url);
			Logger.e(TAG, "GetResponse:" + str);
			if(str==null)
				return result;
			String r = reader.read(str, "Status");
			if(r != null){
				Logger.e(TAG,"return value : " + r); 
				result = Integer.parseInt(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "takePicture() exception");
		} 
		return result;
	}


	public boolean isRecording(){
		boolean isRecording = false;
		try {
			String url = "http://192.168.1.254/?custom=1&cmd=2016";
			String str  = this.GetResponse(url);
			if(str == null){
				Log.e(TAG, "isRecording:空 ");
			}else {
				
			Log.i(TAG, " isRecording "+str);
			// Plain substring test rather than XMLReader: a Value of 1 or 2 counts as recording,
			// and any other value or layout (for example spacing inside the tag) counts as not
			// recording.
			if ((str.contains("<Value>1</Value>"))||(str.contains("<Value>2</Value>"))) {
				isRecording = true;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "isRecording() exception");
		}
		return isRecording;
	}
	
	public int getCameraBattery(){
		int battery =-1;
		try {
			String url = "http://192.168.1.254/?custom=1&cmd=3019";
			String str  = this.GetResponse(url);
			if(str == null)
				return -1;
			String r = reader.read(str, "Value");
			if(r != null){
				Logger.e(TAG, "return battery value : " + r); 
				battery = Integer.parseInt(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getCameraBattery() exception");
		} 
		return battery;
	}
	
	public StateTag.CameraVersion getCameraVersion(){
		StateTag.CameraVersion version = null;
		try {
			String url = "http://192.168.1.254/?custom=1&cmd=3012";
			String str  = this.GetResponse(url);
			if(str == null){
				return version;
			}
			
			// Checks run in this order and the first match wins, so a reply holding both "M20" and
			// "V1." maps to _M20; a non-null reply matching none of them becomes _other.
			if(str.contains("M20")){
				version = StateTag.CameraVersion._M20;
			}else if(str.contains("SJ5000WIFI")){
				version = StateTag.CameraVersion._SJ5000WIFI;
			}else if(str.contains("X2000")){
				version = StateTag.CameraVersion._X2000;
			}else if(str.contains("660")){
				version = StateTag.CameraVersion._660;
			}else if(str.contains("V1.")){
				version = StateTag.CameraVersion._V1;
			}else
				version  = StateTag.CameraVersion._other;
			
			version.setOriginInfo(str);
			version.setManaName(new explorer_define().getTheStateString_makoto_compatible(str));
		} catch (Exception e) {
			e.printStackTrace(); 
			Logger.e(TAG, "getCameraVersion() exception");
			// Any failure, including one in setOriginInfo or setManaName after a version was
			// chosen, returns null rather than a half-filled version.
			return null;
		} 
		return version;
	}
	

	/**
	 * Fetches the whole 3014 settings reply and lets read_cmd_status pick out the value for
	 * nodeStr; each call makes a fresh request, so reading several settings costs one request
	 * each.
	 */
	public int getTargetSettingValue(String nodeStr){
		int value = -1;
		try {
			String url = "http://192.168.1.254/?custom=1&cmd=3014";
			String str  = this.GetResponse(url);
			Logger.i(TAG, str+"");
			if(str == null){
				return value;
			}
			value = reader.read_cmd_status(str, nodeStr);
		} catch (Exception e) {
			e.printStackTrace(); 
			Logger.e(TAG, "getTargetSettingValue() exception");
		} 
		return value;
	}
	
	/**给摄像头设置时间*/
	public void setCameraDate(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int currentSendTimeToDeviceCount = 0;
				// All three passes run whatever sendCmd returns, and each pass rereads the clock,
				// so the values sent are current for that pass.
				while (currentSendTimeToDeviceCount < 3) {
					++currentSendTimeToDeviceCount;//只尝试3次
					Time t = new Time();
					t.setToNow();
					String year,month,day,hour,minute,second;
					year = String.valueOf(t.year);
					// Time.month is zero-based, hence the +1; each field is zero-padded to two
					// digits, for example month index 2 becomes "03" and hour 9 becomes "09".
					if(t.month+1 < 10){
						month = "0"+(t.month+1);
					} else month = String.valueOf(t.month+1);
					
					if(t.monthDay < 10){
						day = "0"+t.monthDay;
					} else day = String.valueOf(t.monthDay);
					
					if(t.hour < 10){
						hour = "0"+t.hour;
					} else hour = String.valueOf(t.hour);
					
					if(t.minute < 10){
						minute = "0"+t.minute;
					} else minute= String.valueOf(t.minute);
					
					if(t.second < 10){
						second = "0"+t.second;
					} else second = String.valueOf(t.second);
					
					String date_url = "http://192.168.1.254/?custom=1&cmd=3005&str="+year+"-"+month+"-"+day;
					String time_url = "http://192.168.1.254/?custom=1&cmd=3006&str="+hour+":"+minute+":"+second;
					// In each pass the date is sent before the time; a failure of either is
					// ignored.
					sendCmd(date_url);
					sendCmd(time_url);
					try {
						Thread.currentThread().sleep(2000);
					} catch (InterruptedException e) {
					}
				}
			}
			
			
		}); 
		thread.start();
	}

	private int log_loop = 0;//counts consecutive identical 2020 readings
	
	/**
	 * -2 marks that there is no previous reading; it is restored whenever the loop breaks on
	 * repeats.
	 */
	private int log_2020 = -2;
	/**
	 * Blocks the calling thread until the socket closes, fails or the 2020 value repeats, so it
	 * cannot run on Android's main thread; connect is called without a timeout and each pass
	 * sleeps.
	 */
	public void Socke_Connect(Handler handle) {
		Log.i("--<>--", "Socke_Connect");
		HashMap<String,Object> commandResult = new HashMap<String, Object>();
		String socketReadBuffer;
		try {
			Log.i("--<>--", "11111111111");
			// Any socket left from an earlier call is closed first, so only one read loop holds a
			// live connection.
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
			Log.i("--<>--", "2222222222222");
			if (mSocket == null) {
				mSocket = new Socket();
			}
			// Cleared before connecting, so a failed connect falls into the catch without
			// reporting a disconnect.
			isSocketSuccess = false;
			Log.i("--<>--", "33333333333333333");
			InetSocketAddress sDestSocketAddr = new InetSocketAddress(
					"192.168.1.254", 3333);
			mSocket.connect(sDestSocketAddr);
			Log.i("--<>--", "socket连接");
			if (mSocket.isConnected()) {
				isSocketSuccess = true;
				StateTag.DISCONNECT_COUNT = 0;
				DataInputStream dis_socket = new DataInputStream(
						mSocket.getInputStream());
				byte[] buf = new byte[1024];
				int length;
				// The loop ends when the peer closes the stream (read returns -1), when
				// disSocketConnect clears isSocketSuccess, or on the repeat break below.
				while (isSocketSuccess && (length = dis_socket.read(buf, 0, 1024)) > 0) {
					// Only the bytes just read are decoded, so nothing left from an earlier,
					// longer packet is parsed.
					socketReadBuffer = new String(buf, 0, length, "GB2312");
					commandResult.put("2020", reader.read_socket_cmd(socketReadBuffer, "2020"));
					Log.i("--<>--", "2020 : "
							+ reader.read_socket_cmd(socketReadBuffer, "2020"));
					
					// Repeat detection: with readings 5, 5, 5, 5 the first sets log_2020 to 5, the
					// next two raise log_loop to 1 and 2, and the fourth resets both fields and
					// breaks, ending the session without sending a message; the fields live on the
					// instance, so counts carry over between calls.
					int value2020 = reader.read_socket_cmd(socketReadBuffer, "2020");
					if (value2020 != log_2020) {
						log_2020 = value2020;
						log_loop = 0;
					}else{
						if (log_loop < 2) {
							log_loop++;
						}else{
							log_loop = 0;
							log_2020 = -2;		
							socket_restart = true;
							break;
						}
					}
					
					commandResult.put("3020", reader.read_socket_cmd(socketReadBuffer, "3020"));
					Log.i("--<>--", "3020 : "
							+ reader.read_socket_cmd(socketReadBuffer, "3020"));
					commandResult.put("2016", reader.read_socket_cmd(socketReadBuffer, "2016"));
					Log.i("--<>--", "2016 : "
							+ reader.read_socket_cmd(socketReadBuffer, "2016"));
					commandResult.put("1013", reader.read_socket_cmd(socketReadBuffer, "1013"));
					Log.i("--<>--", "1013 : "
							+ reader.read_socket_cmd(socketReadBuffer, "1013"));
					
					// Only the latest status message stays queued; each carries its own copy of
					// commandResult, so the next pass cannot change what the receiver reads.
					handle.removeMessages(StateTag.WORK_SOCKET_BACK_INFO);
					Message message = Message.obtain(handle, StateTag.WORK_SOCKET_BACK_INFO, new HashMap<String, Object>(commandResult));
					message.sendToTarget();
					Log.i("--<>--", "sendToTarget");
					Thread.sleep(800);// throttle socket polling
				}
				// Reached on a normal exit, including the repeat break; nothing is sent to the
				// handler on this path.
				dis_socket.close();
			} else {
				// Reached only if connect returned without error but isConnected reports false.
				handle.sendEmptyMessage(StateTag.WORK_SOCKET_DISCONNECT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("--<>--", "Socke_disConnect");
			// Failure only reports WORK_SOCKET_DISCONNECT when a connection had already been made; a failed connect
			// stays silent.
			if (isSocketSuccess) {
				Logger.e(TAG, "WORK_SOCKET_CONNET_CAM GG\ufffd\u01e4\ufffd");
				handle.sendEmptyMessage(StateTag.WORK_SOCKET_DISCONNECT);
			}
		}
	}
	
	/**
	 * Stops the read loop from any instance: closing the static socket makes a blocked read fail,
	 * and clearing isSocketSuccess ends the loop at its next check.
	 */
	public void disSocketConnect(){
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
	 * Counts a command as accepted when the reply contains both a <Cmd> and a </Cmd> tag anywhere,
	 * in either order; the tag contents are not checked.
	 */
	public boolean sendCmd(String url){
		String str;
		try {
			str = this.GetResponse(url);
			if(str==null)
				return false;
			int index_0 = str.indexOf("<Cmd>");
			int index_1 = str.indexOf("</Cmd>");
			if(index_0>=0&&index_1>=0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "sendCmd() error");
		}
		return false;
	}

	/**
	 * Shared GET helper with 3 s to connect and 5 s per read; the body is gathered in 1024-byte
	 * chunks, each decoded on its own with the platform charset. Returns null on any exception and
	 * an empty string for an empty body, so callers' null checks catch only failures.
	 */
	private String GetResponse(String url){

		URL myFileUrl = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		byte[] buf = null;
		String response_str = "";
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection)myFileUrl.openConnection();
			if(conn==null)
				return null;
			conn.setDoInput(true);
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");				
			conn.connect();
			is = conn.getInputStream(); 
			int length =0; 
			buf = new byte[1024]; 
			while((length = is.read(buf, 0, 1024)) > 0 ){ 
				String chunk = new String(buf,0,length);
				response_str = response_str + chunk;		
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException e) {
				}			
			} 
			conn.disconnect();
			is.close();  		
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "getResponse str error"+url);
			// The connection is disconnected on the failure path too, before null is returned.
			if (conn != null) conn.disconnect();
			return null;
		}		
		return response_str;			
	}
	
	/**
	 * Only proves the 3016 request completes; the body is read but not inspected. A stalled reply
	 * fails after 5 s.
	 */
	public boolean isHeartBeating(){
		boolean connected = false;
		URL myFileUrl = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		byte[] buf = null;
		String response_str = "";
		try {
			String url = "http://192.168.1.254/?custom=1&cmd=3016";
			myFileUrl = new URL(url);
			conn = (HttpURLConnection)myFileUrl.openConnection();
			if(conn==null)
				return connected;
			conn.setDoInput(true);
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");				
			conn.connect();
			is = conn.getInputStream(); 
			int length =0; 
			buf = new byte[1024]; 
			while((length = is.read(buf, 0, 1024)) > 0 ){ 
				String chunk = new String(buf,0,length);
				response_str = response_str + chunk;		
			} 
			conn.disconnect();
			is.close();
			// Set only after the whole body was read and both the disconnect and the close
			// returned without error.
			connected =true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "Heart Exception.");
			if (conn != null) conn.disconnect();
		}
		return connected;
	}
	
	private boolean socket_restart = false;
}
