package com.g.seed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.g.seed.autowired.Params;
import com.g.seed.autowired.TargetProxy;
import com.g.seed.autowired.ViewManager;
import com.g.seed.util.MT;
import com.g.seed.util.Messager;
import com.g.seed.web.form.IForm;
import com.g.seed.web.resultlistener.IJsonResultListener;

import java.io.Serializable;

/**
 * Base screen: onCreate(Bundle, layout) sets the layout and injects the annotated fields from the
 * intent's extras (a bean handed to startActivity is the extra "bean") and renders the views with
 * expressions from those extras. update() renders the
 * views with expressions from the bean merged into those params. The screen finishes on the
 * "clear_activity" message.
 */
public class ActivityBase extends Activity {
	private final Params params = new Params();

	protected void onCreate(Bundle savedInstanceState, int layoutResID) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResID);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				params.put(key, extras.get(key));
			}
			ViewManager.render(findViewById(android.R.id.content), params);
		}
		ViewManager.inject(new TargetProxy() {
			@Override
			public View findViewById(int id) {
				return ActivityBase.this.findViewById(id);
			}

			@Override
			public Object real() {
				return ActivityBase.this;
			}

			@Override
			public Context getContext() {
				return ActivityBase.this;
			}
		}, params);
		Messager.getInstance().putReceiver(new ClearReceiver(this));
	}

	/** Fills the form from the named form views and sends it, unless a view's check fails. */
	public void submit(IForm form, IJsonResultListener listener) {
		if (ViewManager.buildPO(this, form)) {
			ViewManager.submit(form, listener);
		}
	}

	public Activity self() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	public View getRootView() {
		return getWindow().getDecorView();
	}

	public void startActivity(Class<? extends Activity> clazz) {
		startActivity(new Intent(this, clazz));
	}

	/** The bean goes to the started screen as its "bean"; finish closes this one. */
	public void startActivity(Class<?> clazz, Serializable bean, boolean finish) {
		startActivity(new Intent(this, clazz).putExtra("bean", bean));
		if (finish) {
			finish();
		}
	}

	/** Keeps the bean's values (none for null) and renders the screen from all kept values. */
	public void update(Object bean) {
		if (bean != null) {
			params.putAll(new Params(bean));
		}
		ViewManager.render(findViewById(android.R.id.content), params);
	}

	/** Renders the screen from this bean alone and keeps nothing. */
	public void updateWithoutCache(Object bean) {
		ViewManager.render(findViewById(android.R.id.content), new Params(bean));
	}

	private static class ClearReceiver extends Messager.MReceiver<Activity> {
		ClearReceiver(Activity owner) {
			super(owner, MT.clear_activity);
		}

		@Override
		public void receive(String name, Messager.Data data) {
			owner().finish();
		}
	}
}
