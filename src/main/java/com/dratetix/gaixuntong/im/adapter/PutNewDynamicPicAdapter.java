/*
 * Lays out the images picked for a new post, read from the shared static list
 * Bimp.tempSelectBitmap, and adds a trailing add tile while fewer than nine are picked. The
 * adapter holds no list of its own; getCount works out the size from Bimp on every call, so
 * changes made there appear after notifyDataSetChanged.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dratetix.gaixuntong.im.R;

import photo.util.Bimp;

public class PutNewDynamicPicAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * 显示的格子数量（选中的图片数，未满9张时多一个添加按钮）
	 */
	int amount = 0;

	public PutNewDynamicPicAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return this.getAmount();
	}

	@Override
	public Object getItem(int position) {
		return Bimp.tempSelectBitmap.get(position);
	}

	@Override
	public long getItemId(int possion) {
		return possion;
	}

	/**
	 * Stores the result in amount as well as returning it. Example: with 3 picked it returns 4
	 * (cells 0 to 2 are images and cell 3 is the add tile); with 9 or more it returns exactly the
	 * picked count, so no add tile appears.
	 */
	public int getAmount() {
		return amount = Bimp.tempSelectBitmap.size() < 9 ? Bimp.tempSelectBitmap
				.size() + 1 : Bimp.tempSelectBitmap.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dy_info_item_pics_item_activity, null);

			holder = new ViewHolder();
			holder.iv_info_add_pic = (ImageView) convertView
					.findViewById(R.id.iv_info_item_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Picked images are drawn centred at their own size, and the add tile's add_img drawable
		// is stretched with FIT_XY. The scale type is set in both branches because a cell can be
		// reused for either.
		if (position < Bimp.tempSelectBitmap.size()) { 
			holder.iv_info_add_pic
					.setScaleType(android.widget.ImageView.ScaleType.CENTER);
			holder.iv_info_add_pic.setImageBitmap(Bimp.tempSelectBitmap.get(
					position).getBitmap());
		} else {
			if (position == 9) {
				holder.iv_info_add_pic.setVisibility(View.GONE);
			}
			holder.iv_info_add_pic
					.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			holder.iv_info_add_pic.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.add_img));
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_info_add_pic;

	}
}
