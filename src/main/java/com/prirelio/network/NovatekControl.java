/*
 * Talks to a camera at one fixed host over plain HTTP GET. Each method builds a query carrying a
 * command number and sometimes a par or str value, then reduces the reply text to a boolean, int
 * or string. Most methods go through GetResponse and hand the reply to the XMLReader made in the
 * constructor to pull out one tag. The reader is the only state, and it is set once, so methods
 * may be called in any order. Every call blocks its thread until the reply arrives or a timeout
 * passes. Failures are caught inside each method and come back as false, -1 or "NULL", never as
 * exceptions.
 */
package com.prirelio.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 主类：间接提供创建，发送，接受功能
 *
 */
public class NovatekControl
{
    private static final String TAG = "Nova/CameraRequest";
    //定义内容
    private Context context = null;
    /**
     * Shared by every parsing method; it is created with the Context and is the only reason the
     * Context is kept.
     */
    private XMLReader reader = null;

    /**
     * Only builds the reader; no request is sent until a command method is called.
     */
    public NovatekControl(Context c)
    {
        context = c;
        reader  = new XMLReader(c);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    /**
     * 通过http获取response
     * @param url http协议的地址
     */
    private String GetResponse(String url)
    {
        // Returns the whole reply body, or null if the URL is malformed, the host can't be
        // reached, a timeout passes or getInputStream throws on an HTTP error status; every caller
        // but isHeartBeating treats null as failure.
        InputStream inStream;
        byte[] buffer = new byte[1024];
        int readcount;
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        //定义连接与输入流
        HttpURLConnection conn = null;

        try {
            //声明连接
            conn = (HttpURLConnection) (new URL(url).openConnection());
            if(conn == null)  return null;

            //设置连接参数
            conn.setDoInput(true);
            // An unreachable camera fails in about 1.5 s; a reply that stalls, after 5 s.
            conn.setConnectTimeout(1500);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");

            conn.connect();//直到这句才真正连接
            inStream = conn.getInputStream();

            //读取数据，赋值
            while (true)
            {
                readcount = inStream.read(buffer,0,1024);
                // read gives -1 once the camera closes the stream; with a 1024-byte request it
                // otherwise returns at least one byte, so the loop ends only at end of stream.
                if(readcount <= 0)  break;
                // The bytes are kept and decoded once at the end with the default charset, so a
                // multi-byte character split across two 1024-byte reads stays whole.
                body.write(buffer,0,readcount);

                try {
                    // An interrupt during this pause is swallowed, so reading goes on and the
                    // thread's interrupt flag is left cleared.
                    Thread.currentThread().sleep(1);//延时1毫秒
                } catch (InterruptedException e) { }
            }

            //关闭连接，清理
            conn.disconnect();
            inStream.close();
            // An empty body yields "" rather than null, so callers see it as a reply and then
            // simply find no tags in it.
            return body.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Nova", "getResponse str error" + url);
            if (conn != null) conn.disconnect();
            return null;
        }
    }

    /**
     * 心跳包
     */
    public boolean isHeartBeating()
    {
        InputStream inStream;
        byte[] buffer = new byte[1024];
        int readcount;
        String str = "";

        //定义连接与输入流
        HttpURLConnection conn = null;

        // Sends its own request instead of using GetResponse; it returns true whenever connecting
        // and reading to end of stream finish without an exception, whatever the reply says.
        try {
            //声明连接
            conn = (HttpURLConnection) (new URL("http://192.168.1.254/?custom=1&cmd=3016").openConnection());
            if(conn == null)  return false;

            //设置连接参数
            conn.setDoInput(true);
            conn.setConnectTimeout(1500);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");

            conn.connect();//直到这句才真正连接
            inStream = conn.getInputStream();

            //读取数据，赋值
            while (true)
            {
                readcount = inStream.read(buffer,0,1024);
                if(readcount <= 0)  break;
                str = str + new String(buffer,0,readcount);

            }

            //关闭连接，清理
            conn.disconnect();
            inStream.close();

            Log.e(TAG, "Heart Beating.");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Heart Stopped.");
            if (conn != null) conn.disconnect();
            return false;
        }
    }

    /**
     * 发送指令，响应中包含Cmd标签即视为成功
     * @param url 规范格式
     */
    public boolean sendCmd(String url)
    {
        try{

            // Success needs only both an opening and a closing Cmd tag somewhere in the reply;
            // their content and any Status are not examined, so a reply holding a Cmd tag pair
            // next to a Status of -1 still returns true.
            String result = GetResponse(url);
            if(result == null)  return false;

            int startIndex = result.indexOf("<Cmd>");
            int finishIndex = result.indexOf("</Cmd>");
            if((startIndex >= 0)&&(finishIndex >= 0))
                return true;

        }catch(Exception ex){
            ex.printStackTrace();
            Log.e(TAG, "sendCmd() error");
        }

        return false;
    }

    /**
     * 通过cmd=3014获取当前设置，并读取目标项的值
     * @return 目标项的值，失败返回-1
     */
    public int getTargetSettingValue(String str_cmd)
    {
        try
        {
            // The full settings list is fetched on every call, and read_cmd_status picks the entry
            // for str_cmd; its result is returned unchanged, and -1 is added only for no reply or
            // an exception.
            String ret = GetResponse("http://192.168.1.254/?custom=1&cmd=3014");
            Log.i(TAG, "" + ret);
            if (ret == null)  return -1;

            return reader.read_cmd_status(ret,str_cmd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "getTargetSettingValue() exception");
            return -1;
        }
    }

    /**
     * 是否在录像 通过http协议
     * @return 返回录像状态
     */
    public boolean isRecording()
    {
        /**
         * cmd=2016
         * 返回Value为"0"是停止录像
         */

        try
        {
            String ret = GetResponse("http://192.168.1.254/?custom=1&cmd=2016");
            if (ret == null) return false;

            // Only the exact text <Value>0</Value> means stopped: a reply with <Value>1</Value>
            // gives true, and so does a reply with no Value tag at all.
            return
                    !ret.contains("<Value>0</Value>");

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, "isRecording() exception");
        }
        return false;
    }

    /**
     * 2016command
     * */
    public int fx_isRecording()
    {
        try
        {
            String ret = GetResponse("http://192.168.1.254/?custom=1&cmd=2016");
            if (ret == null) return -1;

            // Unlike isRecording, this returns the Value number itself; -1 covers no reply, no
            // Value tag, and text that parseInt rejects (caught as NumberFormatException).
            String ret_key_read = reader.read(ret, "Value");
            if (ret_key_read != null)
            {
                Log.e(TAG, "2016cmd return value : " + ret_key_read);
                return Integer.parseInt(ret_key_read);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "isRecording() exception");
        }

        return -1;
    }

    /**
     * 拍照
     * @return 返回拍照的状态
     */
    public int takePicture()
    {
        try
        {
            String url = "http://192.168.1.254/?custom=1&cmd=1001";//拍照
            String ret = GetResponse(url);
            Log.e(TAG, "GetResponse:" + ret);
            if (ret == null)  return -1;

            // The camera's Status is returned as an int; one -1 stands for no reply, a missing tag
            // and a non-numeric value, so a Status of -1 sent by the camera looks the same.
            String ret_key_read = reader.read(ret,"Status");
            if(ret_key_read != null)
            {
                Log.e(TAG, "return value : " + ret_key_read);
                return Integer.parseInt(ret_key_read);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "takePicture() exception");
        }
        return -1;
    }

    /**
     * 启动/关闭录像
     */
    public int setCameraRecordOrNot(int status)
    {
        try
        {
            // status is appended as par without a range check, e.g. setCameraRecordOrNot(1)
            // requests par=1; the Status in the reply is returned as in takePicture.
            String url = "http://192.168.1.254/?custom=1&cmd=2001&par=" + status;//启动/关闭视频录像
            String ret = GetResponse(url);
            Log.e(TAG, "GetResponse:" + ret);
            if (ret == null)  return -1;

            String ret_key_read = reader.read(ret,"Status");
            if(ret_key_read != null)
            {
                Log.e(TAG, "return value : " + ret_key_read);
                return Integer.parseInt(ret_key_read);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "setCameraRecordOrNot() exception");
        }
        return -1;
    }

    /**
     *
     * 切换相机模式
     */
    public boolean setCameraMode(int mode)
    {
        // Costs two requests, the online check and then the mode change.
        if (isConnectCamera())
        {
            String url = "http://192.168.1.254/?custom=1&cmd=3001&par=" + mode;
            String ret = GetResponse(url);
            String ret_key_read = reader.read(ret, "Status");

            Log.e(TAG, "change camera mode，return value → "+ret_key_read);
            if(ret_key_read!=null)
            {
                // Only a Status of exactly "0" counts as success; any other value or a missing tag
                // gives false.
                if("0".equals(ret_key_read))
                    return true;
            }
        }

        return false;
    }

    /**
     * 返回SD卡剩余空间
     * */
    public String getSDcardSpace()
    {
        try
        {
            String ret = GetResponse("http://192.168.1.254/?custom=1&cmd=3017");
            // The literal string "NULL" marks every failure, so callers must compare against that
            // text, not against null.
            if (ret == null)  return "NULL";

            String ret_key_read = reader.read(ret, "Value");
            Log.e("Nova_fx", "3017 sd space back : " + ret_key_read);

            if (ret_key_read!=null)
            {
                // Returned as the camera sent it, with no parsing or units added.
                return ret_key_read;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "NULL";
    }

    /**
     * 判断有没SD卡
     * */
    public boolean isHaveSDcard()
    {
        try
        {
            String ret = GetResponse("http://192.168.1.254/?custom=1&cmd=3024");
            if (ret == null) return false;

            String ret_key_read = reader.read(ret,"Value");
            Log.e("Nova_fx", "3024 back : "+ret_key_read);

            if (ret_key_read != null)
            {
                // Only a Value of exactly "1" means a card is present; "0", other text, a missing
                // tag or no reply all give false.
                if (("1").equals(ret_key_read))
                    return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断相机是否在线
     * */
    public boolean isConnectCamera()
    {
        try
        {
            String ret = GetResponse("http://192.168.1.254/?custom=1&cmd=3027");
            if (ret == null) return false;

            String ret_key_read = reader.read(ret,"Status");
            // The camera counts as online when any Status tag comes back, whatever its value.
            if (ret_key_read!=null)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * ssid，pw传输到相机
     * */
    public boolean setApInfo(String wifi_name,String wifi_pw)
    {
        try {
            Log.e("Nova_test","准备发送SSID、PASS到相机");
            // The name and password are URL-encoded, so spaces, ':', '&' or '#' in either reach
            // the camera as they are.
            String url ="http://192.168.1.254/?custom=1&cmd=3038&str="+Uri.encode(wifi_name)+":"+Uri.encode(wifi_pw);
            // Since each part is encoded separately, the only raw ':' left is the separator
            // between name and password.
            String ret = GetResponse(url);

            // The logged form shows the name unencoded and masks the password.
            Log.e("Nova_test","http://192.168.1.254/?custom=1&cmd=3038&str="+wifi_name+":***");

            if (ret == null) return false;

            String str=reader.read(ret,"Status");

            // Any Status tag counts as confirmation; its value is not checked.
            if(str!=null)
            {
                Log.e("Nova_test","已确认发送SSID、PASS到相机");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 更改相机wifi模式，true发送par=1，false发送par=0
     * */
    public boolean setCameraWifiMode(boolean mode)
    {
        try {
            Log.e("Nova_test","准备发送更改相机模式指令");

            String url;
            if(mode)
                url="http://192.168.1.254/?custom=1&cmd=3037&par=1";
            else
                url="http://192.168.1.254/?custom=1&cmd=3037&par=0";

            String ret = GetResponse(url);
            if (ret == null) return false;

            // As in setApInfo, the presence of a Status tag is enough, whatever its value.
            String str=reader.read(ret,"Status");
            if(str!=null)
            {
                Log.e("Nova_test","已执行完更改相机模式指令");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 重启wifi命令
     * */
    public void restartCameraWifi()
    {
        try {
            Log.e("Nova_test","准备发送重启wifi命令到相机");

            // The reply, or null, is discarded, so the caller gets no sign whether the camera
            // accepted the restart.
            GetResponse("http://192.168.1.254/?custom=1&cmd=3018");
            Log.e("Nova_test","已发送重启wifi命令到相机");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
