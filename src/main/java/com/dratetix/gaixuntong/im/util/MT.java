/*
 * Declares string constants for app events such as registration success and signature change; each
 * value equals its field name.
 */
package com.dratetix.gaixuntong.im.util;

public class MT {

	

	/**
	 * 注册成功时
	 */
	public static final String register_success = "register_success";

	/**
	 * 找回密码成功时
	 */
	public static final String FindBackPasswrodSuccess = "FindBackPasswrodSuccess";

	/**
	 * 登录记录item删除点击
	 */
	public static final String login_record_item_view_ondel = "login_record_item_view_ondel";

	/**
	 * 修改用户签名
	 */
	public static final String updateSignName = "updateSignName";
	
}
