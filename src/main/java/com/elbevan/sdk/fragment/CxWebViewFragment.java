package com.elbevan.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.FloatViewManager;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.observable.LoginObservable;
import com.elbevan.sdk.observable.ObservableManager;
import com.elbevan.sdk.result.CxLoginResult;
import com.elbevan.sdk.util.AesEncryptionUtil;
import com.elbevan.sdk.util.Base64;
import com.elbevan.sdk.util.CxLog;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;
import com.elbevan.sdk.view.ProgressDialog;

import org.json.JSONObject;

/**
 * 可以加载网页的fragment
 * 也用于login
 */
public class CxWebViewFragment extends CxBaseFragment {
    //	实现登陆的回调
    private LoginObservable mLoginObservable;

    private Context mContext;
    private WebView mWebView;
    /**
     * Address to load. For forum addresses it is overwritten with the filled-in version, so a
     * rebuilt WebView reloads the filled URL and the placeholder replacements then find nothing.
     */
    private String url; //加载的地址
    private RelativeLayout mainLayout;

    /**
     * Login type passed to the activity as the login_type extra, -1 when absent; it is copied onto
     * the user built from a web login.
     */
    private int mLoginType ;
    private ProgressDialog mLoadingDialog;


    public CxWebViewFragment(CxMainActivity activity, String url) {
        super(activity);
        this.url = url;
        mLoginObservable = ObservableManager.getInstance().getObservable(LoginObservable.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = inflater.getContext();
        mainLayout = new RelativeLayout(mContext);

        mLoginType = getActivity().getIntent().getIntExtra("login_type", -1);

        mLoadingDialog = ProgressDialog.createDialog(mContext);
        mLoadingDialog.setMessage("加载页面");
        // The WebView is kept while this field is set; onDestroyView clears it, so the next view
        // creation builds and loads a fresh one.
        if (mWebView == null) {
            // 在填入账号信息之前记录，避免凭据写入日志
            CxLog.d("CxSDK",url);

            //如果是论坛的地址
            if (url.indexOf("bbsServerAPi.php") != -1) {
                // With no logged-in user or an empty account, uname and pwd stay empty and their
                // placeholders are filled with empty strings.
                String uname = "";
                String pwd = "";
                CxUserInfo user = CxUserModel.getUser();
                if (user != null) {
                    uname = user.getAccount();
                    if (!TextUtils.isEmpty(user.getAccount())) {
                        pwd = UserDateCacheUtil.getPasswordByUsername(uname);
                    }
                }
                // The cached password is Base64-encoded and lowercased before it goes into the
                // URL.
                if (pwd != null) {
                    pwd = Base64.encode(pwd.getBytes()).toLowerCase();
                }
                String clientip = HttpParamsUtil.getIp(mActivity);
                String gid = CXConfigManager.getGAME_ID();
                String serverid = "1";
                // The signature joins uname, the encoded pwd, the game id, the fixed server id 1
                // and the signing key, and is then MD5-hashed and lowercased for the sign
                // placeholder.
                String sign = uname + pwd + gid + serverid + "YOUR_BBS_SIGN_KEY";
                url = url.replace("@uname@", uname);
                url = url.replace("@pwd@", pwd);
                url = url.replace("@gid@", gid);
                url = url.replace("@clientip@", clientip);
                url = url.replace("@serverid@", serverid);
                url = url.replace("@sign@", UserDateCacheUtil.Md5(sign).toLowerCase());
                // HTML-escaped ampersands in the address are turned back into plain query
                // separators before loading.
                url = url.replaceAll("&amp;", "&");
            }
            mWebView = createWebView();
            mWebView.loadUrl(url);
        }

        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(mWebView, webViewLayoutParams);
        return mainLayout;
    }

    private WebView createWebView() {
        WebView webView = new WebView(mContext);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        WebSettings websettings = webView.getSettings();
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        websettings.setAllowFileAccess(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setSupportMultipleWindows(false);
        websettings.setUseWideViewPort(true);
        websettings.setSavePassword(true);
        websettings.setSaveFormData(true);

        websettings.setAppCacheEnabled(true);// 打开缓存功能
        websettings.setAppCacheMaxSize(Long.MAX_VALUE);
        websettings.setAppCachePath(mContext.getCacheDir().getAbsolutePath());
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        websettings.setDomStorageEnabled(true);
        websettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Login links are never loaded as pages: the method returns true for them whether
                // decoding succeeds or not, and only other links show the loading dialog.
                if (url.contains("cxsdk://api/login/")) {
                    // The payload is the second piece of the split after login/; if nothing
                    // follows it, the link is swallowed without calling the callback.
                    String[] splite = url.split("login/");

                    CxCallBack<CxLoginResult> callBack = CXConfigManager.getCallBack();
                    if(splite != null && splite.length > 1) {

                        try {
                            // Decoding runs AES decryption first, then Base64 decoding to UTF-8
                            // JSON. Any failure, including a missing uid, account, nick_name,
                            // email or phone field read with getString, lands in the catch and
                            // reports -1 with the exception message.
                            String aesDecodeStr = AesEncryptionUtil.decrypt(splite[1], "YOUR_AES_KEY", "YOUR_AES_IV");
                            String paramsString = new String(Base64.decode(aesDecodeStr), "utf-8");
                            if(!TextUtils.isEmpty(paramsString)){

                                JSONObject dataJson = new JSONObject(paramsString);
                                CxUserInfo userInfo = new CxUserInfo();
                                userInfo.setUid(dataJson.getString("uid"));
                                userInfo.setAccount(dataJson.getString("account"));
                                userInfo.setNickName(dataJson.getString("nick_name"));
                                userInfo.setBindEmail(dataJson.getString("email"));
                                userInfo.setBindPhone(dataJson.getString("phone"));
                                userInfo.setLoginType(mLoginType);
                                // token is read with optString, so it is the only optional field
                                // and becomes an empty string when absent.
                                userInfo.setToken(dataJson.optString("token"));
                                // On success the activity is closed, the user is stored in memory
                                // and in the cache, the float view is shown on the main activity,
                                // and then the observable and the callback are told, in that
                                // order.
                                mActivity.finish();
                                CxUserModel.setLoginUserInfo(userInfo);
                                UserDateCacheUtil.saveLoginUser(userInfo,null);
                                FloatViewManager.showFloatView(CXConfigManager.MAIN_ACTIVITY);
                                if(mLoginObservable != null) {
                                    mLoginObservable.loginResult(true);
                                }
                                if(callBack != null) {
                                    callBack.onCallback(new CxLoginResult(1,"登录成功",userInfo));
                                }
                            } else  {
                                if(callBack != null) {
                                    callBack.onCallback(new CxLoginResult(-1,"登录失败",null));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(callBack != null) {
                                callBack.onCallback(new CxLoginResult(-1,e.getMessage(),null));
                            }
                        }
                    }
                    return true;
                } else {
                    mLoadingDialog.show();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Each page title received replaces the fragment's title.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                CxWebViewFragment.this.setTitle(title);
            }
        });

        return webView;
    }


    @Override
    public void onDestroyView() {
        // Detaching the WebView before destroying it, then clearing the field, makes the next
        // onCreateView build a new WebView instead of re-adding a destroyed one.
        mainLayout.removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }

    /**
     * Both back helpers report no history and do nothing once the WebView has been released.
     */
    public boolean canGoBack(){
        if(mWebView != null) {
            return mWebView.canGoBack();
        }
        return false;
    }

    public void goBack(){
        if(mWebView != null) {
            mWebView.goBack();
        }
    }


}
