/*
 * Starts ShopOrderNoticeService whenever the periodic time-check broadcast arrives, so the service
 * comes back if it has stopped; other actions are ignored.
 */
package com.belvedor.JYBEForShop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvedor.util.HJAppConfig;

public class Alarmreceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		    
	   if (intent.getAction().equals(HJAppConfig.TIME_CHECK_RUN)) {
			Intent i = new Intent();
			
			i.setClass(context, ShopOrderNoticeService.class);
			context.startService(i);
		}
	}

}
