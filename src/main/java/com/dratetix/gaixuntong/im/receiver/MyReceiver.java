/*
 * Reacts to JPush broadcasts by updating the local friend and notice tables and telling the rest
 * of the app through broadcasts. For a shown notification, the JSON extra is parsed and its
 * "action" string (1 to 13) picks a handler. Handlers mark messages unread, store the notice text,
 * may poke the XMPP session manager, and send "update" or "exit screen" intents. For a
 * pass-through message, the sender is removed as a friend. The helpers share the mContext and
 * manager fields set in onReceive. updateFriend runs asynchronously, so its database write lands
 * after onReceive has already sent its broadcasts.
 */
package com.dratetix.gaixuntong.im.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.ResultDataCode;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.XmppSessionManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	
    /**
     * Reassigned at the start of every onReceive so that the helpers and the network callbacks
     * have a context to use.
     */
    private Context mContext;
    /**
     * Assigned only while the user is logged in and never cleared, so on a logged-out call it
     * keeps whatever an earlier call on this instance stored, or stays null.
     */
    private XmppSessionManager manager;
    /**
     * Name of the SharedPreferences file in which setDYNews keeps its counter and its latest
     * avatar.
     */
    private String DYNewsConfig="DYNewsConfig";
    
	@Override
	public void onReceive(final Context context, final Intent intent) {
		mContext = context;
		// Falls back to "" when no user id is stored. System notices use this id as both owner and
		// friend, so they live in a row that points to the user themself.
		String owneId = UserSp.getInstance(mContext).getUserId("");
		final Bundle bundle = intent.getExtras();
        								
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String notifitionTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String notifitionContent = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);			
			System.out.println("推送标题:"+notifitionTitle+"\n推送内容:"+notifitionContent);
			
			// Built up front but only sent, with Type 0, by actions 2, 4, 6, 7 and 13.
			Intent updatemessageIntente = new Intent("com.juyou.im.action.update.news");
			JSONObject object = null;
			// If the extra is not valid JSON, the exception is only printed, object stays null and
			// the notification is otherwise ignored.
			try {
				object = new JSONObject(extra);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(object!=null){
				if(MyApplication.getInstance().getLoginState()){
					manager = XmppServerManager.getInstance(mContext).getSessionManager();
				}
				// optString with a default gives "" for missing keys, so a later lookup runs with
				// an empty id instead of failing.
				final String  fromUserId=object.optString("fromUserId","");
				String action=object.optString("action","");
				String remark=object.optString("remark","");
				// An empty or missing action means nothing further is done for this notification.
				if(!TextUtils.isEmpty(action)){
					System.out.println("actionType : " + extra);
					// Action 1, a public notice: the self-row is created once, when it is missing,
					// then the notice text is written and that row is marked unread.
					if("1".equals(action)){
						//公共消息	
						if (!SQLiteDataController.isFriendExist(owneId, owneId)) {
				    		SQLiteDataController.addFriendSimple(owneId, owneId, "notice", "公共消息公布组", remark, "");
						}
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						SQLiteDataController.updatenotice(notifitionContent,owneId);
						// An empty MChatMessage is passed only to make the session manager react.
						// This is skipped when the user is not logged in.
						if(manager!=null){
							manager.notifyNewMesssage(new MChatMessage(), false, true);
						}
					}else if("2".equals(action)){
						//被人加为好友
						if (!SQLiteDataController.isFriendExist(owneId, fromUserId)) {
				    		updateFriend(owneId,fromUserId);
						}
						SQLiteDataController.updateSimpleNotice(owneId, fromUserId, action, remark);
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						SQLiteDataController.updatenotice(notifitionContent,owneId);
						if(manager!=null){
							manager.notifyNewMesssage(new MChatMessage(), false, true);
						}
						Intent updateIntente = new Intent("com.juyou.im.action.friends.updated");
						mContext.sendBroadcast(updateIntente);
						updatemessageIntente.putExtra("Type", 0);
						mContext.sendBroadcast(updatemessageIntente);
						
					}else if("3".equals(action)){
						//被人删除成为单向好友
						SQLiteDataController.updateSimpleNotice(owneId, fromUserId, action, remark);
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						SQLiteDataController.updatenotice(notifitionContent,owneId);
						if(manager!=null){
							manager.notifyNewMesssage(new MChatMessage(), false, true);
						}
						
					}else if("4".equals(action)){
						
						//删除群	
						String groupName=object.optString("groupName","");
						
						// Action 4: the screen is told to react only when a group row with that
						// name was actually deleted. An open room screen wins over an open group
						// chat, and otherwise only the friend list is refreshed.
						if (SQLiteDataController.delFriendByName(owneId, groupName)) {
							if(MyApplication.getInstance().isRoom()){
								Intent exitRoom=new Intent("com.juyou.im.action.friends.exitRoom");
								mContext.sendBroadcast(exitRoom);
							}else if(MyApplication.getInstance().isInMuc()){
								Intent exitMuc=new Intent("com.juyou.im.action.friends.exitmuc");
								mContext.sendBroadcast(exitMuc);
							}else{
								Intent updateGroup = new Intent("com.juyou.im.action.friends.updated");
								mContext.sendBroadcast(updateGroup);
							}
							postResolver();
						}
						// Runs whether or not the delete succeeded, so the unread mark and the
						// news broadcast always follow.
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						updatemessageIntente.putExtra("Type", 0);
						mContext.sendBroadcast(updatemessageIntente);
						
					}else if("5".equals(action)){
						
						//进入群聊的处理
						
						SQLiteDataController.updatenotice(notifitionContent,owneId);
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						// Action 5 does nothing beyond the notice unless "agree" is exactly "1". A
						// missing key gives "", which safely fails the check.
						if(object.optString("agree").equals("1")){
							FriendEntity friendEntity = new FriendEntity();
							// "id" must be a decimal integer string; otherwise Integer.valueOf
							// throws NumberFormatException and the rest of onReceive is skipped.
							friendEntity.setGroupId(Integer.valueOf(object.optString("id")));
							friendEntity.setUserNickname(object.optString("groupName"));
							friendEntity.setUserDescription(object.optString("description"));
							// The room name becomes the row's user id and the admin id becomes its
							// room id; mucJoin below relies on this user id.
							friendEntity.setUserId(object.optString("roomName"));
							friendEntity.setRoomId(object.optString("adminUserId"));
							friendEntity.setTimeCreate("");
							friendEntity.setUserHead(object.optString("groupHead"));
							friendEntity.setStarFriend(0);
							// Both branches set the same flags and differ only in inserting a new
							// row or updating an existing one.
							if(!SQLiteDataController.isFriendExist(owneId, friendEntity.getUserId())){	
								friendEntity.setRoomFlag(1);
								friendEntity.setIsSimple("0");
								SQLiteDataController.addFriend(owneId,friendEntity);
							}else{
								friendEntity.setRoomFlag(1);
								friendEntity.setIsSimple("0");
								SQLiteDataController.updateFriend(owneId,friendEntity);
							}
							postResolver();
							// Joins the room at roomName plus Config.MUC_SERVICE, for example "r1"
							// becomes "r1" followed by that suffix. The session manager is fetched
							// here without the login check used for the manager field.
							XmppServerManager.getInstance(mContext).getSessionManager().mucJoin(friendEntity.getUserId()+Config.MUC_SERVICE,owneId);
						}
					}else if("6".equals(action)){
						//同意被加好友
						SQLiteDataController.updatenotice(notifitionContent,owneId);
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						updatemessageIntente.putExtra("Type", 0);
						mContext.sendBroadcast(updatemessageIntente);
						
					}else if("7".equals(action)){
						//拒绝被加好友
						SQLiteDataController.updatenotice(notifitionContent,owneId);
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						updatemessageIntente.putExtra("Type", 0);
						mContext.sendBroadcast(updatemessageIntente);
						
						
					}else if("8".equals(action)){
						//匿名点赞
						setDYNews(object.optString("fromUserHead"));
						mContext.sendBroadcast(new Intent("com.dratetix.gaixuntong.im.get_dymessage"));
						
						
					}else if("9".equals(action)){
						//匿名评论
						setDYNews(object.optString("fromUserHead"));
						mContext.sendBroadcast(new Intent("com.dratetix.gaixuntong.im.get_dymessage"));
						
						
					}else if("10".equals(action)){
						//点赞
						
						setDYNews(object.optString("fromUserHead"));
						mContext.sendBroadcast(new Intent("com.dratetix.gaixuntong.im.get_dymessage"));
						
						
					}else if("11".equals(action)){
						//评论
						
						setDYNews(object.optString("fromUserHead"));
						mContext.sendBroadcast(new Intent("com.dratetix.gaixuntong.im.get_dymessage"));
						
						
					}else if("12".equals(action)){
						//公共消息
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						
					}else if("13".equals(action)){
						//群通知
						
						String groupName=object.optString("groupName","");
						System.out.println("come here");
						if (SQLiteDataController.delFriendByName(owneId, groupName)) {
							if(MyApplication.getInstance().isRoom()){
								Intent exitRoom=new Intent("com.juyou.im.action.friends.exitRoom");
								mContext.sendBroadcast(exitRoom);
							}else if(MyApplication.getInstance().isInMuc()){
								Intent exitMuc=new Intent("com.juyou.im.action.friends.exitmuc");
								mContext.sendBroadcast(exitMuc);
							}else{
								Intent updateGroup = new Intent("com.juyou.im.action.friends.updated");
								mContext.sendBroadcast(updateGroup);
							}
							postResolver();
						}
						SQLiteDataController.markUserMessageUnRead(owneId, owneId);
						updatemessageIntente.putExtra("Type", 0);
						mContext.sendBroadcast(updatemessageIntente);
						
					}
					
				}
			}
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//透传推送
			// A pass-through message is always treated as the sender removing this user as a
			// friend; no action field is read.
			String content = bundle.getString(JPushInterface.EXTRA_EXTRA);

			try {
				JSONObject jo = new JSONObject(content);
				String fromUserId = jo.optString("fromUserId");
				// The recent messages are cleared even when no friend row was deleted. The exit or
				// refresh broadcasts follow only when the delete reports success.
				boolean flag = SQLiteDataController.delFriend(owneId, fromUserId);
				SQLiteDataController.clearNearlyFriendMsgById(owneId,fromUserId);
				if(flag){
					if(MyApplication.getInstance().isChat()){
						Intent exitChar = new Intent("com.juyou.im.action.friends.exitchat");
						mContext.sendBroadcast(exitChar);
					}else{
						Intent updateIntente = new Intent("com.juyou.im.action.friends.updated");
						mContext.sendBroadcast(updateIntente);
					}
					postResolver();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Sent for every pass-through message, whatever the outcome above.
			Intent updatemessageIntente = new Intent("com.juyou.im.action.update.news");
			updatemessageIntente.putExtra("Type", 0);
			mContext.sendBroadcast(updatemessageIntente);
		}
	}

	/**
	 * Inserts an empty ContentValues into the friends content URI. Every change this class makes
	 * to the friend table in the database is followed by this call.
	 */
	private void postResolver(){
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
		ContentValues cv = new ContentValues();
		resolver.insert(uri, cv);
	}
	
	
	/**
	 * Keeps a running count of unseen dynamic-news events and the newest sender's avatar. For
	 * example, a stored count of 2 becomes 3, and head is overwritten. commit writes synchronously
	 * before the broadcast that follows it in onReceive.
	 */
	private void setDYNews(String head){
		
		SharedPreferences msp=mContext.getSharedPreferences(DYNewsConfig, Context.MODE_PRIVATE);
		int coun=msp.getInt("coun", 0);
		coun++;
		SharedPreferences.Editor editor=msp.edit();
		editor.putInt("coun", coun);
		editor.putString("head", head);
		editor.commit();
	}
	/**
	 * Looks up a user with the id RSA-encrypted by the public key. On success it only sets content
	 * and send time on the parsed entity; nothing is saved or broadcast. The callback reads the
	 * owner id again, hiding the parameter of the same name.
	 */
	private void requestUserInfo(final String fromUserId,final String owneId){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, fromUserId));
		Netroid.queryEntity(mContext, Config.JSON_USER_jsonUserById, map, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				UserQueryResultData userQueryResultData = new UserQueryResultData();
				userQueryResultData.parseData(response,ResultDataCode.USER_QUERY_BYNAME_CODE);
				// The entity is cast to FriendEntity, so this path needs the parser to return that
				// subtype for USER_QUERY_BYNAME_CODE.
				FriendEntity friendEntity = (FriendEntity) userQueryResultData.getUserResultData().getUserEntity();
				
				String owneId = UserSp.getInstance(mContext).getUserId("");
				if (friendEntity != null) {
					friendEntity.setContent(owneId);
					friendEntity.setTimeSend(""+new Date());
				}
			}
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
			}
		});	
	}
	/**
	 * Fetches the new friend's profile by RSA-encrypted id and, on success, saves it as a
	 * one-to-one friend row and calls postResolver. On error it only falls through to the
	 * Listener's default handling, so no row is added.
	 */
	protected void updateFriend(final String owneId,final String fromUserId){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, fromUserId));
		Netroid.queryEntity(mContext, Config.JSON_USER_jsonUserById, map, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				UserQueryResultData userQueryResultData = new UserQueryResultData();
				// Parsed with USER_LOGIN_CODE, unlike requestUserInfo, which uses
				// USER_QUERY_BYNAME_CODE.
				userQueryResultData.parseData(response,ResultDataCode.USER_LOGIN_CODE);
				UserEntity userEntity = userQueryResultData.getUserResultData().getUserEntity();
				// A response without a user entity leaves the table unchanged.
				if(userEntity!=null){
			        FriendEntity friend=new FriendEntity();
				    friend.setTimeCreate(TimeUtils.getCurrentTime());
				    friend.setUserId(userEntity.getUserId());
					// Every empty or null profile text field is stored as "" so that the row never
					// holds null strings.
					friend.setUserNickname(TextUtils.isEmpty(userEntity.getUserNickname()) ? "" : userEntity.getUserNickname());
					friend.setUserDescription(TextUtils.isEmpty(userEntity.getUserDescription()) ? "" : userEntity.getUserDescription());
					friend.setUserHead(TextUtils.isEmpty(userEntity.getUserHead()) ? "" : userEntity.getUserHead());
					
					// Room flag 0 and isSimple "0" mark a normal one-to-one friend, in contrast to
					// the group rows that action 5 writes with room flag 1.
					friend.setRoomFlag(0);
					friend.setContent("我们已经是好友，现在可以开始谈话了");
					friend.setUnReadNum(0);
					friend.setIsSimple("0");
					
					friend.setUserName(TextUtils.isEmpty(userEntity.getUserName()) ? "" : userEntity.getUserName());
					friend.setSignName(TextUtils.isEmpty(userEntity.getSignName()) ? "" : userEntity.getSignName());
					friend.setUserBirthday(TextUtils.isEmpty(userEntity.getUserBirthday()) ? "" : userEntity.getUserBirthday());
					friend.setCity(TextUtils.isEmpty(userEntity.getCity()) ? "" : userEntity.getCity());
					friend.setProvince(TextUtils.isEmpty(userEntity.getProvince()) ? "" : userEntity.getProvince());
					// Sex and age default to "0" instead of "", unlike the other fields.
					friend.setUserSex(TextUtils.isEmpty(userEntity.getUserSex()) ? "0" : userEntity.getUserSex());
					friend.setUserAge(TextUtils.isEmpty(userEntity.getUserAge()) ? "0" : userEntity.getUserAge());
					friend.setUserQq(TextUtils.isEmpty(userEntity.getUserQq()) ? "" : userEntity.getUserQq());
					friend.setUserPhone(TextUtils.isEmpty(userEntity.getUserPhone()) ? "" : userEntity.getUserPhone());
					friend.setUserState(TextUtils.isEmpty(userEntity.getUserState()) ? "" : userEntity.getUserState());
					
					SQLiteDataController.addFriend(owneId, friend);
					postResolver();
				}
			}
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
			}
		});	
	}
}
