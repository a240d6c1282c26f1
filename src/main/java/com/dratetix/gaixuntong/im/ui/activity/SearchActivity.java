/*
 * Lets the user search either for a person (when the intent extra pageType is "1") or for a group
 * (any other value), and opens StartChatActivity with what it finds. A person search sends the
 * RSA-encrypted input and fills userList from the reply. One match leads to a second request for
 * the full profile; several matches open MultiAccountActivity; none shows a toast. Loading a
 * profile saves it as a friend row in the local database, signals the change through a
 * content-provider insert, and collects recent picture paths into picList. A group search chains
 * two requests, first resolving the typed ID and then loading details and members. The shared
 * token field holds the loading dialog, which the response callbacks close.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.ContactsBean;
import com.dratetix.gaixuntong.im.bean.FindGroup;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both buttons itself through onClick. Keeps per-search results in fields that each new
 * search overwrites.
 */
public class SearchActivity extends Activity implements View.OnClickListener{
	//返回按钮
	private RelativeLayout backBtn;
	
	private TextView searchBtn,titleView;
	//搜索输入框
	private EditText userNameView;
	
	/**
	 * Filled from the profile response by getPictureURL or from the member list by getGroupInfo.
	 * Both clear it first, so only the latest search's pictures reach StartChatActivity.
	 */
	private ArrayList<String> picList;//存放用户或群组成员的图片URL；
	
	private Context mContext = this;
	
	private UserEntity mUserEntity = null;

	//页面标识 1：搜索好友 其他：搜索群组
	private String pageType;
	
	/**
	 * The logged-in user's id, read once in initDatas and compared with each group member's userId
	 * to decide isGroupMember.
	 */
	private String mUserId;
	/**
	 * A single instance reused across group searches; each successful getGroupInfo overwrites its
	 * fields before sending it as the roomInfo extra.
	 */
	private MucRoom room = new MucRoom();
	
	/**
	 * getGroupInfo only ever sets this to true, so onClick resets it before every search;
	 * otherwise one earlier match would mark later groups as joined.
	 */
	private boolean isGroupMember = false;
	
	/**
	 * Created once in initDatas and cleared by parseMemberList at the start of each person search.
	 * When there are several matches, it is passed whole to MultiAccountActivity.
	 */
	private List<ContactsBean> userList;
	
	/**
	 * Replaced by every QueueDialog.show call. A callback closes whichever dialog was opened most
	 * recently.
	 */
	private QueueDialog.Token token;
	
	/**
	 * Registered lazily by postResolver on the first saved profile and unregistered in onDestroy,
	 * so at most one observer exists per activity.
	 */
	private MainFragmentContacts.SendObserver sendObserver;
  	private DialogSetting dialogSetting = new DialogSetting();;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_main);
        
        // The launching intent must carry pageType; initDatas and onClick call equals on it, so a
        // missing extra throws a NullPointerException.
        pageType = getIntent().getStringExtra("pageType");
        
        // Paired with removeActivity in onDestroy, so the application's activity list never keeps
        // a finished search screen.
        MyApplication.getInstance().addActivity(this);
        
        //获取界面控件
        initView();
        //初始化数据
        initDatas();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause, so every visible period is counted
		// once.
		MobclickAgent.onPageStart("SearchActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}

	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering keeps a later postResolver call from reusing a
		// dead observer.
		if (sendObserver != null) {
			getContentResolver().unregisterContentObserver(sendObserver);
			sendObserver = null;
		}
		MyApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * 获取界面控件
	 */
	private void initView(){
		searchBtn = (TextView)findViewById(R.id.search_main_btn);
		userNameView = (EditText)findViewById(R.id.search_main_user_name);
		backBtn = (RelativeLayout) findViewById(R.id.start_chat_main_back_btn);
		titleView = (TextView)findViewById(R.id.request_join_main_title);
	}
	
	/**
	 * 已有数据
	 */
	private void initDatas(){
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		picList = new ArrayList<String>();
		
		mUserId = UserSp.getInstance(SearchActivity.this).getUserId(null);
		
		// Title and hint are chosen by the same test onClick uses to pick the request, so the
		// wording matches the search that runs.
		if(pageType.equals("1")){
			titleView.setText("搜索好友");
			userNameView.setHint("请输入GW号/手机号");;
		}else{
			titleView.setText("搜索群组");
			userNameView.setHint("请输入群组ID");
		}
		userList = new ArrayList<ContactsBean>();
	}
	
	/**
	 * First step of a person search. It shows the dialog, sends the encrypted name, and lets the
	 * result count choose the next step.
	 */
	private void netLoadDatas(String userName) {
		token	= QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userName",RSACoder.encryptByPubkey(MyEncryptor.pubkey, userName));
		
		Netroid.queryEntity(mContext, Config.JSON_USER_jsonUserByNameP, params, new Listener<String>() {
			
			@Override
			public void onSuccess(String response) {
				System.out.println("arg0 : " + response);
				
				// Must run before the count check below, because it rebuilds userList from this
				// response.
				parseMemberList(response);
				
				UserQueryResultData userQueryResultData = new UserQueryResultData();
				userQueryResultData.parseData(response, 0);
				MyApplication.getInstance().checkLoginStatus(SearchActivity.this, userQueryResultData.getResult());
				
				// For example, an entity array of two objects gives count 2 and opens
				// MultiAccountActivity; exactly one object goes straight to the profile request.
				int count = userList.size();
				if(count == 1){
					netLoadDatas(userList.get(0));
				}else if(count > 1){
					Intent intent = new Intent();
					intent.setClass(mContext, MultiAccountActivity.class);
					Bundle mBundle = new Bundle();
					// userList is an ArrayList, which is Serializable, so the cast holds.
					mBundle.putSerializable("friendList", (Serializable) userList);
					intent.putExtras(mBundle);
					startActivity(intent);
				}else{
					ToastDialog.show(SearchActivity.this, "查无此人", Toast.LENGTH_SHORT);
				}
				// The profile request above is asynchronous, so this close runs before its reply
				// arrives; the profile callback calls token.close again.
				token.close();
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				ToastDialog.show(SearchActivity.this, "网络状态异常，请稍后重试",  Toast.LENGTH_SHORT);
			}
		});
	}
	
	/*
	 * 解析数据
	 */
	private void parseMemberList(String content) {
		try {
			// Cleared before parsing, so no result from an earlier search survives. An entry
			// missing a key is skipped, and the other entries are still kept.
			userList.clear();
			// A body that is not JSON lands in the outer catch with userList already cleared, so
			// the caller sees count 0 and shows the not-found toast.
			JSONObject mJSONObject = new JSONObject(content);
			JSONArray mJSONArray = mJSONObject.optJSONArray("entity");
			// A missing or empty entity array also leaves the list empty.
			if ((mJSONArray != null) && (mJSONArray.length() > 0)){
				int length = mJSONArray.length();
				for (int i = 0; i < length; i++) {
					try {
						JSONObject obj = mJSONArray.optJSONObject(i);
						ContactsBean mBean = new ContactsBean();
						mBean.setUserId(obj.getString("userId"));
						mBean.setUserHead(obj.getString("userHead"));
						mBean.setUserNickName(obj.getString("userNickname"));
						userList.add(mBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Second step of a person search for the one chosen match. It sends the current user's id and
	 * the viewed user's id, both encrypted.
	 */
	private void netLoadDatas(final ContactsBean mBean) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId",RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId(null)));
		params.put("viewUserId",RSACoder.encryptByPubkey(MyEncryptor.pubkey, mBean.getUserId()));
		
		Netroid.queryEntity(mContext, Config.JSON_USER_VIEWIFO, params, new Listener<String>() {
			
			@Override
			public void onSuccess(String response) {
				
				UserQueryResultData userQueryResultData = new UserQueryResultData();
				userQueryResultData.parseData(response, 1030);
				MyApplication.getInstance().checkLoginStatus(SearchActivity.this, userQueryResultData.getResult());
				// The profile is copied field by field into a FriendEntity, which is both saved
				// locally and passed on as the userFriend extra.
				UserEntity target_user = userQueryResultData.getUserResultData().getUserEntity();
				
				// 更新数据库
				FriendEntity mFriendEntity = new FriendEntity();
				mFriendEntity.setUserId(target_user.getUserId());
				mFriendEntity.setUserName(target_user.getUserName());
				mFriendEntity.setUserNickname(target_user.getUserNickname());
				mFriendEntity.setUserHead(target_user.getUserHead());
				mFriendEntity.setUserDescription(target_user.getUserDescription());
				mFriendEntity.setUserAge(target_user.getUserAge());
				mFriendEntity.setUserSex(target_user.getUserSex());
				mFriendEntity.setUserBg(target_user.getUserBg());
				mFriendEntity.setUserPhone(target_user.getUserPhone());
				mFriendEntity.setSignName(target_user.getSignName());
				mFriendEntity.setProvince(target_user.getProvince());
				mFriendEntity.setCity(target_user.getCity());
				mFriendEntity.setRemarks(target_user.getRemarks());
				mFriendEntity.setIsSimple("0");	//是否是简要信息 0为完整信息好友
				mFriendEntity.setStarFriend(target_user.getStarFriend());
				mFriendEntity.setGaiNumber(target_user.getGaiNumber());
				mFriendEntity.setJob(target_user.getJob());
				mFriendEntity.setCompany(target_user.getCompany());
				mFriendEntity.setEmail(target_user.getEmail());
				mFriendEntity.setConstellation(target_user.getConstellation());
				mFriendEntity.setSchool(target_user.getSchool());
				mFriendEntity.setAddr(target_user.getAddr());
				mFriendEntity.setIsFriend(target_user.getIsFriend());
				mFriendEntity.setUserBirthday(target_user.getUserBirthday());
				mFriendEntity.setSpecialSign(target_user.getSpecialSign());
				
				//存入数据库
				SQLiteDataController.updateFriend(UserSp.getInstance(SearchActivity.this.mContext)
						.getUserId(null), mFriendEntity);
				
				// Runs after updateFriend, so anything listening on the friends URI reacts only
				// once the new row is stored.
				postResolver();
				
				// Reads the latelyPic array from this same response into picList before the intent
				// is built.
				getPictureURL(response);
				
				token.close();
				
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, StartChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("picList", picList);
				intent.putExtras(bundle);
				// pageType 3 tells StartChatActivity it received a person, while getGroupInfo
				// sends 4 for a group.
				intent.putExtra("pageType",3);
				intent.putExtra("userEntity",target_user);
				intent.putExtra("userFriend",mFriendEntity);
				startActivity(intent);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				ToastDialog.show(SearchActivity.this, "网络状态异常，请稍后重试", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 *	显示群组信息 
	 */
	private void displayGroupInfo(String groupId){
		
		// First of two group requests; only this step shows the dialog and closes it in both
		// callbacks.
		token	= QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		Map<String, String> params = new HashMap<String, String>();
		
		// Sends the typed text as gwGroupId, encrypted the same way as the person search.
		params.put("gwGroupId",RSACoder.encryptByPubkey(MyEncryptor.pubkey, groupId));
		
		Netroid.queryEntity(mContext, Config.JSON_USER_jsonGroupInfo, params, new Listener<String>() {
			
			@Override
			public void onSuccess(String response) {
				token.close();
				System.out.println("arg0 : " + response);
				
				UserQueryResultData userQueryResultData = new UserQueryResultData();
				userQueryResultData.parseData(response, 1022);
				MyApplication.getInstance().checkLoginStatus(mContext, userQueryResultData.getResult());
				
				String result = userQueryResultData.getResult();
				
				// On result "1", the numeric ID from the reply, not the typed text, goes to the
				// second request. For example, a reply ID of 42 becomes the string "42".
				if(result.equals("1")){
					userQueryResultData.parseData(response, 1022);
					FindGroup groupInfo = userQueryResultData.getUserResultData().getFindGroup();
					searcGroupInfo(String.valueOf(groupInfo.getID()));
				}else{
					// On failure, the server-supplied tag text is shown to the user.
					ToastDialog.show(SearchActivity.this, userQueryResultData.getTag(), Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				ToastDialog.show(SearchActivity.this, "网络异常", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * 服务器端获取群组信息
	 */
	private void searcGroupInfo(String groupId){
		// The second request runs without a dialog; on error, the error's own text is shown.
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(groupId)));
		
		Netroid.queryEntity(mContext, Config.JSON_USER_GET_GROUP_INFO, params, new Listener<String>() {
			
			@Override
			public void onSuccess(String response) {
				getGroupInfo(response);
			}
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				ToastDialog.show(SearchActivity.this, error.toString(), Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * 获取群组详细信息
	 */
	private boolean getGroupInfo(String content) {
		System.out.println("contentDatas : " + content);
		boolean flag = false;
		try {
			// Cleared first, so pictures from an earlier profile or group never mix with this
			// group's members.
			picList.clear();
			
			JSONObject contentObject = new JSONObject(content);
			String result = contentObject.optString("result");
			MyApplication.getInstance().checkLoginStatus(mContext, result);
			// A missing data object throws a NullPointerException, and a missing groupInfo throws
			// a JSONException. The catch below turns both into a network-error toast without
			// opening a screen.
			JSONObject mGroupInfo = contentObject.optJSONObject("data").getJSONObject("groupInfo");
			JSONArray mJSONArray = contentObject.optJSONObject("data").optJSONArray("groupUsers");
			
			if(result.equals("1") && (mJSONArray != null && mJSONArray.length() > 0)){
				int length = mJSONArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = mJSONArray.optJSONObject(i);
					String userId = obj.getString("userId");
					// For example, if mUserId is "7" and any entry has userId "7", the flag
					// becomes true. Every member's head URL is still added either way.
					if(mUserId.equals(userId)){
						isGroupMember = true;
					}
					picList.add(obj.getString("userHead"));
				}
			}
			
			// The screen opens only when result is "1" and groupInfo exists; an empty member list
			// still opens it, with an empty picList.
			if(result.equals("1") && mGroupInfo != null){
				room.setRoomID(mGroupInfo.optInt("id"));
				String userId = mGroupInfo.getString("adminUserId");
				room.setRoomHeadUrl(mGroupInfo.getString("groupHead"));
				room.setRoomName(mGroupInfo.getString("gwGroupName"));
				room.setRoomDesc(mGroupInfo.getString("description"));
				room.setUserJID(userId);
				// The room JID is the group's roomName with Config.MUC_SERVICE appended.
				room.setRoomJID(new StringBuffer().append(mGroupInfo.getString("roomName")).append(Config.MUC_SERVICE).toString());
				room.setRoomDesc(mGroupInfo.getString("description"));
				room.setGwGroupId(mGroupInfo.getString("gwGroupId"));
				
				Intent intent = new Intent();
			    intent.setClass(SearchActivity.this, StartChatActivity.class);
				intent.putExtra("roomInfo", room);
				intent.putExtra("pageType", 4);
				intent.putExtra("isGroupMember", isGroupMember);
				intent.putStringArrayListExtra("picList", picList);
			    startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastDialog.show(SearchActivity.this, "网络异常", Toast.LENGTH_SHORT);
		}
		return flag;
	}
	
	/**
	 * The argument is the whole profile response body. A null body or the literal text "null"
	 * leaves picList empty.
	 */
	private void getPictureURL(String url) {
		picList.clear();
		if (url != null && !url.equals("null")) {
			try {
				JSONObject mJSONObject = new JSONObject(url);
				JSONObject dataobject = mJSONObject.optJSONObject("data");
				// If data or latelyPic is absent, the next line throws inside the try. The
				// exception is only printed, and picList stays empty.
				JSONArray listObj = dataobject.optJSONArray("latelyPic");

				int lenght = listObj.length();
				for (int i = 0; i < lenght; i++) {
					JSONObject mJsonObject = listObj.getJSONObject(i);
					picList.add(mJsonObject.getString("pic_path"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Signals that friend data changed by inserting an empty ContentValues at the friends URI.
	 */
	private void postResolver() {
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
		if (sendObserver == null) {
			sendObserver = new MainFragmentContacts.SendObserver(new Handler());
			// Passing true also matches URIs below the friends path. The observer runs on a
			// Handler tied to the main thread, since it is created here on the UI thread.
			resolver.registerContentObserver(uri, true, sendObserver);
		}
		ContentValues values = new ContentValues();
		resolver.insert(uri, values);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_chat_main_back_btn:
	            // The keyboard is hidden only when the window's soft-input mode is unspecified;
	            // the activity finishes in every case.
	            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
	                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                im.hideSoftInputFromWindow(userNameView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	            this.finish();
				break;
			case R.id.search_main_btn:
				isGroupMember = false;
				// The text is sent as typed, with no trimming or empty check; an empty query still
				// makes a request.
				String userName = userNameView.getText().toString();
				//调用网络请求查询好友(或者群信息)
				if(pageType.equals("1")){
					netLoadDatas(userName);
				}else{
					displayGroupInfo(userName);
				}
				
				break;
		}
	}
}
