package com.ixnezo.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the text of an edit field at most maxLen characters: what goes beyond is cut off.
 */
public class EditTextWatcher implements TextWatcher {
    private int maxLen;

    public EditTextWatcher(int maxLen) {
        this.maxLen = maxLen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (maxLen > 0 && s.length() > maxLen)
            s.delete(maxLen, s.length());
    }
}
