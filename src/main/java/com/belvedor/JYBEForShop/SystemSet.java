/*
 * Settings screen with a title bar and two rows. The back button closes the screen, one row opens
 * About and the other opens CheckUpdate. initUI() sets the title and looks up the back button.
 * onCreate then repeats those lookups and attaches all three click handlers.
 */
package com.belvedor.JYBEForShop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class SystemSet extends HjActivity {

	private Button backButton;
	private TextView abouTextView;
	private TextView checkupdateTextView;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemset);
		// initUI() must come after setContentView, because findViewById finds views only once the
		// layout is inflated.
		initUI();

		abouTextView = (TextView) findViewById(R.id.systemset_tv_about);
		checkupdateTextView = (TextView) findViewById(R.id.systemset_tv_checkupdate);
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("系统设置");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each row starts its own activity on top of this one, so going back returns here.
		abouTextView.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSet.this, About.class);
				startActivity(intent);
			}
		});

		checkupdateTextView.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSet.this, CheckUpdate.class);
				startActivity(intent);
			}
		});
	}

	

	/**
	 * Attaches no click listener; onCreate wires the back button after this runs.
	 */
	private void initUI() {
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("系统设置");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
	}

}
