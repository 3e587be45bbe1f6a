/*
 * Draws a fixed column of index letters and reports the letter under the finger. onMeasure picks a
 * width from the preferred text size, and onDraw splits the padded height into equal cells.
 * onTouchEvent turns each touch's y into a cell through choose, which owns the shared state
 * mChosen. choose both redraws and notifies, so the highlighted letter and the reported letter
 * match. Up and cancel reset mChosen to -1 and redraw without notifying.
 */
package com.drarelix.commontres.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：自上而下画 A–Z 和 #，按下或滑动到某个字母时回调该字母。
 * <p>
 * The letters share the height evenly. The listener hears a letter on touch down and each time the
 * finger moves onto a different letter; lifting the finger clears the highlight.
 */
public class SideBar extends View {

    /**
     * Array order is the top-to-bottom drawing order, and an index into it serves both as mChosen
     * and as the cell number choose computes.
     */
    private static final String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_CHOSEN = Color.parseColor("#F44355");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The preferred letter size is 12sp converted to pixels for this display, and onDraw never
     * draws larger than this.
     */
    private final float mMaxTextSize;

    /**
     * Index of the letter under the finger, or -1 when not touched.
     */
    private int mChosen = -1;

    private OnIndexChangeListener mOnIndexChangeListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content width fits the widest letter at the preferred size, with as much space
        // again around it.
        mPaint.setTextSize(mMaxTextSize);
        // For example, if "W" measures 8.4 px, ceil(16.8) gives 17 px, plus the horizontal
        // padding.
        int wanted = (int) Math.ceil(mPaint.measureText("W") * 2) + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(Math.max(wanted, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (contentHeight <= 0 || contentWidth <= 0) {
            return;
        }
        // With 540 px of content height, each of the 27 cells is 20 px high, and the text is
        // capped at 0.8 × 20 = 16 px.
        float cellHeight = contentHeight / (float) LETTERS.length;
        // The text shrinks when the bar is too short for the preferred size.
        mPaint.setTextSize(Math.min(mMaxTextSize, cellHeight * 0.8f));
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // metrics.top is negative and metrics.bottom positive, so this baseline puts the middle of
        // the glyph box, baseline plus half of top plus bottom, at the cell's centre.
        float baselineOffset = (cellHeight - metrics.bottom - metrics.top) / 2f;
        float x = getPaddingLeft() + contentWidth / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == mChosen;
            mPaint.setColor(chosen ? COLOR_CHOSEN : COLOR_NORMAL);
            mPaint.setFakeBoldText(chosen);
            float y = getPaddingTop() + cellHeight * i + baselineOffset;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture while the finger slides.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Clearing the choice first makes choose treat the pressed letter as new, so the
                // listener hears it on every touch down.
                mChosen = -1;
                choose(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                choose(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // This runs the click listener and accessibility handling for a finished gesture,
                // before the highlight is cleared.
                performClick();
                mChosen = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mChosen = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void choose(float y) {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentHeight <= 0) {
            return;
        }
        // For y 100 px below the top padding in 540 px of content, 100 / 540 × 27 = 5.0, so index
        // 5, letter F.
        int index = (int) ((y - getPaddingTop()) / contentHeight * LETTERS.length);
        // A finger that slides above or below the letters stays on A or # instead of leaving the
        // array's range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index != mChosen) {
            mChosen = index;
            invalidate();
            if (mOnIndexChangeListener != null) {
                mOnIndexChangeListener.OnIndexChange(LETTERS[index]);
            }
        }
    }

    public OnIndexChangeListener getOnIndexChangeListener() {
        return mOnIndexChangeListener;
    }

    public void setOnIndexChangeListener(OnIndexChangeListener onIndexChangeListener) {
        this.mOnIndexChangeListener = onIndexChangeListener;
    }

    /**
     * 索引变化回调，参数为字母（A–Z 或 #）
     */
    public interface OnIndexChangeListener {
        void OnIndexChange(String s);
    }
}
