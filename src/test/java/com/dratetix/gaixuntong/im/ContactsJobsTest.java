/*
 * Robolectric tests that drive the app's main screen, contacts page, search, friend notices,
 * profile editors and phone contacts through real view clicks, against a backend reached through
 * AppTestSupport. Each test registers fresh accounts, enters the app through mainScreen, and then
 * follows started-activity intents: next() takes an intent off the application's queue and open()
 * builds it. Asynchronous results are awaited with AppTestSupport.waitFor and a 20-second limit.
 * The helpers listed, position and shows read the contacts adapter and view trees. Many tests also
 * check the outcome by posting to the server directly, and the @After hook settles pending
 * requests between tests.
 */
package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.adapter.ContactsAdapter;
import com.dratetix.gaixuntong.im.bean.ContactsBean;
import com.dratetix.gaixuntong.im.ui.activity.Notice;
import com.dratetix.gaixuntong.im.ui.activity.SearchActivity;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.activity.InitData;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragment;
import com.gemall.mail.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen, contacts, search, friend requests and profiles, run from the login. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	/** Lets the app's requests that the test started finish (see AppTestSupport.settle). */
	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	/** The next screen some activity started, waiting for network answers. */
	static Intent next(final String className) throws Exception {
		// A one-element array lets the anonymous Callable hand the matched intent back, because a
		// captured local must be final.
		final Intent[] found = new Intent[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				// Drains the queue of started activities until it is empty. Intents for other
				// classes are consumed and dropped, so a later call cannot find them. When no
				// match is found it returns false, and waitFor polls again.
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					// This is a suffix match, so a short name also matches longer class names with
					// the same ending; for example "SearchActivity" would also match
					// ContactsSearchActivity. An intent without a component, such as an implicit
					// SMS intent, is skipped.
					if (i.getComponent() != null && i.getComponent().getClassName().endsWith(className)) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 20000);
		// Holds the intent that satisfied the waitFor condition.
		return found[0];
	}

	/** Builds the screen an intent names, as Android would start it. */
	static Activity open(Intent i) throws Exception {
		// The class is loaded from the intent's explicit component, so the intent must name one.
		// asSubclass throws ClassCastException if the class is not an Activity, and setup() takes
		// the activity through create, start and resume.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** The contacts page of the main screen, shown by its tab. */
	static MainFragmentContacts contacts(MenuActivity menu) {
		// content_frame holds the MainFragment. The tab click swaps its child fragment, and idling
		// the main looper runs that pending transaction so the lookup by tag "contacts" can find
		// the page.
		Fragment main = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		main.getView().findViewById(R.id.main_fragment_tab_contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (MainFragmentContacts) main.getChildFragmentManager().findFragmentByTag("contacts");
	}

	/** Whether the contacts page's A-Z list (or its starred list) holds name. */
	static boolean listed(MainFragmentContacts page, String name) {
		// Walks every group and every child of the expandable adapter and compares getUserNickName
		// exactly, with case counting. A remark set on a friend is found here by the remark text,
		// as the remark test relies on.
		ContactsAdapter adapter = page.getmAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (name.equals(((ContactsBean) adapter.getChild(g, c)).getUserNickName()))
					return true;
		return false;
	}

	/** Logs in and goes through InitData to the main screen, as the app does after a first login. */
	static MenuActivity mainScreen(AppTestSupport.Account a) throws Exception {
		// logIn returns the intent the login screen started. After a first login that intent names
		// InitData, which itself starts MenuActivity, so that second intent is waited for.
		// Otherwise the intent already names MenuActivity.
		Intent menu = AppTestSupport.logIn(a);
		if (menu.getComponent().getClassName().endsWith("InitData")) {
			Robolectric.buildActivity(InitData.class, menu).setup();
			menu = next("MenuActivity");
		}
		AppTestSupport.bindGXTService();
		return Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
	}

	/** The view of the dialog shown last, or null. */
	static View dialogView() {
		// The decor view is returned so that shows() can search every TextView in the dialog. Only
		// the most recent dialog is seen.
		return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Whether the app told the user text, by a toast or a dialog (ToastDialog). */
	static boolean said(String text) {
		// String.valueOf turns a missing toast text into "null". Toast text must match exactly,
		// while dialog text only has to be contained in one of the dialog's TextViews.
		return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) || shows(dialogView(), text);
	}

	/** The packed position of name in the contacts page's A-Z list. */
	static long position(MainFragmentContacts page, String name) {
		ContactsAdapter adapter = page.getmAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (name.equals(((ContactsBean) adapter.getChild(g, c)).getUserNickName()))
					return ExpandableListView.getPackedPositionForChild(g, c);
		// Fails the test when the name is absent instead of returning a sentinel value.
		throw new AssertionError(name + " not listed");
	}

	/** Whether a TextView under root shows text. */
	static boolean shows(View root, String text) {
		// A depth-first search with a substring match. A null root is neither a TextView nor a
		// ViewGroup, so it returns false, and said() relies on that when no dialog exists.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
			return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (shows(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/** The phone's contacts provider as a device holds it: one row per number (id, name, number, photo). */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Tests add rows after setupContentProvider and before the app queries. Each row must have
		 * as many values as the projection the app asks for, because MatrixCursor.addRow throws
		 * IllegalArgumentException on a length mismatch.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns all rows, whatever the uri, selection, arguments or order.
			// Column names come from the caller's projection, so the row order (id, name, number,
			// photo) must match it.
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows)
				c.addRow(row);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The provider is read-only here: insert, delete and update change nothing and report no
		 * rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Binds phone to the account over HTTP with the code the stand-in texts. */
	static void bindPhone(AppTestSupport.Account a, String phone) throws Exception {
		// The user id and the mobile number both go through AppTestSupport.rsa before they are
		// sent, and the token is fetched once for both calls.
		String token = AppTestSupport.token(a), me = AppTestSupport.rsa(a.userId);
		// bindingCheck is posted before bind, and bind then sends the code that
		// AppTestSupport.smsCode reports for the number.
		AppTestSupport.post("gmall/bindingCheck", "tokenUserId", me, "token", token, "mobile", AppTestSupport.rsa(phone));
		AppTestSupport.post("gmall/bind", "tokenUserId", me, "token", token, "mobile", AppTestSupport.rsa(phone), "code",
				AppTestSupport.smsCode(phone));
	}

	/** A mobile number no earlier test bound. */
	static String freshPhone() {
		// Builds an 11-digit number from "139" and eight zero-padded random digits; for example,
		// nextInt returning 4217 gives "13900004217". Uniqueness rests only on randomness and is
		// never checked.
		return "139" + String.format("%08d", new java.util.Random().nextInt(100000000));
	}

	/** Own card from the menu's head, then its "编辑资料": the own profile editor. */
	static Activity ownProfile() throws Exception {
		// resideMenu is a static field of MenuActivity, so it belongs to the menu built most
		// recently.
		MenuActivity.resideMenu.getmHeaderPic().performClick();
		final Activity card = open(next("StartChatActivity"));
		// The card fills in its button after its data loads. The text "编辑资料" marks the card as
		// showing the user's own profile, and only then is the button clicked.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "编辑资料".equals(((TextView) card.findViewById(R.id.start_chat_main_submit)).getText().toString());
			}
		}, 20000);
		card.findViewById(R.id.start_chat_main_submit).performClick();
		return open(next("PersonInfoActivity"));
	}

	/** The card of a friend picked in the contacts page's A-Z list, once it shows "发消息". */
	static Activity friendCard(MainFragmentContacts page, String name) throws Exception {
		ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.contacts_main_content);
		// The packed position is converted to the list's flat row index. The click is sent with no
		// view and an id of 0, which is enough to run the list's item listener.
		list.performItemClick(null, list.getFlatListPosition(position(page, name)), 0);
		final Activity card = open(next("StartChatActivity"));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发消息".equals(((TextView) card.findViewById(R.id.start_chat_main_submit)).getText().toString());
			}
		}, 20000);
		return card;
	}

	/** A user's profile on the stand-in, as the card reads it. */
	static JsonObject profile(AppTestSupport.Account a) throws Exception {
		// viewUserId equals the user's own id, so the server returns the account's own profile.
		JsonObject info = AppTestSupport.post("user/viewInfo", "token", AppTestSupport.token(a), "tokenUserId", a.userId,
				"userId", a.userId, "viewUserId", a.userId);
		return info.getAsJsonObject("data").getAsJsonObject("userInfo");
	}

	@Test
	public void mainScreenShowsOwnInfoAndTheThreeTabs() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("amy", "secret11");
		MenuActivity menu = mainScreen(a);
		assertTrue(shows(MenuActivity.resideMenu, "amy"));
		assertTrue(shows(MenuActivity.resideMenu, a.gaiNumber));
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
		// onKeyDown returning true means the back key was consumed, and the next two assertions
		// show it raised the exit confirmation instead of closing the screen.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要退出吗?"));
		assertTrue(!menu.isFinishing());
	}

	@Test
	public void friendFoundByNumberAsksAndIsAcceptedThenBothListEachOther() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("anna", "secret11");
		AppTestSupport.Account b = AppTestSupport.register("bert", "secret22");
		MenuActivity menu = mainScreen(a);
		MainFragmentContacts page = contacts(menu);
		page.getView().findViewById(R.id.titlebar_right_bt).performClick();
		// The plus button opens a popup window, and its "add friend" entry starts SearchActivity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_addfrend).performClick();
		Intent search = next("SearchActivity");
		// The search screen takes pageType as a String, while the card checked below reads it as
		// an int.
		assertEquals("1", search.getStringExtra("pageType"));
		Activity finder = open(search);
		((EditText) finder.findViewById(R.id.search_main_user_name)).setText(b.gaiNumber);
		finder.findViewById(R.id.search_main_btn).performClick();
		Intent cardIntent = next("StartChatActivity");
		// A pageType of 3 is what the search hands a card for a user who is not yet a friend, so
		// the card offers "加为好友".
		assertEquals(3, cardIntent.getIntExtra("pageType", 0));
		Activity card = open(cardIntent);
		TextView submit = (TextView) card.findViewById(R.id.start_chat_main_submit);
		assertEquals("加为好友", submit.getText().toString());
		submit.performClick();
		final Activity ask = open(next("RequestJoinActivity"));
		((EditText) ask.findViewById(R.id.request_join_main_desc)).setText("hello from anna");
		ask.findViewById(R.id.request_join_main_submit).performClick();
		// The request screen finishing is taken as the sign that the friend request was sent.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ask.isFinishing();
			}
		}, 20000);

		// The second login builds a new MenuActivity for bert, and resideMenu now refers to his
		// menu.
		MenuActivity menuB = mainScreen(b);
		final Activity notice = Robolectric.buildActivity(Notice.class, new Intent(menuB, Notice.class)).setup().get();
		final ListView list = ((PullToRefreshListView) notice.findViewById(R.id.notice_listView)).getRefreshableView();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric does not lay out ListView rows on its own, so populateItems creates
				// the rows before each search for the request text.
				shadowOf(list).populateItems();
				return shows(list, "hello from anna");
			}
		}, 20000);
		// findViewById returns the first agree button in the list, which belongs to anna's
		// request, the only notice.
		list.findViewById(R.id.notice_agree).performClick();
		final MainFragmentContacts pageB = contacts(menuB);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(pageB, "anna");
			}
		}, 20000);

		// anna enters again, and onRefreshing reloads her friend list so that the acceptance made
		// on bert's side appears.
		final MainFragmentContacts pageA = contacts(mainScreen(a));
		pageA.onRefreshing();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(pageA, "bert");
			}
		}, 20000);
	}

	@Test
	public void mainScreenOffersTheNewerReleaseTheServerHas() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("ulla", "secret11");
		// Registers release 9.9 for this user with force "0", and the main screen is expected to
		// offer it in a dialog.
		AppTestSupport.post("stub-test/release", "userId", a.userId, "version", "9.9", "force", "0");
		mainScreen(a);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(dialogView(), "新版本 9.9");
			}
		}, 20000);
	}

	@Test
	public void searchForANumberNoUserHasSaysSo() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("nina", "secret11");
		mainScreen(a);
		// Builds the search screen directly with the same pageType "1" the plus menu passes,
		// skipping the menu path.
		Activity finder = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("pageType", "1")).setup().get();
		((EditText) finder.findViewById(R.id.search_main_user_name)).setText("GW99999999");
		finder.findViewById(R.id.search_main_btn).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return said("查无此人");
			}
		}, 20000);
		// A failed search must start no card activity.
		assertEquals(null, shadowOf(finder).getNextStartedActivity());
	}

	@Test
	public void ownProfileEditIsSavedAndShownInTheMenu() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("olga", "secret11");
		MenuActivity menu = mainScreen(a);
		MenuActivity.resideMenu.getmHeaderPic().performClick();
		Intent cardIntent = next("StartChatActivity");
		final Activity card = open(cardIntent);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "编辑资料".equals(((TextView) card.findViewById(R.id.start_chat_main_submit)).getText().toString());
			}
		}, 20000);
		card.findViewById(R.id.start_chat_main_submit).performClick();
		Intent editIntent = next("PersonInfoActivity");
		final Activity edit = open(editIntent);
		// The gender radio buttons must be visible on the own-profile editor before the woman
		// button is picked.
		assertTrue(edit.findViewById(R.id.radioButton_woman).isShown());
		edit.findViewById(R.id.radioButton_woman).performClick();
		((EditText) edit.findViewById(R.id.personal_info_main_nick)).setText("olga2");
		((EditText) edit.findViewById(R.id.personal_info_main_job)).setText("pilot");
		((EditText) edit.findViewById(R.id.personal_info_main_mailbox)).setText("olga@example.com");
		edit.findViewById(R.id.personal_info_main_submit).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return said("更新成功");
			}
		}, 20000);
		edit.findViewById(R.id.start_chat_main_back_btn).performClick();
		// Hands the editor's result code and intent back to the card, as the framework would for
		// startActivityForResult, so the card reloads the new nickname.
		shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(card.findViewById(R.id.start_chat_main_nick), "olga2");
			}
		}, 20000);
		card.findViewById(R.id.start_chat_main_back_btn).performClick();
		// Passes the card's result on to the menu in the same way, and idling lets the menu redraw
		// the header before the check.
		shadowOf(menu).receiveResult(cardIntent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(MenuActivity.resideMenu, "olga2"));
		JsonObject info = AppTestSupport.post("user/viewInfo", "token", AppTestSupport.token(a), "tokenUserId", a.userId,
				"userId", a.userId, "viewUserId", a.userId);
		assertEquals("pilot", info.getAsJsonObject("data").getAsJsonObject("userInfo").get("job").getAsString());
		// After choosing the woman button, the server stores userSex as "2".
		assertEquals("2", info.getAsJsonObject("data").getAsJsonObject("userInfo").get("userSex").getAsString());
	}

	@Test
	public void friendRemarkIsSetThenTheFriendIsDeleted() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("rita", "secret11");
		AppTestSupport.Account b = AppTestSupport.register("rolf", "secret22");
		AppTestSupport.befriend(a, b);
		final MainFragmentContacts page = contacts(mainScreen(a));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(page, "rolf");
			}
		}, 20000);
		friendCard(page, "rolf").findViewById(R.id.start_chat_main_detail).performClick();
		final Activity detail = open(next("PersonInfoActivity"));
		((EditText) detail.findViewById(R.id.personal_info_main_remarks)).setText("Rolfie");
		// Saving the remark must update the contacts page, where the friend is then listed under
		// "Rolfie".
		detail.findViewById(R.id.create_group_next_main_remarks_btn).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(page, "Rolfie");
			}
		}, 20000);
		assertEquals("删除好友", ((TextView) detail.findViewById(R.id.personal_info_main_submit)).getText().toString());
		detail.findViewById(R.id.personal_info_main_submit).performClick();
		// Deleting asks for confirmation first, and the done button of the alert dialog confirms
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_done_btn).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every part must hold at once: the editor closed, neither the remark nor the
				// nickname is listed, and the user was told "已删除好友".
				return detail.isFinishing() && !listed(page, "Rolfie") && !listed(page, "rolf") && said("已删除好友");
			}
		}, 20000);
		JsonObject still = AppTestSupport.post("request/jsonIsFriends", "token", AppTestSupport.token(a), "tokenUserId", a.userId,
				"fromUserId", a.userId, "toUserId", b.userId);
		// A result of "0" from jsonIsFriends means the two accounts are no longer friends.
		assertEquals("0", still.get("result").getAsString());
	}

	@Test
	public void localSearchNarrowsFriendsAndOpensTheCard() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("lena", "secret11");
		AppTestSupport.Account b = AppTestSupport.register("sven", "secret22");
		AppTestSupport.Account c = AppTestSupport.register("tomas", "secret33");
		AppTestSupport.befriend(a, b);
		AppTestSupport.befriend(a, c);
		final MainFragmentContacts page = contacts(mainScreen(a));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(page, "sven") && listed(page, "tomas");
			}
		}, 20000);
		page.getView().findViewById(R.id.contacts_main_search_btn).performClick();
		Activity search = open(next("ContactsSearchActivity"));
		((EditText) search.findViewById(R.id.my_search_view_input)).setText("SVE");
		ListView friends = (ListView) search.findViewById(R.id.search_friend_main_friend_content);
		assertEquals(1, friends.getAdapter().getCount());
		shadowOf(friends).performItemClick(0);
		Intent card = next("StartChatActivity");
		// A friend's card is opened with pageType 1, not the 3 used for strangers found by search.
		assertEquals(1, card.getIntExtra("pageType", 0));
		assertEquals(b.userId, card.getStringExtra("userId"));
	}

	@Test
	public void phoneContactsAreMatchedByTheServerThenInvitedBySmsOrAdded() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("pia", "secret11");
		AppTestSupport.Account b = AppTestSupport.register("paul", "secret22");
		AppTestSupport.Account c = AppTestSupport.register("carl", "secret33");
		String paulPhone = freshPhone(), carlPhone = freshPhone(), veraPhone = freshPhone();
		bindPhone(b, paulPhone);
		bindPhone(c, carlPhone);
		AppTestSupport.befriend(a, c);
		// Registering under ContactsContract.AUTHORITY routes the app's contact queries to this
		// PhoneBook instance.
		PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// Stored as phones often keep numbers: a country prefix, spaces and dashes.
		book.rows.add(new Object[] {1, "Paul", "+86 " + paulPhone.substring(0, 3) + "-" + paulPhone.substring(3, 7) + "-" + paulPhone.substring(7), 0});
		// carl is already anna's friend and vera has no bound account, so the three rows should
		// show three different states.
		book.rows.add(new Object[] {2, "Carl", carlPhone, 0});
		book.rows.add(new Object[] {3, "Vera", veraPhone, 0});
		MainFragmentContacts page = contacts(mainScreen(a));
		page.getView().findViewById(R.id.contacts_title_phone_contacts_item).performClick();
		final Activity phones = open(next("PhoneContactsActivity"));
		final ListView list = (ListView) phones.findViewById(R.id.phone_content_main_content);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(list).populateItems();
				return shows(list, "Vera");
			}
		}, 20000);
		// Scans the laid-out rows. Each variable keeps the last row that mentions its name.
		View vera = null, paul = null, carl = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			vera = shows(row, "Vera") ? row : vera;
			paul = shows(row, "Paul") ? row : paul;
			carl = shows(row, "Carl") ? row : carl;
		}
		// "邀请" (invite) marks a number with no account, "添加" (add) a matched stranger, and "已添加"
		// (added) an existing friend. Paul is matched even though his number is stored with a
		// prefix, spaces and dashes.
		assertTrue(shows(vera, "邀请") && shows(paul, "添加") && shows(carl, "已添加"));
		vera.findViewById(R.id.phone_contacts_child_status).performClick();
		// Read directly rather than through next(), because the SMS intent is implicit and has no
		// component for next() to match.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The intent addresses the number exactly as it is stored, for example
		// "smsto:13900004217".
		assertEquals("smsto:" + veraPhone, sms.getDataString());
		paul.findViewById(R.id.phone_contacts_child_status).performClick();
		Intent card = next("StartChatActivity");
		assertEquals(b.userId, card.getStringExtra("userId"));
	}

	@Test
	public void ownSignatureIsSavedAndShownInTheMenu() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("sara", "secret11");
		mainScreen(a);
		// controlUserSign returns the signature view in the side menu, and clicking it starts
		// UserSignActivity.
		MenuActivity.resideMenu.controlUserSign().performClick();
		final Activity sign = open(next("UserSignActivity"));
		((EditText) sign.findViewById(R.id.edtSign)).setText("sunny days");
		sign.findViewById(R.id.tv_upload).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The sign screen finishing marks a finished upload, after which the menu text and
				// the server copy are both checked.
				return sign.isFinishing();
			}
		}, 20000);
		assertTrue(shows(MenuActivity.resideMenu, "sunny days"));
		assertEquals("sunny days", profile(a).get("signName").getAsString());
	}

	@Test
	public void hometownFromTheWheelsAndPickedStarSignAreSaved() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("hana", "secret11");
		// The birthday is set through the API before the editor opens, so the last assertion can
		// show that the editor sends it back unchanged.
		AppTestSupport.post("user/jsonUpdateUser", "token", AppTestSupport.token(a), "tokenUserId", a.userId,
				"userBirthday", "1990-05-21");
		mainScreen(a);
		final Activity edit = ownProfile();
		edit.findViewById(R.id.personal_info_main_hometown_content).performClick();
		WheelView provinces = (WheelView) dialogView().findViewById(R.id.year);
		// A wheel row is 40dp, converted to pixels with the screen density.
		float row = 40 * edit.getResources().getDisplayMetrics().density;
		// A tap on the bottom one of the five rows moves the wheel two provinces on, to 河北省.
		provinces.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row * 4.5f, 0));
		provinces.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, row * 4.5f, 0));
		dialogView().findViewById(R.id.common_alert_dialog_done_btn).performClick();
		assertEquals("河北省 石家庄市 长安区", ((TextView) edit.findViewById(R.id.personal_info_main_hometown)).getText().toString());
		edit.findViewById(R.id.personal_info_main_constellation).performClick();
		Intent pickIntent = next("Select_Constellation");
		Activity pick = open(pickIntent);
		((RadioGroup) pick.findViewById(R.id.selectcon_RadioGroup)).check(R.id.radioButton_shuiping);
		assertTrue(pick.isFinishing());
		// Passes the picker's result back to the editor, which fills in "水瓶座" before the submit.
		shadowOf(edit).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		((EditText) edit.findViewById(R.id.personal_info_main_mailbox)).setText("hana@example.com");
		edit.findViewById(R.id.personal_info_main_submit).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return said("更新成功");
			}
		}, 20000);
		JsonObject info = profile(a);
		assertEquals("河北省 石家庄市 长安区", info.get("city").getAsString());
		assertEquals("水瓶座", info.get("constellation").getAsString());
		// The birthday, not touched on this screen, is sent back as it was.
		assertEquals("1990-05-21", info.get("userBirthday").getAsString());
	}

	@Test
	public void friendRequestRefusedInNoticeLeavesThemStrangers() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("finn", "secret11");
		AppTestSupport.Account b = AppTestSupport.register("gina", "secret22");
		// The friend request is posted straight to the server, so only gina's side is driven
		// through the UI.
		AppTestSupport.post("request/addFriend", "token", AppTestSupport.token(a), "tokenUserId", a.userId, "toUserId", b.userId,
				"remark", "finn here");
		MenuActivity menuB = mainScreen(b);
		Activity notice = Robolectric.buildActivity(Notice.class, new Intent(menuB, Notice.class)).setup().get();
		final ListView list = ((PullToRefreshListView) notice.findViewById(R.id.notice_listView)).getRefreshableView();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(list).populateItems();
				return shows(list, "finn here");
			}
		}, 20000);
		list.findViewById(R.id.notice_refuse).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(list).populateItems();
				// After the refusal, the row shows "已拒绝" (refused) once the list has been laid out
				// again.
				return shows(list, "已拒绝");
			}
		}, 20000);
		JsonObject still = AppTestSupport.post("request/jsonIsFriends", "token", AppTestSupport.token(b), "tokenUserId", b.userId,
				"toUserId", a.userId);
		assertEquals("0", still.get("result").getAsString());
	}

	@Test
	public void starredFriendMovesToTheStarredSection() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("stan", "secret11");
		AppTestSupport.Account b = AppTestSupport.register("stella", "secret22");
		AppTestSupport.befriend(a, b);
		final MainFragmentContacts page = contacts(mainScreen(a));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(page, "stella");
			}
		}, 20000);
		final Activity card = friendCard(page, "stella");
		card.findViewById(R.id.start_chat_main_star).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Starring must flip the card's star text to the cancel form, remove stella from
				// the adapter, and show her in the starred view, all at the same time.
				return shows(card.findViewById(R.id.start_chat_main_star), "取消星标好友") && !listed(page, "stella")
						&& shows(page.getView().findViewById(R.id.contacts_title_focus_gruop), "stella");
			}
		}, 20000);
		JsonObject friends = AppTestSupport.post("user/jsonFriendsList", "token", AppTestSupport.token(a), "tokenUserId", a.userId);
		// stella is stan's only friend, so the first entry of the friend list is hers, and the
		// server reports starFriend as "true".
		assertEquals("true", friends.getAsJsonArray("list").get(0).getAsJsonObject().get("starFriend").getAsString());
	}

	@Test
	public void scanFromThePlusMenuOpensTheScanner() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("scot", "secret11");
		MainFragmentContacts page = contacts(mainScreen(a));
		// The plus button must show an icon before it is clicked.
		assertTrue(((android.widget.ImageView) page.getView().findViewById(R.id.titlebar_right_bt)).getDrawable() != null);
		page.getView().findViewById(R.id.titlebar_right_bt).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_scan).performClick();
		// The scan entry of the same popup must start the zxing CaptureActivity.
		assertTrue(open(next("CaptureActivity")) instanceof com.zxing.android.CaptureActivity);
	}
}
