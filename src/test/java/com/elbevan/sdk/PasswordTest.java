/*
 * Covers password recovery from the login screen and password change in the user centre. login
 * signs in through CxUserModel.normalLogin with the config callback set to a fresh Results and
 * returns the state code, which the tests use to show which password still works. openForgetPwd
 * taps the forget link and returns the activity that starts next. openChangePwd opens the 修改密码
 * form in the centre and waits for it. answered resets ShadowToast, runs the tap, then waits for
 * the toast that tap produces and checks it.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elbevan.sdk.activity.CxForgetPwdActivity;
import com.elbevan.sdk.activity.CxLoginActivity;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.result.CxLoginResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

public class PasswordTest extends SdkTestBase {

	private int login(String name, String password) throws Exception {
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		// The callback must be set before normalLogin so that its answer reaches this Results; a
		// state code of 1 marks success.
		CXConfigManager.setCallBack(results);
		CxUserModel.normalLogin(game, name, password, 4, false);
		return await(results).getStateCode();
	}

	private CxForgetPwdActivity openForgetPwd(CxLoginActivity login) {
		tap(login, "forget_password");
		return next(login, CxForgetPwdActivity.class);
	}

	/** Taps the button and waits for the toast it ends with. */
	private void answered(Runnable tap, String message) throws Exception {
		ShadowToast.reset();
		tap.run();
		waitFor(() -> toast() != null);
		assertEquals(message, toast());
	}

	/** The user centre's 修改密码 form, filled in and submitted. */
	private void changePwd(View root, String oldPwd, String newPwd) {
		byHint(root, "请输入旧密码").setText(oldPwd);
		byHint(root, "请输入新密码").setText(newPwd);
		click(root, "确定提交");
	}

	private View openChangePwd(CxMainActivity centre) throws Exception {
		View root = centre.getWindow().getDecorView();
		click(root, "修改密码");
		// Waiting for the old-password hint makes sure the change form has replaced the centre's
		// list before it is filled.
		waitFor(() -> byHint(root, "请输入旧密码") != null);
		return root;
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeSentToTheBoundAddress() throws Exception {
		initSdk();
		register(CxUserModel.REGISTER_TYPE_EMAIL, "fan@example.com", "secret1");
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxLoginActivity login = openAccountLogin(results);
		CxForgetPwdActivity screen = openForgetPwd(login);
		type(screen, "account", "fan@example.com");
		// The code is read back from PlatformServer only after the success toast.
		answered(() -> tap(screen, "get_verification_button"), "验证码发送成功");
		type(screen, "verification_edit", PlatformServer.lastCode("fan@example.com"));
		// A right code swaps the confirm layout for the reset layout within the same screen.
		tap(screen, "confim");
		waitFor(() -> shown(screen, "reset_layout"));
		assertFalse(shown(screen, "confim_layout"));
		type(screen, "password_edit", "secret9");
		// A successful reset closes this screen, and the login screen behind it then signs in with
		// the new password.
		answered(() -> tap(screen, "sure"), "密码重置成功");
		assertTrue(screen.isFinishing());

		type(login, "username", "fan@example.com");
		type(login, "password", "secret9");
		tap(login, "sure");
		assertEquals(1, await(results).getStateCode());
	}

	@Test
	public void forgottenPasswordRefusesAnUnboundAddressAndAWrongCode() throws Exception {
		initSdk();
		register(CxUserModel.REGISTER_TYPE_EMAIL, "fan@example.com", "secret1");
		CxForgetPwdActivity screen = openForgetPwd(openAccountLogin(new Results<CxLoginResult>()));
		type(screen, "account", "fan@");
		// "fan@" is neither a phone nor an email and is refused; an unregistered phone gets the
		// platform's refusal, and no code is recorded for it.
		answered(() -> tap(screen, "get_verification_button"), "请输入合法的手机号或者邮箱");
		type(screen, "account", "13800000009");
		answered(() -> tap(screen, "get_verification_button"), "验证码发送失败,手机号未注册或未绑定");
		assertNull(PlatformServer.lastCode("13800000009"));

		type(screen, "account", "fan@example.com");
		answered(() -> tap(screen, "get_verification_button"), "验证码发送成功");
		String code = PlatformServer.lastCode("fan@example.com");
		// The wrong code always differs from the sent one: 111111 if the sent code is 000000,
		// otherwise 000000.
		type(screen, "verification_edit", code.equals("000000") ? "111111" : "000000");
		answered(() -> tap(screen, "confim"), "验证码校验失败");
		// After the failed check the reset layout stays hidden and the old password still signs
		// in.
		assertFalse(shown(screen, "reset_layout"));
		assertEquals(1, login("fan@example.com", "secret1"));
	}

	@Test
	public void userCentreChangesThePasswordAndTheNewOneLogsIn() throws Exception {
		initSdk();
		register(CxUserModel.REGISTER_TYPE_NORMAL, "player31", "secret1");
		CxMainActivity centre = openPage("个人中心");
		View root = openChangePwd(centre);
		// Success closes the centre, and the new password then signs in.
		answered(() -> changePwd(root, "secret1", "secret9"), "密码修改成功");
		assertTrue(centre.isFinishing());
		assertEquals(1, login("player31", "secret9"));
	}

	@Test
	public void changePasswordRefusesABadNewPasswordAndAWrongOldOne() throws Exception {
		initSdk();
		register(CxUserModel.REGISTER_TYPE_NORMAL, "player32", "secret1");
		CxMainActivity centre = openPage("个人中心");
		View root = openChangePwd(centre);
		// The new password must be 6 to 20 characters, so both five and twenty-one characters get
		// the same message.
		answered(() -> changePwd(root, "secret1", "12345"), "请输入6~20位数的新密码");
		answered(() -> changePwd(root, "secret1", "123456789012345678901"), "请输入6~20位数的新密码");
		// A wrong old password, and a new one equal to the old, each get the platform's reason
		// after 密码修改失败：.
		answered(() -> changePwd(root, "wrong11", "secret9"), "密码修改失败：密码错误");
		answered(() -> changePwd(root, "secret1", "secret1"), "密码修改失败：新老密码一样，修改密码失败");
		assertFalse(centre.isFinishing());
		// After every refusal the original password still signs in.
		assertEquals(1, login("player32", "secret1"));
	}
}
