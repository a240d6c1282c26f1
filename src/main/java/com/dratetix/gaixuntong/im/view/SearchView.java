/*
 * Search box compound view. The constructor inflates my_search_view into this LinearLayout, looks
 * up the input, the delete icon and the bottom view, and then wires the listeners. Every text
 * change toggles the delete icon and sends the full current text to the registered
 * SearchViewListener, so callers can search as the user types. Clicking the delete icon clears the
 * input, which fires the text watcher and so reports an empty query.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratetix.gaixuntong.im.R;

public class SearchView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private EditText mInput;
	private ImageView delImageView;
	private View buttomView;
	private SearchViewListener listener;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating with this as root attaches the layout's children directly to this view.
		// initView must run before initDatas, because initDatas uses the views that initView
		// finds.
		LayoutInflater.from(context).inflate(R.layout.my_search_view, this);
		initView();
		initDatas();
	}

	private void initView() {
		mInput = (EditText) findViewById(R.id.my_search_view_input);
		delImageView = (ImageView) findViewById(R.id.my_search_view_del);
		buttomView = findViewById(R.id.my_search_view_v);
	}

	private void initDatas() {
		delImageView.setOnClickListener(this);
		mInput.addTextChangedListener(new EditChangeListener());
		mInput.setOnClickListener(this);
	}

	/**
	 * SearchViewListener 回调设置
	 */
	public void setSearchViewListener(SearchViewListener listener) {
		this.listener = listener;
	}

	private class EditChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text hides the delete icon and any other text shows it. For example, typing
			// "a" shows it, and deleting back to "" hides it again.
			if (s.toString().equals("")) {
				delImageView.setVisibility(View.GONE);
			} else {
				delImageView.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				listener.onSearch(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 通知开始搜索
	 * 
	 * @param text
	 */
	private void notifyStartSearching(String text) {
		// Reports the text first, then toggles the soft keyboard through the system input method
		// service.
		if (listener != null) {
			listener.onSearch(text);
		}
		// 切换软键盘
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 搜索回调接口
	 */
	public interface SearchViewListener {
		/**
		 * 输入内容变化时回调
		 */
		public void onSearch(String text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_search_view_del:
			// Setting empty text triggers onTextChanged, so the listener also receives "" as a
			// query.
			mInput.setText("");
			delImageView.setVisibility(View.GONE);
			break;
		}
	}

	public void setButtomVisible() {
		// Sets the my_search_view_v view to GONE, and no method here shows it again.
		buttomView.setVisibility(GONE);
	}
}
