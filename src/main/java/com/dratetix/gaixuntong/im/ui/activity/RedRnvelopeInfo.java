/*
 * Shows who sent one red envelope, its greeting, its progress, the remaining balance and the list
 * of claims, all taken from a single server query. onCreate reads the envelope id from the
 * launching Intent, builds the avatar display options and starts getDat. getDat's success callback
 * either repeats the query with a larger pageSize or fills the header views and the list. The
 * activity registers itself with MyApplication on create and unregisters on destroy. The onResume
 * and onPause hooks report this page to MobclickAgent.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.RedRnvelopeInfoAdapter;
import com.dratetix.gaixuntong.im.bean.RedRnvelopeInfoResult;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class RedRnvelopeInfo extends Activity{

	private Context mContext;
	private TextView nickname, des, status;
	private ImageView head;
	private MyListView mListView;
	/**
	 * Never changed, so every request asks for the first page; reaching all claims relies on
	 * pageSize growing instead.
	 */
	private int page = 1;
	/**
	 * Starting page size; getDat raises it to the reported packet count when that is larger, so
	 * the second reply holds every claim.
	 */
	private int pageSize = 8;
	private String redRnvelopeId;
	private DisplayImageOptions options;
	/**
	 * Currency suffix appended after both the total and the remaining amount.
	 */
	private String rmb;
	private DialogSetting dialogSetting = new DialogSetting();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redrnvelopeinfo);
		
		nickname = (TextView) findViewById(R.id.redrnvelopeinfo_nickname);
		des = (TextView) findViewById(R.id.redrnvelopeinfo_des);
		head = (ImageView) findViewById(R.id.redrnvelopeinfo_head);
		mListView = (MyListView) findViewById(R.id.redenvelopeinfo_listview);
		status = (TextView) findViewById(R.id.redrnvelopeinfo_info);
		// The launching Intent must carry extras with "redRnvelopeId"; getExtras() returns null
		// when it has none, and the call then fails before any view is filled.
		redRnvelopeId = getIntent().getExtras().getString("redRnvelopeId");
		// Sender avatar options: the default user image stands in while loading, for an empty URI
		// and on failure, and the bitmap is drawn with rounded corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_user_img)
		.showImageForEmptyUri(R.drawable.default_user_img)
		.showImageOnFail(R.drawable.default_user_img).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.width_18_80))).build();
		mContext = this;
		rmb = getResources().getString(R.string.send_redrn_currency);
		// Paired with removeActivity in onDestroy so the application's activity list holds this
		// screen only while it exists.
		MyApplication.getInstance().addActivity(this);
		getDat();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RedRnvelopeInfo");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RedRnvelopeInfo");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
	
	/**
	 * Requests page 1 with up to pageSize claims; when more have been claimed, asks once more for
	 * all of them. The progress token opened here is closed in this request's onFinish.
	 */
	private void getDat() {
		final QueueDialog.Token token = QueueDialog.show(mContext, dialogSetting);
		Map<String, String> params = new HashMap<String, String>();
		
		// Both identifiers are RSA-encrypted with the shared public key before sending; page and
		// pageSize go as plain numbers.
		params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId("")));
		params.put("redRnvelopeId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, redRnvelopeId));
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		
		Netroid.queryEntity(this, Config.JSON_USER_RedEnvelopeInfo, params, new Listener<String>() {
			@Override
			public void onSuccess(String content) {
				RedRnvelopeInfoResult bean = new RedRnvelopeInfoResult(content);
				// Runs before the result check, so a reply that is not "1" still reaches the
				// login-status handler; after that the callback returns without touching the
				// views.
				MyApplication.getInstance().checkLoginStatus(RedRnvelopeInfo.this, bean.result);
				if (bean.result.equals("1")) {
					// Example: with pageSize 8 and packetQuantity "20", pageSize becomes 20 and
					// getDat runs again. On that reply 20 > 20 is false, so the views are filled.
					if (Integer.valueOf(bean.packetQuantity) > pageSize) {
						pageSize = Integer.valueOf(bean.packetQuantity);
						// The recursive call opens a fresh progress token; this request's token is
						// still closed by its own onFinish.
						getDat();
						return;
					}
					nickname.setText(bean.createUserName);
					des.setText(bean.description);
					ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(bean.createUserHead), head, options);
					// A finished envelope shows its count and the time it took to be used up; an
					// unfinished one shows the count and how many of the packets have been
					// claimed.
					if (bean.finish) {
						status.setText(bean.quantity+ getResources().getString(R.string.redrnvelopeinfo_quantity) + bean.useTime + getResources().getString(R.string.redrnvelopeinfo_canletime));
					} else {
						status.setText(bean.quantity + getResources().getString(R.string.redrnvelopeinfo_quantity) + getResources().getString(R.string.redenvelopeinfo_geted) + bean.packetQuantity + getResources().getString(R.string.send_redrn_quantity2));
					}
					// The remainder is the total less every claim. For example, a total of "10.00"
					// with claims of 3.50 and 2.25 shows "4.25".
					float get = 0;
					for (int i = 0; i < bean.getRedEnvolepeList().size(); i++) {
						get += bean.getRedEnvolepeList().get(i).get_amount_float();
					}
					float s = Float.valueOf(bean.totle) - get;
					status.append(getResources().getString(R.string.redrnvelopeinfo_amount) + bean.totle + rmb + getResources().getString(R.string.redrnvelopeinfo_surplus)  + new DecimalFormat("0.00").format(s) + rmb);
					// A new adapter is set on every successful reply, replacing any earlier list.
					mListView.setAdapter(new RedRnvelopeInfoAdapter(mContext, bean.getRedEnvolepeList()));
				} else {
					return;
				}
			}
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
				// Any network error closes the screen, since nothing has been shown yet.
				finish();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Closing the token here rather than in onSuccess or onError means the dialog goes
				// away on either outcome.
				token.close();
			}
		});
	}
	
	/**
	 * Handles clicks by view id: the back button closes the screen and every other id is ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.redenvelopeinfo_back:
			finish();
			break;

		default:
			break;
		}
	}
}
