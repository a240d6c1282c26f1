/*
 * Runs one-to-one chat end to end under Robolectric. Users are registered and befriended over
 * HTTP, and the other party is a Peer, a plain Smack XMPP client that logs in with the password
 * recovered from the login answer. The app side is started by launch(), from the splash through
 * login and InitData to the menu. Messages travel as MChatMessage JSON in XMPP bodies, and tests
 * watch the chat views, the Peer's received list and the app's SQLite store. Because
 * XmppServerManager and GXTService.isBackRun are static and outlive a test in the same JVM,
 * launch() and tearDown both reset them, and tearDown also disconnects every peer and settles the
 * busy dialog.
 */
package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.dratetix.gaixuntong.im.AppTestSupport.Account;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratetix.gaixuntong.im.ui.ChatActivity;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.WelcomeSelectActivity;
import com.dratetix.gaixuntong.im.ui.yun.PhotosViewPagerActivity;
import com.dratetix.gaixuntong.im.util.Base64Util;
import com.dratetix.gaixuntong.im.util.Blowfish;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.service.GXTService;
import com.dratetix.gaixuntong.im.xmpp.service.JuyouService;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import photo.activity.AlbumActivity;
import photo.util.Bimp;
import photo.util.ImageItem;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One-to-one chat, the conversation list and its alerts, run from the launcher against the stubs
 * (stubs/start must have run); the other user is a plain Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** The other side of the chat: a plain Smack client that answers receipts and keeps what it gets. */
	static final class Peer {
		/**
		 * The account this client logs in as; send() takes the sender's id and nickname from it.
		 */
		final Account account;
		final XMPPTCPConnection xmpp;
		/**
		 * Written by Smack's listener thread and read by the test thread, which is why a
		 * copy-on-write list is used.
		 */
		final List<Message> got = new CopyOnWriteArrayList<Message>();

		Peer(Account account) throws Exception {
			this.account = account;
			// Logs in over HTTP first, because the login entity carries the XMPP password in
			// encrypted form.
			JsonObject user = httpLogin(account);
			ConnectionConfiguration config = new ConnectionConfiguration(Config.XMPP_SERVER, 5222);
			// Plain TCP without TLS, to the configured XMPP server on the standard client port.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			xmpp = new XMPPTCPConnection(config);
			xmpp.connect();
			// Auto receipts make this client answer every receipt request it receives.
			DeliveryReceiptManager.getInstanceFor(xmpp).enableAutoReceipts();
			// Registered before login, so a message delivered as the session starts, such as one
			// held while offline, is not missed.
			xmpp.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					got.add((Message) packet);
				}
			}, new PacketTypeFilter(Message.class));
			// The username is the bare user id, and the password is userPassword2 decrypted with
			// Blowfish keyed by apiKey, both taken from the login entity.
			xmpp.login(account.userId, new Blowfish(user.get("apiKey").getAsString())
					.decryptString(user.get("userPassword2").getAsString()));
		}

		/** Sends a chat message as the app's MChatMessage JSON, asking for a receipt. */
		void send(String toUserId, MChatMessage m) throws Exception {
			m.fromUserId = account.userId;
			m.toUserId = toUserId;
			m.fromUserName = account.nickname;
			// nanoTime makes each id unique; the same id becomes the XMPP packet id, so a receipt
			// refers to this message.
			m.packetId = "p" + System.nanoTime();
			m.timeSend = TimeUtils.getCurrentTime();
			m.isRoom = "0";
			// Addressed to the bare JID userId@service of the recipient.
			Message msg = new Message(toUserId + "@" + xmpp.getServiceName(), Message.Type.chat);
			msg.setPacketID(m.packetId);
			msg.setBody(MChatMessage.toJsonString(m, false));
			// Asks the recipient to send back a delivery receipt.
			DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
			xmpp.sendPacket(msg);
		}

		/**
		 * Receipts arrive as messages without a body, so the first message with a body is the
		 * first chat message received.
		 */
		Message firstWithBody() {
			for (Message m : got) {
				if (m.getBody() != null) {
					return m;
				}
			}
			return null;
		}
	}

	/**
	 * Every peer connection made by this test, so tearDown can disconnect each one, even after a
	 * failure.
	 */
	private final List<XMPPTCPConnection> peers = new CopyOnWriteArrayList<XMPPTCPConnection>();

	@After
	public void tearDown() throws Exception {
		// Clears the static state launch() depends on, so the next test starts from a disconnected
		// manager and the app in the foreground.
		XmppServerManager.reset();
		GXTService.isBackRun = false;
		for (XMPPTCPConnection c : peers) {
			c.disconnect();
		}
		AppTestSupport.settle();
	}

	static JsonObject httpLogin(Account a) throws Exception {
		JsonObject login = AppTestSupport.post("user/jsonUserLoginNew", "userName", AppTestSupport.rsa(a.gaiNumber),
				"userPassword", AppTestSupport.rsa(a.password), "tokenUserId", AppTestSupport.rsa(""), "token", "",
				"version", "1", "device", "test-device");
		assertEquals(login.toString(), "1", login.get("result").getAsString());
		// Copies the top-level token into the entity, so callers get the user fields and the
		// session token in one object.
		login.getAsJsonObject("entity").add("token", login.get("token"));
		return login.getAsJsonObject("entity");
	}

	/** a asks, b agrees: friends on the backend. */
	static void befriend(Account a, Account b) throws Exception {
		// Each side logs in for its own token; the user ids are sent RSA-encrypted.
		JsonObject la = httpLogin(a);
		JsonObject r = AppTestSupport.post("request/addFriend", "token", la.get("token").getAsString(),
				"tokenUserId", AppTestSupport.rsa(a.userId), "toUserId", AppTestSupport.rsa(b.userId), "remark", "hi");
		assertEquals(r.toString(), "1", r.get("result").getAsString());
		JsonObject lb = httpLogin(b);
		r = AppTestSupport.post("request/addFriendAction", "token", lb.get("token").getAsString(),
				"tokenUserId", AppTestSupport.rsa(b.userId), "fromUserId", AppTestSupport.rsa(a.userId), "order", "yes");
		assertEquals(r.toString(), "1", r.get("result").getAsString());
	}

	Peer peer(Account a) throws Exception {
		Peer p = new Peer(a);
		// Recorded before returning, so the connection is closed in tearDown even if the test
		// fails later.
		peers.add(p.xmpp);
		return p;
	}

	/** From the launcher: log in as a, through the first sync to the menu; waits for a's XMPP session. */
	static MenuActivity launch(final Account a) throws Exception {
		// A fresh start: an earlier test class may leave the XMPP singleton logged in as its user.
		XmppServerManager.reset();
		// Cleared as well, so the app starts out counted as in the foreground.
		GXTService.isBackRun = false;
		// The splash is built first, as a start from the launcher does.
		Robolectric.buildActivity(WelcomeSelectActivity.class).setup();
		Intent next = AppTestSupport.logIn(a);
		// Builds each screen that login or the previous screen started until the menu's intent
		// comes up; for example, login leads to InitData, whose setup then starts the next screen.
		while (!next.getComponent().getClassName().equals(MenuActivity.class.getName())) {
			Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			final Intent[] n = new Intent[1];
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					n[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					return n[0] != null;
				}
			}, 20000);
			next = n[0];
		}
		// Robolectric hands bindService a null binder; give it the service's own, as Android would.
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), GXTService.class);
		// This has to happen before the menu is built, because building the menu binds the
		// service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				bind.getComponent(), Robolectric.buildService(GXTService.class, bind).create().get().onBind(bind));
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		// Ready only when the manager reports a connection and its session user begins with a's
		// id, so a session left from another user does not count.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return XmppServerManager.isConnenct() && XmppServerManager.getInstance(RuntimeEnvironment.getApplication())
						.getXmppConnection().getUser().startsWith(a.userId + "@");
			}
		}, 20000);
		return menu;
	}

	static MChatMessage text(String s) {
		MChatMessage m = new MChatMessage();
		m.type = 1;
		m.content = s;
		return m;
	}

	/** Whether a TextView under root shows text. */
	static boolean shows(View root, String text) {
		// Matches on contains, so a substring counts: "hi" also matches a view showing "hi bob".
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The conversation list's row position of userId, or -1. */
	static int rowOf(ListView list, String userId) {
		// Walks every adapter position through getItemAtPosition and skips rows that are not
		// FriendEntity; the position returned is the one performItemClick expects.
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof FriendEntity && userId.equals(((FriendEntity) o).getUserId())) {
				return i;
			}
		}
		return -1;
	}

	static void waitUntil(Callable<Boolean> cond) throws Exception {
		AppTestSupport.waitFor(cond, 20000);
	}

	/**
	 * Static, so a test can drive the chat's lifecycle after openChat has returned, as the album
	 * test does with pause and resume.
	 */
	static ActivityController<ChatActivity> chatScreen;

	/** Opens the conversation with userId from the list in the menu, as a tap does. */
	static ChatActivity openChat(MenuActivity menu, final String userId) throws Exception {
		final ListView list = ((PullToRefreshListView) menu.findViewById(R.id.message_listView)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The row appears only once a message from userId has reached the conversation
				// list, so the caller must have had that user send one first.
				return rowOf(list, userId) >= 0;
			}
		});
		int row = rowOf(list, userId);
		// The row is passed as both position and id, like a tap; the chat intent is read at once,
		// because the click starts it synchronously.
		list.performItemClick(null, row, row);
		Intent chat = shadowOf(menu).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup();
		return chatScreen.get();
	}

	static MChatMessage stored(String me, String other, final String content) {
		// Reads at most 50 stored messages of the pair and returns the first whose content equals
		// the text exactly, or null if none does.
		for (MChatMessage m : SQLiteDataController.getSingleChatMessages(me, other, 0, 50)) {
			if (content.equals(m.content)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void textGoesBothWaysWithReceipts() throws Exception {
		final Account a = AppTestSupport.register("alice", "secret11");
		final Account b = AppTestSupport.register("bob", "secret22");
		befriend(a, b);
		final Peer bob = peer(b);
		MenuActivity menu = launch(a);

		// bob writes first, so a's conversation list gains a row for him, which openChat needs.
		bob.send(a.userId, text("hello alice"));
		final ChatActivity chat = openChat(menu, b.userId);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(chat.findViewById(R.id.chat_content_view), "hello alice");
			}
		});
		// Bob's message asked for a receipt, so a's app must send one back; the wait passes on the
		// first message carrying a receipt extension.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Message m : bob.got) {
					if (m.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE) != null) {
						return true;
					}
				}
				return false;
			}
		});

		((EditText) chat.findViewById(R.id.chat_rich_edit)).setText("hi bob");
		chat.findViewById(R.id.send_btn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bob.firstWithBody() != null;
			}
		});
		MChatMessage got = new MChatMessage(bob.firstWithBody().getBody());
		assertEquals("hi bob", got.content);
		// The sender must be a's full JID on the configured server.
		assertTrue(bob.firstWithBody().getFrom().startsWith(a.userId + "@" + Config.XMPP_SERVER));
		// bob's receipt marks it sent well before the 5 s wait for one runs out
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				MChatMessage m = stored(a.userId, b.userId, "hi bob");
				return m != null && m.messageState == 1;
			}
		}, 4000);
		// A message that arrives while the chat is open must appear without the chat being
		// reopened.
		bob.send(a.userId, text("second"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(chat.findViewById(R.id.chat_content_view), "second");
			}
		});
	}

	/** A tap as the chat bubbles take it: their click listeners are set when a touch starts. */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.performClick();
	}

	static View firstWithId(View root, int id) {
		// Only visible views count, so rows whose incoming or outgoing bubble is hidden are
		// skipped.
		if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = firstWithId(((ViewGroup) root).getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void anImageAndAVoiceMessageArriveAndOpen() throws Exception {
		final Account a = AppTestSupport.register("amy", "secret11");
		final Account b = AppTestSupport.register("ben", "secret22");
		befriend(a, b);
		Peer ben = peer(b);
		MenuActivity menu = launch(a);

		File png = AppTestSupport.picture(File.createTempFile("pic", ".png"), Color.RED);
		MChatMessage image = new MChatMessage();
		image.type = MChatMessage.CHAT_MESSAGE_TYPE_IMAGE;
		image.content = "";
		image.fileName = "pic.png";
		image.fileSize = (int) png.length();
		// The picture travels inline: base64 in fileData, with its name and size beside it.
		image.fileData = Base64Util.encode(png.getPath());
		ben.send(a.userId, image);
		final ChatActivity chat = openChat(menu, b.userId);
		final View content = chat.findViewById(R.id.chat_content_view);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return firstWithId(content, R.id.chat_to_image) != null;
			}
		});
		// Offset 0 and count 1 take one stored message, which this check relies on being the
		// image; its saved file must match the sent PNG byte for byte.
		File saved = new File(SQLiteDataController.getSingleChatMessages(a.userId, b.userId, 0, 1).get(0).filePath);
		assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), Files.readAllBytes(saved.toPath())));
		tap(firstWithId(content, R.id.chat_to_image));
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(PhotosViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		// the viewer loads the picture's own file: its disk cache keeps what it loaded, under the address
		Robolectric.buildActivity(PhotosViewPagerActivity.class, viewer).setup();
		final String own = "file://" + saved.getPath();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DiskCacheUtils.findInCache(own, ImageLoader.getInstance().getDiskCache()) != null;
			}
		});

		MChatMessage voice = new MChatMessage();
		voice.type = MChatMessage.CHAT_MESSAGE_TYPE_VOICE;
		voice.content = "";
		voice.fileName = "v.amr";
		voice.timeLen = 3;
		File amr = File.createTempFile("voice", ".amr");
		// A short file that starts with the AMR header; its content is only compared byte for
		// byte.
		Files.write(amr.toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		voice.fileSize = (int) amr.length();
		voice.fileData = Base64Util.encode(amr.getPath());
		ben.send(a.userId, voice);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return firstWithId(content, R.id.chat_to_voice) != null;
			}
		});
		File heard = new File(SQLiteDataController.getSingleChatMessages(a.userId, b.userId, 0, 1).get(0).filePath);
		assertTrue(Arrays.equals(Files.readAllBytes(amr.toPath()), Files.readAllBytes(heard.toPath())));
		// Registers media info for the saved file with ShadowMediaPlayer, a duration of 3000 ms
		// and no preparation delay, so that playback can start under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(heard.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		tap(firstWithId(content, R.id.chat_to_voice));
		// The tap starts playback, which shows the playing-animation view.
		assertTrue(firstWithId(content, R.id.chat_to_voice_anim) != null);
	}

	@Test
	public void aMessageToAnOfflineUserArrivesWhenTheyLogIn() throws Exception {
		final Account a = AppTestSupport.register("ann", "secret11");
		final Account b = AppTestSupport.register("bill", "secret22");
		befriend(a, b);
		// Sent before a has ever launched, so the message can only reach a once a's session
		// starts.
		peer(b).send(a.userId, text("while you were away"));
		MenuActivity menu = launch(a);
		final ChatActivity chat = openChat(menu, b.userId);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(chat.findViewById(R.id.chat_content_view), "while you were away");
			}
		});
	}

	@Test
	public void oneConversationHidesTheNoChatView() throws Exception {
		final Account a = AppTestSupport.register("ari", "secret11");
		final Account b = AppTestSupport.register("ben", "secret22");
		befriend(a, b);
		MenuActivity menu = launch(a);
		// One incoming message is enough for the conversation list to have a row beyond the notice
		// row.
		peer(b).send(a.userId, text("hello"));
		final ListView list = ((PullToRefreshListView) menu.findViewById(R.id.message_listView)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(list, b.userId) >= 0;
			}
		});
		// No pinned public entry here: the notice row and this one chat are enough.
		assertEquals(View.GONE, menu.findViewById(R.id.rl_no_chat).getVisibility());
	}

	@Test
	public void conversationsAreStuckOnTopAndDeleted() throws Exception {
		final Account a = AppTestSupport.register("ada", "secret11");
		final Account b = AppTestSupport.register("bea", "secret22");
		final Account c = AppTestSupport.register("cy", "secret33");
		befriend(a, b);
		befriend(a, c);
		Peer bea = peer(b);
		Peer cy = peer(c);
		MenuActivity menu = launch(a);
		bea.send(a.userId, text("from bea"));
		// More than a second between the two sends gives them distinct times, so cy's newer
		// conversation must sort above bea's.
		Thread.sleep(1100);
		cy.send(a.userId, text("from cy"));
		final ListView list = ((PullToRefreshListView) menu.findViewById(R.id.message_listView)).getRefreshableView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(list, b.userId) >= 0 && rowOf(list, c.userId) >= 0;
			}
		});
		// the new-message alert buzzes (UserSp dong defaults to on)
		assertEquals(600, shadowOf((Vibrator) menu.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(rowOf(list, c.userId) < rowOf(list, b.userId));

		int row = rowOf(list, b.userId);
		// Builds the row's view from the adapter and clicks its top button; b must then sort above
		// c and its entity be marked stuck.
		list.getAdapter().getView(row, null, list).findViewById(R.id.top_text).performClick();
		assertTrue(rowOf(list, b.userId) < rowOf(list, c.userId));
		assertTrue(((FriendEntity) list.getItemAtPosition(rowOf(list, b.userId))).getStick());

		row = rowOf(list, c.userId);
		// Delete removes c both from the list and from the stored recent conversations.
		list.getAdapter().getView(row, null, list).findViewById(R.id.delete).performClick();
		assertEquals(-1, rowOf(list, c.userId));
		for (FriendEntity f : SQLiteDataController.getNearlyFriendMsg(a.userId, 0, 100)) {
			assertTrue(!c.userId.equals(f.getUserId()));
		}
		assertTrue(rowOf(list, b.userId) >= 0);
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		final Account a = AppTestSupport.register("al", "secret11");
		final Account b = AppTestSupport.register("bo", "secret22");
		befriend(a, b);
		Peer bo = peer(b);
		MenuActivity menu = launch(a);
		bo.send(a.userId, text("hi"));
		ChatActivity chat = openChat(menu, b.userId);
		((EditText) chat.findViewById(R.id.chat_rich_edit)).setText("");
		chat.findViewById(R.id.send_btn).performClick();
		Thread.sleep(1500);
		assertEquals(null, bo.firstWithBody());
		assertEquals(1, SQLiteDataController.getSingleChatMessages(a.userId, b.userId, 0, 50).size());
	}

	@Test
	public void aFailedSendIsResent() throws Exception {
		final Account a = AppTestSupport.register("abe", "secret11");
		final Account b = AppTestSupport.register("bud", "secret22");
		befriend(a, b);
		final Peer bud = peer(b);
		MenuActivity menu = launch(a);
		bud.send(a.userId, text("hi"));
		final ChatActivity chat = openChat(menu, b.userId);

		// Drops a's XMPP connection so the next send fails; the stored messageState becomes 2 and
		// the failed label is shown.
		XmppServerManager.disConnection();
		((EditText) chat.findViewById(R.id.chat_rich_edit)).setText("lost once");
		chat.findViewById(R.id.send_btn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				MChatMessage m = stored(a.userId, b.userId, "lost once");
				return m != null && m.messageState == 2 && shows(chat.findViewById(R.id.chat_content_view),
						chat.getString(R.string.motalk_chat_message_failed));
			}
		});
		// Allows reconnecting again, then waits until the manager reports a connection.
		XmppServerManager.canReConnect();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return XmppServerManager.isConnenct();
			}
		});
		final View content = chat.findViewById(R.id.chat_content_view);
		// Clicking the failed message's state marker sends it again over the restored connection.
		firstWithId(content, R.id.message_state).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bud.firstWithBody() != null;
			}
		});
		assertEquals("lost once", new MChatMessage(bud.firstWithBody().getBody()).content);
	}

	@Test
	public void theStartedServiceLogsInAtBootAndBackOnANetworkChange() throws Exception {
		final Account a = AppTestSupport.register("ali", "secret11");
		Robolectric.buildActivity(WelcomeSelectActivity.class).setup();
		Intent service;
		// Pops started services until JuyouService's intent, which is kept to start the service
		// later.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(JuyouService.class.getName()));
		AppTestSupport.logIn(a);
		// before the menu opens the manager's loop connects but does not log in
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return XmppServerManager.getInstance(RuntimeEnvironment.getApplication()).getXmppConnection().isConnected();
			}
		});
		// Connected but not yet logged in: the XMPP login waits for the menu or the service.
		assertTrue(!XmppServerManager.isConnenct());
		Robolectric.buildService(JuyouService.class, service).create().startCommand(0, 1);
		// A connectivity broadcast makes the started service log the stored user in.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return XmppServerManager.isConnenct();
			}
		});
		// a reboot, the app not opened: the device's boot broadcast has the service log the stored user in
		XmppServerManager.reset();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The boot receiver starts the service with its own action; a null intent gives a null
		// action, so the assertion fails instead of throwing.
		assertEquals("com.juyou.action.BOOT_COMPLETED", service == null ? null : service.getAction());
		Robolectric.buildService(JuyouService.class, service).create().startCommand(0, 2);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return XmppServerManager.isConnenct();
			}
		});
	}

	/** A user with a friend online and the chat with that friend open, both ways reachable. */
	final class OpenChat {
		/**
		 * Both users are registered in field initializers, which run before the constructor body
		 * befriends them.
		 */
		final Account me = AppTestSupport.register("pat", "secret11");
		final Account other = AppTestSupport.register("quin", "secret22");
		final Peer peer;
		final ChatActivity chat;

		OpenChat() throws Exception {
			befriend(me, other);
			peer = peer(other);
			MenuActivity menu = launch(me);
			// The peer's "hi" creates the conversation row openChat needs and gives the chat one
			// incoming text.
			peer.send(me.userId, text("hi"));
			chat = openChat(menu, other.userId);
		}

		/**
		 * Waits for the peer's first message with a body and parses it as MChatMessage JSON.
		 */
		MChatMessage received() throws Exception {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return peer.firstWithBody() != null;
				}
			});
			return new MChatMessage(peer.firstWithBody().getBody());
		}
	}

	@Test
	public void aGifFaceIsSent() throws Exception {
		OpenChat c = new OpenChat();
		c.chat.findViewById(R.id.btn_right).performClick();
		// Lets a second of main-looper time pass, so the face panel can finish opening.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup faces = (ViewGroup) c.chat.findViewById(R.id.chat_face_view);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Child 1 of the face panel is the GIF grid, and its position 2 must send the face
		// mt_03.gif.
		GridView gifs = (GridView) faces.getChildAt(1);
		gifs.performItemClick(null, 2, 2);
		MChatMessage got = c.received();
		assertEquals(MChatMessage.CHAT_MESSAGE_TYPE_GIF, got.type);
		assertEquals("mt_03.gif", got.content);
	}

	@Test
	public void anAlbumImageIsSent() throws Exception {
		OpenChat c = new OpenChat();
		c.chat.findViewById(R.id.select_photo).performClick();
		assertEquals(AlbumActivity.class.getName(), shadowOf(c.chat).getNextStartedActivity().getComponent().getClassName());
		// the album's "完成" leaves the picks in Bimp.tempSelectBitmap and the chat comes back
		File png = AppTestSupport.picture(File.createTempFile("album", ".png"), Color.BLUE);
		ImageItem pick = new ImageItem();
		pick.setImagePath(png.getPath());
		Bimp.tempSelectBitmap.add(pick);
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and resuming the chat brings it back as after the album; resume must send the
		// pick and then empty tempSelectBitmap.
		chatScreen.pause().resume();
		MChatMessage got = c.received();
		assertEquals(MChatMessage.CHAT_MESSAGE_TYPE_IMAGE, got.type);
		assertEquals(png.getName(), got.fileName);
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
	}

	@Test
	public void aPhotoIsTakenAndSent() throws Exception {
		OpenChat c = new OpenChat();
		c.chat.findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(c.chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes the picture where it was asked to
		File photo = AppTestSupport.picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
		// Returns RESULT_OK for the camera request with no data; the picture is already at the
		// EXTRA_OUTPUT path.
		shadowOf(c.chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		MChatMessage got = c.received();
		assertEquals(MChatMessage.CHAT_MESSAGE_TYPE_IMAGE, got.type);
		assertEquals(photo.getName(), got.fileName);
	}

	@Test
	public void aChatWithSomeoneNoLongerAFriendCloses() throws Exception {
		final Account a = AppTestSupport.register("al", "secret11");
		final Account b = AppTestSupport.register("ex", "secret22");
		befriend(a, b);
		Peer ex = peer(b);
		MenuActivity menu = launch(a);
		ex.send(a.userId, text("hi"));
		// the friendship ends elsewhere (on the backend, with this session's token)
		JsonObject r = AppTestSupport.post("request/jsonRemoveFriend", "token", UserSp.getInstance(menu).getToken(""),
				"tokenUserId", AppTestSupport.rsa(a.userId), "toUserId", AppTestSupport.rsa(b.userId));
		assertEquals(r.toString(), "1", r.get("result").getAsString());
		// The chat is opened only after the friendship ended, so opening it must notice that and
		// finish.
		final ChatActivity chat = openChat(menu, b.userId);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return chat.isFinishing();
			}
		});
		assertTrue(!SQLiteDataController.isFriendExist(a.userId, b.userId));
	}

	@Test
	public void aLongPressCopiesAndDeletesAMessage() throws Exception {
		OpenChat c = new OpenChat();
		final View content = c.chat.findViewById(R.id.chat_content_view);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return firstWithId(content, R.id.chat_to_text) != null;
			}
		});
		View bubble = firstWithId(content, R.id.chat_to_text);
		// A touch starts first, as in tap(), before each long press opens the message menu.
		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		bubble.performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.copyBtn).performClick();
		ClipboardManager clip = (ClipboardManager) c.chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hi", clip.getText().toString());

		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		bubble.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_Btn).performClick();
		// Delete removes the message from the store at once; the view is checked after the looper
		// has run.
		assertEquals(null, stored(c.me.userId, c.other.userId, "hi"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!shows(content, "hi"));
	}

	@Test
	public void aMessageWhileInTheBackgroundIsNotified() throws Exception {
		final Account a = AppTestSupport.register("bg", "secret11");
		final Account b = AppTestSupport.register("fg", "secret22");
		befriend(a, b);
		Peer fg = peer(b);
		launch(a);
		// the app leaves the screen: the bound service's check, a second after binding, finds it in
		// the background
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The bound service has found the app in the background, so the incoming message should
		// become a notification.
		assertTrue(GXTService.isBackRun);
		fg.send(a.userId, text("are you there"));
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Notification n : shadowOf(nm).getAllNotifications()) {
					// Matches a notification whose text extra is exactly the message's content.
					if ("are you there".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void aHeldVoiceRecordingIsSent() throws Exception {
		OpenChat c = new OpenChat();
		// Switches the input to the hold-to-talk button.
		c.chat.findViewById(R.id.chat_voice_img).performClick();
		AppTestSupport.holdToRecord(c.chat.findViewById(R.id.chat_button_voice));
		MChatMessage got = c.received();
		assertEquals(MChatMessage.CHAT_MESSAGE_TYPE_VOICE, got.type);
		// The 1.5 s hold must give a recorded timeLen of at least 1000.
		assertTrue(got.timeLen >= 1000);
	}

	@Test
	public void pullingDownLoadsOlderMessages() throws Exception {
		final Account a = AppTestSupport.register("old", "secret11");
		final Account b = AppTestSupport.register("new", "secret22");
		befriend(a, b);
		Peer p = peer(b);
		MenuActivity menu = launch(a);
		// Twelve messages, msg-101 to msg-112, so that one page of ten leaves two older ones to
		// load.
		for (int i = 1; i <= 12; i++) {
			p.send(a.userId, text("msg-" + (100 + i)));
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return stored(a.userId, b.userId, "msg-112") != null;
			}
		});
		final ListView list = (ListView) openChat(menu, b.userId).findViewById(R.id.chat_content_view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// one page of ten, newest last
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertTrue(shows(list, "msg-112"));
		list.setSelection(0); // scrolled up to the top, then pulled down
		shadowOf(Looper.getMainLooper()).idle();
		// A drag from y 0 down to 2000 while the list sits at its top pulls it far past the
		// refresh threshold.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y : new int[] {60, 80, 2000}) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The two older messages are added, making twelve message rows, and msg-101 is shown at
		// the top.
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(list, "msg-101"));
	}
}
