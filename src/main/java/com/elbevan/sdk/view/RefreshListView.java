/*
 * A ListView with two collapsible rows: a footer with a load-more control, and a header with an
 * arrow, progress bar, status text and last-refresh time whose content follows a three-state
 * status. Both rows are hidden by measuring them and setting their top padding to minus their
 * height, and are shown by resetting that padding to 0. Tapping the footer's load-more text sets
 * isLoadingMore, collapses the footer and calls the OnRefreshListener. The owner then calls
 * hideFooterView to clear the flag, and hideHeaderView to reset the header. The list registers
 * itself as its own scroll listener to track its position.
 */
package com.elbevan.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbevan.sdk.listener.OnRefreshListener;
import com.elbevan.sdk.util.ResourcesUtil;

import java.text.SimpleDateFormat;

//写好一个listview的头布局
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "RefreshListView";

	// ---------------下拉刷新---------------
	private static final int DOWN_PULL_REFRESH = 0;
	private static final int RELEASE_REFRESH = 1;
	private static final int REFRESHING = 2;

	/**
	 * Read by refreshHeaderView to choose the header text and arrow animation; hideHeaderView
	 * resets it to DOWN_PULL_REFRESH.
	 */
	private int currentState = DOWN_PULL_REFRESH;

	private Animation upAnimation;
	private Animation downAnimation;

	private int firstVisibleItemPosition;// 当前显示的第一个条目的索引
	private ImageView ivArrow;// 头条目的箭头
	private ProgressBar mProgressBar;// 头条目的进度条
	private TextView tvState;// 头条目文字
	private TextView tvLastUpdateTime;// 最后刷新时间

	// 头布局
	private View headerView;
	/**
	 * Measured in initHeaderView; its negation is the top padding that collapses the header.
	 */
	private int headerViewHeight;// 头布局的高度

	private int downY;

	// ---------------加载更多---------------

	private View footerView;// 脚布局
	private int footerViewHeight;// 脚布局的高度

	private boolean isScrollToBottom;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooterView();
		// 设置屏幕滚动监听的回调
		setOnScrollListener(this);
	}

	/**
	 * 初始化脚布局
	 */
	private void initFooterView() {
		// The layout and view ids are looked up by name through ResourcesUtil.
		footerView = View.inflate(getContext(), ResourcesUtil.getLayoutId(getContext(), "cxsdk_listview_footer"), null);

		TextView tv_loadmore = (TextView) footerView.findViewById(ResourcesUtil.getViewID(getContext(), "tv_loadmore"));
		// 主动通知系统帮我们去拿childView的宽高
		footerView.measure(0, 0);
		// measure(0, 0) passes an UNSPECIFIED spec, so the footer reports its natural height; a
		// padding of minus that height (for example, -120 for a 120 px footer) collapses it while
		// it stays attached to the list.
		footerViewHeight = footerView.getMeasuredHeight();
		// 隐藏脚布局
		footerView.setPadding(0, -footerViewHeight, 0, 0);

		// 给ListView添加footerView
		addFooterView(footerView);

		tv_loadmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isLoadingMore flag makes repeated taps trigger onLoadingMore only once until
				// hideFooterView clears it.
				if (!RefreshListView.this.isLoadingMore) {
					// 将是否正在加载更多改成true
					RefreshListView.this.isLoadingMore = true;
					// 隐藏脚布局
					footerView.setPadding(0, -footerViewHeight, 0, 0);

					// The listener is optional; without one, a tap only collapses the footer and
					// sets the flag.
					if (mOnRefershListener != null) {
						mOnRefershListener.onLoadingMore();
					}
				}
			}
		});
	}

	/**
	 * 初始化头布局
	 */
	private void initHeaderView() {
		headerView = View.inflate(getContext(), ResourcesUtil.getLayoutId(getContext(), "cxsdk_listview_header"), null);
		ivArrow = (ImageView) headerView.findViewById(ResourcesUtil.getViewID(getContext(), "iv_listview_header_arrow"));
		mProgressBar = (ProgressBar) headerView.findViewById(ResourcesUtil.getViewID(getContext(), "pb_listview_header"));
		tvState = (TextView) headerView.findViewById(ResourcesUtil.getViewID(getContext(), "tv_listview_header_state"));
		tvLastUpdateTime = (TextView) headerView.findViewById(ResourcesUtil.getViewID(getContext(), "tv_listview_header_last_update_time"));
		// The header starts with the time it was built; hideHeaderView stamps a new time after
		// each refresh.
		tvLastUpdateTime.setText("最后刷新时间: " + getLastUpdateTime());

		// 主动通知系统，帮我们去测量childview的宽高
		headerView.measure(0, 0);

		// 测量头布局的高
		headerViewHeight = headerView.getMeasuredHeight();

		// 影藏头布局（从顶部偏移height个位置）
		headerView.setPadding(0, -headerViewHeight, 0, 0);

		// 给listView设置头布局
		addHeaderView(headerView);

		// The animations are created together with the header, because only refreshHeaderView uses
		// them.
		initAnimation();
	}

	/**
	 * 获取系统的当前时间
	 * 
	 * @return
	 */
	private String getLastUpdateTime() {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Uses a new formatter on each call, with the device's default locale and time zone.
		return sdf.format(System.currentTimeMillis());
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// 向上转的动画
		upAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Turns the arrow half a turn about its centre over 500 ms; setFillAfter keeps it at the
		// end angle instead of snapping back.
		upAnimation.setDuration(500);
		upAnimation.setFillAfter(true);

		// 向下转的动画
		downAnimation = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		// Starts at -180, where the up animation stops, and ends at -360, which looks the same as
		// 0, so the arrow returns to its original direction without a jump.
		downAnimation.setDuration(500);
		downAnimation.setFillAfter(true);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * 根据当前的状态刷新头布局的内容
	 */
	private void refreshHeaderView() {
		// REFRESHING swaps the arrow for the progress bar; clearAnimation comes first so the held
		// rotation is dropped before the arrow is hidden.
		switch (currentState) {
		case DOWN_PULL_REFRESH:
			tvState.setText("下拉刷新");
			ivArrow.startAnimation(downAnimation);
			break;
		case RELEASE_REFRESH:
			tvState.setText("松开刷新");
			ivArrow.startAnimation(upAnimation);
			break;
		case REFRESHING:
			ivArrow.clearAnimation();
			ivArrow.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			tvState.setText("正在刷新中...");
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer row, so with 10 data rows plus the footer, the list
		// counts as at the bottom once position 10 is the last visible.
		firstVisibleItemPosition = firstVisibleItem;

		// 最后一个可见条目的索引值 == 总条目数-1 时即滚动到底部
		if (getLastVisiblePosition() == totalItemCount - 1) {
			isScrollToBottom = true;
		} else {
			isScrollToBottom = false;
		}
	}

	private OnRefreshListener mOnRefershListener;
	private boolean isLoadingMore = false;

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefershListener = listener;
	}

	/**
	 * 隐藏头布局
	 */
	public void hideHeaderView() {
		// 影藏头布局
		headerView.setPadding(0, -headerViewHeight, 0, 0);

		// Restores the arrow and hides the progress bar, undoing what the REFRESHING case of
		// refreshHeaderView set.
		ivArrow.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		tvState.setText("下拉刷新");
		tvLastUpdateTime.setText("最后刷新时间: " + getLastUpdateTime());
		currentState = DOWN_PULL_REFRESH;
	}

	/**
	 * 隐藏脚布局
	 */
	public void hideFooterView() {
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		// Clearing the flag here is what lets the next footer tap load more again.
		isLoadingMore = false;
	}

	/**
	 * Shows or collapses the footer by padding only; unlike hideFooterView, it leaves
	 * isLoadingMore unchanged.
	 */
	public void setFootViewShow(boolean show) {
		if (show) {
			footerView.setPadding(0, 0, 0, 0);
		} else {
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
	}
}
