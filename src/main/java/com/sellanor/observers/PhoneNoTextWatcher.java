package com.sellanor.observers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a phone field as 123-456-7890: digits only, at most ten, dashes after the third and sixth.
 */
public class PhoneNoTextWatcher implements TextWatcher {
    private EditText editText;
    /**
     * Set while this watcher rewrites the text, so its own change is not formatted again.
     */
    private boolean isFormatting;

    public PhoneNoTextWatcher(EditText editText) {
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
        if (isFormatting)
            return;
        isFormatting = true;
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 10)
            digits = digits.substring(0, 10);
        StringBuilder phoneNo = new StringBuilder(digits);
        if (phoneNo.length() > 6)
            phoneNo.insert(6, '-');
        if (phoneNo.length() > 3)
            phoneNo.insert(3, '-');
        if (!phoneNo.toString().equals(s.toString())) {
            s.replace(0, s.length(), phoneNo);
            editText.setSelection(s.length());
        }
        isFormatting = false;
    }
}
