/*
 * Tests third-party login from the login box. showLoginView initialises the SDK, points
 * CXConfigManager.WX_API at the local server and starts the game's login call. The WeChat tests
 * use WXAPIFactory's installed flag and last request to act as WeChat, then call CxWxModel.getAuth
 * with a code from PlatformServer the way the game's entry activity would. QQ and Weibo open a
 * CxMainActivity web page, and the test follows its demo link through the page's WebViewClient.
 * The installed flag is static, so resetWeChat clears it after every test.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.listener.ICallBack;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.model.CxWxModel;
import com.elbevan.sdk.model.LoginType;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;

public class ThirdLoginTest extends SdkTestBase {

	@After
	public void resetWeChat() {
		WXAPIFactory.setInstalledForTest(false);
	}

	private Results<CxLoginResult> showLoginView() throws Exception {
		initSdk();
		CXConfigManager.WX_API = host.substring(0, host.length() - 1); // WeChat's sign-in stand-in
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxSDK.login(game, results);
		return results;
	}

	@Test
	public void weChatLoginRunsFromTheLoginViewThroughWeChatToTheGame() throws Exception {
		Results<CxLoginResult> results = showLoginView();
		// Installed is set before the click, because the click checks it before starting WeChat.
		WXAPIFactory.setInstalledForTest(true);
		click(CXConfigManager.loginView.getWindow().getDecorView(), "微信登录");
		// A working click starts the game's WXEntryActivity and leaves a SendAuth request with
		// scope snsapi_userinfo in the factory.
		assertEquals(WXEntryActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getLastReq()).scope);

		// WeChat gives the game's WXEntryActivity a code, which it hands to the SDK
		CxWxModel.getAuth(game, PlatformServer.weixinCode("wx-openid-1", "小明"), null);
		CxLoginResult result = await(results);
		assertEquals(1, result.getStateCode());
		assertEquals("小明", result.getUserInfo().getNickName());
		// The result carries the SDK's current user object itself, not a separate copy.
		assertSame(result.getUserInfo(), CxUserModel.getUser());
		assertEquals(LoginType.WEIXIN_LOGIN, UserDateCacheUtil.getLastLoginType());

		// the next start logs the same WeChat user in by the saved token
		CxUserModel.setLoginUserInfo(null);
		Results<CxLoginResult> next = new Results<CxLoginResult>();
		CxSDK.login(game, next);
		// Automatic login is still on, so this login call signs in by the saved token, and the uid
		// must match the first login's.
		assertEquals(result.getUserInfo().getUid(), await(next).getUserInfo().getUid());
		assertEquals(LoginType.WEIXIN_LOGIN, next.last().getUserInfo().getLoginType());
	}

	@Test
	public void weChatFailuresReachTheGameWithoutALogin() throws Exception {
		Results<CxLoginResult> results = showLoginView();
		// Installed is still false, so the click only shows a toast and sends no result.
		click(CXConfigManager.loginView.getWindow().getDecorView(), "微信登录");
		assertEquals("请下载安装微信后登录", toast());
		assertTrue(results.list.isEmpty());

		List<String> ended = new ArrayList<String>();
		// The server doesn't know this code, so getAuth reports the same failure message to this
		// ICallBack (onFailed once, never onSuccess) and to the login callback.
		CxWxModel.getAuth(game, "unknown-code", new ICallBack() {
			public void onSuccess() {
				ended.add("ok");
			}

			public void onFailed(String msg) {
				ended.add(msg);
			}
		});
		assertEquals("获取授权失败", await(results).getMessage());
		assertEquals(Arrays.asList("获取授权失败"), ended);
		assertEquals(-1, results.last().getStateCode());

		// check with an empty first argument also fails, adding a second failed result. No user is
		// set and the login box stays open.
		CxWxModel.check("", "无名", null);
		waitFor(() -> results.list.size() == 2);
		assertEquals(-1, results.last().getStateCode());
		assertNull(CxUserModel.getUser());
		assertTrue(CXConfigManager.loginView.isShowing());
	}

	@Test
	public void qqAndWeiboPagesLogTheUserInWithTheirLoginType() throws Exception {
		initSdk();
		// One collector serves both kinds. Each result is removed with remove(0), so the next
		// waitFor waits for a new one.
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		String[][] kinds = { { "QQ登录", "qq" }, { "微博登录", "weibo" } };
		for (int type = 0; type < kinds.length; type++) {
			// Turned off on each pass so the login call shows the box even though the previous
			// pass logged a user in.
			UserDateCacheUtil.setCanAutoLogin(false);
			CxSDK.login(game, results);
			click(CXConfigManager.loginView.getWindow().getDecorView(), kinds[type][0]);
			CxMainActivity page = next(game, CxMainActivity.class);
			// The page's WebView may not exist until the main looper has run, so the test waits
			// for it.
			waitFor(() -> webView(page.getWindow().getDecorView()) != null);
			WebView view = webView(page.getWindow().getDecorView());
			assertTrue(shadowOf(view).getLastLoadedUrl().contains("login_platform=" + kinds[type][1]));

			// The demo link reads, for example, 以 qq_demo 登录. follow returns true when the page's
			// client takes the link.
			assertTrue(follow(view, pageLink(view, "以 " + kinds[type][1] + "_demo 登录")));
			waitFor(() -> !results.list.isEmpty());
			CxLoginResult result = results.list.remove(0);
			assertEquals(1, result.getStateCode());
			assertEquals(kinds[type][1] + "_demo", result.getUserInfo().getAccount());
			// The login type equals the row index (QQ 0, Weibo 1), so the order of kinds matters.
			assertEquals(type, result.getUserInfo().getLoginType());
			assertEquals(type, UserDateCacheUtil.getLastLoginType());
			// The user's token is saved as the third-party login token.
			assertEquals(result.getUserInfo().getToken(), UserDateCacheUtil.getThirdLoginToken());
			assertTrue(page.isFinishing());
			assertFalse(CXConfigManager.loginView.isShowing());
		}
	}
}
