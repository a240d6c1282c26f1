/*
 * Reads the device's phone contacts on a background thread, keeps the numbers that pass
 * checkMobile, and uploads them as a name/phone JSON array to the server, which answers with
 * matching app users. Control runs onCreate → initDatas (loading dialog, owner id) → the
 * getLocalPhones thread → mHandler on the main thread → netLoadDatas → the network callback, which
 * rebuilds the list, tags each entry with a status and binds ContactsAdapter to the expandable
 * list. mDatas is the one list shared by every step: the thread fills it, and a successful reply
 * clears and refills it in place. A failed read, a network error or a result other than "1" closes
 * the page with finish().
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.ContactsAdapter;
import com.dratetix.gaixuntong.im.bean.ContactsBean;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Also serves as its own click listener, which is registered only on the back button.
 */
public class PhoneContactsActivity extends Activity implements OnClickListener {

	/**
	 * Points at the activity itself, so dialogs, the content resolver and UserSp all receive an
	 * activity context.
	 */
	private Context mContext = this;
	
	private DialogSetting dialogSetting = new DialogSetting();
	private Dialog mLoadDlg;
	private ExpandableListView contentView;
	private RelativeLayout backBtn;
	/**
	 * The worker thread fills this with local mobile contacts; the server reply later replaces its
	 * contents, and the adapter is built over this same list object.
	 */
	private List<ContactsBean> mDatas;
	private ContactsAdapter mAdapter;
	private android.content.ContentResolver cr;
	private Thread mThread;
	private LinearLayout contentLayout;
	private QueueDialog.Token token;
	private String ownerId;
	/**
	 * Set true as soon as the query yields any row, even one whose number fails checkMobile, so
	 * netLoadDatas can tell "no usable mobile numbers" apart from "no readable contacts at all".
	 */
	private boolean mHasPhones;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉Activity的标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Must come after requestWindowFeature, which Android rejects once content has been set.
        setContentView(R.layout.phone_contacts_main);
        
        // Paired with removeActivity in onDestroy so the application-wide list drops this page
        // when it is destroyed.
        MyApplication.getInstance().addActivity(this);
        
        initView();
        initDatas();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PhoneContactsActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhoneContactsActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MyApplication.getInstance().removeActivity(this);
	}

	//进行控件的初始化
	private void initView()
	{
		contentView = (ExpandableListView) this.findViewById(R.id.phone_content_main_content);
		backBtn = (RelativeLayout) this.findViewById(R.id.start_chat_main_back_btn);
		contentLayout = (LinearLayout) this.findViewById(R.id.phone_contacts_main_content_layout);
	}
	
	//进行相关数据的初始化
	private void initDatas()
	{
		// The loading dialog is shown before the query starts; every ending branch of netLoadDatas
		// dismisses it if it is still showing.
		popWindow();
		
		// Used later to drop the user's own account from the server's results.
		ownerId = UserSp.getInstance(mContext).getUserId("");
        
		backBtn.setOnClickListener(this);
		mDatas = new ArrayList<ContactsBean>();
		getLocalPhones();
	}

	//获取本地联系人
	private void getLocalPhones() {
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println("netLoadDatas01 : " + df.format(new Date()));
		// The query runs off the main thread; its only handoff is the filled mDatas plus an empty
		// message to mHandler.
		mThread = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					ContentResolver resolver = mContext.getContentResolver();
	 
					String[] projection = {  
					   Phone.CONTACT_ID,//联系人的ID  
					   Phone.DISPLAY_NAME,//联系人名字  
					   Phone.NUMBER,//联系人手机号  
					   Phone.PHOTO_ID,//联系人头像ID  
					  };
					    
					// 获取手机联系人  
					Cursor phones = resolver.query(Phone.CONTENT_URI,projection,null,null,null);  
					if (phones != null) {  
						try {
						// Each row is one phone number, not one contact, so a contact with two
						// mobiles adds two entries.
						while (phones.moveToNext()) 
						{  
							mHasPhones = true;
							// Spaces, dashes and a leading "+" or "+86" are dropped, as numbers are
							// often stored, so "+86 138-1234-5678" is checked and sent as "13812345678".
							String phoneNumberStr = phones.getString(phones.getColumnIndex(Phone.NUMBER)).replaceAll("[\\s-]", "").replaceFirst("^\\+(86)?", "");
							String phoneNameStr = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
							// A null NUMBER makes replaceAll throw, which lands in the catch below
							// and ends the page.
							if(checkMobile(phoneNumberStr))
							{
								ContactsBean temp = new ContactsBean();
								temp.setUserPhone(phoneNumberStr);
								temp.setUserNickName(phoneNameStr);
								temp.setUserName(phoneNameStr);
								mDatas.add(temp);
							}
						}
						} finally {
						// The finally block closes the cursor even if a row throws.
						phones.close(); 
						}
					}
					
					// mHandler ignores msg.what, so the 1 carries no meaning; the message only
					// moves the work to the main thread.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					//获取本地数据失败
					ToastDialog.show(PhoneContactsActivity.this, "获取本地数据失败！",0);
					if(mLoadDlg.isShowing())
						mLoadDlg.dismiss();
					finish();
				}
				
			}
			
		});
		mThread.start();		
	}
	
	private void netLoadDatas(List<ContactsBean> mDatas) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println("netLoadDatas02 : " + df.format(new Date()));
		System.out.println("PhoneContactsActivity.netLoadDatas()");
		// An empty list is treated as a missing contacts permission only when the query returned
		// no rows at all, and the page always closes after that dialog.
		if(mDatas.size() != 0)
		{
			JSONArray JsonArray = new JSONArray();
			JSONObject jsonObj = null;
			for (ContactsBean contactsBean : mDatas) {
				jsonObj = new JSONObject();
				jsonObj.put("name", contactsBean.getUserName());
				jsonObj.put("phone", contactsBean.getUserPhone());
				JsonArray.add(jsonObj);
			}
			
			Map<String, String> params = new HashMap<String, String>();
			// The user id is encrypted with the same public key twice: psaUser is the first pass,
			// and the request sends the encryption of that ciphertext.
			String psaUser = RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId(""));
			params.put("userId",RSACoder.encryptByPubkey(MyEncryptor.pubkey,psaUser));
			// For one kept contact the body looks like [{"name":"Ann","phone":"13812345678"}].
			params.put("contacts",JsonArray.toJSONString());
			
			Netroid.queryEntityTimeOut(this, 100000, Config.JSON_USER_GET_MOBILE_CONTACT,params, new Listener<String>() {
				
				@Override
				public void onSuccess(String arg0) {
					System.out.println("arg0 : " + arg0);
					UserQueryResultData data = new UserQueryResultData();
					data.parseData(arg0, 1033);
					// The login check sees the result code before this method tests it.
					MyApplication.getInstance().checkLoginStatus(PhoneContactsActivity.this, data.getResult());
					if(data.getResult().equals("1"))
					{
						List<ContactsBean> tempDatas = data.getMobileContacts();
						if(tempDatas != null)
						{
							// If the reply has no contact list, the local list stays, the content
							// layout stays hidden, and only the dialog is dismissed.
							mDatas.clear();
							System.out.println("mDatas : " + tempDatas.size());
							for(ContactsBean temp : tempDatas)
							{
								System.out.println("phoneName : " + temp.getUserPhone() + "-----" + temp.getUserName());
								String gwNumber = temp.getGwNumber();
								String userId = temp.getUserId();
								if(userId == null)
									userId = "";
								temp.setUserId(userId);
								if(gwNumber == null)
									gwNumber = "";
								// Status is decided in order: an empty gwNumber gives "0";
								// otherwise an entry whose userId equals ownerId is skipped;
								// getIsReg() false gives "0"; else getIsFriend() picks "1" or "2".
								// Example: gwNumber "g1", registered, not a friend → "2".
								if(gwNumber.equals(""))
									temp.setStatus("0");
								else
								{
									boolean isStranger = temp.getIsReg();
									if(userId.equals(ownerId))
										continue;
									if(!isStranger)
									{
										temp.setStatus("0");
									}
										else
										{
											if (temp.getIsFriend())
											{
												temp.setStatus("1");
											}
											else
											{
												temp.setStatus("2");
											}
											
										}
								}
								mDatas.add(temp);
							}
							
							// The list area stays hidden until a successful reply has been bound.
							contentLayout.setVisibility(View.VISIBLE);
							mAdapter = new ContactsAdapter(mContext,new Handler(), mDatas,2,R.layout.phone_contacts_child);
							contentView.setAdapter(mAdapter);
							int groupCount = mAdapter.getGroupCount();
							// Every group is expanded, so every child row is visible without a
							// tap.
							for(int i= 0;i<groupCount ;i++)
							{
								contentView.expandGroup(i);
							}
						}
					}else
					{
						//显示错误提示
						ToastDialog.show(PhoneContactsActivity.this,data.getTag(),0);
						if(mLoadDlg.isShowing())
							mLoadDlg.dismiss();
						finish();
					}
					
					// Also runs after the error branch's finish(); the isShowing check skips a
					// second dismiss.
					if(mLoadDlg.isShowing())
						mLoadDlg.dismiss();
					
				}
				
				

				@Override
				public void onError(NetroidError arg0) {
					super.onError(arg0);
					if(mLoadDlg.isShowing())
						mLoadDlg.dismiss();
					
					//提示网络异常
					ToastDialog.show(PhoneContactsActivity.this, "网络状态异常，请稍后重试",0);
					finish();
				}
				
			});
		}else if(mHasPhones)
		{
			// Rows existed, but none passed checkMobile: the toast shows, and the page stays open
			// and empty.
			if(mLoadDlg.isShowing())
				mLoadDlg.dismiss();
			ToastDialog.show(PhoneContactsActivity.this, "通讯录中没有可识别的手机号码",0);
		}else
		{
			if(mLoadDlg.isShowing())
				mLoadDlg.dismiss();
			//权限异常：
			final CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder()        
					 .setTitle("提示")        
					 .setMsg("读取联系人未授权，请在系统设置中打开读取联系人权限。")
					 .setTitieVisibility(false)
					 .showBottomLine();
			 // The page closes only when the user taps this button, whose handler dismisses the
			 // dialog and then finishes.
			 dialog.setPositiveButton("我知道了", new OnClickListener() {     
				             
				@Override     
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}        
			 });
			 dialog.show();              
			
		}
	}
	
		/**
		 * 正则表达式：验证手机号
		 */
		public static boolean checkMobile(String mobile) {
			// Only numbers starting with "852" or "1" can pass; anything else, such as
			// "02012345678", returns false without running a regex.
			String regex ="";
			if(mobile.startsWith("852")){
				// Pattern.matches needs the whole string to match: "13812345678" is "138" plus 8
				// digits and passes, "85212345678" is "852" plus 8 digits and passes, and
				// "+8613812345678" or any number with spaces or dashes is rejected (the caller
				// drops those first).
				regex = "(\\+\\d+)?(852\\d{8}$)|(1[034578]\\d{9}$)";
			}else if(mobile.startsWith("1")){
				// A listed three-digit prefix plus 8 digits: "13812345678" passes, while
				// "14612345678" and "16612345678" fail. Because the input starts with "1", only
				// the optional "17951" prefix can ever apply, as in "1795113812345678".
				regex = "^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57]|17[0-9])[0-9]{8}$";
			}else{
				return false;
			}
			return Pattern.matches(regex, mobile);
		}
		
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.start_chat_main_back_btn:
			finish();
			break;
		}
		
	}
	
	//线程通知UI更新
    private Handler mHandler = new Handler() {
        // Overriding dispatchMessage rather than handleMessage sends every message straight to
        // netLoadDatas. The handler is bound to the main thread, where the activity is
        // constructed.
        @Override
        public void dispatchMessage(Message msg) {
        	System.out.println("mDatas : " + mDatas.size());
        	netLoadDatas(mDatas);
        }
    };
    
    //显示等待对话框
    private void popWindow() {
		mLoadDlg = new Dialog(mContext, R.style.loadDialog);
		mLoadDlg.setCanceledOnTouchOutside(false);
		WindowManager m = mLoadDlg.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.dialog_load_square, null);
		mLoadDlg.setContentView(view);
		TextView showText = (TextView) view.findViewById(R.id.load_dialog_tv);
		showText.setText("请稍候...");

		android.view.WindowManager.LayoutParams params = mLoadDlg.getWindow()
				.getAttributes();
		int Height = 0;
		int Width = 0;
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// 对话框的宽高根据屏幕大小进行设置
		Width = (int) (dm.widthPixels * 0.3);
		// The height also comes from the screen width, so the dialog is square: a 1080-pixel-wide
		// screen gives 324×324.
		Height = (int) (dm.widthPixels * 0.3);
		params.height = Height;
		params.width = Width;
		mLoadDlg.getWindow().setAttributes(params);
		mLoadDlg.show();
	}
}
