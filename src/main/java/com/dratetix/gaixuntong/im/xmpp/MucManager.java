/*
 * Tracks the multi-user chat rooms this user is in, keyed by full room JID, together with the
 * nickname used in each. Rooms enter the two maps through mucJoin, createMuc or an accepted
 * invitation, and leave them only through kicked. kickParticipant, invite and getRoom look rooms
 * up there and do nothing or return false or null for unknown ones. Newly created or invited rooms
 * are also written to the local friend table with a room flag, followed by a friends-updated
 * broadcast.
 */
package com.dratetix.gaixuntong.im.xmpp;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.xmpp.util.ChatJID;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class MucManager {
	private static final String TAG = "MucManager";
	/**
	 * Both maps use the same key, the full room JID including Config.MUC_SERVICE. mucJoin and
	 * createMuc fill them together, and kicked clears them together.
	 */
	private Map<String, MultiUserChat> mMucChatMap;
	private String mUserId;
	private String mUserNickName;
	private XmppSessionManager mXmppSessionManager;   //xmpp 管理类
	private Map<String, String> mMucNickNameMap;     //key room  value:在room中的昵称

	public MucManager(XmppSessionManager xmppSession, String username, String nick) {
		this.mXmppSessionManager = xmppSession;
		this.mUserId = username;
		this.mUserNickName = nick;
		mMucChatMap = new HashMap<String, MultiUserChat>();
		mMucNickNameMap = new HashMap<String, String>();

		// Registered on the session's connection at construction, so invitations are handled
		// without any further call. A missing room is added to the friend table with the
		// invitation reason as its name, and the room is then joined.
		MultiUserChat.addInvitationListener(this.mXmppSessionManager.mXmppConnection, new InvitationListener() {

			@Override
			public void invitationReceived(XMPPConnection conn, String room, String inviter, String reason, String password, Message message) {
				// 接收到邀请后的message
				String roomJIDPrefix = ChatJID.getRoomJIDPrefix(room);
				// 群组不存在时先存入好友列表
				if (!SQLiteDataController.isFriendExist(mUserId, roomJIDPrefix)) {
					FriendEntity friendEntity = new FriendEntity();
					friendEntity.setUserId(roomJIDPrefix);
					friendEntity.setUserNickname(reason);
					friendEntity.setUserHead(HeadUtil.getHeadUrl());
					friendEntity.setRoomFlag(1);
					SQLiteDataController.addFriend(mUserId, friendEntity);
					mXmppSessionManager.getContext().sendBroadcast(new Intent("com.juyou.im.action.friends.updated"));
				}
				// 接受邀请，加入room，昵称为空时使用用户的id
				String mNickName = TextUtils.isEmpty(mUserNickName) ? mUserId : mUserNickName;
				mucJoin(room, mNickName);
			}
		});
	}

	/**
	 * join exist room
	 */
	public void joinExistRoom() {
		// Rejoins every room stored for this user, rebuilding each room JID by appending
		// Config.MUC_SERVICE to the stored id. It uses the nickname stored for the current UserSp
		// user in that room, or that user id when none is stored.
		List<FriendEntity> roomList = SQLiteDataController.getAllRoom(this.mUserId);
		for (int i = 0; i < roomList.size(); i++) {
			String room = roomList.get(i).getUserId()+Config.MUC_SERVICE;
			String nickName = SQLiteDataController.getMyNickNameInRoom(roomList.get(i).getUserId(), UserSp.getInstance(
					MyApplication.getInstance()).getUserId(null));
			if (TextUtils.isEmpty(nickName)) {
				nickName = UserSp.getInstance(MyApplication.getInstance()).getUserId(null);
			}
			mucJoin(room, nickName);
		}
	}

	/**
	 * 加入房间
	 * @param room
	 * @param nickName
	 */
	public void mucJoin(String room, String nickName) {
		MultiUserChat multiUserChat = null;
		// A room already in the map and joined is joined again with the given nickname, and the
		// method returns. Its stored nickname is not updated on that path.
		if (mMucChatMap.containsKey(room)) {
			multiUserChat = mMucChatMap.get(room);
			if (multiUserChat != null && multiUserChat.isJoined()) {
				// 已加入则重新加入
				try {
					multiUserChat.join(nickName);
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
				} catch (XMPPException.XMPPErrorException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
				return;
			}
		}
		// 不存在，加入房间
		multiUserChat = new MultiUserChat(mXmppSessionManager.mXmppConnection, room);
		try {
			// Both maps are filled before join, so a failed join still leaves the room recorded. A
			// later mucJoin then finds it not joined and builds a fresh MultiUserChat.
			mMucChatMap.put(room, multiUserChat);
			mMucNickNameMap.put(room, nickName);
			multiUserChat.join(nickName);
		} catch (SmackException.NotConnectedException e1) {
			e1.printStackTrace();
		} catch (SmackException.NoResponseException e1) {
			e1.printStackTrace();
		} catch (XMPPException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 踢人
	 * @param room
	 * @param userJID
	 * @return
	 */
	public boolean kickParticipant(String room, String userJID) {
		MultiUserChat multiUserChat = this.mMucChatMap.get(room);

		// Returns false only for an unknown room or an XMPPException. A missing response or lost
		// connection is printed and still reports true.
		if (multiUserChat != null) {
			try {
				multiUserChat.kickParticipant(userJID, "你被踢出该房间");
			} catch (XMPPException e) {
				e.printStackTrace();
				return false;
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * 被踢
	 */
	public boolean kicked(String room) {
		MultiUserChat multiUserChat = mMucChatMap.get(room);//拿到聊天室的对象   MultiUserChat 请检查聊天室是否存在
		if (multiUserChat == null) {
			return false;
		}
		try {
			multiUserChat.leave();//离开聊天室
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		// The room is dropped from both maps even when leave failed on a lost connection.
		this.mMucChatMap.remove(room);
		mMucNickNameMap.remove(room);
		return true;
	}

	/**
	 * 邀请
	 *
	 */
	public void invite(String room, String userJID, String reson) {
		MultiUserChat multiUserChat = this.mMucChatMap.get(room);
		if (multiUserChat != null)
			try {
				// userJID is a bare local id with the server's service name appended, so 1001
				// becomes 1001@ plus that name. Nothing is sent when the room is unknown.
				multiUserChat.invite(userJID + '@' + this.mXmppSessionManager.mXmppConnection.getServiceName(), reson);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 创建群
	 */
	public String createMuc(String roomName, String userNick, String roomDescription, String reason) {
		try {
			String randomUUID = UUID.randomUUID().toString();
			// Dashes are stripped from the random UUID, leaving 32 hex characters, and
			// Config.MUC_SERVICE is appended to form the room JID.
			String roomId = randomUUID.replaceAll("-", "")+Config.MUC_SERVICE;
			Log.d("roamer", "开始创建房间:" + roomId);
			MultiUserChat multiUserChat = new MultiUserChat(mXmppSessionManager.mXmppConnection, roomId);
			multiUserChat.create(userNick);
			Form submitForm;
			Form form = multiUserChat.getConfigurationForm();
			submitForm = form.createAnswerForm();
			List<FormField> fields = form.getFields();

			// Every non-hidden field with a variable first gets its default answer, so fields not
			// overridden below are still submitted with their defaults.
			for (int i = 0; i < fields.size(); i++) {
				FormField field = fields.get(i);
				if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
					submitForm.setDefaultAnswer(field.getVariable());
				}
			}

			// 房间名称
			submitForm.setAnswer("muc#roomconfig_roomname", roomName);
			// 房间简单描述
			submitForm.setAnswer("muc#roomconfig_roomdesc", roomDescription);
			// 打开日志
			submitForm.setAnswer("muc#roomconfig_enablelogging", true);
			// 允许所有人修改主题
			submitForm.setAnswer("muc#roomconfig_changesubject", true);
			// 允许受邀人员入群
			submitForm.setAnswer("muc#roomconfig_allowinvites", true);

			// 最大人数
			List<String> maxusers = new ArrayList<String>();
			maxusers.add("1000");
			// maxusers and whois are passed as one-element lists, the form's list-answer shape.
			submitForm.setAnswer("muc#roomconfig_maxusers", maxusers);
			// 打开房间可被搜索功能
			submitForm.setAnswer("muc#roomconfig_publicroom", true);
			// 永久房间
			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			// 当前角色能发现占有者 真实的jid
			List<String> whois = new ArrayList<String>();
			whois.add("anyone");
			submitForm.setAnswer("muc#roomconfig_whois", whois);

			multiUserChat.sendConfigurationForm(submitForm);
			// The room is recorded in the maps only after the configuration form was sent. Any
			// failure before this point returns null and leaves no map entry.
			mMucNickNameMap.put(roomId, userNick);
			mMucChatMap.put(roomId, multiUserChat);
			// 存到好友列表db中
			FriendEntity friendEntity = new FriendEntity();
			friendEntity.setUserId(ChatJID.getRoomJIDPrefix(roomId));
			friendEntity.setUserNickname(roomName);
			friendEntity.setUserName(userNick);
			friendEntity.setUserHead(HeadUtil.getHeadUrl());
			friendEntity.setUserDescription(roomDescription);
			friendEntity.setTimeCreate(new Date().getTime() + "");
			friendEntity.setRoomId(mUserId);
			friendEntity.setIsSimple("0");
			friendEntity.setRoomFlag(1);
			SQLiteDataController.addFriend(mUserId, friendEntity);
			mXmppSessionManager.getContext().sendBroadcast(new Intent("com.juyou.im.action.friends.updated"));
			return roomId;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (SmackException e) {
			e.printStackTrace();
		}
		// null signals that room creation or configuration failed at some step.
		return null;
	}

	/**
	 * 获取用户在room里的昵称
	 * @param roomId
	 * @return
	 */
	public String getMucNickName(String roomId) {
		// Returns null for rooms never joined or created here, and for rooms that kicked has
		// removed.
		return this.mMucNickNameMap.get(roomId);
	}

	/**
	 * 获取房间
	 * @param roomId
	 * @return
	 */
	public MultiUserChat getRoom(String roomId) {
		if (mMucChatMap.containsKey(roomId)) {
			return mMucChatMap.get(roomId);
		} else {
			return null;
		}
	}

}
