package com.prirelio.sjcam.ore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.caltadex.philipscamera.R;
import com.prirelio.util.StateTag;

/**
 * The Ore family's start. Connect opens OrePreviewActivity2, which joins the camera's Wi-Fi
 * itself; the two album buttons open the phone's videos (LogMode 3) and photos (LogMode 4).
 */
public class OreMainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.iv_background).setBackgroundResource(R.drawable.icon_main_bg);
        ((View) findViewById(R.id.iv_setting_input).getParent()).setVisibility(View.GONE);
        findViewById(R.id.connect_iv).setOnClickListener(this);
        findViewById(R.id.bt_localVideo).setOnClickListener(this);
        findViewById(R.id.bt_localImage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_iv:
                // Records the SSID the preview was opened on, as MainActivity does.
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // getSSID usually comes in quotes, or as "<unknown ssid>" when the phone withholds
                // the name. The value is stored as given, and both fields get the same text.
                StateTag.CONN_WIFI = wifiManager.getConnectionInfo().getSSID();
                StateTag.WIFIname = StateTag.CONN_WIFI;
                startActivity(new Intent(this, OrePreviewActivity2.class));
                break;
            case R.id.bt_localVideo:
                startActivity(new Intent(this, OreFragmentAlbum.class).putExtra("LogMode", 3));
                break;
            case R.id.bt_localImage:
                startActivity(new Intent(this, OreFragmentAlbum.class).putExtra("LogMode", 4));
                break;
        }
    }
}
