/*
 * Paged list of dynamic messages. onCreate sets up the list with a hidden loading footer, a row
 * click that opens DynamicItem, and a scroll handler that asks for the next page when scrolling
 * stops at the end. requestData builds a request with RSA-encrypted user identifiers, then either
 * loads page 1 behind a blocking dialog (refresh) or asks for the page after the last one received
 * (loadmore). Each response replaces or extends the adapter's rows, and the page data kept in bean
 * decides when loading stops.
 */
package com.dratetix.gaixuntong.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.DynamicMessageAdapter;
import com.dratetix.gaixuntong.im.bean.DYMessage;
import com.dratetix.gaixuntong.im.bean.DynamicMessageBean;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.DyInfoPageResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.DynamicItem;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:动态消息列表
 * 
 * 
 */
public class DynamicMessage extends Activity

{

	/**
	 * Request kinds passed to requestData: refresh reloads page 1, and loadmore fetches the next
	 * page.
	 */
	private int refresh = 1001;
	private int loadmore = 1002;
	private ListView mRefreshListView;
	private DynamicMessageAdapter mAdapter;
	/**
	 * Paging data from the latest successful response, whose page number and total pages decide
	 * whether loadmore may continue. It is null until the first success.
	 */
	private DYMessage bean;
	private View footerview;
	/**
	 * Set while a loadmore request is in flight and cleared in onFinish, so repeated scroll events
	 * cannot send overlapping page requests.
	 */
	private boolean loadingMore = false;
	/**
	 * Handle of the queue dialog opened for a refresh, which onFinish closes.
	 */
	private QueueDialog.Token token;
	private DialogSetting dialogSetting = new DialogSetting();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamicmessage);
		mRefreshListView = (ListView) findViewById(R.id.dymessage_listview);

		// The footer is added before any adapter is set, which ListView requires on older Android
		// versions. It stays hidden until a loadmore starts.
		footerview = LayoutInflater.from(this).inflate(
				R.layout.dy_list_footer, null);
		footerview.setVisibility(View.GONE);
		mRefreshListView.addFooterView(footerview);
		mRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getItemAtPosition returns null for the footer row, because the footer
						// was added without data, so tapping the footer does nothing.
						DynamicMessageBean mDynamicMessageBean = (DynamicMessageBean) parent
								.getItemAtPosition(position);
						if (mDynamicMessageBean == null) {
							return;
						}
						Intent intent = new Intent(DynamicMessage.this,
								DynamicItem.class);
						intent.putExtra("info_id",
								mDynamicMessageBean.get_dyInfoId());
						intent.putExtra("posistion", 0);
						intent.putExtra("needResult", false);
						// Types 3 and 4 open the item with rePlay set to true, and every other
						// type opens it with rePlay false. posistion is always 0 and no result is
						// requested.
						if (mDynamicMessageBean.get_type() == 3
								|| mDynamicMessageBean.get_type() == 4) {
							intent.putExtra("rePlay", true);
						} else {
							intent.putExtra("rePlay", false);
						}
						intent.putExtra("rePlayid", mDynamicMessageBean.get_uid());
						startActivity(intent);
					}
				});
		mRefreshListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// This fires when the list is idle and the last visible position is
							// the last row, which is the footer. For example, with 8 rows plus the
							// footer, getCount is 9 and position 8 must be visible.
							if (view.getLastVisiblePosition() == view
									.getCount() - 1) {
								footerview.setVisibility(View.VISIBLE);
								requestData(loadmore);
							}
						}
					}

					@Override
					public void onScroll(
                            AbsListView view,
                            int firstVisibleItem,
							int visibleItemCount,
                            int totalItemCount) {

					}
				});

		findViewById(R.id.dyitem_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		MyApplication.getInstance().addActivity(this);  
		// The first load shows the dialog and fills the list from page 1.
		requestData(refresh);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DynamicMessage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DynamicMessage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	public void requestData(final int type) {

		// Only refresh shows the blocking dialog, while page loads use the footer instead.
		if (type == refresh) {
			token = QueueDialog.show(DynamicMessage.this, dialogSetting);
		}
		Map<String, String> params = new HashMap<String, String>();
		// Both user identifiers are RSA-encrypted with MyEncryptor.pubkey before they are sent.
		params.put("uId", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				String.valueOf(UserSp.getInstance(this).getId(1))));
		params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey,
				UserSp.getInstance(this).getUserId("")));
		if (type == refresh) {
			params.put("page", String.valueOf(1));
		} else if (type == loadmore) {
			if (loadingMore) {
				return;
			}
			// With no bean yet, or when the page number has reached the total (for example page 3
			// of 3), the footer is hidden, a toast is shown and nothing is sent. With page 2 of 3,
			// page 3 is requested.
			if (bean == null || bean.get_pageNumber() >= bean.get_totalPage()) {
				footerview.setVisibility(View.GONE);
				ToastDialog.show(this, "\u65e0\u66f4\u591a\u6570\u636e", Toast.LENGTH_SHORT);
				return;
			}
			params.put("page",
					String.valueOf(bean.get_pageNumber() + 1));
			// Set only after both early returns, once the request is certain to be sent, so an
			// early return never leaves the lock held.
			loadingMore = true;
		}

		// Both request kinds ask for 8 items per page.
		params.put("pagesize", "8");

		Netroid.getEloquenceList(this, Config.JSON_DY_INFO_MESSAGELIST, params,
				new Listener<String>() {
					@Override
					public void onSuccess(String content) {
						DyInfoPageResultData data = new DyInfoPageResultData();
						data.parseData(content, 1012);
						MyApplication.getInstance().checkLoginStatus(DynamicMessage.this, data.getResult());
						// Result "1" is success, and "0" shows the response's tag as a toast. Any
						// other code changes nothing on this screen.
						if (data.getResult().equals("1")) {

							if (type == refresh) {

								bean = data.get_DynamicMessage();

								setData(bean.get_MessageBean());

							} else if (type == loadmore) {

								// bean now holds the newly loaded page, so the next loadmore asks
								// for the page after it. The page counter advances only on
								// success.
								bean = data.get_DynamicMessage();
								addData(bean.get_MessageBean());
								footerview.setVisibility(View.GONE);
							}

						} else if (data.getResult().equals("0")) {
							ToastDialog.show(DynamicMessage.this,
									data.getTag(), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs when the request ends and closes the refresh dialog or releases the
						// loadmore lock, depending on the request kind.
						if (type == refresh) {
							token.close();
						} else if (type == loadmore) {
							loadingMore = false;
						}
					}
				});
	}

	/**
	 * The adapter is created on the first successful refresh and reused after that, with each
	 * later refresh replacing its rows.
	 */
	private void setData(ArrayList<DynamicMessageBean> listbean) {
		if (mAdapter == null) {
			mAdapter = new DynamicMessageAdapter(this, listbean);
			mRefreshListView.setAdapter(mAdapter);
		} else {
			mAdapter.setBean(listbean);
		}
	}

	/**
	 * mAdapter is not null here: loadmore needs a non-null bean, bean is first set only by a
	 * successful refresh, and that refresh also created the adapter in setData.
	 */
	private void addData(ArrayList<DynamicMessageBean> listbean) {
		mAdapter.addBean(listbean);
	}

}
