/*
 * Shows one user's home page: a header with name, ID, avatar and background, above a paged list of
 * that user's dynamics. onCreate reads the user from Intent extras, runs getData for page 1, and
 * runs find for the profile fields. A scroll listener switches the title bar between transparent
 * and white styles. When the footer comes into view, it calls getData for the next page while the
 * loaded count, nowSize, is below the server total, pageSize. The loadingMore and token fields tie
 * each request's start to its onFinish cleanup.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.UserHomePageAdapter;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dynamic.view.XListView;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.DyInfoPageResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.DynamicMessage;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.ImageTools;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHomePage extends Activity implements View.OnClickListener {
	/**
	 * user_id is the key for the profile query in find; u_id keys the dynamics list and the
	 * own-page check.
	 */
	private String user_id,name,headpath,public_id;
	private TextView name_tv, gw_tv;
	private ImageView head, BG, mesage,headerview_publiciv,userhomepage_back;
	private XListView mListview;
	private UserHomePageAdapter mAdapter;
	private RelativeLayout dy_header_layout,userhomepage_titlebar;
	private int u_id;
	private DialogSetting dialogSetting = new DialogSetting();
	private QueueDialog.Token token;//加载动画对话框
	private TextView loadmore;
	private ProgressBar footer_bar;
	/**
	 * Request types passed to getData: refresh reloads page 1 behind a dialog, and loadmore asks
	 * for the next page.
	 */
	private int type_refresh = 0, type_loadmore = 1;
	/**
	 * page is the last page loaded. Loading more stops once nowSize, the adapter count, reaches
	 * the server-reported total row count.
	 */
	private int page = 1, pageSize, nowSize;// 分页参数   nowSize已经加载的数量
	/**
	 * True while a load-more request is running, so further bottom scrolls don't start a second
	 * one.
	 */
	private boolean loadingMore;
	/**
	 * Built before find(), whose callback uses it for a custom background URL; it shows dybg_1
	 * while loading, for an empty URI, or on failure.
	 */
	private DisplayImageOptions options;//刷新bg图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userhomepage);
		mListview = (XListView) findViewById(R.id.userhomepage_listview);
		mesage = (ImageView) findViewById(R.id.userhomepage_message);
		BG = (ImageView) findViewById(R.id.userhomepage_bg);
		userhomepage_titlebar=(RelativeLayout) findViewById(R.id.userhomepage_titlebar);
		userhomepage_back=(ImageView) findViewById(R.id.userhomepage_back);
		public_id = SQLiteDataController
				.getPublicFriendID(UserSp.getInstance(this).getUserId(""));
		// The background is a square with sides equal to the device width, and the header is 70%
		// of that width. For example, a width of 1080 gives a 756-pixel header.
		BG.setLayoutParams(new RelativeLayout.LayoutParams(MyApplication.getInstance().getdWidth(), MyApplication.getInstance().getdWidth()));
		View headerview = LayoutInflater.from(this).inflate(
				R.layout.dy_list_header, null);
		dy_header_layout = (RelativeLayout) headerview
				.findViewById(R.id.dy_header_layout);
		dy_header_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (MyApplication.getInstance().getdWidth() * 0.7)));
		headerview_publiciv=(ImageView) headerview.findViewById(R.id.headerview_publiciv);
		headerview.findViewById(R.id.headerview_info).setVisibility(View.VISIBLE);
		name_tv = (TextView) headerview.findViewById(R.id.headerview_name);
		gw_tv = (TextView) headerview.findViewById(R.id.headerview_GW);
		head = (ImageView) headerview.findViewById(R.id.headerview_head);
		headerview.setOnClickListener(null);// 去掉headerview的点击事件
		View footerview = LayoutInflater.from(this).inflate(R.layout.dy_list_footer, null);
		loadmore = (TextView) footerview.findViewById(R.id.footer_more);
		footer_bar=(ProgressBar)footerview.findViewById(R.id.footer_progressBar); 
		mListview.addHeaderView(headerview);
		ListviewChange();
		// getExtras() must not be null: the caller supplies u_id, user_id, user_name and
		// user_head.
		u_id = this.getIntent().getExtras().getInt("u_id");//从别处传入的
		user_id = this.getIntent().getExtras().getString("user_id");//查询界面的基本信息用
		name = this.getIntent().getExtras().getString("user_name");
		headpath = this.getIntent().getExtras().getString("user_head");
		name_tv.setText(name);
		MyApplication.getInstance().addActivity(this);// activity集合
		ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(headpath),head, ImageTools.getdisplayimageoptions(),null);//头像
		// The message button is shown and clickable only on the user's own page; getId returns -1
		// when no id is stored.
		if (u_id == UserSp.getInstance(UserHomePage.this).getId(-1)) {
			mesage.setVisibility(View.VISIBLE);
			mesage.setOnClickListener(this);
		}
		mAdapter = new UserHomePageAdapter(this, new ArrayList<>());
		mListview.setAdapter(mAdapter);
		mListview.addFooterView(footerview);
		getData(type_refresh);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dybg_1)
		.showImageForEmptyUri(R.drawable.dybg_1)
		.showImageOnFail(R.drawable.dybg_1)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		find();//查询用户信息
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserHomePage");
		MobclickAgent.onResume(this);//友盟统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserHomePage");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
	// 滚动时切换标题栏样式，滚到底部时加载更多
	private void ListviewChange() {
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int position = arg0.getFirstVisiblePosition();
			        // Position 0 is the header, so reaching the top restores the transparent
			        // style. onScroll switches to the white style once the first visible position
			        // passes 1; position 1 keeps whichever style is current.
			        if(position==0){
		            	userhomepage_titlebar.setBackgroundColor(Color.parseColor("#00000000"));
		            	userhomepage_back.setImageResource(R.drawable.icon_back_new);
		            }
					int last = arg0.getLastVisiblePosition();
					int count = arg0.getCount();
					// The count includes the header and footer, so the last position is the
					// footer. For example, 8 rows give a count of 10 and a last position of 9.
					// More rows load only while nowSize is below the server total; otherwise the
					// footer shows a no-more-data message.
					if(last==count-1 && !loadingMore){
						if(nowSize<pageSize){
							footer_bar.setVisibility(View.VISIBLE);
							getData(type_loadmore);
						}else {
							footer_bar.setVisibility(View.GONE);
							loadmore.setText("无更多数据");
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				int position = arg0.getFirstVisiblePosition(); 
	            if(position>1){
	            	userhomepage_titlebar.setBackgroundColor(Color.parseColor("#ffffff"));
	            	userhomepage_back.setImageResource(R.drawable.icon_back_dynamic);
	            }
			}
		});
	}
	private void getData(final int type) {
		// Only refresh creates token, and onFinish closes it only for refresh; the two checks must
		// stay in step.
		if(type == type_refresh){
			token = QueueDialog.show(UserHomePage.this, dialogSetting);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(u_id)));
		map.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId("")));//登陆者id
		if (type == type_refresh) {
			// Refresh resets page to 1. Load-more requests page+1 and moves page forward only
			// after a "1" result, so a failed request asks for the same page next time.
			page = 1;
			map.put("page", String.valueOf(page));
		} else if (type == type_loadmore) {
			loadingMore = true;
			map.put("page", String.valueOf(page + 1));
		}
		// Rows per request; this differs from the pageSize field, which holds the server's total
		// row count.
		map.put("pagesize", "8");
		Netroid.getEloquenceList(this, Config.JSON_DY_INFO_USERALL_PATH, map,new Listener<String>() {
			@Override
			public void onSuccess(String response) {
						DyInfoPageResultData mDyInfoPageResultData = new DyInfoPageResultData();
						mDyInfoPageResultData.parseData(response, 1010);
						MyApplication.getInstance().checkLoginStatus(UserHomePage.this,mDyInfoPageResultData.getResult());
						if (mDyInfoPageResultData.getResult().equals("1")) {
							pageSize = mDyInfoPageResultData.getmDyInfos().getPage().getTotalRow();
							if (mAdapter != null) {
								mAdapter.setBean(mDyInfoPageResultData.getmDyInfos().getPage().getList());
								if (type == type_loadmore) {
									page++;
								}
							}
							// Taken from the adapter after setBean, then compared against pageSize
							// by the scroll listener.
							nowSize=mAdapter.getCount();
						}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if(type == type_refresh){
					token.close();
				}
				if(type == type_loadmore){
					// Cleared here rather than in onSuccess, so a response other than "1" still
					// lets the next bottom scroll try again.
					loadingMore = false;
				}
				footer_bar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Loads the viewed user's profile as seen by the logged-in user and fills the header; a
	 * non-empty nick replaces the name passed in the Intent.
	 */
	private void find() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("viewUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, user_id));
			map.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId("")));
			Netroid.getEloquenceList(this, Config.JSON_USER_VIEWIFO, map, new Listener<String>() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject mJSONObject = new JSONObject(response);
						// "result" is read and the login check runs before "data" and
						// "userInfo" are parsed.
						String result = mJSONObject.getString("result");
						MyApplication.getInstance().checkLoginStatus(UserHomePage.this,result);
						JSONObject data = mJSONObject.getJSONObject("data");
						JSONObject entity = data.getJSONObject("userInfo");
						if (result.equals("1")) {// 搜索到其他用户
							gw_tv.setText("示例网ID：" + entity.optString("gaiNumber"));
							String nick = entity.optString("nick");
							if (nick != null && !nick.equals("")) {
								name_tv.setText(nick);
							}
							// This ID gets a red name, a hidden ID line and the public badge.
							if(entity.optString("gaiNumber").equals("GW10000")){
								name_tv.setTextColor(Color.parseColor("#B80607"));
								gw_tv.setVisibility(View.GONE);
								headerview_publiciv.setVisibility(View.VISIBLE);
							}
							// optInt returns 0 when systemBg is missing, so that case takes the
							// userBg URL path. A positive value picks a built-in image, and a
							// negative one leaves BG unchanged.
							int bg = entity.optInt("systemBg");
							if (bg == 0) {
								String bgPath = entity.getString("userBg");
								ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(bgPath),BG, options, null);
							} else if (bg > 0) {
								setUserBg(bg);
							}

						}
					} catch (JSONException e) {
						// On a parse error the header keeps the values taken from the Intent.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(NetroidError error) {
					super.onError(error);
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
	}
	/**
	 * 设置用户背景图
	 * 
	 * @param bg
	 */
	private void setUserBg(int bg) {
		// Values 1 to 5 map to dybg_1 to dybg_5; any other value falls back to dybg_1.
		int resId = 0;
		switch (bg) {
		case 1:
			resId = R.drawable.dybg_1;
			break;
		case 2:
			resId = R.drawable.dybg_2;
			break;
		case 3:
			resId = R.drawable.dybg_3;
			break;
		case 4:
			resId = R.drawable.dybg_4;
			break;
		case 5:
			resId = R.drawable.dybg_5;
			break;
		default:
			resId = R.drawable.dybg_1;
			break;
		}
		BG.setImageResource(resId);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userhomepage_titlebar_back:
			finish();
			break;
		case R.id.userhomepage_message:
			// Reachable only on the user's own page, because the click listener is set only in
			// that case.
			startActivity(new Intent(UserHomePage.this,DynamicMessage.class));
			break;
		}
	}

}
