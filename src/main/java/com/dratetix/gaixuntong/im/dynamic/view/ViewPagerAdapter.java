/*
 * Pages a fixed list of pre-built views. instantiateItem adds the view for a position to the
 * pager's container, and destroyItem removes it again. The view itself serves as the page key,
 * which isViewFromObject compares by identity. Only the last page is clickable, and tapping it
 * calls goHome.
 */
package com.dratetix.gaixuntong.im.dynamic.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dratetix.gaixuntong.im.ui.LoginActivityG;

import java.util.List;

/**
 * Pages of the first-run guide. Tapping the last page marks the guide as seen (first_pref /
 * isFirstIn, read by WelcomeSelectActivity) and opens the login screen.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;

	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of a NullPointerException.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view, 0);
		// Only the last position gets a listener, and it is set again each time that page is
		// re-created.
		if (position == views.size() - 1) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome();
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void goHome() {
		SharedPreferences.Editor editor = activity.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes synchronously, so the flag is stored before the login screen starts.
		editor.commit();
		Intent intent = new Intent(activity, LoginActivityG.class);
		intent.putExtra("aotulogin", false);
		activity.startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from the login screen does not
		// return to it.
		activity.finish();
	}
}
