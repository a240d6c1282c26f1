/*
 * Shows the members of a group chat room and lets one member at a time be removed. The launching
 * intent supplies an owner id, the room and the member list. The adapter draws each member, hiding
 * the delete button on the owner's row. Confirming a delete posts RSA-encrypted ids and the
 * session token to the server. When the reply's result is "1", the member is kicked from the XMPP
 * room and the row is dropped from the shared list. Both back paths return that list, possibly
 * shorter, to the caller with result code 1000.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dratetix.gaixuntong.im.bean.GroupUserInfo;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.dialog.ActionSheetDialog;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DeleteGroupMemberActivity extends Activity {


    private PopupWindow popupWindow;

    private ListView mListView;

    private Context mContext = this;

    private CommonAdapter<GroupUserInfo> mAdapter;

    /**
     * The member list read from the intent. It is the adapter's data and also the list handed back
     * on exit, so a removal changes both the screen and the result.
     */
    private ArrayList<GroupUserInfo> mDatas;

    private DisplayImageOptions options;

    private MucRoom room;

    /**
     * Owner id, compared with each member's user id to decide which row is labelled owner and has
     * no delete button.
     */
    private String userJID;

    private RelativeLayout backBtn;

    private DialogSetting dialogSetting = new DialogSetting();

    /**
     * Handle of the progress dialog for the current removal request; each new request overwrites
     * it before the callbacks close it.
     */
    private QueueDialog.Token token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_group_member_main);
        // The caller must supply extras holding "userJID", "mRoom" and "userList"; without an
        // extras bundle the next line throws a NullPointerException.
        Bundle bundle=getIntent().getExtras();
        userJID=bundle.getString("userJID");
        room=(MucRoom) bundle.getSerializable("mRoom");
        mDatas=(ArrayList<GroupUserInfo>) bundle.getSerializable("userList");
        // Registers this screen in the application-wide activity list; onDestroy removes it again.
        MyApplication.getInstance().addActivity(this);
        // initView must run before initDatas, which attaches the adapter and click listener to the
        // views found here.
        initView();
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DeleteGroupMemberActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DeleteGroupMemberActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    private void initView() {
        mListView=(ListView) findViewById(R.id.delete_group_member_main_content);
        backBtn=(RelativeLayout) findViewById(R.id.start_chat_main_back_btn);
    }

    private void initDatas() {
        // Avatar options: the default user image covers loading, empty URI and failure. RGB_565
        // uses 2 bytes per pixel instead of 4, images are cached on disk, and corners are rounded
        // with a radius taken from a dimension resource.
        options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_img)
                .showImageForEmptyUri(R.drawable.default_user_img)
                .showImageOnFail(R.drawable.default_user_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        mAdapter=new CommonAdapter<GroupUserInfo>(mContext,mDatas,R.layout.delete_group_member_child) {
            @Override
            public void convert(ViewHolder viewHolder, GroupUserInfo item) {

            }

            @Override
            public void convert(final ViewHolder viewHolder, final GroupUserInfo item, final int position) {
                ImageView img_user_head=viewHolder.getView(R.id.delete_group_member_child_head_icon);
                ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(item.getUserHead()) , img_user_head, options);
                TextView tv_user_nick=viewHolder.getView(R.id.delete_group_member_child_user_nick);
                tv_user_nick.setText(item.getUserNickname());
                TextView tv_del_btn=viewHolder.getView(R.id.delete_group_member_child_del_btn);
                TextView tv_user_desc=viewHolder.getView(R.id.delete_group_member_child_user_desc);
                // For example, if the owner id equals this member's id, the row reads "群主" (group
                // owner) and the delete button is gone. Any other member reads "群成员" (group
                // member) with the button shown.
                if(item.getUserId().equals(userJID)){
                    tv_user_desc.setText("群主");
                    tv_del_btn.setVisibility(View.GONE);
                }else{
                    tv_user_desc.setText("群成员");
                    tv_del_btn.setVisibility(View.VISIBLE);
                }
                // A fresh listener is set on every bind, replacing the one left by a recycled row
                // view, so each click refers to the row's current item.
                tv_del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CommonAlertDialog dialog =  new CommonAlertDialog(mContext).builder().setTitle("您将删除该成员：").setMsg(item.getUserNickname()).setTitieVisibility(false).showBottomLine();
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The acting user sent to the server is the room's own user JID,
                                // not the userJID extra. The dialog is dismissed right after the
                                // asynchronous request starts.
                                removeMember(room.getUserJID(),item.getUserId(),position);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        };
        mListView.setAdapter(mAdapter);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current member list, including removals, under "userList" with
                // result code 1000 before closing.
                Intent intent=new Intent();
                intent.putExtra("userList", mDatas);
                setResult(1000, intent);
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back-key event is handled; repeats from a held key and all other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent=new Intent();
            intent.putExtra("userList", mDatas);
            setResult(1000, intent);
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    /**
     * 删除群成员
     */
    protected void removeMember(String adminId,final String friendId, final int position) {
        // A progress dialog is shown before the request; the failure and success callbacks both
        // close it.
        token = QueueDialog.show(mContext, dialogSetting);
        token.setsListener(new MyResultListener(mContext));
        RequestParams params = new RequestParams();
        // The requesting user id, the acting id, the target id and the room id are each
        // RSA-encrypted with the app's public key, while the token is sent as stored.
        params.addBodyParameter("tokenUserId",
                RSACoder.encryptByPubkey(MyEncryptor.pubkey,
                        UserSp.getInstance(this).getUserId("")));
        params.addBodyParameter("token",UserSp.getInstance(this).getToken(""));
        params.addBodyParameter("fromUserId",RSACoder.encryptByPubkey(MyEncryptor.pubkey,adminId));
        params.addBodyParameter("toUserId",RSACoder.encryptByPubkey(MyEncryptor.pubkey,friendId));
        params.addBodyParameter("groupId",RSACoder.encryptByPubkey(MyEncryptor.pubkey,String.valueOf(room.getRoomID())));
        HttpUtils http =new HttpUtils();
        // Socket and connection timeouts are each 30000 ms, that is 30 seconds.
        http.configSoTimeout(30000);
        http.configTimeout(30000);
        http.send(HttpRequest.HttpMethod.POST, Config.JSON_USER_jsonRemoveMember, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        token.close();
                        // Shows the HTTP library's failure message; the list and the room stay
                        // unchanged.
                        ToastDialog.show(DeleteGroupMemberActivity.this,msg,Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        token.close();
                        UserQueryResultData data = new UserQueryResultData();
                        data.parseData(responseInfo.result, 1026);

                        // The parsed result code is first passed to the application's login-status
                        // check, before it is used to decide success.
                        MyApplication.getInstance().checkLoginStatus(DeleteGroupMemberActivity.this,data.getResult());
                        if("1".equals(data.getResult())){
                            System.out.println("roomJID : "+room.getRoomJID()+Config.MUC_SERVICE+"---deleteFriendID : "+friendId);
                            // The full room address is the room JID followed by the MUC service
                            // suffix; the removed member is kicked from that XMPP room after the
                            // server accepted the removal.
                            XmppServerManager.getInstance(DeleteGroupMemberActivity.this).getSessionManager().kickParticipant(room.getRoomJID()+Config.MUC_SERVICE,friendId);
                            // Removes the row at the position captured when its delete button was
                            // bound, then refreshes the list view.
                            mDatas.remove(position);
                            mAdapter.notifyDataSetInvalidated();
                            // The server's tag text is shown as the message on both success and
                            // failure.
                            ToastDialog.show(DeleteGroupMemberActivity.this,data.getTag(),Toast.LENGTH_SHORT);
                        }else{
                            token.close();
						    ToastDialog.show(DeleteGroupMemberActivity.this,data.getTag(),Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
    /**
     * Asks for confirmation through an action sheet with a single "确定删除" (confirm delete) item;
     * choosing it starts the same removeMember request with the given ids and row.
     */
    private void popWindow(final String adminId,final String friendId, final int position) {
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("确定删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                removeMember(adminId,friendId,position);
            }
        }).show();
    }
}
