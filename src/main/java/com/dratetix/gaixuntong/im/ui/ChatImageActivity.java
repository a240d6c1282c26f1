/*
 * Full-screen viewer for a chat image passed in the "imageUrl" intent extra, loaded with Universal
 * Image Loader while a progress bar is shown. Tapping the frame closes the screen, and a long
 * press offers to copy the image into the public DCIM/Camera folder. onCreate stores the URL and
 * builds the display options, then findView and initView wire the views in that order. onStart
 * starts the load each time the activity becomes visible. The activity registers with
 * MyApplication in onCreate and unregisters in onDestroy.
 */
package com.dratetix.gaixuntong.im.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.dialog.ActionSheetDialog;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Description:chat 的图片全屏显示Activity
 * 
 * 
 */
public class ChatImageActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * 图片URL
	 */
	private static String mImageUrl;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 展示Image
	 */
	private ImageView mIvDisplay;
	/**
	 * 关闭的FrameLayout
	 */
	private FrameLayout mFLBack;
	/**
	 * 加载进度
	 */
	private ProgressBar mProgressBar;
	/**
	 * Built once in onCreate and reused by every load in onStart. The same placeholder is shown
	 * while loading, for an empty URI and on failure. Results are cached in memory and on disk,
	 * EXIF orientation is applied, and the image fades in over 1000 ms.
	 */
	private DisplayImageOptions mOptions;
	public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view is set after the no-title feature is requested, because window features
		// must be requested before content is added.
		setContentView(R.layout.activity_chat_image);
		// 获取上下文
		mContext = this;
		// 获取图片的URL
		mImageUrl = getIntent().getStringExtra("imageUrl");
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chat_poto8)
				.showImageForEmptyUri(R.drawable.chat_poto8)
				.showImageOnFail(R.drawable.chat_poto8).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
		// findView must run before initView, which attaches listeners to the views that findView
		// looks up.
		findView();
		initView();
		MyApplication.getInstance().addActivity(this);  
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChatImageActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChatImageActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	private void findView() {
		mProgressBar = (ProgressBar) findViewById(R.id.pb_load_progress);
		mIvDisplay = (ImageView) findViewById(R.id.iv_display);

		mFLBack = (FrameLayout) findViewById(R.id.fl_back_out);
	}

	private void initView() {
		mFLBack.setOnClickListener(this);
		// Returning true consumes the long press, so the frame's ordinary click, which closes the
		// screen, does not also fire.
		mFLBack.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showSaveImage();
				return true;
			}
		});
	}

	protected void showSaveImage() {
		// 判断sdcard是否已挂载
		String sdcardState = Environment.getExternalStorageState();
		// Saving needs mounted external storage. Otherwise a toast is shown and no menu opens.
		if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			ToastDialog.show(this, "sdcard\u5df2\u62d4\u51fa\uff0c\u4e0d\u80fd\u9009\u62e9\u7167\u7247",
					Toast.LENGTH_SHORT);
			return;
		}

		// The sheet is set to be neither cancelable nor cancelled by a touch outside. Its single
		// item starts the copy.
		new ActionSheetDialog(mContext)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("\u4fdd\u5b58\u56fe\u7247 ", ActionSheetDialog.SheetItemColor.Gra,
						new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which)
                            {
                                saveToDcim();
                            }
						}).show();
	}

	@SuppressLint("InlinedApi")
	private void saveToDcim() {
		File file = new File(mImageUrl.substring("file://".length(),
				mImageUrl.length()));
		// A missing or empty file has length 0 and goes straight to the failure toast.
		if (file.length() > 0) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(file);
				// The target is DCIM/Camera on public storage, created with any missing parents.
				// The copy keeps the source file name, so a file of the same name already there is
				// overwritten.
				File dcimDir = new File(Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM)
						+ "/Camera/");
				if (!dcimDir.exists()) {
					dcimDir.mkdirs();
				}
				out = new FileOutputStream(new File(dcimDir, file.getName()));
				// The file is copied in 1 KB chunks until read returns -1 at the end of the
				// stream.
				byte[] buff = new byte[1024];
				int len = 0;
				while ((len = in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}
				// Both streams are closed before the scan broadcast so that the scanner sees the
				// complete file.
				out.close();
				in.close();
				Uri uri = Uri.fromFile(new File(dcimDir, file.getName()));
                // Asks the media scanner to index the new file so that gallery apps can list it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri); 
                mContext.sendBroadcast(mediaScanIntent); 
				T.show(mContext, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT);
			} catch (Exception e) {
				e.printStackTrace();
				T.show(mContext, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT);
			} finally {
				// Each stream is closed in its own try, so an error while closing one does not
				// stop the other from being closed.
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			T.show(mContext, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading starts in onStart rather than onCreate, so it runs again whenever the activity
		// becomes visible. With memory and disk caching on, repeat loads can be served from the
		// caches.
		ImageLoader.getInstance().displayImage(mImageUrl, mIvDisplay, mOptions,
				new ImageLoadingListener() {
					// The progress bar is shown when a load starts and hidden on failure,
					// completion or cancellation, so it does not stay visible after any of those
					// outcomes.
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the back frame is registered with this listener, and any other id does nothing.
		switch (v.getId()) {
		case R.id.fl_back_out:
			finish();
			break;
		}
	}

}
