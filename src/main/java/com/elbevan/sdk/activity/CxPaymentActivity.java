package com.elbevan.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.alipay.PayResult;
import com.elbevan.sdk.bean.CxPayInfo;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.http.RequestParams;
import com.elbevan.sdk.listener.CxCallBack;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.pay.AlipayUtil;
import com.elbevan.sdk.pay.CxPayManager;
import com.elbevan.sdk.pay.UnionPayUtil;
import com.elbevan.sdk.result.CxPayResult;
import com.elbevan.sdk.util.AesEncryptionUtil;
import com.elbevan.sdk.util.Base64;
import com.elbevan.sdk.util.GameDialogHelper;
import com.elbevan.sdk.util.HttpParamsUtil;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.view.CxAlertDailog;
import com.elbevan.sdk.view.ProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * 充值页面回调的支付类型：
 * <p/>
 * alipaysdk - 支付宝SDK
 * alipaywap - 支付宝网页
 * tenpaywap - 财付通网页
 * weixin - 微信App
 * telecardpay - 电信卡
 * tamecardpay - 神州付
 * unionpay - 银联
 */
public class CxPaymentActivity extends Activity {

    private ImageView title_icon;
    private WebView mWebView;
    private ImageView mBackButton;
    private RelativeLayout mTitleRela;

    /**
     * Values of the "paychannel" field in a pay_status payload, which switchPayTypeValue maps to
     * CxPayManager.PayType.
     */
    private static final String PAYTYPE_ALIPAY_WEB = "alipaywap";
    private static final String PAYTYPE_ALIPAY_SDK = "alipaysdk";
    private static final String PAYTYPE_UNION = "unionpay";
    private static final String PAYTYPE_TELECARDPAY = "telecardpay";
    private static final String PAYTYPE_TAMECARDPAY = "tamecardpay";
    private static final String PAYTYPE_TENPAY = "tenpay";
    /**
     * Keys for the launching Intent's extras; of these, this class reads only ORDER_ID, MONEY and
     * GOODSNAME.
     */
    public static final String GID = "gid";
    public static final String GOODSNAME = "goodsName";
    public static final String MONEY = "money";
    public static final String ORDER_ID = "order_id";
    public static final String NOTIFY_URL = "notify_url";
    public static final String EXTRA = "extra";
    public static final String SERVER_ID = "serverId";
    public static final String PLAY_NAME = "playName";
    private static final String TYPE_WX = "weixin";
    private static final String TYPE_UP = "unionpay";
    private static final String TYPE_ALIPAY = "alipaysdk";
    private static final String TYPE_ALIPAY_WAP = "alipaywap";
    private static final String TYPE_TENPAY_WAP = "tenpaywap";
    /**
     * Taken from CXConfigManager when the activity object is built; each success, pending, cancel
     * or error outcome in this class goes here.
     */
    private CxCallBack<CxPayResult> callBack = CXConfigManager.getCallBack();
    private static final String TAG = "CxPaymentActivity";
    private Context context;
    /**
     * Static so that showLoadingDialog, hideLoadingDialog and finishActivity can be called without
     * an instance; me is the latest created activity and is also the dialog's context.
     */
    private static ProgressDialog loadingDialog;
    private static CxPaymentActivity me;
    /**
     * Set by creatPaymentUrl before the page loads, and reused later to fill CxPayInfo when a
     * native SDK or the wap callback reports success; platformBillNo stays null until a non-weixin
     * pay link is decoded.
     */
    private String uid;
    private String account;
    private String cpBillNo;
    private int price;
    private String platformBillNo;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(this, "cxsdk_website"));

        // me must be set before showLoadingDialog runs below, because the dialog is created with
        // me as its context.
        context = this;
        me = this;

        title_icon = (ImageView) findViewById(ResourcesUtil.getViewID(this, "title_icon"));
        mWebView = (WebView) findViewById(ResourcesUtil.getViewID(this, "webview"));

        mBackButton = (ImageView) findViewById(ResourcesUtil.getViewID(this, "back"));
        mTitleRela = (RelativeLayout) findViewById(ResourcesUtil.getViewID(this, "cx_title"));

        mWebView.getSettings().setJavaScriptEnabled(true);
        // With no cache, each load asks the server for the order page again.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new MyWebViewClient());

        String url = creatPaymentUrl();
        if (!URLUtil.isHttpUrl(url)) {
            callBack.onCallback(new CxPayResult(-1, "付费链接错误", null));
            finish();
        } else {
            showLoadingDialog("加载页面");
            mWebView.loadUrl(url);
        }

        // The title-bar back image cancels at once, without the confirmation dialog that the
        // hardware back key shows.
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onCallback(new CxPayResult(-1, "取消支付", null));
                finish();
            }
        });
        replaceResource();
    }


    /**
     * Optional skinning: each drawable is looked up by name, and when one is missing the layout's
     * own image is kept.
     */
    private void replaceResource() {
        Drawable logoDrawable = ResourcesUtil.getDrawable(this, "logo");
        if (logoDrawable != null) {
            title_icon.setBackgroundDrawable(logoDrawable);
        }
        Drawable closeBtnDrawable = ResourcesUtil.getDrawable(this, "btn_back");
        Drawable closeBtnPressDrawable = ResourcesUtil.getDrawable(this, "btn_cancel");
        if (closeBtnDrawable != null && closeBtnPressDrawable != null) {
            // The pressed state is added first because StateListDrawable uses the first entry that
            // matches, and the empty state set matches every state; in the other order the pressed
            // image would never show.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, closeBtnPressDrawable);
            stateListDrawable.addState(new int[]{}, closeBtnDrawable);

            mBackButton.setImageDrawable(stateListDrawable);
        }
    }


    /**
     * 创建url
     *
     * @return url
     */
    private String creatPaymentUrl() {
        // Any failure, such as a null user from CxUserModel.getUser(), is caught and turns into a
        // null return, which onCreate treats as a bad link.
        try {
            CxUserInfo userInfo = CxUserModel.getUser();
            Intent intent = getIntent();
            uid = userInfo.getUid();
            account = userInfo.getAccount();
            cpBillNo = intent.getStringExtra(ORDER_ID);
            // price is -1 when the launching Intent has no MONEY extra.
            price = intent.getIntExtra(MONEY, -1);
            RequestParams params = HttpParamsUtil.creatNewParams("web_pay");
            // encodeParam reads the uid, cpBillNo and price fields set just above, so it must run
            // after them.
            params.put("param", encodeParam(intent));
            String url = CXConfigManager.getHost() + "?" + params.toString();

            if (CXConfigManager.isDebug) {
                Log.d("CX_GAME_SDK", url);
            }
            return url;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            System.out.println("onJsAlert message = " + message);
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            System.out.println("onJsConfirm message = " + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            System.out.println("onJsPrompt message = " + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (CXConfigManager.isDebug) {
                Log.d("CX_GAME_SDK", url);
            }

            if (url.contains("cxsdk://api/pay/")) {
                String[] splite = url.split("pay/");
                if (splite != null && splite.length > 1) {
                    try {
                        // Undoes encodeParam's steps in reverse order: AES-decrypt with the same
                        // key and IV, then Base64-decode into UTF-8 JSON text.
                        String aesDecodeStr = AesEncryptionUtil.decrypt(splite[1], "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");

                        String paramsString = new String(Base64.decode(aesDecodeStr), "utf-8");
                        // Returning false here lets the WebView try to load the cxsdk URL itself.
                        if (TextUtils.isEmpty(paramsString)) {
                            return false;
                        }

                        JSONObject obj = new JSONObject(paramsString);
                        String type = obj.getString("type");
                        if (TextUtils.equals(type, TYPE_WX)) {
                            // For weixin, "param" holds the prepay fields that are copied one by
                            // one into the PayReq; a missing field throws JSONException and ends
                            // in the system-error branch.
                            JSONObject paramJson = obj.getJSONObject("param");

                            if (CXConfigManager.wxApi.isWXAppInstalled()) {
                                showLoadingDialog("拉起微信支付");

                                CxPayInfo payInfo = new CxPayInfo();
                                payInfo.setMoney(price);
                                payInfo.setOrderId(cpBillNo);
                                payInfo.setPlatformOrderId(paramJson.getString("prepayid"));
                                payInfo.setType(CxPayManager.PayType.WxPay);

                                PayReq req = new PayReq();
                                req.appId = paramJson.getString("appid");
                                req.partnerId = paramJson.getString("partnerid");
                                req.prepayId = paramJson.getString("prepayid");
                                req.nonceStr = paramJson.getString("noncestr");
                                req.timeStamp = paramJson.getString("timestamp");
                                req.packageValue = paramJson.getString("package");
                                req.sign = paramJson.getString("sign");
                                req.extData = "CxSDK";
                                CXConfigManager.wxApi.sendReq(req);
                            } else {
                                ToastUtil.showToast(CxPaymentActivity.this, "请下载安装微信后支付");
                                callBack.onCallback(new CxPayResult(-1, "请下载安装微信后支付", null));
                                CxPaymentActivity.this.finish();
                            }
                        } else {
                            // Every non-weixin type needs "info" and "order_id". The order id is
                            // stored so that the UnionPay, Alipay and wap success paths can report
                            // it later.
                            String content = obj.getString("info");
                            platformBillNo = obj.getString("order_id");
                            if (TextUtils.equals(type, TYPE_UP)) {
                                // The UnionPay result comes back through onActivityResult.
                                UnionPayUtil.pay(CxPaymentActivity.this, content);
                            } else if (TextUtils.equals(type, TYPE_ALIPAY)) {
                                // The Alipay SDK posts its result to mPayHandler, which reports it
                                // and finishes.
                                AlipayUtil.pay(CxPaymentActivity.this, mPayHandler, content);
                            } else if (TextUtils.equals(type, TYPE_ALIPAY_WAP)) {
                                // Wap types load the returned page in this WebView and hide the
                                // title bar, so leaving the page then goes through the back key
                                // and its confirmation dialog. A type that matches no branch does
                                // nothing, and the activity stays open.
                                view.loadUrl(content);
                                mTitleRela.setVisibility(View.GONE);
                            } else if (TextUtils.equals(type, TYPE_TENPAY_WAP)) {
                                view.loadUrl(content);
                                mTitleRela.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Catches decrypt, Base64, charset and JSON errors alike, reports -1 and
                        // closes.
                        callBack.onCallback(new CxPayResult(-1, "系统异常", null));
                        CxPaymentActivity.this.finish();
                    }
                } else {
                    callBack.onCallback(new CxPayResult(-1, "系统异常", null));
                    CxPaymentActivity.this.finish();
                }
            } else if (url.contains("cxsdk://api/pay_status/")) {
                String[] splite = url.split("pay_status/");
                if (splite != null && splite.length > 1) {
                    try {
                        String aesDecodeStr = AesEncryptionUtil.decrypt(splite[1], "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");

                        String paramsString = new String(Base64.decode(aesDecodeStr), "utf-8");
                        if (TextUtils.isEmpty(paramsString)) {
                            return false;
                        }
                        JSONObject retObj = new JSONObject(paramsString);
                        // optString gives "" when "action" is absent, so an absent or unknown
                        // action reports nothing and keeps the page open.
                        String result = retObj.optString("action");
                        if ("cancel".equalsIgnoreCase(result)) {
                            callBack.onCallback(new CxPayResult(-1, "取消支付", null));
                            CxPaymentActivity.this.finish();
                        } else if ("success".equalsIgnoreCase(result)) {
                            // Unlike the other success paths, the amount and order ids here come
                            // from the page's payload and not from the Intent. A missing amount,
                            // orderid, platformOrderid or paychannel throws, and the result
                            // becomes a system error.
                            CxPayInfo payInfo = new CxPayInfo();
                            payInfo.setMoney(retObj.getInt("amount"));
                            payInfo.setOrderId(retObj.getString("orderid"));
                            payInfo.setPlatformOrderId(retObj.getString("platformOrderid"));
                            String payTypeString = retObj.getString("paychannel");
                            payInfo.setType(switchPayTypeValue(payTypeString));

                            CxUserInfo user = CxUserModel.getUser();
                            if (user != null) {
                                payInfo.setUid(user.getUid());
                                payInfo.setAccount(user.getAccount());
                            }

                            callBack.onCallback(new CxPayResult(1, "支付成功", payInfo));
                            CxPaymentActivity.this.finish();
                        }
                    } catch (Exception ex) {
                        callBack.onCallback(new CxPayResult(-1, "系统异常", null));
                        CxPaymentActivity.this.finish();
                    }
                }
            } else if (url.contains("paygate.example/callback_alipaywap.php") && url.contains("result=success")) {
                // Success of an Alipay wap payment is detected only from the callback page URL
                // carrying result=success, and the order data comes from the stored fields.
                CxPayInfo payInfo = new CxPayInfo();
                payInfo.setType(CxPayManager.PayType.Alipay_Web);
                payInfo.setMoney(price);
                payInfo.setOrderId(cpBillNo);
                payInfo.setPlatformOrderId(platformBillNo);

                CxUserInfo user = CxUserModel.getUser();
                if (user != null) {
                    payInfo.setAccount(user.getAccount());
                    payInfo.setUid(user.getUid());
                }
                callBack.onCallback(new CxPayResult(1, "支付成功", payInfo));
                CxPaymentActivity.this.finish();
            } else if (url.contains("http://pay.platform.paygate.example/home/callback?type=alipaywap")) {
                // This callback URL and the close link both finish without calling the callback.
                CxPaymentActivity.this.finish();
            } else if (url.contains("cxsdk://api/close/")) {
                CxPaymentActivity.this.finish();
            } else {
                showLoadingDialog("加载页面");
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the dialog without dismissing it; the next showLoadingDialog or finish()
            // dismisses it.
            hideLoadingDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Matches exactly and is case-sensitive. For example, "unionpay" maps to UnionPay, and null or
     * any unlisted value maps to UNKOWN.
     */
    private CxPayManager.PayType switchPayTypeValue(String payTypeString) {
        if (TextUtils.equals(payTypeString, PAYTYPE_ALIPAY_WEB)) {
            return CxPayManager.PayType.Alipay_Web;
        } else if (TextUtils.equals(payTypeString, PAYTYPE_ALIPAY_SDK)) {
            return CxPayManager.PayType.Alipay;
        } else if (TextUtils.equals(payTypeString, PAYTYPE_TAMECARDPAY)) {
            return CxPayManager.PayType.Tame_Card;
        } else if (TextUtils.equals(payTypeString, PAYTYPE_TELECARDPAY)) {
            return CxPayManager.PayType.Tele_Card;
        } else if (TextUtils.equals(payTypeString, PAYTYPE_TENPAY)) {
            return CxPayManager.PayType.Tenpay;
        } else if (TextUtils.equals(payTypeString, PAYTYPE_UNION)) {
            return CxPayManager.PayType.UnionPay;
        }
        return CxPayManager.PayType.UNKOWN;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent returns without any callback, and the page stays open.
        if (data == null) {
            return;
        }

        // Reads the "pay_result" extra and compares it ignoring case. A value other than success,
        // fail or cancel reports nothing and keeps the page open.
        String payResult = data.getExtras().getString("pay_result");
        if (payResult.equalsIgnoreCase("success")) {
            CxPayInfo payInfo = new CxPayInfo();
            payInfo.setType(CxPayManager.PayType.UnionPay);
            payInfo.setMoney(price);
            payInfo.setOrderId(cpBillNo);
            payInfo.setPlatformOrderId(platformBillNo);

            CxUserInfo user = CxUserModel.getUser();
            if (user != null) {
                payInfo.setAccount(user.getAccount());
                payInfo.setUid(user.getUid());
            }
            callBack.onCallback(new CxPayResult(1, "支付成功", payInfo));
            CxPaymentActivity.this.finish();
        } else if (payResult.equalsIgnoreCase("fail")) {
            // result_data结果为失败时，支付不成功
            callBack.onCallback(new CxPayResult(-1, "支付失败", null));
            CxPaymentActivity.this.finish();
        } else if (payResult.equalsIgnoreCase("cancel")) {
            // 交易取消
            callBack.onCallback(new CxPayResult(-1, "取消支付", null));
            CxPaymentActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Nothing is reported until the user confirms in the dialog; only its onclick reports a
        // cancel and finishes.
        GameDialogHelper.createGameDialog(this, "您要退出支付么？", true, new CxAlertDailog.GameDialogListener() {
            @Override
            public void onclick() {
                callBack.onCallback(new CxPayResult(-1, "取消支付", null));
                CxPaymentActivity.this.finish();
            }
        });
    }

    // 调起支付宝客户端的Handler
    private Handler mPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles messages posted to mPayHandler. In this class a result code of 1 means
            // success, 0 means waiting for confirmation, and -1 means cancel or failure.
            switch (msg.what) {
                case CxPayManager.ALIPAY_SDK_PAY_FLAG: {
                    // PayResult parses the result string the SDK posted in msg.obj.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" and "8000" both build the payment info: "9000" reports code 1
                    // and "8000" reports code 0. "6001" reports a cancel, and any other status
                    // reports a failure.
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                        CxPayInfo payInfo = new CxPayInfo();
                        payInfo.setType(CxPayManager.PayType.Alipay);
                        payInfo.setMoney(price);
                        payInfo.setOrderId(cpBillNo);
                        payInfo.setPlatformOrderId(platformBillNo);

                        CxUserInfo user = CxUserModel.getUser();
                        if (user != null) {
                            payInfo.setAccount(user.getAccount());
                            payInfo.setUid(user.getUid());
                        }
                        if (TextUtils.equals(resultStatus, "9000")) {
                            callBack.onCallback(new CxPayResult(1, "支付成功", payInfo));
                            CxPaymentActivity.this.finish();
                        } else {
                            callBack.onCallback(new CxPayResult(0, "等待确认", payInfo));
                            CxPaymentActivity.this.finish();
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        callBack.onCallback(new CxPayResult(-1, "取消支付", null));
                        CxPaymentActivity.this.finish();
                    } else {
                        callBack.onCallback(new CxPayResult(-1, "支付失败", null));
                        CxPaymentActivity.this.finish();
                    }
                    break;
                }
                case CxPayManager.ALIPAY_SDK_CHECK_FLAG: {
                    // The check message only shows a toast and leaves the activity open.
                    ToastUtil.showToast(CxPaymentActivity.this, "检查结果为：" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 按返回键 不销毁界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to the confirmation dialog, so it never closes the
        // page directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any earlier dialog is dismissed before a new one is made, so at most one is tracked. It
     * needs me to be set by onCreate. Back can cancel it, but a touch outside cannot.
     */
    public static void showLoadingDialog(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = ProgressDialog.createDialog(me);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public static void hideLoadingDialog() {
        loadingDialog.hide();
    }

    /**
     * Lets other code close the tracked activity; it does nothing when no instance is tracked.
     */
    public static void finishActivity() {
        if (me != null) {
            me.finish();
        }
    }

    @Override
    public void finish() {
        // Dismisses the shared dialog before the activity goes, so the dialog does not outlive the
        // window it belongs to.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.finish();
    }

    /**
     * 对活动数据先进行BASE64编码，然后AES加密
     *
     * @param intent Intent
     * @return 要上传给服务器的数据
     */
    private String encodeParam(Intent intent) {
        JSONObject encodeJson = null;
        try {
            encodeJson = new JSONObject();
            encodeJson.put("uid", uid);
            encodeJson.put("cp_bill_no", cpBillNo);
            encodeJson.put("goods_name", intent.getStringExtra(GOODSNAME));
            encodeJson.put("goods_price", price + "");
            encodeJson.put("extra", "");
        } catch (Exception e) {
        }

        return AesEncryptionUtil.encrypt(Base64.encode(encodeJson.toString().getBytes()), "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY");
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed along with the activity to release its resources.
        if (mWebView != null) {
            mWebView.destroy();
        }
        // The static references are cleared only if they still point at this instance. A newer
        // activity that already replaced me keeps its own reference and dialog.
        if (me == this) {
            me = null;
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
