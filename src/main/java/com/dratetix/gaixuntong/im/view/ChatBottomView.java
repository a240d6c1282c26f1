/*
 * Builds the chat input bar and passes each user action in it to a ChatBottomListener. init
 * inflates the layout and wires the click, touch and text listeners. It also hooks a
 * RecordController to the hold-to-talk button, so finished recordings are sent on as voice
 * messages. The bar switches between keyboard input and voice input, and the handlers that open
 * the emoji panel or the tools panel close the other one. The right button's tag ("emotion" or
 * "keyboard") records which of the two its next tap opens, and a panel opened after hiding the
 * keyboard waits mDelayTime milliseconds before it appears.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.voice.RecordController;
import com.dratetix.gaixuntong.im.voice.RecordListener;

public class ChatBottomView extends LinearLayout implements View.OnClickListener {

    private ImageView mChatVoiceImg;
    private ImageView mChatKeyboradImg;

    private View mChatToolsBtn;

    private EditText mRichEdit;

    private Button mChatVoiceBtn;

    private Button mChatRightBtn;

    private Button mSendBtn;

    private ChatFaceView mChatFaceView;

    private View mChatToolsView;

    private View mShowFaceView;
    private View mSelectPhotoView;
    private View mTakePhotoView;
    private View mSelectLocView;

    private Context mContext;
    private InputMethodManager mInputManager;
    /**
     * Created with the view, so the delayed tools-panel display it posts runs on the thread that
     * built the view.
     */
    private Handler mHandler = new Handler();
    /**
     * Milliseconds, read in init from the platform's short animation duration; a panel opened
     * after a keyboard hide request waits this long.
     */
    private int mDelayTime = 0;
    // 录音组件
    private RecordController mRecordController;

    /** 底部栏事件监听 */
    private ChatBottomListener mChatBottomListener;

    public ChatBottomView(Context context) {
        super(context);
        init(context);
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; the findViewById calls below only work after inflate has
     * attached chat_bottom's children to this layout.
     */
    private void init(Context context) {
        mContext = context;
        mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mDelayTime = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
        LayoutInflater.from(mContext).inflate(R.layout.chat_bottom, this);

        mChatVoiceImg = (ImageView) findViewById(R.id.chat_voice_img);
        mChatKeyboradImg = (ImageView) findViewById(R.id.chat_keyborad_img);
        mChatToolsBtn = findViewById(R.id.chat_tools_btn);

        mRichEdit = (EditText) findViewById(R.id.chat_rich_edit);

        mChatVoiceBtn = (Button) findViewById(R.id.chat_button_voice);
        mChatRightBtn = (Button) findViewById(R.id.btn_right);
        mSendBtn = (Button) findViewById(R.id.send_btn);

        mChatFaceView = (ChatFaceView) findViewById(R.id.chat_face_view);
        mChatToolsView = findViewById(R.id.chat_tools_view);
        mShowFaceView = findViewById(R.id.show_face);
        mSelectPhotoView = findViewById(R.id.select_photo);
        mTakePhotoView = findViewById(R.id.take_photo);
        mSelectLocView = findViewById(R.id.select_location);

        mChatVoiceImg.setOnClickListener(this);
        mChatKeyboradImg.setOnClickListener(this);
        mChatToolsBtn.setOnClickListener(this);

        // One reusable delete-key press, fed to the edit box whenever the emoji panel's delete key
        // is tapped.
        event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        mChatRightBtn.setOnClickListener(this);
        mRichEdit.setOnClickListener(this);
        // Returning false leaves the touch unconsumed, so after focus is requested the EditText
        // still handles it, including the click that reaches onClick.
        mRichEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRichEdit.requestFocus();
                return false;
            }
        });

        // The watcher swaps the tools button and the send button as the text becomes empty or
        // non-empty.
        mRichEdit.addTextChangedListener(textWatcher);

        // 语音录音
        mRecordController = new RecordController(mContext);
        // The label shows tip_2 while recording and tip_1 otherwise; only a successful recording
        // reaches the listener, with the file path and length the controller reports.
        mRecordController.setRecordListener(new RecordListener() {
            @Override
            public void recordSuccess(String filePath, int timeLen) {
                mChatVoiceBtn.setText(R.string.motalk_voice_chat_tip_1);
                if (mChatBottomListener != null) {
                    mChatBottomListener.sendVoice(filePath, timeLen);
                }
            }

            @Override
            public void recordStart() {
                mChatVoiceBtn.setText(R.string.motalk_voice_chat_tip_2);
            }

            @Override
            public void recordCancel() {
                mChatVoiceBtn.setText(R.string.motalk_voice_chat_tip_1);
            }
        });
        // The controller receives the raw touch events of the hold-to-talk button, so press and
        // release drive start, cancel and success.
        mChatVoiceBtn.setOnTouchListener(mRecordController);

        // 表情
        mChatFaceView.setEmotionClickListener(new ChatFaceView.EmotionClickListener() {

            @Override
            public void onNormalFaceClick(SpannableString ss, boolean isDel) {
                // Delete goes through as a key press, so the edit box removes whatever is before
                // the cursor the same way the keyboard delete key would.
                if (isDel) {
                    mRichEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                } else {
                    // With focus the emoji goes in at the selection start; without focus it is
                    // appended, so for unfocused "ab" it lands at index 2.
                    if (mRichEdit.hasFocus()) {
                        mRichEdit.getText().insert(mRichEdit.getSelectionStart(), ss);
                    } else {
                        mRichEdit.getText().insert(mRichEdit.getText().toString().length(), ss);
                    }
                }
            }

            @Override
            public void onGifFaceClick(String gifResName) {
                if (mChatBottomListener != null) {
                    mChatBottomListener.sendGif(gifResName);
                }
            }
        });

        mSendBtn.setOnClickListener(this);
        mShowFaceView.setOnClickListener(this);
        mSelectPhotoView.setOnClickListener(this);
        mTakePhotoView.setOnClickListener(this);
        mSelectLocView.setOnClickListener(this);
    }

    KeyEvent event;

    /**
     * The edit box can take focus, by key or by touch, only while the window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        mRichEdit.setFocusable(hasWindowFocus);
        mRichEdit.setFocusableInTouchMode(hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * A field initializer runs before the constructor body, so this watcher already exists when
     * init registers it.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Non-empty text shows send and hides tools, and empty text does the reverse. Typing
            // "a" swaps them, and clearing back to "" swaps them back. The visibility checks only
            // skip redundant sets.
            if (mRichEdit.getText().toString().length() > 0) {
                if (mChatToolsBtn.getVisibility() == View.VISIBLE) {
                    mChatToolsBtn.setVisibility(View.GONE);
                }
                if (mSendBtn.getVisibility() == View.GONE) {
                    mSendBtn.setVisibility(View.VISIBLE);
                }
            } else if (mRichEdit.getText().toString().length() == 0 || mRichEdit.getText().toString().equals("")) {

                if (mChatToolsBtn.getVisibility() == View.GONE) {
                    mChatToolsBtn.setVisibility(View.VISIBLE);
                }
                if (mSendBtn.getVisibility() == View.VISIBLE) {
                    mSendBtn.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Voice mode: the edit box and the right button give way to the hold-to-talk button, and
        // the keyboard and both panels close.
        case R.id.chat_voice_img: // 切换到语音输入
            mChatVoiceImg.setVisibility(View.GONE);
            mRichEdit.setVisibility(View.GONE);
            mChatRightBtn.setVisibility(View.GONE);
            mChatKeyboradImg.setVisibility(View.VISIBLE);
            mChatVoiceBtn.setVisibility(View.VISIBLE);
            mInputManager.hideSoftInputFromWindow(mRichEdit.getApplicationWindowToken(), 0);
            hideToolsAndFace();
            break;
        // Keyboard mode reverses voice mode; focus is requested before toggleSoftInput so the
        // keyboard opens for the edit box.
        case R.id.chat_keyborad_img: {
            // 切换到键盘输入
            mChatKeyboradImg.setVisibility(View.GONE);
            mChatVoiceBtn.setVisibility(View.GONE);
            mChatVoiceImg.setVisibility(View.VISIBLE);
            mRichEdit.setVisibility(View.VISIBLE);
            mChatRightBtn.setVisibility(View.VISIBLE);
            hideToolsAndFace();
            mRichEdit.requestFocus();
            mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
            break;
        // Tapping the text hands the area to the keyboard, so both panels close and the right
        // button returns to emotion mode.
        case R.id.chat_rich_edit: {
            mChatRightBtn.setBackgroundResource(R.drawable.btn_emotion_bg);
            mChatRightBtn.setTag("emotion");
            if (mChatFaceView.getVisibility() != View.GONE) {
                mChatFaceView.setVisibility(View.GONE);
            }
            if (mChatToolsView.getVisibility() != View.GONE) {
                mChatToolsView.setVisibility(View.GONE);
            }
        }
            break;
        case R.id.btn_right: {
            // The tag holds the right button's mode; chat_bottom.xml starts it as "emotion", which
            // hides the keyboard and opens the face panel after the delay.
            // Any other value reopens the keyboard and closes the panel.
            if (((String) (mChatRightBtn.getTag())).equals("emotion")) {
                mInputManager.hideSoftInputFromWindow(mRichEdit.getApplicationWindowToken(), 0);
                Handler handler = new Handler();
                // The tag, background and face panel switch only after the delay, once the
                // keyboard hide request has had the short animation time.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mChatRightBtn.setBackgroundResource(R.drawable.btn_keyboard_bg);
                        mChatRightBtn.setTag("keyboard");
                        mChatFaceView.setVisibility(View.VISIBLE);
                    }
                }, mDelayTime);

            } else {
                mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mChatRightBtn.setBackgroundResource(R.drawable.btn_emotion_bg);
                mChatRightBtn.setTag("emotion");
                mChatFaceView.setVisibility(View.GONE);
            }
            // Whichever branch ran, the tools panel closes, so this button never leaves both
            // panels open.
            if (mChatToolsView.getVisibility() != View.GONE) {
                mChatToolsView.setVisibility(View.GONE);
            }
        }
            break;
        // When the emoji panel is open, the tools panel replaces it at once with no wait.
        // Otherwise the keyboard is hidden first and the tools panel appears after mDelayTime.
        case R.id.chat_tools_btn: {
            if (mChatFaceView.getVisibility() != View.GONE) {
                mChatToolsView.setVisibility(View.VISIBLE);
                mChatFaceView.setVisibility(View.GONE);
            } else {
                mInputManager.hideSoftInputFromWindow(mRichEdit.getApplicationWindowToken(), 0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mChatToolsView.setVisibility(View.VISIBLE);
                    }
                }, mDelayTime);
            }
        }
            break;
        // Nothing is sent without a listener or when the text is empty. Clearing the box
        // afterwards fires the watcher, which brings the tools button back.
        case R.id.send_btn: { // 发送聊天文本
            if (mChatBottomListener != null) {
                String text = mRichEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    mChatBottomListener.sendText(text);
                    mRichEdit.setText("");
                }
            }
        }
            break;
        case R.id.select_photo: {
            if (mChatBottomListener != null) {
                mChatBottomListener.selectPhoto();
            }
        }
            break;
        case R.id.take_photo: {
            if (mChatBottomListener != null) {
                mChatBottomListener.takePhoto();
            }
        }
            break;
        // The show_face item calls senRedRnvelope on the listener.
        case R.id.show_face: {
            if (mChatBottomListener != null) {
                mChatBottomListener.senRedRnvelope();
            }
        }
            break;
        case R.id.select_location: {
            if (mChatBottomListener != null) {
                mChatBottomListener.selectLocation();
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Closes both panels and resets the right button to emotion mode, so its next tap opens the
     * emoji panel.
     */
    private void hideToolsAndFace() {
        if (mChatFaceView.getVisibility() != View.GONE) {
            mChatFaceView.setVisibility(View.GONE);
        }
        mChatRightBtn.setBackgroundResource(R.drawable.btn_emotion_bg);
        mChatRightBtn.setTag("emotion");
        if (mChatToolsView.getVisibility() != View.GONE) {
            mChatToolsView.setVisibility(View.GONE);
        }

    }

    /**
     * Lets the host collapse the bar: both panels close and the keyboard is hidden.
     */
    public void reset() {
        hideToolsAndFace();
        mInputManager.hideSoftInputFromWindow(mRichEdit.getApplicationWindowToken(), 0);

    }

    public void setChatBottomListener(ChatBottomListener listener) {
        mChatBottomListener = listener;
    }

    /**
     * Implemented by the host; each method is called only when a listener has been set, from the
     * click, recording and emoji handlers above.
     */
    public interface ChatBottomListener {

        void selectPhoto();

        void takePhoto();

        void selectLocation();

        void sendText(String text);

        void sendVoice(String path, int time);

        void senRedRnvelope();

        void sendGif(String resName);

    }

    /**
     * Changes only the enabled state; the send button's visibility stays under the text watcher's
     * control.
     */
    public void setSendEnabled(boolean isEnabled) {
        mSendBtn.setEnabled(isEnabled);
    }

    /**
     * Lets the host stop a recording from outside the touch flow through the controller's cancel.
     */
    public void recordCancel() {
        if (mRecordController != null) {
            mRecordController.cancel();
        }
    }

}
