/*
 * Login screen for the shop app. It reads the account and password, checks that neither is empty,
 * and then runs a background thread that has app.webSocketServer connect. Results come back two
 * ways: as Handler messages sent by that thread, or as broadcasts that UpdateReceiver turns into
 * the same UIHandler codes. UIHandler then dismisses the progress dialog and either shows a toast
 * or leaves this screen. When stored credentials exist, onCreate logs in automatically.
 */
package com.belvedor.JYBEForShop;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import java.util.List;

import org.json.JSONObject;

public class Login extends HjActivity {

	private static final String TAG = "Login";
	private UIHandler hander;
	private EditText userNameEditText;
	private EditText passwordEditText;
	private String userid;
	private String state;

	ProgressDialog progressDialog = null;
	/**
	 * When true, a successful login only closes this screen and does not start MainActivity. It is
	 * read from the launching intent's extras and is false when absent.
	 */
	private boolean isFinish = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			isFinish = bundle.getBoolean("isFinish");
		}
		// 注册ActivityReceiver
		updateReceiver = new UpdateReceiver();
		// One receiver instance is registered for four separate actions; the single
		// unregisterReceiver call in onDestroy removes all of these registrations together.
		IntentFilter filter = new IntentFilter(HJAppConfig.NET_ERROR);
		this.registerReceiver(updateReceiver, filter);
		filter = new IntentFilter(HJAppConfig.LOGIN_FAILD);
		this.registerReceiver(updateReceiver, filter);
		filter = new IntentFilter(HJAppConfig.LOGIN_SUCCESS);
		this.registerReceiver(updateReceiver, filter);
		filter = new IntentFilter(HJAppConfig.KICK_DOWN);
		this.registerReceiver(updateReceiver, filter);

		setContentView(R.layout.login);
		hander = new UIHandler();

		userNameEditText = (EditText) this.findViewById(R.id.login_account_et);
		passwordEditText = (EditText) this.findViewById(R.id.login_password_et);

		Button cancelButton = (Button) this.findViewById(R.id.login_register_btn);
		Button loginButton = (Button) this.findViewById(R.id.login_btn);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.userInfo.userName = userNameEditText.getText().toString().trim();
				// The field still holds the auto-login placeholder when the user has not edited
				// it, so the stored password is kept instead of being overwritten with the mask.
				if(!passwordEditText.getText().toString().equals("****************")){
					app.userInfo.password = passwordEditText.getText().toString().trim();
				}
				// The name is trimmed first, so a name of only spaces counts as empty and opens
				// dialog 110; an empty password opens dialog 111.
				if (app.userInfo.userName.length() <= 0) {
					showDialog(110);
				} else if (app.userInfo.password.length() <= 0) {
					showDialog(111);
				} else {
					DoLogin();
				}
			}
			
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the socket service before closing, so no connection outlives the screen
				// the user backed out of.
				if(app.webSocketServer != null){
					app.webSocketServer.stopSelf();
				}
				
				Login.this.finish();
			}
		});
		// 自动登录
		if (app.userInfo != null && !app.userInfo.password.equals("") && !app.userInfo.userName.equals("")) {
			userNameEditText.setText(app.userInfo.userName);
			passwordEditText.setText("****************");
			DoLogin();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread even when the
	 * message comes from LoginThread.
	 */
	private class UIHandler extends Handler {
		static final int START_SERVER_FAILD = -1;
		static final int LOGIN_SUCCESS = 2;
		static final int LOGIN_FAILD = 3;
		protected static final int NET_ERROR = -2;
		public static final int HAVE_LOGIN = -3;

		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the progress dialog first, including one whose what is left
			// at 0, which matches no case and so shows nothing else.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case START_SERVER_FAILD:
				OtherManager.Toast(Login.this, "启动服务失败，请稍后再试");
				break;
			case UIHandler.LOGIN_FAILD:
				OtherManager.Toast(Login.this, "账号或者密码错误，请重新输入");
				break;
			case UIHandler.LOGIN_SUCCESS:
				if(isFinish == false){
					final Intent intent = new Intent(Login.this, MainActivity.class);
					startActivity(intent);
				}
				Login.this.finish();
				break;
			case NET_ERROR:
				OtherManager.Toast(Login.this, "网络错误，请稍后再试！");
				break;
			case HAVE_LOGIN:
				OtherManager.Toast(Login.this,"您已经在其他地方登陆了！");
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids 110 and 111 must match the showDialog calls in the login click handler. removeDialog
		// drops the cached dialog so that it is built fresh next time.
		if (id == 110) {
			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("用户名不能为空").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Login.this.removeDialog(110);
					Login.this.userNameEditText.requestFocus();
				}
			}).create();
		} else if (id == 111) {
			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("密码不能为空").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Login.this.removeDialog(111);
					Login.this.passwordEditText.requestFocus();
				}
			}).create();
		}
		return dialog;
	}

	/**
	 * Builds a GET URL with the credentials as query parameters and strips spaces from them, so "a
	 * b" is sent as "ab". It reads userid, state and name from the JSON reply and stores them. A
	 * state of "1" means success.
	 */
	private void HttpLogin() {
		Log.v(TAG, "连接网络获取数据开始");
		NetManager manager = NetManager.getInstance(getApplicationContext());
		String strurl = HJAppConfig.URL + "/App/shop/Login.aspx?";
		strurl += "username=" + app.userInfo.userName.replace(" ", "");
		strurl += "&password=" + app.userInfo.password.replace(" ", "");
		Log.v(TAG, "new JSONObject");
		final Message message = new Message();

		try {
			String result = manager.dogetAsString(strurl);
			Log.v(TAG, result);
			JSONObject json = new JSONObject(result);
			userid = json.getString("userid");
			state = json.getString("state");
			String trueName = json.getString("name");
			if (OtherManager.DEBUG) {
				Log.v(TAG, "连接网络获取数据结束1:" + userid + " username:" + app.userInfo.userName);
			}
			OtherManager.saveUserIDAndName(Login.this, userid, app.userInfo.userName, trueName);
			app.userId = userid;
			app.trueName = trueName;
			if (OtherManager.DEBUG) {
				ActivityManager mActivityManager = (ActivityManager) getApplication().getSystemService(ACTIVITY_SERVICE);
				// Debug only. For each of up to 30 running services whose class name differs from
				// the one checked, it calls startService again.
				List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(30);
				for (ActivityManager.RunningServiceInfo amService : mServiceList) {
					if (!amService.service.getClassName().equals("OrderNoticeService")) {
						final Intent intent = new Intent(Login.this, ShopOrderNoticeService.class);
						Login.this.startService(intent);
						Log.v("StartApp", "startService(OrderNoticeService)");
					}
				}

				Log.v(TAG, "连接网络获取数据结束2:" + app.userId + " username:" + app.userName);
			}
			Log.v(TAG, "2111111111");
			if (state.equals("1")) {
				Log.v(TAG, "311111111");
				message.what = UIHandler.LOGIN_SUCCESS;
				Log.v(TAG, "hander.sendMessage(LOGIN_SUCCESS)");

			} else {
				message.what = UIHandler.LOGIN_FAILD;
				Log.v(TAG, "hander.sendMessage(LOGIN_FAILD)");
			}

		} catch (Exception e) {
			// On any failure the message is still sent with what left at 0, so the dialog closes
			// with no toast.
			Log.v(TAG, e.getMessage());
		}
		hander.sendMessage(message);
	}

	/**
	 * If the server already reports it is logged in, success is posted at once. When ConnectServer
	 * returns true, this thread sends nothing, and the dialog stays up until some other message
	 * reaches UIHandler.
	 */
	private class LoginThread extends Thread {
		@Override
		public void run() {
			if(app.webSocketServer != null){
				if(!app.webSocketServer.GetLoginState()){
					if (!app.webSocketServer.ConnectServer(HJAppConfig.DOMAIN, HJAppConfig.WEBPORT, app.userInfo)) {
						//网络错误
						Message msg = new Message();
						msg.what = UIHandler.NET_ERROR;
						hander.sendMessage(msg);
					}
				}
				else{
					Message msg = new Message();
					msg.what = UIHandler.LOGIN_SUCCESS;
					hander.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = UIHandler.START_SERVER_FAILD;
				hander.sendMessage(msg);
			}
			Log.v(TAG, "向服务器交互数据...");
			Log.v(TAG, "更新数据成功");
		}
	}

	/**
	 * A failure to show the progress dialog is swallowed, and the login thread starts anyway.
	 */
	public void DoLogin() {
		try {
			progressDialog = ProgressDialog.show(Login.this, "", "登录中，请稍后...");
		} catch (Exception e) {
		}
		new LoginThread().start();
	}
	
	
	/**
	 * On LOGIN_SUCCESS it reloads app.userInfo from storage before posting the message. An action
	 * matching no branch posts a message with what 0, which only closes the dialog.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final Message message = new Message();
			if (intent.getAction().equals(HJAppConfig.NO_CONNECT)) {
				// 网络连接错误
				message.what = UIHandler.NET_ERROR;
			} else if (intent.getAction().equals(HJAppConfig.NET_OK)) {
				// 网络连接成功
			} else if (intent.getAction().equals(HJAppConfig.KICK_DOWN)) {
				message.what = UIHandler.HAVE_LOGIN;
			}else if (intent.getAction().equals(HJAppConfig.LOGIN_SUCCESS)) {
				message.what = UIHandler.LOGIN_SUCCESS;
				app.userInfo = OtherManager.getUserInfo(Login.this);
			}else if (intent.getAction().equals(HJAppConfig.LOGIN_FAILD)) {
				message.what = UIHandler.LOGIN_FAILD;
			} else if (intent.getAction().equals(HJAppConfig.NET_ERROR)) {
				// 网络错误
				message.what = UIHandler.NET_ERROR;
			}
			hander.sendMessage(message);
		}
	}
	/**
	 * Assigned in onCreate before the registerReceiver calls and used again in onDestroy to
	 * unregister.
	 */
	private UpdateReceiver updateReceiver;
}
