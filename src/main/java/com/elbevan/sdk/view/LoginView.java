/*
 * Builds a modal dialog, entirely in code, that lets the user pick a login method: a hidden close
 * button on top, a row of login options in the middle and a logo at the bottom. The account option
 * is always present; WeChat, QQ, Weibo and guest appear only when UserDateCacheUtil enables them.
 * Each tap goes through onClick, which compares the tapped view with the stored option views and
 * then opens a login screen, starts WeChat authorization or runs a guest login. A login observer
 * is created at construction, registered with the LoginObservable in onStart and removed in
 * onStop, and it dismisses the dialog once a login succeeds. Neither the back key nor a tap
 * outside closes the dialog.
 */
package com.elbevan.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.activity.CxLoginActivity;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.bean.CxMenuItem;
import com.elbevan.sdk.http.RequestParams;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.model.LoginType;
import com.elbevan.sdk.observable.LoginObservable;
import com.elbevan.sdk.observable.ObservableManager;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.BackgroundUtil;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Observable;
import java.util.Observer;

/**
 * 登陆页面
 *
 */
public class LoginView extends Dialog implements View.OnClickListener {

	/** A Context object which will be used to create the dialog. */
	protected Activity mActivity;
	
	/**
	 * Created GONE in initView, and tapping it dismisses the dialog; while it stays hidden, the
	 * dialog closes only through a login branch or the login observer.
	 */
	private ImageView closeBtn;
	
	/**
	 * Option views stay null when their login type is disabled; onClick matches the tapped view by
	 * reference, so a null entry simply never matches.
	 */
	private View cxLoginView;//畅享用户
	private View qqLoginView;//QQ登陆
	private View wbLoginView;//微博登录
	private View wxLoginView;//微信登陆
	private View guestLoginView;//游客登录
	
	/** The dialog that pops up to show that an asynchronous operation is in progress */
	private ProgressDialog loadingDialog;
	/** 登录结果的监听，只在对话框显示时注册 */
	private Observer loginObserver;
	
	/**
	 * Eight equal entries of 15, passed to BackgroundUtil.createRoundRect as the corner radii of
	 * the window background; the array is static and non-final, so it is shared by every instance.
	 */
	protected static float[] radii=new float[]{15,15,15,15,15,15,15,15};
	public LoginView(Activity activity) {
		super(activity);
		setCancelable(false);
		// Must run before setContentView, which initView calls, because Android rejects window
		// features requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setCanceledOnTouchOutside(false);
		mActivity = activity;
		initView();
		UserDateCacheUtil.setWeixinLoginRequestOnlyOne(true);
	}
	
	/**
	 * Pixel sizes converted once from dp at the start of initView; createItem reads dip_60 and
	 * dip_10, so these must be set before any option cell is built.
	 */
	private int dip_5,dip_10,dip_30,dip_32,dip_60,dip_150,dip_220,dip_380;
	/** 初始化View */
	@SuppressLint("NewApi")
	private void initView() {
		dip_5=CommonUtils.dip2px(mActivity, 5);
		dip_10=CommonUtils.dip2px(mActivity, 10);
		dip_30=CommonUtils.dip2px(mActivity, 30);
		dip_32=CommonUtils.dip2px(mActivity, 32);
		dip_60=CommonUtils.dip2px(mActivity, 60);
		dip_150=CommonUtils.dip2px(mActivity, 150);
		dip_220=CommonUtils.dip2px(mActivity, 220);
		dip_380=CommonUtils.dip2px(mActivity, 380);
		
		// Rounded rectangle in white with partial alpha (AA) as the window background, so the
		// dialog shows rounded, slightly see-through corners.
		Drawable bgDrawable=BackgroundUtil.createRoundRect(mActivity, radii, Color.parseColor("#AAFFFFFF"));
		getWindow().setBackgroundDrawable(bgDrawable);
		
		// Fixed 380 x 220 dp content size, applied through setContentView at the end of initView.
		LinearLayout.LayoutParams mainLayoutParams=new LinearLayout.LayoutParams(dip_380,dip_220);
		
		LinearLayout mainLayout=new LinearLayout(mActivity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout topLayout=new RelativeLayout(mActivity);
		topLayout.setPadding(0, 0, dip_5, 0);
		LinearLayout.LayoutParams topLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayoutParam.topMargin=dip_5;
		closeBtn = new ImageView(mActivity);
		closeBtn.setVisibility(View.GONE);
		closeBtn.setOnClickListener(this);
		// Looks the drawable up by name first and falls back to the cxsdk_-prefixed resource id
		// when that returns null; the logo and createItem use the same pattern.
		Drawable cxsdk_close = ResourcesUtil.getDrawable(mActivity, "close_gray");
		if (cxsdk_close != null) {
			closeBtn.setBackgroundDrawable(cxsdk_close);
		} else {
			closeBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mActivity, "cxsdk_close_gray"));
		}
		RelativeLayout.LayoutParams clostBtnLayoutParams=new RelativeLayout.LayoutParams(dip_30, dip_30);
		clostBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		clostBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topLayout.addView(closeBtn, clostBtnLayoutParams);
		mainLayout.addView(topLayout, topLayoutParam);
		
		LinearLayout centerLayout=new LinearLayout(mActivity);
		LinearLayout.LayoutParams centerLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the option row take the height left over after the top bar and the logo
		// row.
		centerLayoutParam.weight=1;
		
		LinearLayout.LayoutParams cxLoginViewLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Every option gets weight 1, so the enabled options split the leftover width of the 380
		// dp row equally.
		cxLoginViewLayoutParam.weight=1;
		cxLoginView=createItem("畅想用户", "login_normal");
		cxLoginView.setOnClickListener(this);
		centerLayout.addView(cxLoginView, cxLoginViewLayoutParam);
		
		/**如果可以微信登陆*/
		if(UserDateCacheUtil.getCanWeiXinLogin()){
			
			LinearLayout.LayoutParams wxLoginViewLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			wxLoginViewLayoutParam.weight=1;
			wxLoginView=createItem("微信登录", "login_wx");
			// When the WeChat app is missing, the option is dimmed to 30% opacity but stays
			// clickable; onClick then shows a toast instead of starting authorization.
			if (!CXConfigManager.wxApi.isWXAppInstalled()) {
				wxLoginView.setAlpha(0.3f);
			}
			wxLoginView.setOnClickListener(this);
			centerLayout.addView(wxLoginView, wxLoginViewLayoutParam);
		}
		
		/**如果可以QQ登陆*/
		if(UserDateCacheUtil.getCanQQLogin()){
			
			LinearLayout.LayoutParams qqLoginViewLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			qqLoginViewLayoutParam.weight=1;
			qqLoginView=createItem("QQ登录", "login_qq");
			qqLoginView.setOnClickListener(this);
			centerLayout.addView(qqLoginView, qqLoginViewLayoutParam);
		}
		
		
		/**如果可以微博登陆*/
		if(UserDateCacheUtil.getCanWeiBoLogin()){
			
			LinearLayout.LayoutParams wbLoginViewLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			wbLoginViewLayoutParam.weight=1;
			wbLoginView=createItem("微博登录", "login_wb");
			wbLoginView.setOnClickListener(this);
			centerLayout.addView(wbLoginView, wbLoginViewLayoutParam);
		}
		
		/**如果可以游客登陆*/
		if(UserDateCacheUtil.getCanGuestLogin()){
			
			LinearLayout.LayoutParams guestLoginViewLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			guestLoginViewLayoutParam.weight=1;
			guestLoginView=createItem("游客登录", "login_guest");
			guestLoginView.setOnClickListener(this);
			centerLayout.addView(guestLoginView, guestLoginViewLayoutParam);
		}
		
		mainLayout.addView(centerLayout, centerLayoutParam);
		
		RelativeLayout bottomLayout=new RelativeLayout(mActivity);
		LinearLayout.LayoutParams bottomLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLayoutParam.bottomMargin=dip_10;
		
		ImageView logoIv=new ImageView(mActivity);
		Drawable cxsdk_login_logo = ResourcesUtil.getDrawable(mActivity, "login_logo");
		if (cxsdk_login_logo != null) {
			logoIv.setBackgroundDrawable(cxsdk_login_logo);
		} else {
			logoIv.setBackgroundResource(ResourcesUtil.getDrawableId(mActivity, "cxsdk_login_logo"));
		}
		RelativeLayout.LayoutParams logoIvLayoutParams=new RelativeLayout.LayoutParams(dip_150, dip_32);
		logoIvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bottomLayout.addView(logoIv, logoIvLayoutParams);
		
		mainLayout.addView(bottomLayout, bottomLayoutParam);
		
		setContentView(mainLayout, mainLayoutParams);
		
		// Creates loginObserver during construction, so it already exists when onStart registers
		// it.
		addObserable();
	}

	/**
	 * Builds one option cell: a 60 dp icon above a bold 16sp label, centred; the returned layout
	 * is the instance that onClick later compares against.
	 */
	private View  createItem(String text,String imgStr){
		LinearLayout itemLayout=new LinearLayout(mActivity);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setGravity(Gravity.CENTER);
		
		ImageView loginIv=new ImageView(mActivity);
		Drawable imgDrawable = ResourcesUtil.getDrawable(mActivity, imgStr);
		if (imgDrawable != null) {
			loginIv.setBackgroundDrawable(imgDrawable);
		} else {
			loginIv.setBackgroundResource(ResourcesUtil.getDrawableId(mActivity,  "cxsdk_" + imgStr));
		}
		
		LinearLayout.LayoutParams loginIvLayoutParam=new LinearLayout.LayoutParams(dip_60, dip_60);
		itemLayout.addView(loginIv, loginIvLayoutParam);
		
		TextView loginTv=new TextView(mActivity);
		loginTv.getPaint().setFakeBoldText(true);
		loginTv.setText(text);
		loginTv.setTextSize(16);
		loginTv.setTextColor(Color.parseColor("#040404"));
		LinearLayout.LayoutParams loginTvLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		loginTvLayoutParam.topMargin=dip_10;
		itemLayout.addView(loginTv, loginTvLayoutParam);
		
		return itemLayout;
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference, so each branch fires only for the exact instance created
		// in initView.
		if (v == closeBtn) {
			dismiss();//关闭
		} else if (v == cxLoginView) {
			
			// Opens the account login screen and closes the chooser at once, unlike the QQ, Weibo
			// and guest branches, which leave it open.
			Intent intent = new Intent(mActivity, CxLoginActivity.class);
			mActivity.startActivity(intent);
			dismiss();
			
		} else if (v == wxLoginView) {
			
			// Checked again here because the dimmed WeChat option still receives clicks.
			if(!CXConfigManager.wxApi.isWXAppInstalled()){
				ToastUtil.showToast(mActivity, "请下载安装微信后登录");
				return;
			}
			// The entry activity is resolved at run time inside the host app's package; for
			// example, package com.example.game gives com.example.game.wxapi.WXEntryActivity, and
			// a missing class lands in the catch block.
			String WXEntryActivityName = mActivity.getPackageName() + ".wxapi.WXEntryActivity";
			try {
				// The loading dialog is shown before the lookup so the catch block can hide it
				// again on failure; on success it is left showing.
				showLoadingDialog("拉起授权中");
				@SuppressWarnings("rawtypes")
				Class clazz = Class.forName(WXEntryActivityName);
				if (clazz != null) {
					Intent intent = new Intent(mActivity, clazz);
					mActivity.startActivity(intent);
				}

				SendAuth.Req req=new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "CxSDK";
				CXConfigManager.wxApi.sendReq(req);
			} catch (ClassNotFoundException e) {
				// A missing class is reported three ways: code -1 through the configured login
				// callback, a toast and a debug log line, each naming the class.
				hideLoadingDialog();
				CxCallBack<CxLoginResult> callBack=CXConfigManager.getCallBack();
				callBack.onCallback(new CxLoginResult(-1, "加载【" + WXEntryActivityName + "】失败", null));
				ToastUtil.showToast(mActivity, "加载【" + WXEntryActivityName + "】失败");
				Log.d("CX_GAME_SDK", "加载【" + WXEntryActivityName + "】失败");
			}
			
		} else if (v == qqLoginView) {
			
			// QQ and Weibo differ only in login_platform and login type: both build a threelogin
			// request in web mode and pass its URL (host, then "?", then the string form of the
			// params) to CxMainActivity as a menu item of type 2.
			RequestParams param=HttpParamsUtil.creatNewParams("threelogin");
			param.put("login_mode", "web");
			param.put("login_platform", "qq");
			
			CxMenuItem menuItem=new CxMenuItem();
			menuItem.setType("2");
			menuItem.setAction(CXConfigManager.getHost() + "?" + param);
			Intent intent = new Intent(mActivity, CxMainActivity.class);
			intent.putExtra("SELECT_MENUITEM", menuItem);
			intent.putExtra("login_type", LoginType.QQ_LOGIN);
			// This branch does not dismiss the chooser, so it stays open behind the new activity
			// until the login observer sees a successful login.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
			
		} else if (v == wbLoginView) {
			
			RequestParams param=HttpParamsUtil.creatNewParams("threelogin");
			param.put("login_mode", "web");
			param.put("login_platform", "weibo");
			
			CxMenuItem menuItem=new CxMenuItem();
			menuItem.setType("2");
			menuItem.setAction(CXConfigManager.getHost() + "?" + param);
			Intent intent = new Intent(mActivity, CxMainActivity.class);
			intent.putExtra("SELECT_MENUITEM", menuItem);
			intent.putExtra("login_type", LoginType.WEIBO_LOGIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
			
		}else if (v==guestLoginView) {
			// Guest login is handed entirely to CxUserModel; the dialog is not dismissed here.
			CxUserModel.guestLogin(mActivity, LoginType.GUEST_LOGIN);
		}
	}

	/**
	 * Creates the progress dialog lazily on first use and then reuses it, changing only the
	 * message, so every call shares one instance.
	 */
	public void showLoadingDialog(String msg) {
		if (this.loadingDialog == null) {
			loadingDialog = ProgressDialog.createDialog(mActivity);
		}
		loadingDialog.setMessage(msg);
		loadingDialog.show();
	}

	public void hideLoadingDialog() {
		// Hides rather than dismisses, keeping the instance for the next showLoadingDialog; it
		// must follow a showLoadingDialog call, since that is where the instance is created.
		this.loadingDialog.hide();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 //屏蔽后退键
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning false without calling super keeps the Dialog's own back handling from
			// running, so the back key does nothing.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registers the observer each time the dialog starts; onStop removes it, so no updates
		// reach a stopped dialog.
		ObservableManager.getInstance().getObservable(LoginObservable.class).addObserver(loginObserver);
	}

	@Override
	protected void onStop() {
		ObservableManager.getInstance().getObservable(LoginObservable.class).deleteObserver(loginObserver);
		super.onStop();
	}

	/**
	 * 添加监听
	 */
	public void addObserable(){
		final LoginObservable loginObservable = ObservableManager.getInstance().getObservable(LoginObservable.class);
		if (loginObservable != null) {
			loginObservable.addObserver(loginObserver = new Observer() {
				
				@Override
				public void update(Observable observable, Object data) {
					// Dismisses only on a successful login and only while the dialog is still
					// showing; a failed login leaves the chooser open for another try.
					if (loginObservable.isLoginSuccess()) {
						if (LoginView.this.isShowing()) {
							LoginView.this.dismiss();
						}
					}
				}
			});
		}

	}
}
