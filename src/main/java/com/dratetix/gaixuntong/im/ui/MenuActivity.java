/*
 * Hosts the main screen after login: a ResideMenu side drawer wrapped around a MainFragment placed
 * in content_frame. onCreate marks the user as logged in and announces XMPP presence. It then
 * builds the drawer and stores the user's saved fields in Constant.myUser, registers receivers,
 * starts an update check, and fills the drawer header from the local database and UserSp. Later
 * changes to nickname, avatar and signature reach the header through two broadcasts, a Messager
 * receiver and an EventContent callback, while child screens report back through onActivityResult.
 * Touches pass through the static resideMenu, so it is built before anything else uses it.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.duowan.mobile.netroid.Listener;
import com.g.seed.util.Messager;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.Constant;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.ApkInfoBean;
import com.dratetix.gaixuntong.im.bean.EventContent;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.XUtilsDb;
import com.dratetix.gaixuntong.im.dialog.DialogUtils;
import com.dratetix.gaixuntong.im.dialog.FlippingLoadingDialog;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.dialog.UpdateApk;
import com.dratetix.gaixuntong.im.imageloadanim.AnimateImageLoadDisplay;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.StartChatActivity;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragment;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.ImageTools;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.service.JuyouService;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MenuActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Static so that the nested SignNameReceiver, which has no outer instance, can reach it; each
     * onCreate replaces it with the menu of the newest MenuActivity.
     */
    public static ResideMenu resideMenu;
    public FragmentManager fragmentManager;
    private MenuActivity mContext;
    private RelativeLayout mRInfo, mRlUserSign;
    private ResideMenuItem itemDetail, itemHome, itemProfile, itemAccountSecurity, itemAbout, itemRedRecord;
    private DisplayMetrics displayMetrics;
    /**
     * Set true at start and again when the detail screen returns 1001 after an avatar change;
     * onResume resets it to false once mainFragement exists.
     */
    private boolean headReple = true;
    public FlippingLoadingDialog mFlippingLoadingDialog;
    /**
     * Request code for the settings screen; onActivityResult matches it to detect a request to log
     * out.
     */
    private int result_code = 1110;
    public MainFragment mainFragement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content);
        MyApplication.getInstance().setLoginState(true);
        mContext = this;
        fragmentManager = getSupportFragmentManager();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mContext = this;
        // Marks the user online over XMPP before any UI is built.
        XmppServerManager.getInstance(this).presenceOnline();
        // Builds resideMenu first, because inituserinfo, showMainFragment, the click handlers and
        // every receiver dereference it.
        setUpMenu();
        init();
        Bundle bundle = getIntent().getExtras();

        // true also loads the avatar image, unlike the text-only refresh that follows result 1002.
        inituserinfo(true);
        showMainFragment();
        MyApplication.getInstance().addActivity(this);

        // Tapping the header avatar opens the same profile screen as the first menu item.
        resideMenu.getmHeaderPic().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toUserDetail();
            }
        });
        // Subscribes to "updateSignName" messages so that a signature edited elsewhere shows up in
        // the drawer.
        Messager.getInstance().putReceiver(new SignNameReceiver(this));

    }

    /**
     * Attaches the drawer to this activity, scales the content to half size when the drawer is
     * open, wires the two header areas and registers six items that all go to onClick. Both swipe
     * directions end up disabled, and the menu is opened from code through MainFragment's OpenMenu
     * callback.
     */
    private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setBackgroundColor(getResources().getColor(R.color.title_bar));
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.5f);

        mRlUserSign = resideMenu.controlUserSign();
        mRlUserSign.setOnClickListener(mUserSignClick);

        mRInfo = resideMenu.controlUserInfo();
        mRInfo.setOnClickListener(mUserInfoClick);

        itemDetail = new ResideMenuItem(this, R.drawable.icon_info, "我的资料");
        itemHome = new ResideMenuItem(this, R.drawable.icon_gmall, "我的盖象");
        itemRedRecord = new ResideMenuItem(this, R.drawable.icon_redbag_2, "红包记录");
        itemProfile = new ResideMenuItem(this, R.drawable.icon_set, "个性设置");
        itemAccountSecurity = new ResideMenuItem(this, R.drawable.icon_safe, "账号安全");
        itemAbout = new ResideMenuItem(this, R.drawable.icon_about, "关于盖讯通");


        itemHome.setOnClickListener(this);


        itemDetail.setOnClickListener(this);

        itemRedRecord.setOnClickListener(this);

        itemProfile.setOnClickListener(this);
        itemAbout.setOnClickListener(this);

        itemAccountSecurity.setOnClickListener(this);


        resideMenu.addMenuItem(itemDetail, Integer.valueOf(0));
        resideMenu.addMenuItem(itemHome, Integer.valueOf(0));
        resideMenu.addMenuItem(itemRedRecord, Integer.valueOf(0));
        resideMenu.addMenuItem(itemProfile, Integer.valueOf(0));
        resideMenu.addMenuItem(itemAccountSecurity, Integer.valueOf(0));
        resideMenu.addMenuItem(itemAbout, Integer.valueOf(0));


        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);

    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Opens the signature editor with the current signature and marks it as the user's own and
     * editable.
     */
    private View.OnClickListener mUserSignClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, UserSignActivity.class);
            intent.putExtra("signName", resideMenu.getUserSign());
            intent.putExtra("isFriend", true);
            intent.putExtra("isEditable", true);
            startActivity(intent);
        }
    };


    private View.OnClickListener mUserInfoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Message 0 dismisses the reminder dialog and shows a short toast; any other what value falls
     * through without action.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DialogUtils.disMissRemind();
                    ToastDialog.show(mContext, "清除完毕", 0);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Registers the nickname receiver and the avatar receiver on their app-specific actions; init
     * calls it once per creation.
     */
    public void registerBoradcastReceiver() {


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dratetix.gaixuntong.im.changeuserinfo");
        registerReceiver(nickNameReceiver, filter);

        IntentFilter hfilter = new IntentFilter();
        hfilter.addAction("com.dratetix.gaixuntong.im.changehead");
        registerReceiver(headReceiver, hfilter);

    }

    private BroadcastReceiver SystemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /***
     * 昵称更改
     */
    private BroadcastReceiver nickNameReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String userNickName = intent.getStringExtra("userNickName");
            // Null or empty nicknames are ignored, so the header keeps its last value.
            if (userNickName != null && !userNickName.equals("")) {
                resideMenu.setUserNick(userNickName);
            }
        }
    };
    private BroadcastReceiver headReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries a head path that HeadUtil turns into a URL before it is loaded
            // into the drawer avatar; an empty or missing path leaves the avatar unchanged.
            String headpath = intent.getStringExtra("headpath");
            if (headpath != null && !headpath.equals("")) {
                ImageLoader.getInstance()
                        .displayImage(HeadUtil.getHeadUrl(headpath),
                                resideMenu.getmHeaderPic(),
                                ImageTools.getdisplayimageoptions(),
                                new AnimateImageLoadDisplay.AnimateFirstDisplayListener());
            }
        }
    };

    /**
     * Dispatches by comparing the clicked view's identity against the six menu items; only the
     * settings screen is started for a result, using result_code.
     */
    @Override
    public void onClick(View view) {

        if (view == itemHome) {
            startActivity(MyGXActivity.class);
        } else if (view == itemProfile) {
            startActivityForResult(new Intent(this, Setting.class), result_code);
        } else if (view == itemAbout) {
            startActivity(AboutActivity.class);
        } else if (view == itemDetail) {
            toUserDetail();
        } else if (view == itemRedRecord) {
            startActivity(RedPacketsRecordActivity.class);
        } else if (view == itemAccountSecurity) {
            startActivity(AccountSecurity.class);
        }
    }

    /**
     * Opens StartChatActivity for the logged-in user's own id with pageType 1. Request code 1000
     * lets onActivityResult reload the avatar on result 1001 or the text fields on result 1002.
     */
    private void toUserDetail() {
        Intent intent = new Intent();
        intent.putExtra("userId", UserSp.getInstance(mContext).getUserId(""));
        intent.putExtra("markStatus", "0");
        intent.putExtra("pageType", 1);
        intent.setClass(mContext, StartChatActivity.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * Shorthand that onClick uses for screens that return no result; it overloads the framework's
     * Intent-based method.
     */
    private void startActivity(Class<?> class1) {
        Intent intent = new Intent(this, class1);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                // Reloads the avatar from the head path now stored in UserSp rather than from the
                // returned Intent.
                ImageLoader.getInstance()
                        .displayImage(HeadUtil.getHeadUrl(
                                        UserSp.getInstance(this).getUserHead("")),
                                resideMenu.getmHeaderPic(),
                                ImageTools.getdisplayimageoptions(),
                                new AnimateImageLoadDisplay.AnimateFirstDisplayListener());
                headReple = true;
            } else if (resultCode == 1002) {

                inituserinfo(false);

            }
        } else if (requestCode == result_code && data != null) {
            boolean isFinish = data.getBooleanExtra("finish", false);
            if (isFinish) {
                XmppServerManager.getInstance(this).startService(true);
                Intent intent = new Intent(this, LoginActivityG.class);
                intent.putExtra("aotulogin", false);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Reads the user row by the id stored in UserSp. A DbException only prints a stack trace and
     * leaves userEntity null, and then the nickname, number and signature stay as they were. The
     * signature is set only when it is non-empty, while the nickname and number are set whenever
     * the row exists. isLoadHead decides whether the avatar is also loaded from UserSp's head
     * path.
     */
    private void inituserinfo(boolean isLoadHead) {

        UserEntity userEntity = null;
        try {
            userEntity = XUtilsDb.dbs.findById(UserEntity.class, UserSp.getInstance(mContext).getUserId(null));
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        if (userEntity != null && !TextUtils.isEmpty(userEntity.getSignName())) {
            resideMenu.setUserSign(userEntity.getSignName());

        }
        if (userEntity != null) {
            resideMenu.setUserNick(userEntity.getUserNickname());
            resideMenu.setUserGWNumber(userEntity.getGaiNumber());
        }
        if (isLoadHead)
            ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(
                            UserSp.getInstance(this).getUserHead("")),
                    resideMenu.getmHeaderPic(),
                    ImageTools.getdisplayimageoptions(),
                    new AnimateImageLoadDisplay.AnimateFirstDisplayListener());
    }

    /**
     * Clears the menu's list of touch-ignored views, then swaps the content fragment with a fade.
     */
    private void changeFragment(Fragment targetFragment) {
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }


    public ResideMenu getResideMenu() {
        return resideMenu;
    }


    /**
     * Creates the loading dialog, copies the stored id, user id, name, nickname and head into the
     * shared Constant.myUser, registers the receivers and starts the version check.
     */
    private void init() {


        mFlippingLoadingDialog = new FlippingLoadingDialog(mContext, "正在加载数据...");
        Constant.myUser = new UserEntity(UserSp.getInstance(mContext).getId(0), UserSp.getInstance(mContext).getUserId(null), UserSp.getInstance(mContext).getUserName(null), UserSp.getInstance(mContext).getUserNickName(null), UserSp.getInstance(mContext).getUserHead(null));

        registerBoradcastReceiver();

        checkVersion();

    }

    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Each resume sends JPush a tag set that holds only the token read from UserSp; the result
     * callback ignores its arguments.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        //Set push tags
        Set<String> tag = new HashSet<String>();
        tag.add(UserSp.getInstance(mContext).getToken(""));
        JPushInterface.setTags(MenuActivity.this, tag, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
            }
        });
        if (headReple && mainFragement != null) {
            headReple = false;
        }
    }

    public void showContent() {

    }

    /**
     * Updates the user signature shown in the menu.
     *
     * @param event
     */
    public void onEventMainThread(EventContent event) {
        if (event != null) {
            // Empty or null content clears the signature instead of keeping the old one; a null
            // event is ignored entirely.
            if (!TextUtils.isEmpty(event.getContent())) {
                resideMenu.setUserSign(event.getContent());
            } else {
                resideMenu.setUserSign("");
            }
        }
    }


    /**
     * Posts system=1 to the update endpoint and parses the reply as result type 1034. It then lets
     * MyApplication check the login status, and when the result is "1" and APK info is present it
     * hands that info to a new UpdateApk.
     */
    private void checkVersion() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("system", "1");

        Netroid.queryEntity(mContext, Config.JSON_UPDATE_APP, params, new Listener<String>() {

            @Override
            public void onSuccess(String queryResult) {
                System.out.println("content : " + queryResult);

                UserQueryResultData userResultData = new UserQueryResultData();
                userResultData.parseData(queryResult, 1034);
                String result = userResultData.getResult();
                MyApplication.getInstance().checkLoginStatus(mContext, result);
                if(result.equals("1")){
                    ApkInfoBean mApkInfoBean = userResultData.getApkInfoBean();
                    if(mApkInfoBean != null){
                        new UpdateApk(mContext, mApkInfoBean);
                    }
                }
            }
        });
    }

    /**
     * Creates MainFragment once and keeps it in mainFragement. Its OpenMenu callback opens the
     * drawer from the left, and ProhibitSlide does nothing. The replace is skipped while the
     * fragment is visible, so repeated calls do not commit it again.
     */
    public void showMainFragment() {
        if (mainFragement == null) {
            mainFragement = new MainFragment();
            mainFragement.addMenuListener(new OpenMenuListener() {

                @Override
                public void OpenMenu() {
                    resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
                }

                @Override
                public void ProhibitSlide(boolean prohibit) {

                }
            });
        }
        if (!mainFragement.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, mainFragement)
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bl = false;
        // Back with an empty fragment back stack is consumed and sent to dialog(); other keys, or
        // Back with entries on the stack, fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            dialog();
            bl = true;
        } else
            bl = super.onKeyDown(keyCode, event);
        return bl;
    }

    /**
     * While MainFragment reports its dynamic bottom as shown, Back calls showBottm instead of
     * asking to quit. Otherwise a non-cancelable confirmation appears, and its positive button
     * exits through colseapp.
     */
    protected void dialog() {
        if (mainFragement != null && mainFragement.isShowDynamicBootm()) {
            mainFragement.showBottm();
        } else {
           final CommonAlertDialog dialog1 = new CommonAlertDialog(mContext).builder()
                    .setTitle("提示")
                    .setMsg("确定要退出吗?").setCancelable(false)
                    .setTitieVisibility(false)
                    .showBottomLine()
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            // The positive button is set after the builder chain because its listener needs the
            // already assigned final dialog1 in order to dismiss it.
            dialog1.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                            colseapp();
                        }
                    });
            dialog1.show();
        }
    }

    private void loginout() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the login flag, resets the XMPP manager and stops JuyouService, then ends the process
     * with System.exit, so onDestroy and any later callbacks do not run for this exit.
     */
    private void colseapp() {
        MyApplication.getInstance().setLoginState(false);
        XmppServerManager.reset();
        mContext.stopService(new Intent(mContext,
                JuyouService.class));
        System.exit(0);
    }

    /**
     * Callback through which MainFragment asks its host to open the drawer or to change whether
     * sliding is allowed.
     */
    public interface OpenMenuListener {
        void OpenMenu();

        void ProhibitSlide(boolean prohibit);
    }
    /**
     * Handles "updateSignName" by casting the payload to String and writing it into the static
     * resideMenu; a payload that is not a String throws ClassCastException.
     */
    static class SignNameReceiver extends Messager.MReceiver<MenuActivity> {
        public SignNameReceiver(MenuActivity owner) {
            super(owner, "updateSignName");
        }
        @Override
        public void receive(String name, Messager.Data data) {
            resideMenu.setUserSign((String)data.get());
        }
    }
}
