/*
 * Covers the floating menu and the CxMainActivity pages it opens: the items the config provides,
 * the bottom bar, back navigation, the game-centre launch, and the float button's behaviour when
 * the game's activity changes or the config turns it off. A native page is recognised by a text it
 * shows, and a web page by part of the URL its WebView last loaded. Several steps idle the main
 * looper so that view changes posted by a click take effect before the next lookup.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cxgame.center.activity.CxGameCenterActivity;
import com.elbevan.sdk.activity.CxMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import platform.PlatformServer;

public class FloatViewTest extends SdkTestBase {

	/** CxMainActivity's bottom bar (its id in CxMainActivity) */
	private static View bottomBar(CxMainActivity page) {
		return page.findViewById(Integer.MAX_VALUE - 1);
	}

	@Test
	public void menuListsTheConfigItemsAndEachOpensItsPage() throws Exception {
		initSdk();
		String uid = guestLogin().getUserInfo().getUid();
		// each page and what it shows: a text, or the address its WebView loads
		String[][] pages = { { "个人中心", "切换账号" }, { "客服中心", "提交问题" }, { "论坛", "/bbsServerAPi.php?" },
				{ "官网", "/site.html" } };
		// For every page the bar shows that page's name, is visible and never holds 游戏中心, which is
		// checked separately below as an activity start.
		for (String[] item : pages) {
			CxMainActivity page = openPage(item[0]);
			View root = page.getWindow().getDecorView();
			assertNotNull(findByText(bottomBar(page), item[0]));
			assertNull(findByText(bottomBar(page), "游戏中心"));
			assertEquals(View.VISIBLE, bottomBar(page).getVisibility());
			// A page without a WebView is checked by its text and a web page by a substring of its
			// last URL, e.g. /site.html for 官网.
			WebView web = webView(root);
			if (web == null) {
				assertNotNull(item[1], findByText(root, item[1]));
			} else {
				assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains(item[1]));
			}
		}
		click(floatMenu(), "游戏中心");
		// getNextStartedActivity gives the intent the game activity started; it must name
		// CxGameCenterActivity and carry the logged-in uid as userId.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(CxGameCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(uid, intent.getStringExtra("userId"));
	}

	@Test
	public void backGoesBackAPageAndBackToGameCloses() throws Exception {
		initSdk();
		guestLogin();
		CxMainActivity page = openPage("个人中心");
		View root = page.getWindow().getDecorView();
		click(root, "绑定手机");
		// Idling lets the page switch posted by the click finish before the tree is searched.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findByText(root, "切换账号"));
		click(root, "返回");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(findByText(root, "切换账号"));
		assertFalse(page.isFinishing());
		// On the top page, 返回 closes the activity instead of going back further.
		click(root, "返回");
		assertTrue(page.isFinishing());

		page = openPage("客服中心");
		click(page.getWindow().getDecorView(), "回到游戏");
		assertTrue(page.isFinishing());
	}

	@Test
	public void bottomBarSwitchesPagesAndAWebPageLoadsAgainWhenComingBack() throws Exception {
		initSdk();
		guestLogin();
		CxMainActivity page = openPage("官网");
		View root = page.getWindow().getDecorView();
		click(bottomBar(page), "客服中心");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(findByText(root, "提交问题"));
		click(bottomBar(page), "官网");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findByText(root, "提交问题"));
		// Coming back to 官网 keeps the same WebView, not destroyed, and it loads /site.html again.
		assertFalse(shadowOf(webView(root)).wasDestroyCalled());
		assertTrue(shadowOf(webView(root)).getLastLoadedUrl().endsWith("/site.html"));
	}

	@Test
	public void buttonMovesToTheGamesNewActivity() throws Exception {
		initSdk();
		guestLogin();
		View old = floatButton();
		// The game gets a new activity, and showing the float view again must put a button in that
		// activity's window.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		FloatViewManager.showFloatView(game);
		// the old button's pending half-hide (its slide is timed on the wall clock) does not touch the removed window
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The real sleep lets the old button's wall-clock slide run out, and the last idle runs
		// whatever it posted.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(floatButton());
		// A different button object shows that a new one was made for the new activity instead of
		// the old one being reused.
		assertNotSame(old, floatButton());
	}

	@Test
	public void noButtonWhenTheConfigHasNoSideButton() throws Exception {
		// This is set before initSdk because the config that decides on the side button is loaded
		// during init.
		PlatformServer.sideButton = false;
		initSdk();
		guestLogin();
		assertNull(floatButton());
	}
}
