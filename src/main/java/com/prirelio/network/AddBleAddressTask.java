/*
 * Sends one request for the given address on a background thread, reads the Status tag from the
 * reply, and posts the outcome to the caller's handler. The handler gets a message with what 133
 * and a Boolean that is true only when the status text is exactly "0".
 */
package com.prirelio.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirelio.obsolete.explorer_define;
import com.prirelio.util.Logger;

/**
 * 蓝牙设备信息注册
 */
public class AddBleAddressTask extends AsyncTask<Void, Void, String> {
    private Handler mHandler;
    private String address;


    public AddBleAddressTask(Handler handler,String address) {
        Log.i("--<>--"," AddBleAddressTask 执行delete");
        mHandler = handler;
        this.address = address;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.i("--<>--"," doInBackground 执行delete");
        //打开指定连接
        explorer_define explorer = new explorer_define();
        String response=explorer.getInput(address);
        // A null reply is treated as empty so the tag searches below can run.
        if (response == null) response = "";
        Log.i("--<>--"," --temp--"+response);
        //提取返回值
        int startPos = response.indexOf("<Status>") + 8;
        int endPos = response.indexOf("</Status>");
        boolean result = false;
        if (startPos >= 0 && endPos >= 0) {
            String status = response.substring(startPos, endPos);
            Logger.e("MaKyo", "" + status);
            if ("0".equals(status)) {
                result = true;
            }
        }

        Message msg = Message.obtain();
        msg.what = 133;
        msg.obj = result;
        mHandler.sendMessage(msg);
        return "";
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
    }

}
