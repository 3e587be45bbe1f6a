package com.drarelix.commontres.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Pattern;

/**
 * 手机号输入框：按 3-4-4 分组显示（如 "138 0013 8000"），最多 11 位数字。
 * getPhoneText() 返回去掉空格的数字，isRightNum() 校验大陆手机号。
 * <p>
 * Whatever is typed or pasted is reduced to its digits and regrouped, with the cursor kept after
 * the same digit. Deleting a group space deletes the digit before it.
 */
public class PhoneEditText extends AppCompatEditText {

    private static final int MAX_DIGITS = 11;

    /**
     * 1, then 3–9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        // The watcher caps the digits itself. A length filter from XML (maxLength="11") would
        // otherwise cut the grouped text, whose spaces count as characters.
        setFilters(new InputFilter[0]);
        addTextChangedListener(new PhoneWatcher());
    }

    /**
     * 去掉空格后的号码（只含数字）
     */
    public String getPhoneText() {
        CharSequence text = getText();
        return text == null ? "" : digitsOf(text);
    }

    /**
     * 是否为正确的大陆手机号
     */
    public boolean isRightNum() {
        return MOBILE.matcher(getPhoneText()).matches();
    }

    private static String digitsOf(CharSequence text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * "13800138000" becomes "138 0013 8000".
     */
    private static String group(String digits) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                builder.append(' ');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }

    private final class PhoneWatcher implements TextWatcher {
        private boolean mFormatting;
        /**
         * Set when the last edit removed exactly one space and nothing else.
         */
        private boolean mSpaceDeleted;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mFormatting) {
                return;
            }
            mSpaceDeleted = count == 1 && after == 0 && s.charAt(start) == ' ';
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mFormatting) {
                return;
            }
            String text = s.toString();
            // Without a cursor yet (-1), the edit is taken to end at the end of the text.
            int selection = getSelectionEnd();
            int cursor = selection < 0 ? text.length() : Math.min(selection, text.length());
            // Digits before the cursor decide where the cursor goes after regrouping.
            int digitsBeforeCursor = digitsOf(text.subSequence(0, cursor)).length();
            String digits = digitsOf(text);
            if (mSpaceDeleted && digitsBeforeCursor > 0) {
                digits = digits.substring(0, digitsBeforeCursor - 1) + digits.substring(digitsBeforeCursor);
                digitsBeforeCursor--;
            }
            mSpaceDeleted = false;
            if (digits.length() > MAX_DIGITS) {
                digits = digits.substring(0, MAX_DIGITS);
            }
            digitsBeforeCursor = Math.min(digitsBeforeCursor, digits.length());
            String formatted = group(digits);
            if (formatted.equals(text)) {
                return;
            }
            int newCursor = group(digits.substring(0, digitsBeforeCursor)).length();
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            mFormatting = false;
            setSelection(Math.min(newCursor, s.length()));
        }
    }
}
