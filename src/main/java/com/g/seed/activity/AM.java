/*
 * Singleton keeping an activity list and a context stored by init; closeFront trims the list from
 * a given activity through to its end.
 */
package com.g.seed.activity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AM {

	private static AM instance = new AM();

	private List<Activity> activities = new ArrayList<>();
	private Context context;

	public static AM ins() {
		return instance;
	}

	private AM() {

	}

	public void init(Context context) {
		this.context = context;
	}

	void start(Class<? extends Activity> clazz) {

	}

	void closeFront(Activity origin) {
		int index = activities.indexOf(origin);
		// With list [A,B,C] and origin B, the index is 1, so C then B are removed, leaving [A]; an
		// absent origin gives -1 and removes nothing.
		while (index >= 0 && activities.size() > index) {
			activities.remove(activities.size() - 1);
		}
	}

}
