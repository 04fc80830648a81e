/*
 * Shows the about screen under a fixed title bar text; the back button only finishes this
 * activity, returning to the one below it.
 */
package com.belvedor.JYBEForShop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class About extends HjActivity{

	private Button backButton;
	private TextView titleTextView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before findViewById, which otherwise finds no title bar views.
            setContentView(R.layout.about);
       
            titleTextView = (TextView)findViewById(R.id.title_bar_content_tv);
            titleTextView.setText("关于我们");
            
            backButton = (Button)findViewById(R.id.title_bar_back_btn);
            backButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
            });
 	}
	
}
