package com.belvedor.JYBEForShop;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belvedor.Model.UserDetail;
import com.belvedor.net.HttpRequestListener;

// SKELETON: to be written (issue 3)
public class ShopOrderNoticeService extends Service implements HttpRequestListener {
	public String addressString = "";
	private final IBinder binder = new ServiceBinder();

	public class ServiceBinder extends Binder {
		public ShopOrderNoticeService getService() {
			return ShopOrderNoticeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public boolean ConnectServer(String host, String port, UserDetail user) {
		return false;
	}

	public boolean GetLoginState() {
		return false;
	}

	public void ONRun() {
	}

	public void NORun() {
	}

	public void StartLocation() {
	}

	public void StopGPS() {
	}

	@Override
	public void action(int event, Object content, int tag) {
	}
}
