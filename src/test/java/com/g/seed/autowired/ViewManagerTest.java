/*
 * Checks the annotation wiring of the seed library. Screen, an ActivityBase, gets views injected
 * by field name or by an explicit id. It also gets fields from intent extras, either bare or
 * through ${…} expressions, and has click handlers bound by method name or by id list. Panel is a
 * LinearLayout that ViewManager.flate inflates from its @Autowired layout. flate fills Panel from
 * a Params object and then calls ready.
 */
package com.g.seed.autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g.seed.R;
import com.g.seed.activity.ActivityBase;
import com.g.seed.util.Messager;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewManagerTest {

	/**
	 * Serializable, so it can travel as an intent extra.
	 */
	static class Bean implements Serializable {
		private static final long serialVersionUID = 1L;
		String name = "Ann";
	}

	public static class Screen extends ActivityBase {
		/**
		 * No id is given, and the test finds this field holding the view with R.id.txt, the id
		 * named like the field.
		 */
		@InjectView
		TextView txt;
		@InjectView(R.id.txtMsg)
		@OnClick("msgClicked")
		TextView msg;
		/**
		 * "${bean}" resolves to the "bean" extra object itself.
		 */
		@Inject("${bean}")
		Bean bean;
		/**
		 * A template with a dotted path, which gives "type: Ann" for the extra bean.
		 */
		@Inject("type: ${bean.name}")
		String intro;
		@Inject
		String modifyType;
		TextView clicked;
		int msgClicks;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The layout is passed to ActivityBase's two-argument onCreate. The fields are found
			// filled once setup() returns.
			super.onCreate(savedInstanceState, R.layout.dialog_seed);
		}

		/**
		 * Binds a click on R.id.txt to this method, which receives the clicked view.
		 */
		@OnClick2({ R.id.txt })
		void click(TextView v) {
			clicked = v;
		}

		void msgClicked(android.view.View v) {
			msgClicks++;
		}
	}

	/**
	 * Names the layout that flate inflates into the panel.
	 */
	@Autowired(R.layout.dialog_seed)
	static class Panel extends LinearLayout implements ViewManagerCallBack {
		@InjectView
		TextView txtMsg;
		@Inject
		String account;
		/**
		 * Holds the GIntent given to ready(), whose params are the same Params object passed to
		 * the ViewManager.
		 */
		GIntent ready;

		public Panel(Context context) {
			super(context);
		}

		@Override
		public void ready(GIntent intent) {
			ready = intent;
		}
	}

	@Test
	public void activityInjectsByNameBindsClicksAndReadsTheBean() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class)
				.putExtra("bean", new Bean()).putExtra("modifyType", "LoginPassword");
		Screen s = Robolectric.buildActivity(Screen.class, intent).setup().get();
		assertSame(s.findViewById(R.id.txt), s.txt);
		assertEquals("Ann", s.bean.name);
		assertEquals("type: Ann", s.intro);
		assertEquals("LoginPassword", s.modifyType);
		s.txt.performClick();
		s.msg.performClick();
		assertSame(s.txt, s.clicked);
		assertEquals(1, s.msgClicks);
		// The "clear_activity" message makes the screen finish.
		Messager.getInstance().send("clear_activity");
		assertTrue(s.isFinishing());
	}

	@Test
	public void flateInflatesTheLayoutInjectsAndCallsReady() {
		Panel p = new Panel(RuntimeEnvironment.getApplication());
		Params params = new Params();
		params.put("account", "GW1");
		// flate inflates the layout, injects "account" from the Params, and then calls ready.
		new ViewManager(p, params).flate();
		assertSame(p.findViewById(R.id.txtMsg), p.txtMsg);
		assertEquals("GW1", p.account);
		assertSame(params, p.ready.getParams());
	}
}
