/*
 * Binds a list of PageMap posts to list rows, one row per entry, and reuses row views through a
 * ViewHolder kept in each view's tag. The constructor and setBean both run screenData over the
 * whole list before rows are drawn, so a row shows a create time only when no earlier entry kept
 * one for the same day. Each row shows the post's text and the thumbnail of its first photo. When
 * the post quotes another user's post, the row also shows a nested block with that post's text and
 * first photo. Tapping the row or the nested block opens DynamicItem for the post or for the
 * quoted post.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.PageMap;
import com.dratetix.gaixuntong.im.ui.activity.DynamicItem;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.view.DateTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserHomePageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's own list is kept rather than a copy, so setBean's additions and screenData's
	 * clearing of times show up in it too.
	 */
	private List<PageMap> mPageMaps;

	DisplayImageOptions options;

	public UserHomePageAdapter(Context mContext, List<PageMap> mPageMaps) {
		super();
		this.mContext = mContext;
		this.mPageMaps = mPageMaps;

		// Both thumbnail views show chat_poto1 while loading, for an empty URI and on failure, and
		// cache images in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chat_poto1)
				.showImageForEmptyUri(R.drawable.chat_poto1)
				.showImageOnFail(R.drawable.chat_poto1).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		screenData();
	}

	public void setBean(List<PageMap> mPageMaps) {

		// New entries are appended first, and then screenData checks the whole list again. Entries
		// already cleared stay cleared, and each new entry is compared with every earlier entry
		// that still holds a time.
		this.mPageMaps.addAll(mPageMaps);
		screenData();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mPageMaps.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns no item, because rows read mPageMaps directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a view is
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.userhomepage_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.content = (TextView) convertView
					.findViewById(R.id.homepageitem_content);
			mViewHolder.time = (DateTextView) convertView
					.findViewById(R.id.homepageitem_time);
			mViewHolder.pic = (ImageView) convertView
					.findViewById(R.id.homepageitem_pic);
			mViewHolder.ori_pic = (ImageView) convertView
					.findViewById(R.id.homepageitem_ori_pic);

			mViewHolder.ori_content = (TextView) convertView
					.findViewById(R.id.homepageitem_ori_content);
			mViewHolder.ori_layout = (RelativeLayout) convertView
					.findViewById(R.id.homepageitem_ori_layout);

			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();

		}

		// This is the time after screenData, which may have cleared it to an empty string.
		mViewHolder.time.setData(mPageMaps.get(position).getDyInfo()
				.getCreateTime());
		// Rows are recycled, so each optional view is set to VISIBLE or GONE on every bind; if a
		// branch were left out, a row could keep the previous row's photo.
		if (mPageMaps.get(position).getmPhotos() != null
				&& mPageMaps.get(position).getmPhotos().size() != 0) {

			mViewHolder.pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					HeadUtil.getHeadUrl(mPageMaps.get(position).getmPhotos()
							.get(0).getThumPath()), mViewHolder.pic,
					options, null);

		} else {
			mViewHolder.pic.setVisibility(View.GONE);
		}

		// A null original user id marks a post that quotes nothing. The nested block is hidden,
		// and a listener left from an earlier bind cannot be tapped while the block is GONE.
		if (mPageMaps.get(position).getDyInfo().getOri_UserId() == null) {
			mViewHolder.ori_layout.setVisibility(View.GONE);

			mViewHolder.content.setText(mPageMaps.get(position).getDyInfo()
					.getContent());

		} else {
			mViewHolder.content.setText(mPageMaps.get(position).getDyInfo()
					.getContent());
			mViewHolder.ori_layout.setVisibility(View.VISIBLE);

			mViewHolder.ori_content.setText(mPageMaps.get(position)
					.getDyInfo().getOri_Content());
			if (mPageMaps.get(position).getrePhotos() != null
					&& mPageMaps.get(position).getrePhotos().size() > 0) {
				mViewHolder.ori_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						HeadUtil.getHeadUrl(mPageMaps.get(position)
								.getrePhotos().get(0).getThumPath()),
						mViewHolder.ori_pic, options, null);
			} else {
				mViewHolder.ori_pic.setVisibility(View.GONE);
			}
			// The nested block handles its own taps, so the row listener below does not fire for
			// them. It passes the quoted post's id and this row's position.
			mViewHolder.ori_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext, DynamicItem.class);

					in.putExtra("info_id", mPageMaps.get(position).getDyInfo()
							.getOriId());
					in.putExtra("posistion", position);
					in.putExtra("needResult", false);

					mContext.startActivity(in);

				}
			});

		}
		// A tap elsewhere on the row opens the post itself, always with position 0 and no result
		// expected.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext, DynamicItem.class);

				in.putExtra("info_id", mPageMaps.get(position).getDyInfo()
						.getId());
				in.putExtra("posistion", 0);
				in.putExtra("needResult", false);
				mContext.startActivity(in);

			}
		});

		return convertView;
	}

	public class ViewHolder {
		TextView content;
		DateTextView time;

		RelativeLayout ori_layout;
		ImageView pic, ori_pic;
		TextView ori_content;

	}

	// Clears the create time of entries whose date equals an earlier shown date,
	// so the date is displayed only once per day.
	private void screenData() {

		// The pattern parses only the leading day part, because DateFormat.parse stops where the
		// pattern ends and ignores the rest. Two times on the same day with different hours
		// therefore compare equal. Example: for entries on days A, A, B, A, the second and fourth
		// lose their time and the first and third keep theirs.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		if (mPageMaps != null && mPageMaps.size() > 0) {
			for (int i = 0; i < mPageMaps.size(); i++) {
				for (int j = 0; j < i; j++) {
					// Earlier entries that were already cleared are skipped, so each entry is
					// compared only with entries that kept a time.
					if (!mPageMaps.get(j).getDyInfo().getCreateTime()
							.equals("")) {
						try {
							Date date = formater.parse(mPageMaps.get(i)
									.getDyInfo().getCreateTime());
							Date date2 = formater.parse(mPageMaps.get(j)
									.getDyInfo().getCreateTime());
							if (date.equals(date2)) {
								mPageMaps.get(i).getDyInfo().setCreateTime("");
								break;
							}
						} catch (ParseException e) {

							// A string that fails to parse only prints a trace, and the pair is
							// skipped.
							e.printStackTrace();
						}
					}

				}
			}
		}
	}
}
