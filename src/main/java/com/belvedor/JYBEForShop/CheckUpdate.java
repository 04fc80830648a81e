/*
 * Lets the shop check for a newer app version. The check button sends the installed version to the
 * server, and action() turns the reply into one of three message codes. mHandler acts on that code
 * on the main thread, either starting an UpdateManager download or showing a toast.
 */
package com.belvedor.JYBEForShop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the installed version; its button asks the server for the latest one and downloads it
 * when the server's differs.
 */
public class CheckUpdate extends HjActivity implements HttpRequestListener {
	/**
	 * Message codes passed from action() to mHandler; action() sends only these three values.
	 */
	private static final int NEW_VERSION = 1;
	private static final int NO_NEW_VERSION = 0;
	private static final int NET_ERROR = -1;

	private Button backButton;
	private TextView titleTextView;
	private TextView versionTextView;
	private Button checkButton;
	HttpManager httpManager = null;
	private UpdateManager mUpdateManager;

	/**
	 * Bound to the thread that created the activity, so the toasts and the download dialog are
	 * shown there rather than in the network callback.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_VERSION:
				// A new UpdateManager is made for each reply that reports a new version; it shows
				// its own progress dialog and downloads.
				mUpdateManager = new UpdateManager(CheckUpdate.this);
				mUpdateManager.checkUpdateInfo();
				break;
			case NO_NEW_VERSION:
				OtherManager.Toast(CheckUpdate.this, "当前已是最新版本");
				break;
			case NET_ERROR:
				OtherManager.Toast(CheckUpdate.this, "网络错误，无法检查更新");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkupdate);

		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("检查更新");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		versionTextView = (TextView) findViewById(R.id.more_check_update_version_tv);
		versionTextView.setText("当前版本：" + app.version);
		checkButton = (Button) findViewById(R.id.check_update_btn);
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("version", app.version);
				// Each tap builds a new HttpManager, and nothing stops a second tap while a check
				// is pending.
				httpManager = new HttpManager(CheckUpdate.this, CheckUpdate.this, "/App/Shop/CheckVersion.aspx?", params, 2, 2);
				httpManager.getRequeest();
			}
		});
	}

	/** Tag 2, as in MainActivity: state "1" means the server has another version. */
	public void action(int code, Object content, int tag) {
		// Starts as NET_ERROR, so a failed request, a body that is not JSON and a reply without
		// "state" all end as the network-error toast.
		int what = NET_ERROR;
		if (code == EVENT_GET_DATA_SUCCESS) {
			try {
				// Compared as a string, so any value other than "1", such as "0", gives
				// NO_NEW_VERSION.
				what = new JSONObject((String) content).getString("state").equals("1") ? NEW_VERSION : NO_NEW_VERSION;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mHandler.sendEmptyMessage(what);
	}
}
