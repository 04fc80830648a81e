/*
 * Changes the logged-in shop's password on the server and reports the outcome. The save button
 * checks that both new entries match, and resetPassword() shows a progress dialog and sends the
 * request. action() maps the reply to a UIHandler code, and UIHandler, on the main thread, closes
 * the dialog and shows the server's message. The new password is kept in a field between request
 * and reply because UIHandler needs it to update the saved login.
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
 * Changes the shop's password on the server; after a change the saved password is the new one,
 * so the next automatic login uses it.
 */
public class ResetPassword extends HjActivity implements HttpRequestListener{
	/**
	 * The server's "msg" text from the last reply; action() sets it and UIHandler shows it.
	 */
	private String errMsg;
	private HttpManager httpManager;
    private ProgressDialog progressDialog;
    private EditText oldEditText;
    private EditText newEditText;
    private EditText againEditText;
    /**
     * Set on each save tap and read on SUCCESS to update the saved user.
     */
    private String newPassword;
    UIHandler handler = new UIHandler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reset_password);
		
		TextView title = (TextView) findViewById(R.id.title_bar_content_tv);
		title.setText("修改密码");
		
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetPassword.this.finish();
			}
		});
		
		oldEditText = (EditText) findViewById(R.id.resetpassword_old_et);
		newEditText = (EditText) findViewById(R.id.resetpassword_new_et);
		againEditText = (EditText) findViewById(R.id.resetpassword_again_et);
		
		Button saveButton = (Button) findViewById(R.id.resetpassword_save_button);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newPassword = newEditText.getText().toString().trim();
				// Both entries are trimmed before the comparison, so "abc " matches "abc"; two
				// empty fields also match, and the request is sent.
				if(!newPassword.equals(againEditText.getText().toString().trim())){
					OtherManager.Toast(ResetPassword.this, "两次输入的新密码不一致");
				}else{
					resetPassword(oldEditText.getText().toString().trim());
				}
			}
		});
	}
	
    private void resetPassword(String oldPassword){
    	// The dialog stays open until UIHandler handles the reply, whatever its code.
    	progressDialog = ProgressDialog.show(this, "","提交数据中，请稍后...");
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("shopid",app.userInfo.userId);
		params.put("oldpassword", oldPassword);
		params.put("newpassword", newPassword);
		// The shop id comes from the application's current user; action() does not look at the
		// tag.
		httpManager = new HttpManager(this,ResetPassword.this,"/App/Shop/ResetPassword.aspx?",params,2,1);
		httpManager.getRequeest();
    }
    
	private class UIHandler extends Handler {
        public static final int NET_ERROR = -1;
        public static final int FAILD = -2;
        static final int SUCCESS = 1;

        public void handleMessage(Message msg) {
        	// Every reply closes the dialog before the branch runs.
        	if (progressDialog != null) {
   		       progressDialog.dismiss();
   	        }
        	
           switch (msg.what) {
           case NET_ERROR:
        	   OtherManager.Toast(ResetPassword.this, "网络或数据错误，请稍后再试");
              break;    
           case SUCCESS:
        	   // The saved login takes the new password, for the next automatic login.
        	   app.userInfo.password = newPassword;
        	   OtherManager.saveUserInfo(ResetPassword.this, app.userInfo);
        	   OtherManager.Toast(ResetPassword.this, errMsg);
        	   // Only success closes the screen; FAILD leaves the fields filled for another try.
        	   ResetPassword.this.finish();
        	   break;
           case FAILD:
        	   OtherManager.Toast(ResetPassword.this, errMsg);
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
				 // "msg" is read before "state", so a reply without "msg" ends as NET_ERROR even
				 // when its state is 1.
				 errMsg = json.getString("msg");
				 // Any state other than 1, such as 0 or 2, gives FAILD and shows the server's
				 // message.
				 msg.what = json.getInt("state") == 1 ? UIHandler.SUCCESS : UIHandler.FAILD;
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
