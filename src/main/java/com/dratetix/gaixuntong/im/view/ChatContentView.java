/*
 * Shows one chat conversation as a scrolling list: a nested BaseAdapter picks one of thirteen row
 * layouts per message from its type and whether the sender id matches the logged-in user, then
 * binds text, image, voice, location, GIF, RedRnvelope and system rows. Tapping or long-pressing a
 * row goes through per-row listeners to a voice player, a photo viewer, a copy/forward/delete
 * popup, or a RedRnvelope request sent with Netroid. The message list and friend map come from
 * setData and are shared with the caller, and this view changes both. Voice playback state lives
 * in a few fields that the adapter, play() and the VoicePlayer callbacks all read and reset
 * together. A successful RedRnvelope grab sends a notice message over XMPP, saves a local notice
 * in SQLite and appends it to the list.
 */
package com.dratetix.gaixuntong.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.GetRedRnvelopePersonalResult;
import com.dratetix.gaixuntong.im.bean.Photo;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.AddGroupMemberActivity;
import com.dratetix.gaixuntong.im.ui.activity.RedRnvelopeInfo;
import com.dratetix.gaixuntong.im.ui.activity.StartChatActivity;
import com.dratetix.gaixuntong.im.ui.yun.PhotosViewPagerActivity;
import com.dratetix.gaixuntong.im.util.DensityUtil;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.HtmlUtils;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.ResourceUtil;
import com.dratetix.gaixuntong.im.util.StringUtils;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.voice.VoicePlayer;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements VoicePlayer.OnMediaStateChange so the player can report finish, error and progress
 * back into the row that started playback.
 */
public class ChatContentView extends PullDownListView implements VoicePlayer.OnMediaStateChange {
    private static final String TAG = ChatContentView.class.getSimpleName();

    /**
     * mInflater inflates list rows; the separate inflater field is fetched again from the system
     * service each time a popup is built.
     */
    private LayoutInflater mInflater;
    private LayoutInflater inflater;
    private Context mContext;
    private ChatBottomView.ChatBottomListener mChatBottomListener;
    private DisplayImageOptions options;
    private ChatContentAdapter mChatContentAdapter;
    /**
     * 数据
     */
    private List<MChatMessage> mChatMessages;
    /**
     * Keyed by user id. getView adds an entry for any sender it has not seen, so the map grows as
     * incoming rows are drawn.
     */
    private Map<String, FriendEntity> mFriendEntities;

    /**
     * Built once in init with the rounded avatar options and reused for every grab result.
     */
    private RedRnvelopeDialog mRedRnvelopeDialog;

    /**
     * 自己
     */
    private String mUserId;
    /**
     * Starts from UserSp and is refreshed by MySpChangeListener when the "user_head" preference
     * changes; outgoing avatars and RedRnvelope requests read it.
     */
    private String mUserHead;

    /**
     * 动画
     */
    private int mDelayTime = 0;
    /**
     * Runs the delayed scroll posted from onSizeChanged on the thread that created this view.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared task so removeCallbacks can drop a pending scroll before another one is posted.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            scrollToBottom();
        }

    };

    private VoicePlayer mVoicePlayer;
    /**
     * msg_id of the voice message now playing, or -1 when nothing plays; play(), the adapter and
     * the player callbacks all test it.
     */
    private long mPlayVoiceId = -1;
    /**
     * timeLen of the playing message, kept so its row label can go back to the full length when
     * playback ends or switches.
     */
    private int mPlayingVoiceLen;
    /**
     * Latest progress from onSecondsChange; a recycled row of the playing message shows this
     * instead of the full length.
     */
    private int mPlayingVoiceSeconds;
    /**
     * Row that shows the playing animation. The adapter rebinds it when the playing message is
     * drawn into a recycled row, so callbacks update the row on screen.
     */
    private VoiceViewHolder mPlayVoiceViewHolder;

    /**
     * Message the open popup acts on, set in initPopWindow and cleared after a delete.
     */
    private MChatMessage chatMessage;

    /**
     * 状态变化
     */
    private MySpChangeListener mMySpChangeListener;

    /**
     * Must be set before rows are tapped: avatar and resend clicks call it without a null check,
     * while onTouchEvent does check it.
     */
    private MessageEventListener mMessageEventListener;

    /**
     * Progress dialog handle from the last RedRnvelope request; onFinish closes it, so only the
     * most recent request's handle is kept.
     */
    private QueueDialog.Token token;

    /**
     * Both are rebuilt on every long press; popupWindow points at whichever one is shown.
     */
    private PopupWindow downPopupWindow;
    private PopupWindow upPopupWindow;
    /**
     * The popup on screen now; the copy, forward and delete buttons and the auto-dismiss handler
     * all dismiss through this field.
     */
    private PopupWindow popupWindow;

    /**
     * Set to 1 by a voice long press and 2 by an image long press; delete removes the local file
     * only for 1, then resets it to 0.
     */
    private int voiPicType = 0;

    private DialogSetting dialogSetting = new DialogSetting();

    /**
     * Chooses nickname display, the group or personal RedRnvelope request, and the isGroup extra
     * on avatar clicks.
     */
    private boolean isGroup;

    /**
     * Overrides dispatchMessage, so any message it gets dismisses the current popup and clears the
     * field; initPopWindow posts message 1 after 3000 ms for auto-dismiss.
     */
    private Handler dHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            System.out.println("popupWindow : " + popupWindow);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    };

    public ChatContentView(Context context) {
        super(context);
        init(context);
    }

    public ChatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Stops any voice playback, for callers leaving the chat; play state fields are left as they
     * are.
     */
    public void reset() {
        if (mVoicePlayer != null)
            mVoicePlayer.stop();
    }

    /**
     * A shrinking height, such as when the soft keyboard opens, keeps the newest message in view
     * by scrolling to the bottom after the short animation time.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (oldh > h) {
            // Removing first keeps repeated shrinks from stacking several scrolls.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, mDelayTime);
        }

    }

    /**
     * Shared by both constructors; all fields the adapter needs except the data are set here.
     */
    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The system short animation duration is used as the delay before scrolling after a
        // resize.
        mDelayTime = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);

        mVoicePlayer = new VoicePlayer();
        mVoicePlayer.setOnMediaStateChangeListener(this);
        // A zero cache color hint makes the list draw its scroll cache transparent so the
        // background shows through.
        setCacheColorHint(0);

        // Read once; getItemViewType compares every sender id with this value, so it must be set
        // before rows are drawn.
        mUserId = UserSp.getInstance(mContext).getUserId(null);
        mUserHead = UserSp.getInstance(mContext).getUserHead(null);

        // Avatar loading: the default user image stands in while loading, for an empty URI and on
        // failure, and loaded images are cached in memory and on disk and drawn with rounded
        // corners.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_img)
                .showImageForEmptyUri(R.drawable.default_user_img)
                .showImageOnFail(R.drawable.default_user_img).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_12_80))).build();

        mRedRnvelopeDialog = new RedRnvelopeDialog(mContext, options);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers only when the application is not yet logged in at attach time; a later head
        // change then updates mUserHead.
        if (!MyApplication.getInstance().isLogined) {
            mMySpChangeListener = new MySpChangeListener();
            UserSp.getInstance(getContext()).registerSpChangeListener(mMySpChangeListener);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters only if a listener was registered on attach.
        if (mMySpChangeListener != null) {
            UserSp.getInstance(getContext()).unregisterSpChangeListener(mMySpChangeListener);
        }

    }

    /**
     * Group or multi-user entry point. The map and list are kept by reference, so the caller's
     * later changes show after a notify call and this view's changes reach the caller.
     */
    public void setData(Map<String, FriendEntity> friendEntities, List<MChatMessage> chatMessages, boolean isGroup) {
        mFriendEntities = friendEntities;
        mChatMessages = chatMessages;
        mChatContentAdapter = new ChatContentAdapter();
        setAdapter(mChatContentAdapter);
        // A new adapter is built each time, so rows are rebuilt from the new data.
        mChatContentAdapter.notifyDataSetInvalidated();

        // Set after the adapter; rows read isGroup when they are drawn, which is after this call
        // returns.
        this.isGroup = isGroup;
    }

    /**
     * One-to-one entry point: builds a fresh map holding only this friend and leaves isGroup at
     * its last value, false if never set.
     */
    public void setData(FriendEntity friendEntity, List<MChatMessage> chatMessages) {
        mFriendEntities = new HashMap<String, FriendEntity>();
        mFriendEntities.put(friendEntity.getUserId(), friendEntity);

        mChatMessages = chatMessages;
        mChatContentAdapter = new ChatContentAdapter();
        setAdapter(mChatContentAdapter);
        mChatContentAdapter.notifyDataSetInvalidated();
    }

    /**
     * Lets the caller choose whether to jump to the newest message; nothing happens before
     * setData.
     */
    public void notifyDataSetInvalidated(boolean scrollToBottom) {
        if (mChatContentAdapter != null) {

            mChatContentAdapter.notifyDataSetInvalidated();

            if (scrollToBottom) {
                scrollToBottom();
            }
        }
    }

    /**
     * Always scrolls to the bottom after a change, which is what delete and the RedRnvelope
     * notices rely on.
     */
    public void notifyDataSetChanged() {
        if (mChatContentAdapter != null) {
            mChatContentAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /**
     * Formats a voice length as seconds with one decimal and a double-quote mark. Values under 60
     * are taken as whole seconds and others as milliseconds: 5 becomes 5000 and gives "5.0''";
     * 4500 gives s 4 and m 5, so "4.5''".
     */
    private String getLengthDesc(int len) {
        if (len < 60)
            len = len * 1000;
        int s = len / 1000;
        // Tenths of a second: the remainder below one second divided by 100, truncated.
        int m = len % 1000 / 100;
        return new StringBuilder().append(s).append(".").append(m).append("''").toString();
    }

    public void setMessageEventListener(MessageEventListener messageEventListener) {
        mMessageEventListener = messageEventListener;
    }

    /**
     * Selects the position equal to the message count; nothing happens before setData.
     */
    public void scrollToBottom() {
        if (mChatMessages != null) {
            setSelection(mChatMessages.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every press that reaches the list itself, wherever it lands, tells the listener; the
        // event is still passed on so scrolling works.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mMessageEventListener != null) {
                mMessageEventListener.onEmptyTouch();
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 初始化弹窗
     */
    public void initPopWindow(View v, MotionEvent event, MChatMessage message, int length, int msgType) {

        // Cancels a pending auto-dismiss from an earlier popup so it cannot close the one about to
        // open.
        dHandler.removeMessages(1);
        popupWindow = null;
        // Kept for the delete button, which reads this field rather than the message captured by
        // its listener.
        chatMessage = message;
        final int[] location = new int[2];//控件在手机屏幕的位置坐标
        v.getLocationOnScreen(location);

        int click_X = (int) event.getRawX();//手指触碰在屏幕上的绝对坐标
        int click_Y = (int) event.getRawY();

        int left = v.getLeft();//item top，left值
        int top = v.getTop();

        // The fixed popup height is used for placement; the width depends on how many buttons the
        // message type shows.
        int dialogHeight = mContext.getResources().getDimensionPixelSize(R.dimen.height_7_80);
        int dialogWidth = 0;

        // msgType 1 is text with copy, forward and delete, 2 is image with forward and delete, 3
        // is voice with delete only; other values leave the width at 0.
        if (1 == msgType) {
            dialogWidth = mContext.getResources().getDimensionPixelSize(R.dimen.width_39_80);
        } else if (2 == msgType) {
            dialogWidth = mContext.getResources().getDimensionPixelSize(R.dimen.width_26_80);
        } else if (3 == msgType) {
            dialogWidth = mContext.getResources().getDimensionPixelSize(R.dimen.width_13_80);
        }
        // Room above the touch point after a 50dp margin and the popup height. Example: touch at y
        // 300, 50dp at density 2 is 100, popup height 120 gives border 80, so the popup goes above
        // the finger.
        int border = click_Y - dip2px(mContext, 50) - dialogHeight;//下边界标记值

        // Builds a new popup and stores it in downPopupWindow for negative border or upPopupWindow
        // otherwise; the branch below must use the same test.
        getPopupWindowInstance(msgType, border, message);

        if (border < 0) {
            popupWindow = downPopupWindow;
        } else {
            popupWindow = upPopupWindow;
        }

        int popupHalfWidth = popupWindow.getContentView().getWidth() / 2;//popWindow尺寸

        int popupWin_height = popupWindow.getContentView().getHeight();

        int popupHalfHeight = popupWin_height / 2;

        // Above the touch: centered on the touch x and raised by the popup height so its bottom
        // edge sits at the finger.
        if (border > 0) {// 下边界剩余空间足够 当前为向上弹框
            int popupWin_Up_X = click_X - dialogWidth / 2;
            int popupWin_Up_Y = click_Y - dialogHeight;
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, popupWin_Up_X, popupWin_Up_Y);
        } else {
            // Not enough room above: the down-style popup's top edge is placed at the touch y.
            int popupWin_Up_X = click_X - dialogWidth / 2;
            int popupWin_Down_Y = click_Y + dialogHeight;
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, popupWin_Up_X, click_Y);
        }

        // Closes the popup after three seconds if no button was pressed.
        dHandler.sendEmptyMessageDelayed(1, 3000);

    }

    /**
     * Reads mChatMessages, mFriendEntities, mUserId and isGroup from the outer view; getCount
     * needs setData to have run.
     */
    public class ChatContentAdapter extends BaseAdapter {

        /**
         * Row type ids; outgoing types are 1 to 6 and incoming 7 to 12, and getView tests the
         * outgoing range to pick the own-avatar path.
         */
        private static final int VIEW_SYSTEM = 0;
        private static final int VIEW_FROM_ME_TEXT = 1;
        private static final int VIEW_FROM_ME_IMAGE = 2;
        private static final int VIEW_FROM_ME_VOICE = 3;
        private static final int VIEW_FROM_ME_LOCATION = 4;
        private static final int VIEW_FROM_ME_GIF = 5;
        private static final int VIEW_FROM_ME_RedRnvelope = 6;


        private static final int VIEW_TO_ME_TEXT = 7;
        private static final int VIEW_TO_ME_IMAGE = 8;
        private static final int VIEW_TO_ME_VOICE = 9;
        private static final int VIEW_TO_ME_LOCATION = 10;
        private static final int VIEW_TO_ME_GIF = 11;
        private static final int VIEW_TO_ME_RedRnvelope = 12;


        /**
         * Counts messages only; no header or footer rows come from the adapter.
         */
        @Override
        public int getCount() {
            return mChatMessages.size();
        }

        /**
         * Returns the position, not the message; rows read mChatMessages directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must be more than the largest type id, 12, or the list cannot recycle rows by type.
         */
        @Override
        public int getViewTypeCount() {
            return 13;
        }

        /**
         * Maps a message to a row type by its type field and sender: type 6 is always a system
         * row, and 1 to 5 and 7 become text, image, voice, location, GIF or RedRnvelope for the
         * matching side.
         */
        @Override
        public int getItemViewType(int position) {

            int type = mChatMessages.get(position).type;

            if (type == 6) {
                return VIEW_SYSTEM;
            }

            // Case-insensitive match with the logged-in user id picks the outgoing side; a null
            // mUserId throws here.
            if (mChatMessages.get(position).fromUserId.compareToIgnoreCase(mUserId) == 0) {
                switch (type) {
                    case 1:
                        return VIEW_FROM_ME_TEXT;
                    case 2:
                        return VIEW_FROM_ME_IMAGE;
                    case 3:
                        return VIEW_FROM_ME_VOICE;
                    case 4:
                        return VIEW_FROM_ME_LOCATION;
                    case 5:
                        return VIEW_FROM_ME_GIF;
                    case 7:
                        return VIEW_FROM_ME_RedRnvelope;
                }
            } else {
                switch (type) {
                    case 1:
                        return VIEW_TO_ME_TEXT;
                    case 2:
                        return VIEW_TO_ME_IMAGE;
                    case 3:
                        return VIEW_TO_ME_VOICE;
                    case 4:
                        return VIEW_TO_ME_LOCATION;
                    case 5:
                        return VIEW_TO_ME_GIF;
                    case 7:
                        return VIEW_TO_ME_RedRnvelope;

                }
            }

            // Any type not listed, such as 0 or 8, falls back to a plain system row showing
            // message.content.
            return VIEW_SYSTEM;
        }

        /**
         * Reuses a row only when its stored type tag matches, otherwise inflates the layout for
         * that type and builds its holder; then binds time header, avatar, send state and the
         * type-specific content with its listeners.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);

            ContentViewHolder contentViewHolder = null;
            SystemViewHolder systemViewHolder = null;
            // The type tag is set on every inflated row, so the cast is safe for rows this adapter
            // made.
            if (convertView != null
                    && (Integer) convertView.getTag(R.id.tag_key_chat_item_type) == itemViewType) {

                if (itemViewType == VIEW_SYSTEM) {
                    systemViewHolder = (SystemViewHolder) convertView
                            .getTag(R.id.tag_key_chat_item_view);
                } else {
                    contentViewHolder = (ContentViewHolder) convertView
                            .getTag(R.id.tag_key_chat_item_view);
                }
            } else {
                if (itemViewType == VIEW_SYSTEM) {
                    // System rows carry no avatar, time or state, so they use their own holder,
                    // which is not a ContentViewHolder.
                    convertView = mInflater.inflate(R.layout.chat_item_system, null);
                    systemViewHolder = new SystemViewHolder();

                    systemViewHolder.chat_time_tv = (TextView) convertView
                            .findViewById(R.id.chat_time_tv);
                    systemViewHolder.chat_content_tv = (TextView) convertView
                            .findViewById(R.id.chat_content_tv);

                } else if (itemViewType == VIEW_FROM_ME_TEXT) {
                    convertView = mInflater.inflate(R.layout.chat_from_item_text, null);

                    TextViewHolder textViewHolder = new TextViewHolder();
                    contentViewHolder = textViewHolder;

                    textViewHolder.chat_text = (TextView) convertView
                            .findViewById(R.id.chat_from_text);
                    textViewHolder.message_state = (TextView) convertView.findViewById(R.id.message_state);

                } else if (itemViewType == VIEW_FROM_ME_IMAGE) {
                    convertView = mInflater.inflate(R.layout.chat_from_item_image, null);
                    ImageViewHolder imageViewHolder = new ImageViewHolder();
                    contentViewHolder = imageViewHolder;
                    imageViewHolder.chat_image = (ImageView) convertView
                            .findViewById(R.id.chat_from_image);
                    imageViewHolder.message_state = (TextView) convertView.findViewById(R.id.message_state);

                } else if (itemViewType == VIEW_FROM_ME_VOICE) {
                    convertView = mInflater.inflate(R.layout.chat_from_item_voice, null);

                    VoiceViewHolder voiceViewHolder = new VoiceViewHolder();
                    contentViewHolder = voiceViewHolder;

                    voiceViewHolder.chat_warp_view = (LinearLayout) convertView
                            .findViewById(R.id.chat_from_warp_view);
                    voiceViewHolder.chat_voice = (LinearLayout) convertView
                            .findViewById(R.id.chat_from_voice);
                    voiceViewHolder.chat_voice_icon = (ImageView) convertView
                            .findViewById(R.id.chat_from_voice_icon);
                    voiceViewHolder.chat_voice_anim = (ImageView) convertView
                            .findViewById(R.id.chat_from_voice_anim);
                    voiceViewHolder.chat_voice_length = (TextView) convertView
                            .findViewById(R.id.chat_from_voice_length);
                    voiceViewHolder.message_state = (TextView) convertView.findViewById(R.id.message_state);

                } else if (itemViewType == VIEW_FROM_ME_LOCATION) {
                    convertView = mInflater.inflate(R.layout.chat_from_item_location, null);

                    LocationViewHolder locationViewHolder = new LocationViewHolder();
                    contentViewHolder = locationViewHolder;

                    locationViewHolder.chat_location = (RelativeLayout) convertView
                            .findViewById(R.id.chat_from_location);
                    locationViewHolder.chat_address = (TextView) convertView
                            .findViewById(R.id.chat_from_address);
                    locationViewHolder.message_state = (TextView) convertView.findViewById(R.id.message_state);

                } else if (itemViewType == VIEW_FROM_ME_GIF) {
                    convertView = mInflater.inflate(R.layout.chat_from_item_gif, null);

                    GifViewHolder gifViewHolder = new GifViewHolder();
                    contentViewHolder = gifViewHolder;

                    gifViewHolder.chat_gif_view = (GifImageView) convertView
                            .findViewById(R.id.chat_from_gif_view);
                    gifViewHolder.message_state = (TextView) convertView.findViewById(R.id.message_state);

                } else if (itemViewType == VIEW_FROM_ME_RedRnvelope) {
                    convertView = mInflater.inflate(R.layout.chat_from_item_redrnvelope, null);

                    RedRnvelopeHolder rRedRnvelopeHolder = new RedRnvelopeHolder();
                    contentViewHolder = rRedRnvelopeHolder;

                    rRedRnvelopeHolder.chat_text = (TextView) convertView
                            .findViewById(R.id.chat_from_text);
                    rRedRnvelopeHolder.message_state = (TextView) convertView.findViewById(R.id.message_state);
                    rRedRnvelopeHolder.chat_name_layout = (RelativeLayout) convertView.findViewById(R.id.chat_to_name_layout);
                    rRedRnvelopeHolder.chat_user_nick_name = (TextView) convertView.findViewById(R.id.char_to_user_nickname);
                    rRedRnvelopeHolder.chat_redrn_layout = (RelativeLayout) convertView.findViewById(R.id.chat_redrn_layout);

                } else if (itemViewType == VIEW_TO_ME_TEXT) {
                    convertView = mInflater.inflate(R.layout.chat_to_item_text, null);

                    TextViewHolder textViewHolder = new TextViewHolder();
                    contentViewHolder = textViewHolder;

                    textViewHolder.chat_text = (TextView) convertView.findViewById(R.id.chat_to_text);

                    textViewHolder.chat_name_layout = (RelativeLayout) convertView.findViewById(R.id.chat_to_name_layout);
                    textViewHolder.chat_user_nick_name = (TextView) convertView.findViewById(R.id.char_to_user_nickname);

                } else if (itemViewType == VIEW_TO_ME_IMAGE) {
                    convertView = mInflater.inflate(R.layout.chat_to_item_image, null);
                    ImageViewHolder imageViewHolder = new ImageViewHolder();
                    contentViewHolder = imageViewHolder;

                    imageViewHolder.chat_image = (ImageView) convertView.findViewById(R.id.chat_to_image);
                    imageViewHolder.chat_name_layout = (RelativeLayout) convertView.findViewById(R.id.chat_to_name_layout);
                    imageViewHolder.chat_user_nick_name = (TextView) convertView.findViewById(R.id.char_to_user_nickname);

                } else if (itemViewType == VIEW_TO_ME_VOICE) {
                    convertView = mInflater.inflate(R.layout.chat_to_item_voice, null);

                    VoiceViewHolder voiceViewHolder = new VoiceViewHolder();
                    contentViewHolder = voiceViewHolder;

                    voiceViewHolder.chat_warp_view = (LinearLayout) convertView
                            .findViewById(R.id.chat_to_warp_view);
                    voiceViewHolder.chat_voice = (LinearLayout) convertView
                            .findViewById(R.id.chat_to_voice);
                    voiceViewHolder.chat_voice_icon = (ImageView) convertView
                            .findViewById(R.id.chat_to_voice_icon);
                    voiceViewHolder.chat_voice_anim = (ImageView) convertView
                            .findViewById(R.id.chat_to_voice_anim);
                    voiceViewHolder.chat_voice_length = (TextView) convertView
                            .findViewById(R.id.chat_to_voice_length);

                    voiceViewHolder.chat_name_layout = (RelativeLayout) convertView.findViewById(R.id.chat_to_name_layout);
                    voiceViewHolder.chat_user_nick_name = (TextView) convertView.findViewById(R.id.char_to_user_nickname);

                } else if (itemViewType == VIEW_TO_ME_LOCATION) {
                    convertView = mInflater.inflate(R.layout.chat_to_item_location, null);

                    LocationViewHolder locationViewHolder = new LocationViewHolder();
                    contentViewHolder = locationViewHolder;

                    locationViewHolder.chat_location = (RelativeLayout) convertView
                            .findViewById(R.id.chat_to_location);
                    locationViewHolder.chat_address = (TextView) convertView
                            .findViewById(R.id.chat_to_address);

                    locationViewHolder.chat_name_layout = (RelativeLayout) convertView.findViewById(R.id.chat_to_name_layout);
                    locationViewHolder.chat_user_nick_name = (TextView) convertView.findViewById(R.id.char_to_user_nickname);

                } else if (itemViewType == VIEW_TO_ME_GIF) {
                    convertView = mInflater.inflate(R.layout.chat_to_item_gif, null);

                    GifViewHolder gifViewHolder = new GifViewHolder();
                    contentViewHolder = gifViewHolder;

                    gifViewHolder.chat_gif_view = (GifImageView) convertView
                            .findViewById(R.id.chat_to_gif_view);

                    gifViewHolder.chat_name_layout = (RelativeLayout) convertView.findViewById(R.id.chat_to_name_layout);
                    gifViewHolder.chat_user_nick_name = (TextView) convertView.findViewById(R.id.char_to_user_nickname);

                } else if (itemViewType == VIEW_TO_ME_RedRnvelope) {
                    convertView = mInflater.inflate(R.layout.chat_to_item_redrnvelope, null);

                    RedRnvelopeHolder rRedRnvelopeHolder = new RedRnvelopeHolder();
                    contentViewHolder = rRedRnvelopeHolder;

                    rRedRnvelopeHolder.chat_text = (TextView) convertView
                            .findViewById(R.id.chat_to_text);
                    rRedRnvelopeHolder.chat_name_layout = (RelativeLayout) convertView.findViewById(R.id.chat_to_name_layout);
                    rRedRnvelopeHolder.chat_user_nick_name = (TextView) convertView.findViewById(R.id.char_to_user_nickname);
                    rRedRnvelopeHolder.chat_redrn_layout = (RelativeLayout) convertView.findViewById(R.id.chat_redrn_layout);

                }

                // Type tag and holder are stored under separate ids so the reuse test above can
                // read the type before casting the holder.
                convertView.setTag(R.id.tag_key_chat_item_type, itemViewType);
                if (systemViewHolder != null) {
                    convertView.setTag(R.id.tag_key_chat_item_view, systemViewHolder);
                } else if (contentViewHolder != null) {
                    // Every content layout holds these shared views, so they are looked up once
                    // here instead of in each branch.
                    contentViewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                    contentViewHolder.chat_head_iv = (ImageView) convertView
                            .findViewById(R.id.chat_head_iv);

                    contentViewHolder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);

                    convertView.setTag(R.id.tag_key_chat_item_view, contentViewHolder);
                }

            }

            final MChatMessage message = mChatMessages.get(position);

            // System rows only show the content; their time view is left as inflated.
            if (itemViewType == VIEW_SYSTEM) {
                systemViewHolder.chat_content_tv.setText(message.content);
            } else {
                // A date header shows only when this message's simple time text differs from the
                // previous message's; the first row always shows one.
                if (position >= 1) {
                    final MChatMessage prevMessage = mChatMessages.get(position - 1);
                    String prevTime = TimeUtils.getChatSimpleTime(prevMessage.timeSend);
                    String nowTime = TimeUtils.getChatSimpleTime(message.timeSend);
                    if (nowTime.compareToIgnoreCase(prevTime) == 0) {
                        contentViewHolder.time_tv.setVisibility(View.GONE);
                    } else {
                        contentViewHolder.time_tv.setVisibility(View.VISIBLE);
                        contentViewHolder.time_tv.setText(TimeUtils.getChatSimpleTime(message.timeSend));
                    }
                } else {
                    contentViewHolder.time_tv.setVisibility(View.VISIBLE);
                    contentViewHolder.time_tv.setText(TimeUtils.getChatSimpleTime(message.timeSend));
                }

                // Each content row also shows hours and minutes beside the bubble.
                contentViewHolder.chat_time.setText(TimeUtils.getTimeHM(message.timeSend));
                // Outgoing rows: own avatar, a click that opens the own profile, and a send-state
                // badge.
                if (itemViewType >= VIEW_FROM_ME_TEXT && itemViewType <= VIEW_FROM_ME_RedRnvelope) {// 自己
                    ImageLoader.getInstance()
                            .displayImage(HeadUtil.getHeadUrl(mUserHead),
                                    contentViewHolder.chat_head_iv,
                                    options);

                    // onMyAvatarClick runs before the profile activity starts; clickSelf "1" marks
                    // the own avatar.
                    contentViewHolder.chat_head_iv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mMessageEventListener.onMyAvatarClick();
                            Intent intent = new Intent();
                            intent.putExtra("userId", UserSp.getInstance(mContext).getUserId(null));
                            intent.putExtra("markStatus", "1");
                            intent.putExtra("pageType", 5);
                            intent.putExtra("clickSelf", "1");
                            intent.setClass(mContext, StartChatActivity.class);
                            mContext.startActivity(intent);

                        }
                    });

                    // Incoming layouts never look up message_state, so only outgoing rows get a
                    // badge.
                    if (null != contentViewHolder.message_state) {
                        contentViewHolder.message_state.setVisibility(View.VISIBLE);
                        // an unknown state is shown as sent
                        if (!(message.messageState == 0)
                                && !(message.messageState == 1)
                                && !(message.messageState == 2)
                                ) {
                            // The change is written into the message object, so later draws see 1
                            // as well.
                            message.messageState = 1;
                        }
                        Log.d("roamer", "ChatAdapter message.messageState" + message.messageState);
                        // 0 shows a sending badge, 1 hides it, 2 shows a failed badge.
                        switch (message.messageState) {
                            case 0:
                                contentViewHolder.message_state.setBackgroundResource(R.drawable.message_status_sending);
                                contentViewHolder.message_state.setText(mContext.getString(R.string.motalk_chat_message_sending));
                                break;
                            case 1:
                                contentViewHolder.message_state.setVisibility(View.GONE);
                                break;
                            case 2:
                                contentViewHolder.message_state.setBackgroundResource(R.drawable.message_status_failure);
                                contentViewHolder.message_state.setText(mContext.getString(R.string.motalk_chat_message_failed));
                                break;
                        }
                        // Only a failed message resends on tap; taps on other states do nothing.
                        contentViewHolder.message_state.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (message.messageState == 2) {
                                    mMessageEventListener.onSendAgain(message);
                                }
                            }
                        });
                    }

                } else {
                    Log.d(TAG, "message.fromUserId:" + message.fromUserId);
                    // A sender not in the map gets an entry built from the message's id, name and
                    // head, so later rows of that sender hit the map.
                    FriendEntity friend = mFriendEntities.get(message.fromUserId);
                    Log.d(TAG, "friendEntity:" + friend + "===head=" + message.head);
                    if (friend == null) {
                        friend = new FriendEntity();
                        friend.setUserId(message.fromUserId);
                        friend.setUserNickname(message.fromUserName);
                        friend.setUserHead(message.head);
                        mFriendEntities.put(message.fromUserId, friend);
                    }
                    FriendEntity friendEntity = mFriendEntities.get(message.fromUserId);

                    // A head of "default.png" or null is sent to the loader as null, so the
                    // empty-URI default image shows.
                    if (message.head != null && !message.head.equals("default.png")) {
                        ImageLoader.getInstance()
                                .displayImage(message.head,
                                        contentViewHolder.chat_head_iv,
                                        options);
                    } else {
                        ImageLoader.getInstance()
                                .displayImage(null,
                                        contentViewHolder.chat_head_iv,
                                        options);
                    }

                    // Opens the sender's profile with clickSelf "2" and the group flag.
                    contentViewHolder.chat_head_iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("roomId : " + ChatContentView.this.isGroup);
                            Intent intent = new Intent();
                            intent.putExtra("userId", friendEntity.getUserId());
                            intent.putExtra("markStatus", "1");
                            intent.putExtra("pageType", 5);
                            intent.putExtra("clickSelf", "2");
                            intent.putExtra("isGroup", isGroup);
                            intent.setClass(mContext, StartChatActivity.class);
                            mContext.startActivity(intent);
                        }
                    });

                }

                // Binds content by the message's own type; each cast matches the holder that
                // getItemViewType picked for that type.
                switch (message.type) {
                    case 1: {
                        // Special characters are replaced and newlines turned into CRLF before the
                        // span text is built.
                        String st = StringUtils.replaceSpecialChar(message.content);
                        CharSequence charSequence = HtmlUtils.transform200SpanString(
                                st.replaceAll("\n", "\r\n"), true);
                        ((TextViewHolder) contentViewHolder).chat_text.setText(charSequence);

                        // Outgoing text layouts have no nickname view, so only incoming rows reach
                        // this; a group shows the sender name, a one-to-one chat hides the name
                        // bar.
                        if (((TextViewHolder) contentViewHolder).chat_user_nick_name != null) {
                            if (isGroup) {
                                ((TextViewHolder) contentViewHolder).chat_user_nick_name.setText(message.fromUserName);
                            } else {
                                ((TextViewHolder) contentViewHolder).chat_name_layout.setVisibility(View.GONE);
                            }
                        }

                        final TextView clickTextView = ((TextViewHolder) contentViewHolder).chat_text;
                        // The long-click listener is set inside the touch listener so it captures
                        // this touch's MotionEvent, whose raw coordinates initPopWindow uses to
                        // place the popup.
                        clickTextView.setOnTouchListener(new OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                clickTextView.setOnLongClickListener(new OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        initPopWindow(v, event, message, 180, 1);
                                        return true;
                                    }
                                });

                                // Returning false lets the view go on to detect the long press or
                                // click.
                                return false;
                            }
                        });
                        break;
                    }
                    case 2: {
                        try {
                            final ImageViewHolder imageViewHolder = (ImageViewHolder) contentViewHolder;
                            // filePath is a local path, so the file scheme is added for the image
                            // loader.
                            ImageLoader.getInstance()
                                    .displayImage("file://" + message.filePath,
                                            ((ImageViewHolder) contentViewHolder).chat_image,
                                            MyApplication.mNormalImageOptions);
                            ((ImageViewHolder) contentViewHolder).chat_image
                                    .setOnTouchListener(new OnTouchListener() {
                                        @Override
                                        public boolean onTouch(final View v, final MotionEvent event) {
                                            // Set on touch for the same reason as the long click:
                                            // both listeners get the latest touch event.
                                            imageViewHolder.chat_image
                                                    .setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {
                                                            // The viewer gets a one-photo list with the same
                                                            // file URI.
                                                            List<Photo> PhotosList = new ArrayList<Photo>();
                                                            Photo ph = new Photo();

                                                            ph.setPicPath("file://"+message.filePath);
                                                            ph.setIsShow(1);
                                                            PhotosList.add(ph);
                                                            PhotosViewPagerActivity
                                                                    .getInstanceActivity(
                                                                            ChatContentView.this.mContext,
                                                                            false, 0, PhotosList);
                                                        }
                                                    });

                                            imageViewHolder.chat_image
                                                    .setOnLongClickListener(new OnLongClickListener() {

                                                        @Override
                                                        public boolean onLongClick(View arg0) {

                                                            // Marks an image so delete keeps the file on disk.
                                                            voiPicType = 2;
                                                            initPopWindow(v, event, message, 60, 2);
                                                            return true;
                                                        }
                                                    });

                                            return false;
                                        }
                                    });

                            if (((ImageViewHolder) contentViewHolder).chat_user_nick_name != null) {
                                if (isGroup) {
                                    ((ImageViewHolder) contentViewHolder).chat_user_nick_name.setText(message.fromUserName);
                                } else {
                                    ((ImageViewHolder) contentViewHolder).chat_name_layout.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 3: {
                        // The bubble width grows with the recorded length through DensityUtil.
                        final VoiceViewHolder voiceHolder = (VoiceViewHolder) contentViewHolder;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceHolder.chat_voice
                                .getLayoutParams();
                        params.width = DensityUtil.getVoiceViewWidth(mContext, message.timeLen);
                        voiceHolder.chat_voice.setLayoutParams(params);

                        // A recycled row drawing the playing message shows the animation and
                        // current seconds and becomes the row the player callbacks update.
                        if (mPlayVoiceId != -1 && mPlayVoiceId == message.msg_id) {
                            voiceHolder.chat_voice_anim.setVisibility(VISIBLE);
                            voiceHolder.chat_voice_icon.setVisibility(GONE);
                            voiceHolder.chat_voice_length
                                    .setText(getLengthDesc(mPlayingVoiceSeconds));
                            mPlayVoiceViewHolder = voiceHolder;
                        } else {
                            voiceHolder.chat_voice_anim.setVisibility(GONE);
                            voiceHolder.chat_voice_icon.setVisibility(VISIBLE);
                            voiceHolder.chat_voice_length.setText(getLengthDesc(message.timeLen));
                        }

                        if (((VoiceViewHolder) contentViewHolder).chat_user_nick_name != null) {
                            if (isGroup) {
                                ((VoiceViewHolder) contentViewHolder).chat_user_nick_name.setText(message.fromUserName);
                            } else {
                                ((VoiceViewHolder) contentViewHolder).chat_name_layout.setVisibility(View.GONE);
                            }
                        }

                        // Click and long click are set on each touch so the long click can pass
                        // this touch's event to the popup.
                        voiceHolder.chat_voice.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(final View v, final MotionEvent event) {
                                v.setOnLongClickListener(new OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View arg0) {
                                        // Marks a voice message so delete also removes its audio
                                        // file.
                                        voiPicType = 1;
                                        initPopWindow(v, event, message, 60, 3);
                                        return true;
                                    }
                                });

                                v.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // play() decides start, stop or switch from mPlayVoiceId.
                                        play(voiceHolder, message);
                                    }

                                });

                                return false;
                            }
                        });

                        break;
                    }
                    case 4: {
                        // An empty address hides the location block instead of showing a blank
                        // bubble.
                        if (!TextUtils.isEmpty(message.content)) {
                            ((LocationViewHolder) contentViewHolder).chat_location
                                    .setVisibility(VISIBLE);
                            ((LocationViewHolder) contentViewHolder).chat_address
                                    .setText(message.content);
                        } else {
                            ((LocationViewHolder) contentViewHolder).chat_location.setVisibility(GONE);
                        }

                        if (((LocationViewHolder) contentViewHolder).chat_user_nick_name != null) {
                            if (isGroup) {
                                ((LocationViewHolder) contentViewHolder).chat_user_nick_name.setText(message.fromUserName);
                            } else {
                                ((LocationViewHolder) contentViewHolder).chat_name_layout.setVisibility(View.GONE);
                            }
                        }

                        break;
                    }
                    case 5: {
                        final GifViewHolder gifViewHolder = (GifViewHolder) contentViewHolder;
                        String gifName = message.content;
                        // A name containing ".gif" is cut at its last occurrence: "mt_smile.gif"
                        // becomes "mt_smile".
                        if (!TextUtils.isEmpty(gifName) && gifName.contains(".gif")) {
                            int index = gifName.lastIndexOf(".gif");
                            gifName = gifName.substring(0, index);
                        }
                        // -1 means no drawable matches the name, and the GIF view is then cleared.
                        int resId = ResourceUtil.getDrawableId(gifName);
                        if (resId != -1) {
                            int margin = 0;
                            // Names without the "mt_" prefix get 20dp side margins; "mt_" ones
                            // fill the width.
                            if (!gifName.startsWith("mt_")) {// 如果表情不是moke表情，就缩小适配
                                margin = DensityUtil.dip2px(mContext, 20);
                            }
                            RelativeLayout.LayoutParams paramsL = (RelativeLayout.LayoutParams) gifViewHolder.chat_gif_view
                                    .getLayoutParams();
                            paramsL.setMargins(margin, 0, margin, 0);

                            gifViewHolder.chat_gif_view.setImageResource(resId);

                            // The nickname is set only when the drawable was found.
                            if (((GifViewHolder) contentViewHolder).chat_user_nick_name != null) {
                                if (isGroup) {
                                    ((GifViewHolder) contentViewHolder).chat_user_nick_name.setText(message.fromUserName);
                                } else {
                                    ((GifViewHolder) contentViewHolder).chat_name_layout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            gifViewHolder.chat_gif_view.setImageBitmap(null);
                        }
                        break;
                    }
                    case 7: {
                        RedRnvelopeHolder holder = (RedRnvelopeHolder) contentViewHolder;

                        // The RedRnvelope text goes through the same cleanup and span transform as
                        // plain text.
                        String st = StringUtils.replaceSpecialChar(message.content);
                        CharSequence charSequencered = HtmlUtils.transform200SpanString(
                                st.replaceAll("\n", "\r\n"), true);
                        ((RedRnvelopeHolder) contentViewHolder).chat_text.setText(charSequencered);

                        if (((RedRnvelopeHolder) contentViewHolder).chat_user_nick_name != null) {
                            if (isGroup) {
                                ((RedRnvelopeHolder) contentViewHolder).chat_user_nick_name.setText(message.fromUserName);
                            } else {
                                ((RedRnvelopeHolder) contentViewHolder).chat_name_layout.setVisibility(View.GONE);
                            }
                        }

                        ((RedRnvelopeHolder) contentViewHolder).chat_redrn_layout
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // Groups always query the group endpoint; in a one-to-one
                                        // chat the sender views details and the receiver tries to
                                        // grab.
                                        if (isGroup) {
                                            getRedEnvelopeGroup(message.redRnvelopeId, message.fromUserId);
                                        } else {
                                            if (message.fromUserId.equals(mUserId)) {
                                                Intent in = new Intent(mContext, RedRnvelopeInfo.class);
                                                in.putExtra("redRnvelopeId", message.redRnvelopeId);
                                                in.putExtra("headpath", message.head);
                                                mContext.startActivity(in);
                                            } else {
                                                getRedEnvelope(message.redRnvelopeId, message.fromUserId);
                                            }

                                        }
                                    }
                                });
                        break;
                    }
                }
            }

            return convertView;
        }

    }

    /**
     * The holders below add the type-specific views; nickname and name layout stay null on
     * outgoing rows whose layouts do not look them up.
     */
    class GifViewHolder extends ContentViewHolder {

        GifImageView chat_gif_view;

        TextView chat_user_nick_name;
        RelativeLayout chat_name_layout;
    }

    class LocationViewHolder extends ContentViewHolder {

        RelativeLayout chat_location;
        TextView chat_address;
        TextView chat_user_nick_name;
        RelativeLayout chat_name_layout;
    }

    class VoiceViewHolder extends ContentViewHolder {

        LinearLayout chat_warp_view;
        LinearLayout chat_voice;
        ImageView chat_voice_icon;
        ImageView chat_voice_anim;
        TextView chat_voice_length;

        TextView chat_user_nick_name;
        RelativeLayout chat_name_layout;
    }

    class RedRnvelopeHolder extends ContentViewHolder {

        TextView chat_text;
        RelativeLayout chat_redrn_layout;

        TextView chat_user_nick_name;
        RelativeLayout chat_name_layout;
    }

    class ImageViewHolder extends ContentViewHolder {

        ImageView chat_image;

        TextView chat_user_nick_name;
        RelativeLayout chat_name_layout;
    }

    class TextViewHolder extends ContentViewHolder {

        TextView chat_text;

        TextView chat_user_nick_name;
        RelativeLayout chat_name_layout;
    }

    class SystemViewHolder {

        TextView chat_time_tv;
        TextView chat_content_tv;

    }

    /**
     * Shared views of every content row; message_state is looked up only for outgoing layouts.
     */
    abstract class ContentViewHolder {

        TextView time_tv;
        ImageView chat_head_iv;
        TextView chat_time;
        TextView message_state;

    }

    /**
     * Toggles voice playback for the tapped row: start when nothing plays, stop when the same
     * message is tapped again, and otherwise stop the current one and start the new one.
     */
    private void play(VoiceViewHolder viewHolder, MChatMessage message) {
        if (mPlayVoiceId == -1) {// 开始播放
            String filePath = message.filePath;
            try {
                // A failed start is only logged; the row still switches to its playing state, and
                // onErrorPlay can reset it.
                mVoicePlayer.play(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Recorded after starting so the adapter and callbacks can find this message and
            // restore its label later.
            mPlayVoiceId = message.msg_id;
            mPlayingVoiceLen = message.timeLen;

            viewHolder.chat_voice_anim.setVisibility(View.VISIBLE);
            viewHolder.chat_voice_icon.setVisibility(View.GONE);
            viewHolder.chat_voice_length.setText(getLengthDesc(message.timeLen));

            mPlayVoiceViewHolder = viewHolder;
        } else if (mPlayVoiceId == message.msg_id) {// 停止播放
            // Same message tapped again: stops and restores this row directly, without waiting for
            // a callback.
            mVoicePlayer.stop();
            mPlayVoiceId = -1;

            viewHolder.chat_voice_anim.setVisibility(View.GONE);
            viewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            viewHolder.chat_voice_length.setText(getLengthDesc(message.timeLen));

            mPlayVoiceViewHolder = null;
        } else {// 切换
            // The old row is reset here by hand before the new file starts.
            mVoicePlayer.keepStop();

            mPlayVoiceId = -1;
            // Null when the playing row was never rebound after recycling; the old label then
            // cannot be reset.
            if (mPlayVoiceViewHolder != null) {
                mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
                mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
                mPlayVoiceViewHolder.chat_voice_length.setText(getLengthDesc(mPlayingVoiceLen));
            }

            String filePath = message.filePath;
            try {
                mVoicePlayer.play(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mPlayVoiceId = message.msg_id;
            mPlayingVoiceLen = message.timeLen;

            viewHolder.chat_voice_anim.setVisibility(View.VISIBLE);
            viewHolder.chat_voice_icon.setVisibility(View.GONE);
            viewHolder.chat_voice_length.setText(getLengthDesc(message.timeLen));


            mPlayVoiceViewHolder = viewHolder;

        }
    }

    /**
     * Callbacks to the screen that hosts this list; onMyAvatarClick, onSendAgain and onEmptyTouch
     * are called from this view.
     */
    public interface MessageEventListener {
        public void onMyAvatarClick();

        public void onFriendAvatarClick(FriendEntity friendEntity);

        public void onMessageClick(MChatMessage message);

        public void onMessageLongClick(MChatMessage message);

        public void onSendAgain(MChatMessage message);

        public void onEmptyTouch();
    }

    /**
     * End of playback clears the playing id and shows the icon and full length again on the last
     * bound row.
     */
    @Override
    public void onFinishPlay(MediaPlayer mp) {
        mPlayVoiceId = -1;

        if (mPlayVoiceViewHolder != null) {
            mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
            mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            mPlayVoiceViewHolder.chat_voice_length.setText(getLengthDesc(mPlayingVoiceLen));
        }

        mPlayVoiceViewHolder = null;
    }

    @Override
    public void onErrorPlay() {
        mPlayVoiceId = -1;

        if (mPlayVoiceViewHolder != null) {
            mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
            mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            mPlayVoiceViewHolder.chat_voice_length.setText(getLengthDesc(mPlayingVoiceLen));
        }

        mPlayVoiceViewHolder = null;
    }

    /**
     * Progress goes only to the bound row; recycled rows read mPlayingVoiceSeconds when they are
     * drawn.
     */
    @Override
    public void onSecondsChange(int seconds) {
        mPlayingVoiceSeconds = seconds;

        if (mPlayVoiceViewHolder != null) {
            mPlayVoiceViewHolder.chat_voice_length.setText(getLengthDesc(mPlayingVoiceSeconds));
        }
    }

    /**
     * Keeps mUserHead in step with UserSp so outgoing avatars and RedRnvelope requests use the new
     * head.
     */
    private class MySpChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the "user_head" key is handled; a null key throws here.
            if (key.equals("user_head")) {
                Log.d(TAG, "UserSp KEY_USER_HEAD Changed");
                mUserHead = UserSp.getInstance(mContext).getUserHead(null);
            }
        }

    }

    /**
     * Both branches make the same call; initPopupWindow itself picks the down or up layout from
     * the sign of border.
     */
    private void getPopupWindowInstance(int msgType, int border, MChatMessage message) {
        if (border < 0) {//如果下边界剩余空间不足够，该弹框向下移动，反之最下面
            initPopupWindow(msgType, border, message);
        } else {
            initPopupWindow(msgType, border, message);
        }
    }

    /**
     * 初始化弹框布局及属性
     */
    public void initPopupWindow(int msgType, int border, final MChatMessage message) {
        // Every call inflates a new view and creates a new PopupWindow, so listeners always
        // capture the current message and type.
        inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View pview = null;
        PopupWindow pWindow;
        // A negative border uses the down layout, any other value the up layout.
        if (border < 0) {
            pview = inflater.inflate(R.layout.chat_msg_down_hint, null);
            downPopupWindow = new PopupWindow(pview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pWindow = downPopupWindow;
        } else {
            // 填充布局
            pview = inflater.inflate(R.layout.chat_msg_up_hint, null);
            upPopupWindow = new PopupWindow(pview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pWindow = upPopupWindow;
        }
        // The animation style is set before the window is shown.
        pWindow.setAnimationStyle(R.style.popwin_anim_style);// 设置PopupWindow样式

        // 设置点击界面空白处PopupWindow消失
        pWindow.setBackgroundDrawable(new BitmapDrawable());

        pWindow.setOutsideTouchable(true);

        // A focusable window takes key events while open.
        pWindow.setFocusable(true);

        Button copyBtn = (Button) pview.findViewById(R.id.copyBtn);

        Button addBtn = (Button) pview.findViewById(R.id.retryBtn);
        Button deleteBtn = (Button) pview.findViewById(R.id.delete_Btn);

        View spaceA = pview.findViewById(R.id.copy_btn_space_a);
        View spaceB = pview.findViewById(R.id.copy_btn_space_b);

        // Images hide copy and take the copy button's background on the forward button; voice
        // keeps only delete with its own background.
        if (2 == msgType) {
            copyBtn.setVisibility(View.GONE);
            addBtn.setBackgroundResource(R.drawable.press_copy_btn_sel);
            spaceA.setVisibility(View.GONE);
        } else if (3 == msgType) {
            addBtn.setVisibility(View.GONE);
            spaceA.setVisibility(View.GONE);
            spaceB.setVisibility(View.GONE);
            copyBtn.setVisibility(View.GONE);
            deleteBtn.setBackgroundResource(R.drawable.press_delete_voice_btn_sel);
        }

        copyBtn.setOnClickListener(new OnClickListener() {//android:id="@+id/copyBtn"
            @Override
            public void onClick(View v) {
                // Copies the cleaned text of the message; this button only shows for text.
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(StringUtils.replaceSpecialChar(message.content));//复制
                popupWindow.dismiss();
            }
        });

        addBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Forward: opens the member picker with the cleaned text for type 1 or the
                // absolute image path for type 2; voice hides this button.
                intent.putExtra("pageType", "2");
                intent.setClass(mContext, AddGroupMemberActivity.class);
                if (1 == msgType) {
                    intent.putExtra("message", StringUtils.replaceSpecialChar(message.content));
                    intent.putExtra("msgType", "1");
                } else if (2 == msgType) {
                    intent.putExtra("msgType", "2");
                    String imagePath = new File(message.filePath).getAbsolutePath();
                    intent.putExtra("message", imagePath);
                }
                ((Activity) mContext).startActivityForResult(intent, 8);
                // mContext must be an Activity, since the result code 8 request is made through
                // it.
                popupWindow.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the message from the database and from the shared list, then refreshes
                // and scrolls; for a text message it only runs when chatMessage is set.
                if (1 == msgType) {

                    if (chatMessage != null) {

                        SQLiteDataController.deleteAppointMessage(UserSp.getInstance(mContext).getUserId(""), chatMessage);
                        mChatMessages.remove(chatMessage);
                        notifyDataSetChanged();
                    }
                } else {
                    SQLiteDataController.deleteAppointMessage(UserSp.getInstance(mContext).getUserId(""), chatMessage);
                    mChatMessages.remove(chatMessage);
                    notifyDataSetChanged();
                    // Only a voice delete also removes the local audio file; voiPicType is reset
                    // either way.
                    if (1 == voiPicType) {
                        File file = new File(chatMessage.filePath);
                        if (file.exists()) file.delete();
                    }
                    voiPicType = 0;
                }

                // Cleared so a later delete cannot act on a message already removed.
                chatMessage = null;
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Rounds to the nearest pixel: 50dp at density 2.0 gives 100.5, cast to 100.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setChatBottomListener(ChatBottomView.ChatBottomListener chatBottomListener) {
        mChatBottomListener = chatBottomListener;
    }

    /**
     * Asks the server to grab a one-to-one RedRnvelope; a progress dialog stays until onFinish,
     * and the result is shown as a toast and in the RedRnvelope dialog.
     */
    private void getRedEnvelope(final String id, final String fromUserid) {
        token = QueueDialog.show(mContext, dialogSetting);
        Map<String, String> params = new HashMap<String, String>();
        // userId, the RedRnvelope id and the gaiNumber are RSA-encrypted with the app public key;
        // userName and userHead go as plain text.
        params.put("userId",
                RSACoder.encryptByPubkey(MyEncryptor.pubkey,
                        UserSp.getInstance(mContext).getUserId("")));
        params.put("userName",
                UserSp.getInstance(mContext).getUserNickName(""));
        params.put("redRnvelopeId",
                RSACoder.encryptByPubkey(MyEncryptor.pubkey, id));
        params.put("gaiNumber", RSACoder.encryptByPubkey(
                MyEncryptor.pubkey,
                UserSp.getInstance(mContext).getKeyUserGainumber("")));
        // The head is sent with the application path prefix added to the stored head value.
        params.put("userHead", Config.APP_PATH_NO_FULL + mUserHead);
        Netroid.getEloquenceList(mContext, Config.JSON_USER_GetRedEnvelope,
                params,
                new Listener<String>() {

                    @Override
                    public void onSuccess(String response) {
                        GetRedRnvelopePersonalResult getRedRnvelopePersonalResult = new GetRedRnvelopePersonalResult(
                                response);
                        // The login status check runs on the result code before the result is
                        // used.
                        MyApplication.getInstance().checkLoginStatus(
                                mContext, getRedRnvelopePersonalResult.result);
                        getRedRnvelopePersonalResult.setredEnvelopeId(id);
                        // Result "1" is success; status "1" is a new grab that notifies the
                        // sender, status "2" only stores the RedRnvelope id on the result.
                        if (getRedRnvelopePersonalResult.result.equals("1")) {

                            if (getRedRnvelopePersonalResult.status
                                    .equals("2")) {
                                getRedRnvelopePersonalResult.redEnvelopeId = id;
                            }
                            if (getRedRnvelopePersonalResult.status
                                    .equals("1")) {
                                sendNewsToUser(
                                        getRedRnvelopePersonalResult.createUserName,
                                        fromUserid);
                            }
                        }

                        // The server tag is shown and the dialog opens for every response,
                        // failures included.
                        T.show(
                                mContext,
                                getRedRnvelopePersonalResult.tag,
                                1000);

                        mRedRnvelopeDialog.showRedRnvelopeDialog(getRedRnvelopePersonalResult);
                    }

                    // A network failure shows a fixed toast and skips the dialog.
                    @Override
                    public void onError(NetroidError error) {
                        T.show(mContext, "网络连接异常,请检查网络状态",
                                1000);
                        super.onError(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the dialog opened by this request; onFinish follows onSuccess or
                        // onError.
                        token.close();
                    }
                });
    }

    /**
     * Group version of the grab with the same parameters and result handling, sent to the group
     * endpoint.
     */
    private void getRedEnvelopeGroup(final String id, final String fromUserId) {
        token = QueueDialog.show(mContext, dialogSetting);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId",
                RSACoder.encryptByPubkey(MyEncryptor.pubkey,
                        UserSp.getInstance(mContext).getUserId("")));
        params.put("redRnvelopeId",
                RSACoder.encryptByPubkey(MyEncryptor.pubkey, id));
        params.put("userName",
                UserSp.getInstance(mContext).getUserNickName(""));
        params.put("gaiNumber", RSACoder.encryptByPubkey(
                MyEncryptor.pubkey,
                UserSp.getInstance(mContext).getKeyUserGainumber("")));
        params.put("userHead", Config.APP_PATH_NO_FULL + mUserHead);
        Netroid.getEloquenceList(mContext, Config.JSON_USER_GetRedEnvelope_Group,
                params,
                new Listener<String>() {

                    @Override
                    public void onSuccess(String response) {
                        System.out.println(response);
                        GetRedRnvelopePersonalResult getRedRnvelopePersonalResult = new GetRedRnvelopePersonalResult(
                                response);
                        MyApplication.getInstance().checkLoginStatus(
                                mContext, getRedRnvelopePersonalResult.result);
                        if (getRedRnvelopePersonalResult.result.equals("1")) {
                            if (getRedRnvelopePersonalResult.status
                                    .equals("2")) {
                                getRedRnvelopePersonalResult.redEnvelopeId = id;
                            }
                            if (getRedRnvelopePersonalResult.status
                                    .equals("1")) {
                                // The room id and group id come from the first message in the
                                // list, so it must not be empty; it is not while a RedRnvelope row
                                // is shown.
                                setNewstoGroup(
                                        getRedRnvelopePersonalResult.createUserName,
                                        mChatMessages.get(0).toUserId,
                                        mChatMessages.get(0).groupId, fromUserId);
                            }
                        }


                        T.show(
                                mContext,
                                getRedRnvelopePersonalResult.tag,
                                1000);

                        mRedRnvelopeDialog.showRedRnvelopeDialog(getRedRnvelopePersonalResult);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        T.show(mContext, "网络连接异常,请检查网络状态",
                                1000);
                        super.onError(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        token.close();
                    }
                });
    }

    /**
     * Runs only when someone else sent the RedRnvelope; grabbing one's own in a group sends no
     * notice.
     */
    private void setNewstoGroup(String nickname, String RoomJID, int groupid, String fromUserId) {
        if (!fromUserId.equals(mUserId)) {
            // The room message goes to the room id with the conference domain appended and is not
            // saved. Both copies name the bare room id as receiver; only the local copy, a system
            // notice that shows no send state, is saved.
            String mMucRoomJIDPrefix = RoomJID + Config.MUC_SERVICE;
            String time = TimeUtils.getCurrentTime();
            MChatMessage message = new MChatMessage();
            message.type = 6;
            message.content = UserSp.getInstance(mContext).getUserNickName("") + "抢了您的红包";
            message.fromUserId = UserSp.getInstance(mContext).getUserId("");
            message.toUserId = RoomJID;
            message.timeSend = time;
            message.head = UserSp.getInstance(mContext).getUserHead("");
            message.getUserId = fromUserId;
            message.groupId = groupid;
            // Each copy gets its own packet id with dashes removed.
            message.packetId = UUID.randomUUID().toString().replaceAll("-", "");
            XmppServerManager.getInstance(mContext).getSessionManager()
                    .sendMucMsg(mMucRoomJIDPrefix, message);
            // 存自己看到的
            MChatMessage message_saveme = new MChatMessage();
            message_saveme.type = 6;
            message_saveme.content = "您抢了" + nickname + "的红包";
            message_saveme.fromUserId = UserSp.getInstance(mContext).getUserId("");
            message_saveme.toUserId = RoomJID;
            message_saveme.timeSend = time;
            message_saveme.head = UserSp.getInstance(mContext).getUserHead("");
            message_saveme.groupId = groupid;
            message_saveme.packetId = UUID.randomUUID().toString().replaceAll("-", "");
            // The saved copy is appended to the shared list so the system row appears at once.
            SQLiteDataController.saveNewSingleChatMessage(mUserId,
                    message_saveme);
            mChatMessages.add(message_saveme);
            notifyDataSetChanged();
        }
    }


    /**
     * After a one-to-one grab, sends a system notice to the sender and saves a local system notice
     * for this user; both share one packet id and send time.
     */
    private void sendNewsToUser(String tonickname, String fromUserid) {
        String nickname = UserSp.getInstance(mContext).getUserNickName("");
        String time = TimeUtils.getCurrentTime();
        String pid = UUID.randomUUID().toString().replaceAll("-", "");
        MChatMessage message = new MChatMessage();
        message.type = 6;
        message.content = nickname + "领取了您的红包";
        message.fromUserName = nickname;
        message.fromUserNickName = nickname;
        message.fromUserId = mUserId;
        // Addressed to the RedRnvelope sender, passed in from the tapped message.
        message.toUserId = fromUserid;
        message.toUserName = tonickname;
        message.toUserNickName = tonickname;
        message.timeSend = time;
        message.head = mUserHead;
        message.action = "chat";
        message.packetId = pid;
        XmppServerManager.getInstance(mContext).getSessionManager()
                .sendMessage(message.toUserId, message.msg_id, message);
        // 存自己看到的
        MChatMessage message_saveme = new MChatMessage();
        message_saveme.type = 6;
        message_saveme.content = "您领取了" + tonickname + "的红包";
        message_saveme.fromUserName = tonickname;
        message_saveme.fromUserNickName = tonickname;
        // The local copy swaps sender and receiver so it is stored as a message from the other
        // user to this one.
        message_saveme.fromUserId = fromUserid;
        message_saveme.toUserId = mUserId;
        message_saveme.toUserName = nickname;
        message_saveme.toUserNickName = nickname;
        message_saveme.timeSend = time;
        // The avatar is taken from the first message in the list, which must not be empty.
        message_saveme.head = mChatMessages.get(0).head;
        message_saveme.action = "chat";
        message_saveme.packetId = pid;
        SQLiteDataController.saveNewSingleChatMessage(mUserId,
                message_saveme);
        mChatMessages.add(message_saveme);
        // Refreshes and scrolls so the new system row shows at the bottom.
        notifyDataSetChanged();
    }

}
