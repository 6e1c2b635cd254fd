package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a serial number field: only digits are kept and they are shown in groups of four
 * ("1234 5678 9012"), the way MyUtils.formatSnShow writes an SN. Readers strip the spaces.
 */
public class SnTextWatcherUtils implements TextWatcher {

	private EditText editText;
	private boolean isFormatting = false;

	public SnTextWatcherUtils(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (isFormatting) {
			return;
		}
		String text = s.toString();
		// Digits before the cursor, so the cursor stays behind the same digit after formatting.
		int cursor = editText.getSelectionEnd();
		if (cursor < 0 || cursor > text.length()) {
			cursor = text.length();
		}
		int digitsBeforeCursor = 0;
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
				if (i < cursor) {
					digitsBeforeCursor++;
				}
			}
		}
		StringBuilder formatted = new StringBuilder();
		int newCursor = 0;
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				formatted.append(' ');
			}
			formatted.append(digits.charAt(i));
			if (i < digitsBeforeCursor) {
				newCursor = formatted.length();
			}
		}
		if (formatted.toString().equals(text)) {
			return;
		}
		isFormatting = true;
		s.replace(0, s.length(), formatted);
		isFormatting = false;
		editText.setSelection(Math.min(newCursor, editText.getText().length()));
	}
}
