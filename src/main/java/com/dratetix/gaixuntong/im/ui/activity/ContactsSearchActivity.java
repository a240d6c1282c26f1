/*
 * Shows the group chats and friends handed in by the caller and filters both lists by nickname as
 * the user types in the SearchView. Matched text in each row is coloured. onCreate reads the two
 * full lists from the Intent, and initDatas builds adapters over separate copy lists. onSearch
 * sets inputStr, which both adapters read when binding rows, then refills the copy lists through
 * searchItem and shows or hides each section. Tapping a row opens StartChatActivity. Network
 * helpers fetch a user profile or group info, keep the results in picList and room, and open
 * StartChatActivity with pageType 3 or 4.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts;
import com.dratetix.gaixuntong.im.util.CommonAdapter;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.ViewHolder;
import com.dratetix.gaixuntong.im.view.NoScrollListView;
import com.dratetix.gaixuntong.im.view.SearchView;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人 -- 好友搜索页面
 */
public class ContactsSearchActivity extends Activity implements SearchView.SearchViewListener {

	private Context mContext = this;

	private NoScrollListView group;
	private NoScrollListView friends;
	private SearchView mSearchView;
	private TextView gruopTV, friendsTV;
	private RelativeLayout backBtn;

	/**
	 * The unprefixed lists hold the full data from the Intent and are never filtered. The mCopy
	 * lists hold the rows currently shown, and the adapters and click handlers index into them.
	 */
	private List<ContactsBean> mGroupDatas = new ArrayList<ContactsBean>();
	private List<ContactsBean> mCopyGroupDatas = new ArrayList<ContactsBean>();
	private List<ContactsBean> mfriendsDatas = new ArrayList<ContactsBean>();
	private List<ContactsBean> mCopyfriendsDatas = new ArrayList<ContactsBean>();

	private CommonAdapter<ContactsBean> mAdapter;
	private CommonAdapter<ContactsBean> mFriendAdapter;
	/**
	 * Lowercased, trimmed search term used for highlighting. When the search box is empty it holds
	 * this marker, so a row is highlighted only if its nickname contains the marker text itself.
	 */
	private String inputStr = "/**/";

	private DisplayImageOptions options;// Imageloader 默认头像图片显示
	private DisplayImageOptions groupOptions;
	/**
	 * Filled by getPictureURL or getGroupInfo just before it is put into a StartChatActivity
	 * Intent. Both clear it first, so it never carries entries over from an earlier request.
	 */
	private ArrayList<String> picList;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * Handle to the progress dialog that a network request shows. The request's callbacks close
	 * it.
	 */
	private QueueDialog.Token token;
	/**
	 * Created and registered lazily by postResolver, and kept here so onDestroy can unregister it.
	 */
	private MainFragmentContacts.SendObserver sendObserver;

	private String mUserId;
	/**
	 * Set to true by getGroupInfo when the current user appears in a group's member list.
	 */
	private boolean isGroupMember = false;
	private MucRoom room = new MucRoom();

	private View mView01, mView02, mView03, mView04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_search_main);

		Intent intent = this.getIntent();
		// Replaces the empty field initialisers with the caller's lists. The keys must match what
		// the launching code puts into the Intent.
		mGroupDatas = (List<ContactsBean>) intent
				.getSerializableExtra("mGroupDatas");
		mfriendsDatas = (List<ContactsBean>) intent
				.getSerializableExtra("mfriendDatas");

		// Registers this activity with the application, and onDestroy removes it again.
		MyApplication.getInstance().addActivity(this);

		// initView must come first, because initDatas uses the views it finds.
		initView();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking for the analytics library, paired with the calls in onPause.
		MobclickAgent.onPageStart("ContactsSearchActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContactsSearchActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer only if postResolver created one, then clears the field so it
		// is not unregistered twice.
		if (sendObserver != null) {
			getContentResolver().unregisterContentObserver(sendObserver);
			sendObserver = null;
		}
		MyApplication.getInstance().removeActivity(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		group = (NoScrollListView) findViewById(R.id.search_friend_main_group_content);
		friends = (NoScrollListView) findViewById(R.id.search_friend_main_friend_content);
		mSearchView = (SearchView) findViewById(R.id.search_friend_main_search);
		gruopTV = (TextView) findViewById(R.id.search_friend_main_group_label);
		friendsTV = (TextView) findViewById(R.id.search_friend_main_friends_label);
		backBtn = (RelativeLayout) findViewById(R.id.search_friend_main_rl);

		mView01 = findViewById(R.id.search_friend_main_v_01);
		mView02 = findViewById(R.id.search_friend_main_v_02);
		mView03 = findViewById(R.id.search_friend_main_v_03);
		mView04 = findViewById(R.id.search_friend_main_v_04);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Current user's id, which getGroupInfo compares with each group member's userId.
		mUserId = UserSp.getInstance(this).getUserId(null);

		picList = new ArrayList<String>();
		// Friend avatars use the default user image while loading, for an empty URI and on
		// failure, with corners rounded by the width_10_80 dimension. groupOptions below is the
		// same except that it uses the default group image.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.default_user_img)
				.showImageOnFail(R.drawable.default_user_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(mContext.getResources()
								.getDimensionPixelSize(R.dimen.width_10_80)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		groupOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_group_img)
				.showImageForEmptyUri(R.drawable.default_group_img)
				.showImageOnFail(R.drawable.default_group_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(mContext.getResources()
								.getDimensionPixelSize(R.dimen.width_10_80)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// Section labels and their first divider start hidden in the layout and are shown only
		// when a list has entries. mView02 and mView04 become visible only after a search finds
		// matches.
		if (mGroupDatas.size() > 0) {
			gruopTV.setVisibility(View.VISIBLE);
			mView01.setVisibility(View.VISIBLE);
		}

		if (mfriendsDatas.size() > 0) {
			friendsTV.setVisibility(View.VISIBLE);
			mView03.setVisibility(View.VISIBLE);
		}

		group.setTextFilterEnabled(true);
		mSearchView.setSearchViewListener(this);

		// The copy list starts as the full list, so every group shows before anything is typed.
		mCopyGroupDatas.addAll(mGroupDatas);
		// adapter
		mAdapter = new CommonAdapter<ContactsBean>(mContext, mCopyGroupDatas,
				R.layout.contacts_item_child) {

			@Override
			public void convert(ViewHolder holder, ContactsBean item) {

			}

			// Binds one group row. The nickname is set plainly first and then replaced by the
			// highlighted version when the search term is found.
			@Override
			public void convert(ViewHolder holder, ContactsBean item, int postion) {
				TextView name = holder.getView(R.id.contacts_item_child_nick);
				name.setText(item.getUserNickName());

				RelativeLayout bgLayout = holder
						.getView(R.id.contacts_item_child_rl);
				bgLayout.setBackgroundColor(getResources().getColor(
						android.R.color.white));

				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						getResources().getColor(R.color.blue));
				SpannableStringBuilder builder = new SpannableStringBuilder(
						item.getUserNickName());
				// The highlight starts where the search term first occurs in the lowercased
				// nickname. For "Alice" and the term "li", indexOf gives 1 and the span
				// covers 1 to 3.
				int changeTextColor = item.getUserNickName()
						.toLowerCase().indexOf(inputStr);
				if (-1 != changeTextColor) {
					builder.setSpan(colorSpan, changeTextColor, changeTextColor
							+ inputStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					name.setText(builder);
				} else {
					name.setText(item.getUserNickName());
				}

				// Group rows use groupOptions, so a missing avatar falls back to the group image.
				ImageView icon = holder.getView(R.id.contacts_item_child_iv);
				ImageLoader.getInstance().displayImage(
						HeadUtil.getHeadUrl(item.getUserHead()), icon,
						groupOptions);
			}

		};
		group.setAdapter(mAdapter);
		// item点击事件
		group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MucRoom mMucRoom = new MucRoom();
				// Only the group id is passed on. The chat page gets pageType 7, isGroupMember
				// false and an empty headUrl, so it must load the remaining group details itself.
				mMucRoom.setRoomID(mCopyGroupDatas.get(position).getGroupId());

				Intent intent = new Intent();
				intent.setClass(mContext, StartChatActivity.class);
				intent.putExtra("roomInfo", mMucRoom);
				intent.putExtra("pageType", 7);
				intent.putExtra("isGroupMember", false);
				intent.putExtra("headUrl", "");
				mContext.startActivity(intent);
			}
		});

		// friends
		mCopyfriendsDatas.addAll(mfriendsDatas);
		mFriendAdapter = new CommonAdapter<ContactsBean>(mContext,
				mCopyfriendsDatas, R.layout.contacts_item_child) {

			@Override
			public void convert(ViewHolder holder, ContactsBean item) {

			}

			@Override
			public void convert(ViewHolder holder, ContactsBean item, int position) {
				TextView name = holder.getView(R.id.contacts_item_child_nick);

				RelativeLayout bgLayout = holder
						.getView(R.id.contacts_item_child_rl);
				bgLayout.setBackgroundColor(getResources().getColor(
						android.R.color.white));

				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						getResources().getColor(R.color.blue));
				String userNickName = item.getUserNickName();
				SpannableStringBuilder builder = new SpannableStringBuilder(
						userNickName);
				// Same highlighting rule as the group rows. With inputStr "bo", the nickname
				// "Jimbo" gets a span from 3 to 5, and "Amy" has no match and shows plain text.
				int changeTextColor = userNickName.toLowerCase()
						.indexOf(inputStr);
				if (-1 != changeTextColor) {
					builder.setSpan(colorSpan, changeTextColor, changeTextColor
							+ inputStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					name.setText(builder);
				} else {
					name.setText(userNickName);
				}

				ImageView icon = holder.getView(R.id.contacts_item_child_iv);
				// Friend rows use options, which falls back to the default user image.
				ImageLoader.getInstance().displayImage(
						HeadUtil.getHeadUrl(item.getUserHead()), icon, options);

			}

		};
		friends.setAdapter(mFriendAdapter);
		friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// 跳转到聊天界面
				Intent intent = new Intent();
				// The position indexes the filtered copy list, so it matches the row that was
				// tapped even after a search.
				intent.putExtra("userId", mCopyfriendsDatas.get(position)
						.getUserId());
				intent.putExtra("markStatus", "0");
				intent.putExtra("pageType", 1);
				intent.setClass(mContext, StartChatActivity.class);
				mContext.startActivity(intent);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard from the search view only when the window's soft input mode
				// is unspecified, then always closes the page.
				if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(mSearchView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		});

		// Runs after the adapters exist and hides each whole section, label and both dividers,
		// whose source list is empty.
		showView();
	}

	/**
	 * Applies only to the initial data. onSearch later sets visibility from the filtered lists
	 * instead.
	 */
	private void showView() {
		if (mGroupDatas.size() == 0) {
			gruopTV.setVisibility(View.GONE);
			mView01.setVisibility(View.GONE);
			mView02.setVisibility(View.GONE);
		}
		if (mfriendsDatas.size() == 0) {
			friendsTV.setVisibility(View.GONE);
			mView03.setVisibility(View.GONE);
			mView04.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param str 搜索字符串
	 */
	public void searchItem(String str) {
		// Clears and refills the same list objects that were given to the adapters, rather than
		// assigning new lists.
		mCopyGroupDatas.clear();
		mCopyfriendsDatas.clear();

		// Case-insensitive substring match on the trimmed nickname. An empty str gives indexOf 0
		// for every name, so clearing the search restores all rows.
		for (int i = 0; i < mGroupDatas.size(); i++) {
			int index = mGroupDatas.get(i).getUserNickName().trim().toLowerCase()
					.indexOf(str.toLowerCase());
			if (index != -1) {
				mCopyGroupDatas.add(mGroupDatas.get(i));
			}
		}

		for (int t = 0; t < mfriendsDatas.size(); t++) {
			int index = mfriendsDatas.get(t).getUserNickName().trim().toLowerCase()
					.indexOf(str.toLowerCase());
			if (index != -1) {
				mCopyfriendsDatas.add(mfriendsDatas.get(t));
			}
		}
	}

	@Override
	public void onSearch(String text) {
		// Only an exactly empty string selects the marker. Any other text is trimmed and
		// lowercased for highlighting, while searchItem gets the raw text.
		if (text.equals("")) {
			inputStr = "/**/";
		} else {
			inputStr = text.trim().toLowerCase();
		}
		searchItem(text);

		// The row count changes after filtering, so both lists are invalidated to rebind every
		// visible row with the new inputStr.
		mAdapter.notifyDataSetInvalidated();
		mFriendAdapter.notifyDataSetInvalidated();

		// Each section is shown or hidden from its filtered size. If groups "Dev" and "Team" are
		// searched with "de", only "Dev" remains, and the group label and both group dividers are
		// visible.
		if (mCopyGroupDatas.size() == 0) {
			gruopTV.setVisibility(View.GONE);
			mView01.setVisibility(View.GONE);
			mView02.setVisibility(View.GONE);
		} else {
			gruopTV.setVisibility(View.VISIBLE);
			mView01.setVisibility(View.VISIBLE);
			mView02.setVisibility(View.VISIBLE);
		}
		if (mCopyfriendsDatas.size() == 0) {
			friendsTV.setVisibility(View.GONE);
			mView03.setVisibility(View.GONE);
			mView04.setVisibility(View.GONE);
		} else {
			friendsTV.setVisibility(View.VISIBLE);
			mView03.setVisibility(View.VISIBLE);
			mView04.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 网络请求数据
	 */
	private void netLoadDatas(String userId) {
		// Shows the queued progress dialog before the request. Both callbacks below close it
		// through token.
		token = QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));

		System.out.println("userId : " + userId);

		Map<String, String> params = new HashMap<String, String>();
		// Both ids are encrypted with the public key before they are sent, the caller's own id and
		// the profile being viewed.
		params.put("userId", RSACoder.encryptByPubkey(
				MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId(
						null)));
		params.put("viewUserId",
				RSACoder.encryptByPubkey(MyEncryptor.pubkey, userId));

		Netroid.queryEntity(mContext, Config.JSON_USER_VIEWIFO, params,
				new Listener<String>() {

					@Override
					public void onSuccess(String response) {
						System.out.println("arg0 : " + response);
						UserQueryResultData data = new UserQueryResultData();
						// Parses the response, and checkLoginStatus then receives the result code
						// before any other handling.
						data.parseData(response, 1030);
						MyApplication.getInstance().checkLoginStatus(
								ContactsSearchActivity.this, data.getResult());

						// Only result "1" stores and navigates. Other results leave the page as it
						// is.
						if (data.getResult().equals("1")) {
							UserEntity userEntity = data.getUserResultData()
									.getUserEntity();
							System.out.println("userEntity : " + userEntity);
							// Copies the profile field by field into a FriendEntity so it can be
							// written to the local database and passed to the chat page.
							FriendEntity friendEntity = new FriendEntity();
							friendEntity.setUserId(userEntity.getUserId());
							friendEntity.setUserName(userEntity.getUserName());
							friendEntity.setUserNickname(userEntity
									.getUserNickname());
							friendEntity.setUserHead(userEntity.getUserHead());
							friendEntity.setUserDescription(userEntity
									.getUserDescription());
							friendEntity.setUserAge(userEntity.getUserAge());
							friendEntity.setUserSex(userEntity.getUserSex());
							friendEntity.setUserBg(userEntity.getUserBg());
							friendEntity.setUserPhone(userEntity.getUserPhone());
							friendEntity.setSignName(userEntity.getSignName());
							friendEntity.setProvince(userEntity.getProvince());
							friendEntity.setCity(userEntity.getCity());
							friendEntity.setRemarks(userEntity.getRemarks());
							friendEntity.setIsSimple("0");
							friendEntity.setStarFriend(userEntity
									.getStarFriend());
							friendEntity.setGaiNumber(userEntity.getGaiNumber());
							friendEntity.setJob(userEntity.getJob());
							friendEntity.setCompany(userEntity.getCompany());
							friendEntity.setEmail(userEntity.getEmail());
							friendEntity.setConstellation(userEntity
									.getConstellation());
							friendEntity.setSchool(userEntity.getSchool());
							friendEntity.setAddr(userEntity.getAddr());
							friendEntity.setIsFriend(userEntity.getIsFriend());
							friendEntity.setUserBirthday(userEntity
									.getUserBirthday());
							friendEntity.setSpecialSign(userEntity
									.getSpecialSign());

							// Writes the fetched profile under the current user's id. postResolver
							// then signals the change, and getPictureURL fills picList before the
							// Intent is built.
							SQLiteDataController
									.updateFriend(
											UserSp.getInstance(mContext)
													.getUserId(null),
											friendEntity);

							// 通知 Message页面，联系人页面更新
							postResolver();
							getPictureURL(response);
							token.close();

							// Opens the profile view with pageType 3, passing the recent pictures,
							// the raw UserEntity and the FriendEntity built above.
							Intent intent = new Intent();
							intent.setClass(ContactsSearchActivity.this,
									StartChatActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("picList", picList);
							intent.putExtras(bundle);

							intent.putExtra("pageType", 3);
							intent.putExtra("userEntity", userEntity);
							intent.putExtra("userFriend", friendEntity);
							startActivity(intent);
						}
					}

					@Override
					public void onError(NetroidError error) {
						// On a network failure the dialog closes and a fixed "network error" toast
						// is shown.
						super.onError(error);
						token.close();
						ToastDialog.show(ContactsSearchActivity.this, "网络状态异常，请稍后重试",
								Toast.LENGTH_SHORT);
					}

				});
	}

	/**
	 * 发送一个空消息,使Message页面，联系人页面更新
	 */
	private void postResolver() {
		// Registers the observer on the friends URI only on the first call. With
		// notifyForDescendants true it also receives changes to paths under that URI.
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
		if (sendObserver == null) {
			sendObserver = new MainFragmentContacts.SendObserver(new Handler());
			resolver.registerContentObserver(uri, true, sendObserver);
		}
		ContentValues values = new ContentValues();
		// Inserts an empty ContentValues at the friends URI so observers of that URI can refresh.
		resolver.insert(uri, values);
	}

	/**
	 * 解析最新图片
	 */
	private void getPictureURL(String jsonStr) {
		// Reads data.latelyPic and adds each entry's pic_path to picList. A missing data object,
		// missing array or missing key throws, which is caught and printed, leaving whatever was
		// added before the failure.
		picList.clear();
		if (jsonStr == null || jsonStr.equals("null")) {

		}else {
			try {
				
				JSONArray listObj = new JSONObject(jsonStr)
						.optJSONObject("data").optJSONArray(
								"latelyPic");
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
	 * 获取群组信息
	 */
	private void searcGroupInfo(String roomID) {
		// Shows the progress dialog, then requests the group by its id, sent as text and encrypted
		// with the public key.
		token = QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));

		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				String.valueOf(roomID)));

		Netroid.queryEntity(mContext, Config.JSON_USER_GET_GROUP_INFO, params,
				new Listener<String>() {

					@Override
					public void onSuccess(String response) {
						// The dialog closes before parsing, so a parse failure in getGroupInfo
						// leaves no dialog open.
						token.close();
						getGroupInfo(response);
					}

					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						token.close();
						// Unlike netLoadDatas, this error toast shows the NetroidError text
						// itself.
						ToastDialog.show(ContactsSearchActivity.this,
								error.toString(), Toast.LENGTH_SHORT);
					}

				});
	}

	/**
	 * 解析群组信息，并跳转到群组信息页面
	 * 
	 * @param jsonStr
	 * @return flag
	 */
	private boolean getGroupInfo(String jsonStr) {

		// Parses the group response, records membership and member avatars, fills room and opens
		// the group page. Any JSON error is caught and printed, and the page is not opened.
		boolean flag = false;
		try {
			// 清除原来的数据
			picList.clear();
			JSONObject object = new JSONObject(jsonStr);
			String result = object.optString("result");
			MyApplication.getInstance().checkLoginStatus(this, result);
			// getJSONObject throws when groupInfo is absent, and a missing data object gives null
			// and then throws. Either way, control jumps to the catch before membership or
			// navigation.
			JSONObject groupInfoData = object.optJSONObject("data")
					.getJSONObject("groupInfo");
			JSONArray array = object.optJSONObject("data")
					.optJSONArray("groupUsers");

			if (result.equals("1")) {
				// For result "1", each member's avatar goes into picList in array order, and
				// isGroupMember becomes true if any member's userId equals mUserId.
				if (array != null && array.length() > 0) {
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = array.optJSONObject(i);
						String tempUserID = obj.getString("userId");
						if (mUserId.equals(tempUserID)) {
							isGroupMember = true;
						}
						picList.add(obj.getString("userHead"));
					}
				}
			}

			// Navigation requires result "1". The room's user JID is the admin's user id, and the
			// room JID is that id with Config.MUC_SERVICE appended.
			if (result.equals("1") && groupInfoData != null) {

				room.setRoomID(groupInfoData.optInt("id"));
				String userId = groupInfoData.getString("adminUserId");

				room.setRoomHeadUrl(groupInfoData.getString("groupHead"));
				room.setRoomName(groupInfoData.getString("gwGroupName"));
				room.setRoomDesc(groupInfoData.getString("description"));
				room.setUserJID(userId);
				room.setRoomJID(userId + Config.MUC_SERVICE);
				room.setRoomDesc(groupInfoData.getString("description"));
				room.setGwGroupId(groupInfoData.getString("gwGroupId"));

				// Opens the group info page with pageType 4, passing the filled room, the
				// membership flag and the member avatar list.
				Intent intent = new Intent();
				intent.setClass(this, StartChatActivity.class);
				intent.putExtra("roomInfo", room);
				intent.putExtra("pageType", 4);
				intent.putExtra("isGroupMember", isGroupMember);
				intent.putStringArrayListExtra("picList", picList);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

}
