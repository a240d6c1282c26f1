/*
 * Extends an expandable list with a pull-down refresh header that sits hidden above the first row,
 * held there by a negative top padding equal to its measured height. onScroll caches the first
 * visible position, and onTouchEvent uses it so that only a drag at the top of the list moves the
 * header. As the drag goes on, the state steps through pull, release-ready and refreshing, while
 * refreshHeaderView swaps the header's text, arrow and spinner to match. Releasing past the
 * threshold animates the header fully open through SmoothScrollRunnable and calls the listener.
 * The caller must then call onRefreshFinish, which after a delay hides the header again and
 * returns the state to done.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义下拉刷新 List
 * 
 */
public class PullToRefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 下拉刷新 */
	private final String PULL_TO_RELEASE_TAG = "下拉刷新";
	/** 松开刷新 */
	private final String RELEASE_TO_REFRESH_TAG = "松开刷新";
	/** 正在刷新 */
	private final String REFERSHING_TAG = "正在刷新";
	/** 松开刷新与下拉刷新 */
	private static final int PULL_TO_RELEASE = 0;
	/**
	 * The states cycle DONE to PULL_TO_RELEASE, back and forth with RELEASE_TO_REFRESH, then
	 * REFERSHING and DONE again; a release in PULL_TO_RELEASE goes straight back to DONE.
	 */
	private static final int RELEASE_TO_REFRESH = 1;
	/** 正在刷新 */
	private static final int REFERSHING = 2;
	/** 加载完成 */
	private static final int DONE = 3;
	/** 当前状态 */
	private int currentState = DONE;
	/**
	 * Turns the arrow from 0 to 180 degrees in 250 ms when the pull passes the threshold;
	 * fill-after keeps it turned.
	 */
	private RotateAnimation animation;// 向上箭头动画
	/**
	 * Turns the arrow from -180 back to 0 degrees in 200 ms when the pull drops back under the
	 * threshold.
	 */
	private RotateAnimation reverseAnimation;// 向下箭头动画
	private LinearLayout mHeaderView = null;
	private TextView mHeaderTag = null;
	private ImageView mHeaderArrow = null;
	private ImageView mHeaderLoading = null;
	private AnimationDrawable animationDrawable;

	/** HeaderView高度 */
	private int headViewHeight = 0;

	/**
	 * Y of the touch where the current pull began, reset to -1 on release; only meaningful while
	 * isRecored is true.
	 */
	private int startDownY = -1;
	private Timer mTimer;
	/**
	 * The padding animation in progress, kept so that a new one can stop it first.
	 */
	private SmoothScrollRunnable mcurrentScrollRunnable = null;
	/** 控制下拉刷新的利器 */
	private final Handler mHandler = new Handler();
	/**
	 * Adapter position of the first visible row, updated from onScroll; only 0, the header row,
	 * lets a drag move the header.
	 */
	private int firstVisibleItem = 0;

	/**
	 * True once startDownY is captured for the current gesture, so later moves measure from the
	 * same origin; cleared on ACTION_UP.
	 */
	private boolean isRecored = false;
	/**
	 * Set on entering RELEASE_TO_REFRESH, so that falling back to PULL_TO_RELEASE plays the
	 * reverse rotation once.
	 */
	private boolean isBack;
	/** 下拉刷新监听 */
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshExpandableListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initHeadView(getContext());
		// Registers itself as the scroll listener to keep firstVisibleItem current; another
		// setOnScrollListener call would replace it.
		this.setOnScrollListener(this);
	}

	/**
	 * 初始化顶部
	 */
	private void initHeadView(Context context) {
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_loading_header, null);
		mHeaderTag = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_loading_header_tag);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_loading_header_img);
		mHeaderLoading = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_loading_header_loading);
		this.addHeaderView(mHeaderView);

		// The header is not laid out yet, so it is measured by hand with an unbounded height to
		// learn its natural height.
		this.measureView(mHeaderView);
		headViewHeight = mHeaderView.getMeasuredHeight();
		// Padding of minus its own height pushes the content out of view; e.g. a 60 px header gets
		// -60, and padding 0 shows it fully.
		mHeaderView.setPadding(0, -headViewHeight, 0, 0);

		animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// 顶部加载动画
		mHeaderLoading.setVisibility(View.GONE);
		mHeaderLoading.setImageResource(R.drawable.loading_more);
		// The cast needs the loading drawable to be an AnimationDrawable; it is started only in
		// the refreshing state.
		animationDrawable = (AnimationDrawable) mHeaderLoading.getDrawable();
	}

	/**
	 * 构建顶部信息
	 */
	private void refreshHeaderView() {
		// Only updates the header widgets for currentState; callers set the state first, and the
		// padding is handled elsewhere.
		switch (currentState) {
		case PULL_TO_RELEASE:// 下拉刷新

			mHeaderTag.setText(PULL_TO_RELEASE_TAG);
			mHeaderTag.setVisibility(View.VISIBLE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderLoading.setVisibility(View.GONE);
			mHeaderArrow.clearAnimation();
			// Coming back from RELEASE_TO_REFRESH turns the arrow back down; coming from DONE, no
			// animation plays.
			if (isBack) {
				isBack = false;
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(reverseAnimation);
			}

			break;
		case RELEASE_TO_REFRESH:// 松开刷新
			mHeaderTag.setText(RELEASE_TO_REFRESH_TAG);

			mHeaderTag.setVisibility(View.VISIBLE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderLoading.setVisibility(View.GONE);
			mHeaderArrow.clearAnimation();
			mHeaderArrow.startAnimation(animation);

			break;
		case REFERSHING:// 正在刷新
			mHeaderTag.setText(REFERSHING_TAG);
			mHeaderTag.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderLoading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			break;
		case DONE:// 刷新完毕
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setImageResource(R.drawable.stick_allshare_normal_dup);
			mHeaderLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			break;
		}
	}

	/**
	 * 通知父布局，占用的宽，高；
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Parent spec and padding are both 0, so the width is left unconstrained; only the
		// measured height is used.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is kept exactly; MATCH_PARENT and WRAP_CONTENT are negative, so
		// they fall back to an unspecified height and the content decides.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			// No break follows, so a down event also runs the move logic below with a zero offset,
			// which is enough to switch DONE to PULL_TO_RELEASE.
			if (!isRecored && firstVisibleItem == 0) {
				isRecored = true;
				startDownY = (int) ev.getY();
			}
		case MotionEvent.ACTION_MOVE:// 移动
			int lastDownY = (int) ev.getY();
			// Captures the origin here too, for a gesture that started lower and scrolled the list
			// back to its top.
			if (!isRecored && firstVisibleItem == 0) {
				isRecored = true;
				startDownY = lastDownY;
			}
			if (currentState != REFERSHING) {// 非刷新状态
				int difY = lastDownY - startDownY;
				// The header moves half as far as the finger. E.g. with a 60 px header, dragging
				// 80 px gives -60 + 40 = -20, still pull; dragging 140 px gives -60 + 70 = 10,
				// past 0, so release.
				int paddingTop = -headViewHeight + difY / 2;

				if (firstVisibleItem == 0 && currentState == DONE) {
					currentState = PULL_TO_RELEASE;
					refreshHeaderView();
				}
				// While any part of the header shows, the event is consumed here and the list does
				// not scroll under the pull; dragging back above the origin falls through to the
				// list and leaves the padding at its last value.
				if (firstVisibleItem == 0 && paddingTop > -headViewHeight) {
					// Padding of exactly 0 changes neither state.
					if (paddingTop < 0 && currentState == RELEASE_TO_REFRESH) {// 由松开可以刷新状态转为准备刷新状态
						currentState = PULL_TO_RELEASE;
						refreshHeaderView();
					} else if (paddingTop > 0 && currentState == PULL_TO_RELEASE) {// 由下拉刷新状态转为松开刷新状态
						currentState = RELEASE_TO_REFRESH;
						isBack = true;
						refreshHeaderView();
					}
					mHeaderView.setPadding(0, paddingTop, 0, 0);
					return flag;
				}
			}
			break;
		case MotionEvent.ACTION_UP:// 松手
			startDownY = -1;
			// Released before the threshold: the header slides back out of view and no refresh
			// happens.
			if (currentState == PULL_TO_RELEASE) {// 视图隐藏
				smoothScrollTo(-headViewHeight);
				currentState = DONE;
			} else if (currentState == RELEASE_TO_REFRESH) {// 正在刷新
				currentState = REFERSHING;
				smoothScrollTo(0);
				refreshHeaderView();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefreshing();
				}
			}
			isBack = false;
			isRecored = false;
			break;
		}
		// Reached for down, up, cancel and drags that leave the header alone, so the list still
		// scrolls and clicks normally.
		flag = super.onTouchEvent(ev);
		return flag;
	}

	private final void smoothScrollTo(int y) {
		// Stopping the previous animation keeps two runnables from writing the padding at once.
		if (mcurrentScrollRunnable != null) {
			mcurrentScrollRunnable.stop();
		}
		int paddingTop = mHeaderView.getPaddingTop();

		// Nothing is posted when the header already sits at the target.
		if (paddingTop != y) {
			mcurrentScrollRunnable = new SmoothScrollRunnable(mHandler, paddingTop, y);
			mHandler.post(mcurrentScrollRunnable);
		}
	}

	/**
	 * Animates the header's top padding from a start value to a target over 290 ms with
	 * ease-in-ease-out timing. It reposts itself every 16 ms (1000 / 60 in integer math) until it
	 * lands on the target or is stopped.
	 */
	final class SmoothScrollRunnable implements Runnable {

		static final int ANIMATION_DURATION_MS = 290;
		static final int ANIMATION_FPS = 1000 / 60;

		private final Interpolator interpolator;
		private final int scrollToY;
		private final int scrollFromY;
		private final Handler handler;

		private boolean continueRunning = true;
		private long startTime = -1;
		private int currentY = -1;

		public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
			this.handler = handler;
			this.scrollFromY = fromY;
			this.scrollToY = toY;
			this.interpolator = new AccelerateDecelerateInterpolator();
		}

		@Override
		public void run() {

			/**
			 * Only set startTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {

				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION_MS;
				// Clamping to 0..1000 makes late frames land exactly on the target. E.g. 145 ms
				// in: 1000 * 145 / 290 = 500, the interpolator gives 0.5, so a run from 0 to -60
				// sets 0 - round(60 * 0.5) = -30.
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((scrollFromY - scrollToY) * interpolator.getInterpolation(normalizedTime / 1000f));
				this.currentY = scrollFromY - deltaY;
				mHeaderView.setPadding(0, this.currentY, 0, 0);
			}

			// If we're not at the target Y, keep going...
			if (continueRunning && scrollToY != currentY) {
				handler.postDelayed(this, ANIMATION_FPS);
			}
		}

		/**
		 * Clears the flag and removes the pending post, so a stopped runnable does not post itself
		 * again.
		 */
		public void stop() {
			this.continueRunning = false;
			this.handler.removeCallbacks(this);
		}
	}

	/**
	 * Built with the view, so it runs on the view's thread. Message 1 hides the header, sets DONE
	 * and also hides the arrow and tag, until the next pull's refreshHeaderView shows them again.
	 */
	private Handler fHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (1 == msg.what) {

				currentState = DONE;
				mHeaderView.setPadding(0, -headViewHeight, 0, 0);
				mHeaderTag.setText(PULL_TO_RELEASE_TAG);
				mHeaderView.setVisibility(View.VISIBLE);
				mHeaderLoading.setVisibility(View.GONE);
				animationDrawable.stop();
				mHeaderArrow.setVisibility(View.GONE);
				mHeaderTag.setVisibility(View.GONE);
				mHeaderArrow.setImageResource(R.drawable.stick_allshare_normal_dup);
			}
		}
	};

	/**
	 * Call once a refresh ends. A one-shot Timer waits 200 ms on its own thread, hands the reset
	 * to fHandler so the view changes run on the view's thread, then cancels itself; the state
	 * stays REFERSHING during the wait.
	 */
	public void onRefreshFinish() {
		mTimer = new Timer();
		final Timer timer = mTimer;
		mTimer.schedule(new TimerTask() {
			public void run() {
				fHandler.sendEmptyMessage(1);
				timer.cancel();
			}
		}, 200);
	}

	/**
	 * onRefreshing is called on a release past the threshold, after the header starts sliding
	 * open.
	 */
	public interface OnRefreshListener {
		public void onRefreshing();

		public void onLoadMoring();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}
}
