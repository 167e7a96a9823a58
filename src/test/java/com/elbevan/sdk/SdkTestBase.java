package com.elbevan.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbevan.sdk.activity.CxLoginActivity;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.observable.ObservableManager;
import com.elbevan.sdk.result.CxBaseResult;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platform.PlatformServer;

/** Starts the platform stand-in and a game activity, and waits for the SDK's answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Activity game;
	protected String host;

	@Before
	public void startGame() throws Exception {
		// host ends with a slash; tests append page names to it, and ThirdLoginTest strips it.
		host = "http://127.0.0.1:" + PlatformServer.start(0) + "/";
		PlatformServer.reset();
		// These are static, so a login or login box from an earlier test would otherwise carry
		// over.
		CxUserModel.setLoginUserInfo(null);
		CXConfigManager.loginView = null;
		ObservableManager.init();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds (the SDK answers there after its HTTP request). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline of 10 s: the HTTP answer comes from another thread, so real time has
		// to pass between idles.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before every check, so even a condition that is already true
			// runs posted tasks once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails only after a check has come out false past the deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Game's init call, waits for its result. */
	protected CxBaseResult initSdk() throws Exception {
		final List<CxBaseResult> results = new ArrayList<CxBaseResult>();
		CxSDK.init(game, host, "1001", new CxCallBack<CxBaseResult>() {
			@Override
			public void onCallback(CxBaseResult result) {
				results.add(result);
			}
		});
		waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	/** Collects the results a callback gets. */
	protected static class Results<T extends CxBaseResult> implements CxCallBack<T> {
		public final List<T> list = new ArrayList<T>();

		@Override
		public void onCallback(T t) {
			list.add(t);
		}

		public T last() {
			// Null when nothing has arrived yet.
			return list.isEmpty() ? null : list.get(list.size() - 1);
		}
	}

	/** Waits for a callback's first result. */
	protected <T extends CxBaseResult> T await(Results<T> results) throws Exception {
		// Returns the newest entry, and returns at once if the list already has any; reused
		// collectors need waitFor on a size instead.
		waitFor(() -> !results.list.isEmpty());
		return results.last();
	}

	/** Builds the next activity that the given one started. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric hands each started intent out only once, so a later next() for the same
		// start finds nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The view in the tree whose text is exactly the given one. */
	protected static View findByText(View root, String text) {
		// Exact, whole-text match; the search is depth-first in child order and the first match
		// wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view with that text, or its clickable parent (items built of an icon and a label). */
	protected static void click(View root, String text) {
		View view = findByText(root, text);
		assertNotNull("no view says " + text, view);
		// Climbs to the first ancestor with a click listener; if none has one, the decor view is
		// clicked and nothing happens.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first WebView in the tree. */
	protected static WebView webView(View root) {
		return first(root, WebView.class);
	}

	/** The first view of the given type in the tree. */
	protected static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = first(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Fetches the page the WebView last loaded from the stand-in. */
	protected static String pageHtml(WebView view) throws Exception {
		URLConnection connection = new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Fetches the page the WebView last loaded from the stand-in and gives the address of its link saying that text. */
	protected static String pageLink(WebView view, String text) throws Exception {
		String html = pageHtml(view);
		// Only matches links written as href="..." directly before '>' and with plain text, no
		// nested tags.
		Matcher m = Pattern.compile("href=\"([^\"]*)\">([^<]*)</a>").matcher(html);
		while (m.find()) {
			if (m.group(2).equals(text)) {
				return m.group(1);
			}
		}
		throw new AssertionError("no link " + text + " in " + html);
	}

	/** Follows a link the way the WebView would: through the page's own WebViewClient. */
	protected static boolean follow(WebView view, String link) {
		// True means the page's client took the link itself; false means the WebView would load
		// it.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
	}

	/** The text field in the tree showing that hint (the user centre's forms have no ids). */
	protected static EditText byHint(View root, String hint) {
		// A field with no hint reads as "null" here.
		if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) {
			return (EditText) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText found = byHint(((ViewGroup) root).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Logs a guest in through the game's login call and the login box's 游客登录. */
	protected CxLoginResult guestLogin() throws Exception {
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxSDK.login(game, results);
		click(CXConfigManager.loginView.getWindow().getDecorView(), "游客登录");
		assertEquals(1, await(results).getStateCode());
		return results.last();
	}

	/** Registers an account on the stand-in through the SDK, which logs it in. */
	protected void register(int registerType, String name, String password) throws Exception {
		Results<CxLoginResult> registered = new Results<CxLoginResult>();
		// register answers through the config manager's callback, not a game callback.
		CXConfigManager.setCallBack(registered);
		CxUserModel.register(game, registerType, name, password, null);
		assertEquals(1, await(registered).getStateCode());
	}

	/** Registers an account through the SDK, then the game's login call logs it in automatically. */
	protected CxLoginResult accountLogin(int registerType, String name, String password)
			throws Exception {
		register(registerType, name, password);
		// Clears only the logged-in user; the saved account stays, so the login call below logs it
		// in without the box.
		CxUserModel.setLoginUserInfo(null);
		Results<CxLoginResult> results = new Results<CxLoginResult>();
		CxSDK.login(game, results);
		assertEquals(1, await(results).getStateCode());
		return results.last();
	}

	/** The game asks for a login with automatic login off; the player picks 畅想用户. */
	protected CxLoginActivity openAccountLogin(Results<CxLoginResult> results) {
		CxUserModel.setLoginUserInfo(null);
		UserDateCacheUtil.setCanAutoLogin(false);
		CxSDK.login(game, results);
		click(CXConfigManager.loginView.getWindow().getDecorView(), "畅想用户");
		return next(game, CxLoginActivity.class);
	}

	protected static void type(Activity screen, String id, String text) {
		((EditText) screen.findViewById(ResourcesUtil.getViewID(screen, id))).setText(text);
	}

	protected static void tap(Activity screen, String id) {
		screen.findViewById(ResourcesUtil.getViewID(screen, id)).performClick();
	}

	protected static boolean shown(Activity screen, String id) {
		return screen.findViewById(ResourcesUtil.getViewID(screen, id)).getVisibility() == View.VISIBLE;
	}

	/** The floating button's window (FloatView adds a plain LinearLayout to the game's WindowManager), or null. */
	protected View floatButton() {
		ShadowWindowManagerImpl windows = Shadow
				.extract(game.getWindowManager());
		for (View view : windows.getViews()) {
			// Exact class, so subclasses of LinearLayout are passed over; hidden windows are
			// skipped.
			if (view.getClass() == LinearLayout.class && view.getVisibility() == View.VISIBLE) {
				return view;
			}
		}
		return null;
	}

	/** A finger's tap at x, y of the view, handed down to whichever child takes it. */
	protected static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point and time make a tap; the view posts its click on the up
		// event.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the posted click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a word laid over a picture: its row hands the touch on, through the word, to the picture below. */
	protected static void tapWord(View root, String word) {
		View view = findByText(root, word);
		// getLeft and getTop are in the parent's coordinates, so this lands 5 px inside the word's
		// box; the word must already be laid out.
		touch((View) view.getParent(), view.getLeft() + 5, view.getTop() + 5);
	}

	/** Taps the floating button through the word that lies over it and gives its menu. */
	protected View floatMenu() {
		touch(floatButton(), 5, 5);
		// The menu is the latest popup the application has seen; it must be showing.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView();
	}

	/** Opens a page from the floating button's menu. */
	protected CxMainActivity openPage(String name) {
		click(floatMenu(), name);
		// Pages are started from the game activity.
		return next(game, CxMainActivity.class);
	}

}
