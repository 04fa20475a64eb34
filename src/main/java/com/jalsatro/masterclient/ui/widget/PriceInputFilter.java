/*
 * Accepts an edit only if the text it would produce still fits the price pattern.
 */
package com.jalsatro.masterclient.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Description: 金额输入限制：只能输入数字和一个小数点，小数点前须有数字，小数点后最多两位
 */
public class PriceInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text as it would read after the edit: the part before the change, then the
        // inserted text, then the part after it.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Allows empty text, digits, or digits followed by a dot and up to two decimals. Example:
        // 12.3 accepts 4, but 12.34 rejects 5, and .5 is rejected.
        if (result.matches("(\\d+(\\.\\d{0,2})?)?")) {
            return null;
        }
        // Rejects the change and keeps the text as it was.
        return dest.subSequence(dstart, dend);
    }
}
