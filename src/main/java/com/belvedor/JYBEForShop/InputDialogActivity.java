package com.belvedor.JYBEForShop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belvedor.common.OtherManager;

/**
 * A dialog (not an Activity) with an amount, a text and an optional third field; OK hands the
 * three texts to the listener and closes, unless the amount is empty or above the limit.
 */
public class InputDialogActivity extends AlertDialog {
	public interface OnClickOKListener {
		void getInput(String first, String second, String third);
	}

	private EditText firstEditText;
	private EditText secondEditText;
	private EditText thirdEditText;
	private OnClickOKListener listener;
	private float max;

	/**
	 * first and second are the texts the amount and text fields open with; maxLength is the
	 * amount's length, lines the text field's; third shows the third field; max is the highest
	 * amount allowed, 0 for no limit.
	 */
	public InputDialogActivity(Context context, String title, String first, String second,
			int maxLength, int lines, boolean third, OnClickOKListener listener, float max) {
		super(context);
		this.listener = listener;
		this.max = max;
		View view = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
		firstEditText = (EditText) view.findViewById(R.id.et_first);
		secondEditText = (EditText) view.findViewById(R.id.et_second);
		thirdEditText = (EditText) view.findViewById(R.id.et_third);
		// Replaces any filters the layout set on the amount field; the other fields have no length
		// limit.
		firstEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		firstEditText.setText(first);
		secondEditText.setText(second);
		secondEditText.setLines(lines);
		thirdEditText.setVisibility(third ? View.VISIBLE : View.GONE);
		setTitle(title);
		setView(view);
		// Null listeners still create the buttons, which close the dialog; the positive one is
		// rewired in show().
		setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void show() {
		// getButton returns null until the dialog is shown, so the handler can only be set after
		// super.show().
		super.show();
		// Replaces the button's own handler so that a refused amount leaves the dialog open.
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text, not the parsed number, goes to the listener.
				String amount = firstEditText.getText().toString().trim();
				if (amount.length() == 0) {
					OtherManager.Toast(getContext(), "请输入金额");
					return;
				}
				float value;
				try {
					value = Float.parseFloat(amount);
				} catch (NumberFormatException e) {
					OtherManager.Toast(getContext(), "请输入正确的金额");
					return;
				}
				// max 0 means no limit; a value equal to max passes, e.g. max 100 accepts 100 and
				// refuses 100.5.
				if (max != 0 && value > max) {
					OtherManager.Toast(getContext(), "金额不能大于" + max);
					return;
				}
				dismiss();
				listener.getInput(amount, secondEditText.getText().toString().trim(),
						thirdEditText.getText().toString().trim());
			}
		});
	}
}
