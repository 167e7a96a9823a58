/*
 * Tests the web pages opened from the floating button's menu: the forum address built from the
 * logged-in account and its sign, and the official site, whose 返回 button steps back through
 * WebView history before closing the page.
 */
package com.elbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.util.Base64;
import com.elbevan.sdk.util.HttpParamsUtil;

import org.junit.Test;

import java.net.URL;

public class WebPageTest extends SdkTestBase {

	@Test
	public void forumLoadsWithTheAccountItsPasswordAndTheSign() throws Exception {
		initSdk();
		accountLogin(CxUserModel.REGISTER_TYPE_NORMAL, "player08", "secret8");
		String url = shadowOf(webView(openPage("论坛").getWindow().getDecorView())).getLastLoadedUrl();
		// The expected pwd is the lowercase Base64 of the password bytes. Only the prefix up to
		// sign= is compared; the sign itself is checked by fetching the page.
		String pwd = Base64.encode("secret8".getBytes()).toLowerCase();
		assertTrue(url, url.startsWith(host + "bbsServerAPi.php?uname=player08&pwd=" + pwd + "&gid=1001&clientip="
				+ HttpParamsUtil.getIp(game) + "&serverid=1&sign="));
		// the forum checks the sign
		String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		// The greeting appears only when the forum accepts the account and sign.
		assertTrue(page, page.contains("欢迎，player08"));

		// with no player logged in the forum opens without an account
		CxUserModel.setLoginUserInfo(null);
		url = shadowOf(webView(openPage("论坛").getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url, url.contains("bbsServerAPi.php?uname=&pwd=&gid=1001"));
	}

	@Test
	public void siteLoadsAndBackGoesBackInItsHistoryFirst() throws Exception {
		initSdk();
		guestLogin();
		CxMainActivity page = openPage("官网");
		View root = page.getWindow().getDecorView();
		WebView web = webView(root);
		String site = shadowOf(web).getLastLoadedUrl();
		assertEquals(host + "site.html", site);
		// the player follows the page's link to the news
		shadowOf(web).pushEntryToHistory(site);
		assertFalse(follow(web, host + "site.html?p=news"));
		shadowOf(web).pushEntryToHistory(host + "site.html?p=news");

		// The first 返回 goes back to the site page and keeps the activity open; the second, with no
		// history left, finishes it.
		click(root, "返回");
		assertEquals(site, web.getOriginalUrl());
		assertFalse(page.isFinishing());
		click(root, "返回");
		assertTrue(page.isFinishing());
	}
}
