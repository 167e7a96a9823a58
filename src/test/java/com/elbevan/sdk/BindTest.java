/*
 * Drives the user centre's phone and email bind pages through their visible texts and hints, and
 * reads verification codes back from PlatformServer. openBind opens a bind page inside the centre.
 * fetchCode taps the send button beside a code field and copies the delivered code in. answered
 * clears ShadowToast before a tap, so only the toast from that tap is compared. The tests cover a
 * first bind followed by a rebind that needs codes for both the old and new phone, a guest who
 * binds an email with a password and so becomes an account user, and the refusals the rebind form
 * gives.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.model.LoginType;
import com.elbevan.sdk.result.CxLoginResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

public class BindTest extends SdkTestBase {

	/** The user centre's 绑定手机 or 绑定邮箱 item: its bind page. */
	private View openBind(CxMainActivity centre, String item) throws Exception {
		// The same decor view is returned because the bind form opens inside the centre activity
		// itself; waiting for the code hint makes callers search the new form, not the list it
		// replaced.
		View root = centre.getWindow().getDecorView();
		click(root, item);
		waitFor(() -> byHint(root, "请输入验证码") != null);
		return root;
	}

	/** What the user centre's row says beside its name (已绑定 / 未绑定). */
	private static String status(View root, String item) {
		// The row must hold the status text as its child at index 2; a row laid out differently
		// breaks the cast or the index.
		ViewGroup row = (ViewGroup) findByText(root, item).getParent();
		return ((TextView) row.getChildAt(2)).getText().toString();
	}

	/** Taps the button and waits for the toast it ends with. */
	private void answered(Runnable tap, String message) throws Exception {
		// Without the reset, toast() could still return an earlier toast, and the wait would end
		// before this tap's answer arrives.
		ShadowToast.reset();
		tap.run();
		waitFor(() -> toast() != null);
		assertEquals(message, toast());
	}

	/** Taps 获取验证码 beside the code field and fills in the code the stand-in sent. */
	private void fetchCode(View root, String codeHint, String to) throws Exception {
		EditText code = byHint(root, codeHint);
		// The send button is taken as the second child of the code field's parent, so it must sit
		// right after the field in that container.
		answered(() -> ((ViewGroup) code.getParent()).getChildAt(1).performClick(), "验证码发送成功");
		// The code is read only after the success toast, so lastCode(to) is asked once the send
		// has completed.
		code.setText(PlatformServer.lastCode(to));
	}

	@Test
	public void accountUserBindsAPhoneThenRebindsItWithBothCodes() throws Exception {
		// On the first bind the row reads 未绑定 and the form needs only the new phone and its code;
		// success closes the centre and stores the phone on the current user.
		initSdk();
		register(CxUserModel.REGISTER_TYPE_NORMAL, "player41", "secret1");
		CxMainActivity centre = openPage("个人中心");
		assertEquals("未绑定", status(centre.getWindow().getDecorView(), "绑定手机"));
		View root = openBind(centre, "绑定手机");
		byHint(root, "请输入要绑定的手机号").setText("13800000041");
		fetchCode(root, "请输入验证码", "13800000041");
		answered(() -> click(root, "确定提交"), "帐号绑定成功!");
		assertTrue(centre.isFinishing());
		assertEquals("13800000041", CxUserModel.getUser().getBindPhone());

		// On the second pass the row reads 已绑定 and the rebind variant opens, pre-filled with the
		// old phone and needing a code sent to each of the old and new numbers.
		CxMainActivity again = openPage("个人中心");
		assertEquals("已绑定", status(again.getWindow().getDecorView(), "绑定手机"));
		View form = openBind(again, "绑定手机");
		assertEquals("13800000041", byHint(form, "请输入原绑定手机号").getText().toString());
		fetchCode(form, "请输入原手机号收到的验证码", "13800000041");
		byHint(form, "请输入新手机号").setText("13800000042");
		fetchCode(form, "请输入验证码", "13800000042");
		answered(() -> click(form, "确定提交"), "帐号绑定成功!");
		assertEquals("13800000042", CxUserModel.getUser().getBindPhone());
		// the platform keeps it: the new phone signs the account in
		Results<CxLoginResult> login = new Results<CxLoginResult>();
		// The Results object must be set as the config callback before normalLogin, or await would
		// never see the login answer.
		CXConfigManager.setCallBack(login);
		CxUserModel.normalLogin(game, "13800000042", "secret1", LoginType.NORMAL_LOGIN, false);
		assertEquals("player41", await(login).getUserInfo().getAccount());
	}

	@Test
	public void guestWhoBindsAnEmailBecomesAnAccountUser() throws Exception {
		// A guest has no 修改密码 entry; after binding an email with a password, the login type
		// becomes NORMAL_LOGIN and the entry appears.
		initSdk();
		String account = guestLogin().getUserInfo().getAccount();
		CxMainActivity centre = openPage("个人中心");
		assertNull(findByText(centre.getWindow().getDecorView(), "修改密码"));
		View root = openBind(centre, "绑定邮箱");
		byHint(root, "请输入要绑定的邮箱").setText("guest@example.com");
		fetchCode(root, "请输入验证码", "guest@example.com");
		byHint(root, "请输入密码").setText("secret2");
		answered(() -> click(root, "确定提交"), "帐号绑定成功!");
		assertEquals(LoginType.NORMAL_LOGIN, CxUserModel.getUser().getLoginType());
		View again = openPage("个人中心").getWindow().getDecorView();
		assertNotNull(findByText(again, "修改密码"));
		assertEquals("已绑定", status(again, "绑定邮箱"));

		// the next start logs the account in with the password set while binding
		Results<CxLoginResult> next = new Results<CxLoginResult>();
		// No form is filled for this login, yet it must return the guest's original account name,
		// now with NORMAL_LOGIN as its type.
		CxSDK.login(game, next);
		assertEquals(account, await(next).getUserInfo().getAccount());
		assertEquals(LoginType.NORMAL_LOGIN, next.last().getUserInfo().getLoginType());
	}

	@Test
	public void rebindRefusesBadOrTakenAddressesAndMissingOrWrongOldCodes() throws Exception {
		initSdk();
		// Two users are registered so one address is already taken; the current user is the second
		// one, whose bound email must be unchanged at the end.
		register(CxUserModel.REGISTER_TYPE_EMAIL, "taken@example.com", "secret1");
		register(CxUserModel.REGISTER_TYPE_EMAIL, "mine@example.com", "secret1");
		CxMainActivity centre = openPage("个人中心");
		View root = openBind(centre, "绑定邮箱");
		EditText code = byHint(root, "请输入验证码");
		// One Runnable is reused for every send attempt, so each check taps the same button.
		Runnable sendCode = () -> ((ViewGroup) code.getParent()).getChildAt(1).performClick();
		// The checks run in order: a malformed address gets the format message, a taken one gets
		// the platform's refusal, and only a valid new address gets a code, after which submitting
		// reaches the old-code checks.
		byHint(root, "请输入新邮箱").setText("new@example");
		answered(sendCode, "请输入正确的邮箱地址");
		byHint(root, "请输入新邮箱").setText("taken@example.com");
		answered(sendCode, "验证码发送失败,邮箱账号已注册或已被绑定");
		byHint(root, "请输入新邮箱").setText("new@example.com");
		fetchCode(root, "请输入验证码", "new@example.com");
		answered(() -> click(root, "确定提交"), "验证码不能为空");
		// With the old-address code filled but wrong, the answer changes from the empty-field
		// message to the check-failed message.
		byHint(root, "请输入原邮箱收到的验证码").setText("000000");
		answered(() -> click(root, "确定提交"), "验证码校验失败");
		// After both refusals the centre stays open and the user's bound email is still the
		// original one.
		assertFalse(centre.isFinishing());
		assertEquals("mine@example.com", CxUserModel.getUser().getBindEmail());
	}
}
