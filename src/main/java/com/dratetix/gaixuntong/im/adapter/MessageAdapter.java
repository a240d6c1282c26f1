/*
 * Builds the conversation list, one FriendEntity per row, and wraps each row in a SlideView whose
 * swipe-revealed buttons delete the conversation, switch it between read and unread, or pin and
 * unpin it. Position 0 is drawn as a system-message row, and position 1 is drawn as a highlighted
 * public-account row when its user id matches the id looked up at construction; neither of these
 * gets button handlers. For every other row the buttons write through SQLiteDataController, then
 * either remove the row locally or ask the LoadataListener to reload. onSlide lets only one row
 * stay open and reports the slide state to the OpenMenuListener, which it calls without a null
 * check, so setSlideListener has to run before any row is swiped.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.HtmlUtils;
import com.dratetix.gaixuntong.im.util.StringUtils;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.handmark.pulltorefresh.del.SlideView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter implements SlideView.OnSlideListener {
	private Context mContext;
	private List<FriendEntity> listbean;
	private DisplayImageOptions options;
	/**
	 * Same settings as options except the placeholder, which is default_group_img; it is used for
	 * rooms (roomFlag 1) that have no head image.
	 */
	private DisplayImageOptions groupOptions;
	private MenuActivity.OpenMenuListener mOpenMenuListener;
	/**
	 * Looked up once, for the user id stored when the adapter is created, and compared against the
	 * entity at position 1 on every bind.
	 */
	private String public_id;
	/**
	 * The row that most recently reported status 2 (fully open); onSlide shrinks it when another
	 * row starts sliding.
	 */
	public SlideView mLastSlideViewWithStatusOn;
	private LoadataListener mLoadataListener;

	public MessageAdapter(Context context, List<FriendEntity> bean) {
		this.mContext = context;
		this.listbean = bean;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.default_user_img)
				.showImageOnFail(R.drawable.default_user_img)
				.cacheInMemory(true) // image放进内存
				.cacheOnDisk(true) // 缓存
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(mContext.getResources()
								.getDimensionPixelSize(R.dimen.width_10_80)))
				.build();
		groupOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_group_img)
				.showImageForEmptyUri(R.drawable.default_group_img)
				.showImageOnFail(R.drawable.default_group_img)
				.cacheInMemory(true) // image放进内存
				.cacheOnDisk(true) // 缓存
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(mContext.getResources()
								.getDimensionPixelSize(R.dimen.width_10_80)))
				.build();

		public_id = SQLiteDataController.getPublicFriendID(UserSp.getInstance(
				context).getUserId(""));
	}

	public void setSlideListener(MenuActivity.OpenMenuListener openMenuListener,
			LoadataListener loadataListener) {
		this.mOpenMenuListener = openMenuListener;
		this.mLoadataListener = loadataListener;
	}

	public void setBean(List<FriendEntity> bean) {
		this.listbean = bean;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listbean.size();
	}

	@Override
	public Object getItem(int position) {
		return listbean.get(position);
	}

	@Override
	public long getItemId(int possion) {
		return 0;
	}

	@Override
	public View getView(final int possion, View view, ViewGroup arg2) {
		// The view passed back for reuse is one this method returned earlier, which is always a
		// SlideView, so the cast holds.
		SlideView slideView = (SlideView) view;
		final ViewHolder mViewHolder;
		if (slideView == null) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.message_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			mViewHolder = new ViewHolder();
			mViewHolder.Image = (ImageView) slideView
					.findViewById(R.id.messageitem_head);
			mViewHolder.new_iv = (ImageView) slideView
					.findViewById(R.id.messageitem_new_iv);
			mViewHolder.name = (TextView) slideView
					.findViewById(R.id.messageitem_name);
			mViewHolder.time = (TextView) slideView
					.findViewById(R.id.messageitem_time);
			mViewHolder.content = (TextView) slideView
					.findViewById(R.id.messageitem_content);
			mViewHolder.mLinearLayout = (LinearLayout) slideView
					.findViewById(R.id.messageitem_layout);

			mViewHolder.deleteHolder = (TextView) slideView
					.findViewById(R.id.delete);
			mViewHolder.readHolder = (TextView) slideView
					.findViewById(R.id.unread_text);
			mViewHolder.topHolder = (TextView) slideView
					.findViewById(R.id.top_text);

			// The adapter listens to every row's slides so it can close whichever row was open
			// before.
			slideView.setOnSlideListener(this);

			slideView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) slideView.getTag();
		}

		final FriendEntity friendEntity = listbean.get(possion);
		// Row 0 shows its content unchanged. For other rows, type 1 content has its special
		// characters replaced and "\n" turned into "\r\n", then goes through
		// HtmlUtils.transform200SpanString; all other types are shown unchanged.
		if (possion == 0) {
			mViewHolder.content.setText(friendEntity.getContent());
		} else {
			if (friendEntity.getType() == 1) {
				mViewHolder.content.setText(HtmlUtils.transform200SpanString(
						(StringUtils.replaceSpecialChar(friendEntity
								.getContent()).replaceAll("\n", "\r\n")), true));
			} else {
				mViewHolder.content.setText(friendEntity.getContent());
			}
		}
		// The name colour is reset on every bind because the public-account branch paints it red
		// and the row may be reused. A non-empty remark replaces the nickname.
		mViewHolder.name.setTextColor(Color.parseColor("#333333"));
		mViewHolder.name.setText(friendEntity.getUserNickname());
		if (friendEntity.getRemarks() != null
				&& !friendEntity.getRemarks().equals("")) {
			mViewHolder.name.setText(friendEntity.getRemarks());
		} 
		// An empty send time is replaced by the current Date's toString() before TimeUtils formats
		// it.
		mViewHolder.time.setText(TimeUtils.getSimpleTime1(TextUtils
				.isEmpty(friendEntity.getTimeSend()) ? "" + new Date()
				: friendEntity.getTimeSend()));
		// The read button's label follows the branch its click handler will take: slide_readed
		// when there are unread messages, slide_unread otherwise.
		if (friendEntity.getUnReadNum() > 0) {
			mViewHolder.new_iv.setVisibility(View.VISIBLE);
			mViewHolder.readHolder.setText(R.string.slide_readed);
		} else {
			mViewHolder.new_iv.setVisibility(View.GONE);
			mViewHolder.readHolder.setText(R.string.slide_unread);
		}

		// Each bind closes the row and clears all three click listeners, so a row reused for
		// position 0 or the public row keeps no handler bound to another entity.
		slideView.shrink();
		mViewHolder.deleteHolder.setOnClickListener(null);
		mViewHolder.readHolder.setOnClickListener(null);
		mViewHolder.topHolder.setOnClickListener(null);
		if (possion == 0) {
			// Cancelling first stops a pending avatar load from the row's previous use from
			// overwriting the sys_message icon.
			ImageLoader.getInstance().cancelDisplayTask(mViewHolder.Image);
			mViewHolder.Image.setImageResource(R.drawable.sys_message);
			mViewHolder.mLinearLayout.setBackgroundColor(Color
					.parseColor("#EDFCF4"));
		} else if (possion == 1 && public_id.equals(friendEntity.getUserId())) {
			mViewHolder.name.setTextColor(Color.parseColor("#B80607"));
			mViewHolder.mLinearLayout.setBackgroundColor(Color
					.parseColor("#EDFCF4"));
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(
							HeadUtil.getMessageHeadUrl(friendEntity
									.getUserHead()), mViewHolder.Image, options);

		} else {
			// The entity keeps a reference to the SlideView it was last bound to, so the read
			// handler can close that view.
			friendEntity.slideView = slideView;
			friendEntity.slideView.shrink();
			if (friendEntity.getStick()) {
				mViewHolder.mLinearLayout.setBackgroundColor(Color
						.parseColor("#EDFCF4"));
			} else {
				mViewHolder.mLinearLayout
						.setBackgroundResource(R.drawable.message_bg);
			}
			// A head name that is null, empty or "default.png" counts as no picture. Displaying ""
			// then makes the loader show its empty-URI placeholder, the group image when roomFlag
			// is 1 and the user image otherwise.
			if (friendEntity.getUserHead() != null
					&& !friendEntity.getUserHead().equals("")
					&& !friendEntity.getUserHead().equals("default.png")) {
				com.nostra13.universalimageloader.core.ImageLoader
						.getInstance()
						.displayImage(
								HeadUtil.getMessageHeadUrl(friendEntity
										.getUserHead()), mViewHolder.Image,
								options);
			} else if (friendEntity.getRoomFlag() == 1) {
				com.nostra13.universalimageloader.core.ImageLoader
						.getInstance().displayImage("", mViewHolder.Image,
								groupOptions);
			} else {
				com.nostra13.universalimageloader.core.ImageLoader
						.getInstance()
						.displayImage("", mViewHolder.Image, options);
			}
			if (friendEntity.getStick()) {
				mViewHolder.topHolder.setText(R.string.slide_untotop);
			} else {
				mViewHolder.topHolder.setText(R.string.slide_totop);
			}

			// Clears the stored messages with this user, then removes the item at the position
			// captured when the row was bound and refreshes the list directly, without calling
			// loadata.
			mViewHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					SQLiteDataController.clearNearlyFriendMsgById(UserSp
							.getInstance(mContext).getUserId(""), friendEntity
							.getUserId());
					listbean.remove(possion);
					
					notifyDataSetChanged();
				}
			});

			mViewHolder.readHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// This works as a toggle. With zero or fewer unread messages the conversation
					// is marked unread, otherwise it is marked read; the row then closes and the
					// owner reloads so the counts come from the database.
					if (friendEntity.getUnReadNum() <= 0) {
						SQLiteDataController
								.markUserMessageUnRead(UserSp.getInstance(
										mContext).getUserId(""), friendEntity
										.getUserId());
					} else if (friendEntity.getUnReadNum() > 0) {
						SQLiteDataController.markUserMessageRead(UserSp
								.getInstance(mContext).getUserId(""),
								friendEntity.getUserId());
					}
					friendEntity.slideView.shrink();

					if (mLoadataListener != null) {
						mLoadataListener.loadata();
					}
				}
			});
			mViewHolder.topHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Flips the stored pinned flag. The reload then repaints the background colour
					// and the top button's label from the new stick value.
					if (friendEntity.getStick()) {
						SQLiteDataController
								.markUserStick(UserSp.getInstance(mContext)
										.getUserId(""), friendEntity
										.getUserId(), false);
					} else {
						SQLiteDataController.markUserStick(UserSp.getInstance(
								mContext).getUserId(""), friendEntity
								.getUserId(), true);
					}
					if (mLoadataListener != null) {
						mLoadataListener.loadata();
					}

				}
			});
		}
		return slideView;
	}

	@Override
	public void onSlide(View view, int status) {
		// 0 means the slide has stopped; 2 means the menu is fully open
		mOpenMenuListener.ProhibitSlide(status != 0);
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}

	}

	public class ViewHolder {
		ImageView Image, new_iv;
		LinearLayout mLinearLayout;
		TextView name, time, content;
		public TextView readHolder, deleteHolder, topHolder;

	}

	/**
	 * Callback the read and pin buttons use to ask the list's owner to reload its data after a
	 * database change.
	 */
	public interface LoadataListener {
		public void loadata();
	}

}
