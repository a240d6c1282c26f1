/*
 * Shows a list of contacts that arrives in the intent extra "friendList". Tapping a row fetches
 * that user's full profile from the server and copies it into a FriendEntity. If the user is
 * already a friend, the local friends table is updated as well. Recent picture paths are then read
 * from the same response, and StartChatActivity opens with both entities. onCreate must call
 * initView before initDatas, because initDatas attaches the adapter and listeners to the views
 * that initView looks up. The request callbacks and helpers share the picList, token and
 * sendObserver fields.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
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
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts;
import com.dratetix.gaixuntong.im.util.CommonAdapter;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.ViewHolder;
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

public class MultiAccountActivity extends Activity {


    /**
     * Set when the instance is constructed, so it refers to this activity; resources are read
     * through it only from initDatas onward.
     */
    private Context mContext = MultiAccountActivity.this;
    //适配器
    private CommonAdapter<ContactsBean> mAdapter;
    //数据
    private List<ContactsBean> mDatas;
    //View
    private ListView mListView;
    private RelativeLayout backBtn;
    /**
     * 加载头像
     */
    private DisplayImageOptions options;
    private DialogSetting dialogSetting = new DialogSetting();
    private ArrayList<String> picList;
    /**
     * Holds the dialog token of the most recent request; both request callbacks read this field
     * when they finish.
     */
    private QueueDialog.Token token;
    /**
     * Stays null until postResolver first runs, which happens only after a friend row has been
     * updated; onDestroy unregisters it.
     */
    private MainFragmentContacts.SendObserver sendObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multi_account_main);

        // Unchecked cast of the serialized extra; this list becomes the adapter's data and is
        // indexed by row position in the click handler.
        mDatas = (List<ContactsBean>) getIntent().getSerializableExtra("friendList");

        // initView has to run first so that mListView and backBtn are non-null when initDatas uses
        // them.
        initView();
        initDatas();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for analytics under the name "MultiAccountActivity", matched by onPageEnd
        // and onPause in onPause.
        MobclickAgent.onPageStart("MultiAccountActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MultiAccountActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The observer exists only if postResolver ran during this activity's life, hence the null
        // check before unregistering.
        if (sendObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(sendObserver);
            sendObserver = null;
        }
        super.onDestroy();
    }

    /**
     * 设置数据
     */
    private void initDatas() {

        // Cleared and refilled by getPictureURL on every successful profile request, then handed
        // to the next screen.
        picList = new ArrayList<>();
        // 头像加载配置项
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_addfriend) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_addfriend)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_addfriend) // 设置图片加载/解码过程中错误时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build(); // 创建配置过得DisplayImageOption对象

        // Rows use the contacts_item_child layout; only the three-argument convert fills a row,
        // while the two-argument overload is empty.
        mAdapter = new CommonAdapter<ContactsBean>(mContext, mDatas, R.layout.contacts_item_child) {
            @Override
            public void convert(ViewHolder helper, ContactsBean bean) {

            }

            @Override
            public void convert(ViewHolder helper, ContactsBean bean, int index) {
                TextView nick = helper.getView(R.id.contacts_item_child_nick);
                nick.setText(bean.getUserNickName());
                ImageView icon = helper.getView(R.id.contacts_item_child_iv);
                // While the image loads, or if the URL is empty or fails, icon_addfriend is shown;
                // otherwise the head URL from HeadUtil is drawn with rounded corners.
                ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(bean.getUserHead()), icon, options);
            }
        };
        mListView.setAdapter(mAdapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so position indexes mDatas directly.
                netLoadDatas(mDatas.get(position));
            }
        });

    }


    /**
     * 初始化view
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.multi_account_content);
        backBtn = (RelativeLayout) findViewById(R.id.start_chat_main_back_btn);
    }

    private void netLoadDatas(final ContactsBean mBean) {
        // A dialog is shown for the duration of the request; onSuccess closes it after parsing,
        // and onError closes it before showing the toast.
        token = QueueDialog.show(mContext, dialogSetting);
        token.setsListener(new MyResultListener(mContext));
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserSp.getInstance(mContext).getUserId(null));
        params.put("viewUserId", mBean.getUserId());
        Netroid.queryEntity(mContext, Config.JSON_USER_VIEWIFO, params, new Listener<String>() {
            @Override
            public void onSuccess(String jsonData) {
                UserQueryResultData data = new UserQueryResultData();
                data.parseData(jsonData, 1030);
                // The login status is checked against the parsed result before any profile field
                // is read.
                MyApplication.getInstance().checkLoginStatus(MultiAccountActivity.this, data.getResult());
                UserEntity userEntity = data.getUserResultData().getUserEntity();
                // Copies the profile field by field; isSimple is not copied but always set to "0".
                FriendEntity friendEntity = new FriendEntity();
                friendEntity.setUserId(userEntity.getUserId());
                friendEntity.setUserName(userEntity.getUserName());
                friendEntity.setUserNickname(userEntity.getUserNickname());
                friendEntity.setUserHead(userEntity.getUserHead());
                friendEntity.setUserDescription(userEntity.getUserDescription());

                friendEntity.setUserAge(userEntity.getUserAge());
                friendEntity.setUserSex(userEntity.getUserSex());
                friendEntity.setUserBg(userEntity.getUserBg());
                friendEntity.setUserPhone(userEntity.getUserPhone());
                friendEntity.setSignName(userEntity.getSignName());
                friendEntity.setProvince(userEntity.getProvince());

                friendEntity.setCity(userEntity.getCity());
                friendEntity.setRemarks(userEntity.getRemarks());
                friendEntity.setIsSimple("0");
                friendEntity.setStarFriend(userEntity.getStarFriend());
                friendEntity.setGaiNumber(userEntity.getGaiNumber());

                friendEntity.setJob(userEntity.getJob());
                friendEntity.setCompany(userEntity.getCompany());
                friendEntity.setEmail(userEntity.getEmail());
                friendEntity.setConstellation(userEntity.getConstellation());

                friendEntity.setSchool(userEntity.getSchool());
                friendEntity.setAddr(userEntity.getAddr());
                friendEntity.setIsFriend(userEntity.getIsFriend());

                friendEntity.setUserBirthday(userEntity.getUserBirthday());
                friendEntity.setSpecialSign(userEntity.getSpecialSign());

                //如果是好友则更新联系人表以及本地列表
                if (SQLiteDataController.isFriendExist(UserSp.getInstance(mContext).getUserId(null), friendEntity.getUserId())) {
                    SQLiteDataController.updateFriend(UserSp.getInstance(mContext).getUserId(null), friendEntity);
                    // 存储数据库通知更新
                    postResolver();
                }
                // Must run before the bundle is built, because picList is placed into the intent
                // by reference right after.
                getPictureURL(jsonData);
                token.close();
                Intent intent = new Intent();
                intent.setClass(MultiAccountActivity.this, StartChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("picList", picList);
                intent.putExtras(bundle);
                // The extras carry the picture list, pageType 3, and both the raw UserEntity and
                // the copied FriendEntity.
                intent.putExtra("pageType", 3);
                intent.putExtra("userEntity", userEntity);
                intent.putExtra("userFriend", friendEntity);
                startActivity(intent);
            }

            @Override
            public void onError(NetroidError error) {
                // On failure the activity stays on this list: the dialog closes and a
                // network-error toast is shown.
                super.onError(error);
                token.close();
                ToastDialog.show(MultiAccountActivity.this, "网络状态异常，请稍后重试", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Reads data.latelyPic[i].pic_path in array order. For example,
     * {"data":{"latelyPic":[{"pic_path":"a"},{"pic_path":"b"}]}} yields ["a","b"]. A null input or
     * the literal text "null" leaves the list empty. Any parsing exception, or a missing data or
     * latelyPic object, is caught and printed; paths added before the failure stay in the list.
     */
    private void getPictureURL(String str) {
        // Clearing first keeps pictures from a previous tap out of the next chat screen.
        picList.clear();
        if (str != null && !str.equals("null")) {
            try {
                JSONObject jObj = new JSONObject(str);
                JSONObject dataObj = jObj.optJSONObject("data");
                JSONArray listObj = dataObj.optJSONArray("latelyPic");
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
     * Lazily registers one SendObserver per activity on the friends URI, including descendant
     * URIs, and then inserts a row with empty ContentValues into that URI.
     */
    private void postResolver() {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
        // Because sendObserver stays non-null after the first call, later calls only perform the
        // insert and do not register again.
        if (sendObserver == null) {
            sendObserver = new MainFragmentContacts.SendObserver(new Handler());
            resolver.registerContentObserver(uri, true, sendObserver);
        }
        ContentValues values = new ContentValues();
        resolver.insert(uri, values);
    }

}
