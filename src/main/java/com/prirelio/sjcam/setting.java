/*
 * Shows the camera's settings as a pinned-section list and sends the chosen option to the camera
 * as a command URL. init builds three index-aligned lists: filename holds the row labels, child
 * holds each row's option labels and child_cmd holds one command URL per option. A row whose entry
 * is "title" is a section header. StartGetAllItemStatus queries every row's current value on a
 * worker thread and stores it in fileContent, which MyAdapter uses to show the selected option.
 * Tapping a row runs StartGetItemStatus, which builds a radio panel with createRadioButton;
 * checking an option sends its URL on another thread. Worker threads report back by posting
 * message codes to mHandlerConnect, whose main-thread handler changes the views, and a pending
 * message 24 returns to the preview after two minutes without a tap.
 */
package com.prirelio.sjcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirelio.obsolete.explorer_define;
import com.prirelio.sjcam.ore.OreMainActivity;
import com.prirelio.util.Logger;
import com.prirelio.util.SharedPreferencesUtils;
import com.prirelio.util.StateTag;
import com.prirelio.widget.MyLoadingDialog;
import com.prirelio.widget.PinnedSectionListView;
import com.caltadex.philipscamera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class setting extends Activity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * The two view types returned by MyAdapter.getItemViewType: a row whose first child entry is
	 * "title" is a SECTION and is pinned, every other row is an ITEM.
	 */
	public static final int ITEM = 0, SECTION = 1;
	private static final String TAG = "SettingActivity";
	/**
	 * Row labels in display order; a row's index here is also its index in child, child_cmd and
	 * fileContent. MyAdapter holds a reference to this same list.
	 */
	public ArrayList<String> filename = new ArrayList<String>();
	/**
	 * Per row, the option labels shown in the radio panel and the context menu. Section rows hold
	 * only "title", and the two version rows hold a single display string.
	 */
	public List<List<String>> child;
	/**
	 * Per row, the command URL for each option, in the same order as child, so option n of a row
	 * sends child_cmd.get(row).get(n). Rows that send nothing hold "title".
	 */
	public List<List<String>> child_cmd;
	public PinnedSectionListView listView;
	public static String storagespace = "";
	/**
	 * The command string about to be sent; worker threads read it after they start, so each send
	 * path sets it before starting its thread.
	 */
	public String ItemStr;
	/**
	 * Per row, the index into child of the option the camera reports; 255 makes the adapter show
	 * an empty value. Allocated on the first StartGetAllItemStatus call.
	 */
	public int[] fileContent = null;
	/**
	 * Row most recently tapped or long-pressed; the panel, the dialogs, the context menu and
	 * message 9 all act on this row.
	 */
	public int itemPos = 0;
	/**
	 * Option index that message 9 copies into fileContent for row itemPos.
	 */
	public int itemChildPos = 0;
	/**
	 * Option index derived from the camera's reply by StartGetItemStatus; createRadioButton checks
	 * this option when it builds the panel.
	 */
	public int childMenuStatus = 0;
	/**
	 * Set in onCreate when the camera's origin info contains "660"; it shifts the value read for
	 * command 2002 by one.
	 */
	public boolean new_hardware_result_fg = false;
	/**
	 * 0 until the RadioGroup's first check callback has been swallowed. createRadioButton resets
	 * it to 0 for every new group that starts with an option checked, and sets 1 otherwise.
	 */
	public int firstradiobutton = 0;
	/**
	 * Container for the option panel. While it is visible, a tap, the return button, the back key
	 * or the timeout only close it.
	 */
	private LinearLayout radiobuttonLayout;
	private ImageView mReturn_button;
	/**
	 * A TextView that shows the success or failure text; while it is visible, taps, option
	 * changes, the return button and every key are ignored.
	 */
	public TextView mProgressBar;
	MyAdapter myListViewAdapter;
	private MyLoadingDialog myLoadingDialog = null;

	// 从相机版本字符串的第二个字符解析出的版本号
	private int versionCode = 0;
	/**
	 * Context used for toasts raised from the handler; cleared in onDestroy.
	 */
	public Context instance = null;
	// 2分钟后自动返回预览界面
	private static final int OUT_TIME = 1000 * 60 * 2;
	/**
	 * Model name taken from the intent's CameraVersion. "X2000" adds extra rows in init, and "M20"
	 * or "660" change how the 2002 value is read.
	 */
	private String cameraVersion;
	/**
	 * Version string from preferences, shown in the CheckVersion row; versionCode is parsed from
	 * its second character.
	 */
	private String version;

	/**
	 * Handles a row tap by restarting the timeout, ignoring it while feedback text shows, closing
	 * an open panel instead of acting, and then dispatching on the row's label.
	 */
	private AdapterView.OnItemClickListener select_item = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int index, long id)
		{
			// Removing the pending 24 before queuing a new one keeps a single timeout pending, two
			// minutes from the latest tap.
			mHandlerConnect.removeMessages(24);
			mHandlerConnect.sendEmptyMessageDelayed(24, OUT_TIME);

			// 如果PROGRESSBAR显示了，就不能操作了
			if (mProgressBar != null){
				// While the success or failure text is showing, clicks are ignored until message 1
				// or 9 hides it.
				if (mProgressBar.getVisibility() == View.VISIBLE){
					return;
				}
			}

			// A tap while the panel is open only closes it; the tapped row is not selected.
			if (radiobuttonLayout.getVisibility() == View.VISIBLE){
				radiobuttonLayout.setVisibility(View.GONE);
				return;
			}
			// Section header rows ignore taps.
			if (child.get(index).get(0).equals("title")){
				return;
			}
			itemPos = index;
			Log.i("tag", "position:" + index + " child_cmd SIZE:" + child_cmd.size());
			// Wifi name and version rows only display; the password row opens text input; reset
			// and format ask for confirmation. Every other row reads its value from the camera,
			// and the resulting message 3 opens the panel.
			if (filename.get(index).equals(getString(R.string.WifiName))){ // WifiName
			}else if (filename.get(index).equals(getString(R.string.Password))){
				inputTitleDialog("");
			}else if (filename.get(index).equals(getString(R.string.Version))){ // Version
			}else if (filename.get(index).equals(getString(R.string.SYSRESET))){ // REST
				confirmmodifySystemDialog(getString(R.string.SYSRESET));
			}else if (filename.get(index).equals(getString(R.string.FORMAT))){
				confirmmodifySystemDialog(getString(R.string.FORMAT));
			}else{ // 其他的设置项
				StartGetItemStatus();
			}
			myListViewAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Reacts to a check in the option panel: the trailing button closes the panel, the first
	 * callback after the panel is built is skipped, and any other option is sent to the camera.
	 */
	private RadioGroup.OnCheckedChangeListener checkedchangelistener = new RadioGroup.OnCheckedChangeListener()
	{
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			Log.i(TAG, "----paramAnonymousInt----" + checkedId);
			if (mProgressBar != null){
				if (mProgressBar.getVisibility() == View.VISIBLE){
					return;
				}
			}
			
			Log.i(TAG, "----childMenuStatus----" + childMenuStatus);

			// The trailing button added by createRadioButton has an id equal to the option count.
			// For example, a four-option row gives ids 0 to 3 to the options and 4 to the trailing
			// button, so checking 4 closes the panel without sending.
			if (checkedId == child.get(itemPos).size())
			{ // 点了Radiobutton的背景
				radiobuttonLayout.removeAllViews();
				radiobuttonLayout.setVisibility(View.GONE);
			}
			else if ((checkedId < 0) && (checkedId >= child.get(itemPos).size()))
			{ // 点了无效区域
				return;
			}
			else
			{ // 点了有效的Radio按钮
				// This first callback comes from the pre-checked option being added to the group,
				// not from the user; without the skip, opening the panel would resend the current
				// value.
				if (firstradiobutton == 0)
				{
					firstradiobutton = 1;
					return;
				}
				// createRadioButton gives each option button its index as id, so checkedId selects
				// the matching URL of row itemPos.
				ItemStr = child_cmd.get(itemPos).get(checkedId);
				Log.e(TAG, "onCheckedChanged: ====" + ItemStr);
				itemChildPos = checkedId;
				// The network send runs off the main thread; the result is posted as 2 (success)
				// or 7 (failure).
				new Thread(new Runnable()
				{
					public void run()
					{

						explorer_define explorer = new explorer_define();
						if (explorer.sendCmd(ItemStr))
						{
							sendMessage(2);
						}
						else
						{
							// a failed send keeps the row at the option it showed
							itemChildPos = fileContent[itemPos];
							sendMessage(7);
						}
						// After 300 ms, message 9 stores itemChildPos into fileContent and
						// refreshes the row.
						mHandlerConnect.sendEmptyMessageDelayed(9, 300);
					}
				}).start();
			}
		}
	};

	/**
	 * A long press closes an open panel and records the pressed row; returning true marks the long
	 * press as handled.
	 */
	private AdapterView.OnItemLongClickListener select_item_long = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
		{
			if (radiobuttonLayout.getVisibility() == View.VISIBLE){
				radiobuttonLayout.setVisibility(View.GONE);
			}

			itemPos = position;

			myListViewAdapter.notifyDataSetChanged();
			return true;
		}
	};

	/**
	 * Runs on the main thread; each case is a message code posted by a worker thread, by a delayed
	 * self-post or by the timeout logic.
	 */
	private Handler mHandlerConnect = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				// arg1 is 30034 only when inputTitleDialog sent a command containing 3003 or 3004;
				// those also show the restart toast.
				case 2: // 发单个命令成功
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setText(getString(R.string.success));
					if (msg.arg1 == 30034){
						Toast.makeText(instance, getString(R.string.restart_exe), Toast.LENGTH_SHORT).show();
					}
					break;
				// Posted by StartGetItemStatus once childMenuStatus holds the option to check.
				case 3: // 返回状态
					// child is null once onDestroy has run: a status that arrives after leaving
					// opens no panel.
					if (child != null){
						createRadioButton();
					}
					break;
				case 7: // 发命令失败
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setText(getString(R.string.failure));
					break;
				// The dialog and context-menu send paths post this one second after their result
				// so that the feedback text stays visible briefly.
				case 1: // 隐藏
					mProgressBar.setVisibility(View.INVISIBLE);
					radiobuttonLayout.setVisibility(View.GONE);
					break;
				case 9: // 隐藏
					mProgressBar.setVisibility(View.INVISIBLE);
					radiobuttonLayout.setVisibility(View.GONE);
					// Commits the chosen option so the row shows it; after a failed send
					// itemChildPos already holds the row's old value, so the row does not change.
					fileContent[itemPos] = itemChildPos;
					myLoadingDialog.dismiss();
					myListViewAdapter.notifyDataSetChanged();
					break;
				// Removes the network id saved under "networkID" (default -1) from the Wi-Fi
				// configuration, then finishes this screen and opens OreMainActivity.
				case 26:
					Toast.makeText(instance, getString(R.string.restart_exe), Toast.LENGTH_LONG).show();
					WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
					Integer mNetworkID = (Integer) SharedPreferencesUtils.getParam(getApplicationContext(), "networkID", -1);
					wm.removeNetwork(mNetworkID);
					setting.this.finish();
					Intent i = new Intent(setting.this, OreMainActivity.class);
					startActivity(i);
					break;
				// Posted after a reset or format command succeeds: all row values are read again
				// because the command may have changed them.
				case 20: // 命令成功后重新读取所有设置状态
					StartGetAllItemStatus();
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setText(getString(R.string.success));
					break;
				case 8: // 返回所有设置状态成功
					myListViewAdapter.notifyDataSetChanged();
					break;
				// The inactivity timeout; a failed status sweep also posts it so that the screen
				// leaves.
				case 24:
					doBack();
					break;
				// Shows the loading dialog for two seconds by queuing 22 to dismiss it.
				case 21:
					myLoadingDialog.show();
					sendEmptyMessageDelayed(22, 2000);
					break;
				case 22:
					myLoadingDialog.dismiss();
					break;
				case 23:
					if (msg.obj == null){
						storagespace = "0 M";
					}
					else{
						// Converts a byte count to whole megabytes. For example, "5242880" divides
						// to 5, which becomes "5.0 M"; a null obj gives "0 M".
						storagespace = (float) (Integer.parseInt((String) msg.obj) / 1048576) + " M";
					}
					break;
			}
		}
	};

	/**
	 * Sends the mode-change command with currentMode as the par value on the calling thread, which
	 * blocks until the send returns; the result is only logged.
	 */
	public void changMode(int currentMode) {
		explorer_define explorer = new explorer_define();
		boolean res = explorer.sendCmd("http://192.168.1.254/?custom=1&cmd=3001&par=" + currentMode);
		Log.e(TAG, "changMode:FragmentAlbum切换模式 " + res);
	}
	
	
	/**
	 * When the panel is open the call only closes it and queues no new timeout; otherwise it opens
	 * PreviewActivity and finishes this screen.
	 */
	private void doBack() {
		if (radiobuttonLayout.getVisibility() == View.VISIBLE){
			radiobuttonLayout.setVisibility(View.GONE);
			return;
		}
		Intent intent = new Intent(this,PreviewActivity.class);
		startActivity(intent);
		this.finish();
		
	}

	/**
	 * Order matters: versionCode and cameraVersion must be set before init, which picks rows from
	 * them and starts the status sweep. Only then are the views found and the adapter attached.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inTime=SystemClock.uptimeMillis();
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_setting);

		instance = this;
		version = (String) SharedPreferencesUtils.getParam(this, "version", "unKnow Version");
		// The digit comes from the second character of the version string; for example, "V3..."
		// gives versionCode 3. The default "unKnow Version" leaves versionCode at 0.
		if (!version.contains("unKnow")){
			versionCode = Integer.parseInt(version.subSequence(1, 2) + "");
		}

		Bundle extras = new Bundle();
		Intent intent = getIntent();
		extras = intent.getExtras();
		// Any failure while reading the "camera" extra is only logged; cameraVersion then stays
		// null, so no X2000 rows are added and the 660 flag stays false.
		try
		{
			Serializable v = extras.getSerializable("camera");
			StateTag.CameraVersion camera = (StateTag.CameraVersion) v;
			Logger.e(TAG, "Camera Mana Name : " + camera.getManaName());
			cameraVersion = camera.getManaName();
			String originInfo = camera.getOriginInfo();
			if (originInfo != null && originInfo.contains("660")){
				new_hardware_result_fg = true;
			}
			Logger.e(TAG, "fg : " + new_hardware_result_fg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(TAG, "获取Intent中的CameraVersion对象出错");
		}
		
		fromWhatMode=extras.getInt("Mode", -1);
		// Lists are built before the adapter is created; the adapter receives the same filename
		// list below.
		init();
		myLoadingDialog = MyLoadingDialog.createDialog(this);
		mProgressBar = findViewById(R.id.loading);
		mReturn_button = findViewById(R.id.return_button);
		mReturn_button.setOnClickListener(this);
		radiobuttonLayout = findViewById(R.id.radiobuttonLayout);
		FrameLayout backgroundLayout = findViewById(R.id.background_FrameLayout);
		backgroundLayout.setBackgroundColor(Color.WHITE);
		myListViewAdapter = new MyAdapter(this);
		myListViewAdapter.filename = filename;
		listView = findViewById(R.id.listView);
		listView.setAdapter(myListViewAdapter);
		listView.setOnItemClickListener(select_item);
		listView.setOnItemLongClickListener(select_item_long);
		listView.setShadowVisible(false);
		registerForContextMenu(listView);
		// Starts the first two-minute timeout, so the screen returns to the preview if it is never
		// touched.
		if (mHandlerConnect != null){
			mHandlerConnect.sendEmptyMessageDelayed(24, OUT_TIME);
		}
	}

	private int fromWhatMode;
	private long inTime;

	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Clears every queued message so that no handler case runs against the cleared lists. Worker
	 * threads still running can post afterwards, which is why message 3 checks child for null.
	 */
	protected void onDestroy()
	{
		Log.e("ncyc", "setting - onDestroy");
		super.onDestroy();
		if (mHandlerConnect != null){
			mHandlerConnect.removeMessages(24);
			mHandlerConnect.removeCallbacksAndMessages(null);
		}

		// Clearing this list also empties the adapter's view of it, because both refer to the same
		// ArrayList.
		if (filename != null)
		{
			filename.clear();
			filename = null;
		}
		if (child != null)
		{
			child.clear();
			child = null;

		}
		if (child_cmd != null)
		{
			child_cmd.clear();
			child_cmd = null;
		}
		instance = null;
	}

	/**
	 * While the feedback text is visible every key is swallowed; the back key goes through doBack
	 * so that an open panel closes first.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (mProgressBar != null){
			if (mProgressBar.getVisibility() == View.VISIBLE){
				return true;
			}
		}

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The message is only displayed; on OK the command sent is option 0 of row itemPos. Success
	 * posts 20, which reads all rows again, failure posts 7, and 1 hides the text one second
	 * later.
	 */
	public void confirmmodifySystemDialog(String message)
	{
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(message).setNegativeButton(R.string.no, null).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int which)
			{
				new Thread(new Runnable()
				{
					public void run()
					{
						ItemStr = child_cmd.get(itemPos).get(0);
						Log.i("SettingActivity", "---ItemStr---" + ItemStr);
						explorer_define explorer = new explorer_define();
						if (explorer.sendCmd(ItemStr))
						{
							Log.e(TAG, "run: 成功");
							sendMessage(20);
						}
						else
						{
							sendMessage(7);
						}
						try
						{
							Thread.sleep(1000L);
						}
						catch (InterruptedException e)
						{
						}
						sendMessage(1);
					}
				}).start();
			}
		}).show();
	}

	/**
	 * Builds a RadioGroup holding one button per option of row itemPos, each with its index as id,
	 * plus a trailing button whose id is the option count. The option at childMenuStatus is
	 * checked.
	 */
	@SuppressWarnings("deprecation")
	public void createRadioButton()
	{
		Context context;
		RadioButton radioButton;

		radiobuttonLayout.removeAllViews();
		radiobuttonLayout.setVisibility(View.VISIBLE);
		// With no option checked below, no first check callback comes to swallow.
		firstradiobutton = childMenuStatus < child.get(itemPos).size() ? 0 : 1;
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setClickable(true);
		radioGroup.setOnCheckedChangeListener(checkedchangelistener);
		context = getApplicationContext();
		int i = 0;
		while (i < child.get(itemPos).size())
		{
			radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_xml, null);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			radioButton.setText(child.get(itemPos).get(i));
			radioButton.setId(i);
			radioButton.setClickable(true);
			radioButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					Log.i(TAG, "---onclick---" + view.getId());
					// Tapping the option that is already checked changes nothing in the group, so
					// no check callback follows; this click listener closes the panel in that
					// case.
					if (view.getId() == childMenuStatus){
						radiobuttonLayout.setVisibility(View.GONE);
					}
				}
			});
			radioButton.setPadding(2, 2, 40, 2);
			if (i == 0){
				radioButton.setBackgroundResource(R.drawable.setting_item_mid);
			}
			else{
				radioButton.setBackgroundResource(R.drawable.setting_item_mid);
			}
			// Checking the button before it is added makes the group report the check, which
			// checkedchangelistener skips. If childMenuStatus is out of range, for example 7 on a
			// four-option row, no option is checked.
			if (i == childMenuStatus)
			{
				radioButton.setChecked(true);
				radioButton.setEnabled(true);
			}
			else{
				radioButton.setChecked(false);
			}
			radioGroup.addView(radioButton);
			i += 1;
		}

		// Trailing button with id i, which equals the option count after the loop; checking it
		// closes the panel.
		radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_down_xml, null);
		radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		radioButton.setId(i);
		radioButton.setPadding(2, 2, 2, 2);
		radioButton.setBackgroundResource(R.drawable.setting_item_down);
		radioButton.setChecked(false);
		radioGroup.addView(radioButton);

		radiobuttonLayout.addView(radioGroup);
	}

	/**
	 * Takes the command id from between "cmd=" and "&par" in the row's first URL, so
	 * "...cmd=2003&par=0" gives "2003". It queries the camera's value for that id, maps the value
	 * to an option index and posts 3 to open the panel.
	 */
	public void StartGetItemStatus()
	{
		final String cmd = child_cmd.get(itemPos).get(0);
		// Rows whose command is "title", such as the version rows, open no panel.
		if (cmd.equals("title")){
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				childMenuStatus = 0;
				String cmdId = cmd.substring(cmd.indexOf("cmd=") + 4, cmd.indexOf("&par"));
				explorer_define explorer = new explorer_define();
				int i = explorer.getTheStateValue("http://192.168.1.254/?custom=1&cmd=3014", cmdId, "Status");
				Log.i(TAG, "onCreateContextMenu temp3:" + cmdId);
				Log.i(TAG, "onCreateContextMenu temp4:" + i);
				// Command ids 2003, 2005 and 3007 map camera values to options through fixed
				// tables. For 2005, a value of 0 gives option 0, 3 gives 1, 9 gives 3, 12 gives 4
				// and any other value gives 2.
				if ("2003".equals(cmdId))
				{
					if (i == 2)
					{
						childMenuStatus = 2;
					}
					else if (i == 1)
					{
						childMenuStatus = 1;
					}
					else
					{
						childMenuStatus = 0;
					}
					sendMessage(3);
				}
				else if ("2005".equals(cmdId))
				{
					if (i == 0)
					{
						childMenuStatus = 0;
					}
					else if (i == 3)
					{
						childMenuStatus = 1;
					}
					else if (i == 9)
					{
						childMenuStatus = 3;
					}
					else if (i == 12)
					{
						childMenuStatus = 4;
					}
					else
					{
						childMenuStatus = 2;
					}
					sendMessage(3);
				}
				else if ("3007".equals(cmdId))
				{
					if (i == 0)
					{
						childMenuStatus = 0;
					}
					else if (i == 3)
					{
						childMenuStatus = 2;
					}
					else
					{
						childMenuStatus = 1;
					}
					sendMessage(3);
				}
				else if ((i >= 0) && (i != 255) && (cmdId.equals("2002")) && ("M20".equals(cameraVersion) || "660".equals(cameraVersion)))
				{
					childMenuStatus = i;
					sendMessage(3);
				}
				else if ((i >= 0) && (i != 255) && (cmdId.equals("2002")) && new_hardware_result_fg)
				{
					if (i == 5){
						i = 0;
					}
					else{
						i = i + 1;
					}
					childMenuStatus = i;
					sendMessage(3);
				}
				else if ((i >= 0) && (i != 255))
				{
					childMenuStatus = i;
					sendMessage(3);
				}
				else
				{
					childMenuStatus = 0;
					sendMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Allocates fileContent once, sized to the rows built by init, and zeroes it on the calling
	 * thread. A worker thread then fills each row and posts 8 to redraw.
	 */
	public void StartGetAllItemStatus()
	{
		if (fileContent == null){
			fileContent = new int[filename.size()];
		}
		// Until the sweep writes a row, the row shows its first option, because 0 is a valid index
		// into child.
		for (int i = 0; i < filename.size(); i++)
		{
			fileContent[i] = 0;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{

					for (int i = 0; i < filename.size(); i++)
					{
						// Rows that only display or confirm get 255, so the adapter leaves their
						// value empty.
						if (filename.get(i).equals(getString(R.string.WifiName)))
						{// 无线名称
							fileContent[i] = 255;
						}
						else if (filename.get(i).equals(getString(R.string.Password)))
						{// 密码
							fileContent[i] = 255;
						}
						else if (filename.get(i).equals(getString(R.string.Version)))
						{// 版本
							fileContent[i] = 255;
						}
						else if (filename.get(i).equals(getString(R.string.SYSRESET)))
						{// 恢复默认设置
							fileContent[i] = 255;
						}
						else if (filename.get(i).equals(getString(R.string.FORMAT)))
						{// 格式化
							fileContent[i] = 255;
						}
						else if (child.get(i).get(0).equals("title"))
						{ // title 不设置
							fileContent[i] = 255;
						}
						else
						{
							String cmd = child_cmd.get(i).get(0);
							// The version rows end here with value 0, so the adapter shows their
							// single entry, the version text.
							if (cmd.equals("title"))
							{ // 不获取title 设置
								continue;
							}

							// A URL without "cmd=" or "&par" makes substring throw; the catch
							// below handles it.
							int indexStart = cmd.indexOf("cmd=");
							int indexEnd = cmd.indexOf("&par");
							String cmdId = cmd.substring(indexStart + 4, indexEnd);
							explorer_define explorer = new explorer_define();
							if ("1005".equals(cmdId)){
								Log.e("SettingActivity", "sxxx disa..");
							}
							int status = explorer.getTheStateValue("http://192.168.1.254/?custom=1&cmd=3014", cmdId, "Status");
							Log.i(TAG, "获取相机状态temp3=" + cmdId + "-----temp4=" + status);
							if ("1005".equals(cmdId)){
								Log.e("SettingActivity", "sxxx disa.." + status);
							}
							// Same value-to-option tables as StartGetItemStatus, except that an
							// unknown or 255 value here gives 255 (an empty value) instead of
							// option 0.
							if ("2003".equals(cmdId))
							{
								if (status == 2)
								{
									fileContent[i] = 2;
								}
								else if (status == 1)
								{
									fileContent[i] = 1;
								}
								else
								{
									fileContent[i] = 0;
								}
							}
							else if ("2005".equals(cmdId))
							{
								if (status == 0)
								{
									fileContent[i] = 0;
								}
								else if (status == 3)
								{
									fileContent[i] = 1;
								}
								else if (status == 9)
								{
									fileContent[i] = 3;
								}
								else if (status == 12)
								{
									fileContent[i] = 4;
								}
								else
								{
									fileContent[i] = 2;
								}
							}
							else if ("3007".equals(cmdId))
							{
								if (status == 0)
								{
									fileContent[i] = 0;
								}
								else if (status == 3)
								{
									fileContent[i] = 2;
								}
								else
								{
									fileContent[i] = 1;
								}
							}
							else if ((status >= 0) && (status != 255) && (cmdId.equals("2002")) && ("M20".equals(cameraVersion) || "660".equals(cameraVersion)))
							{
								fileContent[i] = status;
							}
							else if ((status >= 0) && (status != 255) && (cmdId.equals("2002")) && new_hardware_result_fg)
							{
								if (status == 5){
									status = 0;
								}
								else{
									status = status + 1;
								}
								fileContent[i] = status;

							}
							else if ((status >= 0) && (status != 255))
							{
								fileContent[i] = status;
							}
							else
							{
								fileContent[i] = 255;
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any failure during the sweep leaves the screen through doBack, posted to the
					// main thread as the timeout (24). A sweep that fails because the screen is
					// already finishing leaves nothing.
					if (!isFinishing()){
						sendMessage(24);
					}
					return;
				}

				// Reached only when every row was processed without an exception.
				sendMessage(8);
			}
		}).start();
	}

	/**
	 * Accepts 1 to 16 ASCII letters or digits; its only caller has already checked the length, so
	 * input that passes is 8 to 16 such characters.
	 */
	private boolean checkInput(String input)
	{
		// 数字和字母组成的1-16位字符串
		Pattern p = Pattern.compile("^[A-Za-z0-9]{1,16}$");
		Matcher m = p.matcher(input);
		if (!m.matches()){
			return false;
		}
		return true;
	}

	/**
	 * Asks for free text for row itemPos and sends the row's first URL with the text appended. The
	 * positive button closes the dialog even when a toast rejects the input, so the user taps the
	 * row again.
	 */
	private void inputTitleDialog(String text) // 输入WIFI名字或密码对话框
	{
		View v = LayoutInflater.from(this).inflate(R.layout.input_dialog_layout, null);
		final EditText inputServer = v.findViewById(R.id.dialog_edit);
		inputServer.setFocusable(true);
		inputServer.setText(text);
		TextView mTextTip = v.findViewById(R.id.dialog_text);
		mTextTip.setText(R.string.input_hint);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		builder.setTitle(filename.get(itemPos)).setIcon(R.drawable.dialog_logo).setView(v);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				String str = inputServer.getText().toString();

				// 8-16位的字符串
				if (str.length() < 8){
					Toast.makeText(getApplicationContext(), R.string.hint10, Toast.LENGTH_SHORT).show();
				}
				else if (str.length() > 16){
					Toast.makeText(getApplicationContext(), R.string.hint11, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (checkInput(str))
					{
						ItemStr = child_cmd.get(itemPos).get(0) + str;
						// A command containing 3004 stores the entered text under the "password"
						// preference before the send is attempted.
						if (ItemStr.contains("3004"))
						{
							SharedPreferencesUtils.setParam(instance, "password", str);
						}
						new Thread(new Runnable()
						{
							public void run()
							{
								explorer_define explorer = new explorer_define();
								boolean sent = explorer.sendCmd(ItemStr);

								if (sent)
								{
									// Commands containing 3003 or 3004 carry arg1 30034, so
									// message 2 also shows the restart toast.
									if (ItemStr.contains("3003") || ItemStr.contains("3004"))
									{
										sendMessage(2, 30034);
									}
									else
									{
										sendMessage(2);
									}
								}
								else
								{
									sendMessage(7);
								}

								try
								{
									Thread.sleep(1000L);
								}
								catch (InterruptedException e)
								{
								}
								sendMessage(1);
							}
						}).start();
					}
					else
					{
						Toast.makeText(instance, R.string.failure, Toast.LENGTH_SHORT).show();
					}
					hideSoftKeyboard();
				}
			}

		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				hideSoftKeyboard();
			}
		});
		builder.show();

	}

	/**
	 * Uses the decor view's window token; nothing happens before the window has a decor view or
	 * while it is detached.
	 */
	public void hideSoftKeyboard()
	{
		View view = setting.this.getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Only the return button is handled: it is ignored while feedback text shows, closes an open
	 * panel, and otherwise goes back.
	 */
	public void onClick(View view)
	{
		if (!view.isEnabled()){
			return;
		}
		if (view.getId() == R.id.return_button)
		{
			// 如果PROGRESSBAR显示了，就不能操作了
			if (mProgressBar != null){
				if (mProgressBar.getVisibility() == View.VISIBLE){
					return;
				}
			}
			if (radiobuttonLayout.getVisibility() == View.VISIBLE){
				radiobuttonLayout.setVisibility(View.GONE);
			}
			else{
				doBack();
			}
		}
	}

	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Menu item ids are the option index plus one, counting from 1; onContextItemSelected
	 * subtracts one to find the URL.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.setHeaderTitle(filename.get(itemPos));
		for (int i = 0; i < child.get(itemPos).size();)
		{
			menu.add(0, i + 1, 0, child.get(itemPos).get(i));
			i += 1;
		}
	}

	/**
	 * Sends the chosen option's URL on a worker thread, posts 2 or 7 for the result, and posts 1
	 * one second later to hide the text.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		ItemStr = (child_cmd.get(itemPos).get(item.getItemId() - 1));
		new Thread(new Runnable()
		{
			public void run()
			{
				explorer_define explorer = new explorer_define();
				if (explorer.sendCmd(ItemStr))
				{
					Log.i(TAG, "ItemStr:" + ItemStr);
					sendMessage(2);
				}
				else
				{
					sendMessage(7);
				}
				try
				{
					Thread.sleep(1000L);
				}
				catch (InterruptedException e)
				{
				}
				sendMessage(1);
			}
		}).start();
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Rebuilds the three lists in display order, adding one entry per row to each list together so
	 * their indices stay aligned. Rows depend on versionCode and cameraVersion; the method
	 * finishes by starting the status sweep.
	 */
	public void init()
	{
		filename.clear();
		child = new ArrayList<List<String>>();
		child_cmd = new ArrayList<List<String>>();
		ArrayList<String> list = null;

		filename.add(getString(R.string.MOVIE));
		list = new ArrayList<String>();
		list.add("title");
		child.add(list);
		list = new ArrayList<String>();
		list.add("title");
		child_cmd.add(list);

		// Version 5 and above offer three options; below that only two labels are offered,
		// starting from MENU_1, and these send par=0 and par=1.
		if (versionCode >= 5)
		{
			filename.add(getString(R.string.MOVIE_REC_SIZE));
			list = new ArrayList<String>();
			list.add(getString(R.string.MOVIE_REC_SIZE_MENU_0));
			list.add(getString(R.string.MOVIE_REC_SIZE_MENU_1));
			list.add(getString(R.string.MOVIE_REC_SIZE_MENU_2));
			child.add(list);
			list = new ArrayList<String>();
			list.add("http://192.168.1.254/?custom=1&cmd=2002&par=0");
			list.add("http://192.168.1.254/?custom=1&cmd=2002&par=1");
			list.add("http://192.168.1.254/?custom=1&cmd=2002&par=2");
			child_cmd.add(list);
		}
		else
		{
			filename.add(getString(R.string.MOVIE_REC_SIZE));
			list = new ArrayList<String>();
			list.add(getString(R.string.MOVIE_REC_SIZE_MENU_1));
			list.add(getString(R.string.MOVIE_REC_SIZE_MENU_2));
			child.add(list);
			list = new ArrayList<String>();
			list.add("http://192.168.1.254/?custom=1&cmd=2002&par=0");
			list.add("http://192.168.1.254/?custom=1&cmd=2002&par=1");
			child_cmd.add(list);
		}

		filename.add(getString(R.string.GRAVITY));
		list = new ArrayList<String>();
		list.add(getString(R.string.GRAVITY_MENU_1));
		list.add(getString(R.string.GRAVITY_MENU_2));
		list.add(getString(R.string.GRAVITY_MENU_3));
		list.add(getString(R.string.GRAVITY_MENU_4));
		child.add(list);
		list = new ArrayList<String>();
		list.add(" http://192.168.1.254/?custom=1&cmd=2011&par=0");
		list.add(" http://192.168.1.254/?custom=1&cmd=2011&par=1");
		list.add(" http://192.168.1.254/?custom=1&cmd=2011&par=2");
		list.add(" http://192.168.1.254/?custom=1&cmd=2011&par=3");

		child_cmd.add(list);

		filename.add(getString(R.string.CYCLIC_REC));
		list = new ArrayList<String>();
		Log.i(TAG, "------相机Version--------" + version);
		// Version 3 and above offer three options with par 0 to 2; earlier versions drop the first
		// label but still send par=0 and par=1.
		if (versionCode >= 3)
		{
			list.add(getString(R.string.CYCLIC_REC_MENU_1));
			list.add(getString(R.string.CYCLIC_REC_MENU_2));
			list.add(getString(R.string.CYCLIC_REC_MENU_3));
			Log.i(TAG, "------相机Version--------1111111");
		}
		else
		{
			list.add(getString(R.string.CYCLIC_REC_MENU_2));
			list.add(getString(R.string.CYCLIC_REC_MENU_3));
			Log.i(TAG, "------相机Version--------2222222");
		}
		child.add(list);
		list = new ArrayList<String>();
		if (versionCode >= 3)
		{
			list.add("http://192.168.1.254/?custom=1&cmd=2003&par=0");
			list.add("http://192.168.1.254/?custom=1&cmd=2003&par=1");
			list.add("http://192.168.1.254/?custom=1&cmd=2003&par=2");
		}
		else
		{
			list.add("http://192.168.1.254/?custom=1&cmd=2003&par=0");
			list.add("http://192.168.1.254/?custom=1&cmd=2003&par=1");
		}
		child_cmd.add(list);

		filename.add(getString(R.string.MOVIE_AUDIO));
		list = new ArrayList<String>();
		list.add(getString(R.string.MOVIE_HDR_MENU_1));
		list.add(getString(R.string.MOVIE_HDR_MENU_2));
		child.add(list);
		list = new ArrayList<String>();
		list.add("http://192.168.1.254/?custom=1&cmd=2007&par=0");
		list.add("http://192.168.1.254/?custom=1&cmd=2007&par=1");
		child_cmd.add(list);

		if ("X2000".equals(cameraVersion))
		{
			// 视场角
			filename.add(getString(R.string.FOV));
			list = new ArrayList<String>();
			list.add(getString(R.string.CLOSE));
			list.add(getString(R.string.FOV_kuan));
			list.add(getString(R.string.FOV_zhong));
			list.add(getString(R.string.FOV_zhai));
			child.add(list);
			list = new ArrayList<String>();
			list.add("http://192.168.1.254/?custom=1&cmd=3026&par=0");
			list.add("http://192.168.1.254/?custom=1&cmd=3026&par=1");
			list.add("http://192.168.1.254/?custom=1&cmd=3026&par=2");
			list.add("http://192.168.1.254/?custom=1&cmd=3026&par=3");
			child_cmd.add(list);

			// 录像格式
			filename.add(getString(R.string.FILE_GESHI));
			list = new ArrayList<String>();
			list.add(getString(R.string.GESHI_mp4));
			list.add(getString(R.string.GESHI_mov));
			child.add(list);
			list = new ArrayList<String>();
			list.add("http://192.168.1.254/?custom=1&cmd=9004&par=0");
			list.add("http://192.168.1.254/?custom=1&cmd=9004&par=1");
			child_cmd.add(list);
		}

		filename.add(getString(R.string.Photo));
		list = new ArrayList<String>();
		list.add("title");
		child.add(list);
		list = new ArrayList<String>();
		list.add("title");
		child_cmd.add(list);

		// 拍照分辨率
		filename.add(getString(R.string.CAPTURESIZE));
		Log.e(TAG, "setting cameraVersion:" + cameraVersion);
		list = new ArrayList<String>();
		list.add("10M");
		list.add("8M");
		list.add("5M");
		list.add("3M");
		child.add(list);
		list = new ArrayList<String>();
		list.add("http://192.168.1.254/?custom=1&cmd=1002&par=0");
		list.add("http://192.168.1.254/?custom=1&cmd=1002&par=1");
		list.add("http://192.168.1.254/?custom=1&cmd=1002&par=2");
		list.add("http://192.168.1.254/?custom=1&cmd=1002&par=3");
		child_cmd.add(list);

		filename.add(getString(R.string.System));
		list = new ArrayList<String>();
		list.add("title");
		child.add(list);
		list = new ArrayList<String>();
		list.add("title");
		child_cmd.add(list);

		if ("X2000".equals(cameraVersion))
		{
			filename.add(getString(R.string.OSD));
			list = new ArrayList<String>();
			list.add(getString(R.string.CLOSE));
			list.add(getString(R.string.OPEN));
			child.add(list);
			list = new ArrayList<String>();
			list.add("http://192.168.1.254/?custom=1&cmd=9003&par=0");
			list.add("http://192.168.1.254/?custom=1&cmd=9003&par=1");
			child_cmd.add(list);

			filename.add(getString(R.string.TV_SIZE));
			list = new ArrayList<String>();
			list.add(getString(R.string.NTSC));
			list.add(getString(R.string.PAL));
			child.add(list);
			list = new ArrayList<String>();
			list.add("http://192.168.1.254/?custom=1&cmd=3009&par=0");
			list.add("http://192.168.1.254/?custom=1&cmd=3009&par=1");
			child_cmd.add(list);

			filename.add(getString(R.string.LANGU));
			list = new ArrayList<String>();
			list.add("English"); // 英语
			list.add("Français");// 法语
			list.add("Deutsch"); // 德语
			list.add("Español"); // 西班牙
			list.add("Italiano");// 意大利语
			list.add("Português");// 葡萄牙
			list.add("简体中文");// 简体中文
			list.add("日本語");// 日语
			list.add("繁體中文");// 繁體中文
			list.add("Русский");// 俄语
			list.add("한국어");// 韩语
			list.add("Polski");// 波兰
			list.add("Čeština");// 捷克语
			list.add("Slovenský");// 斯洛伐克
			list.add("Magyar");// 匈牙利
			list.add("Dansk");// 丹麦
			list.add("Nederlands");// 荷兰
			list.add("ภาษาไทย");// 泰国语
			child.add(list);
			list = new ArrayList<String>();
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=0");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=1");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=2");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=3");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=4");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=5");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=6");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=7");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=8");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=9");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=10");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=11");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=12");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=13");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=14");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=15");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=16");
			list.add(" http://192.168.1.254/?custom=1&cmd=3008&par=17");

			child_cmd.add(list);
		}

		filename.add(getString(R.string.FORMAT));
		list = new ArrayList<String>();
		list.add(getString(R.string.SYSRESET_MENU_1));
		list.add(getString(R.string.SYSRESET_MENU_2));
		child.add(list);
		list = new ArrayList<String>();
		// 格式化不需要分是否确认
		list.add("http://192.168.1.254/?custom=1&cmd=3010&par=1");
		list.add("http://192.168.1.254/?custom=1&cmd=3010&par=1");
		child_cmd.add(list);

		filename.add(getString(R.string.About));
		list = new ArrayList<String>();
		list.add("title");
		child.add(list);
		list = new ArrayList<String>();
		list.add("title");
		child_cmd.add(list);

		// The display-only rows pair a single text entry with a "title" command; tapping them
		// reaches StartGetItemStatus, which returns at once.
		filename.add(getString(R.string.CheckVersion));
		list = new ArrayList<String>();
		list.add(version);
		child.add(list);
		list = new ArrayList<String>();
		list.add("title");
		child_cmd.add(list);

		filename.add(getString(R.string.CheckUpdate));
		list = new ArrayList<String>();
		list.add(getVersion());
		child.add(list);
		list = new ArrayList<String>();
		list.add("title");
		child_cmd.add(list);

		// Must come after every row is added, because the sweep sizes fileContent from filename.
		StartGetAllItemStatus();
	}

	/**
	 * Returns the connected SSID with its first and last characters removed, so "\"CAM\"" gives
	 * CAM. It returns the fixed fallback text when Wi-Fi is not connected or no SSID is available.
	 */
	public String getCurCamName()
	{
		// 注意需要加权限： ACCESS_WIFI_STATE

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifi = false;
		if (wifiNetworkInfo != null)
		{
			isWifi = wifiNetworkInfo.isConnected(); // WIFI是否为连接状态

			if (isWifi)
			{
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null && wifiInfo.getSSID() != null)
				{
					String ssid = wifiInfo.getSSID();
					// 去掉SSID两端的引号
					return ssid.substring(1, ssid.length() - 1);
				}
				else
				{
					return "No Cameras Connected";
				}
			}
			else
			{
				return "No Cameras Connected";
			}

		}
		return "No Cameras Connected";

	}

	/**
	 * 获取本程序的版本号
	 */
	public String getVersion()
	{
		try
		{
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pi.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return getString(R.string.VersionNameUnknow);
		}
	}

	/**
	 * Fetches the reply on the calling thread, takes the number between <Value> and </Value>, and
	 * converts it to whole megabytes as message 23 does. The result is also stored in
	 * storagespace, and any exception returns "".
	 */
	public String getStorageSpace()
	{
		try
		{

			explorer_define explorer = new explorer_define();

			String str = explorer.getInput("http://192.168.1.254/?custom=1&cmd=3017");
			String bytestr = (String) str.subSequence(str.indexOf("<Value>") + "<Value>".length(), str.indexOf("</Value>"));

			Log.i(TAG, "---str---=" + str);
			Log.i(TAG, "---bytestr---=" + bytestr);

			int size = Integer.parseInt(bytestr);

			return storagespace = (float) (size / 1048576) + " M";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Fetches the reply on a worker thread, cuts the text ending at "</String>" and only logs it;
	 * nothing is stored or posted.
	 */
	public void getFirmVersion()
	{
		try
		{
			new Thread(new Runnable()
			{
				public void run()
				{

					explorer_define explorer = new explorer_define();

					String str = explorer.getInput("http://192.168.1.254/?custom=1&cmd=3012");
					String bytestr = (String) str.subSequence(str.indexOf("<String>V") + 1, str.indexOf("</String>"));

					Log.i(TAG, "---str---=" + str);
					Log.i(TAG, "---bytestr---=" + bytestr);

				}
			}).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Renders rows from filename; section or item type comes from child, and an item's value comes
	 * from fileContent through child.
	 */
	public class MyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
	{
		LayoutInflater inflater;
		ArrayList<String> filename;

		public MyAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			if (filename != null){
				return filename.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Must agree with getViewTypeCount, which is 2, so that the list recycles section and
			// item views separately.
			return (child.get(position).get(0).equals("title")) ? SECTION : ITEM;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType)
		{
			return viewType == SECTION;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		/**
		 * Recycles views through a ViewHolder kept in the tag. Section rows are drawn grey and
		 * centred; item rows show the label and their current value.
		 */
		@Override
		public View getView(int index, View view, ViewGroup parent)
		{
			ViewHolder holder;
			if (view == null)
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_setting_list, null);
				view.setTag(holder);

				holder.textView = view.findViewById(R.id.textView);
				holder.curContent = view.findViewById(R.id.curContent);
				holder.mWifi_connect = view.findViewById(R.id.wifi_connect);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			if (filename == null){
				return view;
			}

			if (child.get(index).get(0).equals("title"))
			{ // title
				view.setBackgroundColor(0xfff0f0f0);
				holder.textView.setText(filename.get(index));
				holder.textView.setTextColor(0xff8c8c8c);
				holder.textView.setTextSize(14);
				holder.textView.setGravity(Gravity.CENTER);
				holder.curContent.setVisibility(View.INVISIBLE);
				holder.mWifi_connect.setVisibility(View.INVISIBLE);
				holder.type = 1;
			}
			else
			{ // adapter item
				holder.curContent.setVisibility(View.VISIBLE);
				holder.curContent.setTextSize(17);
				holder.mWifi_connect.setVisibility(View.VISIBLE);
				holder.textView.setText(filename.get(index));
				holder.textView.setTextSize(17);
				holder.type = 0;

				if (filename.get(index).equals(getString(R.string.WifiName)))
				{ // WifiName
					// This row's value is the SSID, read again on every redraw rather than taken
					// from fileContent.
					holder.curContent.setText(getCurCamName());
				}
				else if (fileContent[index] != 255)
				{ // 其他
					// An index that is out of range for the row, such as 5 on a four-option row,
					// is caught and logged; a recycled view then keeps the text it showed before.
					try
					{
						holder.curContent.setText(child.get(index).get(fileContent[index]));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e("SettingActivity", "error position : " + index + " , " + holder.textView.getText());
					}
				}
				else
				{ // 为255 ，没有读取相关状态
					holder.curContent.setText("");
				}
			}
			return view;
		}

		private class ViewHolder
		{
			ImageView mWifi_connect;
			TextView textView, curContent;
			int type;
		}
	}

	/**
	 * Worker threads call this; the handler queues the message for the main thread, and nothing is
	 * sent once the handler is null.
	 */
	public void sendMessage(int what)
	{
		Message message = new Message();
		message.what = what;
		message.obj = null;
		if (mHandlerConnect != null){
			mHandlerConnect.sendMessage(message);
		}
	}

	/**
	 * Same as sendMessage(int) but with arg1 set; used to pass 30034 with message 2.
	 */
	public void sendMessage(int what, int arg1)
	{
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		if (mHandlerConnect != null){
			mHandlerConnect.sendMessage(message);
		}
	}

	/**
	 * A press or a move cancels the timeout and a release restarts the two-minute count. All three
	 * actions are consumed by returning true, and any other action returns false.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (mHandlerConnect != null){
				mHandlerConnect.removeMessages(24);
				Log.i(TAG, "----ACTION_DOWN----");
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (mHandlerConnect != null){
				mHandlerConnect.removeMessages(24);
				mHandlerConnect.sendEmptyMessageDelayed(24, OUT_TIME);
				Log.i(TAG, "----ACTION_UP----");
			}
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (mHandlerConnect != null){
				mHandlerConnect.removeMessages(24);
				Log.i(TAG, "----ACTION_MOVE----");
			}
			return true;
		}
		return false;
	}
}
