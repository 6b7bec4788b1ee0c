package com.example.zotaifinance.costomView;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for a bank card number: the digits typed are shown in groups of four separated by one
 * space ("6225 8812 3456 7890"), and anything else typed is dropped. getText() therefore holds the
 * spaces; callers remove them to get the number. The cursor stays after the same digit.
 */
public class CardEditText extends EditText {
    private boolean formatting;

    public CardEditText(Context context) {
        this(context, null);
    }

    public CardEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Digits and the group spaces are let in; the keyboard stays the number pad.
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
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
                String text = s.toString();
                String grouped = group(text);
                if (grouped.equals(text)) {
                    return;
                }
                // Digits before the cursor, so that the cursor lands after the same digit.
                int cursor = getSelectionEnd() < 0 ? text.length() : Math.min(getSelectionEnd(), text.length());
                int digits = 0;
                for (int i = 0; i < cursor; i++) {
                    if (Character.isDigit(text.charAt(i))) {
                        digits++;
                    }
                }
                formatting = true;
                s.replace(0, s.length(), grouped);
                formatting = false;
                int pos = 0;
                for (int seen = 0; pos < grouped.length() && seen < digits; pos++) {
                    if (grouped.charAt(pos) != ' ') {
                        seen++;
                    }
                }
                setSelection(pos);
            }
        });
    }

    /** The digits of text in groups of four, one space between groups, none at the end. */
    public static String group(CharSequence text) {
        StringBuilder out = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                if (digits > 0 && digits % 4 == 0) {
                    out.append(' ');
                }
                out.append(c);
                digits++;
            }
        }
        return out.toString();
    }
}
