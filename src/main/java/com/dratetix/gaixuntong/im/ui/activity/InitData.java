/*
 * Loads the logged-in user's contacts and groups from the server into the local friend table, then
 * opens MenuActivity. initDatas shows a progress dialog and fires the friend-list and group-list
 * requests together. Each success callback decrements the shared netRequestNum. The one that
 * brings it to zero closes the dialog, starts MenuActivity and finishes this activity. An error in
 * either request closes the dialog, shows a network toast and finishes without opening the menu.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitData extends Activity {

	private Context mContext = InitData.this;
	private DialogSetting dialogSetting = new DialogSetting();
	private QueueDialog.Token token;
	/**
	 * Starts at 2 to match the two requests in initDatas. Only success callbacks decrement it, so
	 * the menu opens only after both replies arrive, even when a reply's result is not "1".
	 */
	private Integer netRequestNum = 2;//请求网络返回、2个请求

	/**
	 * Read once in onCreate and used as the owner id for group-row writes. The friend-list path
	 * instead re-reads UserSp on each call, with a null default.
	 */
	private String mUserId;

	//自定义 Handler
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Message code 1 re-runs the group-list request; other codes are ignored.
			switch (msg.what) {
				case 1://请求自己的群组列表
					loadServerData();
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activty_initdata);
		mUserId = UserSp.getInstance(InitData.this).getUserId("");
		MyApplication.getInstance().addActivity(InitData.this);
		initDatas();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("InitData"); // 统计页面
		MobclickAgent.onResume(this);// 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("InitData"); // 统计页面结束
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(InitData.this);
	}
	
	/**
	 * 初始化各数据
	 */
	private void initDatas() {
		// One dialog covers both requests, and whichever callback comes last closes it.
		token = QueueDialog.show(InitData.this, dialogSetting);
		//请求自己的通讯录
		netloadData();
		//请求自己的群组
		loadServerData();
	}

	/**
	 * 请求自己的通讯录
	 */
	private void netloadData() {
		Map<String, String> params = new HashMap<String, String>();
		String pasUser   = RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(InitData.this).getUserId(""));
		params.put("userId",   pasUser);
		Netroid.queryEntityTimeOut(InitData.this, 0, Config.JSON_USER_jsonFriendsList, params, new Listener<String>() {

			@Override
			public void onSuccess(String content) {
				UserQueryResultData result = new UserQueryResultData();
				// Parses the reply into friend entities; the null check below covers a reply with
				// no list.
				List<FriendEntity> userInfos = result.getFriendList_conver(InitData.this, content);
				MyApplication.getInstance().checkLoginStatus(InitData.this, result.getResult());
				// The decrement comes before the local writes, so the menu can be started and
				// finish() called while this callback is still storing rows.
				synchronized (netRequestNum) {
					netRequestNum -= 1;
					if (netRequestNum == 0) {
						token.close();
						startActivity(new Intent(InitData.this, MenuActivity.class));
						finish();
					}
				}
				if (userInfos != null) {
					FriendEntity userInfo = null;
					if (userInfos.size() > 0) {
						for(int i = 0 ; i < userInfos.size(); i ++) {
							userInfo = userInfos.get(i);
							// Rows are keyed by the owner's user id plus the entry's userId: a
							// missing row is added and an existing one is updated.
							if (!SQLiteDataController.isFriendExist(UserSp.getInstance(InitData.this).getUserId(null), userInfo.getUserId())) {//联系人不存在、添加
								// An entry whose user name is exactly GW10000 gets roomFlag -1 and
								// is updated through updateOfficialFriend. Any other entry gets
								// flag 0, the contact value next to the group value 1.
								if (userInfo.getUserName().equals("GW10000")) {
									userInfo.setRoomFlag(-1);
								}else{
									userInfo.setRoomFlag(0);
								}
								userInfo.setIsSimple("0");
								SQLiteDataController.addFriend(UserSp.getInstance(InitData.this).getUserId(null), userInfo);
							}else {//联系人已存在、更新
								if (userInfo.getUserName().equals("GW10000")) {
									SQLiteDataController.updateOfficialFriend(UserSp.getInstance(InitData.this).getUserId(null), userInfo);
								}else{
									SQLiteDataController.updateFriend(UserSp.getInstance(InitData.this).getUserId(null), userInfo);
								}
							}
						}
					}
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				// The cast holds because mContext is this activity.
				ToastDialog.show((Activity) mContext, "网络状态异常，请稍后重试", 0);
				InitData.this.finish();
			}

			@Override
			public void onFinish() {
				// onFinish also closes the dialog, in addition to the close in the success or
				// error path.
				super.onFinish();
				token.close();
			}

		});
	}

	/**
	 * 请求自己的群组
	 */
	private void loadServerData() {
		Map<String, String> params = new HashMap<String, String>();
		String pasUser   = RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(InitData.this).getUserId(""));
		params.put("userId",   pasUser);
		// Page 1 with a page size of 10000 asks for the whole group list in a single page.
		params.put("page",     "1");
		params.put("pagesize", "10000");
		Netroid.queryEntityTimeOut(InitData.this, 0, Config.JSON_USER_jsonGroupList, params, new Listener<String>() {

			@Override
			public void onSuccess(String content) {
				UserQueryResultData result = new UserQueryResultData();
				// Parses the reply as type 1020; only a returned data type of 1 means
				// getFindGroups holds the list.
				int resultDataType = result.parseData(content, 1020);
				MyApplication.getInstance().checkLoginStatus(InitData.this, result.getResult());
				synchronized (netRequestNum) {
					netRequestNum -= 1;
					if (netRequestNum == 0) {
						token.close();
						startActivity(new Intent(InitData.this, MenuActivity.class));
						finish();
					}
				}
				// The counter was already decremented, so a reply whose result is not "1" still
				// counts toward opening the menu; it just stores nothing.
				if (!"1".equals(result.getResult()))
					return;
				if (1 == resultDataType) {
					List<FindGroup> findGroups = result.getFindGroups();
					if (findGroups != null) {
						if (findGroups.size() > 0) {
							FriendEntity userInfo = null;
							List<FriendEntity> userInfos = new ArrayList<FriendEntity>();
							FindGroup findGroup = null;
							for (int i = 0; i < findGroups.size(); i++) {
								findGroup = findGroups.get(i);
								// Same mapping as a saved group in GroupManagerActivity: roomFlag
								// 1, userId holds the room JID, roomId holds the admin user id,
								// and timeCreate is the current time in milliseconds as a string.
								userInfo = new FriendEntity();
								userInfo.setGroupId(findGroup.getID());
								userInfo.setUserHead(findGroup.getGroupHeader());
								userInfo.setUserNickname(findGroup.getGrouName());
								userInfo.setUserDescription(findGroup.getdescription());
								userInfo.setUserId(findGroup.getRoomJid());
								userInfo.setRoomId(findGroup.getadminUserId());
								String time = new Date().getTime() + "";
								userInfo.setTimeCreate(time);
								userInfo.setRoomFlag(1);
								userInfo.setIsSimple("0");
								userInfos.add(userInfo);
								if (!SQLiteDataController.isFriendExist(mUserId, userInfo.getUserId())){//联系人不存在、添加
									SQLiteDataController.addFriend(mUserId, userInfo);
								}else{//联系人已存在、更新
									SQLiteDataController.updateFriend(mUserId, userInfo);
								}
							}
						}
					}
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				ToastDialog.show((Activity) mContext, "网络状态异常，请稍后重试", 0);
				InitData.this.finish();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				token.close();
			}

		});
	}

}
