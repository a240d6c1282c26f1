/*
 * Collects the app's fixed endpoints and storage paths as static strings. Every HTTP endpoint is
 * APP_PATH plus a relative route, and APP_PATH is APP_PATH_NO_FULL plus one segment, so moving the
 * server means editing only the base. The chat host, port and group-chat suffix sit beside them
 * for the XMPP side. Local folders all hang under a "gxt" directory on external storage, resolved
 * once when the class initializes.
 */
package com.dratetix.gaixuntong.im;

import android.os.Environment;

import java.io.File;

/** 基本信息 **/
public class Config {

	/**
	 * Base scheme, host and port with no trailing slash; APP_PATH, and through it every JSON_ and
	 * PIC_ value below, derives from it.
	 */
	public static final String APP_PATH_NO_FULL = "http://www.im-server.example:8080";
	/**
	 * File.separator is "/" on Android, so it works as a URL separator here; for example
	 * JSON_USER_jsonFriendsList becomes the base followed by /backji/user/jsonFriendsList.
	 */
	public static final String APP_PATH = APP_PATH_NO_FULL + File.separator
			+ "backji";
	public static final String FILE_TAG = "m";

	/** XMPP服务器 */
	public static final int XMPP_PORT = 5222;
	/** 群聊服务 */
	public static final String MUC_SERVICE = "@conference.www.im-server.example";
	/**
	 * Same host as XMPP_SERVER and as the tail of MUC_SERVICE; the three are separate literals, so
	 * a host change must touch all of them.
	 */
	public static final String SERVER_NAME = "www.im-server.example";
	/** XMPP服务器 */
	public static final String XMPP_SERVER = "www.im-server.example";
	/**
	 * Unlike the endpoints below, this uses its own host and is not built from APP_PATH.
	 */
	public static final String GW_SHOP = "http://m.shop-site.example";

	/**
	 * APP_PATH must stay declared above these, since a static field cannot be read by simple name
	 * before its declaration; each endpoint is concatenated when Config initializes.
	 */
	public static final String JSON_USER_jsonFriendsList = APP_PATH
			+ File.separator + "user/jsonFriendsList";
	public static final String JSON_USER_jsonUpdateUser = APP_PATH
			+ File.separator + "user/jsonUpdateUser";
	public static final String JSON_USER_jsonFriendMsgList = APP_PATH
			+ File.separator + "msg/jsonFriendMsgList";
	public static final String JSON_USER_jsonRecenFriendList = APP_PATH
			+ File.separator + "msg/jsonRecenFriendList";
	public static final String JSON_USER_jsonRequestList = APP_PATH
			+ File.separator + "request/jsonRequestList";
	/**
	 * Builds the same URL as JSON_USER_BYNAME_PATH; they are separate fields, so editing one route
	 * leaves the other unchanged.
	 */
	public static final String JSON_USER_jsonUserByNameP = APP_PATH
			+ File.separator + "user/jsonUserByNameP";
	public static final String JSON_USER_jsonUserById = APP_PATH
			+ File.separator + "user/jsonUserByUserId";
	public static final String JSON_USER_addFriend = APP_PATH + File.separator
			+ "request/addFriend";
	public static final String JSON_USER_DelFriend = APP_PATH + File.separator
			+ "request/jsonRemoveFriend";
	public static final String JSON_USER_ISFriend = APP_PATH + File.separator
			+ "request/jsonIsFriends";
	public static final String JSON_USER_jsonIsMember = APP_PATH
			+ File.separator + "group/jsonIsMember";
	/**
	 * A second version-check route exists as JSON_UPDATE_APP under a different path; the two are
	 * independent values.
	 */
	public static final String jsonNewestVersionAndroid= APP_PATH
			+ File.separator + "version/jsonNewestVersionAndroid";
	public static final String JSON_USER_BG = APP_PATH + File.separator
			+ "user/setSystemBg";
	// Group
	public static final String JSON_USER_jsonGroupList = APP_PATH
			+ File.separator + "group/jsonGroupList";
	public static final String JSON_USER_jsonAddGroup = APP_PATH
			+ File.separator + "group/jsonAddGroup";
	/**
	 * Resolves to the same URL as JSON_USER_jsonGroupInfo despite the different name.
	 */
	public static final String JSON_USER_jsonFindGroup = APP_PATH
			+ File.separator + "group/jsonGroupInfo";
	public static final String JSON_USER_jsonJionGroup = APP_PATH
			+ File.separator + "group/jsonAddJoinGroupRequest";
	public static final String JSON_USER_jsonAddFriendGroup = APP_PATH
			+ File.separator + "group/jsonAddFriendsRequest";
	public static final String JSON_USER_jsonGroupMemberList = APP_PATH
			+ File.separator + "group/jsonGroupMemberList";
	public static final String JSON_USER_jsonResponseJoinGroupRequest = APP_PATH
			+ File.separator + "group/jsonResponseJoinGroupRequest";
	public static final String JSON_USER_jsonRemoveMember = APP_PATH
			+ File.separator + "group/jsonRemoveMember";
	public static final String JSON_USER_jsonGroupDisMiss = APP_PATH
			+ File.separator + "group/jsonGroupDismiss";
	public static final String JSON_USER_jsonEditGroupInfo = APP_PATH
			+ File.separator + "group/jsonEditGroupInfo";
	public static final String JSON_USER_uploadFileGroupHead = APP_PATH
			+ File.separator + "spacephoto/uploadFileGroupHead";

	/**
	 * Identical to JSON_USER_jsonFindGroup; changing one does not change the other.
	 */
	public static final String JSON_USER_jsonGroupInfo = APP_PATH
		 + File.separator + "group/jsonGroupInfo";
	public static final String JSON_USER_VIEWIFO = APP_PATH
	 + File.separator + "user/viewInfo";

	/** 收藏好友 */
	public static final String JSON_USER_START_FRIEND = APP_PATH
	+ File.separator + "request/startMark";
	
	
	/**	获取群信息*/
	 public static final String JSON_USER_GET_GROUP_INFO  = APP_PATH
				+ File.separator + "group/jsonGroupInfoById";
	
	/** 修改好友备注 */
	public static final String JSON_USER_MODIFY_REMARKS = APP_PATH
	 + File.separator + "request/nickMark";
	
	/**  获取通讯录好友  */
	public static final String JSON_USER_GET_MOBILE_CONTACT  = APP_PATH
	+ File.separator + "gmall/userMobileContact";

	
	/**  获取最新app版本号  */
	public static final String JSON_UPDATE_APP = APP_PATH
	+ File.separator + "gmall/appInfo";
	
	/** 同意好友添加 */
	public static final String JSON_USER_addFriend_action = APP_PATH
	 + File.separator + "request/addFriendAction";
	/**
	 * Responses to group invites go to a group route, not the request route used by
	 * JSON_USER_addFriend_action just above.
	 */
	public static final String JSON_USER_addGROUP_action = APP_PATH
	 + File.separator + "group/jsonResponseFriendsRequest";
	
	/** 多个图片上传 */
	public static final String JSON_USER_jsonuploadFileMoreHead = APP_PATH
	 + File.separator + "spacephoto/uploadFileMoreHead";
	/** 获取个人积分 */
	public static final String JSON_USER_jsonupMyGW_Integral = APP_PATH
	 + File.separator + "user/getIntegralNew";

	/** 个人购物记录 */
	public static final String JSON_USER_jsonupMyGW_List = APP_PATH
	 + File.separator + "user/getOrderListNew";
	 
	 /**	我的个人钱包*/
	public static final String JSON_USER_MyWallet= APP_PATH
	+ File.separator + "wallet/view";
	
	
	/** 个人发红包 */
	public static final String JSON_USER_SENDRedEnvelope = APP_PATH
	 + File.separator + "redEnvelope/personal/send";
	/** 个人收红包 */
	public static final String JSON_USER_GetRedEnvelope = APP_PATH
	 + File.separator + "redEnvelope/personal/receive";
	
	/** 群 发红包 */
	public static final String JSON_USER_SENDRedEnvelope_Group = APP_PATH
	 + File.separator + "redEnvelope/group/send";
	
	/** 群 收红包 */
	public static final String JSON_USER_GetRedEnvelope_Group = APP_PATH
	 + File.separator + "redEnvelope/group/grab";
	
	/** 查看群红包详情 */
	public static final String JSON_USER_RedEnvelopeInfo = APP_PATH
	 + File.separator + "redEnvelope/group/view";
	
	
	/** 头像 */
	public static final String PIC_HEAD_PATH = APP_PATH + File.separator
			+ "files" + File.separator + "head" + File.separator;
	/**
	 * PIC_ paths end with a separator, so a file name is appended directly: PIC_HEAD_PATH +
	 * Constant.DEFAULT_HEAD yields the base followed by /backji/files/head/default.png.
	 */
	public static final String PIC_PHOTO_PATH = APP_PATH + File.separator
			+ "files" + File.separator + "photo" + File.separator;
	public static final String PIC_ARTICLE_PATH = APP_PATH + File.separator
			+ "files" + File.separator + "article" + File.separator;
	public static final String PIC_OTHER_PATH = APP_PATH + File.separator
			+ "files" + File.separator + "other" + File.separator;
	/**
	 * Parent of the four folders above, and likewise ends with a separator.
	 */
	public static final String PIC_PIC_PATH = APP_PATH + File.separator
			+ "files" + File.separator;
	/**
	 * Registration also has JSON_USER_REGISTER_PATH below, and login has
	 * JSON_USER_AUTO_LOGIN_PATH; each points to a different server route.
	 */
	public static final String JSON_USER_REGISTERNEW_PATH =  APP_PATH+ File.separator + "user/jsonRegUserNew";   
	public static final String JSON_USER_LOGIN_PATH = APP_PATH+ File.separator + "user/jsonUserLoginNew";
	
	public static final String JSON_USER_AUTO_LOGIN_PATH = APP_PATH+ File.separator + "user/jsonAutoLogin";
	public static final String JSON_USER_REGISTER_PATH = APP_PATH+ File.separator + "user/jsonRegUser";
	public static final String JSON_USER_BYNAME_PATH = APP_PATH+ File.separator + "user/jsonUserByNameP";
	public static final String JSON_USER_PAGE_PATH = APP_PATH+ File.separator + "user/jsonQueryPageAllP";
	
	public static final String JSON_USER_LOGINOUT_PATH = APP_PATH+ File.separator + "user/logout";
	
	/**
	 * The user/ and mucroom/ routes both end in jsonQueryPageAllP; only the prefix tells them
	 * apart.
	 */
	public static final String JSON_GROUP_CHAT_PAGE_PATH=APP_PATH+ File.separator + "mucroom/jsonQueryPageAllP";
	
	//退出群聊
	public static final String JSON_MEMBER_QUIT=APP_PATH + File.separator	+ "group/jsonMemberQuit";
	/** 信角端Json */
	 public static final String JSON_ELOQUENCE_PAGE_ALL_PATH = APP_PATH+ File.separator
	 + "elo/jsonQueryPageAllP";
	
	 /** 信角端 获取最新信角编号请求地址 */
	 public static final String JSON_ELOQUENCE_ALL_PATH = APP_PATH+
	 File.separator + "elo/jsonEntityAllP";
	
	 /** 信角端 点赞保存请求地址 **/
	 public static final String JSON_ELOQUENCE_PRAISE_PATH = APP_PATH+
	 File.separator + "eloP/jsonSaveP";
	
	 /** 信角端 评论保存请求地址 **/
	 public static final String JSON_ELOQUENCE_COMMENT_PATH = APP_PATH+
	 File.separator + "eloC/jsonSaveP";
	 
	/** 美丽端Json */
	 public static final String JSON_DY_INFO_PAGE_ALL_PATH = APP_PATH+ File.separator
	 + "dyInfo/jsonQueryPageAllP";
	 
	 /**
	  * Second paging route for the same dyInfo resource as JSON_DY_INFO_PAGE_ALL_PATH.
	  */
	 public static final String JSON_DY_INFO_PAGE_Frinends_PATH = APP_PATH+ File.separator
	 + "dyInfo/jsonQueryFrinendsInfoPageAll";
	 
	
	 /** 美丽端 获取详情编号请求地址 */
	 public static final String JSON_DY_INFO_ALL_PATH = APP_PATH+
	 File.separator + "dyInfo/jsonEntityAllP";
	
	 /** 美丽端 点赞保存请求地址 **/
	 public static final String JSON_DY_INFO_PRAISE_PATH = APP_PATH+
	 File.separator + "dyInfoP/jsonSaveP";
	 
	 /** 美丽端 评论保存请求地址 **/
	 public static final String JSON_DY_INFO_COMMENT_PATH = APP_PATH+
	 File.separator + "dyInfoC/jsonSaveP";
	
	 /** 美丽端 回复保存请求地址 **/
	 public static final String JSON_DY_INFO_COMMENT_REPLY_PATH = APP_PATH+
	 File.separator + "dyInfoC/jsonCommentReplySave";
	 
	 
	 /** 美丽端 发表保存请求地址 **/
	 public static final String JSON_DY_INFO_POST_PATH = APP_PATH+
	 File.separator + "dyInfo/jsonSaveP";
	 /** 美丽端 图片上传 **/
	 public static final String JSON_DY_INFO_UPLOAD_PIC_PATH = APP_PATH+
	 File.separator + "dyInfo/uploadPicMore";
	
	 /** 美丽端 恢复保存请求地址 **/
	 public static final String JSON_DY_INFO_RecoveryP_PATH = APP_PATH+
	 File.separator + "dyInfo/jsonRecoveryP";
	
	/** 美丽端 背景保存请求地址 **/
	public static final String JSON_DY_INFO_UPLOAD_DYBGPIC_PATH = APP_PATH+
	 File.separator + "dyInfo/uploadPicBg";
	
	/** 美丽端 that one all infos and msg **/
	public static final String JSON_DY_INFO_USERALL_PATH = APP_PATH+
	 File.separator + "dyInfo/jsonQueryUserInfoPageAll";
	
	/** 美丽端 删除 **/
	public static final String JSON_DY_INFO_DELDY_PATH = APP_PATH+
	 File.separator + "dyInfo/jsonDelP";
	 /** 美丽端 getmessagelist **/
	 public static final String JSON_DY_INFO_MESSAGELIST = APP_PATH+
	 File.separator + "dyEvent/jsonQueryPageByUid";
	 /** 美丽端 getmessageUnred **/
	 public static final String JSON_DY_INFO_MESSAGEUNRED = APP_PATH+
	 File.separator + "dyEvent/jsonUnread";


	/** 私有目录 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString();

	/**
	 * Environment.getExternalStorageDirectory() runs while Config initializes, so the first read
	 * of a non-constant field such as APP_PATH also triggers that lookup; these folders are built
	 * from its result and must follow SDCARD_PATH.
	 */
	public static final String ROOT_FOLDER = SDCARD_PATH + File.separator
			+ "gxt" + File.separator;

	/**
	 * Each folder path ends with a separator so a file name can be appended without adding one;
	 * VOICES_FOLDER is external storage followed by /gxt/voices/.
	 */
	public static final String VOICES_FOLDER = SDCARD_PATH + File.separator
			+ "gxt" + File.separator + "voices" + File.separator;

	public static final String IMAGES_FOLDER = SDCARD_PATH + File.separator
			+ "gxt" + File.separator + "images" + File.separator;

	/**
	 * These are only path strings; nothing in this class creates the directories.
	 */
	public static final String LOG_FOLDER = SDCARD_PATH + File.separator
			+ "gxt" + File.separator + "log" + File.separator;

	// Cache File
	public static final String Cache = SDCARD_PATH + File.separator
			+ "gxt" + File.separator + "cache" + File.separator;
}
