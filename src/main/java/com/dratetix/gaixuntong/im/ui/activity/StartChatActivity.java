/*
 * Builds a user or group card in onCreate, either straight from the intent's data or after
 * loadUser or loadGroup fetches it, and draws it through showUser or showGroup. The fields
 * userEntity, friendEntity, room, isGroupMember and picList hold that state. A non-null room marks
 * a group card, and onClick and back branch on it. Buttons lead to chat, the profile, a join
 * request, group settings or the star toggle in markStar. Sub-screens report back through
 * onActivityResult, which reloads or patches the card and sets changed, the flag back uses to
 * choose the result.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.lidroid.xutils.exception.DbException;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.db.XUtilsDb;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.ChatActivity;
import com.dratetix.gaixuntong.im.ui.MucChatActivity;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Card of a user or a group, the hub to chat, profile details, friend or join requests and group
 * info. pageType:
 * 1 a user by "userId" (own card from the menu, a friend from contacts or a group member), loaded
 *   with user/viewInfo; 5 the same from a chat avatar ("clickSelf", "isGroup");
 * 3 a searched user already loaded ("userEntity", "userFriend", "picList");
 * 4 a searched group already loaded ("roomInfo", "isGroupMember", "picList");
 * 6 the group of an open group chat and 7 a group known by id only ("roomInfo"), both loaded with
 *   group/jsonGroupInfoById.
 * Results: a user card returns "userId" and "headURL", with 1002 after the own profile was edited.
 * A group card returns 1002 when the group was left or dismissed, and 1005 with "groupNick" and
 * "headURL" when its name or head changed.
 */
public class StartChatActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell a return from the profile screen apart from
	 * a return from the group settings screen.
	 */
	private static final int REQUEST_PERSON_INFO = 2000;
	private static final int REQUEST_GROUP_INFO = 3000;

	private Context mContext = StartChatActivity.this;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * Progress dialog of the current request; loadUser, loadGroup and markStar each replace it and
	 * close it in both callbacks.
	 */
	private QueueDialog.Token token;
	/**
	 * The two option sets differ only in placeholder image; member pictures on a group card still
	 * use the user set.
	 */
	private DisplayImageOptions userOptions, groupOptions;

	private ImageView headIcon;
	private TextView titleView, nickView, numberView, signView, picsLabel, detailBtn, starBtn, submitBtn;
	private LinearLayout picsLayout;

	private int pageType;
	private String mUserId;
	/**
	 * Id of the shown user; it stays null on group cards, where isSelf then returns false.
	 */
	private String userId;
	private UserEntity userEntity;
	private FriendEntity friendEntity;
	private MucRoom room;
	/**
	 * Starts from the intent extra; loadGroup only ever raises it to true, when the own id is
	 * among the members.
	 */
	private boolean isGroupMember;
	/**
	 * Pictures under the card, at most five of them shown: recent photos on a user card, member
	 * heads on a group card.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	/**
	 * Set after the own profile was edited or the group name or head changed; back turns it into
	 * the result code.
	 */
	private boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_chat_main);
		MyApplication.getInstance().addActivity(this);
		mUserId = UserSp.getInstance(mContext).getUserId("");
		initView();

		Intent intent = getIntent();
		// A missing pageType counts as 1, the load-by-id path.
		pageType = intent.getIntExtra("pageType", 1);
		if (intent.getStringArrayListExtra("picList") != null)
			picList = intent.getStringArrayListExtra("picList");
		if (pageType == 3) {
			userEntity = (UserEntity) intent.getSerializableExtra("userEntity");
			friendEntity = (FriendEntity) intent.getSerializableExtra("userFriend");
			// Type 3 needs the userEntity extra; without it this line throws.
			userId = userEntity.getUserId();
			showUser();
		} else if (pageType == 4 || pageType == 6 || pageType == 7) {
			room = (MucRoom) intent.getSerializableExtra("roomInfo");
			isGroupMember = intent.getBooleanExtra("isGroupMember", false);
			// Type 4 arrives loaded and is drawn at once; for types 6 and 7 the card fields are
			// filled only when loadGroup succeeds.
			if (pageType == 4) {
				showGroup();
			} else {
				if (!TextUtils.isEmpty(intent.getStringExtra("headUrl")))
					room.setRoomHeadUrl(intent.getStringExtra("headUrl"));
				loadGroup();
			}
		} else {
			// Types 1 and 5 and any unknown type take the user-by-id path.
			userId = intent.getStringExtra("userId");
			loadUser();
		}
	}

	private void initView() {
		userOptions = options(R.drawable.default_user_img);
		groupOptions = options(R.drawable.default_group_img);
		titleView = (TextView) findViewById(R.id.start_chat_main_title);
		headIcon = (ImageView) findViewById(R.id.start_chat_main_head);
		nickView = (TextView) findViewById(R.id.start_chat_main_nick);
		numberView = (TextView) findViewById(R.id.start_chat_main_number);
		signView = (TextView) findViewById(R.id.start_chat_main_sign);
		picsLabel = (TextView) findViewById(R.id.start_chat_main_pics_label);
		picsLayout = (LinearLayout) findViewById(R.id.start_chat_main_pics);
		detailBtn = (TextView) findViewById(R.id.start_chat_main_detail);
		starBtn = (TextView) findViewById(R.id.start_chat_main_star);
		submitBtn = (TextView) findViewById(R.id.start_chat_main_submit);
		findViewById(R.id.start_chat_main_back_btn).setOnClickListener(this);
		detailBtn.setOnClickListener(this);
		starBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	/**
	 * The same placeholder is used for loading, an empty URI and failure; RGB_565 halves memory
	 * per pixel compared with ARGB_8888, images are cached on disk and drawn with rounded corners
	 * of the given dimension.
	 */
	private DisplayImageOptions options(int defaultImg) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImg).showImageForEmptyUri(defaultImg)
				.showImageOnFail(defaultImg).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.width_10_80)))
				.build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StartChatActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StartChatActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	/**
	 * mUserId is never null because of its empty default, so a null userId simply yields false.
	 */
	private boolean isSelf() {
		return mUserId.equals(userId);
	}

	/**
	 * 加载用户资料
	 */
	private void loadUser() {
		token = QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		Map<String, String> params = new HashMap<String, String>();
		// Both the viewer's id and the viewed id are RSA-encrypted with the app's public key.
		params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mUserId));
		params.put("viewUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, userId));
		Netroid.queryEntity(mContext, Config.JSON_USER_VIEWIFO, params, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				token.close();
				UserQueryResultData data = new UserQueryResultData();
				data.parseData(response, 1030);
				MyApplication.getInstance().checkLoginStatus(StartChatActivity.this, data.getResult());
				// A missing result or a result without a user shows the server tag, or a default
				// message when the tag is empty, and leaves the card unchanged.
				UserEntity entity = data.getUserResultData() == null ? null : data.getUserResultData().getUserEntity();
				if (entity == null) {
					ToastDialog.show(StartChatActivity.this, TextUtils.isEmpty(data.getTag()) ? "获取用户资料失败" : data.getTag(), 0);
					return;
				}
				userEntity = entity;
				// friendEntity is rebuilt from each fresh load, so screens opened later get the
				// current profile.
				friendEntity = toFriend(entity);
				// MenuActivity reloads the nickname from the stored own record on 1002.
				if (changed)
					try {
						XUtilsDb.dbs.update(entity, "userNickname");
					} catch (DbException e) {
						e.printStackTrace();
					}
				// Photos are read again from the raw response at data.latelyPic[].pic_path; a
				// missing node or a bad entry ends the loop but keeps what was already read, and
				// the card is still drawn.
				picList.clear();
				try {
					JSONArray pics = new JSONObject(response).optJSONObject("data").optJSONArray("latelyPic");
					for (int i = 0; pics != null && i < pics.length(); i++)
						picList.add(pics.getJSONObject(i).getString("pic_path"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				showUser();
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				ToastDialog.show(StartChatActivity.this, "网络状态异常，请稍后重试", 0);
			}
		});
	}

	/**
	 * Copies the profile fields into a contact entity marked isSimple "0"; group fields such as
	 * groupId and roomId stay unset.
	 */
	private FriendEntity toFriend(UserEntity user) {
		FriendEntity friend = new FriendEntity();
		friend.setUserId(user.getUserId());
		friend.setUserName(user.getUserName());
		friend.setUserNickname(user.getUserNickname());
		friend.setUserHead(user.getUserHead());
		friend.setUserDescription(user.getUserDescription());
		friend.setUserAge(user.getUserAge());
		friend.setUserSex(user.getUserSex());
		friend.setUserBg(user.getUserBg());
		friend.setUserPhone(user.getUserPhone());
		friend.setSignName(user.getSignName());
		friend.setProvince(user.getProvince());
		friend.setCity(user.getCity());
		friend.setRemarks(user.getRemarks());
		friend.setIsSimple("0");
		friend.setStarFriend(user.getStarFriend());
		friend.setGaiNumber(user.getGaiNumber());
		friend.setJob(user.getJob());
		friend.setCompany(user.getCompany());
		friend.setEmail(user.getEmail());
		friend.setConstellation(user.getConstellation());
		friend.setSchool(user.getSchool());
		friend.setAddr(user.getAddr());
		friend.setIsFriend(user.getIsFriend());
		friend.setUserBirthday(user.getUserBirthday());
		friend.setSpecialSign(user.getSpecialSign());
		return friend;
	}

	private void showUser() {
		titleView.setText(isSelf() ? "我的资料" : "详细资料");
		ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(userEntity.getUserHead()), headIcon, userOptions);
		String remarks = userEntity.getRemarks();
		// The own card and users without a remark show the nickname; otherwise a remark "A" and a
		// nickname "B" give "A(B)".
		nickView.setText(TextUtils.isEmpty(remarks) || isSelf() ? userEntity.getUserNickname()
				: remarks + "(" + userEntity.getUserNickname() + ")");
		numberView.setText("盖讯号：" + userEntity.getGaiNumber());
		signView.setText(userEntity.getSignName());
		picsLabel.setText("最近照片");
		showPics(userOptions);
		boolean isFriend = userEntity.getIsFriend();
		// The own card hides detail and star and offers editing; for other users the star shows
		// only for friends, and the main button sends a message to a friend or adds anyone else.
		if (isSelf()) {
			detailBtn.setVisibility(View.GONE);
			starBtn.setVisibility(View.GONE);
			submitBtn.setText("编辑资料");
		} else {
			detailBtn.setVisibility(View.VISIBLE);
			detailBtn.setText("详细资料");
			starBtn.setVisibility(isFriend ? View.VISIBLE : View.GONE);
			starBtn.setText(userEntity.getStarFriend() == 1 ? "取消星标好友" : "设为星标好友");
			submitBtn.setText(isFriend ? "发消息" : "加为好友");
		}
	}

	/**
	 * 加载群资料
	 */
	private void loadGroup() {
		token = QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		Map<String, String> params = new HashMap<String, String>();
		// The room id from the intent is sent as a string and RSA-encrypted like the user ids.
		params.put("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(room.getRoomID())));
		Netroid.queryEntity(mContext, Config.JSON_USER_GET_GROUP_INFO, params, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				token.close();
				try {
					JSONObject content = new JSONObject(response);
					String result = content.optString("result");
					MyApplication.getInstance().checkLoginStatus(StartChatActivity.this, result);
					// A result other than "1" shows the server tag and leaves the card blank.
					if (!"1".equals(result)) {
						ToastDialog.show(StartChatActivity.this, content.optString("tag"), 0);
						return;
					}
					// getString throws on any missing field, which lands in the catch and shows
					// the load failure message.
					JSONObject info = content.getJSONObject("data").getJSONObject("groupInfo");
					room.setRoomHeadUrl(info.getString("groupHead"));
					room.setRoomName(info.getString("gwGroupName"));
					room.setRoomDesc(info.getString("description"));
					room.setUserJID(info.getString("adminUserId"));
					room.setGwGroupId(info.getString("gwGroupId"));
					// The chat screen's own room JID is kept; a group known by id gets one from its room name.
					if (TextUtils.isEmpty(room.getRoomJID()))
						room.setRoomJID(info.getString("roomName") + Config.MUC_SERVICE);
					// The member list replaces picList with member heads and marks the viewer as a
					// member when their id appears.
					picList.clear();
					JSONArray users = content.getJSONObject("data").optJSONArray("groupUsers");
					for (int i = 0; users != null && i < users.length(); i++) {
						JSONObject user = users.getJSONObject(i);
						if (mUserId.equals(user.getString("userId")))
							isGroupMember = true;
						picList.add(user.getString("userHead"));
					}
					showGroup();
				} catch (Exception e) {
					e.printStackTrace();
					ToastDialog.show(StartChatActivity.this, "获取群资料失败", 0);
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				ToastDialog.show(StartChatActivity.this, "网络状态异常，请稍后重试", 0);
			}
		});
	}

	private void showGroup() {
		titleView.setText("群资料");
		ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(room.getRoomHeadUrl()), headIcon, groupOptions);
		nickView.setText(room.getRoomName());
		numberView.setText("群ID：" + room.getGwGroupId());
		signView.setText(room.getRoomDesc());
		picsLabel.setText("群成员");
		showPics(userOptions);
		starBtn.setVisibility(View.GONE);
		// Type 6 counts as membership because the card was opened from that group's chat.
		boolean member = isGroupMember || pageType == 6;
		detailBtn.setVisibility(member ? View.VISIBLE : View.GONE);
		detailBtn.setText("群设置");
		submitBtn.setText(member ? "进入群聊" : "申请加入");
	}

	private void showPics(DisplayImageOptions options) {
		picsLayout.removeAllViews();
		// The size is 56 dp in pixels, with an eighth of that as right margin; at density 2.0 that
		// gives 112 px squares spaced 14 px apart.
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < picList.size() && i < 5; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 8;
			picsLayout.addView(iv, lp);
			ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(picList.get(i)), iv, options);
		}
		// The label hides when there is nothing to show, including after a failed photo parse.
		picsLabel.setVisibility(picList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_chat_main_back_btn:
			back();
			break;
		case R.id.start_chat_main_detail:
			// Detail opens group settings on a group card or the profile with clickType "2"; on a
			// user card that has not loaded yet the tap does nothing.
			if (room != null)
				toGroupInfo();
			else if (friendEntity != null)
				toPersonInfo("2");
			break;
		case R.id.start_chat_main_star:
			// Toggles the star: 1 becomes 0 and any other value becomes 1.
			if (userEntity != null)
				markStar(userEntity.getStarFriend() == 1 ? 0 : 1);
			break;
		case R.id.start_chat_main_submit:
			// Before a user card loads, both checks fail and the tap is ignored.
			if (room != null)
				groupSubmit();
			else if (userEntity != null)
				userSubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * The own card opens profile editing with clickType "1"; a friend opens the chat and closes
	 * this card; anyone else gets a friend request screen of pageType 1 on top of this card.
	 */
	private void userSubmit() {
		Intent intent = new Intent();
		if (isSelf()) {
			toPersonInfo("1");
		} else if (userEntity.getIsFriend()) {
			// From a one-to-one chat the chat with this friend is the screen underneath.
			if (pageType == 5 && !getIntent().getBooleanExtra("isGroup", false)) {
				finish();
				return;
			}
			// The stored contact row is preferred; the entity built from the loaded profile is the
			// fallback when no row exists.
			FriendEntity friend = SQLiteDataController.getFriendById(mUserId, userId);
			intent.setClass(mContext, ChatActivity.class);
			intent.putExtra("friend_entity", friend != null ? friend : friendEntity);
			startActivity(intent);
			finish();
		} else {
			intent.setClass(mContext, RequestJoinActivity.class);
			intent.putExtra("pageType", 1);
			intent.putExtra("friendEntity", friendEntity);
			startActivity(intent);
		}
	}

	/**
	 * Opened for a result, so whatever comes back triggers a reload in onActivityResult.
	 */
	private void toPersonInfo(String clickType) {
		Intent intent = new Intent(mContext, PersonInfoActivity.class);
		intent.putExtra("friendEntity", friendEntity);
		intent.putExtra("clickType", clickType);
		startActivityForResult(intent, REQUEST_PERSON_INFO);
	}

	/**
	 * Type 6 just closes to reveal the group chat below; other members get a new group chat;
	 * non-members get a join request screen of pageType 2.
	 */
	private void groupSubmit() {
		if (isGroupMember || pageType == 6) {
			if (pageType != 6) {
				Intent intent = new Intent(mContext, MucChatActivity.class);
				intent.putExtra("muc_room", room);
				startActivity(intent);
			}
			finish();
		} else {
			Intent intent = new Intent(mContext, RequestJoinActivity.class);
			intent.putExtra("pageType", 2);
			intent.putExtra("room", room);
			startActivity(intent);
		}
	}

	private void toGroupInfo() {
		Intent intent = new Intent(mContext, GroupInfoActivity.class);
		intent.putExtra("roomName", room.getRoomName());
		intent.putExtra("roomDesc", room.getRoomDesc());
		intent.putExtra("roomID", room.getRoomID());
		// Local group rows are keyed by the room id before '@'.
		intent.putExtra("roomJid", room.getRoomJID() == null ? "" : room.getRoomJID().split("@")[0]);
		// Opened for a result, so leaving or editing the group updates or closes this card.
		startActivityForResult(intent, REQUEST_GROUP_INFO);
	}

	/**
	 * 星标好友
	 */
	private void markStar(final int markStatus) {
		// The server is asked first; the in-memory copies, the stored row and the contacts
		// observers change only on result "1", and the server tag is shown either way.
		token = QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mUserId));
		params.put("markUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, userId));
		params.put("markStatus", String.valueOf(markStatus));
		Netroid.queryEntity(mContext, Config.JSON_USER_START_FRIEND, params, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				token.close();
				UserQueryResultData data = new UserQueryResultData();
				data.parseData(response, 1029);
				MyApplication.getInstance().checkLoginStatus(StartChatActivity.this, data.getResult());
				if ("1".equals(data.getResult())) {
					userEntity.setStarFriend(markStatus);
					friendEntity.setStarFriend(markStatus);
					SQLiteDataController.updateStarFriend(userId, markStatus);
					getContentResolver().notifyChange(Uri.parse("content://com.gemall.gaixuntong.contacts/friends"), null);
					showUser();
				}
				ToastDialog.show(StartChatActivity.this, data.getTag(), 0);
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				ToastDialog.show(StartChatActivity.this, "网络状态异常，请稍后重试", 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code from the profile screen leads here, including a plain back.
		if (requestCode == REQUEST_PERSON_INFO) {
			// The profile may have been edited or the friend deleted there, so the card is reloaded.
			if (isSelf())
				changed = true;
			loadUser();
		} else if (requestCode == REQUEST_GROUP_INFO) {
			if (resultCode == 1002) {
				// The group was left or dismissed.
				setResult(1002);
				finish();
			} else if (resultCode == 1001 && data != null) {
				String nick = data.getStringExtra("groupNick");
				String head = data.getStringExtra("newUserHead");
				if (nick != null && !nick.equals(room.getRoomName())) {
					room.setRoomName(nick);
					changed = true;
				}
				room.setRoomDesc(data.getStringExtra("groupDesc"));
				if (head != null && !"-1".equals(head)) {
					room.setRoomHeadUrl(head);
					changed = true;
				}
				showGroup();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so a held key does not finish twice, and it is
		// consumed so the default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A group card sets 1005 with the new name and head only when changed, otherwise it leaves the
	 * default canceled result; a user card always returns userId and headURL, with 1002 when
	 * changed.
	 */
	private void back() {
		Intent intent = new Intent();
		if (room != null) {
			if (changed) {
				intent.putExtra("groupNick", room.getRoomName());
				intent.putExtra("headURL", room.getRoomHeadUrl());
				setResult(1005, intent);
			}
		} else {
			intent.putExtra("userId", userId);
			intent.putExtra("headURL", userEntity == null ? "" : userEntity.getUserHead());
			setResult(changed ? 1002 : RESULT_CANCELED, intent);
		}
		finish();
	}
}
