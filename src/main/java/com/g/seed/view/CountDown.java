/*
 * Shows a seconds countdown in a TextView. start() posts a one-second tick on a Handler; each tick
 * lowers curr, renders it through format and reposts itself until curr reaches min. At that point
 * onFinish shows onfinishText and calls the listener. The waiting flag is shared by start() and
 * the tick, and keeps a second start from posting a parallel chain.
 */
package com.g.seed.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.g.seed.R;
import com.g.seed.textresolver.GText;

import org.apache.commons.lang3.StringUtils;

/**
 * 倒计时提示文本控件
 *<p>
 *format 倒计时文本格式,使用String.format占位符显示剩余秒数<br/>
 *firstText 开始显示的文本<br/>
 *onfinishText 结束后显示的文本<br/>
 *max 最大秒数<br/>
 *autoStart 第一次渲染控件就开始倒计时<br/>
 */
public class CountDown extends TextView {
	
	public interface OnFinishListener {
		public void onFinish();
	}
	
	/**
	 * Tick interval; each tick removes one second from curr.
	 */
	private final int delayMillis = 1000;
	
	private String format;//倒计时文本
	private String firstText;//倒计时开始前的文本
	private String onfinishText;//倒计时结束时的文本
	private int max;//时间
	private boolean waiting = false;
	private int curr;//当前剩余秒数
	/**
	 * Lower bound where ticks stop; nothing in this class assigns it, so it stays 0.
	 */
	private int min;
	/**
	 * Zero-pad width for the shown number, derived from max in setMax.
	 */
	private int len;//显示位数(时间的最大值长度)
	
	private final Handler handler = new Handler();// 控制器 
	
	private OnFinishListener onFinishListener;

	public CountDown(Context context) {
		super(context);
	}
	
	public CountDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public CountDown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CountDown);
		
		this.format = typedArray.getString(R.styleable.CountDown_CountDownExpression);
		if(this.format==null) this.format = getResources().getString(R.string.countdown);
		this.onfinishText = typedArray.getString(R.styleable.CountDown_onFinishText);
		this.firstText = typedArray.getString(R.styleable.CountDown_firstText);
		// getMax() still returns the field default 0 here, so timeMax falls back to 0 when the
		// attribute is absent.
		this.setMax(typedArray.getInt(R.styleable.CountDown_timeMax, getMax()));
		boolean autoStart = typedArray.getBoolean(R.styleable.CountDown_autoStart, false);
		
		if(autoStart) start();
		
		typedArray.recycle();
		
		// Runs after a possible autoStart, so firstText, when set, replaces the max value that
		// start() just showed.
		if(this.firstText==null) showFormatedText(getMax());
		else this.setText(this.firstText);
	}
	
	// 倒计时任务
	private final Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			// The context is cast to Activity; once it is finishing, the tick does nothing and
			// posts no further tick.
			if(!((Activity)getContext()).isFinishing()) {
				showFormatedText(--curr);
				// With max 3 and min 0 the display goes 3, 2, 1, 0, and the tick that reaches 0
				// calls onFinish instead of reposting.
				waiting = curr>min;
				if(waiting) handler.postDelayed(this, delayMillis);
				else onFinish();
			}
		}
	};
	
	/**
	 * 开始倒计时
	 */
	public void start() {
		// Ignored while a countdown is running, so only one tick chain is posted at a time.
		if(this.waiting) return;
		
		showFormatedText(getMax());
		
		this.curr = getMax();
		// The first tick is posted even when max <= min; with max 0 it shows -1 and finishes at
		// once.
		this.waiting = curr>min;
		
		handler.postDelayed(tickTask, delayMillis);
	}
	
	/**
	 * 显示倒计时文字
	 * @param curr
	 */
	private void showFormatedText(Object curr) {
		// Pads with zeros to len digits: max 60 gives len 2, so 5 is shown as 05 before format is
		// applied.
		String _curr = StringUtils.leftPad(String.valueOf(curr), this.len, "0");
		this.setText(new GText(String.format(format, _curr)).exe());
	}

	protected void onFinish() {
		if(!TextUtils.isEmpty(onfinishText)) this.setText(onfinishText);
		if(onFinishListener!=null) onFinishListener.onFinish();
	}
	
	/**
	 * 检查是否还在倒计时,类似isRunning
	 * @return 是否还在倒计时
	 */
	public boolean isWaiting() {
		return this.waiting;
	}
	
	/**
	 * 返回倒计时结束监听器
	 * @return 倒计时结束监听器
	 */
	public OnFinishListener getOnFinishListener() {
		return onFinishListener;
	}
	
	/**
	 * 如果需要倒计时结束时需要执行一些东西，<br/>
	 * 可以设置该属性<br/>
	 * 此方法会在显示onfinishText之后执行
	 * @param onFinishListener 倒计时结束时执行的监听器
	 */
	public CountDown setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
		return this;
	}

	/**
	 * 返回最大时长秒量
	 * @return 最大时长秒量
	 */
	public int getMax() {
		return max;
	}

	/**
	 * 设置最大时长秒量
	 * @param max 最大时长秒量
	 */
	public void setMax(int max) {
		this.max = max;
		this.len = String.valueOf(max).length();
	}
}
