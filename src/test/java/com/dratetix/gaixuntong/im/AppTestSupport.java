package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dratetix.gaixuntong.im.ui.LoginActivityG;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

/** What the job tests share: users made on the backend stand-in (stubs/start must have run). */
public final class AppTestSupport {

	public static final class Account {
		public String userId, gaiNumber, password, nickname;
	}

	private AppTestSupport() {
	}


	/** RSA with assets/rsa_public_key.pem, as the forms' @Encrypt fields are sent. */
	public static String rsa(String plain) throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get("src/main/assets/rsa_public_key.pem")), StandardCharsets.US_ASCII)
				.replaceAll("-----[A-Z ]+-----|\\s", "");
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem))));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** A form post to the backend stand-in, answered as JSON. */
	public static JsonObject post(String action, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(Config.APP_PATH_NO_FULL + "/backji/" + action).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers a user on the stand-in over HTTP, as RegisterActivityG's form sends it. */
	public static Account register(String nickname, String password) throws Exception {
		JsonObject reg = post("user/jsonRegUserNew", "userNickname", nickname, "userPassword", rsa(password));
		assertEquals(reg.toString(), "1", reg.get("result").getAsString());
		Account a = new Account();
		a.gaiNumber = reg.getAsJsonObject("entity").get("gaiNumber").getAsString();
		a.userId = reg.getAsJsonObject("entity").get("userId").getAsString();
		a.password = password;
		a.nickname = nickname;
		return a;
	}

	/** Runs the main looper until cond holds (answers come on worker threads); fails after timeoutMs. */
	public static void waitFor(Callable<Boolean> cond, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until no request of the app still holds its busy dialog. QueueDialog keeps the dialog and
	 * its open tokens in static fields, which outlive the test in this JVM: a request still under way
	 * when a test ends would leave its token, and a dialog on that test's window, to the tests after it.
	 */
	public static void settle() throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return busyDialog() == null;
				}
			}, 20000);
		} finally {
			// A token that never closes fails this test only: cancelling the dialog empties the queue.
			if (busyDialog() != null) {
				busyDialog().cancel();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static android.app.Dialog busyDialog() {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof com.g.seed.util.MyDialog && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	/** Logs in on LoginActivityG as a user does; returns the intent of the screen it goes on to. */
	public static Intent logIn(Account account) throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivityG.class).setup().get();
		((EditText) login.findViewById(R.id.edtAccount)).setText(account.gaiNumber);
		((EditText) login.findViewById(R.id.edtPassword)).setText(account.password);
		// Screens started before the click (the splash goes straight to the menu while the app is
		// still logged in from earlier in the test) are not this login's answer.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		login.findViewById(R.id.loginBtn).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null && !next[0].getComponent().getClassName().contains("AbnormalLoginStatus");
			}
		}, 20000);
		return next[0];
	}

	/** Logs in over HTTP as LoginForm sends it; returns the session token (a later login replaces it). */
	public static String token(Account a) throws Exception {
		JsonObject login = post("user/jsonUserLoginNew", "userName", rsa(a.gaiNumber), "userPassword", rsa(a.password),
				"tokenUserId", rsa(""), "token", "", "version", "1", "device", "test-device");
		assertEquals(login.toString(), "1", login.get("result").getAsString());
		return login.get("token").getAsString();
	}

	/** Makes a and b friends on the stand-in: a asks, b accepts. */
	public static void befriend(Account a, Account b) throws Exception {
		JsonObject ask = post("request/addFriend", "token", token(a), "tokenUserId", a.userId, "toUserId", b.userId);
		assertEquals(ask.toString(), "1", ask.get("result").getAsString());
		JsonObject yes = post("request/addFriendAction", "token", token(b), "tokenUserId", b.userId, "fromUserId", a.userId, "order", "yes");
		assertEquals(yes.toString(), "1", yes.get("result").getAsString());
	}

	/**
	 * Robolectric binds no service by itself (it hands a null binder): bindService on GXTService
	 * (MainFragmentMessage.onResume) gets the binder of a created GXTService, as Android gives it.
	 */
	public static void bindGXTService() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, com.dratetix.gaixuntong.im.xmpp.service.GXTService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(),
				Robolectric.buildService(com.dratetix.gaixuntong.im.xmpp.service.GXTService.class, i).create().get().onBind(i));
	}

	/** Writes a small one-coloured PNG picture to file, as an album or a camera leaves one. */
	public static File picture(File file, int color) throws Exception {
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		try (OutputStream out = new java.io.FileOutputStream(file)) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Holds the chat's voice button for a second and a half, then lets go (the button ignores a
	 * press within 100 ms of the last release or of the screen being made). Robolectric's
	 * MediaRecorder writes no audio, so the clip sent is empty.
	 */
	public static void holdToRecord(android.view.View hold) throws Exception {
		Thread.sleep(200);
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The latest SMS code the stand-in sent to phone (it writes "SMS <phone> <code>" to its log). */
	public static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/stubs/sms.log"), StandardCharsets.UTF_8);
		for (int i = lines.size() - 1; i >= 0; i--) {
			String[] f = lines.get(i).trim().split("\\s+");
			if (f.length == 3 && f[0].equals("SMS") && f[1].equals(phone)) {
				return f[2];
			}
		}
		throw new AssertionError("no SMS to " + phone);
	}
}
