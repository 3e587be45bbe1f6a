/*
 * Draws a skip button as a ring that shrinks around the text "跳过". startCountDown runs a linear
 * 0–100 ValueAnimator lasting mCountdownTime seconds. Each update turns the value into degrees in
 * mCurrentProgress and invalidates, so onDraw redraws the arc. onLayout must run before onDraw
 * because it creates mRectF. Clicks stay off until the animation ends, and then the listener is
 * notified.
 */
package com.drarelix.commontres.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat

import com.drarelix.commontres.R

class JumpView(mContext: Context, mAttrs: AttributeSet) : View(mContext, mAttrs) {

	private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

	private var mRingColor = ContextCompat.getColor(mContext, R.color.color_FFF44355)

	private var mRingWidth = 6f

	private var mRingProgressTextSize = 16f

	private lateinit var mRectF: RectF

	private var mCurrentProgress: Float = 0f

	private var mWidth: Int = 0

	private var mHeight: Int = 0

	private var mListener: OnCountDownFinishListener? = null

	/**
	 * Counted in seconds: the animator duration is this times 1000, so 3 gives 3000 ms.
	 */
	private var mCountdownTime = 1

	fun setCountdownTime(mCountdownTime: Int) {
		this.mCountdownTime = mCountdownTime
	}

	init {

		/**
		 * 获取自定义属性
		 */
		val array = mContext.obtainStyledAttributes(mAttrs, R.styleable.JumpView)

		// Read with getFloat rather than as a dimension, so the value gets no density conversion.
		mRingWidth = array.getFloat(R.styleable.JumpView_ringWidth, mRingWidth)

		mRingProgressTextSize =
				array.getDimension(R.styleable.JumpView_progressTextSize, mRingProgressTextSize)

		mCountdownTime = array.getInt(R.styleable.JumpView_countdownTime, mCountdownTime)

		array.recycle()

		/**
		 * 给画笔设置抗锯齿模式
		 */
		mPaint.isAntiAlias = true

		/**
		 * 开始绘制
		 */
		setWillNotDraw(false)
	}

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		// The ring uses the top-left two-thirds of the view, so a 90px view gives a 60px box.
		mWidth = measuredWidth * 2 / 3
		mHeight = measuredHeight * 2 / 3
		// Insets the box by a third of the stroke width on each side, so a width of 6 gives a rect
		// from 2 to mWidth-2.
		mRectF = RectF(mRingWidth / 3, mRingWidth / 3, mWidth - mRingWidth / 3, mHeight - mRingWidth / 3)
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		/**
		 * 绘制彩色圆弧
		 */
		mPaint.color = mRingColor
		mPaint.style = Paint.Style.STROKE
		mPaint.strokeWidth = mRingWidth
		// The sweep is negative, so the arc runs counterclockwise from 12 o'clock. Progress 0
		// gives -360 (full ring), 180 gives -180 and 360 gives 0, so the ring empties as time
		// passes.
		canvas.drawArc(mRectF, -90f, mCurrentProgress - 360, false, mPaint)

		/**
		 * 绘制透明背景圆
		 */
		val paint = Paint()
		paint.isAntiAlias = true
		paint.color = Color.parseColor("#FFF5F5F5")
		paint.alpha = 0
		canvas.drawCircle(50f, 50f, (mWidth / 2 - 6).toFloat(), paint)

		/**
		 * 绘制文字
		 */
		val textPaint = Paint()
		textPaint.isAntiAlias = true
		textPaint.textAlign = Paint.Align.CENTER
		textPaint.textSize = mRingProgressTextSize
		textPaint.color = Color.parseColor("#FF3C3C3C")
		// Font top is negative and bottom is positive. Subtracting their sum from the rect's
		// top+bottom and halving the result centers the text vertically in the rect.
		val y = (mRectF.bottom + mRectF.top - textPaint.fontMetricsInt.bottom - textPaint.fontMetricsInt.top) / 2
		canvas.drawText("跳过", mRectF.centerX(), y, textPaint)
	}

	fun startCountDown() {
		isClickable = false
		val countDownAnimation = getCountDownAnimator(mCountdownTime.toLong() * 1000)
		countDownAnimation.addUpdateListener { animation ->
			val progress = animation.animatedValue.toString().toFloat() / 100.0f
			mCurrentProgress = 360 * progress
			invalidate()
		}
		countDownAnimation.start()
		countDownAnimation.addListener(object : AnimatorListenerAdapter() {

			override fun onAnimationEnd(animation: Animator) {
				super.onAnimationEnd(animation)
				mListener?.countDownFinished()
				isClickable = true
			}
		})
	}

	private fun getCountDownAnimator(mCountTime: Long): ValueAnimator {
		val countDownAnimation = ValueAnimator.ofFloat(0f, 100f)
		countDownAnimation.duration = mCountTime
		countDownAnimation.interpolator = LinearInterpolator()
		countDownAnimation.repeatCount = 0

		return countDownAnimation
	}

	fun setAddCountDownListener(listener: OnCountDownFinishListener?) {
		mListener = listener
	}

	interface OnCountDownFinishListener {
		/**
		 * 倒计时结束的一个回调
		 */
		fun countDownFinished()
	}
}
