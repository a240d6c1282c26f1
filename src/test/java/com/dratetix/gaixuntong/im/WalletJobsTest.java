/*
 * Drives the wallet, bill and red-envelope screens the way a user does, against the endpoints that
 * AppTestSupport.post reaches, and checks balances, toasts, stored chat messages and list texts.
 * payer prepares a paying account, and fromMenu, wallet and balance reach screens from the
 * launcher's side menu. Most checks match against texts, which flattens a view tree into one
 * "|"-separated string. Each activity a tap starts is taken with next() and then built with
 * open(), because nothing launches it by itself. Server answers arrive asynchronously, so the
 * tests poll with AppTestSupport.waitFor and settle after each test.
 */
package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.ui.BillActivity;
import com.dratetix.gaixuntong.im.ui.BillTypeActivity;
import com.dratetix.gaixuntong.im.ui.ChatActivity;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.ModifyPassword;
import com.dratetix.gaixuntong.im.ui.MucChatActivity;
import com.dratetix.gaixuntong.im.ui.MyGXActivity;
import com.dratetix.gaixuntong.im.ui.RedPacketsRecordActivity;
import com.dratetix.gaixuntong.im.ui.SenRedRnvelopePersonal;
import com.dratetix.gaixuntong.im.ui.YearsActivity;
import com.dratetix.gaixuntong.im.ui.activity.RedRnvelopeInfo;
import com.dratetix.gaixuntong.im.ui.activity.SenRedRnvelopeGroup;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** Wallet, bills and red envelopes, against the stand-ins (stubs/start must have run). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/** Lets the app's requests that the test started finish (see AppTestSupport.settle). */
	@After
	public void settle() throws Exception {
		AppTestSupport.settle();
	}

	/**
	 * Varies the phone numbers and room ids, so repeated runs are unlikely to reuse an already
	 * bound number or an existing room.
	 */
	private static final Random RANDOM = new Random();

	/** A registered user with a bound phone, a pay password and (test-only step of the stand-in) a funded wallet. */
	static AppTestSupport.Account payer(String nick, String payPassword, String amount) throws Exception {
		// Every account gets the login password "secret99", which the login step below sends
		// RSA-encrypted along with the gai number.
		AppTestSupport.Account a = AppTestSupport.register(nick, "secret99");
		JsonObject login = AppTestSupport.post("user/jsonUserLoginNew", "userName", AppTestSupport.rsa(a.gaiNumber),
				"userPassword", AppTestSupport.rsa(a.password), "version", "1", "device", "test");
		// The token from the login answer authorizes each of the gmall calls that follow.
		String token = login.get("token").getAsString();
		// 10000000 + nextInt(89999999) lies in 10000000..99999998, so there are always eight
		// digits after "139". For example, 0 gives "13910000000".
		String mobile = "139" + (10000000 + RANDOM.nextInt(89999999));
		AppTestSupport.post("gmall/bindingCheck", "token", token, "tokenUserId", a.userId, "mobile", mobile);
		AppTestSupport.post("gmall/bind", "token", token, "tokenUserId", a.userId, "mobile", mobile,
				"code", AppTestSupport.smsCode(mobile));
		// The SMS code is sent just before setPayPassword, so smsCode(mobile) on the next line
		// returns this fresh code and not the one used for binding.
		AppTestSupport.post("gmall/sendSms", "token", token, "tokenUserId", a.userId, "type", "1");
		JsonObject set = AppTestSupport.post("gmall/setPayPassword", "token", token, "tokenUserId", a.userId,
				"password", payPassword, "code", AppTestSupport.smsCode(mobile));
		// The whole answer is the failure message, so a refused pay password shows the server's
		// reason.
		assertEquals(set.toString(), "1", set.get("result").getAsString());
		// TEST-ONLY step of the stand-in: the app has no way to fund a wallet.
		AppTestSupport.post("stub-test/credit", "userId", a.userId, "amount", amount);
		return a;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and first
		// requests exist when the test gets it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next() {
		// Pops the oldest started intent that has not yet been taken, and returns null when there
		// is none. This is why the loop near the end polls it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The GTextView texts of a view tree, in order. */
	private static String texts(View v) {
		// A TextView (and so also an EditText or Button) adds its text followed by "|". Other
		// non-group views add nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// Children are walked depth-first in index order. For example, a row holding the label
		// "余额（元）" and the value "20.5" yields "余额（元）|20.5|".
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** From the launcher, logged in as a, to the screen behind the side-menu entry title. */
	private static <T extends Activity> T fromMenu(AppTestSupport.Account a, String title, Class<T> type) throws Exception {
		MenuActivity menu = SettingsJobsTest.launch(a);
		SettingsJobsTest.tapMenu(title);
		Intent started = SettingsJobsTest.started(menu);
		// The side-menu entry must start exactly the expected screen, and only then is it built
		// from that same intent.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return open(type, started);
	}

	/** a's wallet (我的盖象), once it shows the balance. */
	private static MyGXActivity wallet(AppTestSupport.Account a) throws Exception {
		final MyGXActivity wallet = fromMenu(a, "我的盖象", MyGXActivity.class);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until a value starting with a digit follows the balance label, which shows
				// that the balance answer has been drawn.
				return texts(wallet.getWindow().getDecorView()).matches(".*余额（元）\\|[0-9].*");
			}
		}, 10000);
		return wallet;
	}

	private static String balance(AppTestSupport.Account a) throws Exception {
		String t = texts(wallet(a).getWindow().getDecorView());
		// Opens a new wallet screen each time, so the value is the server's current one. The label
		// "余额（元）" is 5 characters, and with its "|" that makes 6, so the substring starts at the
		// value, and the split cuts at its own "|". For example, "余额（元）|20.5|…" gives "20.5".
		return t.substring(t.indexOf("余额（元）|") + 6).split("\\|")[0];
	}

	/** Types the six digits on the pay-password keypad that the activity shows. */
	private static void typePayPassword(String digits) {
		// The keypad is the most recent popup, the one opened by the send tap just before.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pad = popup.getContentView();
		int[] rows = {R.id.passnumlayout1, R.id.passnumlayout2, R.id.passnumlayout3, R.id.passnumlayout4};
		// For each digit, all four rows are scanned and every TextView showing that digit is
		// clicked. A digit absent from the pad is silently skipped.
		for (char c : digits.toCharArray()) {
			for (int row : rows) {
				LinearLayout l = (LinearLayout) pad.findViewById(row);
				for (int i = 0; i < l.getChildCount(); i++) {
					if (l.getChildAt(i) instanceof TextView && ((TextView) l.getChildAt(i)).getText().toString().equals(String.valueOf(c))) {
						l.getChildAt(i).performClick();
					}
				}
			}
		}
	}

	@Test
	public void walletShowsBalanceAndBillTypesOpenTheBillScreen() throws Exception {
		AppTestSupport.Account a = payer("walletA", "123456", "20.50");
		MyGXActivity wallet = wallet(a);
		// The 20.50 credit is shown without the trailing zero, as "20.5".
		assertTrue(texts(wallet.getWindow().getDecorView()).contains("余额（元）|20.5|"));
		wallet.findViewById(R.id.txtBill).performClick();
		Intent types = next();
		assertEquals(BillTypeActivity.class.getName(), types.getComponent().getClassName());
		final BillTypeActivity typeScreen = open(BillTypeActivity.class, types);
		final ListView list = (ListView) typeScreen.findViewById(R.id.lvBillType);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}, 10000);
		// The first row's view is built straight from the adapter instead of being taken from the
		// list's laid-out children, and its text without separators is the type name.
		View row = list.getAdapter().getView(0, null, list);
		String name = texts(row).replace("|", "");
		list.performItemClick(row, 0, 0);
		Intent bills = next();
		assertEquals(BillActivity.class.getName(), bills.getComponent().getClassName());
		final BillActivity billScreen = open(BillActivity.class, bills);
		// Opening the bill screen toasts the chosen type after "账单类型：".
		assertEquals("账单类型：" + name, ShadowToast.getTextOfLatestToast());
		// The credit of this month, under its day, in yuan.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Expects a row with "充值", today's date in yyyy-MM-dd form and the credited
				// "+20.50", one after another in the flattened text.
				return texts(billScreen.findViewById(R.id.listView)).contains("充值|" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "|+20.50|");
			}
		}, 10000);
	}

	@Test
	public void yearsActivityHandsBackTheChosenYear() throws Exception {
		// The years screen is opened while a registered user is logged in.
		AppTestSupport.logIn(AppTestSupport.register("years", "secret99"));
		final YearsActivity years = open(YearsActivity.class, new Intent());
		final ListView list = (ListView) years.findViewById(R.id.lvYears);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		}, 10000);
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		// Tapping a year ends the screen with result code 11, and the "year" extra is the tapped
		// row's text.
		assertEquals(11, shadowOf(years).getResultCode());
		assertEquals(texts(row).replace("|", ""), shadowOf(years).getResultIntent().getStringExtra("year"));
	}

	private static ChatActivity chatWith(AppTestSupport.Account friend) {
		FriendEntity f = new FriendEntity();
		f.setUserId(friend.userId);
		f.setUserName(friend.gaiNumber);
		f.setUserNickname(friend.nickname);
		// The chat partner is passed as a FriendEntity extra, filled from the account's id, gai
		// number and nickname.
		return open(ChatActivity.class, new Intent().putExtra(ChatActivity.FRIEND_ENTITY, f));
	}

	/** The red-envelope bubble of the last message in a chat. */
	static View lastBubble(Activity chat) {
		ListView content = (ListView) chat.findViewById(R.id.chat_content_view);
		// Builds the view of the newest message, the last adapter position. findViewById then
		// returns null if that message has no envelope layout.
		View item = content.getAdapter().getView(content.getAdapter().getCount() - 1, null, content);
		return item.findViewById(R.id.chat_redrn_layout);
	}

	/** Sends an envelope from the open chat as a user does; returns the send screen. */
	private static SenRedRnvelopePersonal sendFromChat(ChatActivity chat, String amount, String payPassword) {
		// This button must start SenRedRnvelopePersonal, as the next assert checks.
		chat.findViewById(R.id.show_face).performClick();
		Intent send = next();
		assertEquals(SenRedRnvelopePersonal.class.getName(), send.getComponent().getClassName());
		SenRedRnvelopePersonal screen = open(SenRedRnvelopePersonal.class, send);
		((EditText) screen.findViewById(R.id.RedRnvelopePersonal_amount_edt)).setText(amount);
		// Tapping send with an amount opens the pay-password keypad, and typing the six digits
		// submits the payment.
		screen.findViewById(R.id.sendRedRnvelopePersonal).performClick();
		typePayPassword(payPassword);
		return screen;
	}

	@Test
	public void friendReceivesAPersonalEnvelopeAndBothWalletsAndHistoriesShowIt() throws Exception {
		final AppTestSupport.Account a = payer("walletA", "123456", "20.00");
		final AppTestSupport.Account b = AppTestSupport.register("walletB", "secret99");
		AppTestSupport.logIn(a);
		ChatActivity chatA = chatWith(b);
		final SenRedRnvelopePersonal send = sendFromChat(chatA, "5.00", "123456");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The send screen finishing marks a completed payment. It gets 20 s because the
				// payment takes several requests.
				return send.isFinishing();
			}
		}, 20000);
		// Robolectric does not hand a finished activity's result back to the caller, so the send
		// screen's result is delivered to chatA by hand. This lets the chat store the envelope
		// message.
		shadowOf(chatA).receiveResult(new Intent(chatA, SenRedRnvelopePersonal.class), Activity.RESULT_OK,
				shadowOf(send).getResultIntent());
		List<MChatMessage> sent = SQLiteDataController.getSingleChatMessages(a.userId, b.userId, 0, 10);
		// Type 7 is the envelope message, with the greeting that is used when no description is
		// typed.
		assertEquals(7, sent.get(0).type);
		assertEquals("恭喜发财，大吉大利！", sent.get(0).content);

		// The message as B's client gets it over XMPP (its wire form and the stanza's from/to), kept in B's store.
		MChatMessage got = new MChatMessage(MChatMessage.toJsonString(sent.get(0), false));
		// The sender, receiver and packetId are copied so that B's stored message matches the one
		// A sent.
		got.fromUserId = a.userId;
		got.toUserId = b.userId;
		got.packetId = sent.get(0).packetId;
		SQLiteDataController.saveNewSingleChatMessage(b.userId, got);
		AppTestSupport.logIn(b);
		final ChatActivity chatB = chatWith(a);
		// B taps the envelope, which claims it.
		lastBubble(chatB).performClick();
		// Shown, not necessarily last: the chat's own friend check may answer with its toast later.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("领取成功");
			}
		}, 10000);
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The claim popup shows the whole 5.00 envelope.
		assertEquals("5.00元", ((TextView) dialog.getContentView().findViewById(R.id.amount_text)).getText().toString());
		// The tip: B's own copy of the notice that went to A.
		List<MChatMessage> bChat = SQLiteDataController.getSingleChatMessages(b.userId, a.userId, 0, 10);
		// Type 6 is the tip, and it names the sender by nickname.
		assertEquals(6, bChat.get(0).type);
		assertEquals("您领取了walletA的红包", bChat.get(0).content);
		// B started with nothing, so the claimed 5.00 is the whole balance, shown as "5.0".
		assertEquals("5.0", balance(b));

		final RedPacketsRecordActivity recordB = fromMenu(b, "红包记录", RedPacketsRecordActivity.class);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(recordB.findViewById(R.id.lvRedPacketsRecord)).contains("5.0");
			}
		}, 10000);

		// A paid 5.00 out of 20.00, which leaves 15.0.
		assertEquals("15.0", balance(a));
		final RedPacketsRecordActivity recordA = fromMenu(a, "红包记录", RedPacketsRecordActivity.class);
		// The busy dialog covers the screen until the first page has come.
		AppTestSupport.settle();
		// B's record list showed the envelope without a tab switch, while A's sent envelope
		// appears only after rbSend is tapped.
		recordA.findViewById(R.id.rbSend).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(recordA.findViewById(R.id.lvRedPacketsRecord)).contains("5.0");
			}
		}, 10000);
		// Who got it: A taps its own bubble.
		lastBubble(chatWith(b)).performClick();
		// A sender's tap on its own bubble opens RedRnvelopeInfo instead of claiming.
		Intent info = next();
		assertEquals(RedRnvelopeInfo.class.getName(), info.getComponent().getClassName());
		final RedRnvelopeInfo infoScreen = open(RedRnvelopeInfo.class, info);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(infoScreen.findViewById(R.id.redenvelopeinfo_listview)).contains("walletB");
			}
		}, 10000);
	}

	@Test
	public void aWrongPayPasswordIsRefusedWithItsTag() throws Exception {
		AppTestSupport.Account a = payer("walletA", "123456", "20.00");
		AppTestSupport.Account b = AppTestSupport.register("walletB", "secret99");
		AppTestSupport.logIn(a);
		// 654321 is not the pay password 123456 that payer set.
		final SenRedRnvelopePersonal send = sendFromChat(chatWith(b), "5.00", "654321");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("支付密码错误");
			}
		}, 20000);
		// A refused payment leaves the send screen open.
		assertTrue(!send.isFinishing());
		// "Forgot pay password" on the keypad: a code goes to the bound phone, then the pay password screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.passworddialog_resetpay).performClick();
		// A one-element array holds the intent, because the anonymous Callable can only write to a
		// final variable.
		final Intent[] reset = new Intent[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// next() is polled because the reset screen starts only after the code request has
				// answered.
				reset[0] = next();
				return reset[0] != null;
			}
		}, 10000);
		assertEquals(ModifyPassword.class.getName(), reset[0].getComponent().getClassName());
		// modifyType tells ModifyPassword to reset the pay password rather than the login
		// password.
		assertEquals("PaymentPassword", reset[0].getStringExtra("modifyType"));
		// The refused payment took nothing, so the balance is still 20.0.
		assertEquals("20.0", balance(a));
	}

	private static MucChatActivity room(String roomId) {
		MucRoom room = new MucRoom();
		// The room JID is the random id followed by Config.MUC_SERVICE. The numeric room id stays
		// fixed at 7.
		room.setRoomJID(roomId + Config.MUC_SERVICE);
		room.setRoomName("wallet room");
		room.setRoomID(7);
		return open(MucChatActivity.class, new Intent().putExtra(MucChatActivity.MUC_ROOM, room));
	}

	@Test
	public void groupEnvelopeOfThreeSharesIsGrabbedByTwoMembersThenShowsWhoGotWhat() throws Exception {
		AppTestSupport.Account a = payer("walletA", "123456", "20.00");
		String roomId = "r" + RANDOM.nextInt(1000000);
		AppTestSupport.logIn(a);
		MucChatActivity chatA = room(roomId);
		chatA.findViewById(R.id.show_face).performClick();
		Intent form = next();
		assertEquals(SenRedRnvelopeGroup.class.getName(), form.getComponent().getClassName());
		final SenRedRnvelopeGroup send = open(SenRedRnvelopeGroup.class, form);
		((EditText) send.findViewById(R.id.RedRnvelopeGroup_quantity_edt)).setText("3");
		((EditText) send.findViewById(R.id.RedRnvelopegroup_amount_edt)).setText("9.00");
		send.findViewById(R.id.RedRnvelopeGroup_send).performClick();
		typePayPassword("123456");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return send.isFinishing();
			}
		}, 20000);
		// The result goes back to the room chat with the same form intent, just as in the personal
		// case, so the envelope gets stored.
		shadowOf(chatA).receiveResult(form, Activity.RESULT_OK, shadowOf(send).getResultIntent());
		// Room messages are stored under the room id as the other party.
		MChatMessage sent = SQLiteDataController.getSingleChatMessages(a.userId, roomId, 0, 10).get(0);
		assertEquals(7, sent.type);

		for (String nick : new String[] {"memberC", "memberD"}) {
			AppTestSupport.Account m = AppTestSupport.register(nick, "secret99");
			// The room message as the member's client stores it (its wire form, addressed to the room).
			MChatMessage got = new MChatMessage(MChatMessage.toJsonString(sent, true));
			// The room form (toJsonString with true) is addressed to the room id.
			got.toUserId = roomId;
			got.packetId = sent.packetId;
			SQLiteDataController.saveNewSingleChatMessage(m.userId, got);
			AppTestSupport.logIn(m);
			// Clears the toasts so that the previous member's "领取成功" cannot satisfy this member's
			// wait.
			ShadowToast.reset();
			lastBubble(room(roomId)).performClick();
			// Shown, not necessarily last: the room's own member check may answer with its toast later.
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.showedToast("领取成功");
				}
			}, 10000);
			PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// In this mode 9.00 over 3 shares gives each claimer 3.00.
			assertEquals("3.00元", ((TextView) dialog.getContentView().findViewById(R.id.amount_text)).getText().toString());
			assertEquals("3.0", balance(m));
		}
		// A was charged the full 9.00 when sending, so 20.00 becomes 11.0 no matter how many
		// shares are still unclaimed.
		assertEquals("11.0", balance(a));
		// The info screen is opened directly, with only the envelope id and an empty head path.
		Intent info = new Intent().putExtra("redRnvelopeId", sent.redRnvelopeId).putExtra("headpath", "");
		final RedRnvelopeInfo infoScreen = open(RedRnvelopeInfo.class, info);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = texts(infoScreen.findViewById(R.id.redenvelopeinfo_listview));
				return t.contains("memberC") && t.contains("memberD");
			}
		}, 10000);
		// 9.00 − 2 × 3.00 = 3.00 remains after the two claims.
		assertEquals("3个红包，已领取2个，共9.00元，剩余3.00元",
				((TextView) infoScreen.findViewById(R.id.redrnvelopeinfo_info)).getText().toString());
	}

	@Test
	public void envelopeInfoTakesEveryClaimFromItsRemainder() throws Exception {
		AppTestSupport.Account a = payer("walletA", "123456", "20.00");
		// The envelope is sent and claimed through the endpoints directly, without the screens.
		JsonObject sent = AppTestSupport.post("redEnvelope/group/send", "token", AppTestSupport.token(a), "tokenUserId", a.userId,
				"quantity", "10", "amount", "10.00", "password", "123456", "description", "");
		String id = sent.getAsJsonObject("data").get("redEnvelopeId").getAsString();
		// Nine claims: more than the first page of eight.
		for (int i = 0; i < 9; i++) {
			// Each claimer is a freshly registered account, and each one claims once.
			AppTestSupport.Account m = AppTestSupport.register("member" + i, "secret99");
			AppTestSupport.post("redEnvelope/group/grab", "token", AppTestSupport.token(m), "tokenUserId", m.userId, "redRnvelopeId", id);
		}
		AppTestSupport.logIn(a);
		final RedRnvelopeInfo infoScreen = open(RedRnvelopeInfo.class, new Intent().putExtra("redRnvelopeId", id).putExtra("headpath", ""));
		final TextView status = (TextView) infoScreen.findViewById(R.id.redrnvelopeinfo_info);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status.getText().toString().contains("剩余");
			}
		}, 10000);
		// 1.00 left out of 10.00 means the nine claims add up to 9.00, so the ninth claim, which
		// is beyond the first page of eight, is counted too.
		assertEquals("10个红包，已领取9个，共10.00元，剩余1.00元", status.getText().toString());
		// Lets the info screen's remaining requests finish before the next test.
		AppTestSupport.settle();
	}

	@Test
	public void groupFormKeepsItsLimits() throws Exception {
		SenRedRnvelopeGroup form = open(SenRedRnvelopeGroup.class, new Intent());
		EditText quantity = (EditText) form.findViewById(R.id.RedRnvelopeGroup_quantity_edt);
		EditText amount = (EditText) form.findViewById(R.id.RedRnvelopegroup_amount_edt);
		// Emptying the quantity after a valid pair takes sending away again.
		quantity.setText("3");
		amount.setText("9.00");
		// With the quantity empty, sending opens no keypad, as the null popup check shows.
		quantity.setText("");
		form.findViewById(R.id.RedRnvelopeGroup_send).performClick();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		quantity.setText("3");
		// Splitting 0.02 over 3 shares falls below 0.01 each, so the warning toast appears at once
		// while typing.
		amount.setText("0.02");
		assertEquals(form.getString(R.string.send_reden_amount_nogroup_war), ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.RedRnvelopeGroup_send).performClick();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Random split: the amount itself need only reach 0.01, but the total stays within 500 a share.
		form.findViewById(R.id.modechange_text).performClick();
		form.findViewById(R.id.RedRnvelopeGroup_send).performClick();
		// After the switch, the same 0.02 over 3 is accepted and the keypad opens.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		ShadowToast.reset();
		// 1500.01 is more than 3 × 500 = 1500, so the warning returns.
		amount.setText("1500.01");
		assertEquals(form.getString(R.string.send_reden_amount_nogroup_war), ShadowToast.getTextOfLatestToast());
	}
}
