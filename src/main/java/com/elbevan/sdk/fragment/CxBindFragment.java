/*
 * Builds in code the form for binding a phone or email, or for changing an existing binding when
 * isBind is set, and submits it through CxBindModel. onCreateView lays out the old-binding rows
 * (change only), the new number, its code, the password and a submit button, and every button
 * routes to onClick. Code buttons validate the number and request a code, starting a 60-second
 * countdown on success. Submit checks the fields in screen order and stops at the first failure
 * with a toast.
 */
package com.elbevan.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.listener.ICallBack;
import com.elbevan.sdk.model.CxBindModel;
import com.elbevan.sdk.model.CxCommonModel;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.DelayTimeButton;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 绑定手机/邮箱页面，已绑定时为更换绑定（需验证原绑定信息）
 */
@SuppressLint("ValidFragment")
public class CxBindFragment extends CxBaseFragment implements OnClickListener {
	/**
	 * Any value other than the phone type is treated as email throughout.
	 */
	private String bindType;// 绑定类型 phone / email
	/**
	 * Decides both whether the old-binding rows appear and which code type is requested.
	 */
	private boolean isBind;// 是否已经绑定：已绑定时更换绑定
	private String typeName;// 手机号 / 邮箱

	/**
	 * Created only when isBind is true; otherwise these stay null.
	 */
	private EditText oldBindNoEt, oldVerCodeEt;// 原绑定信息及其验证码
	private DelayTimeButton oldVerCodeBtn;
	private EditText bindNoEt, verCodeEt, passwordEt;// 新绑定信息、验证码、密码
	private DelayTimeButton verCodeBtn;
	private Button submitBtn;

	/**
	 * Pixel sizes set by initSize, which must run before any layout uses them.
	 */
	private int dip_1, dip_3, dip_15, dip_40, dip_45;

	/**
	 * Set from the inflater in onCreateView; the code-request callbacks use it for their toasts.
	 */
	private Context context;

	public CxBindFragment(CxMainActivity activity, String bindType, boolean isBind) {
		super(activity);
		this.bindType = bindType;
		this.isBind = isBind;
		this.typeName = CxCommonModel.TYPE_ACCOUNT_PHONE.equals(bindType) ? "手机号" : "邮箱";
	}

	private void initSize() {
		dip_1 = CommonUtils.dip2px(context, 1);
		dip_3 = CommonUtils.dip2px(context, 3);
		dip_15 = CommonUtils.dip2px(context, 15);
		dip_40 = CommonUtils.dip2px(context, 40);
		dip_45 = CommonUtils.dip2px(context, 45);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is taken first because initSize and the root layouts depend on it.
		context = inflater.getContext();
		initSize();

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(0xffcccccc);

		LayoutParams formLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		formLayoutParams.setMargins(dip_15, dip_15, dip_15, dip_15);

		LinearLayout formLayout = new LinearLayout(mActivity);
		formLayout.setOrientation(LinearLayout.VERTICAL);

		if (isBind) {
			// 原绑定信息
			oldBindNoEt = createEditText("请输入原绑定" + typeName);
			setBindNoInputType(oldBindNoEt);
			// Prefills the old number with the bound phone or email when a user is logged in.
			CxUserInfo userInfo = CxUserModel.getUser();
			if (userInfo != null) {
				oldBindNoEt.setText(CxCommonModel.TYPE_ACCOUNT_PHONE.equals(bindType)
						? userInfo.getBindPhone() : userInfo.getBindEmail());
			}
			formLayout.addView(oldBindNoEt, new LayoutParams(LayoutParams.MATCH_PARENT, dip_45));
			addFormLine(formLayout);
			oldVerCodeEt = createEditText("请输入原" + typeName + "收到的验证码");
			oldVerCodeBtn = createVerCodeButton();
			addVerCodeLayout(formLayout, oldVerCodeEt, oldVerCodeBtn);
			addFormLine(formLayout);
		}

		// The hint wording differs between a new binding and a change.
		bindNoEt = createEditText(isBind ? "请输入新" + typeName : "请输入要绑定的" + typeName);
		setBindNoInputType(bindNoEt);
		formLayout.addView(bindNoEt, new LayoutParams(LayoutParams.MATCH_PARENT, dip_45));

		addFormLine(formLayout);
		verCodeEt = createEditText("请输入验证码");
		verCodeBtn = createVerCodeButton();
		addVerCodeLayout(formLayout, verCodeEt, verCodeBtn);

		addFormLine(formLayout);
		passwordEt = createEditText("请输入密码");
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Prefills the password cached for the current account, if there is one.
		CxUserInfo user = CxUserModel.getUser();
		if (user != null) {
			passwordEt.setText(UserDateCacheUtil.getPasswordByUsername(user.getAccount()));
		}
		formLayout.addView(passwordEt, new LayoutParams(LayoutParams.MATCH_PARENT, dip_45));

		LayoutParams submitBtnLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		submitBtnLayoutParams.topMargin = dip_15;
		submitBtnLayoutParams.bottomMargin = dip_15;
		submitBtn = new Button(mActivity);
		submitBtn.setOnClickListener(this);
		submitBtn.setText("确定提交");
		submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		submitBtn.setTextColor(0xffffffff);
		submitBtn.setBackgroundColor(CXConfigManager.CX_COLOR);
		formLayout.addView(submitBtn, submitBtnLayoutParams);

		mainLayout.addView(formLayout, formLayoutParams);

		// Wrapped in a ScrollView so the form can scroll when it is taller than the screen.
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return scrollView;
	}

	private EditText createEditText(String hint) {
		EditText editText = new EditText(mActivity);
		editText.setSingleLine();
		editText.setHint(hint);
		editText.setHighlightColor(Color.TRANSPARENT);
		editText.setBackgroundColor(0xffffffff);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen edit view in
		// landscape.
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		return editText;
	}

	private void setBindNoInputType(EditText editText) {
		if (CxCommonModel.TYPE_ACCOUNT_PHONE.equals(bindType)) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}

	private DelayTimeButton createVerCodeButton() {
		DelayTimeButton button = new DelayTimeButton(mActivity);
		button.setText("获取验证码");
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		// Shares the fragment as listener; onClick tells the buttons apart by identity.
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * Puts the field and the button side by side in one white row with layout weights 2 and 4 out
	 * of a sum of 6; the button is 40dp tall inside the 45dp row, inset 3dp.
	 */
	private void addVerCodeLayout(LinearLayout formLayout, EditText codeEt, DelayTimeButton codeBtn) {
		LinearLayout verCodeLayout = new LinearLayout(mActivity);
		verCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
		verCodeLayout.setWeightSum(6);
		LayoutParams verCodeEtLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip_45);
		verCodeEtLayoutParams.weight = 2;
		verCodeLayout.addView(codeEt, verCodeEtLayoutParams);
		LayoutParams verCodeBtnLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip_40);
		verCodeBtnLayoutParams.weight = 4;
		verCodeBtnLayoutParams.setMargins(0, dip_3, dip_3, dip_3);
		verCodeLayout.addView(codeBtn, verCodeBtnLayoutParams);
		verCodeLayout.setBackgroundColor(0xffffffff);
		formLayout.addView(verCodeLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A 1dp separator in the background grey between rows.
	 */
	private void addFormLine(LinearLayout formLayout) {
		LinearLayout formLine = new LinearLayout(mActivity);
		formLine.setBackgroundColor(0xffcccccc);
		LayoutParams fornLineLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip_1);
		formLayout.addView(formLine, fornLineLayoutParams);
	}

	/**
	 * 校验手机号/邮箱，不合法时提示
	 */
	private boolean checkBindNo(String bindNo) {
		// The phone type is checked with isPhone and any other type as email; it returns false
		// only after showing the matching toast.
		if (CxCommonModel.TYPE_ACCOUNT_PHONE.equals(bindType)) {
			if (!VerifyUtil.isPhone(bindNo)) {
				ToastUtil.showToast(mActivity, ResourcesUtil.getStringFormResouse(mActivity, "cxsdk_invail_phone"));
				return false;
			}
		} else if (!VerifyUtil.isEmail(bindNo)) {
			ToastUtil.showToast(mActivity, ResourcesUtil.getStringFormResouse(mActivity, "cxsdk_invail_mail"));
			return false;
		}
		return true;
	}

	private void sendVerCode(String bindNo, final DelayTimeButton codeBtn) {
		if (!checkBindNo(bindNo)) {
			return;
		}
		// When changing a binding, the old and the new number both request the change-bind code
		// type.
		String codeType = isBind ? CxCommonModel.TYPE_VERCODE_CHANGEBIND : CxCommonModel.TYPE_VERCODE_BIND;
		CxCommonModel.getVerCode(mActivity, codeType, bindNo, bindType, new ICallBack() {
			public void onSuccess() {
				ToastUtil.showToast(context, ResourcesUtil.getStringFormResouse(context, "cxsdk_success_sendcode"));
				// The countdown runs only on the button that was pressed, so the old and new code
				// buttons count down independently.
				codeBtn.startTime(60, "秒后重新发送", "获取验证码", false, true);
			}

			public void onFailed(String errString) {
				CxLog.e("CxSDK", errString);
				ToastUtil.showToast(context, ResourcesUtil.getStringFormResouse(context, "cxsdk_error_sendcode")
						+ "," + errString);
			}
		});
	}

	public void onClick(View v) {
		// Compared by reference; oldVerCodeBtn is null for a new binding, so that branch never
		// matches then.
		if (v == verCodeBtn) {
			sendVerCode(bindNoEt.getText().toString(), verCodeBtn);
		} else if (v == oldVerCodeBtn) {
			sendVerCode(oldBindNoEt.getText().toString(), oldVerCodeBtn);
		} else if (v == submitBtn) {
			String oldBindNo = null;
			String oldVerCode = null;
			// The old-binding fields are checked first, matching their position on screen.
			if (isBind) {
				oldBindNo = oldBindNoEt.getText().toString();
				if (!checkBindNo(oldBindNo)) {
					return;
				}
				oldVerCode = oldVerCodeEt.getText().toString();
				if (StringUtils.isEmpty(oldVerCode)) {
					ToastUtil.showToast(mActivity, ResourcesUtil.getStringFormResouse(mActivity, "cxsdk_invail_code"));
					return;
				}
			}
			String bindNo = bindNoEt.getText().toString();
			if (!checkBindNo(bindNo)) {
				return;
			}
			String verCode = verCodeEt.getText().toString();
			if (StringUtils.isEmpty(verCode)) {
				ToastUtil.showToast(mActivity, ResourcesUtil.getStringFormResouse(mActivity, "cxsdk_invail_code"));
				return;
			}
			String password = passwordEt.getText().toString();
			// Empty or longer than 50 characters is rejected here; lengths 1 to 5 then get the
			// six-character toast, so "abc12" (5) fails below and a 51-character password fails
			// here.
			if (StringUtils.isEmpty(password) || password.length() > 50) {
				ToastUtil.showToast(mActivity, ResourcesUtil.getStringFormResouse(mActivity, "cxsdk_invail_password"));
				return;
			}
			if (password.length() < 6) {
				ToastUtil.showToast(mActivity, ResourcesUtil.getStringFormResouse(mActivity, "cxsdk_password_notenough_six"));
				return;
			}
			// oldBindNo and oldVerCode stay null for a new binding.
			CxBindModel.bind(mActivity, bindNo, bindType, password, verCode, oldBindNo, oldVerCode);
		}
	}
}
