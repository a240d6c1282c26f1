/*
 * Shows contacts as an expandable list in which each group is one index key and its children are
 * the contacts filed under it. The constructor calls sort(), which files every ContactsBean into
 * mAssort's HashList, orders the keys with LanguageComparatorCN and each group with
 * ContactsComparator; all the group and child getters then read that HashList by index. pageType
 * is fixed at construction and picks the row layout and behaviour: 1, 3 and 4 show friend rows (3
 * adds a selection checkbox), and 2 shows phone contacts with a status button that invites by SMS
 * or opens StartChatActivity. Two private network methods chain a user lookup by name into a
 * profile fetch and share the token dialog, picList and the clickMe counter.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.StartChatActivity;
import com.dratetix.gaixuntong.im.util.AssortPinyinList;
import com.dratetix.gaixuntong.im.util.ContactsComparator;
import com.dratetix.gaixuntong.im.util.HashList;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.LanguageComparatorCN;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the HashList that mAssort.getHashList() returned at the last sort(); every getter
	 * indexes groups and children through it.
	 */
	public HashList<String, ContactsBean> hashList;
	/**
	 * Kept by reference, so callers that change this list must call sort() again before the view
	 * refreshes.
	 */
	private List<ContactsBean> mDatas;
	private Context mContext;
	private AssortPinyinList mAssort = new AssortPinyinList();
	private LanguageComparatorCN cnSort = new LanguageComparatorCN();
	private ContactsComparator contactsSort = new ContactsComparator();
	private LayoutInflater mInflater;
	private Handler mHandler;
	private int pageType;
	private int layoutId;
	private DisplayImageOptions options;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * Handle of the progress dialog opened in netLoadDatas; it stays open across the chained
	 * request and is closed by whichever callback ends the chain.
	 */
	private QueueDialog.Token token;
	/**
	 * Recent picture paths of a looked-up user; created in the status-2 click branch and refilled
	 * by getPictureURL before being passed to StartChatActivity.
	 */
	private ArrayList<String> picList;

	/**
	 * Click counter for the status-2 button; it is set back to 0 at the end of that branch and by
	 * every network callback that ends a request chain.
	 */
	private int clickMe=0;

	public ContactsAdapter(Context context, Handler handler,
			List<ContactsBean> mDatas, int pageType,int layoutId) {
		this.mContext = context;
		this.mHandler = handler;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.default_user_img)
				.showImageOnFail(R.drawable.default_user_img)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.layoutId=layoutId;
		this.pageType = pageType;
		
		// A null list is replaced by an empty one so sort() and the counts work on zero contacts.
		if(null==this.mDatas){
			this.mDatas=new ArrayList<ContactsBean>();
		}
		sort();
	}

	/**
	 * Rebuilds the grouping from scratch. The old lists are cleared first so that calling it again
	 * does not file each contact a second time. Keys are then ordered with cnSort, and each
	 * group's list is sorted in place with contactsSort, so a group holding two contacts ends up
	 * in ContactsComparator order.
	 */
	public void sort() {
		mAssort.getHashList().clear();
		if (hashList != null) {
			hashList.clear();
		}
		ContactsBean contact = null;
		for (int i = 0; i < mDatas.size(); i++) {
			contact = mDatas.get(i);
			mAssort.getHashList().add(contact);
		}
		hashList = mAssort.getHashList();
		hashList.sortKeyComparator(cnSort);
		int length = hashList.size();
		for (int i = 0; i < length; i++) {
			Collections.sort(hashList.getValueListIndex(i), contactsSort);
		}
	}

	/**
	 * One group per distinct key created by sort().
	 */
	@Override
	public int getGroupCount() {
		return hashList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return hashList.getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return hashList.getValueListIndex(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return hashList.getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are only the position inside their group, so two groups share ids; hasStableIds()
	 * returning false keeps the list from relying on them.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ContactsTitle holder = null;
		if (convertView == null) {
			holder = new ContactsTitle();
			// The header view is reused, so the pageType 1 divider hiding only needs to happen
			// once when it is inflated.
			convertView = mInflater.inflate(R.layout.contacts_item_title, null);
			convertView.setClickable(true);
			holder.title = (TextView) convertView
					.findViewById(R.id.contact_item_title_tv);
			if (1 == pageType) {
				convertView.findViewById(R.id.contact_item_title_v)
						.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ContactsTitle) convertView.getTag();
		}
		// The header text is the group's key, taken by the same index used for getGroup.
		holder.title.setText((String) mAssort.getHashList().getKeyIndex(
				groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ContactsItem holder = null;
		if (convertView == null) {
			holder = new ContactsItem();
			// Reused rows are only valid because pageType never changes: a holder built for type 2
			// has no nick or selIcon view, and one built for types 1, 3 or 4 has no status or
			// fristName view.
			if (1 == pageType || 3 == pageType || 4 == pageType) {
				convertView = mInflater.inflate(layoutId, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.contacts_item_child_iv);
				holder.selIcon = (ImageView) convertView
						.findViewById(R.id.contacts_item_child_select_btn);
				holder.nick = (TextView) convertView
						.findViewById(R.id.contacts_item_child_nick);
				holder.name = (TextView) convertView
						.findViewById(R.id.contacts_item_child_name);
				holder.contentLayout = (RelativeLayout) convertView
						.findViewById(R.id.contacts_item_child_rl);
				if (3 == pageType) {
					holder.selIcon.setVisibility(View.VISIBLE);
				}
			} else if (2 == pageType) {
				convertView = mInflater.inflate(layoutId, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.phone_contacts_item_child_name);
				holder.status = (TextView) convertView
						.findViewById(R.id.phone_contacts_child_status);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.phone_contacts_item_child_iv);
				holder.fristName = (TextView) convertView
						.findViewById(R.id.phone_contacts_item_child_frist_name);
			}
			convertView.setTag(holder);
		} else {
			holder = (ContactsItem) convertView.getTag();
		}
		HashList<String, ContactsBean> hashList = mAssort.getHashList();
		// Every bound value is set again on each call, because a recycled row still shows the
		// previous contact's data.
		if (1 == pageType || 3 == pageType || 4 == pageType) {
			ContactsBean bean = hashList.getValueIndex(groupPosition,
					childPosition);
			holder.nick.setText(bean.getUserNickName());
			holder.name.setText(bean.getUserName());
			ImageLoader.getInstance().displayImage(
					HeadUtil.getHeadUrl(bean.getUserHead()), holder.icon,
					options);
			// In selection mode the checkbox image mirrors the bean's isSel flag, so the selection
			// state lives on the bean and not on the view.
			if (3 == pageType) {
				if (bean.getIsSel()) {
					holder.selIcon.setImageResource(R.drawable.group_checkbox_on);
				} else {
					holder.selIcon
							.setImageResource(R.drawable.group_checkbox_off);
				}
			}
		} else if (2 == pageType) {
			final ContactsBean bean = hashList.getValueIndex(groupPosition,
					childPosition);
			final String userName = bean.getUserName();
			holder.name.setText(userName);
			final String statusStr = bean.getStatus();
			final String phoneStr = bean.getUserPhone();
			// Status is matched as a string; "0" is an invite row, "1" an already added row and
			// "2" an addable row. Any other value leaves the row as it was last bound, and a null
			// status throws here.
			if (statusStr.equals("0")) {
				holder.status.setText("邀请");
				holder.status
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.phone_invite_btn));
				holder.status.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				holder.fristName.setVisibility(View.VISIBLE);
				// The first character of the name fills the round placeholder, so a status-0
				// contact needs a non-empty name.
				holder.fristName.setText(userName.subSequence(0, 1));
				holder.icon
						.setBackgroundResource(R.drawable.phone_contact_icon_shape);
				// Any image load still pending for this recycled ImageView is cancelled so an
				// older contact's avatar cannot land on this placeholder row.
				ImageLoader.getInstance().cancelDisplayTask(holder.icon);
				holder.icon.setImageBitmap(null);
			} else if (statusStr.equals("1")) {
				holder.status.setText("已添加");
				holder.status.setBackgroundColor(mContext.getResources()
						.getColor(
								android.R.color.white));
				holder.status.setTextColor(mContext.getResources().getColor(
						R.color.phone_text_color));
				ImageLoader.getInstance().displayImage(
						HeadUtil.getHeadUrl(bean.getUserHead()), holder.icon,
						options);
				holder.fristName.setVisibility(View.GONE);
			} else if (statusStr.equals("2")) {
				holder.status.setText("添加");
				holder.status.setBackgroundDrawable(mContext.getResources()
						.getDrawable(
								R.drawable.phone_add_btn));
				holder.status.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				ImageLoader.getInstance().displayImage(
						HeadUtil.getHeadUrl(bean.getUserHead()), holder.icon,
						options);
				holder.fristName.setVisibility(View.GONE);
			}
			// A new listener is set on each bind so that it captures this row's bean, status and
			// phone number and not the values of a contact shown earlier in the same view.
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (statusStr.equals("0")) {
						String msgStr = "joing together！连接千万商城会员的利器横空出世啦,全新的即时通讯APP——快聊！聊天、组群、分享动态,马上呼朋唤友行动起来！www.shop.example,注册下载";
						// SENDTO with an smsto: URI and the sms_body extra opens the SMS app with
						// the recipient and text filled in; mContext must be an Activity for the
						// cast.
						Intent sendIntent = new Intent(
								"android.intent.action.SENDTO", Uri
										.parse("smsto:" + phoneStr));
						sendIntent.putExtra("sms_body", msgStr);
						((Activity) mContext).startActivity(sendIntent);
					} else if (statusStr.equals("2")) {
						// clickMe goes from 0 to 1, the branch below runs, and it is put back to 0
						// before returning.
						clickMe++;
						if(1==clickMe){
							picList=new ArrayList<String>();
							final String userId = bean.getUserId();
							// Only a non-empty userId can open the chat screen; otherwise an error
							// toast is shown instead.
							if(null!=userId&&!userId.equals("")){
								Intent subIntent = new Intent();
								subIntent.putExtra("userId",userId);
								subIntent.putExtra("markStatus","0");
								// pageType 1 and markStatus "0" are passed for StartChatActivity
								// to read.
								subIntent.putExtra("pageType",1);
								subIntent.setClass(mContext, StartChatActivity.class);
								mContext.startActivity(subIntent);
							}else{
								ToastDialog.show((Activity)mContext,"数据异常！",Toast.LENGTH_SHORT);
							}
							clickMe=0;
						}
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ContactsTitle {
		TextView title;
	}

	private class ContactsItem {
		TextView name;
		RelativeLayout contentLayout;
		ImageView icon;
		ImageView selIcon;
		TextView nick;
		TextView status;
		TextView fristName;
	}

	public AssortPinyinList getAssort() {
		return mAssort;
	}
	
	/**
	 * First step of the lookup chain: shows the queue dialog, then asks the server for the user
	 * whose name is sent RSA-encrypted with MyEncryptor.pubkey.
	 */
	private void netLoadDatas(final String userName){
		token = QueueDialog.show(mContext,dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", RSACoder.encryptByPubkey(MyEncryptor.pubkey,userName));
		
		Netroid.queryEntity(mContext, Config.JSON_USER_jsonUserByNameP, params, new Listener<String>() {

			@Override
			public void onSuccess(String json) {
				UserQueryResultData urData = new UserQueryResultData();
				urData.parseData(json,0);
				// The result code is passed on to checkLoginStatus before the payload is used.
				MyApplication.getInstance().checkLoginStatus(mContext,
						urData.getResult());
				
				UserEntity userEntity = urData.getUserResultData()
						.getUserEntity();
				// When the user is found the dialog stays open and netLoadMoreDatas continues the
				// chain; otherwise the dialog is closed, the counter reset and a not-found toast
				// shown.
				if (null != userEntity) {
					netLoadMoreDatas(userEntity.getUserId());
				} else {
					token.close();
					clickMe=0;
					ToastDialog.show((Activity) mContext,
							"查无此人", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				token.close();
				clickMe=0;
				ToastDialog.show((Activity) mContext,"网络状态异常，请稍后重试",
						Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Second step: fetches the profile of viewUserId as seen by the logged-in user, both ids sent
	 * RSA-encrypted.
	 */
	private void netLoadMoreDatas(final String viewUserId) {
		Map<String, String> params = new HashMap<String, String>();
		UserSp sp = UserSp.getInstance(mContext);
		params.put("userId", RSACoder.encryptByPubkey(
				MyEncryptor.pubkey, sp.getUserId(null)));
		params.put("viewUserId",RSACoder.encryptByPubkey(
				MyEncryptor.pubkey, viewUserId));

		Netroid.queryEntity(mContext, Config.JSON_USER_VIEWIFO, params,
				new Listener<String>() {
					@Override
					public void onSuccess(String json) {
						UserQueryResultData userQueryResultData = new UserQueryResultData();
						// The response is parsed with code 1030, unlike the 0 used for the name
						// lookup.
						userQueryResultData.parseData(json, 1030);
						MyApplication.getInstance().checkLoginStatus(mContext,
								userQueryResultData.getResult());
						UserEntity entity = userQueryResultData
								.getUserResultData().getUserEntity();

						// Copies the fetched profile field by field into a FriendEntity marked
						// isSimple "0", then stores it under the current user's id before the chat
						// screen opens.
						FriendEntity friendEntity = new FriendEntity();
						friendEntity.setUserId(entity.getUserId());
						friendEntity.setUserName(entity.getUserName());
						friendEntity.setUserNickname(entity.getUserNickname());
						friendEntity.setUserHead(entity.getUserHead());
						friendEntity.setUserDescription(entity
								.getUserDescription());
						friendEntity.setUserAge(entity.getUserAge());
						friendEntity.setUserSex(entity.getUserSex());
						friendEntity.setUserBg(entity.getUserBg());
						friendEntity.setUserPhone(entity.getUserPhone());
						friendEntity.setSignName(entity.getSignName());
						friendEntity.setProvince(entity.getProvince());
						friendEntity.setCity(entity.getCity());
						friendEntity.setRemarks(entity.getRemarks());
						friendEntity.setIsSimple("0");
						friendEntity.setStarFriend(entity.getStarFriend());
						friendEntity.setGaiNumber(entity.getGaiNumber());
						friendEntity.setJob(entity.getJob());
						friendEntity.setCompany(entity.getCompany());
						friendEntity.setEmail(entity.getEmail());
						friendEntity.setConstellation(entity.getConstellation());
						friendEntity.setSchool(entity.getSchool());
						friendEntity.setAddr(entity.getAddr());
						friendEntity.setIsFriend(entity.getIsFriend());
						friendEntity.setUserBirthday(entity.getUserBirthday());
						friendEntity.setSpecialSign(entity.getSpecialSign());

						SQLiteDataController.updateFriend(UserSp.getInstance(
								mContext).getUserId(null), friendEntity);
						
						// getPictureURL clears and refills picList, so picList must already exist;
						// the status-2 click branch creates it.
						getPictureURL(json);
						
						Intent intent = new Intent();
						intent.setClass(mContext, StartChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("picList",picList);
						intent.putExtras(bundle);
						// The chat screen receives pageType 3 together with the profile, the
						// stored friend entity and the picture list.
						intent.putExtra("pageType", 3);
						intent.putExtra("userEntity", entity);
						intent.putExtra("userFriend",friendEntity);
						mContext.startActivity(intent);
						// The dialog is closed and the counter reset only after the activity is
						// started, ending the chain.
						token.close();
						clickMe=0;
					}

					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						token.close();
						clickMe=0;
						ToastDialog.show((Activity) mContext,"网络状态异常，请稍后重试",
								Toast.LENGTH_SHORT);
					}
				});
	}
	
	/**
	 * Fills picList with the pic_path of each object in data.latelyPic. A null body or the literal
	 * text "null" leaves the list empty.
	 */
	private void getPictureURL(String json) {
		picList.clear();
		if (null != json && !json.equals("null")) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(json);
				JSONObject dataObject = jsonObject.optJSONObject("data");
				JSONArray listObj = dataObject.optJSONArray("latelyPic");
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
}
