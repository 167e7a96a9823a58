/*
 * Base for the SDK's screens. On creation it sizes the window as a fraction of the display, using
 * different fractions for landscape and portrait. It also registers an observer on the shared
 * login observable, so any screen built on this class closes itself once a login succeeds.
 * onDestroy dismisses the progress dialog and removes that observer. Subclasses reuse
 * verificationUserInfo for account and password checks, and showDialog/hiddenDialog for one lazily
 * created progress dialog, which can also be hidden by sending HIDDENDIALOG to
 * hiddenDialogHandler.
 */
package com.elbevan.sdk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.elbevan.sdk.observable.LoginObservable;
import com.elbevan.sdk.observable.ObservableManager;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.view.ProgressDialog;

import java.util.Observable;
import java.util.Observer;

/**
 * Description:所有CX Android SDK activity 的基类.
 **/
public class CxBaseActivity extends Activity {

	protected ProgressDialog dialog;
	/**
	 * Message code that hiddenDialogHandler acts on; messages with any other code are passed to
	 * the superclass and otherwise ignored.
	 */
	public static final int HIDDENDIALOG = 800;
	public static final String ACTION = "com.elbevan.activity.manager";
	/**
	 * These fractions apply only in landscape; portrait always uses a fixed 0.5 of the height and
	 * 0.8 of the width.
	 */
	public float widthScale = 0.7f;
	public float heightScale = 0.8f;
	/**
	 * Kept so onDestroy can remove the exact instance that addObserable registered.
	 */
	private Observer loginObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置窗口大小根据横屏和竖屏设置
		setWindowSize();
		// Runs inside super.onCreate, so the observer is already registered before a subclass does
		// its own setup.
		addObserable();
	}

	/**
	 * Only stores the fractions. They take effect at the next setWindowSize call, so set them
	 * before super.onCreate, or call setWindowSize again afterwards.
	 */
	public void setWindowSizeLandscape(float widthScale, float heightScale) {
		this.widthScale = widthScale;
		this.heightScale = heightScale;
	}

	public void setWindowSize() {
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			// Example: a 1920x1080 landscape display with the defaults gives height
			// (int)(1080*0.8)=864 and width (int)(1920*0.7)=1344; the casts truncate.
			p.height = (int) (d.getHeight() * heightScale);
			p.width = (int) (d.getWidth() * widthScale);
			getWindow().setAttributes(p); // 设置生效
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8

			getWindow().setAttributes(p); // 设置生效
		}
	}

	/**
	 *校验输入用户名和密码的合法性
	 * 
	 * @param accountString 用户名
	 * @param password 密码
	 * @return 是否合法
	 */
	public boolean verificationUserInfo(String accountString, String password) {
		// The account must be 6 to 50 characters inclusive. Each failing check shows one toast and
		// returns at once, so the user sees only the first problem.
		if ((TextUtils.isEmpty(accountString))
				|| (accountString.length() < 6 || accountString.length() > 50)) {
			ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this,
					"cxsdk_invaild_account_input"));// 请输入6-50位字符的合法用户名
			return false;
		}

		// An empty password, or one over 50 characters, gets the invalid message; 1 to 5
		// characters gets the too-short message. For example, "abc" fails here with the
		// six-character message.
		if (TextUtils.isEmpty(password) || password.length() > 50) {
			ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this,
					"cxsdk_invail_password"));
			return false;
		} else if (!TextUtils.isEmpty(password) && password.length() < 6) {
			ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this,
					"cxsdk_password_notenough_six"));
			return false;
		}

		return true;
	}

	/**
	 * One dialog per activity, created on first use; calling again while it is shown only replaces
	 * the message text.
	 */
	protected void showDialog(String message) {
		if (this.dialog == null) {
			this.dialog = ProgressDialog.createDialog(this);
			this.dialog.setCanceledOnTouchOutside(false);
		}
		this.dialog.setMessage(message);
		// Any exception from show() is printed and swallowed, so callers carry on as if the dialog
		// appeared.
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	protected void hiddenDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public Handler hiddenDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HIDDENDIALOG)
				hiddenDialog();
		}
	};

	protected void onDestroy() {
		this.hiddenDialog();
		// Unregisters the login observer so the shared observable no longer refers to this
		// destroyed activity.
		ObservableManager.getInstance().getObservable(LoginObservable.class).deleteObserver(loginObserver);
		super.onDestroy();
	}

	protected void addObserable() {
		final LoginObservable loginObservable = ObservableManager.getInstance()
				.getObservable(LoginObservable.class);
		if (null != loginObservable) {
			loginObservable.addObserver(loginObserver = new Observer() {
				public void update(Observable observable, Object data) {

					// Only a successful login finishes the screen; a failed notification leaves it
					// open. Every open screen built on this class reacts to the same notification.
					if (loginObservable.isLoginSuccess()) {
						finish();
					}
				}
			});
		}
	}
}
