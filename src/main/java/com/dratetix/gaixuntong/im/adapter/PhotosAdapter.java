/*
 * Shows Photo thumbnails in list or grid cells, and tapping any cell opens PhotosViewPagerActivity
 * at that cell's index with the whole photo list. When a cell is first inflated, a list of exactly
 * one photo gets the dy_info_picitem layout and any other size gets the multi-picture cell layout.
 * Thumbnail paths are turned into URLs by HeadUtil.getHeadUrl and loaded through Universal Image
 * Loader with power-of-two subsampling and memory and disk caching.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.Photo;
import com.dratetix.gaixuntong.im.ui.yun.PhotosViewPagerActivity;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PhotosAdapter extends BaseAdapter {
	List<Photo> PhotosList;
	private Context mContext;
	DisplayImageOptions options;

	public PhotosAdapter(Context context, List<Photo> PhotoList) {
		this.PhotosList = PhotoList;
		this.mContext = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chat_poto1)
				.showImageForEmptyUri(R.drawable.chat_poto1)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.chat_poto1)
				.cacheInMemory(true) // image放进内存
				.cacheOnDisk(true) // 缓存
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {

		return PhotosList.size();
	}

	@Override
	public Object getItem(int position) {
		return PhotosList.get(position);
	}

	@Override
	public long getItemId(int possion) {
		return possion;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// The layout is chosen only when a new cell is inflated, so it depends on the list
			// size at that moment; a reused cell keeps whichever layout it was created with.
			if (PhotosList.size() == 1) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.dy_info_picitem, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.dy_info_item_pics_item_activity, null);
			}

			// The constructor runs xUtils ViewUtils.inject on the holder, and the image field is
			// then assigned again with findViewById.
			holder = new ViewHolder(convertView);
			holder.iv_info_item_pic = (ImageView) convertView
					.findViewById(R.id.iv_info_item_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				HeadUtil.getHeadUrl(PhotosList.get(position).getThumPath()),
				holder.iv_info_item_pic, options, null);

		// The listener is replaced on every bind so it captures this bind's position rather than
		// the one the reused cell had before.
		holder.iv_info_item_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PhotosViewPagerActivity.getInstanceActivity(mContext, false,
						position, PhotosList);

			}
		});

		return convertView;
	}

	public class ViewHolder {
		ImageView iv_info_item_pic;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
