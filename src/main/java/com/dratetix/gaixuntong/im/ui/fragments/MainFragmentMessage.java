/*
 * Shows the recent-conversations list and keeps it current from XMPP session events, two broadcast
 * actions and the adapter's own reload callback. onAttach makes sure a system-notice friend row
 * exists and registers the listeners and receiver that onDetach later removes; onResume binds
 * GXTService and reloads, and onPause unbinds it. loadData is the single place the list is rebuilt
 * from SQLite, always putting the notice row first and any roomFlag -1 entry second. onNewMessage
 * reloads on every message and, when its third flag is true, vibrates, plays a sound and hands the
 * message to the bound service.
 */
package com.dratetix.gaixuntong.im.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.MessageAdapter;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.ChatActivity;
import com.dratetix.gaixuntong.im.ui.MenuActivity;
import com.dratetix.gaixuntong.im.ui.MucChatActivity;
import com.dratetix.gaixuntong.im.ui.activity.Notice;
import com.dratetix.gaixuntong.im.util.SoundManager;
import com.dratetix.gaixuntong.im.view.GXTTitleBar;
import com.dratetix.gaixuntong.im.xmpp.MChatMessage;
import com.dratetix.gaixuntong.im.xmpp.XmppServerManager;
import com.dratetix.gaixuntong.im.xmpp.listener.AuthStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageListener;
import com.dratetix.gaixuntong.im.xmpp.service.GXTService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainFragmentMessage extends Fragment  implements AuthStateListener,MessageListener{
   private String mUserId;
   private PullToRefreshListView mListView;
   private MessageAdapter mAdapter;
   private GXTTitleBar mTopTitleBar;
   private MenuActivity.OpenMenuListener mOpenMenuListener;
   private List<FriendEntity> mListBean;
   //是否有新消息
   private boolean hasunreadnews=false;
   private Vibrator vibrator; 
   View contentview;
   private RelativeLayout nochat_layout;
   private BottomChangeListener mBottomChangeListener;
   
   @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	   System.out.println("MainFragmentMessage:onCreateView");
	   // The inflated view is cached and returned on later calls, so the click listener, mUserId
	   // and the title bar are set up only on the first call.
	   if (contentview!=null) {
		   return contentview;
	   }
	contentview=inflater.inflate(R.layout.mainfragmentmessage, container,false);
	mListView=(PullToRefreshListView) contentview.findViewById(R.id.message_listView);
	// Pull-to-refresh is turned off; the list changes only through loadData.
	mListView.setMode(PullToRefreshBase.Mode.DISABLED);
	mTopTitleBar=(GXTTitleBar) contentview.findViewById(R.id.top_title_bar);
	nochat_layout=(RelativeLayout) contentview.findViewById(R.id.rl_no_chat);
	setItem();
	// loadData compares list entries against this id to find the notice row.
	mUserId = UserSp.getInstance(getActivity()).getUserId(null);
	initTopTitleBar();
	return contentview;
}
   
   /**
    * Vibrator pattern: wait 100 ms, vibrate 200 ms, pause 100 ms, vibrate 200 ms; onNewMessage
    * plays it once because it passes repeat -1.
    */
   long[] pattern = {100,200,100,200};  
   /**
    * 1 means vibrate on new messages; read from UserSp in onAttach and replaced by broadcasts
    * whose Type extra is 2.
    */
   private int shake=1;
   @Override
   public void onAttach(Activity activity) {
	   super.onAttach(activity);
	   System.out.println("MainFragmentMessage:onAttach");
	  // The current user's id serves as both ids of the notice row; it is inserted only when
	  // missing, so loadData can usually find it in the database.
	  String friendId=UserSp.getInstance(getActivity()).getUserId("");
	   boolean isnotice = SQLiteDataController.isFriendExist(friendId, friendId);
	  if (!isnotice) {
			SQLiteDataController.addFriendSimple(friendId, friendId, "notice","系统通知","暂无新消息...", "");
		}
	   XmppServerManager.getInstance(getActivity()).getSessionManager().addAuthStateChangeListener(this);
	   XmppServerManager.getInstance(getActivity()).getSessionManager().addMessageListener(this);
	   // Both actions go to one receiver; the single unregisterReceiver in onDetach removes every
	   // filter registered for it.
	   getActivity().registerReceiver(mReceiver, new IntentFilter("com.dratetix.gxt.im.setting"));
		getActivity().registerReceiver(mReceiver, new IntentFilter("com.juyou.im.action.update.news"));
	   shake=UserSp.getInstance(getActivity()).getKeyDong(1);
	   vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);  
   }
   
   private void setItem(){
	   mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   @Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			   // Position 1 is treated as the notice row that loadData puts at index 0; other rows
			   // are read back through getItemAtPosition and routed by roomFlag.
			   if (position==1) {
				   Intent intent=new Intent(getActivity(),Notice.class);
				   getActivity().startActivity(intent);
			   }else {
				   FriendEntity friend=(FriendEntity)parent.getItemAtPosition(position);
				   // Flags 0 and -1 open a one-to-one chat carrying the whole entity; flag 1
				   // builds a MucRoom whose JID is the userId plus Config.MUC_SERVICE; any other
				   // flag does nothing.
				   if (friend.getRoomFlag()==0||-1==friend.getRoomFlag()) {
					   Intent intent =new Intent(getActivity(),ChatActivity.class);
					   intent.putExtra("friend_entity", friend);
					   getActivity().startActivity(intent);
				}else if(1==friend.getRoomFlag()){
					   //群聊
					   MucRoom mucRoom = new MucRoom();
						mucRoom.setRoomJID(friend.getUserId()+Config.MUC_SERVICE);
						mucRoom.setRoomName(friend.getUserNickname());
						mucRoom.setRoomDesc(friend.getUserDescription());
						mucRoom.setRoomHeadUrl(friend.getUserHead());
						mucRoom.setRoomID(friend.getGroupId());
						Intent intent = new Intent(getActivity(),MucChatActivity.class);
		                intent.putExtra("muc_room", mucRoom);
		                getActivity().startActivity(intent);
				}
			   }
		  }
	});

   }

   //菜单滑动
   public void addOpenMenuListener(MenuActivity.OpenMenuListener l) {
		// Needs to be set before onCreateView, because the title bar and the first adapter take
		// the listener only when they are created.
		mOpenMenuListener = l;
	}
   //底部栏目是否有新的消息
   public void addBottomChangeListener(BottomChangeListener l){
		mBottomChangeListener=l;
	}

	//修改自己的头像
	public void changehead(String headurl){
		// The title bar exists only after onCreateView, so earlier calls are ignored.
		if (mTopTitleBar!=null) {
			mTopTitleBar.changeHead(headurl);
		}
	}
   
   //初始化标题栏
   private void initTopTitleBar() {
		mTopTitleBar.init_default(R.string.app_name,mOpenMenuListener);
	}
   @Override
   public void onAuthStateChange(int authState) {
	   // Codes 1, 2 and 3 select the failure, connecting and app-name titles; other codes leave
	   // the title unchanged.
	   switch (authState) {
		case 1:
			mTopTitleBar.changetitle(R.string.connet_fair);
			break;
		case 2:
			mTopTitleBar.changetitle(R.string.connet_conneting);
			break;
		case 3:
			mTopTitleBar.changetitle(R.string.app_name);
			break;

		default:
			break;
		}
   }
   @Override
   public boolean onNewMessage(MChatMessage message,boolean isGroupMsg,boolean str) {
		  loadData();
		if (str) {
			if (shake==1) {
				vibrator.vibrate(pattern , -1); 
			}
			SoundManager.getInstance(getActivity()).playSoundsById();
			// The service is null until onServiceConnected and again after disconnection, so the
			// message is forwarded only while bound.
			if(mGXTService != null){
				mGXTService.newMessage(message);
			}
		}
	   return false;
   }

    @Override
	public void onResume() {
		super.onResume();
		System.out.println("MainFragmentMessage:onResume");
		if (GXTService.isBackRun) {
			XmppServerManager.getInstance(getActivity()).reLogin();
		}
		MobclickAgent.onPageStart("MainFragmentMessage");
		XmppServerManager.getInstance(getActivity()).presenceOnline();
		// Binding on every resume is paired with unbindService in onPause.
		getActivity().bindService(new Intent(getActivity(),GXTService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
		loadData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("MainFragmentMessage:onPause");
		MobclickAgent.onPageEnd("MainFragmentMessage");
		getActivity().unbindService(mServiceConnection);
	}
	/**
	 * Reorders in place, e.g. [A, notice, P(-1), B] becomes [notice, P, A, B]. A null or empty
	 * result skips the reordering and leaves the empty-chat view as it was, but is still given to
	 * the adapter.
	 */
	public void loadData() {
		hasunreadnews=false;
		mTopTitleBar.changetitle(R.string.connet_loading);
		mListBean = SQLiteDataController.getNearlyFriendMsg(mUserId,0,100);
		if (mListBean != null && mListBean.size() > 0) {
			FriendEntity publicuser=null;
			FriendEntity newfriend=null;
			for(int i=0;i<mListBean.size();i++){
				// Only the first match is removed; breaking right after remove avoids skipping the
				// element that shifts into index i.
				if (mUserId.equals(mListBean.get(i).getUserId())) {
					newfriend=mListBean.get(i);
					mListBean.remove(i);
					break;
				}
			}
			for(int i=0;i<mListBean.size();i++){
				if (mListBean.get(i).getRoomFlag()==-1) {
					publicuser=mListBean.get(i);
					mListBean.remove(i);
					break;
				}
			}
			// Without a notice row among recent messages, one is loaded from the database, or else
			// built in memory with empty content and head.
			if (newfriend==null) {
				newfriend = SQLiteDataController.getNoteFriend(mUserId);
				if (newfriend == null) {
					newfriend=new FriendEntity();
					newfriend.setUserId(mUserId);
					newfriend.setUserName("notice");
					newfriend.setUserNickname("系统通知");
					newfriend.setContent("");
					newfriend.setUserHead("");
					
				}
			}
			mListBean.add(0, newfriend);
			if (publicuser!=null) {
				mListBean.add(1, publicuser);
			}
			// The notice and pinned rows count too, so their unread messages also light the bottom
			// tab.
			for (int i = 0; i < mListBean.size(); i++) {
				if (mListBean.get(i).getUnReadNum()>0) {
					hasunreadnews=true;
					break;
				}
			}
			// The empty-chat view is hidden only when there is a row beyond the notice and pinned
			// entries. For example, notice + pinned entry + one chat makes 3 rows and hides it.
			if (mListBean.size()>(publicuser!=null?2:1)) {
				nochat_layout.setVisibility(View.GONE);
			}else {
				nochat_layout.setVisibility(View.VISIBLE);
			}
		}
		// The first load creates the adapter and gives it loadatal so it can ask for a full
		// reload; later loads only swap the data.
		if (mAdapter == null) {
			mAdapter = new MessageAdapter(getActivity(),mListBean);
			mAdapter.setSlideListener(mOpenMenuListener,loadatal);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setBean(mListBean);
		}
		mTopTitleBar.changetitle(R.string.app_name);
		if (mBottomChangeListener!=null) {
			mBottomChangeListener.changemessage(hasunreadnews);
		}
	}
	
	private MessageAdapter.LoadataListener loadatal=new MessageAdapter.LoadataListener() {
		@Override
		public void loadata() {
			loadData();
		}
	};
	//是否有新的消息的接口
	public interface BottomChangeListener{
		public void changemessage(boolean hasnew);
		public void changedynamic(boolean hasnew);
	}
  
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("MainFragmentMessage:onDetach");
		XmppServerManager.getInstance(getActivity()).getSessionManager().removeAuthStateChangeListener(this);
		XmppServerManager.getInstance(getActivity()).getSessionManager().removeMessageListener(this);
		getActivity().unregisterReceiver(mReceiver);
		// Stops a vibration pattern still running when the fragment leaves.
		vibrator.cancel();
	}
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Type 2 updates shake from the "shake" extra, defaulting to 1; Type 0 reloads the
			// list; other values, including a missing extra, are ignored.
			int position = intent.getIntExtra("Type", -1);
			if (position == 2) {
				shake = intent.getIntExtra("shake", 1);
			} else if (position == 0) {
				loadData();
			}
		}
	};
	private GXTService mGXTService;
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to GXTService.XXBinder to reach the service object directly.
			mGXTService = ((GXTService.XXBinder) service).getService();
			System.out.println("绑定服务");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mGXTService= null;
		}
	};
}
