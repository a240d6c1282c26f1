/*
 * Provides a bottom input bar for forwarding, commenting on or replying to a feed item. execute()
 * stores the item, the optional target comment, the action type, the listener and the list
 * position, then focuses the field and opens the keyboard. Pressing send with non-empty text hides
 * the bar and runs one of three request methods chosen by type. Each request method posts
 * RSA-encrypted ids together with the typed content, and on result "1" builds a local Comment or
 * PageMap from the cached user profile and hands it to the listener. After a network error the bar
 * shows again; otherwise onFinish calls complete(), which clears the stored state, so execute()
 * must run before every send.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.Comment;
import com.dratetix.gaixuntong.im.bean.DyInfo;
import com.dratetix.gaixuntong.im.bean.PageMap;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.xmpp.service.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DYBottom extends LinearLayout {

	private Context mContext;
	private EditText input;
	private Button send;
	/**
	 * Feed item being acted on; set by execute() and cleared by complete().
	 */
	private PageMap mPageMap;
	/**
	 * Comment being replied to; only execute_reply() reads it, and complete() clears it.
	 */
	private Comment mComment;
	// 0 无操作 1 转发 2 评论 3 回复
	private int type = 0;
	/**
	 * Receives the locally built result, so the list can show it without reloading.
	 */
	private updateListListener mupdateListListener;
	/**
	 * List position passed through unchanged to updatecomment().
	 */
	private int pos;

	/**
	 * updatemainlist() gets a new feed item after a forward; updatecomment() gets a new comment or
	 * reply along with the stored position.
	 */
	public interface updateListListener {
		void updatemainlist(PageMap pageMap);

		void updatecomment(Comment comment, int pos);
	}

	public DYBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public DYBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public DYBottom(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.dy_bottom_layout, this);
		input = (EditText) findViewById(R.id.dy_bottom_edt);
		send = (Button) findViewById(R.id.dy_bottom_send_btn);
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank text does nothing, and the bar stays open. Otherwise the bar is hidden
				// before the request starts, so a second tap cannot send twice. With type 0 the
				// bar is hidden and no request is sent.
				if (input.getText() != null
						&& !input.getText().toString().equals("")) {
					DYBottom.this.setVisibility(View.GONE);
					switch (type) {
					case 1:
						execute_trans();
						break;
					case 2:
						execute_comment();
						break;
					case 3:
						execute_reply();
						break;
					default:
						break;
					}

				}
			}
		});
	}

	/**
	 * Requires mPageMap to be set by execute(). Both ids are encrypted with the public key, and
	 * the content is sent as typed. If no user id is stored, u_id falls back to 0.
	 */
	private void execute_comment() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("info_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				String.valueOf(mPageMap.getDyInfo().getId())));
		params.put("u_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				String.valueOf(UserSp.getInstance(mContext).getId(0))));
		params.put("content", input.getText().toString());
		Netroid.getEloquenceList(mContext, Config.JSON_DY_INFO_COMMENT_PATH,
				params, new Listener<String>() {

					@Override
					public void onSuccess(String content) {
						System.out.println(content);
						try {
							JSONObject object = new JSONObject(content);
							T.showShort(mContext,
									object.optString("tag"));
							// The server's result code goes to the application's login check
							// before the code here acts on it.
							MyApplication.getInstance().checkLoginStatus(
									mContext, object.optString("result"));
							// Only result "1" adds anything locally; any other result only shows
							// the server's tag message.
							if ("1".equals(object.optString("result"))) {
								JSONObject o = object.optJSONObject("entity");

								// The comment is built locally from the id the server returned,
								// the text still in the field, the time label "刚刚" and the stored
								// profile. A missing "entity" makes optJSONObject return null; the
								// NullPointerException that follows is caught below, and the
								// listener is not called.
								Comment comment = new Comment(o.optInt("id"),
										-1,
										UserSp.getInstance(mContext).getId(
												-1), 1, input.getText()
												.toString(), "刚刚",
										UserSp.getInstance(mContext).getUserId(
												""), UserSp.getInstance(
												mContext).getUserName(""),
										UserSp.getInstance(mContext)
												.getUserHead(""), UserSp
												.getInstance(mContext)
												.getUserNickName(""));
								mupdateListListener.updatecomment(comment, pos);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Per-request flag that stops onFinish from resetting the bar after an error,
					// so the typed text is kept for another try.
					private boolean failed = false;

					@Override
					public void onError(NetroidError error) {
						failed = true;
						T.showShort(mContext, "网络异常");
						// Shows the bar again, since the send click hid it.
						DYBottom.this.setVisibility(View.VISIBLE);
						super.onError(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (!failed) {
							complete();
						}
					}

				});

	}

	/**
	 * Requires both mPageMap and mComment; to_uid is the author id of the comment being replied
	 * to.
	 */
	private void execute_reply() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("info_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				String.valueOf(mPageMap.getDyInfo().getId())));
		params.put("u_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				String.valueOf(UserSp.getInstance(mContext).getId(0))));
		params.put("to_uid", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				String.valueOf(mComment.getuId())));
		params.put("content", input.getText().toString());
		Netroid.getEloquenceList(mContext,
				Config.JSON_DY_INFO_COMMENT_REPLY_PATH, params,
				new Listener<String>() {

					@Override
					public void onSuccess(String content) {
						System.out.println(content);
						try {
							JSONObject object = new JSONObject(content);
							T.showShort(mContext,
									object.optString("tag"));
							MyApplication.getInstance().checkLoginStatus(
									mContext, object.optString("result"));
							if ("1".equals(object.optString("result"))) {
								JSONObject o = object.optJSONObject("entity");

								// Same as a plain comment, plus the target comment's author
								// fields, so the list can render the reply target.
								Comment comment = new Comment(o.optInt("id"),
										-1,
										UserSp.getInstance(mContext).getId(-1),
										1, input.getText().toString(), "刚刚",
										UserSp.getInstance(mContext).getUserId(
												""), UserSp.getInstance(
												mContext).getUserName(""),
										UserSp.getInstance(mContext)
												.getUserHead(""), UserSp
												.getInstance(mContext)
												.getUserNickName(""), mComment
												.getuId(), mComment
												.getUserHead(), mComment
												.getUserId(), mComment
												.getUserName(), mComment
												.getUserNickname());
								mupdateListListener.updatecomment(comment, pos);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					private boolean failed = false;

					@Override
					public void onError(NetroidError error) {
						failed = true;
						T.showShort(mContext, "网络异常");
						DYBottom.this.setVisibility(View.VISIBLE);
						super.onError(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (!failed) {
							complete();
						}
					}

				});

	}

	/**
	 * Forwards always point at the root item. If the shown item is itself a forward (Ori_UserId is
	 * non-null), its original id is used instead of its own id.
	 */
	private void execute_trans() {

		String infoid = new StringBuilder(String.valueOf(mPageMap.getDyInfo()
				.getId())).toString();
		if (mPageMap.getDyInfo().getOri_UserId() != null) {
			infoid = new StringBuilder(String.valueOf(mPageMap.getDyInfo()
					.getOriId())).toString();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("re_info_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				infoid));
		params.put("u_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				String.valueOf(UserSp.getInstance(mContext).getId(0))));
		params.put("content", input.getText().toString());
		Netroid.getEloquenceList(mContext, Config.JSON_DY_INFO_POST_PATH,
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
								// getJSONObject throws if "entity" is missing; the catch below
								// absorbs that, and the list is not updated.
								JSONObject entity = object
										.getJSONObject("entity");
								PageMap mPageMapItem = new PageMap();
								DyInfo Dyitem = new DyInfo();
								UserEntity userEntity = new UserEntity();
								userEntity.setUserNickname(UserSp.getInstance(
										mContext).getUserNickName(""));
								userEntity.setUserId(UserSp.getInstance(
										mContext).getUserId(""));
								userEntity.setId(UserSp.getInstance(mContext)
										.getId(0));
								userEntity.setUserName(UserSp
										.getInstance(mContext).getUserName(""));
								userEntity.setUserHead(UserSp
										.getInstance(mContext)
										.getUserHead(""));
								Dyitem.setContent(input.getText().toString());
								Dyitem.setCreateTime("刚刚");
								Dyitem.setId(entity.optInt("id"));
								Dyitem.setUserEntity(userEntity);
								// relation info
								DyInfo noe = mPageMap.getDyInfo();
								// When forwarding a forward, the origin fields and the forwarded
								// photos are copied over, so the new item shows the same root.
								if (mPageMap.getDyInfo().getOri_UserId() != null) {
									Dyitem.setOriId(noe.getOriId());
									Dyitem.setOriuId(noe.getOriuId());
									Dyitem.setOri_UserId(noe.getOri_UserId());
									Dyitem.setOri_UserNickname(noe
											.getOri_UserNickname());
									Dyitem.setOri_UserHead(noe
											.getOri_UserHead());
									Dyitem.setOri_Content(noe.getOri_Content());
									if (mPageMap.getrePhotos() != null
											&& mPageMap.getrePhotos().size() > 0) {

										mPageMapItem.setrePhotos(mPageMap
												.getrePhotos());
									}
								} else {
									// Otherwise the shown item becomes the origin, and its own
									// photos become the new item's forwarded photos.
									Dyitem.setOriId(noe.getId());
									Dyitem.setOriuId(noe.getuId());
									Dyitem.setOri_UserId(noe.getUserEntity()
											.getUserId());
									Dyitem.setOri_UserNickname(noe
											.getUserEntity().getUserNickname());
									Dyitem.setOri_UserHead(noe.getUserEntity()
											.getUserHead());
									Dyitem.setOri_Content(noe.getContent());
									if (mPageMap.getmPhotos() != null
											&& mPageMap.getmPhotos().size() > 0) {
										mPageMapItem.setrePhotos(mPageMap
												.getmPhotos());
									}
								}
								mPageMapItem.setDyInfo(Dyitem);
								// The new forward has no photos of its own; only the forwarded
								// photos are shown.
								mPageMapItem.setmPhotos(null);
								mPageMapItem.setPhotoList(null);
								mupdateListListener.updatemainlist(mPageMapItem);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					private boolean failed = false;

					@Override
					public void onError(NetroidError error) {
						failed = true;
						T.showShort(mContext, "网络异常");
						DYBottom.this.setVisibility(View.VISIBLE);
						super.onError(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (!failed) {
							complete();
						}
					}

				});
	}

	/**
	 * Has to be called before each send. ty follows the codes in the field comment above. comdata
	 * must be non-null when ty is 3, because the hint reads its nickname.
	 */
	public void execute(PageMap data, Comment comdata, int ty,
			updateListListener ul, int po) {
		mPageMap = data;
		mComment = comdata;
		type = ty;
		mupdateListListener = ul;
		pos = po;
		if (ty == 3) {
			// For example, a nickname of "Tom" gives the hint "回复@Tom".
			input.setHint("回复@" + comdata.getUserNickname());
		} else {
			input.setHint("");
		}
		input.setVisibility(View.VISIBLE);
		// Makes the field focusable and focused first, so that showSoftInput has a focused view to
		// attach the keyboard to.
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		input.requestFocus();
		input.requestFocusFromTouch();
		// 显示键盘
		InputMethodManager inputManager = (InputMethodManager) input
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(input, 0);
	}

	/**
	 * Resets the bar after each request that did not fail; execute() must run again before the
	 * next send.
	 */
	private void complete() {
		input.setText("");
		input.setVisibility(View.GONE);
		this.setVisibility(View.GONE);
		mPageMap = null;
		mComment = null;
	}

}
