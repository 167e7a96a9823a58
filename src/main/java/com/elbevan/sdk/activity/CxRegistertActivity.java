/*
 * Registration screen that signs a user up by phone, email or plain account, showing one form at a
 * time. initView binds the views and builds two parallel lists, labels and form layouts, from
 * cached flags for which kinds are allowed. onResume puts those labels on the SwitchButton and
 * selects the first, and the left, middle and right callbacks show the matching form. onClick
 * picks the registration kind from whichever form is visible, validates its fields and calls
 * CxUserModel.register; a separate button requests a phone verification code.
 */
package com.elbevan.sdk.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevan.sdk.listener.ICallBack;
import com.elbevan.sdk.model.CxCommonModel;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.DelayTimeButton;
import com.elbevan.sdk.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class CxRegistertActivity extends CxBaseActivity implements View.OnClickListener, SwitchButton.OnSwitchButtonClickLinstener {

	private Button mSureButton, mCancelButton;
	private DelayTimeButton mGetAuthenticationCodeButton;
	private EditText phoneAccountEditText, phonePasswordEditText;
	private EditText mailAccountEditText, mailPasswordEditText, mVerifyEditText;
	private EditText normalAccountEditText, normalPasswordEditText;
	private EditText mConfimPasswordEditText, mNormalConfimPasswordEditText;
	private LinearLayout phoneContentLayout, mailContentLayout, normalContentLayout,
			phoneAccountLayout, mButtonLayout;
	private SwitchButton switchButton;
	private CheckBox cbAgreement;
	private TextView tvAgreement;


	/**
	 * Parallel to registerLayouts: index i holds the label for the form at index i. Both are
	 * filled in initView in phone, mail, normal order, skipping kinds whose cached flag is false,
	 * so each holds 0 to 3 entries.
	 */
	private List<String> registerTypes = new ArrayList<String>();
	private List<LinearLayout> registerLayouts = new ArrayList<LinearLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(this, "cxsdk_register"));
		initView();
	}

	private void initView() {
		phoneAccountLayout = (LinearLayout) findViewById(ResourcesUtil
				.getViewID(this, "phone_account_layout"));
		mailContentLayout = (LinearLayout) findViewById(ResourcesUtil.getViewID(this, "mail_content_layout"));
		normalContentLayout = (LinearLayout) findViewById(ResourcesUtil.getViewID(this, "normal_content_layout"));
		// Only the normal form is hidden here; the phone and mail forms keep their layout
		// visibility until a switch callback runs from onResume.
		normalContentLayout.setVisibility(View.GONE);
		phoneContentLayout = (LinearLayout) findViewById(ResourcesUtil.getViewID(this, "phone_content_layout"));
		mButtonLayout = (LinearLayout) findViewById(ResourcesUtil.getViewID(this, "button_layout"));
		mGetAuthenticationCodeButton = (DelayTimeButton) phoneAccountLayout.findViewById(ResourcesUtil
				.getViewID(this, "get_verification_button"));
		mailPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(this,
				"mail_password"));
		normalPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(this,
				"normal_password"));
		phonePasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(this,
				"phone_password_edit"));
		phoneAccountEditText = (EditText) phoneAccountLayout.findViewById(ResourcesUtil.getViewID(this,
				"phone_account"));
		mailAccountEditText = (EditText) findViewById(ResourcesUtil.getViewID(this,
				"mail_account_edit"));
		mConfimPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(this,
				"mail_comfim_password"));
		normalAccountEditText = (EditText) findViewById(ResourcesUtil.getViewID(this,
				"normal_account_edit"));
		mNormalConfimPasswordEditText = (EditText)findViewById(ResourcesUtil.getViewID(this,
				"normal_comfim_password"));
		mSureButton = (Button) mButtonLayout.findViewById(ResourcesUtil.getViewID(this, "sure"));
		mCancelButton = (Button) mButtonLayout.findViewById(ResourcesUtil.getViewID(this, "cancel"));
		mVerifyEditText = (EditText) findViewById(ResourcesUtil
				.getViewID(this, "verification_edit"));
		switchButton = (SwitchButton) findViewById(ResourcesUtil.getViewID(this, "switch_button"));
		switchButton.setOnSwichListener(this);
		switchButton.setVisibility(View.VISIBLE);
		mCancelButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
		mGetAuthenticationCodeButton.setOnClickListener(this);
		cbAgreement = (CheckBox) findViewById(ResourcesUtil.getViewID(this, "cb_agreement"));
		tvAgreement = (TextView) findViewById(ResourcesUtil.getViewID(this,"tv_agreement"));
		tvAgreement.setOnClickListener(this);
		// The agreement checkbox gates the confirm button: checked enables it and uses the
		// check_true background, unchecked disables it and uses check_false. The background is
		// replaced only when the drawable lookup returns non-null.
		cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Drawable dra = null;
				if (isChecked) {
					mSureButton.setTextColor(Color.parseColor("#00BAFF"));
					mSureButton.setEnabled(true);
					dra = ResourcesUtil.getDrawable(CxRegistertActivity.this, "check_true");
				} else {
					mSureButton.setTextColor(Color.parseColor("#808080"));
					mSureButton.setEnabled(false);
					dra = ResourcesUtil.getDrawable(CxRegistertActivity.this, "check_false");
				}
				if (dra != null) {
					cbAgreement.setBackgroundDrawable(dra);
				}
			}
		});

		// Example: with phone registration off and email and account on, the labels become [mail,
		// normal] and the layouts [mailContentLayout, normalContentLayout], which onResume shows
		// as the left and right slots.
		if (UserDateCacheUtil.getCanPhoneRegister()) {
			registerTypes.add("手机");
			registerLayouts.add(phoneContentLayout);
		}
		if(UserDateCacheUtil.getCanEmailRegister()) {
			registerTypes.add("邮箱");
			registerLayouts.add(mailContentLayout);
		}
		if(UserDateCacheUtil.getCanAccountRegister()) {
			registerTypes.add("普通");
			registerLayouts.add(normalContentLayout);
		}
	
	}

	@Override
	public void onClick(View v) {
		// All six fields are read before branching, even though each branch uses only some of
		// them.
		String account = normalAccountEditText.getText().toString();
		String password = normalPasswordEditText.getText().toString();
		String phoneNum = phoneAccountEditText.getText().toString();
		String phonePassword = phonePasswordEditText.getText().toString();
		String email = mailAccountEditText.getText().toString();
		String emailPassword = mailPasswordEditText.getText().toString();

		if (v == mSureButton) {
			int registerType = -1;
			// The registration kind comes from form visibility, checked mail first, then phone;
			// any other state, including no form visible, falls through to the normal account
			// branch.
			if (mailContentLayout.getVisibility() == View.VISIBLE) {
				if (!VerifyUtil.isEmail(email)) {
					ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this, "cxsdk_invail_mail"));
					return;
				}

				// The mail form registers only when verificationUserInfo returns true and the
				// confirm field matches exactly; the verification-code argument is null for this
				// kind.
				if(verificationUserInfo(email, emailPassword)){
					String confimPassword = mConfimPasswordEditText.getText().toString();
					if (!TextUtils.equals(emailPassword, confimPassword)) {
						ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this,
								"cxsdk_confim_password_error"));
						return;
					}
					registerType = CxUserModel.REGISTER_TYPE_EMAIL;
					CxUserModel.register(this, registerType, email, emailPassword, null);
				}
			} else if (phoneContentLayout.getVisibility() == View.VISIBLE) {
				if (!VerifyUtil.isPhone(phoneNum)) {
					ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this, "cxsdk_invail_phone"));
					return;
				}
				String verifyCode = mVerifyEditText.getText().toString();
				if(TextUtils.isEmpty(verifyCode)){
					ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this, "cxsdk_invail_code"));
					return;
				}
				// Together with the next check this accepts phone passwords of 6 to 50 characters:
				// empty or 51 or more gets the invalid-password toast, while "abc" (length 3)
				// passes here and gets the six-character toast.
				if (TextUtils.isEmpty(phonePassword) || phonePassword.length() > 50) {
					ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this,
							"cxsdk_invail_password"));
					return;
				}
				if(!TextUtils.isEmpty(phonePassword) && phonePassword.length()<6){
					ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this, "cxsdk_password_notenough_six"));
					return;
				}
				registerType = CxUserModel.REGISTER_TYPE_PHONE;
				CxUserModel.register(this, registerType, phoneNum, phonePassword, verifyCode);
			} else {
				// Same flow as the mail branch but with no format check on the account, comparing
				// against the normal confirm field.
				if(verificationUserInfo(account, password)){
					String confimPassword = mNormalConfimPasswordEditText.getText().toString();
					if (!TextUtils.equals(password, confimPassword)) {
						ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this,
								"cxsdk_confim_password_error"));
						return;
					}
					registerType = CxUserModel.REGISTER_TYPE_NORMAL;
					CxUserModel.register(this, registerType, account, password, null);
				}
			}
		} else if (v == mGetAuthenticationCodeButton) {
			// Requesting a code needs only a valid phone number; it checks neither the password
			// nor which form is visible.
			if (!VerifyUtil.isPhone(phoneNum)) {
				ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this, "cxsdk_invail_phone"));
				return;
			}
			// 请求后台发送验证码
			CxCommonModel.getVerCode(this, CxCommonModel.TYPE_VERCODE_REG, phoneNum, CxCommonModel.TYPE_ACCOUNT_PHONE, new ICallBack() {

				@Override
				public void onSuccess() {
					ToastUtil.showToast(CxRegistertActivity.this,
							ResourcesUtil.getStringFormResouse(CxRegistertActivity.this, "cxsdk_success_sendcode"));
					// The countdown is started, with 60, only in the success callback.
					mGetAuthenticationCodeButton.startTime(60, "验证码发送成功", "发送验证码", false, true);
				}

				@Override
				public void onFailed(String errString) {
					// On failure no countdown is started; the toast appends the returned error
					// text after a comma, and the same text is logged.
					ToastUtil.showToast(CxRegistertActivity.this,ResourcesUtil.getStringFormResouse(CxRegistertActivity.this, "cxsdk_error_sendcode")+","+errString);
					CxLog.e("CxSDK", errString);
				}
			});
		} else if (v == mCancelButton) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reselects the first form. One kind
		// goes in the middle slot with both outer slots null, two kinds use left and right with
		// the middle null, and three fill all slots; with zero kinds nothing is set or shown.
		switch (registerTypes.size()) {
		case 1:
			switchButton.setTextContent(null, registerTypes.get(0), null);
			onMiddleClick();
			break;
		case 2:
			switchButton.setTextContent(registerTypes.get(0), null, registerTypes.get(1));
			onLeftClick();
			break;
		case 3:
			switchButton.setTextContent(registerTypes.get(0), registerTypes.get(1),
					registerTypes.get(2));
			onLeftClick();
			break;
		default:
			break;
		}

	}

	@Override
	public void onLeftClick() {
		// The left slot always maps to index 0. With a single kind the form sits in the middle
		// slot, so this returns without changes.
		int size = registerLayouts.size();
		if (size == 1) {
			return;
		}
		LinearLayout mLayout = null;
		for (int i = 0; i < size; i++) {
			mLayout = registerLayouts.get(i);
			if (i == 0) {
				mLayout.setVisibility(View.VISIBLE);
			} else if (mLayout != null) {
				mLayout.setVisibility(View.GONE);
			}
		}
		// The slot highlight is switched after the visibility loop, so it follows the form that
		// was just shown.
		switchButton.changeToLeftButton();
	}

	@Override
	public void onMiddleClick() {
		int size = registerLayouts.size();
		// With two kinds the middle slot has no label, so this returns. With one kind it shows
		// index 0, with three it shows index 1, and every other layout is hidden.
		if (size == 2) {
			return;
		}
		LinearLayout mLayout = null;
		for (int i = 0; i < size; i++) {
			mLayout = registerLayouts.get(i);
			if ((size == 1 && i == 0) || (size == 3 && i == 1)) {
				mLayout.setVisibility(View.VISIBLE);
			} else if (mLayout != null) {
				mLayout.setVisibility(View.GONE);
			}
		}
		switchButton.changeToMiddleButton();
	}

	@Override
	public void onRightClick() {
		// The right slot is the last layout: index 1 when there are two kinds, index 2 with three.
		// With one kind only the middle slot is labelled, so this returns.
		int size = registerLayouts.size();
		if (size == 1) {
			return;
		}
		LinearLayout mLayout = null;
		for (int i = 0; i < size; i++) {
			mLayout = registerLayouts.get(i);
			if ((size == 2 && i == 1) || (size == 3 && i == 2)) {
				mLayout.setVisibility(View.VISIBLE);
			} else if (mLayout != null) {
				mLayout.setVisibility(View.GONE);
			}
		}
		switchButton.changeToRightButton();
	}

}
