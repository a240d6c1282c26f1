/*
 * Integer codes that a caller passes together with a server response, so that the parser knows
 * which kind of reply it is reading. MyReceiver passes USER_LOGIN_CODE and USER_QUERY_BYNAME_CODE
 * to UserQueryResultData.parseData.
 */
package com.dratetix.gaixuntong.im.network.resultdata;

public class ResultDataCode {
	/**
	 * The two login codes, 1 and 0, sit outside the numbered block of 1001 and up that the other
	 * codes use.
	 */
	public final static int USER_AUTO_LOGIN_CODE = 1;   					  //用户静默登录
	public final static int USER_LOGIN_CODE = 0;   					          //用户登录
	public final static int USER_QUERY_PAGE_CODE = 1001;					  //附近人列表网络获取
	public final static int USER_QUERY_BYNAME_CODE = 1002;                   //附近人列表网络获取
	public final static int USER_REGISTER_CODE=1003;                        //用户注册
	public final static int USER_SENDADDFRIEND_CODE=1004;         //是否允许添加好友
	public final static int USER_ADDFRIEND_CODE=1005;                   //添加好友
	public final static int USER_INFO_UPDATE_CODE=1006;                    //用户信息修改
	public final static int USER_DELFIREND_CODE=1007;                      //删除好友请求
	public final static int USER_ISFIREND_CODE=1008;                      //配对到好友请求
	public final static int USER_QUERY_REQUEST_CODE=1009;
	public final static int DY_INFO_PAGE_CODE=1010;  //动态主页获取
	public final static int DY_INFO_VIEW_CODE=1011;  //动态消息提示
	//评论和点赞 点赞和取消点赞，评论和新增评论，使用的同一个code
	public final static int DY_INFO_MESSAGE_CODE=1012;                   //发送评论
	
	//群聊 创建群聊
		public final static int MUCROOM_PAGE_CODE=1020;//获取群聊列表
		public final static int REATE_GROU_CODE=1021;//创建群聊
		public final static int FIND_GROU_CODE=1022;//查找群
		public final static int JION_GROU_CODE=1023;//申请加入群聊
		/**
		 * The value 1024 is also given to GET_INTEGRAL_CODE at the end of the class, so code that
		 * compares only the number cannot tell the two apart.
		 */
		public final static int ADD_FRIEND_GROU_CODE=1024;//添加群聊成员
		public final static int  MUC_GROUP_MEMBERS_CODE=1025;//获得群成员列表
		public final static int  REMOVE_GROUP_MEMBERS_CODE=1026;//删除群成员
		 //设置在线是否隐身
		public final static int  MYGW_ONLINE_CODE=1025;
		public final static int  MYGW_OFFLINE_CODE=1026;
		//我的活动
		public final static int  MYGW_HOTEL_CODE=1027;
		public final static int Version_Update_CODE=1028;
		//标记
		public final static int MARK_STAR_FRIEND=1029;
		public final static int VIEW_USER_INFO=1030;//用户信息查看
		public final static int GET_GROUP_INFO=1031;//获取群聊信息
		public final static int MODIFY_REMARKS=1032;//修改备注
		public final static int GET_MOBILE_CONTACT=1033;//获取手机通讯录
		public final static int UPDATE_APP=1034;//更新app
		//获取积分
		public final static int GET_INTEGRAL_CODE=1024;
}
