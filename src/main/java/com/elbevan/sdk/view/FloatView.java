/*
 * Puts a draggable 60dp menu button in its own application window over the activity, opens a
 * horizontal popup of configured menu items beside it, and slides the button half off the left
 * edge when idle. The button's touch listener drives everything: a tap toggles the menu, and a
 * drag moves the window, then on release snaps it to x 0 and saves its y. Each show, tap or
 * release goes through startHalfRunable, which keeps at most one HalfRunnable pending on the
 * main-thread handler. That runnable dismisses the menu, shrinks the full-screen background popup
 * and animates the button aside. The isHalf flag, shared by both paths, decides whether a tap
 * opens the menu or only brings the button back.
 */
package com.elbevan.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cxgame.center.activity.CxGameCenterActivity;
import com.elbevan.sdk.CXConfigManager;
import com.elbevan.sdk.activity.CxMainActivity;
import com.elbevan.sdk.bean.CxMenuItem;
import com.elbevan.sdk.bean.CxUserInfo;
import com.elbevan.sdk.model.CxUserModel;
import com.elbevan.sdk.util.CommonUtils;
import com.elbevan.sdk.util.ResourcesUtil;
import com.elbevan.sdk.util.UserDateCacheUtil;

/**
 * 悬浮窗口
 */
@SuppressLint("NewApi")
public class FloatView {
	private Activity mContext;

	private WindowManager mWindowManager;
	/**
	 * Because gravity is LEFT|TOP, x and y are the button window's top-left in pixels; dragging,
	 * snapping and the outside-touch check all read or write them.
	 */
	private WindowManager.LayoutParams wmParams;

	private LinearLayout mainLayout;
	private ImageView floatView;
	private LinearLayout popmenuLayout;
	private PopupWindow popupWindow;

	// 延迟半隐藏
	private Handler handler;
	/**
	 * Milliseconds the button stays fully out before the delayed half-hide starts.
	 */
	private int delay = 3000;
	/**
	 * Set true only when a half-hide finishes and set false only by a delayed startHalfRunable;
	 * while it is true, a tap brings the button back instead of opening the menu.
	 */
	private boolean isHalf = false;
	/**
	 * The one runnable currently posted or animating; each startHalfRunable cancels it and
	 * replaces it.
	 */
	private HalfRunnable halfRunnale;

	// 背景
	private PopupWindow popupBg;
	/**
	 * Content of popupBg, sized to the full screen while the button is out and to 0x0 once the
	 * button is tucked away.
	 */
	private LinearLayout bgLayout;

	// 尺寸
	private int dip_2;
	private int dip_5;
	private int dip_10;
	private int dip_15;
	private int dip_20;
	private int dip_45;
	private int dip_50;
	private int dip_60;
	private int dip_75;

	// 屏幕宽高
	private int screentWidth;
	/**
	 * Display size in pixels, read once in the constructor and used as the full size of the
	 * background popup.
	 */
	private int screentHeight;

	public FloatView(Activity activity) {
		mContext = activity;
		dip_2 = CommonUtils.dip2px(mContext, 2);
		dip_5 = CommonUtils.dip2px(mContext, 5);
		dip_10 = CommonUtils.dip2px(mContext, 10);
		dip_15 = CommonUtils.dip2px(mContext, 15);
		dip_20 = CommonUtils.dip2px(mContext, 20);
		dip_45 = CommonUtils.dip2px(mContext, 45);
		dip_50 = CommonUtils.dip2px(mContext, 50);
		dip_60 = CommonUtils.dip2px(activity, 60);
		dip_75 = CommonUtils.dip2px(activity, 75);

		// Bound to the main looper so the half-hide runnable can touch views and the window
		// manager.
		handler = new Handler(mContext.getMainLooper());

		mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// FLAG_NOT_FOCUSABLE leaves key input with the activity while the button floats above it.
		wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screentWidth = dm.widthPixels;
		screentHeight = dm.heightPixels;
		// A cached -1 means no saved position. Otherwise the y saved on the last drag release is
		// reused. Example default: a 1920 px height and dip_60 of 180 px give (1920 - 180) / 2 =
		// 870.
		float yPosition = UserDateCacheUtil.getFloatViewYPosition();
		if (yPosition != -1) {
			wmParams.y = (int) yPosition;
		} else { // 默认垂直居中
			wmParams.y = (dm.heightPixels - dip_60) / 2;
		}
		mainLayout = new LinearLayout(activity);
		// Kept hidden until show(), even though the constructor adds it to the window manager.
		mainLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams floatViewLayoutParams = new LinearLayout.LayoutParams(dip_60, dip_60);
		floatView = new ImageView(activity);
		String imageResource = "sidebar_bg";
		// A drawable found by name wins; otherwise the cxsdk_-prefixed drawable id is used.
		Drawable sildebarNormalDrawable = ResourcesUtil.getDrawable(activity, imageResource);
		if (sildebarNormalDrawable != null) {
			floatView.setImageDrawable(sildebarNormalDrawable);
			floatView.setScaleType(ScaleType.FIT_XY);
			floatView.setAdjustViewBounds(true);
		} else {
			floatView.setImageResource(ResourcesUtil.getDrawableId(activity, "cxsdk_" + imageResource));
		}
		floatView.setOnTouchListener(new OnTouchListener() {
			// Stays true from ACTION_DOWN until a move shifts both axes, so ACTION_UP can tell a
			// tap from a drag.
			private boolean isClick = false;
			private float x;
			private float y;
			private float mTouchStartX;
			private float mTouchStartY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				y = event.getRawY();
				switch (event.getAction()) {
					// 按下
					case MotionEvent.ACTION_DOWN: {
						isClick = true;
						// Touch point inside the button; subtracting it from the raw coordinates
						// keeps that point under the finger while dragging.
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						// Cancels a pending half-hide and undoes a finished one, so the button is
						// fully visible while touched.
						stopHalfRunable();
						break;
					}
					// 滑动
					case MotionEvent.ACTION_MOVE: {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}

						// 两个方向都有位移时才改变坐标
						float offsetX = Math.abs(event.getX() - mTouchStartX);
						float offsetY = Math.abs(event.getY() - mTouchStartY);
						// A move along one axis only also leaves isClick true, so its release
						// still counts as a tap.
						if (offsetX == 0 || offsetY == 0) {
							break;
						}

						isClick = false;
						// Example: raw (300, 900) with a touch start of (20, 30) moves the window
						// to x 280, y 870.
						offsetX = x - mTouchStartX;
						offsetY = y - mTouchStartY;
						wmParams.x = (int) offsetX;
						wmParams.y = (int) offsetY;
						mWindowManager.updateViewLayout(mainLayout, wmParams);
						break;
					}
					// 抬起
					case MotionEvent.ACTION_UP: {
						// A tap on a half-hidden button falls through to the else branch, which
						// re-snaps it and restarts the delayed hide instead of opening the menu.
						if (isClick && !isHalf) {
							if (popupWindow != null && popupWindow.isShowing()) {
								hidePopupMenu();
							} else {
								showPopupMenu();
							}
						} else {
							// Only y is stored; x is reset to 0 right below.
							UserDateCacheUtil.saveFloatViewYPosition(wmParams.y);

							// x贴靠左边
							wmParams.x = 0;
							mWindowManager.updateViewLayout(mainLayout, wmParams);
							startHalfRunable(true);
						}
						break;
					}
					default:
						break;
				}
				return true;
			}
		});

		// 组装悬浮框
		mainLayout.addView(floatView, floatViewLayoutParams);
		// 按钮上的字：叠在按钮上，触摸仍落到按钮
		LinearLayout.LayoutParams floatTvLayoutParams = new LinearLayout.LayoutParams(dip_60, dip_60);
		floatTvLayoutParams.leftMargin = -dip_60;
		TextView floatTv = new TextView(activity);
		floatTv.setText("菜单");
		floatTv.setGravity(Gravity.CENTER);
		floatTv.setTextColor(Color.WHITE);
		mainLayout.addView(floatTv, floatTvLayoutParams);
		// The window is added before initPopupBg, which shows the background popup using
		// mainLayout as its anchor.
		mWindowManager.addView(mainLayout, wmParams);

		initPopupBg();
		initPopupMenu();
	}

	/**
	 * 控制背景
	 */
	private void initPopupBg() {
		bgLayout = new LinearLayout(mContext);
		// While this layer is full-screen, any tap outside the button lands here and half-hides
		// the button at once.
		bgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startHalfRunable(false);
			}
		});

		if (popupBg == null) {
			// Shown full-screen at 0,0. HalfRunnable shrinks it to 0x0 so that taps reach the
			// activity again.
			popupBg = new PopupWindow(bgLayout, screentWidth, screentHeight);
		}
		popupBg.setBackgroundDrawable(new BitmapDrawable());
		popupBg.showAtLocation(mainLayout, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 初始化弹出菜单
	 */
	private void initPopupMenu() {
		// Builds one horizontal row with one column per FLOAT_MENU entry; when the list is null,
		// the popup holds only its padding and background.
		popmenuLayout = new LinearLayout(mContext);
		popmenuLayout.setPadding(dip_10, 0, dip_10, 0);
		if (CXConfigManager.FLOAT_MENU != null) {
			for (final CxMenuItem menuItem : CXConfigManager.FLOAT_MENU) {
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				itemLayoutParams.topMargin = dip_5;
				itemLayoutParams.bottomMargin = dip_5;
				itemLayoutParams.leftMargin = dip_20;
				LinearLayout itemLayout = new LinearLayout(mContext);
				itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams itemIvParams = new LinearLayout.LayoutParams(dip_20, dip_20);
				// Modules are matched by substring and the checks are independent, so one module
				// can add several icons or none, leaving only the label.
				if (menuItem.getModule().contains("PersonalCenter")) {
					// 个人中心
					ImageView itemIv = new ImageView(mContext);
					itemIv.setImageResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_sidebar_my_selector"));
					itemIv.setScaleType(ScaleType.FIT_XY);
					itemIv.setAdjustViewBounds(true);
					itemLayout.addView(itemIv, itemIvParams);
				}

				if (menuItem.getModule().contains("CustomerService")) {
					// 客服中心
					ImageView itemIv = new ImageView(mContext);
					itemIv.setImageResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_sidebar_customer_service_selector"));
					itemIv.setScaleType(ScaleType.FIT_XY);
					itemIv.setAdjustViewBounds(true);
					itemLayout.addView(itemIv, itemIvParams);
				}

				if (menuItem.getModule().contains("GameCenter")) {
					// 游戏中心
					ImageView itemIv = new ImageView(mContext);
					itemIv.setImageResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_sidebar_gamecenter_selector"));
					itemIv.setScaleType(ScaleType.FIT_XY);
					itemIv.setAdjustViewBounds(true);
					itemLayout.addView(itemIv, itemIvParams);
				}

				if (menuItem.getModule().contains("BBS")) {
					// 论坛
					ImageView itemIv = new ImageView(mContext);
					itemIv.setImageResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_sidebar_bbs_selector"));
					itemIv.setScaleType(ScaleType.FIT_XY);
					itemIv.setAdjustViewBounds(true);
					itemLayout.addView(itemIv, itemIvParams);
				}

				if (menuItem.getModule().contains("OfficialWebsite")) {
					// 官网
					ImageView itemIv = new ImageView(mContext);
					itemIv.setImageResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_sidebar_official_website_selector"));
					itemIv.setScaleType(ScaleType.FIT_XY);
					itemIv.setAdjustViewBounds(true);
					itemLayout.addView(itemIv, itemIvParams);
				}

				LinearLayout.LayoutParams itemTvParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, dip_15);
				itemTvParams.topMargin = dip_2;

				TextView itemTv = new TextView(mContext);
				itemTv.setText(menuItem.getName());
				itemTv.setTextSize(10);
				itemLayout.addView(itemTv, itemTvParams);

				itemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hidePopupMenu();
						// An action of GameCenter, in any case, opens CxGameCenterActivity with
						// the user id (when a user exists) and the host type; every other action
						// opens CxMainActivity carrying the whole menu item.
						if ("GameCenter".equalsIgnoreCase(menuItem.getAction())) {
							Intent intent = new Intent(mContext, CxGameCenterActivity.class);
							CxUserInfo user = CxUserModel.getUser();
							if (user != null) {
								intent.putExtra("userId", user.getUid());
							}
							intent.putExtra("hostType", CXConfigManager.ENVIROMENT_TYPE);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, CxMainActivity.class);
							intent.putExtra("SELECT_MENUITEM", menuItem);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					}
				});

				popmenuLayout.addView(itemLayout, itemLayoutParams);
			}
		}

		// Falls back to the packaged cxsdk_popwindow_bg resource when the named nine-patch is not
		// found.
		NinePatchDrawable cxsdk_popwindow_bg = ResourcesUtil.getNinePatchDrawable(mContext,
				"popwindow_bg.9", 240);
		if (cxsdk_popwindow_bg != null) {
			popmenuLayout.setBackgroundDrawable(cxsdk_popwindow_bg);
		} else {
			popmenuLayout.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_popwindow_bg"));
		}

		if (popupWindow == null) {
			popupWindow = new PopupWindow(popmenuLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// An outside touch inside the button's rectangle (from wmParams and the view size)
				// is consumed, leaving the toggle to the button's own handler. Any other outside
				// touch starts an immediate half-hide, which also dismisses the menu, and returns
				// false.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					float x = event.getRawX();
					float y = event.getRawY();
					float sx = wmParams.x;
					float ex = sx + floatView.getWidth();
					float sy = wmParams.y;
					float ey = sy + floatView.getHeight();
					if (x >= sx && x <= ex && y >= sy && y <= ey) {
						return true;
					} else {
						startHalfRunable(false);
					}
				}
				return false;
			}
		});
	}

	private void showPopupMenu() {
		// Example: if dip2px gives 180 and 135, yDirection is 180 - 45 / 2 = 158. The menu's top
		// then sits 22 px below the button's top and dip_50 to the right of its left edge.
		int yDirection = dip_60 - (dip_60 - dip_45) / 2;
		if (popupWindow != null) {
			popupWindow.showAsDropDown(floatView, dip_50, -yDirection);
		}
		// The menu stays open only until the delayed half-hide runs, because that run dismisses
		// it.
		startHalfRunable(true);
	}

	private void hidePopupMenu() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		startHalfRunable(true);
	}

	public void show() {
		// Schedules the delay before revealing the button, so the button tucks away 3 s after
		// appearing unless it is touched.
		startHalfRunable(true);

		mainLayout.setVisibility(View.VISIBLE);
		mWindowManager.updateViewLayout(mainLayout, wmParams);
	}

	public void hide() {
		// Only hides the view; a posted half-hide is not cancelled.
		mainLayout.setVisibility(View.GONE);
	}

	/**
	 * 销毁
	 */
	public void destory() {
		// Cancels the pending animation before the view and popups go away. A later show() would
		// call updateViewLayout on a view the window manager no longer holds.
		if (halfRunnale != null) {
			handler.removeCallbacks(halfRunnale);
		}
		mWindowManager.removeViewImmediate(mainLayout);
		if (popupBg != null) {
			popupBg.dismiss();
			popupBg = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 开始半隐藏
	 */
	public void startHalfRunable(boolean isDelay) {
		if (halfRunnale != null) {
			handler.removeCallbacks(halfRunnale);
		}
		// Slides by dip_75 / 1.5 px over 150 ms. Example: with dip_75 at 225 px, the target scroll
		// is 150 px.
		halfRunnale = new HalfRunnable(0, (int) (dip_75 / 1.5), 150);
		if (isDelay) {
			isHalf = false;
			// Restores the background to full screen only if an earlier run shrank it to zero
			// width, so outside taps are caught again while the button is out.
			if (popupBg != null && popupBg.getWidth() == 0) {
				popupBg.update(bgLayout, screentWidth, screentHeight);
			}
			// 延迟后再执行半隐藏
			handler.postDelayed(halfRunnale, delay);
		} else {
			// 立刻半隐藏
			handler.post(halfRunnale);
		}
	}

	/**
	 * 关闭半隐藏
	 */
	public void stopHalfRunable() {
		// Undoes a finished slide by restoring full opacity and removing the scroll offset.
		mainLayout.setAlpha(1f);
		mainLayout.scrollTo(0, 0);

		if (halfRunnale != null) {
			handler.removeCallbacks(halfRunnale);
		}
	}

	/**
	 * Animates mainLayout's horizontal scroll from from to to over delay ms with deceleration,
	 * reposting itself every 8 ms until it reaches the target.
	 */
	private class HalfRunnable implements Runnable {
		private int from;
		private int to;
		private long time;
		private long delay;
		private Interpolator interpolator;
		private int distance;
		private int position;

		public HalfRunnable(final int from, final int to, final long delay) {
			this.interpolator = new DecelerateInterpolator();
			this.delay = delay;
			this.from = from;
			this.to = to;
			this.time = -1;
			// Negative for this slide (0 - 150 = -150), so from - moved grows toward to.
			this.distance = this.from - this.to;
			// -1 differs from any positive target, so the first run always reposts.
			this.position = -1;
		}

		@Override
		public void run() {
			if (popupBg != null) {
				// Every run shrinks the background and dismisses the menu, so both end as soon as
				// hiding starts.
				popupBg.update(bgLayout, 0, 0);
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			// 如果一下子就完成了半隐藏就直接返回
			if (delay <= 0) {
				floatView.scrollTo(0, to);
				return;
			}

			if (time == -1) {
				// 开始Runnable
				time = System.currentTimeMillis();
			} else {
				long t = System.currentTimeMillis();
				// Elapsed time as per-mille of the duration, clamped to 0..1000. Example: 75 ms
				// into 150 ms gives 500; DecelerateInterpolator gives 0.75; moved = round(-150 *
				// 0.75) = -112, so position is 112.
				t = (t - time) * 1000 / delay;
				t = Math.max(Math.min(t, 1000), 0);
				int moved = Math.round(distance * interpolator.getInterpolation(t / 1000f));
				position = from - moved;

				// When the layout has a non-zero x, the slide is skipped and the button is only
				// dimmed and marked half-hidden.
				if (mainLayout.getX() != 0) {
					isHalf = true;
					mainLayout.setAlpha(180 / 255f);
					mWindowManager.updateViewLayout(mainLayout, wmParams);
					return;
				} else {
					mainLayout.scrollTo(position, 0);
				}
			}
			// Stops only when position equals to exactly. That happens once progress reaches 1000,
			// since the interpolator returns 1 there and round(distance * 1) is distance.
			if (to != position) {
				handler.postDelayed(this, 8);
			} else {
				// 180/255 leaves the tucked button about 71% opaque.
				isHalf = true;
				mainLayout.setAlpha(180 / 255f);
				mWindowManager.updateViewLayout(mainLayout, wmParams);
			}
		}
	}
}
