/*
 * Keeps the shop connected to the order server. onStartCommand starts a connection for a saved
 * shop when none is up, and ConnectServer opens it with that UserDetail. The WebSocketClient
 * reports back through action(), which updates the login state and the saved user and turns events
 * into broadcasts or a notification. Screens bind to the service, which moves it to the
 * foreground, and they call ONRun, NORun and StartLocation. Location fixes go to the server
 * through the same client and are announced with UP_LOCATION.
 */
package com.belvedor.JYBEForShop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.net.WebSocketClient;
import com.belvedor.util.HJAppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单通知服务：用 WebSocket 连接服务器登陆商家，接收新订单推送，上报商家位置。
 */
public class ShopOrderNoticeService extends Service implements HttpRequestListener {
	private static final String TAG = "ShopOrderNoticeService";
	/**
	 * Two notification ids: one for the foreground notice and one for the order count, which
	 * replaces itself on each new order.
	 */
	private static final int NOTICE_ID = 1;
	private static final int ORDER_NOTICE_ID = 2;
	/**
	 * The last fix as text, for screens that receive UP_LOCATION; it stays empty until a fix
	 * arrives.
	 */
	public String addressString = "";
	private final IBinder binder = new ServiceBinder();
	private WebSocketClient webSocketClient;
	/** 正在登陆的商家 **/
	private UserDetail user;
	/**
	 * Volatile because the connection thread and the client callbacks write it, while
	 * GetLoginState reads it from other callers.
	 */
	private volatile boolean loginState = false;
	/** 界面是否在运行 **/
	private boolean isRun = false;
	private LocationManager locationManager;
	private final LocationListener locationListener = new GPSListener();
	private LocationReceiver locationReceiver;

	public class ServiceBinder extends Binder {
		public ShopOrderNoticeService getService() {
			return ShopOrderNoticeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationReceiver = new LocationReceiver();
		// Registered here and removed in onDestroy, so the receiver lives as long as the service.
		registerReceiver(locationReceiver, new IntentFilter(HJAppConfig.RE_LOCATION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Service.setForeground 已不起作用：绑定时带通知转入前台
		startForeground(NOTICE_ID, Notice("正在接收订单", new Intent(this, Login.class)));
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 定时器每 30 秒启动一次：已登陆的商家断线后重新连接
		final UserDetail saved = OtherManager.getUserInfo(this);
		// Reconnects only a saved shop (userId not "0"), and only when no client exists or the
		// client reports no connection.
		if (!saved.userId.equals("0") && (webSocketClient == null || !webSocketClient.GetConnectState())) {
			// The connect runs on its own thread, so onStartCommand returns at once on the main
			// thread.
			new Thread() {
				public void run() {
					ConnectServer(HJAppConfig.DOMAIN, HJAppConfig.WEBPORT, saved);
				}
			}.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		StopGPS();
		unregisterReceiver(locationReceiver);
		super.onDestroy();
	}

	/**
	 * Synchronized so two callers cannot create two clients; the one client is kept and reused for
	 * every reconnect. loginState becomes true again only when action() sees a login reply with
	 * state 1, and that reply fills in the user stored here.
	 */
	public synchronized boolean ConnectServer(String host, String port, UserDetail user) {
		loginState = false;
		this.user = user;
		if (webSocketClient == null) {
			webSocketClient = new WebSocketClient(host, port, this);
		}
		return webSocketClient.OpenConnect(user);
	}

	public boolean GetLoginState() {
		return loginState;
	}

	public void ONRun() {
		isRun = true;
	}

	public void NORun() {
		isRun = false;
	}

	public void StartLocation() {
		// Picks the best enabled provider for an empty Criteria; when no provider is enabled,
		// nothing is requested.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider != null) {
			// Asks for at most one update per 60 seconds, with no minimum distance.
			locationManager.requestLocationUpdates(provider, 60 * 1000, 0, locationListener);
		}
	}

	public void StopGPS() {
		locationManager.removeUpdates(locationListener);
	}

	private Notification Notice(String text, Intent intent) {
		// Needed because the PendingIntent starts an activity from outside any activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		return new Notification.Builder(this).setSmallIcon(R.drawable.icon_notifation)
				.setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setContentIntent(pendingIntent).setAutoCancel(true).build();
	}

	@Override
	public void action(int event, Object content, int tag) {
		EasyEatApplication app = (EasyEatApplication) getApplication();
		switch (event) {
		case EVENT_LOGIN:
			try {
				JSONObject json = new JSONObject((String) content);
				int state = json.getInt("state");
				if (state == 1) {
					// Writes into the user passed to ConnectServer and then saves it, so the saved
					// login holds the server's id and name.
					user.userId = json.getString("userid");
					user.trueName = json.getString("name");
					OtherManager.saveUserInfo(this, user);
					loginState = true;
					sendBroadcast(new Intent(HJAppConfig.LOGIN_SUCCESS));
					sendBroadcast(new Intent(HJAppConfig.NET_OK));
				} else if (state == 2) {
					// 同一商家在其他地方登陆
					loginState = false;
					sendBroadcast(new Intent(HJAppConfig.KICK_DOWN));
				} else {
					sendBroadcast(new Intent(HJAppConfig.LOGIN_FAILD));
				}
			} catch (JSONException e) {
				Log.v(TAG, "LOGIN: " + content);
			}
			break;
		case EVENT_ORDER_MSG:
			// The count grows with each order event. When neither the order list nor a running
			// main screen takes the event, the notification shows the running total; for example,
			// a third order while away shows 3.
			app.OrderCount++;
			// The order list comes first; the main screen is told only when both mainRun and isRun
			// are set.
			if (app.orderListRun) {
				sendBroadcast(new Intent(HJAppConfig.NEW_ORDER_FLUSH));
			} else if (app.mainRun && isRun) {
				sendBroadcast(new Intent(HJAppConfig.NEW_ORDER));
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("isNewOrder", true);
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(ORDER_NOTICE_ID, Notice("您有" + app.OrderCount + "个新订单", intent));
			}
			break;
		case EVENT_NOT_NETWORD:
			loginState = false;
			sendBroadcast(new Intent(HJAppConfig.NO_CONNECT));
			break;
		case EVENT_NETWORD_EEEOR:
			sendBroadcast(new Intent(HJAppConfig.NET_ERROR));
			break;
		}
	}

	/** 每次定位都上报服务器，并通知界面刷新位置 **/
	private class GPSListener implements LocationListener {
		public void onLocationChanged(Location location) {
			// Before the first connection there is no client, so the fix is only shown locally,
			// not sent.
			if (webSocketClient != null) {
				webSocketClient.SendGPS(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),
						String.valueOf(location.getSpeed()), String.valueOf(location.getBearing()));
			}
			addressString = "经度" + location.getLongitude() + " 纬度" + location.getLatitude();
			sendBroadcast(new Intent(HJAppConfig.UP_LOCATION));
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/** 界面要求重新定位 **/
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String provider = locationManager.getBestProvider(new Criteria(), true);
			if (provider != null) {
				// Uses a fresh listener for each request; its single fix is sent and broadcast the
				// same way as the periodic ones.
				locationManager.requestSingleUpdate(provider, new GPSListener(), null);
			}
		}
	}
}
