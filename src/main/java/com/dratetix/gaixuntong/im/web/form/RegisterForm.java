/*
 * Form for user/jsonRegUserNew with nickname and password fields and no token.
 */
package com.dratetix.gaixuntong.im.web.form;

import com.g.seed.web.Encrypt;

public class RegisterForm extends BaseForm{
	String userNickname;
	// 密码
	@Encrypt
	String userPassword;
	
	@Override
	public String getAction() {
		return "user/jsonRegUserNew";
	}

}
