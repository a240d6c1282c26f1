/*
 * Runs the chat screen for one multi-user room, which is passed in the launching intent, and shows
 * a paged history read from the local database. Outgoing text, GIF, voice, image and red-envelope
 * messages are appended to the in-memory list mChatMessages, redrawn by ChatContentView, saved
 * locally and sent to the room through the XMPP session manager. The activity registers itself as
 * message, room-event, send-state and auth listener in onCreate and removes itself in onDestroy,
 * so session callbacks and view callbacks all land on this one instance. A background membership
 * request, an exit broadcast, a kick callback, a resume-time database check and results from the
 * room-details screen can each close the screen, several of them after sending a friends-updated
 * broadcast. Member data builds up in mFriendsMap from the database, server member packets and
 * presence events.
 */
package com.dratetix.gaixuntong.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.FindGroup;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.SenRedRnvelopeGroup;
import com.dratetix.gaixuntong.im.ui.activity.StartChatActivity;
import com.dratetix.gaixuntong.im.util.Base64Util;
import com.dratetix.gaixuntong.im.util.CameraUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.NetUtil;
import com.dratetix.gaixuntong.im.util.SystemUtil;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.view.ChatBottomView;
import com.dratetix.gaixuntong.im.view.ChatContentView;
import com.dratetix.gaixuntong.im.view.ChatTitleBar;
import com.dratetix.gaixuntong.im.view.PullDownListView;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.XmppSessionManager;
import com.dratetix.gaixuntong.im.xmpp.listener.AuthStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageSendStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MucListener;
import com.dratetix.gaixuntong.im.xmpp.util.ChatJID;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smackx.muc.Occupant;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photo.activity.AlbumActivity;
import photo.util.Bimp;

/**
 * Implements the view and session listener interfaces so that ChatContentView, ChatBottomView and
 * the session manager can all call back into this activity.
 */
public class MucChatActivity extends Activity implements ChatContentView.MessageEventListener,
		ChatBottomView.ChatBottomListener, MucListener, MessageListener, MessageSendStateListener, AuthStateListener {

	/**
	 * Intent extra key under which onCreate reads a serializable MucRoom.
	 */
	public static final String MUC_ROOM = "muc_room";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * onActivityResult also matches the literal codes 1000 (room details) and 8.
	 */
	private final static int REQUEST_CODE_CAPTURE_PHOTO = 1;
	private final static int REQUEST_CODE_PICK_PHOTO = 2;
	private final static int REQUEST_CODE_SENDRedRnvelope = 3;
	private final static int LOAD_DATA_SCROLL_BOTTOM = 1;
	private final static int LOAD_DATA_NO_SCROLL_BOTTOM = 2;
	/**
	 * Polling timer, created in onCreate and again by the network receiver when null; cancelled
	 * and cleared by handler message 10 and in onDestroy.
	 */
	private Timer mTimer;
	/**
	 * Used by onKeyDown so the volume keys change the music stream on this screen.
	 */
	private AudioManager mAudioManager = null;
	private ChatBottomView mChatBottomView;
	private Context mContext;
	private ChatContentView mChatContentView;
	private XmppSessionManager mSessionManager;
	private MucRoom mMucRoom;
	private String mMucName;
	private String mMucNickName;
	/**
	 * Output URI chosen in takePhoto and kept until onActivityResult, which builds the image file
	 * from this path rather than from the result intent.
	 */
	private Uri mNewPhotoUri;

	/**
	 * Index 0 holds the oldest loaded message; loadDatas inserts older pages at the front and new
	 * messages are appended at the end. ChatContentView receives this same list in setData, so any
	 * change here needs notifyDataSetInvalidated to show.
	 */
	private List<MChatMessage> mChatMessages;
	private ChatTitleBar mTopTitleBar;
	private TextView mAuthStateTipTv;

	/**
	 * Room key derived from the room JID in initChatGroup; it is used as toUserId on outgoing
	 * messages and as the conversation key for every database read and write in this class.
	 */
	private String mMucRoomJIDPrefix;
	/**
	 * Room members keyed by user id; the same map is handed to ChatContentView, and entries are
	 * only added, never replaced.
	 */
	private Map<String, FriendEntity> mFriendsMap;

	private String mUserId;
	private String mUserNickName;
	/**
	 * Main-thread handler used only for the delayed list refresh in loadDatas.
	 */
	private Handler mHandler = new Handler();

	private String mMucHeader;
	private String mUserHead;
	private MyApplication myApplication = MyApplication.getInstance();
	/**
	 * True when a connection existed at onCreate; the network receiver acts only while this is
	 * false.
	 */
	private boolean networkConn = false;
	/**
	 * Set by selectPhoto so that the next onResume sends the images picked in the album screen.
	 */
	private boolean toselectimage = false;
	/**
	 * Room name used by the room-details result (code 1004) and the group queries.
	 */
	private String roomName = "";
	/**
	 * Runs once on a plain thread started in onCreate, after groupid has been set from the room.
	 * It posts the token plus the user id and group id, each encrypted with the public key, to the
	 * membership endpoint. A result of "0" means the user is no longer a member; network failures
	 * and any other result leave the screen open.
	 */
	private Runnable mIsGroupMember = new Runnable() {
		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", UserSp.getInstance(mContext).getToken(""));
			params.addBodyParameter("tokenUserId",
					RSACoder.encryptByPubkey(MyEncryptor.pubkey, mUserId));
			params.addBodyParameter("userId",
					RSACoder.encryptByPubkey(MyEncryptor.pubkey, mUserId));
			params.addBodyParameter("groupId",
					RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(groupid)));
			HttpUtils http = new HttpUtils();
			// Socket and connection timeouts are both 60 seconds.
			http.configSoTimeout(60000);
			http.configTimeout(60000);
			http.send(HttpRequest.HttpMethod.POST, Config.JSON_USER_jsonIsMember,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							UserQueryResultData userQueryResultData = new UserQueryResultData();
							// A null user result means parsing failed, and the response is then
							// ignored.
							userQueryResultData.parseData(responseInfo.result, 1008);
							// 解析数据成功
							if (userQueryResultData.getUserResultData() != null) {
								if (TextUtils.equals("0", userQueryResultData.getUserResultData().getResult())) {// 返回0表示需要删除
									// Removal is routed through the handler so the database
									// delete, broadcast, toast and finish all happen in
									// handleMessage.
									handler.sendEmptyMessage(0);
								} else {// 否则什么都不干

								}

							} else {// 解析数据失败

							}
						}
					});
		}
	};

	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The room row is deleted before the friends-updated broadcast so that receivers
				// reloading their lists no longer see it.
				SQLiteDataController.delFriend(mUserId, mMucRoomJIDPrefix);
				Intent sendIntent = new Intent();
				sendIntent.setAction("com.juyou.im.action.friends.updated");
				MucChatActivity.this.sendBroadcast(sendIntent);
				ToastDialog.show(MucChatActivity.this, "您已经被管理员移除群组", 1);
				MucChatActivity.this.finish();
				break;
			case 10:
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				break;
			}

		};
	};
	/**
	 * Registered in onStart for the exit-room action; performs the same delete, broadcast, toast
	 * and finish as handler message 0.
	 */
	private BroadcastReceiver mExitMucReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("tttttt : " + SQLiteDataController.delFriend(mUserId, mMucRoomJIDPrefix));
			Intent sendIntent = new Intent();
			sendIntent.setAction("com.juyou.im.action.friends.updated");
			MucChatActivity.this.sendBroadcast(sendIntent);
			ToastDialog.show(MucChatActivity.this, "您已经被管理员移除群组", 1);
			MucChatActivity.this.finish();
		}
	};

	/**
	 * Reacts only when the screen was created without a connection. When Wi-Fi is connected, or
	 * mobile is connected while Wi-Fi is not, it schedules a task on mTimer that checks the
	 * session's auth state every 100 ms, starting at once, until message 10 cancels the timer.
	 * Each qualifying broadcast schedules one more task on the same timer.
	 */
	private BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (!networkConn) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// getNetworkInfo can return null for a network type the device lacks, so each
				// state stays null in that case and the conditions below check for null first.
				NetworkInfo.State wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : null;
				NetworkInfo.State moblieInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : null;
				if ((wifiInfo != null && moblieInfo != null && NetworkInfo.State.CONNECTED != wifiInfo
						&& NetworkInfo.State.CONNECTED == moblieInfo)
						|| (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo)) {
					// 轮询登录状态，已登录后停止
					if (mTimer == null) {
						mTimer = new Timer();
					}
					// Delay 0 and period 100 ms, so the first auth check runs immediately and then
					// ten times a second.
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (mSessionManager.isAuth()) {
								handler.sendEmptyMessage(10);
							} else {
								handler.sendEmptyMessage(11);
							}
						}
					}, 0, 100);
				} else if ((wifiInfo != null && moblieInfo != null && NetworkInfo.State.CONNECTED != wifiInfo)) {

				}
			}
		}
	};

	/**
	 * Set once the last entry of a member packet has been processed in onMucGetMember.
	 */
	private boolean getMemberSuccess = false;
	/**
	 * onStart runs every time the screen returns to the foreground; this flag keeps the two
	 * receivers from being registered twice, which matters because onDestroy unregisters each of
	 * them only once.
	 */
	private boolean mReceiversRegistered = false;
	/**
	 * Paging state for loadDatas: mMinId is the msg_id of the oldest loaded message (0 when none),
	 * pages hold 10 messages, and mHasMoreData turns false after an empty page.
	 */
	private long mMinId = 0;
	private int mPageSize = 10;
	private boolean mHasMoreData = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		mContext = this;
		myApplication.setInMuc(true);
		mUserId = UserSp.getInstance(this).getUserId(null);
		mMucNickName = UserSp.getInstance(this).getUserName(null);
		// Full avatar path (app path prefix plus stored head) attached to every outgoing message.
		mUserHead = Config.APP_PATH_NO_FULL + UserSp.getInstance(this).getUserHead(null);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMucRoom = (MucRoom) getIntent().getSerializableExtra(MUC_ROOM);

		mMucName = mMucRoom.getRoomName();
		mMucHeader = mMucRoom.getRoomHeadUrl();
		// groupid must be set here, before the membership thread starts and before any send,
		// because both read it.
		groupid = mMucRoom.getRoomID();

		if (mMucRoom == null) {
			this.finish();
		}
		// Records whether any connection exists now; when it does, the network receiver never
		// starts polling.
		if (new NetUtil(mContext).getConnectState() != NetUtil.NetWorkState.NONE) {
			networkConn = true;
		}

		// Created up front so the first scheduling in the network receiver reuses this timer.
		mTimer = new Timer();
		mFriendsMap = new HashMap<String, FriendEntity>();
		mChatMessages = new ArrayList<MChatMessage>();
		mSessionManager = XmppServerManager.getInstance(this).getSessionManager();
		// Each of these four registrations is undone in onDestroy; leaving one in place would keep
		// calling this activity after it is gone.
		mSessionManager.addMessageListener(this);
		mSessionManager.addMucListener(this);
		mSessionManager.addAuthStateChangeListener(this);
		mSessionManager.addMessageSendStateListener(this);
		// 请求数据 判断用户是否在群内
		new Thread(mIsGroupMember).start();
		// initChatGroup must run before markUserMessageRead and loadDatas because it sets
		// mMucRoomJIDPrefix, which both use as the conversation key.
		initChatGroup();
		initView();
		SQLiteDataController.markUserMessageRead(mUserId, mMucRoomJIDPrefix);
		// First page, scrolled to the newest message.
		loadDatas(true);
		MyApplication.getInstance().addActivity(this);
	}

	private void initView() {
		initTopTitleBar();
		mAuthStateTipTv = (TextView) findViewById(R.id.auth_state_tip);
		mChatContentView = (ChatContentView) findViewById(R.id.chat_content_view);

		// Hands over references to the shared map and list rather than copies of their contents.
		mChatContentView.setData(mFriendsMap, mChatMessages, true);
		mChatContentView.setMessageEventListener(this);
		mChatContentView.setChatBottomListener(this);
		// Pulling down loads the next older page without jumping to the bottom.
		mChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
			@Override
			public void onHeaderRefreshing() {
				loadDatas(false);
			}
		});
		mChatBottomView = (ChatBottomView) findViewById(R.id.chat_bottom_view);
		mChatBottomView.setChatBottomListener(this);
	}

	/**
	 * The left action hides the keyboard and closes the screen; the right action opens
	 * StartChatActivity with the room, pageType 6 and the header URL, under request code 1000,
	 * whose results onActivityResult handles.
	 */
	private void initTopTitleBar() {
		mTopTitleBar = (ChatTitleBar) findViewById(R.id.top_title_bar);
		mTopTitleBar.init(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.hideSoftKeyborad(MucChatActivity.this);
				MucChatActivity.this.finish();
			}
		}, mMucName, mMucHeader, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MucChatActivity.this, StartChatActivity.class);
				System.out.println();
				intent.putExtra("roomInfo", mMucRoom);
				intent.putExtra("pageType", 6);
				intent.putExtra("isGroupMember", false);
				intent.putExtra("headUrl", mMucHeader);
				MucChatActivity.this.startActivityForResult(intent, 1000);
			}
		});
	}

	protected void loadGroupMembers() {
		roomName = mMucRoom.getRoomSubject();
		if (roomName == null || roomName.equals("")) {
			roomName = mMucRoom.getRoomName();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mUserId));
		params.put("groupName", roomName);
		Netroid.queryEntity(MucChatActivity.this, Config.JSON_USER_jsonGroupMemberList, params, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				UserQueryResultData userQueryResultData = new UserQueryResultData();
				userQueryResultData.parseData(response, 1025);
				MyApplication.getInstance().checkLoginStatus(mContext, userQueryResultData.getResult());
				ArrayList<FriendEntity> friendEntities = userQueryResultData.getUserResultData().getFriendEntities();
				if (friendEntities != null) {
					// 查询出群主
					findGroupAdmin(friendEntities);
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				ToastDialog.show(MucChatActivity.this, "请求失败,服务器出错,请稍后重试", 0);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mReceiversRegistered) {
			return;
		}
		mReceiversRegistered = true;
		// 注册退出群组的广播
		IntentFilter intent = new IntentFilter("com.juyou.im.action.friends.exitmuc");
		registerReceiver(mExitMucReceiver, intent);
		// 更新网络的广播
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mNetWorkReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MucChatActivity");
		MobclickAgent.onResume(this);
		if (!SQLiteDataController.isFriendExist(mUserId, mMucRoom.getRoomJID().split("@")[0])) {
			Intent sendIntent = new Intent();
			sendIntent.setAction("com.juyou.im.action.friends.updated");
			this.sendBroadcast(sendIntent);
			ToastDialog.show(this, "您已经被管理员移除群组", 1);
			this.finish();
		}
		// selectPhoto starts the album with startActivity, not for a result, so the picked images
		// are collected here on return instead of in onActivityResult.
		if (toselectimage) {
			hasImage();
		}

	}

	protected void findGroupAdmin(final ArrayList<FriendEntity> friendEntities) {
		if (!TextUtils.isEmpty(roomName)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("groupName", roomName);
			Netroid.queryEntity(MucChatActivity.this, Config.JSON_USER_jsonFindGroup, params, new Listener<String>() {
				@Override
				public void onSuccess(String response) {
					UserQueryResultData userQueryResultData = new UserQueryResultData();
					userQueryResultData.parseData(response, 1022);
					MyApplication.getInstance().checkLoginStatus(mContext, userQueryResultData.getResult());
					FindGroup findGroup = userQueryResultData.getUserResultData().getFindGroup();
					if (findGroup != null) {
						ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
						for (int i = 0; i < friendEntities.size(); i++) {
							FriendEntity friendEntity = friendEntities.get(i);
							if (mUserId.equals(friendEntity.getUserId())) {
								friendEntity.setAffiliation(10);
								if (mUserId.equals(findGroup.getadminUserId())) {
									friendEntity.setAffiliation(20);
								}
							} else if (findGroup.getadminUserId().equals(friendEntity.getUserId())) {
								friendEntity.setAffiliation(30);
							} else {
								friendEntity.setAffiliation(50);
							}
							if (friendEntity.getUserId().equals(mUserId)) {
								friendEntity.setUserHead(UserSp.getInstance(MucChatActivity.this).getUserHead(null));
								friends.add(0, friendEntity);
							} else {
								friends.add(friendEntity);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Derives the room key, then replaces the nickname read in onCreate with the one stored for
	 * this room. When none is stored, the nickname falls back to mUserNickName or, if that is
	 * empty, the user id; otherwise the stored room members are loaded into mFriendsMap.
	 */
	private void initChatGroup() {
		mMucRoomJIDPrefix = ChatJID.getRoomJIDPrefix(mMucRoom.getRoomJID());
		mMucNickName = SQLiteDataController.getMyNickNameInRoom(mMucRoomJIDPrefix, mUserId);
		if (TextUtils.isEmpty(mMucNickName)) {
			mMucNickName = TextUtils.isEmpty(mUserNickName) ? mUserId : mUserNickName;
		} else {
			List<FriendEntity> friends = SQLiteDataController.getRoomMembers(mMucRoomJIDPrefix);
			for (int i = 0; i < friends.size(); i++) {
				mFriendsMap.put(friends.get(i).getUserId(), friends.get(i));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MucChatActivity");
		MobclickAgent.onPause(this);
		mChatContentView.reset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		myApplication.setInMuc(false);
		mChatBottomView.recordCancel();
		mSessionManager.removeMessageListener(this);
		mSessionManager.removeMucListener(this);
		mSessionManager.removeMessageSendStateListener(this);
		mSessionManager.removeAuthStateChangeListener(this);
		unregisterReceiver(mExitMucReceiver);
		unregisterReceiver(mNetWorkReceiver);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			ret = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onMyAvatarClick() {
	}

	@Override
	public void onFriendAvatarClick(FriendEntity friendEntity) {
	}

	@Override
	public void onMessageClick(MChatMessage chatMessage) {
	}

	@Override
	public void onMessageLongClick(MChatMessage chatMessage) {
	}

	@Override
	public void onEmptyTouch() {
		// Touching an empty part of the list resets the bottom input panel.
		mChatBottomView.reset();
	}

	@Override
	public void onSendAgain(MChatMessage chatMessage) {
		// Sends the existing message object again as it is, without a new packetId and without
		// saving it again.
		mSessionManager.sendMucMsg(mMucRoom.getRoomJID(), chatMessage);
	}

	private int groupid;

	/**
	 * Common last step of every send method. It marks the message as a room message for this group
	 * and gives it a fresh packetId, a random UUID with its dashes removed (32 hex characters).
	 * The message is then saved to the local database under the user id before being handed to the
	 * session manager for the room JID.
	 */
	private void sendMessage(MChatMessage chatMessage) {
		chatMessage.groupId = groupid;
		chatMessage.toUserName = mMucName;
		chatMessage.isRoom = "1";
		chatMessage.packetId = UUID.randomUUID().toString().replaceAll("-", "");
		SQLiteDataController.saveNewSingleChatMessage(mUserId, chatMessage);
		mSessionManager.sendMucMsg(mMucRoom.getRoomJID(), chatMessage);
	}

	@Override
	public void sendText(String text) {
		if (!TextUtils.isEmpty(text)) {
			String timeSend = TimeUtils.getCurrentTime();
			MChatMessage chatMessage = new MChatMessage();
			chatMessage.type = 1;
			chatMessage.content = text;
			chatMessage.fromUserName = UserSp.getInstance(mContext).getUserNickName("");
			chatMessage.fromUserId = mUserId;
			chatMessage.toUserId = mMucRoomJIDPrefix;
			chatMessage.timeSend = timeSend;
			chatMessage.head = mUserHead;
			mChatMessages.add(chatMessage);
			mChatContentView.notifyDataSetInvalidated(true);
			sendMessage(chatMessage);
		}
	}

	@Override
	public void sendGif(String text) {
		if (!TextUtils.isEmpty(text)) {
			if (!text.contains(".gif")) {
				text = text + ".gif";
			}
			String timeSend = TimeUtils.getCurrentTime();
			MChatMessage chatMessage = new MChatMessage();
			chatMessage.type = 5;
			chatMessage.content = text;
			chatMessage.fromUserName = UserSp.getInstance(mContext).getUserNickName("");
			chatMessage.fromUserId = mUserId;
			chatMessage.toUserId = mMucRoomJIDPrefix;
			chatMessage.timeSend = timeSend;
			chatMessage.head = mUserHead;
			mChatMessages.add(chatMessage);
			mChatContentView.notifyDataSetInvalidated(true);
			sendMessage(chatMessage);
		}
	}

	@Override
	public void selectPhoto() {
		toselectimage = true;
		Intent intent = new Intent(mContext, AlbumActivity.class);
		startActivity(intent);
		mChatBottomView.reset();
	}

	@Override
	public void takePhoto() {
		mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1);
		CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_PHOTO);
		mChatBottomView.reset();
	}

	@Override
	public void selectLocation() {
	}

	@Override
	public void sendVoice(String filePath, int seconds) {
		if (!TextUtils.isEmpty(filePath)) {
			String timeSend = TimeUtils.getCurrentTime();
			File file = new File(filePath);
			long fileSize = file.length();
			MChatMessage chatMessage = new MChatMessage();
			chatMessage.type = 3;
			chatMessage.content = "";
			chatMessage.fromUserName = UserSp.getInstance(mContext).getUserNickName("");
			chatMessage.fromUserId = mUserId;
			chatMessage.toUserId = mMucRoomJIDPrefix;
			chatMessage.timeSend = timeSend;
			chatMessage.filePath = filePath;
			chatMessage.timeLen = seconds;
			chatMessage.head = mUserHead;
			if (fileSize > 0) {
				chatMessage.fileName = filePath.substring(filePath.lastIndexOf(File.separator));
				chatMessage.fileSize = (int) file.length();
				try {
					chatMessage.fileData = Base64Util.encode(filePath);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			mChatMessages.add(chatMessage);
			mChatContentView.notifyDataSetInvalidated(true);
			sendMessage(chatMessage);
		}
	}

	/**
	 * Image message of type 2; a missing file sends nothing. The name is taken after the last
	 * separator, so "/sdcard/p/c.jpg" gives "c.jpg". The size is cast to int and the contents are
	 * Base64-encoded; if encoding throws, the image is neither shown nor sent.
	 */
	public void sendImage(File file) {
		if (file.exists()) {
			String timeSend = TimeUtils.getCurrentTime();
			long fileSize = file.length();
			MChatMessage chatMessage = new MChatMessage();
			chatMessage.type = 2;
			chatMessage.content = "";
			chatMessage.fromUserName = UserSp.getInstance(mContext).getUserNickName("");
			chatMessage.fromUserNickName = UserSp.getInstance(mContext).getUserNickName("");
			chatMessage.fromUserId = mUserId;
			chatMessage.toUserId = mMucRoomJIDPrefix;
			chatMessage.timeSend = timeSend;
			chatMessage.head = mUserHead;
			chatMessage.filePath = file.getAbsolutePath();
			if (fileSize > 0) {
				chatMessage.fileName = chatMessage.filePath.substring(chatMessage.filePath
						.lastIndexOf(File.separator) + 1);
				chatMessage.fileSize = (int) file.length();
				try {
					chatMessage.fileData = Base64Util.encodeImageFile(chatMessage.filePath);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			mChatMessages.add(chatMessage);
			mChatContentView.notifyDataSetInvalidated(true);
			sendMessage(chatMessage);
		}
	}

	/**
	 * Red-envelope message of type 7 whose content is the description and which carries the
	 * envelope id returned by the red-envelope screen.
	 */
	public void sendRedRnvelopeMessge(String text , String redid) {
		if (!TextUtils.isEmpty(text)) {
			String timeSend = TimeUtils.getCurrentTime();
			MChatMessage chatMessage = new MChatMessage();
			chatMessage.type = 7;
			chatMessage.content =text;
			chatMessage.fromUserName = UserSp.getInstance(mContext).getUserNickName("");
			chatMessage.fromUserId = mUserId;
			chatMessage.toUserId = mMucRoomJIDPrefix;
			chatMessage.timeSend = timeSend;
			chatMessage.head = mUserHead;
			chatMessage.redRnvelopeId=redid;
			mChatMessages.add(chatMessage);
			mChatContentView.notifyDataSetInvalidated(true);
			sendMessage(chatMessage);
		}
	}
	@Override
	public void onMucStateChange(String roomJID, FriendEntity friendEntity, String state) {
		if (friendEntity != null && roomJID.equals(mMucRoom.getRoomJID())) {
			if (mMucNickName.equals(friendEntity.getUserNickname())) {
				if (state == "available") {
					mSessionManager.sendGetMucMemberPacket(roomJID);
				}
			} else {
				if (state == "available") {
					Occupant cOccupant = mSessionManager.getRoom(mMucRoom.getRoomJID()).getOccupant(
							roomJID + "/" + friendEntity.getUserNickname());
					Log.d("roamer", "MucActivity cOccupant 其他人加入:" + cOccupant.getJid());
					String jidString = cOccupant.getJid();
					if (!TextUtils.isEmpty(jidString)) {
						String userId = ChatJID.getID(cOccupant.getJid());
						if (!mFriendsMap.containsKey(userId)) {
							FriendEntity newFriend = new FriendEntity();
							newFriend.setUserId(userId);
							newFriend.setUserNickname(cOccupant.getNick());
							String affiloation = cOccupant.getAffiliation();
							if (affiloation.equals("owner")) {
								newFriend.setAffiliation(10);
							} else if (affiloation.equals("admin")) {
								newFriend.setAffiliation(20);
							} else {
								newFriend.setAffiliation(50);
							}
							newFriend.setUserHead(friendEntity.getUserHead());
							mFriendsMap.put(userId, newFriend);
						}
					}
				}
			}
		}
	}

	@Override
	public void onMucAddMember(String roomJID, String state, String result) {
	}

	@Override
	public void onMucGetMember(String roomJID, String state, String result) {
		if (mMucRoom.getRoomJID().equals(roomJID)) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jo = new JSONObject(result);
					int rseultCode = jo.optInt("resultCode");
					if (rseultCode == 1) {
						JSONArray ja = jo.optJSONArray("resultData");
						if (ja != null && ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								FriendEntity friendEntity = new FriendEntity();
								if (ja != null && ja.length() > 0) {
									try {
										friendEntity.setAffiliation(ja.getJSONObject(i).optInt("affiliation"));
										String jid = ja.getJSONObject(i).optString("jid");
										friendEntity.setUserId(ChatJID.getID(jid));
										friendEntity.setUserNickname(ja.getJSONObject(i).optString("nickname"));
										friendEntity.setStatus(ja.getJSONObject(i).optInt("status"));
										friendEntity.setUserHead(ja.getJSONObject(i).optString("userHead"));
										if (!mFriendsMap.containsKey(ChatJID.getID(jid))) {
											mFriendsMap.put(ChatJID.getID(jid), friendEntity);
											SQLiteDataController.addRoomMember(mMucRoomJIDPrefix, friendEntity);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (i == ja.length() - 1) {
										getMemberSuccess = true;
									}
								}
							}
						}
					} else {
						ToastDialog.show(this, "获取成员列表失败", 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onNewMessage(MChatMessage message, boolean offline, boolean history) {
		boolean handler = false;
		if (!TextUtils.isEmpty(message.toUserId) && offline) {
			String sendUserId = message.fromUserId;
			String msgId = message.toUserId;
			if (msgId.equals(mMucRoomJIDPrefix)) {
				mChatMessages.add(message);
				mChatContentView.notifyDataSetInvalidated(true);
				handler = true;
			}
		}
		return handler;
	}

	@Override
	public void onMessageSendStateChange(int messageState, long msg_id) {
		Log.d("roamer", "MucChatActivity onMessageSendStateChange");
		for (int i = 0; i < mChatMessages.size(); i++) {
			MChatMessage msg = mChatMessages.get(i);
			if (msg_id == msg.msg_id) {
				msg.messageState = messageState;
				SQLiteDataController.updateMessageSendState(mUserId, mMucRoomJIDPrefix, msg_id, messageState);
				mChatContentView.notifyDataSetInvalidated(false);
				break;
			}
		}
	}

	/**
	 * Reads one page of messages older than the current first message, using 0 when the list is
	 * empty. Each returned message is inserted at index 0 in turn, so a page returned as ids [9,
	 * 8, 7] ends up at the front as [7, 8, 9]. An empty page clears mHasMoreData, and the refresh
	 * posted one second later then disables pull-down loading.
	 */
	private void loadDatas(final boolean scrollBottom) {
		if (mChatMessages.size() > 0) {
			mMinId = mChatMessages.get(0).msg_id;
		} else {
			mMinId = 0;
		}
		List<MChatMessage> chatLists = SQLiteDataController.getSingleChatMessages(mUserId, mMucRoomJIDPrefix, mMinId,
				mPageSize);
		if (chatLists != null && chatLists.size() > 0) {
			for (int i = 0; i < chatLists.size(); i++) {
				mChatMessages.add(0, chatLists.get(i));
			}
		} else {
			mHasMoreData = false;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mChatContentView.notifyDataSetInvalidated(scrollBottom);
				mChatContentView.headerRefreshingCompleted();
				if (!mHasMoreData) {
					mChatContentView.setNeedRefresh(false);
				}
			}
		}, 1000);
	}

	@Override
	public void onMucKicked(String roomJid, String state) {
		if (roomJid.equals(mMucRoom.getRoomJID())) {// 收到当前群组的kick消息
			ToastDialog.show(this, "你被踢出该房间", 0);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode : " + requestCode + "---" + resultCode + "---" + data);
		if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
			if (resultCode == RESULT_CANCELED) {
				ToastDialog.show(this, "拍照失败", 0);
			} else if (resultCode == RESULT_OK) {
				if (mNewPhotoUri != null) {
					File imageFile = new File(mNewPhotoUri.getPath());
					sendImage(imageFile);
				} else {
					ToastDialog.show(this, "拍照失败", 0);
				}
			}
		} else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
			if (resultCode == RESULT_CANCELED) {
				ToastDialog.show(this, "选择照片失败", 0);
			} else if (resultCode == RESULT_OK) {
				if (data == null || data.getData() == null) {
					ToastDialog.show(this, "选择照片失败", 0);
				} else {
					String filePath = CameraUtil.getImagePathFromUri(this, data.getData());
					File imageFile = new File(filePath);
					sendImage(imageFile);
				}
			}
		} else if (requestCode == 1000) {
			if (resultCode == 1001 || resultCode == 1002) {
				Intent sendIntent = new Intent();
				sendIntent.setAction("com.juyou.im.action.friends.updated");
				MucChatActivity.this.sendBroadcast(sendIntent);
				finish();
			} else if (resultCode == 1003) {// 收到被t消息，离开该
				SQLiteDataController.delFriend(mUserId, mMucRoomJIDPrefix);
				Intent sendIntent = new Intent();
				sendIntent.setAction("com.juyou.im.action.friends.updated");
				MucChatActivity.this.sendBroadcast(sendIntent);
				ToastDialog.show(this, "您已经被管理员移除群组", 1);
				finish();
			} else if (resultCode == 1004) {
				if (data != null) {
					roomName = data.getStringExtra("gDes");
					mMucRoom.setRoomName(roomName);
				}
			} else if (resultCode == 1005) {
				if (data != null) {
					mTopTitleBar.setTitle(data.getStringExtra("groupNick"));
					mTopTitleBar.setTitleImg(data.getStringExtra("headURL"));
				}
			}
		} else if (requestCode == REQUEST_CODE_SENDRedRnvelope) {
			if(data!=null)
			{
				System.out.println("正常返回"+data.getStringExtra("description")+data.getStringExtra("redEnvelopeId"));
				sendRedRnvelopeMessge(data.getStringExtra("description"),data.getStringExtra("redEnvelopeId"));
			}
		} else if (requestCode == 8&&data!=null) {
			if (mMucRoom != null && data.getStringExtra("toUserId").equals(mMucRoom.getRoomJID().split("@")[0])) {
				mChatMessages.add((MChatMessage) data.getSerializableExtra("message"));
				mChatContentView.notifyDataSetInvalidated(true);
			}
		}
	}

	private void hasImage() {
		// 发送相册中选中的图片
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			File imageFile = new File(Bimp.tempSelectBitmap.get(i).getImagePath().toString().replace("file://", ""));
			sendImage(imageFile);
		}
		Bimp.tempSelectBitmap.clear();
		toselectimage = false;
	}

	@Override
	public void onAuthStateChange(int state) {

	}

	@Override
	public void senRedRnvelope() {
		Intent intent = new Intent(this, SenRedRnvelopeGroup.class);
        intent.putExtra("groupname", mMucRoom.getRoomName());
        startActivityForResult(intent, REQUEST_CODE_SENDRedRnvelope);
	}
}
