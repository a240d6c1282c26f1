package com.dratetix.gaixuntong.im.xmpp.listener;

import com.dratetix.gaixuntong.im.bean.FriendEntity;

/**
 * Room membership events. Each action argument is passed on as a plain string.
 */
public interface MucListener {

	/**
	 * These are the only state values documented for onMucStateChange. Compare against these
	 * constants, not literals.
	 */
	String STATE_AVAILABLE = "available";
	String STATE_UNAVAILABLE = "unavailable";

	/**
	 * @param jid
	 *            房间JID
	 * @param friendEntity
	 *            房间成员
	 * @param state
	 *            房间成员状态，上线or下线
	 */
	void onMucStateChange(String jid, FriendEntity friendEntity, String state);

	/**
	 * @param action
	 *            房间操作，添加or删除
	 * @param roomJID
	 *            房间JID
	 * @param nickName
	 *            新添加成员nickName
	 */
	void onMucAddMember(String action, String roomJID, String nickName);

	/**
	 * @param action
	 *            房间操作，被踢
	 * @param roomJID
	 *            房间JID
	 */
	void onMucKicked(String action, String roomJID);

	/**
	 * @param action
	 *            房间操作
	 * @param roomJID
	 *            房间JID
	 * @param result
	 *            房间成员信息
	 */
	void onMucGetMember(String action, String roomJID, String result);
}
