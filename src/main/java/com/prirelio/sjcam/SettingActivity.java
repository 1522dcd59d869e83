/*
 * Builds and shows a settings list for a connected camera, with section and item rows. onCreate
 * calls initData first, which fills three lists in step so that one index names the same row in
 * filename, child and child_cmd. initView then binds MyListAdapter, which takes its row count from
 * filename and its row text and type from child. StartGetAllItemStatus reads one camera value per
 * row on a worker thread into fileContent, then sends message 1 to MainHandler, which refreshes
 * the adapter on the main thread. getCurCamName separately reports the SSID of the current Wi-Fi
 * connection.
 */
package com.prirelio.sjcam;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirelio.network.CameraRequest;
import com.prirelio.util.Logger;
import com.prirelio.widget.PinnedSectionListView;
import com.caltadex.philipscamera.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	public static final String TAG = "Makoto/SettingActivity";
	
    private ListView myList;
    
    private MyListAdapter myListAdapter;
    
    private MyListOnItemClick myListOnClick;

    public static final int ITEM = 0;
    
    public static final int SECTION = 1;
    
    /**
     * One list per row; a section row holds the single marker "title", and an item row holds
     * display strings of which only index 0 is read.
     */
    private ArrayList<List<String>> child;	//children (Item)
    
    /**
     * Same row indexing as child; for an item row, index 0 is the command text that
     * StartGetAllItemStatus parses.
     */
    private ArrayList<List<String>> child_cmd;	//children (Item)

    /**
     * Row labels; its size is the adapter's row count and the bound of the status loop.
     */
    private ArrayList<String> filename;		//title
    
    /**
     * One value per row, written by the status thread; 255 marks rows that are not queried or
     * whose value was rejected.
     */
    private int[] fileContent = null;

    /**
     * Set to 1 in onCreate and only read in the status thread, where it is turned into a string
     * before being compared.
     */
    private int Camera_Version;
    
    private CameraRequest cameraRequest;
    
    /**
     * Starts false and is only read in the status thread, where true enables the remapping of
     * command 2002 values.
     */
    private boolean new_hardware_result_fg = false;
    
 // Instance other Handler
    private MainHandler mainHandler = new MainHandler(this);
    
    /**
     * Gets status results back onto the main thread, holding the activity only through a weak
     * reference.
     */
    private static class MainHandler extends Handler {
        /** Hold the outer class instance */
        private WeakReference<SettingActivity> mOwner = null;
        
        /** Constructor */
        public MainHandler(SettingActivity settingActivity)
        {
        	mOwner = new WeakReference<SettingActivity>(settingActivity);
        }
        
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SettingActivity settingActivity = mOwner.get();
			// Message 1 is the one the status thread sends after every row has been filled.
			if(msg.what == 1)
			{
				settingActivity.myListAdapter.notifyDataSetChanged();
			}
		}
    	
    }
    
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Created before the lists are built, so the status thread always has a request object to
		// use.
		cameraRequest = new CameraRequest(SettingActivity.this);
		Camera_Version = 1;
		filename = new ArrayList<String>();
		child = new ArrayList<List<String>>();
	    child_cmd = new ArrayList<List<String>>();
		// initData must come first: initView hands the filename list to the adapter, and the
		// adapter reads child while drawing rows.
		initData();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void doBack()
	{
		// Ends the activity; the status thread calls this when reading any row throws.
		Logger.i(TAG, "setting - doBack()");
		finish();
	}

	

	private void initView()
	{
		myListAdapter = new MyListAdapter(this);
		myListOnClick = new MyListOnItemClick();
		// The adapter keeps this same list object, so getCount sees later changes to filename.
		myListAdapter.filename = filename;
		myList = findViewById(R.id.listView);
	    myList.setAdapter(myListAdapter);
        
        myList.setOnItemClickListener(new MyListOnItemClick());
		myList.setOnItemLongClickListener(new MyListOnItemLongClick());
		
	}


	/**
	 * Returns the SSID only when the Wi-Fi network is connected and an SSID is available;
	 * otherwise it returns the default text.
	 */
	public String getCurCamName() {
		String SSID = "No Cameras Connected";
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (networkInfo != null) {
		    if (networkInfo.isConnected()) {
		        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		        if (wifiInfo != null && wifiInfo.getSSID() != null) {
		            SSID = wifiInfo.getSSID();
		        }
		    }
		}
		return SSID;
	}

	

	public class MyListOnItemLongClick implements AdapterView.OnItemLongClickListener
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			
			// Returning false leaves the long press unconsumed, so it causes no handling here.
			return false;
		}
		
	}
	
	
	/**
	 * Reports zero rows and no views, so a list bound to it shows nothing.
	 */
	public class MyListViewAdapter extends BaseAdapter {

		LayoutInflater inflater;
		 
	    ArrayList<String> filename;
	 
	    public MyListViewAdapter(Context context)
	    {
		    inflater = LayoutInflater.from(context);
	    }
	
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
	}
	
	
	/**
	 * Pinned-section adapter whose row count comes from filename and whose row text and type come
	 * from child at the same position.
	 */
	public class MyListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
 
	    LayoutInflater inflater;
	 
	    ArrayList<String> filename;
	 
	    public MyListAdapter(Context context)
	    {
		    inflater = LayoutInflater.from(context);
	    }
	 
	    @Override
	    public int getCount() {
	    	Logger.e(TAG, "getCount() - " + filename.size());
		    if(filename != null) {
			    return   filename.size();
		     }
		    else
		    {
			    return 0;
		    }
	    }
	 
		@Override
	    public Object getItem(int position) {
			Logger.e(TAG, "getItem() - " + position);
	        // The item for a row is its position, boxed as an Integer.
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	    	Logger.e(TAG, "getItemId() - " + position);
	        return position;
	    }
	
	    
	    /**
	     * Row fields for a view type and three child views.
	     */
	    private  class ViewHolder{
	    	int type;  
	    	
	    	ImageView mWifi_connect; 
	        TextView textView;
	        TextView curContent;
	    }
	    
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        
            // A new row view is inflated on every call, and position indexes child, so child must
            // be at least as long as filename.
            convertView = inflater.inflate(R.layout.item_setting_list, null);

	        TextView txt=convertView.findViewById(R.id.textView);
	        // Section rows show the marker text itself; item rows show the first string of that
	        // row's list.
	        txt.setText(child.get(position).get(0));	//item name
	        Log.i("--<>--","SETTING" + child.get(position).get(0));
	        
	        return convertView;
	    }
	    
	    @Override
	    public int getViewTypeCount() {
	        // Two types, ITEM (0) and SECTION (1), which covers every value getItemViewType can
	        // return.
	        return 2;
	    }
	
	    @Override
	    public int getItemViewType(int position) {
	        // With initData's layout, rows 0 and 4 hold "title" and are SECTION, while rows 1 to 3
	        // and 5 are ITEM.
	        return (child.get(position).get(0).equals("title")) ? SECTION : ITEM;
	    }
	
	    @Override
	    public boolean isItemViewTypePinned(int position) {
	        // Only position 1 is reported as pinned; in initData's layout that is the first item
	        // row after section 0.
	        return position == 1;
	    }
	    
	}

	
	public class MyListOnItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	    	
		}
		
	}
	
	// 查询当前值线程
	public void StartGetAllItemStatus()
	{							
		// Sized from filename on the first call only; later calls reuse the same array.
		if(fileContent == null) {
			fileContent = new int[filename.size()];
		}
		// Every row is reset to 0 before the worker starts, so a reader sees 0 until that row is
		// filled.
		for(int i = 0; i < filename.size(); i++)
		    fileContent[i] = 0;
		// Camera requests run here, off the main thread, and the result is reported through
		// mainHandler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// 获取文件内容
					for(int i = 0; i < filename.size(); i++)
					{
						Log.i("--<>--","SETTING" + filename.get(i));
						// Rows whose label matches one of five string resources are set to 255
						// without any camera request.
						if(filename.get(i).equals(getString(R.string.WifiName))) {
						    fileContent[i] = 255;
						} else if(filename.get(i).equals(getString(R.string.Password))) {
						    fileContent[i] = 255;
						} else if(filename.get(i).equals(getString(R.string.Version))) {
						    fileContent[i] = 255;
						} else if(filename.get(i).equals(getString(R.string.SYSRESET))) {
						    fileContent[i] = 255;
					   	} else if(filename.get(i).equals(getString(R.string.FORMAT))) {
					   	    fileContent[i] = 255;
					   	} else if(child.get(i).get(0).equals("title")) {
							fileContent[i] = 255;
						} else {
							// Parses the command as the text between "cmd=" and "&par"; for
							// example "cmd=2002&par=1" gives "2002".
							String cmd_text = child_cmd.get(i).get(0);
						 	// If either marker is missing, indexOf gives -1 and substring throws;
						 	// the catch below then ends the activity.
						 	String cmd = cmd_text.substring(cmd_text.indexOf("cmd=") + 4,cmd_text.indexOf("&par"));
							int value = cameraRequest.getTargetSettingValue(cmd);
							// Negative values and 255 are treated as no reading, so every branch
							// below except the last needs a value of 0 or more that is not 255.
							if(value >= 0 && value != 255 && cmd.equals("2002") && "M20".equals("" + Camera_Version)) 
								fileContent[i] = value;
							else if(value >= 0 && value != 255 && cmd.equals("2002") && new_hardware_result_fg) {
							    if(value == 5) value = 0;
							    else value = value + 1;
							    fileContent[i] = value;
							} else if(value >= 0 && value != 255) 
								fileContent[i] = value;
							else
								fileContent[i] = 255;
						}
					}
				}
				catch(Exception e)
				{
					// Any failure on any row ends the activity and skips the refresh message, so
					// rows already read are never shown.
					doBack();
					return;
				}
				
				// 消息
				mainHandler.sendEmptyMessage(1);
				
			}
		}).start();
	}

	private void initData()
	{
		// Clearing first makes a repeat call rebuild the six rows instead of adding to them.
		filename.clear();
		child.clear();
		child_cmd.clear();
        /////////////////////////////////////////////////////////////////////////////
		// 添加第一个Title 
		filename.add("\ufffd\ufffd\ufffd\ufffd\ufffdSection Title0\ufffd\u01e4\ufffd");
		// A section row puts the same list object into both child and child_cmd, so both hold only
		// the "title" marker.
		List<String> list = new ArrayList<String>();	//list transfer to child
		list.add("title");
		child.add(list);
		child_cmd.add(list);
		/////////////////////////////////////////////////////////////////////////////
		// 添加第一个Title 的Item
		filename.add("\ufffd\ufffd\ufffd\ufffd\ufffdTitle0\ufffd\u01e4\ufffd");
		// An item row holds seven entries, matched index by index with its command list below; the
		// adapter reads only index 0.
		List<String> list1 = new ArrayList<String>();
		list1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem0");
		list1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem1");
		list1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem2");
		list1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem3");
		list1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem4");
		list1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem5");
		list1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem6");
		child.add(list1);
		//cmd
		List<String> list1_cmd = new ArrayList<String>();
		// The status thread reads only index 0 of this list, and expects the "cmd=" and "&par"
		// markers in it.
		list1_cmd.add("\ufffd\u0264\ufffdcmd0");
		list1_cmd.add("\ufffd\u0264\ufffdcmd1");
		list1_cmd.add("\ufffd\u0264\ufffdcmd2");
		list1_cmd.add("\ufffd\u0264\ufffdcmd3");
		list1_cmd.add("\ufffd\u0264\ufffdcmd4");
		list1_cmd.add("\ufffd\u0264\ufffdcmd5");
		list1_cmd.add("\ufffd\u0264\ufffdcmd6");
		child_cmd.add(list1_cmd);
		/////////////////////////////////////////////////////////////////////////////
		// 添加下一个Title 
		filename.add("\ufffd\ufffd\ufffd\ufffd\ufffdTitle1\ufffd\u01e4\ufffd");
		// Second item row of the first section, filled the same way as the row before it.
		List<String> list2 = new ArrayList<String>();
		list2.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem0");
		list2.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem1");
		list2.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem2");
		list2.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem3");
		list2.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem4");
		list2.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem5");
		list2.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem6");
		child.add(list2);
		//cmd
		List<String> list2_cmd = new ArrayList<String>();
		list2_cmd.add("\ufffd\u0264\ufffdcmd0");
		list2_cmd.add("\ufffd\u0264\ufffdcmd1");
		list2_cmd.add("\ufffd\u0264\ufffdcmd2");
		list2_cmd.add("\ufffd\u0264\ufffdcmd3");
		list2_cmd.add("\ufffd\u0264\ufffdcmd4");
		list2_cmd.add("\ufffd\u0264\ufffdcmd5");
		list2_cmd.add("\ufffd\u0264\ufffdcmd6");
		child_cmd.add(list2_cmd);
		/////////////////////////////////////////////////////////////////////////////
		// 添加下一个Title 
		filename.add("\ufffd\ufffd\ufffd\ufffd\ufffdTitle2\ufffd\u01e4\ufffd");
		// Third item row of the first section; its index is 3.
		List<String> list3 = new ArrayList<String>();
		list3.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem0");
		list3.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem1");
		list3.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem2");
		list3.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem3");
		list3.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem4");
		list3.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem5");
		list3.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem6");
		child.add(list3);
		//cmd
		List<String> list3_cmd = new ArrayList<String>();
		list3_cmd.add("\ufffd\u0264\ufffdcmd0");
		list3_cmd.add("\ufffd\u0264\ufffdcmd1");
		list3_cmd.add("\ufffd\u0264\ufffdcmd2");
		list3_cmd.add("\ufffd\u0264\ufffdcmd3");
		list3_cmd.add("\ufffd\u0264\ufffdcmd4");
		list3_cmd.add("\ufffd\u0264\ufffdcmd5");
		list3_cmd.add("\ufffd\u0264\ufffdcmd6");
		child_cmd.add(list3_cmd);
		/////////////////////////////////////////////////////////////////////////////
		// 添加第2个Title 
		filename.add("\ufffd\ufffd\ufffd\ufffd\ufffdSection Title1\ufffd\u01e4\ufffd");
		// Second section row at index 4, built like the first one with the "title" marker.
		List<String> list4 = new ArrayList<String>();	//list transfer to child
		list4.add("title");
		child.add(list4);
		child_cmd.add(list4);
		/////////////////////////////////////////////////////////////////////////////
		// 添加第2个Title 的Item
		filename.add("\ufffd\ufffd\ufffd\ufffd\ufffdTitle3\ufffd\u01e4\ufffd");
		// The one item row under the second section, at index 5, the last row in the list.
		List<String> list4_1 = new ArrayList<String>();
		list4_1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem0");
		list4_1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem1");
		list4_1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem2");
		list4_1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem3");
		list4_1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem4");
		list4_1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem5");
		list4_1.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdItem6");
		child.add(list4_1);
		//cmd
		List<String> list4_1_cmd = new ArrayList<String>();
		list4_1_cmd.add("\ufffd\u0264\ufffdcmd0");
		list4_1_cmd.add("\ufffd\u0264\ufffdcmd1");
		list4_1_cmd.add("\ufffd\u0264\ufffdcmd2");
		list4_1_cmd.add("\ufffd\u0264\ufffdcmd3");
		list4_1_cmd.add("\ufffd\u0264\ufffdcmd4");
		list4_1_cmd.add("\ufffd\u0264\ufffdcmd5");
		list4_1_cmd.add("\ufffd\u0264\ufffdcmd6");
		child_cmd.add(list4_1_cmd);
				
	}
	
	
}
