/*
 * Main menu screen of the shop app. onCreate registers one UpdateReceiver for eight broadcast
 * actions, fires an HTTP version check and fills a three-tile grid. Broadcasts and the version
 * reply are turned into Handler messages, and UIHandler applies them to the notice line and
 * location text or shows dialogs 323 and 333. app.mainRun and the webSocketServer's run and
 * location state are switched on in onCreate and off in onDestroy.
 */
package com.belvedor.JYBEForShop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKSearch;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.common.Preferences;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends HjActivity implements HttpRequestListener {
	private static final String TAG = "MainActivity";

	/**
	 * Target of UpdateReceiver's messages; it is assigned in onCreate before the receiver is
	 * registered, so a broadcast never finds it null.
	 */
	public UIHandler hander;
	MKSearch mSearch = null;
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();// 列表数据
	HttpManager httpManager = null;
	private TextView tvNotice;
	private TextView tv_myLocation;
	private UpdateManager mUpdateManager;
	Preferences prefrence;
	private UpdateReceiver updateReceiver;
	private int action = 1;
	Activity mActivity = this;

	/**
	 * Second UIHandler instance, used by action() and the offline check in onCreate; both
	 * instances handle the same codes.
	 */
	Handler mHandler = new UIHandler();

	/**
	 * Only tag 2, the version-check reply, is handled; content must be a String, and other tags
	 * are ignored.
	 */
	public void action(int code, Object content, int tag) {
		JSONObject json = null;
		String jsonString = (String) content;

		// tag 2: version check result
		if (tag == 2) {
			// Stays empty if parsing or the "state" lookup fails, so a bad reply posts no message.
			String state = "";

			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (json != null) {
				try {
					state = json.getString("state");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Message message = new Message();
			// A state of "1" posts 323, which makes UIHandler call showDialog(323) to offer the
			// update download.
			if (state.equals("1")) {
				message.what = 323;
				mHandler.sendMessage(message);
				Log.v(TAG, "mHandler.sendMessage(323)");
			}

		}
		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		// Cleared again in onDestroy, so the flag is true only while this screen exists.
		app.mainRun = true;
		
		Log.v(TAG, "onCreate");
		
	
		Init();
		
		hander = new UIHandler();
		updateReceiver = new UpdateReceiver();

		IntentFilter upLocationFilter = new IntentFilter(HJAppConfig.UP_LOCATION);  
		registerReceiver(updateReceiver, upLocationFilter);
		IntentFilter noConnectFilter = new IntentFilter(HJAppConfig.NO_CONNECT);
		registerReceiver(updateReceiver, noConnectFilter);
		IntentFilter netErrorFilter = new IntentFilter(HJAppConfig.NET_ERROR);
		registerReceiver(updateReceiver, netErrorFilter);
		IntentFilter loginFailedFilter = new IntentFilter(HJAppConfig.LOGIN_FAILD);
		registerReceiver(updateReceiver, loginFailedFilter);
		IntentFilter loginSuccessFilter = new IntentFilter(HJAppConfig.LOGIN_SUCCESS);
		registerReceiver(updateReceiver, loginSuccessFilter);
		IntentFilter downFilter = new IntentFilter(HJAppConfig.KICK_DOWN); 
		registerReceiver(updateReceiver, downFilter);
		IntentFilter netOkFilter = new IntentFilter(HJAppConfig.NET_OK); 
		registerReceiver(updateReceiver, netOkFilter);
		IntentFilter newOrderFilter = new IntentFilter(HJAppConfig.NEW_ORDER); 
		registerReceiver(updateReceiver, newOrderFilter);

		// Starts the socket service and location; DO_GET_LOCATION_SUCCESS later reads its
		// addressString.
		if(app.webSocketServer != null){
			app.webSocketServer.ONRun();
			app.webSocketServer.StartLocation();
		}


		// Tile order sets the click positions in ItemClickListener: 0 orders, 1 user center, 2
		// settings.
		GridView gridview = (GridView) findViewById(R.id.gridview);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.main_btn_bg_04);
		lstImageItem.add(map);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.main_btn_bg_05);
		lstImageItem.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.main_btn_bg_06);
		lstImageItem.add(map3);

		// 生成适配器的ImageItem 与动态数组的元素相对应
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.main_activity_item, new String[] { "ItemImage"
				}, new int[] { R.id.ItemImage
		});

		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());

		prefrence = Preferences.getInstance(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", app.version);
		// action() treats tag 2 as this request's reply and checks its "state" field.
		httpManager = new HttpManager(this, this, "/App/Shop/CheckVersion.aspx?", params, 2, 2);
		httpManager.getRequeest();

		Log.v(TAG, "end");
		
		// An isNewOrder extra set to true opens the order list at once, on top of this screen.
		Bundle b = this.getIntent().getExtras();
		if(b != null){
			if (b.getBoolean("isNewOrder")) {
				Intent intent = new Intent(this, OrderList.class);
				startActivity(intent);
		    }
		}

		// The message is queued rather than handled inline, so dialog 333 shows once onCreate has
		// returned.
		if(!isConnectInternet()){
			Message message = new Message();
			message.what = 333;
			mHandler.sendMessage(message);
		}
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Wires the notice line to reopen Login with relogin "1" and the location line to
	 * UpLocation().
	 */
	private void Init() {

		tvNotice = (TextView) findViewById(R.id.tv_error);
		tvNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, Login.class);
				intent.putExtra("relogin", "1");
				startActivity(intent);
			}
		});
		
		tv_myLocation = (TextView) findViewById(R.id.main_location);
		tv_myLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpLocation();
			}
		});
		// app.userInfo must already be set here; this greeting stays until a location update
		// replaces it.
		tv_myLocation.setText("您好，" + app.userInfo.userName);
	}
	
	private void UpLocation(){
		// This text stays until an UP_LOCATION broadcast arrives and DO_GET_LOCATION_SUCCESS
		// rewrites it with the new address.
		tv_myLocation.setText("正在更新您的位置...");
		Intent intent = new Intent(HJAppConfig.RE_LOCATION); 
		sendBroadcast(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than 323 and 333 return null.
		Dialog dialog = null;
		if (id == 323) {
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("有新版本可以更新，确定下载最新版本?");
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DownLoad();
				}
			};
			dialog = b.setPositiveButton("确定", ocl)
					.setNegativeButton("取消", null).create();

		}else if(id == 333){
			// Both buttons of the offline dialog only dismiss it.
			dialog = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("当前网络不可用，请退出程序，设置网络后重新启动程序?")
					.setPositiveButton("确定", null)
					.setNegativeButton("取消", null).create();
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(app.webSocketServer != null){
			app.webSocketServer.StopGPS();
			app.webSocketServer.NORun();
		}
		unregisterReceiver(updateReceiver);

		// Set after the receiver is unregistered, so no broadcast reaches this activity once the
		// flag reads false.
		app.mainRun = false;
	}

	/**
	 * removeDialog drops the cached 323 dialog, so a later showDialog(323) builds it anew before
	 * UpdateManager starts its check.
	 */
	private void DownLoad() {
		removeDialog(323);
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUpdateInfo();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly; other keys return false and are reported as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			setTitle((String) item.get("ItemText"));
			// Positions map to the tiles added in onCreate; any other position does nothing.
			switch (position) {
			case 0: {
				Intent intent = new Intent(MainActivity.this, OrderList.class);
				mActivity.startActivity(intent);
				break;
			}
			case 1: {
				// A userId of "0" means no one is logged in, so Login opens with isFinish true
				// instead of the user center.
				if (app.userInfo.userId.equals("0")) {
					Intent intent2 = new Intent(MainActivity.this, Login.class);
					intent2.putExtra("isFinish", true);
					mActivity.startActivity(intent2);
				} else {
					Intent intent = new Intent(MainActivity.this, UserCenterIndex.class);
					mActivity.startActivity(intent);
				}
				break;
			}
			case 2: {
				Intent intent = new Intent(MainActivity.this, SystemSet.class);
				mActivity.startActivity(intent);
				break;
			}

			}

		}
	}

	/**
	 * Codes must match the values UpdateReceiver and action() put in msg.what.
	 */
	private class UIHandler extends Handler {
		/**
		 * LOGIN_SUCCESS and NET_ERROR have no case in handleMessage, so those messages change
		 * nothing on screen.
		 */
		protected static final int LOGIN_SUCCESS = 1;
		protected static final int START_SERVER_FAILD = -2;
		protected static final int HAVE_LOGIN = -3;
		protected static final int NET_ERROR = -1;
		static final int DO_GET_LOCATION_SUCCESS = 2;
		public static final int KICK_DOWN = -4;
		public static final int NO_NET_CONNECT = -5;
		public static final int NET_OK = 3;
		public static final int NEW_ORDER = 4;

		public void handleMessage(Message msg) {

			// A what of 0, which UpdateReceiver sends for LOGIN_FAILD or any unmatched action,
			// matches no case.
			switch (msg.what) {
			case DO_GET_LOCATION_SUCCESS:{
				tv_myLocation.setText("您的位置(点击刷新):" + app.webSocketServer.addressString);
			}
				break;
			case KICK_DOWN: {
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("您在其他地方登陆，被踢下线了");
				break;
			}
			case HAVE_LOGIN: {
				OtherManager.Toast(MainActivity.this, "您已经在其他地方登陆了！");
				break;
			}
			case NET_OK:{
				tvNotice.setVisibility(View.GONE);
				break;
			}
			case NEW_ORDER:{
				
				// The flag is set before OrderList starts, so it already reads true when that
				// screen opens.
				app.orderListRun = true;
				
				Intent intent = new Intent(MainActivity.this, OrderList.class);
				startActivity(intent);
				break;
			}
			case NO_NET_CONNECT: {
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("没有网络连接！网络暂时不可用");
				break;
			}
			// 323 and 333 are the dialog ids that onCreateDialog builds.
			case 323: {
				showDialog(323);
				break;
			}
			case 333: {
				showDialog(333);
				break;
			}

			}
		}

	}


	/**
	 * With no active network, getActiveNetworkInfo returns null and this returns false; otherwise
	 * it returns isAvailable().
	 */
	public boolean isConnectInternet() 
	{
		ConnectivityManager conManager = (ConnectivityManager) 
		getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if(networkInfo != null) 
		{
			return networkInfo.isAvailable();
		}
		return false;
	} 
	
	class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A fresh Message is sent for every intent; its what stays 0 when no branch sets it.
			Message message = new Message();
			
			if(intent.getAction().equals(HJAppConfig.UP_LOCATION)){
				message.what = UIHandler.DO_GET_LOCATION_SUCCESS;
			}else if(intent.getAction().equals(HJAppConfig.NO_CONNECT)){
				message.what = UIHandler.NO_NET_CONNECT;
			}else if(intent.getAction().equals(HJAppConfig.NET_OK)){
				message.what = UIHandler.NET_OK;
			}else if(intent.getAction().equals(HJAppConfig.KICK_DOWN)){
				message.what = UIHandler.KICK_DOWN;
			}else if(intent.getAction().equals(HJAppConfig.LOGIN_SUCCESS)){
				message.what = UIHandler.LOGIN_SUCCESS;
				// The user info is reloaded from storage before LOGIN_SUCCESS is queued.
				app.userInfo = OtherManager.getUserInfo(MainActivity.this);
			}else if(intent.getAction().equals(HJAppConfig.LOGIN_FAILD)){
			}else if(intent.getAction().equals(HJAppConfig.NET_ERROR)){
				message.what = UIHandler.NET_ERROR;
			}else if(intent.getAction().equals(HJAppConfig.NEW_ORDER)){
				message.what = UIHandler.NEW_ORDER;
			}
			
			hander.sendMessage(message);
		}
		
	}

}
