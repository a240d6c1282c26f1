/*
 * Shows the signed-in user's contacts in three sections: starred friends and group chats in a
 * header, above a letter-indexed expandable list of the other friends. Rows are first read from
 * the local SQLite store and split by star flag and room flag. Two server requests, one for
 * friends and one for groups, then update the store, rebuild the in-memory lists and post a
 * message to mHandler, which re-sorts and redraws. A background ContactsThread per kind deletes
 * local rows the server no longer returns, and a ContentObserver on the friends URI rebuilds every
 * list from the store when notified. Pull-to-refresh reruns both requests and ends the spinner
 * once netRequestNum counts both successes down to zero, or on an error.
 */
package com.dratetix.gaixuntong.im.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.ContactsAdapter;
import com.dratetix.gaixuntong.im.bean.ContactsBean;
import com.dratetix.gaixuntong.im.bean.FindGroup;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.MucChatActivity;
import com.dratetix.gaixuntong.im.ui.activity.ContactsSearchActivity;
import com.dratetix.gaixuntong.im.ui.activity.PhoneContactsActivity;
import com.dratetix.gaixuntong.im.ui.activity.StartChatActivity;
import com.dratetix.gaixuntong.im.util.CommonAdapter;
import com.dratetix.gaixuntong.im.util.ContactsComparator;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.ViewHolder;
import com.dratetix.gaixuntong.im.view.AssortView;
import com.dratetix.gaixuntong.im.view.GXTTitleBar;
import com.dratetix.gaixuntong.im.view.LinearLayoutForListView;
import com.dratetix.gaixuntong.im.view.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the search bar and for pull-to-refresh. addOpenMenuListener must be called
 * before the view is created, because onCreateView hands mOpenMenuListener to the title bar.
 */
public class MainFragmentContacts extends Fragment implements View.OnClickListener,
		PullToRefreshExpandableListView.OnRefreshListener {
	/**
	 * Set in onCreateView from getActivity(); the friend request's error path casts it to Activity
	 * to show the toast.
	 */
	private Context mContext;
	private View contentview;
	/**
	 * Held per instance, like mAdapter and groupLabel; the instance that built its view owns it.
	 */
	private PullToRefreshExpandableListView mExpandableListView;
	private AssortView mAssortView;
	private RelativeLayout searchLayout, starLayout;
	private GXTTitleBar mGXTTitleBar;
	private MenuActivity.OpenMenuListener mOpenMenuListener;
	
	private ContactsAdapter mAdapter;
	/**
	 * Non-starred friends with room flag "0". ContactsAdapter is built over this list, and its
	 * sort call regroups the friends by letter.
	 */
	private List<ContactsBean> mDatas = new ArrayList<ContactsBean>();
	/**
	 * Group chats. Header clicks index this list by position, so the rows must stay in the order
	 * they were last bound in.
	 */
	private List<ContactsBean> mGroupDatas = new ArrayList<ContactsBean>();
	/**
	 * Rows with star flag 1, whatever their room flag. They are shown in the header and also kept
	 * in tempFriendDatas.
	 */
	private List<ContactsBean> mFocusDatas=new ArrayList<ContactsBean>();
	private PopupWindow popupWindow;
	/**
	 * The latest delete pass for friends (room flag "0") and for groups (room flag "1"). A new
	 * pass first interrupts and joins the previous pass of the same kind.
	 */
	private ContactsThread fThread, gThread;
	private ContactsObserver mContactsObserver;
	/**
	 * Starred and plain friends, passed to the search screen; group rows are kept out of it.
	 */
	private List<ContactsBean> tempFriendDatas = new ArrayList<ContactsBean>();
	

	private LinearLayoutForListView groupChat;
	private LinearLayoutForListView focusGruop;
	private TextView groupLabel;
	private CommonAdapter<ContactsBean> mGroupAdapter;

	private CommonAdapter<ContactsBean> mStatAdapter;

	private DisplayImageOptions options, groupOptions;

	private ContactsComparator contactsSort = new ContactsComparator();
	private String mUserId;
	/**
	 * Counts the outstanding refresh requests. onRefreshing sets it to 2, each successful friend
	 * or group response decrements it, and at zero the pull-to-refresh spinner closes.
	 */
	private Integer netRequestNum = 2;
	// 1: 刷新好友列表, 2: 刷新群聊列表
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// sort regroups mDatas by letter. Groups that appear after the change start
				// collapsed, so every group is expanded again.
				mAdapter.sort();
				mAdapter.notifyDataSetChanged();
				int groupCount = mAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					mExpandableListView.expandGroup(i);
				}
				if (mFocusDatas.size()>0) {
					starLayout.setVisibility(View.VISIBLE);
					focusGruop.setVisibility(View.VISIBLE);
				} else {
					starLayout.setVisibility(View.GONE);
					focusGruop.setVisibility(View.GONE);
				}
				// Sorted before bindView, so the header rows and the positions used by the click
				// listener follow the same order.
				Collections.sort(mFocusDatas, contactsSort);
				focusGruop.bindView();
				break;
			case 2:
				if (mGroupDatas.size() == 0) {
					groupLabel.setVisibility(View.GONE);
					groupChat.setVisibility(View.GONE);
				} else {
					groupLabel.setVisibility(View.VISIBLE);
					groupChat.setVisibility(View.VISIBLE);
				}
				Collections.sort(mGroupDatas, contactsSort);
				groupChat.bindView();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainFragmentContacts"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name, so the analytics page time
		// is closed.
		MobclickAgent.onPageEnd("MainFragmentContacts");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stays null when the view was never created, because registration happens in initDatas.
		if (mContactsObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mContactsObserver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept for the fragment's life. A later request gets the same tree
		// back and skips initialisation, observer registration and the network loads.
		if (contentview != null) {
			return contentview;
		}
		mContext = getActivity();
		contentview = inflater.inflate(R.layout.mainfragmentcontacts, container, false);
		mGXTTitleBar = (GXTTitleBar) contentview.findViewById(R.id.maincontacts_titlebar);
		// The title is empty; the listener must already have been set through addOpenMenuListener.
		mGXTTitleBar.init_default("", mOpenMenuListener);
		// initView must run before initDatas, which attaches listeners to searchLayout and a
		// header to mExpandableListView.
		initView(contentview);
		initDatas();
		return contentview;
	}

	private void initView(View v) {
		mExpandableListView = (PullToRefreshExpandableListView) v.findViewById(R.id.contacts_main_content);
		searchLayout = (RelativeLayout) v.findViewById(R.id.contacts_main_search_btn);
		mAssortView = (AssortView) v.findViewById(R.id.contacts_main_assort);
	}
	/**
	 * Null until loadDatas runs during the first onCreateView.
	 */
	public ContactsAdapter getmAdapter(){
		return mAdapter;
	}
	
	private void initDatas() {
		// User and group avatars share the same rounded, RGB_565, disk-cached settings. They
		// differ only in the placeholder image shown while loading, for an empty URL and on
		// failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.default_user_img).showImageOnFail(R.drawable.default_user_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		groupOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_group_img)
				.showImageForEmptyUri(R.drawable.default_group_img).showImageOnFail(R.drawable.default_group_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		searchLayout.setOnClickListener(this);
		mUserId = UserSp.getInstance(mContext).getUserId(null);
		// The header must exist before loadDatas, which binds adapters to groupChat and focusGruop
		// and toggles groupLabel and starLayout.
		addEListViewTitle();
		Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
		// The observer's Handler is created here on the calling thread, so onChange runs on that
		// thread and can touch views. Descendant URIs are included because the second argument is
		// true, and onDestroy removes the registration.
		mContactsObserver = new ContactsObserver(new Handler());
		getActivity().getContentResolver().registerContentObserver(uri, true, mContactsObserver);
		loadDatas();
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				// Child positions map through mAdapter's letter groups to a ContactsBean. Plain
				// friends open the chat screen with markStatus "1", while starred ones open it
				// from the header with "0". Returning false leaves the click unconsumed.
				intent.putExtra("userId", ((ContactsBean) mAdapter.getChild(groupPosition, childPosition)).getUserId());
				intent.putExtra("markStatus", "1");
				intent.putExtra("pageType", 1);
				intent.setClass(mContext, StartChatActivity.class);
				startActivity(intent);
				return false;
			}
		});
		mExpandableListView.setOnRefreshListener(this);
		mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// These fields are built once per listener, so one popup view and one text view are
			// reused for every letter.
			View view = LayoutInflater.from(mContext).inflate(R.layout.contact_pop_window, null);
			TextView msg = (TextView) view.findViewById(R.id.contact_pop_window_msg);
			int width = (int) getResources().getDimensionPixelSize(R.dimen.width_17_80);
			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
			}

			@Override
			public void onTouchAssortListener(String letters) {
				// Looks up the touched letter among the adapter's letter groups. A result of -1
				// means no friend starts with that letter, so the list does not move, but the
				// letter is still shown.
				int index = mAdapter.getAssort().getHashList().indexOfKey(letters);
				if (index != -1) {
					mExpandableListView.setSelectedGroup(index);
				}
				if (popupWindow != null) {
					popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					msg.setText(letters);
				} else {
					// Created on the first touch as a non-focusable square, each side the
					// width_17_80 dimension, centred over the window. Later touches reuse it.
					popupWindow = new PopupWindow(view, width, width, false);
					popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					msg.setText(letters);
				}
			}
		});
	}


	private void loadDatas() {
		// Only tempFriendDatas is cleared here; the other lists start empty because this runs
		// once, from initDatas.
		tempFriendDatas.clear();
		// Each row is routed by star flag first, so starred rows go to mFocusDatas even when they
		// are rooms. After that, room flag "0" goes to mDatas and any other flag to mGroupDatas.
		List<ContactsBean> userInfos = SQLiteDataController.getFriends("2", mUserId);
		for (ContactsBean tempContactsBean : userInfos) {
			System.out.println("tttt : "+tempContactsBean.getContent()+"---"+tempContactsBean.getUserNickName());
			if (1 ==tempContactsBean.getStarFriend() ) {
				mFocusDatas.add(tempContactsBean);
				tempFriendDatas.add(tempContactsBean);
			} else {
				if (tempContactsBean.getRoomFlag().equals("0")){
					mDatas.add(tempContactsBean);
					tempFriendDatas.add(tempContactsBean);
				}else{
					mGroupDatas.add(tempContactsBean);
				}
			}
		}
		Collections.sort(mFocusDatas, contactsSort);
		Collections.sort(mGroupDatas, contactsSort);
		// 2、群聊
		mGroupAdapter = new CommonAdapter<ContactsBean>(mContext, mGroupDatas, R.layout.contacts_item_child) {
			@Override
			public void convert(ViewHolder holder, ContactsBean tempContactsBean) {
			}
			@Override
			public void convert(ViewHolder holder, ContactsBean tempContactsBean, int pos) {
				TextView TvItemCName = holder.getView(R.id.contacts_item_child_nick);
				TvItemCName.setText(tempContactsBean.getUserNickName());
				ImageView ivItemCHeadIcon = holder.getView(R.id.contacts_item_child_iv);
				ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(tempContactsBean.getUserHead()), ivItemCHeadIcon, groupOptions);
			}
		};
		groupChat.setAdapter(mGroupAdapter);
		if (mGroupDatas.size() == 0) {
			groupLabel.setVisibility(View.GONE);
			groupChat.setVisibility(View.GONE);
		} else {
			groupLabel.setVisibility(View.VISIBLE);
			groupChat.setVisibility(View.VISIBLE);
		}
		// 3 ,关注朋友
		mStatAdapter = new CommonAdapter<ContactsBean>(mContext, mFocusDatas, R.layout.contacts_item_child) {
			@Override
			public void convert(ViewHolder holder, ContactsBean tempContactsBean) {
			}
			@Override
			public void convert(ViewHolder holder, ContactsBean tempContactsBean, int pos) {
				RelativeLayout mRLItem = holder.getView(R.id.contacts_item_child_rl);
				// Starred rows get the group_chat_bg background and the user avatar options.
				mRLItem.setBackgroundResource(R.drawable.group_chat_bg);
				TextView TvItemCName = holder.getView(R.id.contacts_item_child_nick);
				TvItemCName.setText(tempContactsBean.getUserNickName());
				ImageView ivItemCHeadIcon = holder.getView(R.id.contacts_item_child_iv);
				ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(tempContactsBean.getUserHead()), ivItemCHeadIcon, options);
			}
		};
		focusGruop.setAdapter(mStatAdapter);
		if (mFocusDatas.size()>0) {
			starLayout.setVisibility(View.VISIBLE);
			focusGruop.setVisibility(View.VISIBLE);
		} else {
			starLayout.setVisibility(View.GONE);
			focusGruop.setVisibility(View.GONE);
		}
		// Built last, with mHandler and over mDatas; the int argument 1 and the row layout are
		// passed through to ContactsAdapter.
		mAdapter = new ContactsAdapter(mContext, mHandler, mDatas, 1, R.layout.contacts_item_child);
		mExpandableListView.setAdapter(mAdapter);
		int groupCount = mAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}
		// Local rows are shown first. Both server requests then run, and their answers replace
		// these lists.
		netloadData();
		loadServerData(1);
	}
	public void netloadData() {
		final Map<String, String> params = new HashMap<String, String>();
		// The user id is RSA-encrypted with MyEncryptor's public key before it goes into the
		// request.
		String pasUser = RSACoder.encryptByPubkey(MyEncryptor.pubkey,UserSp.getInstance(mContext).getUserId(""));
		params.put("userId", pasUser);
		// 发送请求
		Netroid.queryEntity(mContext, Config.JSON_USER_jsonFriendsList, params, new Listener<String>() {
			@Override
			public void onSuccess(String content) {
				System.out.println("content : "+content);
				UserQueryResultData data = new UserQueryResultData();
				List<FriendEntity> userInfos = data.getFriendList_conver(mContext, content);
				MyApplication.getInstance().checkLoginStatus(getActivity(), data.getResult());
				final List<ContactsBean> tempDatas = new ArrayList<ContactsBean>();
				// The decrement happens before the friend list is checked, so a reply with no
				// friends still counts toward closing the refresh.
				synchronized(netRequestNum){
					netRequestNum--;
					if(netRequestNum.equals(0)){
						mExpandableListView.onRefreshFinish();
					}
				}
				
				if (userInfos != null && userInfos.size() > 0) {
					tempDatas.clear();
					for (FriendEntity tempContactsBean : userInfos) {
						// Each server friend is inserted if the store lacks it, otherwise updated.
						// The user name GW10000 is stored with room flag -1, is updated through
						// updateOfficialFriend and is left out of the displayed lists.
						if (!SQLiteDataController.isFriendExist(UserSp.getInstance(mContext).getUserId(null),tempContactsBean.getUserId())) {
							if (tempContactsBean.getUserName().equals("GW10000")) {
								tempContactsBean.setRoomFlag(-1);
							} else {
								tempContactsBean.setRoomFlag(0);
							}
							tempContactsBean.setIsSimple("0");
							SQLiteDataController.addFriend(UserSp.getInstance(mContext).getUserId(null), tempContactsBean);
						} else {
							if (tempContactsBean.getUserName().equals("GW10000")) {// 更新官方
								SQLiteDataController.updateOfficialFriend(
										UserSp.getInstance(mContext).getUserId(null), tempContactsBean);
							} else {// 更新非官方好友
								SQLiteDataController.updateFriend(
										UserSp.getInstance(mContext).getUserId(null), tempContactsBean);
							}
						}
						if (!(tempContactsBean.getUserName().equals("GW10000"))) {
							ContactsBean mContactsBean = new ContactsBean();
							String nickName = tempContactsBean.getUserNickname();
							String remarks = tempContactsBean.getRemarks();
						// The display name is the remark when one is set and non-empty, otherwise
						// the nickname. For example, remarks null with nickname X shows X.
						if (remarks != null && !remarks.equals("")) {
								mContactsBean.setUserNickName(remarks);
							} else
								mContactsBean.setUserNickName(nickName);
							mContactsBean.setUserHead(tempContactsBean.getUserHead());
							mContactsBean.setUserName(tempContactsBean.getUserName());
							mContactsBean.setStarFriend(tempContactsBean.getStarFriend());
							mContactsBean.setUserId(tempContactsBean.getUserId());
							tempDatas.add(mContactsBean);
						}
					}
					// run never checks the interrupt flag, so join blocks until the previous
					// friend pass ends, and only one pass per kind runs at a time. The new pass
					// receives the full server list, GW10000 included.
					if (fThread != null) {
						try {
							fThread.interrupt();
							fThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					fThread = new ContactsThread("0");
					fThread.setUserInfos(userInfos);
					fThread.start();
				}
				// These lines run even when the server list is null or empty, which leaves the
				// starred and plain friend sections empty. The split uses only the star flag,
				// since every row built above is a friend.
				mDatas.clear();
				mFocusDatas.clear();
				tempFriendDatas.clear();
				tempFriendDatas.addAll(tempDatas);
				for (ContactsBean tempContactsBean : tempDatas) {
					if (1 ==tempContactsBean.getStarFriend()) {
						mFocusDatas.add(tempContactsBean);
					} else {
						mDatas.add(tempContactsBean);
					}
				}
				// The redraw is posted to mHandler rather than done in this callback.
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onError(NetroidError error) {
				// Any friend error ends the spinner at once, even while the group request is still
				// running.
				mExpandableListView.onRefreshFinish();
				super.onError(error);
				ToastDialog.show((Activity) mContext, "网络状态异常，请稍后重试", Toast.LENGTH_SHORT);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void loadServerData(final int pageIndex) {
		Map<String, String> params = new HashMap<String, String>();
		String pasUser = RSACoder.encryptByPubkey(MyEncryptor.pubkey,UserSp.getInstance(mContext).getUserId(""));
		params.put("userId", pasUser);
		// Asks for one page of up to 10000 groups, so page 1 is meant to carry them all.
		params.put("page", pageIndex + "");
		params.put("pagesize", "10000");
		// 发送请求
		Netroid.queryEntity(mContext, Config.JSON_USER_jsonGroupList, params, new Listener<String>() {
			@Override
			public void onSuccess(String content) {
				System.out.println("content : "+content);
				UserQueryResultData data = new UserQueryResultData();
				// Nothing is stored unless the parse flag is 1 and the result is "1".
				int flag = data.parseData(content, 1010 + 10);
				MyApplication.getInstance().checkLoginStatus(getActivity(), data.getResult());
				// Like the friend request, this counts on every success, whatever the result.
				synchronized(netRequestNum){
					netRequestNum--;
					if(netRequestNum.equals(0)){
						mExpandableListView.onRefreshFinish();
					}
				}
				if ("1".equals(data.getResult())) {
					if (1 == flag) {
						List<FindGroup> findGroups = data.getFindGroups();
						List<ContactsBean> tempDatas = new ArrayList<ContactsBean>();
						if (findGroups != null && findGroups.size() > 0) {
							tempDatas.clear();
							List<FriendEntity> userInfos = new ArrayList<FriendEntity>();
							for (FindGroup findGroup : findGroups) {
								FriendEntity tempContactsBean =new FriendEntity();
								// Server groups are stored as friend rows with room flag 1. The
								// room JID goes in userId, the group id in groupId, the admin user
								// id in roomId, and the current time in milliseconds becomes the
								// creation time.
								tempContactsBean.setGroupId(findGroup.getID());
								tempContactsBean.setUserHead(findGroup.getGroupHeader());
								tempContactsBean.setUserNickname(findGroup.getGrouName());
								tempContactsBean.setUserDescription(findGroup.getdescription());
								tempContactsBean.setUserId(findGroup.getRoomJid());
								tempContactsBean.setRoomId(findGroup.getadminUserId());
								String curDate =String.valueOf(new Date().getTime());
								tempContactsBean.setTimeCreate(curDate+"");
								tempContactsBean.setRoomFlag(1);
								tempContactsBean.setIsSimple("0");
								userInfos.add(tempContactsBean);
								// Inserted when the store lacks this room JID, otherwise updated.
								if (!SQLiteDataController.isFriendExist(mUserId, tempContactsBean.getUserId())) {
									SQLiteDataController.addFriend(mUserId, tempContactsBean);
								} else {
									SQLiteDataController.updateFriend(mUserId, tempContactsBean);
								}
								ContactsBean mContactsBean = new ContactsBean();
								mContactsBean.setUserName(tempContactsBean.getUserName());
								mContactsBean.setUserHead(tempContactsBean.getUserHead());
								mContactsBean.setUserNickName(tempContactsBean.getUserNickname());
								mContactsBean.setUserId(tempContactsBean.getUserId());
								mContactsBean.setGroupId(tempContactsBean.getGroupId());
								tempDatas.add(mContactsBean);
							}
							// As with friends, run ignores the interrupt, so join waits for the
							// previous group pass to finish.
							if (gThread != null) {
								try {
									gThread.interrupt();
									gThread.join();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							gThread = new ContactsThread("1");
							gThread.setUserInfos(userInfos);
							gThread.start();
							if (tempDatas.size() >= 0) {
								// mGroupDatas is replaced only when the server returned at least
								// one group. An empty or failed reply leaves the previous groups
								// on screen.
								mGroupDatas.clear();
								mGroupDatas.addAll(tempDatas);
								Message msg = Message.obtain();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
			@Override
			public void onError(NetroidError error) {
				// Group errors show no toast; they only end the spinner.
				super.onError(error);
				mExpandableListView.onRefreshFinish();
			}
		});
	}

	private void addEListViewTitle() {
		// The header holds the group, phone contacts and starred sections. It is added to the pull
		// list as a header, so it scrolls with the letter groups.
		View v = LayoutInflater.from(mContext).inflate(R.layout.contacts_title, null);
		groupChat = (LinearLayoutForListView) v.findViewById(R.id.contacts_title_group_chat);
		groupLabel = (TextView) v.findViewById(R.id.contact_item_title_tv);
		RelativeLayout phoneContactsLayout = (RelativeLayout) v.findViewById(R.id.contacts_title_phone_contacts_item);
		phoneContactsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, PhoneContactsActivity.class);
				startActivity(intent);
			}
		});
		focusGruop = (LinearLayoutForListView) v.findViewById(R.id.contacts_title_focus_gruop);
		starLayout=(RelativeLayout) v.findViewById(R.id.contact_item_title_star_layout);
		focusGruop.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClicked(View v, Object item, int pos) {
				Intent intent = new Intent();
				// The position indexes mFocusDatas directly, which matches the rows only while
				// that list keeps the order it was last bound in.
				intent.putExtra("userId", (mFocusDatas.get(pos)).getUserId());
				intent.putExtra("markStatus", "0");
				intent.putExtra("pageType", 1);
				intent.setClass(mContext, StartChatActivity.class);
				startActivity(intent);
			}
		});

		groupChat.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClicked(View v, Object item, int pos) {
				MucRoom room = new MucRoom();
				// The room JID is the stored userId plus Config.MUC_SERVICE. The name, avatar and
				// group id come from the same row, and the room is passed as the muc_room extra.
				room.setRoomJID(mGroupDatas.get(pos).getUserId() + Config.MUC_SERVICE);
				room.setRoomName(mGroupDatas.get(pos).getUserNickName());
				room.setRoomHeadUrl(mGroupDatas.get(pos).getUserHead());
				room.setRoomID(mGroupDatas.get(pos).getGroupId());
				Intent intent = new Intent(getActivity(), MucChatActivity.class);
				intent.putExtra("muc_room", room);
				getActivity().startActivity(intent);
			}
		});
		// Added here, before loadDatas sets the adapter on the list.
		mExpandableListView.addHeaderView(v);
	}

	/**
	 * Only stored here; it takes effect when onCreateView passes it to the title bar.
	 */
	public void addOpenMenuListener(MenuActivity.OpenMenuListener ol) {
		this.mOpenMenuListener = ol;
	}
	public void changehead(String headpath){
		// The title bar is null until onCreateView, so calls made before then are ignored.
		if(mGXTTitleBar != null){
			mGXTTitleBar.changeHead(headpath);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_main_search_btn:
			Intent intent = new Intent();
			intent.setClass(mContext, ContactsSearchActivity.class);
			Bundle bundle = new Bundle();
			// Both fields are ArrayLists, so the Serializable casts hold. Groups and
			// tempFriendDatas reach the search screen under separate keys.
			bundle.putSerializable("mGroupDatas", (Serializable) mGroupDatas);
			bundle.putSerializable("mfriendDatas", (Serializable) tempFriendDatas);
			intent.putExtras(bundle);
			startActivity(intent);
			break;


		}
	}

	/**
	 * Runs on the Handler given in initDatas when the friends URI is notified. It rebuilds all
	 * four lists from the store with the same split as loadDatas, then redraws each section
	 * directly instead of through mHandler.
	 */
	public class ContactsObserver extends ContentObserver {
		public ContactsObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// All lists are cleared first, so rows the store no longer holds disappear from every
			// section.
			mDatas.clear();
			mGroupDatas.clear();
			mFocusDatas.clear();
			tempFriendDatas.clear();
			List<ContactsBean> userInfos = SQLiteDataController.getFriends("2", mUserId);
			for (ContactsBean tempContactsBean : userInfos) {
				if (1 ==tempContactsBean.getStarFriend()) {
					mFocusDatas.add(tempContactsBean);
					tempFriendDatas.add(tempContactsBean);
				} else {
					if (tempContactsBean.getRoomFlag().equals("0")) {
						mDatas.add(tempContactsBean);
						tempFriendDatas.add(tempContactsBean);
					} else {
						mGroupDatas.add(tempContactsBean);
					}
				}
			}
			mAdapter.sort();
			mAdapter.notifyDataSetChanged();
			int groupCount = mAdapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				mExpandableListView.expandGroup(i);
			}
			if (mGroupDatas.size() == 0) {
				groupLabel.setVisibility(View.GONE);
				groupChat.setVisibility(View.GONE);
			} else {
				groupLabel.setVisibility(View.VISIBLE);
				groupChat.setVisibility(View.VISIBLE);
			}
			Collections.sort(mGroupDatas, contactsSort);
			groupChat.bindView();
			if (mFocusDatas.size()>0) {
				starLayout.setVisibility(View.VISIBLE);
				focusGruop.setVisibility(View.VISIBLE);
			} else {
				starLayout.setVisibility(View.GONE);
				focusGruop.setVisibility(View.GONE);
			}
			Collections.sort(mFocusDatas, contactsSort);
			focusGruop.bindView();
		}

	}

	/**
	 * Adds nothing to ContentObserver, so onChange keeps the base behaviour.
	 */
	public static class SendObserver extends ContentObserver {
		public SendObserver(Handler handler) {
			super(handler);
		}
	}

	/**
	 * Deletes the local rows of one room flag that are missing from the server list it is given.
	 * setUserInfos must be called before start, because run reads userInfos without a null check.
	 */
	protected class ContactsThread extends Thread {
		private String roomFlag;
		private List<FriendEntity> userInfos;
		public ContactsThread(String roomFlag) {
			this.roomFlag = roomFlag;
		}

		public void setUserInfos(List<FriendEntity> userInfos) {
			this.userInfos = userInfos;
		}

		@Override
		public void run() {
			List<ContactsBean> localInfos = SQLiteDataController.getFriends(roomFlag,
					mUserId);
			for (ContactsBean tempContactsBean : localInfos) {
				// isExist counts the server entries checked before a match and equals size only
				// when none matched. With 3 entries and the local id absent, it reaches 3 and the
				// row is deleted; a match at index 1 stops it at 1 and the row stays. Both callers
				// start a pass only for a non-empty list.
				int isExist = 0;
				int size = userInfos.size();
				String userId = tempContactsBean.getUserId();
				for (FriendEntity tempContactsBean2 : userInfos) {
					if (tempContactsBean2.getUserId().equals(userId)) {
						break;
					} else {
						isExist++;
					}
				}
				if (size == isExist) {
					// 服务器列表中不存在，从数据库中删除
					System.out.println("come here");
					SQLiteDataController.delActiveUserFriends(mUserId, userId);
				}
			}
		}
	}

	@Override
	public void onRefreshing() {
		// Resets the counter before starting both requests, so two successes close the spinner.
		netRequestNum = 2;
		loadServerData(1);
		netloadData();
	}

	/**
	 * Left empty; all groups arrive in the single page that loadServerData requests.
	 */
	@Override
	public void onLoadMoring() {
		
	}
}
