/*
 * Connects a Smack XMPP connection to the app's local SQLite store and its UI listeners, for both
 * one-to-one and multi-user (room) chat. The instance is a lazily built singleton, and
 * initialize() must run once the server manager holds a connection, because every other path reads
 * mXmppConnection, mChatManager or mMucManager. Outgoing sends run on a thread pool and record a
 * pending entry in mReceiptMap, keyed by packet id. A delivery receipt, the room's echo of the
 * message, or a 5-second timeout then settles that entry through mReceiptMapHandler. Incoming
 * packets reach processPacket and are routed by kind to the IQ, message and presence handlers.
 * These handlers write through SQLiteDataController and post callbacks to the registered listener
 * lists on mHandler's thread.
 */
package com.dratetix.gaixuntong.im.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MessageH;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.NetUtil;
import com.dratetix.gaixuntong.im.util.ThreadManager;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.xmpp.iq.MucAddMemberIQ;
import com.dratetix.gaixuntong.im.xmpp.iq.MucGetMemberIQ;
import com.dratetix.gaixuntong.im.xmpp.iq.MucIQProvider;
import com.dratetix.gaixuntong.im.xmpp.iq.MucResultIQ;
import com.dratetix.gaixuntong.im.xmpp.listener.AuthStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageReadStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageSendStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MucListener;
import com.dratetix.gaixuntong.im.xmpp.util.ChatJID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppSessionManager implements PacketListener,
		ConnectionListener {

	private static final String TAG = "XmppSessionManager";

	private static XmppSessionManager instance = null;

	private MucManager mMucManager;
	private ChatManager mChatManager;
	private DeliveryReceiptManager mDeliveryReceiptManager;
	private OfflineMessageManager mOfflineMessageManager;
	private XmppServerManager mXmppServerManager;

	XMPPConnection mXmppConnection;

	private List<MessageListener> mMsgListeners = new ArrayList<MessageListener>();
	private List<MessageReadStateListener> mMsgReadStateListeners = new ArrayList<MessageReadStateListener>();
	private List<AuthStateListener> mAuthStateListeners = new ArrayList<AuthStateListener>();
	private List<MessageSendStateListener> mMsgSendStateListeners = new ArrayList<MessageSendStateListener>();
	private List<MucListener> mMucListeners = new ArrayList<MucListener>();
	private Handler mHandler = new Handler();

	private String mUserId = null;
	private String mUserNickName;


	// 回执虚拟类
	class ReceiptObj {
		/**
		 * The conversation the pending message belongs to (a user id, or the room's toUserId for
		 * group sends) and its local message id. The id is passed on to the send-state update once
		 * the entry is settled.
		 */
		String otherUserId;
		long msg_id;
	}

	/**
	 * Pending sends keyed by XMPP packet id. The map is synchronized because it is written from
	 * pool threads in sendMessage and sendMucMsg and read or removed on mReceiptMapHandler's
	 * thread.
	 */
	private Map<String, ReceiptObj> mReceiptMap = Collections.synchronizedMap(new HashMap<String, ReceiptObj>());

	// 等待送达回执的消息处理队列：超时或收到回执后更新该消息的发送状态
	private Handler mReceiptMapHandler = new Handler() {

		// Runs for both the timeout (RECEIPT_NO) and the receipt (RECEIPT_YES) paths. Whichever of
		// them reaches the handler first finds the entry, reports it and removes it. A later
		// message for the same packet id then finds nothing and does nothing, so a message is
		// never reported twice.
		public void handleMessage(android.os.Message msg) {
			String packetId = (String) msg.obj;
			if (!TextUtils.isEmpty(packetId)) {
				ReceiptObj obj = mReceiptMap.get(packetId);
				if (obj != null) {
					if (msg.what == RECEIPT_NO) {// 等待回执超时
						notifyMessageSendStateChange(true, obj.otherUserId,
								obj.msg_id, MessageSendStateListener.MESSAGE_SEND_SUCCESS);
					} else if (msg.what == RECEIPT_YES) {// 收到回执
						notifyMessageSendStateChange(true, obj.otherUserId,
								obj.msg_id, MessageSendStateListener.MESSAGE_SEND_SUCCESS);
					}
					mReceiptMap.remove(packetId);
				}

			}
		}
	};
	/**
	 * The what codes used on mReceiptMapHandler. removeMessages(RECEIPT_NO, packetId) matches both
	 * the code and the packet-id object, so it cancels only the timeout for that one message.
	 */
	private static final int RECEIPT_NO = 1;
	private static final int RECEIPT_YES = 2;

	/**
	 * Reads the user id and nickname from UserSp at construction. initialize() reads them again,
	 * in case the stored user has changed since the singleton was built.
	 */
	private XmppSessionManager(XmppServerManager xmppServerManager) {
		mXmppServerManager = xmppServerManager;
		mUserId = UserSp.getInstance(MyApplication.getInstance()).getUserId(null);
		mUserNickName = UserSp.getInstance(MyApplication.getInstance()).getUserNickName(null);
	}

	/**
	 * The argument is used only on the call that creates the instance. Later calls return the
	 * existing object and ignore it until reset() clears the instance. The Handlers in the fields
	 * bind to the Looper of the thread that first calls this, so that call must come from a thread
	 * that has a Looper.
	 */
	public static XmppSessionManager getInstance(XmppServerManager xmppServerManager) {
		if (instance == null) {
			instance = new XmppSessionManager(xmppServerManager);
		}
		return instance;
	}

	/**
	 * The steps run in a fixed order: the connection and its managers are fetched first, then the
	 * listeners are attached, then the room IQ provider is registered. Only after that is presence
	 * sent and are the existing rooms joined, so their replies arrive after parsing and dispatch
	 * are in place.
	 */
	public void initialize() {
		mUserId = UserSp.getInstance(MyApplication.getInstance()).getUserId(null);
		mUserNickName = UserSp.getInstance(MyApplication.getInstance()).getUserNickName(null);
		mXmppConnection = mXmppServerManager.getXmppConnection();
		mOfflineMessageManager = new OfflineMessageManager(mXmppConnection);

		mDeliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(mXmppConnection);
		mDeliveryReceiptManager.enableAutoReceipts();
		mChatManager = ChatManager.getInstanceFor(mXmppConnection);
		mXmppConnection.addConnectionListener(this);
		// The instance is registered both for received packets and, on the next line, for sent
		// packets with no filter. processPacket therefore also sees the app's own outgoing
		// stanzas, and it relies on the address checks further down to drop those that are not
		// addressed to this user.
		mXmppConnection.addPacketListener(this, null);
		mXmppConnection.addPacketSendingListener(this, null);
		// Lets replies with element query in this namespace be parsed by MucIQProvider. processIQ
		// can then receive them as MucResultIQ.
		ProviderManager.addIQProvider("query", "jabber:iq:jixiong:RoomIQHandler", new MucIQProvider());
		mXmppServerManager.presenceOnline();
		mMucManager = new MucManager(this,mUserId,mUserNickName);
		mMucManager.joinExistRoom();

	}

	/**
	 * Drops the singleton so that the next getInstance builds a fresh one with new arguments. The
	 * old instance keeps any listeners it has already registered on its connection.
	 */
	public static void reset() {
		if (instance != null) {
			instance = null;
		}
	}

	private void getOfflineMessages() {
		if (mXmppConnection.isConnected() && mXmppConnection.isAuthenticated()) {
			try {
				System.out.println("离线消息获取");
				List<org.jivesoftware.smack.packet.Message> offMsgList = mOfflineMessageManager
						.getMessages();
				
				System.out.println("离线消息获取长度"+offMsgList.size());

				for (int i = 0; i < offMsgList.size(); i++) {
					org.jivesoftware.smack.packet.Message msg = offMsgList.get(i);
					System.out.println("离线消息："+msg.getPacketID()+msg.getBody());
				}
				if (mXmppConnection.isConnected()) {
					mOfflineMessageManager.deleteMessages();
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * True only when a user id is known and the connection is both connected and authenticated.
	 * Each of the room wrappers below silently does nothing, or returns false or null, when this
	 * is false or when mMucManager has been cleared.
	 */
	public boolean isAuth() {
		return mUserId != null && mXmppConnection != null
				&& mXmppConnection.isConnected()
				&& mXmppConnection.isAuthenticated();
	}

	public void mucJoin(String roomJid, String nickName) {
		if (isAuth() && mMucManager != null) {
			mMucManager.mucJoin(roomJid, nickName);
		}
	}

	/**
	 * Leaves the room by calling the manager's kicked handling for it, the same call that roomChat
	 * makes when the server reports this user removed.
	 */
	public void quiteMucJoin(String roomJid) {
		if (isAuth() && mMucManager != null) {
			mMucManager.kicked(roomJid);
		}
	}

	public void mucJoin() {
		if (isAuth() && mMucManager != null) {
			mMucManager.joinExistRoom();
		}
	}

	public boolean kickParticipant(String roomJid, String nickName) {
		if (isAuth() && mMucManager != null) {
			return mMucManager.kickParticipant(roomJid, nickName);
		}
		return false;
	}

	public void invite(String roomJid, String userid, String roomName) {
		if (isAuth() && mMucManager != null) {
			mMucManager.invite(roomJid, userid, roomName);
		}
	}

	public String createMuc(String roomSubjectName, String createNickName, String roomDescription,
			String roomJid) {
		if (isAuth() && mMucManager != null) {
			return mMucManager.createMuc(roomSubjectName, createNickName, roomDescription, roomJid);
		}
		return null;
	}

	public String getMucNickName(String roomJid) {
		if (isAuth() && mMucManager != null) {
			return mMucManager.getMucNickName(roomJid);
		}
		return null;
	}

	public Context getContext() {
		return mXmppServerManager.getContext();
	}

	public MultiUserChat getRoom(String mucJid) {
		if (isAuth() && mMucManager != null) {
			return mMucManager.getRoom(mucJid);
		}
		return null;
	}

	/**
	 * Sends on a pool thread. It reports FAILED only when the session is not authenticated. A room
	 * that is unknown or not joined takes the other else branch. The pending receipt entry is
	 * keyed by packetId and carries toUserId, and the room's echo of the groupchat message is what
	 * settles it in processMessage.
	 */
	public void sendMucMsg(final String roomJID, final MChatMessage chatMessage) {
		ThreadManager.getPool().execute(new Runnable() {
			public void run() {
				if (isAuth()) {
					MultiUserChat room = mMucManager == null ? null : mMucManager.getRoom(roomJID);
					if (room != null && room.isJoined()) {
						org.jivesoftware.smack.packet.Message msg;
						try {
							msg = new org.jivesoftware.smack.packet.Message(roomJID,
									org.jivesoftware.smack.packet.Message.Type.groupchat);
							msg.setPacketID(chatMessage.packetId);
							msg.setBody(MChatMessage.toJsonString(chatMessage,
									true));

							// A resend that reuses a packet id cancels the earlier timeout and
							// replaces its entry. This stops a stale timeout from settling the new
							// attempt.
							if (mReceiptMap.containsKey(chatMessage.packetId)) {
								ReceiptObj oldObj = mReceiptMap
										.get(chatMessage.packetId);
								mReceiptMapHandler.removeMessages(RECEIPT_NO,
										chatMessage.packetId);
								mReceiptMap.remove(chatMessage.packetId);
							}
							ReceiptObj obj = new ReceiptObj();
							obj.otherUserId = chatMessage.toUserId;
							obj.msg_id = chatMessage.msg_id;
							// The entry and its timeout are registered before the message is sent.
							// A receipt or echo that arrives at once will then find the entry
							// instead of being ignored.
							mReceiptMap.put(chatMessage.packetId, obj);
							Message handlerMsg = mReceiptMapHandler
									.obtainMessage(RECEIPT_NO);
							handlerMsg.obj = chatMessage.packetId;
							mReceiptMapHandler.sendMessageDelayed(handlerMsg,
									5000);

							room.sendMessage(msg);
							notifyMessageSendStateChange(true,
									chatMessage.toUserId, chatMessage.msg_id, MessageSendStateListener.MESSAGE_SEND_ING);
						} catch (XMPPException e) {
							e.printStackTrace();
							notifyMessageSendStateChange(true,
									chatMessage.toUserId, chatMessage.msg_id, MessageSendStateListener.MESSAGE_SEND_SUCCESS);
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
							notifyMessageSendStateChange(true,
									chatMessage.toUserId, chatMessage.msg_id, MessageSendStateListener.MESSAGE_SEND_SUCCESS);
						}
					} else {
						notifyMessageSendStateChange(true,
								chatMessage.toUserId, chatMessage.msg_id, MessageSendStateListener.MESSAGE_SEND_SUCCESS);
					}
				} else {
					notifyMessageSendStateChange(true, chatMessage.toUserId,
							chatMessage.msg_id, MessageSendStateListener.MESSAGE_SEND_FAILED);
				}
			}
		});

	}

	/**
	 * The receipt entry stores message.msg_id, while the SENDING and FAILED notices use the
	 * messageId argument. Callers therefore pass the same id in both places.
	 */
	public void sendMessage(final String toUserId, final long messageId,
			final MChatMessage message) {
		Log.d("TRoamer", "thread:" + Thread.currentThread().getId());
		ThreadManager.getPool().execute(new Runnable() {
			public void run() {
				Log.d("TRoamer", "thread:" + Thread.currentThread().getId());
				if (isAuth()) {
					Chat chat = mChatManager
							.createChat(String.valueOf(toUserId) + "@"
									+ mXmppConnection.getServiceName(), null);
					try {
						org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
						msg.setBody(MChatMessage.toJsonString(message, false));
						msg.setPacketID(message.packetId);
						if (!TextUtils.isEmpty(message.action)) {
							msg.setSubject(message.action);
						}
						// Adds the receipt request to the outgoing message. A receiving client
						// with auto receipts enabled answers with a received extension, which
						// processMessage turns into RECEIPT_YES.
						DeliveryReceiptManager
								.addDeliveryReceiptRequest(msg);

						if (mReceiptMap.containsKey(message.packetId)) {
							ReceiptObj oldObj = mReceiptMap
									.get(message.packetId);
							mReceiptMapHandler.removeMessages(RECEIPT_NO,
									message.packetId);
							mReceiptMap.remove(message.packetId);
						}
						ReceiptObj obj = new ReceiptObj();
						obj.otherUserId = toUserId;
						obj.msg_id = message.msg_id;
						mReceiptMap.put(message.packetId, obj);
						Message handlerMsg = mReceiptMapHandler
								.obtainMessage(RECEIPT_NO);
						handlerMsg.obj = message.packetId;
						mReceiptMapHandler.sendMessageDelayed(handlerMsg, 5000);

						chat.sendMessage(msg);
						notifyMessageSendStateChange(true, toUserId,messageId, MessageSendStateListener.MESSAGE_SEND_ING);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
				}else{
					notifyMessageSendStateChange(true, toUserId,messageId, MessageSendStateListener.MESSAGE_SEND_FAILED);
				}
			}
		});
	}

	/**
	 * Routes each stanza to a handler by its kind. It is called for both incoming and outgoing
	 * packets because of the two registrations in initialize().
	 */
	public void processPacket(Packet packet) {
		System.out.println("XmppSessionManager：：：PacketListener has new message");
		if (packet instanceof IQ) {
			IQ iq = (IQ) packet;
			processIQ(iq);
		} else if (packet instanceof org.jivesoftware.smack.packet.Message) {
			org.jivesoftware.smack.packet.Message msgPacket = (org.jivesoftware.smack.packet.Message) packet;
			processMessage(msgPacket);
		} else if (packet instanceof Presence) {
			Presence presence = (Presence) packet;
			Log.d("roamer", "processPacket:Presence");
			processPresence(presence);
		}
	}

	/**
	 * Handles only room results. For memberAdd with resultCode 1 that is addressed to this user,
	 * it makes sure the room's message table exists, notifies listeners and then asks for the new
	 * member list. memberList results are passed straight to listeners. Other actions and other IQ
	 * types are ignored.
	 */
	private void processIQ(IQ iq) {
		if (iq instanceof MucResultIQ) {
			MucResultIQ mucIq = (MucResultIQ) iq;
			if (mucIq.getAction().equals("memberAdd")) {
				try {
					JSONObject jb = new JSONObject(mucIq.getResult());
					if (jb.optInt("resultCode") == 1) {
						String to = mucIq.getTo();
						String toUserId = ChatJID.getID(to);
						if (to == null || !needReceive(toUserId)) {
							return;
						}
						String fromRoomJIDPrefix = ChatJID.getRoomJIDPrefix(mucIq.getRoomJID());
						// The table name is "msg" followed by the user id and the room prefix, so
						// user 1001 in a room with prefix abc gives msg1001abc. The same formula
						// appears in roomChat.
						String mucTableName = "msg" + toUserId + fromRoomJIDPrefix;
						boolean exist = SQLiteDataController.isTableExist(mucTableName);
						if(!exist) SQLiteDataController.createMsgTable(mucTableName);
						notifyMucAddMember(mucIq.getRoomJID(),
								mucIq.getNickName(), mucIq.getResult());
						sendGetMucMemberPacket(mucIq.getRoomJID());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mucIq.getAction().equals("memberList")) {
				notifyMucGetMember(mucIq.getRoomJID(), mucIq.getNickName(),
						mucIq.getResult());
			}
		}
	}

	/**
	 * Only logs the presence type and hands the presence to roomChat. Presence from ordinary
	 * contacts therefore has no effect here.
	 */
	private void processPresence(Presence presence) {
		String fromStr = presence.getFrom();
		String toStr = presence.getTo();
		final Presence.Type type = presence.getType();
		Log.d("roamer", "processPacket:Presence---->type="+type);
		roomChat(presence);
	}

	/**
	 * Acts only on presence from a room JID that is addressed to this user. The user's own
	 * presence in a room either creates the room's message table and member row, or is checked for
	 * a removal. Another occupant's arrival is stored as a room member. Listeners are then told
	 * the room, member and type, and the member may be null, for example for an unavailable
	 * presence from another occupant.
	 */
	public void roomChat(Presence presence) {
		String fromStr = presence.getFrom();
		String toStr = presence.getTo();
		final Presence.Type type = presence.getType();
		if (ChatJID.isMucJID(mXmppConnection.getServiceName(), fromStr)) {
			String toUserId = ChatJID.getID(toStr);
			if (toStr == null || !needReceive(toUserId)) {
				return;
			}
			FriendEntity friend = null;
			final String fromRoomJID = ChatJID.getRoomJID(fromStr);
			final String fromRoomJIDPrefix = ChatJID.getRoomJIDPrefix(fromStr);
			String fromRoomUserNick = ChatJID.getRoomUserNick(fromStr);
			Log.d("roamer", "fromRoomJID:"+fromRoomJID);
			Log.d("roamer", "fromRoomUserNick:"+fromRoomUserNick);
			String myNickName = mMucManager.getMucNickName(fromRoomJID);
			// null for a room not (yet) tracked: one being created, left or kicked from
			if (myNickName == null) {return;}
			Log.d("roamer", "to:"+toStr);
			Log.d("roamer", "myNickName:"+myNickName);
			Log.d("roamer", "type:"+type);
			// The presence describes this user's own occupant, because its nickname matches the
			// one the manager holds for this room.
			if (myNickName.equals(fromRoomUserNick)) {
				if (type == Presence.Type.available) {
					String mucTableName = "msg" + toUserId + fromRoomJIDPrefix;
					Log.d("roamer", "mucTableName:"+mucTableName);
					boolean exist = SQLiteDataController.isTableExist(mucTableName);
					if(!exist) SQLiteDataController.createMsgTable(mucTableName);
					friend = new FriendEntity();
					friend.setUserId(mUserId);
					friend.setUserNickname(myNickName);
					friend.setUserHead(HeadUtil.getHeadUrl());
					SQLiteDataController.addRoomMember(fromRoomJIDPrefix, friend);
				} else if (type == Presence.Type.unavailable) {
					MUCUser mucUser = (MUCUser) presence.getExtension("x",
							"http://jabber.org/protocol/muc#user");
					// Removal is recognized only when status code 307 comes with both affiliation
					// and role set to none. Any other unavailable presence from the user's own
					// occupant changes nothing locally.
					if (mucUser != null && mucUser.getStatus() != null && mucUser.getStatus().getCode() != null&& mucUser.getStatus().getCode().equals("307")) {
						String affiliation = mucUser.getItem().getAffiliation();
						String role = mucUser.getItem().getRole();
						if (affiliation.equals("none") && role.equals("none")) {
							mMucManager.kicked(fromRoomJID);
							notifyMucKicked(fromRoomJID, mucUser.getItem().getReason());
						}
					}
				}
			} else {
				// getRoom returns null when the session is not authenticated or the manager is
				// cleared. Occupants whose real JID the room does not reveal are skipped, because
				// the user id is taken from that JID.
				if (type == Presence.Type.available) {// 频道加入
					Log.d("roamer", "其他人加入");
					MultiUserChat muc = getRoom(fromRoomJID);
					Occupant cOccupant = muc.getOccupant(fromStr);
					Log.d("roamer", "其他人加入："+fromStr);
					if (cOccupant == null) {return;}
					String jid = cOccupant.getJid();
					if (jid == null) {return;}
					String userId = ChatJID.getID(jid);
					Log.d("roamer", "其他人加入："+userId);
					friend = new FriendEntity();
					friend.setUserId(userId);
					friend.setUserNickname(cOccupant.getNick());
					String affiloation = cOccupant.getAffiliation();
					// Maps the occupant's affiliation to a stored rank: owner 10, admin 20, and
					// any other value, member included, 50.
					if (affiloation.equals("owner")) {
						friend.setAffiliation(10);
					} else if (affiloation.equals("admin")) {
						friend.setAffiliation(20);
					} else {
						friend.setAffiliation(50);
					}
					friend.setUserHead(HeadUtil.getHeadUrl());
					SQLiteDataController.addRoomMember(fromRoomJIDPrefix, friend);
				}
			}
			notifyMucStateChange(fromRoomJID, friend, type.toString());
		}
	}

	private void sendAddMucMemberPacket(String userJId, String nickName,
			String roomJid) {
		MucAddMemberIQ aiq = new MucAddMemberIQ(userJId, nickName, roomJid);
		try {
			mXmppConnection.sendPacket(aiq);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for the room's member list, with this user's bare JID as the requester. The answer
	 * comes back as a memberList MucResultIQ in processIQ.
	 */
	public void sendGetMucMemberPacket(String roomJid) {
		MucGetMemberIQ giq = new MucGetMemberIQ(mUserId+"@"+mXmppConnection.getServiceName(), roomJid);
		try {
			mXmppConnection.sendPacket(giq);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares without regard to case, so "ABC" matches a stored id "abc". Messages and presence
	 * for any other recipient are dropped.
	 */
	private boolean needReceive(String toUserId) {
		return toUserId.compareToIgnoreCase(mUserId) == 0 ? true : false;
	}

	/**
	 * A queue of delayed (history) room messages, drained in arrival order by saveH. isfor marks
	 * that a drain is running, so a nested call to saveH returns and the loop already running
	 * picks up the new item.
	 */
	private List<MessageH> MessageH_List = new ArrayList<MessageH>();
	private boolean isfor = false;

	/**
	 * Receipts and server-domain messages are handled first and return. After that only messages
	 * between two ID-form addresses that are sent to this user are stored. Chats go to single or
	 * notice storage depending on the subject, and groupchats go to group storage, either at once
	 * or in order through the history queue.
	 */
	public void processMessage(org.jivesoftware.smack.packet.Message message) {
		String from = message.getFrom();
		String to = message.getTo();
		org.jivesoftware.smack.packet.Message.Type type = message.getType();
		if (type == org.jivesoftware.smack.packet.Message.Type.normal) {
			PacketExtension extension = message.getExtension("received",
					"urn:xmpp:receipts");
			Log.e("processMessage", "extension=" + extension);
			// A received receipt cancels its timeout and posts RECEIPT_YES for the acknowledged
			// packet id. This ends processing of the stanza.
			if (extension != null
					&& extension instanceof DeliveryReceipt) {
				System.out.println("回执");
				Log.e("processMessage", ("extension=" + "DeliveryReceipt"));
				DeliveryReceipt deliveryReceipt = (DeliveryReceipt) extension;
				String packetId = deliveryReceipt.getId();
				mReceiptMapHandler.removeMessages(RECEIPT_NO, packetId);
				Message handlerMsg = mReceiptMapHandler
						.obtainMessage(RECEIPT_YES);
				handlerMsg.obj = packetId;
				mReceiptMapHandler.sendMessage(handlerMsg);
				return;
			} else if (from.equals(mXmppConnection.getServiceName())) {
				FriendEntity friendEntity = SQLiteDataController.getFriendByName(mUserId, "admin");
				if (friendEntity == null) {
					return;
				}
				final String s = "{\"content\":\"" + message.getBody()
						+ "\",\"head\":\"" + friendEntity.getUserHead()
						+ "\",\"toUserId\":\"" + mUserId
						+ "\",\"fromUserId\":\"" + friendEntity.getUserId()
						+ "\",\"fromUserName\":\""
						+ friendEntity.getUserNickname()
						+ "\",\"type\":1,\"timeSend\":\""
						+ TimeUtils.getCurrentTime() + "\"}";
				return;
			}

		}

		if (from == null || to == null || !ChatJID.isID(from) || !ChatJID.isID(to)) {
			return;
		}
		String toUserId = ChatJID.getID(to);
		if (!needReceive(toUserId)) {
			return;
		}
		final String content = message.getBody();
		if (type == org.jivesoftware.smack.packet.Message.Type.chat) {
			// Subject "friend" matches the action that sendMessage puts in the subject. Such chats
			// go to notice storage; all other chats are stored as single messages.
			if (TextUtils.equals("friend", message.getSubject())) {
				saveNoticeMessage(message.getPacketID(), ChatJID.getID(from), content, false);
			} else {
				saveSingleMessage(message.getPacketID(), ChatJID.getID(from), content, false);
			}
		} else if (type == org.jivesoftware.smack.packet.Message.Type.groupchat) {
			DelayInformation delayInformation = (DelayInformation) message.getExtension("x","jabber:x:delay");
			// Every groupchat, including the room's echo of this user's own message, is treated as
			// a receipt for its packet id. Only ids still present in mReceiptMap have any effect
			// in the handler.
			mReceiptMapHandler.removeMessages(RECEIPT_NO, message.getPacketID());
			Message handlerMsg = mReceiptMapHandler.obtainMessage(RECEIPT_YES);
			handlerMsg.obj = message.getPacketID();
			mReceiptMapHandler.sendMessage(handlerMsg);
			// Live messages are stored only when the body contains a '{', which filters out bodies
			// that are not JSON before MChatMessage parses them. Delayed history needs both a
			// packet id and a body, and is queued rather than stored directly.
			if (delayInformation == null) {
				if(content == null || !content.contains("{"))
					return;
				saveGroupMessage(content, false, from, message.getPacketID());
			} else {
				// 历史消息，按顺序入库
				if(message.getPacketID()!=null&&message.getBody()!=null){
					MessageH mMessageH = new MessageH();
					mMessageH.set_content(content);
					mMessageH.set_from(from);
					mMessageH.set_getPacketID(message.getPacketID());
					MessageH_List.add(MessageH_List.size(), mMessageH);
					saveH();
				}
			}
		}
	}

	/**
	 * Stores the queued history messages from the head of the list, removing each one after it has
	 * been saved, until the list is empty.
	 */
	private void saveH() {
		if (!isfor) {
			isfor = true;
			int i = 0;
			while (MessageH_List.size() > 0) {
				saveGroupMessage(MessageH_List.get(0).get_content(), false,
						MessageH_List.get(0).get_from(), MessageH_List.get(0)
								.get_getPacketID());
				MessageH_List.remove(0);
				i--;
				i++;
			}
			isfor = false;
		}
	}

	/**
	 * Creates a friend row the first time a sender appears. A "friend" action stores the sender
	 * under a fixed notice group; otherwise the name, nickname and head from the message body are
	 * used. The conversation is marked unread before the save, and listeners are notified only
	 * when the save returns true.
	 */
	private void saveSingleMessage(String packetId, String fromUserId,
			String messageBody, boolean isRead) {
		MChatMessage message = new MChatMessage(messageBody);
		System.out.println("收到消息");
		message.fromUserId = fromUserId;
		message.toUserId = mUserId;
		message.packetId = packetId;
		if(!SQLiteDataController.isFriendExist(mUserId, message.fromUserId)){
			if(TextUtils.equals("friend", message.action))
				SQLiteDataController.addFriendSimple(mUserId, message.fromUserId, "notice", "公关消息组", "", "");
			else
				SQLiteDataController.addFriendSimple(mUserId, message.fromUserId,message.fromUserName, message.fromUserNickName, "", message.head);
		}
		SQLiteDataController.markUserMessageUnRead(mUserId,message.fromUserId);

		if (SQLiteDataController.saveNewSingleChatMessage(mUserId, message)) {
			notifyNewMesssage(message, false, true);
		}
	}
	
	/**
	 * When no notice row exists yet for the sender, it adds one and also passes the body to
	 * saveSingleMessage, with this user's own id as the sender. The notice message itself is then
	 * saved and announced as a single chat.
	 */
	private void saveNoticeMessage(String packetId, String fromUserId,
			String messageBody, boolean isRead){
		MChatMessage message = new MChatMessage(messageBody);
		message.fromUserId = fromUserId;
		message.toUserId = mUserId;
		message.packetId = packetId;
		if(!SQLiteDataController.isNoticeExist(mUserId, message.fromUserId)){
			SQLiteDataController.addNoticeMsg(mUserId, message.fromUserId, message.fromUserName, message.fromUserNickName, message.head);
			saveSingleMessage(packetId, mUserId, messageBody, false);
		}
		SQLiteDataController.markUserMessageUnRead(mUserId,message.fromUserId);

		if (SQLiteDataController.saveNewSingleChatMessage(mUserId, message)) {
			notifyNewMesssage(message, false, true);
		}
	}

	/**
	 * An empty occupant nickname means the stanza comes from the room itself. Its body is stored
	 * as a type-6 message, using the current time as its timestamp. checkTip decides the third
	 * argument of notifyNewMesssage for the room.
	 */
	private void saveGroupMessage(String messageBody, boolean isRead,
			String from, String packetID) {
		MChatMessage chatMessage = null;
		String fromRoomJid = ChatJID.getRoomJID(from);
		String fromUserNick = ChatJID.getRoomUserNick(from);
		if (TextUtils.isEmpty(fromUserNick)) {
			chatMessage = new MChatMessage();
			chatMessage.type = 6;
			chatMessage.content = messageBody;
			chatMessage.toUserId = ChatJID.getRoomJIDPrefix(from);
			chatMessage.timeSend = TimeUtils.getCurrentTime();
			SQLiteDataController.markUserMessageUnRead(mUserId, ChatJID.getRoomJIDPrefix(from));
			if (SQLiteDataController.saveNewSingleChatMessage(mUserId, chatMessage)) {
				if(SQLiteDataController.checkTip(mUserId,chatMessage.toUserId))
					notifyNewMesssage(chatMessage, true, true);
				else
					notifyNewMesssage(chatMessage, true, false);
			}
		} else if (!mMucManager.getMucNickName(fromRoomJid).equals(fromUserNick)) {
			// This branch is reached only when the sender's nickname differs from this user's
			// nickname in the room. The room's echo of the user's own messages is therefore not
			// stored a second time.
			chatMessage = new MChatMessage(messageBody);
			chatMessage.toUserId = ChatJID.getRoomJIDPrefix(from);
			chatMessage.packetId = packetID;
			// Type-6 messages parsed from a body are kept only when getUserId is "群添加" or this
			// user's id. The other type-6 messages are dropped before they are saved.
			if(chatMessage.type == 6 && !chatMessage.getUserId.equals("群添加") 
					&&!chatMessage.getUserId.equals(mUserId)){
				return;
			}
			if (SQLiteDataController.saveNewSingleChatMessage(mUserId, chatMessage)) {// 插入消息
				SQLiteDataController.markUserMessageUnRead(mUserId, ChatJID.getRoomJIDPrefix(from));
				if(SQLiteDataController.checkTip(mUserId,chatMessage.toUserId))
					notifyNewMesssage(chatMessage, true, true);
				else
					notifyNewMesssage(chatMessage, true, false);
			}
		}
	}

	private void saveGroupMessageH(String messageBody, boolean isRead,
			String from, String packetId, org.jivesoftware.smack.packet.Message mMessage) {
		MChatMessage chatMessage = null;
		String fromRoomJid = ChatJID.getRoomJID(from);
		String fromUserNick = ChatJID.getRoomUserNick(from);
		if (TextUtils.isEmpty(fromUserNick)) {
			chatMessage = new MChatMessage();
			chatMessage.type = 6;
			chatMessage.content = messageBody;
			chatMessage.toUserId = ChatJID.getRoomJIDPrefix(from);
			chatMessage.timeSend = TimeUtils.getCurrentTime();
			SQLiteDataController.markUserMessageUnRead(mUserId, ChatJID.getRoomJIDPrefix(from));
			if (SQLiteDataController.saveNewSingleChatMessage(mUserId, chatMessage)) {
				if(SQLiteDataController.checkTip(mUserId,chatMessage.toUserId))
					notifyNewMesssage(chatMessage, true, true);
				else
					notifyNewMesssage(chatMessage, true, false);
			}
		} else if (!mMucManager.getMucNickName(fromRoomJid).equals(fromUserNick)) {
			chatMessage = new MChatMessage(messageBody);
			chatMessage.toUserId = ChatJID.getRoomJIDPrefix(from);
			if (packetId == null) {
				chatMessage.packetId = String.valueOf(mMessage.getTo())
						+ mMessage.getFrom() + chatMessage.timeSend;
			} else {
				chatMessage.packetId = packetId;
			}
			if (SQLiteDataController.saveNewSingleChatMessage(mUserId, chatMessage)) {// 插入消息
				SQLiteDataController.markUserMessageUnRead(mUserId, ChatJID.getRoomJIDPrefix(from));
				if(SQLiteDataController.checkTip(mUserId,chatMessage.toUserId))
					notifyNewMesssage(chatMessage, true, true);
				else
					notifyNewMesssage(chatMessage, true, false);
			}
		}

	}

	/**
	 * Delivers the message to the listeners on mHandler's thread. Iterating backwards lets a
	 * listener remove itself during its callback without skipping the others. Each listener that
	 * returns true marks the conversation read, using the room prefix in toUserId for group
	 * messages and fromUserId for single ones.
	 */
	public void notifyNewMesssage(final MChatMessage message,
			final boolean isGroupMsg, final boolean tipe) {
		mHandler.post(new Runnable() {

			public void run() {
				if (message != null) {
					for (int i = mMsgListeners.size() - 1; i >= 0; i--) {
						MessageListener listener = mMsgListeners.get(i);
						boolean read = listener.onNewMessage(message, isGroupMsg, tipe);
						if (read) {
							if (isGroupMsg) {
								SQLiteDataController.markUserMessageRead(
										mUserId, message.toUserId);
							} else {
								SQLiteDataController.markUserMessageRead(
										mUserId, message.fromUserId);
							}
						}
					}
				}
			}
		});
	}

	public void notifyAuthStateChange(final int authState) {
		mHandler.post(new Runnable() {

			public void run() {
				for (AuthStateListener authStateChangeListener : mAuthStateListeners) {
					authStateChangeListener.onAuthStateChange(authState);
				}
			}
		});
	}

	public void notifyMessageSendStateChange(final boolean isSend,
			final String toUserId, final long msgId, final int messageState) {
		// The database update runs at once on the caller's thread, which is often a pool thread.
		// Only the listener callbacks are posted to mHandler.
		SQLiteDataController.updateMessageSendState(mUserId, toUserId, msgId,
				messageState);
		mHandler.post(new Runnable() {
			public void run() {
				for (MessageSendStateListener callBack : mMsgSendStateListeners) {
					callBack.onMessageSendStateChange(messageState, msgId);
				}
			}
		});
	}

	public void notifyMessageReadStateChange() {
		mHandler.post(new Runnable() {
			public void run() {
				for (MessageReadStateListener listener : mMsgReadStateListeners) {
					listener.messageStateChange();
				}
			}
		});

	}

	public void notifyMucStateChange(final String roomJid,
			final FriendEntity entity, final String state) {
		mHandler.post(new Runnable() {
			public void run() {

				for (MucListener listener : mMucListeners) {
					listener.onMucStateChange(roomJid, entity, state);
				}
			}
		});
	}

	public void notifyMucAddMember(final String roomJID,final  String nickName, final String result) {
		mHandler.post(new Runnable() {
			public void run() {

				for (MucListener listener : mMucListeners) {
					listener.onMucAddMember(roomJID, nickName, result);
				}
			}
		});
	}

	public void notifyMucGetMember(final String roomJID,final  String nickName, final String result) {
		mHandler.post(new Runnable() {
			public void run() {

				for (MucListener listener : mMucListeners) {
					listener.onMucGetMember(roomJID, nickName, result);
				}
			}
		});
	}

	public void notifyMucKicked(final String roomJid, final String reason) {
		mHandler.post(new Runnable() {
			public void run() {

				for (MucListener listener : mMucListeners) {
					listener.onMucKicked(roomJid, reason);
				}
			}
		});
	}

	public void addMessageListener(MessageListener listener) {
		mMsgListeners.add(listener);
	}

	public void removeMessageListener(MessageListener listener) {
		mMsgListeners.remove(listener);
	}

	public void addAuthStateChangeListener(AuthStateListener listener) {
		mAuthStateListeners.add(listener);
	}

	public void removeAuthStateChangeListener(AuthStateListener listener) {
		mAuthStateListeners.remove(listener);
	}

	public void addMessageReadStateListener(MessageReadStateListener listener) {
		mMsgReadStateListeners.add(listener);
	}

	public void removeMessageReadStateListener(MessageReadStateListener listener) {
		mMsgReadStateListeners.remove(listener);
	}

	public void addMessageSendStateListener(MessageSendStateListener callBack) {
		mMsgSendStateListeners.add(callBack);
	}

	public void removeMessageSendStateListener(MessageSendStateListener callBack) {
		mMsgSendStateListeners.remove(callBack);
	}

	public void addMucListener(MucListener listener) {
		mMucListeners.add(listener);
	}

	public void removeMucListener(MucListener listener) {
		mMucListeners.remove(listener);
	}

	/**
	 * Auth state codes used here: 1 for closed, or for reconnecting with no network, 2 for
	 * reconnecting while a network is present, and 3 for reconnected.
	 */
	public void connectionClosed() {
		System.out.println("连接关闭");
		notifyAuthStateChange(1);

	}

	public void connectionClosedOnError(Exception ex) {
        Log.e("connectionClosedOnError","connectionClosedOnError="+ex.getMessage()+"=======" +mXmppConnection.isConnected()+"===mXmppConnection"+mXmppConnection);
		// Extracts the first parenthesized part of the error text. For "stream:error (conflict)",
		// start points at '(' and end at ')', so substring(start, end + 1) gives "(conflict)". A
		// null message, or one with no '(' or no following ')', gives "".
		String exceptiontezt = ex.getMessage();
		// 取出括号中的错误类型，如 "(conflict)"
		int start = exceptiontezt == null ? -1 : exceptiontezt.indexOf('(');
		int end = start < 0 ? -1 : exceptiontezt.indexOf(')', start);
	    exceptiontezt = end < 0 ? "" : exceptiontezt.substring(start, end + 1);
		System.out.println("连接异常关闭"+exceptiontezt);
		// A conflict error asks the application, on mHandler's thread, to show its logout
		// confirmation.
		if(exceptiontezt.equals("(conflict)")){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					MyApplication.getInstance().toLogoutConfirm();
				}
			});
		}
	}

	/**
	 * The seconds value is not used; only the current network state picks which auth state is
	 * reported.
	 */
	public void reconnectingIn(int seconds) {
		NetUtil netUtil = new NetUtil(getContext());
		if (netUtil.getConnectState() == NetUtil.NetWorkState.NONE) {
			notifyAuthStateChange(1);
		} else {
			notifyAuthStateChange(2);
		}

	}

	public void reconnectionFailed(Exception ex) {
		System.out.println("重连失败");
	}

	/**
	 * Room joins do not carry over to the new session, so an existing room manager is replaced and
	 * its rooms are joined again. If the manager was cleared, no manager is created here.
	 */
	public void reconnectionSuccessful() {
		System.out.println("重连成功");
		notifyAuthStateChange(3);
		if (mMucManager != null) {
			mMucManager = null;
			mMucManager = new MucManager(XmppSessionManager.this,mUserId, mUserNickName);
			mMucManager.joinExistRoom();
		}
	}

	@Override
	public void authenticated(XMPPConnection connection) {
	}

	@Override
	public void connected(XMPPConnection connection) {
		System.out.println("已连接");
	}

	/**
	 * Clearing the manager makes the room wrappers above return early until initMucManager creates
	 * a new one.
	 */
	public void reSetMucManager() {
		if (mMucManager != null) {
			mMucManager = null;
		}
	}

	public boolean MucManagerisNull() {
		return mMucManager == null;
	}

	/**
	 * Creates the manager and joins the existing rooms only when none is present. Calling this
	 * again does not rejoin the rooms.
	 */
	public void initMucManager() {
		if (mMucManager == null) {
			mMucManager = new MucManager(XmppSessionManager.this, mUserId,
					mUserNickName);
			mMucManager.joinExistRoom();
		}
	}

	/**
	 * Passes true to the server manager's startService.
	 */
	public void starService() {
		mXmppServerManager.startService(true);

	}
}
