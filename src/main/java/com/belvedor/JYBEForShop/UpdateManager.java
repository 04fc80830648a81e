package com.belvedor.JYBEForShop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.io.File;

/**
 * Downloads the latest apk from the server into the app's files, with a progress dialog, then
 * opens it with the installer.
 */
public class UpdateManager {
	private static final int DOWN_OVER = 1;
	private static final int DOWN_ERROR = -1;

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private File apkFile;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog closes on both outcomes; only a finished download opens the installer.
			mProgressDialog.dismiss();
			if (msg.what == DOWN_OVER) {
				installApk();
			} else {
				OtherManager.Toast(mContext, "下载失败，请稍后再试");
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		mProgressDialog = OtherManager.createProgressDialog(mContext, "正在下载最新版本...");
		mProgressDialog.show();
		// Always the same name in the app's files directory, so each download targets one file.
		apkFile = new File(mContext.getFilesDir(), HJAppConfig.APKNAME);
		new Thread() {
			public void run() {
				try {
					// Blocking download on a worker thread; the handler carries the result back to
					// the main thread.
					EasyEatApplication.mApi.getHttpClient().download(HJAppConfig.URL + "/" + HJAppConfig.APKNAME, apkFile);
					// The installer runs as another app, so it must be able to read the file.
					apkFile.setReadable(true, false);
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (HttpException e) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}.start();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive type makes the system offer the installer for the file.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
