/*
 * Configurable top bar inflated from top_title_bar. init looks up the side layouts, the text and
 * image buttons, the progress bar and the head area; it makes the back controls finish the host
 * Activity and hides both side layouts. Screens then call the init, hide, show and setter methods
 * to choose which controls appear and with what text, image and listener. Several methods attach a
 * listener only when the given visibility is not GONE. Showing the right image button hides the
 * right text button.
 */
package com.dratetix.gaixuntong.im.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.util.DensityUtil;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 自定义头部组件
 * 
 */
public class TopTitleBar extends RelativeLayout {

	/**
	 * Direction codes accepted by hideTv. DIRECTION_ALL is -1, so it differs from both side codes.
	 */
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	public static final int DIRECTION_ALL = -1;
	/** 标题，用于设置标题文字可见性 */
	private TextView mTitleTv;
	/** 左按钮布局 */
	private RelativeLayout rlLeft;
	/** 右按钮布局 */
	private RelativeLayout rlRight;
	/** 左文字按钮 */
	private FontAwesomeText tvLeft;
	/** 右文字按钮 */
	private Button tvRight;
	/** 左按钮 */
	private ImageView mLeftBtn;
	/** 右文字按钮 */
	private Button mRightBtn;
	/** 右按钮 */
	private ImageButton mRightImgBtn;
	/* 刷新显示 */
	private ProgressBar pb_refresh;

	/**
	 * init replaces this with DensityUtil.px2dip of the text_size_12 pixel offset, so 12f applies
	 * only before init runs.
	 */
	private float textSize = 12f;
	LinearLayout ll_left_head;

	/**
	 * Default back action: it finishes the host, so getContext() must be an Activity when it
	 * fires.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			((Activity) getContext()).finish();
		}
	};

	private Context mContext;

	public TopTitleBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TopTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TopTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		textSize = DensityUtil.px2dip(mContext, getResources().getDimensionPixelOffset(R.dimen.text_size_12));
		LayoutInflater.from(getContext()).inflate(R.layout.top_title_bar, this);

		rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
		rlRight = (RelativeLayout) findViewById(R.id.rl_right);
		tvLeft = (FontAwesomeText) findViewById(R.id.tv_left);
		tvRight = (Button) findViewById(R.id.tv_right);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);

		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mRightBtn = (Button) findViewById(R.id.right_btn);
		mRightImgBtn = (ImageButton) findViewById(R.id.right_img_btn);
		ll_left_head = (LinearLayout) findViewById(R.id.ll_left_head);

		mLeftBtn.setOnClickListener(myClickListener);
		rlLeft.setOnClickListener(myClickListener);
		tvLeft.setOnClickListener(myClickListener);

		// Both side layouts start GONE until a caller sets their visibility, for example the right
		// one through initTvRight.
		rlLeft.setVisibility(GONE);
		rlRight.setVisibility(GONE);
	}

	public void initTitle(int resId) {
		mTitleTv.setText(getContext().getString(resId));
	}

	public void initTitle(String title) {
		mTitleTv.setText(title);
	}

	/**
	 * Applies the visibility, listener and image background to mLeftBtn. An exception from
	 * setBackgroundResource is caught, and the previous background stays.
	 */
	public void initTvLeft(int visibility, String icon, int image, View.OnClickListener listener, String msg) {
		mLeftBtn.setVisibility(visibility);
		mLeftBtn.setOnClickListener(listener);
		try {
			mLeftBtn.setBackgroundResource(image);
		} catch (Exception e) {
		}

	}

	/**
	 * 初始化右侧文字按钮
	 */
	public void initTvRight(int visibility, String icon, int image, View.OnClickListener[] listener, String msg) {
		rlRight.setVisibility(visibility);

		// A positive image id shows tvRight with that background and with msg as its text. Zero or
		// a negative id makes tvRight INVISIBLE, so it still takes up its space.
		if (image > 0) {
			tvRight.setVisibility(VISIBLE);
			tvRight.setBackgroundResource(image);
			tvRight.setText(msg);

		} else {
			tvRight.setVisibility(INVISIBLE);
		}
		// listener[0] goes to tvRight. When icon equals "xiaoxi", listener[1] goes to
		// ll_left_head, so the array then needs two entries. Whenever listener is non-null, icon
		// must be non-null, and so must msg when icon is not "xiaoxi".
		if (listener != null) {
			tvRight.setOnClickListener(listener[0]);
			if (icon.equals("xiaoxi")) {
				ll_left_head.setOnClickListener(listener[1]);

			} else if (msg.equals("lianxiren")) {
			} else {

			}
		}
	}

	/**
	 * Follows the same rules as the int overload, except that a null Drawable, rather than a
	 * non-positive id, makes tvRight INVISIBLE.
	 */
	public void initTvRight(int visibility, String icon, Drawable image, View.OnClickListener[] listener, String msg) {
		rlRight.setVisibility(visibility);

		if (image != null) {
			tvRight.setVisibility(VISIBLE);
			tvRight.setBackground(image);
			tvRight.setText(msg);

		} else {
			tvRight.setVisibility(INVISIBLE);
		}
		if (listener != null) {
			tvRight.setOnClickListener(listener[0]);
			if (icon.equals("xiaoxi")) {
				ll_left_head.setOnClickListener(listener[1]);

			} else if (msg.equals("lianxiren")) {
			} else {

			}
		}
	}

	/**
	 * 初始化左按钮
	 * 
	 * @param visibility
	 *            可见性
	 * @param listener
	 *            监听
	 */
	public void initLeftBtn(int visibility, int resId, View.OnClickListener listener) {
		mLeftBtn.setVisibility(visibility);
		// A button made GONE keeps whatever listener it already had.
		if (visibility != GONE) {
			mLeftBtn.setOnClickListener(listener);
		}
	}

	public void initLeftBtn(int visibility, String text, View.OnClickListener listener) {
		mLeftBtn.setVisibility(visibility);
		if (visibility != GONE) {
			mLeftBtn.setOnClickListener(listener);
		}
	}

	public void setLeftBtnStyle(int resId) {
		mLeftBtn.setBackgroundResource(resId);
	}

	public void setRightBtnStyle(int resId) {
		mRightBtn.setBackgroundResource(resId);
	}

	/**
	 * 初始化右按钮，此按钮为右边“按钮”的样式
	 * 
	 * @param visibility
	 *            可见性
	 * @param resId
	 *            文字资源ID
	 * @param listener
	 *            监听
	 */
	public void initRightBtn(int visibility, int resId, View.OnClickListener listener) {
		mRightBtn.setVisibility(visibility);
		if (visibility != GONE) {
			// The string is looked up only when the button is not GONE, so resId is not read in
			// that case.
			mRightBtn.setText(getContext().getString(resId));
			mRightBtn.setOnClickListener(listener);
		}
	}

	public void initRightBtn(int visibility, String text, View.OnClickListener listener) {
		mRightBtn.setVisibility(visibility);
		if (visibility != GONE) {
			mRightBtn.setText(text);
			mRightBtn.setOnClickListener(listener);
		}
	}

	/**
	 * 设置右按钮的样式（背景）
	 * 
	 * @param resId
	 */
	public void setRightImgBtnStyle(int resId) {
		mRightImgBtn.setBackgroundResource(resId);
	}

	/**
	 * 初始化右图片按钮，此按钮为右边图标的样式
	 * 
	 * @param visibility
	 *            可见性
	 * @param resId
	 *            图片资源ID
	 * @param listener
	 *            监听
	 */
	public void initRightImgBtn(int visibility, int resId, View.OnClickListener listener) {
		mRightImgBtn.setVisibility(visibility);
		// Passing GONE changes nothing else, so an earlier image and listener stay set.
		if (visibility != GONE) {
			mRightBtn.setVisibility(GONE); // 图标和按钮只能显示一个

			mRightImgBtn.setImageResource(resId);
			mRightImgBtn.setOnClickListener(listener);
		}
	}

	/**
	 * 文字部分不可见（移除左右两端并且隐藏中央部分）
	 */
	public void hideTv(int direction) {
		// ALL hides both side layouts and the title, and LEFT hides only the left layout. A value
		// that matches no constant changes nothing.
		if (direction == DIRECTION_ALL) {
			rlLeft.setVisibility(GONE);
			rlRight.setVisibility(GONE);
			mTitleTv.setVisibility(GONE);
		} else if (direction == DIRECTION_LEFT) {
			rlLeft.setVisibility(GONE);
		} else if (direction == DIRECTION_RIGHT) {
			rlRight.setVisibility(VISIBLE);
		}
	}

	/**
	 * 按钮部分不可见（所有按钮不可见）
	 */
	public void hideBtn() {
		// Hides the three buttons but leaves the side layouts, the title and the progress bar as
		// they are.
		mLeftBtn.setVisibility(GONE);
		mRightBtn.setVisibility(GONE);
		mRightImgBtn.setVisibility(GONE);
	}

	public void showTvBtn() {

	}

	public void showProgressBar(boolean flag) {
		// true shows the refresh progress bar, and false removes it from layout with GONE.
		if (flag) {
			pb_refresh.setVisibility(VISIBLE);
		} else {
			pb_refresh.setVisibility(GONE);
		}
	}

	/**
	 * 显示左侧菜单
	 */

	public void showLeftMenu(FragmentActivity mActivity, String mUserHead, DisplayImageOptions options) {
		// The head area is looked up again here. Universal Image Loader loads the head image
		// asynchronously from the URL that HeadUtil builds, using the caller's options.
		ll_left_head = (LinearLayout) findViewById(R.id.ll_left_head);
		ll_left_head.setVisibility(VISIBLE);
		ImageView myHead = (ImageView) findViewById(R.id.iv_my_head);
		ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mUserHead), myHead, options);
		ll_left_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs the static MenuActivity.resideMenu to be set before this click. openMenu
				// is given 0.
				MenuActivity.resideMenu.openMenu(0);
			}
		});
	}

	public void hideLeftMenu() {
		ll_left_head = (LinearLayout) findViewById(R.id.ll_left_head);
		ll_left_head.setVisibility(VISIBLE);
		ImageView myHead = (ImageView) findViewById(R.id.iv_my_head);
		// Sets ico_back_2x as the background of the head image view.
		myHead.setBackground(getResources().getDrawable(R.drawable.ico_back_2x));
	}

	public void init_new(int id) {
		mRightImgBtn.setVisibility(VISIBLE);
		// The resource type name picks the target. An id such as R.string.x, of type "string",
		// sets the title text. Any other type, such as a drawable, sets the right image button's
		// image. An id that does not exist throws Resources.NotFoundException.
		if ("string".equals(getResources().getResourceTypeName(id))) {
			mTitleTv.setText(getContext().getString(id));
		} else {
			mRightImgBtn.setImageResource(id);
		}

		// After either branch, the whole bar gets a fixed background color.
		setBackgroundColor(Color.parseColor("#FFFFFF"));
	}

}
