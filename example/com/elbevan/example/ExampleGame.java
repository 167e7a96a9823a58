/*
 * Drives the SDK end to end as a game would, under Robolectric: init, then login, then pay, each
 * followed by a wait for its callback. Every callback goes through print, which raises a shared
 * counter. waitForAnswer idles the main looper until that counter reaches 1, 2 and 3 in turn, so
 * the three steps must run in that order. The login box and the payment screen are worked by
 * simulated clicks found through their view trees.
 */
package com.elbevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.CxSDK;
import com.elbevan.sdk.activity.CxPaymentActivity;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.result.CxBaseResult;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.result.CxPayResult;
import com.elbevan.sdk.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 示例游戏：游戏一方只调用 CxSDK 的 init、login 和 pay，并打印每个回调的结果。
 * 它在 Robolectric 上运行，连接平台替身（先按 README 启动替身，地址由 -Dcx.host 给出）。
 * 玩家的操作：在登录框里点“游客登录”，在支付页点返回。
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Callbacks received so far; it is cumulative across the run, so each wait targets the running
	 * total rather than counting from zero.
	 */
	private int answers;

	@Test
	public void play() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The cx.host system property overrides the built-in default host.
		String host = System.getProperty("cx.host", "http://127.0.0.1:8765/");

		CxSDK.init(game, host, "1001", new CxCallBack<CxBaseResult>() {
			@Override
			public void onCallback(CxBaseResult result) {
				print("init", result);
			}
		});
		waitForAnswer(1);

		CxSDK.login(game, new CxCallBack<CxLoginResult>() {
			@Override
			public void onCallback(CxLoginResult result) {
				print("login", result);
				if (result.getUserInfo() != null) {
					System.out.println("  user " + result.getUserInfo().getAccount() + " uid " + result.getUserInfo().getUid());
				}
			}
		});
		// Skipped when login did not show the box, in which case the wait depends on the
		// auto-login result instead.
		if (CXConfigManager.loginView != null) {
			tap(CXConfigManager.loginView.getWindow().getDecorView(), "游客登录");
		}
		waitForAnswer(2);

		// The timestamp makes each run's order id differ.
		CxSDK.pay(game, "order" + System.currentTimeMillis(), 600, "60钻石", new CxCallBack<CxPayResult>() {
			@Override
			public void onCallback(CxPayResult result) {
				print("pay", result);
			}
		});
		// Robolectric records the started intent instead of launching the screen, so the test
		// builds CxPaymentActivity from that intent itself.
		Intent intent = shadowOf(game).getNextStartedActivity();
		CxPaymentActivity payment = Robolectric.buildActivity(CxPaymentActivity.class, intent).setup().get();
		// Pressing back on the payment screen is expected to produce the third callback.
		payment.findViewById(ResourcesUtil.getViewID(payment, "back")).performClick();
		waitForAnswer(3);
	}

	private void print(String call, CxBaseResult result) {
		answers++;
		System.out.println("[ExampleGame] " + call + ": " + result.getStateCode() + " " + result.getMessage());
	}

	/**
	 * Polls for up to 15 seconds; idling the main looper runs callbacks posted there
	 * (AsyncHttpClient delivers on it), and the short sleep leaves time for background request
	 * threads.
	 */
	private void waitForAnswer(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (answers < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (answers < count) {
			throw new IllegalStateException("no answer from the SDK: is the platform stand-in running at the host?");
		}
	}

	/**
	 * Depth-first search for a TextView whose text equals text exactly; it clicks the label's
	 * parent rather than the label and stops at the first match.
	 */
	private static boolean tap(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			((View) view.getParent()).performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
