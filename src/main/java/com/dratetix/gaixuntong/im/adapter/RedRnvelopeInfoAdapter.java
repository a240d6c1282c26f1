/*
 * Lists who claimed a red envelope. Each GetRedEnvelopeListItem row shows the claimant's name, a
 * description of the claim time, the amount followed by a currency suffix, and a rounded avatar; a
 * lucky marker appears when there is more than one claim. The adapter keeps the list it was given
 * and has no setter, so updates mean changing that list and calling notifyDataSetChanged.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.GetRedEnvelopeListItem;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class RedRnvelopeInfoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<GetRedEnvelopeListItem> listbean;
	/**
	 * Rounded avatar options: the corner radius comes from the width_10_80 dimension, and
	 * default_user_img appears while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions options;

	public RedRnvelopeInfoAdapter(Context context,
			ArrayList<GetRedEnvelopeListItem> bean) {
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

		final ViewHolder  mViewHolder;
		if (view == null) {

			
			view = LayoutInflater.from(mContext).inflate(
					R.layout.redrnvelopeinfo_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.head = (ImageView) view
					.findViewById(R.id.redrnvelopeinfo_item_head);
			mViewHolder.nickname = (TextView) view
					.findViewById(R.id.redrnvelopeinfo_item_nickname);
			mViewHolder.time = (TextView) view
					.findViewById(R.id.redrnvelopeinfo_item_time);
			mViewHolder.lucky = (TextView) view
					.findViewById(R.id.redrnvelopeinfo_item_lucky);
			mViewHolder.amoun = (TextView) view
					.findViewById(R.id.redrnvelopeinfo_item_amoun);

			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		
		// Each bind fills in the name, the time and the amount in that order; a reused row's old
		// values are overwritten.
		mViewHolder.nickname.setText(listbean.get(possion).get_consumeUserName());
		// The raw consume time goes through TimeUtils.getLastUpdateTimeDesc before display.
		mViewHolder.time.setText(TimeUtils.getLastUpdateTimeDesc(listbean.get(possion).get_consumeTime()));
		// The amount value and the send_redrn_currency string resource are joined by string
		// concatenation, amount first.
		mViewHolder.amoun.setText(listbean.get(possion).get_amount()+mContext.getResources().getString(R.string.send_redrn_currency));
		
		// The avatar value is passed to the loader as the URI unchanged, without going through
		// HeadUtil as the other adapters do.
		ImageLoader.getInstance().displayImage(
				listbean.get(possion).get_consumeUserHead(), mViewHolder.head,
				options);
		// The lucky marker's visibility is set only when there is more than one claim; with a
		// single claim it keeps whatever visibility the inflated layout gives it.
		if (getCount() > 1) {
			if (listbean.get(possion).get_isLucky()) {
				mViewHolder.lucky.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.lucky.setVisibility(View.GONE);
			}
		}

		return view;

	}

	public class ViewHolder {
		ImageView head;
		TextView nickname, time, lucky, amoun;

	}
}
