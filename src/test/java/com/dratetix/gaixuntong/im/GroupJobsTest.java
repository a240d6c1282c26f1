/*
 * Drives the app's group features end to end under Robolectric. Each test registers accounts on
 * the backend and launches the app as one of them through the real login screens. The other users
 * are played by Member objects, each holding its own HTTP token and Smack XMPP connection. Helpers
 * are used in order: launch signs the app in and waits for XMPP, createGroup or groupOf makes the
 * group, and openChat or openCard opens its screens. waitFor then polls the backend, the local
 * database or the messages members received until the expected state appears, and tearDown resets
 * the app's XMPP singleton and disconnects every member created through member.
 */
package com.dratetix.gaixuntong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.AppTestSupport.Account;
import com.dratetix.gaixuntong.im.bean.ContactsBean;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.MucChatActivity;
import com.dratetix.gaixuntong.im.ui.WelcomeSelectActivity;
import com.dratetix.gaixuntong.im.ui.activity.AddGroupMemberActivity;
import com.dratetix.gaixuntong.im.ui.activity.CreateGroupActivity;
import com.dratetix.gaixuntong.im.ui.activity.DeleteGroupMemberActivity;
import com.dratetix.gaixuntong.im.ui.activity.GroupInfoActivity;
import com.dratetix.gaixuntong.im.ui.activity.GroupManagerActivity;
import com.dratetix.gaixuntong.im.ui.activity.Notice;
import com.dratetix.gaixuntong.im.ui.activity.RequestJoinActivity;
import com.dratetix.gaixuntong.im.ui.activity.SearchActivity;
import com.dratetix.gaixuntong.im.ui.activity.StartChatActivity;
import com.dratetix.gaixuntong.im.util.Blowfish;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.service.GXTService;
import com.google.gson.JsonObject;

import photo.activity.AlbumActivity;
import photo.util.Bimp;
import photo.util.ImageItem;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Groups, run from the launcher against the stubs (stubs/start must have run): the app is the
 * group's owner; the other members are plain Smack clients that answer over HTTP as their app would.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	/** Another member's device: its session token and XMPP connection, and the room messages it got. */
	static final class Member {
		final Account account;
		/**
		 * Session token from this member's own HTTP login; post sends it with every call, so the
		 * member never touches the app's session.
		 */
		final String token;
		final XMPPTCPConnection xmpp;
		/**
		 * Written by Smack's packet listener while the test thread reads it, hence a copy-on-write
		 * list; nothing in this class clears it, so it holds every message received since login.
		 */
		final List<Message> got = new CopyOnWriteArrayList<Message>();
		/**
		 * Null until join runs; say reads it to address the room, so join must come before any
		 * say.
		 */
		MultiUserChat room;

		/**
		 * Logs in over HTTP with the number and password RSA-encrypted, then opens an XMPP
		 * connection on port 5222 and logs in there with a password derived from the login reply.
		 */
		Member(Account account) throws Exception {
			this.account = account;
			JsonObject login = AppTestSupport.post("user/jsonUserLoginNew", "userName", AppTestSupport.rsa(account.gaiNumber),
					"userPassword", AppTestSupport.rsa(account.password), "tokenUserId", AppTestSupport.rsa(""), "token", "",
					"version", "1", "device", "test-device");
			// The user record sits under "entity" while the token is a top-level field of the same
			// reply.
			JsonObject user = login.getAsJsonObject("entity");
			token = login.get("token").getAsString();
			ConnectionConfiguration config = new ConnectionConfiguration(Config.XMPP_SERVER, 5222);
			// Security mode disabled means the XMPP stream stays unencrypted, so the connection
			// needs no certificate setup.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			xmpp = new XMPPTCPConnection(config);
			xmpp.connect();
			// The listener is registered before login, so messages delivered right after login are
			// captured; the filter admits only Message packets, which makes the cast below hold.
			xmpp.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					got.add((Message) packet);
				}
			}, new PacketTypeFilter(Message.class));
			// The XMPP account name is the userId, not the number used for HTTP; its password is
			// userPassword2 decrypted with Blowfish keyed by the record's apiKey.
			xmpp.login(account.userId, new Blowfish(user.get("apiKey").getAsString())
					.decryptString(user.get("userPassword2").getAsString()));
		}

		/**
		 * Prepends the token and tokenUserId pairs to the caller's name/value list; for example
		 * post("a", "x", "1") sends token, <token>, tokenUserId, <userId>, x, 1, six strings in
		 * all, so params must come in pairs.
		 */
		JsonObject post(String action, String... params) throws Exception {
			String[] all = new String[params.length + 4];
			all[0] = "token";
			all[1] = token;
			all[2] = "tokenUserId";
			all[3] = account.userId;
			System.arraycopy(params, 0, all, 4, params.length);
			return AppTestSupport.post(action, all);
		}

		/**
		 * The room JID is the bare room name with Config.MUC_SERVICE appended, and the member's
		 * nickname in the room is its userId, which the presence filter in the removal test relies
		 * on.
		 */
		void join(String roomName) throws Exception {
			room = new MultiUserChat(xmpp, roomName + Config.MUC_SERVICE);
			room.join(account.userId);
		}

		void say(String text) throws Exception {
			// Type 1 is what the plain text calls use; other types come through the three-argument
			// form, as with the envelope of type 7.
			say(1, text, null);
		}

		/**
		 * Builds the app's message JSON and sends it to the room as a groupchat packet, so the app
		 * parses it as if another app sent it.
		 */
		void say(int type, String text, String redRnvelopeId) throws Exception {
			MChatMessage m = new MChatMessage();
			m.type = type;
			m.content = text;
			m.redRnvelopeId = redRnvelopeId;
			m.fromUserId = account.userId;
			m.fromUserName = account.nickname;
			m.toUserId = room.getRoom().split("@")[0];
			// nanoTime keeps packet ids distinct between messages sent within one run.
			m.packetId = "p" + System.nanoTime();
			Message msg = new Message(room.getRoom(), Message.Type.groupchat);
			msg.setPacketID(m.packetId);
			msg.setBody(MChatMessage.toJsonString(m, true));
			xmpp.sendPacket(msg);
		}

		/**
		 * Substring match over every body received, so heard("hi") is also true for "hi from bea";
		 * messages the room sends back to this member count as well.
		 */
		boolean heard(String text) {
			for (Message m : got) {
				if (m.getBody() != null && m.getBody().contains(text)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Every Member built through member() lands here so tearDown can disconnect it.
	 */
	private final List<Member> members = new CopyOnWriteArrayList<Member>();

	@After
	public void tearDown() throws Exception {
		// The app's XMPP singleton is reset before the members disconnect, so the next test starts
		// with a fresh login.
		XmppServerManager.reset();
		for (Member m : members) {
			m.xmpp.disconnect();
		}
		AppTestSupport.settle();
	}

	/**
	 * The constructor connects before the member is registered, so if login throws, nothing is
	 * left for tearDown to disconnect.
	 */
	Member member(Account a) throws Exception {
		Member m = new Member(a);
		members.add(m);
		return m;
	}

	/**
	 * Polls the application's shadow for the next started activity for up to 20 s; Robolectric
	 * removes each intent it returns, so consecutive calls yield consecutive starts.
	 */
	static Intent next() throws Exception {
		// A one-slot array lets the anonymous Callable hand the intent back to this method.
		final Intent[] n = new Intent[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				n[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return n[0] != null;
			}
		}, 20000);
		return n[0];
	}

	/** From the launcher: log in, through the first sync to the menu; waits for XMPP to log in. */
	static MenuActivity launch(Account a) throws Exception {
		// A fresh start: an earlier test class may leave the XMPP singleton logged in as its user.
		XmppServerManager.reset();
		GXTService.isBackRun = false;
		AppTestSupport.bindGXTService();
		// Builds the launcher screen so the app's start-up runs before the login helper.
		Robolectric.buildActivity(WelcomeSelectActivity.class).setup();
		Intent next = AppTestSupport.logIn(a);
		// Each screen between login and the menu is built from the intent that started it, which
		// lets it start the next one; the loop ends only when the started intent names
		// MenuActivity.
		while (!next.getComponent().getClassName().equals(MenuActivity.class.getName())) {
			// Class.forName plus asSubclass turns the started component's class name into an
			// Activity class Robolectric can build.
			Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			next = next();
		}
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		// Returns only after the app's XMPP connection reports connected, so callers can rely on
		// room traffic reaching the app.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return XmppServerManager.isConnenct();
			}
		}, 20000);
		return menu;
	}

	/** The owner creates the group on CreateGroupActivity and invites the friends on AddGroupMemberActivity. */
	static JsonObject createGroup(Account owner, String name, int invited) throws Exception {
		// Fills the name, and "about " plus the name as the description, then submits; the create
		// screen must then start the invite screen.
		final Activity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		((EditText) create.findViewById(R.id.create_group_main_name)).setText(name);
		((EditText) create.findViewById(R.id.create_group_main_desc)).setText("about " + name);
		create.findViewById(R.id.create_group_main_submit).performClick();
		Intent invite = next();
		assertEquals(AddGroupMemberActivity.class.getName(), invite.getComponent().getClassName());
		// With no one to invite the invite screen is never built, and the group is read back from
		// the backend right away.
		if (invited == 0) {
			// Takes the first entry of the owner's group list, so the owner is expected to have
			// just this one group.
			return asApp(owner, "group/jsonGroupList").getAsJsonArray("list").get(0).getAsJsonObject();
		}
		final Activity add = Robolectric.buildActivity(AddGroupMemberActivity.class, invite).setup().get();
		ExpandableListView list = (ExpandableListView) add.findViewById(R.id.add_group_member_main_content);
		// Clicks every child row of every group, so each friend listed is picked.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			for (int j = 0; j < list.getExpandableListAdapter().getChildrenCount(i); j++) {
				// performItemClick expects a flat position that counts group header rows, so the
				// packed child position is converted first.
				int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j));
				list.performItemClick(new View(add), flat, 0);
			}
		}
		// Checks the number of rows shown against invited, taking every group to hold as many
		// children as group 0; for one group of two friends, 2 times 1 gives 2.
		assertEquals(invited, list.getExpandableListAdapter().getChildrenCount(0) * list.getExpandableListAdapter().getGroupCount());
		if (invited > 1) {
			// A search down to one friend, picked again: the ones it hides stay picked.
			String shown = ((ContactsBean) list.getExpandableListAdapter().getChild(0, 0)).getUserNickName();
			((EditText) add.findViewById(R.id.my_search_view_input)).setText(shown);
			// Two clicks on the one row left; the submit must still carry the friends the filter
			// hides.
			int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
			list.performItemClick(new View(add), flat, 0);
			list.performItemClick(new View(add), flat, 0);
		}
		// Runs the main looper's pending tasks before submitting, so work queued by the clicks and
		// the search text has finished.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		add.findViewById(R.id.add_group_member_main_submit).performClick();
		// The invite screen finishes only after submitting, so the group list read next includes
		// the invites.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		}, 20000);
		// Like the no-invite case, returns the owner's first group from the backend.
		return asApp(owner, "group/jsonGroupList").getAsJsonArray("list").get(0).getAsJsonObject();
	}

	/** A call to the backend in the app's own session (a new HTTP login would end it). */
	static JsonObject asApp(Account a, String action, String... params) throws Exception {
		// Same layout as Member.post, but the token is the one the app stored at login, so the app
		// stays logged in.
		String[] all = new String[params.length + 4];
		all[0] = "token";
		all[1] = com.dratetix.gaixuntong.im.sp.UserSp.getInstance(RuntimeEnvironment.getApplication()).getToken("");
		all[2] = "tokenUserId";
		all[3] = a.userId;
		System.arraycopy(params, 0, all, 4, params.length);
		return AppTestSupport.post(action, all);
	}

	static MucChatActivity openChat(Account owner, JsonObject group) {
		// Builds the room the chat screen expects from the backend's group JSON: roomName plus
		// MUC_SERVICE as JID, gwGroupName as display name and id as room ID.
		MucRoom room = new MucRoom();
		room.setRoomJID(group.get("roomName").getAsString() + Config.MUC_SERVICE);
		room.setRoomName(group.get("gwGroupName").getAsString());
		room.setRoomID(group.get("id").getAsInt());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MucChatActivity.class).putExtra(MucChatActivity.MUC_ROOM, room);
		// The controller is kept in chatScreen so a test can pause and resume the same chat.
		chatScreen = Robolectric.buildActivity(MucChatActivity.class, intent).setup();
		return chatScreen.get();
	}

	/**
	 * Controller of the chat most recently opened by openChat, shared through a static field
	 * between that helper and the tests.
	 */
	static ActivityController<MucChatActivity> chatScreen;

	@Test
	public void aFaceAnAlbumImageAPhotoAndAVoiceGoToTheRoomAndTheirEchoMarksThemSent() throws Exception {
		// The owner is made through WalletJobsTest.payer with pay password 123456, the one the
		// envelope send below uses.
		Account a = WalletJobsTest.payer("owner", "123456", "1.00");
		final Account b = AppTestSupport.register("bea", "secret22");
		final Member owner = member(a);
		// bea is listed as a member on the backend and the owner joins the room; the app has not
		// started yet.
		JsonObject group = groupOf(owner, "senders", b);
		launch(b);
		// Two occupants means the app, logged in as bea, has joined the room on its own after
		// launch.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return owner.room.getOccupantsCount() == 2;
			}
		});
		MucChatActivity chat = openChat(b, group);
		// the owner makes cid (never in the room) and then bea members: on bea's own changed presence the open
		// chat asks the room for its members, and cid is stored among them
		final String cid = AppTestSupport.register("cid", "secret33").userId, at = "@" + owner.xmpp.getServiceName();
		// The full JID is userId plus "@" and the owner's XMPP service name.
		owner.room.grantMembership(cid + at);
		owner.room.grantMembership(b.userId + at);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the stored members of the room until cid appears, which shows the open
				// chat fetched the member list after the presence change.
				for (com.dratetix.gaixuntong.im.bean.FriendEntity f : SQLiteDataController.getRoomMembers(group.get("roomName").getAsString())) {
					if (cid.equals(f.getUserId())) {
						return true;
					}
				}
				return false;
			}
		});
		// btn_right is clicked, then the main looper runs one simulated second so delayed UI work
		// finishes before the face grid is read.
		chat.findViewById(R.id.btn_right).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		((GridView) ((ViewGroup) chat.findViewById(R.id.chat_face_view)).getChildAt(1)).performItemClick(null, 2, 2);

		chat.findViewById(R.id.select_photo).performClick();
		assertEquals(AlbumActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		// the album's "完成" leaves the picks in Bimp.tempSelectBitmap and the chat comes back
		ImageItem pick = new ImageItem();
		pick.setImagePath(AppTestSupport.picture(File.createTempFile("album", ".png"), Color.BLUE).getPath());
		// Adds one picked image, then pause and resume bring the chat back to the foreground so it
		// reads Bimp.tempSelectBitmap.
		Bimp.tempSelectBitmap.add(pick);
		chatScreen.pause().resume();

		chat.findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera writes to the file given in EXTRA_OUTPUT, so a green picture is written there
		// and the result carries no data intent.
		AppTestSupport.picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// chat_voice_img is clicked before the hold on chat_button_voice, which records and sends
		// one voice message.
		chat.findViewById(R.id.chat_voice_img).performClick();
		AppTestSupport.holdToRecord(chat.findViewById(R.id.chat_button_voice));

		// Each poll clears and refills the list, because owner.got keeps growing and the Callable
		// runs many times.
		final List<Integer> types = new CopyOnWriteArrayList<Integer>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				types.clear();
				for (Message m : owner.got) {
					// Bodies are parsed into the app's message type; packets without a body are
					// skipped, and only those from bea count.
					MChatMessage got = m.getBody() == null ? null : new MChatMessage(m.getBody());
					if (got != null && b.userId.equals(got.fromUserId)) {
						types.add(got.type);
					}
				}
				// Four sends are expected: the face, the album image, the camera photo and the
				// voice.
				return types.size() == 4;
			}
		});
		// Sorting makes the check independent of arrival order; the expected list is in the order
		// sorting these type constants yields.
		java.util.Collections.sort(types);
		assertEquals(java.util.Arrays.asList(MChatMessage.CHAT_MESSAGE_TYPE_IMAGE, MChatMessage.CHAT_MESSAGE_TYPE_IMAGE,
				MChatMessage.CHAT_MESSAGE_TYPE_VOICE, MChatMessage.CHAT_MESSAGE_TYPE_GIF), types);
		// the room's echo marks each sent (Robolectric's clock never reaches the 5 s wait for it)
		final String me = b.userId, room = group.get("roomName").getAsString();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int sent = 0;
				// Reads up to ten stored messages for this room; a message from bea with
				// messageState 1 counts as sent, and all four must reach that state.
				for (MChatMessage m : SQLiteDataController.getSingleChatMessages(me, room, 0, 10)) {
					sent += me.equals(m.fromUserId) && m.messageState == 1 ? 1 : 0;
				}
				return sent == 4;
			}
		});
		// the owner's envelope: the app grabs it and tells the room, whose echo comes before the owner's next word
		owner.say(7, "envelope", owner.post("redEnvelope/group/send", "amount", "1.00", "quantity", "1", "password", "123456")
				.getAsJsonObject("data").get("redEnvelopeId").getAsString());
		// Waits for the chat to show a bubble for the envelope; clicking it makes the app claim
		// the envelope.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WalletJobsTest.lastBubble(chat) != null;
			}
		});
		WalletJobsTest.lastBubble(chat).performClick();
		// The owner hearing this text shows the app told the room about the claim.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return owner.heard("抢了您的红包");
			}
		});
		owner.say("after");
		// Offset 0 with limit 1 reads the newest stored message, so "after" must have been stored
		// after the claim notice.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "after".equals(SQLiteDataController.getSingleChatMessages(me, room, 0, 1).get(0).content);
			}
		});
		// Drains the main looper so tasks queued by the last steps run before tearDown.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void createGroupWithTwoFriendsAndAllThreeExchangeAMessage() throws Exception {
		// Three fresh accounts, with the owner befriended to both others, so the invite screen
		// lists exactly two friends.
		Account a = AppTestSupport.register("owner", "secret11");
		Account b = AppTestSupport.register("bea", "secret22");
		Account c = AppTestSupport.register("cid", "secret33");
		AppTestSupport.befriend(a, b);
		AppTestSupport.befriend(a, c);
		final Member bea = member(b);
		final Member cid = member(c);
		// Members connect before the app launches, so their listeners are already running when the
		// group is made.
		launch(a);

		JsonObject group = createGroup(a, "hikers", 2);
		String roomName = group.get("roomName").getAsString();
		for (Member m : new Member[] { bea, cid }) {
			// Each member accepts the invite over HTTP; the result must be "1", and the full reply
			// is the failure message so a failed answer shows why.
			JsonObject yes = m.post("group/jsonResponseFriendsRequest", "groupId", group.get("id").getAsString(),
					"fromUserId", a.userId, "order", "yes");
			assertEquals(yes.toString(), "1", yes.get("result").getAsString());
			// Joining happens only after the backend accepted, as the member's app would do.
			m.join(roomName);
		}

		MucChatActivity chat = openChat(a, group);
		// The app sends into the room, and both members must receive it through their XMPP
		// connections.
		chat.sendText("hello hikers");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bea.heard("hello hikers") && cid.heard("hello hikers");
			}
		}, 20000);
		bea.say("hi from bea");
		final String me = a.userId, prefix = roomName;
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The app stores room messages under the room name, read here as a conversation
				// with the owner's userId.
				for (MChatMessage m : SQLiteDataController.getSingleChatMessages(me, prefix, 0, 10)) {
					if ("hi from bea".equals(m.content)) {
						return true;
					}
				}
				return false;
			}
		}, 20000);
		// cid also hears bea's message, since the room relays it to every occupant.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cid.heard("hi from bea");
			}
		}, 20000);
	}

	/** GroupInfoActivity as StartChatActivity opens it; waits until the card has loaded. */
	static Activity openCard(JsonObject group) throws Exception {
		// The extras carry the group's display name, description, numeric id and room name, the
		// keys GroupInfoActivity reads.
		return openCard(new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
				.putExtra("roomName", group.get("gwGroupName").getAsString()).putExtra("roomDesc", group.get("description").getAsString())
				.putExtra("roomID", group.get("id").getAsInt()).putExtra("roomJid", group.get("roomName").getAsString()));
	}

	static Activity openCard(Intent intent) throws Exception {
		// The card loads its details asynchronously, and its content view turns visible once
		// loaded; the wait returns only then.
		final Activity card = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.findViewById(R.id.group_info_main_content).getVisibility() == View.VISIBLE;
			}
		}, 20000);
		return card;
	}

	@Test
	public void ownerRenamesTheGroupOnGroupManager() throws Exception {
		Account a = AppTestSupport.register("owner", "secret11");
		launch(a);
		final JsonObject group = createGroup(a, "old name", 0);
		Activity card = openCard(group);
		card.findViewById(R.id.group_info_main_content_manager).performClick();
		// The manager button starts GroupManagerActivity, and the test builds that screen from the
		// started intent.
		Intent manage = shadowOf(card).getNextStartedActivity();
		assertEquals(GroupManagerActivity.class.getName(), manage.getComponent().getClassName());
		Activity manager = Robolectric.buildActivity(GroupManagerActivity.class, manage).setup().get();
		((EditText) manager.findViewById(R.id.group_manager_main_nick)).setText("new name");
		manager.findViewById(R.id.group_manager_main_submit).performClick();
		final Account owner = a;
		// The rename is checked on the backend, polling until gwGroupName under data.groupInfo
		// reads the new value.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "new name".equals(asApp(owner, "group/jsonGroupInfoById", "groupId", group.get("id").getAsString())
						.getAsJsonObject("data").getAsJsonObject("groupInfo").get("gwGroupName").getAsString());
			}
		}, 20000);
	}

	@Test
	public void ownerDismissesTheGroupFromTheCard() throws Exception {
		Account a = AppTestSupport.register("owner", "secret11");
		launch(a);
		JsonObject group = createGroup(a, "short lived", 0);
		final Activity card = openCard(group);
		// This label on the submit button is what the card shows the owner; the member in the
		// leave test sees another.
		assertEquals("解散该群", ((TextView) card.findViewById(R.id.group_info_main_submit)).getText().toString());
		card.findViewById(R.id.group_info_main_submit).performClick();
		// The click opens a confirm dialog, and the group is dismissed only after its button is
		// pressed.
		clickDialogButton("确定");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.isFinishing();
			}
		}, 20000);
		// A dismissed card finishes with result code 1002, the owner's list becomes empty, and the
		// room's local record is gone.
		assertEquals(1002, shadowOf(card).getResultCode());
		assertEquals(0, asApp(a, "group/jsonGroupList").getAsJsonArray("list").size());
		assertTrue(!SQLiteDataController.isFriendExist(a.userId, group.get("roomName").getAsString()));
	}


	@Test
	public void ownerRemovesAMemberWhoIsKickedAndFailsTheMemberCheck() throws Exception {
		Account a = AppTestSupport.register("owner", "secret11");
		Account b = AppTestSupport.register("bea", "secret22");
		AppTestSupport.befriend(a, b);
		final Member bea = member(b);
		launch(a);
		JsonObject group = createGroup(a, "crew", 1);
		bea.post("group/jsonResponseFriendsRequest", "groupId", group.get("id").getAsString(), "fromUserId", a.userId, "order", "yes");
		bea.join(group.get("roomName").getAsString());

		Activity card = openCard(group);
		card.findViewById(R.id.group_info_main_content_manager).performClick();
		Activity manager = Robolectric.buildActivity(GroupManagerActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		manager.findViewById(R.id.group_manager_main_delete_content).performClick();
		Intent delete = shadowOf(manager).getNextStartedActivity();
		assertEquals(DeleteGroupMemberActivity.class.getName(), delete.getComponent().getClassName());
		Activity remove = Robolectric.buildActivity(DeleteGroupMemberActivity.class, delete).setup().get();
		android.widget.ListView rows = (android.widget.ListView) remove.findViewById(R.id.delete_group_member_main_content);
		// Two rows: the owner and bea.
		assertEquals(2, rows.getAdapter().getCount());
		// Builds row 1, taken to be bea, straight from the adapter and clicks its delete button,
		// which opens the confirm dialog.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.delete_group_member_child_del_btn).performClick();
		final List<Packet> gone = new CopyOnWriteArrayList<Packet>();
		// Added before confirming, so the presence announcing bea's removal cannot arrive
		// unobserved; the filter keeps unavailable presences whose from ends in "/" plus bea's
		// userId, her own occupant in the room.
		bea.xmpp.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				if (((org.jivesoftware.smack.packet.Presence) packet).getType() == org.jivesoftware.smack.packet.Presence.Type.unavailable
						&& packet.getFrom().endsWith("/" + bea.account.userId)) {
					gone.add(packet);
				}
			}
		}, new PacketTypeFilter(org.jivesoftware.smack.packet.Presence.class));
		clickDialogButton("确定");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !gone.isEmpty();
			}
		}, 20000);
		// After the kick the backend's membership check for bea must answer "0".
		JsonObject check = bea.post("group/jsonIsMember", "userId", bea.account.userId, "groupId", group.get("id").getAsString());
		assertEquals("0", check.get("result").getAsString());
	}

	/** A group made by another user's device: the backend row with the members given, and the MUC room joined by its owner. */
	static JsonObject groupOf(Member owner, String name, Account... others) throws Exception {
		// Member ids are joined with a trailing '|' each, e.g. two ids give "u1|u2|", and no
		// others give an empty string.
		StringBuilder ids = new StringBuilder();
		for (Account o : others) {
			ids.append(o.userId).append('|');
		}
		// A random UUID with hyphens removed, 32 hex characters, keeps each test's room name
		// distinct.
		String room = java.util.UUID.randomUUID().toString().replace("-", "");
		// The group is created with the owner's own HTTP session; the returned "entity" is the
		// group record the other helpers read.
		JsonObject g = owner.post("group/jsonAddGroup", "gwGroupName", name, "description", "about " + name, "roomName", room,
				"toUserId", ids.toString()).getAsJsonObject("entity");
		// The owner joins the room so the test can watch its occupants and messages.
		owner.join(room);
		return g;
	}

	/**
	 * Every wait here gets the same 20 s limit.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		AppTestSupport.waitFor(cond, 20000);
	}

	@Test
	public void memberLeavesTheGroupFromTheCardAndTheChatCloses() throws Exception {
		Account a = AppTestSupport.register("owner", "secret11");
		Account b = AppTestSupport.register("bea", "secret22");
		final Member owner = member(a);
		JsonObject group = groupOf(owner, "walkers", b);
		launch(b);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return owner.room.getOccupantsCount() == 2;
			}
		});
		MucChatActivity chat = openChat(b, group);
		// The right head icon starts StartChatActivity for a result, and its detail button does
		// the same for the card.
		chat.findViewById(R.id.chattitlebar__right_head).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult toStart = shadowOf(chat).getNextStartedActivityForResult();
		final Activity start = Robolectric.buildActivity(StartChatActivity.class, toStart.intent).setup().get();
		// The detail button stays hidden until the group info loads, so it is clicked only once
		// visible.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return start.findViewById(R.id.start_chat_main_detail).getVisibility() == View.VISIBLE;
			}
		});
		start.findViewById(R.id.start_chat_main_detail).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult toCard = shadowOf(start).getNextStartedActivityForResult();
		final Activity card = openCard(toCard.intent);
		assertEquals("退出群组", ((TextView) card.findViewById(R.id.group_info_main_submit)).getText().toString());
		card.findViewById(R.id.group_info_main_submit).performClick();
		clickDialogButton("确定");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Leaving finishes the card and takes the app out of the room, leaving only the
				// owner as occupant.
				return card.isFinishing() && owner.room.getOccupantsCount() == 1;
			}
		});
		// Results are handed back by hand, innermost first: the card's result makes the start
		// screen finish, whose own result then closes the chat.
		shadowOf(start).receiveResult(toCard.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		assertTrue(start.isFinishing());
		shadowOf(chat).receiveResult(toStart.intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
		assertTrue(chat.isFinishing());
		// The backend no longer counts bea as a member, and the room's local record is removed.
		assertEquals("0", asApp(b, "group/jsonIsMember", "groupId", group.get("id").getAsString()).get("result").getAsString());
		assertTrue(!SQLiteDataController.isFriendExist(b.userId, group.get("roomName").getAsString()));
	}

	@Test
	public void anInvitationFromAnotherClientAddsTheGroupAndJoinsItsRoom() throws Exception {
		Account a = AppTestSupport.register("owner", "secret11");
		final Account b = AppTestSupport.register("bea", "secret22");
		final Member owner = member(a);
		// The group has no backend members besides its owner, so the app learns of it only through
		// the MUC invite.
		final JsonObject group = groupOf(owner, "campers");
		launch(b);
		// The invite goes over XMPP to bea's full JID, with the group name as the reason.
		owner.room.invite(b.userId + "@" + owner.xmpp.getServiceName(), "campers");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the local group record and the app's presence in the room are needed before
				// the wait ends.
				return SQLiteDataController.isFriendExist(b.userId, group.get("roomName").getAsString())
						&& owner.room.getOccupantsCount() == 2;
			}
		});
	}

	@Test
	public void aFriendGetsAForwardedChatMessage() throws Exception {
		Account a = AppTestSupport.register("pat", "secret11");
		Account b = AppTestSupport.register("bea", "secret22");
		AppTestSupport.befriend(a, b);
		final Member bea = member(b);
		launch(a);
		// As a chat row's forward button (ChatContentView) starts it.
		Intent forward = new Intent(RuntimeEnvironment.getApplication(), AddGroupMemberActivity.class)
				.putExtra("pageType", "2").putExtra("message", "pass it on").putExtra("msgType", "1");
		Activity pick = Robolectric.buildActivity(AddGroupMemberActivity.class, forward).setup().get();
		ExpandableListView list = (ExpandableListView) pick.findViewById(R.id.add_group_member_main_content);
		// bea is the only friend, so group 0 holds one child.
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		list.performItemClick(new View(pick), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		clickDialogButton("确定");
		// After the confirm the picker reports result code 8 to the screen that started it.
		assertEquals(8, shadowOf(pick).getResultCode());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bea.heard("pass it on");
			}
		});
	}

	@Test
	public void ownerAcceptsAJoinRequestAskedForByTheGroupNumber() throws Exception {
		final Account a = AppTestSupport.register("owner", "secret11");
		final Account b = AppTestSupport.register("bea", "secret22");
		// The owner's member session creates the group; the app never logs in as the owner until
		// the request is made.
		final JsonObject group = groupOf(member(a), "chess club");
		launch(b);
		// pageType "2" makes the search look up groups; the query is the group's gwGroupId.
		Activity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("pageType", "2")).setup().get();
		((EditText) search.findViewById(R.id.search_main_user_name)).setText(group.get("gwGroupId").getAsString());
		search.findViewById(R.id.search_main_btn).performClick();
		Intent found = next();
		assertEquals(StartChatActivity.class.getName(), found.getComponent().getClassName());
		Activity card = Robolectric.buildActivity(StartChatActivity.class, found).setup().get();
		// For a user outside the group, the start screen's submit is labelled for asking to join.
		assertEquals("申请加入", ((TextView) card.findViewById(R.id.start_chat_main_submit)).getText().toString());
		card.findViewById(R.id.start_chat_main_submit).performClick();
		final Activity ask = Robolectric.buildActivity(RequestJoinActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		((EditText) ask.findViewById(R.id.request_join_main_desc)).setText("let me in");
		// The request screen finishes once the request is sent; the owner's notice list is checked
		// after switching users.
		ask.findViewById(R.id.request_join_main_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ask.isFinishing();
			}
		});

		// Logging out lets the launcher log in the owner; launch resets the XMPP singleton for the
		// new user.
		logOut();
		launch(a);
		Activity notice = Robolectric.buildActivity(Notice.class).setup().get();
		final android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) notice
				.findViewById(R.id.notice_listView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Rows beyond the header and footer counts mean at least one notice has loaded.
				return rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
			}
		});
		// The first notice sits right after the header views, so its adapter index equals the
		// header count.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("申请加入chess club群", ((TextView) row.findViewById(R.id.notice_des)).getText().toString());
		row.findViewById(R.id.notice_agree).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Accepting adds bea to the backend group, so groupUsers reaches two.
				return asApp(a, "group/jsonGroupInfoById", "groupId", group.get("id").getAsString()).getAsJsonObject("data")
						.getAsJsonArray("groupUsers").size() == 2;
			}
		});

		logOut();
		// bea logs back in, and the app must record the group locally after the first sync.
		launch(b);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SQLiteDataController.isFriendExist(b.userId, group.get("roomName").getAsString());
			}
		});
	}

	@Test
	public void ownerChangesTheGroupAvatarFromTheAlbumThroughTheCrop() throws Exception {
		Account a = AppTestSupport.register("owner", "secret11");
		JsonObject group = groupOf(member(a), "painters");
		launch(a);
		final Activity card = openCard(group);
		// External storage is reported mounted before the click, so the card's picker offers its
		// options.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		card.findViewById(R.id.group_info_main_header_icon).performClick();
		// Choosing the album option starts an ACTION_GET_CONTENT request, answered with a file
		// URI.
		clickDialogButton("相 册");
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		java.io.File picked = java.io.File.createTempFile("album", ".png");
		java.nio.file.Files.write(picked.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
		// The crop screen answers as android-crop's CropImageActivity does: the cropped picture written to its output.
		org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(com.soundcloud.android.crop.CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The crop output is filled by copying the picked file to the path the card gave in
		// EXTRA_OUTPUT.
		java.nio.file.Files.copy(picked.toPath(), new java.io.File(out.getPath()).toPath());
		shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, out));
		// The card reports a successful upload with this toast; the test waits for it before
		// reading the backend.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "成功更新群头像!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
		// The new head value from the backend must match what the card hands back on leaving.
		String head = asApp(a, "group/jsonGroupInfoById", "groupId", group.get("id").getAsString()).getAsJsonObject("data").getAsJsonObject("groupInfo")
				.get("groupHead").getAsString();
		card.findViewById(R.id.start_chat_main_back_btn).performClick();
		// Going back after an avatar change gives result code 1001 with the new head in the
		// "newUserHead" extra.
		assertEquals(1001, shadowOf(card).getResultCode());
		assertEquals(head, shadowOf(card).getResultIntent().getStringExtra("newUserHead"));
	}

	/** Logs out on Setting as a user does, so that another user can log in from the launcher. */
	static void logOut() throws Exception {
		// The logout button opens a dialog, and its done button confirms; the setting screen
		// finishes once logout is complete.
		final Activity setting = Robolectric.buildActivity(com.dratetix.gaixuntong.im.ui.Setting.class).setup().get();
		setting.findViewById(R.id.setting_loginout).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_done_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return setting.isFinishing();
			}
		});
	}

	/** Clicks the button with this text in the latest dialog (CommonAlertDialog). */
	static void clickDialogButton(String text) {
		// The latest dialog shown anywhere in the app is used, so the click that opened it must
		// come right before this call.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the query, ignoring case, so the
		// loop keeps only an exact match.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		// Failing loudly here names the missing label instead of letting the test time out on a
		// wait.
		throw new AssertionError("no button " + text);
	}
}
