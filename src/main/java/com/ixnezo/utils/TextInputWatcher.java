package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tells a listener whether an input field is empty, on every change and once when the listener is
 * set (so text filled in before the watcher was attached is counted too).
 */
public class TextInputWatcher implements TextWatcher {

	private EditText editText;
	private TextListener listener;

	public TextInputWatcher(EditText editText) {
		this.editText = editText;
	}

	public TextInputWatcher setTextInputListener(TextListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.txtChangeListener(editText.getText().length() == 0);
		}
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (listener != null) {
			listener.txtChangeListener(s.length() == 0);
		}
	}

	public interface TextListener {
		/**
		 * @param isNull true when the field is empty
		 */
		void txtChangeListener(boolean isNull);
	}
}
