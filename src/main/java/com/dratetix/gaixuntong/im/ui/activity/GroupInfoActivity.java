/*
 * Shows one group chat's details and lets the user manage their membership in it. onCreate reads
 * the group's name, description, id and JID from the intent, then initView binds the views and
 * initData builds the member grid and calls netLoadDatas. That request's reply goes through
 * getGroupInfo, which fills the shared room, userList and delList, and then flashView redraws from
 * them. The admin can replace the group avatar (camera request 1 or gallery request 9162, then
 * beginCrop, then crop result 6709, then uploadMethod) or dissolve the group. Any other member can
 * leave it. Going back returns result 1001 with name, description and avatar; leaving or
 * dissolving returns 1002.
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
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.QueueDialog.Token;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.GroupUserInfo;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ActionSheetDialog;
import com.dratetix.gaixuntong.im.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.dratetix.gaixuntong.im.dialog.ActionSheetDialog.SheetItemColor;
import com.dratetix.gaixuntong.im.dialog.DialogUtils;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts;
import com.dratetix.gaixuntong.im.util.CommonAdapter;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.ViewHolder;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every admin check compares the logged-in userId with room.getUserJID(), which getGroupInfo fills
 * from the server's adminUserId field.
 */
public class GroupInfoActivity extends Activity implements OnClickListener {
	
	private GridView mGridView;
	private Context mContext = this;
  /**
   * Holds the server's group details; until netLoadDatas succeeds it is a fresh MucRoom with
   * nothing from the server in it.
   */
  private MucRoom room = new MucRoom();
  /**
   * Sentinel member whose userId is "-1". It is kept as the last item of userList so the grid ends
   * with an add-member cell.
   */
  private GroupUserInfo addBean;
  /**
   * Backs the adapter, so it holds the real members plus addBean at the end. delList holds the
   * same members without the sentinel and is what gets counted and passed to other screens.
   */
  private ArrayList<GroupUserInfo> userList = new ArrayList<GroupUserInfo>();
  private ArrayList<GroupUserInfo> delList = new ArrayList<GroupUserInfo>();
  private RelativeLayout headIconLayout, backBtn, managerLayout ,messageHintSet;
  private RelativeLayout headIconContent, contentLayout;
  private TextView groupID, groupNick, userNum, tip;
  private String mRoomName, groupDescStr, groupNickStr;
  private ImageView headIcon;
  private CommonAdapter<GroupUserInfo> mAdapter;
  /**
   * Group id from the intent; exitGroup uses it, while disMissGroup uses room.getRoomID() from the
   * server instead.
   */
  private int roomID;
  /**
   * userId and ownerId come from the same UserSp call and differ only in their default, null
   * versus "".
   */
  private String userId, ownerId, roomJid, userJid;
  private Button submitBtn;
  private DisplayImageOptions options, userOptions;
  private static final int TAKE_PICTURE = 0;
	/**
	 * MediaStore row the camera writes into. It is saved in onSaveInstanceState and restored in
	 * onCreate, so request 1 can still find it if the activity was recreated while the camera was
	 * open.
	 */
	private Uri photoUri;
	private File image;
	private String ASPECT_X = "aspect_x";
	private String ASPECT_Y = "aspect_y";
	/**
	 * "-1" means the avatar was not changed; uploadMethod replaces it with the uploaded path, and
	 * it is handed back to the caller under "newUserHead".
	 */
	private String newUserHead = "-1";
	private DialogSetting dialogSetting =new DialogSetting();
  /**
   * Progress-dialog handle; each request stores its own token here, so only the latest one is
   * reachable.
   */
  private Token token;
  private HttpUtils mHttpUtils =  new HttpUtils();
  /**
   * Created and registered lazily by postResolver, and unregistered in onDestroy.
   */
  private MainFragmentContacts.SendObserver sendObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recovers the camera output URI after recreation, before any onActivityResult for request
		// 1 arrives.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_info_main);
    // getExtras returns null when the intent carries no extras, so callers must always supply
    // them. roomID falls back to 0 if missing.
    Bundle bundle = getIntent().getExtras();
    mRoomName = bundle.getString("roomName");
    groupDescStr = bundle.getString("roomDesc");
    roomID = bundle.getInt("roomID");
    roomJid = bundle.getString("roomJid");
    // Registered in the app-wide activity list; the matching removal is in onDestroy.
    MyApplication.getInstance().addActivity(GroupInfoActivity.this);
		// initView must run first because initData attaches listeners and text to the views it
		// finds.
		initView();
		initData();
	}

  /**
   * 友盟统计程序
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Analytics page tracking; it is paired with onPageEnd/onPause in onPause.
    MobclickAgent.onPageStart("GroupInfoActivity");
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("GroupInfoActivity");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MyApplication.getInstance().removeActivity(GroupInfoActivity.this);
    // Only non-null once postResolver has run after a successful upload, leave or dissolve.
    if (sendObserver != null) {
      getContentResolver().unregisterContentObserver(sendObserver);
      sendObserver = null;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("photoUri", photoUri);
  }

  private void initView() {
    mGridView = (GridView) findViewById(R.id.group_info_main_content_layout);
    headIconLayout = (RelativeLayout) findViewById(R.id.start_chat_friend_header_icon_content);
    groupID = (TextView) findViewById(R.id.group_info_main_groupID);
    groupNick = (TextView) findViewById(R.id.group_info_main_nick);
    headIcon = (ImageView) findViewById(R.id.group_info_main_header_icon);
    userNum = (TextView) findViewById(R.id.group_info_main_person_num);
    backBtn = (RelativeLayout) findViewById(R.id.start_chat_main_back_btn);
    managerLayout = (RelativeLayout) findViewById(R.id.group_info_main_content_manager);
    submitBtn = (Button) findViewById(R.id.group_info_main_submit);
    messageHintSet = (RelativeLayout) findViewById(R.id.group_info_main_massage_set);
    headIconContent = (RelativeLayout) findViewById(R.id.group_info_main_content_title);
    contentLayout = (RelativeLayout) findViewById(R.id.group_info_main_content);
    tip = (TextView) findViewById(R.id.group_info_main_tip);

  }

	private void initData() {
    // ownerId is later matched against the user id returned by StartChatActivity (request 1008).
    ownerId = UserSp.getInstance(mContext).getUserId("");
		addBean = new GroupUserInfo();
		addBean.setUserId("-1");
    headIcon.setOnClickListener(this);
    messageHintSet.setOnClickListener(this);
    managerLayout.setOnClickListener(this);
    backBtn.setOnClickListener(this);
    submitBtn.setOnClickListener(this);
    userId = UserSp.getInstance(mContext).getUserId(null);
    // Group-avatar options with rounded corners; userOptions below is the same except for its
    // member placeholder image.
    options = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.default_group_img)
      .showImageForEmptyUri(R.drawable.default_group_img)
      .showImageOnFail(R.drawable.default_group_img)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .cacheOnDisk(true)
      .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
      .build();
    userOptions = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.default_user_img)
      .showImageForEmptyUri(R.drawable.default_user_img)
      .showImageOnFail(R.drawable.default_user_img)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .cacheOnDisk(true)
      .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
      .build();
    groupNick.setText(mRoomName);
    groupNickStr = mRoomName;
    // Reads this user's stored notification setting for the room and shows the matching label.
    if(SQLiteDataController.checkTip(userId, roomJid)){
      tip.setText("接收消息并提醒");
    }else{
      tip.setText("接收消息但不提醒");
    }
    android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)headIconContent.getLayoutParams();
		// Only the three-argument convert does work; the two-argument override is left empty.
		mAdapter = new CommonAdapter<GroupUserInfo>(mContext, userList, R.layout.group_info_child) {
      @Override
			public void convert(ViewHolder holder, GroupUserInfo _item) {
			}

			@Override
      public void convert(ViewHolder holder, GroupUserInfo item, int position) {
        ImageView icon = (ImageView) holder.getView(R.id.group_info_child_iv);
        String userId = item.getUserId();
        // The sentinel cell shows the add icon instead of loading an avatar.
        if (userId.equals("-1")) {
          icon.setImageResource(R.drawable.ico_add_gray);
        } else {
          ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(item.getUserHead()), icon, userOptions);
        }
        icon.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            // The add cell opens AddGroupMemberActivity with the current members (delList). Any
            // other cell opens StartChatActivity under request 1008 so that avatar changes come
            // back.
            if (userId.equals("-1")) {
              Intent intent = new Intent();
              intent.putExtra("roomID", room.getRoomID());
              intent.putExtra("roomJID", room.getUserJID());
              intent.putExtra("pageType", "1");
              intent.setClass(mContext, AddGroupMemberActivity.class);
              intent.putExtra("userList", delList);
              startActivity(intent);
            } else {
              Intent intent = new Intent();
              intent.putExtra("userId", item.getUserId());
              intent.putExtra("markStatus", "0");
              intent.putExtra("pageType", 1);
              intent.setClass(mContext, StartChatActivity.class);
              startActivityForResult(intent, 1008);
            }
          }
        });
			}
		};
    mGridView.setAdapter(mAdapter);
		// Runs before any members are loaded, so the grid is measured with the empty list.
		measureView(mGridView);
    netLoadDatas();
	}

  /**
   * 网络加载数据
   */
  private void netLoadDatas() {
    // The dialog opened here is closed in both callbacks.
    token = QueueDialog.show(mContext, dialogSetting);
    token.setsListener(new MyResultListener(mContext));
    Map<String, String> params = new HashMap<String, String>();
    // The group id is sent RSA-encrypted with the public key, as all ids in this class are.
    params.put("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(roomID)));
    Netroid.queryEntity(mContext, Config.JSON_USER_GET_GROUP_INFO, params, new Listener<String>() {

      @Override
      public void onSuccess(String arg0) {
        token.close();
        contentLayout.setVisibility(View.VISIBLE);
        System.out.println("arg0 : "+arg0);
        // getGroupInfo must run before flashView, which reads the lists and room it fills.
        getGroupInfo(arg0);
        flashView();
      }

      @Override
      public void onError(NetroidError error) {
        super.onError(error);
        token.close();
        ToastDialog.show(GroupInfoActivity.this, error.toString(), 0);
        // A failed load closes the screen, since nothing useful can be shown.
        GroupInfoActivity.this.finish();
      }
    });

  }

  private void flashView(){
    mAdapter.notifyDataSetChanged();
    // 设置头像
    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(room.getRoomHeadUrl()),
							headIcon, options);
    // Counts delList, so the add cell is excluded; for example 3 members give userList 4 items and
    // the text "3人".
    userNum.setText(delList.size() + "人");
    // Only the admin sees the management row, and the submit button is relabeled to dissolve the
    // group.
    if(userId.equals(room.getUserJID())){
      managerLayout.setVisibility(View.VISIBLE);
      submitBtn.setText("解散该群");

    }
  }

	/**
	 * Parses the group-info reply into room and both lists. The return value is not read by its
	 * caller.
	 */
	private boolean getGroupInfo(String content) {
		System.out.println("content : " + content);
		boolean flag = false;
		try {
			// Both lists are cleared first, so a reload never appends duplicates.
			userList.clear();
			delList.clear();
			JSONObject object = new JSONObject(content);
			String result = object.optString("result");
      // checkLoginStatus sees the result code before any data is used.
      MyApplication.getInstance().checkLoginStatus(mContext, result);
			object.optString("tag");
			// If "data" or "groupInfo" is missing, an exception jumps to the empty catch, leaving
			// both lists empty and addBean not appended.
			JSONObject groupInfoData = object.optJSONObject("data")
					.getJSONObject("groupInfo");
			JSONArray array = object.optJSONObject("data").optJSONArray("groupUsers");
			if (result.equals("1") && groupInfoData != null) {
				room.setRoomID(groupInfoData.optInt("id"));
				room.setRoomHeadUrl(groupInfoData.optString("groupHead"));
				room.setRoomName(groupInfoData.optString("groupName"));
				room.setRoomDesc(groupInfoData.optString("description"));
        // The admin id is stored as the room's user JID; every admin check reads it from here.
        room.setUserJID(groupInfoData.optString("adminUserId"));
        room.setRoomDesc(groupInfoData.optString("description"));
        // The server's roomName field becomes the room JID, used later for leaving over XMPP and
        // for the local database.
        room.setRoomJID(groupInfoData.optString("roomName"));
        room.setGwGroupName(groupInfoData.optString("gwGroupName"));
        groupID.setText("群ID:" + groupInfoData.optString("gwGroupId"));
			}
      // Read after the group block so that the admin can be recognized among the members.
      String userJID = room.getUserJID();
			if (result.equals("1") && array != null && array.length() > 0) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.optJSONObject(i);
					GroupUserInfo bean = new GroupUserInfo();
          String tempUserID = obj.optString("userId");
          bean.setUserId(tempUserID);
					bean.setUserNickname(obj.optString("userNickname"));
					bean.setUserHead(obj.optString("userHead"));
          // The admin is moved to the front; for members A, B, C with admin B the list becomes B,
          // A, C.
          if (tempUserID.equals(userJID)){
						userList.add(0, bean);
					}else{
						userList.add(bean);
					}

				}
			}
			// 保存群成员列表
			delList.addAll(userList);
      // The sentinel always goes last, after the real members.
      userList.add(addBean);


		} catch (Exception e) {
		}
		return flag;
	}
	
	

	/**
	 * Measure the view and its content to determine the measured width and the
	 * measured height
	 */
	private void measureView(View child) {
		// Measures the view without a parent; a view with no layout params is treated as
		// MATCH_PARENT by WRAP_CONTENT.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Against a zero-size unspecified parent, a positive layout width becomes EXACTLY that
		// width, while MATCH_PARENT or WRAP_CONTENT become UNSPECIFIED.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a fixed positive height is enforced; MATCH_PARENT (-1) and WRAP_CONTENT (-2) let
		// the view report its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		// This only sets the measured size; it does not lay the view out.
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	@Override
	public void onClick(View v) {
    // One intent is shared by the cases below; only some of them use it.
    Intent intent = new Intent();
		switch (v.getId()) {
			// Same result as the hardware back key in onKeyDown: code 1001 with the current name,
			// description and avatar.
			case R.id.start_chat_main_back_btn:
        intent.putExtra("newUserHead", newUserHead);
        intent.putExtra("groupNick",groupNickStr);
        intent.putExtra("groupDesc", groupDescStr);
        setResult(1001 ,intent);
        finish();
				break;
			case R.id.group_info_main_header_icon:
        // Non-admins get no reaction when tapping the avatar.
        if (userId.equals(room.getUserJID())){
          new ActionSheetDialog(GroupInfoActivity.this)
            .builder()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setTitle("选择图片来源")
            .addSheetItem("拍 照", SheetItemColor.Gra,
              new OnSheetItemClickListener() {

                @Override
                public void onClick(int which) {
                  // A new MediaStore row, titled with the current time in the pattern
                  // yyyy_MM_dd_HH_mm_ss, is created first so the camera writes into photoUri. The
                  // result comes back as request 1.
                  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                  SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm_ss");
                  String filename = timeStampFormat.format(new Date());
                  ContentValues values = new ContentValues();
                  values.put(MediaStore.Images.Media.TITLE, filename);
                  photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                  intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                  intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                  startActivityForResult(intent, 1);
                }
              })
            .addSheetItem("相 册", SheetItemColor.Gra,
              new OnSheetItemClickListener() {

                @Override
                public void onClick(int index) {
                  // Picking from the gallery needs mounted external storage; otherwise the user
                  // gets a toast and nothing opens.
                  String sdcardState = Environment.getExternalStorageState();
                  if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                    ToastDialog
                      .show(GroupInfoActivity.this, "sdcard已拔出，不能选择照片", 0);
                    return;
                  }
                  // The picked image comes back in onActivityResult under 9162.
                  Crop.pickImage(GroupInfoActivity.this);
                }
              }).show();
        }
				break;
			// Opens management with the room and current members; request 1000 returns the updated
			// members, name and description.
			case R.id.group_info_main_content_manager:// 群管理
				intent.putExtra("userJID", room.getUserJID());
        intent.putExtra("groupNick",groupNickStr);
        intent.putExtra("groupDesc",groupDescStr);
				intent.putExtra("mRoom", room);
				intent.putExtra("userList", delList);
				intent.setClass(mContext, GroupManagerActivity.class);
				startActivityForResult(intent, 1000);
				break;
        // Each choice persists its setting and updates the label through setTip.
        case R.id.group_info_main_massage_set://消息
          new ActionSheetDialog(GroupInfoActivity.this)
            .builder().setCancelable(true).setCanceledOnTouchOutside(true)
            .addSheetItem("接收消息并提醒", SheetItemColor.Blue,
              new OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                  setTip(1);
                }
              }).addSheetItem("接收消息但不提醒", SheetItemColor.Blue,
            new OnSheetItemClickListener() {
              @Override
              public void onClick(int which) {
                setTip(0);
              }
            }).show();
          break;
        // The admin dissolves the group; others leave it. The first argument tells showExitAction
        // which of the two to do.
        case R.id.group_info_main_submit:
          if(userId.equals(room.getUserJID())){
            showExitAction(false,"确定要解散"+mRoomName+"群吗？");
          }else{
            showExitAction(true,"确定要退出"+mRoomName+"群吗？");
          }
          break;
			default:
				break;
		}
	}
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Mirrors the back button in onClick; repeated key events fall through to the default
      // handling.
      if (keyCode == KeyEvent.KEYCODE_BACK
              && event.getRepeatCount() == 0) {
        Intent intent = new Intent();
        intent.putExtra("groupNick", groupNickStr);
        intent.putExtra("groupDesc", groupDescStr);
        intent.putExtra("newUserHead", newUserHead);
        setResult(1001, intent);
        GroupInfoActivity.this.finish();
          return true;
      }
      return super.onKeyDown(keyCode, event);
  }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    System.out.println("requestCode : "+ requestCode);
		switch (requestCode) {
			// On success the captured photo goes to cropping; otherwise the empty MediaStore row
			// created before launch is deleted.
			case 1:
				if (resultCode == RESULT_OK) {
					beginCrop(photoUri);
				} else if (photoUri != null) {
					getContentResolver().delete(photoUri, null, null);
					photoUri = null;
				}
				break;
			// resultCode is not checked; any non-null data replaces both lists and re-appends
			// addBean. Null data leaves everything unchanged.
			case 1000: //群成员
				if(data !=null){
					userList.clear();
					delList.clear();
          List<GroupUserInfo> tempList = (List<GroupUserInfo>) data.getSerializableExtra("userList");
					userList.addAll(tempList);
					delList.addAll(tempList);
					userList.add(addBean);
          mAdapter.notifyDataSetInvalidated();
          userNum.setText(delList.size() + "人");// 刷新人数
          /**
           * 更新群的信息
           */
          groupDescStr = data.getStringExtra("groupDesc");
          groupNickStr = data.getStringExtra("groupNick");
          room.setRoomDesc(groupDescStr);
          room.setRoomName(groupNickStr);
          System.out.println("groupNickStr02 : "+ groupNickStr);
          System.out.println("groupNickStr02 : "+ groupDescStr);
          groupNick.setText(groupNickStr); // 刷新群名称

				}
				break;
			// Updates only the first entry whose id matches the returned userId, and only when
			// that id is the logged-in user's.
			case 1008:// 头像更新
				 if(data !=null){
					String mUserId = data.getStringExtra("userId");
					 for(GroupUserInfo bean : userList){
						 if(bean.getUserId().equals(mUserId) && mUserId.equals(ownerId)){
							 bean.setUserHead(data.getStringExtra("headURL"));
							 break;
						 }
					 }
					 mAdapter.notifyDataSetInvalidated();
				 }
				break;
			case 6709:
				if (resultCode == RESULT_OK && data !=null) {
					Uri source = Crop.getOutput(data);
					image = new File(source.toString().replace("file://", ""));
					RequestParams params = new RequestParams();
					params.addBodyParameter("tokenUserId",
							RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
					params.addBodyParameter("token", UserSp.getInstance(this).getToken(""));
					params.addBodyParameter("groupName", room.getRoomName());
					params.addBodyParameter("picName", userId+System.currentTimeMillis());
					params.addBodyParameter("file", image);
					uploadMethod(params, Config.JSON_USER_uploadFileGroupHead);
				}
				break;
			// A gallery pick is cropped the same way a camera photo is.
			case 9162:
				if(resultCode == RESULT_OK && data != null){
					beginCrop(data.getData());
				}
				break;
		}
	}

	/**
	 * Uploads the cropped avatar. On result "1" it shows the new image, updates the local record
	 * and signals through postResolver; otherwise it shows the server's tag.
	 */
	public void uploadMethod(final RequestParams params, final String uploadHost) {
		token  = QueueDialog.show(mContext ,dialogSetting);
		token.setsListener(new MyResultListener(mContext));
    // This local userId shadows the field; it is the same id with a "" default.
    final String userId = UserSp.getInstance(mContext).getUserId("");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject js = new JSONObject(responseInfo.result);
					if (js.getString("result").equals("1")) {
						// The stored path is the tag minus its prefix; for example "上传完成:a.jpg"
						// gives "a.jpg".
						String headerPath = js.getString("tag").replace(
								"上传完成:", "");
						newUserHead =headerPath;
						ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(headerPath),headIcon, options);
						// The local row is updated only when this group already exists in the
						// local database.
						if(SQLiteDataController.isFriendExist(userId, room.getRoomJID())){
							SQLiteDataController.updateUserHead(room.getRoomJID(), headerPath);
						}
						ToastDialog.show(GroupInfoActivity.this, "成功更新群头像!", 0);
            postResolver();
					} else {
						ToastDialog.show(GroupInfoActivity.this, js.getString("tag"), 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.show(GroupInfoActivity.this, "更新头像失败!", 0);
				}
				// Reached on every onSuccess path, including the JSONException catch, so the
				// dialog always closes.
				token.close();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				token.close();
				ToastDialog.show(GroupInfoActivity.this, "更新头像失败!", 0);
			}
		});

	}
	
	
	/**
	 * Crops into IMAGES_FOLDER under "cropped" plus a random number from 0 to 99999. mkdirs makes
	 * sure the folder exists, and the crop result arrives as 6709.
	 */
	private void beginCrop(Uri source) {
        Random random=new Random();
        int i=random.nextInt(100000);
        new File(Config.IMAGES_FOLDER).mkdirs();
        Uri outputUri = Uri.fromFile(new File(Config.IMAGES_FOLDER, "cropped"+i));
        new Crop(source).output(outputUri).start(this);
    }

	/**
	 * Registers the shared observer once, before inserting empty values at the friends URI, so
	 * this activity also receives any change notification the insert produces.
	 */
	private void postResolver(){
    ContentResolver resolver = mContext.getContentResolver();
    Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
    if (sendObserver == null) {
      sendObserver = new MainFragmentContacts.SendObserver(new Handler());
      resolver.registerContentObserver(uri, true, sendObserver);
    }
    ContentValues values = new ContentValues();
    resolver.insert(uri, values);
  }

  /**
   * owe true leaves the group using the field userId and the intent's roomID; false dissolves it
   * using the admin id. The cancel handler does nothing itself.
   */
  protected void showExitAction(final boolean owe, String content) {
    CommonAlertDialog dialog =  new CommonAlertDialog(mContext).builder()
      .setTitle("提示").setMsg(content)
      .setTitieVisibility(false).setCancelable(false).showBottomLine()
      .setNegativeButton("取消",new OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    dialog.setPositiveButton("确定", new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(owe){
          exitGroup(userId,roomID);
        }else{
          disMissGroup(room.getUserJID(),"");
        }
      }
    });
    dialog.show();
  }

  /**
   * On result "1" it leaves the XMPP room, deletes the local entry, signals through postResolver
   * and finishes with 1002. On "0" it shows the server's tag; any other result only closes the
   * dialog.
   */
  protected void exitGroup(String userId, int roomid) {
    token =QueueDialog.show(mContext, dialogSetting);
    token.setsListener(new MyResultListener(mContext));
    String rsaUser = RSACoder.encryptByPubkey(MyEncryptor.pubkey, userId);
    RequestParams params = new RequestParams();
    params.addBodyParameter("token", UserSp.getInstance(mContext).getToken(""));
    params.addBodyParameter("tokenUserId", rsaUser);
    params.addBodyParameter("userId", rsaUser);
    params.addBodyParameter("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(roomid)));
    HttpUtils http = new HttpUtils();
    // Both socket and connection timeouts are 30 seconds for this request.
    http.configSoTimeout(30000);
    http.configTimeout(30000);
    http.send(HttpMethod.POST, Config.JSON_MEMBER_QUIT, params,
      new RequestCallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
          token.close();
          UserQueryResultData data = new UserQueryResultData();
          data.parseData(responseInfo.result, 1026);
          if(TextUtils.equals("1",data.getResult())){
            // The full multi-user-chat address is the room JID followed by Config.MUC_SERVICE.
            XmppServerManager.getInstance(GroupInfoActivity.this).getSessionManager().quiteMucJoin(new StringBuffer().append(room
              .getRoomJID()).append(Config.MUC_SERVICE).toString());
            SQLiteDataController.delFriend(userId, roomJid);
            postResolver();
            setResult(1002);
            finish();
          }else if("0".equals(data.getResult())){
            ToastDialog.show(GroupInfoActivity.this, data.getTag(), 0);
          }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
          token.close();
          ToastDialog.show(GroupInfoActivity.this, msg, 0);

        }

      });

  }
	
	 //群解散
	protected void disMissGroup(String userId , String friendId) {
		// Dissolves the group as its admin, using the server's room id. Only result "1" acts; any
		// other reply just closes the dialog.
		token = QueueDialog.show(GroupInfoActivity.this,dialogSetting);
		token.setsListener(new MyResultListener(mContext));
		RequestParams params = new RequestParams();
		params.addBodyParameter("tokenUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
		params.addBodyParameter("token", UserSp.getInstance(mContext).getToken(""));
		params.addBodyParameter("fromUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, room.getUserJID())); // 解散群
		params.addBodyParameter("groupId",RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(room.getRoomID()))); // 解散群

    System.out.println("tokenUserId : "+RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
    System.out.println("fromUserId : "+RSACoder.encryptByPubkey(MyEncryptor.pubkey, room.getUserJID())); // 解散群
    System.out.println("groupId : "+RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(room.getRoomID()))); // 解散群
		String url = Config.JSON_USER_jsonGroupDisMiss;
		mHttpUtils.send(HttpMethod.POST, url, params,
			new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					token.close();
					UserQueryResultData data = new UserQueryResultData();
					data.parseData(responseInfo.result, 1026);
          MyApplication.getInstance().checkLoginStatus(mContext, data.getResult());
          System.out.println("resultData : "+data.getResult()+data.getTag());
          if ("1".equals(data.getResult())) {
						// The local group is deleted by the part of roomJid before "@"; for
						// example "123@host" gives "123".
						SQLiteDataController.delGroup(userId, roomJid.split("@")[0]);
						setResult(1002);
						DialogUtils.disMissLoad();
						ToastDialog.show(GroupInfoActivity.this, data.getTag(), 0);
            postResolver();
						finish();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					token.close();
					ToastDialog.show(GroupInfoActivity.this, msg, 0);
				}

			});
	}

  /**
   * 更改群接收消息的提醒方式
   * @param type 0为接收消息但不提醒，1为接收消息并提醒
   */
  private void setTip(int type) {
      // Writes the choice for this user and room, then updates the label; any type other than 0 or
      // 1 is ignored.
      if(type == 0){
          SQLiteDataController.updateTip(userId, roomJid, 0);
          tip.setText("接收消息但不提醒");
      }else if(type == 1){
          SQLiteDataController.updateTip(userId, roomJid, 1);
          tip.setText("接收消息并提醒");
      }
  }
}
