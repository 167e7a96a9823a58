/*
 * Covers CxSDK.pay and the CxPaymentActivity cashier: the web order page, cancelling by link or by
 * the back key, and the answer each payment channel gives. pay clears the shared Results, calls
 * CxSDK.pay for order G1001 of 600, and keeps the started CxPaymentActivity and its WebView.
 * choose follows a link on the order page by its text and awaits the answer. The PayTask,
 * PayActivity and WXAPIFactory classes are set per test through their test hooks, and the @After
 * method returns them to cancel and not-installed.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.elbevan.sdk.activity.CxPaymentActivity;
import com.elbevan.sdk.bean.CxPayInfo;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.pay.CxPayManager.PayType;
import com.elbevan.sdk.result.CxPayResult;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.view.ProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

public class PaymentTest extends SdkTestBase {

	/**
	 * One Results serves every call in a test; pay clears it so that await and last() see only the
	 * current payment's answers.
	 */
	private final Results<CxPayResult> results = new Results<CxPayResult>();
	private CxPaymentActivity screen;
	private WebView view;

	@After
	public void resetStandIns() {
		PayTask.setResultForTest(PayTask.CANCELLED);
		PayActivity.setResultForTest("cancel");
		WXAPIFactory.setInstalledForTest(false);
	}

	private CxUserInfo login() throws Exception {
		initSdk();
		return guestLogin().getUserInfo();
	}

	/** The game's pay call: the cashier on the stand-in's web_pay page. */
	private void pay() {
		results.list.clear();
		CxSDK.pay(game, "G1001", 600, "钻石", results);
		screen = next(game, CxPaymentActivity.class);
		view = (WebView) screen.findViewById(ResourcesUtil.getViewID(screen, "webview"));
	}

	private CxPayResult choose(String text) throws Exception {
		pay();
		follow(view, pageLink(view, text));
		return await(results);
	}

	@Test
	public void payOpensTheOrderAndCancelLinkOrBackButtonCancel() throws Exception {
		login();
		pay();
		// The order page is loaded from the host with ?act=web_pay.
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(host + "?act=web_pay"));
		assertFalse(pageHtml(view).contains("模拟支付成功")); // only an order a test paid has a success link
		// more pages start loading before one finishes: one loading dialog stays on screen
		follow(view, host + "site.html");
		follow(view, host + "site.html?p=news");
		// Only showing ProgressDialog instances are counted: two quick page loads must leave
		// exactly one.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).count());
		assertTrue(follow(view, pageLink(view, "取消支付"))); // the SDK's own link is not loaded
		// Following 取消支付 answers -1 and closes the screen.
		assertEquals(-1, results.last().getStateCode());
		assertTrue(screen.isFinishing());

		pay();
		// The back key is consumed and only asks for confirmation; nothing is answered and the
		// screen stays open until 确定 is tapped, which then answers -1 with 取消支付.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		assertTrue(results.list.isEmpty());
		View dialog = latestDialog().getWindow().getDecorView();
		assertNotNull(findByText(dialog, "您要退出支付么？"));
		click(dialog, "确定");
		assertEquals("取消支付", results.last().getMessage());
		assertEquals(-1, results.last().getStateCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void paidStatusGivesTheOrderAndTheUser() throws Exception {
		CxUserInfo user = login();
		// Marking the next order paid makes its page offer the 模拟支付成功 link, which an unpaid order
		// lacks.
		PlatformServer.payNextOrder();
		CxPayResult paid = choose("模拟支付成功（alipaysdk）");
		assertEquals(1, paid.getStateCode());
		// The pay info combines the game's order id and amount, a platform order id starting with
		// P, and the logged-in user's uid and account.
		CxPayInfo info = paid.getPayInfo();
		assertEquals(600, info.getMoney());
		assertEquals("G1001", info.getOrderId());
		assertTrue(info.getPlatformOrderId().startsWith("P"));
		assertEquals(PayType.Alipay, info.getType());
		assertEquals(user.getUid(), info.getUid());
		assertEquals(user.getAccount(), info.getAccount());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void alipayResultStatusDecidesPaidWaitingOrCancelled() throws Exception {
		login();
		// The Alipay result status decides the answer: 9000 gives 1 and closes the screen, 8000
		// gives 0, a cancel gives 取消支付, and 4000 gives 支付失败.
		PayTask.setResultForTest("resultStatus={9000};result={};memo={}");
		CxPayResult paid = choose("支付宝");
		assertEquals(1, paid.getStateCode());
		assertEquals(PayType.Alipay, paid.getPayInfo().getType());
		// The order info passed to PayTask must contain the platform order id.
		assertTrue(PayTask.getLastOrderInfo().contains(paid.getPayInfo().getPlatformOrderId()));
		assertEquals("G1001", paid.getPayInfo().getOrderId());
		assertTrue(screen.isFinishing());

		PayTask.setResultForTest("resultStatus={8000};result={};memo={}");
		assertEquals(0, choose("支付宝").getStateCode());
		PayTask.setResultForTest(PayTask.CANCELLED);
		assertEquals("取消支付", choose("支付宝").getMessage());
		PayTask.setResultForTest("resultStatus={4000};result={};memo={}");
		assertEquals("支付失败", choose("支付宝").getMessage());
	}

	private CxPayResult unionPay(String answer) throws Exception {
		PayActivity.setResultForTest(answer);
		pay();
		follow(view, pageLink(view, "银联"));
		// Following 银联 starts the plugin for a result with a tn extra beginning with TNP; the test
		// builds PayActivity from that intent and feeds its result code and intent back to the
		// screen.
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertTrue(started.getStringExtra("tn").startsWith("TNP"));
		Activity plugin = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		shadowOf(screen).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		return await(results);
	}

	@Test
	public void unionPayPluginAnswersSuccessFailOrCancel() throws Exception {
		CxUserInfo user = login();
		CxPayResult paid = unionPay("success");
		assertEquals(1, paid.getStateCode());
		assertEquals(PayType.UnionPay, paid.getPayInfo().getType());
		assertEquals(600, paid.getPayInfo().getMoney());
		assertEquals(user.getUid(), paid.getPayInfo().getUid());
		assertTrue(screen.isFinishing());
		// The plugin's fail and cancel answers map to 支付失败 and 取消支付.
		assertEquals("支付失败", unionPay("fail").getMessage());
		assertEquals("取消支付", unionPay("cancel").getMessage());
	}

	@Test
	public void wapChoicesLoadTheirCashier() throws Exception {
		login();
		for (String[] wap : new String[][] { { "支付宝网页", "alipaywap.html" }, { "财付通网页", "tenpaywap.html" } }) {
			// Only the last order, the tenpay one, is marked paid, so the closing success link
			// answers with Tenpay as the type.
			if (wap[1].startsWith("tenpay")) {
				PlatformServer.payNextOrder();
			}
			pay();
			follow(view, pageLink(view, wap[0]));
			assertTrue(shadowOf(view).getLastLoadedUrl().contains(wap[1]));
			// On a wap cashier the title bar is hidden.
			assertEquals(View.GONE, screen.findViewById(ResourcesUtil.getViewID(screen, "cx_title")).getVisibility());
		}
		follow(view, pageLink(view, "模拟支付成功"));
		assertEquals(PayType.Tenpay, await(results).getPayInfo().getType());
	}

	@Test
	public void weChatPaySaysWhenNotInstalledElseSendsTheOrder() throws Exception {
		login();
		pay();
		// Without WeChat installed, the screen shows a toast, answers with the same message and
		// closes.
		follow(view, pageLink(view, "微信"));
		assertEquals("请下载安装微信后支付", toast());
		assertEquals("请下载安装微信后支付", results.last().getMessage());
		assertTrue(screen.isFinishing());

		WXAPIFactory.setInstalledForTest(true);
		pay();
		follow(view, pageLink(view, "微信"));
		// Once WeChat is installed, the request sent through WXAPIFactory carries the config's app
		// id, a prepay id starting with wxP and the package Sign=WXPay, and the screen stays open.
		PayReq req = (PayReq) WXAPIFactory.getLastReq();
		assertEquals(CXConfigManager.WX_APPID, req.appId);
		assertTrue(req.prepayId.startsWith("wxP"));
		assertEquals("Sign=WXPay", req.packageValue);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void payBeforeLoginIsRefused() throws Exception {
		// Without a login the screen still starts, then answers 付费链接错误 and closes.
		initSdk();
		CxSDK.pay(game, "G1002", 600, "钻石", results);
		screen = next(game, CxPaymentActivity.class);
		assertEquals("付费链接错误", results.last().getMessage());
		assertTrue(screen.isFinishing());
	}
}
