/*
 * Downloads an image from a URL on a background thread and saves it as a JPEG in one fixed file on
 * external storage, replacing the last one. doInBackground passes the URL given to the constructor
 * to getImageBitmap and hands the result to saveImage. A failed download yields null, which
 * saveImage ignores, so nothing is written. getNetVideoBitmap is a separate static helper that
 * pulls one frame from a video URL; the task itself does not call it.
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/***
 * 异步任务：下载网络图片并保存到本地
 *
 *
 */
public class OreGetBitmapTask extends AsyncTask<Void, Void, String>
{
    /**
     * Set once by the constructor and read only by doInBackground.
     */
    private String path;//URL

    public  OreGetBitmapTask(String url)
    {
        Log.i("snaptask"," AddBleAddressTask 执行delete");
        this.path = url;
    }

    @Override
    protected void onPreExecute()//前台执行
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids)//后台任务
    {
        Log.i("snaptask"," doInBackground 执行截图"+this.path);
        // Download and save run in sequence on the background thread, so both network and file I/O
        // stay off the UI thread.
        saveImage(getImageBitmap(this.path));

        // The empty result is passed to onPostExecute, which does nothing with it.
        return "";
    }

    @Override
    protected void onPostExecute(String result)//前台执行
    {
        super.onPostExecute(result);
    }



    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Log.i("snaptask","------getNetVideoBitmap------"+videoUrl);
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Log.i("snaptask","------bitmap------11111111111"+bitmap);

            // An empty header map is sent; reading from a network source blocks until the frame is
            // available or setDataSource fails.
            retriever.setDataSource(videoUrl,new HashMap<String, String>());
            Log.i("snaptask","------bitmap------2222222222"+bitmap);

            //getFrameAtTime()获取任意时间帧，可以用任意时间获取其中的某一帧(时间单位：微秒）
            bitmap=retriever.getFrameAtTime();
            Log.i("snaptask","------bitmap------3333333333"+bitmap);

        }catch (IllegalArgumentException ex){
            // Only IllegalArgumentException leads to returning null; other runtime exceptions
            // still leave the method, after release runs.
            ex.printStackTrace();
            Log.i("snaptask","------IllegalArgumentException------"+ex.getMessage());

        } finally {
            //必须加进行释放资源
            try {
                // Runs on success and failure alike; anything thrown here replaces an exception
                // already leaving the try block.
                retriever.release();
            } catch (Throwable t) {
                // release() may declare a checked exception; pass it on unchanged
                throw sneakyThrow(t);
            }

        }
        return bitmap;
    }
    public Bitmap getImageBitmap(String url) {
        Bitmap bitmap = null;
        // No timeouts are set, so the defaults apply; the result is null after a bad URL, an I/O
        // error or HTTP error status, or bytes that BitmapFactory can't decode.
        try {
            URL imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            Log.e("=====", "getImageBitmap:异常  " + mue.getLocalizedMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e("=====", "getImageBitmap: " + ioe.getLocalizedMessage());
        }
        return bitmap;
    }
    public static void saveImage(Bitmap bitmap) {
        if(bitmap==null){
            return;
        }
        Log.i("snaptask","------saveImage------");
        // mkdir creates only this last folder level; if that fails, FileOutputStream throws
        // FileNotFoundException, which is caught and logged below.
        File appDir = new File(Environment.getExternalStorageDirectory(), "CVRtemp");
        if (!appDir.exists()) {
            appDir.mkdir();

        }
        Log.i("snaptask","------appDir.exists()------"+appDir.exists());
        // The fixed name means every save overwrites the previous image.
        String fileName = "temp" + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, trading file size for detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("snaptask","------FileNotFoundException------"+e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
            Log.i("snaptask","------IOException------"+e.getMessage());
        }

    }

    /**
     * Through type inference T becomes RuntimeException at the call site, so a checked Throwable
     * can be thrown undeclared; the cast does nothing at run time. It never returns, and the
     * return type only lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
