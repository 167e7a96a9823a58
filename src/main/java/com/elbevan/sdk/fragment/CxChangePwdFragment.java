/*
 * Builds a password form in code, with no XML layout. The form either changes the signed-in user's
 * password or resets a forgotten one using a phone or email verification code, as chosen by the
 * isChangePwd flag fixed at construction. onCreateView builds the fields and stores them in
 * members. In reset mode it also adds a code field and a request button. onClick handles both
 * buttons: the request button sorts the entered value into phone or email, keeps that kind in
 * bindType and asks CxCommonModel for a code. Submit checks the input, then calls
 * CxUserModel.findPwd or changePwd. Because bindType links the two clicks, a reset submit needs an
 * earlier code request on this page.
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

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.listener.ICallBack;
import com.elbevan.sdk.model.CxCommonModel;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.DelayTimeButton;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 改密码/ 找回密码页面
 */
@SuppressLint("ValidFragment")
public class CxChangePwdFragment extends CxBaseFragment implements
		OnClickListener {
	/**
	 * Only the two-argument constructor sets this, so the one-argument form always gives the reset
	 * flow. It decides which fields onCreateView builds and which branch onClick takes.
	 */
	private boolean isChangePwd = false;// 行为：修改密码/ 找回密码
	/**
	 * The first field has two roles: in change mode it holds the old password as masked input, in
	 * reset mode the phone or email the account is bound to.
	 */
	private EditText oldPwdOrBindNoEt, newPwdEt;// 输入: 旧密码 / 绑定信息(手机,邮箱), 新密码
	/**
	 * verCodeEt and verCodeBtn are created only in reset mode, so they stay null in change mode;
	 * onClick reads verCodeEt only when isChangePwd is false.
	 */
	private EditText verCodeEt;
	private DelayTimeButton verCodeBtn;// 验证码获取
	/**
	 * Set when a code is requested, before the request's result arrives, and never cleared. If it
	 * is still null at submit, no code was requested from this page.
	 */
	private String bindType;// 绑定账号类型 phone / email
	private Button submitBtn;

	/**
	 * Pixel sizes that initSize refills on each onCreateView and that the layout code reuses.
	 */
	private int dip_1, dip_3, dip_15, dip_40, dip_45;

	/**
	 * Assigned from the inflater in onCreateView, so it is null until the view is first built;
	 * toasts in callbacks and the model calls depend on it.
	 */
	private Context context;

	public CxChangePwdFragment(CxMainActivity activity) {
		super(activity);
	}

	public CxChangePwdFragment(CxMainActivity activity, boolean isChangePwd) {
		super(activity);
		this.isChangePwd = isChangePwd;
	}

	/**
	 * Reads context, so it must run after context is assigned in onCreateView.
	 */
	private void initSize() {
		dip_1 = CommonUtils.dip2px(context, 1);
		dip_3 = CommonUtils.dip2px(context, 3);
		dip_15 = CommonUtils.dip2px(context, 15);
		dip_40 = CommonUtils.dip2px(context, 40);
		dip_45 = CommonUtils.dip2px(context, 45);
	}

	/**
	 * Builds the tree top-down: a grey page, a column with 15-dip margins, white input rows split
	 * by 1-dip grey lines, then the submit button.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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

		LayoutParams oldPwdEtLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip_45);
		oldPwdOrBindNoEt = new EditText(mActivity);
		oldPwdOrBindNoEt.setSingleLine();
		oldPwdOrBindNoEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Only change mode masks this field; in reset mode it takes plain text because it holds a
		// phone number or email.
		if(isChangePwd){
			oldPwdOrBindNoEt.setHint("请输入旧密码");
			oldPwdOrBindNoEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			oldPwdOrBindNoEt.setHint("请输入绑定信息(手机/邮箱)");
		}
		oldPwdOrBindNoEt.setHighlightColor(Color.TRANSPARENT);
		oldPwdOrBindNoEt.setBackgroundColor(0xffffffff);
		oldPwdOrBindNoEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		formLayout.addView(oldPwdOrBindNoEt, oldPwdEtLayoutParams);

		addFormLine(formLayout);
		LayoutParams newPwdEtLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip_45);
		newPwdEt = new EditText(mActivity);
		newPwdEt.setSingleLine();
		newPwdEt.setHint("请输入新密码");
		newPwdEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		newPwdEt.setHighlightColor(Color.TRANSPARENT);
		newPwdEt.setBackgroundColor(0xffffffff);
		newPwdEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPwdEt.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		formLayout.addView(newPwdEt, newPwdEtLayoutParams);

		// The verification row exists only in reset mode.
		if (!isChangePwd) {
			addFormLine(formLayout);
			LayoutParams verCodeLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout verCodeLayout = new LinearLayout(mActivity);
			verCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
			// Both children use MATCH_PARENT width, so LinearLayout splits the negative leftover
			// space by weight. For a 600px row, ignoring margins: the leftover is 600 - 1200 =
			// -600, the field gets 600 - 600*2/6 = 400 and the button gets 600 - 600*4/6 = 200.
			// The larger weight gives the smaller width.
			verCodeLayout.setWeightSum(6);
			LayoutParams verCodeEtLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, dip_45);
			verCodeEtLayoutParams.weight = 2;
			verCodeEt = new EditText(mActivity);
			verCodeEt.setSingleLine();
			verCodeEt.setHint("请输入验证码");
			verCodeEt.setHighlightColor(Color.TRANSPARENT);
			verCodeEt.setBackgroundColor(0xffffffff);
			verCodeEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			verCodeEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			verCodeLayout.addView(verCodeEt, verCodeEtLayoutParams);
			LayoutParams verCodeBtnLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, dip_40);
			verCodeBtnLayoutParams.weight = 4;
			verCodeBtnLayoutParams.setMargins(0, dip_3, dip_3, dip_3);
			verCodeBtn = new DelayTimeButton(mActivity);
			verCodeBtn.setText("获取验证码");
			verCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			// Both buttons use this fragment as listener; onClick tells them apart by reference.
			verCodeBtn.setOnClickListener(this);
			verCodeLayout.addView(verCodeBtn, verCodeBtnLayoutParams);
			verCodeLayout.setBackgroundColor(0xffffffff);
			formLayout.addView(verCodeLayout, verCodeLayoutParams);
		}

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

		return mainLayout;
	}

	/**
	 * Adds a separator: a full-width strip 1 dip high, in the same grey as the page, between white
	 * rows.
	 */
	private void addFormLine(LinearLayout formLayout) {
		LinearLayout formLine = new LinearLayout(mActivity);
		formLine.setBackgroundColor(0xffcccccc);
		LayoutParams fornLineLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip_1);
		formLayout.addView(formLine, fornLineLayoutParams);
	}

	public void onClick(View v) {
		if (v == verCodeBtn) {
			String bindNo = oldPwdOrBindNoEt.getText().toString();
			if (StringUtils.isEmpty(bindNo)) {
				ToastUtil.showToast(mActivity, "绑定信息不能为空");
			} else if (VerifyUtil.isPhone(bindNo)) {
				// bindType is stored before the request is sent, so it stays set even if the
				// request fails.
				bindType = CxCommonModel.TYPE_ACCOUNT_PHONE;
				CxCommonModel.getVerCode(mActivity, CxCommonModel.TYPE_VERCODE_PWD, bindNo, bindType,
						new ICallBack() {
							public void onSuccess() {
								ToastUtil.showToast(context, "验证码发送成功");
								// startTime is called with 60 only in the success callback; a
								// failed request shows the error instead.
								verCodeBtn.startTime(60, "秒后自动登录", "获取验证码",
										false, true);
							}

							public void onFailed(String errString) {
								CxLog.e(errString);
								ToastUtil.showToast(context, errString);
							}
						});
			} else if (VerifyUtil.isEmail(bindNo)) {
				bindType = CxCommonModel.TYPE_ACCOUNT_EMAIL;
				CxCommonModel.getVerCode(mActivity, CxCommonModel.TYPE_VERCODE_PWD, bindNo, bindType,
						new ICallBack() {
							public void onSuccess() {
								ToastUtil.showToast(context, "验证码发送成功");
								verCodeBtn.startTime(60, "秒后自动登录", "获取验证码",
										false, true);
							}

							public void onFailed(String errString) {
								CxLog.e(errString);
								ToastUtil.showToast(context, errString);
							}
						});
			} else {
				ToastUtil.showToast(mActivity, "绑定信息无效");
			}
		} else if (v == submitBtn) {
			// The checks run in order and stop at the first failure, each showing one toast.
			String oldPwdOrBindNo = oldPwdOrBindNoEt.getText().toString();
			if (StringUtils.isEmpty(oldPwdOrBindNo)) {
				if(isChangePwd){
					ToastUtil.showToast(mActivity, "旧密码不能为空");
				}else{
					ToastUtil.showToast(mActivity, "绑定信息不能为空");
				}
				return;
			}
			String newPwd = newPwdEt.getText().toString();
			if (StringUtils.isEmpty(newPwd)) {
				ToastUtil.showToast(mActivity, "新密码不能为空");
				return;
			}
			// The allowed length is 6 to 20 inclusive: 5 characters are rejected, 6 or 20 pass, 21
			// are rejected.
			if(newPwd.length() < 6 || newPwd.length() > 20){
				ToastUtil.showToast(mActivity, "请输入6~20位数的新密码");
				return;
			}
			if (!isChangePwd) {
				String verCode = verCodeEt.getText().toString();
				if (StringUtils.isEmpty(verCode)) {
					ToastUtil.showToast(mActivity, "验证码不能为空");
					return;
				}
				// Despite its message, this fires when no code was requested on this page, since
				// bindType is set only by the request button.
				if (StringUtils.isEmpty(bindType)) {
					ToastUtil.showToast(mActivity, "错误的验证码");
					return;
				}
				// Sends the bound value now in the field, together with the bindType kept from the
				// last code request.
				CxUserModel.findPwd(context, oldPwdOrBindNo, newPwd, bindType,
						verCode);
			} else {
				// Change mode runs only when CxUserModel.getUser returns a user; null blocks the
				// call with a not-logged-in toast.
				CxUserInfo userInfo = CxUserModel.getUser();
				if (userInfo == null) {
					ToastUtil.showToast(mActivity, "用户未登录");
					return;
				}
				CxUserModel.changePwd(context, oldPwdOrBindNo, newPwd);
			}

		}
	}
}
