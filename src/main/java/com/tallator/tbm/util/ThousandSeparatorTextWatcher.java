package com.tallator.tbm.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;

/**
 * Regroups the digits of an amount field by thousands while it is edited, e.g. "1234567" or
 * "1.234.567 €" become "1.234.567" ("1,234,567" where the locale groups with commas). Anything
 * that is not a digit is dropped, so the text stays readable by the screens that strip "." or ",".
 */
public class ThousandSeparatorTextWatcher implements TextWatcher {

	private final EditText editText;
	private boolean formatting = false;

	public ThousandSeparatorTextWatcher(EditText editText) {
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
		if (formatting) {
			return;
		}
		String digits = s.toString().replaceAll("[^0-9]", "");
		String grouped = group(digits);
		if (!grouped.equals(s.toString())) {
			formatting = true;
			s.replace(0, s.length(), grouped);
			formatting = false;
			editText.setSelection(editText.getText().length());
		}
	}

	private static String group(String digits) {
		char separator = DecimalFormatSymbols.getInstance().getGroupingSeparator();
		if (separator != ',') {
			separator = '.';
		}
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				grouped.append(separator);
			}
			grouped.append(digits.charAt(i));
		}
		return grouped.toString();
	}
}
