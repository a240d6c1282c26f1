/*
 * Shows a list of account strings to choose from, with a cancel button. ready creates the adapter
 * on the multi_account_item layout and sends item clicks to the listener's onSelect. setData
 * replaces the list and must follow ready, which creates the adapter.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.g.seed.adapter.MyAdapter;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.GIntent;
import com.g.seed.autowired.Inject;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.autowired.ViewManagerCallBack;
import com.dratetix.gaixuntong.im.R;

import java.util.List;

@Autowired(R.layout.multi_account_login)
public class MultiAccountView extends RelativeLayout implements ViewManagerCallBack {
	@InjectView
	private ListView lvAccounts;

	public MultiAccountView(Context context) {
		super(context);
	}

	public MultiAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MyAdapter<String> adapter;
	@Inject
	private List<String> accounts;

	@Override
	public void ready(GIntent intent) {
		adapter = new MyAdapter<String>(getContext(), R.layout.multi_account_item);
		lvAccounts.setAdapter(adapter);
		lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Neither this nor cancel checks the listener for null, so setL must be called
				// before the user can tap a row or cancel.
				l.onSelect(adapter.getBean(position));
			}
		});
	}

	@OnClick2(R.id.btn_cancel)
	void cancel(View v) {
		l.onCancel();
	}

	/**
	 * notifyDataSetChanged makes the ListView redraw its rows from the new list.
	 */
	public void setData(List<String> accounts) {
		adapter.setBeanList(accounts);
		adapter.notifyDataSetChanged();
	}

	private MultiAccountViewListener l;

	public MultiAccountViewListener getL() {
		return l;
	}

	public void setL(MultiAccountViewListener l) {
		this.l = l;
	}

	public interface MultiAccountViewListener {
		void onSelect(String account);

		void onCancel();
	}
}
