/*
 * Form for user/jsonUpdateUser that carries the token and stored user id plus profile fields
 * marked @Optional; only signName uses @Optional(true).
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.g.seed.web.Optional;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class UpdateUserInfoForm extends BaseForm{

	@Optional(true)
	String signName;
	@Encrypt
	String userId;
	@Component
	TokenInfo ti;
	
	
	@Optional
	String userNickname;// 用户昵称
	@Optional
	String userSex;
	@Optional
	String city;
	@Optional
	String userAge;
	@Optional
	String specialSign;
	
	
	@Optional
	String company;
	@Optional
	String school;
	@Optional
	String addr;
	@Optional
	String email;
	@Optional
	String constellation;
	
	public UpdateUserInfoForm(Context ct) {
		super();
		ti = new TokenInfo(ct);
		userId =  UserSp.getInstance(ct).getUserId("");
	}
	/**
	 * Builds the base form through this(ct), then sets only the signature field.
	 */
	public UpdateUserInfoForm(Context ct,String sign) {
		this(ct);
		signName = sign;
	}
	@Override
	public String getAction() {
		return "user/jsonUpdateUser";
	}

}
