/*
 * Tests the registration screen reached from the login box. openRegister starts the game's login
 * call, picks 畅想用户 and then 快速注册, and builds each started activity with next. Tests fill fields by
 * resource id, tap buttons, and wait on the main looper for the result the login callback
 * receives. A finished registration logs the new account in and finishes the screen. Other tests
 * check that only the kinds allowed by PlatformServer.REGISTER_KINDS get a tab, and that bad input
 * is refused with a toast before any result or code is sent.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elbevan.sdk.activity.CxLoginActivity;
import com.elbevan.sdk.activity.CxRegistertActivity;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.UserDateCacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

public class RegisterTest extends SdkTestBase {

	/** The game asks for a login; the player picks 畅想用户, then 快速注册. */
	private CxRegistertActivity openRegister(Results<CxLoginResult> results) {
		// With automatic login off, the login call shows the login box instead of the automatic
		// login that accountLogin relies on.
		UserDateCacheUtil.setCanAutoLogin(false);
		CxSDK.login(game, results);
		click(CXConfigManager.loginView.getWindow().getDecorView(), "畅想用户");
		// The login screen is started from the game and the register screen from the login screen,
		// so each next reads the intent from its own parent.
		CxLoginActivity login = next(game, CxLoginActivity.class);
		click(login.getWindow().getDecorView(), "快速注册");
		return next(login, CxRegistertActivity.class);
	}

	private static void refused(Activity screen, String button, String message) {
		// Clearing earlier toasts means a missing refusal can't pass on a previous identical
		// message.
		ShadowToast.reset();
		tap(screen, button);
		assertEquals(message, toast());
	}

	@Test
	public void phoneRegistrationWithTheSentCodeLogsTheNewAccountIn() throws Exception {
		initSdk();
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxRegistertActivity screen = openRegister(results);
		assertTrue(shown(screen, "phone_content_layout"));
		type(screen, "phone_account", "13800000001");
		tap(screen, "get_verification_button");
		// The code is requested over HTTP and the success toast appears only after the answer. By
		// then lastCode holds the code the server recorded for this number.
		waitFor(() -> "验证码发送成功".equals(toast()));
		type(screen, "verification_edit", PlatformServer.lastCode("13800000001"));
		type(screen, "phone_password_edit", "secret1");
		tap(screen, "sure");
		CxLoginResult result = await(results);
		assertEquals(1, result.getStateCode());
		assertEquals("13800000001", result.getUserInfo().getBindPhone());
		// In a phone registration the account name is the number itself.
		assertEquals("13800000001", CxUserModel.getUser().getAccount());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emailAndPlainTabsRegisterWithAConfirmedPassword() throws Exception {
		initSdk();
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxRegistertActivity screen = openRegister(results);
		click(screen.getWindow().getDecorView(), "邮箱");
		assertTrue(shown(screen, "mail_content_layout"));
		assertFalse(shown(screen, "phone_content_layout"));
		type(screen, "mail_account_edit", "fan@example.com");
		type(screen, "mail_password", "secret1");
		type(screen, "mail_comfim_password", "secret1");
		tap(screen, "sure");
		assertEquals("fan@example.com", await(results).getUserInfo().getBindEmail());

		// The same collector is reused, so this second registration's result is appended after the
		// first one.
		CxRegistertActivity again = openRegister(results);
		click(again.getWindow().getDecorView(), "普通");
		assertTrue(shown(again, "normal_content_layout"));
		assertFalse(shown(again, "phone_content_layout"));
		type(again, "normal_account_edit", "player21");
		type(again, "normal_password", "secret2");
		type(again, "normal_comfim_password", "secret2");
		tap(again, "sure");
		// await would return at once because the list already holds the email result, so the test
		// waits for a second entry instead.
		waitFor(() -> results.list.size() == 2);
		assertEquals(1, results.last().getStateCode());
		assertEquals("player21", results.last().getUserInfo().getAccount());
		assertTrue(again.isFinishing());
	}

	@Test
	public void onlyTheKindsTheConfigAllowsAreOffered() throws Exception {
		// This is set before initSdk fetches the config. With phone at 0 there is no 手机 tab and
		// the email form is shown first.
		PlatformServer.REGISTER_KINDS.put("phone", 0);
		initSdk();
		CxRegistertActivity screen = openRegister(new Results<CxLoginResult>());
		View root = screen.getWindow().getDecorView();
		assertNull(findByText(root, "手机"));
		assertTrue(shown(screen, "mail_content_layout"));
		click(root, "普通");
		assertTrue(shown(screen, "normal_content_layout"));
		assertFalse(shown(screen, "mail_content_layout"));
	}

	@Test
	public void mistakesAreRefusedWithTheScreensMessage() throws Exception {
		initSdk();
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxRegistertActivity screen = openRegister(results);
		View root = screen.getWindow().getDecorView();
		// A seven-digit number is refused both when asking for a code and when submitting.
		type(screen, "phone_account", "1380000");
		refused(screen, "get_verification_button", "请输入正确的手机号码");
		refused(screen, "sure", "请输入正确的手机号码");
		type(screen, "phone_account", "13800000002");
		type(screen, "phone_password_edit", "secret1");
		// With a valid number and password, the empty code is the only remaining refusal.
		refused(screen, "sure", "验证码不能为空");

		click(root, "邮箱");
		type(screen, "mail_account_edit", "fan@example");
		type(screen, "mail_password", "secret1");
		type(screen, "mail_comfim_password", "secret1");
		// fan@example fails the address check even though both passwords match.
		refused(screen, "sure", "请输入正确的邮箱地址");
		type(screen, "mail_account_edit", "fan@example.com");
		// The address is now valid, so the reported refusal is the password mismatch.
		type(screen, "mail_comfim_password", "secret2");
		refused(screen, "sure", "两次输入的密码不一致");

		click(root, "普通");
		type(screen, "normal_account_edit", "player22");
		type(screen, "normal_password", "secret1");
		type(screen, "normal_comfim_password", "secret2");
		refused(screen, "sure", "两次输入的密码不一致");

		// A condition that always holds still idles the main looper once. Any queued answer is
		// delivered before the list is checked.
		waitFor(() -> true);
		assertTrue(results.list.isEmpty());
		// No code was recorded for the short number, so the refused request never reached the
		// server.
		assertNull(PlatformServer.lastCode("1380000"));
	}
}
