/*
 * Reacts to the alarm-manager broadcast action by checking whether ShopOrderNoticeService is among
 * the running services and, if so, binding to it. Once bound, the binder hands back the service
 * instance, which is kept in a field and switched to foreground mode. A service that is not
 * already running is not started here.
 */
package com.belvedor.JYBEForShop;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvedor.util.HJAppConfig;

import java.util.Iterator;
import java.util.List;

public class ActionBroadCast extends BroadcastReceiver{
	ServiceConnection webServerConnecttion;
	ShopOrderNoticeService webSocketServer;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Broadcasts with any other action fall through and do nothing.
		if (intent.getAction().equals(HJAppConfig.ALARM_MANAGEER)) {
			ActivityManager manager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	        
	        // Only the first 30 running services are searched, so a match beyond that count is
	        // missed and nothing is bound.
	        List<RunningServiceInfo> infos=manager.getRunningServices(30);  
	        
	        Iterator<RunningServiceInfo> iterator=infos.iterator();  
	      
	        while(iterator.hasNext()){  
	           
	            RunningServiceInfo info=iterator.next();  
	                      
	            // The service is matched by its full class name.
	            if (info.service.getClassName().equals("com.belvedor.JYBEForShop.ShopOrderNoticeService")) {
	            	webServerConnecttion = new ServiceConnection() {
	    				public void onServiceConnected(ComponentName className,
	    						IBinder service) {
	    					webSocketServer = ((ShopOrderNoticeService.ServiceBinder) service)
	    							.getService();
	    					
	    					webSocketServer.setForeground(true);
	    				}
	    				public void onServiceDisconnected(ComponentName className) {

	    				}
	    			};
	    			
	    			Intent serviceIntent = new Intent(context,
	    					ShopOrderNoticeService.class);
	
	    			context.bindService(serviceIntent, webServerConnecttion, Context.BIND_AUTO_CREATE);
	    			// Stops at the first match, so at most one bind is made per broadcast.
	    			break;
	            } 
	        }	
		}
	}
}
