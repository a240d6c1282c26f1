package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Issue 7: the main screen, contacts, search, friend requests and profiles, run from the login. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	/** The next screen some activity started, waiting for network answers. */
	static Intent next(final String className) throws Exception {
		final Intent[] found = new Intent[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().endsWith(className)) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 20000);
		return found[0];
	}

	/** Builds the screen an intent names, as Android would start it. */
	static Activity open(Intent i) throws Exception {
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** The contacts page of the main screen, shown by its tab. */
	static MainFragmentContacts contacts(MenuActivity menu) {
		Fragment main = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		main.getView().findViewById(R.id.main_fragment_tab_contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (MainFragmentContacts) main.getChildFragmentManager().findFragmentByTag("contacts");
	}

	/** Whether the contacts page's A-Z list (or its starred list) holds name. */
	static boolean listed(MainFragmentContacts page, String name) {
		ContactsAdapter adapter = page.getmAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (name.equals(((ContactsBean) adapter.getChild(g, c)).getUserNickName()))
					return true;
		return false;
	}

	/** Logs in and goes through InitData to the main screen, as the app does after a first login. */
	static MenuActivity mainScreen(AppTestSupport.Account a) throws Exception {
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
		return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Whether the app told the user text, by a toast or a dialog (ToastDialog). */
	static boolean said(String text) {
		return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) || shows(dialogView(), text);
	}

	/** The packed position of name in the contacts page's A-Z list. */
	static long position(MainFragmentContacts page, String name) {
		ContactsAdapter adapter = page.getmAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (name.equals(((ContactsBean) adapter.getChild(g, c)).getUserNickName()))
					return ExpandableListView.getPackedPositionForChild(g, c);
		throw new AssertionError(name + " not listed");
	}

	/** Whether a TextView under root shows text. */
	static boolean shows(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
			return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (shows(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void mainScreenShowsOwnInfoAndTheThreeTabs() throws Exception {
		AppTestSupport.Account a = AppTestSupport.register("amy", "secret11");
		MenuActivity menu = mainScreen(a);
		assertTrue(shows(MenuActivity.resideMenu, "amy"));
		assertTrue(shows(MenuActivity.resideMenu, a.gaiNumber));
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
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
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_addfrend).performClick();
		Intent search = next("SearchActivity");
		assertEquals("1", search.getStringExtra("pageType"));
		Activity finder = open(search);
		((EditText) finder.findViewById(R.id.search_main_user_name)).setText(b.gaiNumber);
		finder.findViewById(R.id.search_main_btn).performClick();
		Intent cardIntent = next("StartChatActivity");
		assertEquals(3, cardIntent.getIntExtra("pageType", 0));
		Activity card = open(cardIntent);
		TextView submit = (TextView) card.findViewById(R.id.start_chat_main_submit);
		assertEquals("加为好友", submit.getText().toString());
		submit.performClick();
		final Activity ask = open(next("RequestJoinActivity"));
		((EditText) ask.findViewById(R.id.request_join_main_desc)).setText("hello from anna");
		ask.findViewById(R.id.request_join_main_submit).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ask.isFinishing();
			}
		}, 20000);

		MenuActivity menuB = mainScreen(b);
		final Activity notice = Robolectric.buildActivity(Notice.class, new Intent(menuB, Notice.class)).setup().get();
		final ListView list = ((PullToRefreshListView) notice.findViewById(R.id.notice_listView)).getRefreshableView();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(list).populateItems();
				return shows(list, "hello from anna");
			}
		}, 20000);
		list.findViewById(R.id.notice_agree).performClick();
		final MainFragmentContacts pageB = contacts(menuB);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(pageB, "anna");
			}
		}, 20000);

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
		Activity finder = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("pageType", "1")).setup().get();
		((EditText) finder.findViewById(R.id.search_main_user_name)).setText("GW99999999");
		finder.findViewById(R.id.search_main_btn).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return said("查无此人");
			}
		}, 20000);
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
		shadowOf(card).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(card.findViewById(R.id.start_chat_main_nick), "olga2");
			}
		}, 20000);
		card.findViewById(R.id.start_chat_main_back_btn).performClick();
		shadowOf(menu).receiveResult(cardIntent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(MenuActivity.resideMenu, "olga2"));
		JsonObject info = AppTestSupport.post("user/viewInfo", "token", AppTestSupport.token(a), "tokenUserId", a.userId,
				"userId", a.userId, "viewUserId", a.userId);
		assertEquals("pilot", info.getAsJsonObject("data").getAsJsonObject("userInfo").get("job").getAsString());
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
		ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.contacts_main_content);
		list.performItemClick(null, list.getFlatListPosition(position(page, "rolf")), 0);
		final Activity card = open(next("StartChatActivity"));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发消息".equals(((TextView) card.findViewById(R.id.start_chat_main_submit)).getText().toString());
			}
		}, 20000);
		card.findViewById(R.id.start_chat_main_detail).performClick();
		final Activity detail = open(next("PersonInfoActivity"));
		((EditText) detail.findViewById(R.id.personal_info_main_remarks)).setText("Rolfie");
		detail.findViewById(R.id.create_group_next_main_remarks_btn).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listed(page, "Rolfie");
			}
		}, 20000);
		detail.findViewById(R.id.personal_info_main_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_done_btn).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing() && !listed(page, "Rolfie") && !listed(page, "rolf");
			}
		}, 20000);
		JsonObject still = AppTestSupport.post("request/jsonIsFriends", "token", AppTestSupport.token(a), "tokenUserId", a.userId,
				"fromUserId", a.userId, "toUserId", b.userId);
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
		assertEquals(1, card.getIntExtra("pageType", 0));
		assertEquals(b.userId, card.getStringExtra("userId"));
	}
}
