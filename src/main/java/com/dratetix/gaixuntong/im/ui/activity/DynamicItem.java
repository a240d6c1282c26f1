/*
 * Shows the detail page of one feed post: its author, text, photos, any reposted original, the
 * list of praises and the comments, plus an input bar for reposting, commenting and replying.
 * onCreate reads the post id from the intent and calls requestData; its success handler builds
 * mPageMap, and initData then fills every view from it. Later actions (praise toggle, new comment,
 * delete) change mPageMap in place and redraw only the affected section. When the caller asked for
 * a result, back() and a successful delete return result code 1002 with the edited post, its list
 * position, a deletion flag and any posts collected through updatemainlist.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.DynamicCommentAdapter;
import com.dratetix.gaixuntong.im.adapter.PhotosAdapter;
import com.dratetix.gaixuntong.im.bean.Comment;
import com.dratetix.gaixuntong.im.bean.PageMap;
import com.dratetix.gaixuntong.im.bean.Praise;
import com.dratetix.gaixuntong.im.bean.ReBean;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.DialogUtils;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.DyInfoPageResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.yun.PhotosViewPagerActivity;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.SystemUtil;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.dratetix.gaixuntong.im.view.DYBottom;
import com.dratetix.gaixuntong.im.view.MyGridView;
import com.dratetix.gaixuntong.im.view.MyListView;
import com.dratetix.gaixuntong.im.view.PraiseSpannableString;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the listener for the bottom input bar (updatecomment, updatemainlist) and for reply
 * taps in the comment adapter (rePlay), so both call back into this activity.
 */
public class DynamicItem extends Activity implements DYBottom.updateListListener, DynamicCommentAdapter.rePlayListener{
	private Context mContext;
	private TextView dynamicitem_nickname, dynamicitem_time, dynamicitem_del,
			dynamicitem_content, heartnum, commnum;
	private ImageView dynamicitem_head, public_iv, dynamicitem_one_pic,
			dynamicitem_heart_iv;
	private MyGridView mMyGridView;
	private DisplayImageOptions options;
	/**
	 * Holds the loaded post; it stays null until requestData succeeds, and initData does nothing
	 * before then.
	 */
	private PageMap mPageMap;
	private DynamicCommentAdapter mDynamicCommentAdapter;
	private ScrollView mScrollView;
	private String info_id;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * Shared by requestData and DeltDataInfo; each onFinish closes whatever token the field holds
	 * when the request ends.
	 */
	private QueueDialog.Token token;
	/**
	 * Set from the "needResult" extra; only when it is true do back(), a delete and updatemainlist
	 * build or return data to the caller.
	 */
	private boolean is = false;
	/**
	 * The post's index in the caller's list, passed to the input bar and echoed back unchanged in
	 * the result intent.
	 */
	private int posistion = -1;
	private String public_id;
	private LinearLayout Praiseslist_layout, CommentList_layout, ori_linear;
	private TextView ori_name, ori_context;
	private MyListView mMyListView;
	private DYBottom mDYBottom;
	/**
	 * Created lazily by updatemainlist and handed back wrapped in a ReBean; it stays null if
	 * nothing was added.
	 */
	private List<PageMap> reList;
	private DisplayImageOptions one_options;// 单张图片的样式
	/**
	 * rePlay and rePlayid together ask initData to open the reply box on a given comment once the
	 * data arrives.
	 */
	private boolean rePlay = false;
	private int rePlayid;
	
	private TextView praise_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamicitem_new);
		mContext = this;
		finView();
		// Bundle.getInt returns 0 when the extra is missing, so a missing id is sent as the string
		// "0"; the same default replaces the -1 initializer of posistion.
		info_id = String.valueOf(getIntent().getExtras().getInt("info_id"));
		posistion = getIntent().getExtras().getInt("posistion");
		is = getIntent().getExtras().getBoolean("needResult");
		rePlay = getIntent().getBooleanExtra("rePlay", false);
		rePlayid = getIntent().getIntExtra("rePlayid", -1);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_img)
				.showImageForEmptyUri(R.drawable.default_user_img)
				.showImageOnFail(R.drawable.default_user_img)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(mContext.getResources()
								.getDimensionPixelSize(R.dimen.width_10_80)))
				.build();
		// Must be set before requestData, because initData compares the post author against this
		// id to highlight the public account.
		public_id = SQLiteDataController.getPublicFriendID(UserSp
				.getInstance(mContext).getUserId(""));
		MyApplication.getInstance().addActivity(this);
		// Called last so the views found by finView and the image options exist before the
		// response handler runs initData.
		requestData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each start and onResume here is paired with the end and onPause calls in onPause, so
		// both pairs must stay together.
		MobclickAgent.onPageStart("DynamicItem"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DynamicItem"); // 统计页面
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	private void finView() {
		mDYBottom = (DYBottom) findViewById(R.id.dynamicitem_bottom_input);
		mScrollView = (ScrollView) findViewById(R.id.dynamicitem_ScrollView);
		dynamicitem_head = (ImageView) findViewById(R.id.dynamicitem_head);
		public_iv = (ImageView) findViewById(R.id.dynamicitem_publiciv);
		dynamicitem_nickname = (TextView) findViewById(R.id.dynamicitem_nickname);
		dynamicitem_time = (TextView) findViewById(R.id.dynamicitem_time);
		dynamicitem_del = (TextView) findViewById(R.id.dynamicitem_del);

		dynamicitem_content = (TextView) findViewById(R.id.dynamicitem_content);
		heartnum = (TextView) findViewById(R.id.dynamicitem_heartnum);
		commnum = (TextView) findViewById(R.id.dynamicitem_commnum);

		ori_linear = (LinearLayout) findViewById(R.id.ori_linear);
		ori_name = (TextView) findViewById(R.id.ori_name);
		ori_context = (TextView) findViewById(R.id.ori_context);
		dynamicitem_one_pic = (ImageView) findViewById(R.id.dynamicitem_one_pic);
		mMyGridView = (MyGridView) findViewById(R.id.dynamicitem_pic);

		dynamicitem_heart_iv = (ImageView) findViewById(R.id.dynamicitem_heart_iv);

		Praiseslist_layout = (LinearLayout) findViewById(R.id.dynamicitem_Praiseslist_layout);
		CommentList_layout = (LinearLayout) findViewById(R.id.dynamicitem_CommentList_layout);
		mMyListView = (MyListView) findViewById(R.id.dynamicitem_commentlistview);
		praise_tv = (TextView) findViewById(R.id.dynamicitem_praise_tv);
		// Returning true consumes the long press, so it triggers no further long-click handling on
		// the praise names.
		praise_tv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		dynamicitem_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del();

			}
		});

		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch on the content hides the keyboard and collapses the input bar;
					// returning false lets the ScrollView still scroll on the same gesture.
					SystemUtil.hideSoftKeyborad(DynamicItem.this);
					mDYBottom.setVisibility(View.GONE);

					break;
				}
				return false;
			}
		});
	}

	private void initData() {
		if (mPageMap != null) {
			ImageLoader.getInstance().displayImage(
					HeadUtil.getHeadUrl(mPageMap.getDyInfo().getUserEntity()
							.getUserHead()), dynamicitem_head, options);
			dynamicitem_nickname.setText(mPageMap.getDyInfo().getUserEntity()
					.getUserNickname());
			dynamicitem_time.setText(mPageMap.getDyInfo().getCreateTime());
			dynamicitem_content.setText(mPageMap.getDyInfo().getContent());
			// Posts by the public account get a red nickname and a badge icon; other authors keep
			// the layout defaults.
			if (public_id.equals(mPageMap.getDyInfo().getUserEntity()
					.getUserId())) {
				dynamicitem_nickname.setTextColor(Color.parseColor("#B80607"));
				public_iv.setVisibility(View.VISIBLE);
			}
			// The delete link appears only when the author's numeric id equals the logged-in
			// user's; getId(-1) falls back to -1 when no id is stored.
			if (mPageMap.getDyInfo().getUserEntity().getId() == UserSp
					.getInstance(mContext).getId(-1)) {
				dynamicitem_del.setVisibility(View.VISIBLE);
			}

			// A null original author id means the post is not a repost, so the quoted block is
			// hidden.
			if (mPageMap.getDyInfo().getOri_UserId() == null)// 没原
			{
				ori_linear.setVisibility(View.GONE);
			} else {
				ori_linear.setVisibility(View.VISIBLE);
				ori_name.setText(mPageMap.getDyInfo().getOri_UserNickname());
				ori_context.setText(mPageMap.getDyInfo().getOri_Content());
				// Repost photos: more than one goes into the grid, exactly one into the large
				// single image view, and an empty list shows neither.
				if (mPageMap.getrePhotos() != null
						&& mPageMap.getrePhotos().size() > 1) {
					mMyGridView.setVisibility(View.VISIBLE);
					mMyGridView.setAdapter(new PhotosAdapter(mContext, mPageMap
							.getrePhotos()));
				} else if (mPageMap.getrePhotos() != null
						&& mPageMap.getrePhotos().size() == 1) {
					// The single-image options are built once and reused by both the repost and
					// own-photo branches.
					if (one_options == null) {
						one_options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.chat_poto1)
								.showImageForEmptyUri(R.drawable.chat_poto1)
								.imageScaleType(
										ImageScaleType.IN_SAMPLE_POWER_OF_2)
								.showImageOnFail(R.drawable.chat_poto1)
								.cacheInMemory(true).cacheOnDisk(true)
								.considerExifParams(true).build();// 图片样式
					}
					dynamicitem_one_pic.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							HeadUtil.getHeadUrl(mPageMap.getrePhotos().get(0)
									.getThumPath()), dynamicitem_one_pic,
							one_options, null);
					dynamicitem_one_pic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PhotosViewPagerActivity.getInstanceActivity(
									mContext, false, 0,
									mPageMap.getrePhotos());
						}
					});
				}
			}

			// The post's own photos are handled after the repost photos and use the same grid and
			// single image view, so when both lists have images, these replace the repost ones.
			if (mPageMap.getmPhotos() != null) {
				if (mPageMap.getmPhotos().size() == 1) {
					if (one_options == null) {
						one_options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.chat_poto1)
								.showImageForEmptyUri(R.drawable.chat_poto1)
								.imageScaleType(
										ImageScaleType.IN_SAMPLE_POWER_OF_2)
								.showImageOnFail(R.drawable.chat_poto1)
								.cacheInMemory(true).cacheOnDisk(true)
								.considerExifParams(true).build();// 图片样式
					}
					dynamicitem_one_pic.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							HeadUtil.getHeadUrl(mPageMap.getmPhotos().get(0)
									.getThumPath()), dynamicitem_one_pic,
							one_options, null);
					dynamicitem_one_pic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PhotosViewPagerActivity.getInstanceActivity(
									mContext, false, 0,
									mPageMap.getmPhotos());
						}
					});
				} else if (mPageMap.getmPhotos().size() > 1) {

					mMyGridView.setVisibility(View.VISIBLE);
					mMyGridView.setAdapter(new PhotosAdapter(mContext, mPageMap
							.getmPhotos()));

				}
			}

			updatePraise();
			updateComment();
			// Looks for the first comment whose uId matches rePlayid and opens the input bar in
			// reply mode (3) on it; with no match nothing opens.
			if (rePlay && rePlayid!=-1) {
				for (int i = 0; i < mPageMap.getmComments().size(); i++) {
					if (rePlayid == mPageMap.getmComments().get(i).getuId()) {
						System.out.println("弹出");
						mDYBottom
								.setVisibility(mDYBottom.getVisibility() == View.VISIBLE ? View.GONE
										: View.VISIBLE);
						
						mDYBottom.execute(mPageMap,
								mPageMap.getmComments().get(i), 3, this,
								posistion);
						break;
					}
				}
			}

		}

	}

	// 更新评论
	private void updateComment() {
		// An empty or null list leaves the count and comment section as they were; they are shown
		// only once there is at least one comment.
		if (mPageMap.getmComments() != null
				&& mPageMap.getmComments().size() > 0) {
			commnum.setVisibility(View.VISIBLE);
			commnum.setText(mPageMap.getmComments().size() + "");
			CommentList_layout.setVisibility(View.VISIBLE);
			// The adapter is created on the first call and afterwards only given the refreshed
			// list through updateBean.
			if (mDynamicCommentAdapter == null) {
				mDynamicCommentAdapter = new DynamicCommentAdapter(mContext,
						mPageMap.getmComments(), this);
				mMyListView.setAdapter(mDynamicCommentAdapter);
			} else {
				mDynamicCommentAdapter.updateBean(mPageMap.getmComments());
			}
		}
	}

	// 更新点赞
	private void updatePraise() {
		// Redraws the praise count, heart icon and name line from mPageMap; with no praises both
		// the count and the list are hidden and the heart reset.
		if (mPageMap.getmPraises() != null
				&& mPageMap.getmPraises().size() != 0) {
			heartnum.setVisibility(View.VISIBLE);
			heartnum.setText(mPageMap.getmPraises().size() + "");
			Praiseslist_layout.setVisibility(View.VISIBLE);
			
			if (mPageMap.isPraise()){
				dynamicitem_heart_iv.setImageResource(
						R.drawable.icon_heart2);
			}else{
				dynamicitem_heart_iv.setImageResource(
						R.drawable.icon_heart);
			}
			// The text is cleared first so each redraw rebuilds the whole line instead of
			// appending to the old one.
			praise_tv.setText("");
			for (int i = 0; i < mPageMap.getmPraises().size(); i++) {
				PraiseSpannableString pssb = new PraiseSpannableString();
				pssb.setData(mPageMap.getmPraises().get(i), mContext);
				// A separator goes after every name except the last, so three praises render as
				// A、B、C.
				if (i == mPageMap.getmPraises().size() - 1) {
					praise_tv.append(pssb);
				} else {
					praise_tv.append(pssb);
					praise_tv.append("、");
				}
				// LinkMovementMethod makes the spans added by PraiseSpannableString respond to
				// taps.
				praise_tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			heartnum.setVisibility(View.GONE);
			Praiseslist_layout.setVisibility(View.GONE);
			dynamicitem_heart_iv
					.setImageResource(
							R.drawable.icon_heart);
		}
	}

	/**
	 * Dispatches taps by view id; the repost and comment buttons flip the input bar's visibility,
	 * then pass modes 1 and 2 respectively to execute.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dynamicitem_back:
			back();
			break;
		case R.id.dynamicitem_trans_iv:
			mDYBottom.setVisibility(mDYBottom.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			mDYBottom.execute(mPageMap, null, 1, this, posistion);

			break;
		case R.id.dynamicitem_heart_iv:
			requestDataPraise();
			break;
		case R.id.dynamicitem_comment_iv:
			mDYBottom.setVisibility(mDYBottom.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			mDYBottom.execute(mPageMap, null, 2, this, posistion);

			break;
		default:
			break;
		}
	}

	private void del() {
		// Asks for confirmation first; only the positive button dismisses the dialog and sends the
		// delete request.
		final CommonAlertDialog dialog = new CommonAlertDialog(mContext)
				.builder().setTitle("提示").setMsg("确定要删除吗")
				.setTitieVisibility(false).showBottomLine();
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DeltDataInfo();
			}
		});
		dialog.show();
	}

	// 回复
	@Override
	public void rePlay(Comment comment) {
		mDYBottom
				.setVisibility(mDYBottom.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
		mDYBottom.execute(mPageMap, comment, 3, this, posistion);
	}

	@Override
	public void updatecomment(Comment comment, int potion) {
		mPageMap.getmComments().add(comment);

		updateComment();
		SystemUtil.hideSoftKeyborad(this);
	}

	@Override
	public void updatemainlist(PageMap dyInfo) {
		SystemUtil.hideSoftKeyborad(this);
		if (is) {
			if (reList == null) {
				reList = new ArrayList<PageMap>();
			}
			reList.add(dyInfo);
		}

	}

	/**
	 * 请求网络数据
	 */
	public void requestData() {
		// Shows a queued loading dialog whose token is closed in onFinish, after either success or
		// error.
		token = QueueDialog.show(this, dialogSetting);
		Map<String, String> params = new HashMap<String, String>();
		// Both parameters are RSA-encrypted with the app's public key before being sent; info_id
		// is the id string read in onCreate.
		params.put(
				"info_id",
				RSACoder.encryptByPubkey(MyEncryptor.pubkey, info_id));
		params.put(
				"userId",
				RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp
						.getInstance(mContext).getUserId("")));
		Netroid.getEloquenceList(this, Config.JSON_DY_INFO_ALL_PATH, params,
				new Listener<String>() {
					@Override
					public void onSuccess(String content) {
						DyInfoPageResultData data = new DyInfoPageResultData();
						data.parseData(content, 0x3f3);
						MyApplication.getInstance().checkLoginStatus(mContext,
								data.getResult());
						// A result of "1" builds the PageMap from the parsed parts and draws the
						// page; "0" shows the server's tag message and closes the page; any other
						// value only goes through checkLoginStatus.
						if (data.getResult().equals("1")) {
							mPageMap = new PageMap(data.getmDyInfos()
									.getmDyInfo(), data.getmDyInfos()
									.getmPhotos(), data.getmDyInfos()
									.getmComments(), data.getmDyInfos()
									.getmPraises(), data.getmDyInfos()
									.getrePhotos());
							initData();
						} else if (data.getResult().equals("0")) {
							DialogUtils.disMissRemind();
							ToastDialog
									.show(DynamicItem.this, data.getTag(), 0);
							DynamicItem.this.finish();
						}

					}

					@Override
					public void onError(NetroidError error) {
						// A network error closes the page, since there is nothing to display
						// without the post.
						T.showShort(mContext, "网络异常");
						finish();
						super.onError(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						token.close();
					}
				});
	}

	/**
	 * 请求网络数据
	 */
	public void requestDataPraise() {
		// Toggles the praise on the server and mirrors the answer locally: "1" means a praise was
		// added, "-1" that it was removed; no loading dialog is shown here.
		Map<String, String> params = new HashMap<String, String>();
		params.put(
				"info_id",
				RSACoder.encryptByPubkey(MyEncryptor.pubkey, info_id));
		params.put(
				"u_id",
				RSACoder.encryptByPubkey(MyEncryptor.pubkey,
						String.valueOf(UserSp
								.getInstance(mContext).getId(0))));
		Netroid.getEloquenceList(this,
				Config.JSON_DY_INFO_PRAISE_PATH,
				params, new Listener<String>() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject object = new JSONObject(content);
							T.showShort(mContext,
									object.optString("tag"));
							MyApplication.getInstance().checkLoginStatus(
									mContext, object.optString("result"));

							if ("1".equals(object.optString("result"))) {
								// The local Praise is built from the stored user profile with id 0
								// and the current time, so the page updates without reloading the
								// post.
								Praise praise = new Praise(0, mPageMap
										.getDyInfo().getId(), UserSp
										.getInstance(mContext).getId(0), 1,
										TimeUtils.getSimpleDateTime(new Date()),
										UserSp.getInstance(mContext).getUserId(
												""), UserSp.getInstance(mContext)
												.getUserName(""),
										UserSp.getInstance(mContext)
												.getUserHead(""), UserSp
												.getInstance(mContext)
												.getUserNickName(""));
								mPageMap.getDyInfo().setPraiseNum(mPageMap.getDyInfo().getPraiseNum()+1);
								mPageMap.setPraise(true);
								mPageMap.getmPraises().add(praise);
								updatePraise();
							} else if ("-1".equals(object.optString("result"))) {
								for (int i = 0; i < mPageMap.getmPraises()
										.size(); i++) {
									// Removes every praise whose uId is the current user; the i--
									// re-checks the index after the removal shifts the list, e.g.
									// with two adjacent own praises at 0 and 1 both are removed.
									if (mPageMap.getmPraises().get(i)
											.getuId() == UserSp.getInstance(
											mContext).getId(0)) {
										mPageMap.getmPraises().remove(i);
										i--;
									}
								}
								mPageMap.getDyInfo().setPraiseNum(mPageMap.getDyInfo().getPraiseNum()-1);
								mPageMap.setPraise(false);
								updatePraise();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						T.showShort(mContext, "网络异常");
						super.onError(error);
					}
				});
	}

	public void DeltDataInfo() {
		// Sends the post author's uId and the post id, both RSA-encrypted; the loading token is
		// closed in onFinish.
		token = QueueDialog.show(this, dialogSetting);

		Map<String, String> map = new HashMap<String, String>();
		map.put("u_id",
				RSACoder.encryptByPubkey(MyEncryptor.pubkey,
						String.valueOf(mPageMap.getDyInfo().getuId())));
		map.put("info_id",RSACoder.encryptByPubkey(MyEncryptor.pubkey,String.valueOf(mPageMap.getDyInfo().getId())));
		Netroid.getEloquenceList(this, Config.JSON_DY_INFO_DELDY_PATH, map,
				new Listener<String>() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject obj = new JSONObject(content);
							MyApplication.getInstance().checkLoginStatus(
									mContext, obj.optString("result"));
							// On success the result carries del=true and posistion so the caller
							// can drop the item, then the page closes; otherwise the server's tag
							// text is shown and the page stays open.
							if ("1".equals(obj.optString("result"))) {
								if (is) {
									Intent in = new Intent();
									in.putExtra("changeitem", mPageMap);
									in.putExtra("posistion", posistion);
									in.putExtra("del", true);
									if (reList != null) {
										ReBean rb = new ReBean();
										rb.setBean(reList);
										in.putExtra("rebean", rb);
									}
									setResult(1002, in);
								}

								DynamicItem.this.finish();
							} else {
								Toast.makeText(mContext, obj.optString("tag"),
										1000).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						token.close();
					}

				});

	}
	/**
	 * Hides the keyboard and, when a result was requested, returns code 1002 with the current
	 * PageMap and del=false before finishing.
	 */
	private void back(){
		SystemUtil.hideSoftKeyborad(DynamicItem.this);
		if (is) {
			Intent in = new Intent();
			in.putExtra("changeitem", mPageMap);
			in.putExtra("posistion", posistion);
			in.putExtra("del", false);
			if (reList != null) {
				ReBean rb = new ReBean();
				rb.setBean(reList);
				in.putExtra("rebean", rb);
			}
			setResult(1002, in);
		}
		DynamicItem.this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The back key goes through back() and returns true, so the caller always gets the result
		// intent instead of a plain finish.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
