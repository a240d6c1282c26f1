package com.dratetix.gaixuntong.im.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.DyListAdapter;
import com.dratetix.gaixuntong.im.bean.Comment;
import com.dratetix.gaixuntong.im.bean.PageMap;
import com.dratetix.gaixuntong.im.bean.ReBean;
import com.dratetix.gaixuntong.im.dialog.ActionSheetDialog;
import com.dratetix.gaixuntong.im.dialog.ToastDialog;
import com.dratetix.gaixuntong.im.dynamic.view.XListView;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.DyInfoPageResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.DynamicMessage;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.activity.DynamicItem;
import com.dratetix.gaixuntong.im.ui.activity.PutNewDynamic;
import com.dratetix.gaixuntong.im.ui.activity.RecommendBg;
import com.dratetix.gaixuntong.im.ui.activity.UserHomePage;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.dratetix.gaixuntong.im.util.ImageTools;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.SystemUtil;
import com.dratetix.gaixuntong.im.util.TimeUtils;
import com.dratetix.gaixuntong.im.view.DYBottom;
import com.dratetix.gaixuntong.im.view.GXTTitleBar;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MainFragmentDynamic extends Fragment implements XListView.IXListViewListener{
	private GXTTitleBar mGXTTitleBar;
	private RelativeLayout dy_header_layout;
	private LinearLayout dy_newslayout2;
	private TextView news,nickname;
	private BroadcastReceiver mNewsReceiver = new BroadcastReceiver() {					//更新未读消息
		
		@Override
		public void onReceive(Context context, Intent intent) {
			set_news();
		}
	};
	private Uri photoUri; 
	private ImageView news_head,BG;
	private int putnewdynamic_result=1001,dynamicitem_result=1002;
    private MainBottomListener mMainBottomListener;
	private XListView mListView;
	private TextView loadmore;
	private int page=1,type_refresh=0,type_loadmore=1;
	private int pageSize,nowSize;
	private boolean isLoadingMore;
	private DyListAdapter mAdapter;
	private DYBottom bottom_layout;
	private ProgressBar mProgressBar,footer_bar;
	private View contentview;
    private MenuActivity.OpenMenuListener mOpenMenuListener;
    private MainFragmentMessage.BottomChangeListener mBottomChangeListener;
    private Context mContext;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentview !=null) return contentview;
		mContext=getActivity();
		contentview = inflater.inflate(R.layout.mainfragmentdynamic, container, false);
		mGXTTitleBar=(GXTTitleBar) contentview.findViewById(R.id.main_dy_titlebar);
		mListView=(XListView) contentview.findViewById(R.id.dy_listview);
		bottom_layout=(DYBottom) contentview.findViewById(R.id.dy_bottom_input);
		BG=(ImageView) contentview.findViewById(R.id.dy_trends_bg);
		FrameLayout.LayoutParams	layoutParams = new FrameLayout.LayoutParams(MyApplication.getInstance().getdWidth(), MyApplication.getInstance().getdWidth());
		BG.setLayoutParams(layoutParams);
		View headerview = inflater.inflate(R.layout.dy_list_header, null);
		dy_header_layout=(RelativeLayout) headerview.findViewById(R.id.dy_header_layout);
		dy_newslayout2=(LinearLayout) headerview.findViewById(R.id.dy_newslayout2);
		news=(TextView) headerview.findViewById(R.id.dy_tv_news);
		news_head=(ImageView) headerview.findViewById(R.id.news_head);
		nickname=(TextView) headerview.findViewById(R.id.dy_header_name);
		mProgressBar=(ProgressBar) headerview.findViewById(R.id.request_pb);
		nickname.setVisibility(View.VISIBLE);
		dy_header_layout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (MyApplication.getInstance().getdWidth()*0.7)));		
		nickname.setText(UserSp.getInstance(mContext).getUserNickName(""));
		View footerview = inflater.inflate(R.layout.dy_list_footer, null);
		loadmore=(TextView) footerview.findViewById(R.id.footer_more);
		footer_bar=(ProgressBar) footerview.findViewById(R.id.footer_progressBar);
		mListView.addHeaderView(headerview);
		inittitlebar();
		setListViewScrol();
		mAdapter=new DyListAdapter(mContext, new ArrayList<PageMap>(), new BottomInputListener() {				
			@Override
			public void ShowBottomInput(boolean need, PageMap data,Comment comdata,int ty,DYBottom.updateListListener ul,int po) {
				if (need) {
					bottom_layout.setVisibility(View.VISIBLE);
					mMainBottomListener.ShowMainBottm(false);
					bottom_layout.execute(data, comdata, ty,ul,po);
				}else {
					SystemUtil.hideSoftKeyborad(getActivity());
					bottom_layout.setVisibility(View.GONE);
					mMainBottomListener.ShowMainBottm(true);
				}				
			}

			@Override
			public void ItemClickListener(PageMap data,  int po) {
				Intent in = new Intent(mContext, DynamicItem.class);
				in.putExtra("info_id", data.getDyInfo().getId());
				in.putExtra("posistion", po);
				in.putExtra("needResult", true);
				getParentFragment().startActivityForResult(in, dynamicitem_result);				
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.addFooterView(footerview);
		requestData(type_refresh);
		init();	
		headerview.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showActionSheet();
			}
		});		
		setBG();
		return contentview;
	}
	
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainFragmentDynamic");
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
	private void setListViewScrol() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {				
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (bottom_layout.getVisibility()==View.VISIBLE) {
					bottom_layout.setVisibility(View.GONE);
					mMainBottomListener.ShowMainBottm(true);
					SystemUtil.hideSoftKeyborad(getActivity());
				}
				if (scrollState==0 ) {
					if (view.getFirstVisiblePosition()==0) {
						mGXTTitleBar.changecolor(false);
					}
					if (view.getLastVisiblePosition()==view.getCount()-1) {
						if (nowSize<pageSize) {
							if (isLoadingMore) return;
							isLoadingMore=true;
							footer_bar.setVisibility(View.VISIBLE);
							loadmore.setVisibility(View.GONE);
							requestData(type_loadmore);
						}else {
							footer_bar.setVisibility(View.GONE);
							loadmore.setVisibility(View.VISIBLE);						
						}	
					}				
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
				if (view.getFirstVisiblePosition()>1) {
					mGXTTitleBar.changecolor(true);
				}
			}
		});
	}

	private void init() {
		dy_newslayout2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext, DynamicMessage.class));
				SharedPreferences preferences= mContext.getSharedPreferences("DYNewsConfig", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=preferences.edit();
				editor.putInt("coun", 0);
				editor.commit();
				set_news();
			}
		});
		nickname.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,UserHomePage.class);
				intent.putExtra("user_id",  UserSp.getInstance(mContext).getUserId(""));
				intent.putExtra("u_id",  UserSp.getInstance(mContext).getId(-1));
				intent.putExtra("user_name",  UserSp.getInstance(mContext).getUserNickName(""));
				intent.putExtra("user_head",  UserSp.getInstance(mContext).getUserHead(""));
				intent.putExtra("user_gw",  UserSp.getInstance(mContext).getKeyUserGainumber(""));
				mContext.startActivity(intent);
			}
		});
		set_news();
	}
    private void set_news() {
		SharedPreferences preferences= mContext.getSharedPreferences("DYNewsConfig", Context.MODE_PRIVATE);
		int coun=preferences.getInt("coun", 0);
		if (coun>0) {
			dy_newslayout2.setVisibility(View.VISIBLE);
			news.setText(coun+"条新消息");
			ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(preferences.getString("head", "")), news_head, ImageTools.getdisplayimageoptions(), null);
			mBottomChangeListener.changedynamic(true);
		}else {
			dy_newslayout2.setVisibility(View.GONE);
			mBottomChangeListener.changedynamic(false);
		}
	}
	public void hintBootm(){
		bottom_layout.setVisibility(View.GONE);
		mMainBottomListener.ShowMainBottm(true);
	}
	@Override
	public void onRefresh() {
		requestData(type_refresh);		
	}
	public void addOpenMenuListener(MenuActivity.OpenMenuListener ol) {
		mOpenMenuListener=ol;
	}
	public void addBottomChangeListener(MainFragmentMessage.BottomChangeListener bl){
		mBottomChangeListener=bl;
	}
	public void addMainBottomListener(MainBottomListener ml){
		mMainBottomListener=ml;
	}
	public void changehead(String path){
		if (mGXTTitleBar!=null) {
			mGXTTitleBar.changeHead(path);
		}
	}	
	private void inittitlebar() {
		mGXTTitleBar.init_dytitlebar(R.drawable.icon_add3, new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {		
				getParentFragment().startActivityForResult(new Intent(mContext, PutNewDynamic.class), putnewdynamic_result);
			}
		}, mOpenMenuListener);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==putnewdynamic_result) {
			if (data!=null) {
				boolean re = data.getExtras().getBoolean("refresh");
				if (re) {
					requestData(type_refresh);
				}
			}
		}else if (requestCode==dynamicitem_result) {
			if (data!=null) {
				int p = data.getExtras().getInt("posistion");
				if (mAdapter!=null) {
					boolean del = data.getExtras().getBoolean("del");
					if (del) {
						mAdapter.updatechangeitem(null, p, null, true);
					}else {
						ReBean rb=(ReBean) data.getExtras().getSerializable("rebean");
						mAdapter.updatechangeitem((PageMap)data.getExtras().getSerializable("changeitem"), p,rb, false);
					}				
				}
			}
		}else if (requestCode == Crop.REQUEST_PICK) {
			if (resultCode == getActivity().RESULT_OK&&data!=null) {
				beginCrop(data.getData());
	        } 
		}
		else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == getActivity().RESULT_OK&&data!=null) {
	            requestDataUploadPic(Crop.getOutput(data));
	        } 
		}
		else if (requestCode == 3001) {
			if (resultCode == getActivity().RESULT_OK) {
					beginCrop(photoUri);
			} else if (photoUri != null) {
				getActivity().getContentResolver().delete(photoUri, null, null);
				photoUri = null;
			}
		}
		else if(requestCode == 3002){//选择推荐背景页面
			if(null!=data){
				boolean change = data.getBooleanExtra("change", false);
				if(change){
					setBG(UserSp.getInstance(mContext).getUserSYSTEMBg(1));
				}
			} 
		}
	}
    public void requestData(final int type){
        mProgressBar.setVisibility(View.VISIBLE);
    	Map<String, String> params = new HashMap<String, String>();   
    	params.put("uId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(UserSp.getInstance(getActivity()).getId(1))));	
    	params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(getActivity()).getUserId("")));	
    	if (type==type_refresh) {
    		page=1;
    		params.put("page", String.valueOf(page));
		}else if (type==type_loadmore) {
			params.put("page", String.valueOf(page+1));
		}
    	params.put("pagesize", "8");
		Netroid.getEloquenceList(mContext, Config.JSON_DY_INFO_PAGE_Frinends_PATH ,params, new Listener<String>(){

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				DyInfoPageResultData data = new DyInfoPageResultData();
				data.parseData(content, 1010);
				MyApplication.getInstance().checkLoginStatus(getActivity(), data.getResult());
				if(data.getResult().equals("1")){
					pageSize=data.getmDyInfos().getPage().getTotalRow();
					if (type==type_refresh) {
						if (mAdapter!=null) {
							mAdapter.setBean((List) data.getmDyInfos().getPage().getList());
						}
					}else {
						mAdapter.addBean((List) data.getmDyInfos().getPage().getList());
						page++;
					}
					nowSize=mAdapter.getCount();
				}else if(data.getResult().equals("0")){
					ToastDialog.show(getActivity(), data.getTag(), 0);
				}
			}
			@Override
			public void onError(NetroidError error) {
				ToastDialog.show(getActivity(), "网络连接异常,请检查网络状态", 0);
				super.onError(error);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				mProgressBar.setVisibility(View.GONE);
				footer_bar.setVisibility(View.GONE);
				if (type==type_loadmore) {
					isLoadingMore=false;
				}
			}
			
		});
    }	
	public interface BottomInputListener{
		void ShowBottomInput(boolean need, PageMap data,Comment comdata, int type,DYBottom.updateListListener ul,int po);
		void ItemClickListener(PageMap data, int po);
	}
	public interface MainBottomListener{
		void ShowMainBottm(boolean show);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getActivity().registerReceiver(mNewsReceiver, new IntentFilter(
				"com.dratetix.gaixuntong.im.get_dymessage"));
	}
	@Override
	public void onResume() {
		super.onResume();
		if(nickname!=null){
			nickname.setText(UserSp.getInstance(mContext).getUserNickName(""));
		}
        MobclickAgent.onPageStart("MainFragmentDynamic");
        set_news();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mNewsReceiver);
	}
	//选择系统照片
	private void showActionSheet() {
		String sdcardState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			T.showLong(mContext, "sdcard已拔出，不能选择照片");
		}else {
			ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext)
			.builder().setCancelable(false).setCanceledOnTouchOutside(false)
			.setTitle("更换背景图片")
			.addSheetItem("相 册", ActionSheetDialog.SheetItemColor.Gra, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); 
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					try {
						 getParentFragment().startActivityForResult(intent, Crop.REQUEST_PICK); 
					} catch (ActivityNotFoundException e) {          
						Toast.makeText(mContext, R.string.crop__pick_error,Toast.LENGTH_SHORT).show();
					}
				}
			}).addSheetItem("相  机", ActionSheetDialog.SheetItemColor.Gra,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
							SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
							String filename = timeStampFormat.format(new Date());
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, filename);
							photoUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); 
							getParentFragment().startActivityForResult(intent, 3001); 
						}
					}).addSheetItem("推 荐", ActionSheetDialog.SheetItemColor.Gra, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent in = new Intent(mContext, RecommendBg.class);
							getParentFragment().startActivityForResult(in,3002);
						}
					});
			actionSheetDialog.show();
		}
	}	
	private void beginCrop(Uri source) {
        final String ASPECT_X="aspect_x", ASPECT_Y="aspect_y";
        Random ra =new Random();
		new File(Config.IMAGES_FOLDER).mkdirs();
		Uri outputUri =Uri.fromFile(new File(Config.IMAGES_FOLDER, "cropped" +ra.nextInt(100000)));  
        Intent cropIntent = new Intent();  
        cropIntent.setData(source);  
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        cropIntent.putExtra(ASPECT_X, 1);  
        cropIntent.putExtra(ASPECT_Y, 1);  
        cropIntent.setClass(mContext, CropImageActivity.class);
		getParentFragment().startActivityForResult(cropIntent,Crop.REQUEST_CROP);
	}
	//更改动态背景
	private void requestDataUploadPic(Uri uri) {
		File bg=new File(uri.toString().replace("file://", ""));
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("tokenUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey,UserSp.getInstance(mContext).getUserId("") ));
		params.addQueryStringParameter("token", RSACoder.encryptByPubkey(MyEncryptor.pubkey,UserSp.getInstance(mContext).getToken("") ));	
		params.addBodyParameter("picName", "trends_bg" + TimeUtils.getCurrentTime());
		params.addBodyParameter("userId",RSACoder. encryptByPubkey(MyEncryptor.pubkey,UserSp.getInstance(mContext).getUserId("") ));
		params.addBodyParameter("file", bg);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.JSON_DY_INFO_UPLOAD_DYBGPIC_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						System.out.println("更改动态背景"+ responseInfo.result);
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							MyApplication.getInstance().checkLoginStatus(getActivity(), obj.optString("result"));
							if ("1".equals(obj.optString("result"))) {
								String path = obj.optString("tag");
								UserSp.getInstance(mContext).setUserBg(path.substring(path.indexOf(":")+1, path.length()));
								UserSp.getInstance(mContext).setUserSYSTEMBg(0);
								setBG();
								Toast.makeText(mContext, "上传完成", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						T.showLong(mContext, "网络异常！上传图片失败！");
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					
					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}
	private void setBG() {
		int bgtype = UserSp.getInstance(getActivity()).getUserSYSTEMBg(1);
		if (bgtype==0) {
			DisplayImageOptions	option2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.dybg_1)
			.showImageForEmptyUri(R.drawable.dybg_1)
			.showImageOnFail(R.drawable.dybg_1).cacheInMemory(true)
			.cacheOnDisk(false).considerExifParams(true).build();
			ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(UserSp.getInstance(getActivity()).getUserBg("")),BG, option2, null);
		}else if (bgtype>0) {
			setBG(bgtype);
		}	
	}
	
	private void setBG(int select){
		int set_select=R.drawable.dybg_1;		
		switch (select) {
		case 1:
			set_select=R.drawable.dybg_1;
			break;
		case 2:
			set_select=R.drawable.dybg_2;
		break;
		case 3:
			set_select=R.drawable.dybg_3;
		break;
		case 4:
			set_select=R.drawable.dybg_4;
		break;
		case 5:
			set_select=R.drawable.dybg_5;
		break;
		default:
			break;
		}
		BG.setImageResource(set_select);
	}
}
