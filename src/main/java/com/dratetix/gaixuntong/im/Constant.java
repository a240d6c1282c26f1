/*
 * Holds app-wide constants for HTTP caching, default image resources, broadcast action names and
 * event codes. It also keeps a few mutable static fields (listMenu, myUser, eloquence) that act as
 * process-wide shared state. Those fields start empty or null and nothing here sets them, so
 * readers must handle the null case.
 */
package com.dratetix.gaixuntong.im;

import com.dratetix.gaixuntong.im.bean.Eloquence;
import com.dratetix.gaixuntong.im.bean.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Constant {

	public static final String USER_AGENT = "netroid.cn";
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes (2 MiB); the disk limit below is 52,428,800 bytes (50
	 * MiB).
	 */
	public static final int HTTP_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;
	public static final int HTTP_DISK_CACHE_SIZE = 50 * 1024 * 1024;
	public static final String HTTP_DISK_CACHE_DIR_NAME = "juyou";

	/**
	 * final fixes only the array reference; any caller can still overwrite its elements.
	 */
	public static final String[] COMMON_FRIENDS={"admin","helper","helper2"};
	/**
	 * Not final and unsynchronized, so any class can change both its contents and the reference
	 * itself.
	 */
	public  static  List<Map<String, Object>> listMenu = new ArrayList<Map<String, Object>>();
	/**
	 * Starts as null; nothing in this class assigns it, so readers must check before use.
	 */
	public  static  UserEntity myUser=null;
	public static final String DEFAULT_HEAD = "default.png";
	public static final String DEFAULT_ARTICLE = "default.png";
	/**
	 * The fail, loading and empty states share one drawable, but they are kept as separate
	 * constants so each can be changed alone.
	 */
	public static final int DEFAULT_HEAD_FAIL = R.drawable.default_user_img;
	public static final int DEFAULT_HEAD_LOADING = R.drawable.default_user_img;
	public static final int DEFAULT_HEAD_EMPTY = R.drawable.default_user_img;
	public static final int DEFAULT_dongtaiBg_EMPTY = R.drawable.dybg_1;
	public static final int DEFAULT_dongtai_EMPTY =R.drawable.chat_poto1;
	public static final int DEFAULT_dongtai_er =R.drawable.image_download_fail_icon;
	public static final int DEFAULT_GROUP_HEAD_FAIL = R.drawable.default_group_img;
	public static final int DEFAULT_GROUP_HEAD_LOADING = R.drawable.default_group_img;
	public static final int DEFAULT_GROUP_HEAD_EMPTY = R.drawable.default_group_img;
	/** 收到推送消息广播 */
	public static final String ACTION_UPDATE_NEWS = "com.juyou.im.action.update.news";
	/**
	 * Broadcast actions here use a different prefix from the Receiver_ actions further down; a
	 * receiver must register the exact string.
	 */
	public static final String ACTION_FRIENDS_UPDATED = "com.juyou.im.action.friends.updated";
	public static final String ACTION_FRIENDS_EXITCHAT = "com.juyou.im.action.friends.exitchat";
	/** 退出多人聊天 */
	public static final String ACTION_FRIENDS_EXITROOM = "com.juyou.im.action.friends.exitRoom";
	/** 退出群播 */
	public static final String ACTION_FRIENDS_EXITMUC = "com.juyou.im.action.friends.exitmuc";
	/** 无网络广播 */
	public static final String ACTION_UPDATE_NETWORK = "com.juyou.im.action.update.network";

	/** 更新未度消息广播 */
	public static final String ACTION_UPDATE_UNREAD = "com.juyou.im.action.update.unread";

	/** 美丽信角的空格 */
	public static final String SPACE = "　　　";
	
	/**
	 * Same drawable as the DEFAULT_GROUP_HEAD_ constants above.
	 */
	public static final int DEFAULT_HEAD_group  =R.drawable.default_group_img;
	public static final String Receiver_ChangeHead = "com.dratetix.gaixuntong.im.changehead";
	public static final String Receiver_ChangeUserInfo = "com.dratetix.gaixuntong.im.changeuserinfo";
	public static	Eloquence  eloquence=null;

	/** 信角端 评论编辑模式*/
	public static final int TYPE_ELO_COMMENT_EDIT = 0;
	/** 美丽端 评论编辑模式*/
	public static final int TYPE_INFO_COMMENT_EDIT = 1;

	/** 最新信角编号 成功 */
	public static final int EVENTBUS_DY_INFO_SAVE = 100;
	/** 最新信角编号 */
	public static final int EVENTBUS_DY_INFO_ID = EVENTBUS_DY_INFO_SAVE +1;
	/** 最新信角回复表中编号 */
	public static final int EVENTBUS_DY_RE_ID = EVENTBUS_DY_INFO_SAVE +2;
	/** 最新美丽信角删除成功返回 */
	public static final int EVENTBUS_DY_DEL_ID = EVENTBUS_DY_INFO_SAVE +3;
	
}
