/*
 * Lists the user's contacts for one of two jobs, chosen by the "pageType" extra. With "1", the
 * user ticks friends who are not yet in a group and invites them by an HTTP POST. With "2", one
 * text or image message is forwarded to a single tapped contact over XMPP. onCreate reads the
 * extras, then initView finds the views and initDatas builds the candidate list, the adapter, the
 * side index and the click handlers. mFocusDatas holds the candidates, mCopyFocusDatas the
 * search-filtered list the adapter shows, and mFriendList the ticked contacts, rebuilt by mHandler
 * after each toggle.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.ContactsAdapter;
import com.dratetix.gaixuntong.im.bean.ContactsBean;
import com.dratetix.gaixuntong.im.bean.GroupUserInfo;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.Base64Util;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.view.AssortView;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.dratetix.gaixuntong.im.view.SearchView;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.XmppSessionManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddGroupMemberActivity extends Activity implements SearchView.SearchViewListener, View.OnClickListener {
	private ExpandableListView mExpandableListView ;
	private SearchView mSearchView ;
	private AssortView mAssortView ;
	private Context mContext = AddGroupMemberActivity.this ;
	/**
	 * Every candidate contact; searches filter from here and the ticked contacts are collected
	 * from here.
	 */
	private List<ContactsBean> mFocusDatas = new ArrayList<ContactsBean>() ;
	/**
	 * Filtered list given to ContactsAdapter; searchItem clears and refills this same list object
	 * rather than assigning a new one.
	 */
	private List<ContactsBean> mCopyFocusDatas = new ArrayList<ContactsBean>() ;
	private PopupWindow popupWindow ;
	private RelativeLayout backBtn ;
	private ContactsAdapter mAdapter ;
	/**
	 * Contacts ticked in pageType "1"; the submit button sends their ids.
	 */
	private List<ContactsBean> mFriendList ;
	private TextView submitBtn ;//添加按钮
	private TextView titleView ;//标题
	private String mUserId ;//登录用户ID
	private String mUserNickName ;
	private QueueDialog.Token token;
	private XmppSessionManager mSessionManager ;
	private String inputStr = "/**/";
	private DialogSetting dialogSetting = new DialogSetting();
	private List<GroupUserInfo> selDatas;//已选联系人
	private int roomID;
	private String roomJID;
	private String userIDList ;
	private String pageType ;
	private String message ;
	/**
	 * Mode passed to ContactsAdapter: 3 for group invites, 4 for forwarding, and 0 if pageType is
	 * neither.
	 */
	private int Type ;
	private String msgType;
	/**
	 * Field initializers run in declaration order, so mContext already refers to this activity
	 * when these profile values are read.
	 */
	private String userHead =  UserSp.getInstance(mContext).getUserHead("");//用户头像
	private String userName =  UserSp.getInstance(mContext).getUserName("");//用户userName
	private String userNickName =  UserSp.getInstance(mContext).getUserNickName("");//用户用户昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除自带的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_group_member_main);
		// Precondition: the extras must hold "pageType". "1" also expects "userList", "roomID" (0
		// if absent) and "roomJID"; "2" expects "message" and "msgType".
		Bundle bundle = getIntent().getExtras();
		pageType = bundle.getString("pageType");
		if(pageType.equals("1")){
			selDatas = (List<GroupUserInfo>) bundle.getSerializable("userList");
			//群ID
			roomID = bundle.getInt("roomID",0);
			roomJID = bundle.getString("roomJID");
			Type = 3 ;
		}else if(pageType.equals("2")){
			Type = 4 ;
			message = bundle.getString("message");
			msgType = bundle.getString("msgType");
		}
		MyApplication.getInstance().addActivity(this);
		initView();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟计时
		MobclickAgent.onPageStart("AddGroupMemberActivity");
		MobclickAgent.onResume(AddGroupMemberActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟计时
		MobclickAgent.onPageEnd("AddGroupMemberActivity");
		MobclickAgent.onPause(AddGroupMemberActivity.this);
	}


	private void initView(){
		mExpandableListView = (ExpandableListView) findViewById(R.id.add_group_member_main_content);
		mSearchView = (SearchView) findViewById(R.id.add_group_member_main_search);
		backBtn = (RelativeLayout)findViewById(R.id.start_chat_main_back_btn);
		submitBtn = (TextView)findViewById(R.id.add_group_member_main_submit) ;
		mAssortView = (AssortView) findViewById(R.id.contacts_main_assort);
		titleView = (TextView) findViewById(R.id.add_group_member_main_title) ;
	}

	private void initDatas(){
		mFriendList = new ArrayList<ContactsBean>() ;
		submitBtn.setOnClickListener(this);
		mUserNickName = UserSp.getInstance(mContext).getUserNickName("");
		backBtn.setOnClickListener(this);
		mFocusDatas.clear() ;
		mUserId = UserSp.getInstance(mContext).getUserId(null) ;
		if(pageType.equals("1")){
			// Friends are fetched with filter "0", and any whose id matches a current member in
			// selDatas is skipped; for example, friends A, B and C with member B leave A and C.
			List<ContactsBean> userInfos = SQLiteDataController.getFriends( "0"  , mUserId) ;
			for (ContactsBean bean : userInfos) {
				boolean isExit = false ;
				for (GroupUserInfo selBean : selDatas) {
					if(bean.getUserId().equals(selBean.getUserId())){
						isExit = true ;
						break ;
					}
				}
				if(!isExit){
					mFocusDatas.add(bean) ;
				}
			}
		}else if(pageType.equals("2")){
			// Forwarding picks a contact with a single tap, so the title and submit button are
			// hidden.
			titleView.setVisibility(View.GONE);
			submitBtn.setVisibility(View.GONE);
			mFocusDatas.addAll(SQLiteDataController.getFriends( "2"  , mUserId)) ;
		}
		mExpandableListView.setTextFilterEnabled(true);
		mSearchView.setSearchViewListener(this);
		mSearchView.setButtomVisible() ;
		// 数据准备
		mCopyFocusDatas.addAll(mFocusDatas) ;
		mAdapter = new ContactsAdapter(mContext,mHandler,mCopyFocusDatas ,Type ,R.layout.contacts_item_child);
		mExpandableListView.setAdapter(mAdapter);
		//全部展开
		int ct_size = mAdapter.getGroupCount() ;
		for(int i=0; i< ct_size; ++i) {
			mExpandableListView.expandGroup(i);
		}

		mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			View layoutView = LayoutInflater.from(mContext).inflate(R.layout.contact_pop_window , null) ;
			TextView text = (TextView) layoutView.findViewById(R.id.contact_pop_window_msg) ;
			int l = getResources().getDimensionPixelSize(R.dimen.width_17_80);

			public void onTouchAssortListener(String str) {
				// The touched index letter is looked up among the adapter's group keys; -1 means
				// no group has that letter, so the list does not scroll but the popup still shows
				// the letter.
				int index = mAdapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					mExpandableListView.setSelectedGroup(index);
				}
				if (popupWindow != null) {
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER	, 0, 0);
					text.setText(str);
				} else {
					// The popup is created on the first touch, l pixels square, and reused for
					// later touches until the finger lifts.
					popupWindow = new PopupWindow(layoutView, l, l, false);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER	, 0, 0);
					text.setText(str);
				}
			}

			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		}) ;

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// In mode "1" the tap toggles the contact's selection and then posts message 16;
				// mHandler reacts to any message without reading its number.
				final ContactsBean bean = (ContactsBean) mAdapter.getChild(groupPosition, childPosition);
				if(pageType.equals("1")){
					if(bean.getIsSel()){
						bean.setIsSel(false);
					}else{
						bean.setIsSel(true);
					}
					mHandler.sendEmptyMessage(16);
				}else if(pageType.equals("2")){
					// Mode "2" asks for confirmation first; Cancel closes the dialog with no
					// action.
					final CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder()
							.setTitle("确定要发送给：")
							.setMsg(bean.getUserNickName())
							.setTitieVisibility(false)
							.showBottomLine()
							.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					dialog.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(msgType.equals("1")){
										sendMessage(mUserId ,userHead,userName ,userNickName ,bean.getUserId() ,bean.getUserName() ,bean.getUserNickName() ,message);
									}else if(msgType.equals("2")){
										File file = new File(message.replace("file://",""));
										if(file.exists()){
											sendImage(mUserId , userHead,userName ,userNickName  , bean.getUserId() ,bean.getUserName()  ,bean.getUserNickName() ,file) ;
										}else{
											ToastDialog.show((Activity) mContext, "图片不存在!", Toast.LENGTH_SHORT);
										}
									}
									dialog.dismiss();
								}
							});
						dialog.show();
					}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	/**
	 * Beans are collected from mFocusDatas, the full list, so a contact that is selected but hidden
	 * by the search filter stays in mFriendList.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			mFriendList.clear();
			for(ContactsBean bean : mFocusDatas){
				if(bean.getIsSel()){
					mFriendList.add(bean);
				}
			}
		}
	};


	//发送消息
	private void sendMessage(String userId,String userHead,String userName ,String userNickName  ,String toUserId,String toUserName ,String toUserNickName ,String text) {
		// Empty or null text sends nothing and leaves the activity open.
		if (!TextUtils.isEmpty(text)) {
			final String time = TimeUtils.getCurrentTime();
			MChatMessage msg = new MChatMessage();
			msg.type = 1;
			msg.content = text;
			msg.fromUserName = userName;
			msg.fromUserNickName = userNickName;
			msg.fromUserId = userId;
			msg.toUserId = toUserId;
			msg.toUserName = toUserName;
			msg.toUserNickName = toUserNickName;
			msg.timeSend = time;
			msg.head = userHead;
			msg.action = "chat";
			mSessionManager = XmppServerManager.getInstance(mContext).getSessionManager();
			// A random UUID without its four dashes gives a 32-character hex packet id.
			msg.packetId = UUID.randomUUID().toString().replaceAll("-", "");
			// The message is saved locally before it is handed to the XMPP session; the caller
			// then gets result code 8 with the recipient id and the message.
			SQLiteDataController.saveNewSingleChatMessage(userId ,msg);
			mSessionManager.sendMessage(msg.toUserId, msg.msg_id, msg);
			Intent intent = new Intent();
			intent.putExtra("toUserId", toUserId);
			intent.putExtra("message", msg);
			setResult(8, intent);
			finish();
		}
	}

	//发送图片
	public void sendImage(String userId,String userHead,String userName ,String userNickName  ,String toUserId,String toUserName ,String toUserNickName,File one) {
		if (one.exists()) {
			final String time = TimeUtils.getCurrentTime();
			long s = one.length();
			MChatMessage msg = new MChatMessage();
			msg.type = 2;
			msg.content = "";
			msg.fromUserName = userName;
			msg.fromUserNickName = userNickName;
			msg.fromUserId = userId;
			msg.toUserId = toUserId;
			msg.toUserName = toUserName;
			msg.toUserNickName = toUserNickName;
			msg.timeSend = time;
			msg.head = userHead;
			msg.filePath = one.getAbsolutePath();
			// A zero-length file is still sent, but without a file name, size or Base64 data.
			if (s > 0) {
				msg.fileName = msg.filePath.substring(msg.filePath.lastIndexOf(File.separator)+1);
				msg.fileSize = (int)one.length();
				// If encoding fails, the method shows a toast and returns before anything is saved
				// or sent, so the activity stays open.
				try {
					msg.fileData = Base64Util.encodeImageFile(msg.filePath);
				} catch (Exception e) {
					e.printStackTrace();
					ToastDialog.show((Activity) mContext, "图片读取失败!", Toast.LENGTH_SHORT);
					return;
				}
			}
			mSessionManager = XmppServerManager.getInstance(mContext).getSessionManager();
			msg.packetId = UUID.randomUUID().toString().replaceAll("-", "");
			SQLiteDataController.saveNewSingleChatMessage(userId, msg);
			mSessionManager.sendMessage(msg.toUserId, msg.msg_id, msg);
			Intent intent = new Intent();
			intent.putExtra("toUserId", toUserId);
			intent.putExtra("message", msg);
			setResult(8, intent);
			finish();
		}
	}




	@Override
	public void onSearch(String str) {
		// An empty query resets inputStr to its marker. searchItem("") then matches every
		// nickname, because indexOf of an empty string is 0, so the full list comes back.
		if (str.equals("")) {
			inputStr = "/**/";
		} else {
			inputStr = str.trim().toLowerCase();
		}
		searchItem(str) ;
		// The filtered list is sorted before notifyDataSetChanged redraws it, and the groups are
		// expanded again afterwards.
		mAdapter.sort();
		mAdapter.notifyDataSetChanged();
		int ct_size = mAdapter.getGroupCount() ;
		for(int i=0; i< ct_size; ++i) {
			mExpandableListView.expandGroup(i);
		}
	}

	// 查找
	public void searchItem(String name) {
		mCopyFocusDatas.clear() ;
		for(int i =0; i< mFocusDatas.size();i++){
			// Nicknames are trimmed and lowercased, but the query is only lowercased. So "Li"
			// matches " Alice ", while a query with surrounding spaces must match those spaces
			// literally.
			if(mFocusDatas.get(i).getUserNickName().trim().toLowerCase().indexOf(name.toLowerCase())!=-1){
				mCopyFocusDatas.add(mFocusDatas.get(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_chat_main_back_btn:
				finish() ;
				break;
			case R.id.add_group_member_main_submit:
				// Nothing happens when no contact is ticked.
				int size = mFriendList.size() ;
				if(size>0){
					userIDList="";
					// Each id is followed by "|", so ids 12 and 34 give "12|34|", with a trailing
					// separator.
					StringBuffer stringBuffer = new StringBuffer();
					for(ContactsBean bean : mFriendList){
						stringBuffer.append(bean.getUserId());
						stringBuffer.append("|");
					}
					userIDList = stringBuffer.toString();
					inviteFriendMuc(userIDList);
				}
				break;
			default:
				break;
		}
	}

	private void inviteFriendMuc(String firendUserId) {
		// A queued progress dialog is shown here and closed in both callbacks.
		token = QueueDialog.show(mContext,dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		// The logged-in id is encrypted once with the RSA public key and sent as tokenUserId,
		// userId and fromUserId. The joined invite list is sent unencrypted, and the room id is
		// encrypted separately.
		String userId = RSACoder.encryptByPubkey(MyEncryptor.pubkey,UserSp.getInstance(mContext).getUserId(""));
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",UserSp.getInstance(mContext).getToken(""));
		params.addBodyParameter("tokenUserId", userId);
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("fromUserId",userId);
		params.addBodyParameter("toUserId", (firendUserId));

		params.addBodyParameter("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(roomID)));

		HttpUtils http = new HttpUtils();
		// 10*3000 gives 30000, used for both the socket and the connect timeout.
		http.configSoTimeout(10*3000);
		http.configTimeout(10*3000);
		http.send(HttpRequest.HttpMethod.POST,Config.JSON_USER_jsonAddFriendGroup,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				token.close();
				UserQueryResultData data = new UserQueryResultData();
				data.parseData(responseInfo.result, 1024);

				// The result code goes to checkLoginStatus first. Then "1" means success: the
				// server's message is shown and the screen closes. Any other code shows the
				// message and keeps the selection.
				MyApplication.getInstance().checkLoginStatus(mContext,data.getResult());

				if ("1".equals(data.getResult())) {
					ToastDialog.show(AddGroupMemberActivity.this, data.getTag(), Toast.LENGTH_SHORT);
					finish() ;
				} else {
					ToastDialog.show(AddGroupMemberActivity.this, data.getTag(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				token.close();
				ToastDialog.show(AddGroupMemberActivity.this, msg, Toast.LENGTH_SHORT);

			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity registration made in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}
}
