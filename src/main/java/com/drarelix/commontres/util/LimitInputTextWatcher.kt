/*
 * Removes every character outside ASCII letters, digits and U+4E00 to U+9FA5 after each edit. The
 * cleaned text is written back to mEditText rather than to editable, so the watcher must be
 * attached to that same EditText.
 */
package com.drarelix.commontres.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 只允许输入汉字、英文字母和数字：其它字符（空格、标点、表情等）输入后立即被删掉，光标移到末尾。
 */
class LimitInputTextWatcher(private val mEditText: EditText) : TextWatcher {

    /**
     * The class is negated, so each match is a character to delete: typing "a b!1" leaves "ab1".
     */
    private val mRegex = Regex("[^a-zA-Z0-9\u4E00-\u9FA5]")

    // 只在文字改完后统一处理，改动前、改动中不做事
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        val text = editable?.toString() ?: return
        val cleaned = mRegex.replace(text, "")
        if (cleaned != text) {
            // setText 会再次回调本方法，那时文字已合法，不会循环
            mEditText.setText(cleaned)
            mEditText.setSelection(cleaned.length)
        }
    }
}
