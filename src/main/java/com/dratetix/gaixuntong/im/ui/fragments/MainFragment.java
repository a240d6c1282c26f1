package com.dratetix.gaixuntong.im.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.ui.MenuActivity;

/**
 * Main screen content: the message, contacts and dynamic pages with the bottom tab bar. The tabs
 * show a dot while their page has unread news. The dynamic page hides the tab bar while its comment
 * input is open; back then closes the input (isShowDynamicBootm / showBottm).
 */
public class MainFragment extends Fragment implements View.OnClickListener {

	private static final String[] TAGS = { "message", "contacts", "dynamic" };

	private MenuActivity.OpenMenuListener mOpenMenuListener;
	private MainFragmentMessage mMessage;
	private MainFragmentContacts mContacts;
	private MainFragmentDynamic mDynamic;
	private View mBottom;
	private View mMessageDot, mDynamicDot;
	private TextView[] mTabs;
	private boolean mShowDynamicBottom;

	public void addMenuListener(MenuActivity.OpenMenuListener listener) {
		mOpenMenuListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment, container, false);
		mBottom = view.findViewById(R.id.main_fragment_bottom);
		mMessageDot = view.findViewById(R.id.main_fragment_message_dot);
		mDynamicDot = view.findViewById(R.id.main_fragment_dynamic_dot);
		mTabs = new TextView[] { (TextView) view.findViewById(R.id.main_fragment_tab_message),
				(TextView) view.findViewById(R.id.main_fragment_tab_contacts),
				(TextView) view.findViewById(R.id.main_fragment_tab_dynamic) };
		for (TextView tab : mTabs)
			tab.setOnClickListener(this);

		FragmentManager fm = getChildFragmentManager();
		mMessage = (MainFragmentMessage) fm.findFragmentByTag(TAGS[0]);
		mContacts = (MainFragmentContacts) fm.findFragmentByTag(TAGS[1]);
		mDynamic = (MainFragmentDynamic) fm.findFragmentByTag(TAGS[2]);
		if (mMessage == null)
			mMessage = new MainFragmentMessage();
		if (mContacts == null)
			mContacts = new MainFragmentContacts();
		if (mDynamic == null)
			mDynamic = new MainFragmentDynamic();

		// The pages read these listeners while building their views, so they are set first.
		MainFragmentMessage.BottomChangeListener news = new MainFragmentMessage.BottomChangeListener() {
			@Override
			public void changemessage(boolean hasnew) {
				mMessageDot.setVisibility(hasnew ? View.VISIBLE : View.GONE);
			}

			@Override
			public void changedynamic(boolean hasnew) {
				mDynamicDot.setVisibility(hasnew ? View.VISIBLE : View.GONE);
			}
		};
		mMessage.addOpenMenuListener(mOpenMenuListener);
		mMessage.addBottomChangeListener(news);
		mContacts.addOpenMenuListener(mOpenMenuListener);
		mDynamic.addOpenMenuListener(mOpenMenuListener);
		mDynamic.addBottomChangeListener(news);
		mDynamic.addMainBottomListener(new MainFragmentDynamic.MainBottomListener() {
			@Override
			public void ShowMainBottm(boolean show) {
				mShowDynamicBottom = !show;
				mBottom.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});

		if (fm.findFragmentByTag(TAGS[0]) == null) {
			fm.beginTransaction().add(R.id.main_fragment_content, mMessage, TAGS[0])
					.add(R.id.main_fragment_content, mContacts, TAGS[1])
					.add(R.id.main_fragment_content, mDynamic, TAGS[2]).commit();
		}
		select(0);
		return view;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i])
				select(i);
		}
	}

	private void select(int index) {
		// Leaving the dynamic page closes its comment input, which brings the tab bar back.
		if (index != 2 && mShowDynamicBottom)
			showBottm();
		Fragment[] pages = { mMessage, mContacts, mDynamic };
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			if (i == index)
				ft.show(pages[i]);
			else
				ft.hide(pages[i]);
			mTabs[i].setTextColor(i == index ? Color.rgb(0xE6, 0x3F, 0x3F) : Color.DKGRAY);
		}
		ft.commit();
	}

	/**
	 * The support library hands an activity result to top-level fragments only, so the pages start
	 * their screens through this fragment and get the results from here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mDynamic.onActivityResult(requestCode, resultCode, data);
	}

	/** True while the dynamic page's comment input is open in place of the tab bar. */
	public boolean isShowDynamicBootm() {
		return mShowDynamicBottom;
	}

	/** Closes the dynamic page's comment input and shows the tab bar again. */
	public void showBottm() {
		mDynamic.hintBootm();
	}
}
