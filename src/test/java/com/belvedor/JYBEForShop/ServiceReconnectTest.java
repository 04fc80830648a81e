/*
 * Tests how the order notice service recovers and how the alarm broadcast is handled. After the
 * server drops connections, the scheduled alarm's intent is replayed through Alarmreceiver and its
 * start handed to the running service, which must log the saved shop in again. The second test
 * marks the service as running and checks that ActionBroadCast binds that instance and brings it
 * to the foreground with a notification that opens Login. It also checks that the application's
 * start then binds without starting a service.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvedor.util.HJAppConfig;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceReconnectTest extends TestSupport {

	@Test
	public void alarmStartReconnectsTheSavedShopAfterADrop() throws Exception {
		EasyEatApplication app = TestSupport.loginAs("1", "shop1", "123456");
		ShopOrderNoticeService service = TestSupport.connect(app);
		server.dropConnections();
		// GetLoginState turns false once the service notices the dropped connection.
		TestSupport.waitFor(() -> !service.GetLoginState());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's pending intent holds the check intent; it is replayed
		// directly instead of waiting for the alarm.
		Intent check = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		// Cleared so that the next started service read below is the one the receiver requests.
		shadowOf(app).clearStartedServices();
		new Alarmreceiver().onReceive(app, check);
		// Android delivers the start to the running service
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// Both sides must agree: the service reports logged in and the server sees shop 1 online.
		TestSupport.waitFor(() -> service.GetLoginState() && server.isOnline("1"));
	}

	@Test
	public void alarmBroadcastBindsTheRunningServiceInTheForeground() {
		EasyEatApplication app = TestSupport.loginAs("1", "shop1", "123456");
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, ShopOrderNoticeService.class);
		// Robolectric's ActivityManager reports this list as the running services, so the code
		// finds the service already running.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));

		ActionBroadCast receiver = new ActionBroadCast();
		receiver.onReceive(app, new Intent(HJAppConfig.ALARM_MANAGEER));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver holds the same instance TestApplication registered for bindService.
		assertSame(TestApplication.service, receiver.webSocketServer);
		assertTrue(shadowOf(TestApplication.service).isLastForegroundNotificationAttached());
		Intent open = shadowOf(shadowOf(TestApplication.service).getLastForegroundNotification().contentIntent).getSavedIntent();
		assertEquals(Login.class.getName(), open.getComponent().getClassName());

		// the application finds it running too: it only binds (recorded as a start), starts none
		shadowOf(app).clearStartedServices();
		app.onCreate();
		// The single recorded entry is the bind and is consumed here; the second read shows
		// nothing was started.
		shadowOf(app).getNextStartedService();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
