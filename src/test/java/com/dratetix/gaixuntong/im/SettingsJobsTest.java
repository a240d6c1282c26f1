/*
 * Drives the settings, about and update screens and the push receivers under Robolectric against
 * the backend. launch registers nothing itself: it logs a given account in, then builds each
 * activity the app starts, from the intent that started it, until MenuActivity opens. tapMenu
 * finds side-menu entries by searching the view tree for their text, and push fakes a JPush
 * broadcast. until polls for the app's asynchronous work. State is shared between steps through
 * the UserSp singleton, the static SQLiteDataController, MenuActivity.resideMenu and
 * ShadowDialog's latest dialog, so assertions read these after the app has acted.
 */
package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dratetix.gaixuntong.im.AppTestSupport.Account;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.AboutActivity;
import com.dratetix.gaixuntong.im.ui.IntroActivity;
import com.dratetix.gaixuntong.im.ui.LoginActivityG;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.Setting;
import com.dratetix.gaixuntong.im.ui.WelcomeSelectActivity;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.special.ResideMenu.ResideMenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Settings, about and update, push notices (stubs/start must have run). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** Lets the app's requests that the test started finish (see AppTestSupport.settle). */
	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	/**
	 * Application context used for UserSp, the package name that push intents carry, and
	 * broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** From the launcher: logs a in and goes through the first sync to the main screen. */
	static MenuActivity launch(Account a) throws Exception {
		Robolectric.buildActivity(WelcomeSelectActivity.class).setup();
		// logIn returns the intent of the first screen opened after login; the loop below follows
		// it.
		Intent next = AppTestSupport.logIn(a);
		AppTestSupport.bindGXTService();
		// Each pass builds the pending screen and then waits, up to 20000 ms, for the next screen
		// the application starts, so every intermediate screen of the first sync runs its setup
		// before the menu appears.
		while (!next.getComponent().getClassName().equals(MenuActivity.class.getName())) {
			Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			next = started(RuntimeEnvironment.getApplication());
		}
		// Built with the intent that named it, so the menu sees the extras the previous screen
		// passed.
		return Robolectric.buildActivity(MenuActivity.class, next).setup().get();
	}

	/** The next activity started from context, waited for. */
	static Intent started(final Context context) throws Exception {
		// A one-slot array lets the anonymous Callable hand its result out, since captured locals
		// must be effectively final.
		final Intent[] n = new Intent[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An Activity's own shadow records activities it started; otherwise the
				// application's shadow is asked. getNextStartedActivity removes what it returns,
				// so repeated calls walk forward through started screens.
				n[0] = context instanceof Activity ? shadowOf((Activity) context).getNextStartedActivity()
						: shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return n[0] != null;
			}
		}, 20000);
		return n[0];
	}

	/** Taps the side-menu entry with this title. */
	static void tapMenu(String title) {
		// The search starts at the static menu, so launch (or ChatJobsTest.launch) must have built
		// MenuActivity first.
		View item = find(MenuActivity.resideMenu, title);
		assertNotNull(title, item);
		item.performClick();
	}

	/**
	 * Depth-first search returning the first ResideMenuItem whose combined text contains the
	 * title; children are tried in index order, so with overlapping titles the earlier item wins,
	 * e.g. "Set" would match an item reading "Settings".
	 */
	private static View find(View v, String title) {
		if (v instanceof ResideMenuItem && text(v).contains(title)) {
			return v;
		}
		// The instanceof check in the loop condition makes leaf views skip the loop and return
		// null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = find(((ViewGroup) v).getChildAt(i), title);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	private static String text(View v) {
		// Concatenates this view's text, if it is a TextView, with its descendants' texts
		// depth-first; an item holding an icon and a label yields just the label text.
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/** A notification as JPush broadcasts it to the app, its JSON in the extra. */
	private void push(String action, String json) {
		Intent i = new Intent(action);
		// An intent carrying a category only matches receivers whose filters list that category,
		// so the package category routes it to the app's receivers.
		i.addCategory(app.getPackageName());
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "盖讯通");
		i.putExtra(JPushInterface.EXTRA_ALERT, "notice " + action);
		i.putExtra(JPushInterface.EXTRA_EXTRA, json);
		app.sendBroadcast(i);
	}

	private static void until(Callable<Boolean> cond) throws Exception {
		// Every wait in these tests is capped at 15000 ms of polling.
		AppTestSupport.waitFor(cond, 15000);
	}

	@Test
	public void logOutEndsTheSessionAndReturnsToTheLoginScreen() throws Exception {
		Account a = AppTestSupport.register("leaver", "secret99");
		MenuActivity menu = launch(a);
		// Read before logging out so the old token can be replayed to the server afterwards.
		String token = UserSp.getInstance(app).getToken("");
		tapMenu("个性设置");
		// Setting is opened for a result; the same request intent is reused when the result is
		// delivered back.
		ShadowActivity.IntentForResult forSetting = shadowOf(menu).getNextStartedActivityForResult();
		final Setting setting = Robolectric.buildActivity(Setting.class, forSetting.intent).setup().get();
		setting.findViewById(R.id.setting_loginout).performClick();
		// The logout tap opens a confirmation dialog; its done button starts the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_done_btn).performClick();
		// Logout finishes the screen asynchronously, so the test waits instead of asserting at
		// once.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return setting.isFinishing();
			}
		});
		assertFalse(MyApplication.getInstance().getLoginState());
		// the server no longer knows the session
		JsonObject auto = AppTestSupport.post("user/jsonAutoLogin", "userId", a.userId, "token", token);
		assertEquals("301", auto.get("result").getAsString());
		// Handing Setting's result code and data back to the menu is what makes it open the login
		// screen and finish.
		shadowOf(menu).receiveResult(forSetting.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertEquals(LoginActivityG.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void tonesActAsOneChoiceAndSoundOffHidesThem() throws Exception {
		// Built without an intent or login; only local preferences are touched.
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.setcheckBox1).performClick();
		setting.findViewById(R.id.setcheckBox3).performClick();
		assertFalse(((android.widget.CheckBox) setting.findViewById(R.id.setcheckBox1)).isChecked());
		assertTrue(((android.widget.CheckBox) setting.findViewById(R.id.setcheckBox3)).isChecked());
		// After tapping the first and then the third tone, only the third is checked and its
		// number is stored.
		assertEquals(3, UserSp.getInstance(app).getKeySetSoundNumber(1));
		// tapping the chosen tone again keeps it chosen
		setting.findViewById(R.id.setcheckBox3).performClick();
		assertTrue(((android.widget.CheckBox) setting.findViewById(R.id.setcheckBox3)).isChecked());
		// Turning sound off stores 0 and hides the tone list.
		setting.findViewById(R.id.sound).performClick();
		assertEquals(0, UserSp.getInstance(app).getKeySetSound(1));
		assertEquals(View.GONE, setting.findViewById(R.id.soundlist).getVisibility());
	}

	@Test
	public void vibrationOffAndOnIsStoredAndTheNewMessageAlertFollowsIt() throws Exception {
		Account a = AppTestSupport.register("buzzed", "secret99");
		Account b = AppTestSupport.register("caller", "secret99");
		AppTestSupport.befriend(a, b);
		// The peer connects as b over its own XMPP session to send messages to a.
		ChatJobsTest.Peer caller = new ChatJobsTest.Peer(b);
		try {
			MenuActivity menu = ChatJobsTest.launch(a);
			tapMenu("个性设置");
			Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
			// First tap turns vibration off and stores 0; the second, below, turns it back on and
			// stores 1.
			setting.findViewById(R.id.dong).performClick();
			assertEquals(0, UserSp.getInstance(app).getKeyDong(1));
			assertEquals(0, alertBuzz(menu, caller, a, "quiet please"));
			setting.findViewById(R.id.dong).performClick();
			assertEquals(1, UserSp.getInstance(app).getKeyDong(1));
			// With vibration on, the alert must vibrate for exactly 600 ms; off, for 0 ms.
			assertEquals(600, alertBuzz(menu, caller, a, "wake up"));
		} finally {
			// Runs even when an assertion fails, so the peer's connection and the app's XMPP
			// manager do not leak into the next test.
			caller.xmpp.disconnect();
			XmppServerManager.reset();
		}
	}

	/** How long the new-message alert vibrates (ms) when peer sends text to a, once the conversation list shows it. */
	private static long alertBuzz(MenuActivity menu, ChatJobsTest.Peer peer, Account a, final String text) throws Exception {
		// Clears earlier vibration so the value read at the end belongs to this message only.
		ShadowVibrator.reset();
		peer.send(a.userId, ChatJobsTest.text(text));
		final ListView list = ((PullToRefreshListView) menu.findViewById(R.id.message_listView)).getRefreshableView();
		final String from = peer.account.userId;
		// The vibrator is read only once the sender's row shows this exact text, so the message
		// has been handled by then.
		until(new Callable<Boolean>() {
			public Boolean call() {
				int row = ChatJobsTest.rowOf(list, from);
				return row >= 0 && text.equals(((FriendEntity) list.getItemAtPosition(row)).getContent());
			}
		});
		return shadowOf((Vibrator) menu.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void clearCacheDeletesTheAppFolderOnlyWhenStorageIsMounted() throws Exception {
		// A file under the images folder gives the clear something to delete.
		File cached = new File(Config.IMAGES_FOLDER, "old.jpg");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// Robolectric reports external storage removed until told otherwise
		setting.findViewById(R.id.clearcache_layout).performClick();
		assertTrue(cached.exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setting.findViewById(R.id.clearcache_layout).performClick();
		// Once mounted, the whole root folder goes, not just the images folder.
		assertFalse(new File(Config.ROOT_FOLDER).exists());
		// Advancing the main looper by one second runs the posted toast and dialog dismissal.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Nothing left to clear: the busy dialog still goes.
		setting.findViewById(R.id.clearcache_layout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newerVersionIsOfferedInAboutAndDownloaded() throws Exception {
		Account a = AppTestSupport.register("updater", "secret99");
		MenuActivity menu = launch(a);
		// Publishes version 9.1 on the backend for this user before the about screen asks for it.
		assertEquals("1", AppTestSupport.post("stub-test/release", "userId", a.userId, "version", "9.1").get("result").getAsString());
		tapMenu("关于盖讯通");
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		final TextView version = (TextView) about.findViewById(R.id.about_activity_versions);
		// The about screen fetches the version asynchronously; the label turns to 9.1 when it
		// arrives.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return version.getText().toString().equals("9.1");
			}
		});
		version.performClick();
		// Runs posted work so the update offer dialog is showing before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog offer = ShadowDialog.getLatestDialog();
		// A non-forced offer keeps its cancel button.
		assertEquals(View.VISIBLE, offer.findViewById(R.id.common_alert_dialog_cancel_btn).getVisibility());
		offer.findViewById(R.id.common_alert_dialog_done_btn).performClick();
		// Accepting swaps the offer for a progress dialog that stays up during the download.
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits up to 20000 ms for the install screen, which opens only after the download
		// completes.
		Intent install = started(about);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("gaixuntong-9.1.apk", apk.getName());
		// The saved file must be the full served size, 256 * 1024 = 262144 bytes.
		assertEquals(256 * 1024, apk.length());
		assertFalse(progress.isShowing());
		// The intro screen opens from the about screen and its back button finishes it.
		about.findViewById(R.id.about_activity_intro).performClick();
		Activity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		intro.findViewById(R.id.intro_activity_back).performClick();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void forcedUpdateOnEntryOffersNoCancel() throws Exception {
		Account a = AppTestSupport.register("forced", "secret99");
		// Published before launch, so the update check on entry already sees the forced release.
		AppTestSupport.post("stub-test/release", "userId", a.userId, "version", "9.2", "force", "1");
		launch(a);
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Null checks cover no dialog yet, or a latest dialog without a message view.
				View msg = d == null ? null : d.findViewById(R.id.common_alert_dialog_msg);
				return msg != null && d.isShowing() && ((TextView) msg).getText().toString().contains("9.2");
			}
		});
		Dialog offer = ShadowDialog.getLatestDialog();
		// A forced offer hides cancel, leaving only the update.
		assertEquals(View.GONE, offer.findViewById(R.id.common_alert_dialog_cancel_btn).getVisibility());
	}

	@Test
	public void pushAddedAsFriendStoresTheNewFriend() throws Exception {
		Account a = AppTestSupport.register("pushA", "secret99");
		Account b = AppTestSupport.register("pushB", "secret99");
		launch(a);
		// b asks and a's account accepts on the server (a's session stays the app's own)
		AppTestSupport.post("request/addFriend", "token", AppTestSupport.token(b), "tokenUserId", b.userId, "toUserId", a.userId);
		AppTestSupport.post("request/addFriendAction", "token", UserSp.getInstance(app).getToken(""), "tokenUserId", a.userId,
				"fromUserId", b.userId, "order", "yes");
		final String me = a.userId, friend = b.userId;
		// Precondition: the friend is not in the local database before the push.
		assertFalse(SQLiteDataController.isFriendExist(me, friend));
		// The push carries only the sender id and a remark, so the nickname checked below must
		// come from the app's own lookup.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"action\":\"2\",\"fromUserId\":\"" + friend + "\",\"remark\":\"hi\"}");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SQLiteDataController.isFriendExist(me, friend);
			}
		});
		assertEquals("pushB", SQLiteDataController.getFriendById(me, friend).getUserNickname());
	}

	@Test
	public void pushJoinApprovedAddsTheGroup() throws Exception {
		Account a = AppTestSupport.register("joiner", "secret99");
		Account b = AppTestSupport.register("owner", "secret99");
		launch(a);
		// Creates a group owned by b with a as the invitee; the returned entity becomes the push
		// payload once action, agree and groupName are added.
		JsonObject g = AppTestSupport.post("group/jsonAddGroup", "token", AppTestSupport.token(b), "tokenUserId", b.userId,
				"gwGroupName", "hikers", "description", "weekends", "toUserId", a.userId).getAsJsonObject("entity");
		g.addProperty("action", "5");
		g.addProperty("agree", "1");
		g.addProperty("groupName", "hikers");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, g.toString());
		// The room is stored locally under its roomName as the entry's userId.
		final String me = a.userId, room = g.get("roomName").getAsString();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Rooms are listed separately from friends, so the test scans them for the room
				// id.
				for (FriendEntity f : SQLiteDataController.getAllRoom(me)) {
					if (f.getUserId().equals(room)) {
						return true;
					}
				}
				return false;
			}
		});
		assertEquals("hikers", SQLiteDataController.getFriendById(me, room).getUserNickname());
	}

	@Test
	public void passThroughRemovalDeletesTheFriend() throws Exception {
		Account a = AppTestSupport.register("kept", "secret99");
		Account b = AppTestSupport.register("gone", "secret99");
		AppTestSupport.befriend(a, b);
		// The contacts page must list the friend before the push, so its disappearance afterwards
		// is caused by the push.
		final com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts page = ContactsJobsTest.contacts(launch(a));
		final String me = a.userId, friend = b.userId;
		assertTrue(SQLiteDataController.isFriendExist(me, friend) && ContactsJobsTest.listed(page, "gone"));
		// A pass-through message holding only the sender id; the test waits until both the
		// database row and the contacts list lose the friend.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"fromUserId\":\"" + friend + "\"}");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !SQLiteDataController.isFriendExist(me, friend) && !ContactsJobsTest.listed(page, "gone");
			}
		});
	}
}
