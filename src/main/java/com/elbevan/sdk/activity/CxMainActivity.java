/*
 * Hosts the SDK's menu pages in one activity whose whole layout is built in code: a top bar with
 * back and close buttons around a title, a bottom menu bar, and a center frame between them. The
 * starting page comes from the intent extra "SELECT_MENUITEM", and selectPage makes each page
 * either by reflection or as a web view. Two maps keyed by menu name hold the state for each tab:
 * the fragment now shown and a back stack of earlier fragments. startFragment pushes onto that
 * stack, and goBack unwinds web history, then the stack, then closes the activity.
 */
package com.elbevan.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.bean.CxMenuItem;
import com.elbevan.sdk.fragment.CxBaseFragment;
import com.elbevan.sdk.fragment.CxErroFragment;
import com.elbevan.sdk.fragment.CxWebViewFragment;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.ResourcesUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class CxMainActivity extends FragmentActivity {
	// topBar
	private TextView titleTv;
	// centerLayout
	private FrameLayout centerLayout;
	// fragment管理
	private FragmentManager fm;
	/**
	 * Keyed by menu item name, it holds the fragment now shown for that tab, so returning to a tab
	 * shows its last page instead of building a new one.
	 */
	private Map<String, CxBaseFragment> currentFragmentMap;
	/**
	 * Back stack for each menu name, filled by startFragment and popped by goBack; an absent or
	 * empty stack makes goBack finish the activity.
	 */
	private Map<String, Stack<CxBaseFragment>> fragmentCacheMap;
	// 底部菜单
	private LinearLayout currentItem;
	/**
	 * Its name is the key into both maps, so it must always name the tab on screen.
	 */
	private CxMenuItem currentMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 顶部按钮列表
		List<CxMenuItem> topMenus = this.getTopMenuList();
		// This extra must be present, because its name is read for the title and for the
		// bottom-bar match below.
		currentMenuItem = (CxMenuItem) this.getIntent().getSerializableExtra("SELECT_MENUITEM");
		fm = getSupportFragmentManager();
		currentFragmentMap = new HashMap<String, CxBaseFragment>();
		fragmentCacheMap = new HashMap<String, Stack<CxBaseFragment>>();
		// 框架布局
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);
		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// TOP BAR
		// 顶部菜单栏
		LinearLayout actionBarLayout = new LinearLayout(this);
		// Fixed ids are needed so the center layout can be placed BELOW the top bar and ABOVE the
		// bottom bar; the three views take MAX_VALUE, MAX_VALUE-1 and MAX_VALUE-2.
		actionBarLayout.setId(Integer.MAX_VALUE);
		actionBarLayout.setBackgroundColor(Color.parseColor("#2a2e3a"));
		actionBarLayout.setGravity(Gravity.CENTER_VERTICAL);
		actionBarLayout.setPadding(CommonUtils.dip2px(this, 5), 0, CommonUtils.dip2px(this, 5), 0);
		RelativeLayout.LayoutParams actionBarLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, CommonUtils.dip2px(this, 50));
		actionBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// 默认顶部第一按钮为"返回"
		if (topMenus.size() > 0) {
			Button backBtn = new Button(this);
			backBtn.setBackgroundColor(Color.parseColor("#2d3653"));
			backBtn.setTextColor(Color.WHITE);
			backBtn.setText(topMenus.get(0).getName());
			ViewGroup.LayoutParams backBtnLayoutParams = new ViewGroup.LayoutParams(CommonUtils.dip2px(this, 100),
					CommonUtils.dip2px(this, 40));
			actionBarLayout.addView(backBtn, backBtnLayoutParams);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same path as the hardware back key, so both unwind history the same way.
					goBack();
				}
			});
		}
		// 顶部中间TITLE TV
		titleTv = new TextView(this);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setText(currentMenuItem.getName());
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(18);
		LinearLayout.LayoutParams titleTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				CommonUtils.dip2px(this, 40));
		// Weight 1 lets the title take all the width left between the two fixed 100dp buttons.
		titleTvLayoutParams.weight = 1;
		actionBarLayout.addView(titleTv, titleTvLayoutParams);
		// 默认顶部第二按钮为关闭按钮
		if (topMenus.size() > 1) {
			Button closeBtn = new Button(this);
			closeBtn.setBackgroundColor(Color.parseColor("#2d3653"));
			closeBtn.setTextColor(Color.WHITE);
			closeBtn.setText(topMenus.get(1).getName());
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the activity at once, skipping any web or fragment history.
					finish();
				}
			});
			ViewGroup.LayoutParams closeBtnLayoutParams = new ViewGroup.LayoutParams(CommonUtils.dip2px(this, 100),
					CommonUtils.dip2px(this, 40));
			actionBarLayout.addView(closeBtn, closeBtnLayoutParams);
		}
		mainLayout.addView(actionBarLayout, actionBarLayoutParams);
		// BOTTOM BAR
		boolean isShowBottomBar = false;
		// 底部菜单
		LinearLayout bottomBarLayout = new LinearLayout(this);
		bottomBarLayout.setId(Integer.MAX_VALUE - 1);
		bottomBarLayout.setBackgroundColor(Color.parseColor("#2a2e3a"));
		RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 底部菜单显示的项目
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				CommonUtils.dip2px(this, 60));
		itemLayoutParams.weight = 1;
		List<CxMenuItem> bottomMenuList = getBottomMenuList();
		for (CxMenuItem menuItem : bottomMenuList) {
			LinearLayout itemLayout = createItemLayout(menuItem);
			// Matching is by name, not by object, so the intent's copy is swapped for the
			// bottom-bar instance. If no name matches, for example an item whose action is
			// GameCenter, the bar stays hidden and currentItem stays null.
			if (menuItem.getName().equals(currentMenuItem.getName())) {
				isShowBottomBar = true;
				currentMenuItem = menuItem;
				currentItem = itemLayout;
				currentItem.setBackgroundColor(Color.parseColor("#1b1e25"));
			}
			bottomBarLayout.addView(itemLayout, itemLayoutParams);
		}
		mainLayout.addView(bottomBarLayout, bottomBarLayoutParams);
		if (!isShowBottomBar) {
			bottomBarLayout.setVisibility(View.GONE);
		}
		// CENTER FRAGMENT LAYOUT
		// fragment布局
		RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		centerLayoutParams.addRule(RelativeLayout.BELOW, actionBarLayout.getId());
		centerLayoutParams.addRule(RelativeLayout.ABOVE, bottomBarLayout.getId());
		centerLayout = new FrameLayout(this);
		centerLayout.setId(Integer.MAX_VALUE - 2);
		mainLayout.addView(centerLayout, centerLayoutParams);
		setContentView(mainLayout, mainLayoutParams);
		// Runs last because it writes to titleTv and replaces into centerLayout, both created
		// above.
		selectPage(currentMenuItem);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void selectPage(CxMenuItem menuItem) {
		// A fragment cached for this name is shown again as it is; the building below only runs
		// the first time.
		CxBaseFragment fragment = currentFragmentMap.get(menuItem.getName());
		if (fragment == null) {
			if (menuItem.getType().equalsIgnoreCase("1")) {
				try {
					// For type "1" the class name is built from the action, e.g. action "Foo"
					// gives com.elbevan.sdk.fragment.CxFooFragment. It needs a public constructor
					// taking CxMainActivity, and any failure is printed and handled below.
					String className = "com.elbevan.sdk.fragment." + "Cx" + menuItem.getAction() + "Fragment";
					Class clazz = Class.forName(className);
					Constructor constructor = clazz.getConstructor(CxMainActivity.class);
					fragment = (CxBaseFragment) constructor.newInstance(CxMainActivity.this);
					fragment.setTitle(menuItem.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItem.getType().equalsIgnoreCase("2")) {
				// For type "2" the action string is handed to the web view fragment as the page it
				// loads.
				fragment = new CxWebViewFragment(CxMainActivity.this, menuItem.getAction());
				fragment.setTitle(menuItem.getName());
			}
			// Catches both a failed reflective build and an unknown type, so a fragment always
			// exists before it is shown.
			if (fragment == null) {
				fragment = new CxErroFragment(CxMainActivity.this, "页面不存在，(┬＿┬)");
				fragment.setTitle("页面不存在");
			}
		}
		titleTv.setText(fragment.getTitle());
		FragmentTransaction transaction = fm.beginTransaction();
		// replace swaps out whatever the center frame holds; page history is not on the
		// FragmentManager back stack but in fragmentCacheMap.
		transaction.replace(centerLayout.getId(), fragment);
		transaction.commit();
		// The error fragment is cached too, so re-selecting a broken item shows it again without
		// retrying reflection.
		currentFragmentMap.put(menuItem.getName(), fragment);
	}

	private LinearLayout createItemLayout(final CxMenuItem menuItem) {
		final LinearLayout itemLayout = new LinearLayout(CxMainActivity.this);
		itemLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView itemIv = null;
		LinearLayout.LayoutParams itemIvLayoutParams = new LinearLayout.LayoutParams(
				CommonUtils.dip2px(CxMainActivity.this, 30), CommonUtils.dip2px(CxMainActivity.this, 30));
		// The four checks are separate contains tests, so a module string matching several keys
		// adds several icons, and one matching none gets text only.
		if (menuItem.getModule().contains("PersonalCenter")) {
			itemIv = new ImageView(CxMainActivity.this);
			itemIv.setImageResource(ResourcesUtil.getDrawableId(CxMainActivity.this,
					"cxsdk_sidebar_my_selector"));
			itemIv.setScaleType(ImageView.ScaleType.FIT_XY);
			itemIv.setAdjustViewBounds(true);
			itemLayout.addView(itemIv, itemIvLayoutParams);
		}
		if (menuItem.getModule().contains("CustomerService")) {
			itemIv = new ImageView(CxMainActivity.this);
			itemIv.setImageResource(ResourcesUtil.getDrawableId(CxMainActivity.this,
					"cxsdk_sidebar_customer_service_selector"));
			itemIv.setScaleType(ImageView.ScaleType.FIT_XY);
			itemIv.setAdjustViewBounds(true);
			itemLayout.addView(itemIv, itemIvLayoutParams);
		}
		if (menuItem.getModule().contains("BBS")) {
			itemIv = new ImageView(CxMainActivity.this);
			itemIv.setImageResource(ResourcesUtil.getDrawableId(CxMainActivity.this, "cxsdk_sidebar_bbs_selector"));
			itemIv.setScaleType(ImageView.ScaleType.FIT_XY);
			itemIv.setAdjustViewBounds(true);
			itemLayout.addView(itemIv, itemIvLayoutParams);
		}
		if (menuItem.getModule().contains("OfficialWebsite")) {
			itemIv = new ImageView(CxMainActivity.this);
			itemIv.setImageResource(ResourcesUtil.getDrawableId(CxMainActivity.this,
					"cxsdk_sidebar_official_website_selector"));
			itemIv.setScaleType(ImageView.ScaleType.FIT_XY);
			itemIv.setAdjustViewBounds(true);
			itemLayout.addView(itemIv, itemIvLayoutParams);
		}
		TextView itemTv = new TextView(CxMainActivity.this);
		itemTv.setGravity(Gravity.CENTER);
		itemTv.setText(menuItem.getName());
		itemLayout.addView(itemTv);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除前一个按钮样式
				currentItem.setBackgroundColor(Color.TRANSPARENT);
				currentItem = itemLayout;
				currentItem.setBackgroundColor(Color.parseColor("#1b1e25"));
				// Updated before selectPage so later startFragment and goBack calls use the new
				// tab's keys.
				currentMenuItem = menuItem;
				selectPage(menuItem);
			}
		});
		return itemLayout;
	}

	public void startFragment(CxBaseFragment fromFragment, CxBaseFragment toFragment) {
		if (fromFragment == null || toFragment == null) {
			return;
		}
		// The stack belongs to the current tab, so each tab keeps its own history.
		Stack<CxBaseFragment> fragmentCache = fragmentCacheMap.get(currentMenuItem.getName());
		if (fragmentCache == null) {
			fragmentCache = new Stack<CxBaseFragment>();
			fragmentCacheMap.put(currentMenuItem.getName(), fragmentCache);
		}
		// The page being left is pushed so goBack can restore that same instance; toFragment
		// becomes the tab's current page.
		fragmentCache.push(fromFragment);
		titleTv.setText(toFragment.getTitle());
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(centerLayout.getId(), toFragment);
		transaction.commit();
		currentFragmentMap.put(currentMenuItem.getName(), toFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning false without calling super keeps the default back handling from also
			// closing the activity.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void goBack() {
		CxBaseFragment fragment = currentFragmentMap.get(currentMenuItem.getName());
		// Order: web history first, then the tab's fragment stack, then finish. E.g. a web page
		// two links deep takes two presses before the stack is consulted.
		if (fragment instanceof CxWebViewFragment) {
			CxWebViewFragment webViewFragment = (CxWebViewFragment) fragment;
			if (webViewFragment.canGoBack()) {
				webViewFragment.goBack();
				return;
			}
		}
		fragment = null;
		Stack<CxBaseFragment> fragmentCache = fragmentCacheMap.get(currentMenuItem.getName());
		if (fragmentCache != null && !fragmentCache.isEmpty()) {
			// The popped instance is shown again through replace and becomes the tab's current
			// fragment.
			fragment = fragmentCache.pop();
		}
		if (fragment == null) {
			finish();
		} else {
			titleTv.setText(fragment.getTitle());
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(centerLayout.getId(), fragment);
			transaction.commit();
			currentFragmentMap.put(currentMenuItem.getName(), fragment);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the fragment currently shown for the active tab; with none cached,
		// nothing is forwarded.
		CxBaseFragment fragment = currentFragmentMap.get(currentMenuItem.getName());
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 顶部菜单：返回、回到游戏
	private List<CxMenuItem> getTopMenuList() {
		// Two fixed items: index 0 labels the back button and index 1 the close button in
		// onCreate.
		List<CxMenuItem> topMenuList = new ArrayList<CxMenuItem>();
		CxMenuItem item = new CxMenuItem();
		item.setName("返回");
		item.setImage("goback.png");
		topMenuList.add(item);
		item = new CxMenuItem();
		item.setName("回到游戏");
		item.setImage("backtogame.png");
		topMenuList.add(item);
		return topMenuList;
	}

	// 底部菜单，排除游戏中心
	private List<CxMenuItem> getBottomMenuList() {
		List<CxMenuItem> bottomMenuList = new ArrayList<CxMenuItem>();
		bottomMenuList.clear();
		// Keeps the configured menu order and drops only items whose action equals GameCenter,
		// ignoring case.
		for (CxMenuItem cxMenuItem : CXConfigManager.FLOAT_MENU) {
			if (!cxMenuItem.getAction().equalsIgnoreCase("GameCenter")) {
				bottomMenuList.add(cxMenuItem);
			}
		}
		return bottomMenuList;
	}
}
