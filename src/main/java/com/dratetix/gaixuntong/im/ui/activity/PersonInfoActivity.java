/*
 * Shows a contact's profile, and when viewers open their own profile with click type "1", lets
 * them edit and save it. onCreate reads the FriendEntity and click type from the launching intent,
 * initView binds the widgets, and initDatas fills them and picks edit or read-only mode. Edits
 * come from a birthday wheel dialog, a three-level region wheel dialog backed by CityUtils and
 * AddressDatas, and a star-sign screen. The submit button then posts the fields, or in read-only
 * mode deletes the friend. A successful delete or remark update notifies content observers through
 * postResolver.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.RegionBean;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.fragments.MainFragmentContacts;
import com.dratetix.gaixuntong.im.util.AddressDatas;
import com.dratetix.gaixuntong.im.util.City;
import com.dratetix.gaixuntong.im.util.CityUtils;
import com.dratetix.gaixuntong.im.util.JudgeDate;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.ScreenInfo;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.gemall.mail.wheel.adapters.ArrayWheelAdapter;
import com.gemall.mail.wheel.widget.OnWheelScrollListener;
import com.gemall.mail.wheel.widget.WheelMain;
import com.gemall.mail.wheel.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the click listener for each clickable view set up in initDatas; onClick
 * dispatches on the view id.
 */
public class PersonInfoActivity extends Activity implements OnClickListener{
	
	private RelativeLayout backBtn;
	private EditText nickET, jobView, companyET, schoolET;
	private TextView addrView;
	private TextView ageView, sexView, ageInfoView;
	private TextView constellationView;
	private TextView hometown;
	private Context mContext = this;
	private EditText mailboxET;
	private EditText descET;
	private RadioGroup radioGroup;
	private RadioButton manSex, womanSex, otherSex;
	private Button submitBtn;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String choiceDate;		// 选择的日期
	/**
	 * Holds the label text of the checked sex radio button. updateNickName maps "男" to "1", "女" to
	 * "2" and any other label to "0", so the labels in the layout decide what is sent.
	 */
	private String userSex = "男";
	private LinearLayout ageLayout;
	private RelativeLayout addrLayout;
	private RelativeLayout hometownLayout;
	private LayoutInflater mInflater;
	private WheelMain mWheelMain;
	private String constellation = "";
	/**
	 * Along with monthStr and dayStr, filled from the saved birthday in initDatas or from the date
	 * picker. popSelectData starts the wheel from them only when all three are non-empty. monthStr
	 * is one-based and is reduced by one for the wheel.
	 */
	private String yearStr = "";	// 用来记录当前年份
	private String monthStr = "";	// 用来记录当前月份
	private String dayStr = "";		// 用来记录当前日期
	/**
	 * Progress dialog handle shared by every request on this screen. Each request replaces it and
	 * closes it in its success or error callback.
	 */
	private QueueDialog.Token token;
	private DialogSetting dialogSetting = new DialogSetting();
	/**
	 * A value of "1", when the viewer also owns the profile, selects edit mode. It is compared
	 * with equals, so the launching intent must supply it.
	 */
	private String clickType;
	private FriendEntity friendEntity;
	private String ownerId;
	private TextView remarksBtn;
	private EditText remarksET;
	private RelativeLayout remarksContent;
	private String userRemarks;
	private ImageView addrIcon;
	private ImageView hometwonIcon;
	private View lineView;
	private ImageView ageSelect;
	/**
	 * Created in initDatas. The picker methods use its query, queryArea and queryRegion calls to
	 * load child regions by parent id.
	 */
	private CityUtils cityUtils;
	//选中的省
	private RegionBean mProvinceBean;
	//选中的市
	private RegionBean mCityBean;
	//选中的区
	private RegionBean mAreaBean;
	private RegionBean mFloorBean;
	private RegionBean mCommunityBean;
	private RegionBean mRoomBean;
	/**
	 * Together with homeStr, holds space-separated "province city area" names. popSelectAddr
	 * splits them to preselect the wheels and writes the confirmed selection back in the same
	 * format.
	 */
	private String addrStr;
	private String homeStr;
	private City city;
	/**
	 * Registered lazily by postResolver and unregistered in onDestroy.
	 */
	private MainFragmentContacts.SendObserver sendObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 取消标题
		setContentView(R.layout.personal_info_main);
		
		Intent intent = getIntent();
		// friendEntity and clickType are dereferenced without null checks in initDatas, so callers
		// must supply both extras.
		friendEntity = (FriendEntity) intent.getSerializableExtra("friendEntity");
		clickType = intent.getStringExtra("clickType");
		
		// Added to the application's activity list here and removed again in onDestroy.
		MyApplication.getInstance().addActivity(this);
		
		initView();					// 初始化控件
		initDatas();				// 初始化数据
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume reports here are paired with the page end and pause reports in
		// onPause.
		MobclickAgent.onPageStart("PersonInfoActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonInfoActivity");
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		// The observer only exists once postResolver has run, so screens where no delete or remark
		// change succeeded skip the unregister.
		if(sendObserver != null){
			getContentResolver().unregisterContentObserver(sendObserver);
			sendObserver = null;
		}
	}
	
	/*
	 * 初始化控件
	 */
	private void initView() {
		// Only binds views. selDate is bound to the same view as ageView.
		backBtn = (RelativeLayout) findViewById(R.id.start_chat_main_back_btn);
		nickET = (EditText) findViewById(R.id.personal_info_main_nick);
		sexView = (TextView) findViewById(R.id.personal_info_main_sex);
		ageView = (TextView) findViewById(R.id.personal_info_main_age);
		constellationView = (TextView) findViewById(R.id.personal_info_main_constellation);
		jobView = (EditText) findViewById(R.id.personal_info_main_job);
		companyET = (EditText) findViewById(R.id.personal_info_main_company);
		schoolET = (EditText) findViewById(R.id.personal_info_main_school);
		addrView = (TextView) findViewById(R.id.personal_info_main_addr);
		hometown = (TextView) findViewById(R.id.personal_info_main_hometown);
		mailboxET = (EditText) findViewById(R.id.personal_info_main_mailbox);
		descET = (EditText) findViewById(R.id.personal_info_main_desc);
		radioGroup = (RadioGroup) findViewById(R.id.personal_info_main_RadioGroup);
		submitBtn = (Button) findViewById(R.id.personal_info_main_submit);
		manSex = (RadioButton) findViewById(R.id.radioButton_man);
		womanSex = (RadioButton) findViewById(R.id.radioButton_woman);
		otherSex = (RadioButton) findViewById(R.id.radioButton_secret);
		selDate = (TextView) findViewById(R.id.personal_info_main_age);
		ageInfoView = (TextView) findViewById(R.id.personal_info_main_age_info);
		ageLayout = (LinearLayout) findViewById(R.id.personal_info_main_age_content);
		addrLayout = (RelativeLayout) findViewById(R.id.personal_info_main_addr_content);
		hometownLayout = (RelativeLayout) findViewById(R.id.personal_info_main_hometown_content);
		addrIcon = (ImageView) findViewById(R.id.personal_info_main_addr_next);
		hometwonIcon = (ImageView) findViewById(R.id.personal_info_main_hometown_next);
		remarksBtn = (TextView) findViewById(R.id.create_group_next_main_remarks_btn);
		remarksET = (EditText) findViewById(R.id.personal_info_main_remarks);
		remarksContent = (RelativeLayout) findViewById(R.id.personal_info_main_remarks_content);
		lineView = findViewById(R.id.personal_info_main_view);
		ageSelect = (ImageView) findViewById(R.id.personal_info_main_age_select_iv);
	}
	
	/**
	 * 监听事件
	 */
	private void initDatas() {
		// CityUtils receives a fresh Handler created on the main thread.
		cityUtils = new CityUtils(mContext, new Handler());
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int chenkedId) {
				// Reads the checked button's visible label rather than its id, so userSex holds
				// display text.
				userSex = ((RadioButton)findViewById(chenkedId)).getText().toString();
			}
		});
		
		// Baseline for modifyRemarks, which sends a request only when the remarks box text differs
		// from this value.
		userRemarks = friendEntity.getRemarks();

		// 初始化LayoutInflater
		mInflater = LayoutInflater.from(mContext);
		
		remarksBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		addrLayout.setOnClickListener(this);
		hometownLayout.setOnClickListener(this);
		constellationView.setOnClickListener(this);
		// Passed null as the default and then compared with equals below, so a stored user id is
		// required.
		ownerId = UserSp.getInstance(mContext).getUserId(null);
		
		// Fields are filled from friendEntity before the mode decision. The read-only branch sets
		// job, address and hometown again from the same entity.
		nickET.setText(friendEntity.getUserNickname());
		companyET.setText(friendEntity.getCompany());
		ageView.setText(friendEntity.getUserAge());
		schoolET.setText(friendEntity.getSchool());
		constellationView.setText(friendEntity.getConstellation());
		mailboxET.setText(friendEntity.getEmail());
		descET.setText(friendEntity.getSpecialSign());
		
		
		// 职业
		String jobStr = friendEntity.getJob();
		jobView.setText(jobStr);
		// 所在地
		String addrStr = friendEntity.getAddr();
		addrView.setText(addrStr);
		// 故乡
		String homeStr = friendEntity.getCity();
		// Kept in fields so popSelectAddr can preselect the current regions.
		this.addrStr = addrStr;
		this.homeStr = homeStr;
		hometown.setText(homeStr);

		// 性别
		String sex = friendEntity.getUserSex();
		// 生日
		ageInfoView.setText(choiceDate);
		
		// Viewing one's own profile hides the remark controls, whatever the click type.
		if(ownerId.equals(friendEntity.getUserId())){
			remarksContent.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			remarksBtn.setVisibility(View.GONE);
		}

		// Edit mode applies only when the viewer owns the profile and clickType is "1". The same
		// test guards every editing action in onClick.
		if(ownerId.equals(friendEntity.getUserId()) && clickType.equals("1")){
			submitBtn.setText("保存");
			choiceDate = friendEntity.getUserBirthday();
			ageInfoView.setText(choiceDate);
			// A birthday in the yyyy-MM-dd shape splits into three parts and seeds the date
			// picker. Any other shape leaves the parts empty, so the picker starts at today.
			if(!choiceDate.equals("")){
				String[] userDate = choiceDate.split("-");
				if(userDate.length == 3){
					yearStr = userDate[0];
					monthStr = userDate[1];
					dayStr = userDate[2];
				}
			}
		
			// Sex codes: "2" checks the woman button, "1" checks the man button, and anything else
			// checks the third button. Checking a button fires the listener, which updates
			// userSex.
			if (sex.equals("2")) {
				womanSex.setChecked(true);
			} else if(sex.equals("1")) {
				manSex.setChecked(true);
			} else {
				otherSex.setChecked(true);
			}
			
			// Non-empty values are drawn in black; empty fields keep the layout's hint colour.
			if(!jobStr.equals("")){
				jobView.setTextColor(getResources().getColor(android.R.color.black));
			}
			
			if(!addrStr.equals("")){
				addrView.setTextColor(getResources().getColor(android.R.color.black));
			}
			
			if(!homeStr.equals("")){
				hometown.setTextColor(getResources().getColor(android.R.color.black));
			}
		}else { 
			remarksET.setText(friendEntity.getRemarks());
			addrIcon.setVisibility(View.GONE);
			hometwonIcon.setVisibility(View.GONE);
			boolean isFriend = friendEntity.getIsFriend();
			// Non-friends get no submit (delete) button, no age arrow and no remarks box.
			if(!isFriend){
				submitBtn.setVisibility(View.GONE);
				ageSelect.setVisibility(View.GONE);
				remarksContent.setVisibility(View.GONE);
			}
			radioGroup.setVisibility(View.GONE);
			nickET.setFocusable(false);
			nickET.setFocusableInTouchMode(false);
			if (sex.equals("1")) {
				sexView.setText("男");
			} else if(sex.equals("2")) {
				sexView.setText("女");
			} else {
				sexView.setText("保密");
			}
			descET.setHint("");
			
			jobView.setText(friendEntity.getJob());
			jobView.setFocusable(false);
			jobView.setFocusableInTouchMode(false);
			jobView.setHint("");
			
			companyET.setFocusable(false);
			companyET.setFocusableInTouchMode(false);
			companyET.setHint("");
			
			schoolET.setFocusable(false);
			schoolET.setFocusableInTouchMode(false);
			schoolET.setHint("");
			
			addrView.setTextColor(getResources().getColor(android.R.color.black));
			addrView.setText(friendEntity.getAddr());
			hometown.setText(friendEntity.getCity());
			hometown.setTextColor(getResources().getColor(android.R.color.black));
			
			mailboxET.setFocusable(false);
			mailboxET.setFocusableInTouchMode(false);
			mailboxET.setHint("");
			
			descET.setFocusable(false);
			descET.setFocusableInTouchMode(false);
		}
		
		// Touching the remarks box arms flash, so dispatchTouchEvent checks the next finger-down
		// to decide whether to submit the remark. Returning false lets the EditText handle the
		// touch normally.
		remarksET.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				remarksET.setCursorVisible(true);
				flash = true;
				return false;
			}
		});
	}
	
	
	/**
	 * Opens a province/city/area dialog that reuses the timepicker layout's year, month and day
	 * wheels. Type 1 edits the current location (addrStr), type 2 the hometown (homeStr), and
	 * showView receives the confirmed text.
	 */
	private void popSelectAddr(String title, final TextView showView, final int type){
		final AddressDatas addressDatas = new AddressDatas(mContext);
		View addressView = LayoutInflater.from(mContext).inflate(R.layout.timepicker,
				null);
		
		WindowManager manager = (WindowManager) mContext. getSystemService( Context.WINDOW_SERVICE );
		@SuppressWarnings( "deprecation" )
			Display mDisplay = manager.getDefaultDisplay();
		int width= mDisplay.getWidth();
		// Each wheel is given 8/30 of the screen width; on a 1080-pixel display that is 1080*8/30
		// = 288 pixels. All three wheels share the same params object.
		int w = width*8/30;
		
		WheelView	country = (WheelView) addressView.findViewById(R.id.year);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) country.getLayoutParams();
		params.width = w;
		country.setLayoutParams(params);
		
		final WheelView city = (WheelView) addressView.findViewById(R.id.month);
		city.setLayoutParams(params);
		//设置阴影颜色
		final WheelView dayWheel = (WheelView) addressView.findViewById(R.id.day);
		dayWheel.setLayoutParams(params);
		country.setShadowColor(0xFFFFFFFF, 0x00FFFFFF,0x00FFFFFF);

		

		
		final CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder().setTitle(title)
				.setView(addressView)
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		
		// cityStr stays null for any type other than 1 or 2.
		String cityStr = null;
		if(1 == type){
			cityStr = addrStr;
		}else if(2 == type){
			cityStr =homeStr;
		}
		
		
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the selected names with single spaces, giving "P C A" for province P, city
				// C and area A. This is the format split apart again on the next opening. A null
				// level is skipped.
				StringBuffer buffer = new StringBuffer();
				if(mProvinceBean!=null){
					buffer.append(mProvinceBean.getRegionName()).append(" ");
				}
				if(mCityBean!=null){
					buffer.append(mCityBean.getRegionName()).append(" ");
				}
				if(mAreaBean!=null){
					buffer.append(mAreaBean.getRegionName());
				}
				String str = buffer.toString();
				showView.setText(str);
				if(1 == type){
					addrStr = str;
				}else if(2 == type){
					homeStr = str;
				}
				
				dialog.dismiss();
				
				
			}
		});
				// pIndex stays at the first province when the stored name matches none.
				int pIndex=0;
				/**
				 * 所有省
				 */
				RegionBean[] mProvinces = addressDatas.getProvinces();
				int pSize = mProvinces.length;
					String mProvinceStr = "";
					String mCityStr = "";
					String mRegionStr = "";
					// Up to three space-separated names become province, city and area. Four or
					// more parts leave all three names empty.
					if(!cityStr.equals(null)&&!cityStr.equals("")){
						String[] tempStr = cityStr.split(" ");
						if(tempStr.length==1){
							mProvinceStr = cityStr.split(" ")[0];
						}
						else if(tempStr.length==2){
							mProvinceStr = cityStr.split(" ")[0];
							mCityStr = cityStr.split(" ")[1];
						}
						else if(tempStr.length==3){
							mProvinceStr = cityStr.split(" ")[0];
							mCityStr = cityStr.split(" ")[1];
							mRegionStr = cityStr.split(" ")[2];
						}

					// Exact-name linear search. When nothing matches, mProvinceBean keeps whatever
					// an earlier picker in this activity left there.
					for (int i = 0; i < pSize; i++) {
						if (mProvinces[i].getRegionName().equals(mProvinceStr)) {
							mProvinceBean = mProvinces[i];
							addressDatas.setProvinceBean(mProvinceBean);
							pIndex=i;
							break;
						}
					}
				}
				// City and area beans are looked up by parent region id plus name, so updateCity
				// and updateArea can reselect them by name.
				if(mProvinceBean!=null){
					mCityBean = cityUtils.queryRegion(new String[]{mProvinceBean.getRegionId()+"", mCityStr});
					addressDatas.setCityBean(mCityBean);
				}
				if(mCityBean != null){
					mAreaBean = cityUtils.queryRegion(new String[]{mCityBean.getRegionId()+"", mRegionStr});
					addressDatas.setAreaBean(mAreaBean);
				}
				
				CountryAdapter<RegionBean> mAdapter = new CountryAdapter<RegionBean>(mContext, addressDatas.getProvinces());

				country.setViewAdapter(mAdapter);
				country.setCurrentItem(pIndex);
				country.setVisibleItems(5); 
				
				city.setShadowColor(0xFFFFFFFF, 0x00FFFFFF,0x00FFFFFF);
				city.setVisibleItems(5);
				
				dayWheel.setShadowColor(0xFFFFFFFF, 0x00FFFFFF,0x00FFFFFF);
				dayWheel.setVisibleItems(5);
				
				// Fills the city and area wheels for the initially selected province before the
				// dialog is shown.
				updateCity(country, city, dayWheel, addressDatas);
				
				dialog.show();
				
				/**
				 * 地域  选择器
				 */
				country.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {}
					
					@Override
					public void onScrollingFinished(WheelView wheel) {
						scrollFinishUpdateCity(wheel, city, dayWheel, addressDatas);
					}
				});
				/**
				 * 市级  选择器
				 */
				city.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {}
					
					@Override
					public void onScrollingFinished(WheelView wheel) {
						scrollFinishUpdateArea(wheel,dayWheel, addressDatas);
					}
				});
				/**
				 * 区级  选择器
				 */
				dayWheel.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {}
					
					@Override
					public void onScrollingFinished(WheelView wheel) {
						try{
							//所有区
							SparseArray<RegionBean[]> mAreaArray = addressDatas.getAreaArray();
							// Takes the area at the wheel position from the cached array for the
							// current city. Any failure, such as a missing array or the
							// placeholder row, leaves an area with an empty name, so confirming
							// appends nothing visible.
							mAreaBean = 
								mAreaArray.get(mCityBean.getRegionId())[wheel.getCurrentItem()];
						}catch(Exception e){
							mAreaBean = new RegionBean();
							mAreaBean.setRegionName("");
						}
					}
				});
				
	}
	
	/**
	 * 测量子控件的宽高
	 * 
	 * @param child
	 */

	public void measureView(View child) {
	    // Missing layout params default to fill-parent width and wrap-content height. The width
	    // spec comes from getChildMeasureSpec with a zero parent spec and no padding. The height
	    // is EXACTLY when a positive height is set, otherwise UNSPECIFIED, so the child reports
	    // its natural height.
	    ViewGroup.LayoutParams p = child.getLayoutParams();
	    if (p == null) {
	        p = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	    }

	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
	            0 + 0,
	            p.width);
	    int lpHeight = p.height;
	    int childHeightSpec;
	    if (lpHeight > 0) {
	        childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
	                View.MeasureSpec.EXACTLY);
	    } else {
	        childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    }
	    child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 滚动完成后跟新市区
	 * 
	 * @param wheel
	 * @param city
	 * @param mArea
	 * @param mAddressDatas
	 */
	private void scrollFinishUpdateCity(WheelView wheel,WheelView city,WheelView mArea, AddressDatas mAddressDatas){
		// Takes the province at the wheel position and reloads its cities with cityUtils.query. It
		// stores them in the shared city array under the province id, resets the city wheel to its
		// first entry and refreshes the areas. Any exception is printed and the wheels stay as
		// they were.
		try{
			//滚动完成后改变  选中省
			int pCurrent = wheel.getCurrentItem();
			//所有选中的省
			RegionBean mProvinceBean = 
					mAddressDatas.getProvinceBean();
			mProvinceBean = 
				mAddressDatas.getProvinceBeanDatas().get(pCurrent);
			mAddressDatas.setProvinceBean(mProvinceBean);
			this.mProvinceBean = mProvinceBean;
			
			/**创建城区信息*/			
			List<RegionBean> cityBeanDatas = 
				cityUtils.query(new String[]{mProvinceBean.getRegionId()+""});
			
			int cCount = cityBeanDatas.size();
			RegionBean[] mCityDatas = new RegionBean[cCount];
			SparseArray<RegionBean[]> mCityArray = mAddressDatas.getCityArray();
			for(int c=0;c<cCount;c++){
				mCityArray.clear();
				mCityDatas[c] = cityBeanDatas.get(c);
			}
			mCityArray.put(mProvinceBean.getRegionId(), mCityDatas);
			RegionBean[] mCityShowArray = mCityArray.get(mProvinceBean.getRegionId());
			// An empty query still stores a zero-length array, so the city wheel shows no rows.
			if(mCityShowArray==null){
				mCityShowArray = new RegionBean[0];
			}
			city.setViewAdapter(new ArrayWheelAdapter<RegionBean>(mContext, mCityShowArray));
			city.setCurrentItem(0);
			scrollFinishUpdateArea(city, mArea, mAddressDatas, mProvinceBean);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 将mCity选中的当前条目
	 *
	 */
	@SuppressWarnings("static-access")
	private void scrollFinishUpdateArea(WheelView mCity,WheelView mArea, AddressDatas mAddressDatas){
		// Runs when the city wheel stops. Unlike the four-argument overload, it reads the province
		// from mAddressDatas.
		try{
			//滚动后,获取当前选中的市级名称 所在市
			int cCurrent = mCity.getCurrentItem();		
			RegionBean mCityBean = 
				mAddressDatas.getCityBean();
			
			//得到选择之后的城市

			SparseArray<RegionBean[]> mCityArray = mAddressDatas.getCityArray();
			RegionBean mProvinceBean = mAddressDatas.getProvinceBean();
			// Throws if the city array holds no entry for this province; the catch then leaves an
			// area with an empty name.
			mCityBean = mCityArray.get(mProvinceBean.getRegionId())[cCurrent];
			mAddressDatas.setCityBean(mCityBean);
			this.mCityBean = mCityBean;
			
			//获取当前想的所有区县
			SparseArray<RegionBean[]> mAreaArray = mAddressDatas.getAreaArray();
			mAreaArray.clear();
			// Areas are found in two steps: queryArea on the city id, then query on the id of the
			// first result. Only that first result's children are listed.
			List<RegionBean> areaList = cityUtils.queryArea(new String[]{mCityBean.getRegionId() + ""});
			if(areaList.size() >= 1){
				List<RegionBean> areaBeanDatas = cityUtils.query(new String[]{areaList.get(0).getRegionId() + ""});
				int aCount = areaBeanDatas.size();
				RegionBean[] mAreaDatas = new RegionBean[aCount];
				for(int a=0; a<aCount; a++){
					mAreaDatas[a] = areaBeanDatas.get(a);
				}
				mAreaArray.put(mCityBean.getRegionId(),mAreaDatas);
				RegionBean[] mAreaShowArray = mAreaArray.get(mCityBean.getRegionId());
				// An empty child list is shown as a single "-----" row.
				if(mAreaShowArray == null || mAreaShowArray.length == 0){
					RegionBean fBean = new RegionBean();
					fBean.setRegionName("-----");
					mAreaShowArray = new RegionBean[]{fBean};
				}
				mArea.setViewAdapter(new ArrayWheelAdapter<RegionBean>(this, mAreaShowArray));
				mArea.setCurrentItem(0);
				// Reads the stored array, not the placeholder, so when there are no children the
				// index-0 read throws and the catch sets an empty-named area.
				mAreaBean = mAreaArray.get(mCityBean.getRegionId())[0];
			} else {
				// With no queryArea result, the area wheel shows one blank row and mAreaBean is
				// left unchanged here.
				mArea.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[]{""}));
			}
		}catch(Exception e){
			mAreaBean = new RegionBean();
			mAreaBean.setRegionName("");
		}
	}
	/**
	 * 将mCity选中的当前条目
	 *
	 */
	@SuppressWarnings("static-access")
	private void scrollFinishUpdateArea(WheelView mCity,WheelView mArea, AddressDatas mAddressDatas, RegionBean mProvinceBean){
		// Called from scrollFinishUpdateCity with the province just chosen, so it does not depend
		// on the province held by mAddressDatas.
		try{
			//滚动后,获取当前选中的市级名称 所在市
			int cCurrent = mCity.getCurrentItem();		
			RegionBean mCityBean = 
				mAddressDatas.getCityBean();
			
			//得到选择之后的城市

			SparseArray<RegionBean[]> mCityArray = mAddressDatas.getCityArray();
			mCityBean = mCityArray.get(mProvinceBean.getRegionId())[cCurrent];
			mAddressDatas.setCityBean(mCityBean);
			this.mCityBean = mCityBean;
			
			//获取当前想的所有区县
			SparseArray<RegionBean[]> mAreaArray = mAddressDatas.getAreaArray();
			mAreaArray.clear();
			List<RegionBean> areaList = cityUtils.queryArea(new String[]{mCityBean.getRegionId() + ""});
			if(areaList.size() >= 1){
				List<RegionBean> areaBeanDatas = cityUtils.query(new String[]{areaList.get(0).getRegionId() + ""});
				int aCount = areaBeanDatas.size();
				RegionBean[] mAreaDatas = new RegionBean[aCount];
				for(int a=0; a<aCount; a++){
					mAreaDatas[a] = areaBeanDatas.get(a);
				}
				mAreaArray.put(mCityBean.getRegionId(),mAreaDatas);
				RegionBean[] mAreaShowArray = mAreaArray.get(mCityBean.getRegionId());
				if(mAreaShowArray == null || mAreaShowArray.length == 0){
					RegionBean fBean = new RegionBean();
					fBean.setRegionName("-----");
					mAreaShowArray = new RegionBean[]{fBean};
				}
				mArea.setViewAdapter(new ArrayWheelAdapter<RegionBean>(this, mAreaShowArray));
				mArea.setCurrentItem(0);
				if(mCityBean!=null&&mAreaArray!=null){
					mAreaBean = mAreaArray.get(mCityBean.getRegionId())[0];
				}
			} else {
				mArea.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[]{""}));
			}
		}catch(Exception e){
			mAreaBean = new RegionBean();
			mAreaBean.setRegionName("");
		}
	}
	
	
    /**
     * Initial fill of the city wheel. It uses the cities cached for the province or queries them,
     * then selects the city whose name equals mCityBean's (index 0 otherwise) and hands over to
     * updateArea. All exceptions are dropped, leaving the wheels as far as they got.
     */
    private void updateCity(WheelView mProvince, WheelView mCity, WheelView dayWheel,
            AddressDatas mAddressDatas) {

    	try{
	        int pCurrent = mProvince.getCurrentItem();
	        RegionBean mProvinceBean = 
	        					mAddressDatas.getProvinceBean();
	        mProvinceBean = 
	        				mAddressDatas.getProvinceBeanDatas().get(pCurrent);
	        mAddressDatas.setProvinceBean(mProvinceBean);
	        this.mProvinceBean = mProvinceBean;
	        
	        RegionBean[] cities = mAddressDatas.getCityArray().get(mProvinceBean.getRegionId());
	        if(cities == null){
	        	List<RegionBean> cityBeanDatas = 
		        		cityUtils.query(new String[]{mProvinceBean.getRegionId()+""});
	        	
	        	int cCount = cityBeanDatas.size();
	        	if(cCount > 0){
		        	cities = new RegionBean[cCount];
		        	for(int c=0; c<cCount; c++){
		        		RegionBean cityBean = cityBeanDatas.get(c);
		        		cities[c] = cityBean;
		        	}
		        	// A new SparseArray replaces the stored one, so only this province's cities
		        	// stay cached.
		        	SparseArray<RegionBean[]> mCityArray = new SparseArray<RegionBean[]>();
		        	mCityArray.put(mProvinceBean.getRegionId(), cities);
		        	mAddressDatas.setCityArray(mCityArray);
	        	}else {
		        	cities = new RegionBean[0];
	        	}
	        }
	        mCity.setViewAdapter(new CountryAdapter<RegionBean>(this, cities));
	        int cIndex = 0;
	        if(mCityBean!=null){
	        	int cSize = cities.length; 
		        for(int i=0; i<cSize; i++){
		        	// Matches by name, since mCityBean may come from queryRegion rather than from
		        	// this array.
		        	if(cities[i].getRegionName().equals(mCityBean.getRegionName())){
		        		cIndex = i;
		        		break;
		        	}
		        }
	        }
	        mCity.setCurrentItem(cIndex);
	        updateArea(mCity, dayWheel, mAddressDatas, mProvinceBean);
    	}catch(Exception e){
    	}
    }
    
    /**
     * 跟新区域
     */
    private void updateArea(WheelView mCity, WheelView dayWheel,
    		AddressDatas mAddressDatas, RegionBean mProvinceBean) {
    	// Works like updateCity one level down. It reads the city at the wheel position, loads its
    	// areas from the cache or from cityUtils.query on the city id, and selects the area whose
    	// name matches mAreaBean.
    	try{
	    	int cCurrent = mCity.getCurrentItem();
	    	RegionBean mCityBean = 
	    					mAddressDatas.getCityBean();
	    	mCityBean = 
	    				mAddressDatas.getCityArray().get(mProvinceBean.getRegionId())[cCurrent];
	    	
	    	mAddressDatas.setCityBean(mCityBean);
	    	this.mCityBean = mCityBean;
	        
	        /**创建区信息*/
	        RegionBean[] areas = mAddressDatas.getAreaArray().get(mCityBean.getRegionId());
	        if(areas == null){
	        	List<RegionBean> areaBeanDatas = 
	        		cityUtils.query(new String[]{mCityBean.getRegionId()+""});
	        	
	        	int aCount = areaBeanDatas.size();
	        	if(aCount > 0){
		        	areas = new RegionBean[aCount];
		        	for(int a=0; a<aCount; a++){
		        		RegionBean areaBean = areaBeanDatas.get(a);
		        		areas[a] = areaBean;
		        	}
		        	SparseArray<RegionBean[]> mAreaArray = new SparseArray<RegionBean[]>();
		        	mAreaArray.put(mCityBean.getRegionId(), areas);
		        	mAddressDatas.setAreaArray(mAreaArray);
	        	}else{
	        		// The "-----" placeholder is displayed but not cached, so the check below
	        		// finds no array and mAreaBean gets an empty name.
	        		RegionBean fBean = new RegionBean();
	        		fBean.setRegionName("-----");
	        		areas = new RegionBean[]{fBean};
	        	}
	        }
	        dayWheel.setViewAdapter(new CountryAdapter<RegionBean>(this, areas));
	        int cIndex = 0;
	        if(mAreaBean!=null){
	        	int cSize = areas.length; 
		        for(int i=0; i<cSize; i++){
		        	if(areas[i].getRegionName().equals(mAreaBean.getRegionName())){
		        		cIndex = i;
		        		break;
		        	}
		        }
	        }
	        dayWheel.setCurrentItem(cIndex);
	        // Reads the cached array again so that mAreaBean is a real region whenever one exists.
	        if(mAddressDatas.getAreaArray().get(mCityBean.getRegionId())!=null){
	        	mAreaBean = mAddressDatas.getAreaArray().get(mCityBean.getRegionId())[cIndex];
	        }else{
	        	mAreaBean = new RegionBean();
	        	mAreaBean.setRegionName("");
	        }
    	}catch(Exception e){
    	}
	}
	
	/**
	 * 年龄选择
	 */
	private TextView selDate;

	/**
	 * Opens the birthday wheel dialog, seeded with the stored birthday or today. Confirming stores
	 * the date, derives the star sign and age, and shows the date text.
	 */
	private void popSelectData(){
		View timePicketView = mInflater.inflate(R.layout.timepicker, null);
		WheelView view1=(WheelView)timePicketView.findViewById(R.id.year );
		ScreenInfo mScreenInfo = new ScreenInfo(this);
		mWheelMain = new WheelMain(mContext, timePicketView);
		mWheelMain.screenheight = mScreenInfo.getHeight();
		// Formatting and reparsing today sets the Calendar to midnight of today. If JudgeDate
		// rejects the text, the Calendar keeps the current instant.
		String initDate = dateFormat.format(new Date());
		// 得到当前日期的 年、月、日
		Calendar mCalendar = Calendar.getInstance();
		if (JudgeDate.isDate(initDate, "yyyy-MM-dd")) {
			try {
				mCalendar.setTime(dateFormat.parse(initDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
			if(yearStr.equals("")||monthStr.equals("")||dayStr.equals("")){
				int year = mCalendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, which matches the monthStr-1 passed in the other
				// branch.
				int month = mCalendar.get(Calendar.MONTH);
				int day = mCalendar.get(Calendar.DAY_OF_MONTH);
				mWheelMain.initDateTimePicker(year, month, day);
			}else{
				mWheelMain.initDateTimePicker(Integer.valueOf(yearStr), Integer.valueOf(
						monthStr)-1, Integer.valueOf(dayStr));
			}

		final CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder().setTitle("选择日期")
				.setView(timePicketView)
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The text from getTime is split on "-" into three parts, so it must have the
				// yyyy-MM-dd shape. monthStr stays one-based for updateTitle.
				choiceDate = mWheelMain.getTime();
				yearStr = choiceDate.split("-")[0];
				monthStr = choiceDate.split("-")[1];
				dayStr = choiceDate.split("-")[2];
				updateTitle(Integer.valueOf(monthStr), Integer.valueOf(dayStr));
				constellationView.setText(constellation);
				
				// Age is the current calendar year minus the birth year, ignoring month and day.
				// Year parts that differ by 30 always give 30.
				Calendar calendar=Calendar.getInstance();  
		        int nowYear=calendar.get(Calendar.YEAR);  
				ageView.setText(nowYear
						- Integer.valueOf(yearStr)+"");
				ageInfoView.setText(choiceDate);
			}
		});
		dialog.show();
	}
	
	/**
	 * 根据月份和日期计算星座
	 * @param month
	 * @param day_of_month
	 */
	private void updateTitle(int month,int day_of_month){
		// Maps a one-based month and a day to a star-sign name stored in constellation. December
		// is folded to 0 so the range spanning the year end is written with 0. For example, month
		// 12 day 25 becomes 0/25, fails the "0 and ≤21" test and matches the "0 and ≥22" branch.
		month=month==12?0:month;
		if(month==3&&day_of_month>=21||month==4&&day_of_month<=19){
			constellation="白羊座";//3.21-4.19
		}else if(month==4&&day_of_month>=20||month==5&&day_of_month<=20){
			constellation="金牛座";//4.20-5.20
		}else if(month==5&&day_of_month>=21||month==6&&day_of_month<=21){
			constellation="双子座";//5.21-6.21
		}else if(month==6&&day_of_month>=22||month==7&&day_of_month<=22){
			constellation="巨蟹座";//6.22-7.22
		}else if(month==7&&day_of_month>=23||month==8&&day_of_month<=22){
			constellation="狮子座";//7.23-8.22
		}else if(month==8&&day_of_month>=23||month==9&&day_of_month<=22){
			constellation="处女座";//8.23-9.22
		}else if(month==9&&day_of_month>=23||month==10&&day_of_month<=23){
			constellation="天秤座";//9.23-10.23
		}else if(month==10&&day_of_month>=24||month==11&&day_of_month<=22){
			constellation="天蝎座";//10.24-11.22
		}else if(month==11&&day_of_month>=23||month==0&&day_of_month<=21){
			constellation="射手座";//11.23-12.21
		}else if(month==0&&day_of_month>=22||month==1&&day_of_month<=19){
			constellation="摩羯座";//12.22-1.19
		}else if(month==1&&day_of_month>=20||month==2&&day_of_month<=18){
			constellation="水瓶座";//1.20-2.18
		}else if(month==2&&day_of_month>=19||month==3&&day_of_month<=20){
			constellation="双鱼座";//2.19-3.20
		}
	}
	
	/**
	 * Asks for confirmation, naming the friend by remark, or by nickname when the remark is null
	 * or empty. It then posts the encrypted user ids to the delete endpoint.
	 */
	public void delFriend(){
		String remarks = friendEntity.getRemarks();
		String userRemarks;
		if(remarks==null||remarks.equals("")){
			userRemarks = friendEntity.getUserNickname();
		}else{
			userRemarks = remarks;
		}
		CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder().setTitle("提示")
				.setMsg("确定要删除" + userRemarks)
				.setTitieVisibility(false).showBottomLine()
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		
		dialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				token = QueueDialog.show(mContext, dialogSetting);
				token.setsListener(new MyResultListener(mContext));
				final String userId = friendEntity.getUserId();
				HashMap<String, String> map = new HashMap<String, String>();
				
				// Both ids are RSA-encrypted with the app's public key before being sent.
				map.put("fromUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, ownerId));
				map.put("toUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, userId));
				
				Netroid.queryEntity(mContext, Config.JSON_USER_DelFriend, map, new Listener<String>() {
					@Override
					public void onSuccess(String content) {
						token.close();
						UserQueryResultData data = new UserQueryResultData();
						data.parseData(content, 1007);
						MyApplication.getInstance().checkLoginStatus(PersonInfoActivity.this, data.getResult());
						// On result "1", the friend and their recent messages are removed from the
						// local database, observers are notified, and the screen closes with
						// result 2001. The server's tag is shown as a toast for every success
						// response.
						if(data.getResult().equals("1")){
							SQLiteDataController.delFriend(ownerId, userId);
							SQLiteDataController.clearNearlyFriendMsgById(ownerId, userId);
							postResolver();
							setResult(2001);
							finish();
						}
						ToastDialog.show(PersonInfoActivity.this, data.getTag(), 0);
					}
					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						token.close();
						ToastDialog.show(PersonInfoActivity.this, "网络状态异常，请稍后重试", 0);
					}
				});
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Registers a SendObserver, then inserts empty values at the friends URI so observers of that
	 * URI are notified. The observer is registered once and released in onDestroy.
	 */
	private void postResolver(){
		ContentResolver resolver = mContext.getContentResolver();
		final Uri addUri = Uri.parse("content://com.gemall.gaixuntong.contacts/friends");
		if(sendObserver == null){
			sendObserver = new MainFragmentContacts.SendObserver(new Handler());
			resolver.registerContentObserver(addUri, true, sendObserver);
		}
		ContentValues values = new ContentValues();
		resolver.insert(addUri, values);
	}
	
	/**
	 * Whole-string match. It accepts a local part of letters, digits, "_", "-" or ".", then "@",
	 * then dot-terminated labels or a bracketed dotted-number prefix, and a final part of 2–4
	 * letters or 1–3 digits. An empty string fails, so saving requires an email.
	 */
	public boolean isEmail(String email){ 
		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
		Pattern p = Pattern.compile(str); 
		Matcher m = p.matcher(email); 
		return m.matches(); 
	}
	
	/**
	 * 修改昵称
	 */
	private void updateNickName() {
		final String nickName = nickET.getText().toString();
		final String email = mailboxET.getText().toString();
		// Validation runs before any dialog opens: an empty nickname, or a mailbox that fails
		// isEmail, only shows a toast.
		if(nickName.equals("")){
			ToastDialog.show(this, "昵称必填！", 0);
		}else if(!isEmail(email)){
			ToastDialog.show(this, "邮箱格式错误！", 0);
		}else {
			token = QueueDialog.show(mContext, dialogSetting);
			token.setsListener(new MyResultListener(mContext));
		
			// Values are captured as finals so the success callback stores exactly what was sent
			// into friendEntity.
			final String userAge = ageView.getText().toString();
			final String userAgeInfo = ageInfoView.getText().toString();
			
			final String constellation = constellationView.getText().toString();	// 星座
			final String company = companyET.getText().toString();
			final String job = jobView.getText().toString();
			final String school = schoolET.getText().toString();
			final String city = hometown.getText().toString(); 				// 故乡
			final String addr = addrView.getText().toString();				// 所在地
			final String userSign = descET.getText().toString();	// 自我介绍
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", UserSp.getInstance(mContext).getToken(""));
			// The user id is encrypted twice, once as tokenUserId and once as userId. The other
			// fields travel as plain text.
			String pasUser = RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId(""));
			params.put("tokenUserId", pasUser);
			params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(mContext).getUserId("")));
			params.put("userNickname", nickName);
			params.put("userAge", userAge);
			params.put("constellation", constellation);
			params.put("job", job);
			params.put("company", company);
			params.put("school", school);
			params.put("city", city);
			params.put("addr", addr);
			params.put("email", email);
			params.put("userBirthday", userAgeInfo);
			params.put("specialSign", userSign);
			
			String sextype;
			if (userSex.equals("男")) {
				sextype = "1";
			} else if(userSex.equals("女")) {
				sextype = "2";
			} else {
				sextype = "0";
			}	
			params.put("userSex", sextype);
		
			final String s = sextype;
			Netroid.saveEntity(Config.JSON_USER_jsonUpdateUser, params, new Listener<String>() {
				@Override
				public void onSuccess(String content) {
					token.close();
					System.out.println("content : " + content);
					UserQueryResultData data = new UserQueryResultData();
					data.parseData(content, 1006);
					MyApplication.getInstance().checkLoginStatus(mContext, data.getResult());
					// On success, the new nickname and signature go to preferences, and every sent
					// field is copied into friendEntity, which the back handlers return. An
					// ordered broadcast carries the new nickname.
					if("1".equals(data.getResult())){
						ToastDialog.show(PersonInfoActivity.this, "更新成功", 0);
						UserSp.getInstance(mContext).setUserNickName(nickName);
						UserSp.getInstance(mContext).setUserSignName(userSign);

						friendEntity.setUserNickname(nickName);
						friendEntity.setUserAge(userAge);
						friendEntity.setConstellation(constellation);
						friendEntity.setJob(job);
						friendEntity.setCompany(company);
						friendEntity.setSchool(school);
						friendEntity.setCity(city);
						friendEntity.setAddr(addr);
						friendEntity.setEmail(email);
						friendEntity.setUserBirthday(userAgeInfo);
						friendEntity.setSpecialSign(userSign);
						friendEntity.setUserSex(s);
						
						Intent intent = new Intent();
						intent.putExtra("userNickName", nickName);
						intent.setAction("com.dratetix.gaixuntong.im.changeuserinfo");
						sendOrderedBroadcast(intent, null);
					}else{
						ToastDialog.show(PersonInfoActivity.this, data.getTag(), 0);
					}
					
				}
				
				@Override
				public void onError(NetroidError error) {
					super.onError(error);
					token.close();
					ToastDialog.show(PersonInfoActivity.this, "网络状态异常，请稍后重试", 0);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		
		// Editing actions (birthday, regions, star sign, save) run only in edit mode; otherwise
		// the submit button deletes the friend.
		switch (v.getId()) {
		case R.id.start_chat_main_back_btn:
			// Returns result 2002 with the possibly updated friendEntity.
			Intent intent = new Intent();
			intent.putExtra("friendEntity", friendEntity);
			setResult(2002,intent);
			finish();
			break;
		case R.id.create_group_next_main_remarks_btn:		// 设置备注
			modifyRemarks();
			break;
		case R.id.personal_info_main_age_content:			// 年龄
			if(ownerId.equals(friendEntity.getUserId())&&clickType.equals("1")){
				popSelectData();
			}
			break;
		case R.id.personal_info_main_addr_content:			// 所在地
			if(ownerId.equals(friendEntity.getUserId())&&clickType.equals("1")){
				popSelectAddr("所在地", addrView, 1);
			}
			break;
		case R.id.personal_info_main_hometown_content:		// 故乡
			if(ownerId.equals(friendEntity.getUserId())&&clickType.equals("1")){
				popSelectAddr("故乡", hometown, 2);
			}
			break;
		case R.id.personal_info_main_constellation:		// 星座
			if(ownerId.equals(friendEntity.getUserId())&&clickType.equals("1")){
				// The result arrives in onActivityResult with request code 13.
				startActivityForResult(new Intent(mContext, com.dratetix.gaixuntong.im.ui.Select_Constellation.class), 13);
			}
			break;
		case R.id.personal_info_main_submit:				// 提交
			if(ownerId.equals(friendEntity.getUserId())&&clickType.equals("1")){
				updateNickName();
			}else{
				delFriend();
			}
			break;
		}

	}
	
	
	/**
	 * 设置备注
	 */
	private void modifyRemarks(){
		// Sends the remark only if it differs from userRemarks. userRemarks is set before the
		// request, so submitting the same text again sends nothing.
		final String remarks = remarksET.getText().toString();
		if(userRemarks == null || !userRemarks.equals(remarks)){
			token = QueueDialog.show(mContext, dialogSetting);
			token.setsListener(new MyResultListener(mContext));
			userRemarks = remarks;
			final String userId = friendEntity.getUserId();
			String pasUser = RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId(""));
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", pasUser);
			params.put("markUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, userId));
			params.put("nick", remarks);
			Netroid.queryEntity(mContext, Config.JSON_USER_MODIFY_REMARKS, params, new Listener<String>() {
				@Override
				public void onSuccess(String content) {
					token.close();
					UserQueryResultData data = new UserQueryResultData();
					// Here the return value of parseData, not getResult, decides success. A value
					// of 1 stores the remark in friendEntity and the local database and notifies
					// observers.
					int result = data.parseData(content, 1029);
					MyApplication.getInstance().checkLoginStatus(mContext, data.getResult());
					if(1 == result){
						friendEntity.setRemarks(remarks);
						SQLiteDataController.updateRemarks(userId, remarks);
						postResolver();
					}
					ToastDialog.show(PersonInfoActivity.this, data.getTag(), 0);
				}
				
				@Override
				public void onError(NetroidError error) {
					super.onError(error);
					token.close();
					ToastDialog.show(PersonInfoActivity.this, "网络状态异常，请稍后重试", 0);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 is job, 11 is region search, 12 is hometown and 13 the star sign
		// (Select_Constellation); -1 is RESULT_OK. Region
		// results are joined with no separator, so opening the wheel picker on such a value yields
		// a single part that matches no province name.
		if(data != null){
			switch (requestCode) {
			case 1:		// 职业
				jobView.setTextColor(getResources().getColor(android.R.color.black));
				jobView.setText(data.getStringExtra("result"));
				break;
			case 11:	// 搜索地区
				if(-1 == resultCode){
					city = data.getParcelableExtra("city");
					addrView.setTextColor(getResources().getColor(android.R.color.black));
					addrView.setText(city.getProvince()+""+city.getCity() + city.getDistrict());
				}
				break;
			case 12:	// 故乡
				if(-1 == resultCode){
					city = data.getParcelableExtra("city");
					hometown.setTextColor(getResources().getColor(android.R.color.black));
					hometown.setText(city.getProvince() + "" + city.getCity() + city.getDistrict());
				}
				break;
			case 13:	// 星座
				// No resultCode check here, so any returned intent sets the text.
				constellationView.setText(data.getStringExtra("constellation"));
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled. It returns result 2001 (the back button
		// uses 2002) with friendEntity and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("friendEntity", friendEntity);
			setResult(2001,intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private boolean flash = false;
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs once per arming of flash. On the next finger-down, if the focused view is an
		// EditText and the touch falls outside its bounds, it hides the keyboard, hides the cursor
		// and submits the remark. flash is cleared either way, and the cast holds because
		// isShouldHideInput returns true only for an EditText.
		if(ev.getAction()==MotionEvent.ACTION_DOWN&&flash){
			View v = getCurrentFocus();				/* 获取当前焦点控件 */
			System.out.println("flash : " + isShouldHideInput(v,ev));
			if(isShouldHideInput(v,ev)){
				hideSoftInput(v.getWindowToken());	/* 隐藏键盘 */
				EditText et = (EditText)v;
				et.setCursorVisible(false);
				modifyRemarks();
			}
			flash = false;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
		    int[] l = { 0, 0 };
		    v.getLocationInWindow(l);
		    // Bounds come from the view's window location, and the right edge adds remarksET's
		    // width to the view's own width. Touches strictly inside these bounds return false.
		    int left = l[0], top = l[1], buttom = top + v.getHeight(), right = left + v.getWidth()+remarksET.getWidth();
		    if (event.getX() > left && event.getX() < right
		        && event.getY() > top && event.getY() < buttom) {
		        // 点击EditText的事件，忽略它。
		        return false;
		    } else {
		        return true;
		    }
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
	
	/**
	 * A null window token is ignored. HIDE_NOT_ALWAYS hides the keyboard unless it was shown with
	 * a forced request.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	/**
	 * Wheel adapter for region arrays that renders each item with the wheelcity_country_layout row
	 * and its name text view. getItem returns the base adapter's view unchanged.
	 */
	public class CountryAdapter<T> extends ArrayWheelAdapter<RegionBean>{

		/**

		 * Constructor

		 * 

		 * @param context

		 *            the current context

		 * @param items

		 *            the items

		 */

		public CountryAdapter(Context context, RegionBean[] items){

			super(context, items);

			//set text appearance

			setItemTextResource(R.id.wheelcity_country_name);
			setItemResource(R.layout.wheelcity_country_layout);

		}

		@Override

		public View getItem(int index, View cachedView, ViewGroup parent){

			View view = super.getItem(index, cachedView, parent);

			return view;

		}

	}

}
