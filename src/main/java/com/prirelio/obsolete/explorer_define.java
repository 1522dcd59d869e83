/*
 * Sends HTTP GET commands to a camera and reads its text replies. getInput and getInput2 fetch a
 * URL through OkHttpClientManager, store the body in lastResponse and the flag isGetData, and
 * return the body or null. getInput is stricter: it also needs a file entry or an OK, and it
 * retries timeouts. The send, delete and state methods each build on one of these two fetchers and
 * pull values out of <Cmd>, <Status> or a named tag with indexOf and substring. lastResponse,
 * isGetData and timeoutRetries are instance fields, so every call on one instance reads and writes
 * the same state.
 */
package com.prirelio.obsolete;

import android.util.Log;

import com.prirelio.network.OreCameraCommand;
import com.prirelio.util.Logger;

import java.util.ArrayList;

public class explorer_define {
	/**
	 * Body of the last reply fetched by getInput or getInput2; each fetch overwrites it.
	 */
	private String lastResponse="";
	private boolean isGetData = false;
	/**
	 * Depth of nested timeout retries inside getInput; it is zero again once the outermost call
	 * returns.
	 */
	private int timeoutRetries = 0;
	/**
	 * True only when the reply has both <Cmd> and </Cmd> and the text between them contains cd.
	 * The substring starts at the opening tag itself, so for "<Cmd>2001</Cmd>" the text searched
	 * is "<Cmd>2001".
	 */
	public boolean sendCmd(String url, String cd) {
		String temp = this.getInput2(url);
		
		if (temp == null)
			return false;
		
		int start = temp.indexOf("<Cmd>");
		int end = temp.indexOf("</Cmd>");
		if (start < 0 || end < 0)
			return false;
		
		return temp.substring(start, end).contains(cd);
	}
	
	/**
	 * The whole reply must equal "Delete file ok" exactly; any extra text or whitespace gives
	 * false.
	 */
	public boolean sendCmd_delete(String requesturl) {
		String result_str = getInput2(requesturl);
		if (result_str == null)
			return false;
		
		Logger.i("tag","sendCmd_delete result_str:"+result_str);
			if (result_str.equals("Delete file ok")) {
			return true;
	}
		return false;
	}
	/**
	 * Returns 0 on success and 1 when the camera status is "-1" or "-4". Returns -1 for an empty
	 * list, an empty or failed reply, or any other status.
	 */
	public int makoto_delete(ArrayList<String> fileNames){
		// a null list deletes all files on the camera (cmd=4004)
		if(fileNames==null) {
			String temp = this.getInput2("http://192.168.1.254/?custom=1&cmd=4004");
			if (temp==null||temp.equals("")){
				return -1;
			} else {
				Logger.e("MaKyo", temp+"");
				// The +8 skips the length of "<Status>", so a reply holding "<Status>0</Status>"
				// yields "0".
				int start = temp.indexOf("<Status>")+8;
				int end = temp.indexOf("</Status>");
				if (start < 0 || end < 0){
					return -1;
				}else {
					String result = temp.substring(start, end);
					Log.i("--<>--", "--\u027e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd--"+result);
					if("0".equals(result)){
						return 0;
					} else if ("-1".equals(result)||"-4".equals(result)){
						return 1;
					} else  {
						return -1;
					}
				}
			}
		}
		
		if(fileNames.size()>0){
			Logger.e("Makoto","-----delete filename.size()----"+fileNames.size());
			String temp="";String result="";String failed=null;
			// Each file is deleted in turn and the first failed request returns -1 at once; the
			// first file whose Status is not "0" decides the final result, else the last one's.
			for (int i = 0; i < fileNames.size(); i++) {
				String name = fileNames.get(i).toString();	
				Logger.e("Makoto","-----delete file----"+name);
				// The match is case-sensitive, so a name with ".jpg" in lower case is sent to the
				// MOVIE folder.
				if(name.contains(".JPG")) {
					name = "http://192.168.1.254/?custom=1&cmd=4003&str=A:\\DCIM\\PHOTO\\"+name;
					Logger.e("Makoto","name : "+name);
					temp = this.getInput2(name);
					if (temp==null||temp.equals("")){
						return -1;
					} else {
						int start = temp.indexOf("<Status>")+8;
						int end = temp.indexOf("</Status>");
						if (start < 0 || end < 0){
							return -1;
						}else {
							result = temp.substring(start, end);
							Log.i("--<>--", "--\u027e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd--"+temp);
						}
					}
				} else {
					name = "http://192.168.1.254/?custom=1&cmd=4003&str=A:\\DCIM\\MOVIE\\"+name;	
					temp= this.getInput2(name);
					if (temp==null||temp.equals("")){
						return -1;
					} else {
						Logger.e("Makoto","name : "+name);
						int start = temp.indexOf("<Status>")+8;
						int end = temp.indexOf("</Status>");
						if (start < 0 || end < 0){
							return -1;
						}else {
							result = temp.substring(start, end);
							Log.i("--<>--", "--\u027e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd--"+temp);
						}
					}
				}
				// For example, statuses "0", "-4", "0" leave failed at "-4", so the method returns
				// 1 even though the last delete succeeded.
				if (failed == null && !"0".equals(result)) failed = result;
			}
			if (failed != null) result = failed;
			if("0".equals(result)){
				return 0;
			} else if ("-1".equals(result)||"-4".equals(result)){
				return 1;
			} else  {
				return -1;
			}
		}
		return -1;
	}
	/**
	 * Each URL comes from OreCameraCommand and is fetched with getInput, so a reply counts only if
	 * it contains "OK". The first empty or non-OK reply returns -1 and stops the loop; files
	 * already deleted stay deleted.
	 */
	public int ore_delete(ArrayList<String> fileNames){
		if(fileNames!=null){

			if(fileNames.size()>0){
				Logger.e("Makoto","-----delete filename.size()----"+fileNames.size());
				String result="";
				for (int i = 0; i < fileNames.size(); i++) {
					String name = fileNames.get(i).toString();
					Logger.e("Makoto","-----delete file----"+name);
					name = OreCameraCommand.commandSetdeletesinglefileUrl(name).toString();
					Logger.e("Makoto","name : "+name);
					String temp= this.getInput(name);
					Logger.e("Makoto","temp : "+temp);
					if (temp==null||temp.equals("")){
						return -1;
					} else {
						if(temp.contains("OK")){
							result="0";
						}else {
							return -1;
						}
					}
				}
				if("0".equals(result)){
					return 0;
				} else if ("-1".equals(result)||"-4".equals(result)){
					return 1;
				} else  {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * True whenever the reply holds both Cmd tags, whatever the command or status inside them.
	 */
	public boolean sendCmd(String url) {
		String temp = this.getInput2(url);
		if (temp == null)
			return false;
		
		int start = temp.indexOf("<Cmd>");
		int end = temp.indexOf("</Cmd>");
		return start >= 0 && end >= 0;
	}

	/**
	 * Returns the response only when it has a "<file>" entry or contains both "0" and "OK";
	 * otherwise returns null. The result is also kept in lastResponse and isGetData, so concurrent
	 * calls on one instance overwrite each other.
	 */
	public String getInput(String url) {
		try {
			Log.i("alen", "------requesturl------" + url);
			lastResponse = OkHttpClientManager.getAsString(url);
			Log.i("alen", "------getInput------" + lastResponse);
			if (null != lastResponse && !lastResponse.equals("")) {
				// A "Request Timeout" reply is fetched again by recursion, at most twice; a third
				// one is not retried.
				if (lastResponse.contains("Request Timeout") && timeoutRetries < 2){
					timeoutRetries++;
					String again = getInput(url);
					// Decrementing after the nested call returns the counter to its earlier value,
					// so the next top-level call again gets two retries.
					timeoutRetries--;
					return again;
				}
				if (lastResponse.contains("<file>")) {
					isGetData = true;
				} else {
					// responses without a file entry only count when they report OK
					if (lastResponse.contains("0")&&lastResponse.contains("OK")){
						isGetData = true;
					} else {
						isGetData = false;
					}
				}
			}else {
				isGetData = false;
			}
			
		} catch (Exception e) {
			Log.e("alen", "getInput: "+e.getLocalizedMessage() );
			isGetData = false;
		}
		return isGetData?lastResponse:null;
	}
	
	/**
	 * Accepts any non-empty reply without checking its content. The return inside finally picks
	 * the result, so a caught exception ends in null rather than propagating.
	 */
	public String getInput2(String url) {
		try {
			lastResponse = OkHttpClientManager.getAsString(url);
			Log.i("alen1", "------getInput------" + lastResponse);
			if (null != lastResponse && !lastResponse.equals("")) {
				isGetData = true;
			}
			else {
				isGetData = false;
			}
		} catch (Exception e) {
			Log.i("alen1", "-----getInput Exception------" + e.getMessage());
			isGetData = false;
		} finally {
			if (isGetData) {
				Log.i("alen1", "------isGetData------" + lastResponse);
				return lastResponse;
			} else {
				Log.i("alen1", "------isGetData------" + null);
				return null;
			}
		}

	}

	// extracts the value of <tag>...</tag> that follows <Cmd>cmd</Cmd>
	public String getTheStateString(String url, String cmd, String tag){
		String temp = getInput(url);
		if(temp == null) return null;
		String response = temp;
		String cmdTag = "<Cmd>" + cmd + "</Cmd>";
		String openTag = "<" + tag + ">";
		String value = null;
		if (temp != null) {
			if (temp.indexOf(cmdTag) < 0) {
				return null;
			} else 
				temp = temp.substring(temp.indexOf(cmdTag), temp.length());
			if (response.indexOf(openTag) < 0) {
				return null;
			} else
				temp = temp.substring(temp.indexOf(openTag), temp.length());
			// Worked example: the reply is "<Cmd>3001</Cmd><Status>5</Status>" and the tag is
			// "Status". Cutting at the open tag leaves "<Status>5</Status>". Taking the text from
			// the first ">" up to the closing tag leaves ">5". The text after the last ">" is "5".
			// An empty value returns null.
			if (temp.indexOf(">") >= 0
					&& temp.indexOf("</" + tag + ">") >= 0)
				temp = temp.substring(temp.indexOf(">"),
						temp.indexOf("</" + tag + ">"));
			else
				return null;
			if (temp.lastIndexOf(">") >= 0
					&& temp.lastIndexOf(">") + 1 < temp.length())
				value = temp.substring(temp.lastIndexOf(">") + 1,
						temp.length());
			else
				return null;
		}
		return value;
	}

	/**
	 * Markers are tested in this order, so a reply containing both "M20" and "660" maps to "M20".
	 * Any other accepted reply gives "not null", and a reply that getInput rejects gives null.
	 */
	public  String getTheStateString_makoto(String url){
		String temp = getInput(url);
		Logger.e("destiny","getTheStateString_makoto : "+temp);
		if(temp != null) {
			if (temp.contains("M20")){
				return "M20";
			} else if (temp.contains("SJ5000WIFI")){
				return "SJ5000WIFI";
			} else if (temp.contains("X2000")){
				return "X2000";
			} else if (temp.contains("660")){
				return "660";
			} else if (temp.contains("V1.")){
				return "V1.";
			}else {
				return "not null";
			}
		} else {
			return null;
		}

	}

	/**
	 * Uses the same marker order as getTheStateString_makoto but on a string the caller already
	 * has; null input gives "no" instead of null.
	 */
	public  String getTheStateString_makoto_compatible(String temp){
		if(temp == null) return "no";
		try {
			if (temp.contains("M20")) {
				return "M20";
			} else if (temp.contains("SJ5000WIFI")) {
				return "SJ5000WIFI";
			} else if (temp.contains("X2000")) {
				return "X2000";
			} else if (temp.contains("660")) {
				return "660";
			} else if (temp.contains("V1.")) {
				return "V1.";
			} else {
				return "not null";
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("destiny","\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\u037a\ufffd(\ufffd\u027d\u04ff\ufffd)\ufffd\ufffd\ufffd\ufffd");
			return "no";
		}
	}
	
	/**
	 * Reads the last <Cmd> and <Status> in the buffer; returns 0 when there is no Cmd or on a
	 * different command, and -1 when it cannot be parsed (a missing or non-numeric Status).
	 */
	public  int handleCommand(String stringBuffer, String command){
		int result = 0;
		try {
			if (stringBuffer.indexOf("<Cmd>")<0){
				return 0;
			}else{
				String lastCmd = stringBuffer.substring(stringBuffer.lastIndexOf("<Cmd>")+5, stringBuffer.lastIndexOf("</Cmd>"));
				if (lastCmd.equals(command)){
					// For example, "...<Cmd>2001</Cmd><Status>-3</Status>" with command "2001"
					// returns -3. A matching command with status 0 returns the same 0 as a command
					// that does not match.
					result = Integer.parseInt(stringBuffer.substring(stringBuffer.lastIndexOf("<Status>")+8,stringBuffer.lastIndexOf("</Status>")));
				}
			}
			return result;
		} catch (Exception e) {
			return -1;
		}

	}
	/**
	 * Uses the same tag extraction as getTheStateString, but fetches with getInput2 and returns
	 * 0xff (255) for a missing reply or tag. The value is parsed with Integer.parseInt, so a
	 * non-numeric value throws NumberFormatException to the caller.
	 */
	public int getTheStateValue(String url, String cmd, String tag){
		String temp = getInput2(url);
		Log.i("--<>--","--SETTING RESULT--"+temp);
		if(temp == null) return 0xff;
		String response = temp;
		String cmdTag = "<Cmd>" + cmd + "</Cmd>";
		String openTag = "<" + tag + ">";
		String value = null;
		if (temp != null) {
			if (temp.indexOf(cmdTag) < 0) {
				return 0xff;
			} else
				temp = temp.substring(temp.indexOf(cmdTag), temp.length());
			if (response.indexOf(openTag) < 0) {
				return 0xff;
			} else
				temp = temp.substring(temp.indexOf(openTag), temp.length());
			if (temp.indexOf(">") >= 0
					&& temp.indexOf("</" + tag + ">") >= 0)
				temp = temp.substring(temp.indexOf(">"),
						temp.indexOf("</" + tag + ">"));
			else
				return 0xff;
			if (temp.lastIndexOf(">") >= 0
					&& temp.lastIndexOf(">") + 1 < temp.length())
				value = temp.substring(temp.lastIndexOf(">") + 1,
						temp.length());
			else
				return 0xff;
		}
		return Integer.parseInt(value);
	}
}
