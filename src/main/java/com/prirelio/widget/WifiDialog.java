/*
 * Dialog that lists a given set of WiFi SSIDs, marks the one whose name matches the SSID stored in
 * shared preferences, and hands a tapped SSID to the caller's Handler before closing. The
 * constructor sets the layout and width, then initView binds the list to an adapter that reads the
 * SSID list lazily. A tap builds a WIFI_CONNETCT_CHOOSE message and calls the handler directly.
 */
package com.prirelio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;
import com.caltadex.philipscamera.R;

import java.util.List;

public class WifiDialog extends Dialog {

    private TextView cancel;
    private List<String> wifilist; // wifi列表
    private Context mContext;
    private Handler handler;
    private LinearLayout audioLayout;
    private View audioSpitView;
    private String audioPath;
    private LinearLayout txtLayout;
    private String txtPath;

    private ListView lv_wifilist;

    /**
     * Width is 88% of StateTag.width; the dialog lists the given SSIDs and reports a pick to the
     * handler.
     */
    public WifiDialog(Context context,List<String> wifiList,Handler handler) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wifilist);
        // The list must be set before initView, since the adapter reads it as soon as the ListView
        // asks for rows.
        this.wifilist = wifiList;
        this.mContext = context;
        this.handler=handler;

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        // Only the width is changed; the height keeps whatever the layout gives.
        lp.width = (int) (StateTag.width * 0.88);
        initView();
    }

    private void initView() {
        lv_wifilist = findViewById(R.id.lv_wifilist);
        // mAdapter is a field initializer, which has already run before the constructor body, so
        // it is ready here.
        lv_wifilist.setAdapter(mAdapter);
        lv_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the tapped row and the
                // SSID sent agree.
                String connSSID = wifilist.get(position);
                Log.i("--<>--","--onItemClick--"+connSSID);
                Message message=new Message();
                // WIFI_CONNETCT_CHOOSE carries the chosen SSID in obj; handleMessage runs synchronously on
                // the calling thread instead of queueing, then the dialog closes.
                message.what=StateTag.WIFI_CONNETCT_CHOOSE;
                message.obj=connSSID;
                handler.handleMessage(message);
                dismiss();
            }
        });
    }

    public void showDialog() {
        show();
    }

    /**
     * Reads wifilist on every call, so changes to the caller's list show after the ListView
     * redraws.
     */
    ListAdapter mAdapter = new BaseAdapter(){

        @Override
        public int getCount() {
            return wifilist.size();
        }

        @Override
        public Object getItem(int position) {
            return wifilist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no id of their own, so the position serves as id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A recycled row is reused and only its text and mark are set again below.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_wifilist, null);
            }
            TextView tv_wifilist= view.findViewById(R.id.tv_wifilist);
            ImageView imageView= view.findViewById(R.id.iv_wifi_default);
            // Read for every row, so a changed stored SSID shows on the next redraw.
            String connSSID = (String) SharedPreferencesUtils.getParam(mContext, "networkSSID", "");
            Log.i("--<>--", "-wifi" + position + "-" + wifilist.get(position));
            tv_wifilist.setText(wifilist.get(position));
            // With no stored SSID, no row shows the mark.
            if("".equals(connSSID)){
                imageView.setVisibility(View.GONE);
            }else {
                // The stored SSID is the one getSSID gave, in double quotes; without them it must
                // equal the row's name, so no other row is marked.
                if(connSSID.replace("\"", "").equals(wifilist.get(position))){
                    imageView.setVisibility(View.VISIBLE);
                }else {
                    imageView.setVisibility(View.GONE);
                }
            }
            return view;
        }
    };
}
