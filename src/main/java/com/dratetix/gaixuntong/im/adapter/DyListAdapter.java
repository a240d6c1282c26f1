/*
 * Binds a list of feed entries (PageMap) to list rows, each showing the author, the text, photos,
 * an optional reposted original, the names of those who praised it and up to four comments.
 * getView fills a recycled ViewHolder from the entry at its position. It wires each row control to
 * one of three targets: a new Activity, the BottomInputListener given to the constructor, or one
 * of this class's two network requests. Every mutator, the updateListListener callbacks and the
 * network callbacks change mPageMaps in place and then call notifyDataSetChanged so the rows
 * redraw. Praise toggling and deletion send RSA-encrypted ids through Netroid and change the local
 * entry only after the server answers.
 */
package com.dratetix.gaixuntong.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.QueueDialog.Token;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.Comment;
import com.dratetix.gaixuntong.im.bean.PageMap;
import com.dratetix.gaixuntong.im.bean.Photo;
import com.dratetix.gaixuntong.im.bean.Praise;
import com.dratetix.gaixuntong.im.bean.ReBean;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.DynamicItem;
import com.dratetix.gaixuntong.im.ui.activity.UserHomePage;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentDynamic.BottomInputListener;
import com.dratetix.gaixuntong.im.ui.yun.PhotosViewPagerActivity;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.dratetix.gaixuntong.im.view.DYBottom;
import com.dratetix.gaixuntong.im.view.MyGridView;
import com.dratetix.gaixuntong.im.view.PraiseSpannableString;
import com.dratetix.gaixuntong.im.view.TextViewTextClick;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every listener created in getView keeps a row position and reads mPageMaps at click time, so
 * positions must stay valid indices into the current list.
 */
public class DyListAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference: setBean swaps in a new list, while addBean, updateBean,
	 * updatechangeitem and the network callbacks change this same list object in place.
	 */
	private List<PageMap> mPageMaps;
	/**
	 * Own photo list of the row most recently bound in getView; it is read only within that same
	 * getView call.
	 */
	private List<Photo> mPhotos;
	private Context mContext;
	private BottomInputListener mBottomInputListener;
	private DisplayImageOptions options;
	/**
	 * Built lazily the first time a single-picture row is bound, then reused for every later
	 * single picture, whether reposted or own.
	 */
	private DisplayImageOptions one_options;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * Handed to the bottom input on every ShowBottomInput call, so the input can report a new
	 * comment or a new entry back into this adapter's list.
	 */
	private DYBottom.updateListListener mupdateListListener;
	/**
	 * Looked up once at construction from the logged-in user id; rows whose author userId equals
	 * it get the extra icon and the alternate nickname color.
	 */
	private String public_id;
	/**
	 * Progress-dialog handle opened in DeltDataInfo and closed in its onFinish; one field holds
	 * it, so only the most recently opened dialog is reachable.
	 */
	private Token token;

	public DyListAdapter(Context context, List<PageMap> maps, BottomInputListener listener) {
		mContext = context;
		mPageMaps = maps;
		mBottomInputListener = listener;
		// Avatar options: the same placeholder drawable is used while loading, for an empty URI
		// and on failure, with rounded corners sized from a dimension resource.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_img).showImageForEmptyUri(R.drawable.default_user_img)
				.showImageOnFail(R.drawable.default_user_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_10_80))).build();
		mupdateListListener = new DYBottom.updateListListener() {

			@Override
			public void updatecomment(Comment c, int po) {
				// Appends the new comment to the entry at po, hides the bottom input (first
				// argument false), then redraws so the comment count and list update.
				mPageMaps.get(po).getmComments().add(c);
				mBottomInputListener.ShowBottomInput(false, null, null, 1, mupdateListListener, po);
				notifyDataSetChanged();
			}

			@Override
			public void updatemainlist(PageMap pm) {
				// A newly posted entry is inserted at index 0 so it appears at the top; every
				// existing row position shifts by one.
				mPageMaps.add(0, pm);
				mBottomInputListener.ShowBottomInput(false, null, null, 1, mupdateListListener, 0);
				notifyDataSetChanged();
			}
		};
		public_id = SQLiteDataController.getPublicFriendID(UserSp.getInstance(context).getUserId(""));
	}

	/**
	 * Replaces the list reference entirely, for example on a refresh; later mutators then change
	 * the new list.
	 */
	public void setBean(List<PageMap> maps) {
		this.mPageMaps = maps;
		notifyDataSetChanged();
	}

	/**
	 * Appends entries at the end, such as a further page, leaving existing positions unchanged.
	 */
	public void addBean(List<PageMap> maps) {
		this.mPageMaps.addAll(maps);
		notifyDataSetChanged();
	}

	/**
	 * Inserts a single entry at the top, shifting every existing position by one.
	 */
	public void updateBean(PageMap mp) {
		this.mPageMaps.add(0, mp);
		notifyDataSetChanged();
	}

	/**
	 * With del true, removes the entry at p; otherwise replaces it with mp and may prepend extra
	 * entries taken from bean.
	 */
	public void updatechangeitem(PageMap mp, int p, ReBean bean, boolean del) {
		if (del) {
			this.mPageMaps.remove(p);
		} else {
			// Insert after p, then remove p: for [A, B, C] with p = 1, adding gives [A, B, mp, C]
			// and removing gives [A, mp, C], so mp takes B's slot.
			mPageMaps.add(p + 1, mp);
			this.mPageMaps.remove(p);
			if (bean != null) {
				List<PageMap> bl = bean.getBean();
				// Entries from bean are prepended at index 0, so after this mp sits at p plus
				// their count.
				if (bl != null && bl.size() > 0)
					this.mPageMaps.addAll(0, bl);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPageMaps.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mPageMaps.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Always returns 0, so item ids do not distinguish rows.
		return 0;
	}

	@Override
	public View getView(final int possion, View view, ViewGroup arg2) {
		ViewHolder mViewHolder;
		// Views are looked up only when a new row is inflated; the holder is stored as the view's
		// tag so recycled rows skip findViewById.
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.dy_list_item, null);
			mViewHolder.head_iv = (ImageView) view.findViewById(R.id.dy_list_item_head);
			mViewHolder.public_iv = (ImageView) view.findViewById(R.id.dy_list_item_publiciv);
			mViewHolder.nickname = (TextView) view.findViewById(R.id.dy_list_item_nickname);
			mViewHolder.time = (TextView) view.findViewById(R.id.dy_list_item_time);
			mViewHolder.content = (TextView) view.findViewById(R.id.dy_list_item_content);
			mViewHolder.photo_GridView = (MyGridView) view.findViewById(R.id.dylist_item_pic);
			mViewHolder.one_pic = (ImageView) view.findViewById(R.id.one_pic);
			mViewHolder.praise_iv = (ImageView) view.findViewById(R.id.dy_heart_iv);
			mViewHolder.comment_iv = (ImageView) view.findViewById(R.id.dy_comment_iv);
			mViewHolder.trans_iv = (ImageView) view.findViewById(R.id.dy_trans_iv);
			mViewHolder.heartnum = (TextView) view.findViewById(R.id.dy_item_heartnum);
			mViewHolder.commnum = (TextView) view.findViewById(R.id.dy_item_commnum);
			mViewHolder.priase_layout = (LinearLayout) view.findViewById(R.id.dy_Praiseslist_layout);
			mViewHolder.comment_layout = (LinearLayout) view.findViewById(R.id.dy_CommentList_layout);
			mViewHolder.priaselist_layout = (LinearLayout) view.findViewById(R.id.dy_list_item_praise_layout);
			mViewHolder.commentlist_layout = (LinearLayout) view.findViewById(R.id.dy_list_item_commentlistlayout);

			mViewHolder.ori_linear = (LinearLayout) view.findViewById(R.id.ori_linear);
			mViewHolder.ori_name = (TextView) view.findViewById(R.id.ori_name);
			mViewHolder.ori_context = (TextView) view.findViewById(R.id.ori_context);

			mViewHolder.del = (TextView) view.findViewById(R.id.dy_list_item_del);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		mViewHolder.nickname.setText(mPageMaps.get(possion).getDyInfo().getUserEntity().getUserNickname());
		mViewHolder.time.setText(mPageMaps.get(possion).getDyInfo().getCreateTime());
		mViewHolder.content.setText(mPageMaps.get(possion).getDyInfo().getContent());
		// A recycled row may still show the previous entry's pictures, counts, icon and color, so
		// they are hidden or reset here and later branches re-enable only what applies.
		mViewHolder.one_pic.setVisibility(View.GONE);
		mViewHolder.photo_GridView.setVisibility(View.GONE);
		mViewHolder.heartnum.setVisibility(View.GONE);
		mViewHolder.commnum.setVisibility(View.GONE);
		mViewHolder.public_iv.setVisibility(View.GONE);
		mViewHolder.nickname.setTextColor(Color.parseColor("#333333"));
		// The author is the public account found at construction: show its icon and recolor the
		// nickname.
		if (public_id.equals(mPageMaps.get(possion).getDyInfo().getUserEntity().getUserId())) {
			mViewHolder.public_iv.setVisibility(View.VISIBLE);
			mViewHolder.nickname.setTextColor(Color.parseColor("#B80607"));
		}

		ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mPageMaps.get(possion).getDyInfo().getUserEntity().getUserHead()), mViewHolder.head_iv, options);

		// The delete control appears only when the author's numeric id equals the logged-in user's
		// id, read with a default of -1.
		if (mPageMaps.get(possion).getDyInfo().getUserEntity().getId() == UserSp.getInstance(mContext).getId(-1)) {
			mViewHolder.del.setVisibility(View.VISIBLE);
			mViewHolder.del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Passes the entry id, the author id and this position to the confirmation
					// dialog; the actual request happens only if the user confirms.
					delDY(mPageMaps.get(possion).getDyInfo().getId(), mPageMaps.get(possion).getDyInfo().getUserEntity().getId(), possion);
				}
			});
		} else {
			mViewHolder.del.setVisibility(View.GONE);
		}

		// A null original-author id marks an entry that is not a repost, so the original block
		// stays hidden.
		if (mPageMaps.get(possion).getDyInfo().getOri_UserId() == null) {
			mViewHolder.ori_linear.setVisibility(View.GONE);
		} else {
			mViewHolder.ori_linear.setVisibility(View.VISIBLE);
			mViewHolder.ori_name.setText(mPageMaps.get(possion).getDyInfo().getOri_UserNickname());
			mViewHolder.ori_context.setText(mPageMaps.get(possion).getDyInfo().getOri_Content());

			// Reposted photos: more than one go to the grid, exactly one to the single image, and
			// null or empty shows neither; the own-photo code below can then take over the same
			// grid or image.
			if (mPageMaps.get(possion).getrePhotos() != null && mPageMaps.get(possion).getrePhotos().size() > 1) {
				mViewHolder.photo_GridView.setVisibility(View.VISIBLE);
				mViewHolder.photo_GridView.setAdapter(new PhotosAdapter(mContext, mPageMaps.get(possion).getrePhotos()));
			} else if (mPageMaps.get(possion).getrePhotos() != null && mPageMaps.get(possion).getrePhotos().size() == 1) {
				if (one_options == null) {
					one_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_poto1).showImageForEmptyUri(R.drawable.chat_poto1)
							.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.chat_poto1).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
				}
				mViewHolder.one_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mPageMaps.get(possion).getrePhotos().get(0).getThumPath()), mViewHolder.one_pic, one_options, null);
				mViewHolder.one_pic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the photo viewer at index 0 with the full reposted list.
						PhotosViewPagerActivity.getInstanceActivity(mContext, false, 0, mPageMaps.get(possion).getrePhotos());
					}
				});
			}

			mViewHolder.ori_linear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the original entry's detail page; needResult false means this screen
					// expects nothing back.
					Intent in = new Intent(mContext, DynamicItem.class);
					in.putExtra("info_id", mPageMaps.get(possion).getDyInfo().getOriId());
					in.putExtra("posistion", possion);
					in.putExtra("needResult", false);
					mContext.startActivity(in);
				}
			});
			mViewHolder.ori_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, UserHomePage.class);
					intent.putExtra("user_id", mPageMaps.get(possion).getDyInfo().getOri_UserId());
					intent.putExtra("u_id", mPageMaps.get(possion).getDyInfo().getOriuId());
					intent.putExtra("user_name", mPageMaps.get(possion).getDyInfo().getOri_UserNickname());
					intent.putExtra("user_head", mPageMaps.get(possion).getDyInfo().getOri_UserHead());
					intent.putExtra("user_gw", mPageMaps.get(possion).getDyInfo().getUserEntity().getGaiNumber());
					mContext.startActivity(intent);
				}
			});
		}

		// Own photos reuse the same two views as reposted photos: one photo uses the single image
		// with its own tap handler, two or more replace the grid's adapter.
		mPhotos = mPageMaps.get(possion).getmPhotos();
		if (mPhotos != null) {
			if (mPhotos.size() == 1) {
				if (one_options == null) {
					one_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_poto1).showImageForEmptyUri(R.drawable.chat_poto1)
							.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.chat_poto1).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
				}
				mViewHolder.one_pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(mPhotos.get(0).getThumPath()), mViewHolder.one_pic, one_options, null);
				mViewHolder.one_pic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PhotosViewPagerActivity.getInstanceActivity(mContext, false, 0, mPageMaps.get(possion).getmPhotos());
					}
				});
			} else if (mPhotos.size() > 1) {
				mViewHolder.photo_GridView.setVisibility(View.VISIBLE);
				mViewHolder.photo_GridView.setAdapter(new PhotosAdapter(mContext, mPhotos));
			}
		}
		// The heart icon follows the entry's isPraise flag, which requestDataPraise sets and
		// clears.
		if (mPageMaps.get(possion).isPraise()) {
			mViewHolder.praise_iv.setImageResource(R.drawable.icon_heart2);
		} else {
			mViewHolder.praise_iv.setImageResource(R.drawable.icon_heart);
		}
		// The visible praise count comes from the size of the praise list, not from getPraiseNum.
		if (mPageMaps.get(possion).getmPraises() != null && mPageMaps.get(possion).getmPraises().size() != 0) {
			mViewHolder.heartnum.setVisibility(View.VISIBLE);
			mViewHolder.heartnum.setText(mPageMaps.get(possion).getmPraises().size() + "");
			mViewHolder.priase_layout.setVisibility(View.VISIBLE);
			mViewHolder.priaselist_layout.removeAllViews();
			// All names go into one single-line TextView, ellipsized at the end and joined by "、",
			// so three praises render as "A、B、C".
			TextView priasetext = new TextView(mContext);
			priasetext.setSingleLine(true);
			priasetext.setEllipsize(TextUtils.TruncateAt.END);
			// Returning true marks the long press as handled, so it stops at this text view.
			priasetext.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					return true;
				}
			});
			for (int i = 0; i < mPageMaps.get(possion).getmPraises().size(); i++) {
				PraiseSpannableString pssb = new PraiseSpannableString();
				pssb.setData(mPageMaps.get(possion).getmPraises().get(i), mContext);
				if (i == mPageMaps.get(possion).getmPraises().size() - 1) {
					priasetext.append(pssb);
				} else {
					priasetext.append(pssb);
					priasetext.append("、");
				}
				// LinkMovementMethod lets the clickable spans built by PraiseSpannableString
				// receive taps; setting it on every pass has the same effect as setting it once.
				priasetext.setMovementMethod(LinkMovementMethod.getInstance());
			}
			mViewHolder.priaselist_layout.addView(priasetext);
		} else {
			mViewHolder.priase_layout.setVisibility(View.GONE);
		}
		if (mPageMaps.get(possion).getmComments() != null && mPageMaps.get(possion).getmComments().size() != 0) {
			mViewHolder.commnum.setVisibility(View.VISIBLE);
			mViewHolder.commnum.setText(mPageMaps.get(possion).getmComments().size() + "");
			mViewHolder.comment_layout.setVisibility(View.VISIBLE);
			mViewHolder.commentlist_layout.removeAllViews();
			// count is min(size, 5); index 4 is reached only when there are at least five
			// comments, and there a link row is added and the loop stops. So 3 comments show three
			// rows, while 5 or 7 show four rows plus the link.
			int count = 5;
			count = mPageMaps.get(possion).getmComments().size() < 5 ? mPageMaps.get(possion).getmComments().size() : 5;
			for (int i = 0; i < count; i++) {
				if (i == 4) {
					TextView more = new TextView(mContext);
					more.setTextColor(Color.parseColor("#1E90FF"));
					more.setText("\n查看更多");
					more.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mBottomInputListener.ItemClickListener(mPageMaps.get(possion), possion);
						}
					});
					mViewHolder.commentlist_layout.addView(more);
					break;
				}
				TextViewTextClick te = new TextViewTextClick(mContext);
				te.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				te.setBackgroundResource(R.drawable.text_click);
				// Copies the loop index into a final variable so the click handler can pick the
				// tapped comment.
				final int p = i;
				te.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens the bottom input in mode 3 with the tapped comment; the
							// comment icon below uses mode 2 and the forward icon mode 1, both
							// without a comment.
							mBottomInputListener.ShowBottomInput(true, mPageMaps.get(possion), mPageMaps.get(possion).getmComments().get(p), 3, mupdateListListener, possion);
					}
				});
				te.setDataList(mPageMaps.get(possion).getmComments().get(i));
				mViewHolder.commentlist_layout.addView(te);

			}
		} else {
			// Clears comment views left over from a recycled row before hiding the block.
			mViewHolder.commentlist_layout.removeAllViews();
			mViewHolder.comment_layout.setVisibility(View.GONE);
		}
		// Handlers are set on every bind, replacing those left from the entry the recycled view
		// showed before.
		mViewHolder.praise_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestDataPraise(possion);
			}
		});
		mViewHolder.comment_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBottomInputListener.ShowBottomInput(true, mPageMaps.get(possion), null, 2, mupdateListListener, possion);

			}
		});
		mViewHolder.trans_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mBottomInputListener.ShowBottomInput(true, mPageMaps.get(possion), null, 1, mupdateListListener, possion);
			}
		});
		mViewHolder.head_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UserHomePage.class);
				intent.putExtra("user_id", mPageMaps.get(possion).getDyInfo().getUserEntity().getUserId());
				intent.putExtra("u_id", mPageMaps.get(possion).getDyInfo().getUserEntity().getId());
				intent.putExtra("user_name", mPageMaps.get(possion).getDyInfo().getUserEntity().getUserNickname());
				intent.putExtra("user_head", mPageMaps.get(possion).getDyInfo().getUserEntity().getUserHead());
				intent.putExtra("user_gw", mPageMaps.get(possion).getDyInfo().getUserEntity().getGaiNumber());
				mContext.startActivity(intent);
			}
		});
		// A tap anywhere else on the row goes to ItemClickListener, as the link row does.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mBottomInputListener.ItemClickListener(mPageMaps.get(possion), possion);
			}
		});
		return view;
	}

	/**
	 * 
	 * 请求数据
	 * 
	 * @param position
	 */
	@SuppressWarnings("deprecation")
	public void requestDataPraise(final int position) {
		// Sends the entry id and the user id, each RSA-encrypted with the shared public key. The
		// server's result decides the change: "1" adds a local praise, "-1" removes this user's
		// praises, and any other result only shows the tag message.
		Map<String, String> params = new HashMap<String, String>();
		params.put("info_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(mPageMaps.get(position).getDyInfo().getId())));
		params.put("u_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(UserSp.getInstance(mContext).getId(0))));

		Netroid.getEloquenceList(mContext, Config.JSON_DY_INFO_PRAISE_PATH, params, new Listener<String>() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject object = new JSONObject(content);
					// The server's tag text is shown for every response that parses, before the
					// result is checked.
					T.showShort(mContext, object.optString("tag"));
					MyApplication.getInstance().checkLoginStatus(mContext, object.optString("result"));
					if ("1".equals(object.optString("result"))) {
						// Builds the praise locally from the stored user profile and the current
						// time, so the row updates without fetching the list again.
						Praise praise = new Praise(0, mPageMaps.get(position).getDyInfo().getId(), UserSp.getInstance(mContext).getId(0), 1, TimeUtils.getSimpleDateTime(new Date()), UserSp.getInstance(mContext).getUserId(""), UserSp.getInstance(mContext)
								.getUserName(""), UserSp.getInstance(mContext).getUserHead(""),UserSp.getInstance(mContext).getUserNickName(""));
						mPageMaps.get(position).getDyInfo().setPraiseNum(mPageMaps.get(position).getDyInfo().getPraiseNum() + 1);
						mPageMaps.get(position).setPraise(true);
						mPageMaps.get(position).getmPraises().add(praise);
						notifyDataSetChanged();
					} else if ("-1".equals(object.optString("result"))) {
						// Removes every praise whose uId matches the user; i-- re-checks the same
						// index after a removal, so [u, u, x] becomes [x].
						for (int i = 0; i < mPageMaps.get(position).getmPraises().size(); i++) {
							if (mPageMaps.get(position).getmPraises().get(i).getuId() == UserSp.getInstance(mContext).getId(0)) {
								mPageMaps.get(position).getmPraises().remove(i);
								i--;
							}
						}
						// The stored count drops by one whatever the number of praises removed
						// above.
						mPageMaps.get(position).getDyInfo().setPraiseNum(mPageMaps.get(position).getDyInfo().getPraiseNum() - 1);
						mPageMaps.get(position).setPraise(false);
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A parse failure or any exception above is printed and swallowed.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(NetroidError error) {
				// Shows a network-error message, then passes the error on to the base listener.
				T.showShort(mContext, "网络异常");
				super.onError(error);
			}
		});
	}

	/**
	 * Shows a confirmation dialog; only the positive button dismisses it explicitly and starts the
	 * delete request.
	 */
	private void delDY(int info_id, int uid, int posistion) {

		final CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder().setTitle("提示").setMsg("确定要删除吗").setTitieVisibility(false).showBottomLine();

		dialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DeltDataInfo(info_id, uid, posistion);
			}
		}).show();
	}

	/**
	 * Opens a progress dialog, sends the encrypted user and entry ids, and removes the row at
	 * possin only when the server returns "1"; any other result shows the server's tag.
	 */
	public void DeltDataInfo(int infoId, int uid, final int possin) {
		token = QueueDialog.show(mContext, dialogSetting);

		Map<String, String> map = new HashMap<String, String>();

		map.put("u_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(uid)));
		map.put("info_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(infoId)));

		Netroid.getEloquenceList(mContext, Config.JSON_DY_INFO_DELDY_PATH, map, new Listener<String>() {

			public void onSuccess(String content) {
				System.out.println(content);
				try {
					JSONObject obj = new JSONObject(content);
					MyApplication.getInstance().checkLoginStatus(mContext, obj.optString("result"));
					if ("1".equals(obj.optString("result"))) {
						// Removes by the index captured when the delete started, not by entry id.
						mPageMaps.remove(possin);
						notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, obj.optString("tag"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFinish() {
				super.onFinish();
				// Closes the progress dialog opened at the start of DeltDataInfo.
				token.close();
			}
		});
	}

	/**
	 * Caches a row's child views so that getView can rebind a recycled row without looking them up
	 * again.
	 */
	public class ViewHolder {
		ImageView head_iv;
		ImageView public_iv;
		ImageView one_pic;
		TextView nickname;
		TextView time;
		TextView content;
		MyGridView photo_GridView;
		TextView re_context;
		ImageView praise_iv;
		ImageView comment_iv;
		ImageView trans_iv;
		TextView heartnum;
		TextView commnum;
		LinearLayout priase_layout;
		LinearLayout comment_layout;
		LinearLayout priaselist_layout;
		LinearLayout commentlist_layout;

		LinearLayout ori_linear;
		TextView ori_name;
		TextView ori_context;
		TextView del;
	}

}
