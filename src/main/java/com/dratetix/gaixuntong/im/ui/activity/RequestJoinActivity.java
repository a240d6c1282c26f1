/*
 * Lets the user send either a friend request or a request to join a group, chosen by the Intent's
 * "pageType" extra (1 for a friend, 2 for a group). onCreate reads the matching serializable
 * extra; initView then looks up the views and initDatas wires the clicks and fills the header from
 * that object. Tapping submit sends the request: friends go through Netroid, while groups go
 * through a direct xUtils POST that also carries the session token. Each request shows a progress
 * token and closes it on every outcome. On success the screen closes; when the server rejects the
 * request, its message is shown and the screen stays open.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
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
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RequestJoinActivity extends Activity implements OnClickListener {
	private EditText descET;
	private TextView submitBtn;
	private RelativeLayout backBtn;
	private Context mContext = this;
	/**
	 * Defaults to 0 when the extra is absent; with 0 neither mFriendEntity nor mRoom is loaded,
	 * the header stays empty and submit does nothing.
	 */
	private int pageType;
	private FriendEntity mFriendEntity;
	private MucRoom mRoom;
	private TextView nickName;
	private TextView GWNumber;
	private ImageView headIcon;
	private DisplayImageOptions options;
	private DisplayImageOptions groupOption;
	/**
	 * Kept as a field because the anonymous callbacks close it; each submit replaces it with a new
	 * token.
	 */
	private QueueDialog.Token token;
	
	private Dialog mLoadDlg;
	
	private DialogSetting dialogSetting = new DialogSetting();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.request_join_main);
		
		pageType = getIntent().getIntExtra("pageType", 0);
		Intent mIntent = getIntent();
		if (1 == pageType) {
			mFriendEntity = (FriendEntity) mIntent.getSerializableExtra("friendEntity");
		}else if (2 == pageType) {
			mRoom = (MucRoom) mIntent.getSerializableExtra("room");
		}
		MyApplication.getInstance().addActivity(this);
		// initView must run first, because initDatas sets click listeners on the views it finds.
		initView();
		initDatas();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RequestJoinActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RequestJoinActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		nickName = (TextView) findViewById(R.id.request_join_main_user_nick);
		GWNumber = (TextView) findViewById(R.id.request_join_main_gw_number);
		descET = (EditText)findViewById(R.id.request_join_main_desc);
		submitBtn = (TextView)findViewById(R.id.request_join_main_submit);
		backBtn = (RelativeLayout)findViewById(R.id.request_join_main_back_btn);
		headIcon = (ImageView) findViewById(R.id.request_join_main_icon);
	}
	private void initDatas(){
		// Person avatars and group avatars use separate option sets that differ only in their
		// placeholder image, so each mode shows a fitting default.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_user_img)
		.showImageForEmptyUri(R.drawable.default_user_img)
		.showImageOnFail(R.drawable.default_user_img).bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		
		groupOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_group_img)
		.showImageForEmptyUri(R.drawable.default_group_img)
		.showImageOnFail(R.drawable.default_group_img).bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		if (1 == pageType) {
			nickName.setText(mFriendEntity.getUserNickname());
			GWNumber.setText(mFriendEntity.getGaiNumber());
			ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mFriendEntity.getUserHead()), headIcon, options);
			
		}else if (2 == pageType) {
			nickName.setText(mRoom.getRoomName());
			// Group mode shows a fixed label followed by the group's ID in place of a user number,
			// and relabels the submit button.
			GWNumber.setText(new StringBuffer().append("群ID:").append(mRoom.getGwGroupId()));
			ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mRoom.getRoomHeadUrl()), headIcon, groupOption);
			submitBtn.setText("申请");
		}
	}

	private void addFriend() {
		token = QueueDialog.show(mContext, dialogSetting);
		// MyResultListener from the app's web package is attached to the token before the request
		// is sent.
		token.setsListener(new MyResultListener(mContext));
		HashMap<String, String> params = new HashMap<String, String>();
		// The sender and target user ids are RSA-encrypted with the shared public key; the remark
		// text the user typed is sent as entered.
		params.put("fromUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId(null)));
		params.put("toUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mFriendEntity.getUserId()));
		params.put("remark", descET.getText().toString());
		Netroid.queryEntity(mContext, Config.JSON_USER_addFriend, params,new Listener<String>() {
			@Override
			public void onSuccess(String content) {
				// Closed first, so the dialog goes away even when the reply cannot be parsed into
				// a map.
				token.close();
				UserQueryResultData resultData = new UserQueryResultData();
				// parseCommonJson returns a map with "result" and "tag" keys, or null; with null,
				// or when either value is empty, no message is shown.
				Map<String, String> datas = resultData.parseCommonJson(content, 1004);
				MyApplication.getInstance().checkLoginStatus(RequestJoinActivity.this, resultData.getResult());
				if (null != datas) {
					String result = datas.get("result");
					String tag = datas.get("tag");
					if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(tag)) {
						// Both "1" and "2" count as a successful send: a success toast appears and
						// the screen closes. "0" shows the server's tag text, and any other code
						// shows a generic retry message.
						if ("1".equals(result) || "2".equals(result)) {
							
							ToastDialog.show(RequestJoinActivity.this, "添加好友请求已发送成功", Toast.LENGTH_SHORT);
							finish();
						}else if ("0".equals(result)) {
							ToastDialog.show(RequestJoinActivity.this, tag, Toast.LENGTH_SHORT);
						}else {
							ToastDialog.show(RequestJoinActivity.this, "请求添加错误，请重新发送", Toast.LENGTH_SHORT);
						}
					}
				}
			};
			
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				// On a network error the screen stays open so the user can submit again.
				token.close();
				ToastDialog.show(RequestJoinActivity.this, "网络异常", Toast.LENGTH_SHORT);
			}
			
		});
	}
	private void addGroup() {
		token = QueueDialog.show(mContext, dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		RequestParams params = new RequestParams();
		String pasUserId = RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId(""));
		// Unlike addFriend, this request carries the encrypted user id and the stored session
		// token itself. The same encrypted id is reused as fromUserId.
		params.addBodyParameter("tokenUserId", pasUserId);
		params.addBodyParameter("token", UserSp.getInstance(this).getToken(""));
		params.addBodyParameter("fromUserId", pasUserId);
		// The join request is addressed to the room's user JID, with the numeric room ID converted
		// to a string and encrypted as the group id.
		params.addBodyParameter("toUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mRoom.getUserJID()));
		params.addBodyParameter("groupId",  RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(mRoom.getRoomID())));
		params.addBodyParameter("remark", descET.getText().toString());
		HttpUtils http = new HttpUtils();
		// Socket read and connection timeouts are both 30 seconds; when either runs out, onFailure
		// shows the timeout toast.
		http.configSoTimeout(30 * 1000);
		http.configTimeout(30 * 1000);
		http.send(HttpRequest.HttpMethod.POST, Config.JSON_USER_jsonJionGroup, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				token.close();
				UserQueryResultData resultData = new UserQueryResultData();
				// Parses the reply with the code 1023, and only the parsed result and tag are used
				// below.
				resultData.parseData(responseInfo.result, 1023);
				MyApplication.getInstance().checkLoginStatus(RequestJoinActivity.this, resultData.getResult());
				// Codes "1" and "2" show the server's tag and close the screen, and "0" shows the
				// tag and stays open. Any other code shows nothing, leaving the user on the form
				// with the dialog closed.
				if ("1".equals(resultData.getResult()) || "2".equals(resultData.getResult())) {
					ToastDialog.show(RequestJoinActivity.this, resultData.getTag(), Toast.LENGTH_SHORT);
					finish();
				}else if ("0".equals(resultData.getResult())) {
					ToastDialog.show(RequestJoinActivity.this, resultData.getTag(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				token.close();
				ToastDialog.show(RequestJoinActivity.this, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.request_join_main_back_btn:
			finish();
			break;
		case R.id.request_join_main_submit:
			// Submit sends the request that matches pageType; any other pageType sends nothing.
			if (1 == pageType) {
				addFriend();
			}else if (2 == pageType) {
				addGroup();
			}
			break;
		default:
			break;
		}
	}

}
