/*
 * Tests the personal centre page opened from the floating button's menu. Each test initialises the
 * SDK, logs a player in through the SdkTestBase helpers, opens the page with openPage, and
 * searches its view tree by exact text. The tests cover the header and binding status for an email
 * account, the smaller centre shown to a guest or with no login, the automatic-login switch, and
 * switching accounts back through the login box.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.model.LoginType;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.view.SwitchBtn;

import org.junit.Test;

public class PersonalCenterTest extends SdkTestBase {

	/** The row of the centre's list whose label says that text. */
	private static ViewGroup row(View root, String label) {
		// The label's direct parent is taken as the row, so the cast fails if the label sits
		// deeper. Searching only that row keeps one row's 未绑定 from matching another row's status.
		View text = findByText(root, label);
		assertNotNull(label, text);
		return (ViewGroup) text.getParent();
	}

	@Test
	public void centreShowsTheLoginKindAndTheBoundAddress() throws Exception {
		initSdk();
		// An email registration binds the address, so the header names the email and asks for a
		// phone, and only the email row reads 已绑定.
		accountLogin(CxUserModel.REGISTER_TYPE_EMAIL, "fan@example.com", "secret5");
		View root = openPage("个人中心").getWindow().getDecorView();
		assertNotNull(findByText(root, "亲爱的畅想平台用户\n绑定邮箱：fan@example.com\n请尽快绑定手机，确保账号安全"));
		assertNotNull(findByText(row(root, "绑定邮箱"), "已绑定"));
		assertNotNull(findByText(row(root, "绑定手机"), "未绑定"));
	}

	@Test
	public void guestCentreHasNoPasswordOrAutomaticLogin() throws Exception {
		initSdk();
		guestLogin();
		View root = openPage("个人中心").getWindow().getDecorView();
		assertNotNull(findByText(root, "亲爱的游客用户\n请尽快绑定帐号，确保账号安全"));
		assertNull(findByText(root, "修改密码"));
		assertNull(findByText(root, "自动登录"));
		assertNotNull(findByText(root, "切换账号"));

		// opened with no player logged in, nothing is bound and no password can be changed
		CxUserModel.setLoginUserInfo(null);
		root = openPage("个人中心").getWindow().getDecorView();
		assertNotNull(findByText(row(root, "绑定手机"), "未绑定"));
		assertNull(findByText(root, "修改密码"));
	}

	@Test
	public void automaticLoginSwitchTurnsItOffAndOn() throws Exception {
		initSdk();
		accountLogin(CxUserModel.REGISTER_TYPE_NORMAL, "player06", "secret6");
		// The first click must turn automatic login off, so it starts on after accountLogin's
		// automatic login. Each pass opens a new page and finishes the old one, so the second pass
		// starts from the value the first pass stored.
		for (boolean expected : new boolean[] { false, true }) {
			CxMainActivity page = openPage("个人中心");
			ViewGroup row = row(page.getWindow().getDecorView(), "自动登录");
			((SwitchBtn) row.getChildAt(row.getChildCount() - 1)).performClick();
			assertEquals(expected, UserDateCacheUtil.getCanAutoLogin());
			page.finish();
		}
	}

	@Test
	public void switchAccountClosesTheCentreAndTheNewLoginReachesTheGame() throws Exception {
		initSdk();
		accountLogin(CxUserModel.REGISTER_TYPE_NORMAL, "player07", "secret7");
		Results<CxLoginResult> changed = new Results<CxLoginResult>();
		// Switching accounts reports to this change-account callback, not to a login callback.
		CxSDK.setChangeAccountCallback(changed);
		CxMainActivity page = openPage("个人中心");
		click(page.getWindow().getDecorView(), "切换账号");
		// The click finishes the centre and shows the shared login box again.
		assertTrue(page.isFinishing());
		assertTrue(CXConfigManager.loginView.isShowing());
		click(CXConfigManager.loginView.getWindow().getDecorView(), "游客登录");
		CxLoginResult result = await(changed);
		// Code 1 is the same success value the login helpers assert.
		assertEquals(1, result.getStateCode());
		assertTrue(LoginType.isGuestLogin(result.getUserInfo().getLoginType()));
		assertFalse(CXConfigManager.loginView.isShowing());
	}
}
