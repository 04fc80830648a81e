/*
 * Exercises the version check from three entry points against the server's latestVersion: the main
 * screen's start, CheckUpdate's button and the NEW_APP broadcast. It then checks the download that
 * follows. The download saves the server's file in the app's files directory and opens it with an
 * install view intent, with the progress dialog closed by then. With the server's port held
 * closed, both the check and the download report failure by toast.
 */
package com.belvedor.JYBEForShop;

import static com.belvedor.JYBEForShop.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.belvedor.net.HttpManager;
import com.belvedor.util.HJAppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check (main screen, CheckUpdate, the NEW_APP broadcast) and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends TestSupport {
	private EasyEatApplication app;

	@Before
	public void setUp() throws Exception {
		app = TestSupport.loginAs("1", "shop1", "123456");
	}

	@Test
	public void mainScreenOffersOnlyANewerVersion() throws Exception {
		// Same version as the app, so no prompt may appear.
		server.latestVersion = app.version;
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until no thread whose class name starts with HttpManager's is left, so the check
		// has ended before asserting that no dialog exists.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(HttpManager.class.getName())));
		assertNull(ShadowDialog.getLatestDialog());

		// Newer than the app's 1.0.4, so a prompt is expected.
		server.latestVersion = "1.0.5";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		confirmPrompt();
		assertInstallerOpened(main);
	}

	@Test
	public void checkUpdateShowsTheVersionAndDownloadsANewerOne() throws Exception {
		CheckUpdate check = Robolectric.buildActivity(CheckUpdate.class).setup().get();
		assertEquals("检查更新", ((TextView) check.findViewById(R.id.title_bar_content_tv)).getText().toString());
		assertEquals("当前版本：1.0.4", ((TextView) check.findViewById(R.id.more_check_update_version_tv)).getText().toString());
		check.findViewById(R.id.check_update_btn).performClick();
		// latestVersion is not set in this test, and the check finds nothing newer.
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		server.latestVersion = "1.0.5";
		check.findViewById(R.id.check_update_btn).performClick();
		// No confirmPrompt here: from CheckUpdate the download follows a newer version without the
		// prompt being pressed.
		assertInstallerOpened(check);
	}

	@Test
	public void newAppBroadcastPromptsOnAnyScreen() throws Exception {
		SystemSet set = Robolectric.buildActivity(SystemSet.class).setup().get();
		set.sendBroadcast(new Intent(HJAppConfig.NEW_APP));
		confirmPrompt();
		// The broadcast alone leads to the prompt and the download; no check button is involved.
		assertInstallerOpened(set);
	}

	@Test
	public void failedCheckAndDownloadAreReported() throws Exception {
		CheckUpdate check = Robolectric.buildActivity(CheckUpdate.class).setup().get();
		// Refused connections make both the check and the later download fail quickly.
		stopAndHoldPort();
		check.findViewById(R.id.check_update_btn).performClick();
		waitFor(() -> "网络错误，无法检查更新".equals(ShadowToast.getTextOfLatestToast()));

		check.sendBroadcast(new Intent(HJAppConfig.NEW_APP));
		confirmPrompt();
		// After confirming, the latest dialog is the download progress.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the progress closes and no installer is opened.
		assertFalse(progress.isShowing());
		assertNull(shadowOf(check).getNextStartedActivity());
	}

	/**
	 * Waits for the alert, checks it asks about the new version, and presses its positive button.
	 */
	private static void confirmPrompt() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本可以更新，确定下载最新版本?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in's file is saved in the app's files, and the installer is opened with it. */
	private static void assertInstallerOpened(Activity a) throws Exception {
		Intent[] view = new Intent[1];
		// The one-element array lets the lambda keep the intent it found.
		waitFor(() -> (view[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		File apk = new File(a.getFilesDir(), HJAppConfig.APKNAME);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals(Uri.fromFile(apk), view[0].getData());
		assertEquals("application/vnd.android.package-archive", view[0].getType());
		// The saved file must equal stubs/JYBEForShop.apk byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/JYBEForShop.apk")), Files.readAllBytes(apk.toPath()));
	}
}
