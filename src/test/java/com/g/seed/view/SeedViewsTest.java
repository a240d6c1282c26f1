/*
 * Exercises three seed widgets on a plain Robolectric activity. GEditText validates its text
 * against a regex attribute and, through ViewManager.buildPO, writes it into the form field named
 * by its name attribute. CountDown counts down from its time attribute on the main looper, which
 * the test advances by hand. QueueDialog shares one dialog among the tokens that are shown, and
 * tells only the still-open tokens when that dialog is cancelled.
 */
package com.g.seed.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.AttributeSet;

import com.dratetix.gaixuntong.im.web.form.RegisterForm;
import com.g.seed.R;
import com.g.seed.autowired.ViewManager;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeedViewsTest {
	/**
	 * A bare activity, used as the context and content holder for each widget.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void gEditTextChecksItsRegexAndFillsTheFormFieldOfItsName() throws Exception {
		// name picks the form field, rex the required pattern, err the error text, and expression
		// the binding.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.name, "userPassword")
				.addAttribute(R.attr.rex, "\\d{6}").addAttribute(R.attr.err, "six digits")
				.addAttribute(R.attr.expression, "${bean}").build();
		GEditText edt = new GEditText(activity, attrs);
		activity.setContentView(edt);
		RegisterForm form = new RegisterForm();
		edt.setText("12a");
		// "12a" does not match six digits, so buildPO returns false and marks the field with the
		// err text.
		assertFalse(ViewManager.buildPO(activity, form));
		assertEquals("six digits", edt.getError().toString());
		edt.setText("123456");
		// With a valid value, buildPO copies it into the private userPassword field, which is read
		// back below through reflection.
		assertTrue(ViewManager.buildPO(activity, form));
		Field f = RegisterForm.class.getDeclaredField("userPassword");
		f.setAccessible(true);
		assertEquals("123456", f.get(form));
		// update sets the value from an object, and value() reads it back.
		edt.update((Object) "654321");
		assertEquals("654321", edt.value());
	}

	@Test
	public void countDownCountsFromItsAttributes() {
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.format, "wait %s")
				.addAttribute(R.attr.first_text, "send").addAttribute(R.attr.onfinish_text, "again")
				.addAttribute(R.attr.time, "2").addAttribute(R.attr.auto, "true").build();
		// With auto set to true, the count starts right away, while the text still shows
		// first_text.
		CountDown cd = new CountDown(activity, attrs);
		assertEquals("send", cd.getText().toString());
		// After one of the two seconds, format is filled with the seconds left: "wait 1".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("wait 1", cd.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// At zero, onfinish_text is shown and the widget stops waiting.
		assertEquals("again", cd.getText().toString());
		assertFalse(cd.isWaiting());
	}

	@Test
	public void queueDialogIsSharedAndItsCancelTellsTheOpenTokens() {
		final int[] invalid = new int[2];
		QueueDialog.Token t1 = QueueDialog.show(activity, new DialogSetting().setCancelable(true));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A second show reuses the open dialog instead of creating another one, as the next assert
		// checks.
		QueueDialog.Token t2 = QueueDialog.show(activity, new DialogSetting().setText("two").setCancelable(true));
		t1.setsListener(() -> invalid[0]++);
		t2.setsListener(() -> invalid[1]++);
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		// Closing t1 keeps the dialog, because t2 is still open.
		t1.close();
		assertTrue(dialog.isShowing());
		dialog.cancel();
		// Runs the work that the cancel posted, so the listeners have been called before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Only t2, still open when the dialog was cancelled, was told about it: [0, 1].
		assertEquals("[0, 1]", java.util.Arrays.toString(invalid));
	}
}
