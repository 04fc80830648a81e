/*
 * Holds application-wide state and startup: on creation it stores itself as the shared instance,
 * loads the saved user, reads the package version, builds the API client and image loader, and
 * sets a proxy when the active network reports cmwap. It then starts ShopOrderNoticeService if it
 * is not running, binds to it to make it foreground, and schedules a repeating wake-up alarm whose
 * broadcast lets Alarmreceiver restart the service. Activities register through addActivity so
 * that exit can finish them all after stopping the map manager and the service.
 */
package com.belvedor.JYBEForShop;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.belvedor.Model.UserDetail;
import com.belvedor.app.LazyImageLoader;
import com.belvedor.common.Configuration;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EasyEatApplication extends Application {
	public BMapManager mBMapMan = null;
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Cleared by MyGeneralListener when the permission callback reports error 300.
	 */
	boolean m_bKeyRight = true;// 授权Key正确，验证通过
	static EasyEatApplication mDemoApp;

	public static final String TAG = "FsgApplication";
	public static final boolean DEBUG = Configuration.getDebug();

	/**
	 * Normally returns the object stored by onCreate, which runs before any activity or service of
	 * the app is created.
	 */
	public static EasyEatApplication getInstance() {
		if (instance == null) {
			instance = new EasyEatApplication();
		}
		return instance;
	}

	private static EasyEatApplication instance;
	public static EasyEatAndroid mApi;
	public static SharedPreferences mPref;
	public static Context mContext = null;
	public ShopOrderNoticeService webSocketServer;
	public ServiceConnection webServerConnecttion;
	public static LazyImageLoader mImageLoader;
	public String addressString = "";
	/**
	 * Replaced in onCreate by versionCode, a dot and versionName; for example code 5 and name
	 * 1.0.4 give 5.1.0.4.
	 */
	public String version = "1.0.4";
	public String cid = "1";
	public String userId = "0";
	public String userName = "";
	public String trueName = "";
	public int LocationType = 0;

	public static int networkType = 0;

	/**
	 * Duplicates are not filtered, so an activity added twice is finished twice.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private String mData;

	public UserDetail userInfo;
	
	public int OrderCount = 0;
	public boolean orderListRun = false;
	public boolean mainRun = false;

	// 添加Activity方法
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 遍历所有Activity并finish
	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
			Log.v("FsgApplication", activity.getPackageName());
		}
		// Cleared after the loop so the finished activities are no longer held or finished again.
		activityList.clear();
	}

	// 关闭服务和所有Activity
	public void exit() {
		// The map manager is stopped before it is destroyed, and only when one exists.
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan.destroy();
		}
		if (webSocketServer != null) {
			// Only a service delivered through the binding is stopped; if none was delivered the
			// service keeps running.
			webSocketServer.stopSelf();
		}
		finishAllActivity();
		// Ends the process after the activities are finished, so nothing after this call runs.
		System.exit(0);
	}

	@Override
	public void onCreate() {
		// Set first so getInstance and the listener's mDemoApp see this object before any later
		// step uses them.
		instance = this;
		mDemoApp = this;
		userInfo = OtherManager.getUserInfo(EasyEatApplication.this);
		boolean serverIsRun = false;
		Log.v("FsgApplication", "EasyEatApplication oncreate");

		PackageManager pm = getPackageManager();
	    PackageInfo pinfo = null;
	    // On lookup failure version keeps its default 1.0.4.
	    try {
			pinfo = pm.getPackageInfo(this.getPackageName(), 0);
			version = pinfo.versionCode+"."+pinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		mApi = new EasyEatAndroid();
		mContext = getApplicationContext();
		mImageLoader = new LazyImageLoader();
		/*
		 * 判断是否是wap 节点，改变联网的HOST
		 */
		String type = this.getNetworkType();
		// A null type, as when there is no active network, skips the proxy.
		if (type != null && type.equalsIgnoreCase("cmwap")) {
			Toast.makeText(this, "您当前正在使用cmwap网络上网.", Toast.LENGTH_SHORT).show();
			// The proxy is set on the client returned by mApi, so later requests through that
			// client use it.
			mApi.getHttpClient().setProxy("10.0.0.172", 80, "http");
		}
		//判断websocketServer是否运行
		ActivityManager manager=(ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
        
        // Looks for ShopOrderNoticeService by its full class name among at most 30 running
        // services, as ActionBroadCast does.
        List<RunningServiceInfo> infos=manager.getRunningServices(30);  
        
        Iterator<RunningServiceInfo> iterator=infos.iterator();  
      
        while(iterator.hasNext()){  
           
            RunningServiceInfo info=iterator.next();  
                      
            if (info.service.getClassName().equals("com.belvedor.JYBEForShop.ShopOrderNoticeService")) {
            	serverIsRun = true;
            	break;
            } 
        }
		Intent serviceIntent = new Intent(EasyEatApplication.this,
				ShopOrderNoticeService.class);
		// Started explicitly when not running so the service does not depend on this binding
		// alone; if already running it is only bound.
		if(!serverIsRun){
				startService(serviceIntent);
				
		}
		
		// Stores the bound service and puts it in the foreground; on disconnect the reference is
		// dropped so exit skips stopSelf.
		webServerConnecttion = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				webSocketServer = ((
						ShopOrderNoticeService.ServiceBinder) service)
						.getService();
				
				webSocketServer.setForeground(true);
			}
			public void onServiceDisconnected(ComponentName className) {
				webSocketServer = null;
				
			}
		};

		// BIND_AUTO_CREATE keeps the service alive while this application stays bound.
		bindService(serviceIntent, webServerConnecttion, Context.BIND_AUTO_CREATE);
		
		//应用内部定时器
		  Intent intent=new Intent(EasyEatApplication.this,Alarmreceiver.class);
          
		  intent.setAction(HJAppConfig.TIME_CHECK_RUN);
          
          // Request code 0 and flags 0 make each launch reuse the same PendingIntent, so the
          // repeating alarm set below replaces the earlier one rather than adding another.
          PendingIntent sender = PendingIntent.getBroadcast(EasyEatApplication.this, 0, intent, 0);

          // Time since boot, matching the ELAPSED_REALTIME_WAKEUP clock used below.
          long firstime = SystemClock.elapsedRealtime();

          AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
          
          // The first alarm fires immediately, then every 30 000 ms, even during sleep, to restart
          // the service through Alarmreceiver.
          am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 30*1000, sender);//每隔三十秒发送广播信息
		
	}
	//判断网络连接
	public String getNetworkType() {
		// Returns the active network's extra info, or null when there is no active network, which
		// callers must handle.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			return info.getExtraInfo();
		}
		return null;
	}

	@Override
	public void onTerminate() {
		// 退出时销毁mBMapMan
		if (mBMapMan != null) {
			// Nulled after destroy so exit, if called later, does not stop a destroyed manager.
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	/**
	 * Reports map engine network and permission callbacks through mDemoApp, so it relies on
	 * onCreate having set that field.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Every network error code shows the same toast; iError is not inspected.
			OtherManager.Toast(
					EasyEatApplication.mDemoApp.getApplicationContext(),
					"您的网络出错啦");
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 授权Key验证失败
			if (iError == 300) {
				Toast.makeText(
						EasyEatApplication.mDemoApp.getApplicationContext(),
						"请输入正确的授权Key！", Toast.LENGTH_LONG).show();
				EasyEatApplication.mDemoApp.m_bKeyRight = false;
			}
		}
	}

}
