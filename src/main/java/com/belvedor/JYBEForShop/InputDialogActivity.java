package com.belvedor.JYBEForShop;

import android.content.Context;

// SKELETON: to be written (issue 5)
public class InputDialogActivity {
	public interface OnClickOKListener {
		void getInput(String first, String second, String third);
	}

	public InputDialogActivity(Context context, String title, String first, String second,
			int maxLength, int lines, boolean third, OnClickOKListener listener, float max) {
	}

	public void show() {
	}
}
