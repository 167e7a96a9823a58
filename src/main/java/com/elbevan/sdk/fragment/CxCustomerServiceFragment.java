/*
 * Builds a customer-service form entirely in code and sends a filled-in problem report on submit.
 * The form holds four problem-type radio buttons, a phone field, a description box capped at
 * remainLength characters with a live remaining-count label, an image picker, a submit button, and
 * tappable phone and QQ contacts that open confirm dialogs. onCreateView must run before any click
 * or activity result, because it sets context, the dip sizes and every view field those handlers
 * touch. A picked image comes back through onActivityResult, which stores it as bitmapBase64.
 * Submit validates phone and description, then passes the text, that Base64 string, the phone and
 * problemType to CxProblemModel.question.
 */
package com.elbevan.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.model.CxProblemModel;
import com.elbevan.sdk.util.BitmapUtil;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.ToastUtil;
import com.elbevan.sdk.view.CxAlertDailog;
import com.elbevan.sdk.view.CxAlertDailog.GameDialogListener;
import com.elbevan.sdk.view.HistoryListPopWindow;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class CxCustomerServiceFragment extends CxBaseFragment implements OnClickListener{

	/**
	 * Set from the inflater at the start of onCreateView and used afterwards for dip conversion,
	 * the popup, the scroll view and the toasts in onActivityResult, so it is null until the view
	 * is created.
	 */
	private Context context ;
	/**
	 * Sets both the description's LengthFilter and the counter label, so changing it before
	 * onCreateView changes the cap and the displayed count together.
	 */
	private int remainLength = 500;	//默认的文字长度
	
	/**
	 * The same value is passed to startActivityForResult and checked in onActivityResult, which
	 * pairs an image pick with its result.
	 */
	private static final int REQUESTCODE = 102;
	private static final String TEL = "4001234567";
	private static final String QQ = "800123456";
	
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	private EditText phoneEt;
	private EditText descriptEt;
	private TextView remainLengthTv;
	private ImageView addImgIv;
	
	private ImageView problemHistoryIv;
	private Button submitBtn;
	private TextView telInfoTv;
	private TextView qqInfoTv;	
	
	private HistoryListPopWindow popWin;
	/**
	 * Holds 1 to 4 in the order of radioButton1 to radioButton4 and is sent as is on submit. It
	 * starts at 1 because radioButton1 starts checked.
	 */
	private int problemType = 1;
	/**
	 * Holds the full decoded image picked last. It is recycled before the next pick replaces it.
	 */
	private Bitmap bitmap;
	/**
	 * Stays null until an image is decoded and is set back to null when a pick fails. Submit
	 * passes it even when null, so the image is optional.
	 */
	private String bitmapBase64;
	
	/**
	 * Pixel sizes filled by initSize. They stay 0 until it runs, and any layout built before that
	 * would get zero sizes.
	 */
	private int dip_1;
	private int dip_5;
	private int dip_15;
	private int dip_35;
	private int dip_45;
	private int dip_48;
	private int dip_80;
	private int dip_150;
	
	public CxCustomerServiceFragment(CxMainActivity cxMainActivity) {
		super(cxMainActivity);
	}

	/**
	 * Converts each fixed dp value to pixels once through CommonUtils.dip2px, using context, so it
	 * must run after context is assigned.
	 */
	private void initSize(){
		dip_1 = CommonUtils.dip2px(context, 1);
		dip_5 = CommonUtils.dip2px(context, 5);
		dip_15 = CommonUtils.dip2px(context, 15);
		dip_35 = CommonUtils.dip2px(context, 35);
		dip_45 = CommonUtils.dip2px(context, 45);
		dip_48 = CommonUtils.dip2px(context, 48);
		dip_80 = CommonUtils.dip2px(context, 80);
		dip_150 = CommonUtils.dip2px(context, 150);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Has to come first because initSize and HistoryListPopWindow both read context.
		context = inflater.getContext();
		initSize();
		
		// Created once per view creation and only shown later, when problemHistoryIv is clicked.
		popWin = new HistoryListPopWindow(context);
		
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(0xffcccccc);
	
		
		LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout formLayout = new LinearLayout(mActivity);
		formLayout.setPadding(dip_15, dip_15, dip_15, 0);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams typeTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView typeTv = new TextView(mActivity);
		typeTv.setText("问题类型");
		typeTv.setTextSize(18);
		typeTv.setTextColor(CXConfigManager.CX_COLOR);
		formLayout.addView(typeTv,typeTvLayoutParams);
		
		LinearLayout.LayoutParams radioGroupLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout radioGroupLayout = new LinearLayout(mActivity);
		radioGroupLayout.setOrientation(LinearLayout.VERTICAL);
		radioGroupLayout.setBackgroundColor(0xffffffff);
		
		LinearLayout.LayoutParams radioGroupLineOneLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		radioGroupLineOneLayoutParams.setMargins(dip_5, dip_5, dip_5, dip_5);
		LinearLayout radioGroupLineOne = new LinearLayout(mActivity);
		LinearLayout.LayoutParams radioButton1LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		radioButton1LayoutParams.weight = 1;
		radioButton1 = new RadioButton(mActivity);
		radioButton1.setText("支付问题");
		radioButton1.setTextColor(0xff888888);
		// The buttons sit in two plain LinearLayouts and not in a RadioGroup, so nothing keeps
		// them exclusive except onClick. This initial check has to match the default problemType
		// of 1.
		radioButton1.setChecked(true);
		radioButton1.setButtonDrawable(getRadioDrawable());
		radioButton1.setOnClickListener(this);
		radioGroupLineOne.addView(radioButton1, radioButton1LayoutParams);
		
		LinearLayout.LayoutParams radioButton2LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		radioButton2LayoutParams.weight = 1;
		radioButton2 = new RadioButton(mActivity);
		radioButton2.setText("帐号问题");
		radioButton2.setTextColor(0xff888888);
		radioButton2.setButtonDrawable(getRadioDrawable());
		radioButton2.setOnClickListener(this);
		radioGroupLineOne.addView(radioButton2, radioButton2LayoutParams);
		radioGroupLayout.addView(radioGroupLineOne, radioGroupLineOneLayoutParams);
		
		LinearLayout.LayoutParams radioGroupLineTwoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		radioGroupLineTwoLayoutParams.setMargins(dip_5, dip_5, dip_5, dip_5);
		LinearLayout radioGroupLineTwo = new LinearLayout(mActivity);
		LinearLayout.LayoutParams radioButton3LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		radioButton3LayoutParams.weight = 1;
		radioButton3 = new RadioButton(mActivity);
		radioButton3.setText("游戏故障");
		radioButton3.setTextColor(0xff888888);
		radioButton3.setButtonDrawable(getRadioDrawable());
		radioButton3.setOnClickListener(this);
		radioGroupLineTwo.addView(radioButton3, radioButton3LayoutParams);
		
		LinearLayout.LayoutParams radioButton4LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		radioButton4LayoutParams.weight = 1;
		radioButton4 = new RadioButton(mActivity);
		radioButton4.setText("其它问题");
		radioButton4.setTextColor(0xff888888);
		radioButton4.setButtonDrawable(getRadioDrawable());
		radioButton4.setOnClickListener(this);
		
		radioGroupLineTwo.addView(radioButton4, radioButton4LayoutParams);
		radioGroupLayout.addView(radioGroupLineTwo, radioGroupLineTwoLayoutParams);
		
		formLayout.addView(radioGroupLayout, radioGroupLayoutParams);
		
		addFormLine(formLayout);
		
		LinearLayout.LayoutParams contactTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView contactTv = new TextView(mActivity);
		contactTv.setText("联系方式");
		contactTv.setTextSize(18);
		contactTv.setTextColor(CXConfigManager.CX_COLOR);
		formLayout.addView(contactTv,contactTvLayoutParams);

		LinearLayout.LayoutParams phoneEtLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip_45);
		phoneEt = new EditText(mActivity);
		phoneEt.setSingleLine();
		phoneEt.setHint("请输入手机号码");
		phoneEt.setHighlightColor(Color.TRANSPARENT);
		phoneEt.setBackgroundColor(0xffffffff);
		phoneEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		formLayout.addView(phoneEt,phoneEtLayoutParams);

		LinearLayout.LayoutParams contactTipsTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView contactTipsTv = new TextView(mActivity);
		contactTipsTv.setText("必要时客服电话或短信通知您");
		contactTipsTv.setTextSize(12);
		contactTipsTv.setTextColor(0xffffffff);
		formLayout.addView(contactTipsTv,contactTipsTvLayoutParams);
		
		addFormLine(formLayout);
		
		LinearLayout.LayoutParams descriptTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView descriptTv = new TextView(mActivity);
		descriptTv.setText("问题描述");
		descriptTv.setTextSize(18);
		descriptTv.setTextColor(CXConfigManager.CX_COLOR);
		formLayout.addView(descriptTv,descriptTvLayoutParams);
		
		LinearLayout.LayoutParams descriptLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout descriptLayout = new LinearLayout(mActivity);
		descriptLayout.setBackgroundColor(0xffffffff);
		descriptLayout.setGravity(Gravity.CENTER_VERTICAL);
		descriptLayout.setPadding(dip_5, dip_5, dip_5, dip_5);
		
		LinearLayout.LayoutParams descriptEtLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descriptEtLayoutParams.weight = 1;
		descriptEt = new EditText(mActivity);
		descriptEt.setHeight(dip_80);
	    descriptEt.setTextSize(12);
		descriptEt.setGravity(Gravity.TOP);
		descriptEt.setHint("请您提供详细的描述（区服、角色、事件、时间），如能提供截图，将更利于我们为您解决问题。");
		descriptEt.setBackgroundColor(Color.TRANSPARENT);
		// LengthFilter rejects input past remainLength characters, which keeps the count computed
		// below between 0 and 500.
		descriptEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(remainLength)});
		descriptEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed from the whole text after every edit. For example, 120 characters
				// gives 500 - 120 = 380, shown as 文字剩余：380.
				int num = remainLength - s.toString().length();
				remainLengthTv.setText("文字剩余：" + num);
			}
		});
		descriptLayout.addView(descriptEt,descriptEtLayoutParams);
		
		LinearLayout descriptSplitLine = new LinearLayout(mActivity);
		descriptSplitLine.setBackgroundColor(0xffcccccc);
		LinearLayout.LayoutParams descriptSplitLineLayoutParams = new LinearLayout.LayoutParams(dip_1, LayoutParams.MATCH_PARENT);
		descriptSplitLineLayoutParams.leftMargin = dip_5;
		descriptSplitLineLayoutParams.rightMargin = dip_5;
		descriptLayout.addView(descriptSplitLine, descriptSplitLineLayoutParams);
		
		LinearLayout.LayoutParams addImgLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout addImgLayout = new LinearLayout(mActivity);
		addImgLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams addImgIvLayoutParams = new LinearLayout.LayoutParams(dip_48, dip_48);
		addImgIv = new ImageView(mActivity);
		// Tries the drawable ResourcesUtil resolves by the name add_img. If that returns null, it
		// falls back to the packaged resource id looked up by the cxsdk_-prefixed name. The
		// history image below follows the same pattern.
		Drawable cxsdk_add_img = ResourcesUtil.getDrawable(mActivity, "add_img");
		if(cxsdk_add_img != null){
			addImgIv.setImageDrawable(cxsdk_add_img);
		}else{
			addImgIv.setImageResource(ResourcesUtil.getDrawableId(mActivity, "cxsdk_add_img"));
		}
		addImgIv.setOnClickListener(this);
		addImgLayout.addView(addImgIv,addImgIvLayoutParams);
		
		LinearLayout.LayoutParams addImgTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView addImgTv = new TextView(mActivity);
		addImgTv.setText("上传图片");
		addImgTv.setTextSize(12);
		addImgLayout.addView(addImgTv,addImgTvLayoutParams);
		descriptLayout.addView(addImgLayout, addImgLayoutParams);
		
		formLayout.addView(descriptLayout,descriptLayoutParams);
		
		LinearLayout.LayoutParams remainLengthTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		remainLengthTv = new TextView(mActivity);
		remainLengthTv.setText("文字剩余：" + remainLength);
		remainLengthTv.setTextSize(12);
		remainLengthTv.setTextColor(0xffffffff);
		formLayout.addView(remainLengthTv,remainLengthTvLayoutParams);
		
		LinearLayout.LayoutParams submitBtnLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		submitBtnLayoutParams.topMargin = dip_15;
		submitBtnLayoutParams.bottomMargin = dip_15;
		submitBtn = new Button(mActivity);
		submitBtn.setText("提交问题");
		submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		submitBtn.setTextColor(0xffffffff);
		submitBtn.setBackgroundColor(CXConfigManager.CX_COLOR);
		submitBtn.setOnClickListener(this);
		formLayout.addView(submitBtn,submitBtnLayoutParams);
		
		LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout infoLayout = new LinearLayout(mActivity);
		
		LinearLayout.LayoutParams telInfoTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		telInfoTvLayoutParams.weight = 1;
		telInfoTv = new TextView(mActivity);
		telInfoTv.setText("客服电话："+TEL);
		telInfoTv.setOnClickListener(this);
		telInfoTv.setTextSize(12);
		telInfoTv.setTextColor(CXConfigManager.CX_COLOR);
		infoLayout.addView(telInfoTv,telInfoTvLayoutParams);
		
		LinearLayout.LayoutParams problemHistoryIvLayoutParams = new LinearLayout.LayoutParams(dip_150, dip_35);
		problemHistoryIv = new ImageView(mActivity);
		Drawable cxsdk_question_history_up = ResourcesUtil.getDrawable(mActivity, "question_history_up");
		if(cxsdk_question_history_up != null){
			problemHistoryIv.setImageDrawable(cxsdk_question_history_up);
		}else{
			problemHistoryIv.setImageResource(ResourcesUtil.getDrawableId(mActivity, "cxsdk_question_history_up"));
		}
		problemHistoryIv.setOnClickListener(this);
		infoLayout.addView(problemHistoryIv, problemHistoryIvLayoutParams);
		// 图片上的字：叠在图片上，点击仍落到图片
		LinearLayout.LayoutParams problemHistoryTvLayoutParams = new LinearLayout.LayoutParams(dip_150, dip_35);
		// The label's width and this negative margin are both dip_150, so the label lands exactly
		// on the image's slot instead of taking new space. Changing one size without the other
		// shifts the label off the image.
		problemHistoryTvLayoutParams.leftMargin = -dip_150;
		TextView problemHistoryTv = new TextView(mActivity);
		problemHistoryTv.setText("问题记录");
		problemHistoryTv.setGravity(Gravity.CENTER);
		problemHistoryTv.setTextColor(0xffffffff);
		infoLayout.addView(problemHistoryTv, problemHistoryTvLayoutParams);

		LinearLayout.LayoutParams qqInfoTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		qqInfoTvLayoutParams.weight = 1;
		qqInfoTv = new TextView(mActivity);
		qqInfoTv.setText("客服QQ："+QQ);
		qqInfoTv.setOnClickListener(this);
		qqInfoTv.setTextSize(12);
		qqInfoTv.setGravity(Gravity.RIGHT);
		qqInfoTv.setTextColor(CXConfigManager.CX_COLOR);
		
		infoLayout.addView(qqInfoTv,qqInfoTvLayoutParams);

		formLayout.addView(infoLayout,infoLayoutParams);

		mainLayout.addView(formLayout, formLayoutParams);

		// Wrapping everything in a ScrollView lets the form scroll when it is taller than the
		// screen. The scroll view is the fragment's root.
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(mainLayout, mainLayoutParams);
		return scrollView;
	}

	/**
	 * Adds a full-width divider 1dp tall in CX_COLOR, with 15dp above and below. It reads dip_1
	 * and dip_15, so it must only be called after initSize.
	 */
	private void addFormLine(LinearLayout formLayout) {
		LinearLayout splitLine = new LinearLayout(mActivity);
		splitLine.setBackgroundColor(CXConfigManager.CX_COLOR);
		LinearLayout.LayoutParams splitLine1LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip_1);
		splitLine1LayoutParams.topMargin = dip_15;
		splitLine1LayoutParams.bottomMargin = dip_15;
		formLayout.addView(splitLine,splitLine1LayoutParams);
	}
	
	/**
	 * Builds a new StateListDrawable on every call, so each radio button gets its own instance.
	 * Each state tries ResourcesUtil.getDrawable with a name and 120 first, and falls back to the
	 * packaged cxsdk_ resource when that returns null.
	 */
	private Drawable getRadioDrawable(){
		StateListDrawable radioDrawable = new StateListDrawable();
		Drawable radioNormal = ResourcesUtil.getDrawable(mActivity, "radio_namal", 120);
		if(radioNormal == null){
			radioNormal = mActivity.getResources().getDrawable(ResourcesUtil.getDrawableId(mActivity, "cxsdk_radio_namal"));
		}
		Drawable radioChecked = ResourcesUtil.getDrawable(mActivity, "radio_checked", 120);
		if(radioChecked == null){
			radioChecked = mActivity.getResources().getDrawable(ResourcesUtil.getDrawableId(mActivity, "cxsdk_radio_checked"));
		}
		// A StateListDrawable uses the first state set that matches. The checked entry must
		// therefore come before the empty set, which matches every state. Swapped, the buttons
		// would always show the normal image.
		radioDrawable.addState(new int[] { android.R.attr.state_checked },
				radioChecked);
		radioDrawable.addState(new int[] {}, radioNormal);
		return radioDrawable;
	}

	@Override
	public void onClick(View v) {
		// Clears all four buttons and then checks only the clicked one, setting problemType to
		// match. For example, clicking radioButton3 leaves only it checked and sets problemType to
		// 3.
		if(v instanceof RadioButton){
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			radioButton4.setChecked(false);
			if(v == radioButton1){
				problemType = 1;
				radioButton1.setChecked(true);
			}else if(v == radioButton2){
				problemType = 2;
				radioButton2.setChecked(true);
			}else if(v == radioButton3){
				problemType = 3;
				radioButton3.setChecked(true);
			}else if(v == radioButton4){
				problemType = 4;
				radioButton4.setChecked(true);
			}
		}else if(v == addImgIv){
			// Asks any app that returns content of an image MIME type. The chosen item is
			// delivered to onActivityResult under REQUESTCODE.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");//相片类型
			startActivityForResult(intent, REQUESTCODE);
		}else if(v == telInfoTv){
			CxAlertDailog dialog = new CxAlertDailog(mActivity);
			dialog.setMessage("是否拨打"+TEL+"？");
			dialog.setCancelable(true);
			dialog.setDialogListener(new GameDialogListener() {
				@Override
				public void onclick() {
					// Only after the user confirms, the host activity is finished and then the
					// dial intent for TEL is started from it. The QQ branch below follows the same
					// order.
					mActivity.finish();
					Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TEL));
					mActivity.startActivity(it);
				}
			});
			dialog.show();
		}else if(v == qqInfoTv){
			CxAlertDailog dialog = new CxAlertDailog(mActivity);
			dialog.setMessage("是否进行QQ交谈:"+QQ+"？");
			dialog.setCancelable(true);
			dialog.setDialogListener(new GameDialogListener() {
				@Override
				public void onclick() {
					mActivity.finish();
					// Builds the mqqwpa chat URI with QQ as the uin parameter and opens it with
					// ACTION_VIEW.
					String url ="mqqwpa://im/chat?chat_type=wpa&uin="+QQ;
					Intent i =new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					mActivity.startActivity(i);
				}
			});
			dialog.show();
		}else if(v == problemHistoryIv){
			popWin.showPopWindow();
		}else if(v == submitBtn){
			String phone = phoneEt.getText().toString();
			// Checks run in order and the first failure shows a toast and returns, so nothing is
			// submitted unless the phone passes isPhone and the description is non-empty.
			if(StringUtils.isEmpty(phone) || !isPhone(phone)){
				ToastUtil.showToast(mActivity, "请输入正确的手机号码");
				return;
			}
			String descript = descriptEt.getText().toString();
			if(StringUtils.isEmpty(descript)){
				ToastUtil.showToast(mActivity, "描述不能为空");
				return;
			}
			// Passes the description, the picked image as Base64 (or null), the phone and the
			// selected type.
			CxProblemModel.question(mActivity, descript, bitmapBase64, phone, problemType);
		}
	}
	/**
	 * 手机号码验证
	 */
	private boolean isPhone(String phone)
	{
		// Accepts exactly 11 digits: a 1, a second digit from 3 to 9, then nine more digits,
		// except that 15 may not be followed by 4. For example, 13812345678 matches, while
		// 15412345678 and 1381234567 do not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//选择图片回调
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a cancelled pick is ignored, which leaves the previous image
		// and bitmapBase64 unchanged.
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
			try {       
				// A null data intent throws here and ends in the catch below, which clears
				// bitmapBase64 and asks for a new pick.
				Uri uri = data.getData();
				ContentResolver cr = mActivity.getContentResolver();
				if(cr != null && uri != null){
					// Frees the previous full-size bitmap before decoding the replacement so two
					// large images are not held at once.
					if(bitmap != null){
						bitmap.recycle();
					}
					InputStream in = cr.openInputStream(uri);
					// The finally block closes the stream even when decoding throws.
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// Shows a thumbnail scaled with dip_80 in the add-image slot. The Base64 sent
					// on submit is built separately, from BitmapUtil.comp applied to the full
					// bitmap.
					addImgIv.setImageBitmap(BitmapUtil.centerSquareScaleBitmap(bitmap, dip_80));
					bitmapBase64 = BitmapUtil.imgToBase64(BitmapUtil.comp(bitmap));
				}else{
					ToastUtil.showToast(context, "请重新选择图片");
				}
			} catch (Exception e) {
				Log.e("CX_GAME_SDK", "选择图片失败【" + e.getMessage() + "】");
				// Clearing the string means a failed pick submits no image rather than an earlier
				// one.
				bitmapBase64 = null;
				ToastUtil.showToast(context, "请重新选择图片");
			}
		}
	}
	
}
