/*
 * Runs a one-to-one chat with the friend passed in the intent. It builds outgoing text, gif,
 * voice, image and red-envelope messages, saves them to the local database and hands them to the
 * XMPP session manager, and it appends incoming messages from that friend. mChatMessages is the
 * single list the content view draws: history pages are read from SQLite into its front, and
 * send-state callbacks update entries by msg_id in both the list and the database. A background
 * HTTP friendship check at start and a friend-exists check on every resume close the screen once
 * the friendship is gone. Session listeners are added in onCreate, receivers are registered in
 * onStart, and onDestroy removes all of them.
 */
package com.dratetix.gaixuntong.im.ui;

import android.annotation.SuppressLint;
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import photo.activity.AlbumActivity;
import photo.util.Bimp;

/**
 * 聊天界面
 * 
 */
public class ChatActivity extends FragmentActivity implements
		ChatContentView.MessageEventListener, ChatBottomView.ChatBottomListener, MessageListener,
		MessageSendStateListener ,AuthStateListener{
	private static final String TAG = "ChatActivity";

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
	 * newer chat screen keeps its reference when an older one is destroyed.
	 */
	public static ChatActivity mChatActivity;

	/**
	 * Without this extra, onCreate finishes immediately and onDestroy skips the rest of teardown.
	 */
	public static final String FRIEND_ENTITY = "friend_entity";
	
	private static final int LOAD_DATA_NO_SCROLL_BOTTOM = 2;
	private static final int LOAD_DATA_SCROLL_BOTTOM = 1;
	/**
	 * Request codes matched in onActivityResult; they must stay distinct from each other and from
	 * the literal codes 8 and 10 handled there.
	 */
	private static final int REQUEST_CODE_CAPTURE_PHOTO = 1;
	private static final int REQUEST_CODE_PICK_PHOTO = 2;
	private static final int REQUEST_CODE_SENDRedRnvelope = 3;
	
	/**
	 * Camera output target, kept in the saved state so it is still known if the activity is
	 * recreated while the camera app is open.
	 */
	private Uri mNewPhotoUri;
	private AudioManager mAudioManager = null;
	
	private Context mContext;
	private FriendEntity mFriendEntity;
	private ChatTitleBar mTopTitleBar;//头部标题栏
	private ChatContentView mChatContentView;//内容部分视图
	private ChatBottomView mChatBottomView;//底部视图
	private TextView mAuthStateTipTv;//认证状态视图
	private XmppSessionManager mSessionManager;

	/**
	 * The same list instance is given to the content view in initView, so every add must be
	 * followed by notifyDataSetInvalidated to show up.
	 */
	private List<MChatMessage> mChatMessages;

	private String mUserId;
	private String mUserName;
	private String mUserNickName;
	private String mUserHead;
	
	private MyApplication mApplication = MyApplication.getInstance();
	private Handler mHandler = new Handler();
	/**
	 * Created in onCreate, reused by the network receiver, and cancelled either by handler case 10
	 * or in onDestroy.
	 */
	private Timer mTimer;
	/**
	 * True when any network was up in onCreate; the network receiver only acts while this is
	 * false, so a screen opened online ignores connectivity broadcasts.
	 */
	private boolean networkConn = false;//网络连接
	/**
	 * Set by selectPhoto and read in onResume, so the album selection is sent once on return;
	 * hasImage clears it.
	 */
	private boolean  toselectimage=false;//是否返回视图
	/**
	 * 头像 配置
	 */
	DisplayImageOptions options;

	/**
	 * Reacts to the exit-chat broadcast registered in onStart: it asks friend lists to refresh,
	 * tells the user and closes the chat.
	 */
	private BroadcastReceiver mExitMucReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent broadcastIntent) {
			Intent intent = new Intent();
			// 更新好友列表
			intent.setAction("com.juyou.im.action.friends.updated");
			sendBroadcast(intent);

			ToastDialog.show(ChatActivity.this, "您已经被该好友删除", 1);

			ChatActivity.this.finish();
		}
	};

	private BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!networkConn){
				ConnectivityManager connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
				// getNetworkInfo can return null on devices without that network type, so a
				// missing info gives a null state instead of a crash.
				NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
	
				// 当WiFi或移动网络已连接的时候
				if (((wifiState != null && mobileState != null)
						&& (NetworkInfo.State.CONNECTED != wifiState) && (NetworkInfo.State.CONNECTED == mobileState))
						|| ((wifiState != null) && (NetworkInfo.State.CONNECTED == wifiState))) {
					// Reached when Wi-Fi is connected, or when both infos exist, Wi-Fi is not
					// connected and mobile is. For example, Wi-Fi DISCONNECTED with mobile
					// CONNECTED passes, but mobile CONNECTED with no Wi-Fi info does not.
					if (mTimer == null) {
						mTimer = new Timer();
					}
					// Polls every 100 ms from now on the timer thread. An authenticated session
					// posts 10, which cancels the timer; otherwise it posts 11, which the handler
					// ignores, so polling continues until authentication or onDestroy.
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Runs off the main thread, so the outcome is passed through the
							// handler.
							if (mSessionManager.isAuth()) {
								handler.sendEmptyMessage(10);
							} else {
								handler.sendEmptyMessage(11);
							}
						}
					}, 0, 100);
				} else if ((wifiState != null && mobileState != null)
						&& (NetworkInfo.State.CONNECTED != wifiState)
						&& (NetworkInfo.State.CONNECTED != mobileState)) {
				}
			}
		}
	};
	
	/**
	 * 方法描述：发送是否为朋友关系
	 */
	private Runnable mIsFriend = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started in onCreate; the current user id is sent
			// RSA-encrypted as both token owner and sender, and the friend id as receiver.
			final RequestParams params = new RequestParams();
			params.addBodyParameter("token",UserSp.getInstance(mContext).getToken(""));
			params.addBodyParameter("tokenUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mUserId));
			params.addBodyParameter("fromUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mUserId));
			params.addBodyParameter("toUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mFriendEntity.getUserId()));
			final HttpUtils http = new HttpUtils();
			// Both socket and connect timeouts are 60 seconds.
			http.configSoTimeout(60000);
			http.configTimeout(60000);
			http.send(HttpRequest.HttpMethod.POST, Config.JSON_USER_ISFriend,params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					final UserQueryResultData userQueryResultData = new UserQueryResultData();
					userQueryResultData.parseData(responseInfo.result,
							1008);
					// Only a result of "0" closes the chat; null result data, any other value or a
					// failed request (onFailure does nothing) leave the screen open.
					if(userQueryResultData.getUserResultData() != null){
						if(TextUtils.equals("0", userQueryResultData.getUserResultData().getResult())){
							handler.sendEmptyMessage(0);
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});

		}
	};

	/**
	 * Handles messages on the main thread: 0 ends a chat whose friendship is gone, 10 stops
	 * network polling, and any other code such as 11 is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 一方不是另一方好友
				// The friend row is removed locally before the broadcast, so lists that reload on
				// it no longer show this friend.
				SQLiteDataController.delFriend(mUserId, mFriendEntity.getUserId());
				ChatActivity.this.finish();
				ToastDialog.show(ChatActivity.this,"您和对方已经不是好友关系",0);
				Intent intent = new Intent("com.juyou.im.action.friends.updated");
				mContext.sendBroadcast(intent);
				
				break;
			case 10://恢复网络连接
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				break;
			}
		}
	};

	/**
	 * msg_id of the oldest loaded message, used as the paging cursor; 0 when nothing is loaded
	 * yet.
	 */
	private long mMinId = 0;
	/**
	 * Number of stored messages read per page.
	 */
	private int mPageSize = 10;
	/**
	 * Turns false after an empty page, which disables pull-to-refresh.
	 */
	private boolean mHasMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			mNewPhotoUri = savedInstanceState.getParcelable("mNewPhotoUri");
		}
		setContentView(R.layout.chat);
		mContext = this;
		mChatActivity = this;
		// Reset to false in onDestroy on both the early-return path and the normal one.
		mApplication.setChat(true);
		
		mUserId = UserSp.getInstance(ChatActivity.this).getUserId(null);
		mUserName = UserSp.getInstance(mContext).getUserName("");
		mUserNickName = UserSp.getInstance(ChatActivity.this).getUserNickName(
				null);
		mUserHead=Config.APP_PATH_NO_FULL+UserSp.getInstance(ChatActivity.this).getUserHead(
				null);
		mFriendEntity = (FriendEntity) getIntent().getSerializableExtra(
				FRIEND_ENTITY);

		// Finishing inside onCreate skips onStart, so no receivers get registered; this matches
		// the early return in onDestroy.
		if (mFriendEntity == null) {
			finish();
			return;
		}
		
		if(new NetUtil(mContext).getConnectState() != NetUtil.NetWorkState.NONE){
			networkConn = true;
		}
		
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		mChatMessages = new ArrayList<MChatMessage>();
		mSessionManager = XmppServerManager.getInstance(this)
				.getSessionManager();
		mSessionManager.addMessageListener(this);
		mSessionManager.addMessageSendStateListener(this);
		mSessionManager.addAuthStateChangeListener(this);
		mSessionManager.notifyMessageReadStateChange();
		
		// Timer that the network receiver reuses to schedule its polling task.
		mTimer = new Timer();

		// The friendship check runs off the main thread because it issues an HTTP request.
		new Thread(mIsFriend).start();
		
		initView();
		// Marks this conversation read in the database, then notifies so read-state observers pick
		// it up.
		SQLiteDataController.markUserMessageRead(mUserId, mFriendEntity.getUserId());
		mSessionManager.notifyMessageReadStateChange();
		// First page is shown scrolled to the newest message.
		loadDatas(true);
		MyApplication.getInstance().addActivity(this);
	}

	private void initView() {
		initTopTitleBar();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.image_download_fail_icon)
				.showImageOnFail(R.drawable.image_download_fail_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.width_12_80)))
				.build();
		mAuthStateTipTv = (TextView) findViewById(R.id.auth_state_tip);
		mChatContentView = (ChatContentView) findViewById(R.id.chat_content_view);
		// Content view and activity share mChatMessages from here on.
		mChatContentView.setData(mFriendEntity, mChatMessages);
		mChatContentView.setMessageEventListener(this);
		mChatContentView.setChatBottomListener(this);
		mChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {

			@Override
			public void onHeaderRefreshing() {
				// Pulling down loads the next older page and keeps the scroll position.
				loadDatas(false);
			}
		});

		mChatBottomView = (ChatBottomView) findViewById(R.id.chat_bottom_view);
		mChatBottomView.setChatBottomListener(this);
	}
	
	private void initTopTitleBar() {
		mTopTitleBar = (ChatTitleBar) findViewById(R.id.top_title_bar);
		
		String remarkStr = mFriendEntity.getRemarks();
		String remarks;
		// Title shows the remark when it is non-empty, otherwise the friend's nickname.
		if (remarkStr != null && !remarkStr.equals("")) {
			remarks = remarkStr;
		} else {
			remarks = mFriendEntity.getUserNickname();
		}

		mTopTitleBar.init(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keyboard is hidden before finishing the screen.
				SystemUtil.hideSoftKeyborad(ChatActivity.this);
				finish();
			}
		},remarks,mFriendEntity.getUserHead(),null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChatActivity == this) {
			mChatActivity = null;
		}
		if (mFriendEntity == null) {
			mApplication.setChat(false);
			return;
		}
		MyApplication.getInstance().removeActivity(this);
		// Cancels any voice recording still in progress in the bottom view.
		mChatBottomView.recordCancel();
		mSessionManager.removeMessageListener(this);
		mSessionManager.removeMessageSendStateListener(this);
		mSessionManager.removeAuthStateChangeListener(this);
		mApplication.setChat(false);
		unregisterReceiver(mExitMucReceiver);
		unregisterReceiver(mNetWorkReceiver);
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mNewPhotoUri", mNewPhotoUri);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Receivers registered here are unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.juyou.im.action.friends.exitchat");
		registerReceiver(mExitMucReceiver, filter);
		
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetWorkReceiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		mChatContentView.reset();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A friend row missing from the local database means the friendship ended while the screen
		// was away; the same steps as mExitMucReceiver follow.
		if (SQLiteDataController.isFriendExist(mUserId,
				mFriendEntity.getUserId()) == false) {
			Intent intent = new Intent();
			intent.setAction("com.juyou.im.action.friends.updated");
			sendBroadcast(intent);

			ToastDialog.show(ChatActivity.this, "您已经被该好友删除", 1);

			ChatActivity.this.finish();
		}
		// Set by selectPhoto, so this runs on return from the album screen.
		if (toselectimage== true) {
			hasImage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream volume with UI and sound and consume the event;
		// other keys fall through to the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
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
		// Touching empty chat space resets the bottom input view.
		mChatBottomView.reset();
	}

	@Override
	public void onSendAgain(MChatMessage chatMessage) {
		// Resends the existing message with its msg_id and packetId unchanged and does not save it
		// again.
		mSessionManager.sendMessage(chatMessage.toUserId, chatMessage.msg_id, chatMessage);
	}
	
	/**
	 * New outgoing messages get a 32-character packet id (a UUID without dashes) and are marked
	 * non-room. They are saved locally before sending, and their msg_id is later matched in
	 * onMessageSendStateChange.
	 */
	private void sendMessage(MChatMessage message) {
		// create packet id
		message.packetId = UUID.randomUUID().toString().replaceAll("-", "");
		message.isRoom = "0";
		
		// save new message to local database
		SQLiteDataController.saveNewSingleChatMessage(mUserId, message);

		mSessionManager.sendMessage(message.toUserId,message.msg_id,message);
	}

	@Override
	public void sendText(String text) {
		// Null or empty text sends nothing. The message is added and shown before saving and
		// sending, so it appears at once.
		if (!TextUtils.isEmpty(text)) {
			String time = TimeUtils.getCurrentTime();

			MChatMessage message = new MChatMessage();
			// Type 1 is the code this class gives text messages.
			message.type = 1;
			message.content = text;
			message.fromUserName = mUserNickName;
			message.fromUserNickName = mUserNickName;
			message.fromUserId = mUserId;
			message.toUserId = mFriendEntity.getUserId();
			message.toUserName = mFriendEntity.getUserName();
			message.toUserNickName = mFriendEntity.getUserNickname();
			message.timeSend = time;
			message.head = mUserHead;
			message.action = "chat";
			
			mChatMessages.add(message);
			mChatContentView.notifyDataSetInvalidated(true);
			//添加到本地数据库中去
			sendMessage(message);
		}
	}

	@Override
	public void sendGif(String text) {
		if (!TextUtils.isEmpty(text)) {
			// Appends ".gif" unless it appears anywhere in the text: "smile" becomes "smile.gif",
			// "a.gif" stays as is.
			if (!text.contains(".gif")) {
				text += ".gif";
			}
			String time = TimeUtils.getCurrentTime();

			MChatMessage message = new MChatMessage();
			// Type 5 is the code used for gif messages.
			message.type = 5;
			message.content = text;
			message.fromUserName =mUserNickName;
			message.fromUserId = mUserId;
			message.toUserId = mFriendEntity.getUserId();
			message.timeSend = time;
			message.head = mUserHead;
			mChatMessages.add(message);
			mChatContentView.notifyDataSetInvalidated(true);
			sendMessage(message);
		}
	}
	

	@Override
	public void selectPhoto() {
		// The album writes its picks into Bimp.tempSelectBitmap; onResume sends them through
		// hasImage because this flag is set.
		toselectimage =true;
		startActivity(new Intent(mContext, AlbumActivity.class));
		mChatBottomView.reset();
	}

	@Override
	public void takePhoto() {
		// The target URI is stored so onActivityResult can locate the captured file.
		mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this,
				1);
		CameraUtil.captureImage(this,
				mNewPhotoUri, REQUEST_CODE_CAPTURE_PHOTO);
		mChatBottomView.reset();
	}

	@Override
	public void selectLocation() {

	}
	
	@Override
	public void senRedRnvelope() {
		Intent intent = new Intent(ChatActivity.this,SenRedRnvelopePersonal.class);
		intent.putExtra("toUserId", mFriendEntity.getUserId());
		// onActivityResult reads the description and redEnvelopeId extras from this screen's
		// result.
		startActivityForResult(intent, REQUEST_CODE_SENDRedRnvelope);
	}

	@Override
	public void sendVoice(String filePath, int timeLen) {
		if (!TextUtils.isEmpty(filePath)) {
			String time = TimeUtils.getCurrentTime();
			File file = new File(filePath);
			long fileSize = file.length();

			MChatMessage message = new MChatMessage();
			// Type 3 is the code used for voice messages.
			message.type = 3;
			message.content = "";
			message.fromUserName = mUserNickName;
			message.fromUserId = mUserId;
			message.toUserId = mFriendEntity.getUserId();
			message.timeSend = time;
			message.filePath = filePath;
			message.timeLen = timeLen;
			message.head = mUserHead;
			
			// An empty or missing file still sends the message, only without name, size or data.
			// fileName keeps the leading separator: "/sdcard/rec/a.amr" gives "/a.amr". If
			// encoding throws, the message is neither added nor sent.
			if (fileSize > 0) {
				message.fileName = filePath.substring(filePath
						.lastIndexOf(File.separator));
				message.fileSize = (int) file.length();
				try {
					message.fileData = Base64Util.encode(filePath);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			mChatMessages.add(message);
			mChatContentView.notifyDataSetInvalidated(true);
			sendMessage(message);
		}
	}

	public void  sendImage(File file) {
		System.out.println("ChatActivity.sendImage()");
		// A missing file sends nothing; an existing empty file is sent without name, size or data.
		if(file.exists()){
			String time = TimeUtils.getCurrentTime();
			
			long fileSize = file.length();
			
			MChatMessage message = new MChatMessage();
			message.type = 2;
			message.content = "";
			message.fromUserName = mUserNickName;
			message.fromUserId = mUserId;
			message.toUserId = mFriendEntity.getUserId();
			message.timeSend = time;
			message.head = mUserHead;
			
			// '%' and '+' are escaped before decoding, so the path stays as it is on disk. UTF-8 is always
			// supported, so the catch never runs.
			try {
				message.filePath =URLDecoder.decode(file.getAbsolutePath().replace("%", "%25").replace("+", "%2B"), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			if (fileSize > 0) {
				// Unlike sendVoice, the separator is skipped: "/sdcard/DCIM/p.jpg" gives "p.jpg".
				message.fileName = message.filePath.substring(message.filePath
						.lastIndexOf(File.separator) + 1);
				message.fileSize = (int) file.length();
				try {
					// If encoding throws, the image is neither added to the list nor sent.
					message.fileData = Base64Util
							.encodeImageFile(message.filePath);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			
			mChatMessages.add(message);
			mChatContentView.notifyDataSetInvalidated(true);
			sendMessage(message);
		}
		
	}
	public void sendRedRnvelopeMessge(String text ,String id) {
		// An empty or null description drops the red-envelope message.
		if (!TextUtils.isEmpty(text)) {
			String time = TimeUtils.getCurrentTime();
			
			MChatMessage message = new MChatMessage();
			// Type 7 is the code used for red-envelope messages; redRnvelopeId carries the
			// envelope id.
			message.type = 7;
			message.content = text;
			message.fromUserName = mUserNickName;
			message.fromUserNickName = mUserNickName;
			message.fromUserId = mUserId;
			message.toUserId = mFriendEntity.getUserId();
			message.toUserName = mFriendEntity.getUserName();
			message.toUserNickName = mFriendEntity.getUserNickname();
			message.timeSend = time;
			message.head = mUserHead;
			message.action = "chat";
			message.redRnvelopeId = id;
			
			mChatMessages.add(message);
			mChatContentView.notifyDataSetInvalidated(true);
			//添加到本地数据库中去
			sendMessage(message);
		}
	}

	@Override
	public boolean onNewMessage(MChatMessage message, boolean isGroupMsg,
			boolean tip) {
		boolean result = false;

		// Only a non-group message from this friend to the current user is shown, with ids
		// compared ignoring case. The return value is true only when the message was appended
		// here.
		if (!TextUtils.isEmpty(message.toUserId) && isGroupMsg == false) {
			String fromId = message.fromUserId;
			String toId = message.toUserId;

			if ((mFriendEntity.getUserId().compareToIgnoreCase(fromId) == 0)
					&& (mUserId.compareToIgnoreCase(toId) == 0)) {
				mChatMessages.add(message);
				mChatContentView.notifyDataSetInvalidated(true);

				result = true;
			}
		}
		return result;
	}

	@Override
	public void onMessageSendStateChange(int messageState, long msg_id) {
		// Linear search by msg_id. The first match is updated in memory and in the database and
		// redrawn without scrolling; an unknown id changes nothing.
		for (int i = 0; i < mChatMessages.size(); ++i) {
			MChatMessage msg = mChatMessages.get(i);

			if (msg_id != msg.msg_id) {
				continue;
			}
			Log.d("roamer", "ChatActivity messageState:" + messageState);
			msg.messageState = messageState;
			SQLiteDataController.updateMessageSendState(
					mUserId, mFriendEntity.getUserId(), msg_id, messageState);
			mChatContentView.notifyDataSetInvalidated(false);
			break;
		}
	}

	private void loadDatas(final boolean scrollToBottom) {
		// The first element is the oldest loaded message, so its msg_id bounds the next older
		// page.
		if (mChatMessages.size() > 0) {
			mMinId = mChatMessages.get(0).msg_id;
		} else {
			mMinId = 0;
		}
		// 加载一页聊天记录
		List<MChatMessage> chatLists = SQLiteDataController
				.getSingleChatMessages(mUserId, mFriendEntity.getUserId(),
						mMinId, mPageSize);

		if (chatLists != null && chatLists.size() > 0) {
			for (int i = 0; i < chatLists.size(); i++) {
				// Stored messages with state 0 are set to 1 in the database and in memory as they
				// load.
				if (chatLists.get(i).messageState == 0) {
					SQLiteDataController.updateMessageSendState(mUserId,
							mFriendEntity.getUserId(), chatLists.get(i).msg_id,
							1);
					chatLists.get(i).messageState = 1;
				}
				// Inserting each item at index 0 reverses the page: a returned [a, b, c] ends up
				// as c, b, a in front of the messages already loaded.
				mChatMessages.add(0, chatLists.get(i));
			}
		} else {
			mHasMoreData = false;
		}

		// The view refresh runs 1000 ms later on the main thread; it also ends the header spinner
		// and disables pulling once no more data is left.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mChatContentView.notifyDataSetInvalidated(scrollToBottom);
				mChatContentView.headerRefreshingCompleted();
				if(!mHasMoreData){
					mChatContentView.setNeedRefresh(false);
				}
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		System.out.println("resultCode : " + resultCode + " requestCode : "
				+ requestCode);
		if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
			// Result 0 is RESULT_CANCELED and -1 is RESULT_OK.
			if (resultCode == 0) {
				ToastDialog.show(this, "拍照失败", 0);
			} else if (resultCode == -1) {
				if (mNewPhotoUri != null) {
					try {
						// The path from the URI is URL-decoded before the file is opened.
						sendImage(new File(URLDecoder.decode(mNewPhotoUri.getPath(), "UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					ToastDialog.show(this, "拍照失败", 0);
				}
			}
		} else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
			if (resultCode == 0) {
				ToastDialog.show(this, "选择照片失败", 0);
			} else if (resultCode == -1) {
				if (data != null && data.getData() != null) {
					sendImage(new File(CameraUtil.getImagePathFromUri(this, data.getData())));
				} else {
					ToastDialog.show(this, "选择照片失败", 0);
				}
			}
		} else if(requestCode == REQUEST_CODE_SENDRedRnvelope){
			// Any returned data is passed on; an empty description is then dropped by
			// sendRedRnvelopeMessge.
			if(data!= null){
				sendRedRnvelopeMessge(data.getStringExtra("description"),data.getStringExtra("redEnvelopeId"));
			}
		}else if(requestCode == 8){//转发消息
			if(data!= null){
				if (mFriendEntity != null){
					// A forwarded message is shown only if its target is this friend; it is not
					// saved or sent from here.
					if(data.getStringExtra("toUserId").equals(mFriendEntity.getUserId())){
						mChatMessages.add((MChatMessage) data.getSerializableExtra("message"));
						mChatContentView.notifyDataSetInvalidated(true);
						
					}
				}
			}
		}
		// Checked apart from the chain above. Result 11 closes the chat and result 12 sets the
		// title from the "userNickName" extra.
		if (requestCode == 10) {
			switch (resultCode) {
			case 11:
				this.finish();
				break;
			case 12:
				mTopTitleBar.setTitle(data.getStringExtra("userNickName"));
				break;
			}
		}
	}

	private void hasImage() {
		System.out.println("ChatActivity.hasImage()");
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			sendImage(new File(Bimp.tempSelectBitmap.get(i).getImagePath().toString().replace("file://", "")));
		}
		Bimp.tempSelectBitmap.clear();
		toselectimage = false;
	}
	
	@Override
	public void onAuthStateChange(int authState) {
		
	}

}
