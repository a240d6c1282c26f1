/*
 * Lets a group admin edit a group's name and description and open member deletion. onCreate reads
 * the group name, description, user JID, room and member list from the launching intent's extras.
 * Submitting sends encrypted ids plus the new text to the server through Netroid. On success it
 * writes the group row into the local friend table and inserts into a content URI so a registered
 * observer fires. Member-deletion results replace the contents of userList. Both the back button
 * and the back key return the name, description and member list with result code 1000.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.GroupUserInfo;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.DialogUtils;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 群管理
 */
public class GroupManagerActivity  extends Activity implements View.OnClickListener {

	/**
	 * Alias for this activity, used for the progress dialog, toasts, the deletion intent and the
	 * content resolver.
	 */
	private Context mContext = GroupManagerActivity.this;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * Progress dialog handle created by updateGroupInfo; both the success and the error callback
	 * close it.
	 */
	private QueueDialog.Token token;

	/**
	 * Values handed back to the caller; they change only after the server reports success, so
	 * leaving the screen returns the last confirmed values rather than unsaved edits in the text
	 * fields.
	 */
	private String groupNick;
	private String groupDesc;
	private String userJID;
	private MucRoom mRoom;
	/**
	 * onActivityResult changes this list in place (clear, then addAll) and never replaces the
	 * reference.
	 */
	private ArrayList<GroupUserInfo> userList;
	/**
	 * Created lazily by postResolver on the first successful save and unregistered in onDestroy.
	 */
	private MainFragmentContacts.SendObserver sendObserver;

	//UI
	private RelativeLayout backBtn,  delLayout;//返回、删除组员
	private EditText nickET, descET;//群昵称  描述
	private TextView submitBtn;//提交按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉窗口头部
		this.setContentView(R.layout.group_manager_main);

		// The launching intent must carry these extras; mRoom and userList are cast from
		// Serializable, so they must hold a MucRoom and an ArrayList<GroupUserInfo>.
		Bundle b = this.getIntent().getExtras();
		groupNick   = b.getString("groupNick");
		groupDesc   = b.getString("groupDesc");
		userJID     = b.getString("userJID");
		mRoom       = (MucRoom) b.getSerializable("mRoom");
		userList    = (ArrayList<GroupUserInfo>) b.getSerializable("userList");
		// Registers with the application's activity list; onDestroy removes it again.
		MyApplication.getInstance().addActivity(GroupManagerActivity.this);
		initView();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupManagerActivity"); // 统计页面
		MobclickAgent.onResume(this);// 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupManagerActivity"); // 统计页面结束
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(GroupManagerActivity.this);
		// The observer exists only if a save succeeded, so it is unregistered and cleared only in
		// that case.
		if (sendObserver != null) {
			getContentResolver().unregisterContentObserver(sendObserver);
			sendObserver = null;
		}
	}
	
	/**
	 * 出实化控件
	 */
	private void initView() {
		backBtn = (RelativeLayout) this.findViewById(R.id.start_chat_main_back_btn);
		nickET = (EditText) this.findViewById(R.id.group_manager_main_nick);
		descET = (EditText) this.findViewById(R.id.group_manager_main_desc);
		delLayout = (RelativeLayout) this.findViewById(R.id.group_manager_main_delete_content);
		submitBtn = (TextView) this.findViewById(R.id.group_manager_main_submit);
	}
	
	/**
	 * 实例化数据
	 */
	private void initDatas() {
		// Must run after initView, because it uses the views that initView looked up.
		backBtn.setOnClickListener(this);
		delLayout.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		nickET.setText(groupNick);
		descET.setText(groupDesc);
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.start_chat_main_back_btn: {//返回
				// Same result as the back-key path in onKeyDown: code 1000 with the current
				// members, name and description.
				intent.putExtra("userList",  (Serializable)userList);
				intent.putExtra("groupNick", groupNick);
				intent.putExtra("groupDesc", groupDesc);
				this.setResult(1000, intent);
				this.finish();
				break;
			}
			case R.id.group_manager_main_submit: {//提交
				// The raw field text, including empty strings, goes straight to the server without
				// local checks.
				String nickStr = nickET.getText().toString();
				String descStr = descET.getText().toString();
				updateGroupInfo(nickStr, descStr);
				break;
			}
			case R.id.group_manager_main_delete_content: {//删除组员
				intent.setClass(mContext, DeleteGroupMemberActivity.class);
				intent.putExtra("userJID", userJID);
				intent.putExtra("userList", (Serializable)userList);
				intent.putExtra("mRoom", mRoom);
				// Request code 1000 is what onActivityResult matches to take the edited member
				// list back.
				startActivityForResult(intent, 1000);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 编辑群信息
	 */
	protected void updateGroupInfo(final String name, final String des) {
		// The dialog is shown before the request is queued, and token is overwritten on each
		// submit.
		token = QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		Map<String, String> params = new HashMap<String, String>();
		// The user id, group id and admin id are RSA-encrypted with the shared public key, while
		// the login token, name and description are sent as is; appending "" turns the numeric
		// room id into a string.
		params.put("tokenUserId",   RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(getApplicationContext()).getUserId("")));
		params.put("token",   UserSp.getInstance(getApplicationContext()).getToken(""));
		params.put("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mRoom.getRoomID() + ""));
		params.put("adminUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mRoom.getUserJID()));
		params.put("gwGroupName", name);
		params.put("description", des);
		Netroid.saveEntity(Config.JSON_USER_jsonEditGroupInfo, params, new Listener<String>() {
			@Override
			public void onSuccess(String arg0) {
				token.close();
				System.out.println("arg0 : " + arg0);
				UserQueryResultData result = new UserQueryResultData();
				// Parses the reply as type 1006. Result "1" means success and "0" shows the
				// server's tag text; any other value only goes through checkLoginStatus.
				result.parseData(arg0, 1006);
				MyApplication.getInstance().checkLoginStatus(mContext, result.getResult());
				if ("1".equals(result.getResult())) {
					DialogUtils.disMissRemind();
					// Builds the group's local row: roomFlag 1 marks it as a group, userId holds
					// the room JID and roomId holds mRoom's user JID. This is the same mapping
					// InitData uses for the group list.
					FriendEntity friendEntity = new FriendEntity();
					friendEntity.setGroupId(mRoom.getRoomID());
					friendEntity.setUserNickname(name);
					friendEntity.setUserDescription(des);
					friendEntity.setUserId(mRoom.getRoomJID());
					friendEntity.setRoomId(mRoom.getUserJID());
					friendEntity.setTimeCreate( new Date().getTime() + "");
					friendEntity.setUserHead(mRoom.getRoomHeadUrl());
					friendEntity.setRoomFlag(1);
					friendEntity.setIsSimple("0");
					SQLiteDataController.updateFriend(UserSp.getInstance(mContext).getUserId(""), friendEntity);
					// Called after the database write so that the observer sees the updated row.
					postResolver();
					groupNick = name;
					groupDesc = des;
					ToastDialog.show(GroupManagerActivity.this, result.getTag(), 0);
				} else if ("0".equals(result.getResult())) {
					T.show(mContext, result.getTag(), 0);
				}
			}
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				T.show(mContext, error.toString(), 0);
			}
		});
	}
	
	/**
	 * 通知联系人界面更新
	 */
	private void postResolver() {
		ContentResolver resolver = mContext.getContentResolver();
		// Observer is registered with notifyForDescendants true, and only once per activity
		// instance; later saves just insert again.
		Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
		if (sendObserver == null) {
			sendObserver = new MainFragmentContacts.SendObserver(new Handler());
			resolver.registerContentObserver(uri, true, sendObserver);
		}
		ContentValues cv    = new ContentValues();
		resolver.insert(uri, cv);//只要该URI内容有所变化,就触发
	}
	
	/**
	 * 删除组员后结果从intent中获取
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1000:
				// data is null when the deletion screen closes without setting a result, and
				// userList is then left as it was.
				if (data != null) {
					userList.clear();
					Collection<GroupUserInfo> list = (Collection<GroupUserInfo>) data.getSerializableExtra("userList");
					userList.addAll(list);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event (repeat count 0) returns the result; repeats from a held key
		// go to the superclass. Returning true consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("groupNick", groupNick);
			intent.putExtra("groupDesc", groupDesc);
			intent.putExtra("userList",  (Serializable)userList);
			this.setResult(1000, intent);
			this.finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
