package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.dratetix.gaixuntong.im.ui.GuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (stubs/start && mvn -B -q test -Dtest=StartApp): hosts the app as a device
 * would, the manifest's Application first, then its launcher activity, against the stand-ins on
 * loopback. It lets the app's own timers run, follows each screen the app opens and saves a PNG
 * of each under target/screens/. On the first-run guide it does what a user does: turns to the
 * last page and taps it. It stops on a screen that opens nothing more by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** Lets the app's requests that the start left under way finish (see AppTestSupport.settle). */
	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<String> reached = new ArrayList<String>();
		while (intent != null && reached.size() < 10) {
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			reached.add(screen.getClass().getSimpleName());
			save(screen, reached.size() + "-" + screen.getClass().getSimpleName());
			intent = next(app);
			if (intent == null && screen instanceof GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				save(screen, reached.size() + "-" + screen.getClass().getSimpleName() + "-last");
				pager.getChildAt(0).performClick();
				intent = next(app);
			}
		}
		System.out.println("start: screens reached " + reached + ", saved in target/screens/");
		assertEquals(Arrays.asList("WelcomeSelectActivity", "GuideActivity", "LoginActivityG"), reached);
		assertFalse(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}

	/** Runs the main looper, its clock included, until the app opens a screen; null after 10 s of app time. */
	private static Intent next(Application app) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(10);
		}
		return null;
	}

	private static void save(Activity screen, String name) throws Exception {
		View decor = screen.getWindow().getDecorView();
		DisplayMetrics dm = screen.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
