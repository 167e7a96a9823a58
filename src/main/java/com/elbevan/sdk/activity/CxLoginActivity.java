/*
 * Login screen that fills the account and password from cached credentials, validates and starts a
 * normal or guest login, and opens the register and forgot-password screens. Cached data from
 * UserDateCacheUtil drives the save-password checkbox, the arrow's visibility, the guest button
 * and the autofill. isShowMoreUser tracks which panel is showing: an arrow click hides the form
 * and builds one entry per cached account, and picking an entry or clicking the arrow again brings
 * the form back. Window sizing and closing after a successful login come from the base class.
 */
package com.elbevan.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.model.LoginType;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.FlowLayout;

import java.util.Set;

/**
 * 登陆界面
 */
public class CxLoginActivity extends CxBaseActivity implements View.OnClickListener {

	private EditText mAccountEditText, mPasswordEditText;
	private Button mLoginButton, mRegisterButton;
	private TextView mForgetPwdText, mVersionText, mThirdText;
	private ImageButton mWeixinButton, mTencentButton, mSinaButton;
	private CheckBox mCheckBox;
	private Button mGuestLoginButton;
	private Context context;
	private ImageView closeBtn, iv_arrow;
	private RelativeLayout rela_fogetpassword, rela_pwd;
	private LinearLayout in_button, lin_third_login;
	private FlowLayout lin_select_user;

	private ImageView iv_clear;
	private ImageView title_icon;
	/**
	 * True while the form is shown, meaning the next arrow click opens the account list; false
	 * while the list is open.
	 */
	private boolean isShowMoreUser = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initView();
	}

	private void initView() {

		setContentView(ResourcesUtil.getLayoutId(this, "cxsdk_login"));

		mAccountEditText = (EditText) findViewById(ResourcesUtil.getViewID(this,
				"username"));
		mPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(
				this, "password"));
		mCheckBox = (CheckBox) findViewById(ResourcesUtil.getViewID(this,
				"checkbox"));
		mLoginButton = (Button) findViewById(ResourcesUtil.getViewID(this,
				"sure"));
		mLoginButton.setText("登录");
		mRegisterButton = (Button) findViewById(ResourcesUtil.getViewID(this,
				"cancel"));
		mRegisterButton.setText("快速注册");
		mForgetPwdText = (TextView) findViewById(ResourcesUtil.getViewID(this,
				"forget_password"));

		/** 第三方登录视图 **/
		mSinaButton = (ImageButton) findViewById(ResourcesUtil.getViewID(this,
				"sina_login"));
		mTencentButton = (ImageButton) findViewById(ResourcesUtil.getViewID(
				this, "qq_login"));
		mWeixinButton = (ImageButton) findViewById(ResourcesUtil.getViewID(
				this, "weixin_login"));

		mGuestLoginButton = (Button) findViewById(ResourcesUtil.getViewID(this,
				"guest_login"));
		mVersionText = (TextView) findViewById(ResourcesUtil.getViewID(this,
				"version"));
		rela_pwd = (RelativeLayout) findViewById(ResourcesUtil.getViewID(this,
				"rela_pwd"));
		iv_clear = (ImageView) findViewById(ResourcesUtil.getViewID(this,
				"iv_clear"));
		title_icon = (ImageView) findViewById(ResourcesUtil.getViewID(this,
				"title_icon"));
		mThirdText = (TextView) findViewById(ResourcesUtil.getViewID(this,
				"third_text"));
		iv_arrow = (ImageView) findViewById(ResourcesUtil.getViewID(this,
				"iv_arrow"));
		rela_fogetpassword = (RelativeLayout) findViewById(ResourcesUtil
				.getViewID(this, "rela_fogetpassword"));
		in_button = (LinearLayout) findViewById(ResourcesUtil.getViewID(this,
				"in_button"));
		lin_third_login = (LinearLayout) findViewById(ResourcesUtil.getViewID(
				this, "lin_third_login"));
		lin_select_user = (FlowLayout) findViewById(ResourcesUtil.getViewID(
				this, "lin_select_user"));

		mLoginButton.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mForgetPwdText.setClickable(true);
		mForgetPwdText.setOnClickListener(this);
		mSinaButton.setOnClickListener(this);
		mTencentButton.setOnClickListener(this);
		mWeixinButton.setOnClickListener(this);
		mGuestLoginButton.setOnClickListener(this);
		iv_arrow.setOnClickListener(this);
		iv_clear.setOnClickListener(this);

		// The third-party buttons and their label are always hidden here. Their click listeners
		// are registered, but nothing in onClick handles them.
		mWeixinButton.setVisibility(View.GONE);
		mTencentButton.setVisibility(View.GONE);
		mSinaButton.setVisibility(View.GONE);
		mThirdText.setVisibility(View.GONE);

		// The checkbox starts from the stored preference. The listener writes every change
		// straight to the cache, not just at login time.
		mCheckBox.setChecked(UserDateCacheUtil.isSavePwd());
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						Drawable checkboxDrawable = null;
						// Swaps the checkbox background to match its state. If the drawable lookup
						// returns null, the background stays as it was, but the preference is
						// still saved.
						if (isChecked) {
							checkboxDrawable = ResourcesUtil.getDrawable(
									CxLoginActivity.this, "check_true");

						} else {
							checkboxDrawable = ResourcesUtil.getDrawable(
									CxLoginActivity.this, "check_false");

						}
						if (checkboxDrawable != null) {
							mCheckBox
									.setBackgroundDrawable(checkboxDrawable);
						}
						UserDateCacheUtil.setIsSavePwd(isChecked);
					}
				});

		// 判断是否是新用户--即曾经没有登录过任何用户-- 箭头是否隐藏
		if (isNewAccount()) {
			iv_arrow.setVisibility(View.GONE);
		} else {
			iv_arrow.setVisibility(View.VISIBLE);
		}

		// 根据游客登录是否启用来决定游客登录按钮是否显示
		if (UserDateCacheUtil.getCanGuestLogin()) {
			mGuestLoginButton.setVisibility(View.VISIBLE);
		}

		if (CXConfigManager.isDebug) {
			mVersionText.setVisibility(View.VISIBLE);
			// In debug builds this shows a fixed version string, not one read from the build.
			mVersionText.setText("SDK版本 " + "4.0");
		}

		mAccountEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change to the account field and looks up the whole current text.
				// If it matches a cached username, that password is filled in; any other text,
				// including a prefix of a cached name, clears the password field.
				String userPwd = UserDateCacheUtil.getPasswordByUsername(s
						.toString());
				if (TextUtils.isEmpty(userPwd))
					mPasswordEditText.setText("");
				else
					mPasswordEditText.setText(userPwd);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPasswordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so a password of only spaces does not show the clear icon.
				String pwdStr = s.toString().trim();
				if (pwdStr.length() > 0) {
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					iv_clear.setVisibility(View.GONE);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		if (v == mLoginButton) {
			String username = mAccountEditText.getText().toString();
			String password = mPasswordEditText.getText().toString();

			// verificationUserInfo shows its own toast on failure, so nothing more is reported
			// here.
			boolean flag = verificationUserInfo(username, password);
			if (flag) {
				boolean needSavePassword = mCheckBox
						.isChecked();

				// The network check runs after validation, so input errors are still reported when
				// offline.
				if (!VerifyUtil.isNetworkAvailable(CxLoginActivity.this)) {
					ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this, "cxsdk_network_error"));
					return;
				}

				// The checkbox state is passed on so the model decides whether to keep the
				// password; the second argument is null for normal login.
				CxUserModel.login(this, null, username, password,
						LoginType.NORMAL_LOGIN, needSavePassword);

			}

		} else if (v == mRegisterButton) {

			Intent intent = new Intent(this, CxRegistertActivity.class);
			startActivity(intent);

		} else if (v == mForgetPwdText) {

			Intent intent = new Intent(this, CxForgetPwdActivity.class);
			startActivity(intent);

		} else if (v == mGuestLoginButton) {
			if (!VerifyUtil.isNetworkAvailable(CxLoginActivity.this)) {
				ToastUtil.showToast(this, "请检查网络连接");
				return;
			}
			CxUserModel.guestLogin(this, LoginType.GUEST_LOGIN);

		} else if (v == iv_arrow) {
			 // The keyboard is hidden before toggling, so the account list is not covered by it.
			 CommonUtils.hideInput(this, mAccountEditText);
			if (isShowMoreUser) {
				rela_pwd.setVisibility(View.GONE);
				rela_fogetpassword.setVisibility(View.GONE);
				in_button.setVisibility(View.GONE);
				lin_third_login.setVisibility(View.GONE);
				// The list is rebuilt on each opening, so it reflects the accounts cached at that
				// moment.
				addLoginedUser();
				isShowMoreUser = false;
			} else {
				rela_pwd.setVisibility(View.VISIBLE);
				rela_fogetpassword.setVisibility(View.VISIBLE);
				in_button.setVisibility(View.VISIBLE);
				lin_third_login.setVisibility(View.VISIBLE);
				lin_select_user.setVisibility(View.GONE);
				isShowMoreUser = true;
			}

		}else if (v == iv_clear) {
			// Clearing the field also hides iv_clear, through the password watcher.
			mPasswordEditText.setText("");
		} else if (v == closeBtn) {
			this.finish();
			CXConfigManager.loginView.show();
		}
	}

	private boolean isNewAccount() {
		Set<String> allLoginUser = UserDateCacheUtil.getAllLoginUser();
		if (allLoginUser != null && allLoginUser.size() > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Runs after onCreate and again on each return, for example from the register or
	 * forgot-password screens, refilling both fields from the last normal login. When no name is
	 * cached, the password is set to an empty string.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String lastUserName = UserDateCacheUtil.getLastNormalLoginUserName();
		String userPwd = "";
		if (!TextUtils.isEmpty(lastUserName)) {
			userPwd = UserDateCacheUtil.getPasswordByUsername(lastUserName);
		}
		// Setting the account text triggers the account watcher, which fills the password itself;
		// the next line then sets the password explicitly.
		mAccountEditText.setText(lastUserName);
		mPasswordEditText.setText(userPwd);
	}

	/**
	 * 添加用户的view
	 */
	private void addLoginedUser() {
		Set<String> allLoginUser = UserDateCacheUtil.getAllLoginUser();
		if (allLoginUser != null && allLoginUser.size() > 0) {
			lin_select_user.setVisibility(View.VISIBLE);
			// Old entries are removed first, so reopening the list does not duplicate accounts.
			lin_select_user.removeAllViews();
			TextView tv_user = null;
			// Entries appear in the set's iteration order, which the code does not sort.
			Object[] array = allLoginUser.toArray();
			for (int i = 0; i < array.length; i++) {
				tv_user = new TextView(this);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are given in dp and converted to pixels for the current screen density.
				p.topMargin = CommonUtils.dip2px(this, 5);
				p.leftMargin = CommonUtils.dip2px(this, 30);
				p.bottomMargin = CommonUtils.dip2px(this, 20);
				tv_user.setLayoutParams(p);

				// The nine-patch "button_bg.9" is tried first; when it returns null, the packaged
				// "cxsdk_button_bg" resource is used instead.
				Drawable cxsdk_button_bg = ResourcesUtil.getNinePatchDrawable(
						context, "button_bg.9");
				if (cxsdk_button_bg != null) {
					tv_user.setBackgroundDrawable(cxsdk_button_bg);
				} else {
					tv_user.setBackgroundResource(ResourcesUtil
							.getDrawableId(this, "cxsdk_button_bg"));
				}
				tv_user.setTextColor(getResources().getColor(ResourcesUtil.getColorId(this,
						"cxsdk_blue")));
				if (array[i] instanceof String) {
					// Text and tag both hold the username; userListener reads the tag back when
					// the entry is picked.
					tv_user.setText(String.valueOf(array[i]));
					tv_user.setTag(String.valueOf(array[i]));
				}
				lin_select_user.addView(tv_user);
				tv_user.setOnClickListener(userListener);
			}
		}
	}

	/**
	 * Picking an account restores the form and fills in its credentials. Setting the account text
	 * first triggers the account watcher, then the password is overwritten using
	 * getPasswordFromFile, a different lookup from the watcher's getPasswordByUsername.
	 */
	View.OnClickListener userListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			rela_pwd.setVisibility(View.VISIBLE);
			rela_fogetpassword.setVisibility(View.VISIBLE);
			in_button.setVisibility(View.VISIBLE);
			lin_third_login.setVisibility(View.VISIBLE);
			lin_select_user.setVisibility(View.GONE);
			isShowMoreUser = true;
			mAccountEditText.setText(v.getTag().toString());
			mPasswordEditText.setText(UserDateCacheUtil
					.getPasswordFromFile(v.getTag().toString()));
		}
	};

}
