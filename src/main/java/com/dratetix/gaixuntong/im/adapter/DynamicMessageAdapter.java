/*
 * Builds the list rows for a feed of DynamicMessageBean items, one row per bean. getView inflates
 * a row or reuses a recycled one, keeps its child views in a ViewHolder stored as the row's tag,
 * and fills in the name, the time, a type icon and comment text chosen by the bean's type code. It
 * then shows either a picture loaded through Universal Image Loader or a text body, and always
 * loads the user's avatar. setBean swaps in a new backing list, while addBean appends to the list
 * already held; both call notifyDataSetChanged so the ListView asks again for getCount and
 * getView.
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
import com.dratetix.gaixuntong.im.bean.DynamicMessageBean;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DynamicMessageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DynamicMessageBean> listbean;
	/**
	 * Options for the content picture: the chat_poto1 drawable appears while loading, for an empty
	 * URI and on failure, and the bitmap is subsampled by powers of two to reduce decoded memory
	 * before being cached in memory and on disk.
	 */
	private DisplayImageOptions options;

	public DynamicMessageAdapter(Context context,
			ArrayList<DynamicMessageBean> bean) {
		this.mContext = context;
		this.listbean = bean;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chat_poto1)
				.showImageForEmptyUri(R.drawable.chat_poto1)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.chat_poto1)
				.cacheInMemory(true) // image放进内存
				.cacheOnDisk(true) // 缓存
				.considerExifParams(true).build();

	}

	public void setBean(ArrayList<DynamicMessageBean> bean) {
		this.listbean = bean;

		notifyDataSetChanged();
	}

	/**
	 * Appends into the list given to the constructor or to the last setBean, so that list must be
	 * mutable, and the caller who passed it sees the added items too.
	 */
	public void addBean(ArrayList<DynamicMessageBean> bean) {
		this.listbean.addAll(bean);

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
	public View getView(int possion, View view, ViewGroup arg2) {
		ViewHolder mViewHolder;
		// The holder is built only when a row is inflated; a recycled row brings its holder back
		// through getTag, so findViewById runs once per row view.
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dynamicmessage_item, null);
			mViewHolder.Image = (ImageView) view
					.findViewById(R.id.user_head_iv);
			mViewHolder.type_iv = (ImageView) view
					.findViewById(R.id.dymessage_type_iv);
			mViewHolder.pic = (ImageView) view.findViewById(R.id.dymessage_pic);
			mViewHolder.name = (TextView) view.findViewById(R.id.dymessage_name);
			mViewHolder.context = (TextView) view
					.findViewById(R.id.dymessage_context);
			mViewHolder.time = (TextView) view.findViewById(R.id.dymessage_time);
			mViewHolder.content = (TextView) view.findViewById(R.id.dymessage_content);

			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		mViewHolder.name.setText(listbean.get(possion).get_userName());

		// Type 1 clears the comment and shows icon_heart, type 2 shows the comment with
		// icon_trans, and types 3 and 4 show the comment with the icon hidden; any other type
		// leaves the comment text and icon state the reused row already had.
		if (listbean.get(possion).get_type() == 1) {
			mViewHolder.context.setText("");
			mViewHolder.type_iv.setVisibility(View.VISIBLE);
			mViewHolder.type_iv.setImageResource(R.drawable.icon_heart);
		} else if (listbean.get(possion).get_type() == 2) {
			mViewHolder.context.setText(listbean.get(possion).get_coment());
			mViewHolder.type_iv.setVisibility(View.VISIBLE);
			mViewHolder.type_iv.setImageResource(R.drawable.icon_trans);
		}else if (listbean.get(possion).get_type() == 3) {
			mViewHolder.context.setText(listbean.get(possion).get_coment());
			mViewHolder.type_iv.setVisibility(View.GONE);
		}else if (listbean.get(possion).get_type() == 4) {
			mViewHolder.context.setText(listbean.get(possion).get_coment());
			mViewHolder.type_iv.setVisibility(View.GONE);
		}
		// A picture path counts as present only when it is non-null, non-empty and not the literal
		// text "null". Each branch sets both the picture's and the text body's visibility, because
		// a reused row may come from the other case.
		if (listbean.get(possion).get_picPath() != null
				&& !listbean.get(possion).get_picPath().equals("")
				&& !listbean.get(possion).get_picPath().equals("null")) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(
							HeadUtil.getHeadUrl(listbean.get(possion)
									.get_picPath()), mViewHolder.pic, options,
							null);
			mViewHolder.pic.setVisibility(View.VISIBLE);
			mViewHolder.content.setVisibility(View.GONE);
		} else {
			mViewHolder.pic.setVisibility(View.GONE);
			mViewHolder.content.setVisibility(View.VISIBLE);
			mViewHolder.content.setText(listbean.get(possion).get_content());
		}
		mViewHolder.time.setText(listbean.get(possion).get_createTime());

		// The avatar load uses ImageTools.getdisplayimageoptions() rather than this adapter's own
		// options, so its placeholders and caching follow that shared setting.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(
						HeadUtil.getHeadUrl(listbean.get(possion)
								.get_userHead()), mViewHolder.Image,
						ImageTools.getdisplayimageoptions(), null);

		return view;
	}

	public class ViewHolder {
		ImageView Image, type_iv, pic;
		TextView name, context, time, re_context, content;

	}
}
