package com.drarelix.commontres.view

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * 两端对齐的 TextView：除段落最后一行外，每行都撑满整行宽度。
 *
 * Lines are broken by the TextView as usual; only the drawing changes. A line with spaces between
 * words widens the spaces, a line without them (Chinese text) spreads the extra width between its
 * characters. Styled text (spans), compound drawables and the hint are drawn by TextView itself.
 */
class JustifyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val layout = layout
        val content = text
        if (layout == null || content.isNullOrEmpty() || content is Spanned && hasSpans(content) ||
            compoundDrawables.any { it != null }
        ) {
            super.onDraw(canvas)
            return
        }
        val paint = paint
        paint.color = currentTextColor
        paint.drawableState = drawableState

        val left = compoundPaddingLeft.toFloat()
        val lineWidth = (width - compoundPaddingLeft - compoundPaddingRight).toFloat()
        val top = extendedPaddingTop + verticalOffset(layout)
        val string = content.toString()

        canvas.save()
        canvas.translate(0f, top.toFloat())
        for (i in 0 until layout.lineCount) {
            val start = layout.getLineStart(i)
            val end = layout.getLineEnd(i)
            val line = string.substring(start, end).trimEnd('\n', '\r')
            val baseline = layout.getLineBaseline(i).toFloat()
            // The last line of a paragraph ends with a line break or ends the text.
            val paragraphEnd = i == layout.lineCount - 1 || string.substring(start, end).endsWith("\n")
            if (paragraphEnd || line.isBlank()) {
                canvas.drawText(line, left + layout.getLineLeft(i), baseline, paint)
            } else {
                drawJustified(canvas, line.trimEnd(), left, baseline, lineWidth)
            }
        }
        canvas.restore()
    }

    private fun drawJustified(canvas: Canvas, line: String, left: Float, baseline: Float, lineWidth: Float) {
        val paint = paint
        val extra = lineWidth - paint.measureText(line)
        val words = line.split(' ').filter { it.isNotEmpty() }
        if (line.contains(' ') && words.size > 1) {
            // Word-separated text: the extra width goes to the gaps between words.
            val spaceWidth = paint.measureText(" ")
            val textWidth = words.sumOf { paint.measureText(it).toDouble() }.toFloat()
            val gap = (lineWidth - textWidth) / (words.size - 1)
            var x = left
            words.forEachIndexed { index, word ->
                canvas.drawText(word, x, baseline, paint)
                x += paint.measureText(word) + if (index < words.size - 1) maxOf(gap, spaceWidth) else 0f
            }
        } else if (line.codePointCount(0, line.length) > 1 && extra > 0) {
            // Text without spaces: the extra width is shared between the characters (whole code
            // points, so a surrogate pair stays together).
            val gap = extra / (line.codePointCount(0, line.length) - 1)
            var x = left
            var index = 0
            while (index < line.length) {
                val next = index + Character.charCount(line.codePointAt(index))
                val s = line.substring(index, next)
                canvas.drawText(s, x, baseline, paint)
                x += paint.measureText(s) + gap
                index = next
            }
        } else {
            canvas.drawText(line, left, baseline, paint)
        }
    }

    private fun hasSpans(text: Spanned): Boolean =
        text.getSpans(0, text.length, Any::class.java).isNotEmpty()

    /**
     * The same offset TextView uses to honour vertical gravity when the box is taller than the text.
     */
    private fun verticalOffset(layout: Layout): Int {
        val boxHeight = measuredHeight - extendedPaddingTop - extendedPaddingBottom
        val textHeight = layout.height
        if (textHeight >= boxHeight) return 0
        return when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.BOTTOM -> boxHeight - textHeight
            Gravity.CENTER_VERTICAL -> (boxHeight - textHeight) / 2
            else -> 0
        }
    }
}
