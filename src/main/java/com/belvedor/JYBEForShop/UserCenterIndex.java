/*
 * Runs the shop owner's account screen: it greets the user, fetches and shows the balance, opens
 * the order list, profile and password screens, submits withdrawal requests, and logs out. Each
 * onResume calls getUserInfo, and confirming the withdrawal dialog calls getMoney. HttpManager
 * hands each reply to action(), which tells the two apart by the tag (1 or 2) that matches the
 * last HttpManager argument. action() parses the JSON, stores the balance in haveMoney or the
 * failure text in errMsg, and posts a code to UIHandler. UIHandler dismisses any progress dialog,
 * then updates the greeting or shows a toast; haveMoney feeds both the greeting and the withdrawal
 * dialog.
 */
package com.belvedor.JYBEForShop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterIndex extends HjActivity implements HttpRequestListener{
	/**
	 * Server text for a rejected withdrawal; action() sets it before the message is sent, so
	 * UIHandler can toast it.
	 */
	private String errMsg;
	private HttpManager httpManager;
    private ProgressDialog progressDialog;
    private TextView usernameTextView;
    /**
     * Created with the activity on the main thread, so messages sent from action() are handled on
     * that thread whichever thread the reply arrives on.
     */
    UIHandler handler = new UIHandler();
    /**
     * Raw "price" string from the last balance reply; it starts at "0.0" so the withdrawal dialog
     * can parse it before any reply arrives.
     */
    private String haveMoney = "0.0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_center_index);
		
		TextView title = (TextView) findViewById(R.id.title_bar_content_tv);
		title.setText("用户中心");
		
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterIndex.this.finish();
			}
		});
		
		usernameTextView = (TextView) findViewById(R.id.usercenter_index_username);
		
		// Shows only the name for now; UIHandler appends the balance once the balance reply comes
		// back.
		usernameTextView.setText("您好，"+app.userInfo.userName);
		RelativeLayout order1RelativeLayout = (RelativeLayout) findViewById(R.id.user_center_index_order1_rl);
		order1RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterIndex.this,OrderList.class);
				intent.putExtra("state","-1");
				UserCenterIndex.this.startActivity(intent);
			}
		});
		
		RelativeLayout userInfoRelativeLayout = (RelativeLayout) findViewById(R.id.user_center_index_userinfo_rl);
		userInfoRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterIndex.this,UserInfo.class);
				UserCenterIndex.this.startActivity(intent);
			}
		});
		
		
		RelativeLayout resetPasswordRelativeLayout = (RelativeLayout) findViewById(R.id.user_center_index_resetpassword_rl);
		resetPasswordRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterIndex.this,ResetPassword.class);
				UserCenterIndex.this.startActivity(intent);
			}
		});
		
		RelativeLayout order3RelativeLayout = (RelativeLayout) findViewById(R.id.user_center_index_order3_rl);
		// The dialog is built afresh on each tap, so it gets whatever haveMoney holds at that
		// moment; a non-numeric value there would make Float.parseFloat throw.
		order3RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//申请提现
				InputDialogActivity inputDialogActivity = new InputDialogActivity(UserCenterIndex.this, "申请提现", "", "",
					    10, 1, true,new InputDialogActivity.OnClickOKListener() {							
							@Override
							public void getInput(String Input1, String Input2, String Input3) {
								// The three inputs are passed on in order as amount, account and
								// phone.
								getMoney(Input1,Input2,Input3);
							}
					    },Float.parseFloat(haveMoney));				
				inputDialogActivity.show();
			}
		});
		
		Button logoutButton = (Button) findViewById(R.id.user_loginout_btn);
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging out needs confirmation; only the positive button calls exit(), and the
				// negative button just closes the dialog.
				AlertDialog.Builder builder = (new AlertDialog.Builder(UserCenterIndex.this).setTitle("提示").setMessage("退出后您将接受不到订单！确认？"));
				
				DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
			        	 
			        	 exit();
			         }
			     };

			     builder.setPositiveButton("确定", exitListener).setNegativeButton("取消", null).create().show();
				
			}
		});
	}
	
	/**
	 * Clears the stored login (user id "0", empty name, auto-login off), stops the websocket
	 * service if one exists, and saves that cleared state. It then finishes this screen and calls
	 * app.exit(), so the cleared login is written before the app shuts down.
	 */
	private void exit(){
		app.userInfo.userId = "0";
		app.userInfo.userName = "";
		app.userInfo.bAutoLogin = false;
		if(app.webSocketServer!=null){
			app.webSocketServer.stopSelf();
		}
    	
		OtherManager.saveUserInfo(this,app.userInfo); 
		finish();
		app.exit();
	}
	
	/**
	 * Requests the balance for the current shop id without a progress dialog. Because onResume
	 * calls it, the balance refreshes each time the screen returns to the front.
	 */
	private void getUserInfo(){
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("shopid",app.userInfo.userId);
		httpManager = new HttpManager(this,UserCenterIndex.this,"/App/Shop/GetUserMoney.aspx?",params,2,1);
		httpManager.getRequeest();
    }
	
    /**
     * Submits a withdrawal request, with the account sent under the "revevar1" key; the trailing 2
     * routes the reply to case 2 in action().
     */
    private void getMoney(String money,String acount,String phone){
    	// UIHandler dismisses this on whatever message comes next, which may be a balance reply or
    	// an error.
    	progressDialog = ProgressDialog.show(this, "","提交申请中，请稍后...");
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("shopid",app.userInfo.userId);
		params.put("Price", money);
		params.put("Phone", phone);
		params.put("revevar1", acount);		
		httpManager = new HttpManager(this,UserCenterIndex.this,"/App/Shop/SubmitMoney.aspx?",params,2,2);
		httpManager.getRequeest();
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		getUserInfo();
	}
    
	/**
	 * Turns the codes from action() into UI changes. A reply with an unknown tag leaves code 0,
	 * which falls to default and only dismisses the dialog.
	 */
	private class UIHandler extends Handler {
        public static final int NET_ERROR = -1;
        public static final int GET_MONEY_FAILD =-2;
        public static final int GET_MONEY_SUCESS =2;
        static final int GET_SUCCESS = 1;

        public void handleMessage(Message msg) {
        	// The field keeps the last dialog, so later messages dismiss it again; dismissing a
        	// dialog that is already closed has no effect.
        	if (progressDialog != null) {
   		       progressDialog.dismiss();
   	        }
        	
           switch (msg.what) {
           case NET_ERROR:
        	   // Also shown when a withdrawal reply fails, because action() maps every failure to
        	   // NET_ERROR.
        	   OtherManager.Toast(UserCenterIndex.this, "网络或数据错误，无法获取用户信息");
              break;    
           case GET_SUCCESS:
        	   usernameTextView.setText("您好，"+app.userInfo.userName+" 账户余额：￥"+haveMoney);
        	   break;
           case GET_MONEY_SUCESS:
        	   OtherManager.Toast(UserCenterIndex.this, "提交申请成功，审核通过后我们将会转账到您指定的账户中");
        	   break;
           case GET_MONEY_FAILD:
        	   OtherManager.Toast(UserCenterIndex.this, errMsg);
        	   break;
           default:
              break;
           }
        }

     };

	@Override
	public void action(int result, Object object, int tag) {
		Message msg = new Message();
		 
		 // A failed request or unparsable JSON, for either tag, ends as NET_ERROR. Each path that
		 // reaches the end sends a message, so a pending progress dialog gets dismissed.
		 if (result == EVENT_GET_DATA_SUCCESS) {
			 String jsonStr = (String) object;
			 try {
				 JSONObject json = new JSONObject(jsonStr);
				 int state;
				 switch(tag){
					 case 1:
						 // Stores the balance string exactly as sent; it is not checked as a
						 // number here.
						 haveMoney = json.getString("price");
						 msg.what = UIHandler.GET_SUCCESS;
						 break;
					 case 2:
						 state = json.getInt("state");
					   
						 // State 1 means success; any other state copies the server's "msg" text
						 // into errMsg. If that key is missing, the JSONException turns the result
						 // into NET_ERROR.
						 if(state == 1){
							 msg.what = UIHandler.GET_MONEY_SUCESS;	 
						 }else{
							 msg.what = UIHandler.GET_MONEY_FAILD;
							 errMsg = json.getString("msg");						 
						 }
						 break;
					 default:
						 break;
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
				 msg.what = UIHandler.NET_ERROR;
			 }
			
		 }else {
			 msg.what = UIHandler.NET_ERROR;
		 }
		 
		 handler.sendMessage(msg);		
	}
}
