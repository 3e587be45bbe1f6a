/*
 * Countdown button for a verification code: start turns off clicks and updates the label each
 * second from an Rx interval on the main thread. stop turns clicks back on, and detaching from the
 * window disposes the timer.
 */
package com.drarelix.commontres.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 验证码倒计时按钮
 */
class CountdownButton(mContext: Context , mAttrs: AttributeSet): AppCompatButton(mContext ,mAttrs){
	private var count = 59
	private lateinit var subscribe : Disposable


	/**
	 * 开始计时
	 */
	fun start(){
		this.isClickable = false
		this.text = "${(count+1)}s"
		subscribe = Observable.interval(1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					// With count 59 the label reads 60s, then 59s down to 0s on emissions 0 to 59.
					// Emission 60 gives -1 and stops the countdown.
					val secondsLeft = count - it
					if (secondsLeft < 0) {
						stop()
					} else {
						this.text = "${secondsLeft}s"
					}
				}
	}

	/**
	 * 结束计时
	 */
	private fun stop(){
		subscribe.dispose()
		this.text = "重新获取"
		this.isClickable = true
	}

	/**
	 * 离开窗口（页面关闭）时停止计时
	 */
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// This guard is needed because start may never have run, and reading an uninitialized
		// lateinit throws.
		if (this::subscribe.isInitialized) subscribe.dispose()
	}
}
