/*
 * Base activity that fixes the screen to portrait, registers itself with the application and
 * restarts the application's web socket server and location. A NEW_APP broadcast reaches a handler
 * that offers, in a dialog, to download an update through UpdateManager. When the activity pauses
 * with the screen on and another package's activity on top, it stops GPS and the server and
 * finishes all activities. It also supplies a default three-item options menu and makes the back
 * key close only the current page.
 */
package com.belvedor.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.belvedor.JYBEForShop.EasyEatApplication;
import com.belvedor.JYBEForShop.Login;
import com.belvedor.JYBEForShop.MainActivity;
import com.belvedor.JYBEForShop.UpdateManager;
import com.belvedor.JYBEForShop.UserCenterIndex;
import com.belvedor.util.HJAppConfig;
import com.mobclick.android.MobclickAgent;

public class HjActivity extends Activity {
	protected EasyEatApplication app = null;
	private UpdateManager mUpdateManager;
	private Dialog dialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		app = (EasyEatApplication)getApplication();
    	app.addActivity(this);
    	if(app.webSocketServer!=null){
			app.webSocketServer.ONRun();
			app.webSocketServer.StartLocation();
    	}
    	app.addActivity(this);
        // requestWindowFeature must come before any setContentView, so subclasses need to call
        // super.onCreate before setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The handler is set for the whole process, so the activity created last supplies the
        // handler in use.
        Thread.setDefaultUncaughtExceptionHandler(new MyCustomExceptionHandler(this));
        
        // The handler is created on the thread running onCreate, so handleMessage runs on the UI
        // thread where the dialog can be shown.
        bHandler = new BaseHandler();
        bReceiver = new baseReceiver();
        
        IntentFilter intentFilter = new IntentFilter(HJAppConfig.NEW_APP);
		// This registration is undone in onDestroy.
		this.registerReceiver(bReceiver, intentFilter);
	}
	
	/**
	 * Turns a NEW_VERSION message into a confirm dialog whose positive button starts DownLoad.
	 */
	private class BaseHandler extends Handler {
		public static final int NEW_VERSION = 1;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_VERSION:
				AlertDialog.Builder ab = new AlertDialog.Builder(HjActivity.this)
				        .setTitle("提示")
				        .setMessage("有新版本可以更新，确定下载最新版本?")
				        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	DownLoad();
				            }
				        })
				        .setNegativeButton("取消", null);
				 // Kept in a field so that DownLoad can cancel it.
				 dialog = ab.create();
				dialog.show();
				break;
			}
		}

	}
	private BaseHandler bHandler;
	/**
	 * Reached only from the dialog's positive button, so dialog is already set; it closes the
	 * dialog and then starts the update check.
	 */
	private void DownLoad(){
    	dialog.cancel();
    	mUpdateManager = new UpdateManager(this);
        mUpdateManager.checkUpdateInfo(); 
    }   
	class baseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(HJAppConfig.NEW_APP)) {
				// The dialog is built later in handleMessage rather than inside onReceive.
				bHandler.sendEmptyMessage(BaseHandler.NEW_VERSION);
			}
		}

	}
	private baseReceiver bReceiver;
	  /**
	   * Returns true only when the top activity of the first running task belongs to this app's
	   * package.
	   */
	  private boolean isRunningForeground(Context context) {
	    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    	ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	    	String currentPackageName = cn.getPackageName();
	    	if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
	    		return true;
	    	}

	    	return false;
	    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(bReceiver);
		System.gc();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Pauses that happen with the screen off skip this step, so the app stays alive when the
		// screen is turned off.
		if(pm.isScreenOn() && !isRunningForeground(this)){
			if(app.webSocketServer!=null){
				app.webSocketServer.StopGPS();
				app.webSocketServer.NORun();
	    	}
			app.finishAllActivity();
		}
		// This call is paired with MobclickAgent.onResume in onResume to mark the end of this
		// screen's session.
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would still return the intent that first created the activity.
		setIntent(intent);
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Every start made through this class, including the menu items, brings an existing
		// instance to the front instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		super.startActivity(intent);
	}
	/*
*   默认的menu菜单，在其他activity中
*   重载时可根据自己的需求重载
* */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are the string hashes, and the prepare and select callbacks recompute the same
		// hashes to match them.
		menu.add(Menu.NONE, "home".hashCode(), Menu.NONE, "首页");
		menu.add(Menu.NONE, "login".hashCode(), Menu.NONE, "登录");
		menu.add(Menu.NONE, "usercenter".hashCode(), Menu.NONE, "用户中心");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int homeKey = "home".hashCode(); 	 	      
    	MenuItem ie = menu.findItem(homeKey); 
    	if(this instanceof com.belvedor.JYBEForShop.MainActivity){
    		// The default menu holds the "home" item; MainActivity hides it.
    		ie.setVisible(false);	
    	}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
    	int homeKey = "home".hashCode(); 
    	int loginKey = "login".hashCode();
    	int usercenterKey ="usercenter".hashCode();
    	
    	if(item.getItemId()==homeKey ){
    		Intent intent = new Intent(this, MainActivity.class);
    		startActivity(intent);
    	}
    	
    	if(item.getItemId()==loginKey){
    		Intent intent = new Intent(this, Login.class);
    		startActivity(intent);
    	}
    	if(item.getItemId()==usercenterKey){
    		Intent intent = new Intent(this, UserCenterIndex.class);
    		startActivity(intent);
    	}
    	
		// The base class result is returned after any navigation has started.
		return super.onOptionsItemSelected(item);
	}
/*
*   设置返回键退出本页面而不是退出程序
*   重载时可根据自己的需求重载
* */
     @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back finishes this page and consumes the event; other keys return false without
	        // calling super.onKeyDown, so Activity's default key handling is skipped for them.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	finish();
	        	return true;
	    
	        }
	        return false;
	    }

}
