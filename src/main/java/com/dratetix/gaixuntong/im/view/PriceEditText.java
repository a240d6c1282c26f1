/*
 * An EditText that checks decimal input on every change. Empty text or a lone dot reports "0" to
 * the listener. More than one dot, a value above max (when max is not 0), or more digits after the
 * dot than decimal (when decimal is not 0) restores the text captured before the edit and moves
 * the cursor to the end. Any other text is reported to the listener as typed.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

//描述:小数 输入控件
public class PriceEditText extends EditText {

	private Context mContext;
	/**
	 * Maximum number of digits after the dot; 0 means no limit.
	 */
	private int decimal = 0;
	private InputCompleteListener completeListener;
	//限制 最大值
	private float max = 0;

	public PriceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public PriceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	//初始化 限制
	public void init(int Decimal, float Max,InputCompleteListener listener) {
		// Sets the limits and the listener; until this is called, both limits are 0 and nothing is
		// reported.
		decimal = Decimal;
		max = Max;
		completeListener = listener;
	}
	//改变限制
	public void changeMax(float Max) {
		max =Max;
	}
	
	public PriceEditText(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * The full text captured in beforeTextChanged, restored when an edit is rejected.
	 */
	private CharSequence beforCharSequence;

	private void init() {
		// 文本变化监听
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
				// 判断输入数据 如果长度 为0 非法
				if (cs.length() == 0) {
					// Empty text and a lone dot are left as typed and report "0"; this also keeps
					// them from reaching the float parse in ismax.
					inputcomplete();
					return;
				}
				// 如果只输入了 . 非法
				if (cs.length() == 1) {
					if (cs.charAt(0) == '.') {
						inputcomplete();
						return;
					}
				}
				// 如果中间含有超过1个 . 非法
				if (getCount(cs) > 1) {
					// setText in resetText re-enters this watcher, so the restored text is checked
					// again and reported if it passes.
					resetText();
					return;
				}
				if(ismax(cs)){
					resetText();
					return;
				}
				if(isdecimal(cs)){
					resetText();
					return;
				}
				//完成
				if(completeListener!=null){
					completeListener.InputComplete(getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence bcs, int start,
                                          int count, int after) {
				beforCharSequence = getText().toString();
			}

			@Override
			public void afterTextChanged(Editable cs) {
			}
		});
	}

	private void inputcomplete() {
		// 不完成
		if (completeListener != null) {
			completeListener.InputComplete("0");
		}
	}

	private void resetText() {
		setText(beforCharSequence);
		setSelection(getText().length());
	}

	// 计算 含有 . 的个数
	private int getCount(CharSequence cs) {
		char c = '.';
		int poincoun = 0;
		for (int i = 0; i < cs.length(); i++) {
			if (c == cs.charAt(i)) {
				poincoun++;
			}
		}
		return poincoun;
	}
	
	//监测是否超出 最大输入界限
	private boolean ismax(CharSequence cs) {
		if(max !=0){
			// Example: with max 100, "100.5" parses to 100.5 and is rejected, while "100" passes.
			float ff = Float.valueOf(String.valueOf(cs));
			if (ff > max){
				return true;
			}
		}		
		return false;
	}
		
	//监测是否超出 小数点
	private boolean isdecimal(CharSequence cs) {
		if (decimal != 0) {
			int c = 0;
			for (int i = 0; i < cs.length(); i++) {
				if ('.' == cs.charAt(i)) {
					// Counts the characters after the first dot: in "12.345" the dot is at index
					// 2, so c = 6 - 3 = 3, which exceeds a decimal limit of 2. Text with no dot
					// leaves c at 0.
					c = cs.length()-(i+1);
					break;
				}
			}
			if (c > decimal) {
				return true;
			}
		}
		return false;
	}
	
	public interface InputCompleteListener {
		public void InputComplete(String value);
	}
}
