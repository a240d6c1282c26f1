/*
 * Displays a swipeable full-screen gallery of photos, started through getInstanceActivity, which
 * stores the list, starting index, path mode and a new adapter in static fields. startActivity
 * only queues the launch, so these values are in place by the time onCreate runs and builds the
 * shared image options and tap listener. The static adapter inflates one PhotoView per page, loads
 * its image with Universal Image Loader behind a progress bar, and forwards taps to the listener,
 * which closes the activity. The pager's lock state is saved in onSaveInstanceState and restored
 * in initView.
 */
package com.dratetix.gaixuntong.im.ui.yun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.Photo;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.StringUtils;
import com.dratetix.gaixuntong.im.view.JuyouViewPager;
import com.dratetix.gaixuntong.im.view.TopTitleBar;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@ContentView(value = R.layout.photo_view_pager_activity)
public class PhotosViewPagerActivity extends Activity {
	
	/**
	 * Shared by every instance and replaced on each getInstanceActivity call; the adapter's
	 * getCount reads its size directly.
	 */
	public static List<Photo> mListPhoto = new ArrayList<Photo>();
	private Context mContext;
	private PhotoViewAttacher.OnPhotoTapListener onClick;

	private static final String ISLOCKED_ARG = "isLocked";

	public static int curItem = 0;
	/**
	 * True uses each picPath as given; false passes non-empty paths through HeadUtil.getHeadUrl
	 * and leaves empty ones null, which shows the empty-URI icon.
	 */
	public static boolean isAddUI = false;
	
	@ViewInject(value = R.id.top_title_bar)
	TopTitleBar mTopTitleBar;
	@ViewInject(value = R.id.view_pager)
	JuyouViewPager mViewPager;

	/**
	 * The statics are assigned after startActivity, which works because the new activity's
	 * onCreate runs later on the main thread.
	 */
	public static void getInstanceActivity(Context mContext,
			boolean addUI, int curItems, List<Photo> listPhoto) {
		mContext.startActivity(new Intent(mContext,
				PhotosViewPagerActivity.class));

		mListPhoto = listPhoto;
		curItem = curItems;
		isAddUI = addUI;
		mAdapter = new SamplePagerAdapter();
	}

	public static  SamplePagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Full-screen flags are set before super.onCreate and before ViewUtils.inject applies the
		// annotated layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mContext = this;

		// Built into a static field before initView attaches the adapter, so instantiateItem has
		// options for every page; results are cached in memory and on disk and EXIF orientation is
		// applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chat_poto1)
				.showImageForEmptyUri(R.drawable.image_download_fail_icon)
				.showImageOnFail(R.drawable.image_download_fail_icon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		initView(savedInstanceState);
		// 单击图片消失
		onClick = new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				finish();
			}
		};
		// Pages forward taps to whatever listener the shared adapter holds at tap time, so pages
		// already created also finish this activity.
		if (mAdapter != null) {
			mAdapter.setListener(onClick);
		}

	}

	@Override
	protected void onDestroy() {
		if (mViewPager != null) {
			// Detaches the pager from the static adapter, which outlives this activity.
			mViewPager.setAdapter(null);
		}
		// The listener is cleared only if it is still this instance's own, so a newer instance
		// that replaced it keeps working.
		if (mAdapter != null && mAdapter.optl == onClick) {
			mAdapter.setListener(null);
		}
		super.onDestroy();
	}

	private void initView(Bundle savedInstanceState) {
		initTopTitleBar();
		mViewPager.setAdapter(mAdapter);
		// Restores the lock saved by onSaveInstanceState after a recreation.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG,
					false);
			((JuyouViewPager) mViewPager).setLocked(isLocked);
		}
		// Applied after the adapter is set so the pager has pages to select.
		mViewPager.setCurrentItem(curItem);
	}

	// MENU
	private void initTopTitleBar() {
		mTopTitleBar.initTitle("图片");
		// 左键
		mTopTitleBar.initTvLeft(
				0,
				"back",
				R.drawable.ico_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				}, "#返回");
		// 右键
		mTopTitleBar.initTvRight(
				0,
				"fa-bars",
				getResources().getColor(R.color.tab_head_btn_bg_txt),
				new View.OnClickListener[] { new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						T.showShort(mContext, "更多操作");
					}
				} }, "更多");
	}

	private void toggleViewPagerScrolling() {
		if (isViewPagerActive()) {
			((JuyouViewPager) mViewPager).toggleLock();
		}
	}

	private void toggleLockBtnTitle() {
		if (isViewPagerActive()) {
			((JuyouViewPager) mViewPager).isLocked();
		}
	}

	/**
	 * instanceof is false for null, so this also covers a missing pager.
	 */
	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof JuyouViewPager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isViewPagerActive()) {
			outState.putBoolean(ISLOCKED_ARG, ((JuyouViewPager) mViewPager)
					.isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Static nested adapter that reads the outer class's static list, mode and options rather than
	 * holding its own copies.
	 */
	static class SamplePagerAdapter extends PagerAdapter {
		
		PhotoViewAttacher.OnPhotoTapListener optl;

		public SamplePagerAdapter() {
		}

		@Override
		public int getCount() {
			return mListPhoto.size();
		}

		public void setListener(PhotoViewAttacher.OnPhotoTapListener o) {
			optl = o;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			View convertView = LayoutInflater.from(container.getContext())
					.inflate(R.layout.photo_view_pager_item_activity, null);
			// 获取图片和进度条控件
			PhotoView photoView = (PhotoView) convertView
					.findViewById(R.id.pv_pic_item);
			final ProgressBar pb = (ProgressBar) convertView
					.findViewById(R.id.pb_pic_item);
			// 给图片设置显示图片
			String path = null;
			// The wrapper reads optl at tap time instead of capturing it, so setListener calls
			// take effect on existing pages.
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					optl.onPhotoTap(view, x, y);
				}
			});

			if (isAddUI) {
				path = mListPhoto.get(position).getPicPath();
			} else {
				if (!StringUtils.isEmpty(mListPhoto.get(position).getPicPath())) {
					path = HeadUtil.getHeadUrl(mListPhoto.get(position)
							.getPicPath());
				}
			}
			// The progress bar appears at 0 when loading starts and is hidden on failure or
			// completion; the progress callback is empty, so the bar never advances.
			ImageLoader.getInstance().displayImage(path, photoView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							pb.setProgress(0);
							pb.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							pb.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							pb.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});

			// The page view itself is the key object, matching the identity check in
			// isViewFromObject and the cast in destroyItem.
			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private static DisplayImageOptions options;

}
