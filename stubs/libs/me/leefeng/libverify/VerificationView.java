/*
 * Stand-in for the verification-code input view of the libverify library
 * (me.leefeng.libverify.VerificationView), which no registry serves.
 * Written from the callers: layout actvity_login_code declares it, and LoginCodeActivity,
 * LoginCodeActivity2 and UnCodeActivity call setFinish { code: String -> ... }.
 * What it does: an EditText that takes digits only, at most CODE_LENGTH (6) of them; when the
 * last digit is typed the finish listener is called once with the code. Deleting a digit and typing
 * again reports the new code once more (so a wrong code can be corrected).
 * Left out: the library's boxed per-digit drawing and its XML attributes (count, box styles, colours).
 */
package me.leefeng.libverify;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class VerificationView extends EditText {

    /** Number of digits in a verification code (the backend stand-in makes codes of this length). */
    public static final int CODE_LENGTH = 6;

    /** Called once the code is complete. */
    public interface OnFinishListener {
        void onFinish(String code);
    }

    private OnFinishListener finishListener;
    /** The complete code last reported, so one complete entry is reported only once. */
    private String reportedCode;

    public VerificationView(Context context) {
        super(context);
        setUp();
    }

    public VerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public VerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.8f);
        setHint(repeat('-', CODE_LENGTH));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the finished text matters (afterTextChanged).
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the finished text matters (afterTextChanged).
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkComplete(s.toString());
            }
        });
    }

    /** Sets the listener called with the code once all CODE_LENGTH digits are typed. */
    public void setFinish(OnFinishListener listener) {
        finishListener = listener;
        // A code already complete before the listener was set is reported now.
        checkComplete(getText() == null ? "" : getText().toString());
    }

    private void checkComplete(String text) {
        if (text.length() < CODE_LENGTH) {
            reportedCode = null;
            return;
        }
        if (finishListener == null || text.equals(reportedCode)) {
            return;
        }
        reportedCode = text;
        finishListener.onFinish(text);
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }
}
