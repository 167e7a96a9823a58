/*
 * Password recovery screen with two panels. On the confirm panel the user enters a phone number or
 * email, requests a verification code and has it checked. The reset panel appears only after the
 * check succeeds; there a new password is submitted. bindType is derived from the account format
 * when a code is requested or checked, and the submit step reuses it, so submitting depends on an
 * earlier confirm. Every click goes through one onClick that compares the clicked view against the
 * stored buttons.
 */
package com.elbevan.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elbevan.sdk.listener.ICallBack;
import com.elbevan.sdk.model.CxCommonModel;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.VerifyUtil;
import com.elbevan.sdk.view.DelayTimeButton;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 找回密码 
 */
public class CxForgetPwdActivity extends CxBaseActivity implements View.OnClickListener {

    private EditText accountEditText;
    private EditText verCodeEditText, newPwdEditText;
    private DelayTimeButton verCodeButton;
    private Button submitBtn;
    private Button confimButton;

    /**
     * Set only in the request-code and confirm branches after the account is classified; it stays
     * null until one of them succeeds, and submit passes it on as is.
     */
    private String bindType; // 通过邮箱验证还是手机验证
    private Button resetBackButton;
    private Button confimCancelButton;

    private RelativeLayout confimLayout;

    private RelativeLayout resetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(ResourcesUtil.getLayoutId(this, "cxsdk_findpaw"));

	verCodeButton = (DelayTimeButton) findViewById(ResourcesUtil.getViewID(this, "get_verification_button"));
	newPwdEditText = (EditText) findViewById(ResourcesUtil.getViewID(this, "password_edit"));
	verCodeEditText = (EditText) findViewById(ResourcesUtil.getViewID(this, "verification_edit"));
	confimButton = (Button) findViewById(ResourcesUtil.getViewID(this, "confim"));
	accountEditText = (EditText) findViewById(ResourcesUtil.getViewID(this, "account"));
	submitBtn = (Button) findViewById(ResourcesUtil.getViewID(this, "sure"));
	resetBackButton = (Button) findViewById(ResourcesUtil.getViewID(this, "reset_back"));
	confimCancelButton = (Button) findViewById(ResourcesUtil.getViewID(this, "cancel_confim"));
	confimLayout = (RelativeLayout) findViewById(ResourcesUtil.getViewID(this, "confim_layout"));
	resetLayout = (RelativeLayout) findViewById(ResourcesUtil.getViewID(this, "reset_layout"));
	verCodeButton.setOnClickListener(this);
	confimButton.setOnClickListener(this);
	submitBtn.setOnClickListener(this);
	confimCancelButton.setOnClickListener(this);
	resetBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	// The request-code branch validates the account itself, because it can be used before the
	// confirm step.
	if (v == verCodeButton) {
	    String bindAccount = accountEditText.getText().toString();
	    if (StringUtils.isEmpty(bindAccount)) {
		ToastUtil.showToast(CxForgetPwdActivity.this, "绑定账号信息不能为空");
		return;
	    }

	    // The phone test runs first, so a string accepted by both checks is treated as a phone
	    // number.
	    if (VerifyUtil.isPhone(bindAccount)) {
		bindType = CxCommonModel.TYPE_ACCOUNT_PHONE;
	    } else if (VerifyUtil.isEmail(bindAccount)) {
		bindType = CxCommonModel.TYPE_ACCOUNT_EMAIL;
	    } else {
		ToastUtil.showToast(CxForgetPwdActivity.this, "请输入合法的手机号或者邮箱");
		return;
	    }

	    // 获取验证码
	    CxCommonModel.getVerCode(CxForgetPwdActivity.this, CxCommonModel.TYPE_VERCODE_PWD, bindAccount, bindType, new ICallBack() {

	    @Override
	    public void onSuccess() {

		ToastUtil.showToast(CxForgetPwdActivity.this,
			ResourcesUtil.getStringFormResouse(CxForgetPwdActivity.this, "cxsdk_success_sendcode"));
		// The 60-second countdown starts only after the server accepts the request, so a failed
		// send leaves the button usable for an immediate retry.
		verCodeButton.startTime(60, "秒后重新发送", "获取验证码", false, true);
	    }

	    @Override
	    public void onFailed(String errString) {

		ToastUtil.showToast(CxForgetPwdActivity.this,
			ResourcesUtil.getStringFormResouse(CxForgetPwdActivity.this, "cxsdk_error_sendcode") + ","
				+ errString);
		CxLog.e("CxSDK", errString);
	    }
	});
	} else if (v == submitBtn) {
	    String newPwd = newPwdEditText.getText().toString();
	    if (StringUtils.isEmpty(newPwd)) {
		ToastUtil.showToast(CxForgetPwdActivity.this, "新密码不能为空");
		return;
	    } else if (newPwd.length() < 6 || newPwd.length() > 20) {
		ToastUtil.showToast(CxForgetPwdActivity.this, "请输入6~20位数的新密码");
		return;
	    }

	    // The account and code are read again without being checked again. Submit relies on the
	    // confirm step having validated them and set bindType.
	    String bindAccount = accountEditText.getText().toString();
	    String code = verCodeEditText.getText().toString();

	    // The result is handled inside CxUserModel.findPwd; this method neither waits for it nor
	    // inspects it.
	    CxUserModel.findPwd(this, bindAccount, newPwd, bindType, code);
	} else if (v == confimButton) {
	    String bindAccount = accountEditText.getText().toString();

	    if (StringUtils.isEmpty(bindAccount)) {
		ToastUtil.showToast(CxForgetPwdActivity.this, "绑定账号信息不能为空");
		return;
	    }

	    // Same classification as the request-code branch, repeated so that confirming does not
	    // depend on a code having been requested in this session.
	    if (VerifyUtil.isPhone(bindAccount)) {
		bindType = CxCommonModel.TYPE_ACCOUNT_PHONE;
	    } else if (VerifyUtil.isEmail(bindAccount)) {
		bindType = CxCommonModel.TYPE_ACCOUNT_EMAIL;
	    } else {
		ToastUtil.showToast(CxForgetPwdActivity.this, "请输入合法的手机号或者邮箱");
		return;
	    }

	    String code = verCodeEditText.getText().toString();
	    // Only emptiness is checked locally; whether the code is correct is decided by the server
	    // through checkVerCode.
	    if (TextUtils.isEmpty(code)) {
		ToastUtil.showToast(CxForgetPwdActivity.this, "验证码不能为空");
		return;
	    }

	    // 校验验证码
	    CxCommonModel.checkVerCode(CxForgetPwdActivity.this, CxCommonModel.TYPE_VERCODE_PWD, bindAccount, bindType, code, new ICallBack() {

	    @Override
	    public void onSuccess() {

		// Switching panels is the only effect of a successful check; nothing is stored apart from
		// bindType.
		confimLayout.setVisibility(View.GONE);
		resetLayout.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public void onFailed(String errString) {

		ToastUtil.showToast(CxForgetPwdActivity.this, errString);
		CxLog.e("CxSDK", errString);
	    }
	});
	} else if (v == resetBackButton) {
	    finish();
	} else if (v == confimCancelButton) {
	    finish();
	}
    }
}
