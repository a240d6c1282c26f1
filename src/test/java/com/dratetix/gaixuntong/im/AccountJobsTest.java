/*
 * Drives the app's account screens under Robolectric against the stub backend that stubs/start
 * runs. Each test registers fresh users over HTTP through AppTestSupport, then clicks through
 * login, registration, password reset, phone binding and account security. Screens are not opened
 * by themselves: started() polls the shadow application for the next started intent of the
 * expected class, and open() builds that activity from it, so a flow moves forward by click,
 * started and open in turn. Backend state is checked with direct HTTP calls (bind, loginAnswer),
 * and SMS codes are read from the stub's log. After each test, settle() waits until no request
 * still holds the app's static busy dialog.
 */
package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.AppTestSupport.Account;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.AbnormalLoginStatus;
import com.dratetix.gaixuntong.im.ui.AccountSecurity;
import com.dratetix.gaixuntong.im.ui.BindPhone;
import com.dratetix.gaixuntong.im.ui.BindPhoneStep2;
import com.dratetix.gaixuntong.im.ui.ChangeBindingPhoneStepOne;
import com.dratetix.gaixuntong.im.ui.ChangeBindingPhoneStepTwo;
import com.dratetix.gaixuntong.im.ui.ForgetPassword;
import com.dratetix.gaixuntong.im.ui.LoginActivityG;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.ModifyPassword;
import com.dratetix.gaixuntong.im.ui.RegisterActivityG;
import com.dratetix.gaixuntong.im.ui.RegisterSuccessActivity;
import com.dratetix.gaixuntong.im.ui.ServiceDeclear;
import com.dratetix.gaixuntong.im.ui.WelcomeSelectActivity;
import com.dratetix.gaixuntong.im.ui.activity.InitData;
import com.g.seed.view.GEditText;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's start, login, registration, passwords and phone binding, against stubs/start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Lets the app's requests that the test started finish (see AppTestSupport.settle). */
	@After
	public void settle() throws Exception {
		// Runs after every test, failing ones too, so that a request still under way cannot leave
		// its static busy-dialog token to the next test.
		AppTestSupport.settle();
	}

	/**
	 * Seeded from the current epoch seconds modulo 10^8, so separate runs against the same
	 * long-lived backend start from different numbers and are unlikely to reuse a phone bound
	 * earlier; incrementAndGet keeps numbers unique within a run.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000000));

	private static String newPhone() {
		// Builds an 11-digit number from a fixed three-digit prefix and the counter, zero-padded
		// to eight digits; the modulo keeps it at eight, e.g. a counter of 12345 gives
		// 13900012345.
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** The form field of that name on the screen (GEditText with app:name). */
	private static GEditText field(View v, String name) {
		// A depth-first search that matches on the GEditText's own name, not on its view id; it
		// returns the first match in child order, or null when no field has that name.
		if (v instanceof GEditText && name.equals(((GEditText) v).getName())) {
			return (GEditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GEditText f = field(((ViewGroup) v).getChildAt(i), name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static GEditText field(Activity a, String name) {
		// Starts from the decor view, so a field anywhere in the activity's window is found.
		return field(a.getWindow().getDecorView(), name);
	}

	/** Waits for the app to open a screen of that class and returns its intent. */
	private static Intent started(final Class<?> screen) throws Exception {
		// A one-element array, because the anonymous Callable can only capture effectively final
		// locals but still has to hand the intent out.
		final Intent[] next = new Intent[1];
		try {
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// getNextStartedActivity takes the intent off the queue, so intents for other
					// screens popped while waiting are discarded; only a match of the expected
					// class is kept.
					Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					if (i != null && i.getComponent().getClassName().equals(screen.getName())) {
						next[0] = i;
					}
					return next[0] != null;
				}
			}, 20000);
		} catch (AssertionError e) {
			// Rethrows the timeout with the screen's name and the latest toast, which shows what
			// the app last told the user when the expected screen never opened.
			throw new AssertionError(screen.getSimpleName() + " not opened; last toast: " + ShadowToast.getTextOfLatestToast(), e);
		}
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// returned screen is in the foreground and ready for clicks.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void waitForToast(final String text) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// showedToast matches any toast shown so far, not only the latest, so a test that
				// waits twice for the same text must reset ShadowToast in between.
				return ShadowToast.showedToast(text);
			}
		}, 20000);
	}

	/** Binds phone to the account over HTTP with the code the stand-in texts. */
	private static void bind(Account a, String phone) throws Exception {
		// A direct login over HTTP with RSA-encrypted credentials, which gives the token the two
		// bind calls need.
		JsonObject login = AppTestSupport.post("user/jsonUserLoginNew", "userName", AppTestSupport.rsa(a.gaiNumber),
				"userPassword", AppTestSupport.rsa(a.password), "version", "1", "device", "test");
		String token = login.get("token").getAsString();
		String me = AppTestSupport.rsa(a.userId);
		// The answer of the check is not asserted; only the final bind result is. smsCode then
		// reads the latest code logged for this phone.
		AppTestSupport.post("gmall/bindingCheck", "tokenUserId", me, "token", token, "mobile", AppTestSupport.rsa(phone));
		JsonObject bound = AppTestSupport.post("gmall/bind", "tokenUserId", AppTestSupport.rsa(a.userId), "token", token,
				"mobile", AppTestSupport.rsa(phone), "code", AppTestSupport.smsCode(phone));
		// The whole JSON answer is the message, so a failed bind shows what the backend said.
		assertEquals(bound.toString(), "1", bound.get("result").getAsString());
	}

	/**
	 * Returns only the result field of a direct login; the tests treat "1" as accepted and any
	 * other value as refused.
	 */
	private static String loginAnswer(String account, String password) throws Exception {
		return AppTestSupport.post("user/jsonUserLoginNew", "userName", AppTestSupport.rsa(account), "userPassword",
				AppTestSupport.rsa(password), "version", "1", "device", "test").get("result").getAsString();
	}

	@Test
	public void aRememberedLoginLogsInAutomaticallyAtStartAndOpensTheMenu() throws Exception {
		Account a = AppTestSupport.register("auto", "secret11");
		LoginActivityG login = Robolectric.buildActivity(LoginActivityG.class).setup().get();
		// Ticks the remember box before logging in, so the password is kept for the next start.
		login.findViewById(R.id.cbRemeber).performClick();
		((EditText) login.findViewById(R.id.edtAccount)).setText(a.gaiNumber);
		((EditText) login.findViewById(R.id.edtPassword)).setText(a.password);
		login.findViewById(R.id.loginBtn).performClick();
		// A successful login goes on to InitData; the test only waits for that intent and does not
		// open the screen.
		started(InitData.class);
		// Marks the first run as over, so the splash takes its path for a returning user.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();

		Robolectric.buildActivity(WelcomeSelectActivity.class).setup();
		// Advances the main looper's clock by 1.5 s, so work the splash posted with a delay inside
		// that time runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent menu = started(MenuActivity.class);
		// The menu must open as the root of a new task, with the back stack cleared.
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void withoutARememberedPasswordTheSplashOpensTheLoginScreen() throws Exception {
		// Logs in without ticking remember; the screen reached after login must be InitData.
		Intent first = AppTestSupport.logIn(AppTestSupport.register("forget", "secret11"));
		assertEquals(InitData.class.getName(), first.getComponent().getClassName());
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(WelcomeSelectActivity.class).setup();
		started(LoginActivityG.class);
		// Once the splash has picked the login screen, the stored user id reads back as the empty
		// default.
		assertEquals("", UserSp.getInstance(RuntimeEnvironment.getApplication()).getUserId(""));
	}

	@Test
	public void registerThenBindAPhoneThenLogIn() throws Exception {
		// The login screen stays alive for the whole test: registration and, later, the login step
		// write into its account and password fields.
		LoginActivityG login = Robolectric.buildActivity(LoginActivityG.class).setup().get();
		login.findViewById(R.id.directRegister).performClick();
		RegisterActivityG reg = open(RegisterActivityG.class, started(RegisterActivityG.class));
		reg.findViewById(R.id.txtServiceClear).performClick();
		ServiceDeclear declear = open(ServiceDeclear.class, started(ServiceDeclear.class));
		// The terms link loads the agreement page from the app's assets into the WebView.
		assertEquals("file:///android_asset/GWAccountUseAgreement.htm", shadowOf((WebView) declear.findViewById(R.id.wv)).getLastLoadedUrl());
		// The nickname is a named GEditText, found by its name rather than by id.
		field(reg, "userNickname").setText("newcomer");
		((EditText) reg.findViewById(R.id.edtPassword)).setText("secret22");
		((EditText) reg.findViewById(R.id.edtPassword2)).setText("secret22");
		// Agrees to the terms before the form is submitted.
		reg.findViewById(R.id.cbYes).performClick();
		reg.findViewById(R.id.txtRegister2).performClick();
		RegisterSuccessActivity done = open(RegisterSuccessActivity.class, started(RegisterSuccessActivity.class));
		// The new account number is read back from the login screen that is still open, and it
		// must be GW followed by eight digits.
		String gw = ((EditText) login.findViewById(R.id.edtAccount)).getText().toString();
		assertTrue(gw, gw.matches("GW\\d{8}"));

		// Goes from the success screen into phone binding.
		done.findViewById(R.id.txtToLink).performClick();
		BindPhone bind = open(BindPhone.class, started(BindPhone.class));
		String phone = newPhone();
		((EditText) bind.findViewById(R.id.edtMobile)).setText(phone);
		bind.findViewById(R.id.bind_phone_activity_next).performClick();
		BindPhoneStep2 step2 = open(BindPhoneStep2.class, started(BindPhoneStep2.class));
		// Step two receives the number from step one in its mobile field.
		assertEquals(phone, field(step2, "mobile").value());
		((EditText) step2.findViewById(R.id.edtVerificationCode)).setText(AppTestSupport.smsCode(phone));
		step2.findViewById(R.id.txtBind).performClick();
		// Success is known by the toast with the bind-success string resource; after it, the bound
		// number must be saved in UserSp.
		waitForToast(step2.getString(R.string.bind_phone_step2_activity_string5));
		assertEquals(phone, UserSp.getInstance(step2).getUserMobile(""));

		((EditText) login.findViewById(R.id.edtPassword)).setText("secret22");
		login.findViewById(R.id.loginBtn).performClick();
		open(InitData.class, started(InitData.class));
		started(MenuActivity.class);
		// The bound phone now also works as a login name on the backend.
		assertEquals("1", loginAnswer(phone, "secret22"));
	}

	@Test
	public void registerRefusesTwoDifferentPasswords() throws Exception {
		RegisterActivityG reg = Robolectric.buildActivity(RegisterActivityG.class).setup().get();
		field(reg, "userNickname").setText("typo");
		((EditText) reg.findViewById(R.id.edtPassword)).setText("secret22");
		((EditText) reg.findViewById(R.id.edtPassword2)).setText("secret23");
		reg.findViewById(R.id.cbYes).performClick();
		reg.findViewById(R.id.txtRegister2).performClick();
		// A mismatch is reported as an error on the confirm field.
		assertNotNull(((EditText) reg.findViewById(R.id.edtPassword2)).getError());
		// Pumps the main looper for about a second (50 × 20 ms), so a screen started by mistake
		// would have time to appear before the assertion that none did.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		Account a = AppTestSupport.register("wrong", "secret33");
		LoginActivityG login = Robolectric.buildActivity(LoginActivityG.class).setup().get();
		((EditText) login.findViewById(R.id.edtAccount)).setText(a.gaiNumber);
		((EditText) login.findViewById(R.id.edtPassword)).setText("secret34");
		login.findViewById(R.id.loginBtn).performClick();
		// The toast text is the backend's own message, compared verbatim.
		waitForToast("密码错误");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPhoneWithTwoAccountsListsThemAndThePickedOneLogsIn() throws Exception {
		// Both accounts get the same phone and the same password, so a login by phone matches two
		// accounts.
		String phone = newPhone();
		Account a = AppTestSupport.register("one", "secret44");
		Account b = AppTestSupport.register("two", "secret44");
		bind(a, phone);
		bind(b, phone);
		LoginActivityG login = Robolectric.buildActivity(LoginActivityG.class).setup().get();
		((EditText) login.findViewById(R.id.edtAccount)).setText(phone);
		((EditText) login.findViewById(R.id.edtPassword)).setText("secret44");
		login.findViewById(R.id.loginBtn).performClick();
		final PopupWindow[] popup = new PopupWindow[1];
		// Waits for the app to show the popup that lists the accounts bound to that phone.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup[0] != null && popup[0].isShowing();
			}
		}, 20000);
		ListView accounts = (ListView) popup[0].getContentView().findViewById(R.id.lvAccounts);
		// populateItems lays out the ListView's rows, so that the count and the item clicks work
		// under Robolectric.
		shadowOf(accounts).populateItems();
		assertEquals(2, accounts.getCount());
		// The order of the list is not fixed, so b's row is found by comparing the item at
		// position 0.
		int pick = b.gaiNumber.equals(accounts.getItemAtPosition(0)) ? 0 : 1;
		shadowOf(accounts).performItemClick(pick);
		// Picking an account fills its number into the account field; the password already typed
		// stays.
		assertEquals(b.gaiNumber, ((EditText) login.findViewById(R.id.edtAccount)).getText().toString());
		login.findViewById(R.id.loginBtn).performClick();
		started(InitData.class);
		// The stored user id proves that b was logged in, not a.
		assertEquals(b.userId, UserSp.getInstance(login).getUserId(""));
	}

	@Test
	public void rememberedAccountsCanBePickedAndDeleted() throws Exception {
		Account a = AppTestSupport.register("first", "secret55");
		Account b = AppTestSupport.register("second", "secret55");
		// Both logins go through the app, so both accounts land in its remembered records, with b
		// logged in last.
		AppTestSupport.logIn(a);
		AppTestSupport.logIn(b);
		LoginActivityG login = Robolectric.buildActivity(LoginActivityG.class).setup().get();
		// The login screen preloads the account used most recently.
		assertEquals(b.gaiNumber, ((EditText) login.findViewById(R.id.edtAccount)).getText().toString());
		login.findViewById(R.id.imgUserMore).performClick();
		ListView records = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lvRecord);
		shadowOf(records).populateItems();
		// Two accounts are remembered but only one row is offered, because the account already in
		// the field is left out of the list.
		assertEquals(1, records.getCount());
		shadowOf(records).performItemClick(0);
		assertEquals(a.gaiNumber, ((EditText) login.findViewById(R.id.edtAccount)).getText().toString());

		login.findViewById(R.id.imgUserMore).performClick();
		shadowOf(records).populateItems();
		// After a was picked, the list offers b, so deleting row 0 removes b once the alert dialog
		// is confirmed.
		records.getChildAt(0).findViewById(R.id.btn_del).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_done_btn)).performClick();
		// The records are kept as a single string under loginRecords/items; a must remain in it
		// and b must be gone.
		String saved = login.getSharedPreferences("loginRecords", Context.MODE_PRIVATE).getString("items", "");
		assertTrue(saved, saved.contains(a.gaiNumber));
		assertFalse(saved, saved.contains(b.gaiNumber));
	}

	@Test
	public void forgotPasswordSetsANewOneWithTheTextedCode() throws Exception {
		// Another account logs in through the app first, so the last check can show that resetting
		// one account leaves the other account's password alone.
		Account other = AppTestSupport.register("earlier", "secret66");
		AppTestSupport.logIn(other);
		Account a = AppTestSupport.register("forgetful", "secret66");
		String phone = newPhone();
		bind(a, phone);
		LoginActivityG login = Robolectric.buildActivity(LoginActivityG.class).setup().get();
		login.findViewById(R.id.forgetPwd).performClick();
		ForgetPassword forget = open(ForgetPassword.class, started(ForgetPassword.class));
		((EditText) forget.findViewById(R.id.edtGWNumber)).setText(a.gaiNumber.substring(2));
		forget.findViewById(R.id.txtNext).performClick();
		ModifyPassword modify = open(ModifyPassword.class, started(ModifyPassword.class));
		((EditText) modify.findViewById(R.id.edtVerificationCode)).setText(AppTestSupport.smsCode(phone));
		((EditText) modify.findViewById(R.id.edtPassword)).setText("renewed66");
		modify.findViewById(R.id.btnOk).performClick();
		waitForToast("修改成功");
		// On success the ForgetPassword screen is finished, and the login screen is filled with
		// the account and the new password.
		assertTrue(forget.isFinishing());
		assertEquals(a.gaiNumber, ((EditText) login.findViewById(R.id.edtAccount)).getText().toString());
		assertEquals("renewed66", ((EditText) login.findViewById(R.id.edtPassword)).getText().toString());
		// Both passwords are checked directly on the backend: the new one for a, and the unchanged
		// one for the other account.
		assertEquals("1", loginAnswer(a.gaiNumber, "renewed66"));
		assertEquals("1", loginAnswer(other.gaiNumber, "secret66"));
	}

	@Test
	public void accountSecurityChangesTheLoginPasswordThenSetsThePayPasswordWithACode() throws Exception {
		Account a = AppTestSupport.register("payer", "secret77");
		String phone = newPhone();
		bind(a, phone);
		AppTestSupport.logIn(a);
		AccountSecurity security = Robolectric.buildActivity(AccountSecurity.class).setup().get();
		// The login password first: the session it is changed in goes on to set the pay password.
		security.findViewById(R.id.laypLogin).performClick();
		ModifyPassword login = open(ModifyPassword.class, started(ModifyPassword.class));
		((EditText) login.findViewById(R.id.edtVerificationCode)).setText(AppTestSupport.smsCode(phone));
		((EditText) login.findViewById(R.id.edtPassword)).setText("renewed77");
		login.findViewById(R.id.btnOk).performClick();
		waitForToast("修改成功");
		// The first success toast would still count for showedToast, so the history is cleared
		// before the second change is awaited.
		ShadowToast.reset();
		security.findViewById(R.id.layPError).performClick();
		Intent next = started(ModifyPassword.class);
		// Both password changes use the ModifyPassword screen; the pay-password case is told apart
		// by its modifyType extra.
		assertEquals("PaymentPassword", next.getStringExtra("modifyType"));
		ModifyPassword modify = open(ModifyPassword.class, next);
		((EditText) modify.findViewById(R.id.edtVerificationCode)).setText(AppTestSupport.smsCode(phone));
		((EditText) modify.findViewById(R.id.edtPassword)).setText("12345");
		modify.findViewById(R.id.btnOk).performClick();
		waitForToast("支付密码为6位数字");
		((EditText) modify.findViewById(R.id.edtPassword)).setText("123456");
		modify.findViewById(R.id.btnOk).performClick();
		waitForToast("修改成功");
		// The login password set in the first step still holds after the pay password was set.
		assertEquals("1", loginAnswer(a.gaiNumber, "renewed77"));
	}

	@Test
	public void accountSecurityChangesTheBoundPhone() throws Exception {
		Account a = AppTestSupport.register("mover", "secret88");
		String oldPhone = newPhone();
		String newPhone = newPhone();
		bind(a, oldPhone);
		AppTestSupport.logIn(a);
		AccountSecurity security = Robolectric.buildActivity(AccountSecurity.class).setup().get();
		// With a phone already bound, this entry opens the change flow; the last test shows that
		// without one it leads to BindPhone.
		security.findViewById(R.id.lay_binging_phone).performClick();
		ChangeBindingPhoneStepOne one = open(ChangeBindingPhoneStepOne.class, started(ChangeBindingPhoneStepOne.class));
		// Step one sends a code to the old phone as soon as it opens, with no click; waiting for
		// its toast makes sure the code is in the SMS log.
		waitForToast(one.getString(R.string.vercode_send_success));
		field(one, "code").setText(AppTestSupport.smsCode(oldPhone));
		one.findViewById(R.id.change_binding_phone_step_one_activity_next).performClick();
		ChangeBindingPhoneStepTwo two = open(ChangeBindingPhoneStepTwo.class, started(ChangeBindingPhoneStepTwo.class));
		field(two, "mobile").setText(newPhone);
		two.findViewById(R.id.change_binding_phone_step_two_activity_sendVerCode).performClick();
		final String[] code = new String[1];
		// The code to the new phone arrives asynchronously, and smsCode throws until the stub has
		// logged it, so each poll catches that and tries again.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				try {
					code[0] = AppTestSupport.smsCode(newPhone);
				} catch (Throwable e) {
					return false;
				}
				return true;
			}
		}, 20000);
		field(two, "code").setText(code[0]);
		two.findViewById(R.id.change_binding_phone_step_two_activity_binding).performClick();
		waitForToast(two.getString(R.string.bind_phone_step2_activity_string5));
		// The new phone logs in, and the old phone no longer does.
		assertEquals("1", loginAnswer(newPhone, "secret88"));
		assertFalse("1".equals(loginAnswer(oldPhone, "secret88")));
	}

	@Test
	public void aSessionTakenOverElsewhereLeadsToTheNoticeAndItsButtonLogsOut() throws Exception {
		Account a = AppTestSupport.register("taken", "secret99");
		AppTestSupport.logIn(a);
		// The direct login issues a new token on the backend, so the session the app holds is
		// replaced.
		assertEquals("1", loginAnswer(a.gaiNumber, "secret99"));
		AccountSecurity security = Robolectric.buildActivity(AccountSecurity.class).setup().get();
		// No phone is bound, so this entry opens BindPhone, whose next step sends a request with
		// the replaced session.
		security.findViewById(R.id.lay_binging_phone).performClick();
		BindPhone bind = open(BindPhone.class, started(BindPhone.class));
		((EditText) bind.findViewById(R.id.edtMobile)).setText(newPhone());
		bind.findViewById(R.id.bind_phone_activity_next).performClick();
		// The backend's answer for the replaced session sends the app to AbnormalLoginStatus.
		AbnormalLoginStatus notice = open(AbnormalLoginStatus.class, started(AbnormalLoginStatus.class));
		notice.findViewById(R.id.ok).performClick();
		Intent next = started(LoginActivityG.class);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The default is true, so this passes only if the notice's button stored a logged-out
		// state of false.
		assertFalse(UserSp.getInstance(notice).getLoginSatat(true));
	}
}
