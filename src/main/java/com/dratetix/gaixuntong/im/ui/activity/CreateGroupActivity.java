/*
 * Runs the group creation form. onClick checks the name and the chat session, opens a progress
 * dialog and creates the room on a worker thread. It then returns to the UI thread to call
 * createGroup, which registers the group with the backend. The token field links these steps: the
 * dialog opened in onClick is closed by whichever callback ends the flow. On backend success the
 * invite screen replaces this one; on a rejected result or a network error the local group row is
 * deleted again.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.FindGroup;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.GroupUserInfo;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.XmppSessionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建群组. The chat room is created on the XMPP server first (MucManager.createMuc, which also
 * stores the local group row), then the group is registered with the backend
 * (group/jsonAddGroup: userId, groupName, gwGroupName, description, roomName = the room id before
 * '@'). The backend's group id completes the local row, and the invite screen opens to pick members.
 */
public class CreateGroupActivity extends Activity implements View.OnClickListener {

	/**
	 * Context for dialogs, requests and intents; it is the activity itself, bound when the
	 * instance is created.
	 */
	private Context mContext = CreateGroupActivity.this;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * Handle of the progress dialog opened on submit; each path that ends the flow after it closes
	 * it, whether the room is null, the backend accepts or the request fails.
	 */
	private QueueDialog.Token token;
	private EditText nameET;
	private EditText descET;
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_group_main);
		// Read once with an empty default; it is the encrypted userId sent to the backend, the
		// owner passed to createMuc and the owner key of the local rows.
		mUserId = UserSp.getInstance(mContext).getUserId("");
		nameET = (EditText) findViewById(R.id.create_group_main_name);
		descET = (EditText) findViewById(R.id.create_group_main_desc);
		findViewById(R.id.start_chat_main_back_btn).setOnClickListener(this);
		findViewById(R.id.create_group_main_submit).setOnClickListener(this);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CreateGroupActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CreateGroupActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_chat_main_back_btn:
			finish();
			break;
		case R.id.create_group_main_submit:
			// Both fields are trimmed; only the name is required, so a blank description is sent
			// as an empty string.
			final String name = nameET.getText().toString().trim();
			final String desc = descET.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastDialog.show(this, "请输入群名称", 0);
				return;
			}
			final XmppSessionManager session = XmppServerManager.getInstance(mContext).getSessionManager();
			// Checked before the dialog appears, so a missing or unauthenticated session returns
			// with nothing shown and no thread started.
			if (session == null || !session.isAuth()) {
				ToastDialog.show(this, "未连接到聊天服务器，请稍后重试", 0);
				return;
			}
			token = QueueDialog.show(mContext, dialogSetting);
			token.setsListener(new MyResultListener(mContext));
			// Creating and configuring the room waits on the XMPP server, so it runs off the UI thread.
			new Thread() {
				@Override
				public void run() {
					// A null return is treated as failure; any other value is taken as the room
					// JID.
					final String roomJid = session.createMuc(name, mUserId, desc, null);
					// The result is handled on the UI thread because it closes the dialog, shows
					// toasts and starts the request.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (roomJid == null) {
								token.close();
								ToastDialog.show(CreateGroupActivity.this, "创建群失败，请稍后重试", 0);
							} else {
								// Only the part before '@' is kept, e.g. "r42@svc" becomes "r42";
								// a value without '@' is used whole.
								createGroup(name, desc, roomJid.split("@")[0]);
							}
						}
					});
				}
			}.start();
			break;
		default:
			break;
		}
	}

	private void createGroup(final String name, final String desc, final String roomName) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the user id is RSA-encrypted with the app's public key; the name is sent as both
		// groupName and gwGroupName, in plain text like the other fields.
		params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mUserId));
		params.put("groupName", name);
		params.put("gwGroupName", name);
		params.put("description", desc);
		params.put("roomName", roomName);
		Netroid.queryEntity(mContext, Config.JSON_USER_jsonAddGroup, params, new Listener<String>() {
			@Override
			public void onSuccess(String content) {
				token.close();
				UserQueryResultData data = new UserQueryResultData();
				data.parseData(content, 1021);
				// The result code goes to the application's login check before the group is used.
				MyApplication.getInstance().checkLoginStatus(CreateGroupActivity.this, data.getResult());
				FindGroup group = data.getFindGroup();
				// Success needs both result "1" and a parsed group; if either is missing, the
				// rollback branch runs.
				if ("1".equals(data.getResult()) && group != null) {
					// Same group row as the group sync in InitData: room id as userId, admin as roomId.
					FriendEntity entity = new FriendEntity();
					entity.setGroupId(group.getID());
					entity.setUserHead(group.getGroupHeader());
					entity.setUserNickname(name);
					entity.setUserDescription(desc);
					entity.setUserId(roomName);
					entity.setRoomId(mUserId);
					// The creation time is the current epoch milliseconds as a string.
					entity.setTimeCreate(new Date().getTime() + "");
					entity.setRoomFlag(1);
					entity.setIsSimple("0");
					SQLiteDataController.updateFriend(mUserId, entity);
					// Observers of the contacts URI are told that the friends data changed, so
					// their lists can reload.
					getContentResolver().notifyChange(Uri.parse("content://com.gemall.gaixuntong.contacts/friends"), null);
					ToastDialog.show(CreateGroupActivity.this, "群创建成功，请邀请好友加入", 0);

					// The creator is listed as a member, so the invite screen leaves them out.
					ArrayList<GroupUserInfo> members = new ArrayList<GroupUserInfo>();
					GroupUserInfo me = new GroupUserInfo();
					me.setUserId(mUserId);
					members.add(me);
					Intent intent = new Intent(mContext, AddGroupMemberActivity.class);
					// roomID carries the backend group id and roomJID the creator's user id, with
					// pageType as the string "1".
					intent.putExtra("roomID", group.getID());
					intent.putExtra("roomJID", mUserId);
					intent.putExtra("pageType", "1");
					intent.putExtra("userList", members);
					startActivity(intent);
					// This screen finishes, so going back from the invite screen skips the filled
					// form.
					finish();
				} else {
					// The room exists only on the chat server now; its local row goes with the failure.
					SQLiteDataController.delFriend(mUserId, roomName);
					ToastDialog.show(CreateGroupActivity.this, data.getTag(), 0);
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				// A network error removes the local row the same way as a rejected result.
				SQLiteDataController.delFriend(mUserId, roomName);
				ToastDialog.show(CreateGroupActivity.this, "网络状态异常，请稍后重试", 0);
			}
		});
	}
}
