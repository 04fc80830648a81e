/*
 * Edits the shop's profile against the server. onCreate builds the form and loads it at once with
 * getUserInfo, and the save button sends the edited fields with saveUserInfo. action() sorts each
 * reply by its tag into a UIHandler code. UIHandler, on the main thread, closes the progress
 * dialog, fills the form from the stored reply after a load, and otherwise shows the server's
 * message. The load reply is kept in a field so the handler can read it after action() returns.
 */
package com.belvedor.JYBEForShop;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's profile: loaded from the server on open and saved back with the save button.
 */
public class UserInfo extends HjActivity implements HttpRequestListener{
	private String errMsg;
	private HttpManager httpManager;
    private ProgressDialog progressDialog;
    private EditText truenameEditText;
    private EditText usernameEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText qqEditText;
    /**
     * The whole load reply; action() sets it only for tag 1 with state 1, and only GET_SUCCESS
     * reads it.
     */
    private JSONObject shopJson;
    UIHandler handler = new UIHandler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_info);
		
		TextView title = (TextView) findViewById(R.id.title_bar_content_tv);
		title.setText("商家资料");
		
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo.this.finish();
			}
		});
		
		truenameEditText = (EditText) findViewById(R.id.userinfo_truename_et);
		usernameEditText = (EditText) findViewById(R.id.userinfo_username_et);
		phoneEditText = (EditText) findViewById(R.id.userinfo_phone_et);
		emailEditText = (EditText) findViewById(R.id.userinfo_email_et);
		qqEditText = (EditText) findViewById(R.id.userinfo_qq_et);
		
		Button saveButton = (Button) findViewById(R.id.userinfo_save_button);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUserInfo();
			}
		});
		
		// Called last, after every field is found, because GET_SUCCESS writes into those fields.
		getUserInfo();
	}
	
	private void getUserInfo(){
		progressDialog = ProgressDialog.show(this, "","数据加载中，请稍后...");
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("shopid",app.userInfo.userId);
		// Tag 1 routes the reply to the load branch of action().
		httpManager = new HttpManager(this,UserInfo.this,"/App/Shop/GetShopInfo.aspx?",params,2,1);
		httpManager.getRequeest();
    }
	
    private void saveUserInfo(){
    	progressDialog = ProgressDialog.show(this, "","提交数据中，请稍后...");
    	HashMap<String, String> params = new HashMap<String, String>();
		// The username field is shown but not sent; the server gets only the id and these four
		// fields.
		params.put("shopid",app.userInfo.userId);
		params.put("truename", truenameEditText.getText().toString().trim());
		params.put("phone", phoneEditText.getText().toString().trim());
		params.put("email", emailEditText.getText().toString().trim());
		params.put("qq", qqEditText.getText().toString().trim());
		// Tag 2 routes the reply to the save branch of action().
		httpManager = new HttpManager(this,UserInfo.this,"/App/Shop/SaveShopInfo.aspx?",params,2,2);
		httpManager.getRequeest();
    }
    
	private class UIHandler extends Handler {
        public static final int NET_ERROR = -1;
        public static final int FAILD = -2;
        static final int GET_SUCCESS = 1;
        static final int SAVE_SUCCESS = 2;

        public void handleMessage(Message msg) {
        	// Every reply closes the dialog opened by the load or the save before the branch runs.
        	if (progressDialog != null) {
   		       progressDialog.dismiss();
   	        }
        	
           switch (msg.what) {
           case NET_ERROR:
        	   OtherManager.Toast(UserInfo.this, "网络或数据错误，请稍后再试");
              break;    
           case GET_SUCCESS:
        	   // optString gives "" for a missing key, so an absent field empties its box instead
        	   // of failing.
        	   truenameEditText.setText(shopJson.optString("truename"));
        	   usernameEditText.setText(shopJson.optString("username"));
        	   phoneEditText.setText(shopJson.optString("phone"));
        	   emailEditText.setText(shopJson.optString("email"));
        	   qqEditText.setText(shopJson.optString("qq"));
        	   break;
           // After a save the screen stays open and only shows the server's message, the same as a
           // failure.
           case SAVE_SUCCESS:
           case FAILD:
        	   OtherManager.Toast(UserInfo.this, errMsg);
        	   break;
           default:
              break;
           }
        }

     };

	@Override
	public void action(int result, Object object, int tag) {
		Message msg = new Message();
		 
		 if (result == EVENT_GET_DATA_SUCCESS) {
			 String jsonStr = (String) object;
			 try {
				 JSONObject json = new JSONObject(jsonStr);
				 // "msg" is required even on a load; a reply without it ends as NET_ERROR.
				 errMsg = json.getString("msg");
				 // The state is checked before the tag, so a refused load and a refused save both
				 // give FAILD; for example, state 0 on tag 1 leaves shopJson as it was.
				 if(json.getInt("state") != 1){
					 msg.what = UIHandler.FAILD;
				 }else if(tag == 1){
					 shopJson = json;
					 msg.what = UIHandler.GET_SUCCESS;
				 }else{
					 msg.what = UIHandler.SAVE_SUCCESS;
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
				 msg.what = UIHandler.NET_ERROR;
			 }
			
		 }else {
			 // Any other result code gives NET_ERROR without reading the body.
			 msg.what = UIHandler.NET_ERROR;
		 }
		 
		 handler.sendMessage(msg);		
	}
}
