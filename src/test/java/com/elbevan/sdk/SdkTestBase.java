package com.elbevan.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.observable.ObservableManager;
import com.elbevan.sdk.result.CxBaseResult;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platform.PlatformServer;

/** Starts the platform stand-in and a game activity, and waits for the SDK's answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Activity game;
	protected String host;

	@Before
	public void startGame() throws Exception {
		host = "http://127.0.0.1:" + PlatformServer.start(0) + "/";
		PlatformServer.reset();
		CxUserModel.setLoginUserInfo(null);
		CXConfigManager.loginView = null;
		ObservableManager.init();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds (the SDK answers there after its HTTP request). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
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
			return list.isEmpty() ? null : list.get(list.size() - 1);
		}
	}

	/** Waits for a callback's first result. */
	protected <T extends CxBaseResult> T await(Results<T> results) throws Exception {
		waitFor(() -> !results.list.isEmpty());
		return results.last();
	}

	/** Builds the next activity that the given one started. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The view in the tree whose text is exactly the given one. */
	protected static View findByText(View root, String text) {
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

}
