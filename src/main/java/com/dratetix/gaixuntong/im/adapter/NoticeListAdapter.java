/*
 * Renders the signed-in user's notices (friend requests, group invitations, group notices and
 * group join requests) and lets the user answer the pending ones. getView compares the stored own
 * user id with each notice's toUserId (incoming) or fromUserId (outgoing), then branches on the
 * notice type 1 to 4 and its status 0, 1 or 2. The agree and refuse buttons call addFrends,
 * inviteGroup or joinGroup. Each of these shows a QueueDialog, posts RSA-encrypted ids to the
 * server and, when the result is "1", sets the notice's status, may update the local friend table,
 * and calls notifyDataSetChanged so the row redraws with a status label. Accepted group actions
 * also post a join message to the room through setNewstoGroup.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.bean.NoticeEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.StartChatActivity;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Status values are read the same way in every branch: 0 shows the agree and refuse buttons (or a
 * "not yet handled" text), 1 shows the agreed text and 2 shows the refused text.
 */
public class NoticeListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the caller's list, not a copy: updateBean appends to it and the answer callbacks
     * change entries' status in place, so the caller's list reflects those changes too.
     */
    private List<NoticeEntity> mNoticeList;
    /**
     * Avatar options for users; options_group is the same setup with the group placeholder. Both
     * show the placeholder while loading, for an empty URI and on failure, cache in memory and on
     * disk, and round the corners by the width_10_80 dimension.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions options_group;
    /**
     * Read once in the constructor; getView compares every notice against this value, not against
     * a fresh read of UserSp.
     */
    private String ownId;

    /**
     * Shared by the three answer actions: each one overwrites it with a new dialog, and each
     * request's onFinish closes whatever token the field holds at that moment.
     */
    private QueueDialog.Token token;

    /**
     * Default settings used for every progress dialog this adapter shows.
     */
    private DialogSetting dialogSetting = new DialogSetting();

    /**
     * Static, so it is shared by every adapter instance in the process; registerSendObserver
     * creates and registers it at most once.
     */
    private static MainFragmentContacts.SendObserver sendObserver;

    /**
     * The context is used for inflating rows, reading dimensions and strings, starting activities,
     * showing toasts and reaching the content resolver, so it must stay valid while the adapter is
     * in use.
     */
    public NoticeListAdapter(Context context, List<NoticeEntity> list) {
        this.mContext = context;
        this.mNoticeList = list;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_img)
                .showImageForEmptyUri(R.drawable.default_user_img)
                .showImageOnFail(R.drawable.default_user_img).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
                .build();
        options_group = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_group_img)
                .showImageForEmptyUri(R.drawable.default_group_img)
                .showImageOnFail(R.drawable.default_group_img).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80)))
                .build();
        // Falls back to "" when no user id is stored.
        ownId = UserSp.getInstance(mContext).getUserId("");
    }

    /**
     * Replaces the list reference; later updateBean calls append to this new list, not the old
     * one.
     */
    public void setBean(List<NoticeEntity> list) {
        this.mNoticeList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place, so the current list must be non-null and modifiable; a fixed-size list
     * such as one from Arrays.asList throws UnsupportedOperationException here.
     */
    public void updateBean(List<NoticeEntity> list) {
        mNoticeList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNoticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNoticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell notices apart; positions identify them.
        return 0;
    }

    @Override
    public View getView(final int posistion, View view, ViewGroup arg2) {
        ViewHolder mViewHolder;
        if (view == null) {
            // Inflated without a parent, so layout params from the item's root are not applied by
            // the parent list.
            view = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.Image = (ImageView) view.findViewById(R.id.notice_head);
            mViewHolder.agree_btn = (TextView) view.findViewById(R.id.notice_agree);
            mViewHolder.refuse_btn = (TextView) view.findViewById(R.id.notice_refuse);
            mViewHolder.name = (TextView) view.findViewById(R.id.notice_name);
            mViewHolder.content_des = (TextView) view.findViewById(R.id.notice_des);
            mViewHolder.stastus = (TextView) view.findViewById(R.id.notice_status);
            mViewHolder.time = (TextView) view.findViewById(R.id.notice_time);
            mViewHolder.noticeLayout = (LinearLayout) view.findViewById(R.id.notice_layout);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        // Default avatar from the sender's head; the branches below redisplay it with group or
        // recipient images where their case needs that.
        ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getFromUserHead()),
                mViewHolder.Image, options);
        // The notice time goes through Long.valueOf and is then formatted by
        // TimeUtils.getCurrentTime for display.
        mViewHolder.time.setText(TimeUtils.getCurrentTime(Long.valueOf(mNoticeList.get(posistion).getTime())));
        mViewHolder.content_des.setText("");
        // Recycled rows may still show the previous notice's buttons or label, so all three are
        // hidden here and each branch shows only what its case needs.
        mViewHolder.refuse_btn.setVisibility(View.GONE);
        mViewHolder.agree_btn.setVisibility(View.GONE);
        mViewHolder.stastus.setVisibility(View.GONE);
        // The remark is the default description; incoming types 2 and 4 and all outgoing status
        // texts replace it, while incoming type 1 and both type 3 cases keep it.
        mViewHolder.content_des.setText(mNoticeList.get(posistion).getRemark());
        //消息分为两层显示，1，发给自己的消息 toUserId为自己   2，自己发送的消息fromUserId 为自己
        if (TextUtils.equals(ownId, mNoticeList.get(posistion).getToUserId())) {
            // Incoming notices. A type outside 1 to 4, or a notice where ownId matches neither id,
            // keeps only the default avatar, time and remark, with no row click handler set in
            // this pass.
            switch (mNoticeList.get(posistion).getType()) {
                // Friend request to me: tapping the row opens the sender's user page, and a
                // pending request (status 0) shows the two buttons.
                case 1:
                    //好友请求
                    lookDetailActivity(1, mViewHolder.noticeLayout, mNoticeList.get(posistion).getFromUserId());
                    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getFromUserHead()),
                            mViewHolder.Image, options);
                    mViewHolder.name.setText(mNoticeList.get(posistion).getFromUserNickName());
                    if (mNoticeList.get(posistion).getStatus() == 0) {
                        mViewHolder.refuse_btn.setVisibility(View.VISIBLE);
                        mViewHolder.agree_btn.setVisibility(View.VISIBLE);
                        // The listeners capture this position and act on whatever notice sits at
                        // that index when the button is tapped.
                        mViewHolder.agree_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                addFrends(posistion, true);
                            }
                        });
                        mViewHolder.refuse_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                addFrends(posistion, false);
                            }
                        });

                    } else if (mNoticeList.get(posistion).getStatus() == 1) {
                        // A status other than 0, 1 or 2 leaves both buttons and the label hidden.
                        mViewHolder.stastus.setVisibility(View.VISIBLE);
                        mViewHolder.stastus.setText("已同意");

                    } else if (mNoticeList.get(posistion).getStatus() == 2) {
                        mViewHolder.stastus.setVisibility(View.VISIBLE);
                        mViewHolder.stastus.setText("已拒绝");
                    }

                    break;
                // Group invitation to me: the row opens the group page by groupId, the avatar uses
                // the group options, and the description names the inviter instead of showing the
                // remark. The buttons answer through inviteGroup.
                case 2:
                    //群邀请
                    lookDetailActivity(2, mViewHolder.noticeLayout, String.valueOf(mNoticeList.get(posistion).getGroupId()));

                    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getGroupHerd()),
                            mViewHolder.Image, options_group);
                    mViewHolder.name.setText(mNoticeList.get(posistion).getGroupName());
                    mViewHolder.content_des.setText(mNoticeList.get(posistion).getFromUserNickName() + "邀请您加入该群");
                    if (mNoticeList.get(posistion).getStatus() == 0) {
                        mViewHolder.refuse_btn.setVisibility(View.VISIBLE);
                        mViewHolder.agree_btn.setVisibility(View.VISIBLE);
                        mViewHolder.agree_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                inviteGroup(posistion, true);
                            }
                        });
                        mViewHolder.refuse_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                inviteGroup(posistion, false);
                            }
                        });

                    } else if (mNoticeList.get(posistion).getStatus() == 1) {
                        mViewHolder.stastus.setVisibility(View.VISIBLE);
                        mViewHolder.stastus.setText("已同意");

                    } else if (mNoticeList.get(posistion).getStatus() == 2) {
                        mViewHolder.stastus.setVisibility(View.VISIBLE);
                        mViewHolder.stastus.setText("已拒绝");
                    }

                    break;
                // Group notice: no buttons or status; the group's name and avatar are shown and
                // the remark stays as the description.
                case 3:
                    //群信息
                    lookDetailActivity(2, mViewHolder.noticeLayout, String.valueOf(mNoticeList.get(posistion).getGroupId()));

                    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getGroupHerd()),
                            mViewHolder.Image, options_group);
                    mViewHolder.name.setText(mNoticeList.get(posistion).getGroupName());
                    break;
                // Someone's request to join a group: the row opens the applicant's user page and
                // the description names the group. The buttons answer through joinGroup.
                case 4:
                    //加群申请
                    lookDetailActivity(1, mViewHolder.noticeLayout, mNoticeList.get(posistion).getFromUserId());

                    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getFromUserHead()),
                            mViewHolder.Image, options);
                    mViewHolder.name.setText(mNoticeList.get(posistion).getFromUserNickName());
                    mViewHolder.content_des.setText("申请加入" + mNoticeList.get(posistion).getGroupName() + "群");
                    if (mNoticeList.get(posistion).getStatus() == 0) {
                        mViewHolder.refuse_btn.setVisibility(View.VISIBLE);
                        mViewHolder.agree_btn.setVisibility(View.VISIBLE);
                        mViewHolder.agree_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                joinGroup(posistion, true);
                            }
                        });
                        mViewHolder.refuse_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                joinGroup(posistion, false);
                            }
                        });

                    } else if (mNoticeList.get(posistion).getStatus() == 1) {
                        mViewHolder.stastus.setVisibility(View.VISIBLE);
                        mViewHolder.stastus.setText("已同意");

                    } else if (mNoticeList.get(posistion).getStatus() == 2) {
                        mViewHolder.stastus.setVisibility(View.VISIBLE);
                        mViewHolder.stastus.setText("已拒绝");
                    }
                    break;
            }
        } else if (TextUtils.equals(ownId, mNoticeList.get(posistion).getFromUserId())) {
            //自己发出的请求在本页面进行一些状态变化
            switch (mNoticeList.get(posistion).getType()) {
                // Outgoing notices never get buttons; only the description text changes with the
                // status. Here, my friend request shows the recipient's name and avatar.
                case 1:
                    //我发出的好友请求
                    lookDetailActivity(1, mViewHolder.noticeLayout, mNoticeList.get(posistion).getToUserId());

                    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getToUserHead()),
                            mViewHolder.Image, options);
                    mViewHolder.name.setText(mNoticeList.get(posistion).getToUserNickName());
                    if (mNoticeList.get(posistion).getStatus() == 0) {
                        mViewHolder.content_des.setText("对方暂未处理您的好友申请");
                    } else if (mNoticeList.get(posistion).getStatus() == 1) {
                        mViewHolder.content_des.setText("对方同意您的好友申请");

                    } else if (mNoticeList.get(posistion).getStatus() == 2) {
                        mViewHolder.content_des.setText("对方拒绝您的好友申请");
                    }
                    break;
                // My group invitation: the row opens the invitee's user page (type 1), not the
                // group page, and shows the invitee rather than the group.
                case 2:
                    //我邀请
                    lookDetailActivity(1, mViewHolder.noticeLayout, mNoticeList.get(posistion).getToUserId());

                    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getToUserHead()),
                            mViewHolder.Image, options);
                    mViewHolder.name.setText(mNoticeList.get(posistion).getToUserNickName());
                    if (mNoticeList.get(posistion).getStatus() == 0) {
                        mViewHolder.content_des.setText("对方暂未处理您的入群邀请");
                    } else if (mNoticeList.get(posistion).getStatus() == 1) {
                        mViewHolder.content_des.setText("对方同意您的入群邀请");
                    } else if (mNoticeList.get(posistion).getStatus() == 2) {
                        mViewHolder.content_des.setText("对方拒绝您的入群邀请");
                    }
                    break;
                // Same display as the incoming group notice: the group page, group avatar and
                // name, and the remark kept.
                case 3:
                    //关于这个群的信息
                    lookDetailActivity(2, mViewHolder.noticeLayout, String.valueOf(mNoticeList.get(posistion).getGroupId()));

                    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getGroupHerd()),
                            mViewHolder.Image, options_group);
                    mViewHolder.name.setText(mNoticeList.get(posistion).getGroupName());
                    break;
                // My request to join a group: the row opens the group page and the description
                // reports the group owner's decision by status.
                case 4:
                    //我申请加群
                    lookDetailActivity(2, mViewHolder.noticeLayout, String.valueOf(mNoticeList.get(posistion).getGroupId()));

                    ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mNoticeList.get(posistion).getGroupHerd()),
                            mViewHolder.Image, options_group);
                    mViewHolder.name.setText(mNoticeList.get(posistion).getGroupName());
                    if (mNoticeList.get(posistion).getStatus() == 0) {
                        // The label is already hidden by the reset above; hiding it again in each
                        // status case changes nothing.
                        mViewHolder.stastus.setVisibility(View.GONE);
                        mViewHolder.content_des.setText("群主暂未处理您的入群申请");
                    } else if (mNoticeList.get(posistion).getStatus() == 1) {
                        mViewHolder.stastus.setVisibility(View.GONE);
                        mViewHolder.content_des.setText("群主同意您加入该群");

                    } else if (mNoticeList.get(posistion).getStatus() == 2) {
                        mViewHolder.stastus.setVisibility(View.GONE);
                        mViewHolder.content_des.setText("群主拒绝您加入该群");
                    }
                    break;
            }
        }

        return view;
    }

    /**
     * Holds a row's child views so recycled rows skip the lookups; it is stored as the row's tag
     * in getView.
     */
    public class ViewHolder {
        ImageView Image;
        TextView agree_btn;
        TextView refuse_btn;
        TextView name;
        TextView time;
        TextView content_des;
        TextView stastus;
        LinearLayout noticeLayout;
    }

    /**
     * 查看界面
     */
    private void lookDetailActivity(final int type, LinearLayout noticeLayout, final String userId) {
        // Sets the row's click listener, replacing any listener left on a recycled row. Type 1
        // opens StartChatActivity as a user page with pageType 1; type 2 opens it as a group page
        // with pageType 7.
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有菜单处可以点击查看，并且不含其他点击事件
                if (1 == type) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", userId);
                    intent.putExtra("markStatus","0");//进入的状态为陌生人,0.陌生人1.显示联系人权限
                    intent.putExtra("pageType", 1);
                    intent.setClass(mContext, StartChatActivity.class);
                    mContext.startActivity(intent);
                } else if (2 == type) {
                    MucRoom mMucRoom = new MucRoom();
                    // For type 2 every caller passes String.valueOf(getGroupId()), so this parse
                    // gets back the number it came from.
                    mMucRoom.setRoomID(Integer.valueOf(userId));
                    Intent intent = new Intent();
                    intent.setClass(mContext, StartChatActivity.class);
                    System.out.println();
                    // The room object carries only the room id set above; the extras mark the user
                    // as not a member and send an empty head URL.
                    intent.putExtra("roomInfo", mMucRoom);
                    intent.putExtra("pageType", 7);
                    intent.putExtra("isGroupMember",false);//进入该群的状态，直接是陌生人状态
                    intent.putExtra("headUrl","");
                    mContext.startActivity(intent);

                }
            }
        });
    }

    /**
     * 同意拒绝他人好友申请操作
     */
    private void addFrends(final int position, final boolean yes_or_no) {
        // The progress dialog opens before the request and is closed in onFinish, which runs after
        // either outcome.
        token = QueueDialog.show(mContext, dialogSetting);
        Map<String, String> params = new HashMap<String, String>();
        // The requester is sent as fromUserId and the current user as toUserId, each encrypted
        // with MyEncryptor.pubkey; only the "yes" or "no" order is sent in plain text.
        params.put("fromUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mNoticeList.get(position).getFromUserId()));
        params.put("toUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
        params.put("order", (yes_or_no ? "yes" : "no"));

        // 60 * 1000 is passed as the request timeout; the Listener gets the raw response string in
        // onSuccess.
        Netroid.queryEntityTimeOut(mContext, 60 * 1000, Config.JSON_USER_addFriend_action,
                params, new Listener<String>() {

                    @Override
                    public void onSuccess(String response) {
                        UserQueryResultData data = new UserQueryResultData();
                        // checkLoginStatus sees every parsed result before the success test; a
                        // result other than "1" shows the server's tag as a toast and leaves the
                        // notice unchanged.
                        data.parseData(response, 1005);
                        MyApplication.getInstance().checkLoginStatus(mContext, data.getResult());
                        if ("1".equals(data.getResult())) {
                            /**
                             * 将该用户的信息加入到朋友表
                             */
                            if (yes_or_no) {
                                // The friend row is added only if the requester is not already in
                                // the current user's friend table, which avoids duplicates; the
                                // status is set to agreed in both cases.
                                if (!SQLiteDataController.isFriendExist(UserSp.getInstance(mContext).getUserId(""), mNoticeList.get(position).getFromUserId())) {
                                    FriendEntity friend = new FriendEntity();
                                    // Unknown profile fields are filled with "" instead of null,
                                    // and roomFlag 0 marks a person (inviteGroup stores groups
                                    // with 1). The content text becomes the first line shown for
                                    // the new contact.
                                    friend.setTimeCreate(TimeUtils.getCurrentTime());
                                    friend.setUserId(mNoticeList.get(position).getFromUserId());
                                    friend.setUserNickname(mNoticeList.get(position).getFromUserNickName());
                                    friend.setUserDescription("");
                                    friend.setUserHead(mNoticeList.get(position).getFromUserHead());
                                    friend.setRoomFlag(0);
                                    friend.setContent("我们已经是好友，现在可以开始谈话了");
                                    friend.setUnReadNum(0);
                                    friend.setIsSimple("0");
                                    friend.setUserName(mNoticeList.get(position).getFromUserName());
                                    friend.setSignName("");
                                    friend.setUserBirthday("");
                                    friend.setCity("");
                                    friend.setProvince("");
                                    friend.setUserSex("");
                                    friend.setUserAge("");
                                    friend.setUserQq("");
                                    friend.setUserPhone("");
                                    friend.setUserState("");
                                    friend.setRemarks("");
                                    friend.setStarFriend(0);

                                    SQLiteDataController.addFriend(UserSp.getInstance(mContext).getUserId(""), friend);
                                    //这里通知主界面进行更新
                                    ContentResolver resolver = mContext.getContentResolver();
                                    // The observer is registered on this URI, including its
                                    // descendants, before the insert so it is in place when the
                                    // insert reaches the provider. The inserted ContentValues is
                                    // empty.
                                    Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
                                    registerSendObserver(resolver, uri);
                                    ContentValues values = new ContentValues();
                                    resolver.insert(uri, values);
                                }
                                // Changing the status and then calling notifyDataSetChanged
                                // redraws this row with the agreed label instead of the buttons.
                                mNoticeList.get(position).setStatus(1);

                            } else {
                                mNoticeList.get(position).setStatus(2);
                            }
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, data.getTag(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // This closes the dialog held in the shared field at the moment the
                        // request finishes.
                        token.close();
                    }
                });
    }

    /**
     * 同意拒绝他人入群申请操作
     */
    private void joinGroup(final int position, final boolean yes_or_no) {
        // Same flow as addFrends but also sends the encrypted groupId; the applicant is fromUserId
        // and the current user is toUserId.
        token = QueueDialog.show(mContext, dialogSetting);
        Map<String, String> params = new HashMap<String, String>();
        params.put("fromUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mNoticeList.get(position).getFromUserId()));
        params.put("toUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
        params.put("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(mNoticeList.get(position).getGroupId())));
        params.put("order", (yes_or_no ? "yes" : "no"));

        Netroid.queryEntityTimeOut(mContext, 60 * 1000, Config.JSON_USER_jsonResponseJoinGroupRequest,
                params, new Listener<String>() {

                    @Override
                    public void onSuccess(String response) {
                        UserQueryResultData data = new UserQueryResultData();
                        data.parseData(response, 1005);
                        MyApplication.getInstance().checkLoginStatus(mContext, data.getResult());
                        if ("1".equals(data.getResult())) {
                            if (yes_or_no) {
                                mNoticeList.get(position).setStatus(1);
                                // Accepting a join request changes no local friend row here; it
                                // only posts the applicant's nickname to the room named by the
                                // notice's roomName.
                                setNewstoGroup(mNoticeList.get(position).getFromUserNickName(), mNoticeList.get(position).getRoomName(), mNoticeList.get(position).getGroupId());
                            }else{
                                mNoticeList.get(position).setStatus(2);
                            }
                            notifyDataSetChanged();
                        }else {
                            Toast.makeText(mContext, data.getTag(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        token.close();
                    }
                });
    }

    /**
     * 同意拒绝群邀请确认操作
     */
    private void inviteGroup(final int position, final boolean yes_or_no) {
        // Same request shape as joinGroup, sent to the group-invitation action; here the current
        // user is the one invited.
        token = QueueDialog.show(mContext, dialogSetting);
        Map<String, String> params = new HashMap<String, String>();
        params.put("fromUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, mNoticeList.get(position).getFromUserId()));
        params.put("toUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
        params.put("groupId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(mNoticeList.get(position).getGroupId())));
        params.put("order", (yes_or_no ? "yes" : "no"));

        Netroid.queryEntityTimeOut(mContext, 60 * 1000, Config.JSON_USER_addGROUP_action,
                params, new Listener<String>() {

                    @Override
                    public void onSuccess(String response) {
                        UserQueryResultData data = new UserQueryResultData();
                        data.parseData(response, 1005);
                        MyApplication.getInstance().checkLoginStatus(mContext, data.getResult());
                        if ("1".equals(data.getResult())) {
                            if (yes_or_no) {
                                // The group is stored as a FriendEntity whose userId is the room
                                // name, so that value serves both as the friend-table key and as
                                // the room id for the MUC JID.
                                FriendEntity friendEntity = new FriendEntity();
                                friendEntity.setGroupId(mNoticeList.get(position).getGroupId());
                                friendEntity.setUserNickname(mNoticeList.get(position).getGroupName());
                                friendEntity.setUserId(mNoticeList.get(position).getRoomName());//roomid
                                friendEntity.setUserHead(mNoticeList.get(position).getGroupHerd());
                                friendEntity.setRoomId(mNoticeList.get(position).getRoomID());
                                // A new group row is inserted and the contacts observer signalled;
                                // an existing row is updated instead. roomFlag 1 and isSimple "0"
                                // are set on both paths.
                                if (!SQLiteDataController.isFriendExist(UserSp.getInstance(mContext).getUserId(""), friendEntity.getUserId())) {
                                    friendEntity.setRoomFlag(1);
                                    friendEntity.setIsSimple("0");
                                    SQLiteDataController.addFriend(UserSp.getInstance(mContext).getUserId(""), friendEntity);
                                    //通知主界面刷新
                                    ContentResolver resolver = mContext.getContentResolver();
                                    Uri uri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
                                    registerSendObserver(resolver, uri);
                                    ContentValues values = new ContentValues();
                                    resolver.insert(uri, values);
                                } else {
                                    friendEntity.setRoomFlag(1);
                                    friendEntity.setIsSimple("0");
                                    SQLiteDataController.updateFriend(UserSp.getInstance(mContext).getUserId(""), friendEntity);
                                }
                                //监听群消息
                                XmppServerManager.getInstance(mContext).getSessionManager().mucJoin(friendEntity.getUserId() + Config.MUC_SERVICE, UserSp.getInstance(mContext).getUserId(""));
                                // The mucJoin call just above uses the same userId + MUC_SERVICE
                                // JID that setNewstoGroup builds, so the join message goes to the
                                // room just joined, under the current user's nickname.
                                setNewstoGroup(UserSp.getInstance(mContext).getUserNickName(""), friendEntity.getUserId(), friendEntity.getGroupId());
                                // The status changes only after the room join and the message send
                                // have been started, then the row is redrawn.
                                mNoticeList.get(position).setStatus(1);
                            } else {
                                mNoticeList.get(position).setStatus(2);
                            }
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, data.getTag(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        token.close();
                    }
                });
    }

    /**
     * Because the field is static, the first call anywhere in the process registers the observer
     * and later calls, even with another resolver or URI, do nothing. The new Handler is bound to
     * the looper of the calling thread.
     */
    private void registerSendObserver(ContentResolver resolver, Uri uri) {
        if (sendObserver == null) {
            sendObserver = new MainFragmentContacts.SendObserver(new Handler());
            resolver.registerContentObserver(uri, true, sendObserver);
        }
    }

    /**
     * 新增加程员后，给群发个消息，改下群的状态
     *
     * @param nickname 新成员昵称
     * @param RoomJID  群的JID
     */
    private void setNewstoGroup(String nickname, String RoomJID, int groupid) {
        // The room's full JID is the room id with Config.MUC_SERVICE appended; the bare room id is
        // kept separately for toUserId.
        String mMucRoomJIDPrefix = RoomJID + Config.MUC_SERVICE;
        String time = TimeUtils.getCurrentTime();
        MChatMessage message = new MChatMessage();
        message.type = 6;
        // The shown text is the new member's nickname, a space and the message_group_in string,
        // while the sender fields come from the current user.
        message.content = nickname + " " + mContext.getResources().getString(R.string.message_group_in);
        message.fromUserName = UserSp.getInstance(mContext).getUserNickName("");
        message.fromUserId = UserSp.getInstance(mContext).getUserId("");
        // The room's id, as MucChatActivity sends it: its table is named by it.
        message.toUserId = RoomJID;
        message.timeSend = time;
        message.head = UserSp.getInstance(mContext).getUserHead("");
        message.groupId = groupid;
        message.getUserId = "群添加";
        // The packet id is a random UUID with its hyphens removed, leaving 32 hex characters:
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
        String ramdomUUID = UUID.randomUUID().toString();
        String packetId = ramdomUUID.replaceAll("-", "");
        message.packetId = packetId;
        // Stored first, as MucChatActivity stores what it sends: the send state is then written to this row.
        SQLiteDataController.saveNewSingleChatMessage(message.fromUserId, message);
        // Sent after the local save, to the full room JID built above.
        XmppServerManager.getInstance(mContext).getSessionManager().sendMucMsg(mMucRoomJIDPrefix, message);
        System.out.println("同意入群:" + nickname + "==" + RoomJID + "==" + mMucRoomJIDPrefix);

    }
}
