/*
 * A Button that counts down once a second on a main-looper Handler, showing the remaining seconds,
 * and then switches to the finish text and enabled state.
 */
package com.elbevan.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒计时按钮：获取验证码后开始倒计时，倒计时结束后恢复
 */
public class DelayTimeButton extends Button {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable countRunnable;

	public DelayTimeButton(Context context) {
		super(context);
	}

	public DelayTimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始倒计时
	 *
	 * @param seconds 倒计时秒数
	 * @param countingText 倒计时时显示的文字，以"秒"开头时秒数放在前面（如"60秒后重新发送"），否则放在后面（如"验证码发送成功(60秒)"）
	 * @param finishText 倒计时结束后显示的文字
	 * @param enableWhileCounting 倒计时时按钮是否可点击
	 * @param enableWhenFinish 倒计时结束后按钮是否可点击
	 */
	public void startTime(final int seconds, final String countingText, final String finishText,
			boolean enableWhileCounting, final boolean enableWhenFinish) {
		// Starting again cancels any pending tick of an earlier countdown, so two never run at
		// once.
		if (countRunnable != null) {
			handler.removeCallbacks(countRunnable);
		}
		setEnabled(enableWhileCounting);
		countRunnable = new Runnable() {
			private int remain = seconds;

			@Override
			public void run() {
				if (remain > 0) {
					setText(countingText.startsWith("秒") ? remain + countingText
							: countingText + "(" + remain + "秒)");
					remain--;
					handler.postDelayed(this, 1000);
				} else {
					countRunnable = null;
					setText(finishText);
					setEnabled(enableWhenFinish);
				}
			}
		};
		// The first tick runs at once on the calling thread, which must be the main thread because
		// it changes the view. For seconds = 3 the text shows 3, 2 and 1 a second apart, and
		// finishText appears after three seconds.
		countRunnable.run();
	}
}
