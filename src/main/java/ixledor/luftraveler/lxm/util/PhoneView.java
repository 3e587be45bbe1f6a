/*
 * Custom view that fills its measured rectangle in red and draws a fixed blue sentence centred
 * inside it. onMeasure sets the rectangle size and the text baseline that onDraw then reads, so
 * drawing depends on an earlier measure pass. All three constructors set up the same two paints
 * and read the font metrics.
 */
package ixledor.luftraveler.lxm.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class PhoneView extends View {
    /**
     * Rectangle size chosen in onMeasure; both stay 0 until the view is first measured.
     */
    private int mRectWidth, mRectHeight;
    private int mWidthPixels;

    /**
     * Metrics of the size-44 text paint, read once per constructor and used for the vertical
     * baseline.
     */
    private Paint.FontMetricsInt mFontMetrics;
    private TextPaint mTextPaint = new TextPaint();
    private Paint mPaint;
    private float mBaseLineInRect;

    public PhoneView(Context context) {
        super(context);

        mTextPaint.setTextSize(44);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.BLUE);

        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);

        mFontMetrics = mTextPaint.getFontMetricsInt();

        mWidthPixels = getResources().getDisplayMetrics().widthPixels;
    }

    public PhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(44);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.BLUE);

        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);

        mFontMetrics = mTextPaint.getFontMetricsInt();

        mWidthPixels = getResources().getDisplayMetrics().widthPixels;
    }

    public PhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextSize(44);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.BLUE);

        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);

        mFontMetrics = mTextPaint.getFontMetricsInt();

        mWidthPixels = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect(0, 0, mRectWidth, mRectHeight);
        canvas.drawRect(rect, mPaint);

        Rect rectText = new Rect();
        // Horizontal centring: subtracting the text bounds' centre from the rectangle's centre
        // lines up their visual middles, e.g. rect width 540 and bounds centreX 120 give x = 270 -
        // 120 = 150.
        mTextPaint.getTextBounds("are you ok ?", 0, "are you ok ?".length(), rectText);
        canvas.drawText("are you ok ?",
                rect.centerX() - rectText.centerX(),
                mBaseLineInRect,
                mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // In UNSPECIFIED mode neither branch runs, so the size from the last measure pass, or 0 at
        // first, is kept.
        if (widthMode == MeasureSpec.EXACTLY) {
            mRectWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // 屏幕宽的一半
            mRectWidth = getResources().getDisplayMetrics().widthPixels / 2;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mRectHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // A wrap_content height uses a fixed 80 px and ignores the parent's heightSize limit.
            mRectHeight = 80;
        }
        // The baseline that centres the text vertically in the rectangle.
        mBaseLineInRect = mRectHeight / 2f - (mFontMetrics.top + mFontMetrics.bottom) / 2f;
        // Required by the measure contract; it replaces the size that super.onMeasure set.
        // Baseline example: height 80 with top -46 and bottom 12 gives 40 - (-34)/2 = 57.
        setMeasuredDimension(mRectWidth, mRectHeight);
    }
}
