/*
 * Starts the application under Robolectric and checks its start-up state: user id "0", version
 * "1.0.4", the bound service instance and the network-error toast for network state 2. It then
 * checks that ShopOrderNoticeService was started and that a repeating 30 s alarm carries
 * HJAppConfig.TIME_CHECK_RUN. Delivering that alarm's intent to Alarmreceiver must start the
 * service once more.
 */
package com.belvedor.JYBEForShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvedor.util.HJAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startBindsServiceAndSchedulesTheCheckAlarm() {
		EasyEatApplication app = (EasyEatApplication) RuntimeEnvironment.getApplication();
		// Running the main looper's pending tasks lets posted start-up work, such as binding the
		// service, finish before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("0", app.userInfo.userId);
		assertEquals("1.0.4", app.version);
		assertSame(TestApplication.service, app.webSocketServer);
		assertSame(app, EasyEatApplication.getInstance());
		new EasyEatApplication.MyGeneralListener().onGetNetworkState(2);
		assertEquals("您的网络出错啦", ShadowToast.getTextOfLatestToast());
		// Takes the first started service off Robolectric's queue, so the later check sees only
		// the start made by the receiver.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ShopOrderNoticeService.class.getName(), started.getComponent().getClassName());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// 30 * 1000 ms = 30 s between runs of the check.
		assertEquals(30 * 1000, alarm.getIntervalMs());
		Intent check = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(HJAppConfig.TIME_CHECK_RUN, check.getAction());

		// The alarm is delivered by hand with the exact saved intent, so the receiver is tested on
		// the same action it will really get.
		new Alarmreceiver().onReceive(app, check);
		assertEquals(ShopOrderNoticeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
