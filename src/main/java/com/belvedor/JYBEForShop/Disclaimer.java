/*
 * Shows the disclaimer screen with a fixed title; pressing its back button opens the SystemSet
 * screen and then finishes this one, so the disclaimer is removed from the back stack.
 */
package com.belvedor.JYBEForShop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class Disclaimer extends HjActivity {
	
	private Button backButton;
	private TextView titleTextView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.disclaimer);
       
            titleTextView = (TextView)findViewById(R.id.title_bar_content_tv);
            titleTextView.setText("免责申明");
            
            backButton = (Button)findViewById(R.id.title_bar_back_btn);
            backButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A fresh SystemSet activity is started rather than returning to an earlier
					// one, so this button always lands on settings.
					Intent intent = new Intent(Disclaimer.this,SystemSet.class);
					startActivity(intent);
					finish();
				}
            });
 	}
}
