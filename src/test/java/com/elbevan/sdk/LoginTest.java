/*
 * Covers login: init loading the config and the login kinds the box offers, account login with a
 * wrong and then a right password, the screen's own name check, guest login, automatic login, and
 * remembered passwords with the saved-account list. The login box is reached through
 * CXConfigManager.loginView and the account screen through openAccountLogin, and the answers are
 * gathered in a Results object that await reads. Most tests first clear the logged-in user and
 * turn automatic login off, so a box or screen is shown instead of a silent login.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elbevan.sdk.activity.CxLoginActivity;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.observable.LoginObservable;
import com.elbevan.sdk.observable.ObservableManager;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;

import org.junit.Test;

import java.io.File;

import platform.PlatformServer;

public class LoginTest extends SdkTestBase {

	private static void typeAccount(CxLoginActivity screen, String name, String password) {
		type(screen, "username", name);
		type(screen, "password", password);
	}

	@Test
	public void initLoadsConfigAndLoginViewShowsTheAllowedKinds() throws Exception {
		// Putting qq with 0 before init makes the loaded config leave QQ out, so the box shows the
		// other four kinds but not QQ登录.
		PlatformServer.LOGIN_KINDS.put("qq", 0);
		// State code 1 means init succeeded, and the WeChat app id now holds the value from the
		// loaded config.
		assertEquals(1, initSdk().getStateCode());
		assertEquals("wx0000standin0000", CXConfigManager.WX_APPID);
		CxSDK.login(game, new Results<CxLoginResult>());
		android.view.View view = CXConfigManager.loginView.getWindow().getDecorView();
		for (String kind : new String[] { "畅想用户", "微信登录", "微博登录", "游客登录" }) {
			assertNotNull(kind, findByText(view, kind));
		}
		assertNull(findByText(view, "QQ登录"));
		// the closed login box no longer listens for logins
		CXConfigManager.loginView.dismiss();
		// Once the box is dismissed, the LoginObservable must have no observers left.
		assertEquals(0, ObservableManager.getInstance().getObservable(LoginObservable.class).countObservers());
	}

	@Test
	public void accountLoginReachesTheGameAndWrongPasswordGetsThePlatformMessage() throws Exception {
		initSdk();
		register(CxUserModel.REGISTER_TYPE_NORMAL, "player01", "secret1");
		// With the current user cleared and auto-login off, openAccountLogin shows the screen
		// instead of signing player01 back in.
		CxUserModel.setLoginUserInfo(null);
		UserDateCacheUtil.setCanAutoLogin(false);

		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxLoginActivity screen = openAccountLogin(results);
		typeAccount(screen, "player01", "wrong1");
		((Button) screen.findViewById(ResourcesUtil.getViewID(screen, "sure"))).performClick();
		// The first answer is a failure with state -1, and its message ends with the platform's
		// 密码错误 text.
		CxLoginResult failed = await(results);
		assertEquals(-1, failed.getStateCode());
		assertTrue(failed.getMessage(), failed.getMessage().endsWith("密码错误"));

		typeAccount(screen, "player01", "secret1");
		((Button) screen.findViewById(ResourcesUtil.getViewID(screen, "sure"))).performClick();
		// Both answers go into the same Results, so the success is the second entry, and after it
		// the screen is closing.
		waitFor(() -> results.list.size() == 2);
		assertEquals(1, results.last().getStateCode());
		assertEquals("player01", results.last().getUserInfo().getAccount());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tooShortNameIsRefusedByTheScreen() throws Exception {
		initSdk();
		UserDateCacheUtil.setCanAutoLogin(false);
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxLoginActivity screen = openAccountLogin(results);
		// The screen is sized to 80% of the display width; e.g. a 480-pixel display gives 384.
		int screenWidth = screen.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals((int) (screenWidth * 0.8), screen.getWindow().getDecorView().getWidth());
		typeAccount(screen, "abc", "secret1");
		((Button) screen.findViewById(ResourcesUtil.getViewID(screen, "sure"))).performClick();
		assertEquals(ResourcesUtil.getStringFormResouse(screen, "cxsdk_invaild_account_input"), toast());
		// The sleep plus a trivially true wait give any stray background answer time to arrive
		// before the list is checked to be empty.
		Thread.sleep(200);
		waitFor(() -> true);
		assertTrue(results.list.isEmpty());
	}

	@Test
	public void guestLoginRegistersOnceThenLogsTheSameGuestIn() throws Exception {
		initSdk();
		Results<CxLoginResult> first = new Results<CxLoginResult>();
		// With no saved user, login shows the box; tapping 游客登录 registers a guest, answers 1 and
		// closes the box.
		CxSDK.login(game, first);
		click(CXConfigManager.loginView.getWindow().getDecorView(), "游客登录");
		assertEquals(1, await(first).getStateCode());
		String guest = first.last().getUserInfo().getAccount();
		assertFalse(CXConfigManager.loginView.isShowing());

		// With auto-login off the box appears again, and the second guest tap must sign in the
		// same guest account.
		UserDateCacheUtil.setCanAutoLogin(false);
		Results<CxLoginResult> second = new Results<CxLoginResult>();
		CxSDK.login(game, second);
		click(CXConfigManager.loginView.getWindow().getDecorView(), "游客登录");
		assertEquals(1, await(second).getStateCode());
		assertEquals(guest, second.last().getUserInfo().getAccount());
	}

	@Test
	public void nextLoginIsAutomaticUnlessSwitchedOff() throws Exception {
		initSdk();
		register(CxUserModel.REGISTER_TYPE_NORMAL, "player02", "secret2");
		CxUserModel.setLoginUserInfo(null);
		// Nulling loginView lets the test see whether this login created a box at all.
		CXConfigManager.loginView = null;

		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxSDK.login(game, results);
		// With a saved account and auto-login on, no box is created and the callback receives
		// player02.
		assertNull(CXConfigManager.loginView);
		assertEquals("player02", await(results).getUserInfo().getAccount());

		// Once auto-login is off, the next login shows the box.
		UserDateCacheUtil.setCanAutoLogin(false);
		CxSDK.login(game, new Results<CxLoginResult>());
		assertTrue(CXConfigManager.loginView.isShowing());
	}

	@Test
	public void refusedAutomaticLoginShowsTheLoginViewForAnotherWay() throws Exception {
		initSdk();
		register(CxUserModel.REGISTER_TYPE_NORMAL, "paladin42", "secret42");
		CxUserModel.setLoginUserInfo(null);
		CXConfigManager.loginView = null;
		PlatformServer.reset(); // the platform no longer knows the saved account

		Results<CxLoginResult> results = new Results<CxLoginResult>();
		// When the saved account's automatic login is refused, the box appears and the game gets
		// no failure answer; the guest login that follows is the only answer.
		CxSDK.login(game, results);
		waitFor(() -> CXConfigManager.loginView != null);
		assertTrue(CXConfigManager.loginView.isShowing());
		assertTrue(results.list.isEmpty());
		click(CXConfigManager.loginView.getWindow().getDecorView(), "游客登录");
		assertEquals(1, await(results).getStateCode());
		assertEquals(1, results.list.size());
	}

	@Test
	public void rememberedPasswordIsKeptAndTheSavedAccountsFillIt() throws Exception {
		initSdk();
		register(CxUserModel.REGISTER_TYPE_NORMAL, "player03", "secret3");
		CxUserModel.setLoginUserInfo(null);
		register(CxUserModel.REGISTER_TYPE_NORMAL, "player04", "secret4");
		CxUserModel.setLoginUserInfo(null);
		UserDateCacheUtil.setCanAutoLogin(false);

		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxLoginActivity screen = openAccountLogin(results);
		EditText password = (EditText) screen.findViewById(ResourcesUtil.getViewID(screen, "password"));
		// The screen opens on the last registered account, player04, with its remembered password
		// already filled.
		assertEquals("secret4", password.getText().toString());
		((CheckBox) screen.findViewById(ResourcesUtil.getViewID(screen, "checkbox"))).setChecked(false);
		((Button) screen.findViewById(ResourcesUtil.getViewID(screen, "sure"))).performClick();
		assertEquals(1, await(results).getStateCode());
		// With the remember box unchecked, the successful login leaves player04's saved password
		// empty.
		assertEquals("", UserDateCacheUtil.getPasswordByUsername("player04"));

		screen = openAccountLogin(results);
		// the word 更多 lies over the arrow and lets the tap through to it
		tapWord(screen.getWindow().getDecorView(), "更多");
		// The saved-account list offers both accounts, and picking player03 fills in its name and
		// its remembered password.
		android.view.View accounts = screen.findViewById(ResourcesUtil.getViewID(screen, "lin_select_user"));
		assertNotNull(findByText(accounts, "player04"));
		click(accounts, "player03");
		assertEquals("player03", ((EditText) screen.findViewById(ResourcesUtil.getViewID(screen, "username"))).getText().toString());
		password = (EditText) screen.findViewById(ResourcesUtil.getViewID(screen, "password"));
		assertEquals("secret3", password.getText().toString());

		((CheckBox) screen.findViewById(ResourcesUtil.getViewID(screen, "checkbox"))).setChecked(true);
		// With the box checked again, logging in as player04 stores its password once more.
		typeAccount(screen, "player04", "secret4");
		((Button) screen.findViewById(ResourcesUtil.getViewID(screen, "sure"))).performClick();
		waitFor(() -> results.list.size() == 2);
		assertEquals("secret4", UserDateCacheUtil.getPasswordByUsername("player04"));
		// saved passwords stay in the app's own storage, not on the shared card
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cxgame/data.txt").exists());
	}
}
